/*
 * Passes a guide page number to EventBus subscribers, fixed at construction.
 */
package com.belriria.toplay.event;

/**
 * EventBus message carrying the guide page now shown.
 */
public class PageEvent {

	private final int page;

	public PageEvent(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}
}
