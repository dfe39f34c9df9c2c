/*
 * Keyboard event carrying a typed letter as its first parameter, read back as a String by
 * getLetter.
 */
package sk.tallemex.pos.keyboard;

public class AlphasEvent extends KeyboardEvent
{

	public AlphasEvent(Object source, int action, String key)
	{
		super(source, action, key, null);
	}

	public String getLetter()
	{
		return (String) getParam1();
	}
}
