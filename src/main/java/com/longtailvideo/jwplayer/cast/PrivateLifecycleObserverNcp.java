package com.longtailvideo.jwplayer.cast;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Tells the plugin when the host comes to the foreground (started) or goes to the background
 * (stopped).
 */
final class PrivateLifecycleObserverNcp implements LifecycleEventObserver {
  private final CastPlugin plugin;

  PrivateLifecycleObserverNcp(Lifecycle lifecycle, CastPlugin plugin) {
    this.plugin = plugin;
    lifecycle.addObserver(this);
  }

  @Override
  public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
    if (event == Lifecycle.Event.ON_START) {
      plugin.notifyForeground();
    } else if (event == Lifecycle.Event.ON_STOP) {
      plugin.notifyBackground();
    }
  }
}
