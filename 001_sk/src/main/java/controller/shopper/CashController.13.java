package controller.shopper;

import general.ERPSingleton;
import helper.Commodity;
import helper.CommodityMenu;
import helper.UserAccount;
import helper.closure.LoyaltyBonusReport;
import holder.Report;

import java.awt.Color;
import java.net.URL;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.ImageIcon;

import localization.Localization;

import org.jdesktop.swingworker.SwingWorker;
import sk.tallemex.pos.module.AbstractModule;
import sk.tallemex.sql.ResultSet;

import view.ProgressDialog;
import view.shopper.MainFrame;

/**
 * Shopper-mode cash controller. Its commodity keyboard uses key codes 80000 + slot. The top rows
 * hold the root menu's submenus, the next rows hold the opened menu's submenus, and the rest form
 * a paged commodity panel.
 */
public abstract class CashController extends controller.CashController
{

    /**
     * Holds one entry per keyboard slot: a CommodityMenu, a Commodity, an Integer page number for
     * the Prev and Next keys, or null for an empty slot. Up from a first-level menu also stores
     * null.
     */
    protected Object[] menus;

    @Override
    public MainFrame getFrame()
    {
        // frame must be a view.shopper.MainFrame, otherwise this cast throws ClassCastException.
        return (MainFrame) frame;
    }

    /**
     * The menu opened by the last initMenu call, or null when only the root menu is shown.
     */
    private CommodityMenu menu;

    @Override
    protected boolean setActualSellingPrice(sk.tallemex.math.Number sellingPrice)
    {
        // Only this cloned account is passed to the login dialog, not getUserAccount() itself.
        UserAccount account = getUserAccount().clone();
        if (!account.canChangeSellingPrice())
        {
            // The login dialog runs at most three times. After the third refusal the error is
            // shown once more and the method gives up.
            int loginCounter = 3;
            while (true)
            {
                if (account.canChangeSellingPrice())
                {
                    return super.setActualSellingPrice(sellingPrice);
                }
                else
                {
                    errorByKey("errorMessage.cannot_change_selling_price");

                    if (loginCounter <= 0)
                    {
                        // A refused change still returns true, and the selling price is not passed
                        // on to the superclass.
                        return true;
                    }

                    loginCounter--;

                    if (runLoginDialog(account) == false)
                    {
                        return true;
                    }
                }
            }
        }
        return super.setActualSellingPrice(sellingPrice);
    }


    public void checkForPriceList()
    {
        // Field 17 is cleared first and set again only when the count below is positive, so a
        // failed query leaves it cleared.
        getFrame().setField(17, false);
        Statement stmt = null;
        String sql
                = "SELECT count(*) as pocet "
                + "FROM "
                + "user_codes.commodity" + " commodity "
                + "WHERE commodity.last_changed>'"
                + ERPSingleton.getPos().getTimeOfLastPrintedCommodityChanges()
                + "' ";

        // The count, and any resend, runs inside a transaction that is committed only if no
        // SQLException occurs.
        try
        {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);

            ResultSet rs = new ResultSet(stmt.executeQuery(sql));
            if (rs.next() && rs.getInt("pocet") > 0)
            {
                getFrame().setField(17, true);
                //In case Camarero Module exist, newly sent its price list
                if (ERPSingleton.getCamareroServer() != null)
                {
                    // A failed resend is logged but does not prevent the commit.
                    try
                    {
                        ERPSingleton.getCamareroServer().sendPriceList();
                        ERPSingleton.getCamareroServer().sendAddressBook();
                    }
                    catch (Exception e)
                    {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                }
            }
            rs.close();

            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        }
        catch (SQLException e)
        {
            logger.log(Level.SEVERE, e.getMessage(), e);
            if (stmt != null)
            {
                try
                {
                    // Errors during rollback or close are ignored, so the first error logged is
                    // the one reported.
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
                }
                catch (SQLException ex)
                {
                }
            }
        }
    }



    /**
     * Handle EAN barcode directly.
     */
    protected boolean consumeEanForShowPrice(String ean)
    {
        // A module that claims this EAN handles it entirely.
        AbstractModule module = getModuleByEan(ean);
        if (module != null)
        {
            return module.consumeEanForShowPrice(ean);
        }
        Commodity commodity;

        //weighted commodity EAN (prefix 28 or 29) carries the amount in digits 7-11
        if (ean.length() == 13 && (ean.substring(0, 2).equals("29") || ean.substring(0, 2).equals("28")))
        {
            actualAmount = new sk.tallemex.math.Number(ean.substring(7, 12));
            actualAmount = actualAmount.divide(sk.tallemex.math.Number.THOUSAND);

            if (ERPSingleton.getConfig().isWeightedCommodityEanContainPlu())
            {
                try
                {
                    String plu = new sk.tallemex.math.Number(ean.substring(2, 7)).toString();
                    commodity = new Commodity(
                            ERPSingleton.getPos(),
                            plu,
                            priceLevel,
                            packageLevel);
                }
                catch (NumberFormatException e)
                {
                    error(Localization.getString("errorMessage.bad_barcode_format"));
                    return false;
                }

            }
            else
            {
                try
                {
                    // The first seven digits are kept and the rest is replaced by a mask, so every
                    // amount maps to one commodity EAN.
                    ean = ean.substring(0, 7) + "XXXXXk";
                }
                catch (NumberFormatException e)
                {
                    error(Localization.getString("errorMessage.bad_barcode_format"));
                    return false;
                }
                commodity = Commodity.openByEan(
                        ERPSingleton.getPos(),
                        ean, priceLevel, true);
            }
        }
        else if (ERPSingleton.getConfig().isPluIsEan())
        {
            commodity = new Commodity(
                    ERPSingleton.getPos(),
                    ean,
                    priceLevel,
                    packageLevel);
        }
        else
        {

            commodity = Commodity.openByEan(
                    ERPSingleton.getPos(),
                    ean, priceLevel, true);
        }

        if (commodity == null || commodity.isNew())
        {
            return false;
        }

        // An amount already taken from a weighted barcode skips the scale.
        if ((commodity.isWeightedCommodity()) && (actualAmount == null))
        {
            if (ERPSingleton.getScale(commodity.getScaleNumber()) != null
                    && ERPSingleton.getConfig().getShopperSetup().isUseElectronicalScaleWithWeightedCommodity())
            {
                try
                {
                    // A scale failure aborts the lookup instead of falling back to the
                    // missing-amount error.
                    actualAmount = ERPSingleton.getScale(commodity.getScaleNumber()).getWeight();
                }
                catch (Exception e)
                {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    error(e.getMessage());

                    return false;
                }
            }
            if (actualAmount == null)
            {
                errorByKey("errorMessage.weighted_commodity");
                return false;
            }
        }

        boolean status = updateCommodity(commodity, null, null);
        return status;
    }

    protected void initKeyboard()
    {
        redefineKeyText();
        ERPSingleton.getKeyboard().getMenuWidth();
        ERPSingleton.getKeyboard().getMenuHeight();
        int menuSize = ERPSingleton.getKeyboard().getMenuSize();
        // The slot array must exist before initMenu, which writes into it.
        menus = new Object[menuSize];
        initMenu(null);
        initHardPlu();
        initPresetTender();
        initDiscountKeys();
    }

    protected void initMenu(CommodityMenu commodityMenu)
    {
        initMenu(commodityMenu, 0);
    }


    protected ImageIcon oneLevelUpImage = null;
    protected ImageIcon nextImage = null;
    protected ImageIcon prevImage = null;

    protected void initMenu(CommodityMenu commodityMenu, int page)
    {
        int menuWidth = ERPSingleton.getKeyboard().getMenuWidth();
        ERPSingleton.getKeyboard().getMenuHeight();
        int menuSize = ERPSingleton.getKeyboard().getMenuSize();
        int mainMenuRow = 0;

        if (menuWidth != 0)
        {
            // Rows are rounded up to whole keyboard rows. Example: 7 submenus on a width of 5 take
            // 2 rows, and slots 7..9 are cleared by the loop below.
            mainMenuRow = ERPSingleton.getCommodityMenu().getSubmenuCount() / menuWidth;
        }
        if (mainMenuRow * menuWidth < ERPSingleton.getCommodityMenu().getSubmenuCount())
        {
            mainMenuRow++;
        }

        // menu key codes start at 80000
        for (int i = 0; i < ERPSingleton.getCommodityMenu().getSubmenuCount() && menus.length > i; i++)
        {
            menus[i] = ERPSingleton.getCommodityMenu().getSubMenu(i);
            String name = ERPSingleton.getCommodityMenu().getSubMenu(i).getMenuName();
            ImageIcon icon = ERPSingleton.getCommodityMenu().getSubMenu(i).getImage();

            // With images enabled, the icon is reloaded from its path on every call and stored on
            // the item. A blank path clears the image so the key shows the name instead.
            if (ERPSingleton.getConfig().isDisplayKeyboardWithImage())
            {
                String menuImagePath = ERPSingleton.getCommodityMenu().getSubMenu(i).getMenuImagePath();
                if (menuImagePath != null && !menuImagePath.trim().equals(""))
                {
                    icon = new ImageIcon(menuImagePath);
                    ERPSingleton.getCommodityMenu().getSubMenu(i).setImage(icon);
                }
                else
                {
                    ERPSingleton.getCommodityMenu().getSubMenu(i).setImage(null);
                }
            }
            Color color = sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_MAINMENU;
            if (ERPSingleton.getCommodityMenu().getSubMenu(i).getBgColor() != null)
            {
                color = ERPSingleton.getCommodityMenu().getSubMenu(i).getBgColor();
            }
            if (icon == null)
            {
                ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + i, name, color);
            }
            else
            {
                ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + i, icon, color);
            }
        }
        for (int i = ERPSingleton.getCommodityMenu().getSubmenuCount(); i < mainMenuRow * menuWidth && menus.length > i; i++)
        {
            menus[i] = null;
            ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + i, false);
        }

        menu = commodityMenu;
        if (menu == null)
        {
            // With no menu opened, every slot below the root-menu rows is hidden and no commodity
            // panel is built.
            for (int i = mainMenuRow * menuWidth; i < menuSize; i++)
            {
                menus[i] = null;
                ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + i, false);
            }
            return;
        }

        int subMenuRow = 0;

        if (menuWidth != 0)
        {
            subMenuRow = menu.getSubmenuCount() / menuWidth;
        }

        if (subMenuRow * menuWidth < menu.getSubmenuCount())
        {
            subMenuRow++;
        }

        for (int i = 0; i < menu.getSubmenuCount(); i++)
        {
            menus[i + mainMenuRow * menuWidth] = menu.getSubMenu(i);
            String name = menu.getSubMenu(i).getMenuName();
            ImageIcon icon = menu.getSubMenu(i).getImage();
            if (ERPSingleton.getConfig().isDisplayKeyboardWithImage())
            {
                String menuImagePath = menu.getSubMenu(i).getMenuImagePath();
                if (menuImagePath != null && !menuImagePath.trim().equals(""))
                {
                    icon = new ImageIcon(menuImagePath);
                    menu.getSubMenu(i).setImage(icon);
                }
                else
                {
                    menu.getSubMenu(i).setImage(null);
                }
            }
            Color color = sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_SUBMENU;
            if (menu.getSubMenu(i).getBgColor() != null)
            {
                color = menu.getSubMenu(i).getBgColor();
            }
            if (icon == null)
            {
                ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + i + mainMenuRow * menuWidth, name, color);
            }
            else
            {
                ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + i + mainMenuRow * menuWidth, icon, color);
            }
        }

        for (int i = menu.getSubmenuCount(); i < subMenuRow * menuWidth; i++)
        {
            menus[i + mainMenuRow * menuWidth] = null;
            ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + i + mainMenuRow * menuWidth, false);
        }

        int commodityRow = 0;

        if (menuWidth != 0)
        {
            commodityRow = menu.getCommodityCount() / menuWidth;
        }

        if (commodityRow * menuWidth < menu.getCommodityCount())
        {
            commodityRow++;
        }

        boolean nextKey = false;
        int commodityPanelSize = menuSize - (mainMenuRow + subMenuRow) * menuWidth;

        boolean upOneLevel = false;

        int position = 0;
        // position is the first free panel slot after the Up key (slot 0) and the Prev key (next
        // slot), when they are shown.
        int i;
        if (commodityMenu != null)
        {
            upOneLevel = true;
            position++;
        }

        if (page == 0)
        {
            i = 0;
        }
        else
        { //index of the first commodity shown on the given page
            // Two slots go to the Prev and Next keys, and one more to the Up key when it is shown.
            int itemsPerPage = commodityPanelSize - 2;
            if (upOneLevel)
            {
                itemsPerPage--;
            }
            // First commodity index for a later page. Page 0 fills every panel slot except the Up
            // key, and its last slot goes to Next. Each later page loses one more slot to Prev.
            // Example: a panel of 10 with an Up key shows commodities 0..7 on page 0 and 7 per
            // later page, so page 1 starts at 9 - 1 + 0 = 8 and page 2 at 9 + 7 - 1 = 15.
            i = commodityPanelSize - 1 + (page - 1) * itemsPerPage;
            if (upOneLevel)
            {
                i--;
            }
            position++;
        }

        if (ERPSingleton.getConfig().getRestaurantSetup().isSortCommodityBySortimentIndex())
        {
            // The panel is cleared first because sortiment placement can leave gaps. The gaps are
            // hidden afterwards by the loop that disables still-empty slots.
            for (int j = 0; j < commodityPanelSize; j++)
            {
                menus[j + (mainMenuRow + subMenuRow) * menuWidth] = null;
            }

            int maxIndex = 0;

            for (int j = 0; j < menu.getCommodityCount(); j++)
            {
                Commodity c = menu.getCommodity(j);

                int index = c.getSortimentIndex();
                if (maxIndex < index)
                {
                    maxIndex = index;
                }

                // Each commodity's slot comes from its sortiment index relative to the page start,
                // not from its position in the menu. Indexes before the page start or past the
                // panel are skipped. Two commodities with the same index land in the same slot,
                // and the later one wins.
                if (index >= i)
                {
                    int pos = index - i;

                    if (page > 0)
                    {
                        pos = pos + 1;
                    }
                    if (pos < commodityPanelSize)
                    {
                        menus[pos + (mainMenuRow + subMenuRow) * menuWidth] = c;
                        String name = c.getMenuName();

                        if (name == null)
                        {
                            name = c.getCommodityName();
                        }
                        ImageIcon icon = c.getImage();
                        if (ERPSingleton.getConfig().isDisplayKeyboardWithImage())
                        {
                            String menuImagePath = c.getCommodityImagePath();
                            if (menuImagePath != null && !menuImagePath.trim().equals(""))
                            {
                                icon = new ImageIcon(menuImagePath);
                                c.setImage(icon);
                            }
                            else
                            {
                                c.setImage(null);
                            }
                        }

                        if (icon == null)
                        {
                            ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos + (mainMenuRow + subMenuRow) * menuWidth, name, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR);
                        }
                        else
                        {
                            ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos + (mainMenuRow + subMenuRow) * menuWidth, icon, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR);
                        }

                    }
                }
            }

            // Next is shown only while some sortiment index lies beyond the last index this page
            // can hold, less one slot each for the Up and Prev keys.
            int x = i + commodityPanelSize;

            if (upOneLevel)
            {
                x--;
            }
            if (page > 0)
            {
                x--;
            }

            if (maxIndex > x)
            {
                nextKey = true;
            }

            for (int j = 0; j < commodityPanelSize; j++)
            {
                if (menus[j + (mainMenuRow + subMenuRow) * menuWidth] == null)
                {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + j + (mainMenuRow + subMenuRow) * menuWidth, false);
                }
            }

            if (upOneLevel)
            {
                int pos = (mainMenuRow + subMenuRow) * menuWidth;

                if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
                {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos, "Up", sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                else
                {
                    // The icon is loaded once and cached in a field. If building it from the
                    // classpath URL throws, for example when the resource is missing and the URL
                    // is null, it is read from a relative file path instead.
                    if (oneLevelUpImage == null)
                    {
                        try
                        {
                            URL url = getClass().getResource("/img/one_level_up.png");
                            oneLevelUpImage = new ImageIcon(url);
                        }
                        catch (Exception e)
                        {
                            oneLevelUpImage = new ImageIcon("img/one_level_up.png");
                        }
                    }

                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos, oneLevelUpImage, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                if (commodityMenu.getParent() == ERPSingleton.getCommodityMenu())
                {
                    menus[pos] = null;
                }
                else
                {
                    menus[pos] = commodityMenu.getParent();
                }
            }

            if (page > 0)
            {
                int pos = (mainMenuRow + subMenuRow) * menuWidth;
                if (upOneLevel)
                {
                    pos = pos + 1;
                }

                if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
                {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos, "Prev", sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                else
                {
                    if (prevImage == null)
                    {
                        try
                        {
                            URL url = getClass().getResource("/img/prev.png");
                            prevImage = new ImageIcon(url);
                        }
                        catch (Exception e)
                        {
                            prevImage = new ImageIcon("img/prev.png");
                        }
                    }
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos, prevImage, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }

                // The Prev key stores the page number it leads to.
                menus[pos] = page - 1;
            }

            if (nextKey)
            {
                if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
                {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + menuSize - 1, "Next", sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                else
                {
                    if (nextImage == null)
                    {
                        try
                        {
                            URL url = getClass().getResource("/img/next.png");
                            nextImage = new ImageIcon(url);
                        }
                        catch (Exception e)
                        {
                            nextImage = new ImageIcon("img/next.png");
                        }
                    }
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + menuSize - 1, nextImage, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                // Next always takes the last keyboard slot, replacing whatever the panel put
                // there.
                menus[menuSize - 1] = page + 1;
            }
        }
        else
        {
            // Commodities fill consecutive slots, and the loop can put one into the panel's last
            // slot. If another commodity remains, the Next key below overwrites that slot, and the
            // page start formula above counts that commodity on the next page.
            while (i < menu.getCommodityCount())
            {
                if (position >= commodityPanelSize)
                {
                    nextKey = true;
                    break;
                }

                menus[position + (mainMenuRow + subMenuRow) * menuWidth] = menu.getCommodity(i);
                String name = menu.getCommodity(i).getMenuName();

                if (name == null)
                {
                    name = menu.getCommodity(i).getCommodityName();
                }
                ImageIcon icon = menu.getCommodity(i).getImage();
                if (ERPSingleton.getConfig().isDisplayKeyboardWithImage())
                {
                    String menuImagePath = menu.getCommodity(i).getCommodityImagePath();
                    if (menuImagePath != null && !menuImagePath.trim().equals(""))
                    {
                        icon = new ImageIcon(menuImagePath);
                        menu.getCommodity(i).setImage(icon);
                    }
                    else
                    {
                        menu.getCommodity(i).setImage(null);
                    }
                }

                if (icon == null)
                {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + position + (mainMenuRow + subMenuRow) * menuWidth, name, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR);
                }
                else
                {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + position + (mainMenuRow + subMenuRow) * menuWidth, icon, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR);
                }
                i++;
                position++;
            }

            for (i = position + (mainMenuRow + subMenuRow) * menuWidth; i < menuSize; i++)
            {
                menus[i] = null;
                ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + i, false);
            }

            if (upOneLevel)
            {
                int pos = (mainMenuRow + subMenuRow) * menuWidth;
                if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
                {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos, "Up", sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                else
                {
                    if (oneLevelUpImage == null)
                    {
                        try
                        {
                            URL url = getClass().getResource("/img/one_level_up.png");
                            oneLevelUpImage = new ImageIcon(url);
                        }
                        catch (Exception e)
                        {
                            oneLevelUpImage = new ImageIcon("img/one_level_up.png");
                        }
                    }

                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos, oneLevelUpImage, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                if (commodityMenu.getParent() == ERPSingleton.getCommodityMenu())
                {
                    menus[pos] = null;
                }
                else
                {
                    menus[pos] = commodityMenu.getParent();
                }
            }

            if (page > 0)
            {
                int pos = (mainMenuRow + subMenuRow) * menuWidth;
                if (upOneLevel)
                {
                    pos = pos + 1;
                }

                if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
                {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos, "Prev", sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                else
                {
                    if (prevImage == null)
                    {
                        try
                        {
                            URL url = getClass().getResource("/img/prev.png");
                            prevImage = new ImageIcon(url);
                        }
                        catch (Exception e)
                        {
                            prevImage = new ImageIcon("img/prev.png");
                        }
                    }
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos, prevImage, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }

                menus[pos] = page - 1;
            }

            if (nextKey)
            {
                if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
                {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + menuSize - 1, "Next", sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                else
                {
                    if (nextImage == null)
                    {
                        try
                        {
                            URL url = getClass().getResource("/img/next.png");
                            nextImage = new ImageIcon(url);
                        }
                        catch (Exception e)
                        {
                            nextImage = new ImageIcon("img/next.png");
                        }
                    }
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + menuSize - 1, nextImage, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                menus[menuSize - 1] = page + 1;
            }
        }
    }

    public boolean reportLoyaltyBonus(final Date dateFrom,
            final Date dateTo)
            throws Exception
    {

        StringBuilder reportText = new StringBuilder();

        new Report();


        // Holds the lock on ERPSingleton.getFM() for the whole run of the dialog, so other blocks
        // synchronized on the same object wait until the report ends.
        synchronized (ERPSingleton.getFM())
        {
            ProgressDialog dialog = getProgressDialog();

            SwingWorker task = new LoyaltyBonusReport(
                    dateFrom,
                    dateTo,
                    reportText,
                    dialog.getStateLabel());

            dialog.runDialog(task);

            // The dialog state is checked only after runDialog returns. A state that is not OK is
            // shown to the user and logged, and the method returns false.
            if (!ERPSingleton.getFM().isFmOk(dialog.getState()))
            {
                error(ERPSingleton.getFM().getErrorMessage(dialog.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(dialog.getState().longValue()));
                return false;
            }

            return true;
        }

    }

    /**
     * Combining is always refused in this controller.
     */
    protected boolean combineParagon(String input)
    {
        errorByKey("errorMessage.operation_not_supported");
        return false;
    }

}
