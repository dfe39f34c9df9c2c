/*
 * Builds a tabbed Swing dialog for editing general point-of-sale settings, with one tab each for
 * the POS, company, devices, sales, category, data and command groups. The constructor stores the
 * controller before initComponents runs, and the anonymous listeners on the device detail buttons
 * call back into it. Each editor comes from an inherited helper given a bean property name, and
 * textArea shows the pattern: the component goes to bind together with the property and a
 * component attribute. The binding group is bound once, at the end of construction, and the edited
 * bean goes in through setSetup and comes out through getSetup, both by way of the inherited setup
 * methods.
 */
package sk.tallemex.pos.setup.view;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;

import localization.Localization;

/**
 * General setup dialog: the POS, company, device, sales, category, data and command settings of
 * a setup.bean.GeneralSetup. Each device type has a button that opens the setup of the type
 * selected in the dialog.
 */
public class GeneralSetup extends SetupDialog {

    /**
     * Read by the detail-button listeners only when a button is clicked, not when they are
     * created, so a null controller fails only at the moment a detail button is pressed.
     */
    private sk.tallemex.pos.setup.controller.GeneralSetup controller;

    public GeneralSetup(Frame parent, boolean modal, sk.tallemex.pos.setup.controller.GeneralSetup controller) {
        super(parent, modal, Localization.getString("dialog.general_setup.title"));
        // Set before initComponents, which creates the listeners that read this field.
        this.controller = controller;
        initComponents();
    }

    /**
     * Builds seven panels in a fixed order, wraps each in a JScrollPane and adds it as a tab, so
     * tab indexes follow this order, from 0 for the POS tab to 6 for the commands tab. Each row
     * pairs a localization label key with an editor, and checkboxes are added alone with the
     * constraint string "span".
     */
    private void initComponents() {
        JTabbedPane tabs = new JTabbedPane();

        JPanel p = panel();
        // SpinnerNumberModel takes the initial value, minimum, maximum and step, so the POS number
        // starts at 1 and stays within 0 to 9999 in steps of 1. The other integer spinners follow
        // the same pattern.
        row(p, "dialog.general_setup.pos_number", spinner("posNumber", new SpinnerNumberModel(1, 0, 9999, 1)));
        row(p, "dialog.general_setup.pos_name", text("posName"));
        row(p, "dialog.general_setup.pos_type", combo("posType", "posTypeItems"));
        row(p, "dialog.general_setup.localization", combo("localization", "localizationItems"));
        row(p, "dialog.general_setup.default_theme", combo("defaultTheme", "defaultThemeItems"));
        row(p, "dialog.general_setup.amount_precision", spinner("amountPrecision", new SpinnerNumberModel(2, 0, 6, 1)));
        row(p, "dialog.general_setup.unit_price_precision", spinner("unitPricePrecision", new SpinnerNumberModel(2, 0, 6, 1)));
        // Starts at 5578, limited to 0 to 65535, the range of a TCP port number.
        row(p, "dialog.general_setup.superserver_port", spinner("superserverPort", new SpinnerNumberModel(5578, 0, 65535, 1)));
        row(p, "dialog.general_setup.logout_when_inactive", spinner("logoutWhenInactive", new SpinnerNumberModel(0, 0, 100000, 1)));
        row(p, "dialog.general_setup.user_defined_keyboard", text("userDefinedKeyboard"));
        row(p, "dialog.general_setup.keyboard_layer_when_text_input", combo("keyboardLayerWhenTextInput", "keyboardLayerWhenTextInputList"));
        row(p, "dialog.general_setup.max_repeated_action", spinner("maxRepeatedAction", new SpinnerNumberModel(0, 0, 1000, 1)));
        // Float arguments make this a Float model, so the spinner's value is a Float rather than
        // an Integer, starting at 12 within 0 to 200. The same holds for the next two font sizes.
        row(p, "dialog.general_setup.paragon_font_size", spinner("paragonFontSize", new SpinnerNumberModel(Float.valueOf(12f), Float.valueOf(0f), Float.valueOf(200f), Float.valueOf(1f))));
        row(p, "dialog.general_setup.total_price_font_size", spinner("totalPriceFontSize", new SpinnerNumberModel(Float.valueOf(12f), Float.valueOf(0f), Float.valueOf(200f), Float.valueOf(1f))));
        row(p, "dialog.general_setup.dual_price_font_size", spinner("dualPriceFontSize", new SpinnerNumberModel(Float.valueOf(12f), Float.valueOf(0f), Float.valueOf(200f), Float.valueOf(1f))));
        p.add(check("keyboard8x4", "dialog.general_setup.keyboard_8x4"), "span");
        p.add(check("touchScreen", "dialog.general_setup.touch_screen"), "span");
        p.add(check("privateLogin", "dialog.general_setup.private_login"), "span");
        p.add(check("pcSpeakerOn", "dialog.general_setup.pc_speaker_on"), "span");
        p.add(check("displayImageOnKeyboard", "dialog.general_setup.display_image_on_keyboard"), "span");
        p.add(check("showIconOnActionKey", "dialog.general_setup.show_icon_on_action_key"), "span");
        p.add(check("shutdownOnExit", "dialog.general_setup.shutdown_on_exit"), "span");
        p.add(check("startPrintServer", "dialog.general_setup.start_print_server"), "span");
        // The servers can be started only with their license.
        JCheckBox server = check("startTerminalServer", "dialog.general_setup.start_terminal_server");
        // The checkbox's enabled attribute is tied to licenseTS, while its checked state belongs
        // to startTerminalServer, so the two properties stay separate.
        bind("licenseTS", server, "enabled");
        p.add(server, "span");
        // The local variable is reused. The terminal-server checkbox is already in the panel, so
        // reassigning the variable drops nothing.
        server = check("startCamareroServer", "dialog.general_setup.start_camarero_server");
        bind("licenseCamarero", server, "enabled");
        p.add(server, "span");
        tabs.addTab(Localization.getString("dialog.general_setup.tab.pos"), new JScrollPane(p));

        p = panel();
        row(p, "dialog.general_setup.dkp", text("dkp"));
        row(p, "dialog.general_setup.name", text("name"));
        row(p, "dialog.general_setup.ico", text("ico"));
        row(p, "dialog.general_setup.dic", text("dic"));
        row(p, "dialog.general_setup.icdph", text("icdph"));
        row(p, "dialog.general_setup.address1", text("address1"));
        row(p, "dialog.general_setup.address2", text("address2"));
        row(p, "dialog.general_setup.city", text("city"));
        row(p, "dialog.general_setup.postal_code", text("postalCode"));
        row(p, "dialog.general_setup.country", text("country"));
        row(p, "dialog.general_setup.additional_header", textArea("additionalHeader"));
        row(p, "dialog.general_setup.additional_footer", textArea("additionalFooter"));
        tabs.addTab(Localization.getString("dialog.general_setup.tab.company"), new JScrollPane(p));

        p = panel();
        // Each device row holds a combo, given the property for the chosen type and a second
        // property name, plus a detail button whose listener asks the controller for the setup of
        // that device.
        row(p, "dialog.general_setup.fm_type", combo("fmType", "fmTypeItems"), button("dialog.general_setup.detail", new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                controller.showFmTypeDetail();
            }
        }));
        row(p, "dialog.general_setup.fm_time_setting_type", combo("fmTimeSettingType", "fmTimeSettingTypeItems"));
        row(p, "dialog.general_setup.synchro_type", combo("synchroType", "synchroTypeItems"), button("dialog.general_setup.detail", new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                controller.showSynchroTypeDetail();
            }
        }));
        row(p, "dialog.general_setup.bar_code_type", combo("barCodeType", "barCodeTypeItems"), button("dialog.general_setup.detail", new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                controller.showBarCodeTypeDetail();
            }
        }));
        // Uses the same barCodeTypeItems list as the first bar code row but opens its own detail
        // through showBarCodeTypeDetail1.
        row(p, "dialog.general_setup.bar_code_type1", combo("barCodeType1", "barCodeTypeItems"), button("dialog.general_setup.detail", new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                controller.showBarCodeTypeDetail1();
            }
        }));
        row(p, "dialog.general_setup.rfid_type", combo("rfidType", "rfidTypeItems"), button("dialog.general_setup.detail", new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                controller.showRfidTypeDetail();
            }
        }));
        row(p, "dialog.general_setup.payment_terminal_type", combo("paymentTerminalType", "paymentTerminalTypeItems"), button("dialog.general_setup.detail", new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                controller.showPaymentTerminalTypeDetail();
            }
        }));
        row(p, "dialog.general_setup.scale_type", combo("scaleType", "scaleTypeItems"), button("dialog.general_setup.detail", new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // Both scale rows share scaleTypeItems and a single controller method, told apart
                // by the index: 0 for scaleType and 1 for scaleType1.
                controller.showScaleTypeDetail(0);
            }
        }));
        row(p, "dialog.general_setup.scale_type1", combo("scaleType1", "scaleTypeItems"), button("dialog.general_setup.detail", new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                controller.showScaleTypeDetail(1);
            }
        }));
        row(p, "dialog.general_setup.display_type", combo("displayType", "displayTypeItems"), button("dialog.general_setup.detail", new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                controller.showDisplayTypeDetail();
            }
        }));
        // The external databank row has a combo but no detail button, and the automatic-scale
        // checkbox closes the tab.
        row(p, "dialog.general_setup.external_databank_type", combo("externalDatabankType", "externalDatabankTypeItems"));
        p.add(check("automaticScale", "dialog.general_setup.automatic_scale"), "span");
        tabs.addTab(Localization.getString("dialog.general_setup.tab.devices"), new JScrollPane(p));

        p = panel();
        // The discount, price-limit and rounding-coin values use the number helper rather than a
        // spinner, so no range is set for them here.
        row(p, "dialog.general_setup.absolute_item_discount", number("absoluteItemDiscount"));
        row(p, "dialog.general_setup.absolute_subtotal_discount", number("absoluteSubtotalDiscount"));
        row(p, "dialog.general_setup.max_paragon_price", number("maxParagonPrice"));
        row(p, "dialog.general_setup.paragon_rounding_coin", number("paragonRoundingCoin"));
        // Limited to 0 or 1 and starting at 1, so only two values can be picked.
        row(p, "dialog.general_setup.coin_list_type", spinner("coinListType", new SpinnerNumberModel(1, 0, 1, 1)));
        row(p, "dialog.general_setup.do_after_financial_report", combo("doAfterFinancialReport", "doAfterFinancialReportList"));
        row(p, "dialog.general_setup.alternate_paragon_printer", combo("alternateParagonPrinter", "alternateParagonPrinterList"));
        // Copy counts range from 0 to 100. The alternate copy starts at 1, the shipment count at
        // 0.
        row(p, "dialog.general_setup.alternate_paragon_copy", spinner("alternateParagonCopy", new SpinnerNumberModel(1, 0, 100, 1)));
        row(p, "dialog.general_setup.shipment_copy_count", spinner("shipmentCopyCount", new SpinnerNumberModel(0, 0, 100, 1)));
        p.add(check("canBeAbsoluteDiscountGreaterThenDiscountedPrice", "dialog.general_setup.can_be_absolute_discount_greater_then_discounted_price"), "span");
        p.add(check("roundSubtotalToMinimalCoin", "dialog.general_setup.round_subtotal_to_minimal_coin"), "span");
        p.add(check("paragonConsolidation", "dialog.general_setup.paragon_consolidation"), "span");
        p.add(check("paragonConsolidationIgnoreActionType", "dialog.general_setup.paragon_consolidation_ignore_action_type"), "span");
        p.add(check("showPluAtParagonItemList", "dialog.general_setup.show_plu_at_paragon_item_list"), "span");
        p.add(check("showUnitPriceAtParagonItemList", "dialog.general_setup.show_unit_price_at_paragon_item_list"), "span");
        p.add(check("printPluWithCommodityName", "dialog.general_setup.print_plu_with_commodity_name"), "span");
        p.add(check("printDirectlyToDefaultPrinter", "dialog.general_setup.print_directly_to_default_printer"), "span");
        p.add(check("printMessageToParagon", "dialog.general_setup.print_message_to_paragon"), "span");
        p.add(check("canSellWhenCommodityIsNotOnStock", "dialog.general_setup.can_sell_when_commodity_is_not_on_stock"), "span");
        p.add(check("workWithAmount", "dialog.general_setup.work_with_amount"), "span");
        p.add(check("weightedCommodityEanContainPlu", "dialog.general_setup.weighted_commodity_ean_contain_plu"), "span");
        p.add(check("pluIsEan", "dialog.general_setup.plu_is_ean"), "span");
        p.add(check("inhouseCodeWithControlNumber", "dialog.general_setup.inhouse_code_with_control_number"), "span");
        p.add(check("canDoOnlyOneCorrection", "dialog.general_setup.can_do_only_one_correction"), "span");
        p.add(check("editableUserCredit", "dialog.general_setup.editable_user_credit"), "span");
        p.add(check("confirmPayedAmount", "dialog.general_setup.confirm_payed_amount"), "span");
        p.add(check("directMultiplicationOnHardPlu", "dialog.general_setup.direct_multiplication_on_hard_plu"), "span");
        p.add(check("orderPriceListByName", "dialog.general_setup.order_price_list_by_name"), "span");
        p.add(check("customerFromKeyboard", "dialog.general_setup.customer_from_keyboard"), "span");
        p.add(check("onlyAddressBookPersonification", "dialog.general_setup.only_address_book_personification"), "span");
        p.add(check("finishParagonWithoutPayment", "dialog.general_setup.finish_paragon_without_payment"), "span");
        p.add(check("mediaKeyTextByPaymentType", "dialog.general_setup.media_key_text_by_payment_type"), "span");
        p.add(check("safeClosure", "dialog.general_setup.safe_closure"), "span");
        p.add(check("eraseCommodityOrderWhenPrint", "dialog.general_setup.erase_commodity_order_when_print"), "span");
        p.add(check("coinListBeforeReport", "dialog.general_setup.coin_list_before_report"), "span");
        tabs.addTab(Localization.getString("dialog.general_setup.tab.sales"), new JScrollPane(p));

        p = panel();
        // The category tab holds only checkboxes, so it has no labelled rows.
        p.add(check("useVatFromCategory", "dialog.general_setup.use_vat_from_category"), "span");
        p.add(check("useActionPackFromCategory", "dialog.general_setup.use_action_pack_from_category"), "span");
        p.add(check("useReturnableContainerFromCategory", "dialog.general_setup.use_returnable_container_from_category"), "span");
        p.add(check("useTicketRestaurantFromCategory", "dialog.general_setup.use_ticket_restaurant_from_category"), "span");
        p.add(check("useSerialNumberFromCategory", "dialog.general_setup.use_serial_number_from_category"), "span");
        p.add(check("useWeightedCommodityFromCategory", "dialog.general_setup.use_weighted_commodity_from_category"), "span");
        p.add(check("usePrinterFromCategory", "dialog.general_setup.use_printer_from_category"), "span");
        tabs.addTab(Localization.getString("dialog.general_setup.tab.category"), new JScrollPane(p));

        p = panel();
        row(p, "dialog.general_setup.exchange_data_dir", text("exchangeDataDir"));
        row(p, "dialog.general_setup.event_log_dir", text("eventLogDir"));
        row(p, "dialog.general_setup.floating_paragon_dir", text("floatingParagonDir"));
        // The archive type is a plain integer from 0 to 10, not a combo with items.
        row(p, "dialog.general_setup.archive_type", spinner("archiveType", new SpinnerNumberModel(0, 0, 10, 1)));
        row(p, "dialog.general_setup.archive_dir", text("archiveDir"));
        row(p, "dialog.general_setup.archive_remove_older", spinner("archiveRemoveOlder", new SpinnerNumberModel(0, 0, 100000, 1)));
        row(p, "dialog.general_setup.xml_warehouse_code", text("xmlWarehouseCode"));
        row(p, "dialog.general_setup.xml_selling_code", text("xmlSellingCode"));
        row(p, "dialog.general_setup.xml_shipment_code", text("xmlShipmentCode"));
        // A minimum of 1 keeps the number positive. At Integer.MAX_VALUE the spinner stops rather
        // than wrapping, because SpinnerNumberModel gives a null next value past its maximum.
        row(p, "dialog.general_setup.xml_selling_number", spinner("xmlSellingNumber", new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1)));
        row(p, "dialog.general_setup.xml_shipment_number", spinner("xmlShipmentNumber", new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1)));
        row(p, "dialog.general_setup.add_to_shuffle_with_open_day", number("addToShuffleWithOpenDay"));
        p.add(check("clearShuffleAfterClosure", "dialog.general_setup.clear_shuffle_after_closure"), "span");
        tabs.addTab(Localization.getString("dialog.general_setup.tab.data"), new JScrollPane(p));

        p = panel();
        // Five rows, i from 1 to 5, each pairing executeCommandN with remoteExecuteCommandN. Since
        // all share one label key, the rows are told apart only by their order.
        for (int i = 1; i <= 5; i++) {
            row(p, "dialog.general_setup.execute_command", text("executeCommand" + i), check("remoteExecuteCommand" + i, "dialog.general_setup.remote_execute_command"));
        }
        tabs.addTab(Localization.getString("dialog.general_setup.tab.commands"), new JScrollPane(p));

        // The tabs fill the center, and the inherited button bar sits below them.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(buttons(), BorderLayout.SOUTH);

        // Bindings resolve against the property setup, which is null until setSetup is called.
        bindingGroup.bind();

        // A fixed size of 860 by 620 pixels, set before centering, because setLocationRelativeTo
        // uses the dialog's current size to place it over the parent.
        setSize(860, 620);
        setLocationRelativeTo(getParent());
    }

    /**
     * Creates a text area three rows high and twenty columns wide, binds the property to its text,
     * and returns it inside a scroll pane so longer header or footer text can scroll. The scroll
     * pane, not the area, is what row places in the panel.
     */
    private JScrollPane textArea(String property) {
        JTextArea area = new JTextArea(3, 20);
        bind(property, area, "text");
        return new JScrollPane(area);
    }

    /**
     * Casts the inherited bean back to the setup bean type. The cast holds for beans set through
     * setSetup, which accepts only this type.
     */
    public sk.tallemex.pos.setup.bean.GeneralSetup getSetup() {
        return (sk.tallemex.pos.setup.bean.GeneralSetup) setupBean();
    }

    /**
     * The bean is edited in place; the controller copies it into the configuration on submit.
     */
    public void setSetup(sk.tallemex.pos.setup.bean.GeneralSetup setup) {
        // Hands the bean to the inherited changeSetup. getSetup reads it back through setupBean.
        changeSetup(setup);
    }
}
