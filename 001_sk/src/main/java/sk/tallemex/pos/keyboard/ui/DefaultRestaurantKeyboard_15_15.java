/*
 * Builds an on-screen keyboard: a one-row switch bar plus four key layers, each a 15 by 15
 * GridBagLayout panel of buttons identified by integer key codes. init creates the panels in
 * order, passes the bar to setLayerSwitch and the layers to setKeyboardLayer with indices 0 to 3,
 * then calls setLayer(0). Every key, NoKey fillers included, goes through makeButton, which sizes
 * it from the screen size and the ratio getters and attaches the keyboard's key listener. A
 * configuration flag chooses text or icon faces for six keys, and an FMInterface289 check on
 * ERPSingleton.getFM() swaps some report and other keys.
 */
package sk.tallemex.pos.keyboard.ui;

import general.ERPSingleton;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import localization.Localization;

import sk.tallemex.fm.FMInterface289;

/**
 * Every grid row built in init is 15 cells wide, counting NoKey fillers, and each layer has 15
 * rows. A row with fewer cells makes its final REMAINDER key stretch over the missing columns. A
 * row with more cells adds a column to the whole grid of that layer. Changing the width therefore
 * means changing every row together with getMenuWidth.
 */
public class DefaultRestaurantKeyboard_15_15 extends Keyboard
{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Scratch reference for the panel currently being filled in init, reassigned for the switch
	 * bar and for each of the four layers. Reassigning it changes only this field, not the panel
	 * objects already passed to setLayerSwitch or setKeyboardLayer. After init it still refers to
	 * the layer 3 panel.
	 */
	private JPanel panel;
	
	/**
	 * Only forwards the keyboard to the superclass, and no keys exist until init runs. makeButton
	 * later reads a key listener through a keyboard reference that this class uses without
	 * declaring, so that reference comes from the superclass.
	 */
	public DefaultRestaurantKeyboard_15_15 (sk.tallemex.pos.keyboard.Keyboard keyboard)
	{
		super (keyboard);
	}		
	
	/**
	 * Builds the panels in a fixed sequence: the switch bar, layer 0 (menu and function keys),
	 * layer 1 (characters), layer 2 (reports) and layer 3 (other), then calls setLayer(0). On each
	 * layer every key has weighty 1 and fill BOTH, so it fills its whole cell and each row takes
	 * an equal share of spare height. Apart from the last row of layer 0, cells are placed
	 * relatively, so the order of the makeButton calls alone decides where each key lands.
	 * Inserting or removing one call shifts every later key on that row.
	 */
	protected void init()
	{
        //********************* Layer Switch ****************************

        panel = new JPanel(new GridLayout(1,6));
		// The switch bar is a GridLayout with one fixed row, so its column count follows the
		// number of keys added. The six keys below give six equal cells, and a seventh add would
		// create a seventh column. The panel is registered before it is filled, and the keys still
		// land in that same JPanel object.
		setLayerSwitch(panel);

		// The four layer keys, codes 10200 to 10203, are added in the same order as the layer
		// indices 0 to 3 registered further down. Their labels come from Localization, whereas the
		// text version of the ID key uses a literal label.
		makeButton (panel, createMultilineKey(10200,
				Localization.getString("key.layer.selling"),
				LAYER_COLOR, true));
		makeButton (panel, createMultilineKey(10201,
				Localization.getString("key.layer.alphanumeric"),
				LAYER_COLOR, true));
		makeButton (panel, createMultilineKey(10202, 
				Localization.getString("key.layer.report"),
				LAYER_COLOR, true));
		makeButton (panel, createMultilineKey(10203,
				Localization.getString("key.layer.other"),
				LAYER_COLOR, true));

		// The commodity search key, code 10074, takes the fifth bar cell and keeps a localized
		// text face whatever the icon flag says.
		makeButton (panel, createMultilineKey(10074,
				Localization.getString("key.search_commodity"),
				OTHER_OPERATION_COLOR, true));
		// When isDontUseIconOnActionKey is true, the ID key is a multiline text key; otherwise it
		// gets an icon through createImageKey. Code 10024 and OTHER_COLOR are the same in both
		// branches, so only the face changes. The same text-or-icon switch is repeated for page
		// up, up, down, page down and exit, six places in all, each with its own image file name,
		// so a policy change must be made in each of them.
		if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
		{
			makeButton (panel, createMultilineKey(10024,
					"ID",
					OTHER_COLOR, true));
		}			
		else
		{
			ImageIcon image;
			// The classpath lookup comes first. If /img/id.png is not on the classpath,
			// getResource returns null and the ImageIcon URL constructor throws, so the catch
			// takes over. Any other exception while building the icon also ends in the fallback.
			try
			{
				URL url = getClass().getResource("/img/id.png");
				image = new ImageIcon(url);
			}
			catch (Exception e)
			{
				// The fallback is a plain relative file name with no leading slash, so it resolves
				// against the process working directory, not the classpath. Both the try and the
				// catch assign image, so the key below is created whichever path ran.
				image = new ImageIcon("img/id.png");
			}
			makeButton (panel, createImageKey(10024,
					image,
					OTHER_COLOR, false));
		}
		
        //********************* Menu keys ****************************
		
		panel = new JPanel();
		// One GridBagConstraints object is mutated and reused for every key on this layer. That
		// works because GridBagLayout.setConstraints, called in makeButton, keeps its own copy.
		// Later changes to gridwidth, gridheight, gridx or gridy therefore do not move keys that
		// were already added.
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout gbLayout = new GridBagLayout(); 
		panel.setLayout(gbLayout);
		// Layer index 0 is the one selected by the setLayer call at the end of init.
		setKeyboardLayer (0, panel);
		c.gridheight = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		// The ten rows that follow form the commodity menu block. The key at row r and column k,
		// both counted from 0, gets code 80000 + 15*r + k; for example, the third row's fifth key
		// is 80000 + 30 + 4 = 80034. That makes 150 keys, which equals getMenuHeight times
		// getMenuWidth, all with an empty label and COMMODITY_MENU_COLOR.
		c.gridwidth = 1;
		//FIRST ROW 
		makeButton (panel, createMultilineKey(80000, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80001, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80002,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80003,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80004,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80005,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80006,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80007,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80008,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80009,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80010,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80011,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80012,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80013,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		// The fifteenth key of each row is added with gridwidth REMAINDER, which ends the row. The
		// next add then starts at column 0 of the following row without any explicit gridx or
		// gridy.
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, createMultilineKey(80014,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		//SECOND ROW 
		c.gridwidth = 1;		 
		// gridwidth has to be back to 1 before the next row starts. Left at REMAINDER, each
		// following key would take a whole row by itself. Each row in this method that follows a
		// REMAINDER cell begins with this reset.
		makeButton (panel, createMultilineKey(80015, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80016, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80017,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80018,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80019,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80020,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80021,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80022,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80023,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80024,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80025,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80026,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80027,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80028,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, createMultilineKey(80029,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		//THIRD ROW 
		c.gridwidth = 1;		 
		makeButton (panel, createMultilineKey(80030, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80031, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80032,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80033,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80034,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80035,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80036,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80037,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80038,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80039,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80040,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80041,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80042,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80043,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, createMultilineKey(80044,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		//FOURTH ROW 
		c.gridwidth = 1;		 
		makeButton (panel, createMultilineKey(80045, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80046, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80047,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80048,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80049,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80050,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80051,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80052,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80053,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80054,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80055,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80056,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80057,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80058,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, createMultilineKey(80059,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		//FIFTH ROW 
		c.gridwidth = 1;		 
		makeButton (panel, createMultilineKey(80060, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80061, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80062,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80063,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80064,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80065,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80066,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80067,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80068,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80069,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80070,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80071,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80072,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80073,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, createMultilineKey(80074,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		//SIXTH ROW 
		c.gridwidth = 1;		 
		// Sixth row, r = 5: its codes start at 80000 + 15*5 = 80075 and end with 80089 at column
		// 14.
		makeButton (panel, createMultilineKey(80075, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80076, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80077,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80078,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80079,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80080,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80081,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80082,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80083,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80084,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80085,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80086,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80087,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80088,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, createMultilineKey(80089,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		//SEVENTH ROW 
		c.gridwidth = 1;		 
		makeButton (panel, createMultilineKey(80090, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80091, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80092,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80093,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80094,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80095,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80096,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80097,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80098,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80099,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80100,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80101,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80102,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80103,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, createMultilineKey(80104,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		//EIGHTH ROW 
		c.gridwidth = 1;		 
		makeButton (panel, createMultilineKey(80105, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80106, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80107,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80108,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80109,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80110,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80111,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80112,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80113,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80114,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80115,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80116,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80117,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80118,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, createMultilineKey(80119,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		//NINTH ROW 
		c.gridwidth = 1;		 
		makeButton (panel, createMultilineKey(80120, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80121, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80122,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80123,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80124,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80125,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80126,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80127,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80128,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80129,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80130,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80131,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80132,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80133,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, createMultilineKey(80134,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		//TENTH ROW 
		c.gridwidth = 1;		 
		makeButton (panel, createMultilineKey(80135, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80136, 
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80137,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80138,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80139,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80140,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80141,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80142,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80143,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80144,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);					
		makeButton (panel, createMultilineKey(80145,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80146,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80147,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		makeButton (panel, createMultilineKey(80148,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		// 80149 = 80000 + 15*9 + 14 is the last menu key and ends grid row 9. The function area
		// that follows occupies grid rows 10 to 14 of the same 15 columns.
		makeButton (panel, createMultilineKey(80149,
				"",
				COMMODITY_MENU_COLOR, false), gbLayout, c);
		// On each function row, columns 0 to 3 are NoKey fillers, so the function keys start at
		// column 4. Column 4 holds page up, up, down and page down from top to bottom in rows 10
		// to 13. Columns 9 to 11 hold the digits in rows 11 to 13, with X and / above them and 0
		// and the decimal point below.
		c.gridwidth = 1;			
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		// Page up keeps code 12004 and CURSOR_COLOR in both branches; only its face depends on the
		// configuration flag.
		if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
		{
			makeButton (panel, createMultilineKey(12004,
					Localization.getString("key.page_up"),
					CURSOR_COLOR, true), gbLayout, c);
		}				
		else
		{
			ImageIcon image;
			try
			{
				URL url = getClass().getResource("/img/page_up.png");
				image = new ImageIcon(url);
			}
			catch (Exception e)
			{
				image = new ImageIcon("img/page_up.png");
			}
			makeButton (panel, createImageKey(12004,
					image,
					CURSOR_COLOR, false), gbLayout, c);
		}
		makeButton (panel, createMultilineKey(10021,
				Localization.getString("key.refund"),
				OTHER_COLOR, true), gbLayout, c);
		makeButton (panel, createMultilineKey(10023,
				Localization.getString("key.correction"),
				OTHER_COLOR, true), gbLayout, c);
		makeButton (panel, createMultilineKey(10022,
				Localization.getString("key.void"),
				OTHER_COLOR, true), gbLayout, c);
		makeButton (panel, createMultilineKey(10020, 
				Localization.getString("key.total_void"),
				OTHER_COLOR, true), gbLayout, c);
		// X (10003) and / (11012) sit in columns 9 and 10, directly above the 7 and 8 keys. They
		// share NUMBER_OPERATION_COLOR with the decimal point key in the last row.
		makeButton (panel, createSimpleKey(10003,
				"X",
				NUMBER_OPERATION_COLOR), gbLayout, c);
		makeButton (panel, createSimpleKey(11012,
				"/",
				NUMBER_OPERATION_COLOR), gbLayout, c);
		// Backspace uses code 11100, the same code carried by the BS key on the character layer.
		makeButton (panel, createMultilineKey(11100,
				Localization.getString("key.backspace"),
				OTHER_OPERATION_COLOR, true), gbLayout, c);
		// CLR uses code 10006, the code also given to the Esc keys on layers 1, 2 and 3.
		makeButton (panel, createMultilineKey(10006,
				"CLR",
				OTHER_COLOR, true), gbLayout, c);
		// Media4 is the fourteenth cell of this row: four fillers and nine keys take columns 0 to
		// 12, so REMAINDER stretches it over columns 13 and 14. The three rows below repeat this
		// count, which keeps every media key two columns wide.
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, createMultilineKey(60003,
				"Media4",
				MEDIA_COLOR, false), gbLayout, c);
		
		c.gridwidth = 1;			
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		// Up (12000) and down (12001) sit in column 4 between page up (12004) and page down
		// (12005), and each keeps its code in both branches of the icon check.
		if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
		{
			makeButton (panel, createMultilineKey(12000,
					Localization.getString("key.up"),
					CURSOR_COLOR, true), gbLayout, c);
		}				
		else
		{
			ImageIcon image;
			try
			{
				URL url = getClass().getResource("/img/key_up.png");
				image = new ImageIcon(url);
			}
			catch (Exception e)
			{
				image = new ImageIcon("img/key_up.png");
			}
			makeButton (panel, createImageKey(12000,
					image,
					CURSOR_COLOR, false), gbLayout, c);
		}
		makeButton (panel, createMultilineKey(10076, 
				Localization.getString("key.paragon_personification"),
				OTHER_OPERATION_COLOR, true), gbLayout, c);
		makeButton (panel, createMultilineKey(10067, 
				Localization.getString("key.report"),
				MESSAGE_COLOR, true), gbLayout, c);
		makeButton (panel, createMultilineKey(10010, 
				Localization.getString("key.subtotal_absolute_discount"),
				OTHER_OPERATION_COLOR, true), gbLayout, c);
		makeButton (panel, createMultilineKey(10009,
				Localization.getString("key.commodity_absolute_discount"),
				OTHER_OPERATION_COLOR, true), gbLayout, c);
		// Digit keys on this layer use code 11000 plus the digit, so 7 is 11007 and 0 is 11000.
		// The character layer gives the digits different codes.
		makeButton (panel, createSimpleKey(11007,
				"7",
				NUMBER_COLOR), gbLayout, c);
		makeButton (panel, createSimpleKey(11008,
				"8",
				NUMBER_COLOR), gbLayout, c);	
		makeButton (panel, createSimpleKey(11009,
				"9",
				NUMBER_COLOR), gbLayout, c);
		makeButton (panel, createMultilineKey(10004,
				Localization.getString("key.repeat"),
				OTHER_COLOR, true), gbLayout, c);
		// Media3 follows the same fourteenth-cell REMAINDER layout as Media4. The media codes
		// count down from the top row: 60003, then 60002, then 60001.
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, createMultilineKey(60002,
				"Media3",
				MEDIA_COLOR, false), gbLayout, c);
		
		c.gridwidth = 1;			
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
		{
			makeButton (panel, createMultilineKey(12001,
					Localization.getString("key.down"),
					CURSOR_COLOR, true), gbLayout, c);
		}				
		else
		{
			ImageIcon image;
			try
			{
				URL url = getClass().getResource("/img/key_down.png");
				image = new ImageIcon(url);
			}
			catch (Exception e)
			{
				image = new ImageIcon("img/key_down.png");
			}
			makeButton (panel, createImageKey(12001,
					image,
					CURSOR_COLOR, false), gbLayout, c);
		}
		// The message key shares MESSAGE_COLOR with the report key directly above it in column 5.
		makeButton (panel, createMultilineKey(10012, 
				Localization.getString("key.message"),
				MESSAGE_COLOR, true), gbLayout, c);
		makeButton (panel, createMultilineKey(10025,
				Localization.getString("key.desk"),
				OTHER_COLOR, true), gbLayout, c);
		makeButton (panel, createMultilineKey(10026,
				Localization.getString("key.store_desk"),
				OTHER_COLOR, true), gbLayout, c);
		makeButton (panel, createMultilineKey(10027,
				Localization.getString("key.split_paragon"),
				OTHER_COLOR, true), gbLayout, c);
		makeButton (panel, createSimpleKey(11004,
				"4",
				NUMBER_COLOR), gbLayout, c);
		makeButton (panel, createSimpleKey(11005,
				"5",
				NUMBER_COLOR), gbLayout, c);
		makeButton (panel, createSimpleKey(11006,
				"6",
				NUMBER_COLOR), gbLayout, c);	
		makeButton (panel, createMultilineKey(10005,
				Localization.getString("key.return_container"),
				OTHER_COLOR, true), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, createMultilineKey(60001,
				"Media2",
				MEDIA_COLOR, false), gbLayout, c);

		c.gridwidth = 1;			
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
		{
			makeButton (panel, createMultilineKey(12005,
					Localization.getString("key.page_down"),
					CURSOR_COLOR, true), gbLayout, c);
		}				
		else
		{
			ImageIcon image;
			try
			{
				URL url = getClass().getResource("/img/page_down.png");
				image = new ImageIcon(url);
			}
			catch (Exception e)
			{
				image = new ImageIcon("img/page_down.png");
			}
			makeButton (panel, createImageKey(12005,
					image,
					CURSOR_COLOR, false), gbLayout, c);
		}
		// Columns 5 to 8 of this row hold four OTHER_OPERATION_COLOR keys, codes 10069, 10068,
		// 10016 and 10017, with localized labels.
		makeButton (panel, createMultilineKey(10069, 
				Localization.getString("key.print_pre_paragon"),
				OTHER_OPERATION_COLOR, true), gbLayout, c);
		makeButton (panel, createMultilineKey(10068, 
				Localization.getString("key.repeated_print"),
				OTHER_OPERATION_COLOR, true), gbLayout, c);
		makeButton (panel, createMultilineKey(10016,
				Localization.getString("key.received_on_account"),
				OTHER_OPERATION_COLOR, true), gbLayout, c);
		makeButton (panel, createMultilineKey(10017,
				Localization.getString("key.paid_out"),
				OTHER_OPERATION_COLOR, true), gbLayout, c);
		makeButton (panel, createSimpleKey(11001,
				"1",
				NUMBER_COLOR), gbLayout, c);
		makeButton (panel, createSimpleKey(11002,
				"2",
				NUMBER_COLOR), gbLayout, c);
		makeButton (panel, createSimpleKey(11003,
				"3",
				NUMBER_COLOR), gbLayout, c);
		makeButton (panel, createMultilineKey(10007,
				Localization.getString("key.price"),
				OTHER_COLOR, true), gbLayout, c);
		// Both gridwidth and gridheight are REMAINDER for key 10013, so it is the last cell of its
		// row and of its columns. It covers columns 13 and 14 from grid row 13 down to the last
		// row added, row 14, which makes it two rows tall. A row added below would stretch it
		// further.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = GridBagConstraints.REMAINDER;
		// Key 10013 is the fourth media-colored key, after Media4, Media3 and Media2, and that is
		// the count getMediaKeyCount returns. Its label is a literal with a Unicode escape rather
		// than a Localization key, and it passes false like the other media keys.
		makeButton (panel, createMultilineKey(10013,
				"Hotovos\u0165",
				MEDIA_COLOR, false), gbLayout, c);
		
		// last row is placed by explicit grid positions next to the tall cash key
		c.gridheight = 1;			
		// gridheight is reset to 1 before these keys, or each of them would also reach down to the
		// last row. gridy 14 is the fifteenth grid row, after menu rows 0 to 9 and function rows
		// 10 to 13. gridx is set before each add for columns 0 to 12, and columns 13 and 14 of
		// this row belong to the tall key above.
		c.gridwidth = 1;
		c.gridx = 0; c.gridy = 14;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridx = 1;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridx = 2;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridx = 3;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridx = 4;
		// The three discount keys, codes 40001 to 40003 with literal labels %1 to %3, sit in
		// columns 4 to 6. getDiscountKeyCount returns 3 for them.
		makeButton (panel, createMultilineKey(40001,
				"%1",
				DISCOUNT_COLOR, true), gbLayout, c);
		c.gridx = 5;
		makeButton (panel, createMultilineKey(40002, 
				"%2",
				DISCOUNT_COLOR, true), gbLayout, c);
		c.gridx = 6;
		makeButton (panel, createMultilineKey(40003,
				"%3",
				DISCOUNT_COLOR, true), gbLayout, c);
		c.gridx = 7;
		makeButton (panel, createMultilineKey(10014,
				Localization.getString("key.no_sale"),
				OTHER_OPERATION_COLOR, true), gbLayout, c);
		c.gridx = 8;
		makeButton (panel, createMultilineKey(10008,
				Localization.getString("key.subtotal"),
				OTHER_OPERATION_COLOR, true), gbLayout, c);
		c.gridx = 9;
		// 0 (11000) and the decimal point (11011) in columns 9 and 10 close the digit pad under
		// the 1 and 2 keys.
		makeButton (panel, createSimpleKey(11000,
				"0",
				NUMBER_COLOR), gbLayout, c);
		c.gridx = 10;
		makeButton (panel, createSimpleKey(11011,
				".",
				NUMBER_OPERATION_COLOR), gbLayout, c);
		c.gridx = 11;
		// PLU (10001) and EAN (10002) keep literal labels. The EAN key ends the row at column 12,
		// next to the tall media key.
		makeButton (panel, createMultilineKey(10001,
				"PLU",
				OTHER_COLOR, true), gbLayout, c);
		c.gridx = 12;
		makeButton (panel, createMultilineKey(10002,
				"EAN",
				OTHER_COLOR, true), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;

        //********************* Characters ****************************
		
		panel = new JPanel();
		// Each layer gets a fresh GridBagConstraints and GridBagLayout. Reusing the layer 0 object
		// would carry gridx 12, gridy 14 and gridwidth REMAINDER into the first key here.
		c = new GridBagConstraints();
		gbLayout = new GridBagLayout(); 
		panel.setLayout(gbLayout);
		setKeyboardLayer (1, panel);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 1;
		// The first five rows of this layer start with five NoKey fillers, which leaves the
		// character keys in columns 5 to 14.
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);		
		// Esc reuses code 10006, the CLR code on layer 0, and the BS key at the end of this row
		// reuses 11100, the layer 0 backspace code. These faces therefore carry the same codes as
		// their layer 0 counterparts.
		makeButton (panel, createSimpleKey(10006, 
				"Esc",
				OTHER_CHARACTER_COLOR), gbLayout, c);
		// Shift, Caps and Tab are plain simple keys with codes 11273, 11271 and 11269, not
		// two-code character keys.
		makeButton (panel, createSimpleKey(11273, 
				"Shift",
				OTHER_CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createSimpleKey(11271, 
				"Caps",
				OTHER_CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createSimpleKey(11269, 
				"Tab",
				OTHER_CHARACTER_COLOR), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);		
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, createSimpleKey(11100, 
				"BS",
				OTHER_CHARACTER_COLOR), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);		
		// Each character key carries two codes, paired in order with its two labels. In the digit
		// row, digit d gets code 11277 + 2*d and its symbol gets the next code, so "1" is 11279
		// with "!" at 11280. The "0" key is added last as the REMAINDER cell, although its codes,
		// 11277 and 11278, are the lowest.
		makeButton (panel, createCharKey(11279, 11280,
				"1", "!",CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11281, 11282,
				"2", "@", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11283, 11284,
				"3", "#", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11285, 11286,
				"4", "$", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11287, 11288,
				"5", "%", CHARACTER_COLOR), gbLayout, c);		
		makeButton (panel, createCharKey(11289, 11290,
				"6", "^", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11291, 11292,
				"7", "&", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11293, 11294,
				"8", "*", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11295, 11296,
				"9", "(", CHARACTER_COLOR), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, createCharKey(11277, 11278,
				"0", ")", CHARACTER_COLOR), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		// For letters, the capital label gets the odd code 11201 + 2*i, where i is the letter's
		// alphabet index, and the small label gets the even code one above it. So q (i = 16) is
		// 11234 with Q at 11233. The small-letter code is passed first, which is the reverse of
		// the digit row's lower-code-first order.
		makeButton (panel, createCharKey(11234, 11233, 
				"q", "Q", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11246, 11245,
				"w", "W", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11210, 11209,
				"e", "E", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11236, 11235,
				"r", "R", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11240, 11239,
				"t", "T", CHARACTER_COLOR), gbLayout, c);		
		makeButton (panel, createCharKey(11250, 11249,
				"y", "Y", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11242, 11241,
				"u", "U", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11218, 11217,
				"i", "I", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11230, 11229,
				"o", "O", CHARACTER_COLOR), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		// p is the REMAINDER cell at column 14, ending the q-to-p row after nine letters in
		// columns 5 to 13.
		makeButton (panel, createCharKey(11232, 11231,
				"p", "P", CHARACTER_COLOR), gbLayout, c);
		c.gridwidth = 1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, createCharKey(11202, 11201, 
				"a", "A", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11238, 11237,
				"s", "S", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11208, 11207,
				"d","D", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11212, 11211,
				"f", "F", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11214, 11213,
				"g", "G", CHARACTER_COLOR), gbLayout, c);		
		makeButton (panel, createCharKey(11216, 11215,
				"h", "H", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11220, 11219,
				"j", "J", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11222, 11221,
				"k", "K", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11224, 11223, 
				"l", "L", CHARACTER_COLOR), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		// Enter (10071) uses the createSimpleKey overload that takes a boolean, passing false, and
		// the Enter keys on layers 2 and 3 use the same call. Here it is the REMAINDER cell at
		// column 14 of the a-to-l row.
		makeButton (panel, createSimpleKey(10071, 
				"Enter", false, OTHER_CHARACTER_COLOR), gbLayout, c);
		c.gridwidth = 1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, createCharKey(11252, 11251, 
				"z", "Z", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11248, 11247, 
				"x", "X", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11206, 11205,
				"c", "C", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11244, 11243, 
				"v", "V", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11204, 11203,
				"b", "B", CHARACTER_COLOR), gbLayout, c);	
		makeButton (panel, createCharKey(11228, 11227, 
				"n", "N", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11226, 11225, 
				"m", "M", CHARACTER_COLOR), gbLayout, c);
		// The comma and period keys follow the digit-row order, lower code first: "," 11259 with
		// "<" 11260, and "." 11261 with ">" 11262.
		makeButton (panel, createCharKey(11259, 11260,
				",", "<", CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createCharKey(11261, 11262, 
				".", ">", CHARACTER_COLOR), gbLayout, c);		
		c.gridwidth = GridBagConstraints.REMAINDER;
		// A REMAINDER filler closes the z-to-period row at column 14, keeping the row at 15 cells.
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		// The space key spans six columns. Seven fillers take columns 0 to 6, space takes 7 to 12,
		// and a filler at 13 plus a REMAINDER filler at 14 give 7 + 6 + 1 + 1 = 15. gridwidth must
		// return to 1 before the filler, or that filler would also be six wide.
		c.gridwidth = 6;
		makeButton (panel, createSimpleKey(11275, 
				" ",
				OTHER_CHARACTER_COLOR), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		// Nine blank rows follow (rows 6 to 14), each with 14 fillers plus a REMAINDER filler.
		// They keep this layer at 15 rows like layer 0, so with weighty 1 everywhere, the rows
		// divide the panel height the same way on both layers.
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		
        //********************* Reports ****************************
		
		panel = new JPanel();
		c = new GridBagConstraints();
		gbLayout = new GridBagLayout(); 
		panel.setLayout(gbLayout);
		setKeyboardLayer (2, panel);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 1;
		// Both branches add exactly six cells at the start of row 0, so the journal key and
		// everything after it keep the same columns whichever branch runs. If getFM() returns
		// null, instanceof is false and the second branch is used.
		if (ERPSingleton.getFM() instanceof FMInterface289)
		{
			makeButton (panel, createMultilineKey(10055,
					Localization.getString("key.report.financial.X1"), 
					JOURNAL_X_COLOR, true), gbLayout, c);		
			makeButton (panel, createMultilineKey(10053,
					Localization.getString("key.report.financial.Z1"), 
					JOURNAL_Z_COLOR, true), gbLayout, c);
			makeButton (panel, new NoKey(), gbLayout, c);		
			makeButton (panel, new NoKey(), gbLayout, c);
			makeButton (panel, createMultilineKey(10091, 
					Localization.getString("key.report.interval.number"), 
					JOURNAL_X_COLOR, true), gbLayout, c);
			makeButton (panel, createMultilineKey(10092,
					Localization.getString("key.report.interval.day"), 
					JOURNAL_X_COLOR, true), gbLayout, c);
		}
		else
		{
			makeButton (panel, createMultilineKey(10055,
				Localization.getString("key.report.financial.X1"), 
				JOURNAL_X_COLOR, true), gbLayout, c);
			makeButton (panel, createMultilineKey(10056,
					Localization.getString("key.report.financial.X2"), 
					JOURNAL_X_COLOR, true), gbLayout, c);
			makeButton (panel, createMultilineKey(10053,
					Localization.getString("key.report.financial.Z1"), 
					JOURNAL_Z_COLOR, true), gbLayout, c);			
			makeButton (panel, createMultilineKey(10054,
					Localization.getString("key.report.financial.Z2"), 
					JOURNAL_Z_COLOR, true), gbLayout, c);
			makeButton (panel, new NoKey(), gbLayout, c);		
			makeButton (panel, new NoKey(), gbLayout, c);
		}			
		// A filler at column 6, the journal report key 10093 at column 7 and another filler at
		// column 8 follow the six branch cells.
		makeButton (panel, new NoKey(), gbLayout, c);      	
		makeButton (panel, createMultilineKey(10093, 
				Localization.getString("key.report.journal"),
				JOURNAL_X_COLOR, true), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		// Column 9 holds the confirm-note key 10090 for an FMInterface289 and a filler otherwise,
		// so the cell count of the row does not change.
		if (ERPSingleton.getFM() instanceof FMInterface289)
		{
			makeButton (panel, createMultilineKey(10090,
					Localization.getString("key.confirm_note"), 
					OTHER_COLOR, true), gbLayout, c);
		}
		else
			makeButton (panel, new NoKey(), gbLayout, c);
		// Fillers for columns 10 to 13 and a REMAINDER filler at column 14 complete row 0.
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		// Report groups are laid out as X1, X2, Z1, Z2 in columns 0 to 3, with the X keys in
		// JOURNAL_X_COLOR and the Z keys in JOURNAL_Z_COLOR. The codes are not in column order.
		// Within each group, Z1 is the base code, Z2 is base + 1, X1 is base + 2 and X2 is base +
		// 3; for this group that gives 10038, 10039, 10040 and 10041.
		makeButton (panel, createMultilineKey(10040,
				Localization.getString("key.report.plu.X1"), 
				JOURNAL_X_COLOR, true), gbLayout, c);			
		makeButton (panel, createMultilineKey(10041,
				Localization.getString("key.report.plu.X2"), 
				JOURNAL_X_COLOR, true), gbLayout, c);			
		makeButton (panel, createMultilineKey(10038,
				Localization.getString("key.report.plu.Z1"),
				JOURNAL_Z_COLOR, true), gbLayout, c);		
		makeButton (panel, createMultilineKey(10039,
				Localization.getString("key.report.plu.Z2"), 
				JOURNAL_Z_COLOR, true), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);      	
		makeButton (panel, createMultilineKey(10042, 
				Localization.getString("key.report.plu.with_selection"), 
				JOURNAL_X_COLOR, true), gbLayout, c);
		// 10042, 10096 and 10043 sit in columns 5 to 7 after a filler in column 4. Six fillers and
		// a REMAINDER filler then pad the row to 15.
		makeButton (panel, createMultilineKey(10096, 
				Localization.getString("key.report.plu.for_teller"), 
				JOURNAL_X_COLOR, true), gbLayout, c);
		makeButton (panel, createMultilineKey(10043, 
				Localization.getString("key.report.hours_stat"),
				JOURNAL_X_COLOR, true), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;	
		makeButton (panel, createMultilineKey(10060, 
				Localization.getString("key.report.shuffle.X1"), 
				JOURNAL_X_COLOR, true), gbLayout, c);			
		makeButton (panel, createMultilineKey(10061, 
				Localization.getString("key.report.shuffle.X2"), 
				JOURNAL_X_COLOR, true), gbLayout, c);			
		makeButton (panel, createMultilineKey(10058,
				Localization.getString("key.report.shuffle.Z1"), 
				JOURNAL_Z_COLOR, true), gbLayout, c);		
		makeButton (panel, createMultilineKey(10059, 
				Localization.getString("key.report.shuffle.Z2"), 
				JOURNAL_Z_COLOR, true), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);      	    	
		// Coin list 10089 lands in column 5, under the 10042 key of the row above, after a filler
		// in column 4. Eight fillers and a REMAINDER filler follow.
		makeButton (panel, createMultilineKey(10089, 
				Localization.getString("key.report.coin_list"), 
				JOURNAL_X_COLOR, true), gbLayout, c);		      	    	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);  	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;		
		// The teller group follows the base-code pattern with base 10033, and ten fillers plus a
		// REMAINDER filler complete the row.
		makeButton (panel, createMultilineKey(10035, 
				Localization.getString("key.report.teller.X1"), 
				JOURNAL_X_COLOR, true), gbLayout, c);			
		makeButton (panel, createMultilineKey(10036, 
				Localization.getString("key.report.teller.X2"), 
				JOURNAL_X_COLOR, true), gbLayout, c);			
		makeButton (panel, createMultilineKey(10033,
				Localization.getString("key.report.teller.Z1"), 
				JOURNAL_Z_COLOR, true), gbLayout, c);		
		makeButton (panel, createMultilineKey(10034, 
				Localization.getString("key.report.teller.Z2"), 
				JOURNAL_Z_COLOR, true), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);  		      	    	    			
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);  	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		// The open-paragon report has only an X1 key, 10066, alone in column 0. Thirteen fillers
		// and a REMAINDER filler complete the row.
		makeButton (panel, createMultilineKey(10066, 
				Localization.getString("key.report.open_paragon.X1"), 
				JOURNAL_X_COLOR, true), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);			
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;  
		makeButton (panel, createMultilineKey(10046,
				Localization.getString("key.report.assortment.X1"), 
				JOURNAL_X_COLOR, true), gbLayout, c);			
		makeButton (panel, createMultilineKey(10047,
				Localization.getString("key.report.assortment.X2"), 
				JOURNAL_X_COLOR, true), gbLayout, c);			
		makeButton (panel, createMultilineKey(10044,
				Localization.getString("key.report.assortment.Z1"),
				JOURNAL_Z_COLOR, true), gbLayout, c);
		makeButton (panel, createMultilineKey(10045,
				Localization.getString("key.report.assortment.Z2"), 
				JOURNAL_Z_COLOR, true), gbLayout, c); 		
		// The category group follows assortment directly in columns 4 to 7, with no filler column
		// between them. Both groups use the base-code pattern, with bases 10044 and 10048.
		makeButton (panel, createMultilineKey(10050, 
				Localization.getString("key.report.category.X1"), 
				JOURNAL_X_COLOR, true), gbLayout, c);			
		makeButton (panel, createMultilineKey(10051, 
				Localization.getString("key.report.category.X2"), 
				JOURNAL_X_COLOR, true), gbLayout, c);			
		makeButton (panel, createMultilineKey(10048,
				Localization.getString("key.report.category.Z1"), 
				JOURNAL_Z_COLOR, true), gbLayout, c);		
		makeButton (panel, createMultilineKey(10049, 
				Localization.getString("key.report.category.Z2"), 
				JOURNAL_Z_COLOR, true), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		// The order group uses base 10062, and ten fillers plus a REMAINDER filler complete the
		// row.
		makeButton (panel, createMultilineKey(10064, 
				Localization.getString("key.report.order.X1"), 
				JOURNAL_X_COLOR, true), gbLayout, c);			
		makeButton (panel, createMultilineKey(10065, 
				Localization.getString("key.report.order.X2"), 
				JOURNAL_X_COLOR, true), gbLayout, c);			
		makeButton (panel, createMultilineKey(10062,
				Localization.getString("key.report.order.Z1"), 
				JOURNAL_Z_COLOR, true), gbLayout, c);		
		makeButton (panel, createMultilineKey(10063, 
				Localization.getString("key.report.order.Z2"), 
				JOURNAL_Z_COLOR, true), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		// Rows 7 to 13 are blank filler rows, which keep the layer at 15 rows.
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
      	// After 13 fillers, Esc and Enter take columns 13 and 14 of the last row, with the same
      	// codes 10006 and 10071 used on the character layer.
      	makeButton (panel, createSimpleKey(10006, 
      			"Esc",
				OTHER_CHARACTER_COLOR), gbLayout, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, createSimpleKey(10071,
				"Enter", false, OTHER_CHARACTER_COLOR), gbLayout, c);
		
        //********************* Other ****************************
		
		panel = new JPanel();
		c = new GridBagConstraints();
		gbLayout = new GridBagLayout(); 
		panel.setLayout(gbLayout);
		setKeyboardLayer (3, panel);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 1;
		// On this layer Esc and Enter take columns 0 and 1 of the first row instead of the bottom
		// right corner.
		makeButton (panel, createSimpleKey(10006, 
				"Esc",
				OTHER_CHARACTER_COLOR), gbLayout, c);
		makeButton (panel, createSimpleKey(10071, 
				"Enter", false, OTHER_CHARACTER_COLOR), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);		
		c.gridwidth = GridBagConstraints.REMAINDER;
		// The programmer-mode key 10030 is the REMAINDER cell at column 14 of row 0, after twelve
		// fillers in columns 2 to 13.
		makeButton (panel, createMultilineKey(10030,
				Localization.getString("key.programmer_mode"), 
				OTHER_OPERATION_COLOR, true), gbLayout, c);
		c.gridwidth =1;
		// Rows 1 to 5 are blank; row 6 holds LF and the training-or-sale key.
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);		
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		// LF, code 100010, takes column 0 of row 6, and the training-or-sale key 10029 takes the
		// REMAINDER cell at column 14, with 13 fillers between them.
		makeButton (panel, createSimpleKey(100010,
		"LF",
		OTHER_CHARACTER_COLOR), gbLayout, c); 
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, createMultilineKey(10029,
				Localization.getString("key.training_or_sale"), 
				OTHER_OPERATION_COLOR, true), gbLayout, c);
		c.gridwidth =1;
		// Rows 7 to 13 are blank filler rows that keep this layer at 15 rows.
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		makeButton (panel, new NoKey(), gbLayout, c);		
		makeButton (panel, new NoKey(), gbLayout, c);	
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton (panel, new NoKey(), gbLayout, c);
		c.gridwidth =1;
		// Row 14 holds the open_day key 10095 in column 0 and the refund_asset key 100009 in
		// column 2 only when getFM() is an FMInterface289. Otherwise both cells are NoKey fillers,
		// so the row still has 15 cells and exit stays at column 14.
		if (ERPSingleton.getFM() instanceof FMInterface289)
		{
			makeButton (panel, createMultilineKey(10095,
					Localization.getString("key.open_day"),
					OTHER_COLOR, true), gbLayout, c);			
		}
		else
		{
			makeButton (panel, new NoKey(), gbLayout, c);			
		}
		makeButton (panel, new NoKey(), gbLayout, c);		
		if (ERPSingleton.getFM() instanceof FMInterface289)
		{
			makeButton (panel, createMultilineKey(100009, 
					Localization.getString("key.refund_asset"),
					OTHER_COLOR, true), gbLayout, c);			
		}
		else
		{
			makeButton (panel, new NoKey(), gbLayout, c);			
		}
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
		makeButton (panel, new NoKey(), gbLayout, c);
      	// REMAINDER is set before the icon check, so the exit key ends the row in either branch.
      	c.gridwidth = GridBagConstraints.REMAINDER;
		if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
		{
			makeButton (panel, createMultilineKey(10000,
					Localization.getString("key.exit"), 
					OTHER_OPERATION_COLOR, true), gbLayout, c);
		}				
		else
		{
			ImageIcon image;
			try
			{
				URL url = getClass().getResource("/img/exit.png");
				image = new ImageIcon(url);
			}
			catch (Exception e)
			{
				image = new ImageIcon("img/exit.png");
			}
			makeButton (panel, createImageKey(10000,
					image,
					OTHER_OPERATION_COLOR, false), gbLayout, c);
		}
		// Runs last, once all four layers have been registered with setKeyboardLayer, so index 0
		// refers to a layer that already exists.
		setLayer (0);
	}
	/**
	 * Returns 10, the number of rows in the 80000-range menu block of layer 0. Together with
	 * getMenuWidth it gives 10 * 15 = 150 menu keys, codes 80000 to 80149.
	 */
	public int getMenuHeight()
	{
		return (10);	
	}

	/**
	 * Returns 15, the number of menu keys per row, which is also the column count of every layer
	 * grid. The menu code formula 80000 + 15*row + column depends on this value.
	 */
	public int getMenuWidth()
	{
		return (15);	
	}
	
   
	/**
	 * Returns 4, matching Media4, Media3, Media2 and the tall 10013 key on layer 0.
	 */
	public int getMediaKeyCount()
	{
		return (4);
	}
	
	/**
	 * In init this overload is used only for the six-key switch bar, whose GridLayout needs no
	 * constraints. The key's preferred size is computed exactly as in the four-argument overload,
	 * so bar keys and layer keys share one preferred size.
	 */
	protected void makeButton (JPanel panel, JComponent key)
	{
		// The screen size is read again for every key, from the default Toolkit at the time init
		// runs.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// The preferred size is the screen size scaled by getRatioX and getRatioY and then
		// truncated by the int cast. On a 1920 by 1080 screen, 0.0476 * 1920 = 91.392 gives 91
		// pixels wide, and 0.0666 * 1080 = 71.928 gives 71 pixels tall.
		key.setPreferredSize(new Dimension((int)(getRatioX() * screenSize.width),(int)(getRatioY() * screenSize.height)));
		
		// The listener is attached to every key, NoKey fillers included, so key events reach it
		// whichever of these components has focus.
		key.addKeyListener(keyboard.getKeyListener());
		panel.add(key);
	}
	
	/**
	 * Same sizing and listener as the two-argument overload, plus setConstraints so GridBagLayout
	 * knows the key's cell. NoKey fillers come through here too, which gives empty cells the same
	 * preferred size as real keys and keeps single-width columns uniform.
	 */
	protected void makeButton (JPanel panel, JComponent key, GridBagLayout gridbag, GridBagConstraints c)
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		key.setPreferredSize(new Dimension((int)(getRatioX() * screenSize.width),(int)(getRatioY() * screenSize.height)));

		// The constraints are stored before the key is added, so the panel's GridBagLayout already
		// holds this key's cell when add runs.
		gridbag.setConstraints(key, c);
		key.addKeyListener(keyboard.getKeyListener());
		panel.add(key);
	}
	/**
	 * Returns 0, and init does not read it.
	 */
	public int getHardPluCount()
	{
		return (0);
	}

	/**
	 * Returns 0, and init does not read it either.
	 */
	public int getPresetTenderCount()
	{
		return (0);
	}

	/**
	 * Returns 3, for the %1, %2 and %3 keys (40001 to 40003) in row 14 of layer 0.
	 */
	public int getDiscountKeyCount()
	{
		return (3);
	}

	/**
	 * Fraction of the screen width used as each key's preferred width in makeButton. Fifteen
	 * columns of it add up to 15 * 0.0476 = 0.714 of the screen width.
	 */
	public double getRatioX()
	{
		return (0.0476);
	}


	/**
	 * Fraction of the screen height used as each key's preferred height in makeButton. Fifteen
	 * rows of it add up to 15 * 0.0666 = 0.999 of the screen height.
	 */
	public double getRatioY()
	{
		return (0.0666);
	}
	
}
