/*
 * Runs CastPlugin under Robolectric with mocked Cast session objects, a real WebView and a freshly
 * built androidx MediaRouter, and checks the plugin's effects: the scripts it evaluates in the
 * WebView and the messages ErrorReporter logs. Most tests reach the plugin's session listener
 * through sessionListener(), which builds the plugin, calls its JS-facing
 * addSessionManagerListener and captures what was registered on the mocked SessionManager. Scripts
 * are posted to the paused main looper, so every check goes through lastScript(), which idles
 * first. The plugin object itself is never kept; tests fetch it from the WebView's
 * "NativeCastPlugin" interface.
 */
package com.longtailvideo.jwplayer.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.jwplayer.api.player.events.SetupEvent;
import com.longtailvideo.jwplayer.core.errors.ErrorReporter;
import com.longtailvideo.jwplayer.core.events.handlers.EventHandler;
import com.longtailvideo.jwplayer.core.events.types.SetupEventType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Builds CastPlugin as the README's example does; Mockito stands in for the Cast device side. */
@RunWith(RobolectricTestRunner.class)
public class CastPluginTest {
  /**
   * Prefix of every expected script; assertions compare whole strings, e.g. CASTING +
   * "stopCasting();".
   */
  private static final String CASTING = "playerInstance.plugins.casting.";

  private final CastContext castContext = mock(CastContext.class);
  private final SessionManager sessionManager = mock(SessionManager.class);
  private final CastSession session = mock(CastSession.class);
  /**
   * A real handler, not a mock, so firing SETUP reaches whatever listener the plugin registered on
   * it during construction.
   */
  private final EventHandler<SetupEventType> playerEvents = new EventHandler<>();
  /**
   * Only created in setUp; hostLifecycleSendsBackgroundedState drives start and stop itself, so
   * lifecycle events reach the plugin only when a test asks.
   */
  private ActivityController<ComponentActivity> host;
  private WebView webView;
  private MediaRouter mediaRouter;

  @Before
  public void setUp() throws Exception {
    // Without this stub the mocked CastContext would hand the plugin a null SessionManager.
    when(castContext.getSessionManager()).thenReturn(sessionManager);
    host = Robolectric.buildActivity(ComponentActivity.class).create();
    webView = new WebView(host.get());
    // Robolectric resets the framework's router for each test; the androidx one is made anew too,
    // as in a new process.
    Field global = MediaRouter.class.getDeclaredField("sGlobal");
    // Clearing the static singleton makes the next getInstance build a new router bound to this
    // test's activity, so providers and selected routes from an earlier test cannot leak into this
    // one.
    global.setAccessible(true);
    global.set(null, null);
    mediaRouter = MediaRouter.getInstance(host.get());
  }

  private void createPlugin() {
    // Argument order follows the constructor; the same WebView goes to both the PlayerBridge and
    // the plugin, so scripts and the JS interface share one shadow.
    new CastPlugin(castContext, mediaRouter, new PlayerBridge(webView),
        new Handler(Looper.getMainLooper()), host.get().getLifecycle(), playerEvents,
        new ErrorReporter(), webView);
    // Runs work the constructor posted, such as the resumeCasting script expected when a session
    // is already current.
    idle();
  }

  private void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private String lastScript() {
    // JsEvaluator posts scripts to the main handler, so they reach the WebView only once the
    // looper runs; returns null when nothing has been evaluated.
    idle();
    return shadowOf(webView).getLastEvaluatedJavascript();
  }

  /** The listener CastPlugin registers when JS asks for session events. */
  private SessionManagerListener<CastSession> sessionListener() {
    createPlugin();
    ((CastPlugin) shadowOf(webView).getJavascriptInterface("NativeCastPlugin")).addSessionManagerListener();
    idle();
    ArgumentCaptor<SessionManagerListener<CastSession>> listener = ArgumentCaptor.captor();
    // verify defaults to exactly one call, so a plugin that registered twice would fail here.
    verify(sessionManager).addSessionManagerListener(listener.capture(), eq(CastSession.class));
    return listener.getValue();
  }

  private List<String> errors() {
    List<String> errors = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ErrorReporter.TAG)) {
      // Messages come back in logging order, each formatted by ErrorReporter as "message (code
      // N)".
      errors.add(item.msg);
    }
    return errors;
  }

  /** Calls the JS interface from a thread of its own, as the WebView does, while the main looper runs. */
  private <T> T fromJs(Callable<T> call) throws Exception {
    FutureTask<T> task = new FutureTask<>(call);
    new Thread(task).start();
    // The call blocks until the plugin's work on the main looper finishes, but a Robolectric main
    // looper runs only when idled; the test thread keeps idling it, or task.get would wait
    // forever.
    while (!task.isDone()) {
      idle();
    }
    // An exception from the call, including a failed assertion inside a mock answer, comes back
    // wrapped in ExecutionException and fails the test.
    return task.get();
  }

  @Test
  public void nativeCastPluginAnswersFromTheCastSession() throws Exception {
    createPlugin();
    final CastPlugin js = (CastPlugin) shadowOf(webView).getJavascriptInterface("NativeCastPlugin");
    when(castContext.getCastState()).thenAnswer(call -> {
      // Each Cast query must be made on the main looper, so the JS methods, called here from
      // another thread, have to hop there.
      assertSame(Looper.getMainLooper(), Looper.myLooper());
      return CastState.NO_DEVICES_AVAILABLE;
    });
    assertFalse(fromJs(js::isAvailable));
    assertFalse(fromJs(js::isActive));
    // With no current session (the mock returns null), the device name is expected as an empty
    // string, not null.
    assertEquals("", fromJs(js::getDeviceName));

    CastDevice device = mock(CastDevice.class);
    RemoteMediaClient media = mock(RemoteMediaClient.class);
    MediaQueueItem item = mock(MediaQueueItem.class);
    // This stubbing replaces the earlier answer, so the thread check above covers only the first
    // three calls.
    when(castContext.getCastState()).thenReturn(CastState.CONNECTED);
    when(sessionManager.getCurrentCastSession()).thenReturn(session);
    when(session.getCastDevice()).thenReturn(device);
    when(device.getFriendlyName()).thenReturn("Living Room TV");
    when(session.getRemoteMediaClient()).thenReturn(media);
    when(media.getCurrentItem()).thenReturn(item);
    when(item.toJson()).thenReturn(new JSONObject().put("itemId", 3));
    assertTrue(fromJs(js::isAvailable));
    assertTrue(fromJs(js::isActive));
    assertEquals("Living Room TV", fromJs(js::getDeviceName));
    // The current item's JSON is expected as its compact string form.
    assertEquals("{\"itemId\":3}", fromJs(js::getMediaClientCurrentItemJsonString));
  }

  @Test
  public void startedSessionStartsCastingAndSendsVolumeChanges() {
    sessionListener().onSessionStarted(session, "session");
    assertEquals(CASTING + "startCasting();", lastScript());

    ArgumentCaptor<Cast.Listener> castListener = ArgumentCaptor.forClass(Cast.Listener.class);
    // Starting a session must also register a Cast.Listener on it; the volume change is then fired
    // through that listener.
    verify(session).addCastListener(castListener.capture());
    // The volume is read from the session the SessionManager reports as current, not from the one
    // passed to onSessionStarted.
    when(sessionManager.getCurrentCastSession()).thenReturn(session);
    when(session.getVolume()).thenReturn(0.5);
    castListener.getValue().onVolumeChanged();
    assertEquals(CASTING + "triggerVolumeChanged(0.5);", lastScript());

    castListener.getValue().onVolumeChanged(); // the session ends before the posted task runs
    // The change above is only posted, so this stub is already in place when its task runs; the
    // assertion requires the last script to stay the earlier volume message.
    when(sessionManager.getCurrentCastSession()).thenReturn(null);
    assertEquals(CASTING + "triggerVolumeChanged(0.5);", lastScript());
  }

  @Test
  public void endedSessionStopsCastingAndReportsTheReasonItsCodePicks() {
    SessionManagerListener<CastSession> listener = sessionListener();
    // Every end code sends stopCasting; only some log an error. 2104 and 2003 give the media-file
    // message, 15 the playback message, and 0 and 8 log nothing.
    for (int code : new int[] {0, 2104, 2003, 8, 15}) {
      listener.onSessionEnded(session, code);
      assertEquals(CASTING + "stopCasting();", lastScript());
    }
    // One listener removal per end, even when the same session ends repeatedly.
    verify(session, times(5)).removeCastListener(any());
    assertEquals(List.of("Could not cast the chosen media file (code 2104)",
        "Could not cast the chosen media file (code 2003)",
        "Encountered error with cast playback (code 15)"), errors());
  }

  @Test
  public void resumedSessionResumesCastingAndFailuresAreReported() {
    SessionManagerListener<CastSession> listener = sessionListener();
    listener.onSessionResumed(session, false);
    assertEquals(CASTING + "resumeCasting();", lastScript());
    // Start and resume failures are logged with their own messages and the codes passed in.
    listener.onSessionStartFailed(session, 2005);
    listener.onSessionResumeFailed(session, 2000);
    assertEquals(List.of("Failed to start cast session (code 2005)",
        "Failed to resume cast session (code 2000)"), errors());
  }

  @Test
  public void sessionConnectedAtCreationResumesCasting() {
    // The session is already current when the plugin is built, so resumeCasting must come from
    // construction alone, with no listener callback.
    when(sessionManager.getCurrentCastSession()).thenReturn(session);
    createPlugin();
    assertEquals(CASTING + "resumeCasting();", lastScript());
  }

  @Test
  public void playerSetupSendsStartCastingOnlyWhileASessionIsActive() {
    SessionManagerListener<CastSession> listener = sessionListener();
    playerEvents.fire(SetupEventType.SETUP, new SetupEvent());
    // Null means no script at all: neither construction nor SETUP evaluated anything while no
    // session was active.
    assertNull(lastScript());
    // Starting the session itself sends startCasting, the same script SETUP should send.
    listener.onSessionStarted(session, "session");
    webView.evaluateJavascript("", null); // clears the last script: the next one comes from SETUP
    playerEvents.fire(SetupEventType.SETUP, new SetupEvent());
    assertEquals(CASTING + "startCasting();", lastScript());
  }

  @Test
  public void hostLifecycleSendsBackgroundedState() {
    createPlugin();
    // ON_START from the activity lifecycle handed to the plugin yields onBackgrounded('false');
    // ON_STOP yields 'true', with the boolean quoted as a string.
    host.start();
    assertEquals(CASTING + "onBackgrounded('false');", lastScript());
    host.stop();
    assertEquals(CASTING + "onBackgrounded('true');", lastScript());
  }

  @Test
  public void unselectingTheCastRouteEndsTheSessionAndStopsTheReceiver() {
    // A provider in the test process publishes one route that the router can select.
    MediaRouteProvider provider = new MediaRouteProvider(host.get()) {
      @Override
      public RouteController onCreateRouteController(String routeId) {
        // A controller with no overrides is enough, since selecting a route only needs one to
        // exist.
        return new RouteController() { };
      }
    };
    IntentFilter remotePlayback = new IntentFilter();
    // Gives the route the remote-playback category.
    remotePlayback.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
    provider.setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(
        new MediaRouteDescriptor.Builder("tv", "Living Room TV").addControlFilter(remotePlayback)
            .setEnabled(true).build()).build());
    mediaRouter.addProvider(provider);
    // The plugin is told a session is starting before the route is selected.
    sessionListener().onSessionStarting(session);
    // setDescriptor delivers the route through the main looper, so it is listed only after idling.
    idle();
    for (MediaRouter.RouteInfo route : mediaRouter.getRoutes()) {
      // Picks the route by its display name.
      if (route.getName().equals("Living Room TV")) {
        mediaRouter.selectRoute(route);
      }
    }
    idle();
    // Selecting the route must not end the session.
    verify(sessionManager, never()).endCurrentSession(anyBoolean());
    mediaRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
    idle();
    // Unselecting with the stopped reason must end the current session and, with true, stop
    // casting on the receiver too.
    verify(sessionManager).endCurrentSession(true);
  }
}
