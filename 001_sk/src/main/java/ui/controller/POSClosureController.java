/*
 * Runs the daily closure dialog for the POS. It shows a chosen day's receipt count, totals, voids,
 * deposits and payments, prints the stored closure reports or a preliminary daily cash report, and
 * issues close-day and fiscal-memory print commands through the cash controller. runDialog has to
 * set noClosedDate before loadData runs, because loadData compares each loaded date with it to
 * decide which closing options to offer.
 */
package ui.controller;

import controller.CashController;

import general.ERPSingleton;

import helper.BillFunctions;
import helper.FM;
import helper.print.DailyCash;
import helper.print.ListOfAssets;
import helper.print.ListOfBrokering;
import helper.print.ListOfVoids;
import helper.setup.standard.BrokeringSetup;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.fm.FMInterface289;
import sk.tallemex.pos.data.dao.ClosureDaily;
import sk.tallemex.pos.data.db.controller.Payment;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import synchronization.iscache.Synchronizer;

import view.standard.POSClosure;

public class POSClosureController extends Controller {
    static Logger logger = Logger.getLogger(POSClosureController.class.toString());
    private JFrame parentFrame;
    private CashController cashController;
    
    /**
     * The last day not yet closed according to the fiscal module, or null.
     */
    private Date noClosedDate;
    
    public POSClosureController(JFrame parentFrame, CashController cashController) {
        this.parentFrame = parentFrame;
        this.cashController = cashController;
        dialog = new view.standard.POSClosure(this, parentFrame);
    }

    /**
     * Starts at the last receipt date, or at the current time when there are no receipts. canceled
     * is set first, so only a submit returns true.
     */
    @Override
    public boolean runDialog() {
        noClosedDate = FM.getLastNoClosedDay();
        
        canceled = true;
        
        Date date = FM.getLastParagonDate();
        if (date == null) {
            date = new Date(System.currentTimeMillis());
        }
        loadData(date);
        
        getDialog().setVisible(true);
        
        if (isSubmitted())
            return true;
        else
            return false;
    }
    
    private void loadData(Date date) {
        // All totals are read for the same day, converted to java.sql.Date. The deposit is read
        // twice, once with the flag false and once with it true.
        getDialog().setDate(date);
        getDialog().setParagonCount(BillFunctions.getParagonCount(ERPSingleton.getPos(), new java.sql.Date(date.getTime())));
        getDialog().setDailyAmount(BillFunctions.getTotalParagonAmount(ERPSingleton.getPos(), new java.sql.Date(date.getTime())));
        getDialog().setVoidsTotal(BillFunctions.getTotalVoidAmount(ERPSingleton.getPos(), new java.sql.Date(date.getTime())));
        getDialog().setDeposite(BillFunctions.getDeposite(ERPSingleton.getPos(), new java.sql.Date(date.getTime()), false));
        getDialog().setAccountedDeposite(BillFunctions.getDeposite(ERPSingleton.getPos(), new java.sql.Date(date.getTime()), true));
        getDialog().setDownloadJournalEnabled(false);
        // Date.equals compares exact millisecond values. Closing options, and journal download for
        // FMInterface289 modules, are offered only for the last unclosed day.
        if (noClosedDate != null && date.equals(noClosedDate)) {
            getDialog().setCloseParagon(true);
            getDialog().setContinuousPrint(true);
            if (ERPSingleton.getFM() instanceof FMInterface289)
                getDialog().setDownloadJournalEnabled(true);
        } else {
            getDialog().setCloseParagon(false);
            getDialog().setContinuousPrint(false);
        }

        String sql = Payment.getQueryListOfPaymentForDay(ERPSingleton.getPos().getId(), new java.sql.Date(date.getTime()));
        getDialog().reloadPayments(sql);
    }

    private POSClosure getDialog() {
        return (POSClosure) dialog;
    }

    public void dateChanged() {
        Date date = getDialog().getDate();
        loadData(date);
    }

    /**
     * With a stored closure for the date, prints the daily cash, voids and assets reports and one
     * brokering list per brokering setup, then submits. For the last receipt date without a
     * closure, only the daily cash report is printed from the date. Any other date gets a warning.
     * Exceptions are logged and shown rather than thrown.
     */
    public void print() {
        try {
            Date date = getDialog().getDate();
            ClosureDaily closure = sk.tallemex.pos.data.db.controller.ClosureDaily.open(ERPSingleton.getPos().getId(), new java.sql.Date(date.getTime()));
            if (closure != null) {
                DailyCash.print(closure, 1, parentFrame);
                ListOfVoids.print(closure, 1, parentFrame);
                ListOfAssets.print(closure, 1, parentFrame);
                List<BrokeringSetup> bs = ERPSingleton.getConfig().getStandardSetup().getBrokeringSetup();
                System.out.println("ListOfBrokering XXX");
                for (int i = 0; i < bs.size(); i++) {
                    System.out.println("ListOfBrokering YYY");
                    ListOfBrokering.print(bs.get(i).getId(), bs.get(i).getName(), closure, 1, parentFrame);
                }
                submitInvoke();
            } else if ( date.equals(FM.getLastParagonDate()) ) {
                DailyCash.print(date, 1, parentFrame);
                submitInvoke();
            } else {
                MsgUtils.warning(Localization.getString("dialog.closure.message.no_paragon_for_this_date"), getDialog());
            }
                
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            MsgUtils.error(ex.getMessage(), getDialog());
        }
    }

    /**
     * Sends command 14 with argument 1 through the cash controller, then submits, which closes the
     * dialog.
     */
    public void closeDay() {
        cashController.userCommand(14, 1, null);
        submitInvoke();
    }

    /**
     * Same command with argument 2, and the dialog stays open.
     */
    public void printFM() {
        cashController.userCommand(14, 2, null);
    }

    /**
     * Only for FMInterface289 modules. The journal for the selected date is collected into a
     * StringBuilder and sent on only when the synchronizer is the iscache Synchronizer. Failures
     * are logged and shown.
     */
    public void downloadJournal() {
        if (ERPSingleton.getFM() instanceof FMInterface289) {
            try {
                StringBuilder elj = new StringBuilder();
                ((FMInterface289) ERPSingleton.getFM()).downloadELJPerDate(getDialog().getDate(), elj);
                System.out.println(elj);
                if ((Object) ERPSingleton.getSynchronizer() instanceof Synchronizer)
                    ((Synchronizer) (Object) ERPSingleton.getSynchronizer()).sendJournal(ERPSingleton.getPos(), getDialog().getDate(), elj);
                MsgUtils.info(Localization.getString("infoMessage.operation_finished_succesfully"), getDialog());
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
                MsgUtils.error(ex.getMessage(), getDialog());
            }
        }
    }
}
