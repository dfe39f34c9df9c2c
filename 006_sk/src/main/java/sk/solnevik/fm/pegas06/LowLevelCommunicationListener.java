package sk.solnevik.fm.pegas06;

/**
 * Is told by LowLevelFMInterface about each block read from or written to the fiscal module.
 */
public interface LowLevelCommunicationListener {

	void nextBlockReaded();

	void nextBlockWrited();

	/**
	 * Sets the block counters, e.g. back to 0 before a new command.
	 */
	default void setBlockNumber(int blockNumberReaded, int blockNumberWrited) {
	}
}
