/*
 * Connects Google Cast sessions to a JavaScript player running in a WebView. The constructor
 * exposes this object to page scripts as "NativeCastPlugin", subscribes to setup events and builds
 * a session listener, which the page attaches or detaches later through addSessionManagerListener
 * and removeSessionManagerListener. Session callbacks send startCasting, stopCasting or
 * resumeCasting calls into the page through host.jsEvaluator, update castActive and report
 * failures to errorReporter. onSetup reads castActive to send startCasting again to a player set
 * up while a session is running. The @JavascriptInterface queries run their lookups on the handler
 * through MainThreadCall and return the result to the page.
 */
package com.longtailvideo.jwplayer.cast;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.jwplayer.api.player.events.SetupEvent;
import com.jwplayer.api.player.events.listeners.OnSetupListener;
import com.longtailvideo.jwplayer.core.errors.ErrorReporter;
import com.longtailvideo.jwplayer.core.events.handlers.EventHandler;
import com.longtailvideo.jwplayer.core.events.types.SetupEventType;
import com.longtailvideo.jwplayer.utils.MainThreadCall;

import java.util.concurrent.Callable;

public final class CastPlugin implements OnSetupListener {
  public CastContext castContext;
  final SessionManagerListener<CastSession> sessionListener;
  private final ErrorReporter errorReporter;
  /**
   * Each message goes to errorReporter with the Cast status code of the callback that failed.
   * Start and resume failures each have their own message; an ended session gets the media or the
   * playback message depending on its code.
   */
  private final String startErrorMessage = "Failed to start cast session";
  private final String resumeErrorMessage = "Failed to resume cast session";
  private final String mediaErrorMessage = "Could not cast the chosen media file";
  private final String playbackErrorMessage = "Encountered error with cast playback";
  private PlayerBridge host;
  private final MediaRouter mediaRouter;
  private Cast.Listener castListener;
  /**
   * Set true on a started or resumed session and false on a failed or ended one. Only onSetup
   * reads it.
   */
  private boolean castActive = false;
  /**
   * Every WebView, MediaRouter and session-manager call in this class is posted to this handler.
   */
  private Handler handler;
  private PrivateLifecycleObserverNcp lifecycleObserver;
  /**
   * Registered only from onSessionStarting and removed when a session ends. If the user unselects
   * the route, the current session ends with stopCasting set to true.
   */
  private final MediaRouter.Callback routeCallback = new MediaRouter.Callback() {
    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info, int reason) {
      castContext.getSessionManager().endCurrentSession(true);
    }
  };

  public CastPlugin(@NonNull CastContext castContext,
      @NonNull MediaRouter mediaRouter,
      @NonNull PlayerBridge host,
      @NonNull Handler handler,
      @NonNull final Lifecycle lifecycle,
      @NonNull EventHandler<SetupEventType> eventBus,
      @NonNull final ErrorReporter errorReporter,
      @NonNull final WebView webView) {
    this.castContext = castContext;
    this.mediaRouter = mediaRouter;
    this.host = host;
    this.handler = handler;
    this.errorReporter = errorReporter;
    // Page scripts reach the @JavascriptInterface methods through the name "NativeCastPlugin".
    this.handler.post(new Runnable() {
      public void run() {
        webView.addJavascriptInterface(CastPlugin.this, "NativeCastPlugin");
      }
    });
    // Attached to the session in onSessionStarted and removed in onSessionEnded.
    this.castListener = new Cast.Listener() {
      public void onVolumeChanged() {
        CastPlugin.this.handler.post(new Runnable() {
          public void run() {
            final CastSession castSession =
                        CastPlugin.this.castContext.getSessionManager()
                                   .getCurrentCastSession();
            // The session may have ended between the change and this task.
            if (castSession == null) {
              return;
            }
            // The double is concatenated into the script, so a volume of 0.25 yields
            // "triggerVolumeChanged(0.25);".
            final double volume = castSession.getVolume();
            CastPlugin.this.host.jsEvaluator.evaluate("playerInstance.plugins.casting.triggerVolumeChanged(" + volume + ");", true, true);
          }
        });
      }
    };
    // Lets onSetup send startCasting again when a player is set up during an active session.
    eventBus.addListener(SetupEventType.SETUP, this);
    // Nothing registers this listener here. It only receives callbacks after the page calls
    // addSessionManagerListener.
    this.sessionListener = new SessionManagerListener<CastSession>() {
      public void onSessionStarting(@NonNull final CastSession session) {
        CastPlugin.this.handler.post(new Runnable() {
          public void run() {
            // Removing before adding leaves a single registration, with only the remote-playback
            // selector, even if a session starts more than once.
            mediaRouter.removeCallback(routeCallback);
            final MediaRouteSelector selector =
                          new MediaRouteSelector.Builder().addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                                       .build();
            mediaRouter.addCallback(selector, routeCallback);
          }
        });
      }
      
      public void onSessionStarted(@NonNull final CastSession session, @NonNull final String sessionId) {
        // The page is told before castActive changes, so a setup event arriving in between would
        // not send a second startCasting.
        CastPlugin.this.host.jsEvaluator.evaluate("playerInstance.plugins.casting.startCasting();", true, true);
        CastPlugin.this.castActive = true;
        // From here on, volume changes on the receiver are forwarded to the page.
        session.addCastListener(castListener);
      }
      
      public void onSessionStartFailed(@NonNull final CastSession session, final int statusCode) {
        // Cleared so that a later onSetup does not send startCasting for a session that never
        // began.
        CastPlugin.this.castActive = false;
        errorReporter.reportError(startErrorMessage, statusCode);
      }
      
      public void onSessionEnding(@NonNull final CastSession session) {
      }
      
      public void onSessionEnded(@NonNull final CastSession session, final int statusCode) {
        // stopCasting is sent for every status code, including errors, before anything else
        // happens.
        CastPlugin.this.host.jsEvaluator.evaluate("playerInstance.plugins.casting.stopCasting();", true, true);
        CastPlugin.this.handler.post(new Runnable() {
          public void run() {
            // After this runs, unselecting a route no longer ends a session.
            mediaRouter.removeCallback(routeCallback);
          }
        });
        CastPlugin.this.castActive = false;
        // Detaches the volume listener that onSessionStarted added.
        session.removeCastListener(castListener);
        // Report the reason the session ended; SUCCESS (a normal end) and INTERNAL_ERROR are not
        // reported
        switch(statusCode) {
          // These two codes get the media-file message; any other code except SUCCESS and
          // INTERNAL_ERROR gets the playback message.
          case CastStatusCodes.MEDIA_ERROR :
          case CastStatusCodes.NOT_ALLOWED : {
            // For example, a MEDIA_ERROR end sends the media-file message together with the
            // MEDIA_ERROR code.
            errorReporter.reportError(mediaErrorMessage, statusCode);
            break;
          }
          default : {
            // For example, a TIMEOUT end sends the playback message, while a SUCCESS end sends
            // nothing.
            if (statusCode != CastStatusCodes.SUCCESS && statusCode != CastStatusCodes.INTERNAL_ERROR) {
              errorReporter.reportError(playbackErrorMessage, statusCode);
            }
          }
        }
      }
      
      public void onSessionResumed(@NonNull final CastSession session, final boolean wasSuspended) {
        CastPlugin.this.host.jsEvaluator.evaluate("playerInstance.plugins.casting.resumeCasting();", true, true);
        CastPlugin.this.castActive = true;
      }
      
      public void onSessionResumeFailed(@NonNull final CastSession session, final int statusCode) {
        CastPlugin.this.castActive = false;
        // The resume failure message is reported with the status code from the callback.
        errorReporter.reportError(resumeErrorMessage, statusCode);
      }
      
      public void onSessionSuspended(@NonNull final CastSession session, final int suspendReason) {
      }
      
      public void onSessionResuming(@NonNull final CastSession session, @NonNull final String sessionId) {
      }
    };
    // When a connected session already exists at construction, the page is told to resume
    // immediately. castActive is not changed by this path.
    final CastSession currentCastSession = castContext.getSessionManager().getCurrentCastSession();
    if (currentCastSession != null && !currentCastSession.isDisconnected()) {
      this.host.jsEvaluator.evaluate("playerInstance.plugins.casting.resumeCasting();", true, true);
    }
    handler.post(new Runnable() {
      public void run() {
        // The observer receives both the lifecycle and this plugin, and its reference is kept in
        // lifecycleObserver.
        lifecycleObserver = new PrivateLifecycleObserverNcp(lifecycle, CastPlugin.this);
      }
    });
  }
  
  @Override
  public final void onSetup(@NonNull final SetupEvent setupEvent) {
    // Has no effect unless a session has started or resumed and has not since ended or failed.
    if (this.castActive) {
      this.host.jsEvaluator.evaluate("playerInstance.plugins.casting.startCasting();", true, true);
    }
  }
  
  /**
   * The argument is the quoted string 'false', not a JavaScript boolean.
   */
  public final void notifyForeground() {
    this.handler.post(new Runnable() {
      public void run() {
        host.jsEvaluator.evaluate("playerInstance.plugins.casting.onBackgrounded('false');", true, true);
      }
    });
  }
  
  /**
   * Sends the same 'true' string as notifyBackground.
   */
  public final void notifyBackgroundAlt() {
    this.handler.post(new Runnable() {
      public void run() {
        host.jsEvaluator.evaluate("playerInstance.plugins.casting.onBackgrounded('true');", true, true);
      }
    });
  }

  /**
   * The argument is the quoted string 'true'. Like the other notify methods, it runs on the
   * handler rather than on the caller's thread.
   */
  public final void notifyBackground() {
    this.handler.post(new Runnable() {
      public void run() {
        host.jsEvaluator.evaluate("playerInstance.plugins.casting.onBackgrounded('true');", true, true);
      }
    });
  }

  /**
   * JavaScript calls these methods on a thread owned by the WebView, so each one posts its work to
   * the handler or waits for it there.
   */
  @JavascriptInterface
  public final void addSessionManagerListener() {
    this.handler.post(new Runnable() {
      public void run() {
        // Removing first keeps the listener registered only once, however many times the page
        // calls this method.
        castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
      }
    });
  }

  @JavascriptInterface
  public final void removeSessionManagerListener() {
    this.handler.post(new Runnable() {
      public void run() {
        // Only session callbacks stop. routeCallback and castListener keep whatever registration
        // they had.
        castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
      }
    });
  }

  @JavascriptInterface
  public final boolean isAvailable() {
    return new MainThreadCall<Boolean>(this.handler, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        // True for every cast state except NO_DEVICES_AVAILABLE.
        return castContext.getCastState() != CastState.NO_DEVICES_AVAILABLE;
      }
    }).getResult();
  }

  @JavascriptInterface
  public final boolean isActive() {
    return new MainThreadCall<Boolean>(this.handler, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final CastSession currentCastSession = castContext.getSessionManager().getCurrentCastSession();
        // Uses the same connected-session test that the constructor applies before sending
        // resumeCasting.
        return currentCastSession != null && !currentCastSession.isDisconnected();
      }
    }).getResult();
  }

  @JavascriptInterface
  public final String getDeviceName() {
    return new MainThreadCall<String>(this.handler, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final CastSession currentCastSession = castContext.getSessionManager().getCurrentCastSession();
        // Without a session or a device, the page receives an empty string rather than null.
        String friendlyName;
        if (currentCastSession != null) {
          final CastDevice castDevice = currentCastSession.getCastDevice();
          if (castDevice != null) {
            friendlyName = castDevice.getFriendlyName();
          }
          else {
            friendlyName = "";
          }
        }
        else {
          friendlyName = "";
        }
        return friendlyName;
      }
    }).getResult();
  }

  @JavascriptInterface
  public final String getMediaClientCurrentItemJsonString() {
    return new MainThreadCall<String>(this.handler, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final CastSession currentCastSession = castContext.getSessionManager().getCurrentCastSession();
        // Each link in the chain is checked before use. When there is no session, no remote media
        // client or no current item, null is returned to the page.
        if (currentCastSession != null && currentCastSession.getRemoteMediaClient() != null && currentCastSession.getRemoteMediaClient().getCurrentItem() != null) {
          return currentCastSession.getRemoteMediaClient().getCurrentItem().toJson().toString();
        }
        return null;
      }
    }).getResult();
  }
}
