/*
 * Connects the application's generic FM contract and its POSDisplay contract to a
 * LowLevelFMInterface that talks over a SerialDriver port. initFM must run first. It opens the
 * port, creates fmPegas, checks the F11 status flags, loads the VAT letter table and the firmware
 * version, and opens the daily ELJ file; until then most device methods return -10105 or throw. A
 * receipt goes through openParagon or openInternalDocument, then item, discount and subtotal
 * calls, then closeParagon or closeInternalDocument. These share rowAtParagon, total, referent and
 * customer, and opening a document resets them. Device counters are read by splitting
 * semicolon-separated variable responses and picking fields by index, and settings persist as XML
 * through loadSetup and runSetup.
 */
package sk.tallemex.fm.bowa.pegas06;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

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
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.Properties;

/**
 * messages and getString are not declared here and come from the sk.tallemex.fm.FMInterface
 * superclass; the POSDisplay methods near the end drive the customer display through the same
 * fmPegas link.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements POSDisplay {

    /**
     * Base name of the ResourceBundle that setLocale loads; every localized text in this class is
     * read through it.
     */
    public static final String LOCALE_FILE_NAME = "fm_bowa_pegas06"; //NOI18N
    /**
     * Setup file name, resolved inside a configuration folder relative to the working directory by
     * both loadSetup and runSetup.
     */
    public static final String CONFIGURATION_FILE_NAME = "fm_bowa_pegas06.config";
    /**
     * Step handed to roundByNumber in getRoundedTotalPrice, so totals are rounded to hundredths.
     */
    public static final sk.tallemex.math.Number ROUNDED_COIN = new sk.tallemex.math.Number(0.01);
    /**
     * Keys of the setup Properties. DISPLAY_TYPE and DEVICE_NUMBER are read with defaults but are
     * neither seeded by loadSetup nor written by runSetup, so any non-default value can only come
     * from the XML file.
     */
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
    private static final String EXTENDED_CLOSURE = "ExtendedClosure";
    public static final String[] VAT = { "VATA", "VATB", "VATC", "VATD", "VATE" };
    public static final int DEFAULT_DISPLAY_TYPE = 0;
    public static final int DEFAULT_DEVICE_NUMBER = 0;
    public static final String DEFAULT_COMM_PORT = "COM1";
    public static final int DEFAULT_BAUD_RATE = 57600;
    public static final boolean DEFAULT_ELJ = false;
    public static final String DEFAULT_ELJ_DIR = "";
    public static final int DEFAULT_PARAGON_HEADER_LOGO = 0;
    public static final int DEFAULT_PARAGON_FOOTER_LOGO = 0;
    public static final int DEFAULT_NO_FM_HEADER_LOGO = 0;
    public static final int DEFAULT_NO_FM_FOOTER_LOGO = 0;
    public static final boolean DEFAULT_PRINT_COMMODITY_CODE = false;
    private static final boolean DEFAULT_EXTENDED_CLOSURE = false;
    /**
     * Success status returned by every operation that completes; isFmOk and getOkStatus rely on
     * it. Device failures return the code carried by Pegas06FMException instead.
     */
    private static final long FM_OK = 0;
    private static final long UNSPECIFIED_ERROR = -10000;
    /**
     * Local negative codes: testFM returns one of them for the first raised F11 flag, and
     * getErrorMessage maps each to its not-ready text.
     */
    private static final long MMC_ERROR = -10001;
    private static final long PRN_ERROR = -10002;
    private static final long PC_ERROR = -10003;
    /**
     * Mapped by getErrorMessage to the not-supported text.
     */
    private static final int FM_NOT_SUPPORTED_OPERATION = -10300;
    /**
     * Maps an integer VAT rate to its one-letter slot A to E. loadVatFromFM fills it, runSetup
     * rebuilds it, and getVat reads it; the item and discount methods reject rates that are
     * missing from it.
     */
    private Map<Integer, String> vatTable = new HashMap<Integer, String>();
    /**
     * Holds the current settings. loadSetup seeds defaults and overlays the XML file, and runSetup
     * writes dialog results back into it.
     */
    private Properties setup = new Properties();
    /**
     * Serial link created by initFM. unloadFM closes it, so unloadFM needs a prior initFM or it
     * fails with a NullPointerException.
     */
    SerialDriver serial;
    /**
     * Stays null until initFM builds it after opening the port. Most methods that return a status
     * test it and return -10105, which getErrorMessage reports as not connected; the value getters
     * throw Pegas06FMException(-10105) instead.
     */
    private LowLevelFMInterface fmPegas;
    /**
     * Running receipt total. It is zeroed when a document opens, raised by sales and positive
     * adjustments, and lowered by returns, voids and negative discounts. closeParagon uses it as
     * the starting balance for payments.
     */
    private sk.tallemex.math.Number total = sk.tallemex.math.Number.ZERO;
    /**
     * Row counter of the open document. Each printed line first increments it, then passes
     * rowAtParagon % 10 to the device, so the value sent cycles from 0 to 9; row 12 is sent as 2.
     */
    private int rowAtParagon = 0;
    private boolean printCommodityCode = false;
    /**
     * Teller name and customer stored by openParagon and printed in the footer that closeParagon
     * builds.
     */
    private String referent = null;
    private Customer customer = null;
    /**
     * Append-mode stream to the day's .elj file. initFM opens it only when ELJ_DIR is set; it
     * stays null otherwise or when opening failed, and every journal write checks for that.
     */
    private FileOutputStream fosElj = null;
    /**
     * Firmware version from F11 field 7, or 0 when it could not be read. The report methods pick
     * the extended types only when it exceeds 127 and EXTENDED_CLOSURE is on.
     */
    private int version = 0;

    /**
     * Starts the selling day with sale mode 0 for training and 1 otherwise. A device error comes
     * back as its code rather than being thrown.
     */
    @Override
    public long OpenDay(boolean trainingMode) throws Exception {
        int saleMode;

        if (fmPegas == null) {
            return -10105L;
        }
        if (trainingMode) {
            saleMode = 0;
        } else {
            saleMode = 1;
        }
        try {
            fmPegas.sellingDayBegin(getDeviceNumber(), saleMode);
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Finishes a fiscal receipt. It sends each payment, prints the footer one row at a time, ends
     * the receipt with the PARAGON_FOOTER_LOGO setting, and copies the device's last receipt text
     * into the ELJ. Each device call takes one row number. A device error skips the remaining
     * steps, is printed, and its code is returned.
     */
    @Override
    public long closeParagon(List<Payment> payments, Payment returnPayment, String description, boolean printVATType, String footer, StringBuilder elj) throws Exception {
        StringBuilder sb;
        String[] f;

        if (fmPegas == null) {
            return -10105L;
        }
        try {
            // naplnenie paragonu platbami
            sk.tallemex.math.Number total = sk.tallemex.math.Number.ZERO.add(this.total);
            
            if (payments.size() != 0) {
                for (int i = 0; i < payments.size(); i++) {
                    Payment payment = payments.get(i);

                    // A payment without a currency amount sends its home amount and exchange rate
                    // 0. A currency payment sends the currency amount with its rate. Both pass the
                    // balance still due before this payment.
                    if (payment.getCurrencyPayment() == null) {
                        this.rowAtParagon ++;

                        fmPegas.payment(getDeviceNumber(), rowAtParagon % 10, payment.getPaymentFmId(),
                                total.doubleValue(), payment.getPayment().doubleValue(), 0, payment.getPaymentName());
                    } else {
                        this.rowAtParagon ++;

                        fmPegas.payment(getDeviceNumber(), rowAtParagon % 10, payment.getPaymentFmId(),
                                total.doubleValue(), payment.getCurrencyPayment().doubleValue(),
                                payment.getCurrencyExchangeRate().doubleValue(), payment.getPaymentName());
                    }
                    // The balance drops by the home amount of each payment. Example: with a total
                    // of 10.00 paid as 6.00 then 4.00, the first payment is sent with balance
                    // 10.00 and the second with 4.00.
                    total = total.subtract(payments.get(i).getPayment());
                }
            } else {
                this.rowAtParagon ++;

                // With an empty payment list, one zero payment is sent with id 16 and a single
                // space as its name. Id 16 is one of the types setGlobalParameters registers.
                fmPegas.payment(getDeviceNumber(), rowAtParagon % 10, 16, 0, 0, 0, " ");
            }
            // pridanie paty paragonu
            sb = new StringBuilder(footer);
            sb.append("\n");

            // An empty description is skipped as well as a null one, so no blank row appears for
            // it.
            if (description != null && !description.equals("")) {
                sb.append(description);
                sb.append("\n");
            }
            sb.append(this.getString("message.teller")); //NOI18N
            sb.append(this.referent);
            // ak je zadany odberatel, vytlac o nom data ako FM data
            if (customer != null) {
                sb.append("\n\n" + this.getString("message.customer")); //NOI18N
                if (customer.getRegNumber() != null) {
                    sb.append("\n" + customer.getRegNumber());
                }
                if (customer.getName() != null) {
                    sb.append("\n" + customer.getName());
                }
                if (customer.getAddress1() != null) {
                    sb.append("\n" + customer.getAddress1());
                }
                if (customer.getAddress2() != null) {
                    sb.append("\n" + customer.getAddress2());
                }
                if (customer.getCity() != null) {
                    sb.append("\n" + customer.getCity());
                }
                if (customer.getPostalCode() != null) {
                    sb.append("\n" + customer.getPostalCode());
                }
                sb.append("\n");
            }
            // tlac paty po riadkoch
            f = sb.toString().split("\n");
            for (int i = 0; i < f.length; i++) {
                this.rowAtParagon ++;

                fmPegas.printAnnouncement(getDeviceNumber(), rowAtParagon % 10, f[i]);
            }
            // ukoncenie tlace paragonu
            this.rowAtParagon ++;

            fmPegas.paragonEnd(getDeviceNumber(), rowAtParagon % 10, setup.getIntProperty(PARAGON_FOOTER_LOGO, DEFAULT_PARAGON_FOOTER_LOGO) );

            // elektronicky denik
            if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ) || !setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
                String x = fmPegas.getLastParagon(getDeviceNumber());
                if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)) {
                    elj.append(x);
                }
                if (!setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("") && fosElj != null) {
                    try {
                        fosElj.write(x.getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // vraciam ok
            return FM_OK;
        } catch (Pegas06FMException e) {
            e.printStackTrace();
            return e.getErrorCode();
        }
    }

    /**
     * Copies closure totals into data when data is non-null, then prints the Z report and journals
     * its text. The values are read before the report is printed, so they show the counters as
     * they stand just before the closure. Fields are picked by index from semicolon-separated
     * responses, and field 0 is never used. A device error returns its code, but a missing field
     * or a non-numeric value throws.
     */
    @Override
    public long dailyClosure(StringBuilder elj, DailyClosure data) throws Exception {
        String[] x;

        if (fmPegas == null) {
            return -10105L;
        }
        try {
            // nacitanie dat
            if (data != null) {
                // dhnga
                x = fmPegas.getVariable(getDeviceNumber(), "011").split(";");
                // Fields 1 to 3 of variable 011 become the three grand totals.
                data.setGt1( new sk.tallemex.math.Number(x[1].trim()) );
                data.setGt2( new sk.tallemex.math.Number(x[2].trim()) );
                data.setGt3( new sk.tallemex.math.Number(x[3].trim()) );
                // vat A
                x = fmPegas.getVariable(getDeviceNumber(), "131").split(";");
                if (x[1].trim().equals("")) {
                    data.setSadzbaA(null);
                } else {
                    data.setSadzbaA(Float.parseFloat(x[1].trim()));
                }
                data.setZakladA( new sk.tallemex.math.Number(x[4].trim()) );
                data.setDphA( new sk.tallemex.math.Number(x[3].trim()) );
                // vat B
                x = fmPegas.getVariable(getDeviceNumber(), "132").split(";");
                if (x[1].trim().equals("")) {
                    data.setSadzbaB(null);
                } else {
                    data.setSadzbaB(Float.parseFloat(x[1].trim()));
                }
                data.setZakladB( new sk.tallemex.math.Number(x[4].trim()) );
                data.setDphB( new sk.tallemex.math.Number(x[3].trim()) );
                // vat C
                x = fmPegas.getVariable(getDeviceNumber(), "133").split(";");
                if (x[1].trim().equals("")) {
                    data.setSadzbaC(null);
                } else {
                    data.setSadzbaC(Float.parseFloat(x[1].trim()));
                }
                data.setZakladC( new sk.tallemex.math.Number(x[4].trim()) );
                data.setDphC( new sk.tallemex.math.Number(x[3].trim()) );
                // vat D
                x = fmPegas.getVariable(getDeviceNumber(), "134").split(";");
                if (x[1].trim().equals("")) {
                    data.setSadzbaD(null);
                } else {
                    data.setSadzbaD(Float.parseFloat(x[1].trim()));
                }
                data.setZakladD( new sk.tallemex.math.Number(x[4].trim()) );
                data.setDphD( new sk.tallemex.math.Number(x[3].trim()) );
                // vat E
                x = fmPegas.getVariable(getDeviceNumber(), "135").split(";");
                if (x[1].trim().equals("")) {
                    data.setSadzbaE(null);
                } else {
                    data.setSadzbaE(Float.parseFloat(x[1].trim()));
                }
                data.setZakladE( new sk.tallemex.math.Number(x[4].trim()) );
                data.setDphE( new sk.tallemex.math.Number(x[3].trim()) );
                // storno
                x = fmPegas.getVariable(getDeviceNumber(), "1B2").split(";");
                data.setStornoPocet( Integer.parseInt(x[2].trim()) );
                data.setStorno( new sk.tallemex.math.Number(x[1].trim()) );
                // vratenie
                data.setVratenePolozkyPocet( Integer.parseInt(x[4].trim()) );
                data.setVratenePolozky( new sk.tallemex.math.Number(x[3].trim()) );
                // zlavy a prirazky
                x = fmPegas.getVariable(getDeviceNumber(), "192").split(";");
                data.setZlavaPocet( Integer.parseInt(x[4].trim()) );
                data.setZlavaPocet( data.getZlavaPocet() + Integer.parseInt(x[8].trim()) );
                data.setPrirazkaPocet( Integer.parseInt(x[3].trim()) );
                data.setPrirazkaPocet( data.getPrirazkaPocet() + Integer.parseInt(x[7].trim()) );
                data.setZlava( new sk.tallemex.math.Number(x[2].trim()) );
                data.setZlava( data.getZlava().add( new sk.tallemex.math.Number(x[6].trim()) ) );
                data.setPrirazka( new sk.tallemex.math.Number(x[1].trim()) );
                data.setPrirazka( data.getPrirazka().add( new sk.tallemex.math.Number(x[5].trim()) ) );
                x = fmPegas.getVariable(getDeviceNumber(), "1A2").split(";");
                data.setZlavaPocet( data.getZlavaPocet() + Integer.parseInt(x[4].trim()) );
                data.setZlavaPocet( data.getZlavaPocet() + Integer.parseInt(x[8].trim()) );
                data.setPrirazkaPocet( data.getPrirazkaPocet() + Integer.parseInt(x[3].trim()) );
                data.setPrirazkaPocet( data.getPrirazkaPocet() + Integer.parseInt(x[7].trim()) );
                data.setZlava( data.getZlava().add( new sk.tallemex.math.Number(x[2].trim()) ) );
                data.setZlava( data.getZlava().add( new sk.tallemex.math.Number(x[6].trim()) ) );
                data.setPrirazka( data.getPrirazka().add( new sk.tallemex.math.Number(x[1].trim()) ) );
                data.setPrirazka( data.getPrirazka().add( new sk.tallemex.math.Number(x[5].trim()) ) );
                // zaokruhlenie
                x = fmPegas.getVariable(getDeviceNumber(), "1B2").split(";");
                data.setZaokruhleniePocet( Integer.parseInt(x[8].trim()) );
                data.setZaokruhlenie( new sk.tallemex.math.Number(x[7].trim()) );
                // pocet dokladov
                x = fmPegas.getVariable(getDeviceNumber(), "E21").split(";");
                data.setPocetDokladov( Integer.parseInt(x[1].trim()) );
            }
            // vytvorenie dennej uzavierky
            if (version > 127 && setup.getBooleanProperty(EXTENDED_CLOSURE, DEFAULT_EXTENDED_CLOSURE)) {
                fmPegas.printReport(getDeviceNumber(), 'Z', 3);
            } else {
                fmPegas.printReport(getDeviceNumber(), 'Z', 1);
            }
            // elektronicky denik
            if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ) || !setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
                String x2 = fmPegas.getLastParagon(getDeviceNumber());
                if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)) {
                    elj.append(x2);
                }
                if (!setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("") && fosElj != null) {
                    try {
                        fosElj.write(x2.getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // vraciam ok
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Only checks that the device object exists; nothing is sent or printed.
     */
    @Override
    public long dailyClosureCopy() throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        return FM_OK;
    }

    /**
     * Running daily report. It chooses between types 3 and 1 like dailyClosure but uses report
     * letter X instead of Z, collects no totals, and journals the printed text.
     */
    @Override
    public long dailyClosureRunning(StringBuilder elj) throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        try {
            // vytvorenie priebeznej dennej uzavierky
            if (version > 127 && setup.getBooleanProperty(EXTENDED_CLOSURE, DEFAULT_EXTENDED_CLOSURE)) {
                fmPegas.printReport(getDeviceNumber(), 'X', 3);
            } else {
                fmPegas.printReport(getDeviceNumber(), 'X', 1);
            }
            // elektronicky denik
            if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ) || !setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
                String x = fmPegas.getLastParagon(getDeviceNumber());
                if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)) {
                    elj.append(x);
                }
                if (!setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("") && fosElj != null) {
                    try {
                        fosElj.write(x.getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // vraciam ok
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    @Override
    public String description() {
        return "FM module Pegas06 - manufacturer Bowa";
    }

    /**
     * Builds "<hex status> - <localized text>" and appends "[flags]" when the device status can be
     * read. The localized key depends on the status, and any status not listed falls back to
     * unspecified_error.
     */
    @Override
    public String getErrorMessage(long status) throws Exception {
        StringBuilder fmStatus = new StringBuilder();

        try {
            // 	440---MMC____PRN____PC___DENA_INIT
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
            fmStatus.append("S" + value[5] + ",");
            if (value[6].equals("0")) {
                fmStatus.append("T1");
            } else {
                fmStatus.append("T0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Long.toHexString prints a negative value as a 16-digit two's complement. -10105 becomes
        // ffffffffffffd887, while 32 becomes 20.
        String errorCode = Long.toHexString(status);
        String errorMessage = "";
        // Device codes 32 to 42 and 48 to 52 pick the key whose suffix is the same number in hex;
        // for example, 42 is 0x2a and uses fm_error_2a.
        if (status == 32) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_20"); //NOI18N
        } else if (status == 33) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_21"); //NOI18N
        } else if (status == 34) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_22"); //NOI18N
        }else if (status == 35) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_23"); //NOI18N
        }else if (status == 36) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_24"); //NOI18N
        }else if (status == 37) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_25"); //NOI18N
        }else if (status == 38) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_26"); //NOI18N
        }else if (status == 39) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_27"); //NOI18N
        }else if (status == 40) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_28"); //NOI18N
        }else if (status == 41) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_29"); //NOI18N
        }else if (status == 42) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_2a"); //NOI18N
        }else if (status == 48) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_30"); //NOI18N
        }else if (status == 49) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_31"); //NOI18N
        }else if (status == 50) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_32"); //NOI18N
        }else if (status == 51) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_33"); //NOI18N
        }else if (status == 52) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_34"); //NOI18N
        } else if (status == 64) {
            errorMessage = errorCode + " - " + getString("errorMessage.timeout"); //NOI18N
        } else if (status == MMC_ERROR) {
            errorMessage = errorCode + " - " + getString("errorMessage.mmc_not_ready"); //NOI18N
        } else if (status == PRN_ERROR) {
            errorMessage = errorCode + " - " + getString("errorMessage.prn_not_ready"); //NOI18N
        } else if (status == PC_ERROR) {
            errorMessage = errorCode + " - " + getString("errorMessage.pc_not_ready"); //NOI18N
        } else if (status == -10105L) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_not_connected"); //NOI18N
        } else if (status == -10101L) {
            errorMessage = errorCode + " - " + getString("errorMessage.com_port_not_exist"); //NOI18N
        } else if (status == FM_NOT_SUPPORTED_OPERATION) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_not_supported_operation"); //NOI18N
        } else {
            errorMessage = errorCode + " - " + getString("errorMessage.unspecified_error"); //NOI18N
        }

        if (fmStatus.length() > 0) {
            return errorMessage + "[" + fmStatus.toString() + "]";
        } else {
            return errorMessage;
        }
    }

    /**
     * Returns field 1 of E11. A device error or a non-numeric field propagates as an exception
     * rather than a status. A missing device returns -10105 through the same long result.
     */
    @Override
    public long getLastDailyClosureNumber() throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        String[] value = fmPegas.getVariable(getDeviceNumber(), "E11").split(";");
        return Long.parseLong(value[1]);
    }

    /**
     * Field 2 of the same E11 response, with the same error behaviour as
     * getLastDailyClosureNumber.
     */
    @Override
    public long getLastMonthlyClosureNumber() throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        String[] value = fmPegas.getVariable(getDeviceNumber(), "E11").split(";");
        return Long.parseLong(value[2]);
    }

    /**
     * Field 1 of E21, with the same error behaviour as the closure number getters.
     */
    @Override
    public long getLastParagonNumber() throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        String[] value = fmPegas.getVariable(getDeviceNumber(), "E21").split(";");
        return Long.parseLong(value[1]);
    }

    @Override
    public long getOkStatus() {
        return FM_OK;
    }

    /**
     * Field 3 of E31. Because the result is a String, a missing device throws
     * Pegas06FMException(-10105) instead of returning a code.
     */
    @Override
    public String getOrganizationDIC() throws Exception {
        if (fmPegas == null) {
            throw new Pegas06FMException(-10105);
        }
        String[] value = fmPegas.getVariable(getDeviceNumber(), "E31").split(";");
        return value[3];
    }

    /**
     * Field 4 of E31, with the same missing-device rule as getOrganizationDIC.
     */
    @Override
    public String getOrganizationDKP() throws Exception {
        if (fmPegas == null) {
            throw new Pegas06FMException(-10105);
        }
        String[] value = fmPegas.getVariable(getDeviceNumber(), "E31").split(";");
        return value[4];
    }

    @Override
    public String getOrganizationName() throws Exception {
        return null;
    }

    /**
     * A fixed count that is not read from the device; the device's own payment types are
     * registered in setGlobalParameters.
     */
    @Override
    public int getPaymentsTypeCount() {
        return 999;
    }

    /**
     * Rounds the total with the Number class's roundByNumber, using the ROUNDED_COIN step of 0.01.
     */
    @Override
    public sk.tallemex.math.Number getRoundedTotalPrice(sk.tallemex.math.Number totalPrice) {
        return totalPrice.roundByNumber(ROUNDED_COIN);
    }

    /**
     * Order matters: the port opens before fmPegas is built, and fmPegas must exist before
     * validateFMStatus and loadVatFromFM; only then are the version read and the journal opened. A
     * device error returns its code. A not-ready status from validateFMStatus is a plain Exception
     * and propagates to the caller.
     */
    @Override
    public long initFM() throws Exception {
        serial = new SerialDriver(getPort(), getBaudRate());

        try {
            serial.openPort();
            // vytvorenie fiskalnej tlaciarne
            fmPegas = new LowLevelFMInterface(serial);

            // test stavu FM
            validateFMStatus();

            // load vat definition
            loadVatFromFM();
            
            // nacitanie verzie firmwaru
            try {
                // The version comes from F11 field 7. A failed read or a non-numeric value sets it
                // to 0, which turns off the extended report types.
                String[] data = fmPegas.getVariable(getDeviceNumber(), "F11").split(";");
                version = Integer.parseInt(data[7]);
            } catch (Exception e) {
                version = 0;
            }               
            
            // otvorenie elektronickeho denika
            if (!setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
                File f = new File(setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR));
                if (!f.exists()) {
                    f.mkdirs();
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String fName = sdf.format( new Date(System.currentTimeMillis()) ) + ".elj";
                try {
                    fosElj = new FileOutputStream(new File(f, fName), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            // vraciam ok
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * True only for FM_OK; every other code, including the local negative ones, counts as a
     * failure.
     */
    @Override
    public boolean isFmOk(long status) throws Exception {
        if (status == FM_OK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Defaults are seeded first, so keys absent from the XML keep them; the stored file is then
     * overlaid.
     */
    @Override
    public void loadSetup() {
        setup.setProperty(COMM_PORT, DEFAULT_COMM_PORT);
        setup.setProperty(BAUD_RATE, String.valueOf(DEFAULT_BAUD_RATE));
        setup.setProperty(ELJ, String.valueOf(DEFAULT_ELJ));
        setup.setProperty(PARAGON_HEADER_LOGO, String.valueOf(DEFAULT_PARAGON_HEADER_LOGO));
        setup.setProperty(PARAGON_FOOTER_LOGO, String.valueOf(DEFAULT_PARAGON_FOOTER_LOGO));
        setup.setProperty(NO_FM_HEADER_LOGO, String.valueOf(DEFAULT_NO_FM_HEADER_LOGO));
        setup.setProperty(NO_FM_FOOTER_LOGO, String.valueOf(DEFAULT_NO_FM_FOOTER_LOGO));
        setup.setProperty(PRINT_COMMODITY_CODE, String.valueOf(DEFAULT_PRINT_COMMODITY_CODE));
        setup.setProperty(EXTENDED_CLOSURE, String.valueOf(DEFAULT_EXTENDED_CLOSURE));

        try {
            setup.loadFromXML(new FileInputStream("configuration" + File.separator + CONFIGURATION_FILE_NAME)); //NOI18N
        } catch (Exception e) {
            // If the file cannot be read, the setup dialog runs, and loading is retried only when
            // the dialog was confirmed and its settings were stored.
            if (this.runSetup()) {
                loadSetup();
            }
        }

    }

    /**
     * Monthly Z report: type 4 with the extended closure on firmware above 127, otherwise type 2.
     * Its text is journaled, and no totals are collected.
     */
    @Override
    public long monthlyClosure(StringBuilder elj) throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        try {
            // vytvorenie mesacnej uzavierky
            if (version > 127 && setup.getBooleanProperty(EXTENDED_CLOSURE, DEFAULT_EXTENDED_CLOSURE)) {
                fmPegas.printReport(getDeviceNumber(), 'Z', 4);
            } else {
                fmPegas.printReport(getDeviceNumber(), 'Z', 2);
            }
            // elektronicky denik
            if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ) || !setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
                String x = fmPegas.getLastParagon(getDeviceNumber());
                if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)) {
                    elj.append(x);
                }
                if (!setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("") && fosElj != null) {
                    try {
                        fosElj.write(x.getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // vraciam ok
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Only checks that the device object exists; nothing is printed.
     */
    @Override
    public long monthlyClosureCopy() throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        return FM_OK;
    }

    /**
     * Running monthly report with letter X and type 4 or 2, chosen by the same version and setting
     * test, and journaled like the others.
     */
    @Override
    public long monthlyClosureRunning(StringBuilder elj) throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        try {
            // vytvorenie priebeznej mesacnej uzavierky
            if (version > 127 && setup.getBooleanProperty(EXTENDED_CLOSURE, DEFAULT_EXTENDED_CLOSURE)) {
                fmPegas.printReport(getDeviceNumber(), 'X', 4);
            } else {
                fmPegas.printReport(getDeviceNumber(), 'X', 2);
            }
            // elektronicky denik
            if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ) || !setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
                String x = fmPegas.getLastParagon(getDeviceNumber());
                if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)) {
                    elj.append(x);
                }
                if (!setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("") && fosElj != null) {
                    try {
                        fosElj.write(x.getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // vraciam ok
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Stores the customer and referent and resets the row counter and total before any device
     * call. A later close therefore starts from fresh state even when the begin call fails.
     */
    @Override
    public long openParagon(long receiptNumber, String referent, String pokladna, String header, Customer customer) throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        this.customer = customer;
        this.referent = referent;
        this.rowAtParagon = 0;
        this.total = sk.tallemex.math.Number.ZERO;

        try {
            // nastavenie doplnkovej hlavicky
            fmPegas.setAdditionalHeader(getDeviceNumber(), header);

            // otvorenie paragonu
            fmPegas.paragonBegin(getDeviceNumber(), rowAtParagon % 10, 0, 1, 0, 0,
                    setup.getIntProperty(PARAGON_HEADER_LOGO, DEFAULT_PARAGON_HEADER_LOGO) );
            // vraciam ok
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Shuffle numbers 1 and 2 each send their own fixed escape sequence. Any other number sends
     * nothing and still returns FM_OK.
     */
    @Override
    public long openShuffle(int shuffleNumber) throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        try {
            if (shuffleNumber == 1) {
                fmPegas.setEscapeSequence(getDeviceNumber(), "~1B~70~0~20~80");
            }
            if (shuffleNumber == 2) {
                fmPegas.setEscapeSequence(getDeviceNumber(), "~1B~70~1~20~80");
            }
            // vraciam ok
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Prints one row through printAnnouncementNF, the same call used for commodity codes, and
     * takes one row number.
     */
    @Override
    public long printNoFMText(String text) throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        try {
            rowAtParagon ++;

            fmPegas.printAnnouncementNF(getDeviceNumber(), rowAtParagon % 10, text);
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Does nothing and reports success whatever rowCount is.
     */
    @Override
    public long printPullPaper(long rowCount) throws Exception {
        return FM_OK;
    }

    /**
     * Shows an error box and still returns FM_OK, so callers see success.
     */
    @Override
    public long repeatedPrint(Date date, Long paragonNumber) throws Exception {
        MsgUtils.error("Not supported by FM");

        return FM_OK;
    }

    /**
     * Asks the device to repeat its last receipt; it makes the same call as
     * repeatedPrintLastParagon.
     */
    @Override
    public long repeatedPrint() throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        try {
            fmPegas.repeatParagon(getDeviceNumber());
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Fills a ConfigBean from the current setup and device, shows the dialog, and on confirmation
     * stores the settings as XML and sends changed VAT letters to the device. Returns true only
     * when the dialog was confirmed and both saving and the VAT updates finished without an
     * exception.
     */
    @Override
    public boolean runSetup() {
        ConfigBean bean = new ConfigBean();
        String version = "";
        String comPort = setup.getProperty(COMM_PORT, DEFAULT_COMM_PORT);

        // The port string must be COM followed by a number, so COM1 yields 1. A confirmed dialog
        // stores it back as COM plus the chosen number.
        bean.setCommunicationPort(Integer.parseInt(comPort.substring(3)));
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

        if (this.fmPegas != null) {
            try {
                // Only when a device object already exists, it is reinitialised to read the
                // firmware version and to refresh the VAT letters shown in the dialog, and then
                // reopened.
                this.unloadFM();
                this.initFM();
                // nacitanie versie FM
                String[] var = this.fmPegas.getVariable(this.getDeviceNumber(), "F11").split(";");
                version = var[7];
            } catch (Pegas06FMException e) {
                e.printStackTrace();
                MsgUtils.error(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                MsgUtils.error(e.getMessage());
            }
            // This second reopening runs whatever the outcome of the first one, and its errors are
            // swallowed without a message.
            try {
                this.unloadFM();
                this.initFM();
            } catch (Exception e) {
            }
        }

        bean.setFirmwareVersion(version);

        // The letter fields start empty. Each rate in vatTable fills the field of its letter as an
        // integer string, so a letter without a rate stays empty.
        bean.setVatA("");
        bean.setVatB("");
        bean.setVatC("");
        bean.setVatD("");
        bean.setVatE("");
        for (Integer vat : vatTable.keySet()) {
            if (vatTable.get(vat).equals("A")) {
                bean.setVatA(vat.intValue() + "");
            }
            if (vatTable.get(vat).equals("B")) {
                bean.setVatB(vat.intValue() + "");
            }
            if (vatTable.get(vat).equals("C")) {
                bean.setVatC(vat.intValue() + "");
            }
            if (vatTable.get(vat).equals("D")) {
                bean.setVatD(vat.intValue() + "");
            }
            if (vatTable.get(vat).equals("E")) {
                bean.setVatE(vat.intValue() + "");
            }
        }

        ConfigController cc = new ConfigController(bean, this, null);
        if (cc.runDialog()) {
            setup.setProperty(COMM_PORT, "COM" + bean.getCommunicationPort());
            setup.setProperty(BAUD_RATE, bean.getBaudRate() + "");
            setup.setProperty(ELJ, bean.isElectronicalJournal() + "");
            setup.setProperty(ELJ_DIR, bean.getElectronicalJournalDir());
            setup.setProperty(PARAGON_HEADER_LOGO, bean.getParagonHeaderLogo() + "");
            setup.setProperty(PARAGON_FOOTER_LOGO, bean.getParagonFooterLogo() + "");
            setup.setProperty(NO_FM_HEADER_LOGO, bean.getNoFmHeaderLogo() + "");
            setup.setProperty(NO_FM_FOOTER_LOGO, bean.getNoFmFooterLogo() + "");
            setup.setProperty(EXTENDED_CLOSURE, bean.isExtendedClosure() + "");
            setup.setProperty(PRINT_COMMODITY_CODE, bean.isPrintCommodityCode() + "");
            try {
                // The setup is saved before any VAT change is sent. A failing setVAT therefore
                // still leaves the new settings on disk while runSetup returns false.
                FileOutputStream fosSetup = new FileOutputStream("configuration" + File.separator + CONFIGURATION_FILE_NAME); //NOI18N
                try {
                    setup.storeToXML(fosSetup, "");
                } finally {
                    fosSetup.close();
                }
                // zapis zmenenych sadzieb DPH do FM
                Map<Integer, String> oldVatTable = vatTable;
                vatTable = new HashMap<Integer, String>();
                if (bean.getVatA().equals("")) {
                    if (oldVatTable.containsValue("A")) {
                        fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'A', 0, -1);
                    }
                } else {
                    // A non-integer entry throws NumberFormatException here, which ends the sync
                    // through the catch below.
                    if (!"A".equals(oldVatTable.get(Integer.parseInt(bean.getVatA())))) {
                        fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'A', Double.parseDouble(bean.getVatA()), 0);
                    }
                    // The new table ends up holding only letters that have a rate in the dialog.
                    vatTable.put(Integer.parseInt(bean.getVatA()), "A");
                }
                if (bean.getVatB().equals("")) {
                    if (oldVatTable.containsValue("B")) {
                        fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'B', 0, -1);
                    }
                } else {
                    if (!"B".equals(oldVatTable.get(Integer.parseInt(bean.getVatB())))) {
                        fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'B', Double.parseDouble(bean.getVatB()), 0);
                    }
                    vatTable.put(Integer.parseInt(bean.getVatB()), "B");
                }
                if (bean.getVatC().equals("")) {
                    if (oldVatTable.containsValue("C")) {
                        fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'C', 0, -1);
                    }
                } else {
                    if (!"C".equals(oldVatTable.get(Integer.parseInt(bean.getVatC())))) {
                        fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'C', Double.parseDouble(bean.getVatC()), 0);
                    }
                    vatTable.put(Integer.parseInt(bean.getVatC()), "C");
                }
                if (bean.getVatD().equals("")) {
                    if (oldVatTable.containsValue("D")) {
                        fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'D', 0, -1);
                    }
                } else {
                    if (!"D".equals(oldVatTable.get(Integer.parseInt(bean.getVatD())))) {
                        fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'D', Double.parseDouble(bean.getVatD()), 0);
                    }
                    vatTable.put(Integer.parseInt(bean.getVatD()), "D");
                }
                if (bean.getVatE().equals("")) {
                    if (oldVatTable.containsValue("E")) {
                        fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'E', 0, -1);
                    }
                } else {
                    if (!"E".equals(oldVatTable.get(Integer.parseInt(bean.getVatE())))) {
                        fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'E', Double.parseDouble(bean.getVatE()), 0);
                    }
                    vatTable.put(Integer.parseInt(bean.getVatE()), "E");
                }
                // vraciam ok
                return true;
            } catch (Exception e) {
                // vraciam nok
                e.printStackTrace();
                MsgUtils.error(e.getMessage());

                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns MMC_ERROR, PRN_ERROR or PC_ERROR for the first of F11 fields 1 to 3 that equals 1,
     * checked in that order, and FM_OK otherwise. A device error is thrown, not returned.
     */
    @Override
    public long testFM() throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }

        // 	440---MMC____PRN____PC___DENA_INIT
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
        // vraciam ok
        return FM_OK;
    }

    /**
     * Closes the port, then flushes and closes the journal stream. serial must have been created
     * by initFM.
     */
    @Override
    public long unloadFM() throws Exception {
        serial.closePort();
        if (fosElj != null) {
            fosElj.flush();
            fosElj.close();
        }

        // vraciam ok
        return FM_OK;
    }

    private String getPort() {
        return setup.getProperty(COMM_PORT, DEFAULT_COMM_PORT);
    }

    private int getBaudRate() {
        return setup.getIntProperty(BAUD_RATE, DEFAULT_BAUD_RATE);
    }

    /**
     * Reports ready without querying the device.
     */
    @Override
    public long isFMReady() throws Exception {
        return FM_OK;
    }

    /**
     * When loading the bundle for the requested locale fails, the Slovak bundle is loaded instead;
     * a failure there propagates to the caller.
     */
    @Override
    public void setLocale(Locale locale) {
        try {
            messages = ResourceBundle.getBundle(LOCALE_FILE_NAME, locale);
        } catch (Exception e) {
            Locale currentLocale = new Locale("sk"); //NOI18N
            messages = ResourceBundle.getBundle(LOCALE_FILE_NAME, currentLocale);
        }
    }

    //~ POSDisplay interface
    @Override
    public boolean isPosDisplaySupported() {
        return true;
    }

    /**
     * Clears the display selected by the DisplayType setting, passing the caller's escape sequence
     * through unchanged.
     */
    @Override
    public long clearDisplay(String escSequence) {
        if (fmPegas == null) {
            return -10105L;
        }
        try {
            fmPegas.clearDisplay(getDeviceNumber(), getDisplayType(), escSequence);
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Writes text to the display selected by DisplayType, with the caller's escape sequence sent
     * alongside it.
     */
    @Override
    public long printDisplay(String escSequence, String text) {
        if (fmPegas == null) {
            return -10105L;
        }
        try {
            fmPegas.printDisplay(getDeviceNumber(), getDisplayType(), escSequence, text);
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Display geometry is 20 columns by 2 rows, together with getRows.
     */
    @Override
    public int getCols() {
        return 20;
    }

    @Override
    public int getRows() {
        return 2;
    }

    /**
     * Forty spaces, one for each cell of the 20 by 2 display.
     */
    @Override
    public String getClearString() {
        return "                                        ";
    }

    //~ private methods
    private int getDeviceNumber() {
        // The device number is read from setup on every call, so a changed value applies to the
        // next command.
        return setup.getIntProperty(DEVICE_NUMBER, DEFAULT_DEVICE_NUMBER);
    }

    private int getDisplayType() {
        // Read from setup on each call, like the device number.
        return setup.getIntProperty(DISPLAY_TYPE, DEFAULT_DISPLAY_TYPE);
    }

    private char getVat(sk.tallemex.math.Number vat) {

        // Looks the letter up by vat.intValue(). Callers must first check vatTable.containsKey
        // with the same key, as the item and discount methods do, or the lookup returns null.
        return vatTable.get(vat.intValue()).charAt(0);
    }

    /**
     * Repeats the last receipt through the same device call as repeatedPrint().
     */
    @Override
    public long repeatedPrintLastParagon() throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        try {
            fmPegas.repeatParagon(getDeviceNumber());
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    @Override
    public long setDate(Date date) throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        try {
            // Date and time are sent as 14 digits in ddMMyyyyHHmmss order.
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
            fmPegas.setDateTime(getDeviceNumber(), sdf.format(date));
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * An undefined VAT rate throws before the try, so it surfaces as an exception rather than a
     * status code. A negative amount is sent as type 0 with its magnitude; zero and positive
     * amounts go as type 1. Both branches add the signed value to total. Example: -2.00 is sent as
     * 2.00 with type 0 and lowers total by 2.00.
     */
    @Override
    public long itemDiscount(String text, sk.tallemex.math.Number discount, sk.tallemex.math.Number vat) throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        if (!vatTable.containsKey(vat.intValue())) {
            throw new Exception(this.messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]"); //NOI18N
        }

        try {
            if ( discount.compareTo(sk.tallemex.math.Number.ZERO) < 0 ) {
                // zlava
                this.rowAtParagon ++;

                fmPegas.itemDiscount(getDeviceNumber(), rowAtParagon % 10, text, 0,
                        discount.negate().doubleValue(), getVat(vat));
                this.total = total.add(discount);
            } else {
                // prirazka
                this.rowAtParagon ++;

                fmPegas.itemDiscount(getDeviceNumber(), rowAtParagon % 10, text, 1,
                        discount.doubleValue(), getVat(vat));
                this.total = total.add(discount);
            }
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Same steps as itemSale, but the item is sent through itemReturn and totalPrice is subtracted
     * from total.
     */
    @Override
    public long itemReturn(String commodityCode, String commodityName,
            sk.tallemex.math.Number stockPrice, sk.tallemex.math.Number unitPrice,
            sk.tallemex.math.Number amount, sk.tallemex.math.Number totalPrice,
            sk.tallemex.math.Number vat, String unit) throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }

        if (!vatTable.containsKey(vat.intValue())) {
            throw new Exception(this.messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]"); //NOI18N
        }
        // A null unit is sent as an empty string.
        if (unit == null) {
            unit = "";
        }

        // Names longer than 40 characters are cut to their first 40.
        if (commodityName.length() > 40) {
            commodityName = commodityName.substring(0,40);
        }

        try {
            // ak je nastaveny priznak tlace kodu polozky, tak tlac
            if (setup.getBooleanProperty(PRINT_COMMODITY_CODE)) {
                this.rowAtParagon ++;

                fmPegas.printAnnouncementNF(getDeviceNumber(), rowAtParagon % 10, commodityCode);
            }
            this.rowAtParagon ++;

            fmPegas.itemReturn(getDeviceNumber(), rowAtParagon % 10, commodityName,
                    totalPrice.doubleValue(), getVat(vat), amount.doubleValue(), unitPrice.doubleValue(), unit);
            this.total = total.subtract(totalPrice);

            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Checks the VAT rate, replaces a null unit with an empty one, trims the name to 40
     * characters, prints the item on the next row and adds totalPrice to total.
     */
    @Override
    public long itemSale(String commodityCode, String commodityName,
            sk.tallemex.math.Number stockPrice, sk.tallemex.math.Number unitPrice,
            sk.tallemex.math.Number amount, sk.tallemex.math.Number totalPrice,
            sk.tallemex.math.Number vat, String unit) throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        if (!vatTable.containsKey(vat.intValue())) {
            throw new Exception(this.messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]"); //NOI18N
        }
        if (unit == null) {
            unit = "";
        }

        if (commodityName.length() > 40) {
            commodityName = commodityName.substring(0,40);
        }

        try {
            // ak je nastaveny priznak tlace kodu polozky, tak tlac
            if (setup.getBooleanProperty(PRINT_COMMODITY_CODE)) {
                this.rowAtParagon ++;

                fmPegas.printAnnouncementNF(getDeviceNumber(), rowAtParagon % 10, commodityCode);
            }
            this.rowAtParagon ++;

            fmPegas.itemSale(getDeviceNumber(), rowAtParagon % 10, commodityName,
                    totalPrice.doubleValue(), getVat(vat), amount.doubleValue(), unitPrice.doubleValue(), unit);
            // total is changed only after the device accepts the item; a device error leaves it
            // unchanged.
            this.total = total.add(totalPrice);

            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Same steps as itemSale, but totalPrice is subtracted, so a sale and a void of 5.00 leave
     * total unchanged.
     */
    @Override
    public long itemVoid(String commodityCode, String commodityName,
            sk.tallemex.math.Number stockPrice, sk.tallemex.math.Number unitPrice,
            sk.tallemex.math.Number amount, sk.tallemex.math.Number totalPrice,
            sk.tallemex.math.Number vat, String unit) throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        if (!vatTable.containsKey(vat.intValue())) {
            throw new Exception(this.messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]"); //NOI18N
        }
        if (unit == null) {
            unit = "";
        }

        if (commodityName.length() > 40) {
            commodityName = commodityName.substring(0,40);
        }

        try {
            // ak je nastaveny priznak tlace kodu polozky, tak tlac
            if (setup.getBooleanProperty(PRINT_COMMODITY_CODE)) {
                this.rowAtParagon ++;

                fmPegas.printAnnouncementNF(getDeviceNumber(), rowAtParagon % 10, commodityCode);
            }
            this.rowAtParagon ++;

            fmPegas.itemVoid(getDeviceNumber(), rowAtParagon % 10, commodityName,
                    totalPrice.doubleValue(), getVat(vat), amount.doubleValue(),
                    unitPrice.doubleValue(), unit);
            this.total = total.subtract(totalPrice);

            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Caller type 1 is sent as device type 2, and every other value as 0. The subtotal amount is
     * not passed to the device.
     */
    @Override
    public long subtotal(String description, sk.tallemex.math.Number subtotal, int type) throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        int subtotalType = 0;
        if (type == 1) {
            subtotalType = 2;
        }

        try {
            this.rowAtParagon ++;

            fmPegas.subTotal(getDeviceNumber(), rowAtParagon % 10, description, subtotalType);
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Applies the same sign rule as itemDiscount, but no VAT letter is sent, so no VAT check is
     * made.
     */
    @Override
    public long subtotalDiscount(String text, sk.tallemex.math.Number discount) throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }

        try {
            if ( discount.compareTo(sk.tallemex.math.Number.ZERO) < 0 ) {
                this.rowAtParagon ++;

                fmPegas.subTotalDiscount(getDeviceNumber(), rowAtParagon % 10, text, 0,
                        discount.negate().doubleValue());
                this.total = total.add(discount);
            } else {
                this.rowAtParagon ++;

                fmPegas.subTotalDiscount(getDeviceNumber(), rowAtParagon % 10, text, 1,
                        discount.doubleValue());
                this.total = total.add(discount);
            }
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Subtotals are printed by the device itself.
     */
    @Override
    public boolean isSubtotalEmulated() {
        return false;
    }

    /**
     * Unlike the other receipt calls, this takes its row number from F11 field 4 and passes it as
     * read, not from rowAtParagon, which this method leaves untouched. In state 10 the receipt is
     * ended with logo 0 and the description is not used.
     */
    @Override
    public long destroyParagon(String description) throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }

        try {
            // test stavu paragonu; pocet riadkov sa berie z FM,
            // v stave 10 sa paragon len ukonci, inak sa zrusi
            String[] var = this.fmPegas.getVariable(getDeviceNumber(), "F11").split(";");
            if (Integer.parseInt(var[5]) == 10) {
                fmPegas.paragonEnd(getDeviceNumber(), Integer.parseInt(var[4]), 0);
            } else {
                fmPegas.destroyParagon(getDeviceNumber(), Integer.parseInt(var[4]), description);
            }

            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Ends a non-fiscal document with the NO_FM_FOOTER_LOGO setting and journals it like
     * closeParagon. No payments and no footer text are added.
     */
    @Override
    public long closeInternalDocument(StringBuilder elj) throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        try {
            // ukoncenie tlace paragonu
            this.rowAtParagon ++;

            fmPegas.paragonEnd(getDeviceNumber(), rowAtParagon % 10, setup.getIntProperty(NO_FM_FOOTER_LOGO, DEFAULT_NO_FM_FOOTER_LOGO));
            // elektronicky denik
            if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ) || !setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("")) {
                String x = fmPegas.getLastParagon(getDeviceNumber());
                if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)) {
                    elj.append(x);
                }
                if (!setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("") && fosElj != null) {
                    try {
                        fosElj.write(x.getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // vraciam ok
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Clears the additional header and footer, then begins a document in mode 2 for a full header
     * or mode 3 otherwise, with the NO_FM_HEADER_LOGO setting. Customer and referent are not reset
     * here.
     */
    @Override
    public long openInternalDocument(boolean fullHeader) throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        this.rowAtParagon = 0;
        this.total = sk.tallemex.math.Number.ZERO;

        try {
            // vynulovanie additional header a footer
            fmPegas.setAdditionalHeader(getDeviceNumber(), "");
            fmPegas.setAdditionalFooter(getDeviceNumber(), "");
            // otvorenie paragonu
            if (fullHeader) {
                fmPegas.paragonBegin(getDeviceNumber(), rowAtParagon % 10, 2, 1, 0, 0,
                        setup.getIntProperty( NO_FM_HEADER_LOGO, DEFAULT_NO_FM_HEADER_LOGO ));
            } else {
                fmPegas.paragonBegin(getDeviceNumber(), rowAtParagon % 10, 3, 1, 0, 0,
                        setup.getIntProperty( NO_FM_HEADER_LOGO, DEFAULT_NO_FM_HEADER_LOGO ));
            }
            // vraciam ok
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    @Override
    public long printInternalDocumentText(String text) throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }
        try {
            // prevod ESC sekvencii velkosti pisma na zapis pre FM
            text = text.replace("\u001D!\u0010", "~1D~21~10");
            text = text.replace("\u001D!\0", "~1D~21~00");
            this.rowAtParagon ++;

            fmPegas.printAnnouncement(getDeviceNumber(), rowAtParagon % 10, text);
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * For X01 and X02, appends the raw responses of a fixed list of variables, each followed by
     * CRLF. X02 reads 141 to 145, 193, 1A3 and 1B3 where X01 reads 131 to 135, 192, 1A2 and 1B2.
     * Any other code appends nothing and still returns FM_OK. Device errors are thrown, not
     * returned.
     */
    @Override
    public long getFinancialReport(String reportCode, StringBuilder data) throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }

        if (reportCode.equals("X01")) {// uzavierka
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
        } else if (reportCode.equals("X02")) {// uzavierka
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

        // well done, return OK
        return FM_OK;
    }

    /**
     * Throws a plain Exception with the localized not-ready text for the first of F11 fields 1 to
     * 3 that equals 1. A device error becomes an Exception carrying getErrorMessage's text, which
     * queries F11 once more.
     */
    private void validateFMStatus() throws Exception {
        if (fmPegas == null) {
            throw new Pegas06FMException(-10105);
        }
        try {
            String[] data = fmPegas.getVariable(getDeviceNumber(), "F11").split(";");
            if (data[1].equals("1")) {
                throw new Exception(this.messages.getString("errorMessage.mmc_not_ready")); //NOI18N
            } else if (data[2].equals("1")) {
                throw new Exception(this.messages.getString("errorMessage.prn_not_ready"));
            } else if (data[3].equals("1")) {
                throw new Exception(this.messages.getString("errorMessage.pc_not_ready"));
            }
        } catch (Pegas06FMException e ) {
            throw new Exception( this.getErrorMessage( e.getErrorCode() ));
        }
    }

    /**
     * Reads variables 121 to 125. Field 1 holds an integer rate, and (char)(0x40 + i) names its
     * slot, so i = 1 gives A and i = 5 gives E. Blank rates are skipped, and a rate that fails
     * parseInt is printed and skipped. A getVariable failure is outside the inner try, so it ends
     * the loop and propagates.
     */
    private void loadVatFromFM() throws Exception {
        if (fmPegas == null) {
            throw new Pegas06FMException(-10105);
        }

        // sadzby DPH A..E z premennych 121..125
        for (int i = 1; i < 6; i++) {
            String[] data = fmPegas.getVariable(getDeviceNumber(), "12" + i ).split(";");

            try {
                if ( !data[1].trim().equals("") ) {
                    int vat = Integer.parseInt(data[1]);
                    vatTable.put(vat, (char) (0x40 + i) + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isTrainingModeSupported() { return true; }

    /**
     * Joins E51 fields 1 and 2 with a space and parses them as ddMMyyyy HHmm, so the result has no
     * seconds. Any other layout throws a ParseException.
     */
    @Override
    public Date getTime() throws Exception {
        if (fmPegas == null) {
            throw new Pegas06FMException(-10105);
        }

        String[] data = fmPegas.getVariable(getDeviceNumber(), "E51").split(";");

        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy HHmm");

        return sdf.parse(data[1] + " " + data[2]);
    }

    @Override
    public boolean isRepeatedPrintFromJournalSupported() {
        return false;
    }

    @Override
    public void startDisplay() {
        this.clearDisplay("");
    }

    @Override
    public void stopDisplay() {
    }

    @Override
    public boolean isDayOpened() throws Exception {
        if (fmPegas == null) {
            throw new Pegas06FMException(-10105);
        }
        String[] value = fmPegas.getVariable(getDeviceNumber(), "F11").split(";");
        // These checks report the state straight from F11: field 5 "0" means the day is not
        // opened.
        if (value[5].equals("0")) {
            return false;
        }
        return true;
    }

    /**
     * F11 field 6 equal to 0 means training mode; getErrorMessage prints the same case as T1.
     */
    @Override
    public boolean isTrainingMode() throws Exception {
        if (fmPegas == null) {
            throw new Pegas06FMException(-10105);
        }
        String[] value = fmPegas.getVariable(getDeviceNumber(), "F11").split(";");
        if (value[6].equals("0")) {
            return true;
        }
        return false;
    }

    /**
     * Sets the exchange rate first, then parameter 2 to 1 for euro or 0 otherwise. If the rate
     * call fails, parameter 2 is left as it was.
     */
    @Override
    public long setEuro(sk.tallemex.math.Number exchangeRate, boolean isEuro) throws Exception {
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
            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }

    /**
     * Programs the device in a fixed order: a display command, the euro rate, parameters 0 to 6,
     * ICO, DIC, the fiscalization call with DKP, and payment types 1 to 4 and 16. A device error
     * stops the sequence at that call and returns its code, with the earlier settings already
     * sent.
     */
    @Override
    public long setGlobalParameters(GlobalParameterBean bean) throws Exception {
        if (fmPegas == null) {
            return -10105L;
        }

        try {
            fmPegas.printDisplay(getDeviceNumber(), 0, "~02~06~36", "");

            // kurz eura
            fmPegas.setEuroExchangeRate(getDeviceNumber(), bean.getEuroExchangeRate().doubleValue());

            // dph
            if (bean.isDph()) {
                // Parameter 0 is the inverse of isDph: 0 when isDph is true and 1 otherwise.
                fmPegas.setParameter(getDeviceNumber(), "Pegas006", 0, 0);
            } else {
                fmPegas.setParameter(getDeviceNumber(), "Pegas006", 0, 1);
            }

            // odkaz na minulu uzavierku
            fmPegas.setParameter(getDeviceNumber(), "Pegas006", 1, 0);

            // euro
            if (bean.isEuro()) {
                fmPegas.setParameter(getDeviceNumber(), "Pegas006", 2, 1);
            } else {
                fmPegas.setParameter(getDeviceNumber(), "Pegas006", 2, 0);
            }

            // text polozky
            fmPegas.setParameter(getDeviceNumber(), "Pegas006", 3, 0);
            // tvrde zaokruhlovanie
            fmPegas.setParameter(getDeviceNumber(), "Pegas006", 4, 1);
            // presnost cien
            fmPegas.setParameter(getDeviceNumber(), "Pegas006", 5, 0);
            fmPegas.setParameter(getDeviceNumber(), "Pegas006", 6, 0);

            // ico
            fmPegas.setICO(getDeviceNumber(), "Pegas006", bean.getIco());

            // dic
            if (bean.isDph()) {
                // With isDph set, the DIC slot gets getIcdph; otherwise it gets getDic.
                fmPegas.setDIC(getDeviceNumber(), "Pegas006", bean.getIcdph());
            } else {
                fmPegas.setDIC(getDeviceNumber(), "Pegas006", bean.getDic());
            }

            // dkp
            fmPegas.fiscalization(getDeviceNumber(), "Pegas006", bean.getDkp());

            // treba nastavit podporovane platidla
            fmPegas.setPaymentType(getDeviceNumber(), 1, 0.01, true);
            // Each type is registered with 0.01 and true. Type 16 is the id that closeParagon uses
            // for its zero payment when no payments are given.
            fmPegas.setPaymentType(getDeviceNumber(), 2, 0.01, true);
            fmPegas.setPaymentType(getDeviceNumber(), 3, 0.01, true);
            fmPegas.setPaymentType(getDeviceNumber(), 4, 0.01, true);
            fmPegas.setPaymentType(getDeviceNumber(), 16, 0.01, true);

            return FM_OK;
        } catch (Pegas06FMException e) {
            return e.getErrorCode();
        }
    }
}
