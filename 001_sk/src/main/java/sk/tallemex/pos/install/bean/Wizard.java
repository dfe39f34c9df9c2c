/*
 * Tracks the current page of a six-page install wizard and the choices that decide which pages are
 * shown. next and previous move one page counter, skipping the database page when the install type
 * is express and page 5 when demo data is chosen. Each isXxxVisibled check is true for exactly one
 * counter value. The three boolean install setters and setDbInstallType all write the one
 * dbInstallType field, which the three is*Install checks compare by value. canFinish turns true
 * the first time next reaches the last page.
 */
package sk.tallemex.pos.install.bean;

public class Wizard {

    private static final int LAST_PAGE = 6;

    private static final int DB_INSTALL_PAGE = 1;

    private static final int DATABASE_PAGE = 2;

    private static final int POS_TYPE_PAGE = 3;

    private static final int DATA_PAGE = 4;

    private static final int OTHER_PAGE = 5;

    private static final int FINISH_PAGE = 6;

    public static final String DB_EXPRESS_INSTALL = "EXPRESS";

    public static final String DB_CUSTOM_INSTALL = "CUSTOM";

    public static final String DB_NONE_INSTALL = "NONE";

    /**
     * Express by default, so with no other choice next and previous pass over the database page.
     */
    private String dbInstallType = DB_EXPRESS_INSTALL;

    /**
     * Set only through setDemo; its one effect is making navigation skip page 5.
     */
    private boolean demoData = false;

    private int page = 1;

    /**
     * Only next sets this, and nothing here sets it back to false, so stepping back from the last
     * page leaves finish enabled.
     */
    private boolean canFinish = false;

    private boolean canChangeInstallType = true;

    public Wizard() {
        super();
    }

    public boolean isFinishEnabled() {
        return canFinish;
    }
    
    public boolean isPrevEnabled() {

        if (page > 1) {
            return true;
        } 

        return false;
    }

    public boolean isNextEnabled() {

        if (page < LAST_PAGE) {
            return true;
        } 

        return false;
    }
    
    /**
     * Has no upper bound of its own, so callers rely on isNextEnabled. Skips recurse: with express
     * and no demo, starting at page 1 gives page 2, which recurses to page 3. With demo data set,
     * starting at page 4 gives page 5, which recurses to page 6 and sets canFinish.
     */
    public void next() {

        page++;
        if (page == FINISH_PAGE)
            canFinish = true;

        // Compares by value, so an equal string passed to setDbInstallType also matches the
        // DB_EXPRESS_INSTALL constant.
        if (page == DATABASE_PAGE && DB_EXPRESS_INSTALL.equals(dbInstallType))
            next();
        if (page == OTHER_PAGE && demoData)
            next();
    }

    /**
     * Mirrors next: with express, going back from page 3 lands on 2 and recurses to 1, and with
     * demo data, going back from 6 lands on 5 and recurses to 4.
     */
    public void previous() {

        page--;
        if (page == DATABASE_PAGE && DB_EXPRESS_INSTALL.equals(dbInstallType))
            previous();
        if (page == OTHER_PAGE && demoData)
            previous();
    }

    public boolean isDbInstallVisibled() {

        if (DB_INSTALL_PAGE == page) {
            return true;
        } 

        return false;
    }

    public boolean isDatabaseVisibled() {

        if (DATABASE_PAGE == page) {
            return true;
        } 

        return false;
    }
    
    public boolean isPosTypeVisibled() {

        if (POS_TYPE_PAGE == page) {
            return true;
        } 

        return false;
    }

    public boolean isDataVisibled() {

        if (DATA_PAGE == page) {
            return true;
        } 

        return false;
    }

    public boolean isOtherVisibled() {

        if (OTHER_PAGE == page) {
            return true;
        } 

        return false;
    }
    
    public boolean isFinishVisibled() {

        if (FINISH_PAGE == page) {
            return true;
        } 

        return false;
    }

    /**
     * Like the other type checks, this compares the value to the constant.
     */
    public boolean isCustomInstall() {

        if (DB_CUSTOM_INSTALL.equals(dbInstallType)) {
            return true;
        } 

        return false;
    }

    /**
     * Only true switches the type; false leaves whatever type is set, like a radio button that is
     * deselected when another is chosen.
     */
    public void setCustomInstall(boolean customInstall) {

        if (customInstall)
            dbInstallType = DB_CUSTOM_INSTALL;
    }

    public boolean isExpressInstall() {

        if (DB_EXPRESS_INSTALL.equals(dbInstallType)) {
            return true;
        } 

        return false;
    }

    public void setExpressInstall(boolean expressInstall) {

        if (expressInstall)
            dbInstallType = DB_EXPRESS_INSTALL;
    }
    
    public boolean isNoneInstall() {

        if (DB_NONE_INSTALL.equals(dbInstallType)) {
            return true;
        } 

        return false;
    }

    public void setNoneInstall(boolean noneInstall) {

        if (noneInstall)
            dbInstallType = DB_NONE_INSTALL;
    }

    /**
     * Accepts any string. A value matching none of the three constants, or null, makes every
     * is*Install check false and stops next and previous from skipping the database page.
     */
    public void setDbInstallType(String type) {
        
        dbInstallType = type;
    }
    
    public String getDbInstallType() {
        
        return dbInstallType;
    }

    /**
     * @return the canChangeInstallType
     */
    public boolean isCanChangeInstallType() {
        return canChangeInstallType;
    }

    /**
     * @param canChangeInstallType the canChangeInstallType to set
     */
    public void setCanChangeInstallType(boolean canChangeInstallType) {
        this.canChangeInstallType = canChangeInstallType;
    }

    /**
     * @param demo the demoData to set
     */
    public void setDemo(boolean demo) {
        this.demoData = demo;
    }


}
