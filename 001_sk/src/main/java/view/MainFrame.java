/*
 * Abstract Swing frame for the cash register screen. It takes events from the POS keyboard and
 * from the window and forwards them to CashController.userCommand as numeric commands with up to
 * two parameters, beeping when a command is refused. Subclasses build the uctenka table and panel
 * and implement the abstract display methods, which the controller calls to push field values,
 * bill changes, selection, focus and error messages. The constructor stores the controller and
 * keyboard before calling initUctenkaPanel. doKeyAction turns scroll commands into key events on
 * the uctenka table.
 */
package view;

import controller.CashController;

import general.ERPSingleton;

import helper.WorkingBill;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import sk.tallemex.pos.keyboard.AlphasEvent;
import sk.tallemex.pos.keyboard.CommodityMenuEvent;
import sk.tallemex.pos.keyboard.DiscountLevelEvent;
import sk.tallemex.pos.keyboard.HardPluEvent;
import sk.tallemex.pos.keyboard.Keyboard;
import sk.tallemex.pos.keyboard.KeyboardEvent;
import sk.tallemex.pos.keyboard.KeyboardListener;
import sk.tallemex.pos.keyboard.MediaKeyEvent;
import sk.tallemex.pos.keyboard.PackageLevelEvent;
import sk.tallemex.pos.keyboard.PresetTenderEvent;
import sk.tallemex.swing.Table;

public abstract class MainFrame extends JFrame implements KeyboardListener, WindowListener {

    // Konstanty urèujúce id dátovej položky
    public static final int KOD_TOVARU 			= 0;	//	string pre pobocku
    public static final int MNOZSTVO_TOVARU 		= 1;	//	double
    public static final int JC_TOVARU 			= 2;	//	double
    public static final int FIRMA 			= 3;	//	string
    public static final int ODBERATEL 			= 4;	//	DkpItem
    public static final int DATUM 			= 5;	//	date
    public static final int NAZOV_TOVARU 		= 6;	//	string
    public static final int MJ_TOVARU 			= 7;	//	string
    public static final int CENA_SPOLU_TOVARU 		= 8;	//	double
    public static final int CENA_SPOLU_UCTENKA 		= 9;	//	double
    public static final int CENA_SPOLU_UCTENKA_V_MENE 	=10;	//	double
    public static final int DRUHOTNA_MENA 		=11;	//	string
    public static final int MAIN_DKP 			=12;	//	string
    public static final int POS_NUMBER 			=13;	//	string 
    public static final int PARAGON_NUMBER 		=14;	//	int
    public static final int DEPOSIT         	=15;	//	double
    public static final int CONNECT_DB			=16;	//	boolean
    public static final int PRICE_LIST_EXIST 		=17;	//	boolean
    
    /**
     * These are further field ids for setField, getField and setFocus. The numbering jumps from 17
     * to 21 and from 22 to 31, so implementations must switch on these constants and not use them
     * as array indexes.
     */
    public static final int PRICE_LEVEL  		=21;
    public static final int PACKAGE_LEVEL  		=22;
    
    public static final int TRAINING_MODE  		=31;  // system is in training mode (boolean)
    public static final int PRINT_PARAGON_MODE  	=32;  // System will print paragon (boolean)
	
	// element pre spracovanie udalosti z klavesnice
	protected CashController cashController;

	// klavesnica
	protected Keyboard keyboard;
	
	/**
	 * Created by the subclass in initUctenkaPanel; doKeyAction dispatches its synthetic key events
	 * here, so it must exist before any scroll command arrives.
	 */
	protected Table uctenka;
	protected JPanel uctenkaPanel;
	protected JScrollPane uctenkaScroll;
	
                                           
	public MainFrame(		CashController cashController,
				Keyboard      keyboard,
				String        displayName
			) {
		
		// Passing ERPSingleton.displayConfiguration creates the frame on that graphics
		// configuration instead of the default one.
		super(displayName, ERPSingleton.displayConfiguration);
		
		addWindowListener(this);
		this.cashController = cashController;
		this.keyboard = keyboard;
                                   
		// initUctenkaPanel is abstract and is called from this superclass constructor, so a
		// subclass implementation runs before the subclass's own field initializers; it can use
		// cashController and keyboard, assigned just above, but not subclass fields.
		initUctenkaPanel();
		// With DO_NOTHING_ON_CLOSE the close button only fires windowClosing, which leaves the
		// decision to the controller; the frame stays open until the controller acts.
		setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
   
	}
        
        protected abstract void initUctenkaPanel();
	
	public abstract void setField(int fieldType, Object data);
	public abstract void setMnozstvoDesatinneMiesta(int pocetDesatinnychMiest);
	public abstract void setFocus(int fieldType);
	public abstract void setFrameEnabled(boolean enable);
	
	/**
	*	dáta vo WorkingBill sĺ bola zmenené vyeditovaè to
	*      pouzi pre zmenu dat GUI komponentov
	*
	*/
	public abstract void billChanged(WorkingBill workingBill, List<Integer> selectedTableTypes);
	public abstract void billHeaderChanged(WorkingBill workingBill);

	/**
	*          selectedTableTypes = AppParams.APP_PARAM_SO_ACTION_TYPES_UCTENKA
	*                              AppParams.APP_PARAM_SO_ACTION_TYPES_FIREMNA_OBJEDNAVKA
	*                              AppParams.APP_PARAM_SO_ACTION_TYPES_VYDAJKA_ZO_SKLADU
	*                              AppParams.APP_PARAM_SO_ACTION_TYPES_PRIJEMKA_DO_SKLADU
	*                              AppParams.APP_PARAM_SO_ACTION_TYPES_NESKUPNA_CENA
	*/
	public abstract void setActionType(Integer selectedTableTypes);
	
	public abstract String getField(int fieldType);


	public abstract void billItemAdded(int itemIndex, boolean isSelectedTable);
	public abstract void billItemRemoved(int itemIndex);
	public abstract void billItemRefreshed(int itemIndex, boolean isSelectedTable);

	/**
	 * Entry point for commands raised by the view rather than the keyboard; both parameters are
	 * null and the result of userCommand is ignored, so no beep is given.
	 */
	public void userCommand(int serviceId) {
		cashController.userCommand(serviceId, null, null);
	}
	
	public abstract void selectItem(int row);
	public abstract void clearSelection();

	public abstract void setAlphabetKeyboard(boolean show);
	
	public abstract void setErrorMessageVisible(boolean show);
	public abstract void setErrorMessage(String message);

	/**
	 * Maps four command codes to KEY_PRESSED events on the uctenka table, so the table's own key
	 * handling moves the row: 12000 is Up, 12001 Down, 12004 Page Up and 12005 Page Down. For
	 * example, 12001 dispatches VK_DOWN with no modifiers. Any other code only beeps.
	 */
	public void doKeyAction(int command) {
		// to dole sa uskutoènuje ak spracujem znak z klavesnice a vidim, ze je na ovladanie scrolovania uctenky	

		switch (command) {		
			case 12000: {
				uctenka.dispatchEvent(new KeyEvent(uctenka, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED ));
				break;
			}
			case 12001: {
				uctenka.dispatchEvent(new KeyEvent(uctenka, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED ));
				break;
			}
			case 12004: {
				uctenka.dispatchEvent(new KeyEvent(uctenka, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED ));
				break;
			}
			case 12005: {
				uctenka.dispatchEvent(new KeyEvent(uctenka, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED ));
				break;
			}
			default: {
				cashController.beep(2);
				break;
			}
		}
	}
	
	/**
	 * The letter goes as the first parameter; a false result means the controller refused the
	 * command, and the user hears a beep. The handlers below follow the same pattern with their
	 * own payload.
	 */
	public void alphasPressed(AlphasEvent e) {
		// pouzi pre prekodovanie zadaného písmena z klávesnice
		if(!cashController.userCommand(e.getAction(), e.getLetter(), null)) cashController.beep(2);
	}
	
	/**
	 * Unlike the other handlers, this one passes both event parameters and never beeps, whatever
	 * userCommand returns.
	 */
	public void keyPressed(KeyboardEvent e) {
		// pouzi pre prekodovanie funkcného tlacova s PLU
		cashController.userCommand(e.getAction(), e.getParam1(), e.getParam2());
	}
	
	public void mediaKeyPressed(MediaKeyEvent e) {
		// pouzi pre prekodovanie druhu platidla
		if(!cashController.userCommand(e.getAction(), e.getMediaKey(), null)) cashController.beep(2);
	}
	
	public void hardPluPressed(HardPluEvent e) {
		// pouzi na zadavanie cisla klavesy pre HARD PLU
		if(!cashController.userCommand(e.getAction(), e.getHardPluNumber(), null)) cashController.beep(2);
	}
	
	public void packageLevelPressed(PackageLevelEvent e) {
		// pouzi na zadavanie PACKAGE LEVEL z klavesnice
		if(!cashController.userCommand(e.getAction(), e.getPackageLevel(), null)) cashController.beep(2);
	}
	
	public void discountLevelPressed(DiscountLevelEvent e) {
		// Discount LEvel
		if(!cashController.userCommand(e.getAction(), e.getDiscountLevel(), null)) cashController.beep(2);
	}
	
	public void presetTenderPressed(PresetTenderEvent e) {
		// presette tender
		if(!cashController.userCommand(e.getAction(), e.getPresetTenderIndex(), null)) cashController.beep(2);
	}
	
	public void commodityMenuPressed(CommodityMenuEvent e) {
		// commodity menu
		if(!cashController.userCommand(e.getAction(), e.getCommodityMenuIndex(), null)) cashController.beep(2);
	}
	
	public void windowActivated(WindowEvent e) {
	}
	
	public void windowClosed(WindowEvent e) {
	}
	
	/**
	 * Closing the window becomes controller command 10000 with no parameters; with
	 * DO_NOTHING_ON_CLOSE this is the only effect of the close button.
	 */
	public void windowClosing(WindowEvent e) {
		cashController.userCommand(10000, null, null);
	}
	
	public void windowDeactivated(WindowEvent e) {
	}
	
	public void windowDeiconified(WindowEvent e) {
	}
	
	public void windowIconified(WindowEvent e) {
	}
	
	public void windowOpened(WindowEvent e) {
	}

	/** Lata postava, ktora priestupne ulozi stav GUI (zobrazenie polozky v tabulke uctenky, aj inych parametrov)  */
	public void store() {
	}
}
