/*
 * Holds the signed-in cashier of a POS and the rights that cashier has. Each of the three login
 * methods first clears the session. It then either grants a built-in supervisor rights set or
 * loads a Users record from the database and merges all of that user's roles into the rights
 * fields through loadSecurity. The rest of the program reads the result through the is/can/get
 * accessors. Every login method returns 0 whatever happens, so callers must check isLogged to
 * learn the outcome, and clone gives an independent copy of the rights.
 */
package helper;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.dao.UserRole;
import sk.tallemex.pos.data.dao.Users;
import sk.tallemex.pos.password.Supervisor;
import sk.tallemex.utils.SecurityUtils;

public class UserAccount {
  
  /**
   * Shared by all instances. Each failure this class catches and swallows is logged here at SEVERE
   * with an empty message, so the stack trace is the only detail.
   */
  static Logger logger=Logger.getLogger(UserAccount.class.toString());

/**
 * odpocita a prida hotovost do/z pokladne
 */
  public static final String CAN_ADD_REMOVE_CASH = "10";

  /**
   * moze menit predajnu cenu
   */
   public static final String CAN_CHANGE_SELLING_PRICE = "20";
 
   /**
    * najvyssia percentualna zlava na commoditu
    */
  public static final String MAXIMUM_PERCENT_COMMODITY_DISCOUNT = "21";
 
 
  /**
   * najvyssia percentualna zlava na cely paragon
   */
  public static final String MAXIMUM_PERCENT_PARAGON_DISCOUNT = "22";
  
  /**
   * moze pouzit pri paragone absolutnu hodnotu
   */
  public static final String CAN_USE_ABSOLUTE_DISCOUNT = "23";

  /**
   * logout puts an empty Users here rather than null. A database login that finds no match stores
   * the null it got back, which is why isActive and isNeedToChangePassword check for null.
   */
  private Users user;
  /**
   * Set only after a supervisor match or a non-null user lookup. It is the only sign of a
   * successful login, since the login methods return 0 in every case.
   */
  private boolean loggedIn;
  /**
   * Set only by setSupervisorRights and cleared by logout. loadSecurity does not touch it.
   */
  private boolean supervisor=false;
 
  /**
   * The initial values below are the most restrictive ones. loadSecurity resets the fields to the
   * same values before merging roles, so a user with no roles ends up with exactly these.
   */
  private int defaultPriceLevel=0;	
  private boolean logoutAfterParagonClosed=false;  	
  private boolean canAddCash=false;				 
  private boolean canRemoveCash=false;				  
  private boolean canChangeSellingPrice=false;		  
  private boolean canSellToLoss=false;				  
  private boolean canUseAbsoluteDiscount=false;		  
  /**
   * Merged as a minimum across roles, starting from 100, so a single role that allows less margin
   * lowers it for the user. The supervisor gets -100.
   */
  private sk.tallemex.math.Number minimalCommodityMarge=new sk.tallemex.math.Number(100); //NAJNIZSIA!!!DOVOLENA marza (%) pri PREDAJI na tu zadanu cenu POZOR ZAPORNA!!!!!!!
  /**
   * Both discount ceilings are merged as a maximum across roles, starting from 0. The supervisor
   * gets 100 for each.
   */
  private sk.tallemex.math.Number maximumCommodityDiscount=new sk.tallemex.math.Number(0); //NAJVYSSIA percentualna !!!DOVOLENA zlava na totu cenu
  private sk.tallemex.math.Number maximumParagonDiscount=new sk.tallemex.math.Number(0);	//NAJVYSSIA percentualna !!!DOVOLENA zlava na cely paragon		  
  private boolean canSetupFM=false;
  private boolean canSetupPOS=false;
	private boolean canSetExchangeRate = false;
  private boolean canDoDailyClosure=false;
  private boolean canDoMonthlyClosure=false;
  private boolean canCancelCommoditySell=false;
  private boolean canRegisterCommodity=false;
  private boolean canDoCommodityReturnment=false;
  private boolean canDoRepeatedPrintOnLastBill=false;
  private boolean canDoRepeatedPrintOnOpenedDay=false;
  private boolean canDoRepeatedPrintOnClosedDay=false;
  /**
   * Takes the highest count over all roles. The supervisor gets Integer.MAX_VALUE, so any
   * comparison against it allows practically any number of reprints.
   */
  private int maxRepeatedPrint=0;
  private boolean canFinishParagon=false;
  /**
   * Unlike the other flags, this one is a restriction. It starts true, any single role without the
   * restriction clears it, and the supervisor has it false.
   */
  private boolean canOpenOnlyOwnParagon=true;
  private boolean canDoDailyPluReport=false;
  private boolean canDoPeriodicalPluReport=false;
  private boolean canDoDailyTellerReport=false;
  private boolean canDoPeriodicalTellerReport=false;
  private boolean canDoOpenParagonReport=false;
  private boolean canSetTrainingMode=false;
  private boolean canPrintOtherReport=false;
  private boolean canFinishRegistrationWithoutPayment=false;
  private boolean canDoReservation=false;
  private boolean canSellOverLimit=false;

  /**
   * A new account is logged out, and its user stays null until a login or logout runs.
   */
  public UserAccount(){
    loggedIn=false;
  }

  /**
   * Calls logout first, so a failed attempt leaves the account logged out. It then tries the
   * built-in supervisor credentials before the database. Any exception is logged and swallowed,
   * and 0 is returned either way.
   */
  public int login(Integer posNumber,String login,String password) {
    logout();
    if(Supervisor.isSupervisor(login,password)){
      setSupervisorRights();
      loggedIn=true;
    } else {
      try {
        // Only the hash is sent to the lookup, together with the POS number and login, so the
        // stored password must be in the same hashed form.
        String hashPassword=SecurityUtils.hashPassword(password);
        // A null result means no match. user then stays null and loggedIn stays false.
        user=sk.tallemex.pos.data.db.controller.Users.open(posNumber,login,hashPassword);
        if (user != null) {
          // A non-SQL exception from loadSecurity reaches the catch below and leaves loggedIn
          // false. A SQLException is only logged inside loadSecurity, and the login still succeeds
          // with the default rights.
          loadSecurity();
          loggedIn = true;
        }
      } catch (Exception e) {
        logger.log(Level.SEVERE, "", e);
      }
    }
    return 0;
  }

	// ------------------------------------- Gets --------------------------
	public boolean isLogged(){
	  return loggedIn;
	}
	
	/**
	 * Resets only the identity and the two status flags. The rights fields keep their old values
	 * until setSupervisorRights or loadSecurity overwrites them.
	 */
	public void logout(){
		user=new Users();
	  loggedIn=false;
	  supervisor=false;
	}
	
	/**
	 * Returns false when there is no user. After logout, the empty Users record gives the answer
	 * instead.
	 */
	public boolean isActive(){
	  if (user==null) return false;
	  return user.isActive();
	}

	public boolean isNeedToChangePassword(){
	  if (user==null) return false;
	  return user.isChangePassword();
	}

  /**
   * Both passwords are compared in hashed form. The old one must hash to the stored value, and the
   * new one must hash to something different from it. Otherwise an Exception with a Slovak message
   * is thrown before anything changes.
   */
  public void setNewPassword(String oldPassword,String password) throws Exception{
    password=SecurityUtils.hashPassword(password);
    if (!user.getPsw().equals(SecurityUtils.hashPassword(oldPassword))) throw new Exception("Chyba pri overovan\u00ed hesla!");
    if (password.equals(user.getPsw())) throw new Exception("Heslo mus\u00ed by\u0165 in\u00e9 ako bolo p\u00f4vodn\u00e9!");
    user.setPsw(password);
    // Clearing this flag makes isNeedToChangePassword return false once the new password is saved.
    user.setChangePassword(false);
    try {
      // The Users object that save returns is not kept here, unlike in save(). The catch below
      // passes the SQLException on unchanged.
      user.save();
    } catch (SQLException e) {
      throw e;
    }
  }

  /**
   * Replaces the held user with the object that save returns, so later reads such as getUserId see
   * that object.
   */
  public void save() throws SQLException{
    user=user.save();
  }
	// ----------------------------------Gets Privileges --------------------------------------------


  public boolean isSupervisor(){
    return supervisor;
  }

  public boolean canChangeSellingPrice(){
    return canChangeSellingPrice;
  }

  public boolean canSellToLoss(){
    return canSellToLoss;
  }

  public boolean canUseAbsoluteDiscount(){
    return canUseAbsoluteDiscount;
  }

  public sk.tallemex.math.Number getMinimalCommodityMarge(){
    return minimalCommodityMarge;
  }
	
  public sk.tallemex.math.Number getMaximumCommodityDiscount(){
    return maximumCommodityDiscount;
  }	
	
  public sk.tallemex.math.Number getMaximumParagonDiscount(){
    return maximumParagonDiscount;
  }	
	
  public int getDefaultPriceLevel(){
    return defaultPriceLevel;
  }

  public Long getUserId(){
  	return user.getId();
  }

  /**
   * Makes a separate copy of the rights. The three Number limits are rebuilt from their string
   * form as new objects, but user is the same reference, so changes to the Users record show up in
   * both accounts.
   */
  @Override
  public UserAccount clone(){
    UserAccount account=new UserAccount();
    account.user=user;
    account.loggedIn=loggedIn;
    account.defaultPriceLevel=defaultPriceLevel;
    account.logoutAfterParagonClosed=logoutAfterParagonClosed;
    account.canAddCash=canAddCash;
    account.canRemoveCash=canRemoveCash;
    account.canChangeSellingPrice=canChangeSellingPrice;
    account.canSellToLoss=canSellToLoss;
    account.canUseAbsoluteDiscount=canUseAbsoluteDiscount;
    account.maximumCommodityDiscount=new sk.tallemex.math.Number(maximumCommodityDiscount.toString());
    account.minimalCommodityMarge=new sk.tallemex.math.Number(minimalCommodityMarge.toString());	
    account.maximumParagonDiscount=new sk.tallemex.math.Number(maximumParagonDiscount.toString());
    account.canSetupFM=canSetupFM;
    account.canSetupPOS=canSetupPOS;
		account.canSetExchangeRate = canSetExchangeRate;
    account.canDoDailyClosure=canDoDailyClosure;
    account.canDoMonthlyClosure=canDoMonthlyClosure;
    account.canCancelCommoditySell=canCancelCommoditySell;
    account.canRegisterCommodity=canRegisterCommodity;
    account.canFinishParagon=canFinishParagon;
    account.canOpenOnlyOwnParagon=canOpenOnlyOwnParagon;
    account.canDoCommodityReturnment=canDoCommodityReturnment;
    account.canDoRepeatedPrintOnLastBill=canDoRepeatedPrintOnLastBill;
    account.canDoRepeatedPrintOnOpenedDay=canDoRepeatedPrintOnOpenedDay;
    account.canDoRepeatedPrintOnClosedDay=canDoRepeatedPrintOnClosedDay;
    account.maxRepeatedPrint=maxRepeatedPrint;  
    account.canDoDailyPluReport=canDoDailyPluReport;
    account.canDoPeriodicalPluReport=canDoPeriodicalPluReport;
    account.canDoDailyTellerReport=canDoDailyTellerReport;
    account.canDoPeriodicalTellerReport=canDoPeriodicalTellerReport;
    account.canDoOpenParagonReport=canDoOpenParagonReport;
    account.canSetTrainingMode=canSetTrainingMode;
    account.canPrintOtherReport=canPrintOtherReport;
    account.canFinishRegistrationWithoutPayment=canFinishRegistrationWithoutPayment;
    account.canDoReservation=canDoReservation;
    account.canSellOverLimit=canSellOverLimit;
    
    // Copied last, so the clone keeps supervisor status without any login call.
    account.supervisor=supervisor;
    return account;
  }

  public boolean isLogoutAfterParagonClosed(){
    return logoutAfterParagonClosed;
  }

  /* vrati true ak moze vykonat nejaku cashovu operaciu
	 */
  public boolean canAddOrRemoveCash(){
    if((!canAddCash)&&(!canRemoveCash)) return false;
    return true;
  }

  public boolean canAddCash(){
    return canAddCash;
  }

  public boolean canRemoveCash(){
    return canRemoveCash;
  }

  public String getUserCode(){
  	return user.getUserCode();
  }

  public boolean canSetupFM(){
    return canSetupFM;
  }

  public boolean canSetupPOS(){
    return canSetupPOS;
  }

	public boolean canSetExchangeRate() {
		return canSetExchangeRate;
	}

  public boolean canDoDailyClosure(){
    return canDoDailyClosure;
  }

  public boolean canDoMonthlyClosure(){
    return canDoMonthlyClosure;
  }

    public boolean canDoCommodityReturnment(){
      return canDoCommodityReturnment;
    }

    public boolean canCancelCommoditySell(){
      return canCancelCommoditySell;
    }

    public boolean canRegisterCommodity(){
      return canRegisterCommodity;
    }

    public boolean canFinishParagon(){
      return canFinishParagon;
    }
  public boolean canOpenOnlyOwnParagon(){
    return canOpenOnlyOwnParagon;
  }

  public boolean canDoRepeatedPrintOnClosedDay(){
    return canDoRepeatedPrintOnClosedDay;
  }

  public boolean canDoRepeatedPrintOnLastBill(){
    return canDoRepeatedPrintOnLastBill;
  }


  public boolean canDoRepeatedPrintOnOpenedDay(){
    return canDoRepeatedPrintOnOpenedDay;
  }

  public int getMaxRepeatedPrint(){
    return maxRepeatedPrint;
  }
  public boolean canDoDailyPluReport(){
    return canDoDailyPluReport;
  }

  public boolean canDoPeriodicalPluReport(){
    return canDoPeriodicalPluReport;
  }

  public boolean canDoDailyTellerReport(){
    return canDoDailyTellerReport;
  }

  public boolean canDoPeriodicalTellerReport(){
    return canDoPeriodicalTellerReport;
  }

  public boolean canDoOpenParagonReport(){
    return canDoOpenParagonReport;
  }

  public boolean canSetTrainingMode(){
    return canSetTrainingMode;
  }

  public boolean canPrintOtherReport(){
    return canPrintOtherReport;
  }

  public boolean canFinishRegistrationWithoutPayment(){
    return canFinishRegistrationWithoutPayment;
  }

  public boolean canDoReservation(){
    return canDoReservation;
  }

  public boolean canSellOverLimit(){
    return canSellOverLimit;
  }
  
  /**
   * Returns at once for a null user or one without an id, which leaves the earlier field values in
   * place. Otherwise it resets the rights fields to their restrictive defaults, then merges every
   * role of the user into them.
   */
  private  void loadSecurity(){
      if ((user==null)||(user.getId()==null)) return;
      List<UserRole> roles;
      try {
        canFinishRegistrationWithoutPayment=false;
        canSellOverLimit=false;
        canDoReservation=false;
        canPrintOtherReport=false;
          defaultPriceLevel=0;
          logoutAfterParagonClosed=false;
          canAddCash=false;
          canRemoveCash=false;
          canChangeSellingPrice=false;
          canSellToLoss=false;
          canUseAbsoluteDiscount=false;
          minimalCommodityMarge=new sk.tallemex.math.Number(100); 
          maximumCommodityDiscount=new sk.tallemex.math.Number(0);
          maximumParagonDiscount=new sk.tallemex.math.Number(0);  
          canSetupFM=false;
          canSetupPOS=false;
				  canSetExchangeRate = false;
          canDoDailyClosure=false;
          canDoMonthlyClosure=false;
          canCancelCommoditySell=false;
          canRegisterCommodity=false;  
          canFinishParagon=false;
          canDoCommodityReturnment = false;
          canDoRepeatedPrintOnLastBill=false;
          canDoRepeatedPrintOnOpenedDay=false;
          canDoRepeatedPrintOnClosedDay=false;
          maxRepeatedPrint=0;
          canOpenOnlyOwnParagon=true;
          canDoDailyPluReport=false;
          canDoPeriodicalPluReport=false;
          canDoDailyTellerReport=false;
          canDoPeriodicalTellerReport=false;
          canDoOpenParagonReport=false;
          canSetTrainingMode=false;
        // Merging rules: a flag becomes true when any role grants it, numeric ceilings take the
        // largest role value, and the margin floor takes the smallest. For example, roles with
        // margins 15 and -5 and commodity discounts 10 and 25 give a margin of -5 and a discount
        // of 25.
        roles = sk.tallemex.pos.data.db.controller.UserRole.GetAllUserRolesForUser(user.getId());  
        for (int i=0;i<roles.size();i++){
          UserRole role=roles.get(i);
          if (role.isLogoutAfterParagonClosed()) logoutAfterParagonClosed=true;
          if (role.isCanAddCash()) canAddCash=true;
          if (role.isCanRemoveCash()) canRemoveCash=true; 
          if (role.isCanChangeSellingPrice()) canChangeSellingPrice=true;
          if (role.isCanSellToLoss()) canSellToLoss=true;
          if (role.isCanUseAbsoluteDiscount()) canUseAbsoluteDiscount=true;
          // A compareTo result below 0 keeps the lower value. Because the start is 100, a role
          // whose margin is above 100 never raises it.
          if (role.getMinimalCommodityMarge().compareTo(minimalCommodityMarge)<0) minimalCommodityMarge=role.getMinimalCommodityMarge();
          if (role.getMaximumCommodityDiscount().compareTo(maximumCommodityDiscount)>0) maximumCommodityDiscount=role.getMaximumCommodityDiscount();
          if (role.getMaximumParagonDiscount().compareTo(maximumParagonDiscount)>0) maximumParagonDiscount=role.getMaximumParagonDiscount();
          if (role.isCanSetupFM()) canSetupFM=true;
          if (role.isCanSetupPOS()) canSetupPOS=true;
					if (role.isCanSetExchangeRate()) canSetExchangeRate = true;
          if (role.isCanDoDailyClosure()) canDoDailyClosure=true;
          if (role.isCanDoMonthlyClosure()) canDoMonthlyClosure=true;
          if (role.isCanCancelCommoditySell()) canCancelCommoditySell=true;
          if (role.isCanRegisterCommodity()) canRegisterCommodity=true;   
          if (role.isCanFinishParagon()) canFinishParagon=true;
          // An AND merge: the restriction survives only if no role turns it off.
          if (!role.isCanOpenOnlyOwnParagon()) canOpenOnlyOwnParagon=false;
          if (role.isCanDoCommodityReturnment()) canDoCommodityReturnment=true;
          if (role.isCanDoRepeatedPrintOnLastBill()) canDoRepeatedPrintOnLastBill=true;
          if (role.isCanDoRepeatedPrintOnOpenedDay()) canDoRepeatedPrintOnOpenedDay=true;
          // A role reporting 0 or less never changes this, so with no positive role value the
          // count stays 0.
          if (role.getMaxRepeatedPrint()>maxRepeatedPrint)  maxRepeatedPrint=role.getMaxRepeatedPrint();
          if (role.isCanDoRepeatedPrintOnClosedDay()) canDoRepeatedPrintOnClosedDay=true;   
          
          if (role.isCanDoDailyPluReport()) canDoDailyPluReport=true;   
          if (role.isCanDoPeriodicalPluReport()) canDoPeriodicalPluReport=true;   
          if (role.isCanDoDailyTellerReport()) canDoDailyTellerReport=true;   
          if (role.isCanDoPeriodicalTellerReport()) canDoPeriodicalTellerReport=true;   
          if (role.isCanDoOpenParagonReport()) canDoOpenParagonReport=true;   
          if (role.isCanSetTrainingMode()) canSetTrainingMode=true;
          if (role.isCanPrintOtherReport()) canPrintOtherReport=true;
          if (role.isCanFinishRegistrationWithoutPayment()) canFinishRegistrationWithoutPayment=true;
          if (role.isCanDoReservation()) canDoReservation=true;
          if (role.isCanSellOverLimit()) canSellOverLimit=true;
          
          // The highest level wins. If no role has a level above 0, the level stays 0.
          if (role.getDefaultPriceLevel()>defaultPriceLevel) defaultPriceLevel=role.getDefaultPriceLevel();	     	
        }  
      } catch (SQLException e) {
        logger.log(Level.SEVERE, "", e);
      }
  }

  public Users getUser() {
    return user;
  }


  /**
   * Builds a Users record in memory and sets the flags below, most of them to their most
   * permissive value: discounts of 100, a margin floor of -100, unlimited reprints and
   * canOpenOnlyOwnParagon false. logoutAfterParagonClosed is forced to true, and defaultPriceLevel
   * is left as it was.
   */
  private void setSupervisorRights(){
    supervisor=true;
		user=new Users();
		user.setActive(true);
		user.setChangePassword(false);
		user.setName("Administrator");
		user.setNameForParagon("ADMIN");
		user.setUserCode("vendor");
    logoutAfterParagonClosed=true;
    canAddCash=true; //CAN_ADD_REMOVE_CASH
    canRemoveCash=true;
    canChangeSellingPrice=true; //CAN_CHANGE_SELLING_PRICE
    canUseAbsoluteDiscount=true;
    canSellToLoss=true;
    maximumCommodityDiscount=new sk.tallemex.math.Number(100);//MAXIMUM_PERCENT_COMMODITY_DISCOUNT
    maximumParagonDiscount=new sk.tallemex.math.Number(100); //MAXIMUM_PERCENT_PARAGON_DISCOUNT
    minimalCommodityMarge=new sk.tallemex.math.Number(-100);	
    canSetupFM=true;
    canSetupPOS=true;
		canSetExchangeRate = true;
    canDoDailyClosure=true;
    canDoMonthlyClosure=true;
    canDoCommodityReturnment=true;
    canCancelCommoditySell=true;
    canRegisterCommodity=true;
    canFinishParagon=true;
    canDoRepeatedPrintOnLastBill=true;
    canDoRepeatedPrintOnOpenedDay=true;
    canDoRepeatedPrintOnClosedDay=true;
    canOpenOnlyOwnParagon=false;
    maxRepeatedPrint=Integer.MAX_VALUE;
    canDoDailyPluReport=true;
    canDoPeriodicalPluReport=true;
    canDoDailyTellerReport=true;
    canDoPeriodicalTellerReport=true;
    canDoOpenParagonReport=true;
    canSetTrainingMode=true;
    canPrintOtherReport=true;
    canFinishRegistrationWithoutPayment=true;
    canDoReservation=true;
    canSellOverLimit=true;
  }
  
  /**
   * Same flow as login but with a single code. The supervisor check takes the code alone, and the
   * database lookup goes by the code only. Unlike in login, the supervisor check sits inside the
   * try, so an exception from it is logged and leaves the account logged out.
   */
  public int loginByCode(PosSetup pos,String loginCode) {
    logout();
    try {
      if(Supervisor.isSupervisor(loginCode)){
        setSupervisorRights();
        loggedIn=true;
      } else {
        user=sk.tallemex.pos.data.db.controller.Users.openByLoginCode(loginCode);
        if (user != null) {
          loadSecurity();
          loggedIn = true;
        }        
        
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, "", e);
    }
    return 0;
  }

  /**
   * Has no supervisor path, so only a database user matched by the POS id and the RFID code can
   * log in here. A null pos throws inside the try, which is logged and leaves the account logged
   * out.
   */
  public int loginByRfid(PosSetup pos,String loginCode) {
    logout();
    try {
        user=sk.tallemex.pos.data.db.controller.Users.openByRFIDLoginCode(pos.getId(),loginCode);
        if (user != null) {
          loadSecurity();
          loggedIn = true;
        }        
    } catch (Exception e) {
      logger.log(Level.SEVERE, "", e);
    }
    return 0;
  }
}
