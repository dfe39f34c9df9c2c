/*
 * Modal one-row dialog for choosing a number range and printing an interval report for it. Each
 * spinner has its own number model, starting at 1, limited to 1 through Integer.MAX_VALUE and
 * stepping by 1. The print button reads both models and passes the values as ints to the
 * controller's printFM. Layout is by absolute coordinates set in init.
 */
package view.standard;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import localization.Localization;

import sk.tallemex.utils.WindowUtils;

import ui.controller.POSIntervalReportNumberController;

@SuppressWarnings("serial")
public class POSIntervalReportNumber extends JDialog
{
    private POSIntervalReportNumberController controller;
    /**
     * Each spinner gets its own model, kept as a field so the print action reads values directly;
     * the minimum of 1 keeps the spinner from reaching zero or negative numbers.
     */
    SpinnerNumberModel modelFrom = new SpinnerNumberModel(1,1,Integer.MAX_VALUE,1);  
    private JLabel numberFromLabel = new JLabel(Localization.getString("dialog.closure.number_from") + ": ", JLabel.RIGHT);
    private JSpinner numberFrom = new JSpinner(modelFrom);
    SpinnerNumberModel modelTo = new SpinnerNumberModel(1,1,Integer.MAX_VALUE,1);  
    private JLabel numberToLabel = new JLabel(Localization.getString("dialog.closure.number_to") + ": ", JLabel.RIGHT);
    private JSpinner numberTo = new JSpinner(modelTo);
    private JButton printButton;

    /**
     * Konstruktor.
     */
    public POSIntervalReportNumber(POSIntervalReportNumberController cpController, JFrame parentFrame)
    {
        super(parentFrame, Localization.getString("dialog.interval_report_number.title"), true);
        controller = cpController;

        setResizable(false);
        getContentPane().setLayout(null);

		add(numberFromLabel);
		add(numberFrom);
		
		add(numberToLabel);
		add(numberTo);
		
	    printButton = new JButton(new AbstractAction(Localization.getString("dialog.closure.command.print"))
	    {
	        public void actionPerformed(ActionEvent e)
	        {
	            // intValue loses nothing here because both models are bounded by
	            // Integer.MAX_VALUE.
	            controller.printFM(modelFrom.getNumber().intValue(), modelTo.getNumber().intValue());
	        }
	    });
	    add(printButton);

        init();
    }

    private void init()
    {
        // Same 660x70 geometry as the date-range dialog: labels at x=10 and 250, spinners at 110
        // and 350, and the print button from 490 to 640.
        setSize(new Dimension(660, 70));
        WindowUtils.centerWindow(this);

        numberFromLabel.setLocation(10,10);
        numberFromLabel.setSize(100, 20);
        numberFrom.setLocation(110,10);
        numberFrom.setSize(130, 20);

        numberToLabel.setLocation(250,10);
        numberToLabel.setSize(100, 20);
        numberTo.setLocation(350,10);
        numberTo.setSize(130, 20);

	    printButton.setLocation(490,10);
	    printButton.setSize(150, 20);
    }
}
