package com.belriria.toplay.event;

/**
 * EventBus message without content: switch the main title bar to the list-mode title.
 */
public class EmptyEventOne {
}
