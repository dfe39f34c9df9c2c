package sk.tallemex.fm.sw.sk;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

import sk.tallemex.fm.FMInterface289;
import sk.tallemex.fm.GlobalParameterBean;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.JournalText;
import sk.tallemex.fm.sw.dao.PaymentType;
import sk.tallemex.fm.sw.hibernate.HibernateUtil;
import sk.tallemex.fm.sw.setup.ConfigBean;
import sk.tallemex.math.Number;
import sk.tallemex.utils.Properties;

public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface, FMInterface289
{
   /**
    * Holds the printer emulation switch and the serial port and baud rate settings read below.
    */
   protected Properties setup = new Properties();
   private Map<Float, String> vatTable = new HashMap<Float, String>();   
   private Number[] vatTableKoef = new Number[5];
   private Number[] vatTableVat = new Number[5];
   private StringBuilder paragon = new StringBuilder();
   private EmulationFrame emulationFrame = new EmulationFrame();
   private SerialDriver serial;
   protected Fm fm = null;
      
   /**
    * Per-rate amounts, one slot per letter A to E, summed by calculateVat. The arrays below are
    * filled from them there.
    */
   private Number[] spoluX = new Number[] {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};
   
   private Number[] spoluZaokX = new Number[] {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};
   private Number[] zakladDaneX = new Number[] {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};
   private Number[] danX = new Number[] {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};

   
   @Override
   public long setGlobalParameters(GlobalParameterBean bean, StringBuilder log) throws Exception
   {
   	log.append(new StringBuilder( 
   			getString("message.global_parameter.ico"))
   			.append("[").append(bean.getIco()).append("] ... ").toString());
      fm.setIco(bean.getIco());
      log.append(new StringBuilder(
      		getString("message.global_parameter.ok")).append("\n").toString());
   	// DIC and IC DPH are both stored whatever isDph says. The flag only picks which one is logged.
   	if(bean.isDph())
   	{
	   	log.append(new StringBuilder( 
	   			getString("message.global_parameter.icdph"))
	   			.append("[").append(bean.getIcdph()).append("] ... ").toString());   			
   	}else{
	   	log.append(new StringBuilder( 
	   			getString("message.global_parameter.dic"))
	   			.append("[").append(bean.getDic()).append("] ... ").toString());
   	}
      fm.setDic(bean.getDic());
      fm.setIcdph(bean.getIcdph());
      log.append(new StringBuilder(
      		getString("message.global_parameter.ok")).append("\n").toString());
      log.append(new StringBuilder( 
      		getString("message.global_parameter.dkp"))
      		.append("[").append(bean.getDkp()).append("] ... ").toString());
      fm.setDkp(bean.getDkp());
      log.append(new StringBuilder(
      		getString("message.global_parameter.ok")).append("\n").toString());
      if(bean.isDph())
      {
	      log.append(new StringBuilder(
	      		getString("message.global_parameter.vat_payment")).append(" ... ").toString());
	      fm.setVatPayer(true);
      }else{
	      log.append(new StringBuilder(
	      		getString("message.global_parameter.not_vat_payment")).append(" ... ").toString());
	      fm.setVatPayer(false);
      }
      log.append(new StringBuilder(
      		getString("message.global_parameter.ok")).append("\n").toString());
      if(bean.isEuro())
      {
	      log.append(new StringBuilder(
	      		getString("message.global_parameter.is_euro")).append(" ... ").toString());
	      fm.setEuro(true);
      }else{
	      log.append(new StringBuilder(
	      		getString("message.global_parameter.is_not_euro")).append(" ... ").toString());
	      fm.setEuro(false);
      }
      log.append(new StringBuilder(
      		getString("message.global_parameter.ok")).append("\n").toString());
      log.append(new StringBuilder(
      		getString("message.global_parameter.euro_exchange_rate"))
      		.append("[").append(bean.getEuroExchangeRate() == null ? null : bean.getEuroExchangeRate().doubleValue())
      		.append("] ... ").toString());
      // A null exchange rate clears the stored rate instead of keeping the previous value.
      if(bean.getEuroExchangeRate() == null)
      {
         fm.setConvertibleExchangeRate(null);
      }else{
         fm.setConvertibleExchangeRate(bean.getEuroExchangeRate().getBigDecimal());
      }
      log.append(new StringBuilder(
      		getString("message.global_parameter.ok")).append("\n").toString());
      // Fm is saved once, after every field is set. An exception from an earlier step skips the
      // save.
      fm.save();
      return -10300;
   }
   
   @Override
   public long yearlyClosure(StringBuilder elj) throws Exception
   {
      return -10300;
   }
   
   /**
    * Gets code page.
    * @return code page
    */
   private String getCodePage() { return "Cp852"; }
   
   /**
    * Gets localized string for key.
    * @param key key
    * @return string, or the key itself when no resource is found
    */
   private String getLocalizedString(String key)
   {
   	// A missing resource falls back to the key itself, so callers always get a non-null string.
   	try{
   		return messages.getString(key);
   	}catch(MissingResourceException e){
   		// ignore
   	}
   	return key;
   }
   
   /**
    * Gets localized string for key.
    * @param key key
    * @param length maximal size of string
    * @return string
    */
   private String getLocalizedString(String key, int length)
   {
   	String k = getLocalizedString(key);
   	// Text longer than the limit is cut to the first length characters.
   	if(k.length() > length) return k.substring(0, length);
   	return k;
   }
   
   /**
    * Loads VAT stuff from FM
    * @throws Exception thrown in database raise
    */
   private void loadVatFromFM() throws Exception
   {
      vatTable.clear();
      // Index i of every per-rate array matches letter 'A' + i. Clearing first means a rate
      // removed from Fm leaves no stale coefficient behind.
      for(int i = 0; i < 5; i++)
      {
         vatTableKoef[i] = null;
         vatTableVat[i] = null;
      }
      if(fm.getVatA() != null)
      {
         // The map is keyed by the rate value. If two letters share a rate, the later letter
         // replaces the earlier one, so E wins over A.
         vatTable.put(fm.getVatA(), "A");
         Number n = new Number(fm.getVatA());
         // The coefficient is the tax share of a gross price, rate / (rate + 100), rounded to 4
         // places. For example, rate 20 gives 20 / 120 = 0.1667.
         n = n.divide(n.add(Number.HUNDRED)).round(4);
         vatTableKoef[0] = n;
         vatTableVat[0] = new Number(fm.getVatA());
      }
      if(fm.getVatB() != null)
      {
         vatTable.put(fm.getVatB(), "B");
         Number n = new Number(fm.getVatB());
         n = n.divide(n.add(Number.HUNDRED)).round(4);
         vatTableKoef[1] = n;
         vatTableVat[1] = new Number(fm.getVatB());
      }
      if(fm.getVatC() != null)
      {
         vatTable.put(fm.getVatC(), "C");
         Number n = new Number(fm.getVatC());
         n = n.divide(n.add(Number.HUNDRED)).round(4);
         vatTableKoef[2] = n;
         vatTableVat[2] = new Number(fm.getVatC());
      }
      if(fm.getVatD() != null)
      {
         vatTable.put(fm.getVatD(), "D");
         Number n = new Number(fm.getVatD());
         n = n.divide(n.add(Number.HUNDRED)).round(4);
         vatTableKoef[3] = n;
         vatTableVat[3] = new Number(fm.getVatD());
      }
      if(fm.getVatE() != null)
      {
         vatTable.put(fm.getVatE(), "E");
         Number n = new Number(fm.getVatE());
         n = n.divide(n.add(Number.HUNDRED)).round(4);
         vatTableKoef[4] = n;
         vatTableVat[4] = new Number(fm.getVatE());
      }
   }

   /**
    * Calculates vat
    * @param totalPrice total price
    * @return rounding price for add to total amount
    */
   private Number calculateVat(Number totalPrice)
   {
      Number maxZaklad = Number.ZERO;
      int max = 0;
      Number tp = Number.ZERO;
      for(int i = 0; i < 5; i++)
      {
         if(vatTableVat[i] != null)
         {
            spoluZaokX[i] = spoluX[i];
            // Tax is taken out of the gross amount, not added to it. For example, 12.00 at rate 20
            // gives 12.00 * 20 / 120 = 2.00 tax and a base of 10.00.
            danX[i] = spoluX[i].multiply(vatTableVat[i]).divide(Number.HUNDRED.add(vatTableVat[i])).round(2);
            zakladDaneX[i] = spoluX[i].subtract(danX[i]);
            tp = tp.add(spoluX[i]);
            if(zakladDaneX[i].compareTo(maxZaklad) > 0)
            {
               maxZaklad = zakladDaneX[i];
               max = i;
            }
         }else{
            // Rates that are not configured get null here. printVatRecapitulation uses that null
            // to skip the row, so calculateVat must run before it.
            spoluZaokX[i] = null;
            zakladDaneX[i] = null;
         }
      }
      // the rounding difference goes to the rate with the largest base
      Number rounding = totalPrice.subtract(tp);
      Number roundingPrice = rounding;
      zakladDaneX[max] = zakladDaneX[max].add(rounding);
      spoluZaokX[max] = spoluZaokX[max].add(rounding);
      return roundingPrice;
   }
   
   /**
    * Print recapitulation by vat rate
    * @throws Exception in case of communication or parameters errors.
    */
   private void printVatRecapitulation() throws Exception
   {
   	String s = getLocalizedString("paragon.vat_recapitulation.title");
   	// The title is centred on a 40-column line. For example, a 20-character title gets (40 - 20) /
   	// 2 = 10 leading spaces.
   	print("                                        ".substring(0, (40 - s.length()) / 2) + s);
   	String format = "%1$-6s  %2$10s %3$10s %4$10s";
   	print(String.format(format, getLocalizedString("paragon.vat_recapitulation.rate"), 
   			getLocalizedString("paragon.vat_recapitulation.vat_base"),
   			getLocalizedString("paragon.vat_recapitulation.vat"),
   			getLocalizedString("paragon.vat_recapitulation.sum")));
   	// Each row shows the rate letter, then the rate with no decimals followed by "%", then base,
   	// tax and total with 2 decimals.
   	format = "%1$-1s %2$2s %%  %3$10s %4$10s %5$10s";
   	Number v = Number.ZERO;
   	Number t = Number.ZERO;
   	Number z = Number.ZERO;
   	// Only rates with a non-null amount are printed. The totals below add up exactly the printed
   	// rows, including the rounding moved by calculateVat.
   	for(int i = 0; i < 5; i++)
   	{
   		if(spoluZaokX[i] != null)
   		{
   			print(String.format(format, 
   					new StringBuilder().append((char)('A' + i)).toString(), 
   					vatTableVat[i].toString(0),
   					zakladDaneX[i].toString(2), 
   					danX[i].toString(2), 
   					spoluZaokX[i].toString(2)));
   			z = z.add(zakladDaneX[i]);
   			v = v.add(danX[i]);
   			t = t.add(spoluZaokX[i]);
   		}
   	}
   	print("            ----------------------------");
   	format = "%1$-8s%2$10s %3$10s %4$10s";
   	print(String.format(format, getLocalizedString("paragon.vat_recapitulation.total"), 
   			z.toString(2), 
   			v.toString(2),
   			t.toString(2)));
   }
      
   /**
    * Prints data text to cash register
    * @param data data text
    * @throws Exception in case of communication or parameters errors.
    */
   private void print(String data) throws Exception
   {
   	print(data, true);
   }
   
   /**
    * Prints data text to cash register
    * @param data data text
    * @param journalIt true if data should be written to cash register journal
    * @throws Exception in case of communication or parameters errors.
    */
   private void print(String data, boolean journalIt) throws Exception
   {
   	// In emulation mode the text only goes to the window and no printer status is checked.
   	// Journaling below still happens in both modes.
   	if(setup.getBooleanProperty("PrinterEmulation", false))
   	{
   		emulationFrame.addText(data);
   		emulationFrame.addText("\n");
   		emulationFrame.setVisible(true);
   	}else{
   		// Every status check throws before any data is sent. A rejected line is then neither
   		// printed nor journaled.
   		if(!serial.isDSR())
   		{
    			throw new PrinterException();
   		}
         serial.send(new byte[] {0x10, 0x4, 0x1});
         byte printerStatus = serial.read();
         if((printerStatus & 0x8) == 0x8)
         {
            serial.send(new byte[] {0x10, 0x4, 0x2});
            byte offlineStatus = serial.read();

            if((offlineStatus & 0x4) == 0x4)
            {
					throw new PrinterException();
            }
            if((offlineStatus & 0x8) == 0x8)
            {
					throw new PrinterException();
            }
            if((offlineStatus & 0x20) == 0x20)
            {
					throw new PrinterException();
            }
            if((offlineStatus & 0x40) == 0x40)
            {
					throw new PrinterException();
            }
         }
			// The reply to this query is read and discarded. This keeps each later read paired
			// with its own request.
			serial.send(new byte[] {0x10, 0x4, 0x3});
			serial.read();
			serial.send(new byte[] {0x10, 0x4, 0x4});
			byte paperStatus = serial.read();
			if((paperStatus & 0xC) == 0xC)
			{
					throw new PrinterException();
			}
			// Both the text and the line break are encoded with the code page from getCodePage.
			serial.send(data, getCodePage());
			serial.send("\n", getCodePage());
   	}
   	if(journalIt)
		{
			// The paragon buffer receives the text as one block. The journal stores one
			// JournalText row per line, so multi-line text yields several rows.
			paragon.append(data);
			paragon.append("\n");
			if(data.contains("\n"))
			{
				String[] d = data.split("\n");
				for(int i = 0; i < d.length; i++)
				{
					JournalText jt = new JournalText();
					jt.setText(d[i]);
					jt.save();
				}
			}else{
				JournalText jt = new JournalText();
				jt.setText(data);
				jt.save();
			}
		}
   }
   
   /**
    * Gets serial port name.
    * @return port name
    */
   private String getPort() { return setup.getProperty("CommunicationPort", "COM1");}
   
   /**
    * Gets baud rate.
    * @return baud rate
    */
   private int getBaudRate() { return setup.getIntProperty("BaudRate", 9600); }
   
   /**
    * Initializes database with defaults parameters.
    * @param fiscalized <code>true</code> - already fiscalized;
    * <code>false</code> - not fiscalized.
    * @param bean a reference to configuration bean.
    * @param payments a map of payment types, where key is identification
    * and value is payment type bean.
    */
	public void reinitFm(boolean fiscalized, ConfigBean bean, Map<Long, PaymentType> payments)
   {
      // Hibernate is restarted on this class's configuration before the last Fm is read, so the
      // read and the save use that database.
      HibernateUtil.shutdown();
      HibernateUtil.open(getDbConfigName());
      Fm lastFm = Fm.getLastItem();
      // A new Fm row is created instead of updating the last one. This local variable shadows the
      // field, which stays unchanged here.
      Fm fm = new Fm();
      fm.setMainCurrency("EUR");
      fm.setEuro(true);
      BigDecimal exchangeRate = new BigDecimal("30.126");
      exchangeRate = exchangeRate.setScale(4);
      fm.setConvertibleExchangeRate(exchangeRate);
      fm.setDkp(bean.getDkp());
      fm.setHeader(bean.getHeader());
      // A rate that does not parse as a number is stored as null. loadVatFromFM then leaves that
      // letter out.
      try{
         fm.setVatA(Float.parseFloat(bean.getVatA()));
      }catch(NumberFormatException e){
         fm.setVatA(null);
      }
      try{
         fm.setVatB(Float.parseFloat(bean.getVatB()));
      }catch(NumberFormatException e){
         fm.setVatB(null);
      }
      try{
         fm.setVatC(Float.parseFloat(bean.getVatC()));
      }catch(NumberFormatException e){
         fm.setVatC(null);
      }
      try{
         fm.setVatD(Float.parseFloat(bean.getVatD()));
      }catch(NumberFormatException e){
         fm.setVatD(null);
      }
      try{
         fm.setVatE(Float.parseFloat(bean.getVatE()));
      }catch(NumberFormatException e){
         fm.setVatE(null);
      }
      // An empty DKP, after trimming, gives state 0; otherwise the state is 1.
      if(bean.getDkp().trim().equals(""))
         fm.setFmState(0x0);
      else
         fm.setFmState(0x1);
      // When not fiscalized, the state set above is replaced by the last one. All GT and Z
      // counters are also carried over, so the new row continues the old totals.
      if(! fiscalized)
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
      // Payment types 1 to 4 and 16 are created if they are missing. The new objects are put into
      // the caller's map, so the caller sees them after the call.
      PaymentType pt = payments.get(1L);
      if(pt == null)
      {
         pt = new PaymentType();
         pt.setId(1L);
         payments.put(pt.getId(), pt);
      }
      pt.setOverPay(bean.isPayment1Overpay());
      pt.setSmallestCoin(bean.getPayment1SmallestCoin());
      pt.save();
      pt = payments.get(2L);
      if(pt == null)
      {
         pt = new PaymentType();
         pt.setId(2L);
         payments.put(pt.getId(), pt);
      }
      pt.setOverPay(bean.isPayment2Overpay());
      pt.setSmallestCoin(bean.getPayment2SmallestCoin());
      pt.save();
      pt = payments.get(3L);
      if(pt == null)
      {
         pt = new PaymentType();
         pt.setId(3L);
         payments.put(pt.getId(), pt);
      }
      pt.setOverPay(bean.isPayment3Overpay());
      pt.setSmallestCoin(bean.getPayment3SmallestCoin());
      pt.save();
      pt = payments.get(4L);
      if(pt == null)
      {
         pt = new PaymentType();
         pt.setId(4L);
         payments.put(pt.getId(), pt);
      }
      pt.setOverPay(bean.isPayment4Overpay());
      pt.setSmallestCoin(bean.getPayment4SmallestCoin());
      pt.save();
      pt = payments.get(16L);
      if(pt == null)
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
   public long confirmNote() throws Exception
   {
      return 0;
   }
   
   /**
    * Gets database configuration name (used in Hibernate configuration).
    * @return name
    */
   protected String getDbConfigName()
   {
      return "/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_sk_hibernate_cfg.xml";
   }
   
   /**
    * Gets configuration file name.
    * @return name
    */
   protected String getConfigurationFileName()
   {
      return "fm_sw_sk.config";
   }
   
   /**
    * Get database file name.
    * @return name
    */
   protected String getDatabaseFileName()
   {
      return "db_fm_sk";
   }

   public long closeEljMedium() throws Exception
   {
      return -10300;
   }

   public long initEljMedium() throws Exception
   {
      return -10300;
   }

   public long printIntervalReportFMD(Date from, Date to, int type) throws Exception
   {
      return -10300;
   }

   public long printIntervalReportFMN(int from, int to, int type) throws Exception
   {
      return -10300;
   }

   public long downloadELJPerDate(Date date, StringBuilder elj) throws Exception
   {
      return -10300;
   }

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
