/*
 * Shows serial traffic side by side as hex and as characters. Each byte goes through byteRead or
 * byteWritten into both documents, red for received bytes and black for sent ones. The panes share
 * one vertical scroll model, and one columnCounter starts a new row in both after every ten bytes.
 * Sent and received bytes therefore share rows, and the two panes stay aligned line for line.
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

public class CommunicationStreamPanel extends JSplitPane implements SerialCommunicationMirror
{
	/**
	 * Bytes per row; the pane widths below assume this value.
	 */
	private final static int COLS_PER_ROW = 10;
	
	private JTextPane hexData = new JTextPane();
	private JTextPane charData = new JTextPane();
	
	private DefaultStyledDocument hexDataDocument = new DefaultStyledDocument();
	private DefaultStyledDocument charDataDocument = new DefaultStyledDocument();
	
	private Style receivedStyle;
	private Style sendStyle;
	
	/**
	 * Counts bytes in the current row, from 0 to 9; both directions advance it.
	 */
	private int columnCounter = 0;

	JScrollPane scroll2;

	public CommunicationStreamPanel() {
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
        
        // both panes scroll together, driven by the char pane's scroll bar
        scroll1.getVerticalScrollBar().setModel(scroll2.getVerticalScrollBar().getModel());
        
        scroll1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scroll2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        int scrollWidth = (int)scroll2.getVerticalScrollBar().getPreferredSize().getWidth();
        // Adds one pixel of spacing per character, using the width of a wide glyph as a safe cell
        // size.
        int charWidth = getFontMetrics(font).charWidth('@')+1;
        
        // The total is 40 cells: 30 for the hex pane, because each byte takes three characters
        // (two hex digits and a space), and 10 for the char pane.
        setPreferredSize(new Dimension(40*charWidth+scrollWidth, 200));
        // A zero divider hides the split, so the two panes look like one table.
        setDividerSize(0);
        
        scroll1.setPreferredSize(new Dimension(30*charWidth, 200));
        scroll1.setMinimumSize(new Dimension(30*charWidth, 200));
        
        scroll2.setPreferredSize(new Dimension(10*charWidth+scrollWidth, 200));
        scroll2.setMinimumSize(new Dimension(10*charWidth+scrollWidth, 200));
	}
	
	@Override
	public void byteRead(byte b) {
		// Prefixing 0 pads single digits and trimming keeps the last two; for example 0x0a gives
		// 0a, and -128 gives ffffff80 and then 80.
		String s = "0" + Integer.toHexString(b);
		try {
			hexDataDocument.insertString(hexDataDocument.getLength(), s.substring(s.length()-2, s.length())+" ", receivedStyle);
		} catch (BadLocationException e1) {}

		try {
			// CR and LF become a space so they don't break the row layout in the char pane.
			if (b == 0x0d || b == 0x0a)
				charDataDocument.insertString(charDataDocument.getLength(), " ", sendStyle);
			else
				charDataDocument.insertString(charDataDocument.getLength(), ""+((char)b), receivedStyle);
		} catch (BadLocationException e1) {}
		
		columnCounter++;
		if (columnCounter == COLS_PER_ROW) {
			try {
				hexDataDocument.insertString(hexDataDocument.getLength(), "\n", receivedStyle);
			} catch (BadLocationException e1) {}
			try {
				charDataDocument.insertString(charDataDocument.getLength(), "\n", receivedStyle);
			} catch (BadLocationException e) {}
			columnCounter = 0;
			scrollDown();
		}
	}

	@Override
	public void byteWritten(byte b) {
		// Uses the same two-digit hex formatting as byteRead, but in the sent style.
		String s = "0" + Integer.toHexString(b);
		try {
			hexDataDocument.insertString(hexDataDocument.getLength(), s.substring(s.length()-2, s.length())+" ", sendStyle);
		} catch (BadLocationException e1) {}

		try {
			if (b == 0x0d || b == 0x0a)
				charDataDocument.insertString(charDataDocument.getLength(), " ", sendStyle);
			else
				charDataDocument.insertString(charDataDocument.getLength(), ""+((char)b), sendStyle);
		} catch (BadLocationException e1) {}
		
		columnCounter++;
		if (columnCounter == COLS_PER_ROW) {
			try {
				hexDataDocument.insertString(hexDataDocument.getLength(), "\n", sendStyle);
			} catch (BadLocationException e1) {}
			try {
				charDataDocument.insertString(charDataDocument.getLength(), "\n", sendStyle);
			} catch (BadLocationException e) {}
			columnCounter = 0;
			scrollDown();
		}
	}

	private void scrollDown() {
	}
}
