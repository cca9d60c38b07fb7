/*
 * Sends a batch of log records to the collector as one JSON POST. Each call builds the logging URL
 * from the API version given at creation and puts every record's map into a list that Json
 * serializes. It then executes the request with connect and read timeouts of 5000. A serialization
 * failure is swallowed and returned as a null response, while network failures propagate as
 * IOException.
 */
package com.pridalio.android.iap.logger.internal.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.milevo.mobill.net.HttpMethod;
import com.pridalio.android.iap.http.DefaultHttpRequest;
import com.pridalio.android.iap.http.HttpClient;
import com.pridalio.android.iap.http.HttpResponse;
import com.pridalio.android.iap.logger.internal.log.LogData;
import com.pridalio.android.iap.util.Json;
import com.pridalio.android.iap.util.Validate;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 수집 API 요청 클래스
 *
 */
public class LoggingApi {

    private static final int READ_TIMEOUT = 5000;
    private static final int CONNECT_TIMEOUT = 5000;

    private final String mVersion;
    private final CollectorUrl mUrl;

    /**
     * 수집 API 요청 클래스 생성자
     *
     * @param version API 버전
     */
    private LoggingApi(@NonNull String version) {
        mVersion = version;
        // The URL object is fixed per instance; the final logging URL is rebuilt from it and
        // mVersion on every call.
        mUrl = CollectorUrl.newUrl();
    }

    /**
     * 수집 API 요청 클래스 생성
     *
     * @param version API 버전
     * @return LoggingApi
     */
    @NonNull
    public static LoggingApi newApi(@NonNull String version) {
        return new LoggingApi(version);
    }

    /**
     * 수집 API를 호출한다.
     *
     * @param logs 수집하고자 하는 로그 목록
     * @return HttpResponse
     * @throws IOException              네트워크 장애로 API 응답을 받지 못한 경우
     */
    @Nullable
    @WorkerThread
    public HttpResponse call(@NonNull Collection<? extends LogData> logs) throws IOException {
        // Checks that the caller is on a worker thread, since the request below blocks until the
        // server answers or a timeout expires.
        Validate.runningOnWorkerThread(LoggingApi.class.getCanonicalName() + "#call(Collection<LogData>) method should be" +
                " called from the worker thread");


        HttpResponse response;
        try {
            URL url = mUrl.getLoggingUrl(mVersion);
            response = HttpClient.execute(DefaultHttpRequest
                    .newBuilder()
                    .setUrl(url)
                    .setMethod(HttpMethod.POST.name())
                    .addHeader("Content-Type", "application/json")
                    .setConnectTimeout(CONNECT_TIMEOUT)
                    .setReadTimeout(READ_TIMEOUT)
                    .setBody(toJson(logs))
                    .build());
        } catch (JSONException e) {
            e.printStackTrace();
            // Only a JSONException from toJson reaches here, and the caller sees it as a null
            // response. A MalformedURLException from getLoggingUrl is an IOException, so it
            // propagates instead.
            response = null;
        }

        return response;
    }

    @NonNull
    private static String toJson(@NonNull Collection<? extends LogData> logs) throws JSONException {
        List<Map<String, Object>> list = new ArrayList<>();

        for (LogData log : logs) {
            list.add(log.get());
        }

        Json json = new Json(list);
        return json.toString();
    }
}
