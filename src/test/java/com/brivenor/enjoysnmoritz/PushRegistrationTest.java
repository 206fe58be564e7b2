/*
 * Robolectric tests for what the push switch on the settings screen does. Turning it on stores the
 * flag and token in preferences, shows the token, and sends a registration to the URL held in
 * Global.urlRegistrationPush. Turning it off sends a request that disables that token. A local
 * PushServer is started before each test with its URL written into that global field, and it is
 * stopped after each test. Server records are read only after awaitRequests has let the queued
 * requests finish.
 */
package com.brivenor.enjoysnmoritz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private PushServer server;
    /**
     * Read once per test instance; the tests expect the fragment to store, show and send this same
     * value.
     */
    private final String token = FirebaseInstanceId.getInstance().getToken();

    @Before
    public void startServer() throws Exception {
        server = new PushServer();
        Global.urlRegistrationPush = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Waits until the registration requests sent so far have finished. */
    private static void awaitRequests() throws InterruptedException {
        // The serial executor runs tasks one at a time in submission order, so the latch counts
        // down only after every task queued earlier has finished; the assertion fails if that
        // takes more than 30 seconds.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences(FragmentSettings.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void assertTokenShown(Activity activity, boolean shown) {
        int visibility = shown ? View.VISIBLE : View.GONE;
        assertEquals(visibility, FragmentSettingsTest.visibility(activity, R.id.tvTk));
        assertEquals(visibility, FragmentSettingsTest.visibility(activity, R.id.tvToken));
    }

    @Test
    public void switchOnThenOffRegistersAndDisablesToken() throws Exception {
        Activity activity = FragmentSettingsTest.start();
        View swPush = activity.findViewById(R.id.swPush);

        // Preferences and labels are checked right after the click, so they must be set
        // synchronously; only the server's record waits for awaitRequests.
        swPush.performClick();
        assertTrue(prefs(activity).getBoolean("push", false));
        assertEquals(token, prefs(activity).getString("tokenPush", null));
        assertTokenShown(activity, true);
        assertEquals(token, ((TextView) activity.findViewById(R.id.tvToken)).getText().toString());
        awaitRequests();
        assertTrue(server.registration(token).enabled);
        assertEquals(Global.idApp, server.registration(token).idApp);

        // The second click turns push off, and the server's entry for the same token is replaced
        // with enabled false.
        swPush.performClick();
        assertFalse(prefs(activity).getBoolean("push", true));
        assertTokenShown(activity, false);
        awaitRequests();
        assertFalse(server.registration(token).enabled);
    }

    @Test
    public void unreachableServerStillTurnsPushOn() throws Exception {
        // Port 0 picks a free port, and closing the socket at the end of the try leaves nothing
        // listening there, so the request cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            Global.urlRegistrationPush = "http://127.0.0.1:" + closed.getLocalPort() + "/clients/api";
        }
        Activity activity = FragmentSettingsTest.start();
        activity.findViewById(R.id.swPush).performClick();
        awaitRequests();
        // A failed registration does not undo the local change: the flag stays on and the token
        // stays visible.
        assertTrue(prefs(activity).getBoolean("push", false));
        assertTokenShown(activity, true);
    }
}
