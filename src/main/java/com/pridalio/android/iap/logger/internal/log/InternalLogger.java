/*
 * Runs the two-stage pipeline that batches incoming records, sends them, and keeps unsent batches
 * on disk. Records enter a bounded receive queue, and LogReceiver drains it into BulkLogs. Each
 * BulkLog is registered in an in-flight map keyed by transaction id and put on the transfer queue
 * for LogTransfer. Transfer callbacks either delete the batch or write it to LogStorage, and a
 * network reconnect resends one stored batch unless it is already in flight. The synchronized
 * methods serialize access to the map and storage across the receiver, transfer and network
 * callbacks.
 */
package com.pridalio.android.iap.logger.internal.log;

import android.content.Context;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.pridalio.android.iap.logger.LoggerDebug;
import com.pridalio.android.iap.logger.internal.storage.LogStorage;
import com.pridalio.android.iap.util.NetworkManager;
import com.pridalio.android.iap.util.NetworkReceiver;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

class InternalLogger extends Thread {

    private static final String TAG = InternalLogger.class.getSimpleName();
    private final BlockingQueue<LogData> mReceiveQueue;
    private final BlockingQueue<BulkLog> mTransferQueue;
    private final Map<String, BulkLog> mReservedLogs;

    /**
     * Both queues hold at most 2048 items each.
     */
    private static final int LOG_RECEIVER_QUEUE_CAPACITY = 2048;
    private static final int LOG_TRANSFER_QUEUE_CAPACITY = 2048;

    private final LogStorage mLogStorage;
    private LogReceiver mLogReceiver;
    private LogTransfer mLogTransfer;
    private NetworkReceiver mNetworkReceiver;

    InternalLogger(@NonNull Context context, @NonNull String projectKey) {
        mReceiveQueue = new LinkedBlockingQueue<>(LOG_RECEIVER_QUEUE_CAPACITY);
        mTransferQueue = new LinkedBlockingQueue<>(LOG_TRANSFER_QUEUE_CAPACITY);
        // Holds batches queued for transfer but not yet removed or saved; sendSavedLog checks it
        // so a stored batch already in flight is not queued twice.
        mReservedLogs = new ConcurrentHashMap<>();

        // 미전송된 로그를 저장하기 위한 Storage.
        mLogStorage = new LogStorage(getStoragePath(context, projectKey));

        // 전달 받은 로그를 전송 큐로 전달하는 리시버.
        mLogReceiver = new LogReceiver(mReceiveQueue, new LogReceiverListener() {
            @Override
            public void onCreateMessage(Collection<LogData> logs) {
                BulkLog log = new BulkLog(logs);
                sendLog(log);
            }
        });

        // 전송 큐에서 로그를 꺼내서 전송하는 전송기.
        mLogTransfer = new LogTransfer(mTransferQueue, new LogTransferListener() {
            @Override
            public void onSuccess(BulkLog bulkLog, Collection<LogTransfer.LogTransferThread.Result> results) {
                // Also called when the response header reports failure, so such batches are
                // deleted rather than kept for retry.
                removeLog(bulkLog);
            }

            @Override
            public void onConnectionError(BulkLog bulkLog, Exception e) {
                // Only connection failures keep a batch on disk, where a later reconnect can pick
                // it up.
                saveLog(bulkLog);
            }

            @Override
            public void onResponseError(BulkLog bulkLog, int code, String message) {
                // Server, empty-body and JSON errors delete the batch, so it is not retried.
                removeLog(bulkLog);
            }
        });

        // 네트워크 사용여부를 감지하고 다시 연결되었다면 로컬에 미전송된 로그를 전송하기
        mNetworkReceiver = new NetworkReceiver() {
            @Override
            public void onReceive(NetworkInfo networkInfo) {
                // -1 is logged as the type when networkInfo is null; the value is used only in the
                // debug message.
                int type = networkInfo != null ? networkInfo.getType() : -1;
                boolean isConnected = networkInfo != null && networkInfo.isConnected();
                LoggerDebug.d(TAG, "NetworkReceiver#onReceive(" + type + ", connected:" + isConnected + ")");
                if (isConnected) {
                    // Each connect event resends at most one stored batch, whichever
                    // LogStorage.read returns.
                    sendSavedLog();
                }
            }
        };
        NetworkManager.registerReceiver(context, mNetworkReceiver);

        // 동작 시작.
        mLogReceiver.start();
        mLogTransfer.start();
    }

    private static String getStoragePath(@NonNull Context context, @NonNull String projectKey) {
        // Loggers with different project keys get separate directories under the app's files dir.
        return context.getFilesDir().getAbsolutePath() + "/toast/iap/log/" + projectKey;
    }

    void log(@NonNull LogData log) {
        // offer never blocks the caller; when 2048 records are already waiting, the new record is
        // dropped with only a debug message.
        boolean isSuccess = mReceiveQueue.offer(log);
        if (!isSuccess) {
            LoggerDebug.d(TAG, "The receive queue is full.");
        }
    }

    private synchronized void sendLog(BulkLog bulkLog) {
        // The batch is marked in flight before it can be taken from the transfer queue, so a
        // reconnect cannot queue the same stored batch a second time.
        mReservedLogs.put(bulkLog.getTransactionId(), bulkLog);
        try {
            mTransferQueue.put(bulkLog);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private synchronized boolean saveLog(BulkLog log) {
        mReservedLogs.remove(log.getTransactionId());
        // When storage already contains the batch it is not written again and false is returned;
        // the listener ignores the result.
        if (mLogStorage.contains(log)) {
            return false;
        }
        mLogStorage.write(log);
        return true;
    }

    private synchronized void removeLog(BulkLog log) {
        mReservedLogs.remove(log.getTransactionId());
        // Deletes any stored copy, which applies to batches that sendSavedLog read back from
        // storage.
        mLogStorage.remove(log);
    }

    private synchronized void sendSavedLog() {
        BulkLog log = mLogStorage.read();
        if (log == null) {
            return;
        }

        if (!mReservedLogs.containsKey(log.getTransactionId())) {
            LoggerDebug.d(TAG, "InternalLogger#sendSavedLog(" + log.getTransactionId() + ")");
            sendLog(log);
        }
    }
}
