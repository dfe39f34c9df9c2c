/*
 * Builds a Swing dialog of restaurant tables and records which table and paragon the user picks.
 * Each table gets a button holding a panel with a new-paragon button and one button per existing
 * paragon. Data comes from the Pegas communication server when ERPSingleton returns one; otherwise
 * it comes from the restaurant hash, if a restaurant setup is configured. runDialog resets the
 * selection, rebuilds tables, graphicTables and graphicItems, and passes the buttons to
 * SelectionDialog.showTables. Paragon buttons, the new-paragon button, an RFID read and
 * submitInvoke all write selectedTable and selectedParagonInfo, which callers read through
 * getTable and getParagonInfo.
 */
package sk.tallemex.pos.restaurant.controller;

import controller.CashController;

import general.ERPSingleton;

import helper.setup.restaurant.TableDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataListener;

import localization.Localization;

import sk.tallemex.pos.data.holder.ParagonInfo;
import sk.tallemex.pos.restaurant.view.SelectionDialog;
import sk.tallemex.rfidreader.RFIDEvent;
import sk.tallemex.swing.ColorizedButton;
import sk.tallemex.swing.MutableListModel;
import sk.tallemex.utils.MsgUtils;

public class RestaurantTableSelectionController extends AbstractRestaurantTableSelectionController
		implements MutableListModel, ListCellRenderer
{

	static Logger logger = Logger.getLogger( RestaurantTableSelectionController.class.toString() );
	/**
	 * Result of the current dialog run; runDialog resets both to null before any button or RFID
	 * read sets them.
	 */
	private String selectedTable = null;
	private ParagonInfo selectedParagonInfo = null;
	/**
	 * Filled only in Pegas mode; in that mode submitInvoke and getElementAt resolve list indexes
	 * against this list.
	 */
	private List<TableDefinition> tables = new ArrayList<TableDefinition>();
	/**
	 * Lets the renderer return the prebuilt button for a table value; lookup relies on
	 * TableDefinition's equals and hashCode, as HashMap does.
	 */
	private Map<TableDefinition, ColorizedButton> graphicItems = new HashMap<TableDefinition, ColorizedButton>();
	private List<ColorizedButton> graphicTables = new ArrayList<ColorizedButton>();
	/**
	 * Kept so an RFID read can hide the window.
	 */
	private JFrame frame;

	public RestaurantTableSelectionController( final JFrame frame, final CashController controller )
	{
		this.frame = frame;
		dialog = new SelectionDialog( frame, this );
	}

	/**
	 * Looks up the paragon for the scanned code, passing 1 as the second argument, from the server
	 * or else the hash. It then clears canceled and hides the frame; selectedTable keeps whatever
	 * value it had.
	 */
	@Override
	public void rfidReaded( RFIDEvent event )
	{

		MsgUtils.beep( 50000, 100 );
		MsgUtils.beep( 50000, 100 );
		if ( ERPSingleton.getPegasCommunicationServer() == null )
		{
			selectedParagonInfo = ERPSingleton.getRestaurantHash().getParagonInfo( event.getCode(), 1 );
		}
		else
		{
			selectedParagonInfo = ERPSingleton.getPegasCommunicationServer().getParagonInfo( event.getCode(), 1 );
		}

		canceled = false;

		frame.setVisible( false );
	}

	/**
	 * Returns isSubmitted() once showTables returns, after rebuilding every button from the
	 * current data source.
	 */
	@Override
	public boolean runDialog()
	{
		// Only rfidReaded in this class sets canceled to false.
		canceled = true;
		selectedParagonInfo = null;
		selectedTable = null;
		tables.clear();
		graphicTables.clear();
		graphicItems.clear();
		if ( ERPSingleton.getPegasCommunicationServer() != null )
		{
			tables = ERPSingleton.getPegasCommunicationServer().getAllTable();

			for ( int i = 0; i < tables.size(); i++ )
			{
				final TableDefinition table = tables.get( i );
				// A null entry stops the loop, so tables after it get no button.
				if ( table == null ) break;

				// Copied to a final local so the anonymous action can capture the index the dialog
				// later selects.
				final int tableIndex = i;

				ColorizedButton button = new ColorizedButton( Color.YELLOW );
				// Text is saved before setAction and restored after it, because Swing's setAction
				// copies the Action's name, which is unset here, into the button text.
				String bTitle = button.getText();
				button.setAction( new AbstractAction() {

					@Override
					public void actionPerformed( ActionEvent e )
					{
						getDialog().selectTable( tableIndex );
					}
				} );
				button.setText( bTitle );
				button.setBackground( Color.YELLOW );
				button.setLayout( new BorderLayout() );

				JLabel lblTable = new JLabel();
				if ( table.getTableDescription() == null )
				{
					// The HTML label puts the table number on the first line and the description,
					// if any, on the second.
					lblTable.setText( "<html>" + table.getTableNumber() + "<br>" );
				}
				else
				{
					lblTable.setText(
							"<html>" + table.getTableNumber() + "<br>" + table.getTableDescription() );
				}
				lblTable.setFont( lblTable.getFont().deriveFont( Font.BOLD, 15 ) );
				button.add( lblTable, BorderLayout.CENTER );

				JPanel paragonPanel = new JPanel();
				paragonPanel.setOpaque( false );
				ParagonInfo[] paragons = ERPSingleton.getPegasCommunicationServer()
						.getParagonsInfo( table.getTableNumber() );
				// Three rows; columns = (paragons + 3) / 3 leaves one cell for the new-paragon
				// button, e.g. 5 paragons give 8 / 3 = 2 columns for 6 cells, and 0 paragons give
				// 1 column.
				paragonPanel.setLayout(
						new GridLayout( 3, (paragons.length + 2 + 1) / 3 ) );

				// Created before the paragon loop, so it keeps the table's initial yellow even
				// when the table turns green.
				ColorizedButton paragon = new ColorizedButton( Localization.getString( "dialog.select_subtable.new_paragon" ),
						button.getBackGroundColor() );
				paragonPanel.add( paragon );
				bTitle = paragon.getText();
				paragon.setAction( new AbstractAction() {

					@Override
					public void actionPerformed( ActionEvent e )
					{
						newParagon( table.getTableNumber() );
					}
				} );
				paragon.setText( bTitle );
				for ( int j = 0; j < paragons.length; j++ )
				{
					// A table with at least one paragon turns green, and later paragon buttons
					// inherit that color.
					if ( j == 0 )
					{
						button.setBackGroundColor( Color.GREEN );
						button.setBackground( Color.GREEN );
					}
					final ParagonInfo info = paragons[j];
					String userName = ERPSingleton.getUserNames().get( info.getUserId() );
					if ( userName == null ) userName = "???";
					Color color = button.getBackGroundColor();
					// Gray marks a paragon owned by another POS and takes precedence; blue marks
					// one already opened; otherwise it takes the table's green.
					if ( info.getOwnerPos() != null && !info.getOwnerPos()
							.equals( ERPSingleton.getPos().getPosNumber() ) )
					{
						color = Color.GRAY;
					}
					else if ( ERPSingleton.getPegasCommunicationServer().isParagonOpened( info.getId() ) )
					{
						color = Color.BLUE;
					}
					String txt;
					// The customer line is appended only when the customer is non-empty.
					if ( info.getCustomer().equals( "" ) )
					{
						txt = info.getSubTable() + " - " + info.getTotalPrice().toString( 2 ) + "<br>" + userName;
					}
					else
					{
						txt = info.getSubTable() + " - " + info.getTotalPrice().toString( 2 ) + "<br>" + userName
								+ "<br>" + info.getCustomer();
					}
					paragon = new ColorizedButton( txt, color );
					bTitle = paragon.getText();
					paragon.setAction( new AbstractAction() {

						@Override
						public void actionPerformed( ActionEvent e )
						{
							System.out.println( "Info id:" + info.getId() );
							System.out.println( "Info ownerPos:" + info.getOwnerPos() );
							// The paragon's own table string becomes the selected table.
							paragonSelected( info.getTable(), info );
						}
					} );
					paragon.setText( bTitle );
					paragonPanel.add( paragon );
				}
				button.add( paragonPanel, BorderLayout.EAST );
				graphicTables.add( button );
				graphicItems.put( table, button );
			}
		}
		else if ( ERPSingleton.getConfig().getRestaurantSetup() != null )
		{
			// Mirrors the server branch but reads tables, paragon counts and paragons by index
			// from the restaurant hash. The tableIndex captured here matches getAllTableAt, which
			// submitInvoke uses.
			for ( int i = 0; i < ERPSingleton.getRestaurantHash().getAllTableCount(); i++ )
			{
				final TableDefinition table = ERPSingleton.getRestaurantHash().getAllTableAt( i );
				if ( table == null ) break;

				final int tableIndex = i;
				ColorizedButton button = new ColorizedButton( Color.YELLOW );
				String bTitle = button.getText();
				button.setAction( new AbstractAction() {

					@Override
					public void actionPerformed( ActionEvent e )
					{
						getDialog().selectTable( tableIndex );
					}
				} );
				button.setText( bTitle );
				button.setBackground( Color.YELLOW );
				button.setLayout( new BorderLayout() );

				JLabel lblTable = new JLabel();
				if ( table.getTableDescription() == null )
				{
					lblTable.setText( "<html>" + table.getTableNumber() + "<br>" );
				}
				else
				{
					lblTable.setText(
							"<html>" + table.getTableNumber() + "<br>" + table.getTableDescription() );
				}
				lblTable.setFont( lblTable.getFont().deriveFont( Font.BOLD, 15 ) );
				button.add( lblTable, BorderLayout.CENTER );

				JPanel paragonPanel = new JPanel();
				paragonPanel.setOpaque( false );
				// Same column formula as the server branch, using the hash's paragon count.
				paragonPanel.setLayout(
						new GridLayout( 3, (ERPSingleton.getRestaurantHash().getParagonCount(
								table.getTableNumber() ) + 2 + 1) / 3 ) );

				ColorizedButton paragon = new ColorizedButton( Localization.getString( "dialog.select_subtable.new_paragon" ),
						button.getBackGroundColor() );
				paragonPanel.add( paragon );
				bTitle = paragon.getText();
				paragon.setAction( new AbstractAction() {

					@Override
					public void actionPerformed( ActionEvent e )
					{
						newParagon( table.getTableNumber() );
					}
				} );
				paragon.setText( bTitle );
				for ( int j = 0; j < ERPSingleton.getRestaurantHash().getParagonCount( table.getTableNumber() ); j++ )
				{
					if ( j == 0 )
					{
						button.setBackGroundColor( Color.GREEN );
						button.setBackground( Color.GREEN );
					}
					final ParagonInfo info = ERPSingleton.getRestaurantHash()
							.getParagonInfo( table.getTableNumber(), j );
					String userName = ERPSingleton.getUserNames().get( info.getUserId() );
					if ( userName == null ) userName = "???";
					Color color = button.getBackGroundColor();
					if ( info.getOwnerPos() != null && !info.getOwnerPos()
							.equals( ERPSingleton.getPos().getPosNumber() ) )
					{
						color = Color.GRAY;
					}
					else if ( ERPSingleton.getRestaurantHash().isBillOpened( info.getId() ) )
					{
						color = Color.BLUE;
					}
					String txt;
					if ( info.getCustomer().equals( "" ) )
					{
						txt = info.getSubTable() + " - " + info.getTotalPrice().toString( 2 ) + "<br>" + userName;
					}
					else
					{
						txt = info.getSubTable() + " - " + info.getTotalPrice().toString( 2 ) + "<br>" + userName
								+ "<br>" + info.getCustomer();
					}
					paragon = new ColorizedButton( txt, color );
					bTitle = paragon.getText();
					paragon.setAction( new AbstractAction() {

						@Override
						public void actionPerformed( ActionEvent e )
						{
							System.out.println( "Info id:" + info.getId() );
							System.out.println( "Info ownerPos:" + info.getOwnerPos() );
							paragonSelected( info.getTable(), info );
						}
					} );
					paragon.setText( bTitle );
					paragonPanel.add( paragon );
				}
				button.add( paragonPanel, BorderLayout.EAST );
				graphicTables.add( button );
				graphicItems.put( table, button );
			}
		}
		getDialog().showTables( graphicTables );
		if ( isSubmitted() )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private SelectionDialog getDialog()
	{
		return (SelectionDialog) dialog;
	}

	@Override
	public void submitInvoke()
	{

		// Runs its own logic only when no button or RFID read has already set a selection; it then
		// falls back to the row selected in the dialog's list.
		if ( getParagonInfo() == null && getTable() == null )
		{

			int index = getDialog().getSelectedItemIndex();
			// A negative index means no row is selected: an error is shown and nothing is
			// submitted.
			if ( index < 0 )
			{
				MsgUtils.error(
						Localization.getString( "dialog.select_subtable.msg.must_select_table" ),
						dialog );
				return;
			}

			TableDefinition tableDefinition;
			// Chooses the source as getElementAt does, so the index maps to the same table the
			// list showed.
			if ( ERPSingleton.getPegasCommunicationServer() == null )
			{
				tableDefinition = ERPSingleton.getRestaurantHash().getAllTableAt( index );
			}
			else
			{
				tableDefinition = tables.get( index );
			}

			if ( tableDefinition == null )
			{
				// A null table yields an empty string, so getTable is non-null after a list
				// selection.
				selectedTable = "";
			}
			else
			{
				selectedTable = tableDefinition.getTableNumber() + "";
			}
		}

		super.submitInvoke();

	}

	@Override
	public ParagonInfo getParagonInfo()
	{
		return selectedParagonInfo;
	}

	@Override
	public String getTable()
	{
		return selectedTable;
	}

	/**
	 * State is set before submitInvoke so its fallback branch is skipped and this paragon is kept.
	 */
	private void paragonSelected( String table, ParagonInfo info )
	{
		selectedTable = table;
		selectedParagonInfo = info;
		submitInvoke();
	}

	/**
	 * A table with a null paragon tells the caller to start a new paragon on that table.
	 */
	private void newParagon( String tableNumber )
	{
		selectedTable = tableNumber;
		selectedParagonInfo = null;
		submitInvoke();
	}

	/** --------- MUTABLE LIST MODEL METHODS ---------------- */
	public boolean isCellEditable( int index ) { return true; }

	/**
	 * Edits are ignored.
	 */
	public void setValueAt( Object value, int index ) { }

	/**
	 * Listeners are not kept, so this model fires no change events; runDialog rebuilds the buttons
	 * instead.
	 */
	public void addListDataListener( ListDataListener l ) { }

	@Override
	public Object getElementAt( int index )
	{
		if ( ERPSingleton.getPegasCommunicationServer() == null )
		{
			return ERPSingleton.getRestaurantHash().getAllTableAt( index );
		}
		else
		{
			return tables.get( index );
		}
	}

	@Override
	public int getSize()
	{
		// In hash mode the count comes live from the hash, not from tables, which stays empty.
		if ( ERPSingleton.getPegasCommunicationServer() == null )
		{
			return ERPSingleton.getRestaurantHash().getAllTableCount();
		}
		else
		{
			return tables.size();
		}
	}

	public void removeListDataListener( ListDataListener l )
	{

	}

	/** --------- LIST CELL RENDERER METHODS ---------------- */
	@Override
	public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus )
	{
		// The value must be a TableDefinition that runDialog built a button for; the prebuilt
		// button itself is returned as the cell.
		TableDefinition table = (TableDefinition) value;
		ColorizedButton button = graphicItems.get( table );

		if ( isSelected )
		{
			// A selected row shows red through the button's own color.
			button.setBackGroundColor( Color.RED );
		}
		else
		{
			// Restores the yellow or green that runDialog set through setBackground, undoing the
			// red once the row is no longer selected.
			button.setBackGroundColor( button.getBackground() );
		}
		return button;
	}

}
