/*
 * Opens HTTMPresenceActivity with team-name and colour extras and checks what PresenceSDK.start
 * puts in the presenceSDKView container: the team name in a TextView at child 0 and, while logged
 * out, a "Log in" button at child 1, on the brand colour. Tapping that button logs in and is
 * expected to replace the activity with one showing the logout button; logging out swaps back.
 * Because getPresenceSDK keeps one instance per application context, the login state survives the
 * activity being rebuilt. Each test gets a new application from Robolectric, so each starts logged
 * out.
 */
package com.norrotra.plugins.ticketmaster.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ticketmaster.presencesdk.PresenceSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HTTMPresenceActivityTest {

    private static ActivityController<HTTMPresenceActivity> open(String teamName, String primaryColor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HTTMPresenceActivity.class)
                .putExtra("teamName", teamName).putExtra("primaryColor", primaryColor);
        ActivityController<HTTMPresenceActivity> screen =
                Robolectric.buildActivity(HTTMPresenceActivity.class, intent).setup();
        // Runs any work the activity posted during setup, such as SDK configuration and start,
        // before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static ViewGroup sdkView(ActivityController<HTTMPresenceActivity> screen) {
        // PresenceSDK.start clears the container before adding its layout, so the SDK view is
        // always child 0.
        return (ViewGroup) ((ViewGroup) screen.get().findViewById(R.id.presenceSDKView)).getChildAt(0);
    }

    private static int logoutVisibility(ActivityController<HTTMPresenceActivity> screen) {
        return screen.get().findViewById(R.id.button_logout).getVisibility();
    }

    /** Taps a view and returns the screen that is showing afterwards. */
    private static HTTMPresenceActivity tap(ActivityController<HTTMPresenceActivity> screen, View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Read from the controller again, because a login or logout is expected to replace the
        // activity instance.
        return screen.get();
    }

    @Test
    public void configuredSdkViewShowsTheTeamInTheBrandColourWhileLoggedOut() {
        ActivityController<HTTMPresenceActivity> screen = open("Bulldogs", "#1a2b3c");
        assertEquals("Bulldogs", ((TextView) sdkView(screen).getChildAt(0)).getText().toString());
        assertEquals(Color.parseColor("#1a2b3c"), ((ColorDrawable) sdkView(screen).getBackground()).getColor());
        assertEquals(View.GONE, logoutVisibility(screen));
    }

    @Test
    public void badColourFallsBackToDefault() {
        ActivityController<HTTMPresenceActivity> screen = open("Bulldogs", "");
        // An empty colour cannot be parsed, and the test expects the background to fall back to
        // #fff000.
        assertEquals(Color.parseColor("#fff000"), ((ColorDrawable) sdkView(screen).getBackground()).getColor());
    }

    @Test
    public void failedConfigurationLeavesTheSdkViewEmpty() {
        // An empty team name makes setConfig report failure to the listener, and the test expects
        // start never to run, leaving the container with no children.
        ActivityController<HTTMPresenceActivity> screen = open("", "#1a2b3c");
        assertEquals(0, ((ViewGroup) screen.get().findViewById(R.id.presenceSDKView)).getChildCount());
    }

    @Test
    public void loginInTheSdkViewRebuildsTheScreenWithLogoutShown() {
        ActivityController<HTTMPresenceActivity> screen = open("Bulldogs", "#1a2b3c");
        HTTMPresenceActivity before = screen.get();
        // Child 1 is the "Log in" button; its click sets loggedIn and calls onLoginSuccessful.
        assertNotSame(before, tap(screen, sdkView(screen).getChildAt(1)));
        assertEquals(View.VISIBLE, logoutVisibility(screen));
        // Only the team TextView remains, because start adds no button while logged in.
        assertEquals(1, sdkView(screen).getChildCount());
    }

    @Test
    public void logoutLogsOutAndRebuildsTheScreenLoggedOut() {
        ActivityController<HTTMPresenceActivity> screen = open("Bulldogs", "#1a2b3c");
        tap(screen, sdkView(screen).getChildAt(1));
        HTTMPresenceActivity loggedIn = screen.get();
        assertNotSame(loggedIn, tap(screen, loggedIn.findViewById(R.id.button_logout)));
        // The old activity still gives the same application context, so this reads the same SDK
        // instance the logout changed.
        assertFalse(PresenceSDK.getPresenceSDK(loggedIn).isLoggedIn());
        assertEquals(View.GONE, logoutVisibility(screen));
        // The rebuilt view shows the "Log in" button again at child 1.
        assertEquals("Log in", ((TextView) sdkView(screen).getChildAt(1)).getText().toString());
    }

    @Test
    public void closeFinishes() {
        ActivityController<HTTMPresenceActivity> screen = open("Bulldogs", "#1a2b3c");
        assertTrue(tap(screen, screen.get().findViewById(R.id.button_close)).isFinishing());
    }
}
