package com.pridalio.android.gamebase.launching.request;

/**
 * 출시 상태 정보를 얻기 위한 WebSocket 요청 클래스.
 *
 * @see GetLaunchingRequest
 */
public class GetLaunchingStatusRequest extends LaunchingRequest {
    /**
     * 출시 상태 요청 api id
     */
    public static final String GET_LAUNCHING_STATUS_API_ID = "getLaunchingStatus";
    /**
     * Zero means a failed status check is not retried.
     */
    private static final int GET_LAUNCHING_STATUS_RETRY_COUNT = 0;

    /**
     * {@link GetLaunchingStatusRequest} 인스턴스를 생성한다.
     * @param idpUserId 유저 ID
     * @param lastCheckedNoticeTime 마지막으로 확인한 공지사항 활성화 날짜와 시간
     */
    public GetLaunchingStatusRequest(String idpUserId, long lastCheckedNoticeTime) {
        super(GET_LAUNCHING_STATUS_API_ID, idpUserId, lastCheckedNoticeTime, GET_LAUNCHING_STATUS_RETRY_COUNT);
    }
}
