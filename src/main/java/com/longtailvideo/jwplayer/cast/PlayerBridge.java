package com.longtailvideo.jwplayer.cast;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * The player's side of the cast bridge: scripts for the JS player go through jsEvaluator.
 */
public final class PlayerBridge {
  public final JsEvaluator jsEvaluator;

  public PlayerBridge(WebView webView) {
    this.jsEvaluator = new JsEvaluator(webView);
  }

  public static final class JsEvaluator {
    private final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    JsEvaluator(WebView webView) {
      this.webView = webView;
    }

    /**
     * Runs the script in the player's WebView, posted to the main thread when onMainThread is set;
     * the result is logged unless discardResult is set.
     */
    public void evaluate(final String script, boolean onMainThread, final boolean discardResult) {
      final Runnable run = new Runnable() {
        public void run() {
          webView.evaluateJavascript(script, discardResult ? null : new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
              Log.d("PlayerBridge", script + " -> " + value);
            }
          });
        }
      };
      if (onMainThread) {
        mainHandler.post(run);
      } else {
        run.run();
      }
    }
  }
}
