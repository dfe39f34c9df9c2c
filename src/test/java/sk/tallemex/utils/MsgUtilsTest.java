/*
 * Checks that a right-arrow key press in the yes/no dialog does not answer it. The dialog blocks,
 * so it is opened on its own thread through a FutureTask, found among the open windows, sent the
 * key, and then closed by clicking No, whose value must be the answer.
 */
package sk.tallemex.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sk.tallemex.pos.PosProcess.find;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class MsgUtilsTest {

	/** An arrow key in the yes/no dialog answers nothing; the answer is the button then pressed. */
	@Test
	void arrowKeyDoesNotAnswerYesNoDialog() throws Exception {
		FutureTask<Integer> answer = new FutureTask<>(() -> MsgUtils.showYesNoDialog("Delete?"));
		new Thread(answer).start();
		JDialog dialog = null;
		// Polls up to 200 × 50 ms = 10 seconds for the dialog to show.
		for (int i = 0; i < 200 && dialog == null; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					dialog = (JDialog) w;
		AbstractButton yes = find(dialog, AbstractButton.class, UIManager.getString("OptionPane.yesButtonText"));
		// Sends a raw right-arrow press to the Yes button on the event thread; the dialog must
		// still be open afterwards.
		SwingUtilities.invokeAndWait(() -> yes.dispatchEvent(new KeyEvent(yes, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED)));
		assertTrue(dialog.isShowing(), "the arrow key closed the dialog");
		// invokeLater lets the test go on to wait for the answer while the click closes the
		// dialog.
		SwingUtilities.invokeLater(find(dialog, AbstractButton.class, UIManager.getString("OptionPane.noButtonText"))::doClick);
		// Times out after 10 seconds instead of hanging if the dialog never returns.
		assertEquals(MsgUtils.NO, answer.get(10, TimeUnit.SECONDS));
	}
}
