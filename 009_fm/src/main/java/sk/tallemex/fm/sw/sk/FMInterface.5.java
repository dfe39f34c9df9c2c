package sk.tallemex.fm.sw.sk;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import sk.tallemex.fm.FMInterface289;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.Paragon;
import sk.tallemex.fm.sw.dao.PaymentType;
import sk.tallemex.fm.sw.hibernate.HibernateUtil;
import sk.tallemex.utils.Properties;

public class FMInterface extends sk.tallemex.fm.FMInterface  implements SwFmInterface, FMInterface289
{
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    protected Properties setup = new Properties();

    private String itemFormatSettingLong = "{CommodityName}-40.40s \n{UnitPrice}10s {Amount}9s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";
    private String itemFormatSettingShort = "{CommodityName}-20.20s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";

    private String itemFormatLong;
    private String itemFormatShort;

    protected FileOutputStream fosElj = null;

    private SerialDriver serial;

    protected Fm fm = null;
    protected Map<Long, PaymentType> fmPayments = new HashMap<>();

    /**
     * Otvorenie komunikacneho portu, databazy FM a suboru elektronickeho zurnalu.
     * Rozpracovany paragon alebo interny doklad sa zrusi.
     *
     * @throws Exception
     */
    @Override
    public long initFM() throws Exception
    {
        try {
        	
        	// In emulation no serial port is opened and serial stays null.
        	boolean emulation = setup.getBooleanProperty("PrinterEmulation", false);
        	
        	if(!emulation) {
        		serial = new SerialDriver(getPort(), getBaudRate(), false);
        		serial.openPort();
        	}
        	
            print("========================================", false);
            print(description());
            print(getLocalizedString("initialization.time") + " " + sdf.format(new java.util.Date(System.currentTimeMillis())), false);
            print(getLocalizedString("initialization.printer"), false);

  
            // Any session left from an earlier initialization is closed first. A missing database
            // file is created by a separate init/shutdown pass before the normal open.
            HibernateUtil.shutdown();
            File db = new File(getDatabaseFileName());
            if (!db.exists()) {
                HibernateUtil.init(getDbConfigName());
                HibernateUtil.shutdown();
                print(getLocalizedString("initialization.create_database"), false);
            }
            
            HibernateUtil.open(getDbConfigName());
            fm = Fm.getLastItem();
            PaymentType.getItems(fmPayments);
            print(getLocalizedString("initialization.database"), false);

            String state = "";
            // Only codes 0, 1, 2, 4 and 8 are recognised. Any other value leaves the printed state
            // empty.
            int s = fm.getFmState();
            switch (s)
            {
                case 0:
                    state = getLocalizedString("fm.state.not_initialized") + "[S" + s + "]";
                    break;
                case 1:
                    state = getLocalizedString("fm.state.fiscalized") + "[S" + s + "]";
                    break;
                case 2:
                    state = getLocalizedString("fm.state.day_opened") + "[S" + s + "]";
                    break;
                case 4:
                    // an open paragon is cancelled and the day goes back to opened
                    state = getLocalizedString("fm.state.paragon_opened")+ "[S" + s + "]";
                    print(getLocalizedString("initialization.fm_state") + " " + state, false);
                    // An interrupted paragon is rolled back to the opened-day state. A journal
                    // record with action type 4 takes the next paragon number and the current
                    // Z1/Z2 closure counters.
                    fm.setFmState(2);
                    fm.save();
                    Paragon journal = new Paragon();
                    journal.setActionType(4);
                    journal.setParagonNumber(fm.getZ1ParagonCount()+1);
                    journal.setTime(new Timestamp(System.currentTimeMillis()));
                    journal.setZ1(fm.getZ1ClosureCount());
                    journal.setZ2(fm.getZ2ClosureCount());
                    journal.save();
                    print(getLocalizedString("initialization.rollback_paragon"), false);
                    // The suffix still shows the original state code, e.g. "[S4]", although the
                    // stored state is now 2.
                    state = getLocalizedString("fm.state.day_opened") + "[S" + s + "]";
                    break;
                case 8:
                    // an open internal document is dropped and the day goes back to opened
                    state = getLocalizedString("fm.state.internal_doc_opened") + "[S" + s + "]";
                    print(getLocalizedString("initialization.fm_state") + " " + state, false);
                    fm.setFmState(2);
                    fm.save();
                    print(getLocalizedString("initialization.rollback_internal_doc"), false);
                    state = getLocalizedString("fm.state.day_opened") + "[S" + s + "]";
                    break;
                default:
                    break;
            }
            print(getLocalizedString("initialization.fm_state") + " " + state, false);
            if (fm.isTraining()) {
            	print(getLocalizedString("initialization.training_mode"), false);
            }
            print("========================================", false);

            cutParagon(false);
            
            loadVatFromFM();
                   
            System.out.println("FM initialization ...");
            // item format placeholders are turned into positional format arguments
            itemFormatLong = itemFormatSettingLong;
            // Percent signs are escaped before any placeholder is substituted, so a literal % in
            // the setting is not read by String.format as a conversion. Done afterwards, it would
            // also double the inserted "%n$" markers.
            itemFormatLong = itemFormatLong.replace("%", "%%");
            // Each placeholder becomes an explicit argument index, so the setting may list fields
            // in any order. For example, "{TotalPrice}11.2f" becomes "%6$11.2f".
            itemFormatLong = itemFormatLong.replace("{CommodityCode}", "%1$");
            itemFormatLong = itemFormatLong.replace("{CommodityName}", "%2$");
            itemFormatLong = itemFormatLong.replace("{StockPrice}", "%3$");
            itemFormatLong = itemFormatLong.replace("{UnitPrice}", "%4$");
            itemFormatLong = itemFormatLong.replace("{Amount}", "%5$");
            itemFormatLong = itemFormatLong.replace("{TotalPrice}", "%6$");
            itemFormatLong = itemFormatLong.replace("{Vat}", "%7$");
            itemFormatLong = itemFormatLong.replace("{Unit}", "%8$");
            System.out.println("Long format: " + itemFormatLong);

            itemFormatShort = itemFormatSettingShort;
            itemFormatShort = itemFormatShort.replace("%", "%%");
            itemFormatShort = itemFormatShort.replace("{CommodityCode}", "%1$");
            itemFormatShort = itemFormatShort.replace("{CommodityName}", "%2$");
            itemFormatShort = itemFormatShort.replace("{StockPrice}", "%3$");
            itemFormatShort = itemFormatShort.replace("{UnitPrice}", "%4$");
            itemFormatShort = itemFormatShort.replace("{Amount}", "%5$");
            itemFormatShort = itemFormatShort.replace("{TotalPrice}", "%6$");
            itemFormatShort = itemFormatShort.replace("{Vat}", "%7$");
            itemFormatShort = itemFormatShort.replace("{Unit}", "%8$");
            System.out.println("Short format: " + itemFormatShort);
            File f = new File("fm.journal");
            if (!f.exists()) {
                f.mkdirs();
            }
            // This local pattern hides the static sdf, so each day gets its own journal file named
            // by the date digits plus ".elj".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String fName = sdf.format(new java.util.Date(System.currentTimeMillis())) + ".elj";
            try {
                // The file is opened in append mode, so restarts on the same day extend one
                // journal. If opening fails, fosElj stays null and initialization still returns 0.
                fosElj = new FileOutputStream(new File(f, fName), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
		} catch (PrinterException e) {
			// Only printer errors map to this return code. Other exceptions propagate to the
			// caller.
			return 0x30;
		}
    }
	
}
