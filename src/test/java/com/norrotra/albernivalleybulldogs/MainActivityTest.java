package com.norrotra.albernivalleybulldogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the manifest's launcher activity as Android would; the other tests start the app this way. */
    public static MainActivity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the manifest's launcher activity; with none declared this is null and the next
        // line throws.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume; the cast fails if the
        // launcher activity is not MainActivity.
        return (MainActivity) Robolectric.buildActivity(activity, launcher).setup().get();
    }

    @Test
    public void launcherStartsTheBridgeWithThePluginAndLoadsTheApp() throws Exception {
        Bridge bridge = launch().getBridge();
        assertNotNull(bridge.getPlugin("HTTMPresence"));
        // The bridge's page load is queued on the main looper, so it must run before the loaded
        // URL is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String url = shadowOf(bridge.getWebView()).getLastLoadedUrl();
        assertEquals("http://localhost", url);
        System.out.println("Started " + bridge.getActivity().getClass().getName() + ": bridge at " + url
                + " with plugin " + bridge.getPlugin("HTTMPresence").getInstance().getClass().getName());
    }
}
