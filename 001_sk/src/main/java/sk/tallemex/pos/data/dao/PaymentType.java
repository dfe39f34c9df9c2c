package sk.tallemex.pos.data.dao;

import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

/**
 * Payment type offered on one POS in one currency, with its printing, drawer, terminal and credit
 * settings.
 */
public class PaymentType extends DbHolder {

    static Logger logger = Logger.getLogger(PaymentType.class.toString());
    private Long posId = null;
    private Long currencyId = null;
    private String name;
    private boolean active = true;
    private boolean returnablePayment = true;
    private boolean overPay = true;
    /**
     * A new type defaults to a smallest coin of 0.01.
     */
    private Number smallestCoin = new Number(0.01f);
    /**
     * A new type defaults to no paragon copies and fiscal module id zero. It has no media key
     * index until one is set.
     */
    private Integer numberOfParagonCopy = 0;
    private Integer fmId = 0;
    private Integer mediaKeyIndex = null;
    private boolean usePaymentTerminal = true;
    /**
     * Drawer number zero is the default.
     */
    private int openDrawerNumber = 0;
    private boolean ticketRestaurant = false;
    /**
     * Minimal payment starts at zero.
     */
    private Number minimalPayment = Number.ZERO;
    private boolean useUserCredit = false;

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    /**
     * @return id of pos to which belongs this payment type
     */
    public Long getPosId() {
        return posId;
    }

    /**
     * @return ticket restaurant flag of this payment type
     */
    public boolean isTicketRestaurant() {
        return ticketRestaurant;
    }

    /**
     * @param ticketRestaurant ticket restaurant flag of this payment type
     */
    public void setTicketRestaurant(boolean ticketRestaurant) {
        this.ticketRestaurant = ticketRestaurant;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    /**
     * @return id of currency of this payment
     */
    public Long getCurrencyId() {
        return currencyId;
    }

    /**
     * @return whether is this payment active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * @param active whether is this payment active
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @return name of this payment
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return amount of smallest coin of this payment
     */
    public Number getSmallestCoin() {
        return smallestCoin;
    }

    public void setSmallestCoin(Number smallestCoin) {
        this.smallestCoin = smallestCoin;
    }

    /**
     * @return whether is this payment overpayable
     */
    public boolean isOverPay() {
        return overPay;
    }

    /**
     * @param overPay whether is this payment overpayable
     */
    public void setOverPay(boolean overPay) {
        this.overPay = overPay;
    }

    /**
     * @return whether is this payment returnable
     */
    public boolean isReturnablePayment() {
        return returnablePayment;
    }

    /**
     * @param returnablePayment whether is this payment returnable
     */
    public void setReturnablePayment(boolean returnablePayment) {
        this.returnablePayment = returnablePayment;
    }

    /**
     * @return number of paragon copies with this payment
     */
    public Integer getNumberOfParagonCopy() {
        return numberOfParagonCopy;
    }

    /**
     * @param numberOfParagonCopy number of paragon copies with this payment
     */
    public void setNumberOfParagonCopy(Integer numberOfParagonCopy) {
        this.numberOfParagonCopy = numberOfParagonCopy;
    }

    /**
     * @return id of fiscal module of this payment type
     */
    public Integer getFmId() {
        return fmId;
    }

    /**
     * @param id id of fiscal module of this payment type
     */
    public void setFmId(Integer id) {
        this.fmId = id;
    }

    /**
     * @return whether substract amount from user credit
     */
    public boolean isUseUserCredit() {
        return useUserCredit;
    }

    /**
     * @param useUserCredit whether substract amount from user credit
     */
    public void setUseUserCredit(boolean useUserCredit) {
        this.useUserCredit = useUserCredit;
    }

    /**
     * @return whether to use payment terminal for this payment type
     */
    public boolean isUsePaymentTerminal() {
        return usePaymentTerminal;
    }

    /**
     * @param usePaymentTerminal whether to use payment terminal for this payment type
     */
    public void setUsePaymentTerminal(boolean usePaymentTerminal) {
        this.usePaymentTerminal = usePaymentTerminal;
    }

    /**
     * @return minimal payment
     */
    public Number getMinimalPayment() {
        return minimalPayment;
    }

    /**
     * @param minimalPayment minimal payment
     */
    public void setMinimalPayment(Number minimalPayment) {
        this.minimalPayment = minimalPayment;
    }

    /**
     * @return open drawer number when this payment type is used
     */
    public int getOpenDrawerNumber() {
        return openDrawerNumber;
    }

    /**
     * @param open_drawer_number open drawer number when this payment type is used
     */
    public void setOpenDrawerNumber(int open_drawer_number) {
        this.openDrawerNumber = open_drawer_number;
    }

    @Override
    public PaymentType clone() {
        // Built with new rather than super.clone, so only the fields listed here reach the copy.
        // The smallest coin and minimal payment are the same objects as in the original.
        PaymentType p = new PaymentType();
        p.active = this.active;
        p.currencyId = this.currencyId;
        p.name = this.name;
        p.numberOfParagonCopy = this.numberOfParagonCopy;
        p.overPay = this.overPay;
        p.posId = this.posId;
        p.returnablePayment = this.returnablePayment;
        p.smallestCoin = this.smallestCoin;
        p.fmId = this.fmId;
        p.usePaymentTerminal = this.usePaymentTerminal;
        p.openDrawerNumber = this.openDrawerNumber;
        p.mediaKeyIndex = this.mediaKeyIndex;
        p.useUserCredit = this.useUserCredit;
        p.ticketRestaurant = this.ticketRestaurant;
        p.minimalPayment = this.minimalPayment;
        return p;
    }

    /**
     * @return index of button on POS which represents this payment type
     */
    public Integer getMediaKeyIndex() {
        return mediaKeyIndex;
    }

    /**
     * @param mediaKeyIndex index of button on POS which represents this payment type
     */
    public void setMediaKeyIndex(Integer mediaKeyIndex) {
        this.mediaKeyIndex = mediaKeyIndex;
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // Booleans hash to 1231 or 1237, the same values Boolean.hashCode gives. The ticket
        // restaurant flag and minimal payment are not part of the hash.
        result = PRIME * result + (active ? 1231 : 1237);
        result = PRIME * result + ((currencyId == null) ? 0 : currencyId.hashCode());
        result = PRIME * result + ((fmId == null) ? 0 : fmId.hashCode());
        result = PRIME * result + ((mediaKeyIndex == null) ? 0 : mediaKeyIndex.hashCode());
        result = PRIME * result + ((name == null) ? 0 : name.hashCode());
        result = PRIME * result
                + ((numberOfParagonCopy == null) ? 0 : numberOfParagonCopy.hashCode());
        // The drawer number is added as is, without a wrapper hash.
        result = PRIME * result + openDrawerNumber;
        result = PRIME * result + (overPay ? 1231 : 1237);
        result = PRIME * result + ((posId == null) ? 0 : posId.hashCode());
        result = PRIME * result + (returnablePayment ? 1231 : 1237);
        result = PRIME * result + ((smallestCoin == null) ? 0 : smallestCoin.hashCode());
        result = PRIME * result + (usePaymentTerminal ? 1231 : 1237);
        result = PRIME * result + (useUserCredit ? 1231 : 1237);
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The inherited DbHolder part must match before any field here is compared.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        PaymentType other = (PaymentType) obj;
        // Compares the same fields the hash uses. The ticket restaurant flag and minimal payment
        // do not affect equality.
        if (active != other.active)
            return false;
        // Null fields match only null, and non-null fields match by equals.
        if (currencyId == null) {
            if (other.currencyId != null)
                return false;
        } else if (!currencyId.equals(other.currencyId))
            return false;
        if (fmId == null) {
            if (other.fmId != null)
                return false;
        } else if (!fmId.equals(other.fmId))
            return false;
        if (mediaKeyIndex == null) {
            if (other.mediaKeyIndex != null)
                return false;
        } else if (!mediaKeyIndex.equals(other.mediaKeyIndex))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (numberOfParagonCopy == null) {
            if (other.numberOfParagonCopy != null)
                return false;
        } else if (!numberOfParagonCopy.equals(other.numberOfParagonCopy))
            return false;
        if (openDrawerNumber != other.openDrawerNumber)
            return false;
        if (overPay != other.overPay)
            return false;
        if (posId == null) {
            if (other.posId != null)
                return false;
        } else if (!posId.equals(other.posId))
            return false;
        if (returnablePayment != other.returnablePayment)
            return false;
        if (smallestCoin == null) {
            if (other.smallestCoin != null)
                return false;
        } else if (!smallestCoin.equals(other.smallestCoin))
            return false;
        if (usePaymentTerminal != other.usePaymentTerminal)
            return false;
        if (useUserCredit != other.useUserCredit)
            return false;
        return true;
    }

}
