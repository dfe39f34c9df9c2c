/*
 * Runs as a Swing background worker that prints a paragon for each given bill id through the cash
 * controller, in list order, and reports percent progress. It returns 1 when every print succeeds
 * and 0 at the first failure, leaving the rest unprinted.
 */
package helper.task;

import controller.CashController;

import java.util.List;

import localization.Localization;

import org.jdesktop.swingworker.SwingWorker;

import sk.tallemex.swing.SwingWorkerListener;

public class AlternateParagons extends SwingWorker<Long, String> implements
    SwingWorkerListener {

    private List<Long>         billIds;

    private CashController      controller;

    public AlternateParagons(CashController controller, List<Long> ids) {
	billIds = ids;
	this.controller = controller;
    }

    public void setProgressValue(int value) {
	setProgress(value);
    }

    public void publishText(String text) {
	publish(text);
    }

    @Override
    protected Long doInBackground() throws Exception {
	publish(Localization.getString("report.alternate_paragon.date"));
	setProgress(0);
	int size = billIds.size();
	for (int i = 0; i < billIds.size(); i++) {
	    long billId = billIds.get(i);
	    if (!controller.printParagonFromAlternateParagon(billId)) {
		return 0L;
	    }
	    // Progress is counted before the finished item, so 4 bills give 0, 25, 50, 75 and then 100
	    // below.
	    setProgress(i * 100 / size);
	}
	setProgress(100);

	return 1L;
    }
}
