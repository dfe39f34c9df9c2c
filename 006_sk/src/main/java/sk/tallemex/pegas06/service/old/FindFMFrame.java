package sk.tallemex.pegas06.service.old;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Small window shown while ServiceBean.findFM looks for the fiscal module; it tells which port and
 * speed are being tried.
 */
public class FindFMFrame extends JFrame {

	private JLabel lblMessage = new JLabel(" ");

	public FindFMFrame() {
		setTitle("Pegas06");
		setUndecorated(true);
		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		getContentPane().setLayout(new BorderLayout(5, 5));
		lblMessage.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		getContentPane().add(lblMessage, BorderLayout.CENTER);
		getContentPane().add(progressBar, BorderLayout.SOUTH);
		setSize(new Dimension(320, 60));
	}

	/**
	 * May be called from any thread.
	 */
	public void setMessage(final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				lblMessage.setText(message);
			}
		});
	}
}
