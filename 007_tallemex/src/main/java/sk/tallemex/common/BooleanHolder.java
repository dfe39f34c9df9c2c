package sk.tallemex.common;

/**
 * Mutable boolean, passed to methods that change it.
 */
public class BooleanHolder {

	private boolean value;

	public BooleanHolder(boolean value) {
		this.value = value;
	}

	public boolean isValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
