/*
 * Keyboard event that carries a commodity menu index as its first parameter.
 */
package sk.tallemex.pos.keyboard;

public class CommodityMenuEvent extends KeyboardEvent
{

	public CommodityMenuEvent(Object source, int action, int commodityMenuIndex)
	{
		super(source, action, commodityMenuIndex, null);
	}

	public int getCommodityMenuIndex()
	{
		// The cast to Integer and its unboxing reverse the autoboxing of the int in the
		// constructor.
		return (Integer) getParam1();
	}
}
