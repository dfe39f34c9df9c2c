package sk.tallemex.pos.communication.server;

/**
 * A note line of an order from another POS; it belongs to the commodity line before it.
 */
public class OrderItemMessage implements OrderItem {
	private String message = "";

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
