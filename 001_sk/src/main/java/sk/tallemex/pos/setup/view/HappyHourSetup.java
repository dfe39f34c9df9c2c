/*
 * Edits happy-hour rules in a grid of ten rows, each holding an active flag, a from and to time,
 * seven weekday checkboxes, a price level and a percent discount. setSetup copies the incoming
 * rules into a private array of clones and fills the widgets. OK or F2 copies every row back into
 * those clones, sets submitted and hides the dialog; getHappyHours then hands the clones out in a
 * new list. Cancel and the frame's close button both ask for confirmation before hiding with
 * submitted false. setSetup must run before OK or F2, because the array starts as ten nulls.
 */
package sk.tallemex.pos.setup.view;

import helper.setup.shopper.HappyHour;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

import localization.Localization;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.utils.MsgUtils;

public class HappyHourSetup extends JDialog implements ActionListener {

    /**
     * Assigned after initComponents, so it is still null while the components are built.
     */
    private sk.tallemex.pos.setup.controller.HappyHourSetup controller;

    /**
     * Constructor
     * 
     * @param parent
     * @param modal
     * @param controller
     */
    public HappyHourSetup(Frame parent, boolean modal, sk.tallemex.pos.setup.controller.HappyHourSetup controller) {

	super(parent, modal);
	initComponents();
	this.controller = controller;
    }

    private void initComponents() {

	this.setTitle(Localization.getString("dialog.setup.happy_hour.title"));
	// The frame's close button does nothing by itself; the window listener added below routes it
	// to the same confirm-and-hide step as Cancel.
	this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
	this.setSize(600, 400);
	// Twelve fixed columns match the twelve widgets per row, and a thirteenth growing column takes
	// spare width. There are eleven fixed rows for the header and the ten rules, one growing
	// spacer row, then fixed rows for the separator and the buttons.
	this.setLayout(new MigLayout("",
		"[pref!][pref!][pref!][pref!][pref!][pref!][pref!][pref!][pref!][pref!][pref!][pref!][grow,fill]",
		"[pref!][pref!][pref!][pref!][pref!][pref!][pref!][pref!][pref!][pref!][pref!][grow,fill][pref!][pref!]"));

	add(new JLabel(Localization.getString("dialog.setup.happy_hour.active")));
	add(new JLabel(Localization.getString("dialog.setup.happy_hour.time_from")));
	add(new JLabel(Localization.getString("dialog.setup.happy_hour.time_to")));
	add(new JLabel(Localization.getString("dialog.setup.happy_hour.monday")));
	add(new JLabel(Localization.getString("dialog.setup.happy_hour.tuesday")));
	add(new JLabel(Localization.getString("dialog.setup.happy_hour.wednesday")));
	add(new JLabel(Localization.getString("dialog.setup.happy_hour.thursday")));
	add(new JLabel(Localization.getString("dialog.setup.happy_hour.friday")));
	add(new JLabel(Localization.getString("dialog.setup.happy_hour.saturday")));
	add(new JLabel(Localization.getString("dialog.setup.happy_hour.sunday")));
	add(new JLabel(Localization.getString("dialog.setup.happy_hour.price_level")));
	// "wrap" ends the header row, so each rule's twelve widgets line up under these twelve labels.
	add(new JLabel(Localization.getString("dialog.setup.happy_hour.discount")), "wrap");

	// Both time bounds come from HH:mm text; if parsing failed, the current time would remain as
	// that bound.
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	Date dateFrom = new Date(System.currentTimeMillis());
	try {
	    dateFrom = sdf.parse("00:00");
	} catch (ParseException e1) {

	    e1.printStackTrace();
	}

	Date dateTo = new Date(System.currentTimeMillis());
	try {
	    dateTo = sdf.parse("23:59");
	} catch (ParseException e1) {

	    e1.printStackTrace();
	}

	// Index i ties every widget array entry to grid row i and to happyHour[i].
	for (int i = 0; i < 10; i++) {
	    chkActive[i] = new JCheckBox();
	    add(chkActive[i]);

	    // Each from-spinner starts at 00:00 and is limited to the range 00:00 to 23:59.
	    SpinnerDateModel sm = new SpinnerDateModel(dateFrom, dateFrom, dateTo, Calendar.HOUR_OF_DAY);
	    JSpinner spinner = new JSpinner(sm);
	    JSpinner.DateEditor de = new JSpinner.DateEditor(spinner, "HH:mm");
	    spinner.setEditor(de);
	    spinFrom[i] = spinner;
	    add(spinFrom[i]);

	    // The to-spinner uses the same range but starts at 23:59, so a fresh row covers the whole
	    // day.
	    sm = new SpinnerDateModel(dateTo, dateFrom, dateTo, Calendar.HOUR_OF_DAY);
	    spinner = new JSpinner(sm);

	    de = new JSpinner.DateEditor(spinner, "HH:mm");
	    spinner.setEditor(de);
	    spinTo[i] = spinner;
	    add(spinTo[i]);

	    chkMonday[i] = new JCheckBox();
	    add(chkMonday[i]);
	    chkTuesday[i] = new JCheckBox();
	    add(chkTuesday[i]);
	    chkWednesday[i] = new JCheckBox();
	    add(chkWednesday[i]);
	    chkThursday[i] = new JCheckBox();
	    add(chkThursday[i]);
	    chkFriday[i] = new JCheckBox();
	    add(chkFriday[i]);
	    chkSaturday[i] = new JCheckBox();
	    add(chkSaturday[i]);
	    chkSunday[i] = new JCheckBox();
	    add(chkSunday[i]);

	    // Levels 1 to 5 sit at indexes 0 to 4, which is why the code adds or subtracts one when
	    // moving between a level and the combo index.
	    comboPriceLevel[i] = new JComboBox<>(new Integer[] { 1, 2, 3, 4, 5 });
	    add(comboPriceLevel[i]);

	    SpinnerNumberModel smn = new SpinnerNumberModel(0, 0, 100, 1);

	    spinner = new JSpinner(smn);

	    spinDiscount[i] = spinner;
	    add(spinDiscount[i], "wrap");
	}
	add(new JLabel(""), "wrap");
	add(new JSeparator(), "grow, span 12, wrap");

	btnOk.addActionListener(this);
	btnCancel.addActionListener(this);
	// "span, split" puts OK and Cancel into one right-aligned cell, and "wrap push" after Cancel
	// ends that row.
	add(btnOk, "span, split, align right");
	add(btnCancel, "wrap push");
	add(btnOk);
	add(btnCancel);

	getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "actionF2");
	getRootPane().getActionMap().put("actionF2", new AbstractAction() {
	    @Override
	    public void actionPerformed(ActionEvent e) {

		// Performs the same copy as the OK branch of actionPerformed, but without its catch, so an
		// exception here is not reported through MsgUtils.error.
		submitted = true;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

		for (int i = 0; i < 10; i++) {
		    HappyHour h = happyHour[i];

		    h.setActive(chkActive[i].isSelected());
		    h.setMonday(chkMonday[i].isSelected());
		    h.setTuesday(chkTuesday[i].isSelected());
		    h.setWednesday(chkWednesday[i].isSelected());
		    h.setThursday(chkThursday[i].isSelected());
		    h.setFriday(chkFriday[i].isSelected());
		    h.setSaturday(chkSaturday[i].isSelected());
		    h.setSunday(chkSunday[i].isSelected());
		    h.setPriceLevel(comboPriceLevel[i].getSelectedIndex() + 1);
		    // The widget value is scaled by 1000 before it is stored, e.g. 15 becomes 15000;
		    // setSetup divides by 1000 to show it.
		    h.setDiscount(((Integer) spinDiscount[i].getValue()) * 1000);
		    // Only hours and minutes are kept, as HH:mm text, e.g. "17:30".
		    h.setTimeFrom(sdf.format((java.util.Date) spinFrom[i].getValue()));
		    h.setTimeTo(sdf.format((java.util.Date) spinTo[i].getValue()));
		}
		HappyHourSetup.this.setVisible(false);
	    }
	});

	addWindowListener(new java.awt.event.WindowAdapter() {
	    @Override
	    public void windowClosing(java.awt.event.WindowEvent evt) {
		formWindowClosing(evt);
	    }
	});
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {
	// Answering NO leaves the dialog open with every widget as it was.
	if (MsgUtils.showYesNoDialog(Localization.getString("dialog.general_setup.data_changed_really_can_exit"), this) == MsgUtils.NO) {
	    return;
	}
	submitted = false;
	setVisible(false);
    }

    /**
     * Starts as ten nulls and is replaced wholesale by setSetup; it may hold more than ten
     * entries, though only the first ten have widgets.
     */
    private HappyHour[] happyHour = new HappyHour[10];

    private boolean submitted = false;

    public boolean isSubmitted() {

	return submitted;
    }

    /**
     * Get the current value of happy hours
     * 
     * @return the current value of happy hours
     */
    public List<HappyHour> getHappyHours() {
	// A fresh list is built on each call, but its elements are the dialog's own HappyHour objects,
	// so they carry any later OK edits.
	List<HappyHour> h = new ArrayList<>();
	for (int i = 0; i < happyHour.length; i++) {
	    h.add(happyHour[i]);
	}
	return h;
    }

    /**
     * Set the value of happy hours
     * 
     * @param happyHours
     *            new value of happy hours
     */
    public void setSetup(List<HappyHour> happyHours) {

	HappyHour hh[];

	// The array is at least ten long, so every row has an object. Longer input keeps its extra
	// rules: 12 rules give 12 slots, and slots 10 and 11 are never shown and come back unchanged
	// from getHappyHours.
	if (happyHours.size() > 10) {
	    hh = new HappyHour[happyHours.size()];
	} else {
	    hh = new HappyHour[10];
	}
	for (int i = 0; i < hh.length; i++) {
	    if (i < happyHours.size()) {
		// Cloning leaves the caller's objects untouched; the OK copy writes only into these
		// clones.
		hh[i] = happyHours.get(i).clone();
	    } else {
		// Slots past the end of the input get a new HappyHour, e.g. a list of 3 fills slots 3 to 9
		// this way.
		hh[i] = new HappyHour();
	    }
	}
	happyHour = hh;

	for (int i = 0; i < 10; i++) {
	    HappyHour h = hh[i];

	    chkActive[i].setSelected(h.isActive());
	    chkMonday[i].setSelected(h.isMonday());
	    chkTuesday[i].setSelected(h.isTuesday());
	    chkWednesday[i].setSelected(h.isWednesday());
	    chkThursday[i].setSelected(h.isThursday());
	    chkFriday[i].setSelected(h.isFriday());
	    chkSaturday[i].setSelected(h.isSaturday());
	    chkSunday[i].setSelected(h.isSunday());
	    // A stored level of 1 to 5 maps to combo index 0 to 4.
	    comboPriceLevel[i].setSelectedIndex(h.getPriceLevel() - 1);
	    // Integer division drops the remainder, e.g. a stored 15500 shows as 15.
	    spinDiscount[i].setValue(h.getDiscount() / 1000);

	    spinFrom[i].setValue(h.getCalendarFrom().getTime());
	    spinTo[i].setValue(h.getCalendarTo().getTime());
	}
    }

    @Override
    public void actionPerformed(ActionEvent arg0) {
	// OK and Cancel share this listener and are told apart by the event's source.
	if (arg0.getSource() == btnOk) {
	    try {
		submitted = true;

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		for (int i = 0; i < 10; i++) {
		    HappyHour h = happyHour[i];

		    h.setActive(chkActive[i].isSelected());
		    h.setMonday(chkMonday[i].isSelected());
		    h.setTuesday(chkTuesday[i].isSelected());
		    h.setWednesday(chkWednesday[i].isSelected());
		    h.setThursday(chkThursday[i].isSelected());
		    h.setFriday(chkFriday[i].isSelected());
		    h.setSaturday(chkSaturday[i].isSelected());
		    h.setSunday(chkSunday[i].isSelected());
		    h.setPriceLevel(comboPriceLevel[i].getSelectedIndex() + 1);
		    h.setDiscount(((Integer) spinDiscount[i].getValue()) * 1000);
		    h.setTimeFrom(sdf.format((java.util.Date) spinFrom[i].getValue()));
		    h.setTimeTo(sdf.format((java.util.Date) spinTo[i].getValue()));

		}
		// Hiding rather than disposing lets the caller read isSubmitted and getHappyHours after a
		// modal setVisible(true) returns.
		this.setVisible(false);
	    } catch (Exception e) {
		MsgUtils.error(e.getMessage());
	    }
	} else if (arg0.getSource() == btnCancel) {
	    if (MsgUtils.showYesNoDialog(Localization.getString("dialog.general_setup.data_changed_really_can_exit"), this) == MsgUtils.NO) {
		return;
	    }
	    submitted = false;
	    this.setVisible(false);
	}
    }

    private JButton btnOk = new JButton(Localization.getString("general.ok"));
    private JButton btnCancel = new JButton(Localization.getString("general.cancel"));
    private JCheckBox[] chkActive = new JCheckBox[10];
    private JSpinner[] spinFrom = new JSpinner[10];
    private JSpinner[] spinTo = new JSpinner[10];
    private JCheckBox[] chkMonday = new JCheckBox[10];
    private JCheckBox[] chkTuesday = new JCheckBox[10];
    private JCheckBox[] chkWednesday = new JCheckBox[10];
    private JCheckBox[] chkThursday = new JCheckBox[10];
    private JCheckBox[] chkFriday = new JCheckBox[10];
    private JCheckBox[] chkSaturday = new JCheckBox[10];
    private JCheckBox[] chkSunday = new JCheckBox[10];
    private JComboBox[] comboPriceLevel = new JComboBox[10];

    private JSpinner[] spinDiscount = new JSpinner[10];
}
