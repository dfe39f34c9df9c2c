/*
 * Marker type with no methods, implemented by OrderItemCommodity.
 */
package sk.tallemex.pos.communication.server;

public interface OrderItem {
}
