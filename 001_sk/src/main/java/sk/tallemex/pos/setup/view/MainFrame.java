/*
 * Builds the main window of the setup part of the point-of-sale application and sends every menu
 * choice to a MainController. The constructor builds the menu bar, then puts a large right- and
 * bottom-aligned HTML label on the desktop area. The label shows the version, a one-letter suffix
 * for the configured POS type and, when a licence expiry date exists, that date. Each menu item
 * except Exit carries a string action command that actionPerformed matches to one controller call.
 * The frame listens for resizes of the desktop scroll pane so the label keeps filling the visible
 * area.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import localization.Localization;

import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.swing.DesktopFrame;
import sk.tallemex.utils.MsgUtils;

/**
 * Acts as the single ActionListener for all menu items and as the ComponentListener of
 * desktopScrollPane, so both menu dispatch and label resizing go through this instance.
 */
public class MainFrame extends DesktopFrame implements ActionListener, ComponentListener {
    /**
     * Receives every user request from the menus; this class holds no setup logic of its own and
     * only forwards to it.
     */
    private MainController controller;
    /**
     * Created with the field so it exists before the constructor sets its text and size, and
     * before componentResized starts resizing it.
     */
    private JLabel lblVersion = new JLabel();

    /**
     * Builds the menu bar before the label, so the createMenuBar call that also runs here already
     * has the controller it sends actions to.
     */
    public MainFrame(MainController controller) {
        setTitle(Localization.getString("dialog.setup.main_frame.title"));

        this.controller = controller;
        createMenuBar();

        // Turns off the native title bar and border, so the Exit entry in the menu bar is the
        // frame's own way to close.
        setUndecorated(true);

        // Both scroll bars are always shown, so their widths and heights can be subtracted from
        // the pane size without checking whether they are visible.
        desktopScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        desktopScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // Maps the configured POS type to a one-letter suffix by prefix: "shopper" gives "o",
        // "restaurant" gives "r", "standard" gives "s". For example a type of "restaurant_bar"
        // yields "r". Any other prefix leaves the suffix empty, and the version line then has no
        // letter.
        String posType = "";
        if (ERPSingleton.getConfig().getPosType().startsWith("shopper")) posType="o";
        else
        if (ERPSingleton.getConfig().getPosType().startsWith("restaurant")) posType="r";
        else
        if (ERPSingleton.getConfig().getPosType().startsWith("standard")) posType="s";

        // Stays empty when there is no licence or no expiry date, so the label then shows only the
        // version line.
        String validTo = "";
        // Both null checks are needed before formatting: the licence object and its expiry date
        // are each tested.
        if (ERPSingleton.getLicense()!=null && ERPSingleton.getLicense().getValidTo()!=null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            // Formats the expiry as day.month.four-digit-year inside parentheses, followed by an
            // HTML line break, because the label text is HTML.
            validTo = new StringBuilder("(").append(sdf.format(ERPSingleton.getLicense().getValidTo())).append(")<br>").toString();
        }

        ERPSingleton.getLicense().getValidTo();

        // Wraps the text in html and center tags so the version line and the optional expiry line
        // show on separate lines. Version, type suffix and expiry are joined in that order.
        lblVersion.setText(new StringBuilder("<html><center>PegasPOS v").append(ERPSingleton.VERSION.toString()).append(posType).append("  <br>")
                .append(validTo)
                .append("</html>").toString());

        // Registered before the first sizing so any later resize of the scroll pane calls
        // componentResized, which repeats the size calculation below.
        desktopScrollPane.addComponentListener(this);
        lblVersion.setLocation(0,0);
        // The label gets the scroll pane size minus the vertical bar's width and the horizontal
        // bar's height. For example a 1024 by 768 pane with 17-pixel bars gives 1007 by 751. Size,
        // preferred, minimum and maximum sizes are all set to the same value, so the label covers
        // exactly that area.
        lblVersion.setSize(new Dimension(desktopScrollPane.getWidth() -
                desktopScrollPane.getVerticalScrollBar().getWidth(),
                desktopScrollPane.getHeight() -
                desktopScrollPane.getHorizontalScrollBar().getHeight()
        ));
        lblVersion.setPreferredSize(new Dimension(desktopScrollPane.getWidth() -
                desktopScrollPane.getVerticalScrollBar().getWidth(),
                desktopScrollPane.getHeight() -
                desktopScrollPane.getHorizontalScrollBar().getHeight()
        ));
        lblVersion.setMinimumSize(new Dimension(desktopScrollPane.getWidth() -
                desktopScrollPane.getVerticalScrollBar().getWidth(),
                desktopScrollPane.getHeight() -
                desktopScrollPane.getHorizontalScrollBar().getHeight()
        ));
        lblVersion.setMaximumSize(new Dimension(desktopScrollPane.getWidth() -
                desktopScrollPane.getVerticalScrollBar().getWidth(),
                desktopScrollPane.getHeight() -
                desktopScrollPane.getHorizontalScrollBar().getHeight()
        ));
        // Enlarges the label font to 40 points while keeping the family and style of the current
        // font.
        lblVersion.setFont(lblVersion.getFont().deriveFont(40.0f));
        lblVersion.setForeground(Color.WHITE);
        // With the label stretched over the whole visible area, right and bottom alignment put the
        // text in the lower right corner of the desktop.
        lblVersion.setHorizontalAlignment(SwingConstants.RIGHT);
        lblVersion.setVerticalAlignment(SwingConstants.BOTTOM);
        // Added to the desktop component, not to the frame, so it sits behind the area that
        // desktopScrollPane shows.
        desktop.add(lblVersion);
    }

    /**
     * Builds the five top-level entries in this order: Security, User codes, Setup, Tools and a
     * plain Exit item. Every item except Exit gets an action command and this frame as its
     * listener. Each command string must match one branch in actionPerformed, or choosing the item
     * shows the "Not implemented" error.
     */
    protected void createMenuBar() {
        // Items are created once here, so states read from global settings, such as lite-version
        // disabling and the licence-dependent entry, are fixed when the frame is built.
        JMenuBar menuBar = new JMenuBar();
        JMenu menu;
        JMenuItem menuItem;

        menu = new JMenu(Localization.getString("dialog.setup.main_frame.menu.security"));
        menuBar.add(menu);

        // The menu and menuItem variables are reused for each new entry. Each item must be added
        // to its menu before the variable is assigned again.
        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.security.user_role"));
        menuItem.setActionCommand("user_role");
        menuItem.addActionListener(this);
        menu.add(menuItem);

        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.security.user"));
        menuItem.setActionCommand("user");
        menuItem.addActionListener(this);
        menu.add(menuItem);

        menu = new JMenu(Localization.getString("dialog.setup.main_frame.menu.user_codes"));
        menuBar.add(menu);

        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.user_codes.commodity"));
        menuItem.setActionCommand("commodity");
        menuItem.addActionListener(this);
        menu.add(menuItem);
        menu.addSeparator();

        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.user_codes.commodity_category"));
        menuItem.setActionCommand("commodity_category");
        menuItem.addActionListener(this);
        menu.add(menuItem);
        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.user_codes.commodity_assortment"));
        menuItem.setActionCommand("commodity_assortment");
        menuItem.addActionListener(this);
        menu.add(menuItem);
        menu.addSeparator();

        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.user_codes.payment_type"));
        menuItem.setActionCommand("payment_type");
        menuItem.addActionListener(this);
        menu.add(menuItem);
        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.user_codes.currency"));
        menuItem.setActionCommand("currency");
        menuItem.addActionListener(this);
        menu.add(menuItem);
        menu.addSeparator();

        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.user_codes.customer"));
        menuItem.setActionCommand("customer");
        menuItem.addActionListener(this);
        menu.add(menuItem);

        menu.addSeparator();
        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.user_codes.text_message"));
        menuItem.setActionCommand("text_message");
        menuItem.addActionListener(this);
        menu.add(menuItem);


        menu = new JMenu(Localization.getString("dialog.setup.main_frame.menu.setup"));
        menuBar.add(menu);

        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.setup.printers"));
        menuItem.setActionCommand("printers_definition");
        menuItem.addActionListener(this);
        // In the lite version the printers item is shown but disabled. A disabled item sends no
        // action event, so controller.showPrinters is never reached from it.
        menuItem.setEnabled(!ERPSingleton.liteVersion);
        menu.add(menuItem);
        menu.addSeparator();

        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.setup.tables"));
        menuItem.setActionCommand("tables_definition");
        menuItem.addActionListener(this);
        menu.add(menuItem);
        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.setup.hard_plu"));
        menuItem.setActionCommand("hard_plu");
        menuItem.addActionListener(this);
        menu.add(menuItem);
        menu.addSeparator();

        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.setup.general"));
        menuItem.setActionCommand("general_setup");
        menuItem.addActionListener(this);
        menu.add(menuItem);

        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.setup.shopper"));
        menuItem.setActionCommand("shopper_setup");
        menuItem.addActionListener(this);
        menu.add(menuItem);

        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.setup.restaurant"));
        menuItem.setActionCommand("restaurant_setup");
        menuItem.addActionListener(this);
        menu.add(menuItem);

        // The camarero setup item is only added when the licence reports isCamareroServer. Without
        // it, the "camarero_setup" branch in actionPerformed cannot be reached from this menu.
        if (ERPSingleton.getLicense().isCamareroServer()) {
            menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.setup.camarero"));
            menuItem.setActionCommand("camarero_setup");
            menuItem.addActionListener(this);
            menu.add(menuItem);
        }

        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.setup.camera"));
        menuItem.setActionCommand("camera_setup");
        menuItem.addActionListener(this);
        menu.add(menuItem);

        menu.addSeparator();
        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.setup.age_table"));
        menuItem.setActionCommand("age_table");
        menuItem.addActionListener(this);
        menu.add(menuItem);

        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.setup.discount_level"));
        menuItem.setActionCommand("discount_level");
        menuItem.addActionListener(this);
        menu.add(menuItem);

        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.setup.preset_tender"));
        menuItem.setActionCommand("preset_tender");
        menuItem.addActionListener(this);
        menu.add(menuItem);

        menu.addSeparator();
        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.setup.amount_discount"));
        menuItem.setActionCommand("amount_discount");
        menuItem.addActionListener(this);
        // Amount discount, happy hour and loyalty bonus follow the same lite-version rule as the
        // printers item: visible but disabled.
        menuItem.setEnabled(!ERPSingleton.liteVersion);
        menu.add(menuItem);

        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.setup.happy_hour"));
        menuItem.setActionCommand("happy_hour");
        menuItem.addActionListener(this);
        menuItem.setEnabled(!ERPSingleton.liteVersion);
        menu.add(menuItem);

        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.setup.loyalty_bonus"));
        menuItem.setActionCommand("loyalty_bonus");
        menuItem.addActionListener(this);
        menuItem.setEnabled(!ERPSingleton.liteVersion);
        menu.add(menuItem);



        menu = new JMenu(Localization.getString("dialog.setup.main_frame.menu.tools"));
        menuBar.add(menu);

        // A submenu inside Tools that groups the data-removal, currency, database-maintenance and
        // SQL-manager commands apart from the other tools.
        JMenu serviceMenu = new JMenu(Localization.getString("dialog.setup.main_frame.menu.service"));
            menu.add(serviceMenu);
            menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.remove_all_commodity"));
            menuItem.setActionCommand("removeAllCommodity");
            menuItem.addActionListener(this);
            serviceMenu.add(menuItem);

            menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.prepare_db_for_production"));
            menuItem.setActionCommand("prepareForProduction");
            menuItem.addActionListener(this);
            serviceMenu.add(menuItem);

            menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.remove_older_data"));
            menuItem.setActionCommand("removeOlderData");
            menuItem.addActionListener(this);
            serviceMenu.add(menuItem);

            serviceMenu.addSeparator();
            menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.euro_currency"));
            menuItem.setActionCommand("euroCurrency");
            menuItem.addActionListener(this);
            serviceMenu.add(menuItem);

            serviceMenu.addSeparator();
            menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.db_maintenance"));
            menuItem.setActionCommand("dbMaintenance");
            menuItem.addActionListener(this);
            serviceMenu.add(menuItem);

            serviceMenu.addSeparator();
            menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.sql_manager"));
            menuItem.setActionCommand("SqlManager");
            menuItem.addActionListener(this);
            serviceMenu.add(menuItem);

            // From here on items go back into the Tools menu itself, not the service submenu, even
            // though the indentation does not change.
            menu.addSeparator();

            menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.export"));
            menuItem.setActionCommand("export");
            menuItem.addActionListener(this);
            menu.add(menuItem);
            menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.import"));
            menuItem.setActionCommand("import");
            menuItem.addActionListener(this);
            menu.add(menuItem);
            menu.addSeparator();

        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.keyboard_editor"));
            menuItem.setActionCommand("keyboardEditor");
            menuItem.addActionListener(this);
            menu.add(menuItem);

            menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.restaurant_editor"));
            menuItem.setActionCommand("restaurantEditor");
            menuItem.addActionListener(this);
            menu.add(menuItem);

            menu.addSeparator();

            menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.set_fm_time"));
            menuItem.setActionCommand("setFmTime");
            menuItem.addActionListener(this);
            menu.add(menuItem);

            menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.reconnect_fm"));
            menuItem.setActionCommand("reconnectFm");
            menuItem.addActionListener(this);
            menu.add(menuItem);

        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.synchro_fm_state_with_pos"));
            menuItem.setActionCommand("synchroFmStateWithPos");
            menuItem.addActionListener(this);
            menu.add(menuItem);

            menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.set_global_parameters"));
            menuItem.setActionCommand("setGlobalParameters");
            menuItem.addActionListener(this);
            menu.add(menuItem);

            menu.addSeparator();

            menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.print_spooler"));
            menuItem.setActionCommand("printSpooler");
            menuItem.addActionListener(this);
            menu.add(menuItem);

            menu.addSeparator();

            menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.license_manager"));
            menuItem.setActionCommand("setLicense");
            menuItem.addActionListener(this);
            menu.add(menuItem);

            menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.upgrade_manager"));
            menuItem.setActionCommand("upgrade");
            menuItem.addActionListener(this);
            menu.add(menuItem);

            menu.addSeparator();

            menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.on_screen_keyboard"));
            menuItem.setActionCommand("runOSK");
            menuItem.addActionListener(this);
            menu.add(menuItem);

            menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.os_shell"));
            menuItem.setActionCommand("runOSS");
            menuItem.addActionListener(this);
            menu.add(menuItem);

            menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.tools.network_connection"));
            menuItem.setActionCommand("runNetworkConfig");
            menuItem.addActionListener(this);
            menu.add(menuItem);


        // Exit is added straight to the menu bar as a JMenuItem, not as a JMenu, so it shows as a
        // clickable entry next to the menus.
        menuItem = new JMenuItem(Localization.getString("dialog.setup.main_frame.menu.exit"));
        // Exit has no action command and no ActionListener. It reacts only to a completed mouse
        // click through this listener, so it never passes through actionPerformed.
        menuItem.addMouseListener(new MouseListener() {
            @Override public void mouseClicked(MouseEvent e) {
                controller.exitDialog();
            }

            @Override public void mousePressed(MouseEvent e) { }
            @Override public void mouseReleased(MouseEvent e) { }
            @Override public void mouseEntered(MouseEvent e) { }
            @Override public void mouseExited(MouseEvent e) { }
        });
        // Added last, so Exit is the rightmost entry in the menu bar.
        menuBar.add(menuItem);

        // Installs the finished bar on the frame. Until this runs, none of the items built above
        // are visible.
        setJMenuBar(menuBar);
    }

    /**
     * Compares the event's action command with each known string and calls the matching controller
     * method. The commands are all distinct, so branch order does not change the result. A command
     * with no match, including a null one, falls to the final branch and shows an error dialog
     * parented to this frame.
     */
    @Override
    public void actionPerformed(ActionEvent e){
      // Using equals on the constant string avoids a NullPointerException when an event has no
      // action command.
      if("user_role".equals(e.getActionCommand())){
        controller.showUserRoles();
      }
      else if("user".equals(e.getActionCommand())){
          controller.showUsers();
      }
      else if("commodity_category".equals(e.getActionCommand())){
          controller.showCommodityCategories();
      }
      else if("commodity_assortment".equals(e.getActionCommand())){
          controller.showCommodityAssortment();
      }
      else if("commodity".equals(e.getActionCommand())){
          controller.showCommodities();
      }
      else if("payment_type".equals(e.getActionCommand())){
          controller.showPaymentType();
      }
      else if("currency".equals(e.getActionCommand())){
          controller.showCurrencies();
      }
      else if("customer".equals(e.getActionCommand())){
          controller.showCustomers();
      }
      else if("text_message".equals(e.getActionCommand())){
          controller.showTextMessage();
      }
      else if("general_setup".equals(e.getActionCommand())){
          controller.showGeneralSetup();
      }
      else if("shopper_setup".equals(e.getActionCommand())){
          controller.showShopperSetup();
      }
      else if("restaurant_setup".equals(e.getActionCommand())){
          controller.showRestaurantSetup();
      }
      else if("camarero_setup".equals(e.getActionCommand())){
          controller.showCamareroSetup();
      }
      else if("camera_setup".equals(e.getActionCommand())){
          controller.showCameraSetup();
      }
      else if("tables_definition".equals(e.getActionCommand())){
          controller.showTables();
      }
      else if("hard_plu".equals(e.getActionCommand())){
          controller.showHardPlus();
      }

      else if("printers_definition".equals(e.getActionCommand())){
          controller.showPrinters();
      }
      else if("age_table".equals(e.getActionCommand())){
          controller.showAgeTable();
      }
      else if("discount_level".equals(e.getActionCommand())){
          controller.showDiscountLevel();
      }
      else if("preset_tender".equals(e.getActionCommand())){
          controller.showPresetTender();
      }

      else if("amount_discount".equals(e.getActionCommand())) {
          controller.showAmountDiscount();
      }
      else if("happy_hour".equals(e.getActionCommand())) {
          controller.showHappyHour();
      }
      else if("loyalty_bonus".equals(e.getActionCommand())) {
          controller.showLoyaltyBonus();
      }
      else if("export".equals(e.getActionCommand())){
          controller.exportData();
      }
      else if("import".equals(e.getActionCommand())){
          controller.importData();
      }
      else if ("removeAllCommodity".equals(e.getActionCommand())) {
          controller.removeAllCommodity();
      }
      else if ("prepareForProduction".equals(e.getActionCommand())) {
          controller.prepareForProduction();
      }
      else if ("removeOlderData".equals(e.getActionCommand())) {
          // The "removeOlderData" command maps to removeParagonOlderThen, so the command and
          // method names differ; searching by command name will not find the controller method.
          controller.removeParagonOlderThen();
      }
      else if ("keyboardEditor".equals(e.getActionCommand())) {
          controller.runKeyboardEditor();
      }
      else if ("restaurantEditor".equals(e.getActionCommand())) {
          controller.runRestaurantEditor();
      }
      else if ("setFmTime".equals(e.getActionCommand())) {
          controller.setFmTime();
      }
      else if ("setGlobalParameters".equals(e.getActionCommand())) {
          controller.setGlobalParameters();
      }
      else if ("printSpooler".equals(e.getActionCommand())) {
          controller.printSpooler();
      }
      else if ("synchroFmStateWithPos".equals(e.getActionCommand())) {
          controller.synchroFmStateWithPos();
      }
      else if ("reconnectFm".equals(e.getActionCommand())) {
          controller.reconnectFm();
      }
      else if ("setLicense".equals(e.getActionCommand())) {
          controller.setLicense();
      }
      else if ("upgrade".equals(e.getActionCommand())) {
          controller.upgradePOS();
      }
      else if ("runOSK".equals(e.getActionCommand())) {
          // The runOSK and runOSS commands are handled like every other command: this frame only
          // calls the controller and does not start anything itself.
          controller.runOSK();
      }
      else if ("runOSS".equals(e.getActionCommand())) {
          controller.runOSS();
      }
      else if ("runNetworkConfig".equals(e.getActionCommand())) {
          controller.runNetworkConnection();
      }
      else if ("euroCurrency".equals(e.getActionCommand())) {
          controller.runEuroCurrency();
      }
      else if ("dbMaintenance".equals(e.getActionCommand())) {
          controller.runDbMaintenance();
      }
      else if ("SqlManager".equals(e.getActionCommand())) {
          controller.runSqlManager();
      }
      else {
          MsgUtils.error("Not implemented", this);
      }
    }

    /**
     * Repeats the constructor's size calculation each time desktopScrollPane is resized, so the
     * label keeps covering the visible area minus both scroll bars. Before the frame is laid out,
     * the pane's size is typically zero, so this handler is what gives the label its working size.
     */
    @Override public void componentResized(ComponentEvent e) {
        lblVersion.setSize(new Dimension(desktopScrollPane.getWidth() -
                desktopScrollPane.getVerticalScrollBar().getWidth(),
                desktopScrollPane.getHeight() -
                desktopScrollPane.getHorizontalScrollBar().getHeight()
        ));
        lblVersion.setPreferredSize(new Dimension(desktopScrollPane.getWidth() -
                desktopScrollPane.getVerticalScrollBar().getWidth(),
                desktopScrollPane.getHeight() -
                desktopScrollPane.getHorizontalScrollBar().getHeight()
        ));
        lblVersion.setMinimumSize(new Dimension(desktopScrollPane.getWidth() -
                desktopScrollPane.getVerticalScrollBar().getWidth(),
                desktopScrollPane.getHeight() -
                desktopScrollPane.getHorizontalScrollBar().getHeight()
        ));
        lblVersion.setMaximumSize(new Dimension(desktopScrollPane.getWidth() -
                desktopScrollPane.getVerticalScrollBar().getWidth(),
                desktopScrollPane.getHeight() -
                desktopScrollPane.getHorizontalScrollBar().getHeight()
        ));
    }

    /**
     * The other ComponentListener callbacks are required by the interface but do nothing; only
     * resizing affects the label.
     */
    @Override public void componentMoved(ComponentEvent e) { }
    @Override public void componentShown(ComponentEvent e) { }
    @Override public void componentHidden(ComponentEvent e) { }
}
