/*
 * Passes a tab index to EventBus subscribers; it cannot change after posting.
 */
package com.belriria.toplay.event;

/**
 * EventBus message carrying the index of the selected main tab.
 */
public class IndexEvent {

	private final int index;

	public IndexEvent(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
