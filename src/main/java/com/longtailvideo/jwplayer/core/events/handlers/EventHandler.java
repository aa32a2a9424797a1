package com.longtailvideo.jwplayer.core.events.handlers;

import com.jwplayer.api.player.events.SetupEvent;
import com.jwplayer.api.player.events.listeners.OnSetupListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the player's listeners per event type; the player fires an event to those of its type.
 */
public class EventHandler<T> {
  private final Map<T, List<OnSetupListener>> listeners = new HashMap<T, List<OnSetupListener>>();

  public void addListener(T type, OnSetupListener listener) {
    if (!listeners.containsKey(type)) {
      listeners.put(type, new ArrayList<OnSetupListener>());
    }
    listeners.get(type).add(listener);
  }

  public void fire(T type, SetupEvent event) {
    if (listeners.containsKey(type)) {
      for (OnSetupListener listener : listeners.get(type)) {
        listener.onSetup(event);
      }
    }
  }
}
