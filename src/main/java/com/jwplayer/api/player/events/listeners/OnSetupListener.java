/*
 * Callback that EventHandler.fire invokes with the SetupEvent on each listener registered for a
 * type.
 */
package com.jwplayer.api.player.events.listeners;

import com.jwplayer.api.player.events.SetupEvent;

public interface OnSetupListener {
  void onSetup(SetupEvent setupEvent);
}
