/*
 * Lets the user pick one direction of VAT recalculation for a list of commodity ids. On
 * Recalculate it calls Commodity.recalculatePrice for every id in order. Success is reported and
 * the dialog closes, while a database error is shown and the dialog stays open. Cancel and the
 * window's close box only dispose it.
 */
package sk.tallemex.pos.setup.view;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import localization.Localization;

import sk.tallemex.pos.data.db.controller.Commodity;
import sk.tallemex.utils.MsgUtils;

/**
 * Recalculates the prices of the given commodities (and of their warehouse rows) from the other
 * VAT variant: with VAT from the price without VAT, or the reverse.
 */
public class RecalculatePrice extends JDialog implements ActionListener {

    public RecalculatePrice(java.awt.Frame parent, List<String> ids) {
        super(parent, Localization.getString("dialog.setup.commodity_list.popup_menu.recalculate_price"), true);
        this.ids = ids;
        // The group keeps exactly one direction chosen; with-VAT is preselected.
        ButtonGroup group = new ButtonGroup();
        group.add(rbWithVat);
        group.add(rbWithoutVat);
        rbWithVat.setSelected(true);
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(rbWithVat);
        panel.add(rbWithoutVat);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnRecalculate);
        buttons.add(btnCancel);
        panel.add(buttons);
        getContentPane().add(panel);
        btnRecalculate.addActionListener(this);
        btnCancel.addActionListener(this);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(parent);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnRecalculate) {
            // Choosing "with VAT" as the target means the price without VAT is the source, which
            // gives RECALCULATE_FROM_WITHOUT_VAT_TO_WITH_VAT.
            int type = rbWithVat.isSelected() ? Commodity.RECALCULATE_FROM_WITHOUT_VAT_TO_WITH_VAT
                    : Commodity.RECALCULATE_FROM_WITH_VAT_TO_WITHOUT_VAT;
            try {
                // Ids are processed in list order and the loop stops at the first SQLException, so
                // the ids after a failing one are not processed.
                for (int i = 0; i < ids.size(); i++) {
                    Commodity.recalculatePrice(ids.get(i), type);
                }
            } catch (SQLException ex) {
                MsgUtils.error(ex.getMessage(), this);
                // Returning skips the dispose below, leaving the dialog open after the error
                // message.
                return;
            }
            MsgUtils.info(Localization.getString("dialog.setup.recalculate_price.done"), this);
        }
        // Reached after a successful run and for Cancel, since Cancel is the only other registered
        // source.
        dispose();
    }

    private List<String> ids;
    private JRadioButton rbWithVat = new JRadioButton(Localization.getString("dialog.setup.recalculate_price.from_without_vat_to_with_vat"));
    private JRadioButton rbWithoutVat = new JRadioButton(Localization.getString("dialog.setup.recalculate_price.from_with_vat_to_without_vat"));
    private JButton btnRecalculate = new JButton(Localization.getString("dialog.setup.recalculate_price.recalculate"));
    private JButton btnCancel = new JButton(Localization.getString("general.cancel"));
}
