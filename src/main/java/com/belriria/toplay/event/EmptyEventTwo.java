package com.belriria.toplay.event;

/**
 * EventBus message without content: MainActivity went back to the map title. It is a
 * MapModeEvent, so HomeFragment's MapModeEvent subscriber switches to the map.
 */
public class EmptyEventTwo extends MapModeEvent {
}
