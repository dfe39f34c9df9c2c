package controller.shopper;

import general.ERPSingleton;
import helper.CashBallance;
import helper.FM;
import helper.Payment;
import helper.PaymentType;
import helper.setup.shopper.LoyaltyBonus;

import holder.CashManipulationHolder;
import holder.ExchangeRate;
import holder.PresetTender;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import localization.Localization;
import sk.tallemex.fm.FMInterface289;

/**
 * Shopper cash states: paid-out, received-on-account and media-key (payment). Each handler returns
 * true when it handles the event and false when it rejects it, usually after showing an error.
 */
public abstract class CashController extends controller.CashController {

    protected int state = 101;
    protected sk.tallemex.math.Number actualMediaAmount = null;
    /**
     * Amounts waiting to go into or out of the drawer. Paid-out entries are stored negated and
     * received-on-account entries as entered. Nothing is booked until the confirm key is pressed.
     */
    protected List<Payment> moneysToDrawer = new ArrayList<Payment>();
    protected StringBuilder dateInput = new StringBuilder();
    private boolean yesNoQuestionSuccess = false;
    private Payment selectedPayment = null;
    private Payment selectedMoneyToDrawer = null;

    /**
     * Paid-out state: collects amounts to take out of the drawer and books them all at once on
     * 10017.
     */
    protected boolean paidOutState(int type, Object param1, Object param2) {
        if (changeKeyboardLayer(type, param1, param2)) {
            return true;
        }

        switch (type) {
            case 11100: {
                userInput = backspaceString(userInput, false, 0);
                return true;
            }
            case 10017: {
                if (moneysToDrawer.size() > 0) {
                    if (ERPSingleton.getPos().isTrainingMode()) {
                        errorByKey("errorMessage.operation_not_allowed_for_training");
                        return false;
                    }

                    List<CashManipulationHolder> cashes = new ArrayList<CashManipulationHolder>();
                    for (Payment payment : moneysToDrawer) {
                        cashes.add(new CashManipulationHolder(payment.getPaymentType(), payment.getAmount()));
                    }
                    try {
                        long status = ERPSingleton.getFM().getOkStatus();
                        // Only this fiscal module type has to open the selling day before
                        // printing. Every other module starts from its OK status, so printing goes
                        // ahead.
                        if (ERPSingleton.getFM() instanceof FMInterface289) {
                            status = FM.openSellingDay(ERPSingleton.getCompany(), ERPSingleton.getPos());
                        }
                        if (ERPSingleton.getFM().isFmOk(status)) {
                            FM.printRemoveCashFromDrawer(cashes, getUserAccount());
                            // Each entry is booked on its own, so one failure is reported without
                            // stopping the rest. The slip is already printed at this point.
                            for (CashManipulationHolder cash : cashes) {
                                try {
                                    // Entries were stored negated, so negating again passes the
                                    // positive amount that is removed.
                                    CashBallance.removeCash(cash.getPayment(), cash.getAmount().negate(), ERPSingleton.getPos(), getUserAccount());
                                } catch (Exception e) {
                                    error(e.getMessage());
                                }
                            }
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                        error(e.getMessage());
                        return false;
                    }
                    moneysToDrawer.clear();
                }

                getFrame().setModel(2);
                setState(0);
                return true;
            }
            case 10006: {
                clearUserInput();
                moneysToDrawer.clear();
                getFrame().setModel(2);
                setState(0);
                return true;
            }
            case 10022: {
                if (selectedMoneyToDrawer != null) {
                    // A declined dialog still counts as handled. False means only that nothing was
                    // selected.
                    if (dialogYesNo(Localization.getString("money_to_drawer.do_you_want_to_remove_payment"))) {
                        moneysToDrawer.remove(selectedMoneyToDrawer);
                        selectedMoneyToDrawer = null;
                        getFrame().setModel(4);
                        return true;
                    }
                    return true;
                }
                return false;
            }
            case 10020: {
                if (dialogYesNo(Localization.getString("money_to_drawer.do_you_want_to_remove_all_payments"))) {
                    moneysToDrawer.clear();
                    selectedMoneyToDrawer = null;
                    getFrame().setModel(4);
                    return true;
                }
                break;
            }
            case 57: {
                selectedMoneyToDrawer = getFrame().getSelectedMoneyToDrawer();
                return true;
            }
            case 54: {
                frame.clearSelection();
                return true;
            }
            case 12000:
            case 12001:
            case 12004:
            case 12005: {
                getFrame().doKeyAction(type);
                return true;
            }
            case 10003: {
                return multiplyAmount(userInput.toString());
            }
            case 11011: {
                return addUserInput(".");
            }
            case 70000: {
                // A preset tender is accepted only when nothing has been typed. Its count comes
                // from the multiplier, not from the input.
                if (!userInput.toString().trim().equals("")) {
                    errorByKey("errorMessage.bad_format");
                    return false;
                }

                PresetTender tender = ERPSingleton.getConfig().getShopperSetup().getPresetTender((Integer) param1);
                if (tender == null) {
                    errorByKey("errorMessage.tender_not_defined");
                    return false;
                }

                // Multiplier times tender amount, e.g. 3 × 20 = 60, stored as -60 because the
                // money goes out.
                addMoneyToDrawer(ERPSingleton.getPos().getPaymentType(), getActualAmount().multiply(tender.getTenderAmount()).negate());
                getFrame().setModel(4);
                clearAllActuals();
                return true;
            }
            case 10013: {
                // Confirm acts as media index 0 with the default amount.
                return innerUserCommand(60000, 0, null);
            }
            case 60000: {
                getFrame().setModel(1);
                // The amount falls back to what the bill still needs. An amount from
                // actualMediaAmount wins over typed input.
                sk.tallemex.math.Number amount = bill.getNeedToPayAmount();
                if (actualMediaAmount == null) {
                    if (!userInput.toString().equals("")) {
                        try {
                            amount = new sk.tallemex.math.Number(userInput.toString());
                        } catch (NumberFormatException e) {
                            errorByKey("errorMessage.bad_format");
                            // Bad input is reported but returns true, so the typed text stays and
                            // can be corrected.
                            return true;
                        }
                    }
                } else {
                    amount = actualMediaAmount;
                }
                // param1 is passed straight through as the payment type for the entry.
                addMoneyToDrawer((Integer) param1, amount.negate());
                getFrame().setModel(4);
                clearUserInput();
                return true;
            }
        }

        String keyCode = getNumberPressed(type, param1, param2);
        if (keyCode != null) {
            userInput = appendString(userInput, keyCode, false, 0);
            return true;
        }

        errorByKey("errorMessage.operation_not_allowed_for_paid_out_state");
        return false;
    }

    /**
     * Received-on-account state: the same flow as paid-out, but amounts are stored positive and
     * added on 10016.
     */
    protected boolean receivedOnAccountState(int type, Object param1, Object param2) {
        if (changeKeyboardLayer(type, param1, param2)) {
            return true;
        }

        switch (type) {
            case 11100: {
                userInput = backspaceString(userInput, false, 0);
                return true;
            }
            case 10016: {
                if (moneysToDrawer.size() > 0) {
                    if (ERPSingleton.getPos().isTrainingMode()) {
                        errorByKey("errorMessage.operation_not_allowed_for_training");
                        return false;
                    }

                    List<CashManipulationHolder> cashes = new ArrayList<CashManipulationHolder>();
                    for (Payment payment : moneysToDrawer) {
                        cashes.add(new CashManipulationHolder(payment.getPaymentType(), payment.getAmount()));
                    }
                    try {
                        long status = ERPSingleton.getFM().getOkStatus();
                        if (ERPSingleton.getFM() instanceof FMInterface289) {
                            status = FM.openSellingDay(ERPSingleton.getCompany(), ERPSingleton.getPos());
                        }
                        if (ERPSingleton.getFM().isFmOk(status)) {
                            FM.printAddCashToDrawer(cashes, getUserAccount());
                            for (CashManipulationHolder cash : cashes) {
                                try {
                                    CashBallance.addCash(cash.getPayment(), cash.getAmount(), ERPSingleton.getPos(), getUserAccount());
                                } catch (Exception ex) {
                                    error(ex.getMessage());
                                }
                            }
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                        error(e.getMessage());
                        return false;
                    }
                    moneysToDrawer.clear();
                }

                getFrame().setModel(2);
                setState(0);
                return true;
            }
            case 10006: {
                clearUserInput();
                getFrame().setModel(2);
                moneysToDrawer.clear();
                setState(0);
                return true;
            }
            case 10022: {
                if (selectedMoneyToDrawer != null) {
                    if (dialogYesNo(Localization.getString("money_to_drawer.do_you_want_to_remove_payment"))) {
                        moneysToDrawer.remove(selectedMoneyToDrawer);
                        selectedMoneyToDrawer = null;
                        getFrame().setModel(4);
                        return true;
                    }
                    return true;
                }
                return false;
            }
            case 10020: {
                if (dialogYesNo(Localization.getString("money_to_drawer.do_you_want_to_remove_all_payments"))) {
                    moneysToDrawer.clear();
                    selectedMoneyToDrawer = null;
                    getFrame().setModel(4);
                    return true;
                }
                break;
            }
            case 57: {
                selectedMoneyToDrawer = getFrame().getSelectedMoneyToDrawer();
                return true;
            }
            case 54: {
                frame.clearSelection();
                return true;
            }
            case 12000:
            case 12001:
            case 12004:
            case 12005: {
                getFrame().doKeyAction(type);
                return true;
            }
            case 10003: {
                return multiplyAmount(userInput.toString());
            }
            case 11011: {
                return addUserInput(".");
            }
            case 70000: {
                if (!userInput.toString().trim().equals("")) {
                    errorByKey("errorMessage.bad_format");
                    return false;
                }

                PresetTender tender = ERPSingleton.getConfig().getShopperSetup().getPresetTender((Integer) param1);
                if (tender == null) {
                    errorByKey("errorMessage.tender_not_defined");
                    return false;
                }

                // Unlike the paid-out state, the tender total is kept positive because the money
                // comes in.
                addMoneyToDrawer(ERPSingleton.getPos().getPaymentType(), getActualAmount().multiply(tender.getTenderAmount()));
                getFrame().setModel(4);
                clearAllActuals();
                return true;
            }
            case 10013: {
                return innerUserCommand(60000, 0, null);
            }
            case 60000: {
                getFrame().setModel(1);
                sk.tallemex.math.Number amount = bill.getNeedToPayAmount();
                if (actualMediaAmount == null) {
                    if (!userInput.toString().equals("")) {
                        try {
                            amount = new sk.tallemex.math.Number(userInput.toString());
                        } catch (NumberFormatException e) {
                            errorByKey("errorMessage.bad_format");
                            return true;
                        }
                    }
                } else {
                    amount = actualMediaAmount;
                }
                addMoneyToDrawer((Integer) param1, amount);
                getFrame().setModel(4);
                clearUserInput();
                return true;
            }
        }

        String keyCode = getNumberPressed(type, param1, param2);
        if (keyCode != null) {
            userInput = appendString(userInput, keyCode, false, 0);
            return true;
        }

        errorByKey("errorMessage.operation_not_allowed_for_received_on_account_state");
        return false;
    }

    /**
     * Payment state for the current bill. The bill checks come before the keyboard layer check, so
     * a missing or empty bill always sends the user back to state 0.
     */
    protected boolean mediaKeyState(int type, Object param1, Object param2) {
        if (bill == null) {
            errorByKey("errorMessage.bill_not_exist");
            getFrame().setModel(2);
            setState(0);
            return false;
        }

        // A commodity order is printed instead of paid. Only media index 0 is accepted for it.
        if (bill.isCommodityOrder()) {
            if ((Integer) param1 == 0) {
                clearUserInput();
                try {
                    StringBuilder printInfo = new StringBuilder();
                    StringBuilder data = new StringBuilder();
                    StringBuilder filename = new StringBuilder();

                    // The print call fills filename and data, which are then handed to the
                    // synchronizer below.
                    long status = FM.printCommodityOrder(bill, filename, data, printInfo, true);
                    if (!ERPSingleton.getFM().isFmOk(status)) {
                        logger.log(Level.SEVERE, "", ERPSingleton.getFM().getErrorMessage(status));
                        error(ERPSingleton.getFM().getErrorMessage(status));
                        getFrame().setModel(2);
                        setState(0);
                        return false;
                    }
                    // The setup decides whether the order is erased once printed. The saved file
                    // content was already captured before the deletion.
                    if (ERPSingleton.getConfig().getShopperSetup().isEraseCommodityOrderWhenPrint()) {
                        bill.delete();
                        setBill(null, true);
                    }
                    ERPSingleton.getSynchronizer().save(ERPSingleton.getPos().getPosNumber(), false, filename.toString(), data);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "", e);
                    info(e.getMessage());
                }

                getFrame().setModel(2);
                setState(0);
                return true;
            } else {
                errorByKey("errorMessage.bad_operation");
                getFrame().setModel(2);
                setState(0);
                return false;
            }
        }

        // A bill without items cannot be paid.
        if (bill.getItemCount() == 0) {
            errorByKey("errorMessage.nothing_to_pay");
            getFrame().setModel(2);
            setState(0);
            return false;
        }

        if (changeKeyboardLayer(type, param1, param2)) {
            return true;
        }
        // Media key 0 is treated as cash. Change is paid in it, its drawer is opened, and its
        // smallest coin decides when the bill counts as settled.
        PaymentType cashTTL = (PaymentType) ERPSingleton.getMediaKeys().get(0);

        switch (type) {
            case 11100: {
                userInput = backspaceString(userInput, false, 0);
                return true;
            }
            case 10006: {
                clearPayments(bill);
                setState(0);
                getFrame().setModel(2);
                return true;
            }
            case 10022: {
                if (selectedPayment != null) {
                    if (dialogYesNo(Localization.getString("payment.do_you_want_to_remove_payment"))) {
                        try {
                            bill.removePayment(selectedPayment);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, e.getMessage(), e);
                            error(e.getMessage());
                            return false;
                        }
                        selectedPayment = null;
                        getFrame().setModel(1);
                        showNeedToPay(bill);
                        return true;
                    }
                    return true;
                }
                return false;
            }
            case 10020: {
                if (dialogYesNo(Localization.getString("payment.do_you_want_to_remove_all_payments"))) {
                    try {
                        bill.clearPayments();
                    } catch (Exception e) {
                        e.printStackTrace();
                        error(e.getMessage());
                        return false;
                    }
                    selectedPayment = null;
                    getFrame().setModel(1);
                    showNeedToPay(bill);
                    return true;
                }
                break;
            }
            case 55: {
                selectedPayment = getFrame().getSelectedPayment();
                return true;
            }
            case 54: {
                frame.clearSelection();
                return true;
            }
            case 12000:
            case 12001:
            case 12004:
            case 12005: {
                getFrame().doKeyAction(type);
                return true;
            }
            case 10003: {
                return multiplyAmount(userInput.toString());
            }
            case 11011: {
                return addUserInput(".");
            }
            case 70000: {
                if (!userInput.toString().trim().equals("")) {
                    errorByKey("errorMessage.bad_format");
                    return false;
                }

                PresetTender tender = ERPSingleton.getConfig().getShopperSetup().getPresetTender((Integer) param1);
                if (tender == null) {
                    errorByKey("errorMessage.tender_not_defined");
                    return false;
                }

                sk.tallemex.math.Number invoiceAdvice = ERPSingleton.getPos().getAdviseInvoice();
                // A positive advise-invoice value caps the bill total. Null or zero means no cap.
                if (bill != null && invoiceAdvice != null && invoiceAdvice.compareTo(sk.tallemex.math.Number.ZERO) > 0 && bill.getTotalPrice().compareTo(invoiceAdvice) > 0) {
                    errorByKey("errorMessage.excee_max_paragon_price");
                    return false;
                }

                xaddPayment(bill, ERPSingleton.getPos().getPaymentType(), getActualAmount().multiply(tender.getTenderAmount()));
                // The remainder is total minus paid, rounded by the cash smallest coin. Negative
                // means change is due, zero means settled, and positive keeps the bill open.
                sk.tallemex.math.Number needToPay = bill.getTotalPrice().subtract(bill.getPayedAmount());
                if (needToPay.roundByNumber(cashTTL.getSmallestCoin()).compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                    // Change is stored as a negative cash payment, e.g. total 12.50 paid 20.00
                    // gives -7.50.
                    Payment returnPayment = new Payment();
                    returnPayment.setAmount(needToPay.roundByNumber(cashTTL.getSmallestCoin()));
                    returnPayment.setPaymentType(cashTTL);
                    returnPayment.setUser(getUserAccount().getUser());
                    try {
                        bill.setReturnPayment(returnPayment);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                        error(e.getMessage());
                        return false;
                    }

                    openDrawer(cashTTL.getOpenDrawerNumber());
                    setState(9);
                    getFrame().setModel(1);
                    // Without the confirmation setting, 10013 is issued at once, so the user does
                    // not confirm the paid amount.
                    if (!ERPSingleton.getConfig().getShopperSetup().isConfirmPayedAmount()) {
                        return userCommand(10013, null, null);
                    }
                } else if (needToPay.roundByNumber(cashTTL.getSmallestCoin()).compareTo(sk.tallemex.math.Number.ZERO) == 0) {
                    openDrawer(cashTTL.getOpenDrawerNumber());
                    setState(9);
                    getFrame().setModel(1);
                    if (!ERPSingleton.getConfig().getShopperSetup().isConfirmPayedAmount()) {
                        return userCommand(10013, null, null);
                    }
                }

                clearAllActuals();
                showNeedToPay(bill);
                return true;
            }
            case 10013: {
                return innerUserCommand(60000, 0, null);
            }
            case 60000: {
                getFrame().setModel(1);
                // param1 indexes the media key list here. In the other two states it is used
                // directly as the payment type.
                PaymentType pType = (PaymentType) ERPSingleton.getMediaKeys().get((Integer) param1);

                if (pType == null) {
                    errorByKey("errorMessage.unknown_payment_type");
                    return true;
                }

                sk.tallemex.math.Number invoiceAdvice = ERPSingleton.getPos().getAdviseInvoice();
                if (bill != null && invoiceAdvice != null && invoiceAdvice.compareTo(sk.tallemex.math.Number.ZERO) > 0 && bill.getTotalPrice().compareTo(invoiceAdvice) > 0) {
                    errorByKey("errorMessage.excee_max_paragon_price");
                    return false;
                }
                String description = "";

                sk.tallemex.math.Number amount = bill.getNeedToPayAmount();
                if (actualMediaAmount == null) {
                    if (!userInput.toString().equals("")) {
                        try {
                            sk.tallemex.math.Number money = new sk.tallemex.math.Number(userInput.toString());
                            // A typed amount is multiplied by the multiplier. A description such
                            // as "3x20" is recorded only when the multiplier is not 1.
                            amount = getActualAmount().multiply(money);
                            if (getActualAmount().compareTo(sk.tallemex.math.Number.ONE) != 0) {
                                description = getActualAmount().toString() + "x" + money.toString();
                            }
                        } catch (NumberFormatException e) {
                            errorByKey("errorMessage.bad_format");
                            return true;
                        }
                    } else {
                        // Paying the remainder with credit: it is converted to points, capped by
                        // the customer's credit minus the bonus already used on this bill, and
                        // converted back. If 100 points are needed and 40 are left, the value of
                        // 40 points is paid.
                        LoyaltyBonus bonusConfig = ERPSingleton.getConfig().getShopperSetup().getLoyaltyBonus();
                        if (bonusConfig.isEnabled() && pType.isUseUserCredit()) {
                            sk.tallemex.math.Number points = bonusConfig.getPriceToPoint(amount);
                            sk.tallemex.math.Number availablePoints = bill.getCustomer().getUserCredit().subtract(bill.getLoyaltyBonusUsed());
                            if (availablePoints.compareTo(points) < 0) {
                                points = availablePoints;
                            }
                            amount = bonusConfig.getPointToPrice(points);
                        } else {
                            // Without a typed amount, the remainder is converted into the payment
                            // type's currency. A missing rate stops the payment. A null or zero
                            // rate leaves the amount unconverted.
                            ExchangeRate exchangeRate = helper.Currency.getExchangeRate(pType.getCurrency());
                            if (exchangeRate == null) {
                                error(Localization.getString("errorMessage.payment.exchange_rate_not_exist") + " [" + pType.getCurrency().getCurrencyCode() + "]");
                                return true;
                            } else if (exchangeRate.getExchangeRate() != null && exchangeRate.getExchangeRate().compareTo(sk.tallemex.math.Number.ZERO) != 0) {
                                if (exchangeRate.isInvert()) {
                                    // inverted rate: 1 local unit = rate foreign units
                                    amount = amount.multiply(exchangeRate.getExchangeRate()).round(2);
                                } else {
                                    // standard rate: 1 foreign unit = rate local units
                                    amount = amount.divide(exchangeRate.getExchangeRate()).round(2);
                                }
                            }

                            // After rounding to the payment type's coin, an upward change that is
                            // still positive at cash-coin precision removes one coin unless
                            // overpaying is allowed. For example, 10.03 rounded to 10.05 with a
                            // 0.05 coin becomes 10.00.
                            sk.tallemex.math.Number originalAmount = amount;
                            amount = amount.roundByNumber(pType.getSmallestCoin());
                            sk.tallemex.math.Number cashRoundedDelta = amount.subtract(originalAmount).roundByNumber(cashTTL.getSmallestCoin());
                            if (cashRoundedDelta.compareTo(sk.tallemex.math.Number.ZERO) > 0 && !pType.isOverPay()) {
                                amount = amount.subtract(pType.getSmallestCoin());
                            }
                        }
                    }
                } else {
                    amount = actualMediaAmount;
                }

                // When adding the payment fails, the inputs are still cleared and the remainder is
                // shown again before returning false.
                if (xaddPayment(bill, pType, amount, description)) {
                    sk.tallemex.math.Number needToPay = bill.getTotalPrice().subtract(bill.getPayedAmount());
                    if (needToPay.roundByNumber(cashTTL.getSmallestCoin()).compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                        Payment returnPayment = new Payment();
                        returnPayment.setAmount(needToPay.roundByNumber(cashTTL.getSmallestCoin()));
                        returnPayment.setPaymentType(cashTTL);
                        returnPayment.setUser(getUserAccount().getUser());
                        try {
                            bill.setReturnPayment(returnPayment);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, e.getMessage(), e);
                            error(e.getMessage());
                            return false;
                        }

                        openDrawer(cashTTL.getOpenDrawerNumber());
                        setState(9);
                        getFrame().setModel(1);
                        if (!ERPSingleton.getConfig().getShopperSetup().isConfirmPayedAmount()) {
                            return userCommand(10013, null, null);
                        }
                    } else if (needToPay.roundByNumber(cashTTL.getSmallestCoin()).compareTo(sk.tallemex.math.Number.ZERO) == 0) {
                        setState(9);
                        getFrame().setModel(1);
                        if (!ERPSingleton.getConfig().getShopperSetup().isConfirmPayedAmount()) {
                            return userCommand(10013, null, null);
                        }
                    }
                    getFrame().setModel(1);
                    clearAllActuals();
                    showNeedToPay(bill);
                    return true;
                } else {
                    clearAllActuals();
                    showNeedToPay(bill);
                    return false;
                }
            }
        }

        String keyCode = getNumberPressed(type, param1, param2);
        if (keyCode != null) {
            userInput = appendString(userInput, keyCode, false, 0);
            return true;
        }

        errorByKey("errorMessage.operation_not_allowed_for_media_keyt_state");
        return false;
    }

    @Override
    public boolean dialogYesNo(String message, boolean focusOnYes) {
        int oldState = state;
        setState(105);
        setUserActionText(message);
        // wait until the answer switches the state
        while (state != 106) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        setState(oldState);
        if (yesNoQuestionSuccess) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Blocks like dialogYesNo, waiting for state 108. dateInput is reset to null, so it is still
     * null if no date was entered, and then false is returned.
     */
    public boolean ageValidationDialog() {
        int oldState = state;
        setState(107);
        dateInput = null;
        displayText("", 1);
        // wait until the entered date switches the state
        while (state != 108) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }

        if (dateInput != null) {
            try {
                // The input is expected as ddMMyyyy, e.g. "05031990". SimpleDateFormat is lenient
                // by default, so "32011990" becomes 1 February 1990 rather than failing.
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
                setBirthDate(sdf.parse(dateInput.toString()));
            } catch (ParseException e) {
                // A date that cannot be parsed is reported but still returns true, and the birth
                // date is left as it was.
                errorByKey("errorMessage.date_bad_format");
            }
            setState(oldState);
            return true;
        } else {
            setState(oldState);
            return false;
        }
    }

    public boolean dateFromToDialog() {
        return dateFromToDialog(true);
    }
}
