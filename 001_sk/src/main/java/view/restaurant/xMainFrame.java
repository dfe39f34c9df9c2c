/*
 * Shows a till receipt as a full-screen Swing window: a clock, user and total-price header,
 * buttons for action mode and table, the receipt table, and a panel for the current item or an
 * error message. Controller callbacks (billChanged, billItemAdded, billItemRefreshed,
 * billItemRemoved, setField) turn the WorkingBill held in the bill field into rows of
 * MultiLineCellRendererValues in billItems, which the anonymous table model reads directly.
 * Buttons and row selection go back to the CashController as numeric userCommand codes. The
 * central panel has no layout manager, so init recomputes every bound whenever the window is shown
 * or resized. A background thread updates the clock until dispose interrupts it.
 */
package view.restaurant;

import controller.shopper.CashController;

import general.ERPSingleton;

import helper.WorkingBill;
import helper.WorkingBillCommodityItem;
import helper.WorkingBillCommodityItemWithContainer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import localization.Localization;

import mySwing.table.ColumnFitAdapter;

import renderer.MultiLineCellRenderer;
import renderer.MultiLineCellRendererValues;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.WorkingBillItem;
import sk.tallemex.pos.keyboard.Keyboard;
import sk.tallemex.swing.Table;

import view.shopper.InnerPanel;

/**
 * View zobrazuje uctenku s polozkami. Bud je mozne vkladat polozky pomoou
 * touch panelu alebo reagovat napr. na skener.
 */
public class xMainFrame extends view.MainFrame implements ComponentListener{

	/**
	 * Field id handled by getField and setField for the read-only input box shown under the table
	 * button.
	 */
	public static final int USER_INPUT = 999;
	private static final Color BORDER_COLOR = Color.LIGHT_GRAY;

	/**
	 * Background colours per bill item action type, shared by the current-item panel, the input
	 * box and the table rows, so a row and the active mode use the same tint.
	 */
	private static final Color COMMODITY_SELL_COLOR = new Color(251,252,188);
	private static final Color COMMODITY_ANNULMENT_COLOR = new Color(255,221,221);
	private static final Color COMMODITY_RETURN_COLOR = new Color(215,255,215);
	private static final Color CONTAINER_RETURN_COLOR = new Color(221,221,255);
	/**
	 * Overrides the type colour for rows passed as selected to createItem.
	 */
	private static final Color SELECTED_COLOR = Color.red;

	////Stlpce uctenky ////
	/** Stlpec s poradovym cislom. */
	public static final int COLUMN_PORADOVE_CISLO = 3;
	/** Stlpec s nazvom tovaru. */
	public static final int COLUMN_NAZOV_TOVARU = 0;
	/** Stlpec s mnozstvom. */
	public static final int COLUMN_MNOZSTVO = 1;
	/** Stlpec s cenou spolu. */
	public static final int COLUMN_CENA_SPOLU = 2;
	private static final int[] COLUMN_SIZES = new int[] {   20,
															40,
															90,
															300,
															80,
															50,
															70,
															50,
															80,
															90,
															300,
															100};
	/**
	 * Passed to Table.setFixedColumns in initComponent.
	 */
	private static final int[] FIXED_COLUMNS = new int[]{0,1,2,5,6,7,8,9};


	/**
	 * Field id that setField uses to show the logged-in user label.
	 */
	public static final int USER = 103;
	/**
	 * Only these three names become visible columns; each row array holds one extra slot at
	 * COLUMN_PORADOVE_CISLO (3) that the model never reports.
	 */
	private static final String[] COLUMN_NAMES = {
		Localization.messages.getString("paragon_record.column.commodity_name"),
		Localization.messages.getString("paragon_record.column.commodity_amount"),
		Localization.messages.getString("paragon_record.column.commodity_price_together")

	};
	/**
	 * Clock thread started in initComponent and stopped only through interrupt in dispose.
	 */
	private Thread timer;
	/**
	 * Row data backing the table model, one array of length COLUMN_NAMES.length+1 per bill item,
	 * kept in the same order as the bill's items.
	 */
	private Vector<MultiLineCellRendererValues[]> billItems = new Vector<MultiLineCellRendererValues[]>();
	/**
	 * Decimal places used when rounding the amount in setField(MNOZSTVO_TOVARU) and by the amount
	 * column renderer once setMnozstvoDesatinneMiesta runs.
	 */
	private int mnozstvoDesatinneMiesta = 3; // prednastavene 3
////////GUI start///////
	private JPanel centralPanel = new JPanel();

	/** Obsahuje DKP. */
	private JPanel dkpPanel = new JPanel(null);

	private JLabel dkp = new JLabel("", JLabel.LEFT);

	/** Obsahuje firmu. */
	private JPanel firmaPanel = new JPanel(null);

	private JLabel firma = new JLabel("", JLabel.LEFT);

	/** Obsahuje prihlaseneho pouzivatela. */
	private JPanel userPanel = new JPanel(null);

	private JLabel user = new JLabel();

	/** Obasahuje dnesny datum. */
	private JPanel datumPanel = new JPanel(null);

	private JLabel datum = new JLabel("", JLabel.CENTER);

	/** J Panel zobrazujuci cenu spolu a stalostne zlavy. */
	private JPanel cenaSpoluPanel = new JPanel(null);

	/** Cena uctenky spolu. */
	private JLabel cenaSpolu = new JLabel("0.00", JLabel.RIGHT);

	/** Typ akcie. */
	private JToolBar actionTypePanel = new JToolBar();

	/** Storno. */
	private JButton storno = new JButton(new AbstractAction(Localization.messages.getString("main_frame.label.commodity_annulment")) {

		public void actionPerformed(ActionEvent e) {
			// Sends command code 22 to the controller; the controller decides the mode and calls
			// back setActionType.
			cashController.userCommand(22, null, null);

		}
	});

	/** Vrátenie tovaru. */
	private JButton returnCommodity = new JButton(new AbstractAction(Localization.messages.getString("main_frame.label.return_commodity")) {

		public void actionPerformed(ActionEvent e) {
			// Sends command code 21 to the controller.
			cashController.userCommand(21, null, null);

		}
	});

	/** Vrátenie obalu. */
	private JButton obal = new JButton(new AbstractAction(Localization.messages.getString("main_frame.label.returnable_container")) {

		public void actionPerformed(ActionEvent e) {
			// Sends command code 10005 to the controller.
			cashController.userCommand(10005, null, null);

		}
	});

	/** Panel so stolom uctenky. */
	private JToolBar paragonTablePanel = new JToolBar();

	/** Stol uctenky. */
	private JButton paragonTable = new JButton(new AbstractAction("") {

		public void actionPerformed(ActionEvent e) {
			// Sends command code 3; the button text is filled in by billHeaderChanged with the
			// table and sub-table.
			cashController.userCommand(3, null, null);

		}
	});

	/**
	 * Leading and trailing spaces pad the toolbar label; setField(PRICE_LEVEL) rewrites it with
	 * the same padding plus the value.
	 */
	private JLabel priceLevel = new JLabel(" "+Localization.messages.getString("main_frame.label.price_level") + "   ");

	private JLabel packageLevel = new JLabel(" "+Localization.messages.getString("main_frame.label.pack_level") + "   ");

	/**
	 * Made non-editable in initComponent, so its text only changes through setField(USER_INPUT) or
	 * the reset in billHeaderChanged.
	 */
	private JTextField userInput = new JTextField("");
	/** Obaliadlo komponentu chybovej hlasky. */
	private JPanel errorPanel = new JPanel(null);

	private JLabel lblError = new JLabel("", JLabel.CENTER);

	/** Panel zobrazujuci info o vybranej polozke v ucte - nazov, mnozstvo. */
	private JPanel tovarPanel = new JPanel(null);

	/** Nazov tovaru. */
	private JLabel nazovTovaru = new JLabel("", JLabel.LEFT);

	/** Mnozstvo a cena za jednotku. */
	private JLabel mnozstvoTovaru = new JLabel("", JLabel.LEFT);

	/** Cena spolu. */
	private JLabel spoluTovar = new JLabel("", JLabel.RIGHT);
	
	/**
	 * Current bill, set by billHeaderChanged and read by createItem; null means no open bill.
	 */
	private WorkingBill bill;
////////GUI end///////
	private String commodityCode = "";
	/**
	 * Cached parts of the current-item line, kept because setField receives them one field at a
	 * time and each update rebuilds the label from all of them.
	 */
	private String commodityUnit = "";
	private String commodityUnitPrice = "";
	private String commodityName = "";
	private String commodityAmount = "";
	private String commodityPriceTogether = "";

	/**
	 * Initializacia prace s MainFrame.
	 *
	 * @param mainController tento controller obsahuje logiku GUI
	 * @param keyboard klavesnica pouzita v neperipheins GUI
	 */
	public xMainFrame(CashController mainController, Keyboard keyboard) {
		// The localized text is passed as the window title.
		super(mainController, keyboard, Localization.messages.getString("main_frame.label"));
		
	}


	protected void initComponent() {
		// Refreshes the date label once a second; an interrupt during sleep breaks the loop and
		// ends the thread.
		timer = new Thread()
		{
		  public void run()
		  {

				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		    	while(true){
					// The formatter is created once per thread and used only inside it.
					datum.setText(sdf.format(new Date(System.currentTimeMillis())));
					try {
						 sleep(1000);
					} catch (InterruptedException ex) {break;}
		    }
		  }
		};
		timer.start();
		// View je cele okno
		this.setUndecorated(true);

		// Prijimaj udalosti z klavesnice
		keyboard.addKeyboardListener(this);
		// Klavesnicu umiestni do korenoveho panela okna view
		keyboard.install(this.getRootPane());


		// Nastav GUI na velkost na celu obrazovku
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		// kvoli poctu riadkov
		addComponentListener(this);
		// BorderLayout lets the optional keyboard toolbar dock on the side given by
		// keyboard.getPosition() while centralPanel takes the rest.
		getContentPane().setLayout(new BorderLayout());

		// Nastav panel GUI s klavesnicu na pravu poziciu
		if (ERPSingleton.getConfig().getShopperSetup().isTouchScreen()) {
			// Vyrob klavesnicu
			JToolBar toolbar = new JToolBar();
			// Only on touch-screen setups is the on-screen keyboard added to the window.
			JComponent keyboardPanel = keyboard.getKeyboard();
			toolbar.add(keyboardPanel);
			toolbar.setFloatable(false);
			// Dokuj klavesnicu (setPosition mu povie do ktorej strany sa dokovat)
			getContentPane().add(toolbar, keyboard.getPosition());
		}

		// Centralny panel
		getContentPane().add(centralPanel, BorderLayout.CENTER);
		// Absolute positioning: children keep no size until init sets their bounds, so nothing
		// appears before the first resize or show event.
		centralPanel.setLayout(null);

		// DKP
		dkpPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
		centralPanel.add(dkpPanel);
		dkpPanel.add(dkp);

		// Firma
		firmaPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
		centralPanel.add(firmaPanel);
		firmaPanel.add(firma);

		// Pouzivatel
		userPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
		centralPanel.add(userPanel);
		userPanel.add(user);

		// Datum a cas
		datumPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
		centralPanel.add(datumPanel);
		datumPanel.add(datum);

		// Cena spolu
		cenaSpoluPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
		centralPanel.add(cenaSpoluPanel);
		cenaSpoluPanel.add(cenaSpolu);

		///typ akcie
		cenaSpoluPanel.add(actionTypePanel);
		// The action-mode buttons and price/pack level labels sit inside the total-price panel,
		// above the big total.
		actionTypePanel.setFloatable(false);
		actionTypePanel.add(storno);
		actionTypePanel.add(returnCommodity);
		actionTypePanel.add(obal);
		actionTypePanel.add(priceLevel);
		actionTypePanel.add(packageLevel);

		// Read-only so keyboard input reaches the keyboard listener, not this field.
		userInput.setEditable(false);
		cenaSpoluPanel.add(paragonTablePanel);
		paragonTablePanel.setFloatable(false);
		paragonTablePanel.add(paragonTable);
		paragonTable.setHorizontalAlignment(SwingConstants.LEFT);
		cenaSpoluPanel.add(userInput);


		// Error panel
		errorPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
		centralPanel.add(errorPanel);
		errorPanel.add(lblError);

		// Tovar panel
		tovarPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));

		tovarPanel.add(nazovTovaru);
		tovarPanel.add(mnozstvoTovaru);
		tovarPanel.add(spoluTovar);

		centralPanel.add(tovarPanel);

		// Tabulka
		if(ERPSingleton.getConfig().getParagonFontSize() > 0){
			// Current-item labels use the same configured font size as the receipt table when one
			// is set above zero.
			nazovTovaru.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
			mnozstvoTovaru.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
			spoluTovar.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
		}

		centralPanel.add(uctenkaScroll);
		if(ERPSingleton.getConfig().getParagonFontSize() > 0)
			uctenka.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));

		// Fixed columns, resize-on-header adapter and last-column auto resize are set before the
		// custom model replaces the default one.
		uctenka.setFixedColumns(FIXED_COLUMNS);
		uctenka.getTableHeader().addMouseListener(new ColumnFitAdapter());
		uctenka.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		// Vytvor nass vlastny model
		uctenka.setModel(new DefaultTableModel() {

			// Backs column names with COLUMN_NAMES, so the model has exactly three columns while
			// each row array carries a fourth ordinal slot.
			public String getColumnName(int column) {
				return COLUMN_NAMES[column].toString();
			}

			public int getColumnCount() {
				return COLUMN_NAMES.length;
			}

			public int getRowCount() {
				// Row count follows billItems, so every change to billItems must be followed by a
				// matching fire* call on this model.
				return billItems.size();
			}

			public Object getValueAt(int row, int column) {
				// Returns the cell values object itself; MultiLineCellRenderer draws it.
				return billItems.get(row)[column];
			}

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		// Nastav renderovaciu stratgiu bunky - viacriadkova bunka
		uctenka.getColumnModel().getColumn(COLUMN_NAZOV_TOVARU).setCellRenderer(new MultiLineCellRenderer());
		// Amount renderer is replaced later by setMnozstvoDesatinneMiesta; the price renderer is
		// built with 2.
		uctenka.getColumnModel().getColumn(COLUMN_MNOZSTVO).setCellRenderer(new MultiLineCellRenderer());
		uctenka.getColumnModel().getColumn(COLUMN_CENA_SPOLU).setCellRenderer(new MultiLineCellRenderer(2, null));
		
		// Saves the hidden-column list and column widths to setup whenever columns are added,
		// removed or resized, so the layout the user picks is stored.
		uctenka.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

			public void columnAdded(TableColumnModelEvent e) {

				JTableHeader header = uctenka.getTableHeader();
				TableModel tableModel = header.getTable().getModel();
				TableColumnModel columnModel = header.getTable().getColumnModel();
				
				// Builds a comma-separated list of model indexes not visible in the column model,
				// e.g. "1" when only column 1 is hidden, or "" when all are visible.
				StringBuilder colHidden = new StringBuilder();

				int min = 0;
				for(int i=0; i<tableModel.getColumnCount(); i++){

					if(!uctenka.isVisibleColumn(columnModel, i)){
						if(colHidden.length() != 0)
							colHidden.append(",");
						colHidden.append(i);
						min++;
					}
				}

				// Written on every column add as well as on remove, so the stored list always
				// reflects the current set of visible columns.
				ERPSingleton.getSetup().setProperty("main_frame.shopper.paragon_item.column_hidden", colHidden.toString());
			}

			public void columnMoved(TableColumnModelEvent e) {

			}

			public void columnRemoved(TableColumnModelEvent e) {
				
				JTableHeader header = uctenka.getTableHeader();
				TableModel tableModel = header.getTable().getModel();
				TableColumnModel columnModel = header.getTable().getColumnModel();

				StringBuilder colHidden = new StringBuilder();

				int min = 0;
				for(int i=0; i<tableModel.getColumnCount(); i++){

					if(!uctenka.isVisibleColumn(columnModel, i)){
						if(colHidden.length() != 0)
							colHidden.append(",");
						colHidden.append(i);
						min++;
					}
				}

				ERPSingleton.getSetup().setProperty("main_frame.shopper.paragon_item.column_hidden", colHidden.toString());

			}

			public void columnMarginChanged(ChangeEvent e) {
				
				 
				JTableHeader header = uctenka.getTableHeader();
				TableModel tableModel = header.getTable().getModel();
				TableColumnModel columnModel = header.getTable().getColumnModel();

				// Writes one entry per model column, leaving an empty entry for hidden ones; min
				// counts hidden columns seen so far to map a model index to a view index.
				StringBuilder colSizes = new StringBuilder();
				
				int min = 0;
				for(int i=0; i<tableModel.getColumnCount(); i++){
					if(i != 0) colSizes.append(",");
					if(uctenka.isVisibleColumn(columnModel, i)){
						// Example with column 1 hidden: i=0 gives width of view column 0, i=1 adds
						// "," and min becomes 1, i=2 reads view column 1, giving "w0,,w2".
						colSizes.append(columnModel.getColumn(i-min).getWidth());
					} else {
						min++;
					}
				}

				ERPSingleton.getSetup().setProperty("main_frame.shopper.paragon_item.column_size", colSizes.toString());
			 }

			public void columnSelectionChanged(ListSelectionEvent e) {

			}

		});
		
		// Row selection is reported to the controller as command 53 with the row index.
		uctenka.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate adjusting events and the cleared state (-1), so a click sends
				// one command; selectItem also triggers this listener.
				if(uctenka.getSelectedRow() != -1 && !e.getValueIsAdjusting())
					cashController.userCommand(53, uctenka.getSelectedRow(), null);
			}
		});
		
		// Starts in sell mode with the table disabled until the controller enables it.
		setActionType(WorkingBillItem.BILL_ITEM_COMMODITY_SELL);
		setFrameEnabled(false);
	}

	/**
	 * Inicializacia GUI.
	 */
	private void init() {

		// Called from componentResized and componentShown; every bound below derives from the
		// current centralPanel size.
		Dimension frameSize = centralPanel.getSize();

		// Pouzivatel
		int odberatelWidth = (int)((frameSize.getWidth() - 20) * 0.6);
		// The user panel takes 60% of the width minus 20 px of gaps; with width 1000 that is
		// (980*0.6)=588.
		userPanel.setLocation(5,5);
		userPanel.setSize(new Dimension(odberatelWidth, 20));
		user.setLocation(5,5);
		user.setSize(new Dimension(odberatelWidth-40, 10));

		// Datum a cas
		int datumWidth = (int)(frameSize.getWidth() - 20) - odberatelWidth;
		// Date panel gets the rest after a 5 px gap: 980-588=392 wide, starting at x=598.
		datumPanel.setLocation(5 + odberatelWidth + 5, 5);
		datumPanel.setSize(new Dimension(datumWidth, 20));
		datum.setLocation(5,5);
		datum.setSize(new Dimension(datumWidth-10, 10));

		// Cena spolu
		Font font = cenaSpolu.getFont().deriveFont((float)140.0);
		// The total uses 140 pt unless a positive size is configured.
		if(ERPSingleton.getConfig().getTotalPriceFontSize() > 0){
			font = cenaSpolu.getFont().deriveFont(ERPSingleton.getConfig().getTotalPriceFontSize());
		}

		int cenaSpoluWidth = (int)frameSize.getWidth()-15;
		cenaSpoluPanel.setLocation(5, 30);
		FontMetrics fm = getFontMetrics(font);
		// Panel height is font height plus 20, but at least 80; e.g. a font height of 50 gives 70,
		// which is raised to 80.
		int height = fm.getHeight()+20;
		if(height < 80) height = 80;
		cenaSpoluPanel.setSize(new Dimension(cenaSpoluWidth, height));
		cenaSpolu.setLocation(5,20);
		cenaSpolu.setSize(new Dimension(cenaSpoluWidth-10, height - 25));
		cenaSpolu.setFont(font);
///  typ akcie ///
// dolny stlpec
		paragonTable.setFont(paragonTable.getFont().deriveFont((float)15.0));
		paragonTablePanel.setLocation(10,25);
		// Table button fills the space between the top toolbar (y=25) and the input field placed
		// 30 px above the panel bottom.
		paragonTablePanel.setSize(100,height - 20 -10 -25 );
		userInput.setLocation(10, height - 20 -10);
		userInput.setSize(100,20);
		//horny stlpec
		actionTypePanel.setLocation(5,5);
		actionTypePanel.setSize(new Dimension(cenaSpoluWidth-10, 20));
		storno.setRolloverEnabled(true);
		storno.setForeground(Color.LIGHT_GRAY);
		returnCommodity.setRolloverEnabled(true);
		returnCommodity.setForeground(Color.LIGHT_GRAY);
		obal.setForeground(Color.LIGHT_GRAY);
		obal.setRolloverEnabled(true);

		paragonTable.setForeground(Color.GRAY);
		paragonTable.setRolloverEnabled(true);
		priceLevel.setForeground(Color.LIGHT_GRAY);
		packageLevel.setForeground(Color.LIGHT_GRAY);

		// Uctenka
		int uctenkaWidth = (int)frameSize.getWidth()-15;
		// Table height leaves room for the header rows (height+35), the 60 px item panel and 10 px
		// margin; e.g. frame 700 high with height 180 gives 700-285=415.
		int uctenkaHeight = frameSize.height - (height+35+60+10);
		uctenkaScroll.setLocation(5,height+35);
		uctenkaScroll.setSize(new Dimension(uctenkaWidth, uctenkaHeight));

		// Name column takes 56% and amount 16.5% of the table width; the price column is passed 0.
		int col1 = (int)(uctenkaWidth * 0.56);
		int col2 = (int)(uctenkaWidth * 0.165);

		this.uctenka.setPreferredColumnSize(new int[] {
			col1, col2, 0
		});

		// Panel Tovar
		tovarPanel.setSize(new Dimension(cenaSpoluWidth, 60));
		// Placed right below the table: with the example above y=415+180+35+5=635, ending at 695
		// inside a 700 px frame.
		tovarPanel.setLocation(5, uctenkaHeight+height+35+5);
		nazovTovaru.setLocation(5,5);
		nazovTovaru.setSize(cenaSpoluWidth-10, 25);
		int mnWidth = (int)((cenaSpoluWidth-10) * 0.6);
		mnozstvoTovaru.setLocation(5, 30);
		mnozstvoTovaru.setSize(mnWidth, 25);
		spoluTovar.setLocation(5+mnWidth, 30);
		spoluTovar.setSize(cenaSpoluWidth-10-mnWidth, 25);

		// Panel Error
		errorPanel.setSize(tovarPanel.getSize());
		// Error panel has the same bounds as the item panel; setErrorMessageVisible shows one or
		// the other.
		errorPanel.setLocation(tovarPanel.getLocation());
		lblError.setLocation(5,5);
		lblError.setSize(errorPanel.getWidth() - 10, errorPanel.getHeight() - 10);
		errorPanel.setBackground(Color.RED);
		lblError.setForeground(Color.YELLOW);
		lblError.setFont(lblError.getFont().deriveFont((float)20.0));
		// Hidden after each relayout until setErrorMessageVisible(true) is called.
		errorPanel.setVisible(false);

	}

	/**
	 * Vrati field podla ID policka.
	 *
	 * @param fieldID ID policka ktore chceme nastavit
	 * @return Field ktory bol nastaveny
	 */
	public String getField(int fieldID) {
		// Only FIRMA, CENA_SPOLU_UCTENKA, MAIN_DKP and USER_INPUT return label text; every other
		// id, listed or not, returns an empty string.
		switch (fieldID) {
			// Text Field
			case KOD_TOVARU :{
				break;
			}
			case MNOZSTVO_TOVARU :{
				break;
			}
			case JC_TOVARU :{
				break;
			}
			case FIRMA :{
				return firma.getText();
			}
			case NAZOV_TOVARU :{
				break;
			}
			case MJ_TOVARU :{
				break;
			}
			case CENA_SPOLU_TOVARU :{
				break;
			}
			case CENA_SPOLU_UCTENKA :{
				return cenaSpolu.getText();
			}
			case MAIN_DKP :{
				return dkp.getText();
			}
			case DEPOSIT :{
				break;
			}
			case USER_INPUT :{
				return userInput.getText();
			}
		}

		return "";
	}

	/**
	 * Nastavi field podla definicie policka.
	 *
	 * @param fieldID definicia policka
	 * @param value hodnota pre policko
	 */
	public void setField(int fieldID, Object value) {
		// Values for amount and price ids must be sky.tallemex Number instances and USER_INPUT a
		// String, since they are cast; unknown ids are ignored.
		switch (fieldID) {
			// Text Field
			case KOD_TOVARU :{
				// Code and name share one label: code "123" with name "Tea" shows "123 - Tea"; if
				// both trim to empty the label is cleared.
				commodityCode = value.toString();
				if(!(commodityCode+commodityName).trim().equals(""))
					nazovTovaru.setText(commodityCode + " - " + commodityName);
				else
					nazovTovaru.setText("");
				break;
			}
			case MNOZSTVO_TOVARU :{
				// Uses the cached unit and unit price, so MJ_TOVARU and JC_TOVARU must be set
				// before this id for the full "amount unit x price" line.
				commodityAmount = ((Number)value).round(mnozstvoDesatinneMiesta)+"";
				mnozstvoTovaru.setText(commodityAmount + " " + commodityUnit+ " x " + commodityUnitPrice);
				break;
			}
			case JC_TOVARU :{
				// Only cached; the label changes on the next MNOZSTVO_TOVARU update.
				commodityUnitPrice = ((Number)value).round(2)+"";
				break;
			}
			case FIRMA :{
				firma.setText(value.toString());
				break;
			}
			case NAZOV_TOVARU :{
				commodityName = (value.toString());
				if(!(commodityCode+commodityName).trim().equals(""))
					nazovTovaru.setText(commodityCode + " - " + commodityName);
				else
					nazovTovaru.setText("");
				break;
			}
			case MJ_TOVARU :{
				commodityUnit = value.toString();
				// Rewrites the amount label without the unit price, so a later MNOZSTVO_TOVARU
				// update is needed to show it again.
				mnozstvoTovaru.setText(commodityAmount+ " "+commodityUnit);
				break;
			}
			case CENA_SPOLU_TOVARU :{
				commodityPriceTogether = ((Number)value).round(2)+"";
				spoluTovar.setText(commodityPriceTogether);
				break;
			}
			case CENA_SPOLU_UCTENKA :{
				cenaSpolu.setText(((Number)value).round(2) + "");
				break;
			}
			case MAIN_DKP :{
				dkp.setText(Localization.messages.getString("main_frame.label.dkp") + ": " + value.toString());
				break;
			}
			case DEPOSIT :{
				break;
			}
			// cenova hladina
			case PRICE_LEVEL :{

				priceLevel.setText(" "+Localization.messages.getString("main_frame.label.price_level") + " " + value+" ");
				break;
			}
				// ceny obalu
			case PACKAGE_LEVEL :{
				packageLevel.setText(" "+Localization.messages.getString("main_frame.label.pack_level")+ " " + value+" ");
				break;
			}
			case USER :{
				user.setText(Localization.getString("main_frame.label.user") + ": " + value.toString());
				break;
			}
			case USER_INPUT :{
				// Concatenation with "" turns a null value into the text "null".
				userInput.setText(""+(String)value);
				break;
			}
		}
	}

	/**
	 * Ked zmenime velkost GUI, prepocitame rozmery.
	 *
	 * @param e e event ze bolo zmenene GUI
	 */
	public void componentResized(ComponentEvent e) {
		// Recomputes the absolute layout since centralPanel has no layout manager.
		init();
	}

	public void componentMoved(ComponentEvent e) {

	}

	public void componentShown(ComponentEvent e) {
		init();
	}

	public void componentHidden(ComponentEvent e) {

	}

	/**
	 * Nastavi fokus na zadanom policku.
	 *
	 * @param fieldID definicia policka na ktore sa bude zamerat
	 */
	public void setFocus(int fieldID) {
		// Accepts any field id and does nothing.
		switch (fieldID) {
			default :
			break;
		}
	}


	/**
	 * Nastavi hlavicku a polozky uctenky.
	 */
	public void billChanged(WorkingBill workingBill, List<Integer> selections) {
		// Header first so bill is updated before billItemsChanged rebuilds rows from it.
		billHeaderChanged(workingBill);
		billItemsChanged(selections);
	}
	/**
	 * Nastavi hlavicku uctenky.
	 */
	public void billHeaderChanged(WorkingBill workingBill) {
		// Each header update clears the input box.
		userInput.setText("");
		bill = workingBill;
		if(bill != null){
			if(bill.getCustomer() == null)
				setField(ODBERATEL, "");
			else
				setField(ODBERATEL, bill.getCustomer().getIcoPartner()+" - "+bill.getCustomer().getName());

			paragonTable.setText( Localization.messages.getString("main_frame.label.table")+": " + bill.getTable() +" ("+bill.getSubTable()+")");
			setField(DEPOSIT, bill.getDeposit());
			setField(CENA_SPOLU_UCTENKA, bill.getTotalPrice());
		}
		else {
			setField(ODBERATEL, "");
			paragonTable.setText( Localization.messages.getString("main_frame.label.table")+": ");

			// With no bill, deposit and total are reset through setField with Number.ZERO, showing
			// "0.00"-style totals from round(2).
			setField(DEPOSIT, Number.ZERO);
			setField(CENA_SPOLU_UCTENKA, Number.ZERO);
		}
	}

	public void setFrameEnabled(boolean enabled) {
		// Only the table and its scroll pane are toggled; buttons stay active.
		uctenka.setEnabled(enabled);
		uctenkaScroll.setEnabled(enabled);
	}


	/**
	 * Nastavi pocet desatinnych miest mnozstva.
	 *
	 * @param mnozstvoDesatinneMiesta
	 */
	public void setMnozstvoDesatinneMiesta(int mnozstvoDesatinneMiesta) {
		this.mnozstvoDesatinneMiesta = mnozstvoDesatinneMiesta;
		// Swaps the amount column renderer for one using the new decimal places; rows already
		// shown are redrawn by the table with it.
		uctenka.getColumnModel().getColumn(COLUMN_MNOZSTVO).setCellRenderer(new MultiLineCellRenderer(mnozstvoDesatinneMiesta, null));
	}


	/**
	 * Nastavi typ akcie.
	 *
	 * @param actionType
	 */
	public void setActionType(Integer actionType) {
		// Tints the item panel and input box with the mode colour and darkens only the button of
		// the active mode; an unknown type changes nothing.
		if(actionType.equals(WorkingBillItem.BILL_ITEM_COMMODITY_SELL)){
			tovarPanel.setBackground(COMMODITY_SELL_COLOR);
			userInput.setBackground(COMMODITY_SELL_COLOR);
			storno.setForeground(Color.LIGHT_GRAY);
			returnCommodity.setForeground(Color.LIGHT_GRAY);
			obal.setForeground(Color.LIGHT_GRAY);
		} else if(actionType.equals(WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)){
			tovarPanel.setBackground(COMMODITY_ANNULMENT_COLOR);
			userInput.setBackground(COMMODITY_ANNULMENT_COLOR);
			storno.setForeground(Color.black);
			returnCommodity.setForeground(Color.LIGHT_GRAY);
			obal.setForeground(Color.LIGHT_GRAY);
		} else if(actionType.equals(WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)){
			tovarPanel.setBackground(COMMODITY_RETURN_COLOR);
			userInput.setBackground(COMMODITY_RETURN_COLOR);
			storno.setForeground(Color.LIGHT_GRAY);
			returnCommodity.setForeground(Color.black);
			obal.setForeground(Color.LIGHT_GRAY);
		} else if(actionType.equals(WorkingBillItem.BILL_ITEM_CONTAINER_RETURN)){
			tovarPanel.setBackground(CONTAINER_RETURN_COLOR);
			userInput.setBackground(CONTAINER_RETURN_COLOR);
			storno.setForeground(Color.LIGHT_GRAY);
			returnCommodity.setForeground(Color.LIGHT_GRAY);
			obal.setForeground(Color.black);

		}
	}

	/**
	 * Rekalkuluj indexy a posli udalost vymazania.
	 *
	 * {@inheritDoc}
	 */
	public void billItemRemoved(int index) {
		// Removes the row first, then renumbers, then notifies the table, so row ordinals stay
		// 1..n.
		billItems.remove(index);
		reindexBillItems();

		((AbstractTableModel)uctenka.getModel()).fireTableRowsDeleted(index, index);
	}


	/**
	 * Posli udalost pridana polozka a zoskroluj na tuto polozku.
	 *
	 * {@inheritDoc}
	 */
	public void billItemAdded(int index, boolean selected) {
		// Reads bill.getAt(index), so the bill must already contain the new item at that position.
		MultiLineCellRendererValues[] cols = new MultiLineCellRendererValues[COLUMN_NAMES.length+1];
		createItem(index,cols, selected);
		billItems.add(index, cols);
		// Appending at the end needs no renumbering; an insert in the middle shifts later
		// ordinals.
		if(index < billItems.size()-1)
			reindexBillItems();

		((AbstractTableModel)uctenka.getModel()).fireTableRowsInserted(index, index);
		// Scrolls so the new row is visible, needed because the scroll pane shows no scroll bars.
		uctenka.scrollRectToVisible(uctenka.getCellRect(index, 0, true));
	}


	/**
	 * Uprav existujucu polozku uctenky a pridaj do modelu tabulky udalost, ze sa zmenil riadok.
	 *
	 * {@inheritDoc}
	 */
	public void billItemRefreshed(int index, boolean selected) {
		MultiLineCellRendererValues[] cols = new MultiLineCellRendererValues[COLUMN_NAMES.length+1];
		createItem(index,cols, selected);
		// Replaces the row in place; index must already exist in billItems.
		billItems.set(index, cols);
		if(index < billItems.size()-1)
			reindexBillItems();

		((AbstractTableModel)uctenka.getModel()).fireTableRowsUpdated(index, index);

	}

	/**
	 * Problem - index je string - treba prekonvertovat.
	 * Prerindexuj vsetky polozky uctenky. Je to potrebne pri vkladani polozky
	 * do stredu uctenky. Index polozky sa pouziva ako cislo riadku. aktualizuje
	 * len poradove cislo.
	 */
	private void reindexBillItems(){
		// Rewrites only the first line of the ordinal cell, e.g. after removing row 2 of 4 the old
		// rows 3 and 4 become "2" and "3".
		for(int i=0; i<billItems.size(); i++){
			billItems.get(i)[COLUMN_PORADOVE_CISLO].getValues()[0] = (i + 1) + "";
		}
	}

	/**
	 *  Uprav zobrazovanie uctenky.
	 */
	public void billItemsChanged(List<Integer> selections) {
		// Rebuilds all rows from bill; when bill is null the table becomes empty.
		billItems.clear();
		if(bill != null){
			for(int i=0; i<bill.getItemCount();i++){
				MultiLineCellRendererValues[] cols = new MultiLineCellRendererValues[COLUMN_NAMES.length+1];
				// selections must not be null while the bill has items; i is boxed to Integer for
				// the contains check.
				if(selections.contains(i))
					createItem(i, cols, true);
				else
					createItem(i, cols, false);
				billItems.add(cols);
			}
		}
		((AbstractTableModel)uctenka.getModel()).fireTableDataChanged();
	}

	/**
	 * Vytvor polozku do ucty.
	 *
	 * @param row
	 * @param cols
	 * @param selected
	 */
	private void createItem(int row, MultiLineCellRendererValues[] cols, boolean selected){
		// Row index is both the bill item index and the display ordinal (row+1).
		helper.WorkingBillItem item = bill.getAt(row);
		// Nastvenie farby podla typu polozky
		Color fgColor = Color.red;
		Color bgColor = null;
		// Background follows the item action type; an unrecognized type leaves bgColor null.
		if(item.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_SELL)){
			bgColor = COMMODITY_SELL_COLOR;
		} else if(item.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)){
			bgColor = COMMODITY_ANNULMENT_COLOR;
		} else if(item.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)){
			bgColor = COMMODITY_RETURN_COLOR;
		} else if(item.getActionType().equals(WorkingBillItem.BILL_ITEM_CONTAINER_RETURN)){
			bgColor = CONTAINER_RETURN_COLOR;
		}

		String type = "";

			// Nastavenie radku vybrane
		if(selected){
			// Selection overrides the type colour.
			bgColor = SELECTED_COLOR;
			type = ">";
		}

		String marker = "";

		// Nastavenie radku korigovane
		if(item.isCorrected())
			marker += "#";
		// Nastavenie radku readOnly
		if(item.isReadOnly())
			marker += "X";

		// Commodity items show the commodity name and the price from getRealTotalPriceWithVat(1);
		// other items use their own name and getRealTotalPriceWithVat(3).
		if(item instanceof WorkingBillCommodityItem){
			WorkingBillCommodityItem commodityItem = (WorkingBillCommodityItem)item;
			// An item with a container becomes a two-line row: commodity and container names, the
			// same amount on both lines, and a " ... " container note under the ordinal.
			if(commodityItem instanceof WorkingBillCommodityItemWithContainer && ((WorkingBillCommodityItemWithContainer)commodityItem).getContainer() != null){
				WorkingBillCommodityItemWithContainer cItem = (WorkingBillCommodityItemWithContainer)commodityItem;
				cols[COLUMN_PORADOVE_CISLO] = new MultiLineCellRendererValues(
					new String[]{ (row+1) + "", " ... " + Localization.messages.getString("paragon_record.container")},
					bgColor);
				cols[COLUMN_NAZOV_TOVARU] = new MultiLineCellRendererValues(
					new String[]{ commodityItem.getCommodity().getCommodity().getCommodityName(), cItem.getContainer().getCommodity().getCommodity().getCommodityName()},
					bgColor);
				cols[COLUMN_MNOZSTVO] = new MultiLineCellRendererValues(
					new Number[]{ commodityItem.getRealAmount(), commodityItem.getRealAmount()},
					bgColor);
			}
			else {
				cols[COLUMN_PORADOVE_CISLO] = new MultiLineCellRendererValues(
					new String[]{ (row+1) + ""},
					bgColor);
				cols[COLUMN_NAZOV_TOVARU] = new MultiLineCellRendererValues(
					new String[]{ commodityItem.getCommodity().getCommodity().getCommodityName()},
					bgColor);
				cols[COLUMN_MNOZSTVO] = new MultiLineCellRendererValues(
					new Number[]{ commodityItem.getRealAmount()},
					bgColor);
			}

			//Spolu s dphcka
			cols[COLUMN_CENA_SPOLU] = new MultiLineCellRendererValues(new Number[]{ commodityItem.getRealTotalPriceWithVat(1)}, bgColor);

			Number pd = commodityItem.getRelativeDiscount();
			Number ad = commodityItem.getAbsoluteDiscount();
			StringBuilder sb = new StringBuilder();
			if(pd.floatValue() > 0) {
				sb.append(pd + "%");
				if(ad.floatValue() > 0)
					sb.append(" / ");
			}
			if(ad.floatValue() > 0) {
				sb.append(ad);
			}
		} else {
			// Nazov bez ceny spolu s dphckou
			cols[COLUMN_PORADOVE_CISLO] = new MultiLineCellRendererValues(
				new String[]{ (row+1) + ""},
				bgColor);
			cols[COLUMN_NAZOV_TOVARU] = new MultiLineCellRendererValues(
                new String[]{ item.getItemName()},
                bgColor);
			cols[COLUMN_MNOZSTVO] = new MultiLineCellRendererValues(
                new Number[]{ item.getRealAmount()},
                bgColor);
			// Non-commodity items also fill all four slots, so every row array is fully populated.
			cols[COLUMN_CENA_SPOLU] = new MultiLineCellRendererValues(
                new Number[]{ item.getRealTotalPriceWithVat(3)},
                bgColor);
		}

	}

	/**
	 * Celkovo je nevybrana polozka.
	 *
	 * {@inheritDoc}
	 */
	public void clearSelection() {
		((DefaultListSelectionModel)uctenka.getSelectionModel()).moveLeadSelectionIndex((billItems.size()-1));
		// The lead selection index is moved to the last row (or -1 when empty) before clearing.
		uctenka.clearSelection();
	}


	/**
	 * Vyber polozku a center na ne.
	 *
	 * {@inheritDoc}
	 */
	public void selectItem(int index) {
		// Selecting a row also fires the selection listener, sending command 53 for this index.
		uctenka.setRowSelectionInterval(index, index);
		uctenka.showCell(index, 0);
	}

	/**
	 * Prepni klavesnicu do abecedneho rezimu.
	 *
	 * {@inheritDoc}
	 */
	public void setAlphabetKeyboard(boolean alphabet) {
		keyboard.setAlphaMode(alphabet);
	}

	/**
	 * Nachysta uctenku.
	 *
	 * {@inheritDoc}
	 */
	protected void initUctenkaPanel() {
		// Must run before initComponent, which configures uctenka and adds uctenkaScroll; the
		// empty data is replaced by the custom model there.
		uctenka = new Table(new Object[][]{}, COLUMN_NAMES);
		uctenkaScroll = new JScrollPane(uctenka);
		// No scroll bars; billItemAdded and selectItem scroll the table programmatically.
		uctenkaScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		uctenkaScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

	}

	public void showInnerPanel(InnerPanel boxPanel) {
		Dimension s = centralPanel.getSize();
		Point p = centralPanel.getLocation();

		// Box is 80% wide and 20% high, centred in centralPanel; for 1000x700 it is 800x140 at
		// offset (100, 280).
		int width = s.width * 80 /100;
		int height = s.height * 20 / 100;

		int posX = p.x + (s.width-width)/2;
		int posY = p.y + (s.height-height)/2;

		boxPanel.displayAt(this, posX, posY, width, height);

	}

	public void hideInnerPanel() {
		// Hides the glass pane, which is assumed to carry the box shown by displayAt.
		getGlassPane().setVisible(false);
	}

	public void setSelectionIndexes(List<Integer> cancellationItemsIndexes) {

	}

	@Override
	public void setErrorMessage(String text) {
		// HTML wrapping lets long messages wrap and centre inside the fixed-size label.
		lblError.setText("<html><center>" + text + "</center></html>");

	}

	@Override
	public void setErrorMessageVisible(boolean show) {
		// Both panels occupy the same bounds, so exactly one of them is visible after this call.
		if(show) {
			errorPanel.setVisible(true);
			tovarPanel.setVisible(false);
		}
		else {
			tovarPanel.setVisible(true);
			errorPanel.setVisible(false);
		}
	}
    @Override
	public void dispose(){
	   // Stops the clock thread before the window is released.
	   timer.interrupt();
	   super.dispose();

	}
}
