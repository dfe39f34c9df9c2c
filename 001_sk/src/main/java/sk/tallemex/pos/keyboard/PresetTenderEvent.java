/*
 * Keyboard event carrying a preset tender index in its first parameter; getPresetTenderIndex casts
 * it back to int.
 */
package sk.tallemex.pos.keyboard;

public class PresetTenderEvent extends KeyboardEvent {

	public PresetTenderEvent(Object source, int action, int presetTenderIndex) {
		super(source, action, presetTenderIndex, null);
	}
	
	public int getPresetTenderIndex() {
		return (Integer) getParam1();
	}
}
