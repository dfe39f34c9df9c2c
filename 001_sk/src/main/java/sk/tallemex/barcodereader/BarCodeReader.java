package sk.tallemex.barcodereader;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for barcode reader threads. Subclasses hand each code they read to the registered
 * listeners.
 */
public abstract class BarCodeReader extends Thread{

	/**
	 * Add, remove and delivery all synchronize on this list's own monitor.
	 */
	protected List<BarCodeListener> listeners = new ArrayList<BarCodeListener>();
	
	/**
	 * The serial subclass puts this into its configuration file name, so readers with different
	 * ids keep separate settings.
	 */
	protected String readerId = "";
	
	/**
	 * Nastavi id citacky, aby mohla kazdej pripojenej citacke prisluchajucu 
	 * konfiguraciu.
	 * @param id id citacky
	 */
	public void setReaderId(String id){
		this.readerId = id;
	}
	
	public void addBarCodeListener(BarCodeListener listener){
		synchronized (listeners) {
			listeners.add(listener);	
		}
	}
	
	public boolean removeBarCodeListener(BarCodeListener listener){
		synchronized (listeners) {
			return listeners.remove(listener);	
		}
	}
	
	/**
	 * Nastartuje citacku ciarovych kodov
	 */
	public abstract void startReader();
	
	/**
	 * Zastavi citacku ciarovych kodov
	 */
	public abstract void stopReader();
	
	/**
	 * Zakladne nastavenia citacky
	 */
	public abstract void init();
	
	/**
	 * Zavedie nastavenie
	 */
	public abstract void loadSetup();

	/**
	 * Ulozi konfiguraciu
	 */
	public abstract void saveSetup();
	
	/**
	 * Spusti okno s nastavenim parametrov citacky
	 * @return true, ak sa zmenilo nastavenie citacky, inak false
	 */
	public abstract boolean runSetup();
	
}
