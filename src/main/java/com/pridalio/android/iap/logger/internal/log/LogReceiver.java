/*
 * Drains the shared receive queue on a background thread and groups waiting records into batches
 * for the listener. Each pass blocks for one record, then takes up to 15 more already queued, so a
 * batch holds at most 16 records. It hands the list to onCreateMessage and then pauses 10 ms.
 * start and stop are synchronized, and a start creates a thread only when none is held. After stop
 * interrupts the thread, it keeps going until the queue is empty.
 */
package com.pridalio.android.iap.logger.internal.log;

import android.support.annotation.NonNull;

import com.pridalio.android.iap.logger.LoggerDebug;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class LogReceiver {

    private static final String TAG = LogReceiver.class.getSimpleName();

    private final BlockingQueue<LogData> mQueue;
    private LogReceiverListener mListener;

    private LogReceiverThread mLogReceiverThread;

    LogReceiver(@NonNull BlockingQueue<LogData> queue,
                @NonNull LogReceiverListener listener) {
        mQueue = queue;
        mListener = listener;
    }

    synchronized void start() {
        if (mLogReceiverThread == null) {
            mLogReceiverThread = new LogReceiverThread();
            mLogReceiverThread.start();
        }
    }

    synchronized void stop() {
        if (mLogReceiverThread != null) {
            mLogReceiverThread.cancel();
            // Clearing the reference lets a later start create a fresh thread while the
            // interrupted one finishes draining.
            mLogReceiverThread = null;
        }
    }

    public final class LogReceiverThread extends Thread {

        /**
         * Extra records per batch beyond the blocking first take.
         */
        private static final int BULK_MAX_NUM = 15;

        private List<LogData> take() throws InterruptedException {
            List<LogData> bulkLogList = new ArrayList<>();
            LogData log = mQueue.take();
            bulkLogList.add(log);

            // The size snapshot bounds the loop, so with this thread as the only consumer poll
            // does not return null. For example, with 40 waiting records i runs 0 to 14, adding 15
            // besides the first.
            int num = mQueue.size();
            for (int i = 0; i < num; i++) {
                if (i >= BULK_MAX_NUM) {
                    break;
                }

                log = mQueue.poll();
                bulkLogList.add(log);
            }
            return bulkLogList;
        }

        @Override
        public void run() {
            // After an interrupt the loop keeps going until the queue is drained, then exits.
            boolean interrupted = false;
            while ((!interrupted && !currentThread().isInterrupted()) || !mQueue.isEmpty()) {
                try {
                    List<LogData> logs = take();
                    mListener.onCreateMessage(logs);

                    // The pause lets records arriving meanwhile collect into the next batch.
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    LoggerDebug.d(TAG, "ReceiveThread was interrupted");
                    // Remembers the interrupt, which take() cleared, so the loop condition
                    // sees it while the remaining logs are drained.
                    interrupted = true;
                }
            }
        }

        void cancel() {
            interrupt();
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            LoggerDebug.d(TAG, "ReceiveThread is finalize.");
        }
    }
}
