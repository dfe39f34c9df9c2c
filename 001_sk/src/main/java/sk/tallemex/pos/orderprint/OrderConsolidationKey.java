package sk.tallemex.pos.orderprint;

import helper.Commodity;

/**
 * Key under which the lines of an order from another POS are summed: the same commodity code,
 * added or removed alike, the same note text and the same index. The commodity of each line is a
 * new object, so the key compares commodities by their code.
 */
public class OrderConsolidationKey {

	private Commodity commodity;
	private boolean added;
	private String message = "";
	private int index = 0;

	public Commodity getCommodity() {
		return commodity;
	}

	public void setCommodity(Commodity commodity) {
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

	private String getCommodityCode() {
		return commodity == null ? null : commodity.getCommodityCode();
	}

	@Override
	public int hashCode() {
		String code = getCommodityCode();
		int result = 1;
		result = 31 * result + (code == null ? 0 : code.hashCode());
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
		OrderConsolidationKey other = (OrderConsolidationKey) obj;
		String code = getCommodityCode();
		String otherCode = other.getCommodityCode();
		if (code == null ? otherCode != null : !code.equals(otherCode))
			return false;
		if (message == null ? other.message != null : !message.equals(other.message))
			return false;
		return added == other.added && index == other.index;
	}
}
