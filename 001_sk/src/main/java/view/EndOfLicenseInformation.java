/*
 * Modal, ownerless dialog telling the user that the license upgrade is ending; in the lite version
 * it also shows the receipt limit. Keys are fully remapped on the root pane: Tab opens
 * registration, Space toggles the "don't show again" box, and Enter or Page Down continue. The
 * buttons lead to the same actions through actionPerformed. The caller reads isClearInformation
 * after the dialog closes.
 */
package view;

import general.ERPSingleton;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import localization.Localization;

import sk.tallemex.pos.softwareRegistration.SoftwareRegistrationController;
import sk.tallemex.utils.WindowUtils;

public class EndOfLicenseInformation extends JDialog implements ActionListener
{
   private JLabel lblText;
   private JCheckBox chkDontShowAgain = new JCheckBox(Localization.getString("initialization.dont_show_license_upgrade_finish_information"));
   private JButton btnOk = new JButton(Localization.getString("initialization.license_upgrade_finish.continue"));
   private JButton btnRegister = new JButton(Localization.getString("initialization.license_upgrade_finish.register"));

   private boolean isDontShowAgain = false;

   public EndOfLicenseInformation(int delta, long paragonLimit)
   {
      // The cast picks the Frame constructor; null means no owner, and true makes the dialog
      // modal.
      super((Frame)null, true);

      // The lite message fills both %days and %limit, the other fills only %days.
      if (ERPSingleton.liteVersion)
         lblText = new JLabel("<html>" + Localization.getString("initialization.license_upgrade_finish_or_paragon_limit", new String[]{"%days", "%limit"}, new String[]{String.valueOf(delta), String.valueOf(paragonLimit)}) + "</html>");
      else
         lblText = new JLabel("<html>" + Localization.getString("initialization.license_upgrade_finish", new String[]{"%days"}, new String[]{String.valueOf(delta)}) + "</html>");

      initComponents();
   }

   private void initComponents()
   {
      // An empty set of forward traversal keys stops Tab from moving focus, so it reaches the
      // window-level register binding below; clearing the three root-pane maps drops bindings
      // already there.
      getRootPane().setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, new HashSet<AWTKeyStroke>());
      getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).clear();
      getRootPane().getInputMap(JComponent.WHEN_FOCUSED).clear();
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();

      KeyStroke pressed = KeyStroke.getKeyStroke("pressed SPACE");
      KeyStroke released = KeyStroke.getKeyStroke("released SPACE");
      // Space no longer presses the focused button or checkbox, so only the window-wide Space
      // binding acts on it and always toggles the checkbox.
      chkDontShowAgain.getInputMap().put(pressed, "none");
      chkDontShowAgain.getInputMap().put(released, "none");
      btnOk.getInputMap().put(pressed, "none");
      btnOk.getInputMap().put(released, "none");
      btnRegister.getInputMap().put(pressed, "none");
      btnRegister.getInputMap().put(released, "none");

      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "actionRegister"); // choice: register
      getRootPane().getActionMap().put("actionRegister", new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            // Registration runs in its own dialog and this one stays open afterwards.
            SoftwareRegistrationController src = new SoftwareRegistrationController(null);
            src.runDialog();
         }
      });
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "actionCheck"); // choice: 'don't show again'
      getRootPane().getActionMap().put("actionCheck", new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            chkDontShowAgain.setSelected(!chkDontShowAgain.isSelected());
         }
      });
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionOk"); // choice: continue without registration
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "actionOk"); // choice: continue without registration
      getRootPane().getActionMap().put("actionOk", new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            // The checkbox choice is recorded only when continuing, so closing the window any
            // other way leaves isClearInformation false.
            isDontShowAgain = chkDontShowAgain.isSelected();
            dispose();
         }
      });

      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      getContentPane().setLayout(new BorderLayout());

      lblText.setVerticalAlignment(JLabel.TOP);
      getContentPane().add(lblText);

      JPanel panel = new JPanel(new BorderLayout());
      panel.add(chkDontShowAgain, BorderLayout.CENTER);

      JPanel buttons = new JPanel(new GridLayout(1, 2));
      btnOk.addActionListener(this);
      buttons.add(btnOk);
      btnRegister.addActionListener(this);
      buttons.add(btnRegister);

      panel.add(buttons, BorderLayout.EAST);

      getContentPane().add(panel, BorderLayout.SOUTH);

      setSize(600, 200);
      WindowUtils.centerWindow(this);
   }

   /** Metoda vrati, ci sa informacna hlaska od teraz ma uz nikdy nezobrazovat
    * 
    * @return true ak sa informacna hlaska od teraz ma uz nikdy nezobrazovat, inak false
    */
   public boolean isClearInformation()
   {
      // Only meaningful once the dialog has been closed by continuing.
      return isDontShowAgain;
   }

   public void actionPerformed(ActionEvent e)
   {
      // Handles both buttons, telling them apart by event source; anything else is ignored.
      if (e.getSource() == btnOk)
      {
         isDontShowAgain = chkDontShowAgain.isSelected();
         dispose();
      }
      else if (e.getSource() == btnRegister)
      {
         SoftwareRegistrationController src = new SoftwareRegistrationController(null);
         src.runDialog();
      }
   }
}
