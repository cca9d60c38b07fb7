package com.pridalio.android.iap.logger;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.iap.logger.internal.log.DefaultLogger;
import com.pridalio.android.iap.logger.internal.log.Logger;

import java.util.Map;

/**
 * 로그 기록 및 전송을 하는 인터페이스들을 가진 클래스
 */
public class IapLogger {
    @Nullable
    private static Logger sLogger;

    private static final String TAG = "IapLogger";

    // 로그 서버 전송에 사용되는 키 값.
    private static final String PROJECT_KEY = "YOUR_PROJECT_KEY";

    // 생긴적 없게 하기 위해 private 생성자.
    private IapLogger() {}

    /**
     * 로거 초기화 함수
     *
     * @param context 애플리케이션 컨텍스트
     */
    public static synchronized void initialize(@NonNull final Context context) {
        // Only the first call creates the logger. Later calls keep the existing logger and its
        // configuration and only write a debug line. The method is synchronized so two threads
        // cannot both see null and build two loggers.
        if (sLogger != null) {
            LoggerDebug.d(TAG, "It has already been initialized.");
            return;
        }

        final LoggerConfiguration config = new LoggerConfiguration.Builder()
                .setProjectKey(PROJECT_KEY)
                .build();

        // The application context is stored instead of the passed one, because a static field
        // would otherwise keep an Activity alive.
        sLogger = new DefaultLogger(context.getApplicationContext(), config);
    }

    /**
     * 로거 디버그 모드 설정 함수
     *
     * @param isDebugMode true면 디버그 모드 설정, flase면 디버그모드 해제
     */
    public static void setDebugMode(final boolean isDebugMode) {
        // This sets LoggerDebug's process-wide flag, which controls its logcat output.
        LoggerDebug.setDebugMode(isDebugMode);
    }

    /**
     * 로그를 쌓아주는 함수
     *
     * @param logType    로그 타입
     * @param logSource  로그 소스 타입
     * @param logMessage 로그 메시지
     * @param extras     로  그 부가 정보들
     */
    public static void i(@NonNull final String logType, @NonNull final String logSource, @NonNull final String logMessage, @Nullable final Map<String, Object> extras) {
        internalSend(logType, logSource, LogLevel.INFO, logMessage, extras);
    }

    /**
     * 로그를 쌓아주는 함수
     *
     * @param logType    로그 타입
     * @param logSource  로그 소스 타입
     * @param logMessage 로그 메시지
     * @param extras     로그 부가 정보들
     */
    public static void d(@NonNull final String logType, @NonNull final String logSource, @NonNull final String logMessage, @Nullable final Map<String, Object> extras) {
        internalSend(logType, logSource, LogLevel.DEBUG, logMessage, extras);
    }

    /**
     * 로그를 쌓아주는 함수
     *
     * @param logType    로그 타입
     * @param logSource  로그 소스 타입
     * @param logMessage 로그 메시지
     * @param extras     로그 부가 정보들
     */
    public static void e(@NonNull final String logType, @NonNull final String logSource, @NonNull final String logMessage, @Nullable final Map<String, Object> extras) {
        internalSend(logType, logSource, LogLevel.ERROR, logMessage, extras);
    }

    /**
     * 내부적으로 실질적인 처리가 일어나는 함수
     *
     * @param logType    로그 타입
     * @param logSource  로그 소스 타입
     * @param logLevel   로그 레벨
     * @param logMessage 로그 메시지
     * @param extras     로그 부가 정보들
     */
    private static void internalSend(@NonNull final String logType, @NonNull final String logSource, @NonNull final LogLevel logLevel, @NonNull final String logMessage, @Nullable final Map<String, Object> extras) {
        // Before initialize is called, every log call is dropped without error, and nothing is
        // queued for later.
        if (sLogger != null) {
            // 로그 오브젝트 생성.
            LogObject log = new LogObject.Builder()
                    .setLogMessage(logMessage)
                    .setLogLevel(logLevel)
                    .setLogType(logType)
                    .setLogSource(logSource)
                    .build();

            // 로그 쌓기.
            sLogger.log(log, extras);
        }
    }
}
