package controller.shopper;

import general.ERPSingleton;
import helper.ElectronicalJournal;
import helper.UserAccount;
import helper.closure.OrderReport;
import helper.closure.PluReportByCustomer;
import helper.closure.PluReportByTeller;
import helper.closure.PluReportWithSelection;
import helper.closure.PluReportWithSelectionToFile;
import holder.Report;
import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import localization.Localization;

import sk.tallemex.pos.data.db.controller.Closures;
import sk.tallemex.pos.data.db.controller.PluReport;

import view.ProgressDialog;

public abstract class CashController extends controller.CashController {

    
    protected Date dateFrom;
    protected Date dateTo;
    
    
    protected boolean financialReportX2() throws Exception {
        
        // A report is refused while the current bill has items. The message is a localization key,
        // not display text.
        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        // Confirmation is asked only when safe closure is configured. Declining returns true, so
        // it is not treated as a failure.
        if( ERPSingleton.getConfig().getShopperSetup().isSafeClosure() 
                && ! dialogYesNo(Localization.getString("dialog.question.realy_financial_report") + "[X2] ?")){ return true; }
        
        // runLoginDialog fills ua. The loop below re-reads its rights after each login, so ua must
        // be the object passed to the dialog.
        UserAccount ua = getUserAccount().clone();
        Long consumedCommand = null;
        
        StringBuilder elj = new StringBuilder();
        
        if(! ua.canDoMonthlyClosure()){
            
            // Allows up to three login attempts. With loginWrong at 3, the dialog opens after the
            // first, second and third refusal, and the fourth refusal returns false. Cancelling a
            // login returns false at once.
            int loginWrong = 3;
            do{
                if(ua.canDoMonthlyClosure()) break;
                errorByKey("errorMessage.cannot_do_monthly_closure");
                if(loginWrong <= 0) return false;
                loginWrong--;
                if(! runLoginDialog(ua)){ return false; }
            }while(true);
        }
        
        // Holds the fiscal module lock from the closure command until the closure row is written.
        // No other synchronized user of getFM() can interleave.
        synchronized(ERPSingleton.getFM()){
            
            consumedCommand = ERPSingleton.getFM().monthlyClosureRunning(elj);
            
            if(consumedCommand == null || ! ERPSingleton.getFM().isFmOk(consumedCommand) ) {

                error(ERPSingleton.getFM().getErrorMessage(consumedCommand));
                logger.log(Level.SEVERE, ERPSingleton.getFM().getErrorMessage(consumedCommand.longValue()));
                return false; 

            }
            
            // In training mode the closure still runs on the fiscal module, but no journal entry
            // or Closures row is stored.
            if(! ERPSingleton.getPos().isTrainingMode()){
                
                // The bill id is read right after the fiscal closure and stored with the closure
                // row.
                long billId = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();
                
                ElectronicalJournal ej = new ElectronicalJournal(ERPSingleton.getPos(), elj);
                ej.save();
                
                Closures.createClosure(
                        ERPSingleton.getPos().getId(), 
                        "FINANC_X2", 
                        new java.sql.Date(System.currentTimeMillis()), 
                        billId,
                        ej.getId()
                );
            }
            
            return true;
        }
    }
    
    
    
    /**
     * Runs the mode and report type dialogs, then the selected report. Cancelling a dialog returns
     * true. A mode with no case does nothing and returns true.
     */
    private boolean pluReport() {

        if(!getPLUReportController().runDialog()) return true;
        
        int pluMode = getPLUReportController().getSelectedMode();
        
        if(!getReportTypeController().runDialog()) return true;
        
        boolean isFull = getReportTypeController().isFullSelected();
        
        try{
            // The case values are the same mode codes passed to helper.closure.PluReport, for
            // example 10038 for Z1 and 10041 for X2.
            switch(pluMode){
                // Z1
                case 10038: if(!pluReportZ1(isFull)){return false;} break;
                // Z2
                case 10039: if(!pluReportZ2(isFull)){return false;} break;
                // X1
                case 10040: if(!pluReportX1(isFull)){return false;} break;
                // X2
                case 10041: if(!pluReportX2(isFull)){return false;} break;

                // report s vyberom
                case 10042: if(!pluReportWithSelection(isFull)){return false;} break;
                // report kategorii s vyberom
                case 10086: if(!categoryReportWithSelection(isFull)){return false;} break;
                // report sortimentu s vyberom
                case 10087: if(!assortmentReportWithSelection(isFull)){return false;} break;

                // report podla pokladnika
                case 10096: if(!pluReportByTeller(isFull)){return false;} break;
            }
        }catch (Exception ex) {
            // A thrown exception is shown and logged, but the method still returns true.
            error(ex.getMessage());
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        
        return true;
    }

    
    /**
     * Prints the order report of the given kind. frpArg 1 needs the daily PLU right and 2 the
     * periodical one. In training mode nothing is printed and true is returned.
     */
    protected boolean orderReport(char kind, int frpArg) throws Exception {

        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        if( ERPSingleton.getConfig().getShopperSetup().isSafeClosure() 
                && ! dialogYesNo(Localization.getString("dialog.question.realy_order_report") + "[" + kind + frpArg + "] ?")){ return true; }
        
        // kontrola prav prihlaseneho usera
        UserAccount ua = getUserAccount().clone();
        
        StringBuilder elj = new StringBuilder();
        Report r = new Report();
        
        
        // && binds tighter than ||, so only frpArg 1 (daily right) and frpArg 2 (periodical right)
        // are checked. Any other value skips the rights check entirely.
        if(frpArg == 2 && ! ua.canDoPeriodicalPluReport() || frpArg == 1 && ! ua.canDoDailyPluReport()){
            
            int loginWrong = 3;
            do{
                if(!(frpArg == 2 && ! ua.canDoPeriodicalPluReport() || frpArg == 1 && ! ua.canDoDailyPluReport()) ) break;
                if(frpArg == 2) errorByKey("errorMessage.cannot_do_periodical_plu_report"); else errorByKey("errorMessage.cannot_do_daily_plu_report");
                if(loginWrong <= 0) return false;
                loginWrong --;
                if(! runLoginDialog( ua )){ return false; }
            }while(true);
        }
        
        if(! ERPSingleton.getPos().isTrainingMode()){
            
            // 40 is the daily code and 41 the periodical one. Any frpArg other than 2 gets 40.
            int command = 40;
            if(frpArg == 2){
                command = 41;
            }
            
            synchronized (ERPSingleton.getFM()){
                
                ProgressDialog pd = getProgressDialog();
                
                OrderReport rep = new OrderReport(command, kind, r, elj, pd.getStateLabel());
                pd.runDialog(rep);
                
                // pd.getState() holds the fiscal module result of the report run. isFmOk decides
                // between success and an error message.
                if(ERPSingleton.getFM().isFmOk(pd.getState()))
                {
                    return true;
                }
                else{
                    error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                    logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                }
                
            }
                
            return false;
                
        }
        
        return true;
        
    }
    
    /**
     * Builds the customer PLU report from the database and stores it through the synchronizer as a
     * file. Nothing is printed, and in training mode nothing is done.
     */
    protected boolean pluReportByCustomer(char kind, int frpArg) throws Exception {

        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        // kontrola prav prihlaseneho usera
        UserAccount ua = getUserAccount().clone();
        
        if(frpArg == 2 && ! ua.canDoPeriodicalPluReport() || frpArg == 1 && ! ua.canDoDailyPluReport()){
            
            int loginWrong = 3;
            do{
                if(!(frpArg == 2 && ! ua.canDoPeriodicalPluReport() || frpArg == 1 && ! ua.canDoDailyPluReport()) ) break;
                if(frpArg == 2) errorByKey("errorMessage.cannot_do_periodical_plu_report"); else errorByKey("errorMessage.cannot_do_daily_plu_report");
                if(loginWrong <= 0) return false;
                loginWrong --;
                if(! runLoginDialog( ua )){ return false; }
            }while(true);
        }
        
        if(! ERPSingleton.getPos().isTrainingMode()){
            
            int command = 40;
            if(frpArg == 2){
                command = 41;
            }
            
            StringBuilder data = new StringBuilder();
            
            Statement s = null;
            try {

                s = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

                // Reads the report inside one transaction. On SQLException it rolls back, closes
                // the statement and rethrows to the caller.
                ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(s);

                PluReportByCustomer.getPluReportByCustomer(s, kind, command, data);

                ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(s);

                s.close();
            }catch (SQLException e) {
                logger.log(Level.SEVERE, "", e);
                if (s != null) {
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(s);
                    s.close();
                }
                throw e;
            }
            
            SimpleDateFormat fname = new SimpleDateFormat("yyMMdd_HHmmssSSS");

            // Pads the POS number to three characters and turns the spaces into zeros, so POS 7
            // becomes "007". The extension is kind followed by command times ten, so kind 'Z' with
            // command 41 gives ".Z410".
            String sName = String.format("%1$3s", ERPSingleton.getPos().getPosNumber()).replace(" ", "0")+"_"+ fname.format(new java.sql.Date(System.currentTimeMillis())) + "." + kind + (command * 10);
            
            ERPSingleton.getSynchronizer().save(ERPSingleton.getPos().getPosNumber(), true, sName, data);

            }
        
        return true;
        
    }
    
    /**
     * Daily Z PLU report. It needs the daily right, sends data as "Z40", and records a Z40 closure
     * when not in training mode.
     */
    protected boolean pluReportZ1(boolean isFull) throws Exception {

        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        if( ERPSingleton.getConfig().getShopperSetup().isSafeClosure() 
                && ! dialogYesNo(Localization.getString("dialog.question.realy_plu_report") + "[Z1] ?")){ return true; }
        
        // Captured before the login and report steps, so the closure row keeps the bill id current
        // when the report started.
        long billId = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();
        
        // kontrola prav prihlaseneho usera
        UserAccount ua = getUserAccount().clone();
        
        StringBuilder elj = new StringBuilder();
        Report r = new Report();
        
        if(! ua.canDoDailyPluReport() ){
            
            int loginWrong = 3;
            do{
                if( ua.canDoDailyPluReport() ) break;
                errorByKey("errorMessage.cannot_do_daily_plu_report");
                if(loginWrong <= 0) return false;
                loginWrong --;
                if(! runLoginDialog( ua )){ return false; }
            }while(true);
        }
        
        StringBuilder data = new StringBuilder();

        // kompilacia naplneneho reporu daty z clienta
        ERPSingleton.getSynchronizer().generPluReport(data, PluReport.getPluReport(ERPSingleton.getPos().getId(), "X", 40));
        
        synchronized (ERPSingleton.getFM()){
            
            ProgressDialog pd = getProgressDialog();
            
            helper.closure.PluReport rep = new helper.closure.PluReport(10038, isFull, r, elj, pd.getStateLabel());
            pd.runDialog(rep);
            
            if(! ERPSingleton.getFM().isFmOk(pd.getState())) {
                
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                
                return false;
                
            }
            
        }
        
        if(! ERPSingleton.getPos().isTrainingMode()){
            
            {
                SimpleDateFormat shift = new SimpleDateFormat("ddMMyyyy;hhmmss");
                // Writes an E51 line with date and time as two semicolon-separated fields, then
                // CRLF, then an E61 line with the POS number. No line break follows E61.
                data.append("E51;".concat(shift.format(new java.sql.Date(System.currentTimeMillis()))));
                data.append("\r\n");
                data.append("E61;" + ERPSingleton.getPos().getPosNumber());
            }
            
            java.sql.Date startSellingDay = null;
            // startSellingDay stays null unless selling days are configured.
            if(ERPSingleton.getConfig().isWorkingWithSellingDay()){ startSellingDay = ERPSingleton.getCurrentPosDate(); }
            // Sends the report before the journal and closure row are saved. A failure here throws
            // and leaves no closure recorded.
            ERPSingleton.getSynchronizer().report(ERPSingleton.getPos().getPosNumber(), "Z40", data, startSellingDay);
        
            ElectronicalJournal ej = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            ej.save();
            
            Closures.createClosure(
                    ERPSingleton.getPos().getId(), 
                    "Z40", 
                    new java.sql.Date(System.currentTimeMillis()), 
                    billId,
                    ej.getId()
            );
            
        }
        
        return true;
        
    }
    
    /**
     * Periodical Z PLU report. It needs the periodical right, sends data as "Z41", and records a
     * Z41 closure.
     */
    protected boolean pluReportZ2(boolean isFull) throws Exception {

        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        if( ERPSingleton.getConfig().getShopperSetup().isSafeClosure() 
                && ! dialogYesNo(Localization.getString("dialog.question.realy_plu_report") + "[Z2] ?")){ return true; }
        
        // Captured before the login and report steps, so the closure row keeps the bill id current
        // when the report started.
        long billId = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();
        
        // kontrola prav prihlaseneho usera
        UserAccount ua = getUserAccount().clone();
        
        StringBuilder elj = new StringBuilder();
        Report r = new Report();
        
        if(! ua.canDoPeriodicalPluReport() ){
            
            int loginWrong = 3;
            do{
                if( ua.canDoPeriodicalPluReport() ) break;
                errorByKey("errorMessage.cannot_do_periodical_plu_report");
                if(loginWrong <= 0) return false;
                loginWrong --;
                if(! runLoginDialog( ua )){ return false; }
            }while(true);
        }
        
        StringBuilder data = new StringBuilder();

        // kompilacia naplneneho reporu daty z clienta
        ERPSingleton.getSynchronizer().generPluReport(data, PluReport.getPluReport(ERPSingleton.getPos().getId(), "X", 41));
        
        synchronized (ERPSingleton.getFM()){
            
            ProgressDialog pd = getProgressDialog();
            
            helper.closure.PluReport rep = new helper.closure.PluReport(10039, isFull, r, elj, pd.getStateLabel());
            pd.runDialog(rep);
            
            if(! ERPSingleton.getFM().isFmOk(pd.getState())) {
                
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                
                return false;
                
            }
            
        }
        
        if(! ERPSingleton.getPos().isTrainingMode()){
            
            {
                SimpleDateFormat shift = new SimpleDateFormat("ddMMyyyy;hhmmss");
                data.append("E51;".concat(shift.format(new java.sql.Date(System.currentTimeMillis()))));
                data.append("\r\n");
                data.append("E61;" + ERPSingleton.getPos().getPosNumber());
            }
            
            java.sql.Date startSellingDay = null;
            if(ERPSingleton.getConfig().isWorkingWithSellingDay()){ startSellingDay = ERPSingleton.getCurrentPosDate(); }
            // Sends the report before the journal and closure row are saved. A failure here throws
            // and leaves no closure recorded.
            ERPSingleton.getSynchronizer().report(ERPSingleton.getPos().getPosNumber(), "Z41", data, startSellingDay);
        
            ElectronicalJournal ej = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            ej.save();
            
            Closures.createClosure(
                    ERPSingleton.getPos().getId(), 
                    "Z41", 
                    new java.sql.Date(System.currentTimeMillis()), 
                    billId,
                    ej.getId()
            );
            
        }
            
        
        return true;
        
    }
    
    /**
     * Daily X PLU report. It needs the daily right and sends no data to the synchronizer. Outside
     * training mode it saves the journal and an X40 closure.
     */
    protected boolean pluReportX1(boolean isFull) throws Exception {

        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        if( ERPSingleton.getConfig().getShopperSetup().isSafeClosure() 
                && ! dialogYesNo(Localization.getString("dialog.question.realy_plu_report") + "[X1] ?")){ return true; }
        
        long billId = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();
        
        // kontrola prav prihlaseneho usera
        UserAccount ua = getUserAccount().clone();
        
        StringBuilder elj = new StringBuilder();
        Report r = new Report();
        
        if(! ua.canDoDailyPluReport() ){
            
            int loginWrong = 3;
            do{
                if( ua.canDoDailyPluReport() ) break;
                errorByKey("errorMessage.cannot_do_daily_plu_report");
                if(loginWrong <= 0) return false;
                loginWrong --;
                if(! runLoginDialog( ua )){ return false; }
            }while(true);
        }
        
        synchronized (ERPSingleton.getFM()){
            
            ProgressDialog pd = getProgressDialog();
            
            helper.closure.PluReport rep = new helper.closure.PluReport(10040, isFull, r, elj, pd.getStateLabel());
            pd.runDialog(rep);
            
            if(! ERPSingleton.getFM().isFmOk(pd.getState())) {
                
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                
                return false;
                
            }
            
        }
        
        if(! ERPSingleton.getPos().isTrainingMode()){
        
            ElectronicalJournal ej = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            ej.save();
            
            Closures.createClosure(
                    ERPSingleton.getPos().getId(), 
                    "X40", 
                    new java.sql.Date(System.currentTimeMillis()), 
                    billId,
                    ej.getId()
            );
            
        }
        
        return true;
        
    }
    
    /**
     * Periodical X PLU report. It needs the periodical right and sends no data to the
     * synchronizer. Outside training mode it saves the journal and an X41 closure.
     */
    protected boolean pluReportX2(boolean isFull) throws Exception {

        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        if( ERPSingleton.getConfig().getShopperSetup().isSafeClosure() 
                && ! dialogYesNo(Localization.getString("dialog.question.realy_plu_report") + "[X2] ?")){ return true; }
        
        long billId = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();
        
        // kontrola prav prihlaseneho usera
        UserAccount ua = getUserAccount().clone();
        
        StringBuilder elj = new StringBuilder();
        Report r = new Report();
        
        if(! ua.canDoPeriodicalPluReport() ){
            
            int loginWrong = 3;
            do{
                if( ua.canDoPeriodicalPluReport() ) break;
                errorByKey("errorMessage.cannot_do_periodical_plu_report");
                if(loginWrong <= 0) return false;
                loginWrong --;
                if(! runLoginDialog( ua )){ return false; }
            }while(true);
        }
        
        synchronized (ERPSingleton.getFM()){
            
            ProgressDialog pd = getProgressDialog();
            
            helper.closure.PluReport rep = new helper.closure.PluReport(10041, isFull, r, elj, pd.getStateLabel());
            pd.runDialog(rep);
            
            if(! ERPSingleton.getFM().isFmOk(pd.getState())) {
                
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                
                return false;
                
            }
            
        }
        
        if(! ERPSingleton.getPos().isTrainingMode()){
        
            ElectronicalJournal ej = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            ej.save();
            
            Closures.createClosure(
                    ERPSingleton.getPos().getId(), 
                    "X41", 
                    new java.sql.Date(System.currentTimeMillis()), 
                    billId,
                    ej.getId()
            );
            
        }
        
        return true;
        
    }
    
    /**
     * Date-range PLU report with no rights check. The journal is saved even in training mode, and
     * no closure row is written.
     */
    protected boolean pluReportWithSelection(boolean isFullReport) throws Exception {

        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        if( ERPSingleton.getConfig().getShopperSetup().isSafeClosure() 
                && ! dialogYesNo(Localization.getString("dialog.question.realy_plu_report_with_selection") + " ?")){ return true; }
        
        StringBuilder elj = new StringBuilder();
        Report r = new Report();
        
        /////////////////////////////////////////////////////////////
        // Zadanie datumu od - do                                  //
        /////////////////////////////////////////////////////////////
        
        if(! dateFromToDialog()){ clearUserInput(); return true; }
        
        // dateFrom and dateTo are fields set by dateFromToDialog. They are copied to locals before
        // the report runs.
        Date dFrom = dateFrom;
        Date dTo = dateTo;
        
        ProgressDialog pd = getProgressDialog();
        
        synchronized (ERPSingleton.getFM()){
            
            PluReportWithSelection rep = new PluReportWithSelection(dFrom, dTo, isFullReport, r, elj, pd.getStateLabel());
            pd.runDialog(rep);
            
            if(! ERPSingleton.getFM().isFmOk(pd.getState())) {
                
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                
                return false;
                
            }
            
        }
        
        ElectronicalJournal ej = new ElectronicalJournal(ERPSingleton.getPos(), elj);
        ej.save();
        
        // Clears the dialog input on success as well as on cancel.
        clearUserInput();
        
        return true;
        
    }
    
    /**
     * Writes the date-range report to a user-chosen file without taking the fiscal module lock. It
     * writes neither a journal nor a closure.
     */
    protected boolean pluReportWithSelectionToFile() throws Exception {

        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        if( ERPSingleton.getConfig().getShopperSetup().isSafeClosure() 
                && ! dialogYesNo(Localization.getString("dialog.question.realy_plu_report_with_selection") + " ?")){ return true; }
        
        StringBuilder elj = new StringBuilder();
        Report r = new Report();
        
        /////////////////////////////////////////////////////////////
        // Zadanie datumu od - do                                  //
        /////////////////////////////////////////////////////////////
        
        if(! dateFromToDialog()){ clearUserInput(); return true; }
        
        Date dFrom = dateFrom;
        Date dTo = dateTo;
        
        ProgressDialog progress = getProgressDialog();
        
        File f = sk.tallemex.utils.File.showSaveFileDialog(null, getFrame());
        // Cancelling the save dialog skips the report and still returns true.
        if(f != null){
        
            PluReportWithSelectionToFile rep = new PluReportWithSelectionToFile(dFrom, dTo, f, progress.getStateLabel());
            progress.runDialog(rep);
                
            if(! ERPSingleton.getFM().isFmOk(progress.getState())) {

                error(ERPSingleton.getFM().getErrorMessage(progress.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(progress.getState().longValue()));

                return false;

            }
        }
        
        clearUserInput();
        
        return true;
        
    }
    
    /**
     * Teller report over a date range with no rights check. It saves the journal but writes no
     * closure.
     */
    protected boolean pluReportByTeller(boolean isFullReport) throws Exception {

        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        if( ERPSingleton.getConfig().getShopperSetup().isSafeClosure() 
                && ! dialogYesNo(Localization.getString("dialog.question.realy_plu_report_with_selection") + " ?")){ return true; }
        
        StringBuilder elj = new StringBuilder();
        Report r = new Report();
        
        /////////////////////////////////////////////////////////////
        // Zadanie datumu od - do                                  //
        /////////////////////////////////////////////////////////////
        
        if(! dateFromToDialog()){ clearUserInput(); return true; }
        
        Date dFrom = dateFrom;
        Date dTo = dateTo;
        
        synchronized (ERPSingleton.getFM()){
            
                ProgressDialog pd = getProgressDialog();
            
            PluReportByTeller rep = new PluReportByTeller(dFrom, dTo, isFullReport, r, elj, pd.getStateLabel());
            pd.runDialog(rep);
            
            if(! ERPSingleton.getFM().isFmOk(pd.getState())) {
                
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                
                return false;
                
            }
            
        }
        
        ElectronicalJournal ej = new ElectronicalJournal(ERPSingleton.getPos(), elj);
        ej.save();
        
        clearUserInput();
        
        return true;
        
    }
    
}
