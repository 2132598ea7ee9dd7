/*
 * Passes one boolean to EventBus subscribers; the value is fixed at construction.
 */
package com.belriria.toplay.event;

/**
 * EventBus message carrying one flag (true: hide the home popup and block new ones).
 */
public class FlagEvent {

	private final boolean flag;

	public FlagEvent(boolean flag) {
		this.flag = flag;
	}

	public boolean getFlag() {
		return flag;
	}
}
