package helper;

import general.ERPSingleton;

import holder.CashManipulationHolder;
import holder.FinancialInventory;
import holder.Report;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;

import printserver.helper.Document;

import sk.tallemex.fm.holder.Customer;
import sk.tallemex.fm.holder.ParagonDiscount;
import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.ClosureDaily;
import sk.tallemex.pos.data.dao.ClosureMonthly;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.db.controller.Synchronization;
import sk.tallemex.swing.SwingWorkerListener;

/**
 * Static helpers that drive the fiscal module returned by ERPSingleton.getFM(). Device calls
 * return a long status that is checked with isFmOk. On failure, most methods destroy the open
 * paragon or document and return or throw.
 */
public class FM {
	static Logger logger = Logger.getLogger(FM.class.toString());

	/**
	 * Short row: name 20, amount 8, price 10, plus two spaces, for 40 columns. The long form
	 * splits the name onto its own line.
	 */
	private static final String COMMODITY_ITEM_FORMAT_SHORT = "%1$-20s %2$8s %3$10s";
	private static final String COMMODITY_ITEM_FORMAT_LONG[] = { "%1$-40s",
			"%1$29s %2$10s" };

	/**
	 * Short row: name 29, a space and price 10, for 40 columns. The long form puts the price
	 * alone, right-aligned in 40.
	 */
	private static final String OTHER_ITEM_FORMAT_SHORT = "%1$-29s %2$10s";
	private static final String OTHER_ITEM_FORMAT_LONG[] = { "%1$-40s",
			"%1$40s" };

	/**
	 * Opens a paragon and prints every bill item in order. On the first non-OK status the paragon
	 * is destroyed with that error message and the status is returned.
	 */
	public static long openParagon(long paragonNumber, WorkingBill d)
			throws Exception {
		Customer customer = null;
		// The customer block is printed only when the POS setting asks for it and the bill
		// customer differs from the POS default customer.
		if (ERPSingleton.getPos().isPrintCustomerAtParagon()) {
			if (d.getCustomer() != null
					&& !ERPSingleton.getPos().getCustomer()
							.equals(d.getCustomer())) {
				customer = new Customer();
				customer.setRegNumber(d.getCustomer().getIcoPartner());
				customer.setName(d.getCustomer().getName());
				customer.setAddress1(d.getCustomer().getAddress1());
				customer.setAddress2(d.getCustomer().getAddress2());
				customer.setCity(d.getCustomer().getCity());
				customer.setPostalCode(d.getCustomer().getPostalCode());
			}
		}

		// The placeholder name is used when the bill has no user.
		String userName = "????";
		if (d.getUser() != null) {
			userName = d.getUser().getName();
		}
		long status = ERPSingleton.getFM().openParagon(paragonNumber, userName,
				"" + ERPSingleton.getPos().getPosNumber(),
				ERPSingleton.getPos().getParagonHeader(), customer);
		if (ERPSingleton.getFM().isFmOk(status)) {
			for (int i = 0; i < d.getItemCount(); i++) {
				status = d.getAt(i).printToParagon(ERPSingleton.getFM());
				if (!ERPSingleton.getFM().isFmOk(status)) {
					cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
					return status;
				}
			}

			return status;
		} else {
			cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
			return status;
		}
	}

	/**
	 * Sends the closing part of a paragon in this order: discount subtotal, deposit, payments,
	 * emulated per-VAT discount, rounding, and the free text. It then closes with payments and
	 * return cash.
	 */
	public static long closeParagon(WorkingBill d, StringBuilder marker)
			throws Exception {
		if (!d.getDiscount().equals(Number.ZERO)) {
			ERPSingleton.getFM().subtotal(Localization.getString("FM.subtotal"),
					d.getTotalPriceWithoutDiscount(), 0);
			// A negative discount is a reduction and is printed as a positive percentage. A
			// positive one is printed as an addition. In both cases the amount is passed negated.
			if (d.getDiscount().compareTo(Number.ZERO) < 0) {
				ERPSingleton.getFM().subtotalDiscount(
						Localization.getString("FM.discount") + " "
								+ d.getDiscount().negate() + "%",
						d.getDiscountAmount().negate());
			} else {
				ERPSingleton.getFM().subtotalDiscount(
						Localization.getString("FM.addition") + " "
								+ d.getDiscount() + "%",
						d.getDiscountAmount().negate());
			}
		}

		// A positive deposit is printed as a sale item at VAT 19, after a subtotal of total minus
		// deposit. That subtotal is skipped when the difference is zero. Any failing status ends
		// the close before payments are sent.
		if (d.getDeposit().compareTo(Number.ZERO) > 0) {
			if (d.isDepositVoid()) {
				Number n = d.getTotalPrice().subtract(d.getDeposit());
				if (n.compareTo(Number.ZERO) != 0) {
					long status = ERPSingleton.getFM().subtotal(
							Localization.getString("FM.price_together") + ":",
							n, 0);
					if (!ERPSingleton.getFM().isFmOk(status)) {
						return status;
					}
				}
				long status = ERPSingleton.getFM().itemSale("",
						Localization.messages.getString("FM.deposit"),
						Number.ZERO, d.getDeposit(), Number.ONE, d.getDeposit(),
						new Number(19), "");
				if (!ERPSingleton.getFM().isFmOk(status)) {
					return status;
				}
			} else {
				Number n = d.getTotalPrice().subtract(d.getDeposit());
				if (n.compareTo(Number.ZERO) != 0) {
					long status = ERPSingleton.getFM().subtotal(
							Localization.getString("FM.price_together") + ":",
							n, 0);
					if (!ERPSingleton.getFM().isFmOk(status)) {
						return status;
					}
				}
				long status = ERPSingleton.getFM().itemSale("",
						Localization.messages.getString("FM.deposit"),
						Number.ZERO, d.getDeposit(), Number.ONE, d.getDeposit(),
						new Number(19), "");
				if (!ERPSingleton.getFM().isFmOk(status)) {
					return status;
				}
			}
		} else if (d.getDeposit().compareTo(Number.ZERO) < 0) {
			if (d.isDepositVoid()) {
				Number n = d.getTotalPrice().subtract(d.getDeposit());
				if (n.compareTo(Number.ZERO) != 0) {
					long status = ERPSingleton.getFM().subtotal(
							Localization.getString("FM.price_together") + ":",
							n, 0);
					if (!ERPSingleton.getFM().isFmOk(status)) {
						return status;
					}
				}
				long status = ERPSingleton.getFM().itemVoid("",
						Localization.messages.getString("FM.deposit"),
						Number.ZERO, d.getDeposit().negate(), Number.ONE,
						d.getDeposit().negate(), new Number(19), "");
				if (!ERPSingleton.getFM().isFmOk(status)) {
					return status;
				}
			} else {
				Number n = d.getTotalPrice().subtract(d.getDeposit());
				if (n.compareTo(Number.ZERO) != 0) {
					long status = ERPSingleton.getFM().subtotal(
							Localization.getString("FM.price_together") + ":",
							n, 0);
					if (!ERPSingleton.getFM().isFmOk(status)) {
						return status;
					}
				}
				long status = ERPSingleton.getFM().itemReturn("",
						Localization.messages.getString("FM.deposit"),
						Number.ZERO, d.getDeposit().negate(), Number.ONE,
						d.getDeposit().negate(), new Number(19), "");
				if (!ERPSingleton.getFM().isFmOk(status)) {
					return status;
				}
			}
		}

		List<sk.tallemex.fm.holder.Payment> payments = new ArrayList<sk.tallemex.fm.holder.Payment>();
		Number n = d.getTotalPrice();

		for (int i = 0; i < d.getPaymentCount(); i++) {
			Payment p = d.getPaymentAt(i);
			// Payments whose amount is zero (compared as a float) are left out of the paragon.
			if (p.getAmount().floatValue() != 0f) {
				sk.tallemex.fm.holder.Payment fp;
				if (p.getPaymentType()
						.getCurrency()
						.equals(ERPSingleton.getPos().getPaymentType()
								.getCurrency())) {
					Number totalTmp = p.getAmount();
					fp = new sk.tallemex.fm.holder.Payment(p.getPaymentType().getName(), totalTmp, p
							.getPaymentType().getCurrency().getCurrencyCode(),
							null, null, p.getPaymentType().getFmId());
				} else {
					// foreign currency: converted to the POS currency by the exchange rate
					Number totalTmp = p.getExchangeRate()
							.multiply(p.getAmount()).round(2);
					fp = new sk.tallemex.fm.holder.Payment(p.getPaymentType().getName(), totalTmp, p
							.getPaymentType().getCurrency().getCurrencyCode(),
							p.getExchangeRate(), p.getAmount(),
							p.getPaymentType().getFmId());
					n = n.subtract(totalTmp);
				}
				payments.add(fp);
			}
		}

		// emulated subtotal discount is printed as one discount item per VAT rate
		List<ParagonDiscount> paragonDiscounts = new ArrayList<ParagonDiscount>();
		if (d.getDiscountAmount().compareTo(Number.ZERO) != 0
				&& ERPSingleton.getFM().isSubtotalEmulated()) {
			Number totalDiscount = Number.ZERO;

			List<Number> vats = d.getUsedVats();
			for (int i = 0; i < vats.size(); i++) {
				Number discount = d.getTotalPriceForVat(vats.get(i), 2).round(2);

				paragonDiscounts.add(new ParagonDiscount(discount, vats.get(i)));
				totalDiscount = totalDiscount.add(discount);
			}
			if (totalDiscount.compareTo(d.getDiscountAmount()) != 0) {
				ParagonDiscount pd = paragonDiscounts.get(0);
				for (int i = 1; i < paragonDiscounts.size(); i++) {
					if (pd.getAmount().compareTo(
							paragonDiscounts.get(i).getAmount()) < 0) {
						pd = paragonDiscounts.get(i);
					}
				}
				// Per-VAT amounts rounded to 2 places may not add up to the discount amount. The
				// remainder goes to the largest amount, and on a tie the earliest one keeps it.
				// For example, 3.33 + 6.67 = 10.00 against a discount of 10.01 turns 6.67 into
				// 6.68.
				pd.setAmount(pd.getAmount().add(
						d.getDiscountAmount().subtract(totalDiscount)));
			}

			if (paragonDiscounts.size() > 0) {
				long status = ERPSingleton.getFM().subtotal(
						Localization.getString("FM.subtotal"),
						d.getTotalPriceWithoutDiscount(), 0);
				if (!ERPSingleton.getFM().isFmOk(status)) {
					return status;
				}
				for (int i = 0; i < paragonDiscounts.size(); i++) {
					ParagonDiscount pd = paragonDiscounts.get(i);
					status = ERPSingleton.getFM().itemDiscount(
							Localization.getString("FM.subtotal_discount"),
							pd.getAmount(), pd.getVat());
				}
			}
		}

		// This is the difference between the rounded and the unrounded total. For example, 10.00
		// against 10.02 gives -0.02, which is printed as a return item of 0.02. A positive
		// difference is printed as a sale item. Both use VAT 0.
		Number roundedPrice = d.getTotalPrice().subtract(
				d.getNotRoundedTotalPrice());
		if (roundedPrice.compareTo(Number.ZERO) < 0) {
			@SuppressWarnings("unused")
			long status = ERPSingleton.getFM().itemReturn("",
					Localization.getString("FM.rounding"), Number.ZERO,
					roundedPrice.abs(), Number.ONE, roundedPrice.abs(),
					Number.ZERO, "");
		}

		if (roundedPrice.compareTo(Number.ZERO) > 0) {
			@SuppressWarnings("unused")
			long status = ERPSingleton.getFM().itemSale("",
					Localization.getString("FM.rounding"), Number.ZERO,
					roundedPrice.abs(), Number.ONE, roundedPrice.abs(),
					Number.ZERO, "");
		}

		StringBuilder sb = new StringBuilder();
		// The fixed text follows the return reason only when there is a reason. The description is
		// separated from earlier text by a blank line.
		if (d.getReturnCommodityReason() != null
				&& !d.getReturnCommodityReason().equals("")) {
			sb.append(d.getReturnCommodityReason());
			if (ERPSingleton.getConfig().getReturnCommodityReasonFixedText() != null
					&& !ERPSingleton.getConfig()
							.getReturnCommodityReasonFixedText().equals("")) {
				sb.append("\n\n");
				sb.append(ERPSingleton.getConfig()
						.getReturnCommodityReasonFixedText());
			}
		}
		if (d.getDescription() != null && !d.getDescription().equals("")) {
			if (sb.length() > 0) {
				sb.append("\n\n");
			}
			sb.append(d.getDescription());
		}

		// Restaurant POS types add a table line, and an empty table prints the quick-bill label
		// instead.
		if (ERPSingleton.getConfig().getPosType().equals("restaurant")) {
			sb.append("\n");
			if ("".equals(d.getTable()))
				sb.append(Localization.getString("FM.table") + ":"
						+ Localization.getString("FM.quick_bill"));
			else
				sb.append(Localization.getString("FM.table") + ":"
						+ d.getTable());

		}
		sk.tallemex.fm.holder.Payment returnCash = null;
		// Return cash is sent only when its amount is non-zero. It carries no currency code or
		// exchange data.
		if (d.getReturnPayment() != null
				&& d.getReturnPayment().getAmount().floatValue() != 0f) {
			PaymentType paymentType = d.getReturnPayment().getPaymentType();

			returnCash = new sk.tallemex.fm.holder.Payment(
					Localization.messages.getString("FM.return_cash"),
					d.getReturnPayment().getAmount(), null, null, null,
					paymentType.getFmId());
		}
		return ERPSingleton
				.getFM()
				.closeParagon(payments, returnCash, sb.toString(),
						ERPSingleton.getPos().getPrintVatTable(),
						ERPSingleton.getPos().getParagonFooter(), marker);
	}

	/**
	 * Uses the module's own journal reprint when it is supported. Otherwise the stored electronic
	 * journal is printed line by line as an internal document. A journal that is still new prints
	 * nothing and yields the OK status.
	 */
	public static long repeatedPrint(Date date, Long zNumber) throws Exception {
		if (ERPSingleton.getFM().isRepeatedPrintFromJournalSupported()) {
			return ERPSingleton.getFM().repeatedPrint(date, zNumber);
		} else {
			Long status = ERPSingleton.getFM().getOkStatus();
			ElectronicalJournal elj = new ElectronicalJournal(date, zNumber);
			if (!elj.isNew()) {
				status = ERPSingleton.getFM().openInternalDocument(false);
				if (ERPSingleton.getFM().isFmOk(status)) {
					for (int i = 0; i < elj.getItemCount(); i++) {
						String line = elj.getAt(i);
						status = ERPSingleton.getFM().printInternalDocumentText(
								line);
						if (!ERPSingleton.getFM().isFmOk(status)) {
							break;
						}
					}
				}
				if (ERPSingleton.getFM().isFmOk(status)) {
					status = ERPSingleton.getFM().closeInternalDocument(
							new StringBuilder());
				} else {
					ERPSingleton.getFM().closeInternalDocument(
							new StringBuilder());
				}
			}

			return status;
		}
	}

	public static long repeatedPrintLastParagon() throws Exception {
		return ERPSingleton.getFM().repeatedPrintLastParagon();
	}

	public static long synchronizeDate() throws Exception {
		return ERPSingleton.getFM().setDate(
				new Date(System.currentTimeMillis()));
	}

	/**
	 * Returns the date of the last paragon only if no daily closure exists for that date.
	 * Otherwise, or when there is no paragon, it returns null.
	 */
	public static Date getLastNoClosedDay() {
		Date d = sk.tallemex.pos.data.db.controller.Bill.getLastParagonDate(ERPSingleton.getPos().getId());
		if (d != null) {
			ClosureDaily closure = ClosureDaily.open(ERPSingleton.getPos()
					.getId(), d);

			if (closure == null) {
				return d;
			}
		}
		return null;
	}

	public static Date getLastClosedDay() {
		return sk.tallemex.pos.data.db.controller.ClosureDaily
				.getLastClosureDate(ERPSingleton.getPos().getId());
	}

	/**
	 * Starts from the last daily closure date and returns it when that month has no monthly
	 * closure, or only a new one.
	 */
	public static Date getLastNoClosedMonth() {
		Date d = sk.tallemex.pos.data.db.controller.ClosureDaily
				.getLastClosureDate(ERPSingleton.getPos().getId());
		if (d != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			ClosureMonthly closure = ClosureMonthly.open(ERPSingleton.getPos()
					.getPosNumber(), c.get(Calendar.YEAR),
					c.get(Calendar.MONTH) + 1);
			if (closure == null || closure.isNew()) {
				return d;
			}
		}
		return null;
	}

	public static Date getLastParagonDate() {
		return sk.tallemex.pos.data.db.controller.Bill.getLastParagonDate(ERPSingleton.getPos().getId());
	}

	/**
	 * Prints as many copies as each payment's type asks for, plus the configured extra copies when
	 * the bill has a deposit. Exceptions from a reprint are swallowed and the loop goes on. A
	 * non-OK status returns at once.
	 */
	public static long paragonCopy(WorkingBill d) {
		long status = ERPSingleton.getFM().getOkStatus();
		for (int i = 0; i < d.getPaymentCount(); i++) {
			for (int j = 0; j < d.getPaymentAt(i).getPaymentType()
					.getNumberOfParagonCopy().intValue(); j++) {
				try {
					status = ERPSingleton.getFM().repeatedPrint();
					if (!ERPSingleton.getFM().isFmOk(status)) {
						return status;
					}
				} catch (Exception ex) {
				}
			}
		}
		if (d.getDeposit().compareTo(Number.ZERO) != 0) {
			for (int j = 0; j < ERPSingleton.getConfig().getStandardSetup()
					.getParagonWithDepositeCopyCount(); j++) {
				try {
					status = ERPSingleton.getFM().repeatedPrint();
					if (!ERPSingleton.getFM().isFmOk(status)) {
						return status;
					}
				} catch (Exception ex) {
				}
			}
			return status;
		} else {
			return status;
		}
	}

	/**
	 * Only the exact OK status counts as ready. Exceptions are logged and reported as not ready.
	 */
	public static boolean isFMReady() {
		try {
			long status = ERPSingleton.getFM().isFMReady();
			if (status != ERPSingleton.getFM().getOkStatus()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * With no previous paragon, the day is opened in training mode when the POS is in training
	 * mode. On success the POS is marked as opened, training mode is cleared, the setup is saved,
	 * and the state change is broadcast.
	 */
	public static long openPosForDay(Company company, PosSetup pos, Date d)
			throws Exception {
		Date lpDate = ERPSingleton.getLastParagonDate();
		if (lpDate == null) {
			long status;
			if (ERPSingleton.getPos().isTrainingMode()) {
				status = ERPSingleton.getFM().OpenDay(true);
			} else {
				status = ERPSingleton.getFM().OpenDay(false);
			}

			if (!ERPSingleton.getFM().isFmOk(status))
				return status;
			pos.setDayOpened(true);
			pos.setTrainingMode(false);
			pos.save();
			Synchronization.firePosStateChanged(pos.getId(), d, null,
					new Timestamp(System.currentTimeMillis()), null);
			return ERPSingleton.getFM().getOkStatus();
		}
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTime(lpDate);
		c2.setTime(d);
		// If the last paragon falls on the same calendar day as d (default time zone), nothing is
		// sent to the module.
		if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
				&& c1.get(Calendar.DAY_OF_MONTH) == c2
						.get(Calendar.DAY_OF_MONTH))
			return ERPSingleton.getFM().getOkStatus();
		long status;
		if (ERPSingleton.getPos().isTrainingMode()) {
			status = ERPSingleton.getFM().OpenDay(true);
		} else {
			status = ERPSingleton.getFM().OpenDay(false);
		}

		@SuppressWarnings("unused")
		boolean bb = ERPSingleton.getFM().isFmOk(status);
		Synchronization.firePosStateChanged(pos.getId(), d, null,
				new Timestamp(System.currentTimeMillis()), null);
		return ERPSingleton.getFM().getOkStatus();
	}

	/**
	 * The opened flag is saved only after the module reports OK, so a failed open is tried again
	 * on the next call.
	 */
	public static long openSellingDay(Company company, PosSetup pos)
			throws Exception {
		if (!pos.isDayOpened()) {
			long status;
			if (ERPSingleton.getPos().isTrainingMode()) {
				status = ERPSingleton.getFM().OpenDay(true);
			} else {
				status = ERPSingleton.getFM().OpenDay(false);
			}
			if (!ERPSingleton.getFM().isFmOk(status))
				return status;
			pos.setDayOpened(true);
			pos.save();
			return ERPSingleton.getFM().getOkStatus();
		} else {
			return ERPSingleton.getFM().getOkStatus();
		}
	}

	/**
	 * Prints each document line as internal-document text. Exceptions are logged and returned as
	 * status 10000 instead of being thrown.
	 */
	public static long printNoFmDoc(Document doc, StringBuilder marker) {
		try {
			long status = ERPSingleton.getFM().openInternalDocument();
			if (!ERPSingleton.getFM().isFmOk(status)) {
				cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
				return status;
			}
			for (int i = 0; i < doc.getItemCount(); i++) {
				status = ERPSingleton.getFM().printInternalDocumentText(
						doc.getAt(i).getText());
				if (!ERPSingleton.getFM().isFmOk(status)) {
					cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
					return status;
				}
			}
			status = ERPSingleton.getFM().closeInternalDocument(marker);
			return status;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			return 10000l;
		}
	}

	public static long printReport(Report report,
			SwingWorkerListener swingWorkerListener, StringBuilder marker) {
		int size = report.size();
		int counter = 0;
		try {
			long status = ERPSingleton.getFM().openInternalDocument();
			if (!ERPSingleton.getFM().isFmOk(status)) {
				cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
				return status;
			}
			for (int i = 0; i < report.size(); i++) {
				status = ERPSingleton.getFM().printInternalDocumentText(
						report.getAt(i));
				if (!ERPSingleton.getFM().isFmOk(status)) {
					cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
					return status;
				}
				if (swingWorkerListener != null) {
					// Progress is reported every 10 lines as an integer percentage. With 250
					// lines, line 10 reports 4. An empty report never enters the loop, so there is
					// no division by zero. The value 100 is set only after the document closes.
					if (counter % 10 == 0) {
						swingWorkerListener.setProgressValue((100 * counter)
								/ size);
					}
					counter++;
				}
			}
			status = ERPSingleton.getFM().closeInternalDocument(marker);
			if (swingWorkerListener != null) {
				swingWorkerListener.setProgressValue(100);
			}
			return status;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			return 10000l;
		}
	}

	/**
	 * Prints an informal, non-fiscal bill preview 40 columns wide. Message items are skipped, and
	 * any failing line destroys the document and returns its status.
	 */
	public static long printPreParagon(WorkingBill d, StringBuilder marker) {
		try {
			long status = ERPSingleton.getFM().openInternalDocument();
			if (!ERPSingleton.getFM().isFmOk(status)) {
				cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
				return status;
			}
			String s = Localization.getString("FM.pre_paragon.header");
			if (s.length() > 40) {
				s = s.substring(0, 40);
			}
			// Centres the header on the 40-column line. The padding is (40 - length) / 2 spaces
			// taken from a 20-space string, so a 10-character header gets 15 spaces. The header is
			// cut to 40 first, so the padding never exceeds 20.
			s = "                    ".substring(0, (40 - s.length()) / 2) + s;
			status = ERPSingleton.getFM().printInternalDocumentText(s);
			if (!ERPSingleton.getFM().isFmOk(status)) {
				cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
				return status;
			}

			// The column header is 17 + 11 + 12 = 40 characters. The name label is padded and then
			// cut to 17. Amount and price are right-aligned by keeping the last 11 and 12
			// characters, so a longer label loses its leading characters.
			String s1 = (Localization
					.getString("FM.pre_paragon.commodity_name") + "                  ")
					.substring(0, 17);
			String s2 = "           "
					+ Localization.getString("FM.pre_paragon.commodity_amount");
			s2 = s2.substring(s2.length() - 11);
			String s3 = "            "
					+ Localization.getString("FM.pre_paragon.commodity_price");
			s3 = s3.substring(s3.length() - 12);

			status = ERPSingleton.getFM().printInternalDocumentText(s1 + s2 + s3);
			if (!ERPSingleton.getFM().isFmOk(status)) {
				cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
				return status;
			}
			status = ERPSingleton.getFM().printInternalDocumentText("========================================");
			if (!ERPSingleton.getFM().isFmOk(status)) {
				cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
				return status;
			}

			for (int i = 0; i < d.getItemCount(); i++) {
				WorkingBillItem item = d.getAt(i);
				if (item instanceof WorkingBillCommodityItem) {
					WorkingBillCommodityItem cItem = (WorkingBillCommodityItem) item;
					String amount = cItem
							.getRealAmount()
							.toString(
									ERPSingleton.getConfig()
											.getPosAmountPrecision());
					String price = cItem.getRealTotalPriceWithVat(7).toString(
							2);
					String commodityName = cItem.getCommodityName();
					if (ERPSingleton.getConfig().isPrintPluWithCommodityName()) {
						commodityName = cItem.getCommodityCode() + " "
								+ commodityName;
					}

					// Names over 20 characters get a line of their own. Amount and price then
					// follow right-aligned on a second line, 29 + 1 + 10 = 40 wide.
					if (commodityName.length() > 20) {
						status = ERPSingleton
								.getFM()
								.printInternalDocumentText(
										String.format(COMMODITY_ITEM_FORMAT_LONG[0],
												commodityName));
						if (!ERPSingleton.getFM().isFmOk(status)) {
							cancelParagon(ERPSingleton.getFM()
									.getErrorMessage(status));
							return status;
						}
						status = ERPSingleton
								.getFM()
								.printInternalDocumentText(
										String.format(COMMODITY_ITEM_FORMAT_LONG[1],
												amount, price));
						if (!ERPSingleton.getFM().isFmOk(status)) {
							cancelParagon(ERPSingleton.getFM()
									.getErrorMessage(status));
							return status;
						}
					} else {
						status = ERPSingleton
								.getFM()
								.printInternalDocumentText(
										String.format(
												COMMODITY_ITEM_FORMAT_SHORT,
												commodityName, amount, price));
						if (!ERPSingleton.getFM().isFmOk(status)) {
							cancelParagon(ERPSingleton.getFM()
									.getErrorMessage(status));
							return status;
						}
					}
				} else if (item instanceof WorkingBillMessageItem) {
					continue;
				} else {
					String price = item.getRealTotalPriceWithVat(7).toString(2);
					String name = item.getItemName();

					// Names over 37 characters get a line of their own, with the price
					// right-aligned on the next line.
					if (name.length() > 37) {
						status = ERPSingleton.getFM()
								.printInternalDocumentText(
										String.format(OTHER_ITEM_FORMAT_LONG[0],
												name));
						if (!ERPSingleton.getFM().isFmOk(status)) {
							cancelParagon(ERPSingleton.getFM()
									.getErrorMessage(status));
							return status;
						}

						status = ERPSingleton.getFM()
								.printInternalDocumentText(
										String.format(OTHER_ITEM_FORMAT_LONG[1],
												price));
						if (!ERPSingleton.getFM().isFmOk(status)) {
							cancelParagon(ERPSingleton.getFM()
									.getErrorMessage(status));
							return status;
						}
					} else {
						status = ERPSingleton
								.getFM()
								.printInternalDocumentText(
										String.format(OTHER_ITEM_FORMAT_SHORT,
												name, price));
						if (!ERPSingleton.getFM().isFmOk(status)) {
							cancelParagon(ERPSingleton.getFM()
									.getErrorMessage(status));
							return status;
						}
					}
				}
			}
			status = ERPSingleton.getFM().printInternalDocumentText("========================================");
			if (!ERPSingleton.getFM().isFmOk(status)) {
				cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
				return status;
			}
			// The total is right-aligned in 16 columns behind 24 spaces, filling the 40-column
			// line.
			s3 = "                "
					+ d.getTotalPrice().toString(2);
			s3 = s3.substring(s3.length() - 16);

			status = ERPSingleton.getFM().printInternalDocumentText(
					"                        " + s3);
			if (!ERPSingleton.getFM().isFmOk(status)) {
				cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
				return status;
			}

			status = ERPSingleton.getFM().closeInternalDocument(marker);
			return status;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			return 10000l;
		}
	}

	/**
	 * Destroys the open paragon, describing it with the localized cancel text followed by the
	 * error message on the next line. Exceptions are logged and turned into status 10000.
	 */
	public static long cancelParagon(String errorMsg) {
		try {
			return ERPSingleton.getFM().destroyParagon(
					Localization.getString("FM.paragon_cancelled_description")
							+ "\n" + errorMsg);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			return 10000l;
		}
	}

	/**
	 * A failure to open throws without cancelling. Any later failure destroys the document first
	 * and then throws with the module's error message.
	 */
	public static void printAddCashToDrawer(List<CashManipulationHolder> cashs,
			UserAccount u) throws Exception {
		long status = ERPSingleton.getFM().openInternalDocument();
		if (!ERPSingleton.getFM().isFmOk(status)) {
			throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
		}

		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		String date = sdf.format(new Date(System.currentTimeMillis()));
		String teller;
		if (u.getUser() == null) {
			teller = Localization.getString("FM.teller") + " "
					+ u.getUserCode();
		} else {
			teller = Localization.getString("FM.teller") + " "
					+ u.getUser().getName();
		}

		status = ERPSingleton.getFM().printInternalDocumentText(
				"========================================");
		status = ERPSingleton.getFM().printInternalDocumentText(
				Localization.getString("FM.add_cash_to_drawer"));
		status = ERPSingleton.getFM().printInternalDocumentText(
				Localization.getString("FM.date") + " " + date);
		status = ERPSingleton.getFM().printInternalDocumentText(teller);

		if (!ERPSingleton.getFM().isFmOk(status)) {
			cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
			throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
		}

		for (int i = 0; i < cashs.size(); i++) {
			// Each row is 25 columns of currency code and payment name, a space, and the amount
			// with 2 decimals in 10 columns.
			status = ERPSingleton.getFM().printInternalDocumentText(
					String.format("%1$-25s %2$10.2f",
							cashs.get(i).getPayment().getCurrency()
									.getCurrencyCode()
									+ " "
									+ cashs.get(i).getPayment().getName(),
							cashs.get(i).getAmount().doubleValue()));

			if (!ERPSingleton.getFM().isFmOk(status)) {
				cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
				throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
			}

		}
		status = ERPSingleton.getFM().printInternalDocumentText(
				"========================================");

		if (!ERPSingleton.getFM().isFmOk(status)) {
			cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
			throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
		}

		StringBuilder sb = new StringBuilder();
		status = ERPSingleton.getFM().closeInternalDocument(sb);

		if (!ERPSingleton.getFM().isFmOk(status)) {
			cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
			throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
		}
	}

	/**
	 * Same layout and error handling as printAddCashToDrawer, with the remove-cash heading.
	 */
	public static void printRemoveCashFromDrawer(
			List<CashManipulationHolder> cashs, UserAccount u) throws Exception {
		long status = ERPSingleton.getFM().openInternalDocument();
		if (!ERPSingleton.getFM().isFmOk(status)) {
			throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
		}

		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		String date = sdf.format(new Date(System.currentTimeMillis()));
		String teller;
		if (u.getUser() == null) {
			teller = Localization.getString("FM.teller") + " "
					+ u.getUserCode();
		} else {
			teller = Localization.getString("FM.teller") + " "
					+ u.getUser().getName();
		}

		status = ERPSingleton.getFM().printInternalDocumentText(
				"========================================");
		status = ERPSingleton.getFM().printInternalDocumentText(
				Localization.getString("FM.remove_cash_from_drawer"));
		status = ERPSingleton.getFM().printInternalDocumentText(
				Localization.getString("FM.date") + " " + date);
		status = ERPSingleton.getFM().printInternalDocumentText(teller);

		if (!ERPSingleton.getFM().isFmOk(status)) {
			cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
			throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
		}

		for (int i = 0; i < cashs.size(); i++) {
			status = ERPSingleton.getFM().printInternalDocumentText(
					String.format("%1$-25s %2$10.2f",
							cashs.get(i).getPayment().getCurrency()
									.getCurrencyCode()
									+ " "
									+ cashs.get(i).getPayment().getName(),
							cashs.get(i).getAmount().doubleValue()));

			if (!ERPSingleton.getFM().isFmOk(status)) {
				cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
				throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
			}

		}
		status = ERPSingleton.getFM().printInternalDocumentText(
				"========================================");

		if (!ERPSingleton.getFM().isFmOk(status)) {
			cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
			throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
		}

		StringBuilder sb = new StringBuilder();
		status = ERPSingleton.getFM().closeInternalDocument(sb);

		if (!ERPSingleton.getFM().isFmOk(status)) {
			cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
			throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
		}
	}

	public static void printFinancialInventory(Date date, String currencyCode,
			FinancialInventory[] data, UserAccount u) throws Exception {
		long status = ERPSingleton.getFM().openInternalDocument();
		if (!ERPSingleton.getFM().isFmOk(status)) {
			throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
		}

		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		String txtDate = sdf.format(date);
		String teller;
		if (u.getUser() == null) {
			teller = Localization.getString("FM.teller") + ": "
					+ u.getUserCode();
		} else {
			teller = Localization.getString("FM.teller") + ": "
					+ u.getUser().getName();
		}

		// Each header line is printed only if the previous one succeeded. The first failure is
		// then cancelled and thrown below.
		status = ERPSingleton.getFM().printInternalDocumentText(
				"========================================");
		if (ERPSingleton.getFM().isFmOk(status)) {
			status = ERPSingleton.getFM().printInternalDocumentText(
					Localization.getString("FM.financial_inventory"));
			if (ERPSingleton.getFM().isFmOk(status)) {
				status = ERPSingleton.getFM().printInternalDocumentText(
						Localization.getString("FM.date") + ": " + txtDate);
				if (ERPSingleton.getFM().isFmOk(status)) {
					status = ERPSingleton.getFM().printInternalDocumentText(
							Localization.getString("FM.currency") + ": "
									+ currencyCode);
					if (ERPSingleton.getFM().isFmOk(status)) {
						status = ERPSingleton.getFM()
								.printInternalDocumentText(teller);
						if (ERPSingleton.getFM().isFmOk(status)) {
							status = ERPSingleton.getFM()
									.printInternalDocumentText("");
							if (ERPSingleton.getFM().isFmOk(status)) {
								status = ERPSingleton
										.getFM()
										.printInternalDocumentText(
												Localization.getString("FM.financial_inventory.title"));
							}
						}
					}
				}
			}
		}

		if (!ERPSingleton.getFM().isFmOk(status)) {
			cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
			throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
		}

		Number total = Number.ZERO;
		for (int i = 0; i < data.length; i++) {
			FinancialInventory f = data[i];
			// The row value is count times coin, so 20 coins of 0.50 give 10.00. The row is 7 + 1
			// + 12 + 1 + 19 = 40 columns, with the count shown without decimals.
			Number sum = f.getAmount().multiply(f.getCoin());
			total = total.add(sum);
			status = ERPSingleton.getFM().printInternalDocumentText(
					String.format("%1$7.2f %2$12.0f %3$19.2f", f.getCoin(),
							f.getAmount().doubleValue(), sum.doubleValue()));
			if (!ERPSingleton.getFM().isFmOk(status)) {
				cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
				throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
			}
		}

		// The 21 spaces line the dashes up under the 19-column sum field.
		status = ERPSingleton.getFM().printInternalDocumentText(
				"                     -------------------");
		if (!ERPSingleton.getFM().isFmOk(status)) {
			cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
			throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
		}

		status = ERPSingleton.getFM().printInternalDocumentText(
				String.format("%1$40.2f", total.doubleValue()));
		if (!ERPSingleton.getFM().isFmOk(status)) {
			cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
			throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
		}

		status = ERPSingleton.getFM().printInternalDocumentText(
				"========================================");
		if (!ERPSingleton.getFM().isFmOk(status)) {
			cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
			throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
		}

		StringBuilder sb = new StringBuilder();
		status = ERPSingleton.getFM().closeInternalDocument(sb);

		if (!ERPSingleton.getFM().isFmOk(status)) {
			cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
			throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
		}
	}
}
