package com.pridalio.android.iap.logger.internal.api;

import android.support.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 수집 서버의 API URL 추상 클래스
 *
 */
public abstract class CollectorUrl {

    /**
     * BASE URL을 반환해야 한다.
     * <p>
     * API URL의 공통 부분을 반환해야 한다.
     *
     * @return API Base URL
     */
    @NonNull
    abstract String getApiBaseUrl();

    /**
     * 수집 API URL을 반환한다.
     *
     * @param version API 버전
     * @return 수집 API URL
     * @see #getApiBaseUrl() getApiBaseUrl
     */
    @NonNull
    public URL getLoggingUrl(@NonNull String version) throws MalformedURLException {
        // The version is inserted unescaped, so "v2" with a base ending in no slash gives
        // "<base>/v2/log".
        String url = String.format("%s/%s/log", getApiBaseUrl(), version);

        // A malformed base URL or version only surfaces here, as MalformedURLException thrown to
        // the caller.
        return new URL(url);
    }

    /**
     * API URL을 생성함.
     *
     * @return CollectorUrl
     */
    @NonNull
    public static CollectorUrl newUrl() {
        // Every call builds a new CollectorRealUrl; callers keep the instance they get.
        return new CollectorRealUrl();
    }
}
