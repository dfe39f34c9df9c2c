/*
 * Shows the progress of a SwingWorker in a modal, undecorated, always-on-top text window and keeps
 * the worker's Long result. runDialog registers a state listener, starts the worker and then
 * blocks in setVisible until the listener sees the worker finish, reads its result and disposes
 * the window. After that, getState returns that result to the caller.
 */
package sk.tallemex.pos.conversion;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutionException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.swingworker.SwingWorker;

import sk.tallemex.utils.WindowUtils;

public class EuroConversionDialog extends JDialog {
	JTextArea ta = new JTextArea();
	JScrollPane sp = new JScrollPane(ta);
	Long state;

	public EuroConversionDialog(JFrame parent) {
		super(parent, true);
		setSize(400, 300);
		setUndecorated(true);
		setLayout(new BorderLayout());
		add(sp, BorderLayout.CENTER);
		ta.setEditable(false);
		setAlwaysOnTop(true);
		WindowUtils.centerWindow(this);
	}
	
	/**
	 * The listener is added before execute so the final state change cannot be missed. If get
	 * throws, state keeps its previous value, which is null before the first completed run.
	 */
	public void runDialog(final SwingWorker task) {
		ta.setText("");
		task.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if ("progress".equals(evt.getPropertyName())) {
				} else if ("state".equals(evt.getPropertyName())) {
						if(task.isDone() || task.isCancelled()){
							try {
								state = (Long) task.get();
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
							dispose();
						}
				}
			}
		});
		task.execute();
		setVisible(true);
	}
	
	/**
	 * Each new line closes the previous one with " ... Ok"; for example append("A") then
	 * append("B") leaves "A ... Ok\nB", and append("") only finishes the last line.
	 */
	public void append(String text) {
		if(ta.getText().length() > 0) {
			ta.append(" ... Ok\n");
		}
		ta.append(text);
	}

	public Long getState() {
		return state;
	}
}
