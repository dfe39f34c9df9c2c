package sk.tallemex.pos.setup.bean;

import java.util.List;

import sk.tallemex.pos.data.dao.AgeTable;
import sk.tallemex.pos.data.dao.CommodityMenu;
import sk.tallemex.pos.data.dao.CommodityRechargeGroup;

/**
 * model ukladanych nastaveni tykajucich sa tovaru a jeho predaja 
 */
public class Commodity {
    
    /**
     * All fields stay null until their setters are called.
     */
    private List<CommodityMenu> menus;
    /**
     * Held separately from menus; this class never checks that it is one of them.
     */
    private CommodityMenu menu;
    private List<AgeTable> ageTables;
    private List<CommodityRechargeGroup> rechargeGroups;
    /**
     * Names of the devices that printing is sent to.
     */
    private List<String> printers;

    /**
     * vrati nastavenia tovarovych tabuliek
     * @return the menu
     */
    public CommodityMenu getMenu() {
        return menu;
    }

    /**
     * nastavi nastavenia tovarovych tabuliek
     * @param menu the menu to set
     */
    public void setMenu(CommodityMenu menu) {
        this.menu = menu;
    }

    /**
     * vrati udaje o vsetkych tovarovych tabulkach
     * @return the menus
     */
    public List<CommodityMenu> getMenus() {
        // Returns the stored list itself, not a copy; changes made through it are seen here.
        return menus;
    }

    /**
     * nastavi udaje o vsetkych tovarovych tabulkach
     * @param menus the menus to set
     */
    public void setMenus(List<CommodityMenu> menus) {
        // Stores the given reference, so later changes to that list by the caller show up here
        // too.
        this.menus = menus;
    }

    /**
     * vrati udaje o vekovych tabulkach
     * @return the ageTables
     */
    public List<AgeTable> getAgeTables() {
        return ageTables;
    }

    /**
     * nastavi udaje o vekovych tabulkach
     * @param ageTables the ageTables to set
     */
    public void setAgeTables(List<AgeTable> ageTables) {
        this.ageTables = ageTables;
    }

    /**
     * vrati udaje o recharge skupinach
     * @return the rechargeGroups
     */
    public List<CommodityRechargeGroup> getRechargeGroups() {
        return rechargeGroups;
    }

    /**
     * nastavi udaje o rechargeskupinach
     * @param rechargeGroups the rechargeGroups to set
     */
    public void setRechargeGroups(List<CommodityRechargeGroup> rechargeGroups) {
        this.rechargeGroups = rechargeGroups;
    }
    
    /**
     * vrati nazvy zariadeni, na ktore sa posiela na tlacu
     * @return the printers
     */
    public List<String> getPrinters() {
        return printers;
    }

    /**
     * nastavuje nazvy zariadeni, na ktore sa posiela na tlac
     * @param printers the printers to set
     */
    public void setPrinters(List<String> printers) {
        this.printers = printers;
    }  
    
}
