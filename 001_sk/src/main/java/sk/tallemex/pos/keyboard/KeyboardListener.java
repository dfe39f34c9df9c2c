/*
 * Callback contract for keyboard input: an implementer gets one method per event kind, so plain
 * key presses and hard PLU, package, discount, alpha, media, tender and menu keys arrive
 * separately.
 */
package sk.tallemex.pos.keyboard;

public interface KeyboardListener {

	public void keyPressed(KeyboardEvent _kEvent);
	
	public void hardPluPressed(HardPluEvent _kEvent);
	
	public void packageLevelPressed(PackageLevelEvent _kEvent);
	
	public void discountLevelPressed(DiscountLevelEvent _kEvent);
	
	public void alphasPressed(AlphasEvent _kEvent);

	public void mediaKeyPressed(MediaKeyEvent	_kEvent);

	public void presetTenderPressed(PresetTenderEvent _kEvent);

	public void commodityMenuPressed(CommodityMenuEvent _kEvent);
	
}
