/*
 * Drives a fiscal printer over a serial link by turning incoming documents into calls on an FmUpos
 * instance that the constructor creates. Each process method maps one document or request onto a
 * sequence of device commands. The XML mode in Setup decides payment ids, VAT codes and which
 * extra lines get printed. The sale path does the most: it opens a receipt, prints header lines,
 * items, discounts, the total and payments, then closes the receipt. It compares the device's day
 * totals per VAT before and after closing to report that receipt's VAT figures.
 */
package sk.tallemex.fm;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import sk.solnevik.fm.setup.Device;
import sk.solnevik.fm.setup.Setup;
import sk.tallemex.fm.general.FmException;
import sk.tallemex.fm.upos.FmUpos;
import sk.tallemex.fm.upos.communication.serial.FileSerialCommunicationMirror;
import sk.tallemex.fm.upos.communication.serial.SerialDriver;
import sk.tallemex.math.Number;
import sk.tallemex.pegas06.server.datec.message.in.DocumentDiscount;
import sk.tallemex.pegas06.server.datec.message.in.DocumentItem;
import sk.tallemex.pegas06.server.datec.message.in.DocumentPayment;
import sk.tallemex.pegas06.server.datec.message.in.ItemDiscount;
import sk.tallemex.pegas06.server.datec.message.in.MoneyInDocument;
import sk.tallemex.pegas06.server.datec.message.in.MoneyOutDocument;
import sk.tallemex.pegas06.server.datec.message.in.NonFiscalDocument;
import sk.tallemex.pegas06.server.datec.message.in.OpenCashDrawerDocument;
import sk.tallemex.pegas06.server.datec.message.in.SellDocument;
import sk.tallemex.pegas06.server.datec.message.out.Result;
import sk.tallemex.pegas06.server.datec.message.out.Vat;

public class UposFm implements FmInterface
{
	/**
	 * The single device wrapper that every method sends its commands through.
	 */
	FmUpos fmInterface;

	public UposFm(String port, int baudRate, int stopBits, boolean fileLog) throws FmException {
        SerialDriver serial = new SerialDriver(port, baudRate, stopBits);
        // The optional file mirror is attached before the port is opened.
        if(fileLog)serial.addMirror(new FileSerialCommunicationMirror());
        serial.openPort();
		fmInterface=new FmUpos(serial);
	}

	public void closePort()throws Exception 
	{
		fmInterface.closePort();
	}

	/**
	 * Opens through the serial driver directly; the constructor has already opened the port once.
	 */
	public void openPort()throws Exception 
	{
		fmInterface.getSerialDriver().openPort();
	}
	public void init() throws Exception
	{
		fmInterface.init();
	}

	public void setAutoTwoLineItem(boolean autoTwoLineItem)
	{
	}

	public void processMoneyIn(MoneyInDocument d, Device device, Setup setup)throws Exception 
	{
		// Description lines are joined with a newline after each one, so ["A","B"] becomes
		// "A\nB\n".
		StringBuilder description=new StringBuilder();
    for(int i=0;i<d.getDescription().size();i++)
    {
	    description.append(d.getDescription().get(i));
	    description.append("\n");
    }
    // Sends one cashIn per payment with the same text, using the device payment id mapped from the
    // document's id; with no payments nothing is sent.
    for(int i=0;i<d.getPayments().size();i++)
    {
    	DocumentPayment p =  d.getPayments().get(i);
    	fmInterface.cashIn(description.toString(), p.getAmount().getBigDecimal(), setup.getXmlMode().getFmPaymentId(p.getPaymentId()));
    }
	}

	public void processCloseDay(Device device, Setup setup) throws Exception 
	{
		fmInterface.printReportZ();
	}

	public void processSellingDayBegin(Device device, Setup setup)throws Exception 
	{
		fmInterface.sellingDayBegin();
	}

	public void processDestroyParagon(Device device, Setup setup)throws Exception 
	{
		fmInterface.destroyParagon();
	}

	public void processPrintDisplay(String string, Device device, Setup setup)throws Exception 
	{
		fmInterface.printDisplay(string);
	}

	public void processPrintIntervalFPD(Device device, Setup setup, Date dateFrom, Date dateTo)throws Exception 
	{
		fmInterface.printIntervalFPD(dateFrom,dateTo);
	}

	public void processMoneyOut(MoneyOutDocument d, Device device, Setup setup)throws Exception 
	{
		StringBuilder description=new StringBuilder();
    for(int i=0;i<d.getDescription().size();i++)
    {
	    description.append(d.getDescription().get(i));
	    description.append("\n");
    }
    for(int i=0;i<d.getPayments().size();i++)
    {
    	DocumentPayment p =  d.getPayments().get(i);
    	fmInterface.cashOut(description.toString(), p.getAmount().getBigDecimal(), setup.getXmlMode().getFmPaymentId(p.getPaymentId()));
    }
	}

	public void processNonFiscal(NonFiscalDocument d, Device device, Setup setup)throws Exception 
	{
		// Each newline-separated line of the content is printed between opening and closing the
		// non-fiscal document.
		String[] text=d.getContent().split("\n");
		fmInterface.openNonFiscalDocument();
    for(int i=0;i<text.length;i++)
    {
    	fmInterface.printNonFiscalDocumentLine(text[i]);
    }
    fmInterface.closeNonFiscalDocument();
	}

	public void processOpenCashDrawer(OpenCashDrawerDocument d, Device device, Setup setup)throws Exception 
	{
		// Only drawer numbers 1 and 2 send a command; any other number does nothing.
		if(d.getDrawerNumber()==1)fmInterface.openDrawer(1);
		if(d.getDrawerNumber()==2)fmInterface.openDrawer(2);
	}

	
	public void saveJournalToFile(String fileName, Device device, Setup setup) throws Exception {
	}

	public void processPrintReportX(Device device, Setup setup)throws Exception 
	{
		fmInterface.printReportX();
	}

	public void processSellDocument(SellDocument d, Device device, Setup setup, Result result)throws Exception 
	{
		// Collects the distinct VAT indexes of the items so that VAT results are reported only for
		// rates this receipt used.
		Set<Integer> v = new HashSet<Integer>();
		//cashier
		try
		{
			// A failure while setting the operator is ignored, so the sale still goes ahead.
			if(setup.getXmlMode().isPrintOperatorName())fmInterface.setOperatorId(d.getCashierId()+"-"+d.getCashier());
			else fmInterface.setOperatorId(d.getCashierId()+"");
		}
		catch(FmException e)
		{
			//ignore error
		}

		//otvor paragon
		try
		{
			fmInterface.startingSaleTransaction();
		}
		catch(FmException e)
		{
			// On error code 82 the pending receipt is destroyed, the operator is set again and the
			// transaction is started once more. If destroying fails, the original error is
			// rethrown. If the retry fails, that error propagates.
			if(e.getErrorCode()==82)//nevybaveny paragon
			{
				try
				{
					this.processDestroyParagon(device, setup);
				}
				catch(FmException ex2)
				{
					throw e;//ak sa neda znicit paragon tak nepokracujeme
				}
				try
				{
					if(setup.getXmlMode().isPrintOperatorName())fmInterface.setOperatorId(d.getCashierId()+"-"+d.getCashier());
					else fmInterface.setOperatorId(d.getCashierId()+"");
				}
				catch(FmException ex)
				{
					//ignore error
				}
				//znovu skus vytlacit, uz nepochytavame chyby, lebo zachytency error prida tlacene
				fmInterface.startingSaleTransaction();
			}
			else throw e;
		}

		//printAnnouncement(paragon barcode)
		if(setup.getXmlMode().isPrintBarCode())fmInterface.printBarcode(d.getDocumentBarcode());
	  
		// Tokens in the header text are replaced from the document's extra data, then each line is
		// printed as an announcement; an empty template prints nothing.
		String template=d.replaceTokens(setup.getXmlMode().getParagonBeginInfoText(),d.getAdd());
		if(!template.equals(""))
		{
		  String[] t = template.split("\n");
		 	for(int i = 0; i < t.length; i++)
		 	{
		 		fmInterface.printAnnouncement(t[i]);
		 	}
		}
	
		
		// Item types are compared ignoring case, and an item that is neither Sale nor Return
		// prints nothing.
		for(int i = 0; i < d.getItems().size(); i++)
		{
			DocumentItem item = d.getItems().get(i);
			// Recorded for every item whatever its type. Subtracting 65 from the configured VAT
			// code gives the index into the arrays read after the sale, so code 67 gives index 2.
			v.add(setup.getXmlMode().getVat(item.getVatId())-65);
			if(item.getType().equalsIgnoreCase("Sale"))
			{
				String name="";
	    	if(setup.getXmlMode().isPrintCommodityCode() && !item.getArticleNumber().equals("")) fmInterface.printAnnouncement(item.getArticleNumber());
	    	if(setup.getXmlMode().isPrintItemBarCode() && !item.getBarcode().equals("")) fmInterface.printAnnouncement(item.getBarcode());
	    	name=item.getDescription();
          
	    	// The line amount is quantity times action price, for example 2 × 1.50 = 3.00, sent
	    	// with the VAT code, quantity, unit price and unit.
	    	fmInterface.itemSale(name, item.getQuantity().multiply(item.getActionPrice()).getBigDecimal(), setup.getXmlMode().getVat(item.getVatId()), item.getQuantity().getBigDecimal(), item.getActionPrice().getBigDecimal(), item.getUnit());
	    	if(!setup.getXmlMode().isAllDiscountsAsItemDiscount())
	    	{
	    	  for(int j=0;j<item.getDiscounts().size();j++)
	    	  {
	    			int type;
	    			BigDecimal value;	    			
	    			ItemDiscount discount = item.getDiscounts().get(j);
	    			// An AdditionalFee discount is sent as type 1 and anything else as type 0,
	    			// each with its value unchanged.
	    			if(discount.getType().equals("AdditionalFee")){type=1;value=discount.getValue().getBigDecimal();}
	    			else {type=0;value=discount.getValue().getBigDecimal();};
	    			  fmInterface.itemDiscount(discount.getDescription(), type,value, setup.getXmlMode().getVat(item.getVatId()));
	    	  }
	    	}
	    	else
	    	{
	    		// In this mode one discount is derived from the gap between the list amount and
	    		// the item value. A list amount of 3.00 against an item value of 2.70 gives 0.30
	    		// as type 0, while 3.20 gives -0.20, sent negated as 0.20 with type 1. A zero gap
	    		// sends nothing.
	    		Number discount=item.getQuantity().multiply(item.getActionPrice()).subtract(item.getItemValue());
	    		if(discount.compareTo(Number.ZERO)!=0)
	    		{
	    			String description=" ";
	    			int type;
	    			BigDecimal value;
	    			if(discount.compareTo(Number.ZERO)>0){type=0;value=discount.getBigDecimal();}
	    			else {type=1;discount=discount.negate();value=discount.getBigDecimal();}
	    	 	  fmInterface.itemDiscount(description,type,value, setup.getXmlMode().getVat(item.getVatId()));
	    		}
	    		
	    	}
				
			}
			else if(item.getType().equalsIgnoreCase("Return"))//vraciame zaach
			{
				String name="";
	    	if(setup.getXmlMode().isPrintCommodityCode() && !item.getArticleNumber().equals("")) fmInterface.printAnnouncement(item.getArticleNumber());
	    	if(setup.getXmlMode().isPrintItemBarCode() && !item.getBarcode().equals("")) fmInterface.printAnnouncement(item.getBarcode());
				
	    	name=item.getDescription();
	    	// A return follows the same steps as a sale, with itemReturn in place of itemSale.
	    	fmInterface.itemReturn(name, item.getQuantity().multiply(item.getActionPrice()).getBigDecimal(), setup.getXmlMode().getVat(item.getVatId()), item.getQuantity().getBigDecimal(), item.getActionPrice().getBigDecimal(), item.getUnit());
	    	if(!setup.getXmlMode().isAllDiscountsAsItemDiscount())
	    	{
	    		  for(int j=0;j<item.getDiscounts().size();j++)
	    			{
	    			int type;
	    			BigDecimal value;
		    			ItemDiscount discount = item.getDiscounts().get(j);
		    			if(discount.getType().equals("AdditionalFee")){type=1;value=discount.getValue().getBigDecimal();}
		    			else {type=0;value=discount.getValue().getBigDecimal();};
		    			fmInterface.itemDiscount(discount.getDescription(), (int)type,value, setup.getXmlMode().getVat(item.getVatId()));
			    	}
			    }
	    	else
	    	{
	    		Number discount=item.getQuantity().multiply(item.getActionPrice()).subtract(item.getItemValue());
	    		if(discount.compareTo(Number.ZERO)!=0)
	    		{
	    			String description=" ";
	    			int type;
	    			BigDecimal value;
	    			if(discount.compareTo(Number.ZERO)>0){type=0;value=discount.getBigDecimal();}
	    			else {type=1;discount=discount.negate();value=discount.getBigDecimal();}
	    	 	  fmInterface.itemDiscount(description,type,value, setup.getXmlMode().getVat(item.getVatId()));
	    		}
	    	}
				}
			}
		//total discount
    
    if(!setup.getXmlMode().isAllDiscountsAsItemDiscount())
    {
    	
      // Document-level discounts are sent only when discounts are not all folded into items. Here
      // AdditionalFee maps to type 0 with its value as given, and any other type maps to type 1
      // with the value negated.
      for(int i = 0; i < d.getDiscounts().size(); i++)
      {
      	int type=0;
      	BigDecimal value;
      	DocumentDiscount discount = d.getDiscounts().get(i);
      			if(discount.getType().equals("AdditionalFee")){type=0;value=discount.getValue().getBigDecimal();}
      			else{type=1;value=discount.getValue().negate().getBigDecimal();}
      				fmInterface.subtotalDiscount(type, value);
      	
      }

    }
 
    // The document total is declared before the payments are registered.
    fmInterface.total(d.getTotal().getBigDecimal());

		if(d.getPayments().size()>0)
    {
			for(int i=0;i<d.getPayments().size();i++)
			{
				DocumentPayment p =  d.getPayments().get(i);
				// An empty payment description falls back to the configured name for that payment
				// id.
				if(p.getDescription().equals(""))fmInterface.payment(setup.getXmlMode().getFmPaymentId(p.getPaymentId()), p.getAmount().getBigDecimal(), setup.getXmlMode().getFmPaymentName(p.getPaymentId()));
				else fmInterface.payment(setup.getXmlMode().getFmPaymentId(p.getPaymentId()), p.getAmount().getBigDecimal(), p.getDescription());
			}
    }

		//fiskal tax base
		BigDecimal[] vatTable = fmInterface.readVat();
		// Day sale and VAT totals per index are read before the receipt is closed and again after
		// it, so the differences give this receipt's share.
		BigDecimal[] obratOld=fmInterface.readDaySaleByVat();
		BigDecimal[] dphOld  =fmInterface.readDayVatByVat();
		template=d.replaceTokens(setup.getXmlMode().getParagonEndInfoText(),d.getAdd());
		if(!template.equals(""))
		{
		  String[] t = template.split("\n");
		 	for(int i = 0; i < t.length; i++)
		 	{
		 		fmInterface.printAnnouncement(t[i]);
		 	}
		}
  	   
		fmInterface.endOfSaleTransaction();
		BigDecimal[] obratNew=fmInterface.readDaySaleByVat();
		BigDecimal[] dphNew  =fmInterface.readDayVatByVat();

		// HashSet iteration has no fixed order, so the order of the Vat array is not tied to the
		// index.
		Vat[] vats=new Vat[v.size()];
		int index=0;
    // For each used index, day sales of 100.00 before and 112.30 after, with 2.05 of VAT added,
    // give totalWithVat 12.30 and totalWithoutVat 10.25. The percentage comes from the device VAT
    // table.
    for(int vatIndex:v)
    {
    	Vat vat=new Vat();
    	vat.setIndex(vatIndex);
    	vat.setPercentage(vatTable[vatIndex].intValue());
    	
    	vat.setTotalWithVat(new Number(obratNew[vatIndex].subtract(obratOld[vatIndex])));
    	vat.setVatValue(new Number(dphNew[vatIndex].subtract(dphOld[vatIndex])));
    	vat.setTotalWithoutVat(vat.getTotalWithVat().subtract(vat.getVatValue()));

			vats[index]=vat;
    	index++;
    }
    result.setVats(vats);
    // Copies beyond the first are reprinted with repeatParagon; a copy count of 1 or less prints
    // no repeat.
    int copy=d.getCopies()-1;
    for(int i=0;i<copy;i++)
    {
      fmInterface.repeatParagon();
    }
	}

	public void processReadInfoFromFm(Device device, Result result) throws Exception 
	{
		// Copies the current receipt number and the daily closure number from the device into the
		// Result.
		result.setJournalNumber(fmInterface.readParagonNumber());
		result.setDayIdentifier(fmInterface.readDailyClosureNumber());
	}

	public String getErrorMessage(Exception error) 
	{
	  // A device error gets its code in front, so code 82 gives "82 " followed by the message; any
	  // other exception returns just its message.
	  if(error instanceof FmException)
	  {
	    int errorCode=((FmException)error).getErrorCode();
	    return errorCode+" "+error.getMessage();
	  }
	  return error.getMessage();
	}

}
