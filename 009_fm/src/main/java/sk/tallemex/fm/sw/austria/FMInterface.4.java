package sk.tallemex.fm.sw.austria;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Closure1;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.PaymentType;

/**
 * Prints the daily closure reports from the counters held in fm. fm starts as null and must be set
 * before any method here is called.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface{

	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	
	private StringBuilder paragon = new StringBuilder();
	
	protected FileOutputStream fosElj = null;
	
	protected Fm fm = null;
	protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();
	
	
	/**
	 * Reprints the last stored closure, framed with repeated-print markers. It returns 0 after
	 * printing, 52 if the state forbids it, and 48 on a printer error.
	 */
	@Override
	public long dailyClosureCopy() throws Exception {
		try
		{
			List<String> closure = null;
				
			// a copy of the last closure may be printed only in fiscal memory states 1 and 2
			if(fm.getFmState() == 1 || fm.getFmState() == 2)
			{
				closure = Closure1.getLastClosure();
				print("!!! " + getLocalizedString("report.repeated_print") + " !!!");
				for (int i = 0; i < closure.size(); i++)
				{
					// The repeated-print marker goes before indexes 4, 9, 14 and so on. The first
					// block therefore has four lines, and every later block has five.
					if(i % 5 == 4)
					{
						print("!!! " + getLocalizedString("report.repeated_print") + " !!!");
					}
					print(closure.get(i));
				}
				print("!!! " + getLocalizedString("report.repeated_print") + " !!!");
				cutParagon(true);
				return 0;
			}
			return 52;
		}
		catch(PrinterException e)
		{
			return 48;
		}
	}
	
	/**
	 * Prints the running X1 financial report only in fiscal memory state 2. It returns 52 in any
	 * other state and 48 on a printer error.
	 */
	@Override
	public long dailyClosureRunning(StringBuilder elj) throws Exception
	{
		try
		{
			if(fm.getFmState() == 2)
			{
				String title = "FINANZBERICHT *X1*";
				BigDecimal a;
				
				print("****************************************");
				// Centres the title in a 40-column line: the 18-character title gets (40 - 18) / 2
				// = 11 leading spaces. A title of more than 40 characters would give a negative
				// substring end and throw.
				print(("                                        ").substring(0, (40 - title.length()) / 2) + title);
				if(fm.isTraining())
				{
					print("*** " + getLocalizedString("paragon.training") + " ***");
				}
				print("****************************************");
				if(fm.isVatPayer())
				{
					// "%-12.12s" both pads and truncates, so the IDs always take exactly 12 and 14
					// columns.
					print(String.format("ID UST: %1$-12.12s UID: %2$-14.14s", fm.getIcdph(), fm.getIco()));
				}
				else
				{
					print(String.format(getLocalizedString("report.dic") + ": %1$-12.12s UID: %2$-14.14s", fm.getDic(), fm.getIco()));
				}
				// Shows the Z1 count plus one, while Z2 shows the stored count. Counts are
				// zero-padded to six digits, so a stored Z1 count of 41 prints as "000042".
				print(getLocalizedString("report.z1") + ": " + String.format("%1$6s", fm.getZ1ClosureCount() + 1).replace(' ','0'));
				print(getLocalizedString("report.z2") + ": " + String.format("%1$6s", fm.getZ2ClosureCount()).replace(' ','0'));
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));
				sk.tallemex.math.Number sum = sk.tallemex.math.Number.ZERO;
				// A null VAT rate prints a "--%" row with zero. A null turnover for a configured
				// rate counts as zero and is still added to the sum.
				if(fm.getVatA() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'A', 0.0F));
				}else{
					a = fm.getZ1VatAObrat()==null?BigDecimal.ZERO:fm.getZ1VatAObrat();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'A', fm.getVatA(), a));
					sum = sum.add(a);
				}
				if(fm.getVatB() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'B', 0.0F));
				}else{
					a = fm.getZ1VatBObrat()==null?BigDecimal.ZERO:fm.getZ1VatBObrat();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'B', fm.getVatB(), a));
					sum = sum.add(a);
				}
				if(fm.getVatC() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'C', 0.0F));
				}else{
					a = fm.getZ1VatCObrat()==null?BigDecimal.ZERO:fm.getZ1VatCObrat();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'C', fm.getVatC(), a));
					sum = sum.add(a);
				}
				if(fm.getVatD() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'D', 0.0F));
				}else{
					a = fm.getZ1VatDObrat()==null?BigDecimal.ZERO:fm.getZ1VatDObrat();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'D', fm.getVatD(), a));
					sum = sum.add(a);
				}
				if(fm.getVatE() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'E', 0.0F));
				}else{
					a = fm.getZ1VatEObrat()==null?BigDecimal.ZERO:fm.getZ1VatEObrat();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'E', fm.getVatE(), a));
					sum = sum.add(a);
				}
				print(String.format("%1$-15s %2$24.2f", "UMSATZ ZUSAMMEN", sum.getBigDecimal()));
				print("");
				
				// The sum is reset so that each VAT block totals only its own rows.
				sum = sk.tallemex.math.Number.ZERO;
				if(fm.getVatA() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'A', 0.0F));
				}else{
					a = fm.getZ1VatAZdan()==null?BigDecimal.ZERO:fm.getZ1VatAZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'A', fm.getVatA(), a));
					sum = sum.add(a);
				}
				if(fm.getVatB() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'B', 0.0F));
				}else{
					a = fm.getZ1VatBZdan()==null?BigDecimal.ZERO:fm.getZ1VatBZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'B', fm.getVatB(), a));
					sum = sum.add(a);
				}
				if(fm.getVatC() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'C', 0.0F));
				}else{
					a = fm.getZ1VatCZdan()==null?BigDecimal.ZERO:fm.getZ1VatCZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'C', fm.getVatC(), a));
					sum = sum.add(a);
				}
				if(fm.getVatD() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'D', 0.0F));
				}else{
					a = fm.getZ1VatDZdan()==null?BigDecimal.ZERO:fm.getZ1VatDZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'D', fm.getVatD(), a));
					sum = sum.add(a);
				}
				if(fm.getVatE() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'E', 0.0F));
				}else{
					a = fm.getZ1VatEZdan()==null?BigDecimal.ZERO:fm.getZ1VatEZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'E', fm.getVatE(), a));
					sum = sum.add(a);
				}
				print(String.format("%1$-15s %2$24.2f", "B.STEVER ZUSAM.", sum.getBigDecimal()));
				print("");
				
				sum = sk.tallemex.math.Number.ZERO;
				if(fm.getVatA() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'A', 0.0F));
				}else{
					a = fm.getZ1VatADan()==null?BigDecimal.ZERO:fm.getZ1VatADan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'A', fm.getVatA(), a));
					sum = sum.add(a);
				}
				if(fm.getVatB() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'B', 0.0F));
				}else{
					a = fm.getZ1VatBDan()==null?BigDecimal.ZERO:fm.getZ1VatBDan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'B', fm.getVatB(), a));
					sum = sum.add(a);
				}
				if(fm.getVatC() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'C', 0.0F));
				}else{
					a = fm.getZ1VatCDan()==null?BigDecimal.ZERO:fm.getZ1VatCDan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'C', fm.getVatC(), a));
					sum = sum.add(a);
				}
				if(fm.getVatD() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'D', 0.0F));
				}else{
					a = fm.getZ1VatDDan()==null?BigDecimal.ZERO:fm.getZ1VatDDan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'D', fm.getVatD(), a));
					sum = sum.add(a);
				}
				if(fm.getVatE() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'E', 0.0F));
				}else{
					a = fm.getZ1VatEDan()==null?BigDecimal.ZERO:fm.getZ1VatEDan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'E', fm.getVatE(), a));
					sum = sum.add(a);
				}
				print(String.format("%1$-15s %2$24.2f", "STEVER ZUSAMMEN", sum.getBigDecimal()));
				print("");
				
				sum = sk.tallemex.math.Number.ZERO;
				print(String.format("%1$-17s", "STORNO ARTIKEL: ") + String.format("%1$6s", fm.getZ1VoidCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1VoidAmount()));
				sum = sum.add(fm.getZ1VoidAmount());
				print(String.format("%1$-17s", "ZÜRÜCK ARTIKEL: ") + String.format("%1$6s", fm.getZ1ReturnCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1ReturnAmount()));
				sum = sum.add(fm.getZ1ReturnAmount());
				print(String.format("%1$-17s", "RABATT: ") + String.format("%1$6s", fm.getZ1DiscountCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountAmount()));
				sum = sum.add(fm.getZ1DiscountAmount());
				print(String.format("%1$-17s", "RABATT ZWIS.RECH:") + String.format("%1$6s", fm.getZ1DiscountSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountSubtotalAmount()));
				sum = sum.add(fm.getZ1DiscountSubtotalAmount());
				// The negative total is the sum of the void, return, discount and subtotal
				// discount amounts.
				print(String.format("%1$-23s", "NEGATIV ARTIKEL ZUSAMM:") +String.format(" %1$16.2f", sum.getBigDecimal()));
				
				sum = sk.tallemex.math.Number.ZERO;
				print(String.format("%1$-17s", "ZUSÄT.: ") + String.format("%1$6s", fm.getZ1AdditionCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionAmount()));
				sum = sum.add(fm.getZ1AdditionAmount());
				print(String.format("%1$-17s", "ZUSÄT.ZWIS.RECH: ") + String.format("%1$6s", fm.getZ1AdditionSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionSubtotalAmount()));
				sum = sum.add(fm.getZ1AdditionSubtotalAmount());
				// The positive total is the sum of the addition and subtotal addition amounts. The
				// destroyed-receipt and rounding rows below are not included in either total.
				print(String.format("%1$-23s", "POSITIV ARTIKEL ZUS.: ") +String.format(" %1$16.2f", sum.getBigDecimal()));
					
				print(String.format("%1$-17s", "GESTRICHEN: ") +String.format("%1$6s", fm.getZ1DestroyedParagonCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DestroyedParagonAmount()));
				print(String.format("%1$-17s", "ABGERUNDET: ") + String.format("%1$6s", fm.getZ1RoundingCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1RoundingAmount()));
				
				print("");

				// Primary Currency
				long [] ids = { 1, 2, 3, 4, 16 };
				
				// The header row names only the third column, the primary currency. The second
				// column holds the amount in the payment's own currency.
				print(String.format("%1$-10s %2$14s %3$14s", "", "", fm.getPrimaryCurrency()));
				for (int i=0; i < ids.length; i++ )
				{
					PaymentType p = fmPayments.get(ids[i]);
					
					String name = p.getName();
					// "%-10s" pads but never truncates, so longer names are cut here to keep the
					// columns aligned.
					if ( name.length() > 10 )
					{
						name = name.substring(0, 10);
					}
					print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ1AtCurrency(), p.getZ1()));
				}

				print("");
				print(String.format("%1$-32s: ", "ANZAHL ABSCHLUSS: ") + String.format("%1$6s", fm.getZ1ParagonCount()).replace(' ', '0'));
				print("");
				print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())) , "MEN.:", fm.getPrimaryCurrency()));
				
				cutParagon(true);
				// Copies the paragon buffer into elj and starts an empty buffer, so the next
				// output does not repeat this report.
				elj.append(paragon);
				paragon = new StringBuilder();
				
				if ( fosElj != null )
				{
					try {
						// Writes the whole contents of elj, not only this report, using the
						// platform default charset. A failed write is only logged, and the method
						// still returns 0.
						fosElj.write(elj.toString().getBytes());
					} catch(IOException e)
					{	
						e.printStackTrace();
					}
				}
				return 0;
			}
			return 52;
		}
		catch(PrinterException e)
		{
			return 48;
		}
	}
	
	@Override
	public long getLastParagonNumber() throws Exception
	{
		// The last receipt number is the Z1 receipt count.
		return fm.getZ1ParagonCount();
	}
	
	@Override
	public String getLastParagonSN() throws Exception
	{
		return "";
	}
	
	@Override
	public String getLastParagonSN1() throws Exception
	{
		return "";
	}
	
	@Override
	public String getOrganizationDIC() throws Exception
	{
		return fm.getDic();
	}

	@Override
	public String getOrganizationDKP() throws Exception
	{
		return fm.getDkp();
	}
	
	@Override
	public String getOrganizationName() throws Exception
	{
		return null;
	}

}
