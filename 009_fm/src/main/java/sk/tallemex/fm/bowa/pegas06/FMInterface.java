package sk.tallemex.fm.bowa.pegas06;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import sk.solnevik.fm.communication.serial.FileSerialCommunicationMirror;
import sk.solnevik.fm.communication.serial.SerialDriver;
import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;
import sk.tallemex.display.POSDisplay;
import sk.tallemex.fm.GlobalParameterBean;
import sk.tallemex.fm.bowa.pegas06.setup.ConfigBean;
import sk.tallemex.fm.bowa.pegas06.setup.ConfigController;
import sk.tallemex.fm.holder.Customer;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.fm.holder.Payment;
import sk.tallemex.math.Number;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.Properties;

/**
 * FM modul Pegas 06
 * 
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements POSDisplay {

	//-------------------------------------------------------------------------
	// definicie zoznamu podporovanych FM druhov plateb
	//-------------------------------------------------------------------------
	public static final List<Integer> BOWA_PAYMENTS_ID = new ArrayList<Integer>();		
	static {
		BOWA_PAYMENTS_ID.add(1);
		BOWA_PAYMENTS_ID.add(2);
		BOWA_PAYMENTS_ID.add(3);
		BOWA_PAYMENTS_ID.add(4);
		BOWA_PAYMENTS_ID.add(16);
	}
	//-------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	// Nazov lokalizacneho suboru a konfiguracneho suboru
	// Konfiguracny subor je umiestneny v adresari configuration
	//--------------------------------------------------------------------------------
	public static final String LOCALE_FILE_NAME = 
		"fm_bowa_pegas06";	
	public static final String CONFIGURATION_FILE_NAME = 
		"fm_bowa_pegas06.config";	
	//--------------------------------------------------------------------------------
	
	//--------------------------------------------------------------------------------
	// Zaokruhlenie na 0.01
	//--------------------------------------------------------------------------------
	public static final Number ROUNDED_COIN = new Number(0.01);

	//--------------------------------------------------------------------------------
	// Kluce do konfiguracnych items
	//--------------------------------------------------------------------------------
	public static final String DISPLAY_TYPE = "DisplayType";	
	public static final String DEVICE_NUMBER = "DeviceNumber";
	public static final String COMM_PORT = "CommunicationPort";
	public static final String BAUD_RATE = "BaudRate";	
	public static final String ELJ = "ElectronicalJournal";	
	public static final String ELJ_DIR = "ElectronicalJournalDir";	
	public static final String PARAGON_HEADER_LOGO = "ParagonHeaderLogo";	
	public static final String PARAGON_FOOTER_LOGO = "ParagonFooterLogo";	
	public static final String NO_FM_HEADER_LOGO = "NoFmHeaderLogo";	
	public static final String NO_FM_FOOTER_LOGO = "NoFmFooterLogo";		
	public static final String PRINT_COMMODITY_CODE = "PrintCommodityCode";	
	public static final String EXTENDED_CLOSURE = "ExtendedClosure";	
	public static final String PRINT_PAYMENTS_OVER_FM = "PrintPaymentsOverFm";	
	public static final String HEADER_DOUBLE_CHAR = "HeaderDoubleChar";	
	public static final String HEADER_1 = "Header1";	
	public static final String HEADER_2 = "Header2";	
	public static final String HEADER_3 = "Header3";	
	public static final String TEST_OPENED_PARAGON_BEFORE_EVERY_OPERATION = "TestOpenedParagonBeforeEveryOperation";	
	public static final String LOW_LEVEL_LOG = "LowLevelLog";	
	
	//--------------------------------------------------------------------------------
	// Nazvy sadzieb DPH
	//--------------------------------------------------------------------------------
	public static final String[] VAT = {"VATA", "VATB", "VATC", "VATD", "VATE"};						

	//--------------------------------------------------------------------------------
	// Implicitne hodnoty niektorych parametrov
	//--------------------------------------------------------------------------------
	public static final int DEFAULT_DISPLAY_TYPE = 0;
	public static final int DEFAULT_DEVICE_NUMBER = 0;
	public static final String DEFAULT_COMM_PORT = "COM1";
	
	//--------------------------------------------------------------------------------
	// Defaultna rychlost komunikacie
	//--------------------------------------------------------------------------------
	public static final int DEFAULT_BAUD_RATE = 57600;
	
	//--------------------------------------------------------------------------------
	// Defaultne je zapnuty elektronicky dennik
	//--------------------------------------------------------------------------------
	public static final boolean DEFAULT_ELJ = true;	
	public static final String DEFAULT_ELJ_DIR = "fm.journal";	
	
	//--------------------------------------------------------------------------------
	// Implicitne loga
	//--------------------------------------------------------------------------------
	public static final int DEFAULT_PARAGON_HEADER_LOGO = 0;	
	public static final int DEFAULT_PARAGON_FOOTER_LOGO = 0;	
	public static final int DEFAULT_NO_FM_HEADER_LOGO = 0;	
	public static final int DEFAULT_NO_FM_FOOTER_LOGO = 0;	

	//--------------------------------------------------------------------------------
	// Tlac komoditneho kodu, Rozsireny denny a mesacny account, logovanie
	//--------------------------------------------------------------------------------
	public static final boolean DEFAULT_PRINT_COMMODITY_CODE = false;	
	public static final boolean DEFAULT_EXTENDED_CLOSURE = false;	
	public static final boolean DEFAULT_PRINT_PAYMENTS_OVER_FM = true;	
	public static final String DEFAULT_HEADER_DOUBLE_CHAR = "_";	
	public static final String DEFAULT_HEADER_1 = "";	
	public static final String DEFAULT_HEADER_2 = "";	
	public static final String DEFAULT_HEADER_3 = "";	
	public static final boolean DEFAULT_TEST_OPENED_PARAGON_BEFORE_EVERY_OPERATION = true;	
	public static final boolean DEFAULT_LOW_LEVEL_LOG = false;	
	
	//--------------------------------------------------------------------------------
	// Statusove konstanty FM
	//--------------------------------------------------------------------------------
	protected static final long FM_OK = 0;
	protected static final long UNSPECIFIED_ERROR = -10000;
	protected static final long MMC_ERROR = -10001;
	protected static final long PRN_ERROR = -10002;
	protected static final long PC_ERROR = -10003;
	protected static final int FM_NOT_SUPPORTED_OPERATION = -10300; 

	//--------------------------------------------------------------------------------
	// Tabulka zaregistrovanych DPH
	//--------------------------------------------------------------------------------
	protected Map<Integer, String> vatTable = new HashMap<Integer, String>();
	
	//--------------------------------------------------------------------------------
	// Konfiguracia
	//--------------------------------------------------------------------------------
	protected Properties setup = new Properties();
	
	//--------------------------------------------------------------------------------
	// Komunikacia s FM
	//--------------------------------------------------------------------------------
	SerialDriver serial;
	protected LowLevelFMInterface fmPegas;	
	
	//--------------------------------------------------------------------------------
	// Pomocna premenna pre uchovanie celkovej sumy scitanych poloziek v ramci
	// jedneho dokladu.
	//--------------------------------------------------------------------------------
	protected Number total = Number.ZERO;
	
	//--------------------------------------------------------------------------------
	// Sledovanie poctu riadkov na paragone
	//--------------------------------------------------------------------------------
	protected int rowAtParagon = 0;
							 
	//--------------------------------------------------------------------------------
	// Tieto premenne uchovaju data predajneho zariadenia pre POS pred uzatvorenim
	// dokladu na FM
	//--------------------------------------------------------------------------------				 
	protected String referent = null;
	protected String pokladna = null;
	protected Customer customer = null;
	
	//--------------------------------------------------------------------------------
	// Mechanizmus na ukladanie elektronickeho dennika
	//--------------------------------------------------------------------------------
	protected FileOutputStream fosElj = null;
	
	//--------------------------------------------------------------------------------
	// Verzia firmwaru
	//--------------------------------------------------------------------------------
	private int version = 0;	
	
	
	public long OpenDay(boolean trainingMode) throws Exception {
		
		if (fmPegas==null) {
			return -10105L;
		}
		
		//--------------------------------------------------------------------------------------
		// Pri otvarani dna zatvorime pripadne otvoreny paragon
		//--------------------------------------------------------------------------------------
		closeOpenedParagon(false);
		
		try {
			int saleMode;
			if (trainingMode) {
				saleMode = 0;
			} else {
				saleMode = 1;
			}
			
			fmPegas.sellingDayBegin(getDeviceNumber(), saleMode);
			
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}

		return FM_OK;		
		
	}	

	public long closeParagon(
			List<Payment> payments, 
			Payment returnPayment, 
			String description,
			boolean printVATType,
            String footer,
            StringBuilder elj) throws Exception {
		
		if (fmPegas==null) {
			return -10105L;
		}
		
		try {
			Number total = Number.ZERO.add(this.total);
			Payment lastPayment = null;
			
			if (setup.getBooleanProperty(PRINT_PAYMENTS_OVER_FM, DEFAULT_PRINT_PAYMENTS_OVER_FM)) {
				//----------------------------------------------------------------------------------
				// Platby sa odosielaju do FM
				//----------------------------------------------------------------------------------
				if (payments.size()!=0) {
					for (int i = 0; i < payments.size(); i++) {
						Payment payment = payments.get(i);
						if (payment.getCurrencyPayment() == null) {
							
							//----------------------------------------------------------------------------------------------------------------------------
							// Platba v domacej mene
							//----------------------------------------------------------------------------------------------------------------------------
							fmPegas.payment(getDeviceNumber(), ++rowAtParagon % 10, payment.getPaymentFmId(), total.doubleValue(), payment.getPayment().doubleValue(), 0.0, payment.getPaymentName());
							
						} else {
							
							//---------------------------------------------------------------------------------------
							// Platba v cudzej mene, pripadne s inverznym kurzom
							//---------------------------------------------------------------------------------------
							if (payment.isInvertExchangeRate()) {
						    	fmPegas.payment1(getDeviceNumber(), ++rowAtParagon % 10, payment.getPaymentFmId(), total.doubleValue(), payment.getCurrencyPayment().doubleValue(), payment.getCurrencyExchangeRate().doubleValue(), payment.getPaymentName()); 
							} else {
								fmPegas.payment(getDeviceNumber(), ++rowAtParagon % 10, payment.getPaymentFmId(), total.doubleValue(), payment.getCurrencyPayment().doubleValue(), payment.getCurrencyExchangeRate().doubleValue(), payment.getPaymentName()); 
							}
							
						}
						total = total.subtract(payments.get(i).getPayment());
						lastPayment = payment;
					}					
					
					try {
						//-----------------------------------------------------------------------------
						// Ukoncenie platieb poslednou platbou s nulovou sumou
						//-----------------------------------------------------------------------------
						if (lastPayment != null) {
							fmPegas.payment(getDeviceNumber(), rowAtParagon % 10, lastPayment.getPaymentFmId(), 0.0, 0.0, 0.0, lastPayment.getPaymentName()); 
						}
					} catch (Pegas06FMException eee) {
						//--------------------------------------------------------------------------------
						// Tuto vynimku ignorujeme
						//--------------------------------------------------------------------------------
					}					 
					
				} else {
					
					//----------------------------------------------------------------------------------
					// Bez platieb sa do FM posiela prazdna platba typu 16
					//----------------------------------------------------------------------------------
					fmPegas.payment(getDeviceNumber(), ++rowAtParagon % 10, 16, 0.0, 0.0, 0.0, " ");
					
				}	
				
			} else {
				
				//------------------------------------------------------------------------------------------------------------------------------------------------------------
				// Do FM ide iba prazdna platba typu 16, jednotlive platby sa tlacia ako text na paragon
				//------------------------------------------------------------------------------------------------------------------------------------------------------------
				fmPegas.payment(getDeviceNumber(), ++rowAtParagon % 10, 16, 0.0, 0.0, 0.0, " ");
				
				if (payments.size()!=0) {
					for (int i = 0; i < payments.size(); i++) {
						Payment payment = payments.get(i);
						if (payment.getCurrencyPayment() == null) {
							fmPegas.printAnnouncement(getDeviceNumber(), ++rowAtParagon % 10, String.format("%1$-25s%2$12s%3$3s", payment.getPaymentName(25), payment.getPayment().toString(2), payment.getCurrencyCode(3)));							
						} else {
							if (payment.isInvertExchangeRate()) {
								fmPegas.printAnnouncement(getDeviceNumber(), ++rowAtParagon % 10, String.format("%1$-25s%2$12s%3$3s", payment.getPaymentName(25), payment.getCurrencyPayment().toString(2), payment.getCurrencyCode(3)));								
								fmPegas.printAnnouncement(getDeviceNumber(), ++rowAtParagon % 10, "  (" + payment.getCurrencyPayment().toString(2) + " x " + payment.getCurrencyExchangeRate().toString(4) + " = " + payment.getCurrencyPayment().multiply(payment.getCurrencyExchangeRate()).toString(2) + ")");								
							} else {
								fmPegas.printAnnouncement(getDeviceNumber(), ++rowAtParagon % 10, String.format("%1$-25s%2$12s%3$3s", payment.getPaymentName(25), payment.getCurrencyPayment().toString(2), payment.getCurrencyCode(3)));								
								fmPegas.printAnnouncement(getDeviceNumber(), ++rowAtParagon % 10, "  (" + payment.getCurrencyPayment().toString(2) + " / " + payment.getCurrencyExchangeRate().toString(4) + " = " + payment.getCurrencyPayment().divide(payment.getCurrencyExchangeRate()).toString(2) + ")");								
							}
						}
					}					
				}
					
				if (returnPayment != null) {
					fmPegas.printAnnouncement(getDeviceNumber(), ++rowAtParagon % 10, String.format("%1$-25s%2$12s%3$3s", returnPayment.getPaymentName(25), returnPayment.getPayment().toString(2), returnPayment.getCurrencyCode(3)));					
				}
			}
			
			//----------------------------------------------------------------------------------------------------
			// Tlac dalsich riadkov na paragone
			//----------------------------------------------------------------------------------------------------
			StringBuilder sb = new StringBuilder(footer).append("\n");			
			
			if (description != null && !description.equals("")) {
				sb.append(description).append("\n");
			}
			
			//-----------------------------------------------------------
			// Vypis referenta
			//-----------------------------------------------------------
			sb.append(this.getString("message.teller")).append(this.referent);
			
			//-----------------------------------------------------------
			// Vypis cisla pokladne
			//-----------------------------------------------------------
			if (pokladna != null) {
				sb.append("\n").append(messages.getString("message.pos_number")).append(this.pokladna);
			}
			
			//----------------------------------------------------------------------------------------------------
			// Tlac udajov odberatela
			//----------------------------------------------------------------------------------------------------
			if (customer != null) {
				sb.append("\n\n").append(this.getString("message.customer"));
				
				if (customer.getRegNumber()!=null) { 
					sb.append("\n").append(customer.getRegNumber());
				}
				
				if (customer.getName()!=null) {
					sb.append("\n").append(customer.getName());
				}
				
				if (customer.getAddress1()!=null) {
					sb.append("\n").append(customer.getAddress1());
				}
				
				if (customer.getAddress2()!=null) {
					sb.append("\n").append(customer.getAddress2());
				}
				
				if (customer.getCity()!=null) {
					sb.append("\n").append(customer.getCity());					
				}
				
				if (customer.getPostalCode()!=null) {
					sb.append("\n").append(customer.getPostalCode());					
				}				
				
				sb.append("\n");
			}
			
			//-----------------------------------------------------------
			// Tlac riadkov na paragon, pricom zostrihame po 40 znakoch
			//-----------------------------------------------------------
			String[] lines = sb.toString().split("\n");
			
			for (int i = 0;i < lines.length;i++) {
				for (int j = 0; j < lines[i].length(); j += 40) { 
					fmPegas.printAnnouncement(getDeviceNumber(), ++rowAtParagon % 10, lines[i].substring(j, j + 40 < lines[i].length() ? j + 40 : lines[i].length()));
				}
			}
			
			//----------------------------------------------------------------------------------------------------
			// Koniec paragonu
			//----------------------------------------------------------------------------------------------------
			fmPegas.paragonEnd(getDeviceNumber(), ++rowAtParagon % 10, setup.getIntProperty(PARAGON_FOOTER_LOGO, DEFAULT_PARAGON_FOOTER_LOGO));
			
			//----------------------------------------------------------------------------------------------------
			// Elektronicky dennik
			//----------------------------------------------------------------------------------------------------
			if (!setup.getBooleanProperty(ELJ, DEFAULT_ELJ) && setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
				return FM_OK;
			}
			
			String paragonText  = "";		
			try {
				paragonText = getLastParagon();
			} catch (Pegas06FMException ee) {
				paragonText = "\nFMError: " + ee.getErrorCode() + "\n"; 
			} catch (Exception ee) {
				paragonText = "\nError: " + ee.getMessage() + "\n"; 					
			}
			
			if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)) {
				elj.append(paragonText);
			}

			if (!setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
				if (fosElj != null) {
					try {
						fosElj.write(paragonText.getBytes());
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}				
			
						
		} catch (Pegas06FMException e) {
			e.printStackTrace();
			return e.getErrorCode();
		}
		
		return FM_OK;
	}	
	
	public long dailyClosure(StringBuilder elj, DailyClosure data) throws Exception {
		
		if (fmPegas==null) {
			return -10105L;
		}	
		
		//--------------------------------------------------------------------------------------
		// Pred uzavierkou sa zatvori pripadne otvoreny paragon
		//--------------------------------------------------------------------------------------
		closeOpenedParagon(true);

		try {
			
			//--------------------------------------------------------------------------------------
			// Ak mame zadany DailyClosure, tak generovane data z FM spracujeme
			//--------------------------------------------------------------------------------------
			if (data != null) {
				String[] parts = fmPegas.getVariable(getDeviceNumber(), "011").split(";");
				data.setGt1(new Number(parts[1].trim()));
				data.setGt2(new Number(parts[2].trim()));
				data.setGt3(new Number(parts[3].trim()));
				
				parts = fmPegas.getVariable(getDeviceNumber(), "131").split(";");
				if (parts[1].trim().equals("")) {
					data.setSadzbaA(null);
				} else {
					data.setSadzbaA(Float.parseFloat(parts[1].trim()));
				}
				data.setZakladA(new Number(parts[4].trim()));
				data.setDphA(new Number(parts[3].trim()));	
				
				parts = fmPegas.getVariable(getDeviceNumber(), "132").split(";");
				if (parts[1].trim().equals("")) {
					data.setSadzbaB(null);
				} else {
					data.setSadzbaB(Float.parseFloat(parts[1].trim()));
				}
				data.setZakladB(new Number(parts[4].trim()));
				data.setDphB(new Number(parts[3].trim()));	
				
				parts = fmPegas.getVariable(getDeviceNumber(), "133").split(";");
				if (parts[1].trim().equals("")) {
					data.setSadzbaC(null);
				} else {
					data.setSadzbaC(Float.parseFloat(parts[1].trim()));
				}
				data.setZakladC(new Number(parts[4].trim()));
				data.setDphC(new Number(parts[3].trim()));	
				
				parts = fmPegas.getVariable(getDeviceNumber(), "134").split(";");
				if (parts[1].trim().equals("")) {
					data.setSadzbaD(null);
				} else {
					data.setSadzbaD(Float.parseFloat(parts[1].trim()));
				}
				data.setZakladD(new Number(parts[4].trim()));
				data.setDphD(new Number(parts[3].trim()));	
				
				parts = fmPegas.getVariable(getDeviceNumber(), "135").split(";");
				if (parts[1].trim().equals("")) {
					data.setSadzbaE(null);
				} else {
					data.setSadzbaE(Float.parseFloat(parts[1].trim()));
				}
				data.setZakladE(new Number(parts[4].trim()));
				data.setDphE(new Number(parts[3].trim()));	

				parts = fmPegas.getVariable(getDeviceNumber(), "1B2").split(";");
				data.setStornoPocet(Integer.parseInt(parts[2].trim()));
				data.setStorno(new Number(parts[1].trim()));
				data.setVratenePolozkyPocet(Integer.parseInt(parts[4].trim()));
				data.setVratenePolozky(new Number(parts[3].trim()));
				
				//----------------------------------------------------------------------------------
				// Zlavy a prirazky
				//----------------------------------------------------------------------------------
				parts = fmPegas.getVariable(getDeviceNumber(), "192").split(";");
				data.setZlavaPocet(Integer.parseInt(parts[4].trim()));
				data.setZlavaPocet(data.getZlavaPocet() + Integer.parseInt(parts[8].trim()));
				data.setPrirazkaPocet(Integer.parseInt(parts[3].trim()));
				data.setPrirazkaPocet(data.getPrirazkaPocet() + Integer.parseInt(parts[7].trim()));
				data.setZlava(new Number(parts[2].trim()));
				data.setZlava(data.getZlava().add(new Number(parts[6].trim())));
				data.setPrirazka(new Number(parts[1].trim()));
				data.setPrirazka(data.getPrirazka().add(new Number(parts[5].trim())));
				
				parts = fmPegas.getVariable(getDeviceNumber(), "1A2").split(";");
				data.setZlavaPocet(data.getZlavaPocet() + Integer.parseInt(parts[4].trim()));
				data.setZlavaPocet(data.getZlavaPocet() + Integer.parseInt(parts[8].trim()));
				data.setPrirazkaPocet(data.getPrirazkaPocet() + Integer.parseInt(parts[3].trim()));
				data.setPrirazkaPocet(data.getPrirazkaPocet() + Integer.parseInt(parts[7].trim()));				
				data.setZlava(data.getZlava().add(new Number(parts[2].trim())));
				data.setZlava(data.getZlava().add(new Number(parts[6].trim())));
				data.setPrirazka(data.getPrirazka().add(new Number(parts[1].trim())));				
				data.setPrirazka(data.getPrirazka().add(new Number(parts[5].trim())));				
				
				//----------------------------------------------------------------------------------
				// Zaokruhlenie
				//----------------------------------------------------------------------------------
				parts = fmPegas.getVariable(getDeviceNumber(), "1B2").split(";");
				data.setZaokruhleniePocet(Integer.parseInt(parts[8].trim()));
				data.setZaokruhlenie(new Number(parts[7].trim()));
				
				//------------------------------------------------------
				// Pocet dokladov
				//------------------------------------------------------
				parts = fmPegas.getVariable(getDeviceNumber(), "E21").split(";");
				data.setPocetDokladov(Integer.parseInt(parts[1].trim()));			
			}
			
			//-------------------------------------------------------------------
			// Rozsirena forma je mozna od verzie firmwaru 128, inak kratka forma
			//-------------------------------------------------------------------
			if (version > 127 && setup.getBooleanProperty(EXTENDED_CLOSURE, DEFAULT_EXTENDED_CLOSURE)) {
				fmPegas.printReport(getDeviceNumber(), 'Z', 3);		
			} else {
				fmPegas.printReport(getDeviceNumber(), 'Z', 1);		
			}
				
			if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ) || !setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
				String paragonText  = "";		
				try {			
					paragonText = getLastParagon();
				} catch (Pegas06FMException ee) {
					paragonText = "\nFMError: " + ee.getErrorCode() + "\n"; 
				} catch (Exception ee) {
					paragonText = "\nError: " + ee.getMessage() + "\n"; 					
				}
				
				//----------------------------------------------------------------------------------------------------
				// Zapis do elektronickeho dennika
				//---------------------------------------------------------------------------------------------------
				if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)) {
					elj.append(paragonText);
				}			

				if (!setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
					if (fosElj != null) {
						try {
							fosElj.write(paragonText.getBytes());
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}							
			}

		} catch (Pegas06FMException e) {
			e.printStackTrace();
			return e.getErrorCode();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
				
		return FM_OK;
		
	}

	public long dailyClosureCopy() throws Exception {
		
		if (fmPegas==null) {
			return -10105L;
		}		
		
		//--------------------------------------------------------------------------------------
		// Pred uzavierkou sa zatvori pripadne otvoreny paragon
		//--------------------------------------------------------------------------------------
		closeOpenedParagon(true);
				
		return FM_OK;
		
	}
	
	public long dailyClosureRunning(StringBuilder elj) throws Exception {
		
		if (fmPegas==null) {
			return -10105L;
		}		
		
		//--------------------------------------------------------------------------------------
		// Pred uzavierkou sa zatvori pripadne otvoreny paragon
		//--------------------------------------------------------------------------------------
		closeOpenedParagon(true);
				
		
		try {			
			//----------------------------------------------------------
			// Rozsirena forma je mozna od verzie firmwaru 128, inak kratka forma
			//----------------------------------------------------------
			if (version > 127 && setup.getBooleanProperty(EXTENDED_CLOSURE, DEFAULT_EXTENDED_CLOSURE)) {
				fmPegas.printReport(getDeviceNumber(), 'X', 3);		
			} else {
				fmPegas.printReport(getDeviceNumber(), 'X', 1);		
			}
				
			if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ) || !setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
				String paragonText  = "";		
				
				try {			
					paragonText = getLastParagon();
				} catch (Pegas06FMException ee) {
					paragonText = "\nFMError: " + ee.getErrorCode() + "\n"; 
				} catch (Exception ee) {
					paragonText = "\nError: " + ee.getMessage() + "\n"; 					
				}
				
				//----------------------------------------------------------------------------------------------------
				// Zapis do elektronickeho dennika
				//---------------------------------------------------------------------------------------------------
				if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)) {
					elj.append(paragonText);
				}			

				if (!setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
					if (fosElj != null) {
						try {
							fosElj.write(paragonText.getBytes());
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}							
			}
			
		} catch (Pegas06FMException e) {
			e.printStackTrace();
			return e.getErrorCode();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return FM_OK;
		
	}	

	public String description() {

		return "FM module Pegas06 - manufacturer Bowa"; 
	}

	public String getErrorMessage(long status) throws Exception {

		StringBuilder fmStatus = new StringBuilder();
		
		try {
			
			//------------------------------------------------------------------------
			// Stav FM sa cita zo statusovej premennej F11
			//------------------------------------------------------------------------
			String[] value = fmPegas.getVariable(getDeviceNumber(), "F11").split(";");	
			if (value[1].equals("1")) {
				fmStatus.append("MMC,");
			}
			
			if (value[2].equals("1")) {
				fmStatus.append("PRN,");
			}
			
			if (value[3].equals("1")) {
				fmStatus.append("PC,");
			}
			
			fmStatus.append("S").append(value[5]).append(",");
			//------------------------------------------------------------------------------------
			// Token 6 je inverzny: "0" sa vypisuje ako T1
			//------------------------------------------------------------------------------------
			if (value[6].equals("0")) {
				fmStatus.append("T1");
			} else {
				fmStatus.append("T0");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String errorCode;
		if (status > 0) {
			errorCode = Long.toHexString(status);
		} else {
			errorCode = "" + status;
		}
		
		String errorMessage = "";

		if (status == 0x20){
			errorMessage = errorCode + " - " + this.getString("errorMessage.fm_error_20");
		} else
		if (status == 0x21){
			errorMessage = errorCode + " - " + this.getString("errorMessage.fm_error_21");
		} else			
		if (status == 0x22){
			errorMessage = errorCode + " - " + this.getString("errorMessage.fm_error_22");
		} else			
		if (status == 0x23) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.fm_error_23");
		} else 
		if (status == 0x24) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.fm_error_24");
		} else 
		if (status == 0x25) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.fm_error_25");
		} else 
		if (status == 0x26) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.fm_error_26");
		} else 
		if (status == 0x27) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.fm_error_27");
		} else 
		if (status == 0x28) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.fm_error_28");
		} else 
		if (status == 0x29) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.fm_error_29");
		} else 
		if (status == 0x2a) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.fm_error_2a");
		} else 
		if (status == 0x30) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.fm_error_30");
		} else 
		if (status == 0x31) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.fm_error_31");
		} else 
		if (status == 0x32) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.fm_error_32");
		} else 
		if (status == 0x33) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.fm_error_33");
		} else 
		if (status == 0x34) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.fm_error_34");
		} else 
		if (status == 0x40) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.timeout");
		} else 
		if (status == -10005L) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.fm_not_supported_operation");
		} else 
		if (status == MMC_ERROR) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.mmc_not_ready");
		} else 
		if (status == PRN_ERROR) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.prn_not_ready");
		} else 
		if (status == PC_ERROR) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.pc_not_ready");
		} else 
		if (status == -10105L) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.fm_not_connected");
		} else 
		if (status == -10101L) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.com_port_not_exist");			
		} else 
		if (status == FMInterface.FM_NOT_SUPPORTED_OPERATION) {
			errorMessage = errorCode + " - " + this.getString("errorMessage.fm_not_supported_operation");
		} else {
			
			//------------------------------------------------------------------------------
			// Chyba medzi FM a pocitacom
			//------------------------------------------------------------------------------
			if (status < 0) {
				errorMessage = errorCode + " - " + this.getString("errorMessage.communication_error_" + -status);
			} else {
			
				//------------------------------------------------------------------------------
				// Neznama chyba
				//------------------------------------------------------------------------------
				errorMessage = errorCode + " - " + this.getString("errorMessage.unspecified_error");
			}
		}
		
		
		if (fmStatus.length() > 0) {
			return errorMessage + "[" + fmStatus.toString() + "]";
		} else {
			return errorMessage;			
		}
		
	}

	public long getLastDailyClosureNumber() throws Exception {
		
		if (fmPegas==null) {
			return -10105L;
		}		

		//-------------------------------------------------------------------------------------
		// Pri chybe komunikacie sa citanie opakuje, najviac 10-krat
		//-------------------------------------------------------------------------------------
		for (int i = 0; ; i++) {
			try {
		
				//-------------------------------------------------------------------------------------------------
				// Pred citanim sa zatvori pripadne otvoreny paragon
				//-------------------------------------------------------------------------------------------------
				closeOpenedParagon(true);
				
				String[] value = fmPegas.getVariable(getDeviceNumber(), "E11").split(";");			
				
				return Long.parseLong(value[1]);
				
			} catch (Pegas06FMException e) {
				
				if (i == 10) {
					throw e;
				} else {
					
					//------------------------------------------------------------------------
					// Reinicializacia portu a novy pokus
					//------------------------------------------------------------------------
					fmPegas.reinitPort();
					Thread.sleep(1000);
				}
			}
		}
		
	}

	public long getLastMonthlyClosureNumber() throws Exception {
		
		if (fmPegas==null) {
			return -10105L;
		}		

		//-------------------------------------------------------------------------------------------------
		// Pred citanim sa zatvori pripadne otvoreny paragon
		//-------------------------------------------------------------------------------------------------
		closeOpenedParagon(true);		
		
		String[] value = fmPegas.getVariable(getDeviceNumber(), "E11").split(";");			
		
		return Long.parseLong(value[2]);
		
	}

	public long getLastParagonNumber() throws Exception {
		
		if (fmPegas==null) {
			throw new Pegas06FMException(-10105);
		}		

		String[] value = fmPegas.getVariable(getDeviceNumber(), "E21").split(";");		
		
		return Long.parseLong(value[1]);		
		
	}

	public String getLastParagonSN() throws Exception {

		if (fmPegas==null) {
			throw new Pegas06FMException(-10105);
		}		
		
		String[] value = fmPegas.getVariable(getDeviceNumber(), "E61").split(";");				
		
		return value[1];
		
	}

	public String getLastParagonSN1() throws Exception {

		if (fmPegas==null) {
			throw new Pegas06FMException(-10105);
		}		
		
		//----------------------------------------------------------------------------------------
		// Format <cislo paragonu>/<cislo dennej uzavierky>, doplnene zlava nulami
		//---------------------------------------------------------------------------------------
		String[] paragon = fmPegas.getVariable(getDeviceNumber(), "E21").split(";");				
		String[] closure = fmPegas.getVariable(getDeviceNumber(), "E11").split(";");				
		
		return String.format("%1$5s/%2$5s", paragon[1], closure[1]).replace(' ', '0');
		
	}

	public long getOkStatus() {

		return FM_OK;
	}

	public String getOrganizationDIC() throws Exception {

		if (fmPegas==null) {
			throw new Pegas06FMException(-10105);
		}		
		
		String[] value = fmPegas.getVariable(getDeviceNumber(), "E31").split(";");				
		
		return value[3];
				
	}

	public String getOrganizationDKP() throws Exception {

		if (fmPegas==null) {
			throw new Pegas06FMException(-10105);
		}		
		
		String[] value = fmPegas.getVariable(getDeviceNumber(), "E31").split(";");				
		
		return value[4];
		
	}

	public String getOrganizationName() throws Exception {
		
		return null;
		
	}

	public int getPaymentsTypeCount() {

		return 999;
	}

	public Number getRoundedTotalPrice(Number totalPrice) {

		return totalPrice.roundByNumber(ROUNDED_COIN);
		
	}

	public long initFM() throws Exception {

		//-----------------------------------------------------------------------------------
		// Inicializacia FM a validacia jeho stavu v zmysle pripravenosti na pracu
		//-----------------------------------------------------------------------------------
		if (serial != null) {
			unloadFM();
		}
		
		serial = new SerialDriver(getPort(), getBaudRate());
		
		if (setup.getBooleanProperty(LOW_LEVEL_LOG, DEFAULT_LOW_LEVEL_LOG)) {
			serial.addMirror(new FileSerialCommunicationMirror());
		}
		
		try {			
			serial.openPort();			
			fmPegas = new LowLevelFMInterface(serial);
			fmPegas.setAutoTwoLineItem(true);
			
			fmPegas.init();
			validateFMStatus();
			
			//------------------------------------------------------
			// Nastavenie mapovania na DPH
			//------------------------------------------------------
			loadVatFromFM();
			
			//--------------------------------------------------------
			// Zistenie verzie firmwaru
			//--------------------------------------------------------
			try {
				String[] data = fmPegas.getVariable(getDeviceNumber(), "F11").split(";");				
				version = Integer.parseInt(data[7]);
			} catch (Exception e) {
				version = 0;
			}
			
			//------------------------------------------------------------------------------------
			// Otvorenie streamu na zapisovanie elektronickeho dennika...
			//------------------------------------------------------------------------------------
			if (!setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
				
				//------------------------------------------------------------------------------------
				// Vytvorenie adresara dennika, ak neexistuje
				//------------------------------------------------------------------------------------
				File dir = new File(setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR));
				if (!dir.exists()) {
					dir.mkdirs();
				}
				
				//-------------------------------------------------------------------------------------------
				// Subor dennika sa pomenuje podla dnesneho datumu
				//-------------------------------------------------------------------------------------------
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String fileName = sdf.format(new Date(System.currentTimeMillis())) + ".elj";
				try {
					fosElj = new FileOutputStream(new File(dir, fileName), true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}	
				
			}
		
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		} catch (Exception e) {
			e.printStackTrace();
			return MMC_ERROR;
		}
		
		return FM_OK;
	}

	public boolean isFmOk(long status) throws Exception {

		if (status == FM_OK) {
			return true;
		}
		
		return false;
	}

	public void loadSetup() {
		
		setup.setProperty(COMM_PORT, DEFAULT_COMM_PORT);
		setup.setProperty(BAUD_RATE, "" + DEFAULT_BAUD_RATE);
		setup.setProperty(ELJ, "" + DEFAULT_ELJ);
		
		setup.setProperty(PARAGON_HEADER_LOGO, "" + DEFAULT_PARAGON_HEADER_LOGO);
		setup.setProperty(PARAGON_FOOTER_LOGO, "" + DEFAULT_PARAGON_FOOTER_LOGO);
		setup.setProperty(NO_FM_HEADER_LOGO, "" + DEFAULT_NO_FM_HEADER_LOGO);		
		setup.setProperty(NO_FM_FOOTER_LOGO, "" + DEFAULT_NO_FM_FOOTER_LOGO);	
		
		setup.setProperty(PRINT_COMMODITY_CODE, "" + DEFAULT_PRINT_COMMODITY_CODE);
		setup.setProperty(EXTENDED_CLOSURE, "" + DEFAULT_EXTENDED_CLOSURE);
		
		try  {			
			setup.loadFromXML(new FileInputStream("configuration" +
					File.separator + CONFIGURATION_FILE_NAME));
		} catch (Exception e) {			
			if (runSetup()) {
				loadSetup();
			}
		}		
		
	}	

	public long monthlyClosure(StringBuilder elj) throws Exception {
		
		if (fmPegas==null) {
			return -10105L;
		}		
		
		//--------------------------------------------------------------------------------------
		// Pred uzavierkou sa zatvori pripadne otvoreny paragon
		//--------------------------------------------------------------------------------------
		closeOpenedParagon(true);
				
		try {
			
			//----------------------------------------------------------
			// Rozsirena forma je mozna od verzie firmwaru 128, inak kratka forma
			//----------------------------------------------------------
			if (version > 127 && setup.getBooleanProperty(EXTENDED_CLOSURE, DEFAULT_EXTENDED_CLOSURE)) {
				fmPegas.printReport(getDeviceNumber(), 'Z', 4);		
			} else {
				fmPegas.printReport(getDeviceNumber(), 'Z', 2);		
			}
				
			if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ) || !setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
				String paragonText  = "";		
				
				try {			
					paragonText = getLastParagon();
				} catch (Pegas06FMException ee) {
					paragonText = "\nFMError: " + ee.getErrorCode() + "\n"; 
				} catch (Exception ee) {
					paragonText = "\nError: " + ee.getMessage() + "\n"; 					
				}
				
				//----------------------------------------------------------------------------------------------------
				// Zapis do elektronickeho dennika
				//---------------------------------------------------------------------------------------------------
				if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)) {
					elj.append(paragonText);
				}			

				if (!setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
					if (fosElj != null) {
						try {
							fosElj.write(paragonText.getBytes());
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}							
			}
			
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}

		return FM_OK;

	}
	
	public long monthlyClosureCopy() throws Exception {
		
		if (fmPegas==null) {
			return -10105L;
		}		
		
		//--------------------------------------------------------------------------------------
		// Pred uzavierkou sa zatvori pripadne otvoreny paragon
		//--------------------------------------------------------------------------------------
		closeOpenedParagon(true);

		return FM_OK;

	}
	
	public long monthlyClosureRunning(StringBuilder elj) throws Exception {
		
		if (fmPegas==null) {
			return -10105L;
		}		
		
		//--------------------------------------------------------------------------------------
		// Pred uzavierkou sa zatvori pripadne otvoreny paragon
		//--------------------------------------------------------------------------------------
		closeOpenedParagon(true);
				
		try {			
			//----------------------------------------------------------
			// Rozsirena forma je mozna od verzie firmwaru 128, inak kratka forma
			//----------------------------------------------------------
			if (version > 127 && setup.getBooleanProperty(EXTENDED_CLOSURE, DEFAULT_EXTENDED_CLOSURE)) {
				fmPegas.printReport(getDeviceNumber(), 'X', 4);		
			} else {
				fmPegas.printReport(getDeviceNumber(), 'X', 2);		
			}
				
			if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ) || !setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
				String paragonText  = "";		
				
				try {			
					paragonText = getLastParagon();
				} catch (Pegas06FMException ee) {
					paragonText = "\nFMError: " + ee.getErrorCode() + "\n"; 
				} catch (Exception ee) {
					paragonText = "\nError: " + ee.getMessage() + "\n"; 					
				}
				
				//----------------------------------------------------------------------------------------------------
				// Zapis do elektronickeho dennika
				//---------------------------------------------------------------------------------------------------
				if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)) {
					elj.append(paragonText);
				}			

				if (!setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
					if (fosElj != null) {
						try {
							fosElj.write(paragonText.getBytes());
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}							
			}
			
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}

		return FM_OK;
		
	}

	public long openParagon(boolean training, boolean refundAsset, long receiptNumber, String referent,
			String pokladna, String header, Customer customer) throws Exception {
		
		if (fmPegas==null) {
			return -10105L;
		}		
		
		//-------------------------------------------------------------------------------------
		// Doklad o vrateni nie je podporovany
		//-------------------------------------------------------------------------------------
		if (refundAsset) {
			return -10005L;
		}
		
		//-------------------------------------------------------------------------------------
		// Ak je uz nejaky paragon otvoreny, tak ho zatvorime
		//-------------------------------------------------------------------------------------
		closeOpenedParagon(false);
		
		//-------------------------------------------------------------------------------------
		// Odlozenie parametrov
		//-------------------------------------------------------------------------------------
		this.customer = customer;
		this.referent = referent;
		this.pokladna = pokladna;
		
		//--------------------------------------------------------------------------------------
		// Vynulovanie riadka a sumy dokladu
		//--------------------------------------------------------------------------------------
		rowAtParagon = 0;
		total = Number.ZERO;
		
		try {
			
			fmPegas.setAdditionalHeader(getDeviceNumber(), header);
			fmPegas.paragonBegin(getDeviceNumber(), rowAtParagon % 10, 0, 1, 0, 0, setup.getIntProperty(PARAGON_HEADER_LOGO, DEFAULT_PARAGON_HEADER_LOGO));
						
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}

		return FM_OK;
		
	}

	public long openShuffle(int shuffleNumber) throws Exception {
		
		if (fmPegas==null) {
			return -10105L;
		}		
		
		try {
						
			//--------------------------------------------------------------------------------------------------------------
			// Otvorenie zasuvky 1
			//--------------------------------------------------------------------------------------------------------------
			if (shuffleNumber == 1) {
			fmPegas.setEscapeSequence(getDeviceNumber(), "~1B~70~00~20~80");
			}
			
			//---------------------------------------------------------------------------------------------------------
			// Otvorenie zasuvky 2
			//---------------------------------------------------------------------------------------------------------
			if (shuffleNumber == 2) {
			fmPegas.setEscapeSequence(getDeviceNumber(), "~1B~70~01~20~80");
			}
			
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}

		return FM_OK;
		
	}	

	public long printNoFMText(String text) throws Exception {
		
		if (fmPegas==null) {
			return -10105L;
		}		
		
		try {
			fmPegas.printAnnouncementNF(getDeviceNumber(), ++rowAtParagon % 10, text);
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}

		return FM_OK;
		
	}

	public long printPullPaper(long rowCount) throws Exception {
		
		//--------------------------------------------------------------------------
		// Posun papiera sa na FM nevykonava
		//--------------------------------------------------------------------------
		return FM_OK;
		
	}	

	public long repeatedPrint(Date date, Long paragonNumber, String serialNumber) throws Exception {
		
		MsgUtils.error("Not supported by FM");
		return FM_OK;

	}

	public long repeatedPrint() throws Exception {
		
		if (fmPegas==null) {
			return -10105L;
		}		
		
		try {
			fmPegas.repeatParagon(getDeviceNumber());
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}

		return FM_OK;
		
	}
	
	protected ConfigBean createConfigBean() {
		
		return new ConfigBean();
		
	}

	public boolean runSetup() {
		
		ConfigBean bean = createConfigBean();
		
		String comPort = setup.getProperty(COMM_PORT, DEFAULT_COMM_PORT);		
		
		bean.setDisplayType(setup.getIntProperty(DISPLAY_TYPE, DEFAULT_DISPLAY_TYPE));
		bean.setCommunicationPort(comPort);
		bean.setBaudRate(setup.getIntProperty(BAUD_RATE, DEFAULT_BAUD_RATE));
		bean.setElectronicalJournal(setup.getBooleanProperty(ELJ, DEFAULT_ELJ));
		bean.setElectronicalJournalDir(setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR));
		bean.setParagonHeaderLogo(setup.getIntProperty(PARAGON_HEADER_LOGO, DEFAULT_PARAGON_HEADER_LOGO));
		bean.setParagonFooterLogo(setup.getIntProperty(PARAGON_FOOTER_LOGO, DEFAULT_PARAGON_FOOTER_LOGO));
		bean.setNoFmHeaderLogo(setup.getIntProperty(NO_FM_HEADER_LOGO, DEFAULT_NO_FM_HEADER_LOGO));
		bean.setNoFmFooterLogo(setup.getIntProperty(NO_FM_FOOTER_LOGO, DEFAULT_NO_FM_FOOTER_LOGO));
		bean.setExtendedClosure(setup.getBooleanProperty(EXTENDED_CLOSURE, DEFAULT_EXTENDED_CLOSURE));
		bean.setPrintCommodityCode(setup.getBooleanProperty(PRINT_COMMODITY_CODE, DEFAULT_PRINT_COMMODITY_CODE));
		bean.setDisplayType(setup.getIntProperty(DISPLAY_TYPE, DEFAULT_DISPLAY_TYPE));
		bean.setPrintPaymentsOverFm(setup.getBooleanProperty(PRINT_PAYMENTS_OVER_FM, DEFAULT_PRINT_PAYMENTS_OVER_FM));
		bean.setDoubleChar(setup.getProperty(HEADER_DOUBLE_CHAR, DEFAULT_HEADER_DOUBLE_CHAR));
		bean.setHeader1(setup.getProperty(HEADER_1, DEFAULT_HEADER_1));
		bean.setHeader2(setup.getProperty(HEADER_2, DEFAULT_HEADER_2));
		bean.setHeader3(setup.getProperty(HEADER_3, DEFAULT_HEADER_3));
		bean.setTestOpenedParagonBeforeEveryOperation(setup.getBooleanProperty(TEST_OPENED_PARAGON_BEFORE_EVERY_OPERATION, DEFAULT_TEST_OPENED_PARAGON_BEFORE_EVERY_OPERATION));
		bean.setLowLevelLog(setup.getBooleanProperty(LOW_LEVEL_LOG, DEFAULT_LOW_LEVEL_LOG));
		
		//------------------------------------------
		// Znak pre dvojitu velkost moze byt len jeden
		//------------------------------------------
		if (bean.getDoubleChar().length() > 1) {
			bean.setDoubleChar(bean.getDoubleChar().substring(0, 1));
		}
		
		//------------------------------------------------------------------------------
		// Nacitanie verzie firmwaru pokial je FM k dispozicii.
		//------------------------------------------------------------------------------
		String version = "";
		if (this.fmPegas!=null) {
			try {
				this.initFM();
				version = fmPegas.getVariable(getDeviceNumber(), "F11").split(";")[7];				
			} catch (Pegas06FMException e) {
				e.printStackTrace();
				MsgUtils.error(e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				MsgUtils.error(e.getMessage());
			}
			
			try {
				this.unloadFM();
			} catch (Exception eee) {
			}
		}
		
		bean.setFirmwareVersion(version);
		bean.setVatA("");
		bean.setVatB("");
		bean.setVatC("");
		bean.setVatD("");
		bean.setVatE("");
		
		for (Integer vat : vatTable.keySet()) {
			if (vatTable.get(vat).equals("A")) {
				bean.setVatA("" + vat);
			} 

			if (vatTable.get(vat).equals("B")) {
				bean.setVatB("" + vat);
			} 

			if (vatTable.get(vat).equals("C")) {
				bean.setVatC("" + vat);
			} 

			if (vatTable.get(vat).equals("D")) {
				bean.setVatD("" + vat);
			} 

			if (vatTable.get(vat).equals("E")) {
				bean.setVatE("" + vat);
			} 
		}		
		
		//-------------------------------------------------------------------------------------------------
		// Dialog nastaveni
		//-------------------------------------------------------------------------------------------------
		ConfigController cc = new ConfigController(bean, this, null);
		if (cc.runDialog()) {
			
			//-------------------------------------------------------------------------------------------------
			// Uloz nove nastavenia
			//-------------------------------------------------------------------------------------------------
			setup.setProperty(DISPLAY_TYPE, "" + bean.getDisplayType());
			setup.setProperty(COMM_PORT, bean.getCommunicationPort());
			setup.setProperty(BAUD_RATE, "" + bean.getBaudRate());
			setup.setProperty(ELJ, "" + bean.isElectronicalJournal());
			setup.setProperty(ELJ_DIR, bean.getElectronicalJournalDir());
			setup.setProperty(PARAGON_HEADER_LOGO, "" + bean.getParagonHeaderLogo());
			setup.setProperty(PARAGON_FOOTER_LOGO, "" + bean.getParagonFooterLogo());
			setup.setProperty(NO_FM_HEADER_LOGO, "" + bean.getNoFmHeaderLogo());		
			setup.setProperty(NO_FM_FOOTER_LOGO, "" + bean.getNoFmFooterLogo());		
			setup.setProperty(EXTENDED_CLOSURE, "" + bean.isExtendedClosure());
			setup.setProperty(PRINT_COMMODITY_CODE, "" + bean.isPrintCommodityCode());
			setup.setProperty(PRINT_PAYMENTS_OVER_FM, "" + bean.isPrintPaymentsOverFm());
			setup.setProperty(HEADER_DOUBLE_CHAR, "" + bean.getDoubleChar());
			setup.setProperty(HEADER_1, "" + bean.getHeader1());
			setup.setProperty(HEADER_2, "" + bean.getHeader2());
			setup.setProperty(HEADER_3, "" + bean.getHeader3());
			setup.setProperty(TEST_OPENED_PARAGON_BEFORE_EVERY_OPERATION, "" + bean.isTestOpenedParagonBeforeEveryOperation());
			setup.setProperty(LOW_LEVEL_LOG, "" + bean.isLowLevelLog());
			
			try {
				
				FileOutputStream fosSetup = new FileOutputStream("configuration" + 
							File.separator + CONFIGURATION_FILE_NAME);
				try {
					setup.storeToXML(fosSetup, "");
				} finally {
					fosSetup.close();
				}
				
				//--------------------------------------------------------------------------------
				// Obnovenie spojenia s FM podla novych nastaveni
				//--------------------------------------------------------------------------------
				if (this.fmPegas!=null) {
					this.initFM();
				}
				
				//--------------------------------------------------------------------------------
				// Nastavenie sadzieb DPH v FM podla zmien v mapovani a vytvorenie novej
				// tabulky vatTable
				//-------------------------------------------------------------------------------
				// Never connected, the table is empty, so any rate entered needs the printer.
				if (fmPegas == null && !(bean.getVatA() + bean.getVatB() + bean.getVatC() + bean.getVatD() + bean.getVatE()).equals(""))
					throw new Exception(getString("errorMessage.fm_not_connected"));
				Map<Integer, String> oldVatTable = vatTable;
				vatTable = new HashMap<Integer, String>();
				
				if (bean.getVatA().equals("")) {
					//-----------------------------------------------------------------------------------------------------------------------------------
					// Zrusenie sadzby, ak bola nastavena
					//-----------------------------------------------------------------------------------------------------------------------------------
					if (oldVatTable.containsValue("A")) {
						fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'A', 0L, -1L);						
					}
				} else {
					//--------------------------------------------------------------------------------------------------------------------------------------
					// Nastavenie sadzby, ak sa zmenila
					//--------------------------------------------------------------------------------------------------------------------------------------
					if (!"A".equals(oldVatTable.get(Integer.parseInt(bean.getVatA())))) {
						fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'A', Double.parseDouble(bean.getVatA()), 0.0);						
					}
					vatTable.put(Integer.parseInt(bean.getVatA()), "A");
				}
				
				if (bean.getVatB().equals("")) {
					if (oldVatTable.containsValue("B")) {
						fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'B', 0L, -1L);						
					}
				} else {
					if (!"B".equals(oldVatTable.get(Integer.parseInt(bean.getVatB())))) {
						fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'B', Double.parseDouble(bean.getVatB()), 0.0);						
					}
					vatTable.put(Integer.parseInt(bean.getVatB()), "B");
				}
				
				if (bean.getVatC().equals("")) {
					if (oldVatTable.containsValue("C")) {
						fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'C', 0L, -1L);						
					}
				} else {
					if (!"C".equals(oldVatTable.get(Integer.parseInt(bean.getVatC())))) {
						fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'C', Double.parseDouble(bean.getVatC()), 0.0);						
					}
					vatTable.put(Integer.parseInt(bean.getVatC()), "C");
				}
				
				if (bean.getVatD().equals("")) {
					if (oldVatTable.containsValue("D")) {
						fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'D', 0L, -1L);						
					}
				} else {
					if (!"D".equals(oldVatTable.get(Integer.parseInt(bean.getVatD())))) {
						fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'D', Double.parseDouble(bean.getVatD()), 0.0);						
					}
					vatTable.put(Integer.parseInt(bean.getVatD()), "D");
				}
				
				if (bean.getVatE().equals("")) {
					if (oldVatTable.containsValue("E")) {
						fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'E', 0L, -1L);						
					}
				} else {
					if (!"E".equals(oldVatTable.get(Integer.parseInt(bean.getVatE())))) {
						fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'E', Double.parseDouble(bean.getVatE()), 0.0);						
					}
					vatTable.put(Integer.parseInt(bean.getVatE()), "E");
				}
				
				return true;
				
			} catch (Exception e) {
				e.printStackTrace();
				MsgUtils.error(e.getMessage());
			}
		} else if (this.fmPegas!=null) {
			//-------------------------------------------------------------------------------------------------
			// Obnovenie spojenia s FM
			//-------------------------------------------------------------------------------------------------
			try {
				this.initFM();
			} catch (Exception eee) {
			}
		}
		
		return false;
		
	}

	public long testFM() throws Exception {
		
		if (fmPegas==null) {
			return -10105L;
		}		
		
		String[] value = fmPegas.getVariable(getDeviceNumber(), "F11").split(";");			
		if (value[1].equals("1")) {
			return MMC_ERROR;
		}
		if (value[2].equals("1")) {
			return PRN_ERROR;
		}
		if (value[3].equals("1")) {
			return PC_ERROR;
		}
		
		return FM_OK;
		
	}

	public long unloadFM() throws Exception {
		
		serial.closePort();
		
		//-----------------------------------------------------------------------
		// Zatvorenie streamu na zapisovanie elektronickeho dennika
		//-----------------------------------------------------------------------
		if (fosElj != null) {
			fosElj.flush();
			fosElj.close();
		}
		
		return FM_OK;
		
	}
	
	private String getPort() {
		
		return setup.getProperty(COMM_PORT, DEFAULT_COMM_PORT);
		
	}
	
	private int getBaudRate() {
		
		return setup.getIntProperty(BAUD_RATE, DEFAULT_BAUD_RATE);
		
	}

	public long isFMReady() throws Exception {
		
		return FM_OK;
		
	}

	public void setLocale(Locale locale) {		
		
		try {
			messages = ResourceBundle.getBundle(LOCALE_FILE_NAME, locale);
		} catch (Exception ex) {
			locale = new Locale("sk");
			messages = ResourceBundle.getBundle(LOCALE_FILE_NAME, locale);
		}	

	}
	
	public boolean isPosDisplaySupported() {
		
		return true;
		
	}
	
	public void startDisplay() {
		
		clearDisplay("");
		
	}
	
	public void stopDisplay() {
		
	}

	public long clearDisplay(String escSequence) {

		if (fmPegas==null) {
			return -10105L;
		}
		
		try {
			fmPegas.clearDisplay(getDeviceNumber(), getDisplayType(), escSequence);
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}

		return FM_OK;
	}

	public long printDisplay(String escSequence, String text) {

		if (fmPegas==null) {
			return -10105L;
		}
		
		try {
			fmPegas.printDisplay(getDeviceNumber(), getDisplayType(), escSequence, text);
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}

		return FM_OK;

	}

	public int getCols() {
		
		return 20;
	}

	public int getRows() {
		
		return 2;
	}

	public String getClearString() {
		
		return "                                        ";
	}
	
	protected int getDeviceNumber() {
		
		return setup.getIntProperty(DEVICE_NUMBER, DEFAULT_DEVICE_NUMBER);
		
	}
	
	protected int getDisplayType() {
		
		return setup.getIntProperty(DISPLAY_TYPE, DEFAULT_DISPLAY_TYPE);
		
	}
	
	protected char getVat(Number vat) {
		
		return vatTable.get(vat.intValue()).charAt(0);
		
	}

	public long repeatedPrintLastParagon() throws Exception {

		if (fmPegas==null) {
			return -10105L;
		}
		
		try {
			fmPegas.repeatParagon(getDeviceNumber());
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}

		return FM_OK;
			
	}

	public long setDate(Date date) throws Exception {

		if (fmPegas==null) {
			return -10105L;
		}

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
			fmPegas.setDateTime(getDeviceNumber(), sdf.format(date));
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}
		
		return FM_OK;
		
	}

	public long itemDiscount(String text, Number discount, Number vat) throws Exception {

		if (fmPegas==null) {
			return -10105L;
		}

		if (!vatTable.containsKey(vat.intValue())) {
			throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
		}
		
		try {
			
			
			if (discount.compareTo(Number.ZERO) < 0) {
				
				//-----------------------------------------------------
				// Zlava na riadku
				//-----------------------------------------------------
				fmPegas.itemDiscount(getDeviceNumber(), ++rowAtParagon % 10, text, 0, discount.negate().doubleValue(), getVat(vat));
			
				//-----------------------------------------------------------------
				// total sa navysi o negativnu zlavu
				//-----------------------------------------------------------------
				total = total.add(discount);				
				
			} else {
				
				//-----------------------------------------------------
				// Prirazka na riadku
				//-----------------------------------------------------
				fmPegas.itemDiscount(getDeviceNumber(), ++rowAtParagon % 10, text, 1, discount.doubleValue(), getVat(vat));
				
				//-----------------------------------------------------------------
				// total sa navysi o prirazku
				//-----------------------------------------------------------------
				total = total.add(discount);
				
			}
			
			
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}

		return FM_OK;	

	}

	public long itemReturn(
			String commodityCode, 
			String commodityName, 
			Number stockPrice, 
			Number unitPrice, 
			Number amount, 
			Number totalPrice, 
			Number vat, 
			String unit) throws Exception {
		
		if (fmPegas==null) {
			return -10105L;
		}

		if (!vatTable.containsKey(vat.intValue())) {
			throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
		}
		
		if (unit == null) {
			unit = "";
		}
		
		//----------------------------------------------------------------------------------
		// FM pusti jednu polozku maximalne 40 znakov
		//----------------------------------------------------------------------------------
		if (commodityName.length() > 40) {
			commodityName = commodityName.substring(0, 40);
		}
		
		try {
			
			//----------------------------------------------------------------
			// Plus mozne komoditne kody
			//----------------------------------------------------------------
			if (setup.getBooleanProperty(PRINT_COMMODITY_CODE)) {
				fmPegas.printAnnouncementNF(getDeviceNumber(), ++rowAtParagon % 10, commodityCode);
			}
			
			fmPegas.itemReturn(getDeviceNumber(), ++rowAtParagon % 10, commodityName, totalPrice.doubleValue(), getVat(vat), amount.doubleValue(), unitPrice.doubleValue(), unit);
			
			//-----------------------------------------------------------------
			// total sa znizi o total price
			//-----------------------------------------------------------------
			total = total.subtract(totalPrice);
			
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}

		return FM_OK;

	}

	public long containerReturn(
			String commodityCode, 
			String commodityName, 
			Number stockPrice, 
			Number unitPrice, 
			Number amount, 
			Number totalPrice, 
			Number vat, 
			String unit) throws Exception {

		return itemReturn(commodityCode, commodityName, stockPrice, unitPrice, amount, totalPrice, vat, unit);

	}

	public long itemSale(
			String commodityCode, 
			String commodityName, 
			Number stockPrice, 
			Number unitPrice, 
			Number amount, 
			Number totalPrice, 
			Number vat, 
			String unit) throws Exception {

		if (fmPegas==null) {
			return -10105L;
		}

		if (!vatTable.containsKey(vat.intValue())) {
			throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
		}
		
		if (unit == null) {
			unit = "";
		}
		
		//----------------------------------------------------------------------------------
		// FM pusti jednu polozku maximalne 40 znakov
		//----------------------------------------------------------------------------------
		if (commodityName.length() > 40) {
			commodityName = commodityName.substring(0, 40);
		}
		
		try {
			
			//-------------------------------------------------
			// Plus mozne komoditne kody
			//-------------------------------------------------
			if (setup.getBooleanProperty(PRINT_COMMODITY_CODE)) {
				fmPegas.printAnnouncementNF(getDeviceNumber(), ++rowAtParagon % 10, commodityCode);
			}
			
			fmPegas.itemSale(getDeviceNumber(), ++rowAtParagon % 10, commodityName, totalPrice.doubleValue(), getVat(vat), amount.doubleValue(), unitPrice.doubleValue(), unit);
			
			//-----------------------------------------------------------------
			// total sa navysi o total price
			//-----------------------------------------------------------------
			total = total.add(totalPrice);

		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}

		return FM_OK;

	}

	public long itemVoid(
			String commodityCode, 
			String commodityName, 
			Number stockPrice, 
			Number unitPrice, 
			Number amount, 
			Number totalPrice, 
			Number vat, 
			String unit) throws Exception {

		if (fmPegas==null) {
			return -10105L;
		}

		if (!vatTable.containsKey(vat.intValue())) {
			throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
		}
		
		if (unit == null) {
			unit = "";
		}
		
		//----------------------------------------------------------------------------------
		// FM pusti jednu polozku maximalne 40 znakov
		//----------------------------------------------------------------------------------
		if (commodityName.length() > 40) {
			commodityName = commodityName.substring(0, 40);
		}
			
		try {
			
			//-----------------------------------------------
			// Plus mozne komoditne kody
			//-----------------------------------------------
			if (setup.getBooleanProperty(PRINT_COMMODITY_CODE)) {
				fmPegas.printAnnouncementNF(getDeviceNumber(), ++rowAtParagon % 10, commodityCode);
			}
			
			fmPegas.itemVoid(getDeviceNumber(), ++rowAtParagon % 10, commodityName, totalPrice.doubleValue(), getVat(vat), amount.doubleValue(), unitPrice.doubleValue(), unit);
			
			//-----------------------------------------------------------------
			// total sa znizi o total price
			//-----------------------------------------------------------------
			total = total.subtract(totalPrice);
			
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}

		return FM_OK;

	}

	public long subtotal(String description, Number subtotal, int type) throws Exception {

		if (fmPegas==null) {
			return -10105L;
		}

		//---------------------------------------
		// Typ medzisuctu pre FM: 0, pre typ 1 hodnota 2
		//---------------------------------------
		int subtotalType = 0;
		
		if (type == 1) {
			subtotalType = 2;
		}
		
		try {
			
			fmPegas.subTotal(getDeviceNumber(), ++rowAtParagon % 10, description, subtotalType);
			
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}
			
		return FM_OK;

	}

	public long subtotalDiscount(String text, Number discount) throws Exception {

		if (fmPegas==null) {
			return -10105L;
		}

		try {
			
			if (discount.compareTo(Number.ZERO) < 0) {
				
				//-----------------------------------------------
				// Zlava na subtotale
				//-----------------------------------------------
				fmPegas.subTotalDiscount(getDeviceNumber(), ++rowAtParagon % 10, text, 0, discount.negate().doubleValue());			
								
				//-----------------------------------------------------------------
				// total sa navysi o negativnu zlavu
				//-----------------------------------------------------------------
				total = total.add(discount);				
				
			} else {
				
				//-----------------------------------------------
				// Prirazka na subtotale
				//-----------------------------------------------
				fmPegas.subTotalDiscount(getDeviceNumber(), ++rowAtParagon % 10, text, 1, discount.doubleValue());
				
				//-----------------------------------------------------------------
				// total sa navysi o prirazku
				//-----------------------------------------------------------------
				total = total.add(discount);	
				
			}			
			
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}
		
		return FM_OK;

	}

	public boolean isSubtotalEmulated() {

		return false;
		
	}	
	
	public long destroyParagon(String description) throws Exception {

		if (fmPegas==null) {
			return -10105L;
		}

		try {
			
			//---------------------------------------------------------------
			// Paragon bez poloziek (stav 10) sa ukonci, inak sa zrusi
			//---------------------------------------------------------------
			String[] fields = fmPegas.getVariable(getDeviceNumber(),"F11").split(";");
			
			if (Integer.parseInt(fields[5]) == 0x0A) {
				fmPegas.paragonEnd(getDeviceNumber(), Integer.parseInt(fields[4]), 0);
			} else {
				fmPegas.destroyParagon(getDeviceNumber(), Integer.parseInt(fields[4]), description);
			}
			
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}
		return FM_OK;
	}

	public long closeInternalDocument(StringBuilder elj) throws Exception {
		
		if (fmPegas==null) {
			return -10105L;
		}
		
		try {
			
			fmPegas.paragonEnd(getDeviceNumber(), ++rowAtParagon % 10, setup.getIntProperty(NO_FM_FOOTER_LOGO, DEFAULT_NO_FM_FOOTER_LOGO));

			if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ) || !setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
				String paragonText  = "";		
				
				try {			
					paragonText = getLastParagon();
				} catch (Pegas06FMException ee) {
					paragonText = "\nFMError: " + ee.getErrorCode() + "\n"; 
				} catch (Exception ee) {
					paragonText = "\nError: " + ee.getMessage() + "\n"; 					
				}
				
				//----------------------------------------------------------------------------------------------------
				// Zapis do elektronickeho dennika
				//---------------------------------------------------------------------------------------------------
				if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)) {
					elj.append(paragonText);
				}			

				if (!setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
					if (fosElj != null) {
						try {
							fosElj.write(paragonText.getBytes());
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}							
			}
						
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}
		
		return FM_OK;
		
	}

	public long openInternalDocument(boolean fullHeader) throws Exception {
		
		if (fmPegas==null) {
			return -10105L;
		}
		
		//--------------------------------------------------------------------------------------
		// Vynulovanie riadka a sumy dokladu
		//--------------------------------------------------------------------------------------
		rowAtParagon = 0;
		total = Number.ZERO;
		
		try {

			fmPegas.setAdditionalHeader(getDeviceNumber(), "");
			fmPegas.setAdditionalFooter(getDeviceNumber(), "");
			if (fullHeader) {
				fmPegas.paragonBegin(getDeviceNumber(), rowAtParagon % 10, 0x02, 1, 0, 0, setup.getIntProperty(NO_FM_HEADER_LOGO, DEFAULT_NO_FM_HEADER_LOGO));
			} else {
				fmPegas.paragonBegin(getDeviceNumber(), rowAtParagon % 10, 0x03, 1, 0, 0, setup.getIntProperty(NO_FM_HEADER_LOGO, DEFAULT_NO_FM_HEADER_LOGO));
			}
			
			
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}

		return FM_OK;
			
	}
	
	public long printInternalDocumentText(String text) throws Exception {

		if (fmPegas==null) {
			return -10105L;
		}

		try {
			
			//------------------------------------------------------------------------------------------
			// Prevod POS escape sekvencii pre velkost pisma na FM sekvencie
			//------------------------------------------------------------------------------------------
			text = text.replace("\u001d!\u0010", "~1D~21~10");
			text = text.replace("\u001d!\u0000", "~1D~21~00");
			
			//------------------------------------------------------------------------------------------
			// Odstranenie POS sekvencii pre vyber kodovej stranky
			//------------------------------------------------------------------------------------------			
			text = text.replace("\033\164\023", "");
			text = text.replace("\033\164\240", "");
			
			while (text.length() > 40) {
				fmPegas.printAnnouncement(getDeviceNumber(), ++rowAtParagon % 10, text.substring(0, 40).replace("\n", "").replace("\r", ""));
				text = text.substring(40);
			}
			fmPegas.printAnnouncement(getDeviceNumber(), ++rowAtParagon % 10, text.replace("\n", "").replace("\r", ""));
			
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}

		return FM_OK;		
	}

	public long getFinancialReport(String reportCode, StringBuilder data) throws Exception {

		if (fmPegas==null) {
			return -10105L;
		}

		if (reportCode.equals("X01")) {
			data.append(fmPegas.getVariable(getDeviceNumber(), "E31"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "E11"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "011"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "131"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "132"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "133"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "134"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "135"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "192"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "1A2"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "1B2"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "E21"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "E51"));
			data.append("\r\n");			
		} else if (reportCode.equals("X02")) {
			data.append(fmPegas.getVariable(getDeviceNumber(), "E31"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "E11"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "011"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "141"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "142"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "143"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "144"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "145"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "193"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "1A3"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "1B3"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "E21"));
			data.append("\r\n");
			data.append(fmPegas.getVariable(getDeviceNumber(), "E51"));
			data.append("\r\n");		
		}

		return FM_OK;
		
	}
	
	private void validateFMStatus() throws Exception {
		
		if (fmPegas == null) {
			throw new Pegas06FMException(-10105);
		}
		
		try {
			//------------------------------------------------------------------------
			// Stav FM sa cita zo statusovej premennej F11
			//------------------------------------------------------------------------
			String[] data = fmPegas.getVariable(getDeviceNumber(), "F11").split(";");			
			
			if (data[1].equals("1")) {
				throw new Exception(messages.getString("errorMessage.mmc_not_ready"));			
			}
			
			if (data[2].equals("1")) {
				throw new Exception(messages.getString("errorMessage.prn_not_ready"));			
			}

		} catch (Pegas06FMException e) {
			throw new Exception(getErrorMessage(e.getErrorCode()));
		}		
	}

	private void loadVatFromFM() throws Exception {
		
		if (fmPegas == null) {
			throw new Pegas06FMException(-10105);
		}
		
		for (int i = 1; i < 6; i++) {
			String[] data = fmPegas.getVariable(getDeviceNumber(), "12" + i).split(";");	
			
			try {
				if (!data[1].trim().equals("")) {
					int vat = Integer.parseInt(data[1]);
					vatTable.put(vat, "" + (char)('@' + i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	public boolean isTrainingModeSupported() {

		return true;
		
	}

	public Date getTime() throws Exception {

		if (fmPegas == null) {
			throw new Pegas06FMException(-10105);
		}
				
		String[] data = fmPegas.getVariable(getDeviceNumber(), "E51").split(";");
		
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy HHmm");
		
		return sdf.parse(data[1] + " " + data[2]);
		
	}

	public boolean isRepeatedPrintFromJournalSupported() {
		
		return false;
	}

	public boolean isDayOpened() throws Exception {

		if (fmPegas == null) {
			throw new Pegas06FMException(-10105);
		}

		String[] value = fmPegas.getVariable(getDeviceNumber(), "F11").split(";");				
		
		if (value[5].equals("0")) {
			return false;
		} else {
			return true;
		}
		
	}

	public boolean isTrainingMode() throws Exception {

		String[] value = fmPegas.getVariable(getDeviceNumber(), "F11").split(";");				
		
		if (value[6].equals("0")) {
			return true;
		}
		
		return false;
		
	}	

	public long setEuro(Number exchangeRate, boolean isEuro) throws Exception {
		
		if (fmPegas == null) {
			return -10105L;
		}
		
		try {

			fmPegas.setEuroExchangeRate(getDeviceNumber(), exchangeRate.doubleValue());
			
			if (isEuro) {
				fmPegas.setParameter(getDeviceNumber(), "Pegas006", 2, 1);
			} else {
				fmPegas.setParameter(getDeviceNumber(), "Pegas006", 2, 0);
			}
			
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}				
		
		return FM_OK;
		
	}

	public long setGlobalParameters(GlobalParameterBean bean, StringBuilder log) throws Exception {
		
		if (fmPegas == null) {
			return -10105L;
		}
		
		try {
			
			log.append(this.getString("message.global_parameter.display")).append(" ... ");
			fmPegas.printDisplay(getDeviceNumber(), 0, "~02~06~36", "");
			log.append(this.getString("message.global_parameter.ok")).append("\n");
			
			log.append(this.getString("message.global_parameter.euro_exchange_rate")).append("[").append(bean.getEuroExchangeRate().doubleValue()).append("] ... ");
			fmPegas.setEuroExchangeRate(getDeviceNumber(), bean.getEuroExchangeRate().doubleValue());			
			log.append(this.getString("message.global_parameter.ok")).append("\n");			
			
			if (bean.isDph()) {
				log.append(this.getString("message.global_parameter.vat_payment")).append(" ... ");
				fmPegas.setParameter(getDeviceNumber(), "Pegas006", 0, 0);
			} else {
				log.append(this.getString("message.global_parameter.not_vat_payment")).append(" ... ");
				fmPegas.setParameter(getDeviceNumber(), "Pegas006", 0, 1);
			}
			log.append(this.getString("message.global_parameter.ok")).append("\n");			
			
			fmPegas.setParameter(getDeviceNumber(), "Pegas006", 1, 0);							
			
			if (bean.isEuro()) {
				log.append(this.getString("message.global_parameter.is_euro")).append(" ... ");
				fmPegas.setParameter(getDeviceNumber(), "Pegas006", 2, 1);
			} else {
				log.append(this.getString("message.global_parameter.is_not_euro")).append(" ... ");
				fmPegas.setParameter(getDeviceNumber(), "Pegas006", 2, 0);
			}		
			log.append(this.getString("message.global_parameter.ok")).append("\n");			
			
			fmPegas.setParameter(getDeviceNumber(), "Pegas006", 3, 0);
			fmPegas.setParameter(getDeviceNumber(), "Pegas006", 4, 1);
			fmPegas.setParameter(getDeviceNumber(), "Pegas006", 5, 0);
			fmPegas.setParameter(getDeviceNumber(), "Pegas006", 6, 0);
			
			log.append(this.getString("message.global_parameter.ico")).append("[").append(bean.getIco()).append("] ... ");
			fmPegas.setICO(getDeviceNumber(), "Pegas006", bean.getIco());
			log.append(this.getString("message.global_parameter.ok")).append("\n");	
			
			if (bean.isDph()) {
				log.append(this.getString("message.global_parameter.icdph")).append("[").append(bean.getIcdph()).append("] ... ");				
				fmPegas.setDIC(getDeviceNumber(), "Pegas006", bean.getIcdph());
			} else {
				log.append(this.getString("message.global_parameter.dic")).append("[").append(bean.getDic()).append("] ... ");				
				fmPegas.setDIC(getDeviceNumber(), "Pegas006", bean.getDic());
			}
			log.append(this.getString("message.global_parameter.ok")).append("\n");				
			
			log.append(this.getString("message.global_parameter.dkp")).append("[").append(bean.getDkp()).append("] ... ");			
			fmPegas.fiscalization(getDeviceNumber(), "Pegas006", bean.getDkp());
			log.append(this.getString("message.global_parameter.ok")).append("\n");		
			
			log.append(this.getString("message.global_parameter.payment")).append("[1] ... ");
			fmPegas.setPaymentType(getDeviceNumber(), 1, 0.01, true);
			log.append(this.getString("message.global_parameter.ok")).append("\n");				
			
			log.append(this.getString("message.global_parameter.payment")).append("[2] ... ");
			fmPegas.setPaymentType(getDeviceNumber(), 2, 0.01, true);
			log.append(this.getString("message.global_parameter.ok")).append("\n");				
			
			log.append(this.getString("message.global_parameter.payment")).append("[3] ... ");
			fmPegas.setPaymentType(getDeviceNumber(), 3, 0.01, true);
			log.append(this.getString("message.global_parameter.ok")).append("\n");			
			
			log.append(this.getString("message.global_parameter.payment")).append("[4] ... ");
			fmPegas.setPaymentType(getDeviceNumber(), 4, 0.01, true);
			log.append(this.getString("message.global_parameter.ok")).append("\n");				
			
			log.append(this.getString("message.global_parameter.payment")).append("[16] ... ");
			fmPegas.setPaymentType(getDeviceNumber(), 16, 0.01, true);
			log.append(this.getString("message.global_parameter.ok")).append("\n");			
			
		} catch (Pegas06FMException e) {
			log.append(this.getString("message.global_parameter.error")).append("\n");			
			log.append(this.getErrorMessage(e.getErrorCode())).append("\n");
			return e.getErrorCode();
		}
		
		return FM_OK;
		
	}

	public boolean isEuro() throws Exception {

		if (fmPegas == null) {
			throw new Exception(getErrorMessage(-10105L));
		}

		try {
						
			String[] fields = fmPegas.getVariable(getDeviceNumber(), "151").split(";");				
			
			if (!fields[4].equals("1")) {
				return false;
			}
			
			return true;
			
		} catch (Pegas06FMException e) {
			throw new Exception(getErrorMessage(e.getErrorCode()));
		}		
	
	}

	public long printServiceReport() throws Exception {

		if (fmPegas == null) {
			return -10105L;
		}
		
		try {
			
			fmPegas.printReport(getDeviceNumber(), 'X', 5);
			
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}

		return FM_OK;	
	
	}

	public long yearlyClosure(StringBuilder elj) throws Exception {
				
		if (fmPegas == null) {
			return -10105L;
		}

		//-------------------------------------------------------------------------------------
		// Pred uzavierkou sa zatvori pripadne otvoreny paragon
		//--------------------------------------------------------------------------------------
		closeOpenedParagon(true);
		
		try {
			
			fmPegas.printYearlyClosure(getDeviceNumber(), "Pegas006");
				
			if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ) || !setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
				String paragonText  = "";		
				
				try {
					paragonText = getLastParagon();
				} catch (Pegas06FMException ee) {
					paragonText = "\nFMError: " + ee.getErrorCode() + "\n"; 
				} catch (Exception ee) {
					paragonText = "\nError: " + ee.getMessage() + "\n"; 					
				}
				
				//----------------------------------------------------------------------------------------------------
				// Zapis do elektronickeho dennika
				//---------------------------------------------------------------------------------------------------
				if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)) {
					elj.append(paragonText);
				}			

				if (!setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
					if (fosElj != null) {
						try {
							fosElj.write(paragonText.getBytes());
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}							
			}
			
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}

		return FM_OK;			
		
	}	
	
	public List<Integer> getPaymentsId() {
		
		return BOWA_PAYMENTS_ID;
		
	}

	public long initHeader(String[] header, char doubleSizeChar) throws Exception {

		if (this.fmPegas!=null) {
			try {
				this.initFM();				
				String dch;
				switch(doubleSizeChar) {
					case '.':
						dch = "\\.";
						break;
					case '*':
						dch = "\\*";
						break;
					default:
						dch = "" + doubleSizeChar;
				}
				
				fmPegas.setHeader(1, "Pegas006", 1, header[0].replaceAll(dch, "\u001f"));
				fmPegas.setHeader(1, "Pegas006", 2, header[1].replaceAll(dch, "\u001f"));
				fmPegas.setHeader(1, "Pegas006", 3, header[2].replaceAll(dch, "\u001f"));
							
			} catch (Pegas06FMException e) {
				e.printStackTrace();
				MsgUtils.error(this.getErrorMessage(e.getErrorCode()));
			} catch (Exception e) {
				e.printStackTrace();
				MsgUtils.error(e.getMessage());
			}
			
			try {
				this.unloadFM();
			} catch (Exception eee) {
			}
			
		}		
		
		return FM_OK;
		
	}
	
	protected void closeOpenedParagon(boolean always) {

		//--------------------------------------------------------------------------------------
		// Zatvorenie pripadne otvoreneho paragonu
		//--------------------------------------------------------------------------------------
		if (always || setup.getBooleanProperty(TEST_OPENED_PARAGON_BEFORE_EVERY_OPERATION, DEFAULT_TEST_OPENED_PARAGON_BEFORE_EVERY_OPERATION)) {
			
			try {
				
				String[] value = fmPegas.getVariable(1, "F11").split(";");
				
				int state = Integer.parseInt(value[5]);
				
				//------------------------------------------------------------
				// Ak je FM v stave 121, 122 alebo 123, pokusime sa ho vyriesit
				//------------------------------------------------------------
				if (state == 0x79 || state == 0x7A || state == 0x7B) {
					
					switch (state) {
					
					case 0x79:
						//-------------------------------------------------------------------------
						// Obnova zo zalohy
						//-------------------------------------------------------------------------
						try {
							fmPegas.restoreBCKP(1, "Pegas006");
						} catch (Exception eBCKP) {
							
						}
						

						//--------------------------------------------------------------------------------
						// Ak obnova stav nezmenila, spusti sa test FM
						//--------------------------------------------------------------------------------
						value = fmPegas.getVariable(1, "F11").split(";");
						state = Integer.parseInt(value[5]);
						
						if (state == 0x79) {
							try {
								fmPegas.testPegasFM(1, "Pegas006", 4);
							} catch (Exception eBCKP) {
								
							}
						}
						
						break;
						
					case 0x7A:
						try {
							fmPegas.testPegasFM(1, "Pegas006", 5);
						} catch (Exception eSC) {
								
						}
							
						break;
						
					case 0x7B:
						try {
							fmPegas.testPegasFM(1, "Pegas006", 7);
							
							//---------------------------------------------------------
							// Nastavenie DATE/TIME
							//---------------------------------------------------------
							SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
							fmPegas.setDateTime(getDeviceNumber(), sdf.format(new Date(System.currentTimeMillis())));
							
						} catch (Exception eCB) {
								
						}
							
						break;						
					}
					
					//------------------------------------------------------------
					// A este raz sa zisti stav
					//------------------------------------------------------------
					value = fmPegas.getVariable(1, "F11").split(";");
					
					state = Integer.parseInt(value[5]);
				}
				
				//------------------------------------------------------------------------------------
				// Ukoncenie alebo zrusenie otvoreneho paragonu
				//------------------------------------------------------------------------------------
				switch (state) {
				
					case 0x0A:
						// paragon bez poloziek sa ukonci
						fmPegas.paragonEnd(1, Integer.parseInt(value[4]), 0);
						break;
						
					default:
						// ostatne paragony sa zrusia
						fmPegas.destroyParagon(1, Integer.parseInt(value[4]), "Zru\u0161en\u00e1 tla\u010d");
	
				}									
			} catch (Exception e) {
			
			}
		}
		
	}

	public int getTrainingModeType() {
		
		return TRAINING_MODE_BY_DAY; 
		
	}

	public long confirmNote() throws Exception {

		return FM_OK;
		
	}
	
	public LowLevelFMInterface getPegasFM() {
		
		return this.fmPegas;
		
	}
	
	protected String getLastParagon() throws Exception {
		
		//--------------------------------------------------------------------------------------------------------------------
		// V trenovacom rezime sa posledny paragon necita
		//--------------------------------------------------------------------------------------------------------------------
		if (isTrainingMode()) {
			return "";
		}

		return fmPegas.getLastParagon(getDeviceNumber());
		
	}

	public String getEljDirectory() {
	
		return setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR);
		
	}

	public String getSerialNumber() throws Exception {

		if (this.fmPegas == null) {
			throw new Pegas06FMException(-10105);
		}
		
		throw new Pegas06FMException(-10005);
		
	}

	public boolean searchFM() throws Exception {

		throw new Pegas06FMException(-10005);
		
	}

	
	
}
