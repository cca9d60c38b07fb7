package com.pridalio.android.gamebase.launching.data;

/**
 * 점검 정보.
 */
public class LaunchingMaintenanceInfo {
    /**
     * All fields stay null until filled from the response; getters return them without defaults.
     */
    String url;
    String typeCode;
    String message;
    String timezone;
    String beginDate;
    String endDate;
    String localBeginDate;
    String localEndDate;
    /**
     * MaintenancePage reads this without a null check to choose between an external view and the
     * built-in web view.
     */
    String pageTypeCode;

    /**
     * 점검 페이지 URL 정보를 가져온다.
     *
     * @return 점검 페이지 URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * 점검 타입 코드를 가져온다.
     *
     * @return 점검 타입 코드
     */
    public String getTypeCode() {
        return typeCode;
    }

    /**
     * 점검 메시지를 가져온다.
     *
     * @return 점검 메시지
     */
    public String getMessage() {
        return message;
    }

    /**
     * 점검 시작/종료 시간대 정보를 가져온다.
     *
     * @return 점검 시작/종료 시간대
     */
    public String getTimezone() {
        return timezone;
    }

    /**
     * 점검 시작 시간을 가져온다.
     *
     * @return 점검 시작 시간
     */
    public String getBeginDate() {
        return beginDate;
    }

    /**
     * 점검 종료 시간을 가져온다.
     *
     * @return 점검 종료 시간
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * 로컬 점검 시작 시간을 가져온다.
     *
     * @return 로컬 점검 시작 시간
     */
    public String getLocalBeginDate() {
        return localBeginDate;
    }

    /**
     * 로컬 점검 종료 시간을 가져온다.
     *
     * @return 로컬 점검 종료 시간
     */
    public String getLocalEndDate() {
        return localEndDate;
    }

    /**
     * 점검 페이지 타입 코드를 가져온다
     * <p>
     * 외부 URL에서 가져오는 경우 URL, URL에 파라미터를 사용하여 가져오는 경우 URL_PARAM
     *
     * @return 점검 페이지 타입 코드
     */
    public String getPageTypeCode() {
        return pageTypeCode;
    }
}
