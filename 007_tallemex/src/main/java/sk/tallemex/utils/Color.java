package sk.tallemex.utils;

/**
 * Pomocne funkcie pre farby
 */
public class Color {

	/**
	 * Color made of the brighter value of each of the red, green and blue parts of the two colors.
	 */
	public static java.awt.Color getBrightess(java.awt.Color c1, java.awt.Color c2) {
		return new java.awt.Color(Math.max(c1.getRed(), c2.getRed()), Math.max(c1.getGreen(), c2.getGreen()),
				Math.max(c1.getBlue(), c2.getBlue()));
	}
}
