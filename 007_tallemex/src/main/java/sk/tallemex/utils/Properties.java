package sk.tallemex.utils;

import sk.tallemex.math.Number;

public class Properties extends java.util.Properties {

	private static final long serialVersionUID = 5415882825255014474L;

	/**
	 * Vrati hodnotu ako inta pre property.
	 * 
	 * 
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public int getIntProperty(String name, int defaultValue) {

		String value = getProperty(name, defaultValue + "");

		try {
			return Integer.valueOf(value);
		} catch (Exception ex) {
			return defaultValue;
		}

	}

	public boolean getBooleanProperty(String name) {
		return getBooleanProperty(name, false);
	}

	public boolean getBooleanProperty(String name, boolean defaultValue) {

		String value = getProperty(name, defaultValue ? "true" : "false");

		if (value.equalsIgnoreCase("true")) {
			return true;
		}

		return false;
	}

	/**
	 * 
	 * flag.filtering.fvalue:0,-1
	 * 
	 * @param propertyName
	 * @return
	 */
	public int[] getIntArrayProperty(String propertyName, int[] defaultValue) {

		String value = getProperty(propertyName);

		if (value == null) {
			return defaultValue;
		}

		try {

			String[] v = value.split(",");

			int[] iV = new int[v.length];

			for (int i = 0; i < v.length; i++) {

				iV[i] = Integer.valueOf(v[i]);

			}

			return iV;
		} catch (Exception ex) {
			return defaultValue;
		}

	}

	/**
	 * Vrati hodnotu ako long pre property.
	 * 
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public long getLongProperty(String name, long defaultValue) {

		String value = getProperty(name, defaultValue + "");

		try {
			return Long.valueOf(value);
		} catch (Exception ex) {
			return defaultValue;
		}

	}

	/**
	 * Vrati hodnotu ako Number pre property.
	 * 
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public Number getNumberProperty(String name, Number defaultValue) {

		String value = getProperty(name);

		if (value == null) {
			return defaultValue;
		}

		try {
			return new Number(value);
		} catch (Exception ex) {
			return defaultValue;
		}

	}

}
