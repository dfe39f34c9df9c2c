/*
 * Lets the cashier pick a restaurant table, either to open a new bill on it or to resume one of
 * its open bills. The tables come from the communication server if one exists, and otherwise from
 * the restaurant setup. runDialog resets the selection, builds one display button per table and
 * caches it in graphicItems, then shows a SelectionDialog. This class is the dialog's list model
 * and renderer, and RestaurantTableEditor is its cell editor. Pressing a bill button or the
 * new-bill button in the editor stores the choice in selectedTable and selectedParagon, then calls
 * submitInvoke. Callers read the result through getTable and getParagon after runDialog returns
 * true.
 */
package ui.controller;

import controller.CashController;

import general.ERPSingleton;

import helper.WorkingBill;
import helper.setup.restaurant.TableDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataListener;

import localization.Localization;

import sk.tallemex.pos.data.holder.ParagonInfo;
import sk.tallemex.swing.ColorizedButton;
import sk.tallemex.swing.ListCellEditor;
import sk.tallemex.swing.MutableListModel;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import view.shopper.SelectionDialog;

/**
 * Prepinac subtable v restauracii.
 */
public class POSSelectRestaurantTableController
		extends
		Controller
		implements
			MutableListModel, ListCellRenderer {

	/**
	 * Builds a new interactive button for the cell being edited, with listeners on each bill
	 * button. The cached render buttons have no such listeners. The editor value is always null,
	 * so the choice reaches the controller only through selectedTable and selectedParagon.
	 */
	private class RestaurantTableEditor extends AbstractCellEditor
			implements
				ListCellEditor {

		public Component getListCellEditorComponent(JList list, Object value,
				boolean isSelected, int index) {
			final TableDefinition table = (TableDefinition) value;

			ColorizedButton button;
			final String tableNumber = table.getTableNumber();
			// Red marks the selected cell and yellow the rest, the same colours the renderer
			// applies to the cached buttons.
			if (isSelected) {
				button = new ColorizedButton(Color.RED);
			} else {
				button = new ColorizedButton(Color.YELLOW);
			}
			button.setFocusable(false);
			// Any mouse event on the table button itself only cancels editing. Only the inner bill
			// and new-bill buttons record a choice.
			button.addMouseListener(new MouseListener() {

				public void mousePressed(MouseEvent e) {
					fireEditingCanceled();
				}

				public void mouseClicked(MouseEvent e) {
					fireEditingCanceled();
				}

				public void mouseEntered(MouseEvent e) {
					fireEditingCanceled();
				}

				public void mouseExited(MouseEvent e) {
					fireEditingCanceled();
				}

				public void mouseReleased(MouseEvent e) {
					fireEditingCanceled();
				}
			});
			// The editor button is 233 pixels wide, wider than the 175-pixel cached buttons built
			// in runDialog.
			button.setPreferredSize(new Dimension(233, 100));
			button.setLayout(new BorderLayout());

			button.add(new JLabel("" + table.getTableNumber()),
					BorderLayout.CENTER);

			JPanel paragonPanel = new JPanel();
			paragonPanel.setOpaque(false);

			List<WorkingBill> paragons = WorkingBill
					.getParagonsForTable(table.getTableNumber());
			// Three rows and (n + 3) / 3 columns, which is enough cells for the n bills plus the
			// new-bill button. For example, 4 bills give 5 buttons and 7 / 3 = 2 columns, so 6
			// cells; 0 bills give 1 column.
			paragonPanel.setLayout(new GridLayout(3,
					(paragons.size() + 2 + 1) / 3));

			ColorizedButton paragon = new ColorizedButton(Localization
					.getString("dialog.select_subtable.new_paragon"), button
					.getBackGroundColor());
			// Opens a new bill on this table; tableNumber is captured as a final local for the
			// listener.
			paragon.addMouseListener(new MouseAdapter() {

				@Override
				public void mousePressed(MouseEvent e) {
					fireEditingCanceled();
					newParagon(tableNumber);
				}
			});
			paragonPanel.add(paragon);
			for (int i = 0; i < paragons.size(); i++) {
				final WorkingBill wBill = paragons.get(i);
				// Bills with no user are labelled with the placeholder instead.
				String userName = "???";
				if (wBill.getUser() != null) {
					userName = wBill.getUser().getName();
				}
				// The customer's name is added as a third line only when the bill's customer has
				// an id and is not the POS's own customer.
				if (wBill.getCustomer().getId() != null
						&& !wBill.getCustomer().equals(
								ERPSingleton.getPos().getCustomer())) {
					paragon = new ColorizedButton(wBill.getSubTable() + " - "
							+ wBill.getTotalPrice().toString(2) + "<br>"
							+ userName + "<br>"
							+ wBill.getCustomer().getName(), button
							.getBackGroundColor());
				} else {
					paragon = new ColorizedButton(wBill.getSubTable() + " - "
							+ wBill.getTotalPrice().toString(2) + "<br>"
							+ userName, button.getBackGroundColor());
				}

				paragon.setFocusable(false);
				// Each listener captures its own wBill, so pressing a bill button submits exactly
				// that bill.
				paragon.addMouseListener(new MouseAdapter() {

					@Override
					public void mousePressed(MouseEvent e) {
						fireEditingCanceled();
						paragonSelected(wBill);
					}
				});
				paragonPanel.add(paragon);
			}
			button.add(paragonPanel, BorderLayout.EAST);
			return button;
		}

		public Object getCellEditorValue() {
			return null;
		}

	}
	static Logger logger = Logger.getLogger(POSSelectRestaurantTableController.class.toString());

	/**
	 * Table number as a string. It is null until something is chosen, and becomes the empty string
	 * if the chosen index has no table definition.
	 */
	private String selectedTable = null;
	/**
	 * Null together with a non-null selectedTable means a new bill should be opened on that table.
	 */
	private WorkingBill selectedParagon = null;
	/**
	 * Used as list content only when the communication server exists; otherwise getElementAt reads
	 * the restaurant hash directly.
	 */
	private List<TableDefinition> tables = new ArrayList<TableDefinition>();
	/**
	 * Render buttons cached per table and looked up by HashMap through TableDefinition's equals
	 * and hashCode.
	 */
	private Map<TableDefinition, ColorizedButton> graphicItems = new HashMap<TableDefinition, ColorizedButton>();

	private CashController controller;

	/**
	 * Konstruktor.
	 * 
	 * @param frame FRAME
	 * @param controller CASH CONTROLLER
	 */
	public POSSelectRestaurantTableController(JFrame frame,
			CashController controller) {
		this.controller = controller;
		dialog = new SelectionDialog(frame, this, this, this,
				new RestaurantTableEditor(), true);
	}

	/**
	 * @see sk.tallemex.ui.Controller#runDialog()
	 */
	@Override
	public boolean runDialog() {
		// Starts as cancelled so closing the dialog without a submit makes runDialog return false.
		// The selected bill and table are also cleared.
		canceled = true;
		selectedParagon = null;
		selectedTable = null;
		// Drops the tables and buttons from any previous run so that only the current table list
		// is rendered.
		tables.clear();
		graphicItems.clear();
		// The same server-or-restaurant-hash choice is repeated in getElementAt, getSize and
		// submitInvoke, so list indexes map to the same tables everywhere.
		if (ERPSingleton.getPegasCommunicationServer() != null) {
			tables = ERPSingleton.getPegasCommunicationServer().getAllTable();
			for (int i = 0; i < tables.size(); i++) {
				TableDefinition table = tables.get(i);
				// Stops at the first null entry; later tables get no cached button and render as
				// an empty label.
				if (table == null) {
					break;
				}
				// Prints every table number with the current time to standard output.
				System.out.println(new StringBuilder().append("Table ").append(
						table.getTableNumber()).append(" - ").append(
						new Date(System.currentTimeMillis())).toString());

				ColorizedButton button = new ColorizedButton(Color.YELLOW);
				button.setPreferredSize(new Dimension(175, 100));
				button.setLayout(new BorderLayout());

				JLabel lblTable = new JLabel(new StringBuilder().append(" ")
						.append(table.getTableNumber()).toString());
				lblTable.setFont(lblTable.getFont().deriveFont(Font.BOLD,
						(float) 15.0));
				button.add(lblTable, BorderLayout.CENTER);

				JPanel paragonPanel = new JPanel();
				paragonPanel.setOpaque(false);

				List<WorkingBill> paragons = WorkingBill
						.getParagonsForTable(table.getTableNumber());
				paragonPanel.setLayout(new GridLayout(3,
						(paragons.size() + 2 + 1) / 3));

				ColorizedButton paragon = new ColorizedButton(Localization
						.getString("dialog.select_subtable.new_paragon"),
						button.getBackGroundColor());
				// This new-bill button, like the bill buttons below, has no listener; the cached
				// copy is for display only.
				paragonPanel.add(paragon);
				for (int j = 0; j < paragons.size(); j++) {
					WorkingBill bill = paragons.get(j);
					String userName = "???";
					if (bill.getUser() != null) {
						userName = bill.getUser().getName();
					}
					if (bill.getCustomer().getId() != null
							&& !bill.getCustomer().equals(
									ERPSingleton.getPos().getCustomer())) {

						paragon = new ColorizedButton(bill.getSubTable()
								+ " - " + bill.getTotalPrice().toString(2)
								+ "<br>" + userName + "<br>"
								+ bill.getCustomer().getName(), button
								.getBackGroundColor());
					} else {
						paragon = new ColorizedButton(bill.getSubTable()
								+ " - " + bill.getTotalPrice().toString(2)
								+ "<br>" + userName, button.getBackGroundColor());
					}
					paragonPanel.add(paragon);
				}
				button.add(paragonPanel, BorderLayout.EAST);
				// The renderer later returns this button, recoloured, instead of building a new
				// one.
				graphicItems.put(table, button);
			}
		} else {
			// With no restaurant setup either, both collections stay empty, while getSize still
			// asks the restaurant hash for its count.
			if (ERPSingleton.getConfig().getRestaurantSetup() != null) {
				for (int i = 0; i < ERPSingleton.getRestaurantHash()
						.getAllTableCount(); i++) {
					TableDefinition table = ERPSingleton.getRestaurantHash()
							.getAllTableAt(i);
					if (table == null) {
						break;
					}
					tables.add(table);
					System.out.println(new StringBuilder().append("Table ")
							.append(table.getTableNumber()).append(" - ")
							.append(new Date(System.currentTimeMillis()))
							.toString());

					ColorizedButton button = new ColorizedButton(Color.YELLOW);
					button.setPreferredSize(new Dimension(175, 100));
					button.setLayout(new BorderLayout());

					JLabel lblTable = new JLabel(new StringBuilder().append(" ")
							.append(table.getTableNumber()).toString());
					lblTable.setFont(lblTable.getFont().deriveFont(Font.BOLD,
							(float) 15.0));
					button.add(lblTable, BorderLayout.CENTER);

					JPanel paragonPanel = new JPanel();
					paragonPanel.setOpaque(false);

					List<WorkingBill> paragons = WorkingBill
							.getParagonsForTable(table.getTableNumber());
					paragonPanel.setLayout(new GridLayout(3, (paragons.size()
							+ 2 + 1) / 3));

					ColorizedButton paragon = new ColorizedButton(Localization
							.getString("dialog.select_subtable.new_paragon"),
							button.getBackGroundColor());
					paragonPanel.add(paragon);
					for (int j = 0; j < paragons.size(); j++) {
						WorkingBill bill = paragons.get(j);
						String userName = "???";
						if (bill.getUser() != null) {
							userName = bill.getUser().getName();
						}
						if (bill.getCustomer().getId() != null
								&& !bill.getCustomer().equals(
										ERPSingleton.getPos().getCustomer())) {

							paragon = new ColorizedButton(bill.getSubTable()
									+ " - " + bill.getTotalPrice().toString(2)
									+ "<br>" + userName + "<br>"
									+ bill.getCustomer().getName(), button
									.getBackGroundColor());
						} else {
							paragon = new ColorizedButton(bill.getSubTable()
									+ " - " + bill.getTotalPrice().toString(2)
									+ "<br>" + userName, button
									.getBackGroundColor());
						}
						paragonPanel.add(paragon);
					}
					button.add(paragonPanel, BorderLayout.EAST);
					graphicItems.put(table, button);
				}
			}

		}
		// The result depends only on whether a submit happened before the dialog closed.
		getDialog().setVisible(true);
		if (isSubmitted())
			return true;
		return false;
	}

	private SelectionDialog getDialog() {
		return (SelectionDialog) dialog;
	}

	/**
	 * @see sk.tallemex.ui.Controller#submitInvoke()
	 */
	@Override
	public void submitInvoke() {
		// Both are still null only when the user did not press a bill or new-bill button, so the
		// choice falls back to the list's selected row.
		if (getParagon() == null && getTable() == null) {
			int index = ((SelectionDialog) dialog).getSelectedItemIndex();
			// No row selected: it beeps and shows an error, then returns without calling the
			// parent submit.
			if (index < 0) {
				controller.beep(1);
				MsgUtils
						.error(
								Localization
										.getString("dialog.select_subtable.msg.must_select_table"),
								dialog);
				return;
			}
			TableDefinition tableDefinition;
			// Must read from the same source as getElementAt so the index points at the row the
			// user saw.
			if (ERPSingleton.getPegasCommunicationServer() == null) {
				tableDefinition = ERPSingleton.getRestaurantHash()
						.getAllTableAt(index);
			} else {
				tableDefinition = tables.get(index);
			}

			// A missing definition yields the empty string rather than null, which still counts as
			// a chosen table for getTable.
			if (tableDefinition == null) {
				selectedTable = "";
			} else {
				selectedTable = new StringBuilder().append(
						tableDefinition.getTableNumber()).toString();
			}
		}
		super.submitInvoke();
	}

	/**
	 * Vrati paragon.
	 * 
	 * @return {@link WorkingBill}
	 */
	public WorkingBill getParagon() {
		return selectedParagon;
	}

	/**
	 * Vrati cislo stola
	 * 
	 * @return {@link String}
	 */
	public String getTable() {
		return selectedTable;
	}

	/**
	 * Vrati zoznam paragonov pre dany stol.
	 * 
	 * @param tableNumber INT
	 * @return {@link List} ; {@link ParagonInfo}
	 */
	public List<ParagonInfo> getParagonsInfo(final int tableNumber) {
		// Converts the int to its decimal string form, the form the bill lookup takes.
		return WorkingBill.getParagonsForTableInfo(new StringBuilder().append(
				tableNumber).toString());
	}

	/**
	 * Paragon bol vybrany.
	 * 
	 * @param paragon {@link WorkingBill}
	 */
	private void paragonSelected(WorkingBill paragon) {
		// The table comes from the bill itself; since it is non-null, submitInvoke skips the index
		// lookup.
		selectedTable = paragon.getTable();
		selectedParagon = paragon;
		submitInvoke();

	}

	/**
	 * Na danom stole sa chce otvorit novy paragon.
	 * 
	 * @param tableNumber {@link String}
	 */
	private void newParagon(final String tableNumber) {
		// Clearing the bill here means any earlier bill choice is discarded in favour of a new
		// bill.
		selectedTable = tableNumber;
		selectedParagon = null;
		submitInvoke();
	}
	/**
	 * @see sk.tallemex.swing.MutableListModel#isCellEditable(int)
	 */
	public boolean isCellEditable(int index) {
		// Every row is reported as editable for the list editing of MutableListModel.
		return true;
	}

	/**
	 * @see sk.tallemex.swing.MutableListModel#setValueAt(java.lang.Object, int)
	 */
	public void setValueAt(Object value, int index) {
	}

	/**
	 * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
	 */
	public void addListDataListener(ListDataListener l) {
	}

	/**
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(int index) {
		// Reads the same source as runDialog filled, so rows match the cached buttons.
		if (ERPSingleton.getPegasCommunicationServer() == null) {
			return ERPSingleton.getRestaurantHash().getAllTableAt(index);
		} else {
			return tables.get(index);
		}
	}

	/**
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize() {
		if (ERPSingleton.getPegasCommunicationServer() == null) {
			return ERPSingleton.getRestaurantHash().getAllTableCount();
		} else {
			return tables.size();
		}
	}

	/**
	 * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
	 */
	public void removeListDataListener(ListDataListener l) {
	}

	/**
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
	 *      java.lang.Object, int, boolean, boolean)
	 */
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		final TableDefinition table = (TableDefinition) value;

		// Returns the shared cached button, so its colour is rewritten on every render call.
		ColorizedButton button = graphicItems.get(table);
		// Tables without a cached button, such as ones past a null entry or from an empty setup,
		// render as a blank label.
		if (button == null) {
			return new JLabel();
		}
		if (isSelected) {
			button.setBackGroundColor(Color.RED);
		} else {
			button.setBackGroundColor(Color.YELLOW);
		}
		return button;
	}
}
