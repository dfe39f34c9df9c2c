/*
 * Shows a modal, undecorated window holding a grid of table buttons, x columns by y rows per page,
 * taken from the restaurant diagram configuration, next to a column of navigation buttons and OK
 * and cancel. showTables takes the list of buttons and blocks until the dialog is hidden. While it
 * is open, the navigation action moves a red highlight through that list, and when the highlight
 * leaves the visible page it shifts firstTable and rebuilds the grid with initDisplay. OK and
 * cancel, and their configured keystrokes, call the controller's submitInvoke and cancelInvoke,
 * and getSelectedItemIndex reports the highlighted position.
 */
package sk.tallemex.pos.restaurant.view;

import general.ERPSingleton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import localization.Localization;

import sk.tallemex.swing.ColorizedButton;
import sk.tallemex.swing.ListCellEditor;
import sk.tallemex.swing.MutableListModel;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.WindowUtils;

public class SelectionDialog extends JDialog{

	private Controller controller;

	//buttons
	private ColorizedButton okButton = new ColorizedButton(Localization.getString("general.ok"), Color.BLUE);
	private ColorizedButton cancel = new ColorizedButton(Localization.getString("general.cancel"), Color.PINK);

	private ColorizedButton up = new ColorizedButton(Localization.getString("dialog.select_subtable.up"), Color.BLUE);
	private ColorizedButton right = new ColorizedButton(Localization.getString("dialog.select_subtable.right"), Color.BLUE);
	private ColorizedButton pageUp = new ColorizedButton(Localization.getString("dialog.select_subtable.pageup"), Color.BLUE);
	private ColorizedButton down = new ColorizedButton(Localization.getString("dialog.select_subtable.down"), Color.BLUE);
	private ColorizedButton left = new ColorizedButton(Localization.getString("dialog.select_subtable.left"), Color.BLUE);
	private ColorizedButton pageDown = new ColorizedButton(Localization.getString("dialog.select_subtable.pagedown"), Color.BLUE);
	/**
	 * Index in graphicTables of the button drawn in the grid's top-left cell.
	 */
	private int firstTable = 0;
	/**
	 * Index in graphicTables of the highlighted button, or -1 when none is highlighted.
	 */
	private int selectedTable = 0;
	/**
	 * Field initializers run before the constructor bodies, so x and y are already read from the
	 * configuration when each constructor builds the GridLayout(y, x) panel.
	 */
	private int x = ERPSingleton.getConfig().getRestaurantSetup().getRestaurantDiagram().getTablesX();
	private int y = ERPSingleton.getConfig().getRestaurantSetup().getRestaurantDiagram().getTablesY();
	private JPanel restaurant;
	private List<ColorizedButton> graphicTables;
	/**
	 * Background the highlighted button had before it turned red, put back when the highlight
	 * moves on.
	 */
	private Color oldColor = null;

	public SelectionDialog(JFrame parent, Controller controller){
		super(parent);
		restaurant = new JPanel(new GridLayout(y,x));
		this.setUndecorated(true);
		this.controller = controller;
		init();
	}

	/**
	 * Builds the same layout as the frame constructor, but the dialog is owned by another dialog.
	 */
	public SelectionDialog(JDialog dialog, Controller controller, MutableListModel model,
			ListCellRenderer renderer, ListCellEditor editor, boolean horizontalWrap) {
		super(dialog);
		restaurant = new JPanel(new GridLayout(y,x));
		this.setUndecorated(true);
		this.controller = controller;
		init();
	}

	protected SelectionDialog(JDialog parent, Controller controller, MutableListModel model,
			ListCellRenderer renderer, ListCellEditor editor) {
		super(parent);
		restaurant = new JPanel(new GridLayout(y,x));
		this.setUndecorated(true);
		this.controller = controller;
		init();
	}

	private void init(){
		setModal(true);
		setLayout(new BorderLayout());
		Action action = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// One action serves all six navigation buttons and tells them apart by event
				// source. Example with x=4, y=3 (12 per page) and 20 tables: pageDown from 2
				// selects 14, which is at or past 0+12, so firstTable becomes 12 and the grid
				// shows 12 to 19 followed by four empty cells. pageUp from 14 selects 2, which is
				// below 12, so firstTable drops back to 0.
				Object source = e.getSource();
				if(source == pageUp){
					int s = selectedTable - x * y;
					if(s<0)  s = 0;
					selectTable(s);
					if(s<firstTable){
						firstTable = firstTable - x * y;
						if(firstTable < 0) firstTable = 0;
						initDisplay();
					}
				} else if(source == pageDown){
					int s = selectedTable + x * y;
					if(s> graphicTables.size()-1) s = graphicTables.size()-1;
					selectTable(s);
					if(s >= firstTable + (x * y)){
						firstTable = firstTable + x * y;
						if(firstTable > graphicTables.size()-1) firstTable=graphicTables.size()-1;
						initDisplay();
					}
				} else if(source == up){
					// Up and down move by one row of x, clamped to the list ends. The page shifts
					// by one row when the selection leaves it.
					int s = selectedTable - x;
					if(s<0)  s = 0;
					selectTable(s);
					if(s<firstTable){
						firstTable = firstTable - x;
						initDisplay();
					}
				} else if(source == down){
					int s = selectedTable + x;
					if(s> graphicTables.size()-1) s = graphicTables.size()-1;
					selectTable(s);
					if(s >= firstTable + (x * y)){
						firstTable = firstTable + x ;
						initDisplay();
					}
				} else if(source == left){
					// Left and right move by one button, clamped to the list ends. Crossing a page
					// edge scrolls by a whole row of x, not by one button.
					int s = selectedTable - 1;
					if(s<0)  s = 0;
					selectTable(s);
					if(s<firstTable){
						firstTable = firstTable - x;
						initDisplay();
					}
				} else if(source == right){
					int s = selectedTable + 1;
					if (s > graphicTables.size()-1) s = graphicTables.size()-1;
					selectTable(s);
					if(s >= firstTable + (x * y)){
						firstTable = firstTable + x ;
						initDisplay();
					}
				}
			}
		};

		JPanel controlButtonPanel = new JPanel();
		controlButtonPanel.setLayout(new BorderLayout());
		JPanel p = new JPanel();
		p.setLayout(new GridLayout(6,1));
		// setAction copies the action's name into the button text, and these actions have no name.
		// Each label is therefore saved first and put back afterwards.
		String title = pageUp.getText();
		pageUp.setAction(action);
		pageUp.setText(title);
		p.add(pageUp);
		pageUp.setPreferredSize(new Dimension(50,50));
		title = up.getText();
		up.setAction(action);
		up.setText(title);
		p.add(up);
		up.setPreferredSize(new Dimension(50,50));
		title = left.getText();
		left.setAction(action);
		left.setText(title);
		p.add(left);
		left.setPreferredSize(new Dimension(50,50));
		title = right.getText();
		right.setAction(action);
		right.setText(title);
		p.add(right);
		right.setPreferredSize(new Dimension(50,50));
		title = down.getText();
		down.setAction(action);
		down.setText(title);
		p.add(down);
		down.setPreferredSize(new Dimension(50,50));
		title = pageDown.getText();
		pageDown.setAction(action);
		pageDown.setText(title);
		p.add(pageDown);
		pageDown.setPreferredSize(new Dimension(50,50));
		controlButtonPanel.add(p, BorderLayout.NORTH);

		p = new JPanel();
		p.setLayout(new GridLayout(2,1));
		action = new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				controller.cancelInvoke();
			}
		};
		title = cancel.getText();
		// The keystroke that the keyboard configuration assigns to action 10006 triggers the same
		// cancel action anywhere in the focused dialog, through the root pane's input and action
		// maps.
		this.getRootPane().getInputMap(
			JComponent.WHEN_IN_FOCUSED_WINDOW).put(ERPSingleton.getKeyboard().getKeyStrokeForAction(10006), "ESC");
		this.getRootPane().getActionMap().put("ESC", action);
		cancel.setAction(action);
		cancel.setText(title);
		p.add(cancel);
		cancel.setPreferredSize(new Dimension(50,50));

		action = new AbstractAction(){
			@Override
			public void actionPerformed(ActionEvent e) {
				controller.submitInvoke();
			}
		};
		// In the same way, the keystroke configured for action 10071 triggers submit anywhere in
		// the focused dialog.
		this.getRootPane().getInputMap(
				JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				ERPSingleton.getKeyboard().getKeyStrokeForAction(10071), "ENTER");
		this.getRootPane().getActionMap().put("ENTER", action);
		title = okButton.getText();
		okButton.setAction(action);
		okButton.setText(title);
		p.add( okButton);
		okButton.setPreferredSize(new Dimension(50,50));
		controlButtonPanel.add(p, BorderLayout.SOUTH);
		this.add(controlButtonPanel, BorderLayout.EAST);
		this.add(restaurant, BorderLayout.CENTER);
		WindowUtils.setMaximumSize(this);
	}

	/**
	 * Absolute index into the list last passed to showTables, not a position on the current page.
	 * It is -1 if that list was empty.
	 */
	public int getSelectedItemIndex() {
		return selectedTable;
	}

	public void clearAllDesk() {
		restaurant.removeAll();
	}

	/**
	 * Desks added here stay only until the next initDisplay, which empties the grid panel and
	 * refills it from graphicTables.
	 */
	public void addDesk(JPanel desk) {
		restaurant.add(desk);
	}

	/**
	 * Restarts at the first page. selectedTable is set to -1 so that selectTable(0) is not skipped
	 * and does highlight button 0. An empty list leaves nothing highlighted. The dialog is modal,
	 * so setVisible blocks until it is hidden.
	 */
	public void showTables(List<ColorizedButton> graphicTables) {
		this.graphicTables = graphicTables;
		this.firstTable = 0;
		this.selectedTable = -1;
		selectTable(0);
		initDisplay();
		setVisible(true);
	}

	/**
	 * Fills exactly x*y cells starting at firstTable. Cells past the end of the list get empty
	 * panels so the GridLayout keeps its shape, and validate lays out the new children.
	 */
	private void initDisplay() {
		restaurant.removeAll();
		for(int i=0; i<x*y;i++){
			int index = firstTable + i;
			if(index<graphicTables.size()){
				restaurant.add(graphicTables.get(index));
			} else {
				restaurant.add(new JPanel());
			}
		}
		restaurant.validate();
	}

	public void selectTable(int i) {
		// Reselecting the same index returns early. Otherwise oldColor would record the red
		// highlight and the original colour would be lost. With no tables there is nothing to select.
		if(i == selectedTable || i >= graphicTables.size()) return;
		// Restores the previous button's colour through both setters before the new colour is
		// recorded. i must not be negative.
		if(selectedTable>= 0 && oldColor!=null) {
			graphicTables.get(selectedTable).setBackground(oldColor);
			graphicTables.get(selectedTable).setBackGroundColor(oldColor);
		}
		selectedTable = i;
		oldColor = graphicTables.get(selectedTable).getBackground();
		graphicTables.get(selectedTable).setBackground(Color.RED);
		graphicTables.get(selectedTable).setBackGroundColor(Color.RED);
	}

}
