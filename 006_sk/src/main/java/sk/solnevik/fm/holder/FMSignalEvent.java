/*
 * Event object carrying the fiscal module's new boolean signal and its source, read through
 * isSignal.
 */
package sk.solnevik.fm.holder;

import java.util.EventObject;

/**
 * New signal of the fiscal module.
 */
public class FMSignalEvent extends EventObject {

	private boolean signal;

	public FMSignalEvent(Object source, boolean signal) {
		super(source);
		this.signal = signal;
	}

	public boolean isSignal() {
		return signal;
	}
}
