/*
 * Shows a small undecorated modal dialog with a large text label while a ProgressBarTask runs on a
 * background thread. Each constructor ends in initComponents, which sizes and places the dialog
 * and builds its panel. Once the window opens, a low-priority thread hands this dialog to the task
 * as its listener. The task updates the text and values through progressChanged and closes the
 * dialog with progressEnded.
 */
package sk.tallemex.fm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ProgressBar extends JDialog implements WindowListener, ProgressBarTaskListener {

  private ProgressBarTask task;

  private JLabel lblProgress = new JLabel();
  private JProgressBar progress = new JProgressBar();

  /**
   * With no owner, modality is set by setModal; the other constructors pass true to the superclass
   * instead.
   */
  public ProgressBar(ProgressBarTask task) {
    setModal(true);
    initComponents(null, task);
  }

  public ProgressBar(JDialog parent, ProgressBarTask task) {
    super(parent, true);
    initComponents(parent, task);
  }

  public ProgressBar(JFrame parent, ProgressBarTask task) {
    super(parent, true);
    initComponents(parent, task);
  }

  /**
   * Keeps the task for windowOpened and registers this dialog as its own window listener, which is
   * how the task gets started.
   */
  private void initComponents(Window parent, ProgressBarTask task) {
    this.task = task;

    addWindowListener(this);

    setUndecorated(true);
    int w = 400;
    int h = 70;
    setSize(w, h);
    int pX;
    int pY;
    int pW;
    int pH;
    // center over the parent, or over the screen if there is none
    if (parent == null) {
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      pX = 0;
      pY = 0;
      pW = (int) dim.getWidth();
      pH = (int) dim.getHeight();
    } else {
      pX = parent.getX();
      pY = parent.getY();
      pW = parent.getWidth();
      pH = parent.getHeight();
    }
    // For a 1920 by 1080 screen and the 400 by 70 dialog this gives (760, 505).
    setLocation(pX + (pW - w) / 2, pY + (pH - h) / 2);

    setLayout(new BorderLayout());
    JPanel panel = new JPanel();
    panel.setBackground(new Color(255, 255, 204));
    panel.setOpaque(true);
    panel.setBorder(BorderFactory.createEtchedBorder());
    add(panel, BorderLayout.CENTER);

    // Ten-pixel margin columns and rows surround one growing cell, which is the cell 1 1 used
    // below.
    panel.setLayout(new MigLayout("",
        "[10][grow,fill][10]", "[10][grow,fill][10]"));

    lblProgress.setFont(lblProgress.getFont().deriveFont(20.0f));
    panel.add(lblProgress, "cell 1 1,grow");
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

  @Override
  public void windowOpened(WindowEvent e) {
    // The task starts here rather than in the constructor, so it runs only after the modal dialog
    // is shown. setVisible(true) blocks until the task calls progressEnded, or until it fails.
    Thread t = new Thread() {
      @Override
      public void run() {
        try {
          task.startTask(ProgressBar.this);
        } catch (RuntimeException | Error ex) {
          progressEnded();
          throw ex;
        }
      }
    };
    t.setPriority(Thread.MIN_PRIORITY);
    t.start();
  }

  // The task calls these from its own thread; the components change on the event thread.
  @Override
  public void progressChanged(final String txt, final int minVal, final int maxVal, final int val) {
    // The text and the bar values are queued as two separate tasks on the event thread.
    progressChanged(txt);
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        progress.setMinimum(minVal);
        progress.setMaximum(maxVal);
        progress.setValue(val);
      }
    });
  }

  @Override
  public void progressChanged(final String txt) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        lblProgress.setText(txt);
      }
    });
  }

  @Override
  public void progressEnded() {
    dispose();
  }

}
