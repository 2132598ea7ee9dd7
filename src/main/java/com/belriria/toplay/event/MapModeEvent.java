package com.belriria.toplay.event;

/**
 * EventBus message without content: switch the home fragment back to its map mode.
 */
public class MapModeEvent {
}
