/*
 * Undecorated startup dialog showing a background image, a progress bar with its caption, and
 * labels for customer, parameters and POS type, all at fixed pixels on a 400 by 250 area. On
 * Windows, the TransparentBackground content captures the screen while the dialog is built and
 * paints the matching part behind the components, so the area around the image looks see-through.
 * The setters only update labels and progress; the controller is stored but not called here.
 */
package view;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;

import sk.tallemex.utils.OsDependencie;
import sk.tallemex.utils.WindowUtils;

import ui.controller.StartScreenController;

public class StartScreen extends JDialog implements WindowListener, ActionListener {
    private static final String BACKGROUND_FILE_NAME = "img/PegasPOS.png";
    public static final int DISPLAY_PROGRESS = 1;
    public static final int DISPLAY_LOGIN = 2;
    
    private StartScreenController controller;
    
    private JLabel background;
    private JProgressBar progress;
    private JLabel progressTitle;
    private JLabel customer;
    private JLabel params;
    private JLabel posType;
    /**
     * Created during field initialization, before the constructor body runs and before the dialog
     * is shown, so the screen capture does not include this dialog.
     */
    private TransparentBackground bg = new TransparentBackground(this);
    
    public StartScreen(StartScreenController controller, JFrame owner) {
        super(owner);
        this.addWindowListener(this);
        
        this.controller = controller;
        
        this.setUndecorated(true);
        
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
        // Escape is bound to an empty action, so pressing it does nothing on this screen.
        getRootPane().getActionMap().put("actionESC", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }
        });
        
        this.setSize(new Dimension(400,250));

        //background
        bg.setLayout(null);

        ImageIcon icon;
        try {
            // The image is looked up at the classpath root; if that throws, the same relative path
            // is loaded from the file system instead.
            URL url = getClass().getResource("/"+BACKGROUND_FILE_NAME);
            icon = new ImageIcon(url);
        }
        catch (Exception e) {
            icon = new ImageIcon(BACKGROUND_FILE_NAME);
        }
        JLabel background = new JLabel(icon);
        background.setLocation(0,0);
        background.setSize(new Dimension(400,250));
        // Adding at index 0 puts each new component first in z-order, which Swing paints on top.
        // The background label, added first, ends up behind every later component.
        bg.add(background,0);
        
        progressTitle = new JLabel();
        progressTitle.setLocation(10,190);
        progressTitle.setSize(new Dimension(380,20));
        bg.add(progressTitle,0);
        
        progress = new JProgressBar();
        progress.setLocation(10,210);
        progress.setSize(new Dimension(380,20));
        bg.add(progress,0);
        
        customer = new JLabel("",JLabel.RIGHT);
        // Shares the row with progressTitle; right alignment keeps the customer text at the
        // opposite end from the caption.
        customer.setLocation(10,190);
        customer.setSize(370,20);
        bg.add(customer,0);
        
        posType = new JLabel("",JLabel.LEFT);
        posType.setLocation(380,190);
        posType.setSize(20,20);
        bg.add(posType,0);
        
        params = new JLabel("",JLabel.LEFT);
        params.setLocation(5,235);
        params.setSize(390,15);
        bg.add(params,0);
        
        WindowUtils.centerWindow(this);
        
        this.getContentPane().add(bg);
    }
    
    public void setProgress(String text, int value, int maxValue) {
        progressTitle.setText(text);
        // The maximum is set before the value so the new value is not clamped by the old maximum.
        // With an old maximum of 100, setProgress(text, 150, 200) would otherwise show 100.
        progress.setMaximum(maxValue);
        progress.setValue(value);
    }
    
    public void setCustomer(String customer) {
        this.customer.setText(customer);
    }
    
    public void setParams(String params) {
        this.params.setText(params);
    }
    
    public void setPosType(String posType) {
        this.posType.setText(posType);
    }
    
    
    
    /*
 * inner classes
 */
    public class TransparentBackground extends JComponent  {
        private Image background;
        
        public TransparentBackground(JDialog dialog) {
            updateBackground();
        }
        
        public void updateBackground() {
            // Captures the whole screen only on Windows; on other systems this method does not set
            // background.
            if (OsDependencie.isWindows()) {
                try {
                    Robot rbt = new Robot();
                    Toolkit tk = Toolkit.getDefaultToolkit();
                    Dimension dim = tk.getScreenSize();
                    background = rbt.createScreenCapture( new Rectangle(0,0,(int)dim.getWidth(), (int)dim.getHeight()) );
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            repaint();
        }

        /**
         * Draws the captured screen shifted by this component's screen position, so the pixels
         * that were beneath the dialog appear in the same place.
         */
        public void paintComponent(Graphics g) {
            Point pos = this.getLocationOnScreen();
            Point offset = new Point(-pos.x,-pos.y);      
            g.drawImage(background, offset.x, offset.y, null);
        }
    }
    public void actionPerformed(ActionEvent e) {
    }
    
    public void windowActivated(WindowEvent e) {
    }
    
    public void windowClosed(WindowEvent e) {
    }
    
    public void windowClosing(WindowEvent e) {
    }
    
    public void windowDeactivated(WindowEvent e) {
    }
    
    public void windowDeiconified(WindowEvent e) {
    }
    
    public void windowIconified(WindowEvent e) {
    }
    
    public void windowOpened(WindowEvent e) {
    }
}
