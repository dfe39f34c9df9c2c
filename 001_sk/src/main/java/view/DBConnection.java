/*
 * Shows a modal Swing dialog where the user enters host, port, database, login and password for a
 * local database system, with every component placed at fixed pixel positions. The OK and Cancel
 * buttons and the Escape key only forward to the DBConnectionController, which owns the decisions.
 * The controller reads, fills and focuses the entry fields through the integer field IDs passed to
 * getField, setField and setFocus.
 */
package view;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import localization.Localization;

import sk.tallemex.utils.WindowUtils;

import ui.controller.DBConnectionController;

public class DBConnection extends JDialog {

    private static final long serialVersionUID = 1L;
    
    /**
     * Field IDs accepted by setFocus, setField and getField, each selecting one entry field. An ID
     * outside 0 to 4 is ignored by the setters and makes getField return an empty string.
     */
    public static final int LOCAL_HOST = 0;
    public static final int LOCAL_PORT = 1;
    public static final int LOCAL_DATABASE = 2;
    public static final int LOCAL_USER = 3;
    public static final int LOCAL_PASSWORD = 4;
    
    /**
     * Receives every OK, Cancel and Escape action; assigned in the constructor before the dialog
     * can be shown.
     */
    private DBConnectionController controller;

        private JTextField localHost = new JTextField();
        private JTextField localPort = new JTextField();
        private JTextField localDatabase = new JTextField();
        private JTextField localUser = new JTextField();
        private JPasswordField localPassword = new JPasswordField();
        
        private JButton localTest = new JButton(Localization.getString("dialog.db_connection.local_system.test"));
    
    /**
     * The anonymous action reads controller only when clicked, so it works even though this
     * initializer runs before the constructor assigns controller.
     */
    private JButton ok = new JButton(new AbstractAction(Localization.getString("general.ok")) {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            controller.okInvoke();
        }
    });

    private JButton cancel = new JButton(new AbstractAction(Localization.getString("general.cancel")) {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            controller.cancelInvoke();
        }
    });

    public DBConnection(DBConnectionController dbConnectionController, JFrame frame) {

        super(frame, Localization.getString("dialog.db_connection.title"), true);
 
        controller = dbConnectionController;

        
        // WHEN_IN_FOCUSED_WINDOW makes Escape fire whichever child has focus, and it routes to the
        // same cancelInvoke as the Cancel button.
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
        this.getRootPane().getActionMap().put("actionESC", new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {

                controller.cancelInvoke();
            }
        });

        
        this.setResizable(false);

        // With a null layout, each component needs an explicit location and size; all numbers
        // below are pixels.
        this.setLayout(null);

        JPanel panel = new JPanel(null);
        
        panel.setBorder(BorderFactory.createTitledBorder(Localization.getString("dialog.db_connection.local_system.title")));
        
        panel.setLocation(10, 10);
        panel.setSize(260, 220);
        
        this.add(panel, 0);
        
        // Labels take x 20 to 100, so each field starts at x 100, right after its label.
        JLabel l = WindowUtils.createLabel(Localization.getString("dialog.db_connection.local_system.host")+": ", 20, 40, 80, 20, JLabel.RIGHT, localHost, 'H');
        
        panel.add(l);
        
        localHost.setLocation(100, 40);
        localHost.setSize(150, 20);
        panel.add(localHost, 0);
        
        l = WindowUtils.createLabel(Localization.getString("dialog.db_connection.local_system.port")+": ", 20, 60, 80, 20, JLabel.RIGHT, localPort, 'P');
        
        panel.add(l);
        
        localPort.setLocation(100, 60);
        localPort.setSize(50, 20);
        panel.add(localPort, 1);
        
        l = WindowUtils.createLabel(Localization.getString("dialog.db_connection.local_system.database")+": ", 20, 80, 80, 20, JLabel.RIGHT, localDatabase, 'D');
        
        panel.add(l);
        
        localDatabase.setLocation(100, 80);
        localDatabase.setSize(150, 20);
        panel.add(localDatabase, 2);

        // The y position jumps from 80 to 120, leaving an empty 20 pixel row between the server
        // fields and the login fields.
        l = WindowUtils.createLabel(Localization.getString("dialog.db_connection.local_system.login")+": ", 20, 120, 80, 20, JLabel.RIGHT, localUser, 'L');
        
        panel.add(l);
        
        localUser.setLocation(100, 120);
        localUser.setSize(100, 20);
        panel.add(localUser, 3);
        
        l = WindowUtils.createLabel(Localization.getString("dialog.db_connection.local_system.password")+": ", 20, 140, 80, 20, JLabel.RIGHT, localPassword, 'E');
        
        panel.add(l);
        
        localPassword.setLocation(100, 140);
        localPassword.setSize(100, 20);
        panel.add(localPassword, 4);
        
        localTest.setLocation(10, 180);
        localTest.setSize(240, 20);
        panel.add(localTest, 5);
        
        // These coordinates are in the dialog, below the panel, which ends at y 230 (10 plus 220).
        ok.setLocation(160, 240);
        ok.setSize(100, 20);
        this.add(ok, 1);

        cancel.setLocation(300, 240);
        cancel.setSize(100, 20);
        this.add(cancel, 2);

        
        // The size is set before centering so that centerWindow works with the final 560 by 300
        // size.
        this.setSize(new Dimension(560, 300));
        WindowUtils.centerWindow(this);
    }

    /**
     * Moves focus without selecting the field's existing text.
     */
    public void setFocus(int fieldID) {
        
        setFocus(fieldID, false);
    }

    /**
     * requestFocusInWindow only asks for focus within this window. With select true, the whole
     * current text is selected so typing replaces it. Unknown IDs do nothing.
     */
    public void setFocus(int fieldID, boolean select) {

        switch (fieldID) {
            case LOCAL_HOST:
                localHost.requestFocusInWindow();
                if (select) localHost.selectAll();
                break;
            case LOCAL_PORT:
                localPort.requestFocusInWindow();
                if (select) localPort.selectAll();
                break;
            case LOCAL_DATABASE:
                localDatabase.requestFocusInWindow();
                if (select) localDatabase.selectAll();
                break;
            case LOCAL_USER:
                localUser.requestFocusInWindow();
                if (select) localUser.selectAll();
                break;
            case LOCAL_PASSWORD:
                localPassword.requestFocusInWindow();
                if (select) localPassword.selectAll();
                break;
        }
    }

    public void setField(int fieldID, String text) {

        switch (fieldID) {
            case LOCAL_HOST:
                localHost.setText(text);
                break;
            case LOCAL_PORT:
                localPort.setText(text);
                break;
            case LOCAL_DATABASE:
                localDatabase.setText(text);
                break;
            case LOCAL_USER:
                localUser.setText(text);
                break;
            case LOCAL_PASSWORD:
                localPassword.setText(text);
                break;
        }
    }

    public String getField(int fieldID) {

        switch (fieldID) {
            case LOCAL_HOST:
                return localHost.getText();
            case LOCAL_PORT:
                return localPort.getText();
            case LOCAL_DATABASE:
                return localDatabase.getText();
            case LOCAL_USER:
                return localUser.getText();
            case LOCAL_PASSWORD:
                // getPassword returns a char array, so it is turned into a String to match the
                // other fields.
                return new String(localPassword.getPassword());
        }
        // Reached only for an ID not listed above.
        return "";
    }
}
