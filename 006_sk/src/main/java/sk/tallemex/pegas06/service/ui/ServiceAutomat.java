/*
 * Loads device settings from a tab-separated file into a table, finds the row whose serial number
 * matches the connected device, writes that row's settings to the device, fiscalizes it, and
 * prints a service report. The shared state is the row array `data`, the parallel `state` array
 * and `selectedIndex`, the model row of the matched device. Import replaces the rows, and the find
 * action sets `selectedIndex`. The set-value and fiscalization actions run only when a row is
 * selected, each as a progress task handed to the controller. Each action that changes a row fires
 * a table update so the state column and the row highlight are repainted.
 */
package sk.tallemex.pegas06.service.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;

import sk.tallemex.pegas06.service.ProgressBarTask;
import sk.tallemex.pegas06.service.ProgressBarTaskListener;
import sk.tallemex.pegas06.service.ServiceBean;
import sk.tallemex.pegas06.service.ServiceController;
import sk.tallemex.pegas06.service.old.Localization;
import sk.tallemex.pegas06.service.old.ServicePayment;
import sk.tallemex.utils.MsgUtils;

public class ServiceAutomat extends JPanel implements ComponentListener,ActionListener,FocusListener
{
	/**
	 * Per-row progress values kept in `state` and shown as text in table column 0. A freshly
	 * imported row starts at STATE_NONE, and the find, set-value and fiscalization actions raise
	 * it to 1, 2 and 3.
	 */
	private static final int STATE_NONE= 0;
	private static final int STATE_LOADED= 1;
	private static final int STATE_INITIALIZED= 2;
	private static final int STATE_FISCALIZED= 3;
	
	/**
	 * Table column numbers, where column 0 is the state column. Each data cell therefore sits at
	 * index constant - 1 in a row of `data`, so SN (12) reads `data[row][11]`.
	 */
	private static final int STATE= 0;
	private static final int HEADER_1= 1;
	private static final int HEADER_2= 2;
	private static final int HEADER_3= 3;
	private static final int HEADER_4= 4;
	private static final int HEADER_5= 5;
	private static final int HEADER_6= 6;
	private static final int ADDITIONAL_HEADER= 7;
	private static final int ADDITIONAL_FOOTER= 8;
	private static final int DKP= 9;
	private static final int ICO= 10;
	private static final int DIC= 11;
	private static final int SN= 12;
	private static final int KURZ= 13;
	private static final int DPH_A= 14;
	private static final int DPH_B= 15;
	private static final int DPH_C= 16;
	private static final int DPH_D= 17;
	private static final int DPH_E= 18;
	private static final int NEPLATCA_DPH= 19;
	private static final int KONTROLUJ_MEDZISUCET= 20;
	private static final int PRIMARNA_MENA_EURO= 21;
	private static final int CIAROVY_KOD= 22;
	private static final int MANUALNY_VYSTUP_NA_DIPLAY= 23;
	private static final int BEZ_OREZU= 24;
	private static final int SAFE_MODE= 25;
	private static final int PLATIDLO_1_MIN= 26;
	private static final int PLATIDLO_1_PREPLAT= 27;
	private static final int PLATIDLO_2_MIN= 28;
	private static final int PLATIDLO_2_PREPLAT= 29;
	private static final int PLATIDLO_3_MIN= 30;
	private static final int PLATIDLO_3_PREPLAT= 31;
	private static final int PLATIDLO_4_MIN= 32;
	private static final int PLATIDLO_4_PREPLAT= 33;
	private static final int PLATIDLO_16_MIN= 34;
	private static final int PLATIDLO_16_PREPLAT= 35;
	private static final int PLATIDLO_5_MIN= 36;
	private static final int PLATIDLO_5_PREPLAT= 37;
	private static final int PLATIDLO_6_MIN= 38;
	private static final int PLATIDLO_6_PREPLAT= 39;
	private static final int PLATIDLO_7_MIN= 40;
	private static final int PLATIDLO_7_PREPLAT= 41;
	private static final int PLATIDLO_8_MIN= 42;
	private static final int PLATIDLO_8_PREPLAT= 43;
	
	
	
	
	/**
	 * The controller must be set before `initComponents`, because the table highlighter and every
	 * action read it.
	 */
	public ServiceAutomat(ServiceController controller)
	{
		this.controller= controller;
		initComponents();
	}
	
	/**
	 * Builds the table and the five buttons. All buttons start disabled and stay so until
	 * `enableFields` is called.
	 */
	private void initComponents()
	{
		addComponentListener(this);
		// Two layout columns: the table grows and the buttons keep their preferred width. There
		// are six rows: five button rows at preferred height and a last row that takes the
		// remaining height.
		setLayout(new MigLayout("","[grow,fill][pref!]","[pref!][pref!][pref!][pref!][pref!][grow,fill]"));
		
		JScrollPane scroll= new JScrollPane(table);
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// With auto-resize off, the 44 columns keep their own widths, and the horizontal scroll
		// bar appears when they are wider than the panel.
		table.setAutoResizeMode(JXTable.AUTO_RESIZE_OFF);
		table.setModel(dataModel);

		table.setHighlighters(
				new AbstractHighlighter()
				{
					protected Component doHighlight(Component component,ComponentAdapter adapter)
					{
						// selectedIndex is a model row, so the view row is converted to a model row
						// to keep the highlight on the right device after sorting. The yellow background
						// is skipped on selected rows so the selection colour stays visible.
						if (table.convertRowIndexToModel(adapter.row) == selectedIndex)
						{
							if (!adapter.isSelected()) component.setBackground(Color.YELLOW);

							// Red text is set even on a selected row, so the matched device stays
							// recognisable while the selection background is shown.
							component.setForeground(Color.RED);
							return component;
						}
						else return component;
					}
				});
		
		// The table spans one column and all six rows, so each button, added with "wrap", stacks
		// in its own row at the right.
		add(scroll,"span 1 6, grow");

		btnImport.setEnabled(false);
		btnImport.addActionListener(this);
		add(btnImport,"grow, wrap");

		btnFindFM.setEnabled(false);
		btnFindFM.addActionListener(this);
		add(btnFindFM,"grow, wrap");

		btnSetValue.addActionListener(this);
		btnSetValue.setEnabled(false);
		add(btnSetValue,"grow, wrap");

		btnServiceReport.addActionListener(this);
		btnServiceReport.setEnabled(false);
		add(btnServiceReport,"grow, wrap");

		btnFiscalization.addActionListener(this);
		btnFiscalization.setEnabled(false);
		add(btnFiscalization,"grow, wrap");
	}

	public void refreshData()
	{
		ServiceBean bean= controller.getBean();
	}

	/**
	 * Import and find are always enabled. Set-value, service report and fiscalization are enabled
	 * only when the controller reports both a connection and admin rights.
	 */
	public void enableFields()
	{
		btnImport.setEnabled(true);
		btnFindFM.setEnabled(true);
		btnSetValue.setEnabled(false);
		btnServiceReport.setEnabled(false);
		btnFiscalization.setEnabled(false);

		if (controller.isConnected() && controller.isAdmin())
		{
			btnImport.setEnabled(true);
			btnFindFM.setEnabled(true);
			btnSetValue.setEnabled(true);
			btnServiceReport.setEnabled(true);
			btnFiscalization.setEnabled(true);
		}
	}
	
	public void installFm(final ServiceBean bean,final ProgressBarTaskListener listener)
	{

	}

	/**
	 * Dispatches on the button that fired. All branches share the bean fetched here, but only the
	 * set-value branch reads payments from it.
	 */
	public void actionPerformed(ActionEvent event)
	{
		final ServiceBean bean= controller.getBean();

		if (event.getSource() == btnImport)
		{
			// A null path means no file was chosen, and nothing is changed.
			String file= controller.selectFilePath();

			if (file != null)
			{
				List<String[]> lData= new ArrayList<String[]>();

				try
				{
					BufferedReader input= new BufferedReader(new FileReader(file));
					try
					{
						String line= null;
						int row= 0;

						while ((line= input.readLine()) != null)
						{
							// The counter increases before the checks, so the first three physical
							// lines are always skipped, even if they are blank. Blank lines after
							// them are dropped and do not become table rows.
							row++;

							if (row <= 3) continue;
							if (line.trim().equals("")) continue;
							
							// padding ensures every split row has all columns
							line= line + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tx";

							// `String.split` drops trailing empty strings, and the final non-empty
							// "x" token prevents that. A line such as "A\tB" then gives "A", "B",
							// a run of empty cells and "x", so later columns read "" instead of
							// going out of bounds. Cells beyond index 42 are never shown or read.
							lData.add(line.split("\t"));
						}
					}
					finally
					{
						input.close();
					}
				}
				catch (Exception e)
				{
					// After a read error the message is shown, and the rows read before the
					// failure still replace the table below.
					MsgUtils.error(e.getMessage(),this);
				}

				// Rows and states are rebuilt under the lock that the table model's `getValueAt`
				// also takes.
				synchronized (data)
				{
					// Any previous match is cleared, because its index referred to the old rows.
					selectedIndex= -1;
					state= new int[lData.size()];
					data= new String[lData.size()][];

					for (int i= 0;i < lData.size();i++)
					{
						data[i]= lData.get(i);
						state[i]= STATE_NONE;
					}
				}
				
				// The whole table is refreshed because the row count may have changed.
				dataModel.fireTableDataChanged();
			}
		}
		else if (event.getSource() == btnFindFM)
		{
			// The serial number is read from the bean after `initFm` and compared with column SN
			// of each row. The first equal row wins, and duplicates further down are ignored.
			controller.initFm();
			
			String sn= bean.getSerialNumber();
			// The previous match is remembered so its row can be repainted without the highlight
			// once the new match is set.
			int lastIndex= selectedIndex;
			
			synchronized (data)
			{
				selectedIndex= -1;
				
				for (int i= 0;i < data.length;i++)
				{
					if (data[i][SN - 1].equals(sn))
					{
						selectedIndex= i;
						// Only the found row is marked loaded. A row matched earlier keeps its old
						// state.
						state[i]= STATE_LOADED;
						break;
					}
				}
			}
			
			// Both rows are repainted when they are the same: a repeated find on the same device
			// fires two updates of one row.
			if (lastIndex != -1)
				dataModel.fireTableRowsUpdated(lastIndex,lastIndex);
				
			if (selectedIndex != -1)
				dataModel.fireTableRowsUpdated(selectedIndex,selectedIndex);
		}
		else if (event.getSource() == btnSetValue)
		{
			// Without a matched row the button does nothing.
			if (selectedIndex != -1)
			{
				// The task reads `selectedIndex` when it runs, not when the button was pressed, so
				// the selected row must not change while it works.
				ProgressBarTask task= new ProgressBarTask()
				{
					public void startTask(ProgressBarTaskListener listener)
					{
						String message= Localization.getString("service.message.working") + " ...";

						listener.progressChanged(message);
						// The communication listener is pointed at this task's progress listener,
						// with the block counter reset and the working message set, before any
						// device call uses it.
						controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
						controller.getFmCommunicationListener().setBlockNumber(0,0);
						controller.getFmCommunicationListener().setMessage(message);
	
						// Steps run in a fixed order and each runs only if every earlier one
						// returned true. The first failure skips the rest, and the controller's
						// last error is shown at the end.
						boolean okStatus= true;
						try
						{
							if (okStatus)
							{
								// Parameters 0 to 6 are on/off flags. A cell equal to "ON" in any
								// letter case gives true, and anything else, including an empty
								// cell, gives false. For example, "on" in NEPLATCA_DPH sends
								// `setParameter(0, true, …)`.
								if (data[selectedIndex][NEPLATCA_DPH-1].equalsIgnoreCase("ON"))
									okStatus= controller.setParameter(0,true,controller.getFmCommunicationListener());
								else
									okStatus= controller.setParameter(0,false,controller.getFmCommunicationListener());
							}
							
							if (okStatus)
							{
								if (data[selectedIndex][KONTROLUJ_MEDZISUCET-1].equalsIgnoreCase("ON"))
									okStatus= controller.setParameter(1,true,controller.getFmCommunicationListener());
								else
									okStatus= controller.setParameter(1,false,controller.getFmCommunicationListener());
							}
							
							if (okStatus)
							{
								if (data[selectedIndex][PRIMARNA_MENA_EURO-1].equalsIgnoreCase("ON"))
									okStatus= controller.setParameter(2,true,controller.getFmCommunicationListener());
								else
									okStatus= controller.setParameter(2,false,controller.getFmCommunicationListener());
							}
		
							if (okStatus)
							{
								if (data[selectedIndex][CIAROVY_KOD-1].equalsIgnoreCase("ON"))
									okStatus= controller.setParameter(3,true,controller.getFmCommunicationListener());
								else
									okStatus= controller.setParameter(3,false,controller.getFmCommunicationListener());
							}
	
							if (okStatus)
							{
								if (data[selectedIndex][MANUALNY_VYSTUP_NA_DIPLAY-1].equalsIgnoreCase("ON"))
									okStatus= controller.setParameter(4,true,controller.getFmCommunicationListener());
								else
									okStatus= controller.setParameter(4,false,controller.getFmCommunicationListener());
							}
	
							if (okStatus)
							{
								if (data[selectedIndex][BEZ_OREZU-1].equalsIgnoreCase("ON"))
									okStatus= controller.setParameter(5,true,controller.getFmCommunicationListener());
								else
									okStatus= controller.setParameter(5,false,controller.getFmCommunicationListener());
							}
	
							if (okStatus)
							{
								if (data[selectedIndex][SAFE_MODE-1].equalsIgnoreCase("ON"))
									okStatus= controller.setParameter(6,true,controller.getFmCommunicationListener());
								else
									okStatus= controller.setParameter(6,false,controller.getFmCommunicationListener());
							}
								
							// The six header lines go in one call, with "_" passed as the seventh
							// argument.
							if (okStatus)
								okStatus= controller.setHeader(data[selectedIndex][HEADER_1-1],data[selectedIndex][HEADER_2-1],data[selectedIndex][HEADER_3-1],data[selectedIndex][HEADER_4-1],data[selectedIndex][HEADER_5-1],data[selectedIndex][HEADER_6-1],"_",controller.getFmCommunicationListener());
								
							if (okStatus)
								okStatus= controller.setAdditionalHeader(data[selectedIndex][ADDITIONAL_HEADER-1],controller.getFmCommunicationListener());
							
							if (okStatus)
								okStatus= controller.setAdditionalFooter(data[selectedIndex][ADDITIONAL_FOOTER-1],controller.getFmCommunicationListener());
							
							if (okStatus)
								okStatus= controller.setDkp(data[selectedIndex][DKP-1],controller.getFmCommunicationListener());

							if (okStatus)
								okStatus= controller.setIco(data[selectedIndex][ICO-1],controller.getFmCommunicationListener());

							if (okStatus)
								okStatus= controller.setDic(data[selectedIndex][DIC-1],controller.getFmCommunicationListener());
							
							// The KURZ column value is passed to `setEuro`.
							if (okStatus)
								okStatus= controller.setEuro(data[selectedIndex][KURZ-1],controller.getFmCommunicationListener());

							if (okStatus)
							{
								// An empty VAT cell sends rate A with the flag false, and any
								// other text sends it with the flag true. Rates B to E follow the
								// same rule.
								if (data[selectedIndex][DPH_A-1].equals(""))
									okStatus= controller.setVat('A',data[selectedIndex][DPH_A-1],false,controller.getFmCommunicationListener());
								else
									okStatus= controller.setVat('A',data[selectedIndex][DPH_A-1],true,controller.getFmCommunicationListener());
							}
								
							if (okStatus)
							{
								if (data[selectedIndex][DPH_B-1].equals(""))
									okStatus= controller.setVat('B',data[selectedIndex][DPH_B-1],false,controller.getFmCommunicationListener());
								else
									okStatus= controller.setVat('B',data[selectedIndex][DPH_B-1],true,controller.getFmCommunicationListener());
							}
	
							if (okStatus)
							{
								if (data[selectedIndex][DPH_C-1].equals(""))
									okStatus= controller.setVat('C',data[selectedIndex][DPH_C-1],false,controller.getFmCommunicationListener());
								else
									okStatus= controller.setVat('C',data[selectedIndex][DPH_C-1],true,controller.getFmCommunicationListener());
							}
	
							if (okStatus)
							{
								if (data[selectedIndex][DPH_D-1].equals(""))
									okStatus= controller.setVat('D',data[selectedIndex][DPH_D-1],false,controller.getFmCommunicationListener());
								else
									okStatus= controller.setVat('D',data[selectedIndex][DPH_D-1],true,controller.getFmCommunicationListener());
							}
	
							if (okStatus)
							{
								if (data[selectedIndex][DPH_E-1].equals(""))
									okStatus= controller.setVat('E',data[selectedIndex][DPH_E-1],false,controller.getFmCommunicationListener());
								else
									okStatus= controller.setVat('E',data[selectedIndex][DPH_E-1],true,controller.getFmCommunicationListener());
							}
									
							if (okStatus)
							{
								// The payment objects come from the bean and are changed in place.
								// `setPayments` then sends them, taking no payment list as an
								// argument.
								List<ServicePayment> payments= bean.getPayments();
								
								for (int i= 0;i < payments.size();i++)
								{
									ServicePayment payment= payments.get(i);
									
									// Payment codes 1 to 8 and 0x10 each read their own minimum
									// and overpay columns. Any other code is left unchanged but is
									// still sent.
									switch (payment.getPaymentCode())
									{
										case 0x01:
											// The minimum text is parsed into a number and stored
											// as a float. If parsing throws, the exception skips
											// the rest of the steps and its message is shown by
											// the catch below.
											sk.tallemex.math.Number minCoin= new sk.tallemex.math.Number(data[selectedIndex][PLATIDLO_1_MIN-1]);
											payment.setMinCoin(minCoin.floatValue());
											
											if (data[selectedIndex][PLATIDLO_1_PREPLAT-1].equalsIgnoreCase("ON"))
												payment.setOverpay(true);
											else
												payment.setOverpay(false);
											
											break;

										case 0x02:
											minCoin= new sk.tallemex.math.Number(data[selectedIndex][PLATIDLO_2_MIN-1]);
											payment.setMinCoin(minCoin.floatValue());
											
											if (data[selectedIndex][PLATIDLO_2_PREPLAT-1].equalsIgnoreCase("ON"))
												payment.setOverpay(true);
											else
												payment.setOverpay(false);
											
											break;

										case 0x03:
											minCoin= new sk.tallemex.math.Number(data[selectedIndex][PLATIDLO_3_MIN-1]);
											payment.setMinCoin(minCoin.floatValue());
											
											if (data[selectedIndex][PLATIDLO_3_PREPLAT-1].equalsIgnoreCase("ON"))
												payment.setOverpay(true);
											else
												payment.setOverpay(false);
											
											break;

										case 0x04:
											minCoin= new sk.tallemex.math.Number(data[selectedIndex][PLATIDLO_4_MIN-1]);
											payment.setMinCoin(minCoin.floatValue());
											
											if (data[selectedIndex][PLATIDLO_4_PREPLAT-1].equalsIgnoreCase("ON"))
												payment.setOverpay(true);
											else
												payment.setOverpay(false);
											
											break;

										case 0x05:
											minCoin= new sk.tallemex.math.Number(data[selectedIndex][PLATIDLO_5_MIN-1]);
											payment.setMinCoin(minCoin.floatValue());
											
											if (data[selectedIndex][PLATIDLO_5_PREPLAT-1].equalsIgnoreCase("ON"))
												payment.setOverpay(true);
											else
												payment.setOverpay(false);
											
											break;

										case 0x06:
											minCoin= new sk.tallemex.math.Number(data[selectedIndex][PLATIDLO_6_MIN-1]);
											payment.setMinCoin(minCoin.floatValue());
											
											if (data[selectedIndex][PLATIDLO_6_PREPLAT-1].equalsIgnoreCase("ON"))
												payment.setOverpay(true);
											else
												payment.setOverpay(false);
											
											break;

										case 0x07:
											minCoin= new sk.tallemex.math.Number(data[selectedIndex][PLATIDLO_7_MIN-1]);
											payment.setMinCoin(minCoin.floatValue());
											
											if (data[selectedIndex][PLATIDLO_7_PREPLAT-1].equalsIgnoreCase("ON"))
												payment.setOverpay(true);
											else
												payment.setOverpay(false);
											
											break;

										case 0x08:
											minCoin= new sk.tallemex.math.Number(data[selectedIndex][PLATIDLO_8_MIN-1]);
											payment.setMinCoin(minCoin.floatValue());
											
											if (data[selectedIndex][PLATIDLO_8_PREPLAT-1].equalsIgnoreCase("ON"))
												payment.setOverpay(true);
											else
												payment.setOverpay(false);
											
											break;

										// Code 0x10 reads columns 34 and 35, which sit between
										// those of payments 4 and 5.
										case 0x10:
											minCoin= new sk.tallemex.math.Number(data[selectedIndex][PLATIDLO_16_MIN-1]);
											payment.setMinCoin(minCoin.floatValue());
											
											if (data[selectedIndex][PLATIDLO_16_PREPLAT-1].equalsIgnoreCase("ON"))
												payment.setOverpay(true);
											else
												payment.setOverpay(false);
											
											break;
									}
								}
								
								okStatus= controller.setPayments(controller.getFmCommunicationListener());
							}
	
							// Only a run in which every step succeeded marks the row initialized.
							if (okStatus)
							{
								state[selectedIndex]= STATE_INITIALIZED;
								dataModel.fireTableRowsUpdated(selectedIndex,selectedIndex);
							}
							else
							{
								MsgUtils.error(controller.getLastError(),ServiceAutomat.this);
							}
						}
						catch (Exception e)
						{
							// An exception thrown by any step ends the chain early, but
							// `progressEnded` below is still reached.
							MsgUtils.error(e.getMessage(),ServiceAutomat.this);
						}
	
						// This closes the progress display for both the success path and the
						// failure paths caught above.
						listener.progressEnded();
					}
				};

				// The status is reloaded right after the task is handed to the controller.
				controller.runTask(task);
				controller.reloadStatus();
			}
		}
		else if (event.getSource() == btnFiscalization)
		{
			if (selectedIndex != -1)
			{
				// Fiscalization sends no row data and uses the selected row only to record the
				// result.
				ProgressBarTask task= new ProgressBarTask()
				{
					public void startTask(ProgressBarTaskListener listener)
					{
						String message= Localization.getString("service.message.working") + " ...";

						listener.progressChanged(message);
						controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
						controller.getFmCommunicationListener().setBlockNumber(0,0);
						controller.getFmCommunicationListener().setMessage(message);
	
						// An empty string is passed as the first argument. On success the row
						// becomes fiscalized, whatever its earlier state.
						if (controller.fiscalization("",controller.getFmCommunicationListener()))
						{
							state[selectedIndex]= STATE_FISCALIZED;
							dataModel.fireTableRowsUpdated(selectedIndex,selectedIndex);
						}
						else
						{
							MsgUtils.error(controller.getLastError(),ServiceAutomat.this);
						}
	
						listener.progressEnded();
					}
				};
				
				controller.runTask(task);
				controller.reloadStatus();
			}
		}
		else if (event.getSource() == btnServiceReport)
		{
			// The report needs no selected row and changes no row state.
			ProgressBarTask task= new ProgressBarTask()
			{
				public void startTask(ProgressBarTaskListener listener)
				{
					String message= Localization.getString("service.message.working") + " ...";

					listener.progressChanged(message);
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					controller.getFmCommunicationListener().setBlockNumber(0,0);
					controller.getFmCommunicationListener().setMessage(message);

					// The report is requested with type 'X' and the value 5, and only a failure is
					// reported to the user.
					if (!controller.printReport('X',5,controller.getFmCommunicationListener()))
					{
						MsgUtils.error(controller.getLastError(),ServiceAutomat.this);
					}

					listener.progressEnded();
				}
			};
			
			controller.runTask(task);
			controller.reloadStatus();
		}
	}

	/**
	 * The panel registers itself for component events in `initComponents`, but move, resize, show
	 * and hide need no response.
	 */
	public void componentMoved(ComponentEvent arg0)
	{
	}

	public void componentResized(ComponentEvent arg0)
	{
	}

	public void componentShown(ComponentEvent arg0)
	{
	}

	public void componentHidden(ComponentEvent arg0)
	{
	}
	
	public void focusGained(FocusEvent event)
	{
	}
	
	public void focusLost(FocusEvent event)
	{
		ServiceBean bean= controller.getBean();
	}
	
	/**
	 * This is a model row index into `data`, or -1 when no device is matched. It is set only by
	 * the find action and cleared by import.
	 */
	private int selectedIndex= -1;
	private ServiceController controller;
	private JXTable table= new JXTable();
	private JButton btnImport= new JButton(Localization.getString("service.action.automat_source_file"));
	private JButton btnFindFM= new JButton(Localization.getString("service.action.automat_find_fm"));
	private JButton btnSetValue= new JButton(Localization.getString("service.action.automat_set_value"));
	private JButton btnServiceReport= new JButton(Localization.getString("service.action.automat_service_report"));
	private JButton btnFiscalization= new JButton(Localization.getString("service.action.automat_fiscalization"));

	/**
	 * One array of cells per imported row. The empty initial array gives a table with no rows.
	 */
	private String[][] data= new String[0][];
	/**
	 * Parallel to `data`: `state[i]` holds the STATE_ value of row i, and both arrays are replaced
	 * together on import.
	 */
	private int[] state= new int[0];
	
	/**
	 * This read-only model serves rows straight from `data` and `state` instead of storing them,
	 * so the arrays must be changed before the matching fire call.
	 */
	private DefaultTableModel dataModel= new DefaultTableModel()
	{
		public Class<?> getColumnClass(int column)
		{
			return String.class;
		}

		public int getColumnCount()
		{
			// There are 44 columns: the state column plus 43 file columns, indexes 0 to 42 of each
			// row.
			return 44;
		}

		// Names follow the column constants in order, including the payment 16 pair placed before
		// payment 5. Any other column is named "".
		public String getColumnName(int column)
		{
			switch (column)
			{
				case 0: return Localization.getString("service.header.automat.state");
				case 1: return Localization.getString("service.header.automat.header_1");
				case 2: return Localization.getString("service.header.automat.header_2");
				case 3: return Localization.getString("service.header.automat.header_3");
				case 4: return Localization.getString("service.header.automat.header_4");
				case 5: return Localization.getString("service.header.automat.header_5");
				case 6: return Localization.getString("service.header.automat.header_6");
				case 7: return Localization.getString("service.header.automat.additional_header");
				case 8: return Localization.getString("service.header.automat.additional_footer");
				case 9: return Localization.getString("service.header.automat.dkp");
				case 10: return Localization.getString("service.header.automat.ico");
				case 11: return Localization.getString("service.header.automat.dic");
				case 12: return Localization.getString("service.header.automat.sn");
				case 13: return Localization.getString("service.header.automat.exchange_rate");
				case 14: return Localization.getString("service.header.automat.vat_a");
				case 15: return Localization.getString("service.header.automat.vat_b");
				case 16: return Localization.getString("service.header.automat.vat_c");
				case 17: return Localization.getString("service.header.automat.vat_d");
				case 18: return Localization.getString("service.header.automat.vat_e");
				case 19: return Localization.getString("service.header.automat.not_vat_payer");
				case 20: return Localization.getString("service.header.automat.controll_subtotal");
				case 21: return Localization.getString("service.header.automat.euro");
				case 22: return Localization.getString("service.header.automat.bar_code");
				case 23: return Localization.getString("service.header.automat.display_output");
				case 24: return Localization.getString("service.header.automat.no_autocut");
				case 25: return Localization.getString("service.header.automat.safe_mode");
				case 26: return Localization.getString("service.header.automat.payment_1_min");
				case 27: return Localization.getString("service.header.automat.payment_1_overpay");
				case 28: return Localization.getString("service.header.automat.payment_2_min");
				case 29: return Localization.getString("service.header.automat.payment_2_overpay");
				case 30: return Localization.getString("service.header.automat.payment_3_min");
				case 31: return Localization.getString("service.header.automat.payment_3_overpay");
				case 32: return Localization.getString("service.header.automat.payment_4_min");
				case 33: return Localization.getString("service.header.automat.payment_4_overpay");
				case 34: return Localization.getString("service.header.automat.payment_16_min");
				case 35: return Localization.getString("service.header.automat.payment_16_overpay");
				case 36: return Localization.getString("service.header.automat.payment_5_min");
				case 37: return Localization.getString("service.header.automat.payment_5_overpay");
				case 38: return Localization.getString("service.header.automat.payment_6_min");
				case 39: return Localization.getString("service.header.automat.payment_6_overpay");
				case 40: return Localization.getString("service.header.automat.payment_7_min");
				case 41: return Localization.getString("service.header.automat.payment_7_overpay");
				case 42: return Localization.getString("service.header.automat.payment_8_min");
				case 43: return Localization.getString("service.header.automat.payment_8_overpay");
			}
			
			return "";
		}

		public int getRowCount()
		{
			return data.length;
		}
		
		// Column 0 turns the row's state into localized text, and any other column returns the
		// file cell one index lower.
		public Object getValueAt(int row,int column)
		{
			synchronized (data)
			{
				// A row past the current array end returns "", which covers a repaint that arrives
				// while import is shrinking the rows.
				if (data.length > row)
				{
					switch (column)
					{
						case 0: 
							
							int s= state[row];
							
							switch (s)
							{
								case STATE_LOADED:
									return Localization.getString("service.state.automat.loaded");

								case STATE_INITIALIZED:
									return Localization.getString("service.state.automat.initialized");

								case STATE_FISCALIZED:
									return Localization.getString("service.state.automat.fiscalized");
							}
							 
							// STATE_NONE, or any value not listed, shows an empty cell.
							return "";

						default:
							return data[row][column - 1];
					}
				}
				
				return "";
			}
		}

		// No cell is editable, because rows change only through import and the action buttons.
		public boolean isCellEditable(int row,int column)
		{
			return false;
		}
	};
}
