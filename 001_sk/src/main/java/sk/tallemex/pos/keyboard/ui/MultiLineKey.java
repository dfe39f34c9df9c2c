/*
 * Draws a keyboard button whose label is split over up to four centered rows, with an optional
 * icon laid over it, and reports clicks to the on-screen keyboard. Each constructor stores the
 * action id and keyboard, routes the title through the overridden setText into the row labels, and
 * calls init. init removes Swing's default key bindings, adds the click listener and stacks the
 * text and icon panels with OverlayLayout. initText chooses between a fixed 8x4 character grid and
 * one HTML-centered label. Unless a nonzero font size was passed in, componentResized picks the
 * largest size that fits eight wide characters and four lines into the button.
 */
package sk.tallemex.pos.keyboard.ui;

import general.ERPSingleton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;

public class MultiLineKey extends Key implements ComponentListener {
    private JLabel row1 = new JLabel("", SwingConstants.CENTER);
    private JLabel row2 = new JLabel("", SwingConstants.CENTER);
    private JLabel row3 = new JLabel("", SwingConstants.CENTER);
    private JLabel row4 = new JLabel("", SwingConstants.CENTER);
    private JPanel txtPanel = new JPanel();
    private JPanel icoPanel = new JPanel();
    private JLabel icon = new JLabel();
    private boolean bold = false;
    /**
     * Label font size. It is replaced on each resize unless a nonzero size was given to a
     * constructor, and initText reads it when the text is next set.
     */
    private float fontSize = 9;
    private boolean userDefinedFontSize = false; // set when the font size is passed to the constructor
    /**
     * When true, initText uses the four-row layout whatever the configuration says.
     */
    private boolean systemKey = true;


    /**
     * Default constructor
     */
    public MultiLineKey(boolean systemKey) {
        // The default key has no keyboard, so clicks do nothing; it uses action id -1 and an empty
        // title.
        this(-1, null, "", Color.BLUE, systemKey);
    }

    public MultiLineKey(int actionId, Keyboard keyboardUI, String title, Color color, boolean systemKey) {
        this(actionId, keyboardUI, title, systemKey);
        if (color == null) {
            System.out.println("a");
        }
        // Runs after the private constructor's setBackgroundColor(getBackground()) call, so this
        // color is the last one set.
        setBackgroundColor(color);
    }

    private MultiLineKey(int actionId, Keyboard keyboardUI, String title, boolean systemKey) {
        addComponentListener(this);

        this.systemKey = systemKey;

        setText(title);
        firstText = title;

        setPreferredSize(new Dimension(50, 50));
        setMaximumSize(new Dimension(50, 50));
        setMinimumSize(new Dimension(50, 50));

        this.keyboardUI = keyboardUI;
        this.actionId = actionId;

        setBackgroundColor(getBackground());

        setMargin(new Insets(0, 0, 0, 0));

        // Calls the inherited setText directly, bypassing the override. The button itself shows
        // only a space, and the row labels draw the title.
        super.setText(" ");

        init();
    }

    /**
     * User defined constructor
     * 
     * @param keyboardUI
     * @param title
     * @param fontSize
     * @param bold
     * @param color
     */
    public MultiLineKey(int actionId, Keyboard keyboardUI, String title, Color color, float fontSize, boolean bold, boolean systemKey) {
        this(actionId, keyboardUI, title, fontSize, bold, systemKey);
        if (color == null) {
            System.out.println("a");
        }
        setBackgroundColor(color);
    }

    private MultiLineKey(int actionId, Keyboard keyboardUI, String title, float fontSize, boolean bold, boolean systemKey) {
        addComponentListener(this);

        this.systemKey = systemKey;

        // fontSize and bold are set before setText below, because setText builds the fonts from
        // them.
        userDefinedFontSize = true;

        this.fontSize = fontSize;
        this.bold = bold;

        setText(title);
        firstText = title;

        setPreferredSize(new Dimension(50, 50));
        setMaximumSize(new Dimension(50, 50));
        setMinimumSize(new Dimension(50, 50));

        this.keyboardUI = keyboardUI;
        this.actionId = actionId;

        setBackgroundColor(getBackground());

        setMargin(new Insets(0, 0, 0, 0));

        super.setText(" ");

        init();
    }

    /**
     * Initialize the text and icon panels
     */
    protected void init() {
        // Clearing the maps and detaching their parents drops Swing's default button bindings, so
        // keystrokes cannot press this key. Only clicks reach the listener below.
        getInputMap().clear();
        getInputMap().setParent(null);
        getActionMap().clear();
        getActionMap().setParent(null);

        this.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Without a keyboard, as in the default constructor, a click has no effect.
                // Otherwise the action id is reported and focus then returns to the keyboard.
                if (keyboardUI != null) {
                    keyboardUI.keyPressed(actionId);
                    keyboardUI.requestFocus();
                }
            }
        });

        LayoutManager overlay = new OverlayLayout(this);
        this.setLayout(overlay);

        icoPanel.setLayout(new GridLayout(1, 1));

        txtPanel.setOpaque(false);
        icoPanel.setOpaque(false);

        this.add(txtPanel); // important order
        // Swing paints child 0 last, so the text panel appears above the icon. Both panels are
        // non-opaque, so the button background shows through.
        this.add(icoPanel);

        icoPanel.add(icon);
        icon.setHorizontalAlignment(SwingConstants.CENTER);
        icon.setVerticalAlignment(SwingConstants.CENTER);
        icon.setIcon(null);
    }

    @Override
    public void setText(String text) {
        // The title must not be null. Surrounding spaces are removed before the text is split into
        // rows.
        actualText = text.trim();
        initText();
    }

    @Override
    public void setIcon(Icon defaultIcon) {
        // The icon is shown in the centered overlay label, not as the button's own icon.
        icon.setIcon(defaultIcon);
    }

    /**
     * Set text to row panels
     */
    private void initText() {
        txtPanel.removeAll();

        // System keys always get the 8x4 layout; other keys get it only when the shopper setup
        // asks for it.
        if (systemKey || ERPSingleton.getConfig().getShopperSetup().isKeyText8x4()) {
            txtPanel.setLayout(new GridLayout(4, 1));

            Font font = null;
            if (bold) {
                font = new Font("Lucida Console", Font.BOLD, 9);
                font = font.deriveFont(fontSize);
            } else {
                font = new Font("Lucida Console", Font.PLAIN, 9);
                font = font.deriveFont(fontSize);
            }

            row1.setFont(font);
            txtPanel.add(row1);
            row2.setFont(font);
            txtPanel.add(row2);
            row3.setFont(font);
            txtPanel.add(row3);
            row4.setFont(font);
            txtPanel.add(row4);

            StringBuilder sb = new StringBuilder();
            // Text of up to 16 characters is shifted down one row. Example: "SubTotal (-)" gives
            // an empty row 1, "SubTotal" in row 2, "(-)" in row 3 and an empty row 4.
            if (actualText.length() <= 16)
                sb.append("        ");
            sb.append(actualText);
            sb.append("                                ");

            if (row1 != null) {
                // Each row is a fixed 8-character slice, so words are split at those boundaries
                // and text beyond 32 characters is not shown.
                row1.setText(sb.substring(0, 8).trim());
                row2.setText(sb.substring(8, 16).trim());
                row3.setText(sb.substring(16, 24).trim());
                row4.setText(sb.substring(24, 32).trim());
            }
        } else {
            txtPanel.setLayout(new GridLayout(1, 1));

            Font font = null;
            if (bold) {
                font = new Font("Lucida Console", Font.BOLD, 9);
                font = font.deriveFont(fontSize);
            } else {
                font = new Font("Lucida Console", Font.PLAIN, 9);
                font = font.deriveFont(fontSize);
            }

            row1.setFont(font);
            txtPanel.add(row1);

            // The single label centers the whole text through HTML instead of fixed 8-character
            // slices.
            row1.setText("<html><center>" + actualText + "</center></html>");
        }
    }

    public void componentHidden(ComponentEvent e) {
        // not used
    }

    public void componentMoved(ComponentEvent e) {
        // not used
    }

    /*
     * Dynamic set font size in key acording actual size of the key
     */
    public void componentResized(ComponentEvent e) {
        // Runs when the font size was not fixed by a constructor, or was given as 0.
        if (!userDefinedFontSize || fontSize == 0) {
            // Sizes grow from 9 until eight 'w' characters are wider than the key or four lines
            // are taller than it, and the previous size is kept. If size 12 is the first whose
            // four lines exceed a 50 px key, fontSize becomes 11. A key of width 0 gets 8.
            for (int i = 9;; i++) {
                Font font = new Font("Lucida Console", Font.BOLD, i);

                FontMetrics metrics = getFontMetrics(font);
                int width = metrics.stringWidth("wwwwwwww");

                if (width > e.getComponent().getWidth()) {
                    fontSize = i - 1;
                    break;
                }

                int height = metrics.getHeight();
                if (height * 4 > e.getComponent().getHeight()) {
                    fontSize = i - 1;
                    break;
                }
            }

            // Only the size changes; each row keeps the family and style set in initText.
            row1.setFont(row1.getFont().deriveFont(fontSize));
            row2.setFont(row2.getFont().deriveFont(fontSize));
            row3.setFont(row3.getFont().deriveFont(fontSize));
            row4.setFont(row4.getFont().deriveFont(fontSize));
        }
    }

    public void componentShown(ComponentEvent e) {
        // not used
    }

}
