/*
 * Shows a dialog for running SQL typed by the user. The top of a vertical split holds the query
 * text and a Run button, and the bottom holds tabs for status text and a result table. Run passes
 * the query text to SqlManagerController.executeQuery. The controller then reports back through
 * setStatus, addStatus, setModel and setQueryResultEnabled. The controller is stored before
 * initComponents, and the constructors do not check it for null.
 */
package sk.tallemex.pos.setup.view;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import localization.Localization;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import sk.tallemex.pos.setup.controller.SqlManagerController;

public class SqlManagerDetail extends JDialog {

	private JButton jButton1;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JScrollPane jScrollPane3;
	private JSplitPane jSplitPane1;
	private JTabbedPane jTabbedPane1;
	private JTable tableResult;
	private JTextArea txtQuery;
	private JTextArea txtStatus;

	private SqlManagerController controller;
	
	public SqlManagerDetail(Frame parent, boolean modal, SqlManagerController controller) {
		super(parent, modal);
		this.controller = controller;
		initComponents();
	}

	public SqlManagerDetail(Dialog parent, boolean modal, SqlManagerController controller) {
		super(parent, modal);
		this.controller = controller;
		initComponents();
	}

	
	private void initComponents() {

		jSplitPane1 = new JSplitPane();
		jTabbedPane1 = new JTabbedPane();
		jPanel3 = new JPanel();
		jScrollPane3 = new JScrollPane();
		txtStatus = new JTextArea();
		jPanel2 = new JPanel();
		jScrollPane2 = new JScrollPane();
		tableResult = new JTable();
		jPanel1 = new JPanel();
		jScrollPane1 = new JScrollPane();
		txtQuery = new JTextArea();
		jButton1 = new JButton();

		// Closing the dialog disposes it instead of hiding it, so a fresh instance is needed to
		// show it again.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(Localization.getString("dialog.setup.sql_manager.title")); 

		// Puts the divider 160 pixels from the top, giving the query area the upper part of the
		// split.
		jSplitPane1.setDividerLocation(160);
		jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);

		jPanel3.setLayout(new BorderLayout());

		txtStatus.setColumns(20);
		txtStatus.setEditable(false);
		txtStatus.setRows(5);
		jScrollPane3.setViewportView(txtStatus);

		jPanel3.add(jScrollPane3, BorderLayout.CENTER);

		jTabbedPane1.addTab(Localization.getString("dialog.setup.sql_manager.status"), jPanel3); 

		jPanel2.setLayout(new BorderLayout());

		// Starts with a placeholder model of four rows and no columns, so the result table shows
		// nothing until the controller supplies a model through setModel.
		tableResult.setModel(new DefaultTableModel(
			new Object [][] {
				{},
				{},
				{},
				{}
			},
			new String [] {

			}
		));
		// With auto-resize off, wide results keep their column widths and scroll horizontally
		// instead of being squeezed to the viewport.
		tableResult.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jScrollPane2.setViewportView(tableResult);

		jPanel2.add(jScrollPane2, BorderLayout.CENTER);

		jTabbedPane1.addTab(Localization.getString("dialog.setup.sql_manager.data"), jPanel2); 

		jSplitPane1.setBottomComponent(jTabbedPane1);

		txtQuery.setColumns(20);
		txtQuery.setRows(5);
		jScrollPane1.setViewportView(txtQuery);

		jButton1.setText(Localization.getString("general.run"));
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// The query area keeps a fixed preferred width of 448, and the Run button beside it
		// absorbs any extra width, starting at 124.
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
			.add(jPanel1Layout.createSequentialGroup()
				.add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 448, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jButton1, GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
				.addContainerGap())
		);
		// The query area stretches to the panel height, while the button sits at the top with a
		// stretchable gap of at least 125 below it.
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
			.add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 159, Short.MAX_VALUE)
			.add(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.add(jButton1)
				.addContainerGap(125, Short.MAX_VALUE))
		);

		jSplitPane1.setTopComponent(jPanel1);

		getContentPane().add(jSplitPane1, BorderLayout.CENTER);

		pack();
	}

	private void jButton1ActionPerformed(ActionEvent evt) {
		controller.executeQuery(txtQuery.getText());
	}

	public static void main(String args[]) {

		// Builds the dialog on the event dispatch thread in an unowned JFrame with a null
		// controller, and ends the JVM when the window is closed.
		EventQueue.invokeLater(new Runnable() {

			public void run() {
				SqlManagerDetail dialog = new SqlManagerDetail(new JFrame(), true, null);
				dialog.addWindowListener(new WindowAdapter() {

					@Override
					public void windowClosing(
							WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}

	public void setStatus(String status) {
		txtStatus.setText(status);
	}

	public void addStatus(String status) {
		// The newline is written before the text, so each call adds one line; if the area is
		// empty, the first line stays blank.
		txtStatus.append("\n");
		txtStatus.append(status);
	}
	
	public void setModel(TableModel model) {
		// Replaces the whole model, including its columns, so the table takes on whatever shape
		// the controller's result has.
		tableResult.setModel(model);
	}

	public void setQueryResultEnabled(boolean b) {
		tableResult.setEnabled(b);
	}

}
