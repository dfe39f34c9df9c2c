/*
 * Shows a read-only, always-on-top window of monospaced text to which callers append printed
 * output.
 */
package sk.tallemex.fm.sw.cz;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * <b>Trieda urcena na zobrazenie kopie pasky.</b>
 */

public class EmulationFrame extends JFrame {

    private JTextArea txtArea = new JTextArea();

    public EmulationFrame() {
        this.setAlwaysOnTop(true);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(txtArea), BorderLayout.CENTER);
        setSize(300, 500);
        txtArea.setEditable(false);
        txtArea.setFont(new java.awt.Font("monospaced", Font.PLAIN, 10));
    }

    /**
     * Moves the caret to the end after each append so the scroll pane follows the newest text.
     */
    public void addText(String text) {
        txtArea.append(text);
        txtArea.setCaretPosition(txtArea.getDocument().getLength());
    }
}
