/*
 * A Swing window kept above other windows, 300 by 500 pixels, with a read-only 10-point monospaced
 * text area in a scroll pane. addText appends text and moves the caret to the end, so the view
 * follows the newest output.
 */
package sk.tallemex.fm.sw.sk.experimental;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EmulationFrame extends JFrame {
  
  private JTextArea txtArea = new JTextArea();

  public EmulationFrame() {
    super();
    setAlwaysOnTop(true);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(txtArea),BorderLayout.CENTER);
    setSize(300,500);
    txtArea.setEditable(false);
    txtArea.setFont(new Font("monospaced",Font.PLAIN,10));
  }
  
  public void addText(String text){
    txtArea.append(text);
    txtArea.setCaretPosition(txtArea.getDocument().getLength());
  }

}
