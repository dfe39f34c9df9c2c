/*
 * Translates incoming documents (money in and out, sales, non-fiscal text, drawer openings,
 * reports, journal export) into ordered command sequences on one LowLevelFMInterface, which is
 * built over a SerialDriver in the constructor. Each document method opens a paragon, sends
 * numbered rows, and closes it. The row number passed with every command comes from a local
 * counter taken modulo 10. The fmInterface field is the only state, so every method shares one
 * serial connection and whatever open-document state the device holds. When paragonBegin fails
 * with error 52, three of the methods destroy the pending paragon, begin a selling day and retry
 * once. getErrorMessage turns the device's error codes into localized text.
 */
package sk.tallemex.fm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import sk.solnevik.fm.communication.serial.FileSerialCommunicationMirror;
import sk.solnevik.fm.communication.serial.SerialDriver;
import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;
import sk.solnevik.fm.setup.Device;
import sk.solnevik.fm.setup.Setup;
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
import sk.tallemex.pegas06.service.old.Localization;

public class PegasFm implements FmInterface{
	
	/**
	 * Assigned only in the constructor and used by every method, so the methods must not run
	 * concurrently on one instance unless the low-level interface allows it.
	 */
	LowLevelFMInterface fmInterface;
	
	/**
	 * The mirror is attached before openPort, so logging covers the traffic from the first
	 * exchange on. The port is opened before the low-level interface is built, so fmInterface
	 * always receives an already-open driver.
	 */
	public PegasFm(String comPort, int baudRate, int stopbits, boolean fileLogEnabled) throws Pegas06FMException{
		SerialDriver serial = new SerialDriver(comPort,baudRate,stopbits);
		if (fileLogEnabled){
			// zapise komunikaciu medzi programom a filackou do suborov
			serial.addMirror(new FileSerialCommunicationMirror());
		}
		serial.openPort();
		fmInterface = new LowLevelFMInterface(serial);
	}
	

	
	public void setAutoTwoLineItem(boolean autoTwoLineItem){
		fmInterface.setAutoTwoLineItem(autoTwoLineItem);
	}
	
	
	/**
	 * Reopens the port through the driver that the low-level interface holds, while closePort goes
	 * through fmInterface itself, so a close followed by an open reuses the same driver object.
	 */
	public void openPort() throws Exception{
		fmInterface.getSerialDriver().openPort();
	}
	
	public void closePort() throws Exception{
		fmInterface.closePort();
	}
	
	public void init() throws Exception{
		fmInterface.init();
	}
	
	/**
	 * Prints a deposit paragon of type 5. Each command takes the current counter value and then
	 * increments it, modulo 10. With three description lines and two payments, begin gets row 0,
	 * the lines get rows 1 to 3, the payments get 4 and 5, and the end gets 6. An eleventh row
	 * would wrap back to 0.
	 */
	public void processMoneyIn (MoneyInDocument moneyIn, Device device, Setup setup) throws Exception {
		int rowAtParagon = 0;
		try{
			fmInterface.paragonBegin(device.getDeviceNumber(),(rowAtParagon++)%10, 5, 1, 0, 0, 0); //5 - depozit, 1 - neodpisuje od zakazky
		}catch(Pegas06FMException e){
			// Recovery runs once. If the retried paragonBegin fails again, that exception
			// propagates. It also propagates if processDestroyParagon or processSellingDayBegin
			// throws. The counter is reset so that the retry starts again at row 0.
			if (e.getErrorCode() == 52) { // neuzavrete predajnu regulu
				processDestroyParagon(device,setup);
				processSellingDayBegin(device, setup);
				rowAtParagon = 0;
				fmInterface.paragonBegin(device.getDeviceNumber(),(rowAtParagon++)%10, 5, 1, 0, 0, 0); //5 - depozit, 1 - neodpisuje od zakazky
			}else{
				throw(e);
			}
		}
		// The description lines are sent with the NF announcement variant, each on its own row,
		// before any payment.
		for (int i = 0; i < moneyIn.getDescription().size(); i++) {
			fmInterface.printAnnouncementNF(device.getDeviceNumber(),(rowAtParagon++)%10, moneyIn.getDescription().get(i));
		}
		for (int i = 0; i < moneyIn.getPayments().size(); i++) {
			DocumentPayment p = moneyIn.getPayments().get(i);

			String paymentName = p.getDescription();
			// A payment without its own description takes the name configured for its id. Ids
			// outside 1 to 16 match no case and keep the null or empty description.
			if (paymentName == null || paymentName.equals("")) {
				switch (p.getPaymentId()) {
				  	case 1:	paymentName = setup.getXmlMode().getPaymentName1();break;
				  	case 2:	paymentName = setup.getXmlMode().getPaymentName2();break;
					case 3:	paymentName = setup.getXmlMode().getPaymentName3();break;
					case 4:	paymentName = setup.getXmlMode().getPaymentName4();break;
					case 5:	paymentName = setup.getXmlMode().getPaymentName5();break;
					case 6:	paymentName = setup.getXmlMode().getPaymentName6();break;
					case 7:	paymentName = setup.getXmlMode().getPaymentName7();break;
					case 8:	paymentName = setup.getXmlMode().getPaymentName8();break;
					case 9:	paymentName = setup.getXmlMode().getPaymentName9();break;
					case 10:paymentName = setup.getXmlMode().getPaymentName10();break;
					case 11:paymentName = setup.getXmlMode().getPaymentName11();break;
					case 12:paymentName = setup.getXmlMode().getPaymentName12();break;
					case 13:paymentName = setup.getXmlMode().getPaymentName13();break;
					case 14:paymentName = setup.getXmlMode().getPaymentName14();break;
					case 15:paymentName = setup.getXmlMode().getPaymentName15();break;
					case 16:paymentName = setup.getXmlMode().getPaymentName16();break;
				}
			}

			// The amount is scaled by 100 and truncated by longValue, so 12.34 becomes 1234 and
			// 12.345 becomes 1234. The fourth argument here is 0, while processMoneyOut passes 1.
			// The payment id is translated through getFmPaymentId before it is sent.
			fmInterface.depositeInDrawer(device.getDeviceNumber(),(rowAtParagon++)%10, paymentName, 0, p.getAmount().multiply(Number.HUNDRED).longValue(), setup.getXmlMode().getFmPaymentId(p.getPaymentId()));
		}
		
		fmInterface.paragonEnd(device.getDeviceNumber(),(rowAtParagon++)%10, 0);
	}

	
	
	/**
	 * Prints a 'Z' report with option 1, the value the inline comment ties to printing the form.
	 */
	public void processCloseDay (Device device, Setup setup) throws Exception {
		
		fmInterface.printReport(device.getDeviceNumber(),'Z',1); // 1 - vypise formu
		
	}
	
	/**
	 * The argument 1 is the value the inline comment documents. The same call is also reached from
	 * the error-52 recovery in the paragon methods.
	 */
	public void processSellingDayBegin (Device device, Setup setup) throws Exception {
		
		fmInterface.sellingDayBegin(device.getDeviceNumber(),1);// 1 ak uzavrie predcasne
		
	}
	
	/**
	 * Reads variable F11 and passes its fifth ';'-separated field, parsed as an int, to
	 * destroyParagon. A reply with fewer than five fields throws ArrayIndexOutOfBoundsException,
	 * and a non-numeric field throws NumberFormatException.
	 */
	public void processDestroyParagon (Device device, Setup setup) throws Exception {
		String[] ret=fmInterface.getVariable(device.getDeviceNumber(),"F11").split(";");
		fmInterface.destroyParagon(device.getDeviceNumber(),Integer.parseInt(ret[4]),"");
		
	}
	
	/**
	 * The display is cleared first, so that shorter text does not leave parts of the previous
	 * message visible.
	 */
	public void processPrintDisplay(String message, Device device, Setup setup) throws Exception {
	
		fmInterface.clearDisplay(device.getDeviceNumber(), 0, "");
		fmInterface.printDisplay(device.getDeviceNumber(), 0, "",message);
	
	}
	
	/**
	 * Both dates are sent as eight digits with no separators: two for the day, two for the month
	 * and four for the year. A new SimpleDateFormat is created on every call, so no formatter
	 * instance is shared between threads.
	 */
	public void processPrintIntervalFPD(Device device, Setup setup, Date dateFrom, Date dateTo) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
		fmInterface.printIntervalFPD(device.getDeviceNumber(),1, sdf.format(dateFrom),sdf.format(dateTo));
	}
	

	/**
	 * Follows the same sequence as processMoneyIn: type-5 paragon, error-52 recovery, description
	 * lines, payments, end. Only the fourth argument of depositeInDrawer differs.
	 */
	public void processMoneyOut(MoneyOutDocument moneyOut, Device device, Setup setup) throws Exception {
		int rowAtParagon = 0;
		try{
			fmInterface.paragonBegin(device.getDeviceNumber(),(rowAtParagon++)%10, 5, 1, 0, 0, 0); //5 - depozit, 1 - neodpisuje od zakazky
		}catch(Pegas06FMException e){
			if (e.getErrorCode() == 52) { // neuzavrete predajnu regulu
				processDestroyParagon(device,setup);
				processSellingDayBegin(device, setup);
				rowAtParagon = 0;
				fmInterface.paragonBegin(device.getDeviceNumber(),(rowAtParagon++)%10, 5, 1, 0, 0, 0); //5 - depozit, 1 - neodpisuje od zakazky
			}else{
				throw(e);
			}
		}
		for (int i = 0; i < moneyOut.getDescription().size(); i++) {
			fmInterface.printAnnouncementNF(device.getDeviceNumber(),(rowAtParagon++)%10, moneyOut.getDescription().get(i));
		}
		
		for (int i = 0; i < moneyOut.getPayments().size(); i++) {
			DocumentPayment p = moneyOut.getPayments().get(i);

			String paymentName = p.getDescription();
			if (paymentName == null || paymentName.equals("")) {
				switch (p.getPaymentId()) {
				  	case 1:	paymentName = setup.getXmlMode().getPaymentName1();break;
				  	case 2:	paymentName = setup.getXmlMode().getPaymentName2();break;
					case 3:	paymentName = setup.getXmlMode().getPaymentName3();break;
					case 4:	paymentName = setup.getXmlMode().getPaymentName4();break;
					case 5:	paymentName = setup.getXmlMode().getPaymentName5();break;
					case 6:	paymentName = setup.getXmlMode().getPaymentName6();break;
					case 7:	paymentName = setup.getXmlMode().getPaymentName7();break;
					case 8:	paymentName = setup.getXmlMode().getPaymentName8();break;
					case 9:	paymentName = setup.getXmlMode().getPaymentName9();break;
					case 10:paymentName = setup.getXmlMode().getPaymentName10();break;
					case 11:paymentName = setup.getXmlMode().getPaymentName11();break;
					case 12:paymentName = setup.getXmlMode().getPaymentName12();break;
					case 13:paymentName = setup.getXmlMode().getPaymentName13();break;
					case 14:paymentName = setup.getXmlMode().getPaymentName14();break;
					case 15:paymentName = setup.getXmlMode().getPaymentName15();break;
					case 16:paymentName = setup.getXmlMode().getPaymentName16();break;
				}
			}

			// The fourth argument is 1 here and 0 in processMoneyIn. The amount is scaled by 100
			// and truncated in the same way.
			fmInterface.depositeInDrawer(device.getDeviceNumber(),(rowAtParagon++)%10, paymentName, 1, p.getAmount().multiply(Number.HUNDRED).longValue(), setup.getXmlMode().getFmPaymentId(p.getPaymentId()));
		}
		
		fmInterface.paragonEnd(device.getDeviceNumber(),(rowAtParagon++)%10, 0);
	}

	
	
	
	/**
	 * Type 6 paragon. There is no error-52 recovery here, so any paragonBegin failure propagates
	 * to the caller.
	 */
	public void processNonFiscal(NonFiscalDocument nonFiscalDocument, Device device, Setup setup) throws Exception {
		
		int rowAtParagon = 0;
		fmInterface.paragonBegin(device.getDeviceNumber(),(rowAtParagon++)%10, 6, 1, 0, 0, 0);
		// Splitting on "\n" drops trailing empty lines and keeps any '\r' at line ends. Each
		// remaining line becomes one announcement row.
		String[] text = nonFiscalDocument.getContent().split("\n");
		for (int i = 0; i < text.length; i++) {
			fmInterface.printAnnouncement(device.getDeviceNumber(),(rowAtParagon++)%10, text[i]);
		}
		fmInterface.paragonEnd(device.getDeviceNumber(),(rowAtParagon++)%10, 0);
		
	}
	
	/**
	 * Only drawer numbers 1 and 2 open anything. Any other number returns without a command and
	 * without an error.
	 */
	public void processOpenCashDrawer(OpenCashDrawerDocument openCashDrawerDocument, Device device, Setup setup) throws Exception {
		
		if (openCashDrawerDocument.getDrawerNumber() == 1) 
			fmInterface.openDrawer(device.getDeviceNumber(), 1);
		if (openCashDrawerDocument.getDrawerNumber() == 2) 
			fmInterface.openDrawer(device.getDeviceNumber(), 2);

	}
	
	
	
	/**
	 * Exports the journal with the same 'Z' and 1 arguments that processCloseDay passes to
	 * printReport.
	 */
	public void saveJournalToFile(String filePath, Device device, Setup setup) throws Exception{
		fmInterface.saveJournalToFile(device.getDeviceNumber(),'Z',1,filePath);
	}

	/**
	 * The same call as processCloseDay, but with report type 'X'.
	 */
	public void processPrintReportX(Device device, Setup setup) throws Exception {
		fmInterface.printReport(device.getDeviceNumber(),'X',1); // 1 - vypise formu
	}
	
	
	
	/**
	 * Prints a fiscal paragon (type 0). The sequence is: begin info text, item rows, optional
	 * document discounts, payments, VAT totals read into result, end info text, close, then repeat
	 * the paragon for the extra copies. The VAT totals are read while the paragon is still open,
	 * after the payments and before paragonEnd.
	 */
	public void processSellDocument( SellDocument sellDocument, Device device, Setup setup, Result result ) throws Exception {
		Set<Integer> vatsSet = new HashSet<Integer>();
		int rowAtParagon = 0;
		try{
			fmInterface.paragonBegin(device.getDeviceNumber(),(rowAtParagon++)%10, 0, 1, 0, 0, 0); //0 - fiskalny, 1 - neodpisuje od zakazky
		}catch(Pegas06FMException e){
			if (e.getErrorCode() == 52) { // neuzavrete predajnu regulu
				processDestroyParagon(device,setup);
				processSellingDayBegin(device, setup);
				rowAtParagon = 0;
				fmInterface.paragonBegin(device.getDeviceNumber(),(rowAtParagon++)%10, 0, 1, 0, 0, 0); //0 - fiskalny, 1 - neodpisuje od zakazky
			}else{
				throw(e);
			}
		}
		
		// Tokens in the configured begin text are filled from the document's add data. An empty
		// result prints nothing, and otherwise each "\n"-separated line takes its own row.
		String replacement = sellDocument.replaceTokens(setup.getXmlMode().getParagonBeginInfoText(), sellDocument.getAdd());
		
		if( !replacement.equals("")){ 
			String[] announcement = replacement.split("\n");
			for (int i = 0; i < announcement.length ; i++) {
				fmInterface.printAnnouncementNF(device.getDeviceNumber(),(rowAtParagon++)%10, announcement[i]);
			} 
		 }
		
		for (int i = 0; i < sellDocument.getItems().size(); i++) {
			DocumentItem documentItem = sellDocument.getItems().get(i);
			// Every item adds its rate here, whatever its type. Subtracting 65 maps 'A' to 0, 'B'
			// to 1 and so on. The set keeps each rate once, so each rate is read only once later.
			vatsSet.add(setup.getXmlMode().getVat(documentItem.getVatId())-65); // vypocita, ktore sadzby boli pouzite
			// Types are compared without regard to case. An item that is neither Sale nor Return
			// prints nothing but still counts toward the VAT rates.
			if (documentItem.getType().equalsIgnoreCase("Sale")) {
			
				String itemDescription = "";
				
				if (setup.getXmlMode().isPrintCommodityCode())
				
				itemDescription+=documentItem.getArticleNumber()+" ";
				
				itemDescription += documentItem.getDescription();
				// A positive length pads or cuts the text to exactly that many characters. With
				// length 10, "Milk" becomes "Milk" followed by six spaces, and "Chocolate bar"
				// becomes "Chocolate ".
				if (setup.getXmlMode().getCommodityNameLength() > 0) {
					int maxlen = setup.getXmlMode().getCommodityNameLength();
					String s = "%1$-" + maxlen + "s";
					itemDescription = String.format(s, itemDescription).substring(0,maxlen);
				}
				
				// The line total is quantity times action price, passed as a string. For example,
				// 2 × 1.50 is sent together with the quantity and unit price as separate strings.
				fmInterface.itemSale(device.getDeviceNumber(),(rowAtParagon++)%10, itemDescription, documentItem.getQuantity().multiply(documentItem.getActionPrice()).toString(), setup.getXmlMode().getVat( documentItem.getVatId() ), documentItem.getQuantity().toString(), documentItem.getActionPrice().toString(), documentItem.getUnit());
				// Explicit mode: each listed item discount becomes a row. AdditionalFee uses
				// operation 1 with a negated value, so a 0.50 fee is sent as operation 1 with
				// value -50. Any other type uses operation 0 with a positive value, so a 0.50
				// discount is sent as 0 and 50.
				if (!setup.getXmlMode().isAllDiscountsAsItemDiscount()) {
					for (int j = 0; j < documentItem.getDiscounts().size(); j++) {
						ItemDiscount id = documentItem.getDiscounts().get(j);
						int operation=0;
						Long value;
						if (id.getType().equals("AdditionalFee")) {
							operation = 1;
							value = id.getValue().multiply(Number.HUNDRED).negate().longValue();
						}else{
							value = id.getValue().multiply(Number.HUNDRED).longValue();
						}
						fmInterface.itemDiscount(device.getDeviceNumber(),(rowAtParagon++)%10, id.getDescription(), operation, value,setup.getXmlMode().getVat( documentItem.getVatId() )); //je aj za itemom preto pouzivame rovnaku datovu sadzbu ako bola 
					}
				}else{
					// Derived mode: the difference between the nominal line total and the item
					// value becomes a single row. For example, 2 × 1.50 with an item value of 2.70
					// leaves 0.30, which is sent as operation 0 with value 30 and the discount
					// label. A zero difference prints no row.
					Number discountNum = documentItem.getQuantity().multiply(documentItem.getActionPrice()).subtract(documentItem.getItemValue());
					if (discountNum.compareTo(Number.ZERO) != 0) {
						int operation = 0;
						String description;
						long value; 
						if (discountNum.compareTo(Number.ZERO) > 0) {
							operation = 0;
							value = discountNum.multiply(Number.HUNDRED).longValue();  
							description = Localization.getString("server.xml_mode.discount");
						}else{
							// An item value of 3.20 against 3.00 gives -0.20. Negating it gives
							// 0.20, and the value sent is -20 with operation 1 and the fee label,
							// which matches the sign convention of the explicit branch.
							operation = 1;
							discountNum = discountNum.negate();
							value = discountNum.multiply(Number.HUNDRED).negate().longValue();  
							description = Localization.getString("server.xml_mode.additional_fee");
						}
						fmInterface.itemDiscount(device.getDeviceNumber(),(rowAtParagon++)%10, description, operation, value, ' '); //tu dame radsej 'neuvedena sadzba', lebo neviem istu sadzbu na komodite
					}
				}
			} else if (documentItem.getType().equalsIgnoreCase("Return")) {

				// Unlike Sale, a Return description is never padded or cut. In derived mode no
				// discount row is printed for it.
				String itemDescription="";
				
				
				if (setup.getXmlMode().isPrintCommodityCode())
				
				itemDescription+=documentItem.getArticleNumber()+" ";
				
				itemDescription += documentItem.getDescription();

				fmInterface.itemReturn(device.getDeviceNumber(),(rowAtParagon++)%10, itemDescription, documentItem.getQuantity().multiply(documentItem.getActionPrice()).toString(), setup.getXmlMode().getVat( documentItem.getVatId() ), documentItem.getQuantity().toString(), documentItem.getActionPrice().toString(), documentItem.getUnit());
				if (!setup.getXmlMode().isAllDiscountsAsItemDiscount()) {
					for (int j = 0; j < documentItem.getDiscounts().size(); j++) {
						ItemDiscount id = documentItem.getDiscounts().get(j);
						int operation=0;
						Long value;
						if (id.getType().equals("AdditionalFee")) {
							operation = 1;
							value = id.getValue().multiply(Number.HUNDRED).negate().longValue();
						}else{
							value = id.getValue().multiply(Number.HUNDRED).longValue();
						}
						fmInterface.itemDiscount(device.getDeviceNumber(),(rowAtParagon++)%10, id.getDescription(), operation, value,setup.getXmlMode().getVat( documentItem.getVatId() )); //je aj za itemom preto pouzivame rovnaku datovu sadzbu ako bola 
					}
				}
			}
		}

		// Document-level discounts are printed only in explicit mode, using the same sign rule as
		// item discounts.
		if (!setup.getXmlMode().isAllDiscountsAsItemDiscount()) {
			for (int i = 0; i < sellDocument.getDiscounts().size(); i++) {
				DocumentDiscount dd = sellDocument.getDiscounts().get(i);
				int operation=0;
				Long value;
				if (dd.getType().equals("AdditionalFee")) {
					operation = 1;
					value = dd.getValue().multiply(Number.HUNDRED).negate().longValue(); 
				}else{
					value = dd.getValue().multiply(Number.HUNDRED).longValue(); 
				}
				fmInterface.itemDiscount(device.getDeviceNumber(),(rowAtParagon++)%10, dd.getDescription(), operation, value, ' '); //ze sa jedna o cely doklad tu dame radsej 'neuvedena sadzba', lebo neviem istu sadzbu na celom doklade 
			}
		}

		// Every payment row carries the document total scaled by 100 alongside its own amount
		// scaled by 100. With no payments, a single row is sent with payment id 16 and zero
		// amounts.
		if (sellDocument.getPayments().size() > 0) {
			for (int i = 0; i < sellDocument.getPayments().size(); i++) {
				DocumentPayment p = sellDocument.getPayments().get(i);
                fmInterface.payment(device.getDeviceNumber(),(rowAtParagon++)%10, setup.getXmlMode().getFmPaymentId(p.getPaymentId()), sellDocument.getTotal().multiply(Number.HUNDRED).longValue(), p.getAmount().multiply(Number.HUNDRED).longValue(), 0, p.getDescription());
			}
		} else {
			fmInterface.payment(device.getDeviceNumber(),(rowAtParagon++)%10, 16, 0,0,0, "");
		}
    // The array is sized from the distinct rates collected above. Its order follows the HashSet's
    // iteration, not the order of the items. Each rate costs one variable read on the device.
    Vat[] vats;
    
    vats = new Vat[vatsSet.size()];
    
    int i = 0 ;
    
    for(int vatNumber : vatsSet) { 
    	vats[i]=readLocalVat(device, vatNumber);
    	i++;
    }
 
    result.setVats(vats);

		// The end text is printed with the plain announcement variant, whereas the begin text uses
		// the NF variant.
		replacement = sellDocument.replaceTokens(setup.getXmlMode().getParagonEndInfoText(), sellDocument.getAdd());
		
		if( !replacement.equals("")){ 
			String[] announcement = replacement.split("\n");
			for (int y = 0; y < announcement.length ; y++) {
				fmInterface.printAnnouncement(device.getDeviceNumber(),(rowAtParagon++)%10, announcement[y]);
			} 
		 }
				
	
		fmInterface.paragonEnd(device.getDeviceNumber(), (rowAtParagon++)%10, 0);
		  
		// With 3 copies the paragon is repeated twice. A copies value of 0 or 1 gives a count of
		// zero or less, so nothing is repeated.
		int n = sellDocument.getCopies() - 1;
		for (int x = 0; x < n; x++)
			fmInterface.repeatParagon(device.getDeviceNumber());
      
		
	}
	
/**
 * Rates 0 to 4 select variables "121" to "125". Any other number falls back to "121", but the
 * index is still set from the input; for example, 7 gives index 8 with the values read from "121".
 * In the ';'-separated reply, fields 1 to 4 fill percentage, total with VAT, VAT value and total
 * without VAT. A short reply throws ArrayIndexOutOfBoundsException.
 */
private Vat readLocalVat(Device device, int sumByVatNumber) throws Exception {

    String fiscalVatNumber = "";
    
    switch (sumByVatNumber) {
      case 0:
        fiscalVatNumber = "121";
        break;
      case 1:
        fiscalVatNumber = "122";
        break;
      case 2:
        fiscalVatNumber = "123";
        break;
      case 3:
        fiscalVatNumber = "124";
        break;
      case 4:
        fiscalVatNumber = "125";
        break;
      default:
        fiscalVatNumber = "121";
        break;
    }
    Vat vat = new Vat();
    vat.setIndex(sumByVatNumber + 1);
    String ret[] = fmInterface.getVariable(device.getDeviceNumber(),fiscalVatNumber).split(";");
    vat.setPercentage(Integer.parseInt(ret[1]));
    vat.setTotalWithVat(new Number(ret[2]));
    vat.setVatValue(new Number(ret[3]));
    vat.setTotalWithoutVat(new Number(ret[4]));
    return vat;

  }	
	
	
	/**
	 * Field 1 of variable E11 becomes the day identifier, and field 1 of E21 becomes the journal
	 * number. A non-numeric field throws NumberFormatException before result is changed further.
	 */
	public void processReadInfoFromFm(Device device, Result result) throws Exception {
		//read DayIdentifier
		String ret[] = fmInterface.getVariable(device.getDeviceNumber(), "E11").split(";");
		result.setDayIdentifier(Integer.parseInt(ret[1]));
		//read JournalNumber
		ret = fmInterface.getVariable(device.getDeviceNumber(), "E21").split(";");
		result.setJournalNumber(Integer.parseInt(ret[1]));
	}

	/**
	 * Each listed device code is joined to a localized text whose key ends with the code in
	 * lowercase hexadecimal: 32 gives "20", 42 gives "2a" and 133 gives "85". The message always
	 * starts with the decimal code, as in "52 - " followed by the text.
	 */
	public String getErrorMessage(Exception e) {
		if (e instanceof Pegas06FMException)
		{
		int kod = ((Pegas06FMException)e).getErrorCode();
		
		if (kod == 32) { return kod+" - "+Localization.getString("service.error.fm_error_20"); }  
		else if (kod == 33  ) { return kod+" - "+Localization.getString("service.error.fm_error_21"); }  
		else if (kod == 34  ) { return kod+" - "+Localization.getString("service.error.fm_error_22"); }
		else if (kod == 35  ) { return kod+" - "+Localization.getString("service.error.fm_error_23"); }
		else if (kod == 36  ) { return kod+" - "+Localization.getString("service.error.fm_error_24"); }
		else if (kod == 37  ) { return kod+" - "+Localization.getString("service.error.fm_error_25"); }
		else if (kod == 38  ) { return kod+" - "+Localization.getString("service.error.fm_error_26"); }
		else if (kod == 39  ) { return kod+" - "+Localization.getString("service.error.fm_error_27"); }
		else if (kod == 40  ) { return kod+" - "+Localization.getString("service.error.fm_error_28"); }
		else if (kod == 41  ) { return kod+" - "+Localization.getString("service.error.fm_error_29");}
		else if (kod == 42) { return kod+" - "+Localization.getString("service.error.fm_error_2a");}
		else if (kod == 48 ) { return kod+" - "+Localization.getString("service.error.fm_error_30");}
		else if (kod == 49 ) { return kod+" - "+Localization.getString("service.error.fm_error_31");} 
		else if (kod == 50 ) { return kod+" - "+Localization.getString("service.error.fm_error_32");} 
		else if (kod == 51  ) { return kod+" - "+Localization.getString("service.error.fm_error_33");} 
		else if (kod == 52  ) { return kod+" - "+Localization.getString("service.error.fm_error_34");} 
		else if (kod == 53 ) { return kod+" - "+Localization.getString("service.error.fm_error_35");}
		else if (kod == 64 ) { return kod+" - "+Localization.getString("service.error.fm_error_40");}
		else if (kod == 65  ) { return kod+" - "+Localization.getString("service.error.fm_error_41");}
		else if (kod == 66 ) { return kod+" - "+Localization.getString("service.error.fm_error_42");}
		else if (kod == 67  ) { return kod+" - "+Localization.getString("service.error.fm_error_43");}
		else if (kod == 70  ) { return kod+" - "+Localization.getString("service.error.fm_error_46");}
		else if (kod == 80) { return kod+" - "+Localization.getString("service.error.fm_error_50");}
		else if (kod == 81) { return kod+" - "+Localization.getString("service.error.fm_error_51");}
		else if (kod == 82) { return kod+" - "+Localization.getString("service.error.fm_error_52");}
		else if (kod == 83){ return kod+" - "+Localization.getString("service.error.fm_error_53");}	
		else if (kod == 84){ return kod+" - "+Localization.getString("service.error.fm_error_54");}
		else if (kod == 85){ return kod+" - "+Localization.getString("service.error.fm_error_55");}
		else if (kod == 86){ return kod+" - "+Localization.getString("service.error.fm_error_56");}
		else if (kod == 87){ return kod+" - "+Localization.getString("service.error.fm_error_57");}
		else if (kod == 88){ return kod+" - "+Localization.getString("service.error.fm_error_58");}
		else if (kod == 89){ return kod+" - "+Localization.getString("service.error.fm_error_59");}	
		else if (kod == 96){ return kod+" - "+Localization.getString("service.error.fm_error_60");}
		else if (kod == 97  ) { return kod+" - "+Localization.getString("service.error.fm_error_61");}
		else if (kod == 98  ) { return kod+" - "+Localization.getString("service.error.fm_error_62");}
		else if (kod == 99  ) { return kod+" - "+Localization.getString("service.error.fm_error_63");}
		else if (kod == 100  ) { return kod+" - "+Localization.getString("service.error.fm_error_64");}
		else if (kod == 101){ return kod+" - "+Localization.getString("service.error.fm_error_65");}
		else if (kod == 102){ return kod+" - "+Localization.getString("service.error.fm_error_66");}
		else if (kod == 103) { return kod+" - "+Localization.getString("service.error.fm_error_67");}
		else if (kod == 104  ) { return kod+" - "+Localization.getString("service.error.fm_error_68");}
		else if (kod == 105) { return kod+" - "+Localization.getString("service.error.fm_error_69");}
		else if (kod == 106) { return kod+" - "+Localization.getString("service.error.fm_error_6a");}
		else if (kod == 107) { return kod+" - "+Localization.getString("service.error.fm_error_6b");}
		else if (kod == 108) { return kod+" - "+Localization.getString("service.error.fm_error_6c");}
		else if (kod == 109) { return kod+" - "+Localization.getString("service.error.fm_error_6d");}
		else if(kod == 129) { return kod+" - "+Localization.getString("service.error.fm_error_81");}
		else if(kod == 130) { return kod+" - "+Localization.getString("service.error.fm_error_82");}
		else if(kod == 131) { return kod+" - "+Localization.getString("service.error.fm_error_83");}
		else if(kod == 132) { return kod+" - "+Localization.getString("service.error.fm_error_84");}
		else if(kod == 133) { return kod+" - "+Localization.getString("service.error.fm_error_85");}
		else if (kod == -10005) { return kod+" - "+Localization.getString("service.error.fm_not_supported_operation");}
		else if (kod == -10105) { return kod+" - "+Localization.getString("service.error.fm_not_connected");}
		else if (kod == -10101) { return kod+" - "+Localization.getString("service.error.com_port_not_exist");} 		
		
		
		else if (kod < 0) {
			// Negative codes not listed above use their absolute value in the key, so -10200 looks
			// up "service.error.communication_error_10200". The three specific negative codes are
			// tested before this fallback.
			return kod+" - "+Localization.getString("service.error.communication_error_"+(-kod));
		}
		else {
			// Non-negative codes not listed above, such as 43, all share one generic text that
			// still carries the numeric prefix.
			return kod+" - "+Localization.getString("service.error.unspecified_error");
		}
		}else{
			// Other exceptions return their own message, which may be null.
			return e.getMessage();
		}
		
	}

}
