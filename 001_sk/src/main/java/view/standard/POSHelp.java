/*
 * Modal, fixed-size help dialog that shows a static HTML summary of POS function keys, end-of-sale
 * keys, typed commands and other shortcuts in a read-only editor pane. The text is built into the
 * class, and Escape forwarding to the controller's cancelInvoke is the only interaction. Layout is
 * absolute: no layout manager is used, and init places the scroll pane by pixel coordinates.
 */
package view.standard;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import localization.Localization;

import sk.tallemex.utils.WindowUtils;

import ui.controller.POSHelpController;

@SuppressWarnings("serial")
public class POSHelp extends JDialog
{
    static Logger logger = Logger.getLogger(POSHelp.class.toString());
    
    /**
     * HTML rendered by the editor pane as headed tables, one row per key or command. It is written
     * directly in Slovak, while the title comes from Localization, so changing the help means
     * editing this string.
     */
    private static final String HELP_TEXT = "<html>" +
    		"<br" +
    		"<b>Funkčné klávesy</b>" +
    		"<br>" +
    		"<table>" +
    		"<tr><td>F2</td><td> - </td><td>Výber tovaru podľa kódu</td></tr>" +
    		"<tr><td>F3</td><td> - </td><td>Výber tovaru podľa názvu</td></tr>" +
    		"<tr><td>&nbsp;</td><td>&nbsp;</td><td>&nbsp;</td></tr>" +
    		"<tr><td>F7</td><td> - </td><td>Zmena druhu zľavy na položku (percentuálna/absolútna)</td></tr>" +
    		"<tr><td>F8</td><td> - </td><td>Zrušenie rozblokovaného dokladu</td></tr>" +
    		"<tr><td>F9</td><td> - </td><td>Ukončenie POS systému</td></tr>" +
    		"<tr><td>F11</td><td> - </td><td>Prijatie zálohy</td></tr>" +
    		"<tr><td>F12</td><td> - </td><td>Zúčtovanie zálohy</td></tr>" +
    		"</table>" +
    		"<br" +
    		"<br>" +
    		"<b>Ukončenie predaja</b>" +
    		"<br>" +
    		"<table>" +
    		"<tr><td nowrap>F5</td><td> - </td><td>Ukončenie predaja hotovosťou</td></tr>" +
    		"<tr><td nowrap>Alt + F5</td><td> - </td><td>Ukončenie predaja jedným platidlom (platobná karta)</td></tr>" +
    		"<tr><td nowrap>Ctrl + F5</td><td> - </td><td>Ukončenie predaja kombinovim platidiel</td></tr>" +
    		"</table>" +
    		"<br>" +
    		"<br>" +
    		"<b>Povely</b>" +
    		"<br>" +
    		"<table>" +
    		"<tr><td>--</td><td> - </td><td>Zrušenie rozblokovaného dokladu</td></tr>" +
    		"<tr><td>-číslo</td><td> - </td><td>Zrušenie položky číslo</td></tr>" +
    		"<tr><td>/K</td><td> - </td><td>Vytlačí kópiu poslednej účtenky</td></tr>" +
    		"<tr><td>/D</td><td> - </td><td>Vytlačí dodací list k poslednej účtenke</td></tr>" +
    		"</table>" +
    		"<br>" +
    		"<br>" +
    		"<b>Ďalšie skratky</b>" +
    		"<br>" +
    		"<table>" +
    		"<tr><td nowrap>Ctrl + D</td><td> - </td><td>Preddefinovaná percentuálna zľava na všetky nasledujúce položky dokladu</td></tr>" +
    		"<tr><td nowrap>Ctrl + L</td><td> - </td><td>Obnovenie zoznamu tovarov z DB</td></tr>" +
    		"</table>" +
    		"</html>";

    private POSHelpController controller;
    private JScrollPane scrollPane;
    private JEditorPane editor = new JEditorPane();
    
    public POSHelp(POSHelpController cpController, JFrame parentFrame)
    {
        super(parentFrame, Localization.getString("dialog.help.title"), true);
        setResizable(false);
        setLayout(null);
        this.controller = cpController;
        // The content type is set before setText so the string is parsed as HTML rather than shown
        // as plain text.
        editor.setContentType("text/html");
        editor.setText(HELP_TEXT);
        // Read-only so the user can scroll and select text but not alter the help.
        editor.setEditable(false);
        // Wrapping in a scroll pane lets the longer help text scroll inside the fixed 500x375 area
        // set in init.
        scrollPane = new JScrollPane(editor);        
        add(scrollPane);

        // Escape anywhere in the focused dialog closes it through the controller.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
        getRootPane().getActionMap().put("actionESC", new AbstractAction(){
			public void actionPerformed(ActionEvent e)
			{
				controller.cancelInvoke();
			}});

        // init runs last because it positions the scroll pane, which must already exist.
        init();
    }

    private void init()
    {
        // A 545x430 window around a 500x375 pane placed at (20,20) leaves 25 pixels at the right
        // and 35 below for margins and window decorations.
        setSize(new Dimension(545, 430));
        WindowUtils.centerWindow(this);

        scrollPane.setLocation(20,20);
        scrollPane.setSize(500, 375);
    }
}
