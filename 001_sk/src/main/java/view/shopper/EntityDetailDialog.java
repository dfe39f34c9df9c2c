/*
 * Shows a modal, undecorated form whose values come from an EntityDetailModel. The form has a
 * column of master fields shared by all pages, plus detail columns that setPage rebuilds each time
 * the page changes. Keys, on-screen buttons and mouse clicks all move one orange highlight over
 * the field lists held in items. Each move first runs validate, which parses the focused field by
 * the type of the model's current value and writes it back; if parsing fails it beeps and the
 * highlight stays put. The constructors build no fields, so setPage must run before the form has
 * anything to show or focus.
 */
package view.shopper;

import general.ERPSingleton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;

import localization.Localization;

import sk.tallemex.pos.keyboard.ui.KeyboardPanel;
import sk.tallemex.swing.ColorizedButton;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.SpringUtilities;
import sk.tallemex.utils.WindowUtils;

import ui.model.EntityDetailModel;

/**
 * Dialog with scrollable, paged fill-out form.
 */
@SuppressWarnings("serial")
public class EntityDetailDialog extends JDialog {
    /**
     * Foreground for a text field whose text parses as its model type (COLOR_READY) or fails to
     * parse (COLOR_ERROR). The key listener sets it while typing and validate sets it when
     * committing.
     */
    private static Color COLOR_READY = Color.BLACK;
    private static Color COLOR_ERROR = Color.RED;
    /**
     * Model.
     */
    private EntityDetailModel model;
    /**
     * Controller.
     */
    private Controller controller;
    /**
     * Currently displayed page.
     */
    private int page;
    /**
     * Currently focused column
     */
    private int col;
    /**
     * Focus index.
     */
    private int focusIndex = -1;
    /**
     * Original background. 
     */
    private Color focusedComponentBackground;
    /**
     * Interactive components.
     */
    private List<JComponent>[] items = new List[0];
    /**
     * Mouse event processor.
     */
    private MouseAdapter mouseAdapter;
    /**
     * Keyboard event processor.
     */
    private KeyListener keyListener;
    /**
     * Panel with the master part and the page buttons.
     */
    JPanel masterPanel = new JPanel();
    /**
     * Panel with master component.
     */
    private JPanel masterList;
    /**
     * Panel with detail components.
     */
    private JPanel detailPanel;
    /**
     * Scroll pane with detail components.
     */
    private JScrollPane detailScrollPane = new JScrollPane();
    /**
     * Master scroll pane.
     */
    private JScrollPane masterScrollPane = new JScrollPane();
    /**
     * Touch screen keyboard panel. Created only when touch screen is Yes in the setup.
     */
    private KeyboardPanel keyboardPanel = null;
    /**
     * 'OK' button.
     */
    private ColorizedButton okButton = new ColorizedButton(Localization.getString("general.ok"), Color.BLUE);
    /**
     * 'Cancel' button.
     */
    private ColorizedButton cancel = new ColorizedButton(Localization.getString("general.cancel"), Color.PINK);
    /**
     * 'Up' button.
     */
    private ColorizedButton up = new ColorizedButton(Localization.getString("dialog.entity_detail_dialog.up"), Color.GREEN); 
    /**
     * 'Right' button.
     */
    private ColorizedButton right = new ColorizedButton(Localization.getString("dialog.entity_detail_dialog.right"), Color.GREEN);
    /**
     * 'Page up' button.
     */
    private ColorizedButton pageUp = new ColorizedButton(Localization.getString("dialog.entity_detail_dialog.pageup"), Color.GREEN);
    /**
     * 'Down'.
     */  
    private ColorizedButton down = new ColorizedButton(Localization.getString("dialog.entity_detail_dialog.down"), Color.GREEN); 
    /**
     * 'Left'.
     */
    private ColorizedButton left = new ColorizedButton(Localization.getString("dialog.entity_detail_dialog.left"), Color.GREEN); 
    /**
     * 'Page down'.
     */
    private ColorizedButton pageDown = new ColorizedButton(Localization.getString("dialog.entity_detail_dialog.pagedown"), Color.GREEN); 
    /**
     * 'Previous'.
     */
    private ColorizedButton prev = new ColorizedButton(Localization.getString("dialog.entity_detail_dialog.previous"), Color.GREEN);
    /**
     * 'Next'.
     */
    private ColorizedButton next = new ColorizedButton(Localization.getString("dialog.entity_detail_dialog.next"), Color.GREEN);  
    /**
     * Constructor.
     * 
     * @param parent Parent frame.
     * @param parentController Parent controller.
     * @param entityModel Detail model.
     */
    public EntityDetailDialog(JFrame parent, Controller parentController, EntityDetailModel entityModel) {
	// The page starts at 0, but items stays an empty array until setPage builds the lists.
	super(parent);
	controller = parentController;
	model = entityModel;
	page = 0;
	init();
    }
    /**
     * Constructor.
     * 
     * @param parent Parent dialog.
     * @param parentController Parent controller.
     * @param entityModel Detail model.
     */
    public EntityDetailDialog(JDialog parent, Controller parentController, EntityDetailModel entityModel) {
	// Same set-up as the frame constructor, for a dialog owner.
	super(parent);
	controller = parentController;
	model = entityModel;
	page = 0;
	init();
    }
    /**
     * Builds everything that does not depend on the page: the shared key listener, the navigation
     * buttons and Cancel/OK at the east edge, the master strip with Previous and Next, the detail
     * scroll pane and, on touch-screen setups, the on-screen keyboard. The mouse adapter is
     * created last, and setPage attaches it to every field it builds.
     */
    private void init() {
	setUndecorated(true);
	setModal(true);
	setLayout(new java.awt.BorderLayout());
	// One listener serves the dialog, its panels and every field, so keys reach the same handler
	// whichever of them holds keyboard focus.
	keyListener = new KeyListener() {
	    @Override
	    public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
		// Enter commits the focused field, then moves to the next row in the column, or to the
		// first row of the next column. On the last row of the last column focus stays.
		case KeyEvent.VK_ENTER:
		    if (!validate(col, focusIndex)) {
			MsgUtils.beep();
			break;
		    }
		    // Example: a column with 3 fields focused at row 2 gives 3-1 > 2, which is false, so
		    // focus moves to row 0 of column col+1 if that column exists.
		    if (items[col].size()-1 > focusIndex) {						
			setFocus(col, focusIndex + 1);
			break;
		    } 
		    if (items.length-1 > col) {
			setFocus(col + 1, 0);
		     }					
		    break;
		// The text fields are not editable, so Backspace is handled here: it drops the last
		// character and recolours the text by whether the rest parses as the model's current type.
		// An empty field stays empty; for an Integer value the empty text fails to parse and turns
		// red.
		case KeyEvent.VK_BACK_SPACE:	
		    int index = focusIndex;
		    if (items[col].get(focusIndex) instanceof JTextField) {
			Object value;
			// Column 0 of items reads the master value; column c of items maps to model column c-1
			// on the current page.
			if (col == 0) { 
			    value = model.getMasterElementAt(index);
			} else {
			    value = model.getElementAt(page, index, col-1);
			}
			JTextField textField = (JTextField) items[col].get(focusIndex);
			String v = textField.getText();
			if (v.length() > 0) {
			    v = v.substring(0, v.length() - 1);
			}
			textField.setText(v);
			// Only the colour changes here; the model is written later, when validate runs.
			if (value instanceof sk.tallemex.math.Number) {
			    try {
				new sk.tallemex.math.Number(v);
				textField.setForeground(COLOR_READY);
			    } catch (NumberFormatException nfe) {
				textField.setForeground(COLOR_ERROR);
			    }
			} else if (value instanceof Integer) {
			    try {
				new Integer(v);
				textField.setForeground(COLOR_READY);
			    } catch (NumberFormatException nfe) {
				textField.setForeground(COLOR_ERROR);
			    }
			} else {
			    textField.setForeground(COLOR_READY);
			}
		    }
		    break;
		// Shift and Caps Lock are mirrored onto the on-screen keyboard, so its shift and caps
		// state follows the physical keyboard.
		case KeyEvent.VK_SHIFT:
		    if (keyboardPanel != null) {
			keyboardPanel.setShiftKey(true);
		    }
		    break;
		case KeyEvent.VK_CAPS_LOCK:
		    if (keyboardPanel != null) {
			keyboardPanel.setCapsLock(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK));
		    }
		    break;
		// Escape cancels without committing the focused field.
		case KeyEvent.VK_ESCAPE:
		    controller.cancelInvoke();
		    break;
		default:
		    // Navigation keys configured in the keyboard setup
		    if (isKeyFor(e, 12002)) {
			left();
		    } else if (isKeyFor(e, 12003)) {
			right();
		    } else if (isKeyFor(e, 12000)) {
			up();
		    } else if (isKeyFor(e, 12001)) {
			down();
		    } else if (isKeyFor(e, 12004)) {
			previous();
		    } else if (isKeyFor(e, 12005)) {
			next();
		    }
		    break;
		}
	    }
	    @Override
	    public void keyReleased(KeyEvent e) {
		// Releasing Shift clears the on-screen shift state that keyPressed set.
		switch (e.getKeyCode()) {
		case KeyEvent.VK_SHIFT:
		    if (keyboardPanel != null) {
			keyboardPanel.setShiftKey(false);
		    }
		    break;
		}
	    }
	    @Override
	    public void keyTyped(KeyEvent e) {
		// Only characters from space upwards are taken. Control characters such as Backspace and
		// Enter, handled in keyPressed, are not appended.
		if (e.getKeyChar() >= ' ') {
		    int index = focusIndex;
		    if (items[col].get(focusIndex) instanceof JTextField) {
			Object value;
			if (col == 0) { 
			    value = model.getMasterElementAt(index);
			} else {
			    value = model.getElementAt(page, index, col-1);
			}
			JTextField textField = (JTextField) items[col].get(focusIndex);
			// Typing always appends at the end, whatever the caret position. Example: for an
			// Integer value, "12" plus '3' gives "123" in black, while "12" plus 'x' gives "12x"
			// in red.
			String v = textField.getText() + e.getKeyChar();
			textField.setText(v);
			if (value instanceof sk.tallemex.math.Number) {
			    try {
				new sk.tallemex.math.Number(v);
				textField.setForeground(COLOR_READY);
			    } catch (NumberFormatException nfe) {
				textField.setForeground(COLOR_ERROR);
			    }
			} else if (value instanceof Integer) {
			    try {
				new Integer(v);
				textField.setForeground(COLOR_READY);
			    } catch (NumberFormatException nfe) {
				textField.setForeground(COLOR_ERROR);
			    }
			} else {
			    textField.setForeground(COLOR_READY);
			}
		    } else if (items[col].get(focusIndex) instanceof JCheckBox) {
			// A space toggles a focused check box. The new state reaches the model only when
			// validate runs on it.
			if (e.getKeyChar() == ' ') {
			    ((JCheckBox) items[col].get(focusIndex)).setSelected(!((JCheckBox) items[col].get(focusIndex)).isSelected());
			}
		    }
		}
	    }
	};
	JPanel inner = new JPanel(new BorderLayout());

	JPanel controlButtonPanel = new JPanel();
	
	controlButtonPanel.setLayout(new BorderLayout());
	JPanel p = new JPanel();
	// Six navigation buttons are stacked in one column at the top of the east strip.
	p.setLayout(new GridLayout(6, 1));
	Action action = new AbstractAction() {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
		pageUp();
		// After a press, keyboard focus goes back to the on-screen keyboard panel instead of
		// staying on the pressed button.
		if (keyboardPanel != null) {
		    keyboardPanel.requestFocusInWindow();
		}
	    }
	};
	// setAction replaces the button text with the action's name, which these anonymous actions do
	// not set. The localized title is therefore saved before the call and put back after it.
	String title = pageUp.getText();
	pageUp.setAction(action);
	pageUp.setText(title);
	pageUp.setPreferredSize(new java.awt.Dimension(50, 50)); 
	action = new AbstractAction() {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
		up();
		if (keyboardPanel != null) {
		    keyboardPanel.requestFocusInWindow();
		}
	    }
	};
	title = up.getText();
	up.setAction(action);	
	up.setText(title);
	p.add(pageUp);
	p.add(up);
	up.setPreferredSize(new java.awt.Dimension(50, 50)); 
	action = new AbstractAction() {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
		left();
		if (keyboardPanel != null) {
		    keyboardPanel.requestFocusInWindow();
		}
	    }
	};
	title = left.getText();
	left.setAction(action);	
	left.setText(title);
	p.add(left);
	left.setPreferredSize(new java.awt.Dimension(50, 50)); 
	action = new AbstractAction() {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
		right();
		if (keyboardPanel != null) {
		    keyboardPanel.requestFocusInWindow();
		}
	    }
	};
	title = right.getText();
	right.setAction(action);
	right.setText(title);
	p.add(right);
	right.setPreferredSize(new java.awt.Dimension(50, 50)); 
	action = new AbstractAction() {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
		down();
		if (keyboardPanel != null) {
		    keyboardPanel.requestFocusInWindow();
		}
	    }
	};
	title = down.getText();
	down.setAction(action);
	down.setText(title);
	p.add(down);
	down.setPreferredSize(new java.awt.Dimension(50, 50)); 
	action = new AbstractAction() {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
		pageDown();
		if (keyboardPanel != null) {
		    keyboardPanel.requestFocusInWindow();
		}
	    }
	};
	title = pageDown.getText();
	pageDown.setAction(action);
	pageDown.setText(title);
	p.add(pageDown);
	pageDown.setPreferredSize(new java.awt.Dimension(50, 50)); 
	controlButtonPanel.add(p, BorderLayout.NORTH);
					
	p = new JPanel();
	p.setLayout(new GridLayout(2, 1));
	// Cancel hands control to the controller without committing the focused field.
	action = new AbstractAction() {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
		controller.cancelInvoke();
	    }
	};
	title = cancel.getText();
	cancel.setAction(action);
	cancel.setText(title);
	p.add(cancel);
	cancel.setPreferredSize(new java.awt.Dimension(50, 50)); 
	action = new AbstractAction() {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
		// OK commits only the focused field, because fields left earlier were written by validate
		// when focus moved off them. A parse failure beeps and returns without calling
		// submitInvoke.
		if (!validate(col, focusIndex)) {
		    MsgUtils.beep();
		    return;
		}
		controller.submitInvoke();
	    }
	};
	title = okButton.getText();
	okButton.setAction(action);
	okButton.setText(title);
	p.add(okButton);
	okButton.setPreferredSize(new java.awt.Dimension(50, 50)); 
	controlButtonPanel.add(p, BorderLayout.SOUTH);
	add(controlButtonPanel, java.awt.BorderLayout.EAST);
	masterPanel.setLayout(new BorderLayout());
	
	action = new AbstractAction() {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
		previous();
		if (keyboardPanel != null) {
		    keyboardPanel.requestFocusInWindow();
		}
	    }
	};
	title = prev.getText();
	prev.setAction(action);
	prev.setText(title);
	prev.setPreferredSize(new java.awt.Dimension(50, 50)); 
	action = new AbstractAction() {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
		next();
		if (keyboardPanel != null) {
		    keyboardPanel.requestFocusInWindow();
		}
	    }
	};
	title = next.getText();
	next.setAction(action);
	next.setText(title);
	next.setPreferredSize(new java.awt.Dimension(50, 50));
	masterPanel.add(prev, BorderLayout.WEST); 
	masterPanel.add(next, BorderLayout.EAST);
	masterPanel.add(masterScrollPane, BorderLayout.CENTER);
	// Listeners are added to the containers too, so keys arrive even when no field holds keyboard
	// focus.
	masterPanel.addKeyListener(keyListener);
	masterScrollPane.addKeyListener(keyListener);
	inner.addKeyListener(keyListener);
	inner.add(masterPanel, BorderLayout.NORTH);
	inner.add(detailScrollPane, BorderLayout.CENTER);
	detailScrollPane.addKeyListener(keyListener);
	// The on-screen keyboard exists only on touch-screen setups, which is why each use of
	// keyboardPanel is guarded by a null check.
	if (ERPSingleton.getConfig().getShopperSetup().isTouchScreen()) {
	    keyboardPanel = new KeyboardPanel(this);
	    inner.add(keyboardPanel, BorderLayout.SOUTH);
	}
	addKeyListener(keyListener);
	add(inner, java.awt.BorderLayout.CENTER);
	WindowUtils.setMaximumSize(this);
	mouseAdapter = new MouseAdapter() {
	    @Override
	    public void mousePressed(MouseEvent e) {
		// A press on any field goes to findComponent, which finds the field's column and row in
		// items.
		findComponent(e.getSource());
	    }
	};
    }
    /**
     * True when the key is the one the keyboard setup installs for the action; the standard screen
     * has no keyboard setup, and a keyboard may leave an action without a key.
     */
    private static boolean isKeyFor(KeyEvent e, int actionId) {
	KeyStroke stroke = ERPSingleton.getKeyboard() == null ? null : ERPSingleton.getKeyboard().getKeyStrokeForAction(actionId);
	// Only the key codes are compared; any modifiers on the configured stroke are not checked.
	return stroke != null && e.getKeyCode() == stroke.getKeyCode();
    }
    /**
     * Clicks focus the clicked field, committing the field left through validate first, as Enter
     * and the movement keys do. Master fields are skipped on pages after the first, where they are
     * disabled.
     */
    private void findComponent(Object source) {
        // items holds getCols(page)+1 lists, so this bound covers the master list and every detail
        // column. The loop variable shadows the field col, and the validate call below uses
        // this.col, the column being left.
        for (int col=0; col<=model.getCols(page); col++) {
	    int index = items[col].indexOf(source);
	    if (index >= 0) {
		if (page > 0 && col == 0) {
		    return;
		}
		// A value that fails to parse keeps focus on its field.
		if (!validate(this.col, focusIndex)) {
		    MsgUtils.beep();
		    return;
		}
		setFocus(col, index);
		return;
	    }
        }
    }
    /**
     * Set to the dialog a page.
     * 
     * @param currentPage Page number.
     */
    public void setPage(int currentPage) {
	// Focus is cleared while items still holds the old page's fields, so the old highlight is
	// restored before the lists are replaced. The saved background is then dropped so it is not
	// painted onto a new field.
	page = currentPage;
	setFocus(-1, -1);
	focusedComponentBackground = null;
	// Previous is grey and disabled on the first page, and Next on the last. Example: with 3
	// pages, page 2 gives 2 < 2, which is false, so Next is disabled.
	if (currentPage > 0) {
	    prev.setBackGroundColor(Color.GREEN);
	    prev.setEnabled(true);
	} else {
	    prev.setBackGroundColor(Color.GRAY);
	    prev.setEnabled(false);
	}
	if (currentPage < model.getPagesCount()-1) {
	    next.setBackGroundColor(Color.GREEN);
	    next.setEnabled(true);
	} else {
	    next.setBackGroundColor(Color.GRAY);
	    next.setEnabled(false);
	}
	// One list for the master fields plus one per detail column of this page. Every col-1
	// conversion to a model column relies on this layout.
	items = new List[model.getCols(page) + 1];
	for (int i=0; i<items.length; i++) {
	    items[i] = new ArrayList<>();
	}
	masterList = new JPanel();
	masterScrollPane.setViewportView(masterList);
	masterList.addKeyListener(keyListener);
	masterList.setLayout(new SpringLayout());
	// Each master entry becomes a right-aligned label plus either a check box for a Boolean value
	// or a read-only text field. Number and Integer values are right-aligned, and a null value
	// shows as empty text.
	for (int i=0; i<model.getMasterSize(); i++) {
	    masterList.add(new JLabel(model.getMasterTitleAt(i) + ": ", JLabel.RIGHT));
	    Object element = model.getMasterElementAt(i);
	    if (element instanceof Boolean) {
		JCheckBox chb = new JCheckBox();
		chb.setSelected((Boolean) element);
		items[0].add(chb);
		masterList.add(chb);
		chb.addMouseListener(mouseAdapter);
		chb.addKeyListener(keyListener);
		chb.setMaximumSize(new java.awt.Dimension(100, 20));
	    } else {
		JTextField tf;
		if (element == null) {
		    tf = new JTextField("");
		} else {
		    tf = new JTextField(element.toString());
		}
		if (element instanceof sk.tallemex.math.Number || element instanceof Integer) {
		    tf.setHorizontalAlignment(JTextField.RIGHT);
		} else {
		    tf.setHorizontalAlignment(JTextField.LEFT);
		}
		tf.setEditable(false);
		// Master text fields are disabled on pages after the first. Clicks on them are also
		// ignored there by findComponent.
		if (page > 0) {
		    tf.setEnabled(false);
		} else {
		    tf.setEnabled(true);
		}
		items[0].add(tf);
		masterList.add(tf);
		tf.addMouseListener(mouseAdapter);
		tf.addKeyListener(keyListener);
		tf.setMaximumSize(new java.awt.Dimension(100, 20));
	    }
	}
	// A blank label and an empty panel form one extra filler row, which is why the grid gets
	// getMasterSize()+1 rows of two columns.
	masterList.add(new JLabel(" "));
	masterList.add(new JPanel());
	// Lay out the panel.
	SpringUtilities.makeCompactGrid(masterList,
	    model.getMasterSize() + 1, 2,
	    6, 6,   //initX, initY
	    6, 6);  //xPad, yPad

	detailPanel = new JPanel();
	// Detail columns sit side by side in a single grid row. Each column has its own SpringLayout
	// list of label and field pairs, padded with the same filler row.
	detailPanel.setLayout(new java.awt.GridLayout(1, model.getCols(page)));
	detailScrollPane.setViewportView(detailPanel);
	for (int col=0; col<model.getCols(page); col++) {
	    JPanel detailList = new JPanel();
	    detailPanel.add(detailList);
	    detailList.addKeyListener(keyListener);
	    detailList.setLayout(new SpringLayout());
	    for (int i=0; i<model.getSize(page, col); i++) {
		detailList.add(new JLabel(model.getTitleAt(page, i, col) + ": ", JLabel.RIGHT));
		Object element = model.getElementAt(page, i, col);
		if (element instanceof Boolean) {
		    JCheckBox chb = new JCheckBox();
		    chb.setSelected((Boolean) element);
		    items[col+1].add(chb);
		    detailList.add(chb);
		    chb.addMouseListener(mouseAdapter);
		    chb.addKeyListener(keyListener);
		    chb.setMaximumSize(new java.awt.Dimension(100, 20));
		} else {
		    JTextField tf;
		    if (element == null) {
			tf = new JTextField("");
		    } else {
			tf = new JTextField(element.toString());
		    }
		    if (element instanceof sk.tallemex.math.Number || element instanceof Integer) {
			tf.setHorizontalAlignment(JTextField.RIGHT);
		    } else {
			tf.setHorizontalAlignment(JTextField.LEFT);
		    }
		    tf.setEditable(false);
		    items[col+1].add(tf);
		    detailList.add(tf);
		    tf.addMouseListener(mouseAdapter);
		    tf.addKeyListener(keyListener);
		    tf.setMaximumSize(new java.awt.Dimension(100, 20));
		}
	    }
	    detailList.add(new JLabel(" "));
	    detailList.add(new JPanel());
	    // Lay out the panel.
	    SpringUtilities.makeCompactGrid(detailList,
		model.getSize(page, col) + 1, 2,
		6, 6,   //initX, initY
		6, 6);  //xPad, yPad

	}
	// The first page starts on the first master field. Later pages start on the first field of
	// detail column 1, because the master fields are disabled there.
	if (page == 0) {
	    setFocus(0, 0);
	} else {
	    setFocus(1, 0);
	}
	if (keyboardPanel != null) {
	    keyboardPanel.requestFocusInWindow();
	}
    }
    /**
     * Sets/moves the focus to the j-th component.
     * 
     * @param col Column of the component to be focused.
     * @param index j-th component to be focused.
     */
    public void setFocus(int col, int index) {
	// Captured before a move overwrites focusedComponentBackground, so the field being left can
	// get its own original background back.
	Color color = focusedComponentBackground;
	// A valid target takes the move branch, and so does a current column that is out of range,
	// such as before the first page. A negative target with an in-range current column clears the
	// focus instead. A move to the same field, or to an index outside the column's list, changes
	// nothing, so callers may step past either end and focus stays put.
	if ((index >= 0 && col >= 0) || this.col < 0 || this.col >= items.length) {
	    if (index != focusIndex || this.col != col) {
		if (col >= 0 && col < items.length && index >= 0 && index < items[col].size()) {
		    JComponent component = items[col].get(index);
		    focusedComponentBackground = component.getBackground(); 
		    component.setBackground(Color.ORANGE);
		    Rectangle bound = component.getBounds();
		    // Scrolling applies only to detail columns, because master fields lie outside the
		    // detail scroll pane. Example: a view at y 100 with height 200 and a field at y 350
		    // with height 20; the field lies below the view, so the view moves to 100 + 350 + 20 -
		    // 300 = 170 and its bottom edge lines up with the field's bottom edge.
		    if (!bound.intersects(detailScrollPane.getViewport().getViewRect()) && col > 0) {
			Rectangle vRect = detailScrollPane.getViewport().getViewRect();
			Point location = vRect.getLocation();
			if (bound.y < vRect.y) {
			    location.y = bound.y;
			} else {
			    location.y += bound.y + bound.height - (vRect.y + vRect.height);
			}
			detailScrollPane.getViewport().setViewPosition(location);
		    }				
		    // The field being left gets back the background saved when it was highlighted, or
		    // light grey when none was saved.
		    if (this.col >= 0 && this.col < items.length && focusIndex >= 0 && focusIndex < items[this.col].size()) {
			if (color == null) {
			    items[this.col].get(focusIndex).setBackground(Color.LIGHT_GRAY);
			} else {
			    items[this.col].get(focusIndex).setBackground(color);
			}
		    }
		    focusIndex = index;
		    this.col = col; 
		} 
	    }
	} else {
	    if (focusIndex >= 0 && focusIndex < items[this.col].size()) {
		if (color == null) {
		    items[this.col].get(focusIndex).setBackground(Color.LIGHT_GRAY);
		} else {
		    items[this.col].get(focusIndex).setBackground(color);
		}
	    }
	    // -1 in both focusIndex and col marks "nothing focused", which makes validate a no-op
	    // returning true.
	    focusIndex = -1;
	    this.col = -1;
	}
    }
    /**
     * Validates data and sets them to the model.
     * 
     * @param col Current column
     * @param index Current focused index.
     * 
     * @return True if validation passed, false otherwise.
     */
    private boolean validate(int col, int index) {
	// Writes the focused field into the model, parsed by the type of the model's current value:
	// sk.tallemex.math.Number, Integer, otherwise the raw text. Check boxes store their Boolean.
	// Returns true when nothing is focused or the component is neither type. Returns false only on
	// a parse failure, and then leaves the model unchanged.
	if (index >= 0 && col >= 0) {
	    int index0 = index;
	    if (items[col].get(index) instanceof JTextField) {
		Object value;
		if (col == 0) { 
		    value = model.getMasterElementAt(index0);
		} else {
		    value = model.getElementAt(page, index0, col-1);
		}
		JTextField textField = (JTextField) items[col].get(index);
		String v = textField.getText();
		// Example: model value Integer 5 and text "12a" make new Integer throw. The field turns
		// red, false is returned, and 5 stays in the model.
		if (value instanceof sk.tallemex.math.Number) {
		    try {
			sk.tallemex.math.Number n = new sk.tallemex.math.Number(v);
			textField.setForeground(COLOR_READY);
			if (col == 0) {
			    model.setMasterValueAt(n, index0);
			} else {
			    model.setValueAt(page, n, index0, col-1);
			}
			return true;
		    } catch (NumberFormatException e) {
			textField.setForeground(COLOR_ERROR);
			return false;
		    }
		} else if (value instanceof Integer) {
		    try {
			Integer n = new Integer(v);
			textField.setForeground(COLOR_READY);
			if (col == 0) {
			    model.setMasterValueAt(n, index0);
			} else {
			    model.setValueAt(page, n, index0, col-1);
			}
			return true;
		    } catch (NumberFormatException e) {
			textField.setForeground(COLOR_ERROR);
			return false;
		    }
		} else {
		    textField.setForeground(COLOR_READY);
		    if (col == 0) {
			model.setMasterValueAt(v, index0);
		    } else {
			model.setValueAt(page, v, index0, col-1);
		    }
		    return true;
		}
	    } else if (items[col].get(index) instanceof JCheckBox) {
		JCheckBox checkBox = (JCheckBox) items[col].get(index);
		checkBox.setForeground(COLOR_READY);
		if (col == 0) {
		    model.setMasterValueAt(checkBox.isSelected(), index0);
		} else {
		    model.setValueAt(page, checkBox.isSelected(), index0, col-1);
		}
		return true;	
	    } 
	}
	return true;
    }
    /**
     * Move to the next page.
     */
    private void next() {
	// setPage rebuilds all fields, so the focused field is committed first.
	if (!validate(col, focusIndex)) {
	    MsgUtils.beep();
	    return;
	}
	if (page < model.getPagesCount()-1) {
	    setPage(page+1);
	}
    }
    /**
     * Move to the previous page.
     */
    private void previous() {
	// On the first page the field is still committed, but the page stays the same.
	if (!validate(col, focusIndex)) {
	    MsgUtils.beep();
	    return;
	}
	if (page > 0) {
	    setPage(page-1);
	}
    }
    /**
     * Move focus up.
     */
    private void up() {
	if (!validate(col, focusIndex)) {
	    MsgUtils.beep();
	    return;
	}
	// From the top of a detail column, focus goes to the last field of the column to its left. On
	// later pages column 1 does not step into the disabled master, so focus stays. Inside a column
	// focus moves one row up, and at the first master field nothing happens.
	if (col > 0 && focusIndex == 0) {					
	    if (page <= 0 || col != 1) {
		setFocus(col-1, items[col-1].size()-1);
	    }
	} else if (col != 0 || focusIndex != 0) {
	    setFocus(col, focusIndex - 1);
	}
    }
    /**
     * Move focus down.
     */
    private void down() {
	if (!validate(col, focusIndex)) {
	    MsgUtils.beep();
	    return;
	}
	// The last master field leads into the first field of detail column 1. Elsewhere focus moves
	// one row down; at the bottom of a detail column the out-of-range index leaves focus where it
	// is.
	if (col == 0 && focusIndex == items[col].size()-1) {
	    setFocus(col+1, 0);
	} else {
	    setFocus(col, focusIndex + 1);
	}	
    }
    /**
     * Move focus right.
     */
    private void right() {
	if (!validate(col, focusIndex)) {
	    MsgUtils.beep();
	    return;
	}
	// Only detail columns move right, and the row index is kept. setFocus ignores the move when
	// there is no column to the right or that column has fewer rows.
	if (col != 0) {
	    setFocus(col+1, focusIndex);
	}	
    }
    /**
     * Move focus left.
     */
    private void left() {
	if (!validate(col, focusIndex)) {
	    MsgUtils.beep();
	    return;
	}
	// Stops at column 1, so Left never enters the master fields.
	if (col > 1) {
	    setFocus(col-1, focusIndex);
	}	
    }
    /**
     * Page up.
     */
    private void pageUp() {
	if (!validate(col, focusIndex)) {
	    MsgUtils.beep();
	    return;
	}
	// In the master, focus jumps to its first field.
	if (col == 0) {
	    setFocus(col, 0);
	    return;
	}
	// On page 0, from the first row of a detail column, focus goes to the last master field.
	// Otherwise it jumps to the first field of the column visible in the scroll pane.
	if (page == 0 && focusIndex == 0) {
	    setFocus(0, items[0].size()-1);
	    return;
	}
	int index = getFirstVisibleComponentIndex();
	if (index == -1) {
	    return;
	}
	if (index != focusIndex) {
	    setFocus(col, index);
	}
    }
    /**
     * Page down.
     */
    private void pageDown() {
	if (!validate(col, focusIndex)) {
	    MsgUtils.beep();
	    return;
	}
	// In the master, focus jumps to the last master field, or, when already there, to the first
	// field of detail column 1. In a detail column it jumps to the last visible field.
	if (col == 0) {
	    if (focusIndex == items[0].size()-1) {
		setFocus(col+1, 0);
		return;
	    } else {
		setFocus(col, items[0].size()-1);
		return;
	    }
	}
	int index = getLastVisibleComponentIndex();
	if (index == -1) {
	    return;
	}
	if (index != focusIndex) {
	    setFocus(col, index);
	}
    }
    /**
     * @return Index of the first component in the focused column that is visible, or -1.
     */
    private int getFirstVisibleComponentIndex() {
	Rectangle r = detailScrollPane.getViewport().getViewRect();
	for (int index=0; index<items[col].size(); index++) {
	JComponent component = items[col].get(index);
	    Rectangle componentBounds = component.getBounds();
	    // computeIntersection overwrites componentBounds with its overlap with the view rectangle.
	    // A zero width or height means the field lies outside the viewport.
	    javax.swing.SwingUtilities.computeIntersection(r.x, r.y, r.width, r.height, componentBounds);
	    if (componentBounds.width != 0 && componentBounds.height != 0) {
		return index;
	    }
	}
	return -1;
    }
    /**
     * @return Index of the last component in the focused column that is visible, or -1.
     */
    private int getLastVisibleComponentIndex() {
	Rectangle r = detailScrollPane.getViewport().getViewRect();
	// Same test as getFirstVisibleComponentIndex, scanning from the bottom so the lowest visible
	// field is found first.
	for (int index=items[col].size()-1; index>=0; index--) {
	JComponent component = items[col].get(index);
	    Rectangle componentBounds = component.getBounds();
	    javax.swing.SwingUtilities.computeIntersection(r.x, r.y, r.width, r.height, componentBounds);
	    if (componentBounds.width != 0 && componentBounds.height != 0) {
		return index;
	    }
	}
	return -1;
    }

}
