package sk.tallemex.pos.orderprint;

import holder.ConcreteCommodity;

/**
 * Key under which bill lines for the kitchen are summed: lines of the same commodity, added or
 * removed alike, with the same note text and the same index are one line on the order. A commodity
 * that must not be consolidated gets a new index for every line.
 */
public class ConsolidationKey {

	private ConcreteCommodity commodity;
	private boolean added;
	private String message = "";
	private int index = 0;

	public ConcreteCommodity getCommodity() {
		return commodity;
	}

	public void setCommodity(ConcreteCommodity commodity) {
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

	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + (commodity == null ? 0 : commodity.hashCode());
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
		ConsolidationKey other = (ConsolidationKey) obj;
		if (commodity == null ? other.commodity != null : !commodity.equals(other.commodity))
			return false;
		if (message == null ? other.message != null : !message.equals(other.message))
			return false;
		return added == other.added && index == other.index;
	}
}
