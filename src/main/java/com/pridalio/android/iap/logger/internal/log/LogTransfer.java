/*
 * Sends queued BulkLogs to the collector one at a time on a background thread and reports each
 * outcome to a listener. Each batch has the current time stamped on every record before being
 * posted through LoggingApi version v2. The HTTP result, body and JSON header then pick the
 * callback: onSuccess with per-record results, onResponseError with a code and message, or
 * onConnectionError. A connection failure also fails every batch still waiting in the queue. start
 * and stop are synchronized, and an interrupted thread keeps sending until the queue is empty.
 */
package com.pridalio.android.iap.logger.internal.log;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.iap.http.HttpResponse;
import com.pridalio.android.iap.logger.LoggerDebug;
import com.pridalio.android.iap.logger.internal.api.LoggingApi;
import com.pridalio.android.iap.logger.internal.api.LoggingResponseBody;
import com.pridalio.android.iap.logger.internal.api.LoggingResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.json.JSONException;

public class LogTransfer {

    private static final String TAG = LogTransfer.class.getSimpleName();

    private final BlockingQueue<BulkLog> mQueue;
    private LogTransferListener mLogTransferListener;

    private  LogTransferThread mLogTransferThread;

    LogTransfer(@NonNull BlockingQueue<BulkLog> queue,
                @NonNull LogTransferListener listener) {
        mQueue = queue;
        mLogTransferListener = listener;
    }

    synchronized void start() {
        if (mLogTransferThread == null) {
            mLogTransferThread = new LogTransferThread();
            mLogTransferThread.start();
        }
    }

    synchronized void stop() {
        if (mLogTransferThread != null) {
            mLogTransferThread.cancel();
            // Dropping the reference lets a later start create a new thread while the interrupted
            // one is still draining.
            mLogTransferThread = null;
        }
    }

    public final class LogTransferThread extends Thread {

        private static final String API_VERSION_2 = "v2";

        /**
         * One API instance per thread object; its base URL is fixed when the thread object is
         * created.
         */
        private final LoggingApi mLoggingApi = LoggingApi.newApi(API_VERSION_2);

        private BulkLog take() throws InterruptedException {
            return mQueue.take();
        }

        @Override
        public void run() {
            // After an interrupt the loop keeps going until the queue is drained, then exits.
            boolean interrupted = false;
            while ((!interrupted && !currentThread().isInterrupted()) || !mQueue.isEmpty()) {
                try {
                    final BulkLog bulkLog = take();
                    // Overwrites any earlier send time with this attempt's time.
                    bulkLog.setSendTime(System.currentTimeMillis());

                    try {
                        HttpResponse loggingHttpResponse = mLoggingApi.call(bulkLog.gets());
                        // LoggingApi returns null when the batch could not be serialized to JSON;
                        // the batch is then reported as a response error.
                        if (loggingHttpResponse == null) {
                            mLogTransferListener.onResponseError(bulkLog, -1, "Response is null.");
                            // Each continue skips the 10 ms pause below, so the next batch is
                            // taken at once.
                            continue;
                        } else if (!loggingHttpResponse.isSuccess()) {
                            mLogTransferListener.onResponseError(bulkLog, loggingHttpResponse.getCode(), loggingHttpResponse.getMessage());
                            continue;
                        } else {
                            String body = loggingHttpResponse.getBody();
                            if (TextUtils.isEmpty(body)) {
                                mLogTransferListener.onResponseError(bulkLog, -1, "Response body is empty.");
                                continue;
                            } else {
                                List<Result> resultList = new ArrayList<>();
                                try {
                                    LoggingResponseBody loggingResponseBody = new LoggingResponseBody(body);
                                    // A failed header still goes to onSuccess, with one failure
                                    // Result per record carrying the header's code and message.
                                    // For example, a batch of 3 records yields 3 identical
                                    // entries.
                                    if (!loggingResponseBody.isSuccessful()) {
                                        Collection<LogData> list = bulkLog.gets();
                                        for (int i = 0; i < list.size(); i++) {
                                            resultList.add(new Result(false, loggingResponseBody.getCode(), loggingResponseBody.getMessage()));
                                        }
                                        mLogTransferListener.onSuccess(bulkLog, resultList);
                                        continue;
                                    } else {
                                        List<LoggingResult> loggingResultList = loggingResponseBody.getResults();
                                        if (loggingResultList == null) {
                                            // getResults returns null for an empty result list as
                                            // well, so zero entries are reported as an error here.
                                            mLogTransferListener.onResponseError(bulkLog, -1, "Result is empty.");
                                            continue;
                                        } else {
                                            for (LoggingResult result : loggingResultList) {
                                                resultList.add(new Result(result.isSuccessful(), result.getCode(), result.getMessage()));
                                            }
                                            mLogTransferListener.onSuccess(bulkLog, resultList);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Any failed key lookup or type conversion in the body lands
                                    // here and is reported like the other response errors.
                                    mLogTransferListener.onResponseError(bulkLog, -1, "JSON formatting error.");
                                }
                            }
                        }
                    } catch (IOException e) {
                        // Draining uses poll, so it stops as soon as the queue is empty instead of
                        // blocking. Each drained batch goes to onConnectionError, which
                        // InternalLogger saves to storage.
                        mLogTransferListener.onConnectionError(bulkLog, e);

                        // 연결 오류 시 큐에 남은 로그도 모두 연결 오류로 처리한다.
                        while (!mQueue.isEmpty()) {
                            BulkLog log = mQueue.poll();
                            mLogTransferListener.onConnectionError(log, e);
                        }
                    }
                    // Reached after a result list, a JSON error or a connection error; the
                    // branches that continue skip it.
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    LoggerDebug.d(TAG, "TransferThread was interrupted");
                    // Remembers the interrupt, which take() or sleep() cleared, so the loop
                    // condition sees it while the remaining batches are sent.
                    interrupted = true;
                }
            }
        }

        /**
         * Per-record outcome passed to onSuccess; its fields are final and set only in the
         * constructor.
         */
        class Result {
            private final boolean mIsSuccessful;
            private final int mCode;
            private final String mMessage;

            Result(boolean isSuccessful, int code, String message) {
                mIsSuccessful = isSuccessful;
                mCode = code;
                mMessage = message;
            }

            boolean isSuccessful() {
                return mIsSuccessful;
            }

            int getCode() {
                return mCode;
            }

            String getMessage() {
                return mMessage;
            }
        }

        /**
         * Only sets the interrupt flag. A blocked take or sleep then throws InterruptedException,
         * which run records before draining what is left.
         */
        void cancel() {
            interrupt();
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            LoggerDebug.d(TAG, "TransferThread is finalize.");
        }
    }
}
