package controller.shopper;

import general.ERPSingleton;
import helper.ElectronicalJournal;
import helper.FM;
import helper.UserAccount;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.logging.Level;

import localization.Localization;
import sk.tallemex.fm.FMInterface289;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.pos.data.dao.ClosureDaily;
import sk.tallemex.pos.data.db.controller.Closures;
import sk.tallemex.pos.data.db.controller.PluReport;

public abstract class CashController extends controller.CashController {


    /**
     * Reprints the daily closure from the printer journal. Nothing is stored or sent.
     */
    private boolean financialReportCopy1() throws Exception {
        // An open bill with items blocks the report. The exception message is a localization key.
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        // Declining the confirmation returns true, so the caller sees no error. False is returned
        // only after an error has been shown.
        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_financial_report_copy") + "[Z1]" + " ?")) {
            return true;
        }

        UserAccount u = getUserAccount().clone();
        if (!u.canDoDailyClosure()) {
            // offer another login until the account has the right, at most three times
            int ii = 3;
            while (!u.canDoDailyClosure()) {
                errorByKey("errorMessage.cannot_do_daily_closure");
                if (ii <= 0 || !runLoginDialog(u)) {
                    return false;
                }
                ii--;
            }
        }

        // Printer calls lock the FM instance, so other code locking the same object cannot
        // interleave with the copy.
        synchronized (ERPSingleton.getFM()) {
            if(!FM.isFMReady()){
                error(FM.getFMStatus());
                return false;
            }

            // A copy can only be reprinted from the printer journal. Printers without that support
            // report an unsupported operation.
            if (!ERPSingleton.getFM().isRepeatedPrintFromJournalSupported()) {
                errorByKey("errorMessage.not_supported_fm_operation");
                return false;
            }

            // Returns a printer status. isFmOk decides success, and getErrorMessage gives the text
            // shown and logged.
            long status = ERPSingleton.getFM().dailyClosureCopy();
            if (!ERPSingleton.getFM().isFmOk(status)) {
                String errorMsg = ERPSingleton.getFM().getErrorMessage(status);
                error(Localization.getString("errorMessage.fm_error") + " [" + errorMsg + "]");
                logger.log(Level.WARNING, "DAILY CLOSURE COPY: " + errorMsg);
                return false;
            }

            return true;
        }
    }

    /**
     * Reprints the monthly closure from the printer journal. It requires the monthly closure right
     * instead of the daily one.
     */
    private boolean financialReportCopy2() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_financial_report_copy") + "[Z1]" + " ?")) {
            return true;
        }

        UserAccount u = getUserAccount().clone();
        if (!u.canDoMonthlyClosure()) {
            // offer another login until the account has the right, at most three times
            int ii = 3;
            while (!u.canDoMonthlyClosure()) {
                errorByKey("errorMessage.cannot_do_monthly_closure");
                if (ii <= 0 || !runLoginDialog(u)) {
                    return false;
                }
                ii--;
            }
        }
        synchronized (ERPSingleton.getFM()) {
            if(!FM.isFMReady()){
                error(FM.getFMStatus());
                return false;
            }

            if (!ERPSingleton.getFM().isRepeatedPrintFromJournalSupported()) {
                errorByKey("errorMessage.not_supported_fm_operation");
                return false;
            }


            long status = ERPSingleton.getFM().monthlyClosureCopy();
            if (!ERPSingleton.getFM().isFmOk(status)) {
                String errorMsg = ERPSingleton.getFM().getErrorMessage(status);
                error(Localization.getString("errorMessage.fm_error") + " [" + errorMsg + "]");
                logger.log(Level.WARNING, "MONTHLY CLOSURE COPY: " + errorMsg);
                return false;
            }

            return true;
        }
    }

    /**
     * Daily closure: closes the day on the printer, stores the records, reports to the
     * synchronizer, then runs the configured follow-up report.
     */
    private boolean financialReportZ1() throws Exception {
        // The readiness check applies only when both a synchronizer and its thread exist.
        // Otherwise the closure proceeds.
        if ( ERPSingleton.getSynchronizer() != null && ERPSingleton.getSynchronizer().getSynchronizationThread() != null &&
                !ERPSingleton.getSynchronizer().getSynchronizationThread().isReadyToFinancialReport()) {
            throw new Exception("errorMessage.cannot_do_financial_report_because_synchronization_not_ready");
        }

        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_financial_report") + "[Z1]" + " ?")) {
            return true;
        }

        UserAccount u = getUserAccount().clone();
        Long status = null;
        StringBuilder elj = new StringBuilder();

        if (!u.canDoDailyClosure()) {
            // offer another login until the account has the right, at most three times
            int ii = 3;
            while (!u.canDoDailyClosure()) {
                errorByKey("errorMessage.cannot_do_daily_closure");
                if (ii <= 0 || !runLoginDialog(u)) {
                    return false;
                }
                ii--;
            }
        }

        synchronized (ERPSingleton.getFM()) {
            StringBuilder data = new StringBuilder();
            // The X01 report is read before the closure. The same text, with an E61 line added, is
            // what goes out as the Z01 report.
            ERPSingleton.getFM().getFinancialReport("X01", data);

                // an FMInterface289 printer in training mode does no daily closure
                if (!(ERPSingleton.getFM() instanceof FMInterface289) || !ERPSingleton.getPos().isTrainingMode()) {

                    // Read before the printer closes the day. This value becomes the stored
                    // closure date. When working with a selling day, a null here stops the report
                    // before the printer is touched.
                    java.sql.Date dailyDate = FM.getLastNoClosedDay();

                    if (ERPSingleton.getConfig().isWorkingWithSellingDay() && dailyDate == null) {
                        errorByKey("errorMessage.fm_no_paragon_for_daily_closure");
                        return false;
                    }

                    DailyClosure dc = new DailyClosure();
                    status = ERPSingleton.getFM().dailyClosure(elj, dc);
                    if (status != null && ERPSingleton.getFM().isFmOk(status)) {
                        if (!ERPSingleton.getPos().isTrainingMode()) {
                            // The sequencer is reset only for real closures, never in training
                            // mode.
                            sk.tallemex.pos.data.db.controller.WorkingBill.resetInternalSequencer();

                            if (ERPSingleton.getConfig().isWorkingWithSellingDay()) {
                                java.sql.Date date = new java.sql.Date(0L);
                                // Opens the record kept under the epoch date for this POS, or
                                // creates one. Totals and counts below are added to what it
                                // already holds: 12 stored documents plus 5 from dc gives 17. The
                                // grand totals and rates are overwritten.
                                ClosureDaily dailyClosure = ClosureDaily.open(ERPSingleton.getPos().getId(), date);
                                if (dailyClosure == null) {
                                    dailyClosure = ClosureDaily.create();
                                }

                                dailyClosure.setCreationTime(new Timestamp(System.currentTimeMillis()));
                                dailyClosure.setDate(dailyDate);
                                dailyClosure.setNumber(ERPSingleton.getFM().getLastDailyClosureNumber());
                                dailyClosure.setPosId(ERPSingleton.getPos().getId());
                                dailyClosure.setGt1(dc.getGt1());
                                dailyClosure.setGt2(dc.getGt2());
                                dailyClosure.setGt3(dc.getGt3());
                                dailyClosure.setSadzbaA(dc.getSadzbaA());
                                dailyClosure.setSadzbaB(dc.getSadzbaB());
                                dailyClosure.setSadzbaC(dc.getSadzbaC());
                                dailyClosure.setSadzbaD(dc.getSadzbaD());
                                dailyClosure.setSadzbaE(dc.getSadzbaE());
                                dailyClosure.setDphA(dailyClosure.getDphA().add(dc.getDphA()));
                                dailyClosure.setDphB(dailyClosure.getDphB().add(dc.getDphB()));
                                dailyClosure.setDphC(dailyClosure.getDphC().add(dc.getDphC()));
                                dailyClosure.setDphD(dailyClosure.getDphD().add(dc.getDphD()));
                                dailyClosure.setDphE(dailyClosure.getDphE().add(dc.getDphE()));
                                dailyClosure.setPocetDokladov(dailyClosure.getPocetDokladov() + dc.getPocetDokladov());
                                dailyClosure.setPrirazka(dailyClosure.getPrirazka().add(dc.getPrirazka()));
                                dailyClosure.setPrirazkaPocet(dailyClosure.getPrirazkaPocet() + dc.getPrirazkaPocet());
                                dailyClosure.setStorno(dailyClosure.getStorno().add(dc.getStorno()));
                                dailyClosure.setStornoPocet(dailyClosure.getStornoPocet() + dc.getStornoPocet());
                                dailyClosure.setVratenePolozky(dailyClosure.getVratenePolozky().add(dc.getVratenePolozky()));
                                dailyClosure.setVratenePolozkyPocet(dailyClosure.getVratenePolozkyPocet() + dc.getVratenePolozkyPocet());
                                dailyClosure.setZakladA(dailyClosure.getZakladA().add(dc.getZakladA()));
                                dailyClosure.setZakladB(dailyClosure.getZakladB().add(dc.getZakladB()));
                                dailyClosure.setZakladC(dailyClosure.getZakladC().add(dc.getZakladC()));
                                dailyClosure.setZakladD(dailyClosure.getZakladD().add(dc.getZakladD()));
                                dailyClosure.setZakladE(dailyClosure.getZakladE().add(dc.getZakladE()));
                                dailyClosure.setZaokruhlenie(dailyClosure.getZaokruhlenie().add(dc.getZaokruhlenie()));
                                dailyClosure.setZaokruhleniePocet(dailyClosure.getZaokruhleniePocet() + dc.getZaokruhleniePocet());
                                dailyClosure.setZlava(dailyClosure.getZlava().add(dc.getZlava()));
                                dailyClosure.setZlavaPocet(dailyClosure.getZlavaPocet() + dc.getZlavaPocet());

                                // This journal is saved first, so its id can be set on the daily
                                // closure before that record is saved.
                                ElectronicalJournal journal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
                                journal.save();
                                dailyClosure.setEljId(journal.getId());
                                dailyClosure.save();
                            }

                            data.append("E61;" + ERPSingleton.getPos().getPosNumber());

                            java.sql.Date date = null;
                            if(ERPSingleton.getConfig().isWorkingWithSellingDay()){
                                date = ERPSingleton.getCurrentPosDate();
                            }

                            // The date stays null unless working with a selling day.
                            ERPSingleton.getSynchronizer().report(ERPSingleton.getPos().getPosNumber(), "Z01", data, date);

                            synchronization.DailyClosure d = getDailyClosure(dc);
                            ERPSingleton.getSynchronizer().financialClosure(ERPSingleton.getPos().getPosNumber(), d, u.getUserCode());

                            // The bill id is captured before the journal is saved. It is stored
                            // with the FINANC_Z1 row.
                            long aid = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();
                            // The closure row gets its own journal record built from the same elj
                            // text as the daily closure record.
                            ElectronicalJournal journal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
                            journal.save();
                            Closures.createClosure(ERPSingleton.getPos().getId(), "FINANC_Z1", new java.sql.Date(System.currentTimeMillis()), aid, journal.getId());

                            if (ERPSingleton.getConfig().getStandardSetup().isClearShuffleAfterClosure()) {
                                clearShuffle();
                            }

                            // Read after clearShuffle, so SHUFFLE_Z1 records the payment id as it
                            // stands after any clearing.
                            aid = sk.tallemex.pos.data.db.controller.Payment.getCurrentId();
                            Closures.createClosure(ERPSingleton.getPos().getId(), "SHUFFLE_Z1", new java.sql.Date(System.currentTimeMillis()), aid, null);
                        }
                    } else {
                        error(ERPSingleton.getFM().getErrorMessage(status));
                        logger.log(Level.SEVERE, ERPSingleton.getFM().getErrorMessage(status.longValue()));
                        return false;
                    }
                    // Reached only after a successful closure, including in training mode. Saving
                    // persists the closed-day flag.
                    ERPSingleton.getPos().setDayOpened(false);
                    ERPSingleton.getPos().save();
                }

            int doAfter = ERPSingleton.getConfig().getDoAfterFinancialReport();
            // Runs after the closure block, whether or not that block ran. 1 and 2 differ only in
            // the flag passed to pluReportZ1. Any other value does nothing.
            switch (doAfter) {
                case 1:
                    pluReportZ1(false);
                    break;
                case 2:
                    pluReportZ1(true);
                    break;
                case 3:
                    data = new StringBuilder();
                    ERPSingleton.getSynchronizer().generPluReport(data, PluReport.getPluReport(ERPSingleton.getPos().getId(), "Z", 40));
                    java.sql.Date date1 = null;
                    // In training mode nothing is sent for Z40.
                    if (!ERPSingleton.getPos().isTrainingMode()) {
                        // In SimpleDateFormat, "hh" is the 12-hour hour with no AM/PM marker, so
                        // 14:05:09 formats as 020509.
                        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy;hhmmss");
                        // E51 is followed by CRLF. The E61 line is appended last with no line
                        // break.
                        data.append("E51;" + sdf.format(new java.sql.Date(System.currentTimeMillis())));
                        data.append("\r\n");
                        data.append("E61;" + ERPSingleton.getPos().getPosNumber());
                        if(ERPSingleton.getConfig().isWorkingWithSellingDay()){
                            date1 = ERPSingleton.getCurrentPosDate();
                        }

                        ERPSingleton.getSynchronizer().report(ERPSingleton.getPos().getPosNumber(), "Z40", data, date1);
                    }
                    break;
                case 4:
                    try {
                        clearUserInput();
                        // The result of the customer PLU report becomes this method's result. The
                        // exception is rethrown unchanged.
                        return pluReportByCustomer('Z', 1);
                    } catch (Exception e) {
                        throw e;
                    }
                default:
                    break;
            }

            return true;
        }
    }

    /**
     * Copies the printer closure field by field into the synchronization type. A field added to
     * both types must be copied here too, or it will not be sent.
     */
    private synchronization.DailyClosure getDailyClosure(DailyClosure dc){
        synchronization.DailyClosure d = new synchronization.DailyClosure();
        d.setCisloDU(dc.getCisloDU());
        d.setDateCreationDU(dc.getDateCreationDU());
        d.setDateDU(dc.getDateDU());
        d.setDic(dc.getDic());
        d.setDkp(dc.getDkp());
        d.setDphA(dc.getDphA());
        d.setDphB(dc.getDphB());
        d.setDphC(dc.getDphC());
        d.setDphD(dc.getDphD());
        d.setDphE(dc.getDphE());
        d.setGt1(dc.getGt1());
        d.setGt2(dc.getGt2());
        d.setGt3(dc.getGt3());
        d.setObratA(dc.getObratA());
        d.setObratB(dc.getObratB());
        d.setObratC(dc.getObratC());
        d.setObratD(dc.getObratD());
        d.setObratE(dc.getObratE());
        d.setPlatidlo1(dc.getPlatidlo1());
        d.setPlatidlo2(dc.getPlatidlo2());
        d.setPlatidlo3(dc.getPlatidlo3());
        d.setPlatidlo4(dc.getPlatidlo4());
        d.setPlatidlo5(dc.getPlatidlo5());
        d.setPlatidlo6(dc.getPlatidlo6());
        d.setPlatidlo7(dc.getPlatidlo7());
        d.setPlatidlo8(dc.getPlatidlo8());
        d.setPlatidlo9(dc.getPlatidlo9());
        d.setPlatidlo10(dc.getPlatidlo10());
        d.setPlatidlo11(dc.getPlatidlo11());
        d.setPlatidlo12(dc.getPlatidlo12());
        d.setPlatidlo13(dc.getPlatidlo13());
        d.setPlatidlo14(dc.getPlatidlo14());
        d.setPlatidlo15(dc.getPlatidlo15());
        d.setPlatidlo16(dc.getPlatidlo16());
        d.setPocetDokladov(dc.getPocetDokladov());
        d.setPocetNeplatnychDokladov(dc.getPocetNeplatnychDokladov());
        d.setPocetPlatidlo1(dc.getPocetPlatidlo1());
        d.setPocetPlatidlo2(dc.getPocetPlatidlo2());
        d.setPocetPlatidlo3(dc.getPocetPlatidlo3());
        d.setPocetPlatidlo4(dc.getPocetPlatidlo4());
        d.setPocetPlatidlo5(dc.getPocetPlatidlo5());
        d.setPocetPlatidlo6(dc.getPocetPlatidlo6());
        d.setPocetPlatidlo7(dc.getPocetPlatidlo7());
        d.setPocetPlatidlo8(dc.getPocetPlatidlo8());
        d.setPocetPlatidlo9(dc.getPocetPlatidlo9());
        d.setPocetPlatidlo10(dc.getPocetPlatidlo10());
        d.setPocetPlatidlo11(dc.getPocetPlatidlo11());
        d.setPocetPlatidlo12(dc.getPocetPlatidlo12());
        d.setPocetPlatidlo13(dc.getPocetPlatidlo13());
        d.setPocetPlatidlo14(dc.getPocetPlatidlo14());
        d.setPocetPlatidlo15(dc.getPocetPlatidlo15());
        d.setPocetPlatidlo16(dc.getPocetPlatidlo16());
        d.setPocetVklad(dc.getPocetVklad());
        d.setPocetVyber(dc.getPocetVyber());
        d.setPocetZapornychDokladov(dc.getPocetZapornychDokladov());
        d.setPrirazka(dc.getPrirazka());
        d.setPrirazkaPocet(dc.getPrirazkaPocet());
        d.setSadzbaA(dc.getSadzbaA());
        d.setSadzbaB(dc.getSadzbaB());
        d.setSadzbaC(dc.getSadzbaC());
        d.setSadzbaD(dc.getSadzbaD());
        d.setSadzbaE(dc.getSadzbaE());
        d.setStorno(dc.getStorno());
        d.setStornoPocet(dc.getStornoPocet());
        d.setUhradyPohladavok(dc.getUhradyPohladavok());
        d.setVklad(dc.getVklad());
        d.setVratenePolozky(dc.getVratenePolozky());
        d.setVratenePolozkyPocet(dc.getVratenePolozkyPocet());
        d.setVyber(dc.getVyber());
        d.setZakladA(dc.getZakladA());
        d.setZakladB(dc.getZakladB());
        d.setZakladC(dc.getZakladC());
        d.setZakladD(dc.getZakladD());
        d.setZakladE(dc.getZakladE());
        d.setZaokruhlenie(dc.getZaokruhlenie());
        d.setZaokruhleniePocet(dc.getZaokruhleniePocet());
        d.setZlava(dc.getZlava());
        d.setZlavaPocet(dc.getZlavaPocet());
        return d;
    }

    /**
     * Monthly closure. Unlike Z1, it has no follow-up report step and stores no daily closure
     * record.
     */
    protected boolean financialReportZ2() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_financial_report") + "[Z2]" + " ?")) {
            return true;
        }

        UserAccount u = getUserAccount().clone();
        Long status = null;
        StringBuilder elj = new StringBuilder();

        if (!u.canDoMonthlyClosure()) {
            // offer another login until the account has the right, at most three times
            int ii = 3;
            while (!u.canDoMonthlyClosure()) {
                errorByKey("errorMessage.cannot_do_monthly_closure");
                if (ii <= 0 || !runLoginDialog(u)) {
                    return false;
                }
                ii--;
            }
        }

        synchronized (ERPSingleton.getFM()) {
            StringBuilder data = new StringBuilder();
            // The X02 report is read before the monthly closure and is sent as Z02 with an E61
            // line added.
            ERPSingleton.getFM().getFinancialReport("X02", data);
                status = ERPSingleton.getFM().monthlyClosure(elj);

                if (status != null && ERPSingleton.getFM().isFmOk(status)) {
                    if (!ERPSingleton.getPos().isTrainingMode()) {
                        data.append("E61;" + ERPSingleton.getPos().getPosNumber());

                        java.sql.Date date = null;
                        if(ERPSingleton.getConfig().isWorkingWithSellingDay()){
                            date = ERPSingleton.getCurrentPosDate();
                        }

                        ERPSingleton.getSynchronizer().report(ERPSingleton.getPos().getPosNumber(), "Z02", data, date);

                        // Both ids are taken before the journal save. The bill id goes with
                        // FINANC_Z2 and the payment id with SHUFFLE_Z2.
                        long aid = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();
                        long bid = sk.tallemex.pos.data.db.controller.Payment.getCurrentId();

                        ElectronicalJournal journal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
                        journal.save();
                        
                        Closures.createClosure(ERPSingleton.getPos().getId(), "FINANC_Z2", new java.sql.Date(System.currentTimeMillis()), aid, journal.getId());
                        Closures.createClosure(ERPSingleton.getPos().getId(), "SHUFFLE_Z2", new java.sql.Date(System.currentTimeMillis()), bid, null);
                    }
                } else {
                    error(ERPSingleton.getFM().getErrorMessage(status));
                    logger.log(Level.SEVERE, ERPSingleton.getFM().getErrorMessage(status.longValue()));
                    return false;
                }

        }

        return true;
    }


    /**
     * Running report of the open day. It records a FINANC_X1 row with its journal outside training
     * mode. Nothing is sent to the synchronizer and the day stays open.
     */
    protected boolean financialReportX1() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_financial_report") + "[X1]" + " ?")) {
            return true;
        }

        UserAccount u = getUserAccount().clone();
        Long status = null;
        StringBuilder elj = new StringBuilder();

        if (!u.canDoDailyClosure()) {
            // offer another login until the account has the right, at most three times
            int ii = 3;
            while (!u.canDoDailyClosure()) {
                errorByKey("errorMessage.cannot_do_daily_closure");
                if (ii <= 0 || !runLoginDialog(u)) {
                    return false;
                }
                ii--;
            }
        }

        synchronized (ERPSingleton.getFM()) {
            // Uses the daily closure right even though the day is not closed.
            status = ERPSingleton.getFM().dailyClosureRunning(elj);
            if (status != null && ERPSingleton.getFM().isFmOk(status)) {
                if (!ERPSingleton.getPos().isTrainingMode()) {

                    ElectronicalJournal journal;
                        long aid = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();
                        journal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
                        journal.save();
                        Closures.createClosure(ERPSingleton.getPos().getId(), "FINANC_X1", new java.sql.Date(System.currentTimeMillis()), aid, journal.getId());

                }
            } else {
                error(ERPSingleton.getFM().getErrorMessage(status));
                logger.log(Level.SEVERE, ERPSingleton.getFM().getErrorMessage(status.longValue()));
                return false;
            }

        }

        return true;
    }
}
