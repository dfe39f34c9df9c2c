package sk.tallemex.display;

/**
 * A POSDisplay whose port settings can be loaded and edited interactively.
 */
public abstract class AbstractDisplay implements POSDisplay{

	/**
	 * Opens the port with the loaded settings.
	 */
	public abstract void init();

	public abstract void loadSetup();
	
	public abstract boolean runSetup();
}
