package sk.tallemex.fm.sw.sk.experimental;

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

public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {

	/** Date format */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	/** Definition of output formats */
	private String itemFormatSettingLong = "{CommodityName}-40.40s \n{UnitPrice}10s {Amount}9s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";
	private String itemFormatSettingShort = "{CommodityName}-20.20s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";

	/** Formats filled from parametrized values */
	private String itemFormatLong;
	private String itemFormatShort;

	/* ELJ out put stream */
	protected FileOutputStream fosElj = null;

	/* Working entity */
	protected Fm fm = null;

	/* Payment types */
	protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

	/**
	 * This method should initialize all relevant resources and prepare them to the
	 * operation. Resource can be jdbc connector to database, any kind of file,
	 * etc... If everything is OK, this method should return 0, otherwise any other
	 * number, depending on error.
	 * 
	 * You also should print some readable text to the any kind of text output to
	 * inform user about fiscal memory initialization process.
	 */
	@Override
	public long initFM() throws Exception {
		try {
			print("\u001b!\u0001");

			print("========================================", false);
			print(description());

			print(getLocalizedString("initialization.time") + " " + sdf.format(new Date(System.currentTimeMillis())),
					false);
			print(getLocalizedString("initialization.printer"), false);

			// shutdown if database connector is running
			HibernateUtil.shutdown();

			// Test if database file exists
			File db = new File(getDatabaseFileName());
			if (!db.exists()) {
				// Intialize database connector it is for the first time
				HibernateUtil.init(getDbConfigName());
				HibernateUtil.shutdown();
				print(getLocalizedString("initialization.create_database"), false);
			}

			HibernateUtil.open(getDbConfigName());

			// Read last FM row and store it to the attribute
			fm = Fm.getLastItem();

			// Read payments
			PaymentType.getItems(fmPayments);

			print(getLocalizedString("initialization.database"), false);
			String state = "";
			int stateCode;
			switch (stateCode = fm.getFmState()) {
			case 0:
				state = getLocalizedString("fm.state.not_initialized") + "[S" + stateCode + "]";
				break;
			case 1:
				state = getLocalizedString("fm.state.fiscalized") + "[S" + stateCode + "]";
				break;
			case 2:
				state = getLocalizedString("fm.state.day_opened") + "[S" + stateCode + "]";
				break;
			case 4: {
				state = getLocalizedString("fm.state.paragon_opened") + "[S" + stateCode + "]";
				print(getLocalizedString("initialization.fm_state") + " " + state, false);
				// Close paragon as rollbacked and set state to day opened
				fm.setFmState(2);
				fm.save();
				Paragon journal = new Paragon();
				// Storno paragon
				journal.setActionType(4);
				journal.setParagonNumber(fm.getZ1ParagonCount() + 1);
				journal.setTime(new Timestamp(System.currentTimeMillis()));
				journal.setZ1(fm.getZ1ClosureCount());
				journal.setZ2(fm.getZ2ClosureCount());
				journal.save();
				print(getLocalizedString("initialization.rollback_paragon"), false);
				state = getLocalizedString("fm.state.day_opened") + "[S" + stateCode + "]";
				break;
			}
			case 8: {
				state = getLocalizedString("fm.state.internal_doc_opened") + "[S" + stateCode + "]";
				print(getLocalizedString("initialization.fm_state") + " " + state, false);
				// Close internal document as rollbacked and set state to day opened
				fm.setFmState(2);
				fm.save();
				print(getLocalizedString("initialization.rollback_internal_doc"), false);
				state = getLocalizedString("fm.state.day_opened") + "[S" + stateCode + "]";
				break;
			}
			default:
				break;
			}
			print(getLocalizedString("initialization.fm_state") + " " + state, false);
			if (fm.isTraining()) {
				print(getLocalizedString("initialization.training_mode"), false);
			}

			print("========================================", false);
			cutParagon(false);

			// Load VAT from FM
			loadVatFromFM();

			System.out.println("FM initialization ...");
			itemFormatLong = itemFormatSettingLong;
			itemFormatLong = itemFormatLong.replace("%", "%%");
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

			// Open the daily ELJ file for appending
			File f = new File("fm.journal");
			if (!f.exists()) {
				f.mkdirs();
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String fName = sdf.format(new Date(System.currentTimeMillis())) + ".elj";
			try {
				fosElj = new FileOutputStream(new File(f, fName), true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return 0;
		} catch (PrinterException p) {
			return 0x30;
		}
	}

}
