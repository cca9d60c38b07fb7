/*
 * Checks that a WebSocketClient whose socket never connects fails each queued request exactly
 * once, with the same code. Unreachable reports an error to its listener from inside connect on
 * every attempt. Two sends trigger connects, and a latch waits for both callbacks; one more
 * connect, queued behind them, is then awaited so that any repeated callback would already be
 * recorded before the list is compared.
 */
package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.GamebaseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {
    /** A socket whose server can't be reached: every connect fails. */
    private static class Unreachable implements WebSocket {
        /**
         * connect reports through this listener, so setListener must have been called before any
         * connect.
         */
        private WebSocketListener listener;

        public void connect(String uri, long timeoutMillis) {
            // The error reaches the listener on the caller's thread before connect returns.
            listener.onError(this, new IOException("Connection refused"));
        }

        public void disconnect() {
        }

        public boolean isConnected() {
            // Never reports a connection.
            return false;
        }

        public void send(String message) {
        }

        public void setListener(WebSocketListener listener) {
            this.listener = listener;
        }

        public String getTag() {
            return "gateway";
        }
    }

    @Test
    public void requestsSentWhileTheServerCannotBeReachedEachFailOnce() throws Exception {
        WebSocketClient client = new WebSocketClient.Builder().setUri("ws://gateway").setWebSocket(new Unreachable()).build();
        // Callbacks may run on another thread, so the list is copy-on-write.
        final List<String> failed = new CopyOnWriteArrayList<>();
        // Counts down once per request; both failures must arrive within ten seconds.
        final CountDownLatch both = new CountDownLatch(2);
        for (final String api : new String[] {"login", "logout"}) {
            // Only the api name differs between the two requests, and it tags each failure in the
            // list.
            client.send(new WebSocketRequest("gamebase", api, "v1.0", "sambl", 0), new WebSocketRequestCallback() {
                @Override
                public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException error) {
                    failed.add(api + " " + error.getCode());
                    both.countDown();
                }
            });
        }
        assertTrue(both.await(10, TimeUnit.SECONDS));
        // Every connect the two sends started has ended once this one, queued after them, ends.
        final CountDownLatch drained = new CountDownLatch(1);
        client.connect(new WebSocketConnectCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, GamebaseException error) {
                drained.countDown();
            }
        });
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        // Each request failed once with code 110, and the exact string also requires login's
        // failure before logout's.
        assertEquals("[login 110, logout 110]", failed.toString());
    }
}
