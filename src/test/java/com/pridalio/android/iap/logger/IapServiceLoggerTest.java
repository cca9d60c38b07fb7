/*
 * Checks that the IAP service logger turns each log call into a JSON record sent to the collector
 * named by the system property iap.collector.url, with the registered app, market and user and the
 * payment's sequence attached. The second test sets the URL to a port with no listener, so the
 * record is kept as a .log file under the app's files folder. It then points the property at a
 * live collector and broadcasts a connectivity change, and expects the record to arrive and the
 * file to be gone.
 */
package com.pridalio.android.iap.logger;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.milevo.mobill.api.core.NEIAP;
import com.milevo.mobill.api.model.Payment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import collector.LogCollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IapServiceLoggerTest {
    private Application app;

    @Before
    public void register() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(IapLogger.class, "sLogger", null); // each test's app gets its own logger
        // These registrations supply the appSeq, store and userId values that the first test
        // expects in the sent record.
        NEIAP.registerAppId(1001L);
        NEIAP.registerMarketId("GG");
        NEIAP.registerUserId("user-1");
    }

    @Test
    public void sendsLogsWithTheirPurchaseAndConfigurationToTheCollector() throws Exception {
        // LogCollector.start returns the base URL of a local collector; awaitLog searches the
        // records it has received through LogCollector.logs().
        System.setProperty("iap.collector.url", LogCollector.start());
        IapServiceLogger.initialize(app);
        Payment payment = new Payment(1001L);
        payment.setPaymentSeq("pay-1");

        IapServiceLogger.logInfo(payment, "reservation finished");

        JSONObject log = awaitLog("reservation finished");
        assertEquals("INFO", log.getString("logLevel"));
        assertEquals("GG", log.getString("store"));
        assertEquals(1001L, log.getLong("appSeq"));
        assertEquals("user-1", log.getString("userId"));
        // paymentSeq comes from the Payment passed to logInfo; logError in the second test passes
        // no payment.
        assertEquals("pay-1", log.getString("paymentSeq"));
    }

    @Test
    public void keepsLogsInFilesWhileOfflineAndSendsThemWhenTheNetworkReturns() throws Exception {
        int closedPort;
        // Binding to port 0 takes a free port from the system; closing the socket right away
        // leaves a port that nothing listens on, so every send to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("iap.collector.url", "http://127.0.0.1:" + closedPort);
        IapServiceLogger.initialize(app);
        final File folder = new File(app.getFilesDir(), "toast/iap/log/YOUR_PROJECT_KEY");

        IapServiceLogger.logError("verification failed");
        // Exactly one file is expected, for the one record whose send failed.
        await(() -> logFiles(folder) == 1);

        System.setProperty("iap.collector.url", LogCollector.start());
        // A live collector replaces the dead URL before the broadcast, so the retry the test waits
        // for can succeed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, which only runs here when it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ERROR", awaitLog("verification failed").getString("logLevel"));
        // The file has to disappear as well as the record arriving, which shows a sent file is not
        // kept.
        await(() -> logFiles(folder) == 0);
    }

    private static int logFiles(File folder) {
        // listFiles returns null when the folder doesn't exist yet; that case counts as zero
        // files.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".log"));
        return files == null ? 0 : files.length;
    }

    private static JSONObject awaitLog(String body) throws Exception {
        JSONObject[] found = new JSONObject[1];
        await(() -> {
            for (JSONObject log : LogCollector.logs()) {
                // Every record is scanned on each poll, so when two records share a body the later
                // one wins.
                if (body.equals(log.optString("body"))) found[0] = log;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 000 ms. The final assertTrue evaluates the condition once
        // more, so a timeout fails as an assertion and not as a silent return.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
