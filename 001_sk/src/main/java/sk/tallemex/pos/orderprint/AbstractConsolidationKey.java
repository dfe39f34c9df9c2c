package sk.tallemex.pos.orderprint;

/**
 * Key under which lines for the kitchen are summed: lines of the same commodity, added or removed
 * alike, with the same note text and the same index are one line on the order. A commodity that
 * must not be consolidated gets a new index for every line.
 */
public abstract class AbstractConsolidationKey<C> {

	private C commodity;
	private boolean added;
	private String message = "";
	private int index = 0;

	public C getCommodity() {
		return commodity;
	}

	public void setCommodity(C commodity) {
		this.commodity = commodity;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * What the commodity is compared by: the commodity itself.
	 */
	protected Object getCommodityKey() {
		return commodity;
	}

	@Override
	public int hashCode() {
		Object commodityKey = getCommodityKey();
		int result = 1;
		result = 31 * result + (commodityKey == null ? 0 : commodityKey.hashCode());
		result = 31 * result + (added ? 1 : 0);
		result = 31 * result + (message == null ? 0 : message.hashCode());
		result = 31 * result + index;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		AbstractConsolidationKey<?> other = (AbstractConsolidationKey<?>) obj;
		Object commodityKey = getCommodityKey();
		Object otherCommodityKey = other.getCommodityKey();
		if (commodityKey == null ? otherCommodityKey != null : !commodityKey.equals(otherCommodityKey))
			return false;
		if (message == null ? other.message != null : !message.equals(other.message))
			return false;
		return added == other.added && index == other.index;
	}
}
