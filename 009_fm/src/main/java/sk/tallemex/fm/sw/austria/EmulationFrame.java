/*
 * Builds an always-on-top, read-only 300×500 window that shows appended text in a small monospaced
 * font and keeps the newest text in view.
 */
package sk.tallemex.fm.sw.austria;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EmulationFrame extends JFrame
{
	private JTextArea txtArea = new JTextArea();

	public EmulationFrame()
	{
		setAlwaysOnTop(true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(txtArea), BorderLayout.CENTER);
		setSize(300, 500);
		txtArea.setEditable(false);
		txtArea.setFont(new Font("monospaced", Font.PLAIN, 10));
	}

	public void addText(String text)
	{
		txtArea.append(text);
		// Moving the caret to the document end makes the scroll pane follow each new append.
		txtArea.setCaretPosition(txtArea.getDocument().getLength());
	}
}
