package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * 서비스 상태 정보.
 */
public class LaunchingStatus extends ValueObject {

    public static final int IN_SERVICE = 200;                   // 서비스 중
    public static final int RECOMMEND_UPDATE = 201;             // 마켓 업그레이드 권장
    public static final int IN_SERVICE_BY_QA_WHITE_LIST = 202;  // 스토어 QA화이트리스트 유저
    public static final int INTERNAL_SERVER_ERROR = 500;        // 서버 에러
    public static final int REQUIRE_UPDATE = 300;               // 업데이트 필요, 사용 불가
    public static final int BLOCKED_USER = 301;                 // 정책위반으로 인해 차단된 유저
    public static final int TERMINATED_SERVICE = 302;           // 서비스 종료
    public static final int INSPECTING_SERVICE = 303;           // 서비스 점검 중
    public static final int INSPECTING_ALL_SERVICES = 304;      // 전체 서비스 점검 중

    /**
     * Defaults to 0, which is neither playable nor a known code, so an unfilled status shows the
     * unknown-code popup.
     */
    int code;
    String message;

    LaunchingStatus() {
    }

    /**
     * 서버에서 반환된 상태 코드를 가져온다.
     *
     * @return 상태 코드 ({@link #IN_SERVICE}, {@link #RECOMMEND_UPDATE},
     * {@link #IN_SERVICE_BY_QA_WHITE_LIST},
     * {@link #REQUIRE_UPDATE}, {@link #BLOCKED_USER},
     * {@link #TERMINATED_SERVICE}, {@link #INSPECTING_SERVICE},
     * {@link #INSPECTING_ALL_SERVICES},
     * {@link #INTERNAL_SERVER_ERROR})
     */
    public int getCode() {
        return code;
    }

    /**
     * 서버에서 반환된 상태 메시지를 가져온다.
     *
     * @return 상태 메시지
     */
    public String getMessage() {
        return message;
    }

    /**
     * 현재 상태가 게임이 가능한 상태인지 확인한다.
     *
     * @return 게임이 가능한 상태면 {@code true} 반환, 그렇지 않으면 {@code false} 반환
     */
    public boolean isPlayable() {
        // Every 2xx code counts as playable, including RECOMMEND_UPDATE and the QA whitelist code;
        // 500 and every 3xx code do not.
        return code >= 200 && code < 300;
    }

    /**
     * 서비스가 점검중인지 확인한다.
     *
     * @return 호출한 시점에 서비스가 점검중이면 {@code true} 반환, 그렇지 않으면 {@code false} 반환
     */
    public boolean isInspectingService() {
        // Both the single-service and all-services maintenance codes count; no other code does.
        switch (code) {
            case INSPECTING_ALL_SERVICES:
            case INSPECTING_SERVICE:
                return true;
            default:
                return false;
        }
    }
}
