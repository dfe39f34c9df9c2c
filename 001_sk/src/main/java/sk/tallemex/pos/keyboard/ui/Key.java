/*
 * Provides the common base for on-screen keyboard buttons: fixed size constants, the owning panel
 * and action id, label swapping, icon handling and a custom paint path. When ERPSingleton reports
 * the Windows theme, paintComponent renders the button into an offscreen image, scaling any stored
 * ImageIcon to fit. It then tints that image through the shared ColorizeImageFilter using
 * backgroundColor. In other themes the key paints as a plain JButton whose background
 * setBackgroundColor has set. setIcon keeps ImageIcons aside for that scaling instead of handing
 * them to JButton.
 */
package sk.tallemex.pos.keyboard.ui;

import general.ERPSingleton;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

public abstract class Key extends JButton{

	// optimalizacne premenne pre vykreslovanie Key ak je system WinTheme
	protected static final String EMPTY_TEXT="                                ";
	protected static final int dimX = 50;
	protected static final int dimY =50;
	/**
	 * One filter shared by every key; colorize overwrites its fields on each call, and Swing
	 * paints components one at a time on the event thread.
	 */
	protected static ColorizeImageFilter imageFilter  = new ColorizeImageFilter();
	protected Keyboard keyboardUI;
	protected int actionId;
    protected String actualText="";
	protected String firstText="";
    protected Color backgroundColor = Color.WHITE; 		
	
	
    /**
     * ImageIcon given to setIcon, kept unscaled; defaultImageIcon is its copy scaled to the key,
     * and the two ints record the size it was scaled for, so a resize forces a rescale.
     */
    private ImageIcon defaultIcon = null; 
    private ImageIcon defaultImageIcon = null; 
    private int defaultImageWidth=-1;
	private int defaultImageHeight=-1;
	private boolean redefinable = true;
	
	@Override
	public void paintComponent(Graphics g)
	{
		// ak system je windows vzhlad tak pouzi optimalizovane vykreslovanie
		if (!ERPSingleton.isWinTheme())  
			{
			super.paintComponent(g);
			return;
			}
			
		
		
		// Saved because opacity is switched off below for the offscreen pass and restored at the
		// end.
		boolean opaque = isOpaque();
		if (opaque)
		{
			// pouzi backgroung tlacidla na vyplnenie pozadia
			g.setColor(getBackground());
			g.fillRect(0,0,getWidth(),getHeight());
		}
		// vygenerujem obrazok pre icon ak treba
		if (defaultIcon != null)
		{			

			// Rescales only when there is no cached copy or the key's size has changed since the
			// last scale.
			if (defaultImageIcon == null || defaultImageWidth != getWidth() || defaultImageHeight != getHeight())
			{	
				float iconW;
				float iconH;
				float keyW;
				float keyH;		
				
				iconW = defaultIcon.getIconWidth();
				iconH = defaultIcon.getIconHeight();	
				
				// Fits the icon into the key less 2 pixels while keeping its aspect ratio: a 50×50
				// key gives 48×48, so a 100×50 icon (ratio 2 > 1) becomes 48×24, while a 40×80
				// icon (ratio 0.5) takes the else branch and becomes 24×48.
				keyW = getWidth()-2;
				keyH = getHeight()-2;
				
				//get the square ratio of the icon	
				if (keyW/keyH < iconW/iconH)
	    	  	{
					defaultImageIcon = new ImageIcon(defaultIcon.getImage().getScaledInstance((int)keyW, (int)(iconH*(keyW/iconW)),Image.SCALE_DEFAULT));
	    	  	}
				else
				{
					defaultImageIcon = new ImageIcon(defaultIcon.getImage().getScaledInstance((int)(iconW*(keyH/iconH)), (int)keyH,Image.SCALE_DEFAULT));
				}
				
				System.out.println("IconWidth: "+defaultImageIcon.getIconWidth()+"   IconHeight: "+defaultImageIcon.getIconHeight());
				System.out.println("KeyWidth: "+keyW+"   KeyHeight: "+keyH);	
				defaultImageWidth = getWidth();
				defaultImageHeight = getHeight();
			}

		}
		else
			defaultImageIcon = null;
		
		// Replaces the JButton icon only when an ImageIcon is in play, so non-image icons passed
		// straight to super.setIcon are kept.
		if (defaultIcon != null || getIcon() instanceof ImageIcon)
			super.setIcon(defaultImageIcon);
		
		// A scaled image replaces the label, so the key shows only the picture.
		if (defaultImageIcon != null)
			super.setText("");
		
		// set opaque to false aby sme pracoval s tlacidlom ako s komponentom bez tlacidla
		setOpaque(false);

		// vygenerujeme si obrazok icony + text (bez filtrovania)
		Image fromImage = new BufferedImage(getWidth(),getHeight(),BufferedImage.TYPE_INT_ARGB);
		// Draws the normal button look into the ARGB buffer with this graphics' font and clip;
		// because the button is non-opaque, JButton leaves the buffer's background transparent,
		// and only then is the result tinted.
		Graphics g2 = fromImage.getGraphics();
		g2.setFont(g.getFont());
		g2.setClip(g.getClip());		
		super.paintComponent(g2);
		fromImage = imageFilter.colorize(this, fromImage, backgroundColor);
		// vykreslime vysledok
		g.drawImage(fromImage,0,0,null);
		
		// restorujem povodny stav opaque
		setOpaque(opaque);
		
	}
	
	// filter ktory podla bggrndColor farby vykresli background tlacidla
	protected static class ColorizeImageFilter extends RGBImageFilter{
	
	  
		/**
		 * Tint components scaled to 0..1, plus the component's background and foreground ARGB
		 * values, all set by colorize before filtering.
		 */
		double cr,cg,cb;
		int bgRGB;
		int fgRGB;
	 
	  public ColorizeImageFilter() {
	    super();
	    // Lets RGBImageFilter recolor an indexed image's color table rather than each pixel, which
	    // is valid because filterRGB ignores x and y.
	    canFilterIndexColorModel = true;
	  }
	 
	  public Image colorize(JComponent comp, Image fromImage, Color c) {
	  	if (c==null)
	  	{
	  		System.out.println("a");
	  	}
		  cr = c.getRed() / 255.0;
	    cg = c.getGreen() / 255.0;
	    cb = c.getBlue() / 255.0;
	  	// Pixels exactly equal to either of these colors pass through unfiltered.
	  	bgRGB = comp.getBackground().getRGB(); 
	  	fgRGB = comp.getForeground().getRGB();

	    ImageProducer producer = new FilteredImageSource(fromImage.getSource(), this);
	    // ImageIcon waits for the filtered image to load, so the returned Image is complete when
	    // drawn.
	    return new ImageIcon(comp.createImage(producer)).getImage();
	  }
	 
	  @Override
	  public int filterRGB(int x, int y, int rgb) {
	  	
		int alpha = rgb & 0xff000000;	    		    
		if (rgb == bgRGB || rgb == fgRGB) return rgb;	    
		
	    // The blue channel serves as brightness, doubled to 0..2: up to 1 scales the tint up from
	    // black, above 1 blends it toward white. With a red tint (1,0,0), blue 64 gives 0.50 and
	    // so (128,0,0); blue 255 gives 2, which becomes 1 in the else branch and yields white.
	    double grayLevel = 2 * (rgb & 0xff) / 255.0;
	    double r, g, b;
	    
	    if (grayLevel <= 1) {
	    	r = cr * grayLevel;
	    	g = cg * grayLevel;
	    	b = cb * grayLevel;
	    } else {
	      grayLevel -= 1.0;
	      r = cr + (1 - cr) * grayLevel;
	      g = cg + (1 - cg) * grayLevel;
	      b = cb + (1 - cb) * grayLevel;
	    }
	    // Source alpha is kept; each channel is at most 255, so adding the shifted parts equals
	    // OR-ing them.
	    return alpha + (((int) (r * 255) )<<16) + 
	                   (((int) (g * 255) )<<8) + 
	                    ((int) (b * 255));
	  }
	  
}
	  
		
	
	/**
	 * Method that set secondary text. It requires :
	 * 	new String - String of secondary text
	 */	
	
    public void setSecondText(String newText){
      	// Only redefinable keys change; actualText becomes the text that showFirstText will put
      	// back.
      	if (redefinable){
    		firstText = actualText;		
    		setText(newText);
    	}
    }
    
    /**
     * Method that show the primary text
     */
    
    public void showFirstText(){

		setText(firstText);					
    }
    
    
	/**
	 * Method that sets the background color of the key.
	 * 	@param c - Color of background
	 * 
	 */

	public void setBackgroundColor(Color c){

		if (c==null)
	  	{
	  		System.out.println("a");
	  	}
	
		// backgroundColor is stored in every theme because the Windows-theme paint reads it; only
		// the other themes also set the Swing background, derived from c and a light gray by
		// getBrightess.
		backgroundColor = c;
	
			if (!ERPSingleton.isWinTheme())
				{     		 		
	    			c = sk.tallemex.utils.Color.getBrightess(c,new Color(225,225,225));
	    			setBackground(c);				
				}
		
	
	}

	@Override
    public void setIcon(Icon icon)
	{
		// ImageIcons, and null, are kept for the scaled paint path and drop the cache so the next
		// Windows-theme paint rescales; other Icon types go to JButton unchanged.
		if(icon instanceof ImageIcon || icon == null)
		{
			defaultIcon = (ImageIcon)icon;
			defaultImageIcon = null;
		}
		else
		{
			defaultIcon = null;
			super.setIcon(icon);
		}
		
		// A non-null icon clears the label, while null leaves the text, so Keyboard can call
		// setText and then setIcon(null).
		if(icon != null)
			setText("");
	}
	
	public boolean isRedefinable() {
		return redefinable;
	}


	/**
	 * Read by setSecondText; Keyboard.createSimpleKey sets it from its argument.
	 */
	public void setRedefinable(boolean redefinable) {
		this.redefinable = redefinable;
	}
	
	
}
