/*
 * Keyboard event that carries a package level as its first parameter and leaves the second null.
 */
package sk.tallemex.pos.keyboard;

public class PackageLevelEvent extends KeyboardEvent {

	public PackageLevelEvent(Object source, int action, int packageLevel) {
		super(source, action, packageLevel, null);
	}
	
	public int getPackageLevel() {
		return (Integer) getParam1();
	}
}
