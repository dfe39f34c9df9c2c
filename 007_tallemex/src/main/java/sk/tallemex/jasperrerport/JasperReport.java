package sk.tallemex.jasperrerport;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.view.JasperViewer;

import sk.tallemex.utils.WindowUtils;

/**
 * Static helpers that load a compiled report file, fill it, and then show or print it.
 */
public class JasperReport {

	/**
	 * preview report in its own window
	 * 
	 * @param templateFileName
	 *            path of compiled report
	 * @param params
	 *            report parameters
	 * @param connection
	 *            database connection, or null for an empty data source
	 * @throws Exception
	 */
	public static void generJasperReport(String templateFileName, Map params, Connection connection) throws Exception {
		generJasperReport(templateFileName, params, connection, null);
	};

	/**
	 * preview report on JDialog
	 * 
	 * @param templateFileName
	 *            path of compiled report
	 * @param params
	 *            report parameters
	 * @param connection
	 *            database connection, or null for an empty data source
	 * @param owner
	 *            owner of preview window, or null for a standalone viewer
	 * @throws Exception
	 */
	public static void generJasperReport(String templateFileName, Map params, Connection connection, JFrame owner)
			throws Exception {
		net.sf.jasperreports.engine.JasperReport jasperReport = (net.sf.jasperreports.engine.JasperReport) JRLoader
				.loadObjectFromFile(templateFileName);
		JasperPrint report;
		if (connection == null) {
			// With no connection the report is filled from an empty data source, so only
			// parameters and static content appear.
			report = JasperFillManager.fillReport(jasperReport, params, new JREmptyDataSource());
		} else {
			report = JasperFillManager.fillReport(jasperReport, params, connection);
		}

		// Passing false stops the viewer from exiting the application when it is closed.
		JasperViewer viewer = new JasperViewer(report, false);
		if (owner == null) {
			viewer.setVisible(true);
		} else {
			// The modal dialog makes setVisible block until the user closes it. The viewer frame
			// is only a source for its content pane, and it is disposed once the dialog returns.
			JDialog dialog = new JDialog(owner, true);
			// reuse the viewer's content in a modal dialog
			dialog.setContentPane(viewer.getContentPane());
			dialog.pack();
			WindowUtils.setMaximumSize(dialog);
			dialog.setVisible(true);
			viewer.dispose();
		}
	}

	/**
	 * preview report on JDialog
	 * 
	 * @param templateFileName
	 *            path of compiled report
	 * @param params
	 *            report parameters
	 * @param dataCollection
	 *            list of maps, each map is one row, or null for an empty data source
	 * @param owner
	 *            owner of preview window, or null for a standalone viewer
	 * @throws Exception
	 */
	public static void generJasperReport(String templateFileName, Map<String, Object> params, List dataCollection,
			JFrame owner) throws Exception {

		net.sf.jasperreports.engine.JasperReport jasperReport = (net.sf.jasperreports.engine.JasperReport) JRLoader
				.loadObjectFromFile(templateFileName);
		JasperPrint report;
		if (dataCollection == null) {
			report = JasperFillManager.fillReport(jasperReport, params, new JREmptyDataSource());
		} else {
			// Each list element must be a Map from report field names to values, and each one
			// becomes one row.
			report = JasperFillManager.fillReport(jasperReport, params, new JRMapCollectionDataSource(dataCollection));
		}

		JasperViewer viewer = new JasperViewer(report, false);
		if (owner == null) {
			viewer.setVisible(true);
		} else {
			JDialog dialog = new JDialog(owner, true);
			// reuse the viewer's content in a modal dialog
			dialog.setContentPane(viewer.getContentPane());
			dialog.pack();
			WindowUtils.setMaximumSize(dialog);
			dialog.setVisible(true);
			viewer.dispose();
		}
	}

	/**
	 * print report without a print dialog
	 * 
	 * @param templateFileName
	 *            path of compiled report
	 * @param params
	 *            report parameters
	 * @param connection
	 *            database connection, or null for an empty data source
	 * @param owner
	 *            not used
	 * @throws Exception
	 */
	public static void printJasperReport(String templateFileName, Map params, Connection connection, JFrame owner)
			throws Exception {
		net.sf.jasperreports.engine.JasperReport jasperReport = (net.sf.jasperreports.engine.JasperReport) JRLoader
				.loadObjectFromFile(templateFileName);
		JasperPrint report;
		if (connection == null) {
			report = JasperFillManager.fillReport(jasperReport, params, new JREmptyDataSource());
		} else {
			report = JasperFillManager.fillReport(jasperReport, params, connection);
		}

		// Passing false prints without a print dialog.
		JasperPrintManager.printReport(report, false);
	};

	/**
	 * print report without a print dialog
	 * 
	 * @param templateFileName
	 *            path of compiled report
	 * @param params
	 *            report parameters
	 * @param dataCollection
	 *            list of maps, each map is one row, or null for an empty data source
	 * @param owner
	 *            not used
	 * @throws Exception
	 */
	public static void printJasperReport(String templateFileName, Map<String, Object> params, List dataCollection,
			JFrame owner) throws Exception {

		net.sf.jasperreports.engine.JasperReport jasperReport = (net.sf.jasperreports.engine.JasperReport) JRLoader
				.loadObjectFromFile(templateFileName);
		JasperPrint report;
		if (dataCollection == null) {
			report = JasperFillManager.fillReport(jasperReport, params, new JREmptyDataSource());
		} else {
			report = JasperFillManager.fillReport(jasperReport, params, new JRMapCollectionDataSource(dataCollection));
		}

		JasperPrintManager.printReport(report, false);

	}

	/**
	 * The data source is returned as Object, so callers must cast it before handing it to
	 * JasperReports.
	 */
	public static Object convertList(List<Map> dataList) {
		return new JRMapCollectionDataSource((List) dataList);
	}
}
