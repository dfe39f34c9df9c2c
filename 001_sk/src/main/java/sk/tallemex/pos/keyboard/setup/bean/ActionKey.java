/*
 * Builds two static tables once, when the class is first initialised, and pairs them with a
 * per-instance wrapper around one setup key. The ordered id list decides which action ids are
 * offered and in what sequence. The map turns an id into a four-slot record: the id again, a long
 * label that often ends with a parenthesised key hint, a short caption, and a Keyboard colour
 * constant. Most text comes from Localization at initialisation time, so labels keep the wording
 * of the locale active then. Instance state is only the wrapped key; getActions and getData read
 * the shared tables without touching it.
 */
package sk.tallemex.pos.keyboard.setup.bean;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localization.Localization;

import sk.tallemex.pos.keyboard.ui.Keyboard;

/**
 * Setup-side view of one keyboard key. Every property getter and setter forwards to the wrapped
 * sk.tallemex.pos.keyboard.setup.ActionKey, and the fixed catalogue of assignable actions is shared by
 * all instances.
 */
public class ActionKey {

    /**
     * Ordered catalogue of offered action ids, kept in insertion order rather than numeric order,
     * so 10079 comes first and 10011 last. It is one static list for the whole class, filled once
     * by the initialiser below.
     */
    private static List<Integer> actions = new ArrayList<Integer>();

    /**
     * Maps an action id to its record: index 0 repeats the id, index 1 is the long label, index 2
     * the short caption and index 3 a Keyboard colour constant. A lookup for an id that was never
     * put yields null from HashMap.get.
     */
    private static Map<Integer, Object[]> data = new HashMap<Integer, Object[]>();

    /**
     * The setup key whose properties every instance method reads or writes; this class keeps no
     * copies of those values.
     */
    private sk.tallemex.pos.keyboard.setup.ActionKey key;

    static {
	// Ids are appended in groups, and the records in data are put separately further down. Adding
	// an action therefore needs both an add here and a matching put below, or getData will return
	// null for it.
	actions.add(10079);

	// The 11000 to 11009 block holds the digit keys 0 to 9, per their data records, followed by
	// the point, slash, backspace and the Tab, Caps, Shift and space character keys.
	actions.add(11000);
	actions.add(11001);
	actions.add(11002);
	actions.add(11003);
	actions.add(11004);
	actions.add(11005);
	actions.add(11006);
	actions.add(11007);
	actions.add(11008);
	actions.add(11009);
	actions.add(11011);
	actions.add(11012);
	actions.add(11100);
	actions.add(11269);
	actions.add(11271);
	actions.add(11273);
	actions.add(11275);

	// Cursor and paging ids, 12000 to 12005, form their own block.
	actions.add(12000);
	actions.add(12001);
	actions.add(12002);
	actions.add(12003);
	actions.add(12004);
	actions.add(12005);

	// Operation ids follow. Several six-digit ids such as 100009 and 100008 sit among the
	// five-digit ones, and getActions returns this insertion order, not numeric order.
	actions.add(10095);
	actions.add(100009);
	actions.add(10000);
	actions.add(10001);
	actions.add(10002);
	actions.add(10003);
	actions.add(10004);
	actions.add(10005);
	actions.add(10006);
	actions.add(10007);
	actions.add(10008);
	actions.add(10009);
	actions.add(10010);
	actions.add(10012);
	actions.add(10013);
	actions.add(10014);
	actions.add(10015);
	actions.add(10016);
	actions.add(10017);
	actions.add(10018);
	actions.add(10019);
	actions.add(10020);
	actions.add(10021);
	actions.add(10022);
	actions.add(10023);
	actions.add(10024);
	actions.add(10025);
	actions.add(10026);
	actions.add(10027);
	actions.add(10088);
	actions.add(10029);
	actions.add(10030);
	actions.add(10033);
	actions.add(10034);
	actions.add(10035);
	actions.add(10036);
	actions.add(10038);
	actions.add(10039);
	actions.add(10040);
	actions.add(10041);
	actions.add(10042);
	actions.add(10096);
	actions.add(10086);
	actions.add(10087);
	actions.add(10043);
	actions.add(10044);
	actions.add(10045);
	actions.add(10046);
	actions.add(10047);
	actions.add(10048);
	actions.add(10049);
	actions.add(10050);
	actions.add(10051);
	actions.add(10053);
	actions.add(10054);
	actions.add(10055);
	actions.add(10056);
	actions.add(10084);
	actions.add(10085);
	actions.add(10090);
	actions.add(10093);
	actions.add(10091);
	actions.add(10092);
	actions.add(10058);
	actions.add(10059);
	actions.add(10060);
	actions.add(10061);
	actions.add(10062);
	actions.add(10063);
	actions.add(10064);
	actions.add(10065);
	actions.add(10066);
	actions.add(10067);
	actions.add(10068);
	actions.add(10069);
	actions.add(10071);
	actions.add(10073);
	actions.add(100008);
	actions.add(10074);
	actions.add(10082);
	actions.add(10076);
	actions.add(10070);
	actions.add(10081);
	actions.add(100014);
	actions.add(100012);
	actions.add(100016);
	actions.add(100015);
	actions.add(10094);
	actions.add(10100);
	actions.add(10101);
	actions.add(10102);
	actions.add(10103);
	actions.add(10104);
	actions.add(10200);
	actions.add(10201);
	actions.add(10202);
	actions.add(10203);
	actions.add(10204);
	actions.add(10205);
	actions.add(10206);
	actions.add(10207);
	actions.add(10208);
	actions.add(10209);
	actions.add(100010);
	actions.add(10075);
	// Range loops append contiguous blocks with an exclusive upper bound, so this one adds 20001
	// to 20005, five ids.
	for (int i = 1; i < 6; i++)
	    actions.add(20000 + i);
	// Adds 30001 through 30199, 199 ids; the matching data loop further down uses the same bounds.
	for (int i = 1; i < 200; i++)
	    actions.add(30000 + i);
	// Adds 40001 to 40009, nine ids.
	for (int i = 1; i < 10; i++)
	    actions.add(40000 + i);
	// Adds 60001 to 60007, seven ids.
	for (int i = 1; i < 8; i++)
	    actions.add(60000 + i);
	// Adds 70001 to 70009, nine ids.
	for (int i = 1; i < 10; i++)
	    actions.add(70000 + i);
	// This block alone starts at 0, so it adds 80000 to 80120, 121 ids.
	for (int i = 0; i < 121; i++)
	    actions.add(80000 + i);
	// Adds 50001 to 50010 after the 80000 block, so these ids come later in the list than their
	// numbers suggest.
	for (int i = 1; i < 11; i++)
	    actions.add(50000 + i);
	// 10011 is appended last, after every range block.
	actions.add(10011);

	// Each put from here on builds the record for one id. The first array element repeats the map
	// key, so when an entry is edited the two must stay equal.
	data.put(10079, new Object[] { 10079, "00", "00",
		Keyboard.NUMBER_COLOR });
	data.put(11000, new Object[] { 11000, "0 (NUM0)", "0",
		Keyboard.NUMBER_COLOR });
	data.put(11001, new Object[] { 11001, "1 (NUM1)", "1",
		Keyboard.NUMBER_COLOR });
	data.put(11002, new Object[] { 11002, "2 (NUM2)", "2",
		Keyboard.NUMBER_COLOR });
	data.put(11003, new Object[] { 11003, "3 (NUM3)", "3",
		Keyboard.NUMBER_COLOR });
	data.put(11004, new Object[] { 11004, "4 (NUM4)", "4",
		Keyboard.NUMBER_COLOR });
	data.put(11005, new Object[] { 11005, "5 (NUM5)", "5",
		Keyboard.NUMBER_COLOR });
	data.put(11006, new Object[] { 11006, "6 (NUM6)", "6",
		Keyboard.NUMBER_COLOR });
	data.put(11007, new Object[] { 11007, "7 (NUM7)", "7",
		Keyboard.NUMBER_COLOR });
	data.put(11008, new Object[] { 11008, "8 (NUM8)", "8",
		Keyboard.NUMBER_COLOR });
	data.put(11009, new Object[] { 11009, "9 (NUM9)", "9",
		Keyboard.NUMBER_COLOR });
	data.put(11011, new Object[] { 11011, ". (NUM.)", ".",
		Keyboard.NUMBER_OPERATION_COLOR });
	data.put(11012, new Object[] { 11012, "/ (NUM/)", "/",
		Keyboard.NUMBER_OPERATION_COLOR });
	// Localized entries call Localization.getString for both the label and the caption. The long
	// label appends a parenthesised hint to the same text, for example the backspace caption plus
	// " (BS)".
	data.put(
		11100,
		new Object[] {
			11100,
			Localization.getString("key.backspace") + " (BS)",
			Localization.getString("key.backspace"),
			Keyboard.OTHER_OPERATION_COLOR });
	data.put(11269, new Object[] { 11269, "Tab (TAB)", "Tab",
		Keyboard.OTHER_CHARACTER_COLOR });
	data.put(11271, new Object[] { 11271, "Caps (CapsLock)", "Caps",
		Keyboard.OTHER_CHARACTER_COLOR });
	data.put(11273, new Object[] { 11273, "Shift (Shift)", "Shift",
		Keyboard.OTHER_CHARACTER_COLOR });
	data.put(11275, new Object[] { 11275, "space (SPACE)", " ",
		Keyboard.OTHER_CHARACTER_COLOR });

	data.put(
		12000,
		new Object[] { 12000, Localization.getString("key.up") + " (KU)",
			Localization.getString("key.up"), Keyboard.CURSOR_COLOR });
	data.put(12001, new Object[] { 12001,
		Localization.getString("key.down") + " (KD)",
		Localization.getString("key.down"), Keyboard.CURSOR_COLOR });
	data.put(12002, new Object[] { 12002,
		Localization.getString("key.left") + " (KL)",
		Localization.getString("key.left"), Keyboard.CURSOR_COLOR });
	data.put(12003, new Object[] { 12003,
		Localization.getString("key.right") + " (KR)",
		Localization.getString("key.right"), Keyboard.CURSOR_COLOR });
	data.put(
		12004,
		new Object[] { 12004,
			Localization.getString("key.page_up") + " (KR)",
			Localization.getString("key.page_up"), Keyboard.CURSOR_COLOR });
	data.put(
		12005,
		new Object[] { 12005,
			Localization.getString("key.page_down") + " (KL)",
			Localization.getString("key.page_down"),
			Keyboard.CURSOR_COLOR });

	data.put(
		10095,
		new Object[] { 10095,
			Localization.getString("key.open_day") + " (sESC)",
			Localization.getString("key.open_day"), Keyboard.OTHER_COLOR });
	// Some entries, such as 100009, put the same localized text in both slots and add no hint
	// suffix.
	data.put(100009, new Object[] { 100009,
		Localization.getString("key.refund_asset"),
		Localization.getString("key.refund_asset"), Keyboard.OTHER_COLOR });
	data.put(10000,
		new Object[] { 10000, Localization.getString("key.exit")
			+ " (sESC)", Localization.getString("key.exit"),
			Keyboard.OTHER_OPERATION_COLOR });
	// Entries like this one use fixed text in both slots instead of a Localization call, so their
	// labels stay the same whatever the locale.
	data.put(10001, new Object[] { 10001, "PLU (ENTER)", "PLU",
		Keyboard.OTHER_COLOR });
	data.put(10002, new Object[] { 10002, "EAN (cENTER)", "EAN",
		Keyboard.OTHER_COLOR });
	data.put(10003, new Object[] { 10003, "X (NUM*)", "X",
		Keyboard.NUMBER_OPERATION_COLOR });
	data.put(10004,
		new Object[] { 10004, Localization.getString("key.repeat")
			+ " (NUM+)", Localization.getString("key.repeat"),
			Keyboard.OTHER_COLOR });
	data.put(
		10005,
		new Object[] { 10005,
			Localization.getString("key.return_container")
				+ " (cF11)",
			Localization.getString("key.return_container"),
			Keyboard.OTHER_COLOR });
	data.put(10006, new Object[] { 10006, "CLR (DEL)", "CLR",
		Keyboard.OTHER_COLOR });
	data.put(10007,
		new Object[] { 10007, Localization.getString("key.price")
			+ " (F10)", Localization.getString("key.price"),
			Keyboard.OTHER_COLOR });
	data.put(
		10008,
		new Object[] { 10008,
			Localization.getString("key.subtotal") + " (SPACE)",
			Localization.getString("key.subtotal"),
			Keyboard.OTHER_OPERATION_COLOR });
	data.put(
		10009,
		new Object[] { 10009,
			Localization.getString("key.commodity_absolute_discount")
				+ " (F8)",
			Localization.getString("key.commodity_absolute_discount"),
			Keyboard.OTHER_OPERATION_COLOR });
	data.put(
		10010,
		new Object[] { 10010,
			Localization.getString("key.subtotal_absolute_discount")
				+ " (cF8)",
			Localization.getString("key.subtotal_absolute_discount"),
			Keyboard.OTHER_OPERATION_COLOR });
	data.put(10012,
		new Object[] { 10012, Localization.getString("key.message")
			+ " (F4)", Localization.getString("key.message"),
			Keyboard.MESSAGE_COLOR });
	data.put(10013,
		new Object[] { 10013, Localization.getString("key.cash")
			+ " (PGDN)", Localization.getString("key.cash"),
			Keyboard.MEDIA_COLOR });
	data.put(10014, new Object[] { 10014, "No Sale 1 (F6)", "No Sale",
		Keyboard.OTHER_OPERATION_COLOR });
	data.put(10015, new Object[] { 10015, "No Sale 2 (cF6)", "No Sale",
		Keyboard.OTHER_OPERATION_COLOR });
	data.put(
		10016,
		new Object[] { 10016,
			Localization.getString("key.received_on_account")
				+ " (F5)",
			Localization.getString("key.received_on_account"),
			Keyboard.OTHER_OPERATION_COLOR });
	data.put(10017, new Object[] { 10017,
		Localization.getString("key.paid_out") + " (cF5)",
		Localization.getString("key.paid_out"),
		Keyboard.OTHER_OPERATION_COLOR });
	data.put(10018, new Object[] { 10018, "Show price (cF10)",
		"Show price", Keyboard.OTHER_OPERATION_COLOR });
	data.put(10019, new Object[] { 10019, "Store / Restore (F7)",
		"Store / Restore", Keyboard.OTHER_OPERATION_COLOR });
	data.put(10020,
		new Object[] { 10020, Localization.getString("key.total_void")
			+ " (cF12)", Localization.getString("key.total_void"),
			Keyboard.OTHER_OPERATION_COLOR });
	data.put(10021,
		new Object[] { 10021, Localization.getString("key.refund")
			+ " (F11)", Localization.getString("key.refund"),
			Keyboard.OTHER_COLOR });
	data.put(10022,
		new Object[] { 10022, Localization.getString("key.void")
			+ " (F12)", Localization.getString("key.void"),
			Keyboard.OTHER_COLOR });
	data.put(
		10023,
		new Object[] { 10023,
			Localization.getString("key.correction") + " (NUM-)",
			Localization.getString("key.correction"),
			Keyboard.OTHER_COLOR });
	data.put(10024, new Object[] { 10024, "ID (TAB)", "ID",
		Keyboard.OTHER_COLOR });
	data.put(10025,
		new Object[] { 10025, Localization.getString("key.desk")
			+ " (F11)", Localization.getString("key.desk"),
			Keyboard.OTHER_COLOR });
	data.put(
		10026,
		new Object[] { 10026,
			Localization.getString("key.store_desk")
				+ " (cF11)",
			Localization.getString("key.store_desk"),
			Keyboard.OTHER_COLOR });
	data.put(
		10027,
		new Object[] { 10027,
			Localization.getString("key.split_paragon") + " (F9)",
			Localization.getString("key.split_paragon"),
			Keyboard.OTHER_COLOR });
	data.put(10088, new Object[] { 10088,
		Localization.getString("key.concatenation_paragon"),
		Localization.getString("key.concatenation_paragon"),
		Keyboard.OTHER_COLOR });
	data.put(
		10029,
		new Object[] { 10029,
			Localization.getString("key.training_or_sale")
				+ " (cT)",
			Localization.getString("key.training_or_sale"),
			Keyboard.OTHER_OPERATION_COLOR });
	data.put(10030,
		new Object[] { 10030, Localization.getString("key.programmer_mode")
			+ " (cP)", Localization.getString("key.programmer_mode"),
			Keyboard.OTHER_OPERATION_COLOR });
	// Report records named Z, including the copy reports 10084 and 10085, use JOURNAL_Z_COLOR, and
	// those named X use JOURNAL_X_COLOR. The colour slot is the only field in the record that
	// tells the two kinds apart.
	data.put(
		10033,
		new Object[] { 10033,
			Localization.getString("key.report.teller.Z1") + " (asO)",
			Localization.getString("key.report.teller.Z1"),
			Keyboard.JOURNAL_Z_COLOR });
	data.put(
		10034,
		new Object[] { 10034,
			Localization.getString("key.report.teller.Z2") + " (asP)",
			Localization.getString("key.report.teller.Z2"),
			Keyboard.JOURNAL_Z_COLOR });
	data.put(
		10035,
		new Object[] { 10035,
			Localization.getString("key.report.teller.X1") + " (asU)",
			Localization.getString("key.report.teller.X1"),
			Keyboard.JOURNAL_X_COLOR });
	data.put(
		10036,
		new Object[] { 10036,
			Localization.getString("key.report.teller.X2") + " (asI)",
			Localization.getString("key.report.teller.X2"),
			Keyboard.JOURNAL_X_COLOR });
	data.put(
		10038,
		new Object[] { 10038,
			Localization.getString("key.report.plu.Z1") + " (asD)",
			Localization.getString("key.report.plu.Z1"),
			Keyboard.JOURNAL_Z_COLOR });
	data.put(
		10039,
		new Object[] { 10039,
			Localization.getString("key.report.plu.Z2") + " (asF)",
			Localization.getString("key.report.plu.Z2"),
			Keyboard.JOURNAL_Z_COLOR });
	data.put(
		10040,
		new Object[] { 10040,
			Localization.getString("key.report.plu.X1") + " (asA)",
			Localization.getString("key.report.plu.X1"),
			Keyboard.JOURNAL_X_COLOR });
	data.put(
		10041,
		new Object[] { 10041,
			Localization.getString("key.report.plu.X2") + " (asS)",
			Localization.getString("key.report.plu.X2"),
			Keyboard.JOURNAL_X_COLOR });
	data.put(
		10042,
		new Object[] { 10042,
			Localization.getString("key.report.plu.with_selection")
				+ " (asG)",
			Localization.getString("key.report.plu.with_selection"),
			Keyboard.JOURNAL_X_COLOR });
	data.put(
		10096,
		new Object[] { 10096,
			Localization.getString("key.report.plu.for_teller")
				+ " (as2)",
			Localization.getString("key.report.plu.for_teller"),
			Keyboard.JOURNAL_X_COLOR });
	data.put(10086, new Object[] { 10086,
		Localization.getString("key.report.category.with_selection"),
		Localization.getString("key.report.category.with_selection"),
		Keyboard.JOURNAL_X_COLOR });
	data.put(10087, new Object[] { 10087,
		Localization.getString("key.report.assortment.with_selection"),
		Localization.getString("key.report.assortment.with_selection"),
		Keyboard.JOURNAL_X_COLOR });
	data.put(
		10043,
		new Object[] { 10043,
			Localization.getString("key.report.hours_stat") + " (as1)",
			Localization.getString("key.report.hours_stat"),
			Keyboard.JOURNAL_X_COLOR });
	data.put(
		10044,
		new Object[] { 10044,
			Localization.getString("key.report.assortment.Z1")
				+ " (asH)",
			Localization.getString("key.report.assortment.Z1"),
			Keyboard.JOURNAL_Z_COLOR });
	data.put(
		10045,
		new Object[] { 10045,
			Localization.getString("key.report.assortment.Z2")
				+ " (asJ)",
			Localization.getString("key.report.assortment.Z2"),
			Keyboard.JOURNAL_Z_COLOR });
	data.put(
		10046,
		new Object[] { 10046,
			Localization.getString("key.report.assortment.X1")
				+ " (asT)",
			Localization.getString("key.report.assortment.X1"),
			Keyboard.JOURNAL_X_COLOR });
	data.put(
		10047,
		new Object[] { 10047,
			Localization.getString("key.report.assortment.X2")
				+ " (asY)",
			Localization.getString("key.report.assortment.X2"),
			Keyboard.JOURNAL_X_COLOR });
	data.put(
		10048,
		new Object[] { 10048,
			Localization.getString("key.report.category.Z1")
				+ " (asB)",
			Localization.getString("key.report.category.Z1"),
			Keyboard.JOURNAL_Z_COLOR });
	data.put(
		10049,
		new Object[] { 10049,
			Localization.getString("key.report.category.Z2")
				+ " (asN)",
			Localization.getString("key.report.category.Z2"),
			Keyboard.JOURNAL_Z_COLOR });
	data.put(
		10050,
		new Object[] { 10050,
			Localization.getString("key.report.category.X1")
				+ " (asK)",
			Localization.getString("key.report.category.X1"),
			Keyboard.JOURNAL_X_COLOR });
	data.put(
		10051,
		new Object[] { 10051,
			Localization.getString("key.report.category.X2")
				+ " (asL)",
			Localization.getString("key.report.category.X2"),
			Keyboard.JOURNAL_X_COLOR });
	data.put(
		10053,
		new Object[] { 10053,
			Localization.getString("key.report.financial.Z1")
				+ " (asE)",
			Localization.getString("key.report.financial.Z1"),
			Keyboard.JOURNAL_Z_COLOR });
	data.put(
		10054,
		new Object[] { 10054,
			Localization.getString("key.report.financial.Z2")
				+ " (asR)",
			Localization.getString("key.report.financial.Z2"),
			Keyboard.JOURNAL_Z_COLOR });
	data.put(
		10055,
		new Object[] { 10055,
			Localization.getString("key.report.financial.X1")
				+ " (asQ)",
			Localization.getString("key.report.financial.X1"),
			Keyboard.JOURNAL_X_COLOR });
	data.put(
		10056,
		new Object[] { 10056,
			Localization.getString("key.report.financial.X2")
				+ " (asW)",
			Localization.getString("key.report.financial.X2"),
			Keyboard.JOURNAL_X_COLOR });
	data.put(10084, new Object[] { 10084,
		Localization.getString("key.report.financial.copy_1"),
		Localization.getString("key.report.financial.copy_1"),
		Keyboard.JOURNAL_Z_COLOR });
	data.put(10085, new Object[] { 10085,
		Localization.getString("key.report.financial.copy_2"),
		Localization.getString("key.report.financial.copy_2"),
		Keyboard.JOURNAL_Z_COLOR });
	data.put(10093, new Object[] { 10093,
		Localization.getString("key.report.journal") + " (csZ)",
		Localization.getString("key.report.journal"),
		Keyboard.JOURNAL_X_COLOR });
	data.put(10091, new Object[] { 10091,
		Localization.getString("key.report.interval.number") + " (csJ)",
		Localization.getString("key.report.interval.number"),
		Keyboard.JOURNAL_X_COLOR });
	data.put(
		10092,
		new Object[] { 10092,
			Localization.getString("key.report.interval.day")
				+ " (csL)",
			Localization.getString("key.report.interval.day"),
			Keyboard.JOURNAL_X_COLOR });
	data.put(10090,
		new Object[] { 10090, Localization.getString("key.confirm_note")
			+ " (csN)", Localization.getString("key.confirm_note"),
			Keyboard.OTHER_COLOR });
	data.put(
		10058,
		new Object[] { 10058,
			Localization.getString("key.report.shuffle.Z1")
				+ " (asC)",
			Localization.getString("key.report.shuffle.Z1"),
			Keyboard.JOURNAL_Z_COLOR });
	data.put(
		10059,
		new Object[] { 10059,
			Localization.getString("key.report.shuffle.Z2")
				+ " (asV)",
			Localization.getString("key.report.shuffle.Z2"),
			Keyboard.JOURNAL_Z_COLOR });
	data.put(
		10060,
		new Object[] { 10060,
			Localization.getString("key.report.shuffle.X1")
				+ " (asZ)",
			Localization.getString("key.report.shuffle.X1"),
			Keyboard.JOURNAL_X_COLOR });
	data.put(
		10061,
		new Object[] { 10061,
			Localization.getString("key.report.shuffle.X2")
				+ " (asX)",
			Localization.getString("key.report.shuffle.X2"),
			Keyboard.JOURNAL_X_COLOR });
	// The order-report records are put in the sequence X1, X2, Z1, Z2, while the actions list adds
	// 10062 to 10065 in numeric order. The order of puts has no effect on lookups.
	data.put(10064, new Object[] { 10064,
		Localization.getString("key.report.order.X1"),
		Localization.getString("key.report.order.X1"),
		Keyboard.JOURNAL_X_COLOR });
	data.put(10065, new Object[] { 10065,
		Localization.getString("key.report.order.X2"),
		Localization.getString("key.report.order.X2"),
		Keyboard.JOURNAL_X_COLOR });
	data.put(10062, new Object[] { 10062,
		Localization.getString("key.report.order.Z1"),
		Localization.getString("key.report.order.Z1"),
		Keyboard.JOURNAL_Z_COLOR });
	data.put(10063, new Object[] { 10063,
		Localization.getString("key.report.order.Z2"),
		Localization.getString("key.report.order.Z2"),
		Keyboard.JOURNAL_Z_COLOR });
	data.put(
		10066,
		new Object[] { 10066,
			Localization.getString("key.report.open_paragon.X1")
				+ " (asM)",
			Localization.getString("key.report.open_paragon.X1"),
			Keyboard.JOURNAL_X_COLOR });
	data.put(10067,
		new Object[] { 10067, Localization.getString("key.report")
			+ " (cR)", Localization.getString("key.report"),
			Keyboard.MESSAGE_COLOR });
	data.put(
		10068,
		new Object[] { 10068,
			Localization.getString("key.repeated_print") + " (cO)",
			Localization.getString("key.repeated_print"),
			Keyboard.OTHER_OPERATION_COLOR });
	data.put(
		10069,
		new Object[] { 10069,
			Localization.getString("key.print_pre_paragon")
				+ " (cI)",
			Localization.getString("key.print_pre_paragon"),
			Keyboard.OTHER_OPERATION_COLOR });
	data.put(10071, new Object[] { 10071, "Enter (ENTER)", "Enter",
		Keyboard.OTHER_CHARACTER_COLOR });
	data.put(10073,
		new Object[] { 10073, Localization.getString("key.electronical_scale")
			+ " (cS)", Localization.getString("key.electronical_scale"),
			Keyboard.PACKAGE_COLOR });
	// The second scale entry reuses the key.electronical_scale text and appends " 2" in both
	// slots, which is what tells it apart from 10073.
	data.put(100008,
		new Object[] { 100008,
			Localization.getString("key.electronical_scale")
				+ " 2 (cU)",
			Localization.getString("key.electronical_scale") + " 2",
			Keyboard.PACKAGE_COLOR });
	data.put(
		10074,
		new Object[] { 10074,
			Localization.getString("key.search_commodity")
				+ " (cF)",
			Localization.getString("key.search_commodity"),
			Keyboard.OTHER_OPERATION_COLOR });
	data.put(10082,
		new Object[] { 10082, Localization.getString("key.print_shipment_order")
			+ " (csS)", Localization.getString("key.print_shipment_order"),
			Keyboard.OTHER_OPERATION_COLOR });
	data.put(
		10076,
		new Object[] { 10076,
			Localization.getString("key.paragon_personification")
				+ " (csK)",
			Localization.getString("key.paragon_personification"),
			Keyboard.OTHER_OPERATION_COLOR });
	data.put(
		10070,
		new Object[] { 10070,
			Localization.getString("key.commodity_order") + " (csO)",
			Localization.getString("key.commodity_order"),
			Keyboard.OTHER_OPERATION_COLOR });
	data.put(
		10081,
		new Object[] { 10081,
			Localization.getString("key.customer_discount")
				+ " (cD)",
			Localization.getString("key.customer_discount"),
			Keyboard.OTHER_OPERATION_COLOR });
	data.put(
		100014,
		new Object[] { 100014,
			Localization.getString("key.happy_hour_discount")
				+ " (cH)",
			Localization.getString("key.happy_hour_discount"),
			Keyboard.OTHER_OPERATION_COLOR });
	data.put(
		100016,
		new Object[] { 100016,
			Localization.getString("key.combine_cart") + " (cJ)",
			Localization.getString("key.combine_cart"),
			Keyboard.OTHER_OPERATION_COLOR });
	data.put(
		100015,
		new Object[] { 100015, Localization.getString("key.cart")
			+ " (cK)", Localization.getString("key.cart"),
			Keyboard.OTHER_OPERATION_COLOR });
	data.put(
		100012,
		new Object[] { 100012,
			Localization.getString("key.customer_discount_loyalty_bonus")
				+ " (cL)",
			Localization.getString("key.customer_discount_loyalty_bonus"),
			Keyboard.OTHER_OPERATION_COLOR });
	data.put(
		10094,
		new Object[] { 10094,
			Localization.getString("key.data_exchange") + " (csE)",
			Localization.getString("key.data_exchange"),
			Keyboard.OTHER_OPERATION_COLOR });
	// Price levels 1 to 5 share one localized word, with the level number appended to both the
	// label and the caption.
	data.put(10100,
		new Object[] { 10100, Localization.getString("key.price_level")
			+ " 1 (F3)", Localization.getString("key.price_level") + " 1",
			Keyboard.PRICE_COLOR });
	data.put(10101,
		new Object[] { 10101, Localization.getString("key.price_level")
			+ " 2 (cF3)", Localization.getString("key.price_level") + " 2",
			Keyboard.PRICE_COLOR });
	data.put(10102,
		new Object[] { 10102, Localization.getString("key.price_level")
			+ " 3 (sF3)", Localization.getString("key.price_level") + " 3",
			Keyboard.PRICE_COLOR });
	data.put(10103,
		new Object[] { 10103, Localization.getString("key.price_level")
			+ " 4 (s3)", Localization.getString("key.price_level") + " 4",
			Keyboard.PRICE_COLOR });
	data.put(10104,
		new Object[] { 10104, Localization.getString("key.price_level")
			+ " 5 (s4)", Localization.getString("key.price_level") + " 5",
			Keyboard.PRICE_COLOR });
	// Layer records 10200 to 10209 append the digits 0 to 9 to the label. Only the first four take
	// captions from separate key.layer.* strings.
	data.put(10200,
		new Object[] { 10200, Localization.getString("key.layer") + "0 (acNUM1)",
			Localization.getString("key.layer.selling"),
			Keyboard.LAYER_COLOR });
	data.put(10201,
		new Object[] { 10201, Localization.getString("key.layer") + "1 (acNUM2)",
			Localization.getString("key.layer.alphanumeric"),
			Keyboard.LAYER_COLOR });
	data.put(10202,
		new Object[] { 10202, Localization.getString("key.layer") + "2 (acNUM3)",
			Localization.getString("key.layer.report"),
			Keyboard.LAYER_COLOR });
	data.put(10203,
		new Object[] { 10203, Localization.getString("key.layer") + "3 (acNUM4)",
			Localization.getString("key.layer.other"),
			Keyboard.LAYER_COLOR });
	// From here through 10209, layers 4 to 9 get no localized caption, only the long label.
	data.put(10204, new Object[] { 10204, Localization.getString("key.layer")
		+ "4 (acNUM5)", "", Keyboard.LAYER_COLOR });
	data.put(10205, new Object[] { 10205, Localization.getString("key.layer")
		+ "5 (acNUM6)", "", Keyboard.LAYER_COLOR });
	data.put(10206, new Object[] { 10206, Localization.getString("key.layer")
		+ "6 (acNUM7)", "", Keyboard.LAYER_COLOR });
	data.put(10207, new Object[] { 10207, Localization.getString("key.layer")
		+ "7 (acNUM8)", "", Keyboard.LAYER_COLOR });
	data.put(10208, new Object[] { 10208, Localization.getString("key.layer")
		+ "8 (acNUM9)", "", Keyboard.LAYER_COLOR });
	data.put(10209, new Object[] { 10209, Localization.getString("key.layer")
		+ "9 (acNUM0)", "", Keyboard.LAYER_COLOR });
	data.put(100010, new Object[] { 100010, "LF", "LF",
		Keyboard.OTHER_COLOR });
	data.put(10075, new Object[] { 10075, Localization.getString("key.changed_price_list"),Localization.getString("key.changed_price_list"), Keyboard.OTHER_COLOR });

	// Packages 1 to 3 get explicit records with hints. The loop below covers 4 and 5 without a
	// hint, which together matches the 20001 to 20005 block in actions.
	data.put(20001, new Object[] { 20001, "PACK 1 (F2)", "PACK 1",
		Keyboard.PACKAGE_COLOR });
	data.put(20002, new Object[] { 20002, "PACK 2 (cF2)", "PACK 2",
		Keyboard.PACKAGE_COLOR });
	data.put(20003, new Object[] { 20003, "PACK 3 (sF2)", "PACK 3",
		Keyboard.PACKAGE_COLOR });
	// The loop runs for i = 4 and i = 5 only, producing "PACK 4" and "PACK 5".
	for (int i = 4; i < 6; i++)
	    data.put(20000 + i, new Object[] { 20000 + i, "PACK " + i,
		    "PACK " + i, Keyboard.PACKAGE_COLOR });

	// Builds all 199 HardPlu records in three bands chosen by i, using the same bounds as the
	// actions loop.
	for (int i = 1; i < 200; i++) {
	    // For i from 1 to 26, (char) (64 + i) gives the letters A to Z, so 30001 gets the hint
	    // "(caA)" and 30026 gets "(caZ)".
	    if (i < 27) {
		data.put(30000 + i, new Object[] { 30000 + i,
			"HardPlu" + i + " (ca" + (char) (64 + i) + ")",
			"HardPlu" + i, Keyboard.HARDPLU_COLOR });
	    } else if (i < 53) {
		// For i from 27 to 52 the letter index is shifted back by 26, so 30027 gets "(casA)" and
		// 30052 gets "(casZ)".
		data.put(30000 + i,
			new Object[] {
				30000 + i,
				"HardPlu" + i + " (cas"
					+ (char) (64 + i - 26) + ")",
				"HardPlu" + i, Keyboard.HARDPLU_COLOR });
	    } else {
		// From 30053 to 30199 both letter runs are used up, so these labels carry no hint.
		data.put(30000 + i, new Object[] { 30000 + i, "HardPlu" + i,
			"HardPlu" + i, Keyboard.HARDPLU_COLOR });
	    }
	}
	// Only discounts 1 to 3 carry a hint, and the switch picks the suffix: i = 2 yields "%2
	// (cF9)". Values 4 to 9 fall to default and get the plain form, such as "%4".
	for (int i = 1; i < 10; i++)
	    switch (i) {
	    case 1:
		data.put(40000 + i, new Object[] { 40000 + i, "%" + i
			+ " (F9)", "%" + i, Keyboard.DISCOUNT_COLOR });
		break;
	    case 2:
		data.put(40000 + i, new Object[] { 40000 + i, "%" + i
			+ " (cF9)", "%" + i, Keyboard.DISCOUNT_COLOR });
		break;
	    case 3:
		data.put(40000 + i, new Object[] { 40000 + i, "%" + i
			+ " (sF9)", "%" + i, Keyboard.DISCOUNT_COLOR });
		break;
	    default:
		data.put(40000 + i, new Object[] { 40000 + i, "%" + i,
			"%" + i, Keyboard.DISCOUNT_COLOR });
		break;
	    }
	// Media ids are numbered one above their offset, so 60001 becomes "Media2" and 60007 becomes
	// "Media7". Only the first three get a hint.
	for (int i = 1; i < 8; i++) {
	    switch (i) {
	    case 1:
		data.put(60000 + i, new Object[] { 60000 + i,
			"Media" + (i + 1) + " (PGUP)", "Media" + (i + 1),
			Keyboard.MEDIA_COLOR });
		break;
	    case 2:
		data.put(60000 + i, new Object[] { 60000 + i,
			"Media" + (i + 1) + " (END)", "Media" + (i + 1),
			Keyboard.MEDIA_COLOR });
		break;
	    case 3:
		data.put(60000 + i, new Object[] { 60000 + i,
			"Media" + (i + 1) + " (HOME)", "Media" + (i + 1),
			Keyboard.MEDIA_COLOR });
		break;
	    default:
		data.put(60000 + i, new Object[] { 60000 + i, "Media" + (i + 1),
			"Media" + (i + 1), Keyboard.MEDIA_COLOR });
		break;
	    }
	}
	// Tender labels put the same digit in the name and the hint, so 70003 becomes "Tender3 (c3)".
	for (int i = 1; i < 10; i++)
	    data.put(70000 + i, new Object[] { 70000 + i, "Tender" + i + " (c"
		    + i + ")", "Tender" + i, Keyboard.PRESET_TENDER_COLOR });
	// Ids start at 80000 but the displayed number is i + 1, so 80000 reads as assortment 1 and
	// 80120 as assortment 121.
	for (int i = 0; i < 121; i++)
	    data.put(80000 + i, new Object[] { 80000 + i,
		    Localization.getString("key.assortment") + (i + 1),
		    Localization.getString("key.assortment") + (i + 1),
		    Keyboard.COMMODITY_MENU_COLOR });

	// Macros 1 to 5 get hints from "(cas1)" to "(cas5)"; macros 6 to 10 use only the localized
	// text and the number.
	for (int i = 1; i < 11; i++) {
	    if (i < 6) {
		data.put(50000 + i, new Object[] { 50000 + i,
			Localization.getString("key.macro") + i + " (cas" + i + ")",
			Localization.getString("key.macro") + i,
			Keyboard.MACRO_KEY_COLOR });
	    } else {
		data.put(50000 + i, new Object[] { 50000 + i,
			Localization.getString("key.macro") + i,
			Localization.getString("key.macro") + i,
			Keyboard.MACRO_KEY_COLOR });
	    }
	}
	// This record is put last, matching the position of 10011 at the end of the actions list.
	data.put(
		10011,
		new Object[] { 10011,
			Localization.getString("key.macro_record")
				+ " (casF10)",
			Localization.getString("key.macro_record"),
			Keyboard.MACRO_KEY_COLOR });
    }

    /**
     * Stores the reference without copying it or checking it for null. Every property method
     * dereferences it, so a null key fails only on the first get or set call, not here.
     */
    public ActionKey(sk.tallemex.pos.keyboard.setup.ActionKey key) {
	super();
	this.key = key;
    }

    /**
     * Returns the static list itself rather than a copy, so any change a caller makes is seen by
     * every instance and by every later call.
     */
    public List<Integer> getActions() {
	return actions;
    }

    /**
     * Looks up the static record for an id and ignores this instance's key. To get the record of
     * the action currently assigned, pass getActionId(); an id with no put above yields null.
     */
    public Object[] getData(Integer actionId) {
	return data.get(actionId);
    }

    /**
     * Reads the id straight from the wrapped key; nothing here checks that it appears in the
     * catalogue.
     */
    public int getActionId() {
	return key.getActionId();
    }

    public Color getBgColor() {
	return key.getBgColor();
    }

    public int getColSpan() {
	return key.getColSpan();
    }

    public int getRowSpan() {
	return key.getRowSpan();
    }

    public String getTitle() {
	return key.getTitle();
    }

    /**
     * Writes through to the wrapped key without checking the catalogue. An id outside actions is
     * accepted, and getData later returns null for it.
     */
    public void setActionId(int actionId) {
	key.setActionId(actionId);
    }

    public void setBgColor(Color bgColor) {
	key.setBgColor(bgColor);
    }

    public void setColSpan(int colSpan) {
	key.setColSpan(colSpan);
    }

    public void setRowSpan(int rowSpan) {
	key.setRowSpan(rowSpan);
    }

    public void setTitle(String title) {
	key.setTitle(title);
    }

    public float getFontSize() {
	return key.getFontSize();
    }

    public boolean isBold() {
	return key.isBold();
    }

    public void setBold(boolean bold) {
	key.setBold(bold);
    }

    public void setFontSize(float fontSize) {
	key.setFontSize(fontSize);
    }

    /**
     * The path is handed to the wrapped key as given; this method neither loads nor checks it.
     */
    public void setImagePath(String imagePath) {
	key.setImagePath(imagePath);
    }

    public String getImagePath() {
	return key.getImagePath();
    }

}
