package com.jwplayer.api.player.events;

/** Fired once the player has been set up. */
public final class SetupEvent {
}
