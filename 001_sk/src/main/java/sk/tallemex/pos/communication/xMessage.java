/*
 * Declares an empty interface with no methods; implementing it adds no required behaviour.
 */
package sk.tallemex.pos.communication;

public interface xMessage {
}
