/*
 * Keyboard event whose first parameter holds the media key number; the second parameter stays
 * null.
 */
package sk.tallemex.pos.keyboard;

public class MediaKeyEvent extends KeyboardEvent {

	public MediaKeyEvent(Object source, int action, int mediaKey) {
		super(source, action, mediaKey, null);
	}
	
	public int getMediaKey() {
		return (Integer) getParam1();
	}
}
