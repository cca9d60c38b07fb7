package com.pridalio.android.gamebase.launching.request;

/**
 * 전체 출시 정보를 얻기 위한 WebSocket 요청 클래스.
 *
 * @see GetLaunchingStatusRequest
 */
public class GetLaunchingRequest extends LaunchingRequest {
    /**
     * 전체 출시 정보 요청 api id
     */
    public static final String GET_LAUNCHING_API_ID = "getLaunching";
    /**
     * The full launching request is retried up to 10 times, while the status-only request never
     * is.
     */
    private static final int GET_LAUNCHING_RETRY_COUNT = 10;

    /**
     * {@link GetLaunchingRequest} 인스턴스를 생성한다.
     *
     * @param idpUserId 유저 ID
     * @param lastCheckedNoticeTime 마지막으로 확인한 공지사항 활성화 날짜와 시간
     */
    public GetLaunchingRequest(String idpUserId, long lastCheckedNoticeTime) {
        super(GET_LAUNCHING_API_ID, idpUserId, lastCheckedNoticeTime, GET_LAUNCHING_RETRY_COUNT);
    }
}
