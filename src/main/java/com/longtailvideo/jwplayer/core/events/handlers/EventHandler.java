package com.longtailvideo.jwplayer.core.events.handlers;

import com.jwplayer.api.player.events.SetupEvent;
import com.jwplayer.api.player.events.listeners.OnSetupListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the player's listeners per event type; the player fires an event to those of its type.
 */
public class EventHandler<T> {
  private final Map<T, List<OnSetupListener>> listeners = new HashMap<T, List<OnSetupListener>>();

  public void addListener(T type, OnSetupListener listener) {
    listeners.computeIfAbsent(type, key -> new ArrayList<OnSetupListener>()).add(listener);
  }

  public void fire(T type, SetupEvent event) {
    for (OnSetupListener listener : listeners.getOrDefault(type, Collections.<OnSetupListener>emptyList())) {
      listener.onSetup(event);
    }
  }
}
