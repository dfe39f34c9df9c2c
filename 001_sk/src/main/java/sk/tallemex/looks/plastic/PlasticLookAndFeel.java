/*
 * Subclasses the JGoodies Plastic 3D look and feel with its own ID, name and description,
 * remapping only ButtonUI to a class in this package.
 */
package sk.tallemex.looks.plastic;

import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;

import javax.swing.UIDefaults;

/**
 * Extend the original Plastic LAF to different package name.
 */
public class PlasticLookAndFeel extends Plastic3DLookAndFeel
{
	@Override
	public String getID ( ) 
	{ 
		return "sk.tallemex.Plastic"; 
	}

	@Override
	public String getName ( ) 
	{ 
		return "sk.tallemex.Plastic"; 
	}

	@Override
	public String getDescription ( ) 
	{ 
		return "The sk.tallemex.Plastic Look and Feel - based JGoodies plastic theme - © 2001-2007 JGoodies Karsten Lentzsch"; 
	}
	
	@Override
    protected void initClassDefaults(UIDefaults table)
    {
        // Runs first so the ButtonUI entry put below overrides the parent's default instead of
        // being replaced by it.
        super.initClassDefaults(table);
        
        final String myPlasticPrefix = "sk.tallemex.looks.plastic.Plastic" ;

        final Object[] uiDefaults =
        {
        		  "ButtonUI", myPlasticPrefix + "ButtonUI", //only this one is different now
        };
        table.putDefaults(uiDefaults);
    }
}
