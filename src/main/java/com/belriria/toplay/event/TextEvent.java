/*
 * Passes one string to EventBus subscribers, fixed at construction; the string may be null.
 */
package com.belriria.toplay.event;

/**
 * EventBus message carrying a text (the current city).
 */
public class TextEvent {

	private final String text;

	public TextEvent(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
