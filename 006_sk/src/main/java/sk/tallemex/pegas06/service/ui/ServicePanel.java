/*
 * Gathers eleven service panels, each built on the same ServiceController, as the tabs of one
 * tabbed pane. It forwards refreshData, enableFields and installFm to every one of them in a fixed
 * order. It keeps no state beyond the controller and the panel references.
 */
package sk.tallemex.pegas06.service.ui;

import javax.swing.JTabbedPane;

import sk.tallemex.pegas06.service.ProgressBarTaskListener;
import sk.tallemex.pegas06.service.ServiceBean;
import sk.tallemex.pegas06.service.ServiceController;
import sk.tallemex.pegas06.service.old.Localization;

/**
 * Panel for manipulation of data in Firmware
 * 
 */
public class ServicePanel extends JTabbedPane {

	/**
	 * Controler for Service
	 */
	private ServiceController controller;
	/**
	 * One field per tab; initComponents assigns all of them, and the three forwarding methods use
	 * them.
	 */
	private ServiceSetting serviceSetting;
	private ServiceS70 serviceS70;
	private ServiceLogo serviceLogo;
	private ServiceReport serviceReport;
	private ServiceTest serviceTest;
	private ServiceJournal serviceJournal;
	private ServiceFiscalMemory serviceFiscalMemory;
	private ServiceBinFiscalMemory serviceFiscalMemoryBin;
	private ServiceBinJournal serviceJournalBin;
	private ServiceAutomat serviceAutomat;
	private ServiceHWTest serviceHWTest;

	public ServicePanel(ServiceController newController) {
		controller = newController;
		initComponents();
	}

	/**
	 * Creates UI components.
	 */
	private void initComponents() {

		// Panels are constructed first and added as tabs afterwards, so tab order comes from the
		// addTab calls, not from this construction order.
		serviceSetting = new ServiceSetting(controller);
		serviceS70 = new ServiceS70(controller);
		serviceLogo = new ServiceLogo(controller);
		serviceReport = new ServiceReport(controller);
		serviceTest = new ServiceTest(controller);
		serviceJournal = new ServiceJournal(controller);
		serviceJournalBin = new ServiceBinJournal(controller);
		// Must be built before serviceFiscalMemory, which takes it as a constructor argument;
		// constructing it later would hand that panel null.
		serviceFiscalMemoryBin = new ServiceBinFiscalMemory(controller);
		serviceFiscalMemory = new ServiceFiscalMemory(controller, serviceFiscalMemoryBin);
		serviceAutomat = new ServiceAutomat(controller);
		serviceHWTest = new ServiceHWTest(controller);

		// general panels
		addTab(Localization.getString("service.panel.settings"), serviceSetting);
		addTab(Localization.getString("service.panel.s70"), serviceS70);
		addTab(Localization.getString("service.panel.logo"), serviceLogo);
		addTab(Localization.getString("service.panel.reports"), serviceReport);
		addTab(Localization.getString("service.panel.test"), serviceTest);

		// journal panel
		addTab(Localization.getString("service.panel.journal"),
				serviceJournal);
		// fm panel
		addTab(Localization.getString("service.panel.fiscal_memory"),
				serviceFiscalMemory);

		// binary panels
		addTab(Localization.getString("service.panel.bin_fiscal_memory"), serviceFiscalMemoryBin);
		// Tab order differs from construction order: binary fiscal memory is tab 7 and binary
		// journal is tab 8, while settings is tab 0 and hardware test is tab 10.
		addTab(Localization.getString("service.panel.bin_journal"), serviceJournalBin);
		addTab(Localization.getString("service.panel.automat"), serviceAutomat);
		// Test panel
		addTab(Localization.getString("service.panel.hw_test"), serviceHWTest);
	}

	/**
	 * Reset all data in UI components with proper data from Java.
	 */
	public void refreshData() {
		// Each child clears and reloads its own components; ServiceHWTest, for instance, empties
		// its text and status labels and refills its option lists.
		serviceSetting.refreshData();
		
		serviceS70.refreshData();
		serviceLogo.refreshData();
		serviceReport.refreshData();
		serviceTest.refreshData();
		serviceJournal.refreshData();
		serviceJournalBin.refreshData();
		serviceFiscalMemory.refreshData();
		serviceFiscalMemoryBin.refreshData();
		serviceAutomat.refreshData();
		serviceHWTest.refreshData();

	}

	/**
	 * Enables/Disables all UI components to value which correspond with
	 * application state.
	 */
	public void enableFields() {

		// Each child decides its own enabled state; ServiceHWTest, for example, enables its
		// controls only for a connected admin session.
		serviceSetting.enableFields();
		serviceS70.enableFields();
		serviceLogo.enableFields();
		serviceReport.enableFields();
		serviceTest.enableFields();
		serviceJournal.enableFields();
		serviceJournalBin.enableFields();
		serviceFiscalMemory.enableFields();
		serviceFiscalMemoryBin.enableFields();
		serviceAutomat.enableFields();
		serviceHWTest.enableFields();
	}

	/**
	 * Does all actions for firmware installation.
	 */
	public void installFm(ServiceBean bean, ProgressBarTaskListener monitor) {

		// The same bean and monitor go to every child in turn; the hardware test tab's installFm
		// has an empty body, so the last call does nothing.
		serviceSetting.installFm(bean, monitor);
		serviceS70.installFm(bean, monitor);
		serviceLogo.installFm(bean, monitor);
		serviceReport.installFm(bean, monitor);
		serviceTest.installFm(bean, monitor);
		serviceJournal.installFm(bean, monitor);
		serviceJournalBin.installFm(bean, monitor);
		serviceFiscalMemory.installFm(bean, monitor);
		serviceFiscalMemoryBin.installFm(bean, monitor);
		serviceAutomat.installFm(bean, monitor);
		serviceHWTest.installFm(bean, monitor);
	}

}
