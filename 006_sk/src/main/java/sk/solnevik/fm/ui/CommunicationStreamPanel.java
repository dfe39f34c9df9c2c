/*
 * Shows serial traffic as two side-by-side read-only panes: hex byte values on the left and the
 * matching characters on the right, with received bytes in red, sent bytes in black and writeText
 * blocks in blue. byteRead and byteWritten append each byte to both documents and share one column
 * counter, so both panes break their rows after the same ten bytes. writeText interrupts that grid
 * with a blue text block and restarts the row. The two panes share one vertical scroll model, so
 * they move together under the single visible scrollbar.
 */
package sk.solnevik.fm.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import sk.solnevik.fm.communication.serial.SerialCommunicationMirror;

public class CommunicationStreamPanel extends JSplitPane implements SerialCommunicationMirror {

    /**
     * Bytes per displayed row; the constructor also sizes both panes from it.
     */
    private static final int COLS_PER_ROW = 10;

    private JTextPane hexData = new JTextPane();

    private JTextPane charData = new JTextPane();

    private DefaultStyledDocument hexDataDocument = new DefaultStyledDocument();

    private DefaultStyledDocument charDataDocument = new DefaultStyledDocument();

    /**
     * Received bytes are red, sent bytes black and writeText blocks blue; all three styles come
     * from one StyleContext created in the constructor.
     */
    private Style receivedStyle;

    private Style sendStyle;

    private Style textStyle;

    /**
     * Bytes already placed on the current row, shared by reads and writes so both directions fill
     * the same rows; it is reset to 0 at each row break and by writeText.
     */
    private int columnCounter = 0;

    JScrollPane scroll2;
    
    public CommunicationStreamPanel() {
        // In a horizontal split the TOP component goes on the left and BOTTOM on the right, so hex
        // is on the left and characters on the right.
        super(JSplitPane.HORIZONTAL_SPLIT);

        Font font = new Font("Courier New", Font.PLAIN, 15);
        hexData.setFont(font);
        charData.setFont(font);
        hexData.setEditable(false);
        JScrollPane scroll1 = new JScrollPane(hexData);
        add(scroll1, JSplitPane.TOP);

        charData.setEditable(false);
        scroll2 = new JScrollPane(charData);
        add(scroll2, JSplitPane.BOTTOM);

        hexData.setDocument(hexDataDocument);
        charData.setDocument(charDataDocument);

        StyleContext sc = new StyleContext();
        receivedStyle = sc.addStyle(null, null);
        StyleConstants.setForeground(receivedStyle, Color.RED);
        sendStyle = sc.addStyle(null, null);
        StyleConstants.setForeground(sendStyle, Color.BLACK);
        textStyle = sc.addStyle(null, null);
        StyleConstants.setForeground(textStyle, Color.BLUE);

        // Both scroll panes share one vertical model, so moving the right-hand bar also scrolls
        // the hex pane; the left bar is hidden and the right one is always shown, which keeps rows
        // aligned and the reserved scrollbar width constant.
        scroll1.getVerticalScrollBar().setModel(scroll2.getVerticalScrollBar().getModel());
        scroll1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scroll2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // Some computation - to make sure, that 10 column will be displayed
        int scrollWidth = (int) scroll2.getVerticalScrollBar().getPreferredSize().getWidth();
        // One cell is the width of '@' plus one pixel of slack; with a 9-pixel '@' (charWidth 10)
        // the hex pane needs 3*10*10 = 300 px, the character pane 100 px plus the scrollbar, and
        // the panel 400 px plus the scrollbar.
        int charWidth = getFontMetrics(font).charWidth('@') + 1;
        setPreferredSize(new Dimension(COLS_PER_ROW * 4 * charWidth + scrollWidth, 200));
        // With no divider the two panes read as one table.
        setDividerSize(0);

        scroll1.setPreferredSize(new Dimension(3 * COLS_PER_ROW * charWidth, 200));
        scroll1.setMinimumSize(new Dimension(3 * COLS_PER_ROW * charWidth, 200));
        scroll2.setPreferredSize(new Dimension(COLS_PER_ROW * charWidth + scrollWidth, 200));
        scroll2.setMinimumSize(new Dimension(COLS_PER_ROW * charWidth + scrollWidth, 200));
    }

    public void byteRead(byte b) {
        // Integer.toHexString sign-extends the byte, so a zero is prefixed and the last two digits
        // are kept: 0x05 gives "05", 0x1F gives "01f" and then "1f", (byte)0xAB gives "0ffffffab"
        // and then "ab".
        String hex = "0" + Integer.toHexString(b);
        try {
            hexDataDocument.insertString(hexDataDocument.getLength(), hex.substring(hex.length() - 2, hex.length()) + " ", receivedStyle);

        } catch (BadLocationException e) {
        }
        try {
            // CR and LF are shown as a space so they cannot start a new line in the character pane
            // and put it out of step with the hex pane.
            if ((b == 0x0D) || (b == 0x0A)) {
                charDataDocument.insertString(charDataDocument.getLength(), " ", sendStyle);
            } else {
                charDataDocument.insertString(charDataDocument.getLength(), (char) b + "", receivedStyle);
            }
        } catch (BadLocationException e) {
        }
        columnCounter++;
        // After ten bytes both documents get a newline at the same point, so row n of hex lines up
        // with row n of characters.
        if (columnCounter == COLS_PER_ROW) {
            try {
                hexDataDocument.insertString(hexDataDocument.getLength(), "\n", receivedStyle);
            } catch (BadLocationException e) {
            }
            try {
                charDataDocument.insertString(charDataDocument.getLength(), "\n", receivedStyle);
            } catch (BadLocationException e) {
            }
            
            columnCounter = 0;
            scrollDown();
        }
    }

    /**
     * Works like byteRead, but every piece is drawn in the sent style.
     */
    public void byteWritten(byte b) {
        String hex = "0" + Integer.toHexString(b);
        try {
            hexDataDocument.insertString(hexDataDocument.getLength(), hex.substring(hex.length() - 2, hex.length()) + " ", sendStyle);
        } catch (BadLocationException e) {
        }
        try {
            if ((b == 0x0D) || (b == 0x0A)) {
                charDataDocument.insertString(charDataDocument.getLength(), " ", sendStyle);
            } else {
                charDataDocument.insertString(charDataDocument.getLength(), (char) b + "", sendStyle);
            }
        } catch (BadLocationException e) {
        }

        columnCounter++;
        if (columnCounter == COLS_PER_ROW) {
            try {
                hexDataDocument.insertString(hexDataDocument.getLength(), "\n", sendStyle);
            } catch (BadLocationException e) {
            }
            try {
                charDataDocument.insertString(charDataDocument.getLength(), "\n", sendStyle);
            } catch (BadLocationException e) {
            }
            columnCounter = 0;
            scrollDown();
        }
    }

    public void writeText(String text) {
        try {
            // Only closes a half-filled hex row; when columnCounter is 0 the hex pane is already
            // at the start of a row.
            if (columnCounter != 0) {
                hexDataDocument.insertString(hexDataDocument.getLength(), "\n", textStyle);
            }
            // The text goes only into the character pane, framed by blank lines; the hex pane gets
            // no matching lines.
            charDataDocument.insertString(charDataDocument.getLength(), "\n", textStyle);
            charDataDocument.insertString(charDataDocument.getLength(), "\n", textStyle);
            charDataDocument.insertString(charDataDocument.getLength(), text, textStyle);
            charDataDocument.insertString(charDataDocument.getLength(), "\n", textStyle);
            charDataDocument.insertString(charDataDocument.getLength(), "\n", textStyle);
        } catch (BadLocationException e) {
        }
        // After the reset the next byte starts a fresh row of ten.
        columnCounter = 0;
        scrollDown();
    }

    private void scrollDown(){
    }

}
