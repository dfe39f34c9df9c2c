/*
 * Modal one-row dialog for choosing a date range and printing an interval report for it. Two date
 * pickers use the dd.MM.yyyy format, start weeks on Monday and offer a link to today. The print
 * button reads their current dates and passes them to the controller's printFM. Components are
 * placed at absolute coordinates in init, since the content pane has no layout manager.
 */
package view.standard;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import localization.Localization;

import org.jdesktop.swingx.JXDatePicker;

import sk.tallemex.utils.WindowUtils;

import ui.controller.POSIntervalReportDateController;

@SuppressWarnings("serial")
public class POSIntervalReportDate extends JDialog
{
    private POSIntervalReportDateController controller;
    private JLabel dateFromLabel = new JLabel(Localization.getString("dialog.closure.date_from") + ": ", JLabel.RIGHT);
    private JXDatePicker dateFrom = new JXDatePicker();
    private JLabel dateToLabel = new JLabel(Localization.getString("dialog.closure.date_to") + ": ", JLabel.RIGHT);
    private JXDatePicker dateTo = new JXDatePicker();
    private JButton printButton;

    /**
     * Konstruktor.
     */
    public POSIntervalReportDate(POSIntervalReportDateController cpController, JFrame parentFrame)
    {
        super(parentFrame, Localization.getString("dialog.interval_report_date.title"), true);
        controller = cpController;

        setResizable(false);
        getContentPane().setLayout(null);

		// Today's date as text for the pickers' link label, in the same dd.MM.yyyy pattern as the
		// picker fields.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		String today = sdf.format(new Date(System.currentTimeMillis()));

		add(dateFromLabel);
		add(dateFrom);
		dateFrom.getMonthView().setFirstDayOfWeek(Calendar.MONDAY);
		dateFrom.setFormats(new String[]{"dd.MM.yyyy"});
		// The link date lets the user jump to today; its label joins a localized prefix and the
		// formatted date.
		dateFrom.setLinkDate(System.currentTimeMillis(), Localization.getString("dialog.paragon_list.today_is") + " " + today);
		
		add(dateToLabel);
		add(dateTo);
		dateTo.getMonthView().setFirstDayOfWeek(Calendar.MONDAY);
		dateTo.setFormats(new String[]{"dd.MM.yyyy"});
		dateTo.setLinkDate(System.currentTimeMillis(), Localization.getString("dialog.paragon_list.today_is") + " " + today);
		
	    printButton = new JButton(new AbstractAction(Localization.getString("dialog.closure.command.print"))
	    {
	        public void actionPerformed(ActionEvent e)
	        {
	            // Dates are read when the button is clicked, so any change made in the pickers
	            // before printing is included.
	            controller.printFM(dateFrom.getDate(), dateTo.getDate());
	        }
	    });
	    add(printButton);

        init();
    }

    private void init()
    {
        // The 660x70 window fits one row: 100-wide labels and 130-wide pickers alternate from
        // x=10, and the 150-wide print button runs from x=490 to 640.
        setSize(new Dimension(660, 70));
        WindowUtils.centerWindow(this);

        dateFromLabel.setLocation(10,10);
        dateFromLabel.setSize(100, 20);
        dateFrom.setLocation(110,10);
        dateFrom.setSize(130, 20);
        dateToLabel.setLocation(250,10);
        dateToLabel.setSize(100, 20);
        dateTo.setLocation(350,10);
        dateTo.setSize(130, 20);

	    printButton.setLocation(490,10);
	    printButton.setSize(150, 20);
    }
}
