/*
 * Calls the HTTMPresence plugin through Capacitor's message handler the way the web layer does,
 * then reads the fromNative script Capacitor answers with. echo must resolve with its input and
 * log it under the "Echo" tag. startPresnceSDK must open HTTMPresenceActivity with extras taken
 * from the last configurePresenceSDK call, or with defaults before any. Apps come from
 * MainActivityTest.launch.
 */
package com.norrotra.plugins.ticketmaster.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;
import com.norrotra.albernivalleybulldogs.MainActivity;
import com.norrotra.albernivalleybulldogs.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HTTMPresencePluginTest {

    /** Sends a plugin call as the web layer does; returns the script Capacitor answers with. */
    private static String call(MainActivity app, String method, String options) {
        WebView webView = app.getBridge().getWebView();
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(
                "{\"type\":\"message\",\"callbackId\":\"7\",\"pluginId\":\"HTTMPresence\",\"methodName\":\""
                        + method + "\",\"options\":" + options + "}");
        // Idling every looper twice lets work that one looper posts to another during the first
        // round, such as the plugin's answer going back to the main looper, run in the second.
        for (int round = 0; round < 2; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void echoLogsAndResolvesTheValue() throws Exception {
        String answer = call(MainActivityTest.launch(), "echo", "{\"value\":\"Go Bulldogs\"}");
        assertTrue(answer, answer.startsWith("window.Capacitor.fromNative("));
        // The message names the callback, and success is true for a resolved call.
        assertTrue(answer, answer.contains("\"callbackId\":\"7\"") && answer.contains("\"success\":true"));
        assertTrue(answer, answer.contains("\"data\":{\"value\":\"Go Bulldogs\"}"));
        assertEquals("Go Bulldogs", ShadowLog.getLogsForTag("Echo").get(0).msg);
    }

    @Test
    public void startOpensThePresenceScreenWithDefaultsThenWithTheConfiguredValues() throws Exception {
        MainActivity app = MainActivityTest.launch();
        call(app, "startPresnceSDK", "{}");
        // Pops the oldest recorded launch, so the second read further down sees the second start.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(HTTMPresenceActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("", launch.getStringExtra("teamName"));
        assertEquals("#fff000", launch.getStringExtra("primaryColor"));
        // Each default passed to getBooleanExtra is the opposite of the expected value, so a
        // missing extra fails the assertion.
        assertFalse(launch.getBooleanExtra("ticketmasterUseNewAccountsManager", true));
        assertFalse(launch.getBooleanExtra("ticketmasterQuickLogin", true));
        assertFalse(launch.getBooleanExtra("ticketmasterAutoLogin", true));

        // Missing keys take configurePresenceSDK's defaults: no colour, new accounts manager on.
        call(app, "configurePresenceSDK", "{\"TeamName\":\"Bulldogs\",\"TicketmasterQuickLogin\":true}");
        call(app, "startPresnceSDK", "{}");
        launch = shadowOf(app).getNextStartedActivity();
        assertEquals("Bulldogs", launch.getStringExtra("teamName"));
        assertEquals("", launch.getStringExtra("primaryColor"));
        assertTrue(launch.getBooleanExtra("ticketmasterUseNewAccountsManager", false));
        assertTrue(launch.getBooleanExtra("ticketmasterQuickLogin", false));
        // Auto-login was not given, so it stays false.
        assertFalse(launch.getBooleanExtra("ticketmasterAutoLogin", true));
    }
}
