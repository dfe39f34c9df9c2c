/*
 * Shows a small always-on-top window with three read-only fields for the JVM's total, used and
 * free heap in bytes, refreshed by a Swing Timer. The constructor creates the timer with this
 * frame as its listener, lays out the fields, and only then starts the timer, so no tick can reach
 * fields that are not yet placed. This class never makes the frame visible; the caller must do so
 * before any values appear.
 */
package sk.tallemex.debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Simple memory monitor. NOT THREAD SAFE.
 * 
 */
public class MemoryMonitor extends JFrame implements ActionListener
{
    private Timer timer;
    private JTextField txtUsedMemory = new JTextField();
    private JTextField txtFreeMemory = new JTextField();
    private JTextField txtTotalMemory = new JTextField();

    public MemoryMonitor(int scanPeriod)
    {
        // scanPeriod is the delay in milliseconds between ticks, and Swing Timer events are
        // delivered on the event dispatch thread.
        timer = new Timer(scanPeriod, this);
        initComponents();
        timer.start();
    }

    private void initComponents()
    {
        this.setSize(220, 120);
        // With a null layout every component needs an explicit pixel location and size, which the
        // calls below give on a 20-pixel row grid.
        this.setLayout(null);

        JLabel lbl = new JLabel("Total memory:");
        lbl.setLocation(5, 5);
        lbl.setSize(100, 20);
        this.add(lbl);

        this.txtTotalMemory.setLocation(105, 5);
        this.txtTotalMemory.setSize(90, 20);
        this.txtTotalMemory.setEditable(false);
        this.txtTotalMemory.setHorizontalAlignment(SwingConstants.RIGHT);
        this.add(this.txtTotalMemory);

        lbl = new JLabel("Used memory:");
        lbl.setLocation(5, 25);
        lbl.setSize(100, 20);
        this.add(lbl);

        this.txtUsedMemory.setLocation(105, 25);
        this.txtUsedMemory.setSize(90, 20);
        this.txtUsedMemory.setEditable(false);
        this.txtUsedMemory.setHorizontalAlignment(SwingConstants.RIGHT);
        this.add(this.txtUsedMemory);

        lbl = new JLabel("Free memory:");
        lbl.setLocation(5, 45);
        lbl.setSize(100, 20);
        this.add(lbl);

        this.txtFreeMemory.setLocation(105, 45);
        this.txtFreeMemory.setSize(90, 20);
        this.txtFreeMemory.setEditable(false);
        this.txtFreeMemory.setHorizontalAlignment(SwingConstants.RIGHT);
        this.add(this.txtFreeMemory);

        this.setAlwaysOnTop(true);
    }

    public void actionPerformed(ActionEvent event)
    {
        // Hidden frames skip the Runtime reads and field updates, but the timer keeps firing.
        if (event.getSource() == timer && isVisible())
        {
            Runtime rt = Runtime.getRuntime();
            long totalMemory = rt.totalMemory();
            long freeMemory = rt.freeMemory();

            // Used memory is derived: total 64000000 and free 40000000 give 24000000. The two
            // figures come from separate calls, so they may not describe the same instant.
            this.txtUsedMemory.setText(totalMemory - freeMemory + "");
            this.txtFreeMemory.setText(freeMemory + "");
            this.txtTotalMemory.setText(totalMemory + "");
        }
    }
}
