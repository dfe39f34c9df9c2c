/*
 * Shows a small undecorated, always-on-top window with a caller-chosen message and a row of dots
 * that grows and shrinks on a Swing timer, as a sign that work is running. runFrame builds,
 * centres and shows the window, then starts the timer. setText and setVisible change the message
 * or hide the window while it runs. stopFrame halts the timer and disposes the window, so it
 * should be the last call made on an instance.
 */
package sk.tallemex.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import sk.tallemex.utils.WindowUtils;

/**
 * Frame, ktory na strede screenu spravi ze pracujem poprve ze ide robota.:)
 * 
 */
public class WorkingFrame {

	private JFrame frame;

	private JLabel txt1;

	private JLabel txt2;

	/**
	 * Dot string shown in the second label; each timer tick adds or removes one ". " pair.
	 */
	private String pointText = "";

	/**
	 * Direction of the animation: true while pairs are added, set back to true when the string is
	 * empty and to false at length 40.
	 */
	private boolean increment = true;

	private javax.swing.Timer t;

	protected WorkingFrame() {
		initComponents();
	}

	private void initComponents() {
		frame = new JFrame();
		frame.setUndecorated(true);
		frame.setLayout(null);
		frame.setSize(200, 60);

		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.setBorder(BorderFactory.createTitledBorder(""));
		panel.setSize(200, 60);
		panel.setLocation(0, 0);
		frame.add(panel);

		txt1 = new JLabel();
		txt1.setLocation(10, 10);
		txt1.setSize(180, 20);
		panel.add(txt1);

		txt2 = new JLabel();
		txt2.setLocation(10, 30);
		txt2.setSize(180, 20);
		panel.add(txt2);

		ActionListener taskPerformer = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {

				if (increment) {
					pointText += ". ";
				} else {
					pointText = pointText.substring(2);
				}

				if (pointText.length() == 0) {
					increment = true;
				}
				// 40 characters is 20 dot pairs; after reaching it the following ticks remove
				// pairs until the string is empty, so the row bounces between 0 and 20 dots.
				if (pointText.length() == 40) {
					increment = false;
				}

				txt2.setText(pointText);
			}
		};

		// Ticks every 200 ms but is not started until runFrame, so a frame built by the
		// constructor alone shows no dots.
		t = new javax.swing.Timer(200, taskPerformer);

		frame.setAlwaysOnTop(true);
	}

	/**
	 * Spusti frame
	 * 
	 * 
	 * @param text
	 * @return
	 */
	public static WorkingFrame runFrame(String text) {
		WorkingFrame f = new WorkingFrame();
		f.txt1.setText(text);

		WindowUtils.centerWindow(f.frame);

		f.frame.setVisible(true);
		f.t.start();

		return f;
	}

	/**
	 * Zastavi frami a znici ho darujuc pamat
	 * 
	 * 
	 */
	public void stopFrame() {
		// The timer is stopped before dispose so no further ticks update the label of the
		// discarded window.
		t.stop();
		frame.dispose();
	}

	public void setText(String text) {
		txt1.setText(text);
	}

	/**
	 * Skryje alebo znova ukaze frame.
	 * 
	 * @param visible
	 */
	public void setVisible(boolean visible) {
		frame.setVisible(visible);
	}

}
