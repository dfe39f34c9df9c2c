/*
 * Shows a modal dialog for picking a customer from an SQL-backed table, filtered by two text
 * fields. Every edit to either field sends both texts to the controller's runSelectQuery, and
 * reload installs a new query string into the table model and re-runs it. Enter in the table, a
 * double click or the OK button passes the selected row's item array to controller.itemSelected.
 * Cancel calls controller.exitDialog, while Escape only disposes the dialog. Column widths, hidden
 * columns and window size are read from the setup store at construction and written back as the
 * user changes them, and init re-places every component by absolute coordinates.
 */
package view;

import general.ERPSingleton;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import localization.Localization;

import mySwing.table.ColumnFitAdapter;
import mySwing.table.SQLTableModel_old;

import sk.tallemex.swing.Table;
import sk.tallemex.utils.WindowUtils;

import ui.controller.ERPSelectOdberatelController;

public class ERPSelectOdberatel extends JDialog implements ComponentListener {

	/**
	 * Default preferred widths, one per entry in COLUMN_NAMES (ten each), used when the setup
	 * store holds no saved widths.
	 */
	private static final int[] COLUMN_SIZES = new int[] { 100, 100, 100, 100,
			100, 100, 100, 100, 100, 100 };

	/**
	 * Header texts that also fix the table width: the model subclass below returns this array's
	 * length as its column count, whatever the query returns.
	 */
	private static final String[] COLUMN_NAMES = new String[] {
			Localization.messages
					.getString("dialog.select_customer.column.reg_number"),
			Localization.messages
					.getString("dialog.select_customer.column.name"),
			Localization.messages
					.getString("dialog.select_customer.column.address"),
			Localization.messages
					.getString("dialog.select_customer.column.address_2"),
			Localization.messages
					.getString("dialog.select_customer.column.city"),
			Localization.messages
					.getString("dialog.select_customer.column.postal_code"),
			Localization.messages
					.getString("dialog.select_customer.column.country"),
			Localization.messages
					.getString("dialog.select_customer.column.contact_person"),
			Localization.messages
					.getString("dialog.select_customer.column.telephone"),
			Localization.messages
					.getString("dialog.select_customer.column.fax") };

	/**
	 * Model indexes handed to Table.setFixedColumns.
	 */
	private static final int[] FIXED_COLUMNS = { 0, 1 };

	private ERPSelectOdberatelController controller;

	/*
	 * Customer Code
	 */
	private JLabel customerCodeLabel = new JLabel(Localization.messages
			.getString("dialog.select_customer.customer_code") + ":", JLabel.RIGHT);
	private JTextField customerCode = new JTextField();

	/*
	 * Customer Name
	 */
	private JLabel customerNameLabel = new JLabel(Localization.messages
			.getString("dialog.select_customer.customer_name") + ":", JLabel.RIGHT);
	private JTextField customerName = new JTextField();

	/*
	 * Customer list
	 */
	private JScrollPane customerScrollPane;
	private Table customerTable;

	/*
	 * Buttons
	 */
	private JButton buttonOk = new JButton(Localization.messages
			.getString("general.ok"));
	private JButton buttonCancel = new JButton(Localization.messages
			.getString("general.cancel"));

	/*
	 * Table data
	 */
	private Object[][] data = new Object[][] {};

	public ERPSelectOdberatel(ERPSelectOdberatelController controller,
			JFrame parent) {
		super(parent, Localization.messages
				.getString("dialog.select_customer.title"), true);
		this.controller = controller;

		// Each of these four actions sends a synthetic key press to the table, so arrow and page
		// keys typed in a filter field move the table selection while focus stays in the field.
		AbstractAction keyUp = new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				customerTable.dispatchEvent(new KeyEvent(customerTable,
						KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
			}
		};

		AbstractAction keyDown = new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				customerTable.dispatchEvent(new KeyEvent(customerTable,
						KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
			}
		};

		AbstractAction pageUp = new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				customerTable.dispatchEvent(new KeyEvent(customerTable,
						KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED));
			}
		};

		AbstractAction pageDown = new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				customerTable.dispatchEvent(new KeyEvent(customerTable,
						KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED));
			}
		};

		// With no layout manager nothing is sized here; components only get bounds when init runs
		// from componentResized or componentShown.
		getContentPane().setLayout(null);
		addComponentListener(this);

		customerCodeLabel.setLabelFor(customerCode);
		customerCodeLabel.setDisplayedMnemonic('K');
		getContentPane().add(customerCodeLabel);

		// The bindings sit in the field's WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map and are only
		// looked up while the field or a child has focus.
		customerCode.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "actionKD");
		customerCode.getActionMap().put("actionKD", keyDown);
		customerCode.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "actionKU");
		customerCode.getActionMap().put("actionKU", keyUp);
		customerCode.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "actionPU");
		customerCode.getActionMap().put("actionPU", pageUp);
		customerCode.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "actionPD");
		customerCode.getActionMap().put("actionPD", pageDown);

		// Inserts and removals both re-run the query, so each typed or deleted character triggers
		// a new controller.runSelectQuery call.
		customerCode.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				conditionChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				conditionChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				conditionChanged();
			}
		});

		getContentPane().add(customerCode);

		customerNameLabel.setLabelFor(customerName);
		customerNameLabel.setDisplayedMnemonic('N');
		getContentPane().add(customerNameLabel);

		customerName.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "actionKD");
		customerName.getActionMap().put("actionKD", keyDown);
		customerName.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "actionKU");
		customerName.getActionMap().put("actionKU", keyUp);
		customerName.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "actionPU");
		customerName.getActionMap().put("actionPU", pageUp);
		customerName.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "actionPD");
		customerName.getActionMap().put("actionPD", pageDown);

		customerName.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				conditionChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				conditionChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				conditionChanged();
			}
		});

		getContentPane().add(customerName);

		// Built with an empty data array only to give the table its headers; the model is replaced
		// by the SQL model further down.
		customerTable = new Table(data, COLUMN_NAMES);

		customerTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
		// The selected view row index is used directly as the index into the model's item list;
		// with no row selected, getSelectedRow is -1 and nothing happens.
		customerTable.getActionMap().put("actionCR", new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				if (customerTable.getSelectedRow() >= 0) {
					Object[] x = ((SQLTableModel_old) customerTable
							.getModel()).getItems().get(
							customerTable.getSelectedRow());
					ERPSelectOdberatel.this.controller.itemSelected(x);
				}
			}
		});

		customerTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				// Only a double click picks an item; a single click just changes the selection
				// through the table's default handling.
				if (event.getClickCount() == 2) {
					if (customerTable.getSelectedRow() >= 0) {
						Object[] x = ((SQLTableModel_old) customerTable
								.getModel()).getItems().get(
								customerTable.getSelectedRow());
						ERPSelectOdberatel.this.controller.itemSelected(x);
					}
				}
			}
		});

		customerTable.setPreferredScrollableViewportSize(new Dimension(500, 70));
		customerTable.setFixedColumns(FIXED_COLUMNS);
		customerTable.getTableHeader().addMouseListener(new ColumnFitAdapter());
		customerTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// The anonymous subclass overrides names and count so the header always shows the ten
		// localized columns, independent of the result set's own metadata.
		customerTable
				.setModel(new SQLTableModel_old(ERPSingleton.getJdbcDatabase()
						.getConnection()) {
					@Override
					public String getColumnName(int column) {
						return ERPSelectOdberatel.COLUMN_NAMES[column]
								.toString();
					}

					@Override
					public int getColumnCount() {
						return ERPSelectOdberatel.COLUMN_NAMES.length;
					}
				});

		// Stored widths replace the defaults; the stored format is the comma list written by
		// columnMarginChanged below.
		int[] colSizes = ERPSingleton.getSetup().getIntArrayProperty(
				"dialog.select_customer.column_size", COLUMN_SIZES);
		customerTable.setPreferredColumnSize(colSizes);
		// With nothing stored, the empty default leaves every column visible.
		int[] colHidden = ERPSingleton.getSetup().getIntArrayProperty(
				"dialog.select_customer.column_hidden", new int[] {});
		customerTable.hideColumns(colHidden);

		customerTable.getColumnModel().addColumnModelListener(
				new TableColumnModelListener() {

					// Writes one slot per model column, in model order, leaving hidden columns as
					// empty slots. Example: widths 120 and 100 with column 1 hidden gives
					// "120,,100" for the first three columns, since the comma is appended before
					// the visibility test.
					public void columnMarginChanged(ChangeEvent e) {
						JTableHeader tableHeader = customerTable
								.getTableHeader();
						TableModel tableModel = tableHeader.getTable()
								.getModel();
						TableColumnModel tableColumnModel = tableHeader
								.getTable().getColumnModel();
						StringBuilder colSizes = new StringBuilder();
						int min = 0;
						for (int c = 0; c < tableModel.getColumnCount(); c++) {
							if (c != 0)
								colSizes.append(",");

							// Visible columns are read at the view index that shows model column c,
							// so the order of the columns on screen does not matter.
							if (customerTable.isVisibleColumn(tableColumnModel,
									c)) {
								// Width is read at the view index that currently shows model
								// column c, so dragging columns into another order does not
								// shuffle the saved widths.
								colSizes.append(""
										+ tableColumnModel.getColumn(customerTable.convertColumnIndexToView(c))
												.getWidth());
							} else {
								min++;
							}
						}
						ERPSingleton.getSetup().setProperty(
								"dialog.select_customer.column_size",
								colSizes.toString());
					}

					public void columnSelectionChanged(ListSelectionEvent e) {
					}

					// Hiding or showing a column adds or removes it from the column model, so both
					// this method and columnRemoved rebuild the hidden list from scratch, e.g.
					// "3,7", or an empty string when all are visible.
					public void columnAdded(TableColumnModelEvent e) {
						JTableHeader tableHeader = customerTable
								.getTableHeader();
						TableModel tableModel = tableHeader.getTable()
								.getModel();
						TableColumnModel tableColumnModel = tableHeader
								.getTable().getColumnModel();

						StringBuilder colHidden = new StringBuilder();
						int min = 0;
						for (int c = 0; c < tableModel.getColumnCount(); c++) {
							if (!customerTable.isVisibleColumn(
									tableColumnModel, c)) {
								if (colHidden.length() != 0)
									colHidden.append(",");
								colHidden.append(c);
								min++;
							}
						}
						ERPSingleton.getSetup().setProperty(
								"dialog.select_customer.column_hidden",
								colHidden.toString());
					}

					public void columnMoved(TableColumnModelEvent e) {
					}

					public void columnRemoved(TableColumnModelEvent e) {
						JTableHeader tableHeader = customerTable
								.getTableHeader();
						TableModel tableModel = tableHeader.getTable()
								.getModel();
						TableColumnModel tableColumnModel = tableHeader
								.getTable().getColumnModel();

						StringBuilder colHidden = new StringBuilder();
						int min = 0;
						for (int c = 0; c < tableModel.getColumnCount(); c++) {
							if (!customerTable.isVisibleColumn(
									tableColumnModel, c)) {
								// The comma goes in only after the first hidden index, so the list
								// has no leading separator.
								if (colHidden.length() != 0)
									colHidden.append(",");
								colHidden.append(c);
								min++;
							}
						}
						ERPSingleton.getSetup().setProperty(
								"dialog.select_customer.column_hidden",
								colHidden.toString());
					}
				});

		customerScrollPane = new JScrollPane(customerTable);

		getContentPane().add(customerScrollPane);

		getContentPane().add(buttonOk);

		// setAction reconfigures the button from the action, whose name is unset, so the localized
		// text is saved first and put back afterwards.
		String title = buttonOk.getText();
		buttonOk.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				if (customerTable.getSelectedRow() >= 0) {
					Object[] x = ((SQLTableModel_old) customerTable
							.getModel()).getItems().get(
							customerTable.getSelectedRow());
					ERPSelectOdberatel.this.controller.itemSelected(x);
				}
			}
		});
		buttonOk.setText(title);
		buttonOk.setMnemonic('o');

		// Makes OK the root pane's default button, so pressing Enter fires it as long as the
		// focused component does not consume the key itself.
		getRootPane().setDefaultButton(buttonOk);

		getContentPane().add(buttonCancel);

		title = buttonCancel.getText();
		buttonCancel.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				ERPSelectOdberatel.this.controller.exitDialog();
			}
		});
		buttonCancel.setText(title);
		buttonCancel.setMnemonic('c');

		// Escape works from any component in the window and disposes the dialog directly, without
		// calling controller.exitDialog as Cancel does.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
		getRootPane().getActionMap().put("actionESC", new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				closeDialog();
			}
		});

		// Any failure to read the stored size, including a stored list with fewer than two
		// numbers, falls back to 600 by 400.
		try {
			int[] frameSize = ERPSingleton.getSetup().getIntArrayProperty(
					"dialog.select_customer.frame_size",
					new int[] { 600, 400 });
			setSize(new Dimension(frameSize[0], frameSize[1]));
		} catch (Exception e) {
			setSize(new Dimension(600, 400));
		}

		// Centering runs after setSize so it uses the final dialog size.
		WindowUtils.centerWindow(this);
	}

	/**
	 * Saves the current window size as "width,height" on every call, then lays out all components
	 * by absolute coordinates. Example for 600 by 400: scroll pane at (5,55) sized 580 by 270, OK
	 * at (165,335), Cancel at (310,335), each 125 by 20.
	 */
	private void init() {
		Dimension size = getSize();
		ERPSingleton.getSetup().setProperty(
				"dialog.select_customer.frame_size",
				size.width + "," + size.height);

		customerCodeLabel.setLocation(5, 5);
		customerCodeLabel.setSize(new Dimension(100, 20));
		customerCode.setLocation(105, 5);
		customerCode.setSize(new Dimension(150, 20));

		customerNameLabel.setLocation(5, 5 + 25);
		customerNameLabel.setSize(new Dimension(100, 20));
		customerName.setLocation(105, 5 + 25);
		customerName.setSize(new Dimension(150, 20));

		customerScrollPane.setLocation(5, 5 + 50);
		// The 20 and 130 reserve room for the window border, the two filter rows above and the
		// button row below.
		customerScrollPane.setSize(new Dimension((int) size.getWidth() - 20,
				(int) size.getHeight() - 130));

		// The buttons sit 10 pixels either side of the horizontal centre, so their gap is 20
		// pixels wide.
		buttonOk.setLocation((int) size.getWidth() / 2 - 10 - 125,
				(int) size.getHeight() - 80 + 15);
		buttonOk.setSize(new Dimension(125, 20));
		buttonCancel.setLocation((int) size.getWidth() / 2 + 10, (int) size
				.getHeight()
				- 80 + 15);
		buttonCancel.setSize(new Dimension(125, 20));
	}

	private void closeDialog() {
		dispose();
	}

	/**
	 * Resizing both persists the new size and re-lays out, which keeps the table filling the
	 * window.
	 */
	public void componentResized(ComponentEvent event) {
		init();
	}

	public void componentMoved(ComponentEvent event) {
	}

	/**
	 * Showing also runs init, which gives the components their first bounds.
	 */
	public void componentShown(ComponentEvent event) {
		init();
	}

	public void componentHidden(ComponentEvent event) {
	}

	/**
	 * Passes the raw field texts, which are empty strings when a field is blank, never null.
	 */
	public void conditionChanged() {
		controller.runSelectQuery(customerCode.getText(), customerName.getText());
	}

	@Override
	public void setVisible(boolean value) {
		// Clearing the fields fires the document listeners, and so a query with both filters
		// empty, only when a field still held text; focus is requested before the window becomes
		// visible.
		if (value) {
			customerCode.setText("");
			customerName.setText("");
			customerCode.requestFocusInWindow();
		}
		super.setVisible(value);
	}

	/**
	 * Sets the model's query and immediately reloads it; the cast holds because the constructor
	 * installed an SQLTableModel_old subclass as the table model.
	 */
	public void reload(String query) {
		((SQLTableModel_old) customerTable.getModel()).setQuery(query);
		((SQLTableModel_old) customerTable.getModel()).reload();
	}

}
