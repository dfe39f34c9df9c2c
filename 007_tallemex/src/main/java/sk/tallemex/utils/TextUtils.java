/*
 * Pads text with spaces to a fixed width, aligned left, right or centred.
 */
package sk.tallemex.utils;

/**
 * Rozne Spracovania textu 
 * 
 * 
 */
public class TextUtils {

	public static final int ALIGN_RIGHT = 2;

	public static final int ALIGN_LEFT = 1;

	public static final int ALIGN_CENTER = 0;

	/**
	 * Zarovna text v dlzke.
	 * 
	 * 
	 * @param text
	 * @param size
	 * @param align
	 * @return
	 */
	public static String getAlignedText(String text, int size, int align) {

		StringBuilder sb = new StringBuilder();

		int textLength = text.length();

		if (align == ALIGN_RIGHT) {

			for (int i = 0; i < size - textLength; i++) {
				sb.append(" ");
			}
			sb.append(text);

			return sb.toString();

		} else if (align == ALIGN_LEFT) {
			sb.append(text);

			for (int i = 0; i < size - textLength; i++) {
				sb.append(" ");
			}

			return sb.toString();

		} else if (align == ALIGN_CENTER) {
			// Odd padding puts the extra space on the right: text "ab" with size 5 gets one space
			// before and two after; text longer than size gets no padding and is not cut.
			int padding = size - textLength;

			for (int i = 0; i < padding / 2; i++) {
				sb.append(" ");
			}
			sb.append(text);

			for (int i = 0; i < padding - padding / 2; i++) {
				sb.append(" ");
			}

			return sb.toString();
		}

		// Any align code other than the three constants gives an empty string.
		return "";
	}
}
