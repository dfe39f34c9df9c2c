/*
 * Holds a role's permission set for one POS. It combines many boolean flags for allowed actions
 * with limits such as maximum discounts, a repeated-print count, a minimal margin and a default
 * price level. Loading, saving and closing are passed to the UserRole class in the db controller
 * package. The POS setup is opened lazily by posId and cached in refPos until posId changes or
 * close runs. Roles compare equal by their stored id, so two roles without ids are equal only when
 * they are the same object.
 */
package sk.tallemex.pos.data.dao;

import java.sql.SQLException;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

public class UserRole extends DbHolder
{

    /**
     * Starts null, so calling getPos before setPosId passes a null id to PosSetup.open.
     */
    private Long posId = null;
    private String name;
    /**
     * Most flags default to false, so a role from create() has them off until a setter enables
     * them; the few that start true are marked below.
     */
    private boolean canAddCash = false;
    private boolean canRemoveCash = false;
    private boolean canChangeSellingPrice = false;
    private boolean canSellToLoss = false;
    private boolean canUseAbsoluteDiscount = false;
    /**
     * Each instance builds its own Number for the two discount limits, both 0, rather than sharing
     * one object.
     */
    private Number maximumCommodityDiscount = new Number(0);
    private Number maximumParagonDiscount = new Number(0);
    private boolean canSetupFM = false;
    private boolean canSetupPOS = false;
    private boolean canSetExchangeRate = false;
    private boolean canDoDailyClosure = false;
    private boolean canDoMonthlyClosure = false;
    private boolean canCancelCommoditySell = false;
    private boolean canDoCommodityReturnment = false;
    private boolean canDoRepeatedPrintOnLastBill = false;
    /**
     * These two repeated-print flags start true, unlike most other flags.
     */
    private boolean canDoRepeatedPrintOnOpenedDay = true;
    private boolean canDoRepeatedPrintOnClosedDay = true;
    private boolean canRegisterCommodity = false;
    /**
     * Zero until setMaxRepeatedPrint stores a count; the setter takes any int without a range
     * check, negatives included.
     */
    private int maxRepeatedPrint = 0;
    private boolean canFinishParagon = false;
    /**
     * This flag also starts true.
     */
    private boolean canOpenOnlyOwnParagon = true;
    private boolean canDoDailyPluReport = false;
    private boolean canDoPeriodicalPluReport = false;
    private boolean canDoDailyTellerReport = false;
    private boolean canDoPeriodicalTellerReport = false;
    private boolean canDoOpenParagonReport = false;
    private boolean logoutAfterParagonClosed = false;
    private boolean canSetTrainingMode = false;
    private boolean canPrintOtherReport = false;
    /**
     * Plain int with default 0; setDefaultPriceLevel stores any value without checking it.
     */
    private int defaultPriceLevel = 0;
    /**
     * Starts at -100, while the other Number limits start at 0.
     */
    private Number minimalCommodityMarge = new Number(-100);
    private boolean canFinishRegistrationWithoutPayment = false;
    private boolean canDoReservation = false;
    private boolean canSellOverLimit = false;

    /**
     * Cache for getPos; null until first use, and again after setPosId changes the id or close
     * runs.
     */
    private PosSetup refPos = null;

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Long getPosId()
    {
        return posId;
    }

    public void setPosId(Long posId)
    {
        // Null-safe inequality, checked before posId is overwritten because it needs the old
        // value. Old 5 and new 7, old null and new 3, or old 5 and new null all count as a change
        // and close the cached POS. Equal ids, two nulls included, keep it.
        if ((this.posId == null ? posId != null : !this.posId.equals(posId)) && refPos != null)
        {
            // Closing before clearing releases the old POS setup; the next getPos opens one for
            // the new id.
            refPos.close();
            refPos = null;
        }
        this.posId = posId;
    }

    public boolean isLogoutAfterParagonClosed()
    {
        return logoutAfterParagonClosed;
    }

    public void setLogoutAfterParagonClosed(boolean logoutAfterParagonClosed)
    {
        this.logoutAfterParagonClosed = logoutAfterParagonClosed;
    }

    public boolean isCanAddCash()
    {
        return canAddCash;
    }

    public void setCanAddCash(boolean canAddCash)
    {
        this.canAddCash = canAddCash;
    }

    public boolean isCanRemoveCash()
    {
        return canRemoveCash;
    }

    public void setCanRemoveCash(boolean canRemoveCash)
    {
        this.canRemoveCash = canRemoveCash;
    }

    public boolean isCanChangeSellingPrice()
    {
        return canChangeSellingPrice;
    }

    public void setCanChangeSellingPrice(boolean canChangeSellingPrice)
    {
        this.canChangeSellingPrice = canChangeSellingPrice;
    }

    public boolean isCanUseAbsoluteDiscount()
    {
        return canUseAbsoluteDiscount;
    }

    public void setCanOpenOnlyOwnParagon(boolean value)
    {
        this.canOpenOnlyOwnParagon = value;
    }

    public boolean isCanOpenOnlyOwnParagon()
    {
        return this.canOpenOnlyOwnParagon;
    }

    public void setCanUseAbsoluteDiscount(boolean canUseAbsoluteDiscount)
    {
        this.canUseAbsoluteDiscount = canUseAbsoluteDiscount;
    }

    /**
     * Returns the held Number object itself; it starts at 0 until setMaximumCommodityDiscount
     * replaces it.
     */
    public Number getMaximumCommodityDiscount()
    {
        return maximumCommodityDiscount;
    }

    public void setMaximumCommodityDiscount(Number maximumCommodityDiscount)
    {
        this.maximumCommodityDiscount = maximumCommodityDiscount;
    }

    public Number getMaximumParagonDiscount()
    {
        return maximumParagonDiscount;
    }

    public void setMaximumParagonDiscount(Number maximumParagonDiscount)
    {
        this.maximumParagonDiscount = maximumParagonDiscount;
    }

    /**
     * Returns a role with only the field defaults; nothing is read from storage.
     */
    public static UserRole create()
    {
        return new UserRole();
    }

    /**
     * Delegates the lookup by id to the controller class and returns whatever it yields.
     */
    public static UserRole open(Long id)
    {
        return sk.tallemex.pos.data.db.controller.UserRole.open(id);
    }

    /**
     * A second lookup path, by POS number plus role name, also delegated to the controller.
     */
    public static UserRole open(Integer posNumber, String name)
    {
        return sk.tallemex.pos.data.db.controller.UserRole.open(posNumber, name);
    }

    /**
     * Releases the cached POS first, then lets the controller close this role. Because refPos is
     * left null, a later getPos opens a fresh POS setup.
     */
    public void close()
    {
        if (this.refPos != null)
        {
            this.refPos.close();
            this.refPos = null;
        }
        sk.tallemex.pos.data.db.controller.UserRole.close(this);
    }

    /**
     * Callers get back the object the controller returns; a thrown SQLException propagates
     * unchanged.
     */
    public UserRole save() throws SQLException
    {
        return sk.tallemex.pos.data.db.controller.UserRole.save(this);
    }

    /**
     * Opens the POS setup by posId on the first call and returns the same cached object on later
     * calls until the cache is cleared.
     */
    public PosSetup getPos()
    {
        if (refPos == null)
        {
            refPos = PosSetup.open(posId);
        }
        return refPos;
    }

    /**
     * @return the canSellToLoss
     */
    public boolean isCanSellToLoss()
    {
        return canSellToLoss;
    }

    /**
     * @param canSellToLoss the canSellToLoss to set
     */
    public void setCanSellToLoss(boolean canSellToLoss)
    {
        this.canSellToLoss = canSellToLoss;
    }

    /**
     * @return the canSetupFM
     */
    public boolean isCanSetupFM()
    {
        return canSetupFM;
    }

    /**
     * @param canSetupFM the canSetupFM to set
     */
    public void setCanSetupFM(boolean canSetupFM)
    {
        this.canSetupFM = canSetupFM;
    }

    /**
     * @return the canSetupPOS
     */
    public boolean isCanSetupPOS()
    {
        return canSetupPOS;
    }

    /**
     * @param canSetupERP the canSetupPOS to set
     */
    public void setCanSetupPOS(boolean canSetupERP)
    {
        this.canSetupPOS = canSetupERP;
    }

    /**
     * @return the canSetExchangeRate
     */
    public boolean isCanSetExchangeRate()
    {
        return canSetExchangeRate;
    }

    /**
     * @param canSetupExchangeRate the canSetExchangeRate to set
     */
    public void setCanSetExchangeRate(boolean canSetupExchangeRate)
    {
        this.canSetExchangeRate = canSetupExchangeRate;
    }

    /**
     * @return the canDoDailyClosure
     */
    public boolean isCanDoDailyClosure()
    {
        return canDoDailyClosure;
    }

    /**
     * @param canDoDailyClosure the canDoDailyClosure to set
     */
    public void setCanDoDailyClosure(boolean canDoDailyClosure)
    {
        this.canDoDailyClosure = canDoDailyClosure;
    }

    /**
     * @return the canDoMonthlyClosure
     */
    public boolean isCanDoMonthlyClosure()
    {
        return canDoMonthlyClosure;
    }

    /**
     * @param canDoMonthlyClosure the canDoMonthlyClosure to set
     */
    public void setCanDoMonthlyClosure(boolean canDoMonthlyClosure)
    {
        this.canDoMonthlyClosure = canDoMonthlyClosure;
    }

    /**
     * @return the canCancelCommoditySell
     */
    public boolean isCanCancelCommoditySell()
    {
        return canCancelCommoditySell;
    }

    /**
     * @param canCancelCommoditySell the canCancelCommoditySell to set
     */
    public void setCanCancelCommoditySell(boolean canCancelCommoditySell)
    {
        this.canCancelCommoditySell = canCancelCommoditySell;
    }

    /**
     * @return the canDoCommodityReturnment
     */
    public boolean isCanDoCommodityReturnment()
    {
        return canDoCommodityReturnment;
    }

    /**
     * @param canDoReturnment the canDoCommodityReturnment to set
     */
    public void setCanDoCommodityReturnment(boolean canDoReturnment)
    {
        this.canDoCommodityReturnment = canDoReturnment;
    }

    /**
     * @return the canDoRepeatedPrintOnClosedDay
     */
    public boolean isCanDoRepeatedPrintOnClosedDay()
    {
        return canDoRepeatedPrintOnClosedDay;
    }

    /**
     * @param canDoRepeatedPrintOnClosedDay the canDoRepeatedPrintOnClosedDay to
     * set
     */
    public void setCanDoRepeatedPrintOnClosedDay(boolean canDoRepeatedPrintOnClosedDay)
    {
        this.canDoRepeatedPrintOnClosedDay = canDoRepeatedPrintOnClosedDay;
    }

    /**
     * @return the canDoRepeatedPrintOnLastBill
     */
    public boolean isCanDoRepeatedPrintOnLastBill()
    {
        return canDoRepeatedPrintOnLastBill;
    }

    /**
     * @param canDoRepeatedPrintOnLastBill the canDoRepeatedPrintOnLastBill to
     * set
     */
    public void setCanDoRepeatedPrintOnLastBill(boolean canDoRepeatedPrintOnLastBill)
    {
        this.canDoRepeatedPrintOnLastBill = canDoRepeatedPrintOnLastBill;
    }

    /**
     * @return the canDoRepeatedPrintOnOpenedDay
     */
    public boolean isCanDoRepeatedPrintOnOpenedDay()
    {
        return canDoRepeatedPrintOnOpenedDay;
    }

    /**
     * @param canDoRepeatedPrintOnOpenedDay the canDoRepeatedPrintOnOpenedDay to
     * set
     */
    public void setCanDoRepeatedPrintOnOpenedDay(boolean canDoRepeatedPrintOnOpenedDay)
    {
        this.canDoRepeatedPrintOnOpenedDay = canDoRepeatedPrintOnOpenedDay;
    }

    public boolean isCanRegisterCommodity()
    {
        return canRegisterCommodity;
    }

    public void setCanRegisterCommodity(boolean can_register_commodity)
    {
        canRegisterCommodity = can_register_commodity;
    }

    public void setMaxRepeatedPrint(int count)
    {
        maxRepeatedPrint = count;
    }

    public int getMaxRepeatedPrint()
    {
        return maxRepeatedPrint;
    }

    public boolean isCanFinishParagon()
    {
        return canFinishParagon;
    }

    public void setCanFinishParagon(boolean canFinishParagon)
    {
        this.canFinishParagon = canFinishParagon;
    }

    public boolean isCanDoDailyPluReport()
    {
        return canDoDailyPluReport;
    }

    public void setCanDoDailyPluReport(boolean canDoDailyPluReport)
    {
        this.canDoDailyPluReport = canDoDailyPluReport;
    }

    public boolean isCanDoPeriodicalPluReport()
    {
        return canDoPeriodicalPluReport;
    }

    public void setCanDoPeriodicalPluReport(boolean canDoPeriodicalPluReport)
    {
        this.canDoPeriodicalPluReport = canDoPeriodicalPluReport;
    }

    public boolean isCanDoDailyTellerReport()
    {
        return canDoDailyTellerReport;
    }

    public void setCanDoDailyTellerReport(boolean canDoDailyTellerReport)
    {
        this.canDoDailyTellerReport = canDoDailyTellerReport;
    }

    public boolean isCanDoPeriodicalTellerReport()
    {
        return canDoPeriodicalTellerReport;
    }

    public void setCanDoPeriodicalTellerReport(boolean canDoPeriodicalTellerReport)
    {
        this.canDoPeriodicalTellerReport = canDoPeriodicalTellerReport;
    }

    public boolean isCanDoOpenParagonReport()
    {
        return canDoOpenParagonReport;
    }

    public void setCanDoOpenParagonReport(boolean can)
    {
        canDoOpenParagonReport = can;
    }

    /**
     * @return the canSetTrainingMode
     */
    public boolean isCanSetTrainingMode()
    {
        return canSetTrainingMode;
    }

    /**
     * @param can the canSetTrainingMode to set
     */
    public void setCanSetTrainingMode(boolean can)
    {
        canSetTrainingMode = can;
    }

    public boolean isCanPrintOtherReport()
    {
        return canPrintOtherReport;
    }

    public void setCanPrintOtherReport(boolean can)
    {
        canPrintOtherReport = can;
    }

    public int getDefaultPriceLevel()
    {
        return this.defaultPriceLevel;
    }

    public void setDefaultPriceLevel(int defaultPriceLevel)
    {
        this.defaultPriceLevel = defaultPriceLevel;
    }

    /**
     * Returns the held Number object, -100 unless setMinimalCommodityMarge replaced it.
     */
    public Number getMinimalCommodityMarge()
    {
        return minimalCommodityMarge;
    }

    public void setMinimalCommodityMarge(Number minimalCommodityMarge)
    {
        this.minimalCommodityMarge = minimalCommodityMarge;
    }

    public boolean isCanFinishRegistrationWithoutPayment()
    {
        return canFinishRegistrationWithoutPayment;
    }

    public void setCanFinishRegistrationWithoutPayment(boolean canFinishRegistrationWithoutPayment)
    {
        this.canFinishRegistrationWithoutPayment = canFinishRegistrationWithoutPayment;
    }

    public boolean isCanDoReservation()
    {
        return canDoReservation;
    }

    public void setCanDoReservation(boolean canDoreservation)
    {
        this.canDoReservation = canDoreservation;
    }

    public boolean isCanSellOverLimit()
    {
        return canSellOverLimit;
    }

    public void setCanSellOverLimit(boolean canSellOverLimit)
    {
        this.canSellOverLimit = canSellOverLimit;
    }

    @Override
    public boolean equals(Object arg0)
    {
        // The identity test comes first, so a role without an id still equals itself.
        if (this == arg0)
        {
            return true;
        }
        // A role without an id equals nothing but itself.
        if (this.getId() == null)
        {
            return false;
        }
        if (arg0 instanceof UserRole)
        {
            UserRole other = (UserRole) arg0;
            // Both ids must be present and equal; ids 4 and 4 match, while 4 and null do not. The
            // name, flags and limits are ignored.
            if (other.getId() == null)
            {
                return false;
            }
            return other.getId().equals(getId());
        }
        // An argument that is not a UserRole is handed to the DbHolder equals.
        return super.equals(arg0);
    }

}
