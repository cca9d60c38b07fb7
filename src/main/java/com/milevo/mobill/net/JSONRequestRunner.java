/*
 * Sends a built request without blocking the caller. It makes a template from the builder, runs it
 * on a new thread, and hands exactly one result, a body or a failure, back to the listener on the
 * main thread.
 */
package com.milevo.mobill.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Sends a request on a worker thread and answers its listener on the main thread.
 */
public class JSONRequestRunner {

    public interface ResponseListener {
        void onResponse(String body);

        void onFailure(OkHttpException e);
    }

    private final AbstractRequest.Builder builder;

    public JSONRequestRunner(AbstractRequest.Builder builder) {
        this.builder = builder;
    }

    public void call(final ResponseListener listener) {
        // The template is built on the calling thread, so an error here is thrown to the caller
        // instead of reaching the listener.
        final OKHttpTemplate template = OkHttpFactory.create(builder.method, builder.url);
        template.bodyType = builder.jsonBody ? BodyType.JSON : BodyType.NORMAL;
        // The template uses the builder's own parameter map, so the builder should not be changed
        // while the request is running.
        template.parameters = builder.parameters;
        // Bound to the main looper whichever thread calls this, so both callbacks run on the main
        // thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = template.getResponse();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(body);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(new OkHttpException(e));
                        }
                    });
                }
            }
        }).start();
    }
}
