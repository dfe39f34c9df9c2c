package sk.tallemex.fm.sw.austria;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Closure2;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.PaymentType;

/**
 * Austrian variant of the fiscal memory interface that prints the Z2 monthly report and resets the
 * Z2 totals.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	
	/** Printer buffer **/
	private StringBuilder paragon													 = new StringBuilder();
	
	/**
	 * When null, the journal text is only returned through the builder and no file is written.
	 */
	protected FileOutputStream fosElj 											   = null;
	protected Fm fm 																		   = null;
	/**
	 * Keyed by payment type id, the same ids the report loop looks up.
	 */
	protected Map<Long, PaymentType> fmPayments 						= new HashMap<>();
	
	@Override
	public long monthlyClosure(StringBuilder elj) throws Exception {
		// Returns 52 when the state is not 1 or 2, or while Z1 paragons are still counted, 48 on a
		// PrinterException and 0 on success. Anything saved before a printer failure, such as the
		// first journal entry, stays saved.
		try {
			if (!(fm.getFmState() == 1 || fm.getFmState() == 2)) {
				return 52L;
			} else if (fm.getZ1ParagonCount() > 0) {
				return 52L;
			} else {
				// Journal entry 1 is written before printing with the count before increment;
				// entry 2 below carries the incremented count.
				Closure2 journal = new Closure2();
				journal.setActionType(1);
				journal.setTime(new Timestamp(System.currentTimeMillis()));
				journal.setZ2(fm.getZ2ClosureCount());
				journal.save();
				
				print("****************************************");
				String title = "FINANZBERICHT *Z2*";
				// centre the title on a 40 character line
				print(new StringBuilder("                                        ".substring(0, (40 - title.length()) / 2)).append(title).toString());
				if (fm.isTraining()) {
					print(new StringBuilder("*** ").append(getLocalizedString("paragon.training")).append(" ***").toString());
				}
				print("****************************************");
				if (fm.isVatPayer()) {
					// The %-12.12s form pads and cuts to exactly 12 characters, so long IDs cannot
					// shift the line.
					print(String.format("ID UST: %1$-12.12s UID: %2$-14.14s", fm.getIcdph(), fm.getIco()));
				} else {
					print(String.format(new StringBuilder(getLocalizedString("report.dic")).append(": %1$-12.12s UID: %2$-14.14s").toString(), fm.getDic(), fm.getIco()));
				}

				// %6s with spaces replaced by '0' zero pads the count, for example 42 becomes
				// "000042".
				print(new StringBuilder(getLocalizedString("report.z1")).append(": ").append(String.format("%1$6s", fm.getZ1ClosureCount()).replace(' ', '0')).toString());
				// The counter is printed one ahead because incrementZ2Closure runs only after the
				// report is printed, so this line shows the number this closure will carry.
				print(new StringBuilder(getLocalizedString("report.z2")).append(": ").append(String.format("%1$6s", fm.getZ2ClosureCount() + 1).replace(' ', '0')).toString());

				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));
				
				sk.tallemex.math.Number sum = sk.tallemex.math.Number.ZERO;
				
				// A rate that is not set prints "--%" with zero and is left out of the total. A
				// set rate with no turnover counts as zero.
				if (fm.getVatA() == null) {
					// The zero is a Float because %f rejects integer arguments with an
					// IllegalFormatConversionException.
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'A', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatAObrat() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatAObrat();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'A', fm.getVatA(), x));
					sum = sum.add(x);
				}
				if (fm.getVatB() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'B', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatBObrat() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatBObrat();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'B', fm.getVatB(), x));

					sum = sum.add(x);
				}
				if (fm.getVatC() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'C', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatCObrat() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatCObrat();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'C', fm.getVatC(), x));
					sum = sum.add(x);
				}
				if (fm.getVatD() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'D', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatDObrat() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatDObrat();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'D', fm.getVatD(), x));
					sum = sum.add(x);
				}
				if (fm.getVatE() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'E', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatEObrat() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatEObrat();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'E', fm.getVatE(), x));
					sum = sum.add(x);
				}
				print(String.format("%1$-15s %2$24.2f", "UMSATZ ZUSAMMEN", sum.getBigDecimal()));

				print("");

				sum = sk.tallemex.math.Number.ZERO;
				if (fm.getVatA() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'A', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatAZdan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatAZdan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'A', fm.getVatA(), x));
					sum = sum.add(x);
				}
				if (fm.getVatB() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'B', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatBZdan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatBZdan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'B', fm.getVatB(), x));
					sum = sum.add(x);
				}
				if (fm.getVatC() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'C', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatCZdan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatCZdan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'C', fm.getVatC(), x));
					sum = sum.add(x);
				}
				if (fm.getVatD() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'D', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatDZdan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatDZdan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'D', fm.getVatD(), x));
					sum = sum.add(x);
				}
				if (fm.getVatE() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'E', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatEZdan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatEZdan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'E', fm.getVatE(), x));
					sum = sum.add(x);
				}
				print(String.format("%1$-15s %2$24.2f", "B.STEVER ZUSAM.", sum.getBigDecimal()));

				print("");

				sum = sk.tallemex.math.Number.ZERO;
				if (fm.getVatA() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'A', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatADan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatADan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'A', fm.getVatA(), x));
					sum = sum.add(x);
				}
				if (fm.getVatB() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'B', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatBDan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatBDan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'B', fm.getVatB(), x));
					sum = sum.add(x);
				}
				if (fm.getVatC() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'C', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatCDan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatCDan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'C', fm.getVatC(), x));
					sum = sum.add(x);
				}
				if (fm.getVatD() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'D', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatDDan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatDDan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'D', fm.getVatD(), x));
					sum = sum.add(x);
				}
				if (fm.getVatE() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'E', Float.valueOf(0)));
				} else {
					BigDecimal x;
					
					if (fm.getZ2VatEDan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatEDan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'E', fm.getVatE(), x));
					sum = sum.add(x);
				}
				print(String.format("%1$-15s %2$24.2f", "STEVER ZUSAMMEN", sum.getBigDecimal()));

				print("");

				sum = sk.tallemex.math.Number.ZERO;
				// Void, return, discount and subtotal discount amounts add up to the NEGATIV total
				// below.
				print(new StringBuilder(String.format("%1$-17s", "STORNO ARTIKEL: ")).append(String.format("%1$6s", fm.getZ2VoidCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2VoidAmount())).toString());
				sum = sum.add(fm.getZ2VoidAmount());

				print(new StringBuilder(String.format("%1$-17s", "ZÜRÜCK ARTIKEL: ")).append(String.format("%1$6s", fm.getZ2ReturnCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2ReturnAmount())).toString());
				sum = sum.add(fm.getZ2ReturnAmount());

				print(new StringBuilder(String.format("%1$-17s", "RABATT: ")).append(String.format("%1$6s", fm.getZ2DiscountCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2DiscountAmount())).toString());
				sum = sum.add(fm.getZ2DiscountAmount());
				
				print(new StringBuilder(String.format("%1$-17s", "RABATT ZWIS.RECH:")).append(String.format("%1$6s", fm.getZ2DiscountSubtotalCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2DiscountSubtotalAmount())).toString());
				sum = sum.add(fm.getZ2DiscountSubtotalAmount());

				print(new StringBuilder(String.format("%1$-23s", "NEGATIV ARTIKEL ZUSAMM:")).append(String.format(" %1$16.2f", sum.getBigDecimal())).toString());

				sum = sk.tallemex.math.Number.ZERO;
				// Only the two addition amounts make up the POSITIV total. Cancelled and rounding
				// lines are not summed.
				print(new StringBuilder(String.format("%1$-17s", "ZUSÄT.: ")).append(String.format("%1$6s", fm.getZ2AdditionCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2AdditionAmount())).toString());
				sum = sum.add(fm.getZ2AdditionAmount());

				print(new StringBuilder(String.format("%1$-17s", "ZUSÄT.ZWIS.RECH: ")).append(String.format("%1$6s", fm.getZ2AdditionSubtotalCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2AdditionSubtotalAmount())).toString());
				sum = sum.add(fm.getZ2AdditionSubtotalAmount());
				
				print(new StringBuilder(String.format("%1$-23s", "POSITIV ARTIKEL ZUS.: ")).append(String.format(" %1$16.2f", sum.getBigDecimal())).toString());


				print(new StringBuilder(String.format("%1$-17s", "GESTRICHEN: ")).append(String.format("%1$6s", fm.getZ2DestroyedParagonCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2DestroyedParagonAmount())).toString());
				
				print(new StringBuilder(String.format("%1$-17s", "ABGERUNDET: ")).append(String.format("%1$6s", fm.getZ2RoundingCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2RoundingAmount())).toString());
				print("");

				// payment types listed on the report
				long [] ids = new long[] { 1l, 2l, 3l, 4l, 16l};
				// The currency heads the third column, which holds getZ2. The second column holds
				// getZ2AtCurrency.
				print(String.format("%1$-10s %2$14s %3$14s", "", "", fm.getPrimaryCurrency()));
				for (int i = 0; i < ids.length; i++) {
					// Every id listed must have an entry in fmPayments, because p is used
					// directly.
					PaymentType p = fmPayments.get(ids[i]);
					String name = p.getName();

					// The name is cut to the 10 character column width.
					if (name.length() > 10) {
						name = name.substring(0, 10);
					}

					print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ2AtCurrency(), p.getZ2()));
					
					// RESET
					p.setZ2(BigDecimal.ZERO);
					p.setZ2AtCurrency(BigDecimal.ZERO);
					p.save();
				}
				
				print("");
				print(new StringBuilder(String.format("%1$-32s: ", "ANZAHL ABSCHLUSS: ")).append(String.format("%1$6s", fm.getZ2ParagonCount()).replace(' ', '0')).toString());
				print("");
				print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), "MEN.:", fm.getPrimaryCurrency()));
				
				cutParagon(true);
				
				// The report is handed to elj after the cut, and the buffer is replaced so the
				// next report starts empty.
				elj.append(paragon);
				paragon = new StringBuilder();
				
				// The increment must follow the printed header (see the +1 above) and precede
				// journal entry 2.
				fm.incrementZ2Closure();
				// RESET
				fm.setZ2VatADan(BigDecimal.ZERO);
				fm.setZ2VatAZdan(BigDecimal.ZERO);
				fm.setZ2VatBDan(BigDecimal.ZERO);
				fm.setZ2VatBZdan(BigDecimal.ZERO);
				fm.setZ2VatCDan(BigDecimal.ZERO);
				fm.setZ2VatCZdan(BigDecimal.ZERO);
				fm.setZ2VatDDan(BigDecimal.ZERO);
				fm.setZ2VatDZdan(BigDecimal.ZERO);
				fm.setZ2VatEDan(BigDecimal.ZERO);
				fm.setZ2VatEZdan(BigDecimal.ZERO);
				
				fm.setZ2ParagonCount(0);
				
				fm.setZ2VoidCounter(0);
				fm.setZ2VoidAmount(BigDecimal.ZERO);
				fm.setZ2ReturnCounter(0);
				fm.setZ2ReturnAmount(BigDecimal.ZERO);
				fm.setZ2DiscountCounter(0);
				fm.setZ2DiscountAmount(BigDecimal.ZERO);
				fm.setZ2DiscountSubtotalCounter(0);
				fm.setZ2DiscountSubtotalAmount(BigDecimal.ZERO);
				fm.setZ2AdditionCounter(0);
				fm.setZ2AdditionAmount(BigDecimal.ZERO);
				fm.setZ2AdditionSubtotalCounter(0);
				fm.setZ2AdditionSubtotalAmount(BigDecimal.ZERO);
				fm.setZ2DestroyedParagonCounter(0);
				fm.setZ2DestroyedParagonAmount(BigDecimal.ZERO);
				fm.setZ2RoundingCounter(0);
				fm.setZ2RoundingAmount(BigDecimal.ZERO);
				
				journal = new Closure2();
				journal.setActionType(2);
				journal.setTime(new Timestamp(System.currentTimeMillis()));
				journal.setZ2(fm.getZ2ClosureCount());
				journal.save();
				
				fm.setFmState(1);
				// This single save persists all the Z2 resets and the return to state 1.
				fm.save();

				if (fosElj != null) {
					try {
						// This writes the whole elj buffer, including anything the caller had in
						// it before, with the platform default charset for the umlaut labels. An
						// IOException is only printed and the method still returns 0.
						fosElj.write(elj.toString().getBytes());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				return 0L;
			}
		} catch (PrinterException e) {
			return 48L;
		}
	}

	@Override
	public long monthlyClosureCopy() throws Exception {
		try {
			if (!(fm.getFmState() == 1 || fm.getFmState() == 2)) {
				return 52L;
			} else {
				List<String> closure = Closure2.getLastClosure();
				print(new StringBuilder("!!! ").append(getLocalizedString("report.repeated_print")).append(" !!!").toString());
				for (int i = 0; i < closure.size(); i++) {
					// Banners go before lines 0, 4, 9, 14 and so on: first after four lines, then
					// after every five. An empty list prints just the opening and closing banners.
					if (i % 5 == 4) {
						print(new StringBuilder("!!! ").append(getLocalizedString("report.repeated_print")).append(" !!!").toString());
					}
					print(closure.get(i));
				}
				print(new StringBuilder("!!! ").append(getLocalizedString("report.repeated_print")).append(" !!!").toString());
				cutParagon(true);
				return 0L;
			}
		} catch (PrinterException e) {
			return 48L;
		}
	}
}
