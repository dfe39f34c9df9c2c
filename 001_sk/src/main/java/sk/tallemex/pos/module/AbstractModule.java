/*
 * Base for plug-in modules that keep the cash controller; subclasses register and unregister
 * themselves with it and report whether they consumed a scanned EAN.
 */
package sk.tallemex.pos.module;

import controller.CashController;

public abstract class AbstractModule {
	
	protected CashController controller = null;
	
	public AbstractModule(CashController controller) {
		this.controller = controller;
	}
	
	public abstract void registerModule();
	
	public abstract void unregisterModule();
	
	public abstract boolean consumeEan(String ean);
	
	public abstract boolean consumeEanForShowPrice(String ean);
}
