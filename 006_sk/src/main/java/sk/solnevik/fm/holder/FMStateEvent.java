package sk.solnevik.fm.holder;

import java.util.EventObject;

/**
 * New state of the fiscal module.
 */
public class FMStateEvent extends EventObject {

	private int state;

	public FMStateEvent(Object source, int state) {
		super(source);
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
