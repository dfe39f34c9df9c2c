/*
 * Checks that the text of a Swing component parses as one of four number types, and colours it
 * black when valid and red when not. The constructor installs an InputVerifier that can hold focus
 * on invalid text. It also adds a key listener so the colour is refreshed on each key event. All
 * paths go through validate, which reads the component's current text. It then applies the
 * optional empty-value rule, the optional length limit and, for Float and Double, the optional
 * limit on decimal places.
 */
package sk.tallemex.validator;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Class Validator supply methods for validation of numbers.
 * It can be connected to a component and verify every change in
 * a component. If the value is correct color of text is black
 * but if the value isn't correct color of text is red.
 * Validator is using special InputVerifier.
 *
 */
public class Validator implements KeyListener
{
	/** Input verifier. */
	private InputVerifier inputVerifier = new InputVerifier()  
	{
		public boolean verify(JComponent comp) 
		{
			return validate(comp);
		}
	};

	/**
	 * length is the most characters the text may have, precision the most digits after the dot.
	 * A value of -1 for precision or length means that limit is not checked.
	 */
	private int precision = -1;
	/**
	 * Only sk.tallemex.math.Number, Integer, Float and Double are recognised; any other class
	 * makes validate return true without changing the colour.
	 */
	private Class<?> classType;
	/**
	 * When true, an empty text counts as valid; when false, empty text reaches the parser and is
	 * rejected if the parser throws.
	 */
	private boolean valueCanBeNull;
	private int length = -1;
	
	/**
	 * The shorter constructors pass -1 for length and precision, so neither limit is checked.
	 */
	public Validator(JComponent component, Class<?> classType)
	{
		this(component, classType, false);
	}
	
	public Validator(JComponent component, Class<?> classType, boolean valueCanBeNull) 
	{
		this(component, classType, valueCanBeNull, -1, -1);
	}
	
	public Validator(JComponent component, Class<?> classType, boolean valueCanBeNull, int length, int precision) 
	{
		this.classType = classType;
		this.valueCanBeNull = valueCanBeNull;
		this.precision = precision;
		this.length = length;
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
	
	/**
	 * Public so callers can force a check, for example before saving; it recolours the component
	 * as a side effect and returns the verdict. A component that is not a JTextComponent always
	 * yields true.
	 */
	public boolean validate(JComponent comp) 
	{
		boolean returnValue = true;
		
		if (comp instanceof JTextComponent)
		{
			String number = ((JTextComponent)(comp)).getText();
			
			if (classType.equals(sk.tallemex.math.Number.class))
			{
				try
				{
					if (valueCanBeNull && (number.equals("")))
					{
						comp.setForeground(Color.BLACK); // for JTextField
						returnValue = true;
					}
					else if (length > -1 && number.length() > length)
					{
						comp.setForeground(Color.RED);
						return false;
					}
					else
					{
						// The new object is discarded; constructing it only tests whether the text
						// parses, and a NumberFormatException marks it invalid.
						new sk.tallemex.math.Number(number);
						comp.setForeground(Color.BLACK); // for JTextField
						returnValue = true;
					}
				}
				catch (NumberFormatException e)
				{
					comp.setForeground(Color.RED);
					returnValue = false;
				}
			}
			else if (classType.equals(Integer.class))
			{
				try
				{
					if (valueCanBeNull && (number.equals("")))
					{
						comp.setForeground(Color.BLACK); // for JTextField
						returnValue = true;
					}
					else if (length > -1 && number.length() > length)
					{
						comp.setForeground(Color.RED);
						return false;
					}
					else
					{
						// parseInt also rejects values outside the int range, so "3000000000"
						// turns red.
						Integer.parseInt(number);
						comp.setForeground(Color.BLACK); // for JTextField
						returnValue = true;
					}
				}
				catch (NumberFormatException e)
				{
					comp.setForeground(Color.RED);
					returnValue = false;
				}
			}
			else if (classType.equals(Float.class))
			{
				try
				{
					if (valueCanBeNull && (number.equals("")))
					{
						comp.setForeground(Color.BLACK); // for JTextField
						returnValue = true;
					}
					else if (length > -1 && number.length() > length)
					{
						comp.setForeground(Color.RED);
						return false;
					}
					else
					{
						Float.parseFloat(number);
						// Digits after the dot are counted as length − 1 − dot index: with
						// precision 2, "3.14" gives 4−1−1 = 2 (black) and "3.145" gives 3 (red).
						// Text without a dot, such as "1e5", skips this limit.
						if(precision >= 0 && number.indexOf('.') > -1 && ((number.length() - 1) - number.indexOf('.')) > precision)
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
				}
				catch (NumberFormatException e)
				{
					comp.setForeground(Color.RED);
					returnValue = false;
				}
			}
			else if (classType.equals(Double.class))
			{
				try
				{
					if (valueCanBeNull && (number.equals("")))
					{
						comp.setForeground(Color.BLACK); // for JTextField
						returnValue = true;
					}
					else if (length > -1 && number.length() > length)
					{
						comp.setForeground(Color.RED);
						return false;
					}
					else
					{
						Double.parseDouble(number);
						if(precision >= 0 && number.indexOf('.') > -1 && ((number.length() - 1) - number.indexOf('.')) > precision)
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
				}
				catch (NumberFormatException e)
				{
					comp.setForeground(Color.RED);
					returnValue = false;
				}
			}
		}
		return returnValue;
	}

	/**
	 * The key handlers ignore the result of validate; they only refresh the colour while the user
	 * types, and the InputVerifier alone decides whether focus can move.
	 */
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
