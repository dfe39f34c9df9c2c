/*
 * Shows a modal, undecorated dialog centred on its parent. When the dialog first opens, it runs a
 * ProgressBarTask on a separate low-priority thread and passes the dialog itself to the task as
 * its listener. The task reports text and range through progressChanged and closes the dialog with
 * progressEnded, which disposes it. An optional close button only hides the dialog.
 */
package sk.tallemex.pegas06.service;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.pegas06.service.old.Localization;

/**
 * Modal dialog showing the progress of a task
 */
public class ProgressBar extends JDialog implements WindowListener, ProgressBarTaskListener {

	/**
	 * Set once in initComponents and started from windowOpened.
	 */
	private ProgressBarTask task;
    private JLabel lblProgress = new JLabel();
    private JProgressBar progress = new JProgressBar();
    
    /**
     * Creates new ProgressBar
     * @param parent
     * @param task
     */
    public ProgressBar(final JDialog parent, final ProgressBarTask task) {
        this(parent, false, task);
    }
    
    /**
     * Creates new ProgressBar
     * @param parent
     * @param closeButton
     * @param task
     */
    public ProgressBar(final JDialog parent, final boolean closeButton, final ProgressBarTask task) {
        // The true flag makes the dialog modal.
        super(parent, true);
        initComponents(parent, closeButton, task);
    }
    
    /**
     * Creates new ProgressBar
     * @param parent
     * @param task
     */
    public ProgressBar(final JFrame parent, final ProgressBarTask task) {
        this(parent, false, task);
    }
    
    /**
     * Creates new ProgressBar
     * @param parent
     * @param closeButton
     * @param task
     */
    public ProgressBar(final JFrame parent, final boolean closeButton, final ProgressBarTask task) {
        super(parent, true);
        initComponents(parent, closeButton, task);
    }
    
    private void initComponents(final Window parent, final boolean closeButton, final ProgressBarTask task) {
        this.task = task;
        addWindowListener(this);
        setUndecorated(true);
        
        // Base size is 400 by 70 pixels, and 70 pixels wider when a close button is shown, giving
        // 470.
        int w = 400;
        int h = 70;
        if (closeButton) w += 70;
        setSize(w, h);
        
        int pX = parent.getX();
        int pY = parent.getY();
        int pW = parent.getWidth();
        int pH = parent.getHeight();
        
        // Centres the dialog on the parent: a parent at x 100 that is 800 wide, with a 400-wide
        // dialog, gives x = 100+(800-400)/2 = 300. A parent smaller than the dialog puts it left
        // of or above the parent's corner.
        setLocation(pX+(pW-w)/2, pY+(pH-h)/2);
        
        setLayout(new BorderLayout());
        
        JPanel panel = new JPanel();
        panel.setBackground(new Color(255, 255, 204));
        panel.setOpaque(true);
        panel.setBorder(BorderFactory.createEtchedBorder());
        
        add(panel, BorderLayout.CENTER);
        
        // Columns are a 10-pixel margin, the growing label column, a 50-pixel button column when
        // present, and a closing margin; rows are a margin, the growing content and a margin.
        String migLayoutHorizontal;
        if (closeButton)
            migLayoutHorizontal = "[10][grow,fill][50][10]";
        else
            migLayoutHorizontal = "[10][grow,fill][10]";
        
        panel.setLayout(new MigLayout("", migLayoutHorizontal, "[10][grow,fill][10]"));
        
        lblProgress.setFont(lblProgress.getFont().deriveFont(20f));
        panel.add(lblProgress, "cell 1 1,grow");
        
        if (closeButton) {
            // The button hides the dialog without disposing it and does not stop the task thread.
            panel.add(new JButton(new AbstractAction(Localization.getString("service.progressbar.close")) {

						@Override
						public void actionPerformed(ActionEvent e) {
							setVisible(false);
						}
					}), "cell 2 1,grow");
        }
    }
    
    @Override
	public void windowActivated(WindowEvent e) {
    }
    
    @Override
	public void windowClosed(WindowEvent e) {
    }
    
    @Override
	public void windowClosing(WindowEvent e) {
    }
    
    @Override
	public void windowDeactivated(WindowEvent e) {
    }
    
    @Override
	public void windowDeiconified(WindowEvent e) {
    }
    
    @Override
	public void windowIconified(WindowEvent e) {
    }
    
    /**
     * windowOpened fires only the first time the dialog becomes visible, so the task starts once.
     * It runs off the event thread, so the modal dialog keeps painting, and because it receives
     * this dialog as its listener, progress calls arrive on that thread.
     */
    @Override
	public void windowOpened(WindowEvent e) {
        Thread t = new Thread() {

            @Override
			public void run() {
                task.startTask(ProgressBar.this);
            }
        };
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }
    
    /**
     * Updates the label text first, then the range and value of the progress bar component.
     */
    @Override
	public void progressChanged(String txt, int minVal, int maxVal, int val) {
        progressChanged(txt);
        progress.setMinimum(minVal);
        progress.setMaximum(maxVal);
        progress.setValue(val);
    }
    
    @Override
	public void progressChanged(String txt) {
        lblProgress.setText(txt);
    }
    
    /**
     * Disposing closes the modal dialog and releases its window resources.
     */
    @Override
	public void progressEnded() {
        dispose();
    }
}
