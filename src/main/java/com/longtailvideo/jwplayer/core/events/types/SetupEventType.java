package com.longtailvideo.jwplayer.core.events.types;

/** The player's setup event. */
public enum SetupEventType {
  SETUP
}
