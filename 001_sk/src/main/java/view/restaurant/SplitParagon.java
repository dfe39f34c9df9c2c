/*
 * Shows a modal dialog for splitting one bill's items between a source list on the left and a
 * destination list on the right, each with a running price total above it. The controller fills
 * both lists through clearItems and addItem, and the dialog's buttons and key bindings call back
 * into the controller to move items, confirm or cancel. Each list keeps a map from item to a
 * pre-built button that the shared cell renderer returns as the row component. Totals are
 * recomputed incrementally as items are added and reset when a list is cleared.
 */
package view.restaurant;

import general.ERPSingleton;

import helper.WorkingBillCommodityItem;
import helper.WorkingBillItem;
import helper.WorkingBillSubTotalItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import localization.Localization;

import org.jdesktop.swingx.JXList;

import sk.tallemex.math.Number;
import sk.tallemex.swing.ColorizedButton;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.WindowUtils;

import ui.controller.ERPSplitParagonController;

/**
 * Also registered as a KeyListener on most of its components, though its listener methods have no
 * body.
 */
public class SplitParagon extends JDialog implements KeyListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Selector values for clearItems and addItem; any other int makes both methods leave the lists
	 * untouched.
	 */
	public static final int SOURCE = 1;
	public static final int DESTINATION = 2;
	
	/**
	 * Holds the button drawn for each row of the matching list; every element put in a list model
	 * must have an entry here, or the renderer gets null and fails when it sets the colour.
	 */
	private Map<WorkingBillItem, ColorizedButton> sourceItems = new HashMap<WorkingBillItem, ColorizedButton>();
	private Map<WorkingBillItem, ColorizedButton> destinationItems = new HashMap<WorkingBillItem, ColorizedButton>();

	/**
	 * Sum of getRealTotalPriceWithVat(1) over non-subtotal items currently added, shown with two
	 * decimals in the label below.
	 */
	private Number sourceTotal = Number.ZERO;
	private Number destinationTotal = Number.ZERO;
	
	private ERPSplitParagonController controller;
	
	private JXList sourceItem = new JXList();
	private JXList destinationItem = new JXList();

	/**
	 * Built from the initial zero totals so the labels read zero before any item is added.
	 */
	private JLabel sourceTotalPrice = new JLabel(sourceTotal.toString(2), JLabel.RIGHT);
	private JLabel destinationTotalPrice = new JLabel(destinationTotal.toString(2), JLabel.RIGHT);
	private ColorizedButton okButton = new ColorizedButton(Localization.getString("general.ok"), Color.BLUE);
	private ColorizedButton cancel = new ColorizedButton(Localization.getString("general.cancel"), Color.PINK);
	private ColorizedButton up = new ColorizedButton(Localization.getString("dialog.split_paragon.up"), Color.GREEN);
	private ColorizedButton pageUp = new ColorizedButton(Localization.getString("dialog.split_paragon.pageup"), Color.GREEN);
	private ColorizedButton down = new ColorizedButton(Localization.getString("dialog.split_paragon.down"), Color.GREEN);
	private ColorizedButton pageDown = new ColorizedButton(Localization.getString("dialog.split_paragon.pagedown"), Color.GREEN);
	/**
	 * The texts here are replaced once the constructor calls setAction, which gives each button
	 * the name of its action.
	 */
	private ColorizedButton toDestination = new ColorizedButton(" > ", Color.GREEN);
	private ColorizedButton allToDestination = new ColorizedButton(" >> ", Color.GREEN);
	private ColorizedButton toSource = new ColorizedButton(" < ", Color.GREEN);
	private ColorizedButton allToSource = new ColorizedButton(" << ", Color.GREEN);
	
	/**
	 * Builds the three-column layout, installs the shared renderer, then wires buttons and
	 * keystrokes to controller calls; the keystrokes come from the application keyboard map by
	 * numeric action id.
	 */
	public SplitParagon(final ERPSplitParagonController controller, JFrame frame) {
		super(frame, Localization.getString("dialog.split_paragon.title"), true);
		// The boolean passed to super makes the dialog modal, so the caller is blocked until the
		// controller closes it.
		setUndecorated(true);
		this.controller = controller;

		// ESC action - cancel
		AbstractAction escAction = new AbstractAction(Localization.getString("general.cancel")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				controller.cancelInvoke();
			}
		};
		cancel.setAction(escAction);
		// Escape is bound on the root pane for the whole focused window and runs the same action
		// as the cancel button.
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
		this.getRootPane().getActionMap().put("actionESC", escAction);

		setResizable(false);
		setLayout(new BorderLayout());

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.WHITE);
		sourceTotalPrice.setPreferredSize(new Dimension(100, 100));
		sourceTotalPrice.setFont(sourceTotalPrice.getFont().deriveFont(30F));
		panel.add(sourceTotalPrice, BorderLayout.NORTH);
		JScrollPane sp = new JScrollPane(sourceItem);
		sp.setPreferredSize(new Dimension(375, 350));
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		panel.add(sp, BorderLayout.CENTER);
		add(panel, BorderLayout.WEST);

		panel = new JPanel();
		panel.setLayout(new GridLayout(8, 1));
		panel.add(pageUp);
		pageUp.setPreferredSize(new Dimension(50, 50));
		panel.add(up);
		up.setPreferredSize(new Dimension(50, 50));
		panel.add(allToDestination);
		allToDestination.setPreferredSize(new Dimension(50, 50));
		panel.add(toDestination);
		toDestination.setPreferredSize(new Dimension(50, 50));
		panel.add(toSource);
		toSource.setPreferredSize(new Dimension(50, 50));
		panel.add(allToSource);
		allToSource.setPreferredSize(new Dimension(50, 50));
		panel.add(down);
		down.setPreferredSize(new Dimension(50, 50));
		panel.add(pageDown);
		pageDown.setPreferredSize(new Dimension(50, 50));

		JPanel controlPanel = new JPanel(new BorderLayout());
		controlPanel.add(panel, BorderLayout.NORTH);
		// From here panel is the two-row cancel/OK panel, and every keystroke binding below is put
		// in this panel's maps; WHEN_IN_FOCUSED_WINDOW still makes them fire wherever focus is in
		// the dialog.
		panel = new JPanel(new GridLayout(2, 1));
		cancel.setPreferredSize(new Dimension(50, 50));
		panel.add(cancel);
		okButton.setPreferredSize(new Dimension(50, 50));
		panel.add(okButton);
		controlPanel.add(panel, BorderLayout.SOUTH);
		add(controlPanel, BorderLayout.CENTER);
		
		panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.WHITE);
		destinationTotalPrice.setPreferredSize(new Dimension(100, 100));
		destinationTotalPrice.setFont(destinationTotalPrice.getFont().deriveFont(30F));
		panel.add(destinationTotalPrice, BorderLayout.NORTH);
		sp = new JScrollPane(destinationItem);
		sp.setPreferredSize(new Dimension(375, 350));
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		panel.add(sp, BorderLayout.CENTER);
		add(panel, BorderLayout.EAST);

		// add item renderer
		DefaultListCellRenderer itemCellRenderer = new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				WorkingBillItem item = (WorkingBillItem) value;
				ColorizedButton button;
				// One renderer serves both lists, so the list argument decides which map supplies
				// the row's button.
				if (list.equals(sourceItem)) {
					button = sourceItems.get(item);
				} else {
					button = destinationItems.get(item);
				}
				// The same button object is reused on every repaint, so its colour is set on each
				// call: red when selected, yellow for commodity items, orange otherwise.
				if (isSelected) {
					button.setBackGroundColor(Color.RED);
				} else {
					if (item instanceof WorkingBillCommodityItem) {
						button.setBackGroundColor(Color.YELLOW);
					} else {
						button.setBackGroundColor(Color.ORANGE);
					}
				}
				return button;
			}
		};

		// Single selection matters because the move actions read only getSelectedValue.
		sourceItem.setModel(new DefaultListModel<WorkingBillItem>());
		sourceItem.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sourceItem.setCellRenderer(itemCellRenderer);

		destinationItem.setModel(new DefaultListModel<WorkingBillItem>());
		destinationItem.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		destinationItem.setCellRenderer(itemCellRenderer);
		
		pack();
		WindowUtils.setMaximumSize(this);
		
		AbstractAction keyUpAction = new AbstractAction(Localization.getString("dialog.select_subtable.up")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Only when the destination list itself has focus does the synthetic key go there;
				// in every other case, including focus on a button, the source list receives it.
				// The list's own key handling then moves the selection, and focus is put back on
				// the list.
				if (destinationItem.hasFocus()) {
					destinationItem.dispatchEvent(new KeyEvent(destinationItem, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
					destinationItem.requestFocusInWindow();
				} else {
					sourceItem.dispatchEvent(new KeyEvent(sourceItem, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
					sourceItem.requestFocusInWindow();
				}
			}
		};
		up.setAction(keyUpAction);
		// The id is resolved to a keystroke through the keyboard configuration; the action then
		// runs from that keystroke as well as from the button.
		int actionId = 12000;
		KeyStroke ks = ERPSingleton.getKeyboard().getKeyStrokeForAction(actionId);
		panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, actionId);
		panel.getActionMap().put(actionId, keyUpAction);

		AbstractAction pageUpAction = new AbstractAction(Localization.getString("dialog.select_subtable.pageup")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				if (destinationItem.hasFocus()) {
					destinationItem.dispatchEvent(new KeyEvent(destinationItem, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED));
					destinationItem.requestFocusInWindow();
				} else {
					sourceItem.dispatchEvent(new KeyEvent(sourceItem, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED));
					sourceItem.requestFocusInWindow();
				}
			}
		};
		pageUp.setAction(pageUpAction);
		actionId = 12004;
		ks = ERPSingleton.getKeyboard().getKeyStrokeForAction(actionId);
		panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, actionId);
		panel.getActionMap().put(actionId, pageUpAction);
		
		AbstractAction pageDownAction = new AbstractAction(Localization.getString("dialog.select_subtable.pagedown")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				if (destinationItem.hasFocus()) {
					destinationItem.dispatchEvent(new KeyEvent(destinationItem, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED));
					destinationItem.requestFocusInWindow();
				} else {
					sourceItem.dispatchEvent(new KeyEvent(sourceItem, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED));
					sourceItem.requestFocusInWindow();
				}
			}
		};
		pageDown.setAction(pageDownAction);
		actionId = 12005;
		ks = ERPSingleton.getKeyboard().getKeyStrokeForAction(actionId);
		panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, actionId);
		panel.getActionMap().put(actionId, pageDownAction);

		
		AbstractAction keyDownAction = new AbstractAction(Localization.getString("dialog.select_subtable.down")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				if (destinationItem.hasFocus()) {
					destinationItem.dispatchEvent(new KeyEvent(destinationItem, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
					destinationItem.requestFocusInWindow();
				} else {
					sourceItem.dispatchEvent(new KeyEvent(sourceItem, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
					sourceItem.requestFocusInWindow();
				}
			}
		};
		down.setAction(keyDownAction);
		actionId = 12001;
		ks = ERPSingleton.getKeyboard().getKeyStrokeForAction(actionId);
		panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, actionId);
		panel.getActionMap().put(actionId, keyDownAction);
		
		AbstractAction enterAction = new AbstractAction(Localization.getString("general.ok")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Confirmation is left entirely to the controller; the dialog neither reads nor
				// closes anything itself.
				controller.submitInvoke();
			}
		};
		okButton.setAction(enterAction);
		actionId = 10013;
		ks = ERPSingleton.getKeyboard().getKeyStrokeForAction(actionId);
		panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, actionId);
		panel.getActionMap().put(actionId, enterAction);

		AbstractAction ctrlKeyRightAction = new AbstractAction(" >> ") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				// A false result from the controller is reported only by a beep, with no message.
				if (!controller.moveAllToDestination()) {
					MsgUtils.beep();
				}
			}
		};
		// Through setAction this button, held in the allToSource field, shows " >> " and moves all
		// items to the destination; no keystroke is bound for it.
		allToSource.setAction(ctrlKeyRightAction);

		AbstractAction keyRightAction = new AbstractAction(" > ") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				if (!controller.moveToDestination((WorkingBillItem) sourceItem.getSelectedValue())) {
					MsgUtils.beep();
				}
			}
		};
		// Through setAction the toSource button shows " > " and sends the source list's selected
		// item to moveToDestination; with nothing selected the value passed is null, and the
		// controller's result decides whether a beep follows.
		toSource.setAction(keyRightAction);
		actionId = 12003;
		ks = ERPSingleton.getKeyboard().getKeyStrokeForAction(actionId);
		panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, actionId);
		panel.getActionMap().put(actionId, keyRightAction);

		AbstractAction keyLeftAction = new AbstractAction(" < ") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				if (!controller.moveToSource((WorkingBillItem) destinationItem.getSelectedValue())) {
					MsgUtils.beep();
				}
			}
		};
		// Likewise the toDestination button shows " < " and sends the destination selection to
		// moveToSource.
		toDestination.setAction(keyLeftAction);
		actionId = 12002;
		ks = ERPSingleton.getKeyboard().getKeyStrokeForAction(actionId);
		panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, actionId);
		panel.getActionMap().put(actionId, keyLeftAction);

		AbstractAction ctrlKeyLeftAction = new AbstractAction(" << ") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				if (!controller.moveAllToSource()) {
					MsgUtils.beep();
				}
			}
		};
		// The allToDestination button shows " << " and moves all items back to the source.
		allToDestination.setAction(ctrlKeyLeftAction);

		// add key listener
		sourceItem.addKeyListener(this);
		// The two bulk-move buttons are not in this list.
		destinationItem.addKeyListener(this);
		sourceTotalPrice.addKeyListener(this);
		destinationTotalPrice.addKeyListener(this);
		okButton.addKeyListener(this);
		cancel.addKeyListener(this);
		up.addKeyListener(this);
		pageUp.addKeyListener(this);
		down.addKeyListener(this);
		pageDown.addKeyListener(this);
		toDestination.addKeyListener(this);
		toSource.addKeyListener(this);
	}
	
	/**
	 * Empties the chosen list and its button map and zeroes its total; the labels are refreshed
	 * for any type value, even one that matches neither list.
	 */
	public void clearItems(int type) {
		if (type == SOURCE) {
			DefaultListModel<WorkingBillItem> model = (DefaultListModel<WorkingBillItem>) sourceItem.getModel();
			sourceItems.clear();
			model.removeAllElements();
			sourceTotal = Number.ZERO;
		} else if (type == DESTINATION) {
			DefaultListModel<WorkingBillItem> model = (DefaultListModel<WorkingBillItem>) destinationItem.getModel();
			destinationItems.clear();
			model.removeAllElements();
			destinationTotal = Number.ZERO;
		}
		// Refreshes both labels, not only the cleared side.
		updateTotals();
	}

	/**
	 * Appends the item to the chosen list with a freshly built button. Adding the same item twice
	 * gives two rows that share the newer button and adds its price twice, for example 2.50 added
	 * twice shows 5.00.
	 */
	public void addItem(int type, WorkingBillItem item) {
		if (type == SOURCE) {
			DefaultListModel<WorkingBillItem> model = (DefaultListModel<WorkingBillItem>) sourceItem.getModel();
			ColorizedButton button = createButton(item);
			sourceItems.put(item, button);
			model.addElement(item);
			// Subtotal items are listed but not summed into the total.
			if (!(item instanceof WorkingBillSubTotalItem)) {
				sourceTotal = sourceTotal.add(item.getRealTotalPriceWithVat(1));
			}
		} else if (type == DESTINATION){
			DefaultListModel<WorkingBillItem> model = (DefaultListModel<WorkingBillItem>) destinationItem.getModel();
			ColorizedButton button = createButton(item);
			destinationItems.put(item, button);
			model.addElement(item);
			if (!(item instanceof WorkingBillSubTotalItem)) {
				destinationTotal = destinationTotal.add(item.getRealTotalPriceWithVat(1));
			}
		}
		updateTotals();
	}

	/**
	 * Prices are always formatted with two decimals, e.g. a total of 12.5 reads 12.50.
	 */
	private void updateTotals() {
		sourceTotalPrice.setText(sourceTotal.toString(2));
		destinationTotalPrice.setText(destinationTotal.toString(2));
	}

	/**
	 * Builds the row face: a three-line label stack on the left (prefix, name, suffix) and the
	 * amount times the unit price on the right.
	 */
	private ColorizedButton createButton(WorkingBillItem item) {
		ColorizedButton button = new ColorizedButton(Color.YELLOW);
		button.setPreferredSize(new Dimension(100, 50));
		button.setLayout(new BorderLayout());
		JPanel panel = new JPanel(new GridLayout(3, 1));
		panel.setOpaque(false);
		panel.add(new JLabel(item.getMessagePrefix()));
		// Commodity items show code and name joined by " - ", and other items show getItemName.
		if (item instanceof WorkingBillCommodityItem) {
			WorkingBillCommodityItem cItem = (WorkingBillCommodityItem) item;
			panel.add(new JLabel(cItem.getCommodityCode() + " - " + cItem.getCommodityName()));
		} else {
			panel.add(new JLabel(item.getItemName()));
		}
		panel.add(new JLabel(item.getMessageSufix()));
		button.add(panel, BorderLayout.WEST);
		String amount;
		if (item instanceof WorkingBillCommodityItem) {
			WorkingBillCommodityItem cItem = (WorkingBillCommodityItem) item;
			// Amount precision comes from the POS configuration and the unit price always uses two
			// decimals, giving text like 2 X 3.40 when the precision is zero.
			amount = cItem.getRealAmount().toString(ERPSingleton.getConfig().getPosAmountPrecision()) + " X " + cItem.getUnitPriceWithVat().toString(2);
		} else {
			amount = item.getRealAmount().toString(ERPSingleton.getConfig().getPosAmountPrecision()) + " X " + item.getUnitPriceWithVat().toString(2);
		}
		button.add(new JLabel(amount, JLabel.RIGHT), BorderLayout.CENTER);
		return button;
	}

	/**
	 * Empty, so key events on the registered components get no extra handling from this dialog.
	 */
	public void keyPressed(KeyEvent e) {
	}
	
	public void keyReleased(KeyEvent e) {
	}
	
	public void keyTyped(KeyEvent e) {
	}

}
