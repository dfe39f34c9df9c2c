/*
 * Edits one UserRole in a modal Swing dialog: its name, two discount limits, a repeated-print
 * limit, a grid of permission checkboxes and a default price level. A caller loads a role with
 * setUserRole, shows the dialog, and reads isSubmitted once the dialog hides. Text field,
 * checkbox, button and window events all pass through one FormListener, which dispatches by event
 * source to a handler. Each handler writes straight into the loaded role and raises a changed
 * flag, and that flag makes Cancel and window close ask before leaving. OK and the F2 key store
 * the price level and mark the dialog submitted.
 */
package sk.tallemex.pos.setup.view;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.UserRole;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.validator.Validator;

/**
 * Holds the edited role by reference and changes it in place as events arrive, so the caller's
 * object already carries every stored edit when the dialog hides, whatever the outcome. The dialog
 * itself only reports whether the user submitted.
 */
public class UserRoleDetail extends javax.swing.JDialog {

    /** Creates new form UserRoleDetail */
    public UserRoleDetail(java.awt.Frame parent, boolean modal) {
        // With modal set to true, a caller's setVisible(true) blocks until one of the handlers
        // calls setVisible(false). That is the point at which isSubmitted holds the outcome of
        // this showing.
        super(parent, modal);
        // Every component field is created here. setUserRole and all handlers dereference these
        // fields, so no other method may run before this call completes.
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Components are created in the order below. The F2 action registered next reads
        // comboDefaultPriceLevel and userRole only when the key is pressed, so it does not matter
        // that those are assigned later.
        jLabel1 = new javax.swing.JLabel();
        txtName = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        btnOk = new javax.swing.JButton();

        // implementation of close dialog on F2
        getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0),"actionF2");
        // WHEN_IN_FOCUSED_WINDOW lets F2 fire whichever child of the dialog holds focus. The
        // binding goes through the root pane's input and action maps, not through FormListener.
        getRootPane().getActionMap().put("actionF2", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // Unlike the OK button, F2 submits without a focus check. Focus stays in the
                // field, so its text is stored here as its focus loss would, and the combo's
                // price level as OK stores it.
                java.awt.Component owner = getFocusOwner();
                // getFocusOwner returns null when the dialog has no focus, and then no field text
                // is stored. Otherwise the synthetic event reaches a handler only if its source is
                // one of the four text fields. For example, focus in txtMaxRepeatedPrint routes to
                // maxRepeatedPrintFocusLost, while focus on a checkbox or button matches no
                // branch.
                if (owner != null)
                    new FormListener().focusLost(new FocusEvent(owner, FocusEvent.FOCUS_LOST));
                userRole.setDefaultPriceLevel(comboDefaultPriceLevel.getSelectedIndex());
                // submitted is set before hiding, so a caller blocked in a modal setVisible(true)
                // sees true as soon as the call returns.
                submitted = true;
                setVisible(false);
            }
        });
        btnCancel = new javax.swing.JButton();
        txtMaxParagonDiscount = new javax.swing.JFormattedTextField();
        // Each formatted field gets a Validator built with the type that its handlers later cast
        // getValue() to: Number for both discount fields and Integer for the repeated-print field.
        // The Validator objects are not kept in fields.
        new Validator(txtMaxParagonDiscount, Number.class);
        txtMaxCommodityDiscount = new javax.swing.JFormattedTextField();
        new Validator(txtMaxCommodityDiscount, Number.class);
        txtMaxRepeatedPrint = new javax.swing.JFormattedTextField();
        new Validator(txtMaxRepeatedPrint, Integer.class);
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel2 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        canAddCash = new javax.swing.JCheckBox();
        canRemoveCash = new javax.swing.JCheckBox();
        canSetupPos = new javax.swing.JCheckBox();
        canSetupFM = new javax.swing.JCheckBox();
        canChangeSellingPrice = new javax.swing.JCheckBox();
        canSellToLoss = new javax.swing.JCheckBox();
        canDoOpenParagonReport = new javax.swing.JCheckBox();
        logoutAfterParagonClosed = new javax.swing.JCheckBox();
        canSetTrainingMode = new javax.swing.JCheckBox();
        canOpenOnlyOwnParagon = new javax.swing.JCheckBox();
        canDoPeriodicalPluReport = new javax.swing.JCheckBox();
        canDoRepeatedPrintOnLastParagon = new javax.swing.JCheckBox();
        canFinishParagon = new javax.swing.JCheckBox();
        canRegisterCommodity = new javax.swing.JCheckBox();
        canUseAbsoluteDiscount = new javax.swing.JCheckBox();
        canFinishParagonWithoutPayment = new javax.swing.JCheckBox();
        canSetExchangeRate = new javax.swing.JCheckBox();
        canDoDailyClosure = new javax.swing.JCheckBox();
        canDoMonthlyClosure = new javax.swing.JCheckBox();
        canDoDailyTellerReport = new javax.swing.JCheckBox();
        canDoPeriodicalTellerReport = new javax.swing.JCheckBox();
        canDoDailyPluReport = new javax.swing.JCheckBox();
        canCancelCommoditySell = new javax.swing.JCheckBox();
        canDoCommodityReturnment = new javax.swing.JCheckBox();
        canPrintOtherReport = new javax.swing.JCheckBox();
        jPanel1 = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        comboDefaultPriceLevel = new javax.swing.JComboBox();
        jPanel4 = new javax.swing.JPanel();
        canDoRepeatedPrintOnClosedDay = new javax.swing.JCheckBox();
        canDoRepeatedPrintOnOpenedDay = new javax.swing.JCheckBox();

        // One listener instance is shared by the window, both buttons, the four text fields and
        // every checkbox. It tells them apart only by comparing the event source with the
        // component fields.
        FormListener formListener = new FormListener();

        // DO_NOTHING_ON_CLOSE leaves closing entirely to windowClosingEvent, so the confirmation
        // prompt can keep the dialog open. With a hiding close operation, the window would
        // disappear no matter what the user answered.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(Localization.getString("dialog.user_role_detail.title")); // NOI18N
        // The dialog is not resizable, so the size computed by pack() at the end of this method is
        // final. Every fixed width in the layouts below adds up to that size.
        setResizable(false);
        addWindowListener(formListener);

        jLabel1.setText(Localization.getString("dialog.user_role_detail.name")); // NOI18N

        // The name field stores its text both on Enter (action) and on focus loss. Both routes
        // call userRole.setName with the current text.
        txtName.addActionListener(formListener);
        txtName.addFocusListener(formListener);

        jLabel2.setText(Localization.getString("dialog.user_role_detail.maximum_commodity_discount")); // NOI18N

        jLabel3.setText(Localization.getString("dialog.user_role_detail.maximum_paragon_discount")); // NOI18N

        jLabel4.setText(Localization.getString("dialog.user_role_detail.max_repeated_print")); // NOI18N

        btnOk.setText(Localization.getString("general.ok")); // NOI18N
        btnOk.addActionListener(formListener);

        btnCancel.setText(Localization.getString("general.cancel")); // NOI18N
        btnCancel.addActionListener(formListener);

        // Like the name field, each formatted field has two paths. The Enter path stores the
        // field's value object, and the focus-loss path parses the field's text.
        txtMaxParagonDiscount.addActionListener(formListener);
        txtMaxParagonDiscount.addFocusListener(formListener);

        txtMaxCommodityDiscount.addActionListener(formListener);
        txtMaxCommodityDiscount.addFocusListener(formListener);

        txtMaxRepeatedPrint.addActionListener(formListener);
        txtMaxRepeatedPrint.addFocusListener(formListener);

        // With a non-zero row count, GridLayout derives the column count as (25 + 9 - 1) / 9 = 3
        // for the 25 checkboxes added below. Cells fill row by row in add order, so checkbox i
        // sits in row i/3 and column i%3. For example, canSetupFM (i=3) opens the second row, and
        // canPrintOtherReport (i=24) is alone in the ninth row.
        jPanel3.setLayout(new java.awt.GridLayout(9, 3, 10, 5));

        // Every checkbox in this grid follows the same pattern: a localized label, an empty
        // border, zero margin and the shared listener. A new permission box needs all four, plus
        // branches in FormListener and checkBoxActionPerformed and a load line in setUserRole.
        canAddCash.setText(Localization.getString("dialog.user_role_detail.add_cash_to_shuffle")); // NOI18N
        canAddCash.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canAddCash.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canAddCash.addActionListener(formListener);
        jPanel3.add(canAddCash);

        canRemoveCash.setText(Localization.getString("dialog.user_role_detail.remove_cash_from_shuffle")); // NOI18N
        canRemoveCash.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canRemoveCash.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canRemoveCash.addActionListener(formListener);
        jPanel3.add(canRemoveCash);

        canSetupPos.setText(Localization.getString("dialog.user_role_detail.can_setup_pos")); // NOI18N
        canSetupPos.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canSetupPos.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canSetupPos.addActionListener(formListener);
        jPanel3.add(canSetupPos);

        canSetupFM.setText(Localization.getString("dialog.user_role_detail.can_setup_fm")); // NOI18N
        canSetupFM.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canSetupFM.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canSetupFM.addActionListener(formListener);
        jPanel3.add(canSetupFM);

        canChangeSellingPrice.setText(Localization.getString("dialog.user_role_detail.can_change_selling_price")); // NOI18N
        canChangeSellingPrice.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canChangeSellingPrice.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canChangeSellingPrice.addActionListener(formListener);
        jPanel3.add(canChangeSellingPrice);

        canSellToLoss.setText(Localization.getString("dialog.user_role_detail.can_sell_to_loss")); // NOI18N
        canSellToLoss.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canSellToLoss.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canSellToLoss.addActionListener(formListener);
        jPanel3.add(canSellToLoss);

        canDoOpenParagonReport.setText(Localization.getString("dialog.user_role_detail.can_do_open_paragon_report")); // NOI18N
        canDoOpenParagonReport.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canDoOpenParagonReport.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canDoOpenParagonReport.addActionListener(formListener);
        jPanel3.add(canDoOpenParagonReport);

        logoutAfterParagonClosed.setText(Localization.getString("dialog.user_role_detail.logout_after_paragon_closed")); // NOI18N
        logoutAfterParagonClosed.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        logoutAfterParagonClosed.setMargin(new java.awt.Insets(0, 0, 0, 0));
        logoutAfterParagonClosed.addActionListener(formListener);
        jPanel3.add(logoutAfterParagonClosed);

        canSetTrainingMode.setText(Localization.getString("dialog.user_role_detail.can_set_training_mode")); // NOI18N
        canSetTrainingMode.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canSetTrainingMode.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canSetTrainingMode.addActionListener(formListener);
        jPanel3.add(canSetTrainingMode);

        canOpenOnlyOwnParagon.setText(Localization.getString("dialog.user_role_detail.can_open_only_own_paragon")); // NOI18N
        canOpenOnlyOwnParagon.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canOpenOnlyOwnParagon.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canOpenOnlyOwnParagon.addActionListener(formListener);
        jPanel3.add(canOpenOnlyOwnParagon);

        canDoPeriodicalPluReport.setText(Localization.getString("dialog.user_role_detail.can_do_periodical_plu_report")); // NOI18N
        canDoPeriodicalPluReport.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canDoPeriodicalPluReport.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canDoPeriodicalPluReport.addActionListener(formListener);
        jPanel3.add(canDoPeriodicalPluReport);

        canDoRepeatedPrintOnLastParagon.setText(Localization.getString("dialog.user_role_detail.can_do_repeated_print_on_last_paragon")); // NOI18N
        canDoRepeatedPrintOnLastParagon.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canDoRepeatedPrintOnLastParagon.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canDoRepeatedPrintOnLastParagon.addActionListener(formListener);
        jPanel3.add(canDoRepeatedPrintOnLastParagon);

        canFinishParagon.setText(Localization.getString("dialog.user_role_detail.can_finish_paragon")); // NOI18N
        canFinishParagon.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canFinishParagon.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canFinishParagon.addActionListener(formListener);
        jPanel3.add(canFinishParagon);

        canRegisterCommodity.setText(Localization.getString("dialog.user_role_detail.can_register_commodity")); // NOI18N
        canRegisterCommodity.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canRegisterCommodity.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canRegisterCommodity.addActionListener(formListener);
        jPanel3.add(canRegisterCommodity);

        canUseAbsoluteDiscount.setText(Localization.getString("dialog.user_role_detail.can_use_absolute_discount")); // NOI18N
        canUseAbsoluteDiscount.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canUseAbsoluteDiscount.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canUseAbsoluteDiscount.addActionListener(formListener);
        jPanel3.add(canUseAbsoluteDiscount);

        canFinishParagonWithoutPayment.setText(Localization.getString("dialog.user_role_detail.can_finish_registration_without_payment")); // NOI18N
        canFinishParagonWithoutPayment.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canFinishParagonWithoutPayment.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canFinishParagonWithoutPayment.addActionListener(formListener);
        jPanel3.add(canFinishParagonWithoutPayment);

        canSetExchangeRate.setText(Localization.getString("dialog.user_role_detail.can_set_exchange_rate")); // NOI18N
        canSetExchangeRate.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canSetExchangeRate.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canSetExchangeRate.addActionListener(formListener);
        jPanel3.add(canSetExchangeRate);

        canDoDailyClosure.setText(Localization.getString("dialog.user_role_detail.can_do_daily_closure")); // NOI18N
        canDoDailyClosure.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canDoDailyClosure.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canDoDailyClosure.addActionListener(formListener);
        jPanel3.add(canDoDailyClosure);

        canDoMonthlyClosure.setText(Localization.getString("dialog.user_role_detail.can_do_monthly_closure")); // NOI18N
        canDoMonthlyClosure.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canDoMonthlyClosure.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canDoMonthlyClosure.addActionListener(formListener);
        jPanel3.add(canDoMonthlyClosure);

        canDoDailyTellerReport.setText(Localization.getString("dialog.user_role_detail.can_do_daily_teller_report")); // NOI18N
        canDoDailyTellerReport.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canDoDailyTellerReport.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canDoDailyTellerReport.addActionListener(formListener);
        jPanel3.add(canDoDailyTellerReport);

        canDoPeriodicalTellerReport.setText(Localization.getString("dialog.user_role_detail.can_do_periodical_teller_report")); // NOI18N
        canDoPeriodicalTellerReport.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canDoPeriodicalTellerReport.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canDoPeriodicalTellerReport.addActionListener(formListener);
        jPanel3.add(canDoPeriodicalTellerReport);

        canDoDailyPluReport.setText(Localization.getString("dialog.user_role_detail.can_do_daily_plu_report")); // NOI18N
        canDoDailyPluReport.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canDoDailyPluReport.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canDoDailyPluReport.addActionListener(formListener);
        jPanel3.add(canDoDailyPluReport);

        canCancelCommoditySell.setText(Localization.getString("dialog.user_role_detail.can_cancel_commodity_sell")); // NOI18N
        canCancelCommoditySell.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canCancelCommoditySell.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canCancelCommoditySell.addActionListener(formListener);
        jPanel3.add(canCancelCommoditySell);

        canDoCommodityReturnment.setText(Localization.getString("dialog.user_role_detail.can_do_commodity_returnment")); // NOI18N
        canDoCommodityReturnment.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canDoCommodityReturnment.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canDoCommodityReturnment.addActionListener(formListener);
        jPanel3.add(canDoCommodityReturnment);

        canPrintOtherReport.setText(Localization.getString("dialog.user_role_detail.can_print_other_report")); // NOI18N
        canPrintOtherReport.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canPrintOtherReport.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canPrintOtherReport.addActionListener(formListener);
        jPanel3.add(canPrintOtherReport);

        // The 758-pixel gap placed in parallel sets the tab's preferred width. The zero-minimum
        // flexible gaps on both sides then center jPanel3 at its own preferred size. The vertical
        // group does the same with 205 pixels.
        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 758, Short.MAX_VALUE)
            .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel2Layout.createSequentialGroup()
                    .add(0, 0, Short.MAX_VALUE)
                    .add(jPanel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(0, 0, Short.MAX_VALUE)))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 205, Short.MAX_VALUE)
            .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jPanel2Layout.createSequentialGroup()
                    .add(0, 0, Short.MAX_VALUE)
                    .add(jPanel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(0, 0, Short.MAX_VALUE)))
        );

        // Tabs appear in the order they are added: this permission grid first, the price-level tab
        // second, and the two disabled repeated-print options third.
        jTabbedPane1.addTab(Localization.getString("dialog.user_role_detail.shopper_setup"), jPanel2); // NOI18N

        jLabel5.setText(Localization.getString("dialog.user_role_detail.default_price_level")); // NOI18N

        // The combo index maps directly to the entry: index 0 is the blank entry, and indices 1 to
        // 5 show "1" to "5". No listener is registered on the combo.
        comboDefaultPriceLevel.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "", "1", "2", "3", "4", "5" }));

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel5)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(comboDefaultPriceLevel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 43, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(635, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(comboDefaultPriceLevel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(172, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab(Localization.getString("dialog.user_role_detail.other_setup"), jPanel1); // NOI18N

        // Disabling a JPanel does not disable its children. The two checkboxes below are disabled
        // separately, so they show the loaded role's values but the user cannot toggle them.
        jPanel4.setEnabled(false);

        canDoRepeatedPrintOnClosedDay.setText(Localization.getString("dialog.user_role_detail.can_do_repeated_print_on_closed_day")); // NOI18N
        canDoRepeatedPrintOnClosedDay.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // A disabled checkbox fires no action events from clicks. The listener registered below
        // therefore runs for these two boxes only if they are enabled again.
        canDoRepeatedPrintOnClosedDay.setEnabled(false);
        canDoRepeatedPrintOnClosedDay.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canDoRepeatedPrintOnClosedDay.addActionListener(formListener);

        canDoRepeatedPrintOnOpenedDay.setText(Localization.getString("dialog.user_role_detail.can_do_repeated_print_on_opened_day")); // NOI18N
        canDoRepeatedPrintOnOpenedDay.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        canDoRepeatedPrintOnOpenedDay.setEnabled(false);
        canDoRepeatedPrintOnOpenedDay.setMargin(new java.awt.Insets(0, 0, 0, 0));
        canDoRepeatedPrintOnOpenedDay.addActionListener(formListener);

        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(canDoRepeatedPrintOnClosedDay, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 183, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(canDoRepeatedPrintOnOpenedDay, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 244, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(504, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(canDoRepeatedPrintOnClosedDay, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(canDoRepeatedPrintOnOpenedDay, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(148, Short.MAX_VALUE))
        );

        // The third tab holds only the two disabled repeated-print checkboxes, stacked with
        // 20-pixel preferred heights.
        jTabbedPane1.addTab(Localization.getString("dialog.user_role_detail.pc_setup"), jPanel4); // NOI18N

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the name and limit rows start after a fixed 20-pixel gap. The OK and
        // Cancel buttons are pushed right by a flexible container gap with a preferred width of
        // 569, and the tab pane fills the remaining width from a preferred 763 pixels.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(20, 20, 20)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 428, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(129, 129, 129))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jLabel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 145, Short.MAX_VALUE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(txtMaxParagonDiscount, 0, 0, Short.MAX_VALUE)
                            .add(txtMaxCommodityDiscount, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 58, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel4)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtMaxRepeatedPrint, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 58, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(424, 424, 424))))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(569, Short.MAX_VALUE)
                .add(btnOk)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 99, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jTabbedPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 763, Short.MAX_VALUE)
                .addContainerGap())
        );
        // Vertically, the order is: the name row, then the commodity discount row together with
        // the repeated-print limit, then the paragon discount row, then the tab pane at a fixed
        // 233 pixels, then the buttons on a shared baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(txtName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(txtMaxCommodityDiscount, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel4)
                    .add(txtMaxRepeatedPrint, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(txtMaxParagonDiscount, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jTabbedPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 233, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnCancel)
                    .add(btnOk))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // pack() applies the preferred sizes from the layouts above. Because the dialog is not
        // resizable, this size is the one the user sees.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Routes every registered event to a handler method of the enclosing dialog. It is also
     * instantiated by the F2 action purely to replay a focus loss on the focused field.
     */
    private class FormListener implements java.awt.event.ActionListener, java.awt.event.FocusListener, java.awt.event.WindowListener {
        FormListener() {}
        /**
         * Each if-else chain compares the source by identity with the component fields. A source
         * that matches no branch, such as a component that was never listed here, is ignored
         * without any error.
         */
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == txtName) {
                UserRoleDetail.this.nameActionPerformed(evt);
            }
            else if (evt.getSource() == btnOk) {
                UserRoleDetail.this.okActionPerformed(evt);
            }
            else if (evt.getSource() == btnCancel) {
                UserRoleDetail.this.cancelActionPerformed(evt);
            }
            else if (evt.getSource() == txtMaxParagonDiscount) {
                UserRoleDetail.this.maxParagonDiscountActionPerformed(evt);
            }
            else if (evt.getSource() == txtMaxCommodityDiscount) {
                UserRoleDetail.this.maxCommodityDiscountActionPerformed(evt);
            }
            else if (evt.getSource() == txtMaxRepeatedPrint) {
                UserRoleDetail.this.maxRepeatedPrintActionPerformed(evt);
            }
            else if (evt.getSource() == canAddCash) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canRemoveCash) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canSetupPos) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canSetupFM) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canChangeSellingPrice) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canSellToLoss) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canDoOpenParagonReport) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == logoutAfterParagonClosed) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canSetTrainingMode) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canOpenOnlyOwnParagon) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canDoPeriodicalPluReport) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canDoRepeatedPrintOnLastParagon) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canFinishParagon) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canRegisterCommodity) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canUseAbsoluteDiscount) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canSetExchangeRate) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canDoDailyClosure) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canDoMonthlyClosure) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canDoDailyTellerReport) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canDoPeriodicalTellerReport) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canDoDailyPluReport) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canCancelCommoditySell) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canDoCommodityReturnment) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canPrintOtherReport) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canDoRepeatedPrintOnClosedDay) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canDoRepeatedPrintOnOpenedDay) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
            else if (evt.getSource() == canFinishParagonWithoutPayment) {
                UserRoleDetail.this.checkBoxActionPerformed(evt);
            }
        }

        /**
         * Gaining focus changes nothing. Values are read only on focus loss and on Enter.
         */
        public void focusGained(java.awt.event.FocusEvent evt) {
        }

        /**
         * Only the four text fields are handled. This method is called both for real focus changes
         * and, from the F2 action, with a synthetic FOCUS_LOST event whose source is the current
         * focus owner.
         */
        public void focusLost(java.awt.event.FocusEvent evt) {
            if (evt.getSource() == txtName) {
                UserRoleDetail.this.nameFocusLost(evt);
            }
            else if (evt.getSource() == txtMaxParagonDiscount) {
                UserRoleDetail.this.maxParagonDiscountFocusLost(evt);
            }
            else if (evt.getSource() == txtMaxCommodityDiscount) {
                UserRoleDetail.this.maxCommodityDiscountFocusLost(evt);
            }
            else if (evt.getSource() == txtMaxRepeatedPrint) {
                UserRoleDetail.this.maxRepeatedPrintFocusLost(evt);
            }
        }

        public void windowActivated(java.awt.event.WindowEvent evt) {
        }

        public void windowClosed(java.awt.event.WindowEvent evt) {
        }

        /**
         * The listener is attached only to this dialog, so the source check always matches here.
         * Closing is delegated to windowClosingEvent, which may leave the dialog open.
         */
        public void windowClosing(java.awt.event.WindowEvent evt) {
            if (evt.getSource() == UserRoleDetail.this) {
                UserRoleDetail.this.windowClosingEvent(evt);
            }
        }

        public void windowDeactivated(java.awt.event.WindowEvent evt) {
        }

        public void windowDeiconified(java.awt.event.WindowEvent evt) {
        }

        public void windowIconified(java.awt.event.WindowEvent evt) {
        }

        public void windowOpened(java.awt.event.WindowEvent evt) {
        }
    }

    private void nameActionPerformed(ActionEvent evt) {//GEN-FIRST:event_nameActionPerformed
        // The flag is raised on Enter even when the text is unchanged. Empty text is stored as is,
        // with no length or blank check in this code.
        userRoleStateChanged = true;
        userRole.setName(txtName.getText());
    }//GEN-LAST:event_nameActionPerformed

    /**
     * getValue() returns the field's value object, which is cast to Number. A value of any other
     * type ends the handler with a ClassCastException after the flag is already set.
     */
    private void maxCommodityDiscountActionPerformed(ActionEvent evt) {//GEN-FIRST:event_maxCommodityDiscountActionPerformed
        userRoleStateChanged = true;
        userRole.setMaximumCommodityDiscount((Number) txtMaxCommodityDiscount.getValue());
    }//GEN-LAST:event_maxCommodityDiscountActionPerformed

    /**
     * The Enter path stores the value object cast to Integer, unlike the focus-loss path below,
     * which parses the visible text.
     */
    private void maxRepeatedPrintActionPerformed(ActionEvent evt) {//GEN-FIRST:event_maxRepeatedPrintActionPerformed
        userRoleStateChanged = true;
        userRole.setMaxRepeatedPrint((Integer) txtMaxRepeatedPrint.getValue());
    }//GEN-LAST:event_maxRepeatedPrintActionPerformed

    private void maxParagonDiscountActionPerformed(ActionEvent evt) {//GEN-FIRST:event_maxParagonDiscountActionPerformed
        userRoleStateChanged = true;
        userRole.setMaximumParagonDiscount((Number) txtMaxParagonDiscount.getValue());
    }//GEN-LAST:event_maxParagonDiscountActionPerformed

    private void maxRepeatedPrintFocusLost(FocusEvent evt) {//GEN-FIRST:event_maxRepeatedPrintFocusLost
        // The text is stored only while isValid() returns true. Inside, the flag is raised before
        // parsing. So for text such as "2" the role receives 2, but for text Integer.parseInt
        // rejects, such as "2.5" or an empty field, a NumberFormatException leaves the flag true
        // and the role's value unchanged.
        if (txtMaxRepeatedPrint.isValid()) {
            userRoleStateChanged = true;
            userRole.setMaxRepeatedPrint(Integer.parseInt(txtMaxRepeatedPrint.getText()));
        }
    }//GEN-LAST:event_maxRepeatedPrintFocusLost

    private void maxParagonDiscountFocusLost(FocusEvent evt) {//GEN-FIRST:event_maxParagonDiscountFocusLost
        // Focus loss builds a new Number from the visible text instead of using the committed
        // value. How that text is read is decided by Number's String constructor.
        if (txtMaxParagonDiscount.isValid()) {
            userRoleStateChanged = true;
            userRole.setMaximumParagonDiscount(new Number(txtMaxParagonDiscount.getText()));
        }
    }//GEN-LAST:event_maxParagonDiscountFocusLost

    private void maxCommodityDiscountFocusLost(FocusEvent evt) {//GEN-FIRST:event_maxCommodityDiscountFocusLost
        // Same as the paragon discount path. The text is wrapped in a new Number and stored only
        // while isValid() reports true, and the flag is raised before the constructor runs.
        if (txtMaxCommodityDiscount.isValid()) {
            userRoleStateChanged = true;
            userRole.setMaximumCommodityDiscount(new Number(txtMaxCommodityDiscount.getText()));
        }
    }//GEN-LAST:event_maxCommodityDiscountFocusLost

    private void nameFocusLost(FocusEvent evt) {//GEN-FIRST:event_nameFocusLost
        // Runs on every focus loss of the name field, so simply tabbing through it sets the
        // changed flag. A later Cancel or close will then ask for confirmation even when nothing
        // was edited.
        userRoleStateChanged = true;
        userRole.setName(txtName.getText());
    }//GEN-LAST:event_nameFocusLost

    private void windowClosingEvent(WindowEvent evt) {//GEN-FIRST:event_windowClosingEvent
        // The confirmation is shown only when the flag is set. Only an answer equal to
        // JOptionPane.NO_OPTION keeps the dialog open; any other value returned by
        // MsgUtils.showYesNoDialog proceeds to hide it.
        if (userRoleStateChanged && MsgUtils.showYesNoDialog(Localization.getString("dialog.user_role_detail.data_changed_really_can_exit"), this) == JOptionPane.NO_OPTION) {
            return;
        }
        // Closing the window counts as not submitted. Values already written into the role by
        // earlier handlers stay in it.
        submitted = false;
        setVisible(false);
    }//GEN-LAST:event_windowClosingEvent

    private void cancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelActionPerformed
        // Uses the same rule as closing the window: ask only if something was flagged, and stay
        // open only on NO_OPTION.
        if (userRoleStateChanged && MsgUtils.showYesNoDialog(Localization.getString("dialog.user_role_detail.data_changed_really_can_exit"), this) == JOptionPane.NO_OPTION) {
            return;
        }
        // Cancel clears only submitted and does not roll back any setter calls already made on the
        // role. The caller must check isSubmitted before using the edited object.
        submitted = false;
        setVisible(false);
    }//GEN-LAST:event_cancelActionPerformed

    private void okActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okActionPerformed
        // A mouse click first moves focus to the button, so the field that held focus runs its
        // focus-loss handler and stores its text before this method runs. An action arriving while
        // focus is elsewhere is ignored and the dialog stays open.
        if (getFocusOwner().equals(btnOk)) {
            // The default price level is written only here and on F2. Changing the combo neither
            // sets userRoleStateChanged nor reaches the role before OK. The index is stored as is:
            // index 0 is the blank entry and index 3 is the entry "3".
            userRole.setDefaultPriceLevel(comboDefaultPriceLevel.getSelectedIndex());
            // submitted is set before hiding, as in the F2 action, so the blocked caller sees it
            // on return.
            submitted = true;
            setVisible(false);
        }
    }//GEN-LAST:event_okActionPerformed

    private void checkBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_checkBoxActionPerformed
        // The flag is raised before the source is matched, so any event reaching this method marks
        // the role as changed. isSelected() already reflects the new state after the click.
        userRoleStateChanged = true;
        if (evt.getSource() == canAddCash) {
            userRole.setCanAddCash(canAddCash.isSelected());
        } else if (evt.getSource() == canRemoveCash) {
            userRole.setCanRemoveCash(canRemoveCash.isSelected());
        } else if (evt.getSource() == canSetupPos) {
            userRole.setCanSetupPOS(canSetupPos.isSelected());
        } else if (evt.getSource() == canSetupFM) {
            userRole.setCanSetupFM(canSetupFM.isSelected());
        } else if (evt.getSource() == canChangeSellingPrice) {
            userRole.setCanChangeSellingPrice(canChangeSellingPrice.isSelected());
        } else if (evt.getSource() == canSellToLoss) {
            userRole.setCanSellToLoss(canSellToLoss.isSelected());
        } else if (evt.getSource() == canCancelCommoditySell) {
            userRole.setCanCancelCommoditySell(canCancelCommoditySell.isSelected());
        } else if (evt.getSource() == canOpenOnlyOwnParagon) {
            userRole.setCanOpenOnlyOwnParagon(canOpenOnlyOwnParagon.isSelected());
        } else if (evt.getSource() == canSetExchangeRate) {
            userRole.setCanSetExchangeRate(canSetExchangeRate.isSelected());
        } else if (evt.getSource() == canUseAbsoluteDiscount) {
            userRole.setCanUseAbsoluteDiscount(canUseAbsoluteDiscount.isSelected());
        } else if (evt.getSource() == canRegisterCommodity) {
            userRole.setCanRegisterCommodity(canRegisterCommodity.isSelected());
        } else if (evt.getSource() == canFinishParagon) {
            userRole.setCanFinishParagon(canFinishParagon.isSelected());
        } else if (evt.getSource() == canDoRepeatedPrintOnLastParagon) {
            // The checkbox name and the setter name differ here (LastParagon versus LastBill), as
            // they do for canFinishParagonWithoutPayment, which maps to
            // setCanFinishRegistrationWithoutPayment.
            userRole.setCanDoRepeatedPrintOnLastBill(canDoRepeatedPrintOnLastParagon.isSelected());
        } else if (evt.getSource() == canDoRepeatedPrintOnClosedDay) {
            userRole.setCanDoRepeatedPrintOnClosedDay(canDoRepeatedPrintOnClosedDay.isSelected());
        } else if (evt.getSource() == canDoRepeatedPrintOnOpenedDay) {
            userRole.setCanDoRepeatedPrintOnOpenedDay(canDoRepeatedPrintOnOpenedDay.isSelected());
        } else if (evt.getSource() == canDoCommodityReturnment) {
            userRole.setCanDoCommodityReturnment(canDoCommodityReturnment.isSelected());
        } else if (evt.getSource() == canDoDailyClosure) {
            userRole.setCanDoDailyClosure(canDoDailyClosure.isSelected());
        } else if (evt.getSource() == canDoMonthlyClosure) {
            userRole.setCanDoMonthlyClosure(canDoMonthlyClosure.isSelected());
        } else if (evt.getSource() == canDoDailyTellerReport) {
            userRole.setCanDoDailyTellerReport(canDoDailyTellerReport.isSelected());
        } else if (evt.getSource() == canDoPeriodicalTellerReport) {
            userRole.setCanDoPeriodicalTellerReport(canDoPeriodicalTellerReport.isSelected());
        } else if (evt.getSource() == canDoDailyPluReport) {
            userRole.setCanDoDailyPluReport(canDoDailyPluReport.isSelected());
        } else if (evt.getSource() == canDoPeriodicalPluReport) {
            userRole.setCanDoPeriodicalPluReport(canDoPeriodicalPluReport.isSelected());
        } else if (evt.getSource() == canDoOpenParagonReport) {
            userRole.setCanDoOpenParagonReport(canDoOpenParagonReport.isSelected());
        } else if (evt.getSource() == logoutAfterParagonClosed) {
            userRole.setLogoutAfterParagonClosed(logoutAfterParagonClosed.isSelected());
        } else if (evt.getSource() == canSetTrainingMode) {
            userRole.setCanSetTrainingMode(canSetTrainingMode.isSelected());
        } else if (evt.getSource() == canPrintOtherReport) {
            userRole.setCanPrintOtherReport(canPrintOtherReport.isSelected());
        } else if (evt.getSource() == canFinishParagonWithoutPayment) {
            userRole.setCanFinishRegistrationWithoutPayment(canFinishParagonWithoutPayment.isSelected());
        }
    }//GEN-LAST:event_checkBoxActionPerformed

    /**
     * Loads a role into every control and makes it the object that all later handlers write into.
     * The role must be non-null, since its getters are called immediately. It is meant to be
     * called before the dialog is shown. Calling it again on the same dialog swaps the target role
     * and clears the changed flag, but it leaves submitted as it was.
     */
    public void setUserRole(UserRole role) {
        // Requests focus for the name field so editing starts there. The request does not move
        // focus at once, and the name field's later focus loss will store its text into the role
        // loaded below.
        txtName.requestFocusInWindow();
        // The flag is cleared before the controls are filled. setText, setValue and setSelected
        // fire no ActionEvents, so loading alone leaves the flag false.
        userRoleStateChanged = false;
        userRole = role;
        txtName.setText(userRole.getName());
        // The values set here are what the Enter handlers later return from getValue(), so the
        // role's discount limits must be Numbers and the print limit an Integer for those casts to
        // work.
        txtMaxCommodityDiscount.setValue(userRole.getMaximumCommodityDiscount());
        txtMaxParagonDiscount.setValue(userRole.getMaximumParagonDiscount());
        txtMaxRepeatedPrint.setValue(userRole.getMaxRepeatedPrint());
        canAddCash.setSelected(userRole.isCanAddCash());
        canCancelCommoditySell.setSelected(userRole.isCanCancelCommoditySell());
        canChangeSellingPrice.setSelected(userRole.isCanChangeSellingPrice());
        canDoCommodityReturnment.setSelected(userRole.isCanDoCommodityReturnment());
        canDoDailyClosure.setSelected(userRole.isCanDoDailyClosure());
        canDoDailyPluReport.setSelected(userRole.isCanDoDailyPluReport());
        canDoDailyTellerReport.setSelected(userRole.isCanDoDailyTellerReport());
        canDoMonthlyClosure.setSelected(userRole.isCanDoMonthlyClosure());
        canDoOpenParagonReport.setSelected(userRole.isCanDoOpenParagonReport());
        canDoPeriodicalPluReport.setSelected(userRole.isCanDoPeriodicalPluReport());
        canDoPeriodicalTellerReport.setSelected(userRole.isCanDoPeriodicalTellerReport());
        // The two disabled repeated-print boxes are loaded like the others, so they display the
        // role's current values even though the user cannot change them.
        canDoRepeatedPrintOnClosedDay.setSelected(userRole.isCanDoRepeatedPrintOnClosedDay());
        canDoRepeatedPrintOnLastParagon.setSelected(userRole.isCanDoRepeatedPrintOnLastBill());
        canDoRepeatedPrintOnOpenedDay.setSelected(userRole.isCanDoRepeatedPrintOnOpenedDay());
        canFinishParagon.setSelected(userRole.isCanFinishParagon());
        canOpenOnlyOwnParagon.setSelected(userRole.isCanOpenOnlyOwnParagon());
        canRegisterCommodity.setSelected(userRole.isCanRegisterCommodity());
        canRemoveCash.setSelected(userRole.isCanRemoveCash());
        canSellToLoss.setSelected(userRole.isCanSellToLoss());
        canSetExchangeRate.setSelected(userRole.isCanSetExchangeRate());
        canSetupFM.setSelected(userRole.isCanSetupFM());
        canSetupPos.setSelected(userRole.isCanSetupPOS());
        canUseAbsoluteDiscount.setSelected(userRole.isCanUseAbsoluteDiscount());
        logoutAfterParagonClosed.setSelected(userRole.isLogoutAfterParagonClosed());
        canSetTrainingMode.setSelected(userRole.isCanSetTrainingMode());
        canPrintOtherReport.setSelected(userRole.isCanPrintOtherReport());
        canFinishParagonWithoutPayment.setSelected(userRole.isCanFinishRegistrationWithoutPayment());
        // The stored level is used directly as the combo index, so only 0 to 5 are valid. For
        // example, level 2 selects "2" and level 0 selects the blank entry. JComboBox treats -1 as
        // no selection and throws IllegalArgumentException for any other out-of-range index.
        comboDefaultPriceLevel.setSelectedIndex(userRole.getDefaultPriceLevel());
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The dialog is built and shown on the Swing event thread, as Swing components require.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                // The parent frame is never shown, and setUserRole is not called, so the dialog
                // opens with its empty initial controls.
                UserRoleDetail dialog = new UserRoleDetail(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(WindowEvent e) {
                        // This extra listener ends the whole JVM when the window is closed. It
                        // runs alongside FormListener's windowClosing, which hides the dialog.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Returns true only after OK was pressed with focus on the button, or after F2. Returns false
     * after Cancel or a confirmed close, and false before the dialog was ever hidden.
     */
    public boolean isSubmitted() {
        return this.submitted;
    }
    /**
     * Raised by every text field and checkbox handler, and cleared only by setUserRole. When set,
     * Cancel and window close ask for confirmation before hiding.
     */
    private boolean userRoleStateChanged = false;
    /**
     * Written only when the dialog hides: true by OK and F2, false by Cancel and window close.
     */
    private boolean submitted = false;
    /**
     * Set by setUserRole and shared with every handler, which calls its setters directly. It stays
     * null until setUserRole runs.
     */
    private UserRole userRole; // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JCheckBox canAddCash;
    private javax.swing.JCheckBox canCancelCommoditySell;
    private javax.swing.JCheckBox canChangeSellingPrice;
    private javax.swing.JCheckBox canDoCommodityReturnment;
    private javax.swing.JCheckBox canDoDailyClosure;
    private javax.swing.JCheckBox canDoDailyPluReport;
    private javax.swing.JCheckBox canDoDailyTellerReport;
    private javax.swing.JCheckBox canDoMonthlyClosure;
    private javax.swing.JCheckBox canDoOpenParagonReport;
    private javax.swing.JCheckBox canDoPeriodicalPluReport;
    private javax.swing.JCheckBox canDoPeriodicalTellerReport;
    private javax.swing.JCheckBox canDoRepeatedPrintOnClosedDay;
    private javax.swing.JCheckBox canDoRepeatedPrintOnLastParagon;
    private javax.swing.JCheckBox canDoRepeatedPrintOnOpenedDay;
    private javax.swing.JCheckBox canFinishParagon;
    private javax.swing.JCheckBox canFinishParagonWithoutPayment;
    private javax.swing.JCheckBox canOpenOnlyOwnParagon;
    private javax.swing.JCheckBox canPrintOtherReport;
    private javax.swing.JCheckBox canRegisterCommodity;
    private javax.swing.JCheckBox canRemoveCash;
    private javax.swing.JCheckBox canSellToLoss;
    private javax.swing.JCheckBox canSetExchangeRate;
    private javax.swing.JCheckBox canSetTrainingMode;
    private javax.swing.JCheckBox canSetupFM;
    private javax.swing.JCheckBox canSetupPos;
    private javax.swing.JCheckBox canUseAbsoluteDiscount;
    private javax.swing.JComboBox comboDefaultPriceLevel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JCheckBox logoutAfterParagonClosed;
    private javax.swing.JFormattedTextField txtMaxCommodityDiscount;
    private javax.swing.JFormattedTextField txtMaxParagonDiscount;
    private javax.swing.JFormattedTextField txtMaxRepeatedPrint;
    private javax.swing.JTextField txtName;
    // End of variables declaration//GEN-END:variables

}
