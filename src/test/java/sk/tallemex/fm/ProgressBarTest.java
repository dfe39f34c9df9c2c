package sk.tallemex.fm;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The modal progress dialog of the driver's long tasks (the printer search): it shows what the
 * task reports and closes when the task ends, however it ends.
 */
class ProgressBarTest {

	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void closesWhenTheTaskFails() {
		// a port that can't be opened fails the task before it ends
		ProgressBar bar = new ProgressBar(listener -> {
			throw new IllegalStateException("COM1 in use");
		});
		bar.setVisible(true);
		assertFalse(bar.isDisplayable());
	}

	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void showsTheTaskOnTheEventThread() {
		// the task reports from its own thread; the dialog's label and bar change on the event thread
		List<String> offEventThread = new CopyOnWriteArrayList<String>();
		List<Thread> task = new CopyOnWriteArrayList<Thread>();
		RepaintManager.setCurrentManager(new RepaintManager() {
			@Override
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				if (task.contains(Thread.currentThread())) {
					offEventThread.add(c.getClass().getSimpleName());
				}
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
		ProgressBar bar = new ProgressBar(listener -> {
			task.add(Thread.currentThread());
			listener.progressChanged("Searching COM1", 0, 2, 1);
			listener.progressEnded();
		});
		bar.setVisible(true);
		RepaintManager.setCurrentManager(null);
		assertTrue(offEventThread.isEmpty(), offEventThread.toString());
	}
}
