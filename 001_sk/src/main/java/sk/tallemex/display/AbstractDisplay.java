package sk.tallemex.display;

/**
 * A POSDisplay whose port settings can be loaded and edited interactively.
 */
public abstract class AbstractDisplay implements POSDisplay{

	public abstract void loadSetup();
	
	public abstract boolean runSetup();
}
