package sk.tallemex.fm;

import static org.junit.jupiter.api.Assertions.assertFalse;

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
}
