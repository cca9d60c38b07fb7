package com.pridalio.android.gamebase.launching.data;

/**
 * 공지 정보.
 */
public class LaunchingNoticeInfo {
    /**
     * Filled from the "notice" object of the launching response; fields stay null when absent.
     */
    String title;
    /**
     * These fields are package-private, so classes in this package fill them directly. Code
     * outside reads them only through the getters.
     */
    String message;
    String url;

    /**
     * 공지 제목을 가져온다.
     *
     * @return 공지 제목
     */
    public String getTitle() {
        return title;
    }

    /**
     * 공지 내용을 가져온다.
     *
     * @return 공지 내용
     */
    public String getMessage() {
        return message;
    }

    /**
     * 공지 상세 페이지 URL을 가져온다.
     *
     * @return 공지 상세 페이지 URL
     */
    public String getUrl() {
        return url;
    }
}
