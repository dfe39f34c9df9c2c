package sk.tallemex.fm.sw.austria;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.Paragon;
import sk.tallemex.fm.sw.dao.PaymentType;
import sk.tallemex.fm.sw.hibernate.HibernateUtil;
import sk.tallemex.utils.Properties;

/**
 * Fiscal-machine interface for Austria.
 */
public class FMInterface
    extends sk.tallemex.fm.FMInterface
    implements SwFmInterface{

    final static public SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	protected Properties setup = new Properties();

	private String itemFormatSettingLong = "{CommodityName}-40.40s \n{UnitPrice}10s {Amount}9s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";
	private String itemFormatSettingShort = "{CommodityName}-20.20s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";

	private String itemFormatLong;
	private String itemFormatShort;

	protected FileOutputStream fosElj = null;      // journal file

	protected SerialDriver serial;

	protected Fm fm = null;   

	protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

	@Override
	public long initFM() throws Exception {

		try {
		    
		    //=============================================================
		    // try to initialize printer
		    //=============================================================
		    
		    if(!setup.getBooleanProperty("PrinterEmulation", false)){
                // In emulation mode serial stays null.
                serial = new SerialDriver( getPort(), getBaudRate(), false );
                serial.openPort();
		    }

            //=============================================================
  		    // print initialization text
            //=============================================================

		    print("========================================",false);
	        print(description());
		    print(getLocalizedString("initialization.time") + " " + sdf.format(new Date(System.currentTimeMillis())),false);
			print(getLocalizedString("initialization.printer"),false);

            //=============================================================
            // initialize database
            //=============================================================

		    HibernateUtil.shutdown();

			File f = new File("db_fm_at");
			// With no database file, the configuration is initialised once and shut down before
			// the regular open below.
			if(!f.exists()) {
				HibernateUtil.init("/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_at_hibernate_cfg.xml");
		        HibernateUtil.shutdown();
				print(getLocalizedString("initialization.create_database"),false);
			}

			HibernateUtil.open("/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_at_hibernate_cfg.xml");
			fm = Fm.getLastItem();

            PaymentType.getItems(fmPayments);

			print(getLocalizedString("initialization.database"),false);

			int fmState;
			String state = "";

			// check fm state
			switch(fmState = fm.getFmState()) {
				case 1:
					state = getLocalizedString("fm.state.fiscalized") + "[S" + fmState + "]";
					break;
				case 4:
					state = getLocalizedString("fm.state.paragon_opened") + "[S" + fmState + "]";
					print(getLocalizedString("initialization.fm_state") + " " + state, false);
					// rollback !!!
					fm.setFmState(2);
					fm.save();

					// store to journal
					Paragon journal = new Paragon();
					journal.setActionType(4);

					int ppc = fm.getZ1ParagonCount();
					// The record takes the next receipt number after the Z1 count, e.g. a count of
					// 12 gives 13.
					journal.setParagonNumber(ppc + 1);

					Timestamp paragonTime = new Timestamp( System.currentTimeMillis() );
					journal.setTime(paragonTime);

					int z1 = fm.getZ1ClosureCount();
					journal.setZ1(z1);

					int z2 = fm.getZ2ClosureCount();
					journal.setZ2(z2);

					journal.save();
					print(getLocalizedString("initialization.rollback_paragon"),false);

					// fmState is not reassigned, so the bracketed tag still shows the state read
					// at start, e.g. "[S4]".
					state = getLocalizedString("fm.state.day_opened") + "[S" + fmState + "]";

					break;
				case 8:
					state = getLocalizedString("fm.state.internal_doc_opened") + "[S" + fmState + "]";
					print(getLocalizedString("initialization.fm_state") + " " + state,false);
					// rollback !!!
					fm.setFmState(2);
					fm.save();
					print(getLocalizedString("initialization.rollback_internal_doc"),false);
					state = getLocalizedString("fm.state.day_opened") + "[S" + fmState + "]";
					break;
				case 2:
					state = getLocalizedString("fm.state.day_opened") + "[S" + fmState + "]";
					break;
				case 0:
					state = getLocalizedString("fm.state.not_initialized") + "[S" + fmState + "]";
					break;
			}

			// States without a case leave the text empty.
			print(getLocalizedString("initialization.fm_state") + " " + state,false);

			if(fm.isTraining()) {
				print(getLocalizedString("initialization.training_mode"),false);
			}

			print("========================================",false);

			cutParagon(false);

			loadVatFromFM();

			//=============================================================
			// create item format
			//=============================================================

			System.out.println("FM initialization ...");

			itemFormatLong = itemFormatSettingLong;
			// Literal percent signs are doubled before the placeholders are swapped in, so they
			// print as text; doing it afterwards would also double the "%" of every inserted
			// specifier.
			itemFormatLong = itemFormatLong.replace("%", "%%");
			// Each placeholder becomes a positional argument index, so formatting calls must pass
			// the eight values in this order. For example "{CommodityName}-20.20s" turns into
			// "%2$-20.20s".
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

            //=============================================================
            // open electronic journal (if possible)
            //=============================================================

			File journalDir = new File("fm.journal");
			if (!journalDir.exists()) {
				journalDir.mkdirs();
			}

			// This local format shadows the class-wide one and yields one journal file per
			// calendar day.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String journalFileName = sdf.format(new Date(System.currentTimeMillis())) + ".elj";
			
			try {
	            // Append mode lets restarts on the same day add to that day's journal.
	            fosElj = new FileOutputStream(new File(journalDir, journalFileName), true); 
			}
			catch (Exception e) {
				// A journal that cannot be opened leaves fosElj null, and initialisation still
				// returns 0.
				e.printStackTrace();
			}
			

	        return 0;
		}
		catch (PrinterException pe) {
		    return 48;
		}
	}
}
