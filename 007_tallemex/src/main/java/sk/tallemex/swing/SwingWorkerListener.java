package sk.tallemex.swing;

/**
 * Rozhranie pre jednotlive swing thready tak, aby mohli poslat status na bar
 * 
 */
public interface SwingWorkerListener {

	/**
	 * Nastavi hodnotu v progress bare
	 * 
	 * 
	 * @param value
	 */
	public void setProgressValue(int value);

	/**
	 * Vypise text pre usera, ze co sa deje
	 * 
	 * 
	 * @param publish
	 */
	public void publishText(String publish);
}
