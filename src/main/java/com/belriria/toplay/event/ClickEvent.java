package com.belriria.toplay.event;

/**
 * EventBus message without content: The guide's enter button was pressed: show the sign-in.
 */
public class ClickEvent {
}
