package sk.tallemex.fm.sw.cz;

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

public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	protected Properties setup = new Properties();
    private String itemFormatSettingLong = "{CommodityName}-40.40s \n"
    									+ "{UnitPrice}10s {Amount}9s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";
    							
    private String itemFormatSettingShort = "{CommodityName}-20.20s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";
    
	private String itemFormatLong = null;
	private String itemFormatShort = null;
	
	protected FileOutputStream fosElj = null;

	protected SerialDriver serial;

	// fm zaznam
	protected Fm fm = null;
	// Pole moznych typov platby
	protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();
	
	@Override
	public long initFM() throws Exception {
		try {
			// In emulation no port is opened and serial stays null.
			if (!setup.getBooleanProperty("PrinterEmulation", false)) {
				serial = new SerialDriver(getPort(), getBaudRate(), false);
				serial.openPort();
			}

			print("========================================", false);
			print(description());
			print(getLocalizedString("initialization.time") + " " + sdf.format(new Date(System.currentTimeMillis())), false);
			print(getLocalizedString("initialization.printer"), false);
			
			// Any open session is shut first; when the db_fm_cz file is absent, init runs once and
			// is shut before the database is opened.
			HibernateUtil.shutdown();
			File db = new File("db_fm_cz");
			if (!db.exists()) {
				HibernateUtil.init("/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_cz_hibernate_cfg.xml");
				HibernateUtil.shutdown();
				
				print(getLocalizedString("initialization.create_database"), false);
			}
			
			HibernateUtil.open("/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_cz_hibernate_cfg.xml");
			
			fm = Fm.getLastItem();

			PaymentType.getItems(fmPayments);

			print(getLocalizedString("initialization.database"), false);
			
			// In case of error rollback:
			String state = "";
			int s = fm.getFmState();
			switch (s) {
				// States not listed here leave the label empty and need no rollback.
				case 0:
					state = getLocalizedString("fm.state.not_initialized") + "[S" + s + "]";
					break;
				case 1:
					state = getLocalizedString("fm.state.fiscalized") + "[S" + s + "]";
					break;
				case 2:
					state = getLocalizedString("fm.state.day_opened") + "[S" + s + "]";
					break;
				case 8:
					state = getLocalizedString("fm.state.internal_doc_opened") + "[S" + s + "]";
					print(getLocalizedString("initialization.fm_state") + " " + state, false);

					fm.setFmState(2);
					fm.save();

					print(getLocalizedString("initialization.rollback_internal_doc"), false);
				
					state = getLocalizedString("fm.state.day_opened") + "[S" + s + "]";
					break;
				case 4:
					state = getLocalizedString("fm.state.paragon_opened") + "[S" + s + "]";
					print(getLocalizedString("initialization.fm_state") + " " + state, false);

					fm.setFmState(2);
					fm.save();
					// vytvori rollback paragonu
					Paragon journal = new Paragon();
					journal.setActionType(4);
					journal.setParagonNumber(fm.getZ1ParagonCount() + 1);
					journal.setTime(new Timestamp(System.currentTimeMillis()));
					journal.setZ1(fm.getZ1ClosureCount());
					journal.setZ2(fm.getZ2ClosureCount());
					journal.save();

					print(getLocalizedString("initialization.rollback_paragon"), false);
				
					state = getLocalizedString("fm.state.day_opened") + "[S" + s + "]";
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
			itemFormatLong = itemFormatSettingLong;
			// Literal percent signs are doubled before any placeholder is swapped in, so they
			// print as text; running this after the swaps would also double the "%" the swaps
			// insert.
			itemFormatLong = itemFormatLong.replace("%", "%%");
			// Each {Name} becomes a positional format index, e.g. "{CommodityName}-40.40s" turns
			// into "%2$-40.40s": argument 2, left-aligned, padded and cut to 40 characters.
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
			if(!f.exists()) {
				f.mkdirs();
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String fName = sdf.format(new Date(System.currentTimeMillis())) + ".elj";
			try {
				// One journal per day, named yyyyMMdd.elj and opened for appending; if opening
				// fails, fosElj stays null and initialization still succeeds.
				fosElj = new FileOutputStream(new File(f, fName), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
		catch (PrinterException e) {
			return 48;
		}
	}

}
