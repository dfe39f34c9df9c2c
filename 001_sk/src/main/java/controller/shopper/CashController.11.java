package controller.shopper;

import general.ERPSingleton;
import helper.ElectronicalJournal;
import helper.UserAccount;
import helper.closure.AssortmentReport;
import helper.closure.AssortmentReportWithSelection;
import helper.closure.CategoryReport;
import helper.closure.CategoryReportWithSelection;
import helper.closure.HoursStatReport;
import helper.closure.PluReportByCustomer1;
import helper.closure.ShuffleReport;
import helper.closure.TellerReport;
import holder.Report;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.logging.Level;

import localization.Localization;

import org.jdesktop.swingworker.SwingWorker;
import sk.tallemex.pos.data.db.controller.Closures;

import view.ProgressDialog;

/**
 * CashController - controller of cash (with bill manager e.g. shopping)
 *
 */
public abstract class CashController extends controller.CashController {

    /**
     * This range is read by the date-range reports right after dateFromToDialog() returns true,
     * and then copied into locals for the worker.
     */
    protected Date dateFrom;
    protected Date dateTo;

    /**
     * PLU report.
     *
     * @param full true if want to have full report X/Z
     * @return true if report was finished ok
     */
    protected boolean pluReportByCustomer1(boolean full) throws Exception {
        // No report runs while the current bill holds items. The exception message is a
        // localization key, not display text.
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        // With safe closure on, the user must confirm. Answering no ends the method with true, so
        // callers see a declined report as finished rather than failed.
        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_plu_report_with_selection") + " ?")) {
            return true;
        }

        SwingWorker worker;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        // If the date dialog is not confirmed, no report runs and nothing is journaled, but input
        // is still cleared and true is returned.
        if (dateFromToDialog()) {
            Date fromDate = dateFrom;
            Date toDate = dateTo;

            // The run and its state check happen while holding the lock on ERPSingleton.getFM(),
            // so other code locking the same object waits until this block exits.
            synchronized (ERPSingleton.getFM()) {
                pd = getProgressDialog();
                worker = new PluReportByCustomer1(fromDate, toDate, full, report, elj, pd.getStateLabel());
                pd.runDialog(worker);
                // On a non-OK state the error is shown and logged, the journal text is not saved
                // and false is returned. clearUserInput is skipped on this path.
                if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                    error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                    // The log entry uses the long form of the state, while the user message uses
                    // the state object itself.
                    logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                    return false;
                }
            }
            // The worker fills elj. The journal is saved only after the state check passed,
            // outside the lock.
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();
        }
        clearUserInput();
        return true;
    }

    /**
     * Category report with selection.
     *
     * @param full true if want to have full report X/Z
     * @return true if report was finished ok
     */
    protected boolean categoryReportWithSelection(boolean full) throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_category_report_with_selection") + " ?")) {
            return true;
        }

        SwingWorker worker;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;
        if (dateFromToDialog()) {
            Date fromDate = dateFrom;
            Date toDate = dateTo;
            synchronized (ERPSingleton.getFM()) {
                pd = getProgressDialog();
                worker = new CategoryReportWithSelection(fromDate, toDate, full, report, elj, pd.getStateLabel());
                pd.runDialog(worker);
                if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                    error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                    logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                    return false;
                }
            }
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();
        }
        clearUserInput();
        return true;
    }

    /**
     * Assortment report with selection.
     *
     * @param full true if want to have full report X/Z
     * @return true if report was finished ok
     */
    protected boolean assortmentReportWithSelection(boolean full) throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_assortment_report_with_selection") + " ?")) {
            return true;
        }

        SwingWorker worker;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        if (dateFromToDialog()) {
            Date fromDate = dateFrom;
            Date toDate = dateTo;

            synchronized (ERPSingleton.getFM()) {
                pd = getProgressDialog();
                worker = new AssortmentReportWithSelection(fromDate, toDate, full, report, elj, pd.getStateLabel());
                pd.runDialog(worker);
                if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                    error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                    logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                    return false;
                }
            }
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();
        }
        clearUserInput();
        return true;
    }

    /**
     * Hours statistics report.
     *
     * @return true if report was finished ok
     */
    protected boolean hoursStatReport() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_hour_report") + " ?")) {
            return true;
        }
        SwingWorker worker;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        // This report calls dateFromToDialog(false) and takes no full flag, unlike the other
        // date-range reports.
        if (dateFromToDialog(false)) {
            Date fromDate = dateFrom;
            Date toDate = dateTo;

            synchronized (ERPSingleton.getFM()) {
                pd = getProgressDialog();
                worker = new HoursStatReport(fromDate, toDate, report, elj, pd.getStateLabel());
                pd.runDialog(worker);
                if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                    error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                    logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                    return false;
                }
            }
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();
        }
        clearUserInput();
        return true;
    }

    /**
     * Assortment report.
     *
     * @param full true if want to have full report X/Z
     * @return true if report was finished ok
     */
    protected boolean assortmentReport(boolean full, int what) throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }
        // This label is used only in the confirmation prompt: "Z" for a full report, "X"
        // otherwise, then "1" when what is 40 and "2" for any other code. For example, full=true
        // with what=40 gives "Z1", and full=false with what=41 gives "X2".
        String t = "";
        if (full) {
            t = "Z";
        } else {
            t = "X";
        }
        if (what == 40) {
            t += "1";
        } else {
            t += "2";
        }
        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_assortment_report") + "[" + t + "] ?")) {
            return true;
        }
        SwingWorker worker;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        // Here the progress dialog is obtained before taking the lock, while the date-range
        // reports obtain it inside.
        pd = getProgressDialog();
        synchronized (ERPSingleton.getFM()) {
            worker = new AssortmentReport(full, what, report, elj, pd.getStateLabel());
            pd.runDialog(worker);
            if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                return false;
            }
        }
        if (!ERPSingleton.getPos().isTrainingMode()) {
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();
            // Only a full report outside training mode deletes the collected rows whose
            // report_code equals what, and only after the journal was saved. what is an int, so
            // the SQL holds only its digits.
            if (full) {
                String sql = "delete from synchronization.assortment_report where report_code=" + what + " ";
                Statement stat;
                stat = null;
                try {
                    stat = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                    ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stat);
                    stat.execute(sql);
                    ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stat);
                    stat.close();
                    // Setting stat to null after commit and close tells the catch block there is
                    // nothing left to roll back.
                    stat = null;
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "", ex);
                    try {
                        if (stat != null) {
                            ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stat);
                            stat.close();
                            stat = null;
                        }
                    } catch (SQLException ex1) {
                    }
                }
            }
        }
        clearUserInput();
        return true;
    }

    /**
     * Category report.
     *
     * @param full true if want to have full report X/Z
     * @return true if report was finished ok
     */
    protected boolean categoryReport(boolean full, int what) throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }
        String t = "";
        if (full) {
            t = "Z";
        } else {
            t = "X";
        }
        if (what == 40) {
            t += "1";
        } else {
            t += "2";
        }
        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_category_report") + "[" + t + "] ?")) {
            return true;
        }
        SwingWorker worker;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        pd = getProgressDialog();
        synchronized (ERPSingleton.getFM()) {
            worker = new CategoryReport(full, what, report, elj, pd.getStateLabel());
            pd.runDialog(worker);
            if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                return false;
            }
        }
        if (!ERPSingleton.getPos().isTrainingMode()) {
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();
            if (full) {
                // Same deletion as the assortment report, against synchronization.category_report.
                String sql = "delete from synchronization.category_report where report_code=" + what + " ";
                Statement stat;
                stat = null;
                try {
                    stat = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                    ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stat);
                    stat.execute(sql);
                    ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stat);
                    stat.close();
                    stat = null;
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "", ex);
                    try {
                        if (stat != null) {
                            ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stat);
                            stat.close();
                            stat = null;
                        }
                    } catch (SQLException ex1) {
                    }
                }
            }
        }
        clearUserInput();
        return true;
    }

    /**
     * Teller report
     *
     * @return true if teller report was finished ok
     */
    private boolean tellerReport() {
        int tellerMode;

        // Cancelling the mode dialog returns true. Modes 10033 to 10036 select Z1, Z2, X1 and X2;
        // any other mode does nothing and returns true.
        if (getTellerReportController().runDialog()) {
            tellerMode = getTellerReportController().getSelectedMode();
            try {
                switch (tellerMode) {
                    case 10033:
                        if (!tellerReportZ1()) {
                            return false;
                        }
                        break;
                    case 10034:
                        if (!tellerReportZ2()) {
                            return false;
                        }
                        break;
                    case 10035:
                        if (!tellerReportX1()) {
                            return false;
                        }
                        break;
                    case 10036:
                        if (!tellerReportX2()) {
                            return false;
                        }
                        break;
                }
            } catch (Exception e) {
                // An exception from a report, including the open-bill check, is shown and logged
                // and still yields true. Only a report that returns false yields false. error()
                // receives the message as thrown, which for the open-bill case is the key text.
                error(e.getMessage());
                logger.log(Level.SEVERE, e.getMessage(), e);
                return true;
            }
        }
        return true;
    }

    /**
     * Teller report Z1
     *
     * @return true if teller report was finished ok
     */
    protected boolean tellerReportZ1() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_teller_report") + "[Z1] ?")) {
            return true;
        }

        SwingWorker worker;
        UserAccount userAccount;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        // Both the permission check and runLoginDialog work on this clone; getUserAccount() itself
        // is never passed to the login dialog.
        userAccount = getUserAccount().clone();
        // The current bill id is taken before the login loop and the report run, and this is the
        // value stored with the closure record below.
        long id = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();

        // Up to three login attempts are allowed. With the counter at 3, each failed check shows
        // the error and drops the counter to 2, 1 and 0 around three runLoginDialog calls. The
        // fourth failed check finds 0 and returns false. A cancelled login returns false at once.
        if (!userAccount.canDoDailyTellerReport()) {
            int loginCounter = 3;
            while (!userAccount.canDoDailyTellerReport()) {
                errorByKey("errorMessage.cannot_do_daily_teller_report");
                if (loginCounter <= 0) {
                    return false;
                }
                loginCounter--;
                if (!runLoginDialog(userAccount)) {
                    return false;
                }
            }
        }

        synchronized (ERPSingleton.getFM()) {
            pd = getProgressDialog();
            // 10033 is the mode code tellerReport maps to this method; 10034 to 10036 pair the
            // same way with Z2, X1 and X2.
            worker = new TellerReport(10033, report, elj, pd.getStateLabel());
            pd.runDialog(worker);
            if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                return false;
            }
        }
        // In training mode the report still runs, but neither a journal entry nor a closure record
        // is written.
        if (!ERPSingleton.getPos().isTrainingMode()) {
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();

            // getId() is read after save(), so the journal has to be saved first for its id to be
            // linked to the closure. The closure date is the current time as java.sql.Date.
            Closures.createClosure(ERPSingleton.getPos().getId(), "TELLER_Z1", new java.sql.Date(new Date().getTime()), id, elJournal.getId());
        }
        // Unlike the other reports, the teller and shuffle reports do not call clearUserInput.
        return true;
    }

    /**
     * Teller report Z2
     *
     * @return true if teller report was finished ok
     */
    protected boolean tellerReportZ2() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_teller_report") + "[Z2] ?")) {
            return true;
        }

        SwingWorker worker;
        UserAccount userAccount;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        userAccount = getUserAccount().clone();
        long id = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();

        if (!userAccount.canDoPeriodicalTellerReport()) {
            int loginCounter = 3;
            while (!userAccount.canDoPeriodicalTellerReport()) {
                errorByKey("errorMessage.cannot_do_periodical_teller_report");
                if (loginCounter <= 0) {
                    return false;
                }
                loginCounter--;
                if (!runLoginDialog(userAccount)) {
                    return false;
                }
            }
        }

        synchronized (ERPSingleton.getFM()) {
            pd = getProgressDialog();
            worker = new TellerReport(10034, report, elj, pd.getStateLabel());
            pd.runDialog(worker);
            if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                return false;
            }
        }
        if (!ERPSingleton.getPos().isTrainingMode()) {
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();

            Closures.createClosure(ERPSingleton.getPos().getId(), "TELLER_Z2", new java.sql.Date(new Date().getTime()), id, elJournal.getId());
        }

        return true;
    }

    /**
     * Teller report X1
     *
     * @return true if teller report was finished ok
     */
    protected boolean tellerReportX1() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_teller_report") + "[X1] ?")) {
            return true;
        }

        SwingWorker worker;
        UserAccount userAccount;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        userAccount = getUserAccount().clone();
        long id = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();

        if (!userAccount.canDoDailyTellerReport()) {
            int loginCounter = 3;
            while (!userAccount.canDoDailyTellerReport()) {
                errorByKey("errorMessage.cannot_do_daily_teller_report");
                if (loginCounter <= 0) {
                    return false;
                }
                loginCounter--;
                if (!runLoginDialog(userAccount)) {
                    return false;
                }
            }
        }

        synchronized (ERPSingleton.getFM()) {
            pd = getProgressDialog();
            worker = new TellerReport(10035, report, elj, pd.getStateLabel());
            pd.runDialog(worker);
            if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                return false;
            }
        }
        if (!ERPSingleton.getPos().isTrainingMode()) {
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();

            Closures.createClosure(ERPSingleton.getPos().getId(), "TELLER_X1", new java.sql.Date(new Date().getTime()), id, elJournal.getId());
        }

        return true;
    }

    /**
     * Teller report X2
     *
     * @return true if teller report was finished ok
     */
    protected boolean tellerReportX2() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_teller_report") + "[X2] ?")) {
            return true;
        }

        SwingWorker worker;
        UserAccount userAccount;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        userAccount = getUserAccount().clone();
        long id = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();

        if (!userAccount.canDoPeriodicalTellerReport()) {
            int loginCounter = 3;
            while (!userAccount.canDoPeriodicalTellerReport()) {
                errorByKey("errorMessage.cannot_do_periodical_teller_report");
                if (loginCounter <= 0) {
                    return false;
                }
                loginCounter--;
                if (!runLoginDialog(userAccount)) {
                    return false;
                }
            }
        }

        synchronized (ERPSingleton.getFM()) {
            pd = getProgressDialog();
            worker = new TellerReport(10036, report, elj, pd.getStateLabel());
            pd.runDialog(worker);
            if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                return false;
            }
        }
        if (!ERPSingleton.getPos().isTrainingMode()) {
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();

            Closures.createClosure(ERPSingleton.getPos().getId(), "TELLER_X2", new java.sql.Date(new Date().getTime()), id, elJournal.getId());
        }

        return true;
    }

    /**
     * Shuffle report
     *
     * @return true if shuffle report was finished ok
     */
    private boolean shuffleReport() {
        int shuffleMode;

        // Same pattern as tellerReport: modes 10058 to 10061 select Z1, Z2, X1 and X2, and
        // cancelling or an unknown mode returns true.
        if (getShuffleReportController().runDialog()) {
            shuffleMode = getShuffleReportController().getSelectedMode();
            try {
                switch (shuffleMode) {
                    case 10058:
                        if (!shuffleReportZ1()) {
                            return false;
                        }
                        break;
                    case 10059:
                        if (!shuffleReportZ2()) {
                            return false;
                        }
                        break;
                    case 10060:
                        if (!shuffleReportX1()) {
                            return false;
                        }
                        break;
                    case 10061:
                        if (!shuffleReportX2()) {
                            return false;
                        }
                        break;
                }
            } catch (Exception e) {
                // As in tellerReport, a thrown exception is shown and logged and still yields
                // true.
                error(e.getMessage());
                logger.log(Level.SEVERE, e.getMessage(), e);
                return true;
            }
        }
        return true;
    }

    /**
     * Shuffle report Z1
     *
     * @return true if shuffle report was finished ok
     */
    protected boolean shuffleReportZ1() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_shuffle_report") + "[Z1] ?")) {
            return true;
        }

        SwingWorker worker;
        UserAccount userAccount;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        userAccount = getUserAccount().clone();
        // Shuffle closures record the current payment id, where teller closures record the current
        // bill id.
        long id = sk.tallemex.pos.data.db.controller.Payment.getCurrentId();

        // Same three-attempt login loop as the teller reports, checked against the daily closure
        // permission.
        if (!userAccount.canDoDailyClosure()) {
            int loginCounter = 3;
            while (!userAccount.canDoDailyClosure()) {
                errorByKey("errorMessage.cannot_do_daily_shuffle_report");
                if (loginCounter <= 0) {
                    return false;
                }
                loginCounter--;
                if (!runLoginDialog(userAccount)) {
                    return false;
                }
            }
        }

        synchronized (ERPSingleton.getFM()) {
            pd = getProgressDialog();
            // 10058 is the mode shuffleReport maps to this method.
            worker = new ShuffleReport(10058, report, elj, pd.getStateLabel());
            pd.runDialog(worker);
            if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                return false;
            }
        }
        if (!ERPSingleton.getPos().isTrainingMode()) {
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();

            Closures.createClosure(ERPSingleton.getPos().getId(), "SHUFFLE_Z1", new java.sql.Date(new Date().getTime()), id, elJournal.getId());
        }

        return true;
    }
}
