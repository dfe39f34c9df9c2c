/*
 * Drives the point-of-sale setup dialog. runDialog copies the current POS settings, payment
 * methods and warehouse access from ERPSingleton into fields and into the ERPSetup view. okInvoke
 * validates the edited values, and saveData writes them back and persists them, while cancelInvoke
 * closes without saving. The controller also starts eleven background synchronization jobs, one
 * thread each, and acts as both progress listener and status source for them. Each job has its own
 * volatile status field that moves from STOP to RUNNING when started, then to WAITING_TO_STOP when
 * the user asks to stop, and back to STOP when the synchronizer reports end, error or
 * interruption. Saving is refused while any job is not STOP.
 */
package ui.controller;

import general.ERPSingleton;

import helper.AvailableStore;
import helper.PaymentType;
import helper.PosSetup;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.utils.MsgUtils;

import view.ERPSetup;

/**
 * Passed as both QueryStateListener and QueryController into every synchronization call, so the
 * synchronizer reports progress through the query* callbacks and reads job state through
 * getStatus. Query type codes 0 to 10 select which job a callback concerns. Adding a job needs a
 * status field, a runnable, a toggle method, checks in okInvoke and cancelInvoke, and a case in
 * each of the five switches at the end of the class.
 */
public class ERPSetupController implements QueryStateListener, QueryController
{
	
	static Logger logger = Logger.getLogger(ERPSetupController.class.toString());
	
	/**
	 * Aliases of this, needed because inside the anonymous Runnables below the keyword this means
	 * the Runnable, not the controller.
	 */
	final QueryStateListener qsListener = this;
	final QueryController qController = this;
	
	/**
	 * Job states kept in the synchro*Status fields. Only STOP allows a new start, and okInvoke
	 * treats anything other than STOP as a job still in progress.
	 */
	private static final int SYNCHRO_STATE_RUNNING = 0;
	
	private static final int SYNCHRO_STATE_STOP = 1;
	
	/**
	 * Set when stop was requested but the synchronizer has not yet reported an end. getStatus
	 * reports it as 0, the same as a stopped job, and the toggle methods ignore clicks in this
	 * state.
	 */
	private static final int SYNCHRO_STATE_WAITING_TO_STOP = 2;

	/**
	 * Created once in the constructor and reused; runDialog refills it each time it is shown.
	 */
	private ERPSetup dialog;

	private JFrame parentFrame;

	/**
	 * POS settings object read at runDialog. getAvailableCurrencies reads its POS number, so
	 * runDialog assigns it before it loads currencies.
	 */
	private PosSetup posSetup;

	private String posName;

	private String posDkp;

	private Integer posNumber;

	/**
	 * Working copies of the settings. runDialog loads them from posSetup when posSetup is
	 * non-null; otherwise they keep these initial values or those of a previous run.
	 */
	private boolean negativeAmountIsReturnCommodity = false;

	private boolean negativeSale = false;

	private boolean actionPackPrintTogether = false;

	private boolean printCustomerAtParagon = true;

	private boolean printShipmentOrder = false;

	private boolean neededReturnCommodityReason = false;

	private boolean saveBillAfterEveryOperation = false;

	private BussinessPartner customer;

	/**
	 * Must be the very object held in payments, because okInvoke checks membership by reference,
	 * not by id.
	 */
	private PaymentType defaultPayment;

	private Currency secondaryDisplayedCurrency = null;
	
	private String paragonFooter;

	private String paragonHeader;
	
	/**
	 * The value 2 stays only when posSetup is null at runDialog; otherwise the stored precision
	 * replaces it.
	 */
	private Integer sellingPricePrecision = 2;

	// platobne prostriedky
	private List<PaymentType> payments = new ArrayList<PaymentType>();

	/**
	 * Payment methods removed in the dialog since runDialog, held until saveData deletes them.
	 * Cleared on every runDialog, so removals from a cancelled session are dropped.
	 */
	private List<PaymentType> deletedPayments = new ArrayList<PaymentType>();

	/**
	 * Every warehouse of this POS paired with an access flag. okInvoke requires at least one flag
	 * set, and saveData stores the flagged warehouses.
	 */
	private List<AvailableStore> availableStores = new ArrayList<AvailableStore>();

	// synchronizacie
	private Runnable synchroRunnableCommodityAmount = new Runnable()
	{
		public void run()
		{
			// Same pattern in every runnable below: the call runs on the thread started by the
			// matching synchro* method, and qsListener and qController route progress callbacks
			// and status queries back to this controller.
			ERPSingleton.getSynchronizer().synchronizeAllCommodityAmounts(ERPSingleton.getPos(),
				qsListener, qController);
		}
	};

	private Runnable synchroRunnableCommodities = new Runnable()
	{
		public void run()
		{
			ERPSingleton.getSynchronizer().synchronizeAllCommodities(ERPSingleton.getPos(),
				qsListener, qController);
		}
	};

	private Runnable synchroRunnableAddressBook = new Runnable()
	{
		public void run()
		{
			ERPSingleton.getSynchronizer().synchronizeAllBussinessPartners(
				ERPSingleton.getPos(), qsListener, qController);
		}
	};

	private Runnable synchroRunnableCompany = new Runnable()
	{
		public void run()
		{
			// Unlike the other jobs, the company job also receives the company object from
			// ERPSingleton.
			ERPSingleton.getSynchronizer().synchronizeCompany(ERPSingleton.getPos(),
				ERPSingleton.getCompany(), qsListener, qController);
		}
	};

	private Runnable synchroRunnableCurrency = new Runnable()
	{
		public void run()
		{
			ERPSingleton.getSynchronizer().synchronizeAllCurrencies(
				ERPSingleton.getPos(), qsListener, qController);
		}
	};

	private Runnable synchroRunnableUsers = new Runnable()
	{
		public void run()
		{
			ERPSingleton.getSynchronizer().synchronizeAllUsers(ERPSingleton.getPos(),
				qsListener, qController);
		}
	};

	private Runnable synchroRunnableWarehouse = new Runnable()
	{
		public void run()
		{
			ERPSingleton.getSynchronizer().synchronizeAllWarehouses(ERPSingleton.getPos(),
				qsListener, qController);
		}
	};

	private Runnable synchroRunnableActionPack = new Runnable()
	{
		public void run()
		{
			ERPSingleton.getSynchronizer().synchronizeAllActionPacks(ERPSingleton.getPos(),
				qsListener, qController);
		}
	};

	private Runnable synchroRunnableReservation = new Runnable()
	{
		public void run()
		{
			ERPSingleton.getSynchronizer().synchronizeAllReservations(
				ERPSingleton.getPos(), qsListener, qController);
		}
	};

	private Runnable synchroRunnableBooking = new Runnable()
	{
		public void run()
		{
			ERPSingleton.getSynchronizer().synchronizeAllBookings(ERPSingleton.getPos(),
				qsListener, qController);
		}
	};

	private Runnable synchroRunnableDealer = new Runnable()
	{
		public void run()
		{
			ERPSingleton.getSynchronizer().synchronizeAllDealers(ERPSingleton.getPos(),
				qsListener, qController);
		}
	};

	/**
	 * Volatile because they are written by the UI-side methods and by the query* callbacks, which
	 * the synchronizer may invoke from the worker threads. Each starts at STOP, so no job counts
	 * as running before one is started.
	 */
	private volatile int synchroAllBussinessPartnerStatus = SYNCHRO_STATE_STOP;
	
	private volatile int synchroAllCommodityStatus = SYNCHRO_STATE_STOP;

	private volatile int synchroAllCommodityAmountStatus = SYNCHRO_STATE_STOP;
	
	private volatile int synchroCompanyStatus = SYNCHRO_STATE_STOP;
	
	private volatile int synchroAllCurrencyStatus = SYNCHRO_STATE_STOP;
	
	private volatile int synchroAllUsersStatus = SYNCHRO_STATE_STOP;
	
	private volatile int synchroAllWarehouseStatus = SYNCHRO_STATE_STOP;
	
	private volatile int synchroAllActionPackStatus = SYNCHRO_STATE_STOP;
	
	private volatile int synchroAllReservationStatus = SYNCHRO_STATE_STOP;
	
	private volatile int synchroAllBookingStatus = SYNCHRO_STATE_STOP;
	
	private volatile int synchroAllDealerStatus = SYNCHRO_STATE_STOP;

	// privilegia -> sklady ku ktorym ma pouzivatel pristup
	private List<Warehouse> storeWithAccess = new ArrayList<Warehouse>();
	
	/**
	 * Builds the ERPSetup view with this controller as its handler; the view is not filled or
	 * shown until runDialog.
	 */
	public ERPSetupController(JFrame frame)
	{
		parentFrame = frame;
		dialog = new ERPSetup(this, frame);
	}

	public void runDialog()
	{
		// Refreshes the POS, the warehouse access list and the payment list each time the dialog
		// opens.
		posSetup = ERPSingleton.getPos();
		storeWithAccess = ERPSingleton.getStores();
		// Removals from an earlier session are forgotten here, before the new payment list is
		// loaded.
		deletedPayments.clear();
		
		try
		{
			// If loading fails the error is logged and payments keeps its previous list, empty on
			// the first run, so the dialog still opens.
			payments = PaymentType.getPayments(ERPSingleton.getPos(), true);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "", e);
		}
		// With no POS configured the fields keep their current values, so a first run shows the
		// initial defaults.
		if (posSetup != null)
		{
			posName = posSetup.getPosName();
			posNumber = posSetup.getPosNumber();
			posDkp = posSetup.getDkp();
			negativeAmountIsReturnCommodity = posSetup.isNegateAmountReturnCommodity();
			negativeSale = posSetup.isNegativeSales();
			printShipmentOrder = posSetup.isPrintShipmentOrder();
			neededReturnCommodityReason = posSetup.isNeededReturnCommodityReason();
			saveBillAfterEveryOperation = posSetup.isSaveBillAfterEveryOperation();

			customer = posSetup.getCustomer();

			secondaryDisplayedCurrency = posSetup.getSecondaryDisplayedCurrency();

			paragonFooter = posSetup.getParagonFooter();
			paragonHeader = posSetup.getParagonHeader();

			actionPackPrintTogether = posSetup.isActionPackPrintTogether();

			printCustomerAtParagon = posSetup.isPrintCustomerAtParagon();

			sellingPricePrecision = posSetup.getSellingPriceWithVatPrecision();

			// Matches the stored default payment by id but keeps the element from payments rather
			// than the stored object, which okInvoke's reference check requires. With no stored
			// payment type or no id match, defaultPayment is left as it was.
			for (int i = 0; i < payments.size(); i++)
			{
				if (posSetup.getPaymentType() != null
						&& payments.get(i).getId().equals(posSetup.getPaymentType().getId()))
				{
					defaultPayment = payments.get(i);
					break;
				}
			}
		}

		// nastavenie udajov do dialogu
		dialog.setField(ERPSetup.POS_DKP, posDkp);
		dialog.setField(ERPSetup.POS_NUMBER, posNumber);
		dialog.setField(ERPSetup.POS_NAME, posName);
		dialog
			.setField(ERPSetup.NEGATIVE_AMOUNT_IS_RETURN_COMMODITY,
				negativeAmountIsReturnCommodity);
		dialog.setField(ERPSetup.SALE_TO_NEGATIVE_AMOUNT, negativeSale);
		dialog.setField(ERPSetup.PRINT_SHIPMENT_ORDER, printShipmentOrder);
		dialog.setField(ERPSetup.NEEDED_RETURN_COMMODITY_REASON,
			neededReturnCommodityReason);
		dialog.setField(ERPSetup.SAVE_BILL_AFTER_EVERY_OPERATION,
			saveBillAfterEveryOperation);
		// The currency list is set before the selected secondary currency, the same order
		// queryAtEnd uses after a currency synchronization.
		dialog.setCurrencies(getAvailableCurrencies());
		dialog.setField(ERPSetup.SECONDARY_DISPLAYED_CURRENCY, secondaryDisplayedCurrency);

		dialog.setField(ERPSetup.PARAGON_HEADER, paragonHeader);
		dialog.setField(ERPSetup.PARAGON_FOOTER, paragonFooter);

		dialog.setField(ERPSetup.CUSTOMER, customer);

		dialog.setPayments(payments);
		dialog.setDefaultPayment(defaultPayment);

		dialog.setField(ERPSetup.ACTION_PACK_PRINT_TOGETHER,
			actionPackPrintTogether);
		dialog.setField(ERPSetup.PRINT_CUSTOMER_AT_PARAGON, printCustomerAtParagon);
		
		dialog.setField(ERPSetup.SELLING_PRICE_PRECISION, sellingPricePrecision);

		// sklady, hlada ich podla cisla pokladne
		availableStores = getAvailableStores();
		// Access flags come from the warehouses the user could use when runDialog started, matched
		// by warehouse code.
		dialog.setAvailableStores(availableStores);
		
		// nastavenie prveho tabulatora v dialogu
		dialog.setTab(0);
		// Called last, after every field and list is filled.
		dialog.setVisible(true);
	}

	// nastavi novu platobnu metodu
	public void setDefaultPaymentType(int selectedRow)
	{
		// Rows outside 0 to size-1, such as -1 when nothing is selected, show an error and keep
		// the current default.
		if (selectedRow >= 0 && payments.size() > selectedRow)
		{
			// nastavi atribut v dialogu ze sa zmenila platobna metoda
			dialog.firePaymentTypeTableItemChanged(defaultPayment);

			// The old default is reported changed before the switch and the new one after it, so
			// both table rows are refreshed. For example, moving the default from row 0 to row 2
			// notifies the payment objects of rows 0 and 2.
			defaultPayment = payments.get(selectedRow);
			dialog.setDefaultPayment(defaultPayment);
			dialog.firePaymentTypeTableItemChanged(defaultPayment);
		}
		else
		{
			error(Localization
				.getString("errorMessage.pos_setup.no_payment_selected"));
		}
	}

	public void okInvoke()
	{
		// validacia zobrazenie chyby
		posDkp = (String) dialog.getField(ERPSetup.POS_DKP);
		// The DKP is the only text field checked. On failure the first tab is shown and the field
		// focused, and nothing else is read or saved.
		if (posDkp.trim().equals(""))
		{
			error(Localization.getString("errorMessage.pos_setup.pos_dkp"));
			dialog.setTab(0);
			dialog.setFocus(ERPSetup.POS_DKP);
			return;
		}

		// These values are taken now but applied to the POS only in saveData, after all checks
		// pass.
		posNumber = (Integer) dialog.getField(ERPSetup.POS_NUMBER);
		posName = (String) dialog.getField(ERPSetup.POS_NAME);
		paragonHeader = (String) dialog.getField(ERPSetup.PARAGON_HEADER);
		paragonFooter = (String) dialog.getField(ERPSetup.PARAGON_FOOTER);
		
		sellingPricePrecision = (Integer) dialog.getField(ERPSetup.SELLING_PRICE_PRECISION);

		// test ci existuje defaultna platba
		if (defaultPayment == null)
		{
			// A default payment is required before any other check that follows.
			error(Localization
				.getString("errorMessage.pos_setup.default_payment"));
			dialog.setTab(0);
			return;
		}
		else
		{
			// Reference comparison catches a deleted default row: deletePaymentType removes it
			// from payments but leaves defaultPayment pointing at it, so the loop finds no match
			// and saving is refused.
			boolean defP = false;
			for (int i = 0; i < payments.size(); i++)
			{
				if (payments.get(i) == defaultPayment)
				{
					defP = true;
					break;
				}
			}
			if (!defP)
			{
				error(Localization
					.getString("errorMessage.pos_setup.default_payment"));
				dialog.setTab(0);
				return;
			}
		}

		// Saving is blocked while any job is RUNNING or WAITING_TO_STOP. Each check switches to
		// the synchronization tab, index 2, and only the first unfinished job is reported.
		if (synchroAllBussinessPartnerStatus != SYNCHRO_STATE_STOP)
		{
			error(Localization
				.getString("errorMessage.pos_setup.bussiness_partner_synchronization_not_finished"));
			dialog.setTab(2);
			return;
		}
		
		if (synchroAllCommodityStatus != SYNCHRO_STATE_STOP)
		{
			error(Localization
				.getString("errorMessage.pos_setup.commodity_synchronization_not_finished"));
			dialog.setTab(2);
			return;
		}
		
		if (synchroAllCommodityAmountStatus != SYNCHRO_STATE_STOP)
		{
			error(Localization
				.getString("errorMessage.pos_setup.commodity_amount_synchronization_not_finished"));
			dialog.setTab(2);
			return;
		}
		
		if (synchroAllCurrencyStatus != SYNCHRO_STATE_STOP)
		{
			error(Localization
				.getString("errorMessage.pos_setup.currency_synchronization_not_finished"));
			dialog.setTab(2);
			return;
		}
		
		if (synchroAllUsersStatus != SYNCHRO_STATE_STOP)
		{
			error(Localization
				.getString("errorMessage.pos_setup.users_synchronization_not_finished"));
			dialog.setTab(2);
			return;
		}
		
		if (synchroAllWarehouseStatus != SYNCHRO_STATE_STOP)
		{
			error(Localization
				.getString("errorMessage.pos_setup.warehouses_synchronization_not_finished"));
			dialog.setTab(2);
			return;
		}
		
		if (synchroCompanyStatus != SYNCHRO_STATE_STOP)
		{
			error(Localization
				.getString("errorMessage.pos_setup.company_synchronization_not_finished"));
			dialog.setTab(2);
			return;
		}
		
		if (synchroAllActionPackStatus != SYNCHRO_STATE_STOP)
		{
			error(Localization
				.getString("errorMessage.pos_setup.action_pack_synchronization_not_finished"));
			dialog.setTab(2);
			return;
		}
		
		if (synchroAllReservationStatus != SYNCHRO_STATE_STOP)
		{
			error(Localization
				.getString("errorMessage.pos_setup.reservation_synchronization_not_finished"));
			dialog.setTab(2);
			return;
		}
		
		if (synchroAllBookingStatus != SYNCHRO_STATE_STOP)
		{
			error(Localization
				.getString("errorMessage.pos_setup.booking_synchronization_not_finished"));
			dialog.setTab(2);
			return;
		}
		
		if (synchroAllDealerStatus != SYNCHRO_STATE_STOP)
		{
			error(Localization
				.getString("errorMessage.pos_setup.dealer_synchronization_not_finished"));
			dialog.setTab(2);
			return;
		}

		// test ci je vybrany aspon jeden sklad
		int countOfStores = 0;
		// Counts flagged warehouses. An empty list, for example when loading warehouses failed,
		// also gives 0 and blocks saving.
		for (int storeIndex = 0; storeIndex < availableStores.size(); storeIndex++)
		{
			if (availableStores.get(storeIndex).isHaveAccess())
				countOfStores += 1;
		}

		// With no flagged warehouse the first tab is shown. Otherwise saveData runs, and the
		// dialog is disposed only when it returns true, so a failed save leaves the dialog open
		// with its edits.
		if (countOfStores == 0)
		{
			error(Localization
				.getString("errorMessage.pos_setup.need_to_select_one_or_more_stores"));
			dialog.setTab(0);
			return;
		}
		// ulozi vsetky hodnoty dialogu
		if (saveData())
			dialog.dispose();
	}

	public void cancelInvoke()
	{
		// Only requests stop: RUNNING jobs become WAITING_TO_STOP and already waiting jobs keep
		// that state. The dialog is then disposed without waiting for their end callbacks and
		// without saving any edits.
		if (synchroAllBussinessPartnerStatus != SYNCHRO_STATE_STOP)
			synchroAllBussinessPartnerStatus = SYNCHRO_STATE_WAITING_TO_STOP;
		
		if (synchroAllCommodityStatus != SYNCHRO_STATE_STOP)
			synchroAllCommodityStatus = SYNCHRO_STATE_WAITING_TO_STOP;
		
		if (synchroAllCommodityAmountStatus != SYNCHRO_STATE_STOP)
			synchroAllCommodityAmountStatus = SYNCHRO_STATE_WAITING_TO_STOP;
		
		if (synchroAllCurrencyStatus != SYNCHRO_STATE_STOP)
			synchroAllCurrencyStatus = SYNCHRO_STATE_WAITING_TO_STOP;
		
		if (synchroAllUsersStatus != SYNCHRO_STATE_STOP)
			synchroAllUsersStatus = SYNCHRO_STATE_WAITING_TO_STOP;
		
		if (synchroAllWarehouseStatus != SYNCHRO_STATE_STOP)
			synchroAllWarehouseStatus = SYNCHRO_STATE_WAITING_TO_STOP;
		
		if (synchroCompanyStatus != SYNCHRO_STATE_STOP)
			synchroCompanyStatus = SYNCHRO_STATE_WAITING_TO_STOP;
		
		if (synchroAllActionPackStatus != SYNCHRO_STATE_STOP)
			synchroAllActionPackStatus = SYNCHRO_STATE_WAITING_TO_STOP;
		
		if (synchroAllReservationStatus != SYNCHRO_STATE_STOP)
			synchroAllReservationStatus = SYNCHRO_STATE_WAITING_TO_STOP;
		
		if (synchroAllBookingStatus != SYNCHRO_STATE_STOP)
			synchroAllBookingStatus = SYNCHRO_STATE_WAITING_TO_STOP;
		
		if (synchroAllDealerStatus != SYNCHRO_STATE_STOP)
			synchroAllDealerStatus = SYNCHRO_STATE_WAITING_TO_STOP;
		dialog.dispose();
	}

	// vyhlada odberatela
	public void findCustomer()
	{
		// The customer is replaced only when a selection is returned; a null result keeps the
		// current customer. The new customer reaches the POS only through saveData.
		ERPSelectOdberatelController selectOdberatelController = new ERPSelectOdberatelController(
			parentFrame);
		selectOdberatelController.runDialog();
		if (selectOdberatelController.getOdberatel() != null)
		{
			customer = selectOdberatelController.getOdberatel();
			dialog.setField(ERPSetup.CUSTOMER, customer);
		}
	}

	// ulozi sa vsetko co je potrebne
	private boolean saveData()
	{
		// Every step runs inside one try. The first exception stops the sequence, shows its
		// message and returns false, and steps already done before it are not undone here.
		try
		{
			// vyradi zo zoznamu vymazanych platieb prazdne a nove (neulozene) platby
			for (int i = 0; i < deletedPayments.size(); i++)
			{
				// Entries that were never stored have nothing to delete. After a removal, i is
				// stepped back so the element shifted into slot i is checked too. For [new A,
				// stored B], A is removed at i 0, i becomes -1, the loop increments it to 0 and
				// checks B.
				if (deletedPayments.get(i) == null
						|| deletedPayments.get(i).isNew())
				{
					deletedPayments.remove(i);
					i--;
				}
			}

			// Deletions run before savePayments, which writes the remaining list, including
			// payments edited in place by editPaymentType and newly added rows.
			PaymentType.deletePayments(deletedPayments);
			// ulozi platobne metody
			PaymentType.savePayments(payments);

			ERPSingleton.getPos().setCustomer(customer);

			ERPSingleton.getPos().setDkp(posDkp);

			// Check-box values are read from the dialog only here, while the text fields and
			// precision were already read in okInvoke.
			negativeAmountIsReturnCommodity = (Boolean) dialog
				.getField(ERPSetup.NEGATIVE_AMOUNT_IS_RETURN_COMMODITY);
			ERPSingleton.getPos().setNegateAmountReturnCommodity(
				negativeAmountIsReturnCommodity);

			negativeSale = (Boolean) dialog.getField(ERPSetup.SALE_TO_NEGATIVE_AMOUNT);
			ERPSingleton.getPos().setNegativeSales(negativeSale);

			// defaultPayment has passed okInvoke's membership check, so it is one of the payments
			// just saved.
			ERPSingleton.getPos().setPaymentType(defaultPayment);

			ERPSingleton.getPos().setPosName(posName);

			ERPSingleton.getPos().setPosNumber(posNumber);

			printShipmentOrder = (Boolean) dialog
				.getField(ERPSetup.PRINT_SHIPMENT_ORDER);
			ERPSingleton.getPos().setPrintShipmentOrder(printShipmentOrder);

			neededReturnCommodityReason = (Boolean) dialog
				.getField(ERPSetup.NEEDED_RETURN_COMMODITY_REASON);
			ERPSingleton.getPos().setNeededReturnCommodityReason(
				neededReturnCommodityReason);

			saveBillAfterEveryOperation = (Boolean) dialog
				.getField(ERPSetup.SAVE_BILL_AFTER_EVERY_OPERATION);
			ERPSingleton.getPos().setSaveBillAfterEveryOperation(
				saveBillAfterEveryOperation);

			actionPackPrintTogether = (Boolean) dialog
				.getField(ERPSetup.ACTION_PACK_PRINT_TOGETHER);
			ERPSingleton.getPos()
				.setActionPackPrintTogether(actionPackPrintTogether);

			printCustomerAtParagon = (Boolean) dialog
				.getField(ERPSetup.PRINT_CUSTOMER_AT_PARAGON);
			ERPSingleton.getPos().setPrintCustomerAtParagon(printCustomerAtParagon);

			paragonHeader = (String) dialog.getField(ERPSetup.PARAGON_HEADER);
			ERPSingleton.getPos().setParagonHeader(paragonHeader);
			paragonFooter = (String) dialog.getField(ERPSetup.PARAGON_FOOTER);
			ERPSingleton.getPos().setParagonFooter(paragonFooter);

			sellingPricePrecision = (Integer) dialog.getField(ERPSetup.SELLING_PRICE_PRECISION);
			ERPSingleton.getPos().setSellingPriceWithVatPrecision(sellingPricePrecision);
			
			// nastavenie sekundarnej meny
			secondaryDisplayedCurrency = (Currency) dialog
				.getField(ERPSetup.SECONDARY_DISPLAYED_CURRENCY);
			if (secondaryDisplayedCurrency == null)
				ERPSingleton.getPos().setSecondaryDisplayedCurrency(null);
			else
				ERPSingleton.getPos().setSecondaryDisplayedCurrency(secondaryDisplayedCurrency);

			// The POS record is saved before the warehouse list, which is stored under this POS's
			// id.
			ERPSingleton.getPos().save();
			// ulozi zoznam dostupnych skladov
			List<Warehouse> stores = new ArrayList<Warehouse>();
			// Only warehouses flagged for access are kept. The same list is stored for this POS
			// and becomes ERPSingleton's current stores, so the next runDialog seeds its access
			// flags from it.
			for (int i = 0; i < availableStores.size(); i++)
			{
				if (availableStores.get(i).isHaveAccess())
				{
					stores.add(availableStores.get(i).getWarehouse());
				}
			}

			sk.tallemex.pos.data.db.controller.PosSetup.saveAvailableWarehouses(ERPSingleton
				.getPos().getId(), stores);
			
			ERPSingleton.setStores(stores);

			// Configuration is stored last, after the POS and warehouse data.
			ERPSingleton.getConfig().store();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			error(e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Marks a warehouse accessible when its code equals the code of any warehouse in
	 * storeWithAccess. For example, codes A, B, C against the access list [B] give the flags
	 * false, true, false. On an exception the error is logged and the warehouses added so far are
	 * returned, possibly none.
	 */
	private List<AvailableStore> getAvailableStores()
	{
		List<AvailableStore> availableStores = new ArrayList<AvailableStore>();

		// vcely zoznam skladov
		try
		{
			List<Warehouse> stores = sk.tallemex.pos.data.db.controller.Warehouse
				.getWarehouses(ERPSingleton.getPos().getPosNumber());

			for (int i = 0; i < stores.size(); i++)
			{
				// zisti privilegia
				boolean access = false;

				for (int j = 0; j < storeWithAccess.size(); j++)
				{
					if (storeWithAccess.get(j).getWarehouseCode().equals(
						stores.get(i).getWarehouseCode()))
					{
						access = true;
						break;
					}
				}

				// vytvori objekt a prida do zoznamu
				AvailableStore store = new AvailableStore(access, stores.get(i));
				availableStores.add(store);
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "", e);
		}

		return availableStores;
	}
	
	/**
	 * Rebuilds the warehouse list after a warehouse synchronization, keeping the flags the user
	 * set in the dialog, matched by warehouse code. New warehouses start without access, and
	 * flagged warehouses that are no longer listed are dropped. With old [A true, B false] and new
	 * A, B, C the result is A true, B false, C false.
	 */
	private List<AvailableStore> getAvailableStoresKeepingAccess(List<AvailableStore> aStores)
	{
		List<AvailableStore> availableStores = new ArrayList<AvailableStore>();

		// vcely zoznam skladov
		try
		{
			List<Warehouse> stores = sk.tallemex.pos.data.db.controller.Warehouse
				.getWarehouses(ERPSingleton.getPos().getPosNumber());

			for (int i = 0; i < stores.size(); i++)
			{
				// zisti privilegia
				boolean access = false;

				for (int j = 0; j < aStores.size(); j++)
				{
					if (aStores.get(j).getWarehouse().getWarehouseCode().equals(
						stores.get(i).getWarehouseCode()))
					{
						access = aStores.get(j).isHaveAccess();
						break;
					}
				}

				// vytvori objekt a prida do zoznamu
				AvailableStore store = new AvailableStore(access, stores.get(i));
				availableStores.add(store);
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "", e);
		}

		return availableStores;
	}

	/**
	 * Reads the currencies for the POS number of posSetup; if the lookup throws, the empty list
	 * created here is returned.
	 */
	private List<Currency> getAvailableCurrencies()
	{
		List<Currency> currencies = new ArrayList<Currency>();
		
		try
		{
			currencies = sk.tallemex.pos.data.db.controller.Currency.getCurrencies(posSetup.getPosNumber());
		}
		catch (Exception e)
		{

		}

		return currencies;
	}

	// vymaze zvolenu platobnu metodu
	public void deletePaymentType(int selectedRow)
	{
		// The removed payment is queued in deletedPayments and deleted from storage only when OK
		// saves; cancelling drops the queue. If it was the default, okInvoke rejects saving until
		// a new default is chosen.
		if (selectedRow >= 0 && payments.size() > selectedRow)
		{
			PaymentType payment = payments.get(selectedRow);
			deletedPayments.add(payment);
			payments.remove(selectedRow);
			dialog.firePaymentTypeTableItemRemoved(selectedRow);
		}
		else
		{
			error(Localization
				.getString("errorMessage.pos_setup.no_payment_selected"));
		}
	}

	// editacia platobnej metody
	public void editPaymentType(int selectedRow)
	{
		// A valid row edits that payment object in place. Any other row, such as -1 with no
		// selection, creates a new payment bound to the current POS instead.
		if (selectedRow >= 0 && payments.size() > selectedRow)
		{
			PaymentType payment = payments.get(selectedRow);

			ERPPaymentTypeController controller = new ERPPaymentTypeController(
				parentFrame, payment);
			controller.runDialog();
			if (controller.isSubmitted())
			{
				// Edits act on the object already in payments, so only the table needs to be told.
				dialog.firePaymentTypeTableItemChanged(payment);
			}
		}
		else
		{
			PaymentType payment = new PaymentType();
			payment.setPos(ERPSingleton.getPos());

			ERPPaymentTypeController controller = new ERPPaymentTypeController(
				parentFrame, payment);
			controller.runDialog();
			if (controller.isSubmitted())
			{
				// Added only when submitted, so a cancelled new payment leaves the list unchanged;
				// saveData stores it later.
				payments.add(payment);

				dialog.firePaymentTypeTableItemAdded();
			}
		}
	}

	// synchronizacia adresneho zoznamu
	public void synchroAddressBook()
	{
		// Toggles the job. From STOP it sets RUNNING before starting the thread, so a second click
		// already sees RUNNING. From RUNNING it requests stop and disables the control. In
		// WAITING_TO_STOP a click does nothing. The other synchro* methods below follow the same
		// pattern with their own status field, view control and runnable.
		if (synchroAllBussinessPartnerStatus == SYNCHRO_STATE_STOP)
		{
			synchroAllBussinessPartnerStatus = SYNCHRO_STATE_RUNNING;
			dialog.setField(ERPSetup.SYNCHRO_BUSSINESS_PARTNER, true);
			new Thread(synchroRunnableAddressBook).start();
		}
		else if (synchroAllBussinessPartnerStatus == SYNCHRO_STATE_RUNNING)
		{
			synchroAllBussinessPartnerStatus = SYNCHRO_STATE_WAITING_TO_STOP;
			dialog.setEnabled(ERPSetup.SYNCHRO_BUSSINESS_PARTNER, false);
		}
		
	}

	// synchronizacia komodit
	public void synchroCommodities()
	{
		if (synchroAllCommodityStatus == SYNCHRO_STATE_STOP)
		{
			synchroAllCommodityStatus = SYNCHRO_STATE_RUNNING;
			dialog.setField(ERPSetup.SYNCHRO_COMMODITY, true);
			new Thread(synchroRunnableCommodities).start();
		}
		else if (synchroAllCommodityStatus == SYNCHRO_STATE_RUNNING)
		{
			synchroAllCommodityStatus = SYNCHRO_STATE_WAITING_TO_STOP;
			dialog.setEnabled(ERPSetup.SYNCHRO_COMMODITY, false);
		}
	}

	// synchronizacia mnozstva jednotlivych komodit
	public void synchroCommodityAmounts()
	{
		if (synchroAllCommodityAmountStatus == SYNCHRO_STATE_STOP)
		{
			synchroAllCommodityAmountStatus = SYNCHRO_STATE_RUNNING;
			dialog.setField(ERPSetup.SYNCHRO_COMMODITY_AMOUNT, true);
			new Thread(synchroRunnableCommodityAmount).start();
		}
		else if (synchroAllCommodityAmountStatus == SYNCHRO_STATE_RUNNING)
		{
			synchroAllCommodityAmountStatus = SYNCHRO_STATE_WAITING_TO_STOP;
			dialog.setEnabled(ERPSetup.SYNCHRO_COMMODITY_AMOUNT, false);
		}
	}

	// synchronizacia company
	public void synchroCompany()
	{
		if (synchroCompanyStatus == SYNCHRO_STATE_STOP)
		{
			synchroCompanyStatus = SYNCHRO_STATE_RUNNING;
			dialog.setField(ERPSetup.SYNCHRO_COMPANY, true);
			// Each toggle starts a fresh Thread, so a job restarted after STOP never reuses an
			// earlier thread.
			new Thread(synchroRunnableCompany).start();
		}
		else if (synchroCompanyStatus == SYNCHRO_STATE_RUNNING)
		{
			synchroCompanyStatus = SYNCHRO_STATE_WAITING_TO_STOP;
			dialog.setEnabled(ERPSetup.SYNCHRO_COMPANY, false);
		}
	}
	
	// synchronizacia currency
	public void synchroCurrency()
	{
		if (synchroAllCurrencyStatus == SYNCHRO_STATE_STOP)
		{
			synchroAllCurrencyStatus = SYNCHRO_STATE_RUNNING;
			dialog.setField(ERPSetup.SYNCHRO_CURRENCY, true);
			new Thread(synchroRunnableCurrency).start();
		}
		else if (synchroAllCurrencyStatus == SYNCHRO_STATE_RUNNING)
		{
			synchroAllCurrencyStatus = SYNCHRO_STATE_WAITING_TO_STOP;
			dialog.setEnabled(ERPSetup.SYNCHRO_CURRENCY, false);
		}
	}
	
	// synchronizacia userov
	public void synchroUsers()
	{
		if (synchroAllUsersStatus == SYNCHRO_STATE_STOP)
		{
			synchroAllUsersStatus = SYNCHRO_STATE_RUNNING;
			dialog.setField(ERPSetup.SYNCHRO_USERS, true);
			new Thread(synchroRunnableUsers).start();
		}
		else if (synchroAllUsersStatus == SYNCHRO_STATE_RUNNING)
		{
			synchroAllUsersStatus = SYNCHRO_STATE_WAITING_TO_STOP;
			dialog.setEnabled(ERPSetup.SYNCHRO_USERS, false);
		}
	}
	
	// synchronizacia skladov
	public void synchroWarehouse()
	{
		if (synchroAllWarehouseStatus == SYNCHRO_STATE_STOP)
		{
			synchroAllWarehouseStatus = SYNCHRO_STATE_RUNNING;
			dialog.setField(ERPSetup.SYNCHRO_WAREHOUSE, true);
			new Thread(synchroRunnableWarehouse).start();
		}
		else if (synchroAllWarehouseStatus == SYNCHRO_STATE_RUNNING)
		{
			synchroAllWarehouseStatus = SYNCHRO_STATE_WAITING_TO_STOP;
			dialog.setEnabled(ERPSetup.SYNCHRO_WAREHOUSE, false);
		}
	}
	
	// synchronizacia akcnych setov
	public void synchroActionPack()
	{
		if (synchroAllActionPackStatus == SYNCHRO_STATE_STOP)
		{
			synchroAllActionPackStatus = SYNCHRO_STATE_RUNNING;
			dialog.setField(ERPSetup.SYNCHRO_ACTION_PACK, true);
			new Thread(synchroRunnableActionPack).start();
		}
		else if (synchroAllActionPackStatus == SYNCHRO_STATE_RUNNING)
		{
			synchroAllActionPackStatus = SYNCHRO_STATE_WAITING_TO_STOP;
			dialog.setEnabled(ERPSetup.SYNCHRO_ACTION_PACK, false);
		}
	}
	
	// synchronizacia rezervacii
	public void synchroReservation()
	{
		if (synchroAllReservationStatus == SYNCHRO_STATE_STOP)
		{
			synchroAllReservationStatus = SYNCHRO_STATE_RUNNING;
			dialog.setField(ERPSetup.SYNCHRO_RESERVATION, true);
			new Thread(synchroRunnableReservation).start();
		}
		else if (synchroAllReservationStatus == SYNCHRO_STATE_RUNNING)
		{
			synchroAllReservationStatus = SYNCHRO_STATE_WAITING_TO_STOP;
			dialog.setEnabled(ERPSetup.SYNCHRO_RESERVATION, false);
		}
	}
	
	// synchronizacia bookingu
	public void synchroBooking()
	{
		if (synchroAllBookingStatus == SYNCHRO_STATE_STOP)
		{
			synchroAllBookingStatus = SYNCHRO_STATE_RUNNING;
			dialog.setField(ERPSetup.SYNCHRO_BOOKING, true);
			new Thread(synchroRunnableBooking).start();
		}
		else if (synchroAllBookingStatus == SYNCHRO_STATE_RUNNING)
		{
			synchroAllBookingStatus = SYNCHRO_STATE_WAITING_TO_STOP;
			dialog.setEnabled(ERPSetup.SYNCHRO_BOOKING, false);
		}
	}
	
	// synchronizacia dealerov
	public void synchroDealer()
	{
		if (synchroAllDealerStatus == SYNCHRO_STATE_STOP)
		{
			synchroAllDealerStatus = SYNCHRO_STATE_RUNNING;
			dialog.setField(ERPSetup.SYNCHRO_DEALER, true);
			new Thread(synchroRunnableDealer).start();
		}
		else if (synchroAllDealerStatus == SYNCHRO_STATE_RUNNING)
		{
			synchroAllDealerStatus = SYNCHRO_STATE_WAITING_TO_STOP;
			dialog.setEnabled(ERPSetup.SYNCHRO_DEALER, false);
		}
	}
	
	
	
	/**
	 * Maps the event's query type to a progress bar; other codes are ignored. It only updates
	 * progress and never changes job status, so okInvoke still sees the job as unfinished.
	 */
	public void queryStateChanged(QueryStateEvent event)
	{
		// update progress bar objektu
		switch (event.getQueryType())
		{
			case 0 : // adresar
			{
				dialog.setProgress(ERPSetup.PROGRESS_BUSSINESS_PARTNER, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				break;
			}
			case 1 : // komodity
			{
				dialog.setProgress(ERPSetup.PROGRESS_COMMODITY, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				break;
			}
			case 2 : // mnozstva komodit
			{
				dialog.setProgress(ERPSetup.PROGRESS_COMMODITY_AMOUNT, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				break;
			}
			case 3 : // pouzivatelia
			{
				dialog.setProgress(ERPSetup.PROGRESS_USERS, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				break;
			}
			// Code 4 is the dealer job, between users and currencies, not in the order the status
			// fields are declared.
			case 4 : // dealeri
			{
				dialog.setProgress(ERPSetup.PROGRESS_DEALER, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				break;
			}
			case 5 : // meny
			{
				dialog.setProgress(ERPSetup.PROGRESS_CURRENCY, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				break;
			}
			case 6 : // sklady
			{
				dialog.setProgress(ERPSetup.PROGRESS_WAREHOUSE, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				break;
			}
			case 7 : // company
			{
				dialog.setProgress(ERPSetup.PROGRESS_COMPANY, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				break;
			}
			case 8 : // akcne sety
			{
				dialog.setProgress(ERPSetup.PROGRESS_ACTION_PACK, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				break;
			}
			case 9 : // rezervacie
			{
				dialog.setProgress(ERPSetup.PROGRESS_RESERVATION, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				break;
			}
			case 10 : // booking
			{
				dialog.setProgress(ERPSetup.PROGRESS_BOOKING, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				break;
			}
			default :
			{
				break;
			}
		}
	}

	/**
	 * Normal end of a job: sets its status to STOP, which lets okInvoke proceed and allows a
	 * restart, shows the final progress and clears the job's running mark.
	 */
	public void queryAtEnd(QueryStateEvent event)
	{
		// update progress bar objektu
		switch (event.getQueryType())
		{
			case 0 :
			{
				synchroAllBussinessPartnerStatus = SYNCHRO_STATE_STOP;
				dialog.setProgress(ERPSetup.PROGRESS_BUSSINESS_PARTNER, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				dialog.setField(ERPSetup.SYNCHRO_BUSSINESS_PARTNER, false);
				break;
			}
			case 1 :
			{
				synchroAllCommodityStatus = SYNCHRO_STATE_STOP;
				dialog.setProgress(ERPSetup.PROGRESS_COMMODITY, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				dialog.setField(ERPSetup.SYNCHRO_COMMODITY, false);
				break;
			}
			case 2 :
			{
				synchroAllCommodityAmountStatus = SYNCHRO_STATE_STOP;
				dialog.setProgress(ERPSetup.PROGRESS_COMMODITY_AMOUNT, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				dialog.setField(ERPSetup.SYNCHRO_COMMODITY_AMOUNT, false);
				break;
			}
			case 3 :
			{
				synchroAllUsersStatus = SYNCHRO_STATE_STOP;
				dialog.setProgress(ERPSetup.PROGRESS_USERS, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				dialog.setField(ERPSetup.SYNCHRO_USERS, false);
				break;
			}
			case 4 :
			{
				synchroAllDealerStatus = SYNCHRO_STATE_STOP;
				dialog.setProgress(ERPSetup.PROGRESS_DEALER, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				dialog.setField(ERPSetup.SYNCHRO_DEALER, false);
				break;
			}
			case 5 :
			{
				synchroAllCurrencyStatus = SYNCHRO_STATE_STOP;
				dialog.setProgress(ERPSetup.PROGRESS_CURRENCY, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				dialog.setField(ERPSetup.SYNCHRO_CURRENCY, false);
				
				// Reloads the currency choices from the freshly synchronized data and reselects
				// secondaryDisplayedCurrency. That is the value loaded in runDialog or last saved,
				// not an unsaved selection in the dialog.
				dialog.setCurrencies(getAvailableCurrencies());
				dialog.setField(ERPSetup.SECONDARY_DISPLAYED_CURRENCY, secondaryDisplayedCurrency);
				break;
			}
			case 6 :
			{
				synchroAllWarehouseStatus = SYNCHRO_STATE_STOP;
				dialog.setProgress(ERPSetup.PROGRESS_WAREHOUSE, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				dialog.setField(ERPSetup.SYNCHRO_WAREHOUSE, false);
				
				// obnovi zoznam skladov, pristupy zostanu zachovane
				availableStores = getAvailableStoresKeepingAccess(availableStores);
				dialog.setAvailableStores(availableStores);
				
				break;
			}
			case 7 :
			{
				synchroCompanyStatus = SYNCHRO_STATE_STOP;
				dialog.setProgress(ERPSetup.PROGRESS_COMPANY, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				dialog.setField(ERPSetup.SYNCHRO_COMPANY, false);
				break;
			}
			case 8 :
			{
				synchroAllActionPackStatus = SYNCHRO_STATE_STOP;
				dialog.setProgress(ERPSetup.PROGRESS_ACTION_PACK, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				dialog.setField(ERPSetup.SYNCHRO_ACTION_PACK, false);
				break;
			}
			case 9 :
			{
				synchroAllReservationStatus = SYNCHRO_STATE_STOP;
				dialog.setProgress(ERPSetup.PROGRESS_RESERVATION, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				dialog.setField(ERPSetup.SYNCHRO_RESERVATION, false);
				break;
			}
			case 10 :
			{
				synchroAllBookingStatus = SYNCHRO_STATE_STOP;
				dialog.setProgress(ERPSetup.PROGRESS_BOOKING, event
					.getTotalQueryRows(), event.getCurrentQueryRow());
				dialog.setField(ERPSetup.SYNCHRO_BOOKING, false);
				break;
			}
			default :
			{
				break;
			}
		}
	}

	// 1 ak synchronizacia bezi, inak 0
	public int getStatus(int queryType)
	{
		// Only RUNNING gives 1. WAITING_TO_STOP and STOP both give 0, and so does any unknown
		// query type.
		switch (queryType)
		{
			case 0 :
			{
				if (synchroAllBussinessPartnerStatus == SYNCHRO_STATE_RUNNING)
					return 1;
				
				return 0;
			}
			case 1 :
			{
				if (synchroAllCommodityStatus == SYNCHRO_STATE_RUNNING)
					return 1;
				
				return 0;
			}
			case 2 :
			{
				if (synchroAllCommodityAmountStatus == SYNCHRO_STATE_RUNNING)
					return 1;
				
				return 0;
			}
			case 3 :
			{
				if (synchroAllUsersStatus == SYNCHRO_STATE_RUNNING)
					return 1;
				
				return 0;
			}
			case 4 :
			{
				if (synchroAllDealerStatus == SYNCHRO_STATE_RUNNING)
					return 1;
				
				return 0;
			}
			case 5 :
			{
				if (synchroAllCurrencyStatus == SYNCHRO_STATE_RUNNING)
					return 1;
				
				return 0;
			}
			case 6 :
			{
				if (synchroAllWarehouseStatus == SYNCHRO_STATE_RUNNING)
					return 1;
				
				return 0;
			}
			case 7 :
			{
				if (synchroCompanyStatus == SYNCHRO_STATE_RUNNING)
					return 1;
				
				return 0;
			}
			case 8 :
			{
				if (synchroAllActionPackStatus == SYNCHRO_STATE_RUNNING)
					return 1;
				
				return 0;
			}
			case 9 :
			{
				if (synchroAllReservationStatus == SYNCHRO_STATE_RUNNING)
					return 1;
				
				return 0;
			}
			case 10 :
			{
				if (synchroAllBookingStatus == SYNCHRO_STATE_RUNNING)
					return 1;
				
				return 0;
			}
			default :
			{
				break;
			}
		}

		return 0;
	}

	/**
	 * Shows the synchronizer's message with the localized job name in brackets, then returns the
	 * job to STOP so okInvoke can proceed and the job can be started again. Unknown query types
	 * show nothing.
	 */
	public void queryError(QueryStateEvent event, String errorMessage)
	{
		// zobrazi chybu synchronizacie
		switch (event.getQueryType())
		{
			case 0 :
			{
				error(errorMessage
					+ " ["
					+ Localization
						.getString("errorMessage.pos_setup.address_book_synchronization")
					+ "]");
				synchroAllBussinessPartnerStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_BUSSINESS_PARTNER, false);
				break;
			}
			case 1 :
			{
				error(errorMessage
					+ " ["
					+ Localization
						.getString("errorMessage.pos_setup.commodity_synchronization")
					+ "]");
				synchroAllCommodityStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_COMMODITY, false);
				break;
			}
			case 2 :
			{
				error(errorMessage
					+ " ["
					+ Localization
						.getString("errorMessage.pos_setup.commodity_amount_synchronization")
					+ "]");
				synchroAllCommodityAmountStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_COMMODITY_AMOUNT, false);
				break;
			}
			case 3 :
			{
				error(errorMessage
					+ " ["
					+ Localization
						.getString("errorMessage.pos_setup.user_synchronization")
					+ "]");
				synchroAllUsersStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_USERS, false);
				break;
			}
			case 4 :
			{
				error(errorMessage
					+ " ["
					+ Localization
						.getString("errorMessage.pos_setup.dealer_synchronization")
					+ "]");
				synchroAllDealerStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_DEALER, false);
				break;
			}
			case 5 :
			{
				error(errorMessage
					+ " ["
					+ Localization
						.getString("errorMessage.pos_setup.currency_synchronization")
					+ "]");
				synchroAllCurrencyStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_CURRENCY, false);
				break;
			}
			case 6 :
			{
				error(errorMessage
					+ " ["
					+ Localization
						.getString("errorMessage.pos_setup.warehouse_synchronization")
					+ "]");
				synchroAllWarehouseStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_WAREHOUSE, false);
				break;
			}
			case 7 :
			{
				error(errorMessage
					+ " ["
					+ Localization
						.getString("errorMessage.pos_setup.company_synchronization")
					+ "]");
				synchroCompanyStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_COMPANY, false);
				break;
			}
			case 8 :
			{
				error(errorMessage
					+ " ["
					+ Localization
						.getString("errorMessage.pos_setup.action_pack_synchronization")
					+ "]");
				synchroAllActionPackStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_ACTION_PACK, false);
				break;
			}
			case 9 :
			{
				error(errorMessage
					+ " ["
					+ Localization
						.getString("errorMessage.pos_setup.reservation_synchronization")
					+ "]");
				synchroAllReservationStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_RESERVATION, false);
				break;
			}
			case 10 :
			{
				error(errorMessage
					+ " ["
					+ Localization
						.getString("errorMessage.pos_setup.booking_synchronization")
					+ "]");
				synchroAllBookingStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_BOOKING, false);
				break;
			}
			default :
			{
				break;
			}
		}
	}

	/**
	 * Used when a job stops early. Besides returning to STOP, it enables the job's control again,
	 * which the toggle methods disabled when the stop was requested.
	 */
	public void queryInterrupted(QueryStateEvent event)
	{
		// po preruseni znovu povoli spustenie synchronizacie
		switch (event.getQueryType())
		{
			case 0 :
			{
				synchroAllBussinessPartnerStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_BUSSINESS_PARTNER, false);
				dialog.setEnabled(ERPSetup.SYNCHRO_BUSSINESS_PARTNER, true);
				break;
			}
			case 1 :
			{
				synchroAllCommodityStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_COMMODITY, false);
				dialog.setEnabled(ERPSetup.SYNCHRO_COMMODITY, true);
				break;
			}
			case 2 :
			{
				synchroAllCommodityAmountStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_COMMODITY_AMOUNT, false);
				dialog.setEnabled(ERPSetup.SYNCHRO_COMMODITY_AMOUNT, true);
				break;
			}
			case 3 :
			{
				synchroAllUsersStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_USERS, false);
				dialog.setEnabled(ERPSetup.SYNCHRO_USERS, true);
				break;
			}
			case 4 :
			{
				synchroAllDealerStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_DEALER, false);
				dialog.setEnabled(ERPSetup.SYNCHRO_DEALER, true);
				break;
			}
			case 5 :
			{
				synchroAllCurrencyStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_CURRENCY, false);
				dialog.setEnabled(ERPSetup.SYNCHRO_CURRENCY, true);
				break;
			}
			case 6 :
			{
				synchroAllWarehouseStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_WAREHOUSE, false);
				dialog.setEnabled(ERPSetup.SYNCHRO_WAREHOUSE, true);
				break;
			}
			case 7 :
			{
				synchroCompanyStatus = SYNCHRO_STATE_STOP;				
				dialog.setField(ERPSetup.SYNCHRO_COMPANY, false);
				dialog.setEnabled(ERPSetup.SYNCHRO_COMPANY, true);
				break;
			}
			case 8 :
			{
				synchroAllActionPackStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_ACTION_PACK, false);
				dialog.setEnabled(ERPSetup.SYNCHRO_ACTION_PACK, true);
				break;
			}
			case 9 :
			{
				synchroAllReservationStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_RESERVATION, false);
				dialog.setEnabled(ERPSetup.SYNCHRO_RESERVATION, true);
				break;
			}
			case 10 :
			{
				synchroAllBookingStatus = SYNCHRO_STATE_STOP;
				dialog.setField(ERPSetup.SYNCHRO_BOOKING, false);
				dialog.setEnabled(ERPSetup.SYNCHRO_BOOKING, true);
				break;
			}
			default :
			{
				break;
			}
		}
	}

	/**
	 * Common error output for validation, save and synchronization messages: a beep, then the
	 * message shown with the setup dialog as owner.
	 */
	private void error(String text)
	{
		MsgUtils.beep();
		MsgUtils.error(text, dialog);
	}
}
