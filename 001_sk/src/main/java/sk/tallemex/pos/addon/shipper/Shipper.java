/*
 * Exposes a ShipperBridge, the database gateway for shipper records.
 */
package sk.tallemex.pos.addon.shipper;

public interface Shipper {
	public ShipperBridge getShipperBridge();
}
