package sk.tallemex.fm.sw.sk.experimental;
import java.io.StringBufferInputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.JournalText;
import sk.tallemex.fm.sw.dao.PaymentType;
import sk.tallemex.fm.sw.hibernate.HibernateUtil;
import sk.tallemex.fm.sw.setup.ConfigBean;
import sk.tallemex.utils.NoneLanguageMap;
import sk.tallemex.utils.Properties;

/**
 * Software fiscal module for the sk package. It formats receipts into a text buffer, journals them
 * and sends them to the default print service.
 */
public class FMInterface
	extends sk.tallemex.fm.FMInterface
	implements SwFmInterface
{
	protected	Properties	setup = new Properties();
	private		Map<Float,String>	vatTable = new HashMap<Float,String>();
	/**
	 * Indexed 0..4 for rate letters A..E, like the four arrays below. A null entry means that rate
	 * is not set.
	 */
	private		sk.tallemex.math.Number	vatTableKoef[] = new sk.tallemex.math.Number[5];
	private		sk.tallemex.math.Number	vatTableVat[] = new sk.tallemex.math.Number[5];
	private		StringBuilder		paragon = new StringBuilder();
	private		StringBuilder		dataBuffer = new StringBuilder();
	protected	Fm				fm = null;
	private	final DocFlavor				flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
	private	final PrintRequestAttributeSet		pras = new HashPrintRequestAttributeSet();
	/**
	 * Per-rate gross sums that calculateVat splits into tax and base.
	 */
	private sk.tallemex.math.Number		spoluX[] = { sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO };
	private sk.tallemex.math.Number		spoluZaokX[] = { sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO };
	private sk.tallemex.math.Number		zakladDaneX[] = { sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO };
	private sk.tallemex.math.Number		danX[] = { sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO };

	/**
	 * Returns a fixed code and performs no closure.
	 */
	@Override
	public long yearlyClosure(StringBuilder output) throws Exception
	{
		return -10300L;
	}

	// metody ---------------------------------------

	private String getCodePage()
	{
		return "Cp852";
	}
	
	private String getLocalizedString(String key)
	{
		try
		{
			return messages.getString(key);
		}
		catch(MissingResourceException mre)
		{
			return key;
		}
	}
	
	/**
	 * The key itself is returned when no message exists, truncated to length like any message.
	 */
	private String getLocalizedString(String key, int length)
	{
    	String k = getLocalizedString(key);
    	if (k.length() > length)
    	{
    		return k.substring(0, length);
    	}
    	return k;
	}

	/**
	 * Rebuilds the per-rate tables from fm. Index 0..4 must match letters A..E, because the
	 * recapitulation prints the letter as (char)(i+65). A missing rate leaves its slots null, so
	 * later steps skip it.
	 */
	private void loadVatFromFM() throws Exception
	{
		vatTable.clear();
		for (int i=0; i<5; i++)
		{
			vatTableKoef[i] = null;
			vatTableVat[i] = null;
		}
		if (fm.getVatA() != null)
		{
			// Two letters with the same rate share one map key, so the later letter replaces the
			// earlier one.
			vatTable.put(fm.getVatA(), "A");
			sk.tallemex.math.Number n = new sk.tallemex.math.Number(fm.getVatA()); 
			// Coefficient is rate/(rate+100), rounded to 4 places. Rate 20 gives 20/120 = 0.1667.
			n = n.divide(n.add(sk.tallemex.math.Number.HUNDRED)).round(4);
			vatTableKoef[0] = n;
			vatTableVat[0] = new sk.tallemex.math.Number(fm.getVatA());
		}
		if (fm.getVatB() != null)
		{
			vatTable.put(fm.getVatB(), "B");
			sk.tallemex.math.Number n = new sk.tallemex.math.Number(fm.getVatB()); 
			n = n.divide(n.add(sk.tallemex.math.Number.HUNDRED)).round(4);
			vatTableKoef[1] = n;
			vatTableVat[1] = new sk.tallemex.math.Number(fm.getVatB());
		}
		if (fm.getVatC() != null)
		{
			vatTable.put(fm.getVatC(), "C");
			sk.tallemex.math.Number n = new sk.tallemex.math.Number(fm.getVatC()); 
			n = n.divide(n.add(sk.tallemex.math.Number.HUNDRED)).round(4);
			vatTableKoef[2] = n;
			vatTableVat[2] = new sk.tallemex.math.Number(fm.getVatC());
		}
		if (fm.getVatD() != null)
		{
			vatTable.put(fm.getVatD(), "D");
			sk.tallemex.math.Number n = new sk.tallemex.math.Number(fm.getVatD()); 
			n = n.divide(n.add(sk.tallemex.math.Number.HUNDRED)).round(4);
			vatTableKoef[3] = n;
			vatTableVat[3] = new sk.tallemex.math.Number(fm.getVatD());
		}
		if (fm.getVatE() != null)
		{
			vatTable.put(fm.getVatE(), "E");
			sk.tallemex.math.Number n = new sk.tallemex.math.Number(fm.getVatE()); 
			n = n.divide(n.add(sk.tallemex.math.Number.HUNDRED)).round(4);
			vatTableKoef[4] = n;
			vatTableVat[4] = new sk.tallemex.math.Number(fm.getVatE());
		}
	}
	
	/**
	 * Splits each rate's gross sum into tax and base. Tax is the sum times rate/(100+rate),
	 * rounded to 2 places. For 12.00 at rate 20, tax is 12*20/120 = 2.00 and the base is 10.00.
	 * Any difference between totalPrice and the summed gross goes to the rate with the largest
	 * base.
	 */
	private sk.tallemex.math.Number calculateVat(sk.tallemex.math.Number totalPrice)
	{
		sk.tallemex.math.Number maxZaklad = sk.tallemex.math.Number.ZERO;
		int max = 0;
		sk.tallemex.math.Number tp = sk.tallemex.math.Number.ZERO;
    	for (int i=0; i<5; i++)
    	{
    	  	if (vatTableVat[i] != null)
        	{
    	  		spoluZaokX[i] = spoluX[i];
    	  		danX[i] = spoluX[i].multiply(vatTableVat[i]).divide(sk.tallemex.math.Number.HUNDRED.add(vatTableVat[i])).round(2);
    	  		zakladDaneX[i] = spoluX[i].subtract(danX[i]);
    	  		tp = tp.add(spoluX[i]);
    	  		// Only a strictly larger base moves the choice. On ties the lower index wins, and
    	  		// when no base is above zero the difference goes to index 0.
    	  		if (zakladDaneX[i].compareTo(maxZaklad) > 0)
    	  		{
    	  			maxZaklad = zakladDaneX[i];
    	  			max = i;
    	  		}
        	}
    	  	else
    	  	{
    	  		spoluZaokX[i] = null;
    	  		zakladDaneX[i] = null;
    	  	}
    	}
		// zaokrouhlovaci kladna nebo zaporna castka
		sk.tallemex.math.Number rounding = totalPrice.subtract(tp);
		sk.tallemex.math.Number roundingPrice = rounding;
		zakladDaneX[max] = zakladDaneX[max].add(rounding);
		spoluZaokX[max] = spoluZaokX[max].add(rounding);
		return roundingPrice;
	}

	private void printVatRecapitulation() throws Exception
	{
		String s = getLocalizedString("paragon.vat_recapitulation.title");
		// Centres the title on a 40-column line. The title must be at most 40 characters or the
		// substring index goes negative.
		print("                                        ".substring(0, (40-s.length())/2) + s);
		String format = "%1$-6s  %2$10s %3$10s %4$10s";
		print(String.format(format,
				getLocalizedString("paragon.vat_recapitulation.rate"),
				getLocalizedString("paragon.vat_recapitulation.vat_base"),
				getLocalizedString("paragon.vat_recapitulation.vat"),
				getLocalizedString("paragon.vat_recapitulation.sum")
				));
		// Letter, rate without decimals, then base, tax and sum, each right-aligned in 10 columns.
		format = "%1$-1s %2$2s %%  %3$10s %4$10s %5$10s";
		sk.tallemex.math.Number v = sk.tallemex.math.Number.ZERO;
		sk.tallemex.math.Number t = sk.tallemex.math.Number.ZERO;
		sk.tallemex.math.Number z = sk.tallemex.math.Number.ZERO;
		for (int i=0; i<5; i++)
		{
	  		if (spoluZaokX[i] != null)
	  		{
				print(String.format(format,
						(char)(i+65),
						vatTableVat[i].toString(0),
		  				zakladDaneX[i].toString(2),
		  				danX[i].toString(2),
						spoluZaokX[i].toString(2)
						));
		  		z = z.add(zakladDaneX[i]);
		  		v = v.add(danX[i]);
		  		t = t.add(spoluZaokX[i]);
	  		}
		}
		print("            ----------------------------");
		format = "%1$-8s%2$10s %3$10s %4$10s";
		print(String.format(format,
				getLocalizedString("paragon.vat_recapitulation.total"),
				z.toString(2),
				v.toString(2),
				t.toString(2)
				));
	}

	private void print(String data) throws Exception
	{
		print(data, true);
	}
	
	/**
	 * Every line goes to the print buffer. Only journalled lines also go to paragon and are saved
	 * as JournalText, one record per line.
	 */
	private void print(String data, boolean journalIt) throws Exception
	{
		dataBuffer.append(data);
		dataBuffer.append('\n');
		if (journalIt)
		{
			paragon.append(data);
			paragon.append('\n');
			if (data.contains("\n"))
			{
				// split drops trailing empty strings, so blank lines at the end of data are not
				// journalled.
				String [] d = data.split("\n");
				for (int i=0; i < d.length; i++)
				{
					JournalText jt = new JournalText();
					jt.setText(d[i]);
					jt.save();
				}
			}
			else
			{
				JournalText jt = new JournalText();
				jt.setText(data);
				jt.save();
			}
		}		
	}
	
	/**
	 * The buffer is cleared only after a job has been submitted. With no default service, or after
	 * a PrintException, the text stays and is sent again with the next job.
	 */
	private void sendToPrinter()
	{
		try
		{
			PrintService service = PrintServiceLookup.lookupDefaultPrintService();
			if (service == null)
				return;
			// These control bytes are appended after all the text, so they reach the printer last.
			dataBuffer.append((char)0x1d);
			dataBuffer.append((char)0x56);
			dataBuffer.append('0');
			DocPrintJob job = service.createPrintJob();
			DocAttributeSet das = new HashDocAttributeSet();
			// AUTOSENSE leaves it to the print service to detect the stream format.
			Doc doc = new SimpleDoc(new StringBufferInputStream(NoneLanguageMap.convert(dataBuffer.toString())), flavor, das);
			job.print(doc, pras);
			try
			{
				// Interruption of this pause is ignored, and the buffer is cleared afterwards
				// either way.
				Thread.sleep(1000);
			}
			catch (Exception s)
			{}
			dataBuffer.setLength(0);
		}
		catch (PrintException e)
		{
			e.printStackTrace();
		}
		return;
	}
	
	private String getPort()
	{
		// Defaults apply when the setup has no value.
		return setup.getProperty("CommunicationPort", "COM1");
	}
	
	private int getBaudRate()
	{
		return setup.getIntProperty("BaudRate", 9600);
	}

	/**
	 * Reopens the database, then writes a new Fm record built from the bean. The local fm shadows
	 * the field, so the field is not changed here.
	 */
	public void reinitFm(boolean fiscalized, ConfigBean bean, Map<Long, PaymentType> payments)
	{
		HibernateUtil.shutdown();
		HibernateUtil.open(getDbConfigName());
		// The previous record must be read before saving, since the new one would otherwise become
		// the last item.
		Fm lastFm = Fm.getLastItem();
		Fm fm = new Fm();
		fm.setMainCurrency("EUR");
		fm.setEuro(true);

		BigDecimal exchangeRate = new BigDecimal("30.126");
		exchangeRate.setScale(4);
		fm.setConvertibleExchangeRate(exchangeRate);

		fm.setDkp(bean.getDkp());
		fm.setHeader(bean.getHeader());
		try
		{
			// A rate text that does not parse stores null, and loadVatFromFM then skips that
			// letter.
			fm.setVatA(Float.parseFloat(bean.getVatA()));
		}
		catch (NumberFormatException nfe)
		{
			fm.setVatA(null);
		}
		try
		{
			fm.setVatB(Float.parseFloat(bean.getVatB()));
		}
		catch (NumberFormatException nfe)
		{
			fm.setVatB(null);
		}
		try
		{
			fm.setVatC(Float.parseFloat(bean.getVatC()));
		}
		catch (NumberFormatException nfe)
		{
			fm.setVatC(null);
		}
		try
		{
			fm.setVatD(Float.parseFloat(bean.getVatD()));
		}
		catch (NumberFormatException nfe)
		{
			fm.setVatD(null);
		}
		try
		{
			fm.setVatE(Float.parseFloat(bean.getVatE()));
		}
		catch (NumberFormatException nfe)
		{
			fm.setVatE(null);
		}
		// A blank DKP gives state 0, any other value state 1.
		if (bean.getDkp().trim().equals(""))
		{
			fm.setFmState(0);
		}
		else
		{
			fm.setFmState(1);
		}
		// Without fiscalization the previous state, grand totals and all Z1/Z2 counters carry
		// over, overriding the state set above.
		if (!fiscalized)
		{
			fm.setFmState(lastFm.getFmState());
			fm.setGt1(lastFm.getGt1());
			fm.setGt2(lastFm.getGt2());
			fm.setGt3(lastFm.getGt3());
			fm.setZ1AdditionAmount(lastFm.getZ1AdditionAmount());
			fm.setZ1AdditionCounter(lastFm.getZ1AdditionCounter());
			fm.setZ1AdditionSubtotalAmount(lastFm.getZ1AdditionSubtotalAmount());
			fm.setZ1AdditionSubtotalCounter(lastFm.getZ1AdditionSubtotalCounter());
			fm.setZ1ClosureCount(lastFm.getZ1ClosureCount());
			fm.setZ1DestroyedParagonAmount(lastFm.getZ1DestroyedParagonAmount());
			fm.setZ1DestroyedParagonCounter(lastFm.getZ1DestroyedParagonCounter());
			fm.setZ1DiscountAmount(lastFm.getZ1DiscountAmount());
			fm.setZ1DiscountCounter(lastFm.getZ1DiscountCounter());
			fm.setZ1DiscountSubtotalAmount(lastFm.getZ1DiscountSubtotalAmount());
			fm.setZ1DiscountSubtotalCounter(lastFm.getZ1DiscountSubtotalCounter());
			fm.setZ1ParagonCount(lastFm.getZ1ParagonCount());
			fm.setZ1ReturnAmount(lastFm.getZ1ReturnAmount());
			fm.setZ1ReturnCounter(lastFm.getZ1ReturnCounter());
			fm.setZ1RoundingAmount(lastFm.getZ1RoundingAmount());
			fm.setZ1RoundingCounter(lastFm.getZ1RoundingCounter());
			fm.setZ1VatADan(lastFm.getZ1VatADan());
			fm.setZ1VatAZdan(lastFm.getZ1VatAZdan());
			fm.setZ1VatBDan(lastFm.getZ1VatBDan());
			fm.setZ1VatBZdan(lastFm.getZ1VatBZdan());
			fm.setZ1VatCDan(lastFm.getZ1VatCDan());
			fm.setZ1VatCZdan(lastFm.getZ1VatCZdan());
			fm.setZ1VatDDan(lastFm.getZ1VatDDan());
			fm.setZ1VatDZdan(lastFm.getZ1VatDZdan());
			fm.setZ1VatEDan(lastFm.getZ1VatEDan());
			fm.setZ1VatEZdan(lastFm.getZ1VatEZdan());
			fm.setZ1VoidAmount(lastFm.getZ1VoidAmount());
			fm.setZ1VoidCounter(lastFm.getZ1VoidCounter());
			fm.setZ2AdditionAmount(lastFm.getZ2AdditionAmount());
			fm.setZ2AdditionCounter(lastFm.getZ2AdditionCounter());
			fm.setZ2AdditionSubtotalAmount(lastFm.getZ2AdditionSubtotalAmount());
			fm.setZ2AdditionSubtotalCounter(lastFm.getZ2AdditionSubtotalCounter());
			fm.setZ2ClosureCount(lastFm.getZ2ClosureCount());
			fm.setZ2DestroyedParagonAmount(lastFm.getZ2DestroyedParagonAmount());
			fm.setZ2DestroyedParagonCounter(lastFm.getZ2DestroyedParagonCounter());
			fm.setZ2DiscountAmount(lastFm.getZ2DiscountAmount());
			fm.setZ2DiscountCounter(lastFm.getZ2DiscountCounter());
			fm.setZ2DiscountSubtotalAmount(lastFm.getZ2DiscountSubtotalAmount());
			fm.setZ2DiscountSubtotalCounter(lastFm.getZ2DiscountSubtotalCounter());
			fm.setZ2ParagonCount(lastFm.getZ2ParagonCount());
			fm.setZ2ReturnAmount(lastFm.getZ2ReturnAmount());
			fm.setZ2ReturnCounter(lastFm.getZ2ReturnCounter());
			fm.setZ2RoundingAmount(lastFm.getZ2RoundingAmount());
			fm.setZ2RoundingCounter(lastFm.getZ2RoundingCounter());
			fm.setZ2VatADan(lastFm.getZ2VatADan());
			fm.setZ2VatAZdan(lastFm.getZ2VatAZdan());
			fm.setZ2VatBDan(lastFm.getZ2VatBDan());
			fm.setZ2VatBZdan(lastFm.getZ2VatBZdan());
			fm.setZ2VatCDan(lastFm.getZ2VatCDan());
			fm.setZ2VatCZdan(lastFm.getZ2VatCZdan());
			fm.setZ2VatDDan(lastFm.getZ2VatDDan());
			fm.setZ2VatDZdan(lastFm.getZ2VatDZdan());
			fm.setZ2VatEDan(lastFm.getZ2VatEDan());
			fm.setZ2VatEZdan(lastFm.getZ2VatEZdan());
			fm.setZ2VoidAmount(lastFm.getZ2VoidAmount());
			fm.setZ2VoidCounter(lastFm.getZ2VoidCounter());
		}
		fm.save();
		// Payment types 1, 2, 3, 4 and 16 are created when absent and put into the caller's map,
		// so the map is updated in place.
		PaymentType pt = payments.get(Long.valueOf(1));
		if (pt == null)
		{
			pt = new PaymentType();
			pt.setId(1L);
			payments.put(pt.getId(), pt);
		}
		pt.setOverPay(bean.isPayment1Overpay());
		pt.setSmallestCoin(bean.getPayment1SmallestCoin());
		pt.save();
		pt = payments.get(Long.valueOf(2));
		if (pt == null)
		{
			pt = new PaymentType();
			pt.setId(2L);
			payments.put(pt.getId(), pt);
		}
		pt.setOverPay(bean.isPayment2Overpay());
		pt.setSmallestCoin(bean.getPayment2SmallestCoin());
		pt.save();
		pt = payments.get(Long.valueOf(3));
		if (pt == null)
		{
			pt = new PaymentType();
			pt.setId(3L);
			payments.put(pt.getId(), pt);
		}
		pt.setOverPay(bean.isPayment3Overpay());
		pt.setSmallestCoin(bean.getPayment3SmallestCoin());
		pt.save();
		pt = payments.get(Long.valueOf(4));
		if (pt == null)
		{
			pt = new PaymentType();
			pt.setId(4L);
			payments.put(pt.getId(), pt);
		}
		pt.setOverPay(bean.isPayment4Overpay());
		pt.setSmallestCoin(bean.getPayment4SmallestCoin());
		pt.save();
		pt = payments.get(Long.valueOf(16));
		if (pt == null)
		{
			pt = new PaymentType();
			pt.setId(16L);
			payments.put(pt.getId(), pt);
		}
		pt.setOverPay(bean.isPayment16Overpay());
		pt.setSmallestCoin(bean.getPayment16SmallestCoin());
		pt.save();
	}

	@Override
	public int getTrainingModeType()
	{
		return 1;
	}

	@Override
	public long confirmNote() throws Exception{
		return 0;
	}

	protected String getDbConfigName()
	{
		return "/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_sk_hibernate_cfg.xml";
	}
	
	protected String getConfigurationFileName()
	{
		return "fm_sw_sk.config";
	}

	protected String getDatabaseFileName()
	{
		return "db_fm_sk";
	}

	/**
	 * Always throws, and searchFM does the same.
	 */
	@Override
	public String getSerialNumber() throws Exception
	{
		throw new Exception("Unsupported operation");
	}

	@Override
	public boolean searchFM() throws Exception
	{
		throw new Exception("Unsupported operation");
	}
}
