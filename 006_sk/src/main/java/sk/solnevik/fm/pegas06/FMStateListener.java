package sk.solnevik.fm.pegas06;

import sk.solnevik.fm.holder.FMSignalEvent;
import sk.solnevik.fm.holder.FMStateEvent;

/**
 * Is told by LowLevelFMInterface when the state or the signal of the fiscal module changes.
 */
public interface FMStateListener {

	void fmState(FMStateEvent event);

	void fmSignal(FMSignalEvent event);
}
