/*
 * Marks a Swing text component's foreground red when its text is longer than a fixed limit, and
 * black otherwise. The constructor attaches the same check twice: as the component's
 * InputVerifier, which decides whether focus may leave, and as a key listener that recolours the
 * text on every key event. Components that are not text components only get the verifier, which
 * always passes them.
 */
package sk.tallemex.validator;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class TextLengthValidator implements KeyListener
{
	/**
	 * Returning false from verify keeps the focus in the component until the text is short enough.
	 */
	private InputVerifier inputVerifier = new InputVerifier()  
	{
		public boolean verify(JComponent comp) 
		{
			return validate(comp);
		}
	};
	
	private int maxLength;
	
	public TextLengthValidator(JComponent component, int maxLength)
	{
		this.maxLength = maxLength;
		registerComponent(component);
	}
	
	private void registerComponent(JComponent component)
	{
		component.setInputVerifier(inputVerifier);
		if (component instanceof JTextComponent)
		{
			((JTextComponent)(component)).addKeyListener(this);	
		}
	}
	
	private boolean validate(JComponent comp) 
	{
		boolean returnValue = true;
		
		if (comp instanceof JTextComponent)
		{
			String number = ((JTextComponent)(comp)).getText();
			
			// The limit is inclusive: with maxLength 5, "12345" stays black and "123456" turns
			// red.
			if (number.length() > this.maxLength)
			{
				comp.setForeground(Color.RED);
				returnValue = false;
			}
			else
			{
				comp.setForeground(Color.BLACK); // for JTextField
				returnValue = true;
			}
		}
		return returnValue;
	}

	public void keyPressed(KeyEvent e) 
	{
		Object obj = e.getSource();
		if (obj instanceof JComponent)
		{
			validate((JComponent)(obj));
		}
	}
	
	public void keyReleased(KeyEvent e) 
	{
		Object obj = e.getSource();
		if (obj instanceof JComponent)
		{
			validate((JComponent)(obj));
		}
	}

	public void keyTyped(KeyEvent e) 
	{
		Object obj = e.getSource();
		if (obj instanceof JComponent)
		{
			validate((JComponent)(obj));
		}
	}
}
