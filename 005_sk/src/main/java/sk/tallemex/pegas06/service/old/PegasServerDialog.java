/*
 * Modal dialog for editing the settings of a ServerBean. Text fields, spinners, the checkbox and
 * the Run button's enabled state are tied to the bean through Beans Binding expressions of the
 * form "${setupBean.x}", evaluated against this dialog. A bean must therefore be supplied through
 * setSetupBean, whose property-change event makes the bindings pick it up. Save and Run copy the
 * spinner values into the bean before calling its save() or run(), and Run closes the dialog only
 * when run() reports success. The "..." buttons pick a directory with a file chooser and write it
 * to both the bean and the field.
 */
package sk.tallemex.pegas06.service.old;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.beansbinding.Property;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class PegasServerDialog extends JDialog {

	/**
	 * Bean that every binding and button handler works on. It is null until setSetupBean is
	 * called, and the handlers dereference it, so it must be set before any button is used.
	 */
	private ServerBean setupBean;
	
	private JButton btnClose;
	private JButton btnCommandDirectory;
	private JButton btnResultDirectory;
	private JButton btnRun;
	private JButton btnSave;
	private JCheckBox chkRunAtStartup;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JSeparator jSeparator1;
	private JSpinner spinRepeatWhenError;
	private JSpinner spinScanPeriod;
	private JTextField txtCommandDirectory;
	private JTextField txtFileExtension;
	private JTextField txtResultDirectory;
	/**
	 * Collects all bindings so they are activated together by bind() at the end of initComponents.
	 */
	private BindingGroup bindingGroup;
	
	/** Creates new form PegasServerDialog */
	public PegasServerDialog(Frame parent, boolean modal) {
		// The modal flag makes setVisible(true) block its caller until the dialog is disposed.
		super(parent, modal);
		initComponents();
	}

	/**
	 * Builds the components, registers READ_WRITE bindings and listeners, lays everything out,
	 * then binds and packs. The bindings are created while setupBean is still null and resolve
	 * once a bean is set.
	 */
	private void initComponents() {

		bindingGroup = new BindingGroup();

		jLabel1 = new JLabel();
		txtCommandDirectory = new JTextField();
		btnCommandDirectory = new JButton();
		jLabel2 = new JLabel();
		txtResultDirectory = new JTextField();
		btnResultDirectory = new JButton();
		jLabel3 = new JLabel();
		txtFileExtension = new JTextField();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		spinRepeatWhenError = new JSpinner();
		spinScanPeriod = new JSpinner();
		jSeparator1 = new JSeparator();
		btnSave = new JButton();
		btnRun = new JButton();
		chkRunAtStartup = new JCheckBox();
		btnClose = new JButton();

		// Closing through the window frame disposes the dialog, which also releases a caller
		// blocked in setVisible.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Pegas06 Server");
		jLabel1.setText("Adresár s príkazmi");

		// The binding source is the dialog itself, not the bean, so the path runs through the
		// setupBean property and follows any replacement of the bean.
		Binding binding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, this,
				(Property) ELProperty.create("${setupBean.commandDir}"),
				txtCommandDirectory, BeanProperty
						.create("text"));
		bindingGroup.addBinding(binding);

		btnCommandDirectory.setText("...");
		btnCommandDirectory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnCommandDirectoryActionPerformed(evt);
			}
		});

		jLabel2.setText("Adresár pre výsledky");

		binding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, this,
				(Property) ELProperty.create("${setupBean.resultDir}"),
				txtResultDirectory, BeanProperty
						.create("text"));
		bindingGroup.addBinding(binding);

		btnResultDirectory.setText("...");
		btnResultDirectory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnResultDirectoryActionPerformed(evt);
			}
		});

		jLabel3.setText("Koncovka príkazových súborov");

		binding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, this,
				(Property) ELProperty.create("${setupBean.commandExtension}"),
				txtFileExtension, BeanProperty
						.create("text"));
		bindingGroup.addBinding(binding);

		jLabel4.setText("Kontrolovať každých [ms]");

		jLabel5.setText("Koľko krát opakovať pri chybe");

		spinRepeatWhenError.setFont(new Font("Courier", 0, 12));
		// Model starts at 0 with minimum 0, no maximum and step 1. Its values are Integer objects,
		// which the casts in the button handlers rely on.
		spinRepeatWhenError.setModel(new SpinnerNumberModel(
				new Integer(0), new Integer(0), null, new Integer(1)));

		binding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, this,
				(Property) ELProperty.create("${setupBean.repeatError}"),
				spinRepeatWhenError, BeanProperty
						.create("value"));
		bindingGroup.addBinding(binding);

		spinScanPeriod.setFont(new Font("Courier", 0, 12));
		// Same model, starting at 0 with minimum 0, no maximum and step 1, for the scan period in
		// milliseconds.
		spinScanPeriod.setModel(new SpinnerNumberModel(new Integer(
				0), new Integer(0), null, new Integer(1)));

		binding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, this,
				(Property) ELProperty.create("${setupBean.scanPeriod}"),
				spinScanPeriod, BeanProperty
						.create("value"));
		bindingGroup.addBinding(binding);

		btnSave.setText("Ulož");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnSaveActionPerformed(evt);
			}
		});

		btnRun.setText("Ulož a Spusti");

		// The button's enabled state follows the bean's runnable property, which is true only when
		// the service bean's isFmKnown() is true; clicking does not change it.
		binding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, this,
				(Property) ELProperty.create("${setupBean.runnable}"), btnRun,
				BeanProperty.create("enabled"));
		bindingGroup.addBinding(binding);

		btnRun.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnRunActionPerformed(evt);
			}
		});

		chkRunAtStartup.setText("Spustiť pri štarte systému");
		// Empty border and zero margin keep the checkbox from adding space around its text, so it
		// lines up with the trailing edge.
		chkRunAtStartup.setBorder(BorderFactory.createEmptyBorder(0,
				0, 0, 0));
		chkRunAtStartup.setMargin(new Insets(0, 0, 0, 0));

		binding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, this,
				(Property) ELProperty.create("${setupBean.runAtStartup}"),
				chkRunAtStartup, BeanProperty
						.create("selected"));
		bindingGroup.addBinding(binding);

		btnClose.setText("Zavri");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnCloseActionPerformed(evt);
			}
		});

		// Horizontal layout has a label column, then the two directory fields at a fixed 287
		// pixels followed by their "..." buttons. Below come the extension, scan and retry rows
		// and the checkbox at the trailing edge. The three buttons are right-aligned under a
		// separator whose preferred width of 449 sets the dialog's width.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(jSeparator1, GroupLayout.DEFAULT_SIZE, 449, Short.MAX_VALUE)
					.add(layout.createParallelGroup(GroupLayout.LEADING)
						.add(layout.createSequentialGroup()
							.add(layout.createParallelGroup(GroupLayout.TRAILING, false)
								.add(GroupLayout.LEADING, jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(GroupLayout.LEADING, jLabel1, GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE))
							.addPreferredGap(LayoutStyle.RELATED)
							.add(layout.createParallelGroup(GroupLayout.TRAILING)
								.add(layout.createSequentialGroup()
									.add(txtCommandDirectory, GroupLayout.PREFERRED_SIZE, 287, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.RELATED))
								.add(GroupLayout.LEADING, layout.createSequentialGroup()
									.add(txtResultDirectory, GroupLayout.PREFERRED_SIZE, 287, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.RELATED)))
							.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(btnCommandDirectory)
								.add(btnResultDirectory)))
						.add(layout.createParallelGroup(GroupLayout.TRAILING, false)
							.add(GroupLayout.LEADING, layout.createSequentialGroup()
								.add(jLabel5)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(spinRepeatWhenError))
							.add(GroupLayout.LEADING, layout.createSequentialGroup()
								.add(jLabel4)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(spinScanPeriod))
							.add(GroupLayout.LEADING, layout.createSequentialGroup()
								.add(jLabel3)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(txtFileExtension, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)))
						.add(GroupLayout.TRAILING, chkRunAtStartup))
					.add(GroupLayout.TRAILING, layout.createSequentialGroup()
						.add(btnSave)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(btnRun)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(btnClose)))
				.addContainerGap())
		);
		// Vertical layout stacks the rows aligned on text baselines. The one stretchable gap
		// before the checkbox absorbs any extra height, keeping the checkbox, separator and
		// buttons at the bottom.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(btnCommandDirectory)
					.add(jLabel1)
					.add(txtCommandDirectory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(btnResultDirectory)
					.add(jLabel2)
					.add(txtResultDirectory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jLabel3)
					.add(txtFileExtension, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jLabel4)
					.add(spinScanPeriod, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(jLabel5)
					.add(spinRepeatWhenError, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(chkRunAtStartup)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(btnClose)
					.add(btnRun)
					.add(btnSave))
				.addContainerGap())
		);

		// Activates every binding at once, after all of them have been added to the group.
		bindingGroup.bind();
		
		// Sizes the dialog to the layout's preferred sizes.
		pack();
	}

	/**
	 * Only disposes the dialog and saves nothing, although bound fields may already have written
	 * edits into the bean.
	 */
	private void btnCloseActionPerformed(ActionEvent evt) {
		dispose();
	}

	/**
	 * The Integer casts hold because both spinner models produce Integer values. The dialog closes
	 * only if run() succeeds; otherwise it stays open, with the settings already saved by run().
	 */
	private void btnRunActionPerformed(ActionEvent evt) {
		setupBean.setRepeatError( (Integer)spinRepeatWhenError.getValue() );
		setupBean.setScanPeriod( (Integer)spinScanPeriod.getValue() );
		if(setupBean.run()) {
			dispose();
		}
	}

	/**
	 * Pushes the current spinner values into the bean, then lets the bean store everything; the
	 * dialog stays open.
	 */
	private void btnSaveActionPerformed(ActionEvent evt) {
		setupBean.setRepeatError( (Integer)spinRepeatWhenError.getValue() );
		setupBean.setScanPeriod( (Integer)spinScanPeriod.getValue() );
		setupBean.save();
	}

	/**
	 * A cancelled chooser returns null and leaves both the bean and the field unchanged.
	 */
	private void btnResultDirectoryActionPerformed(ActionEvent evt) {
		String selectedDir = selectDirectory(txtResultDirectory.getText());
		if(selectedDir != null) {
			setupBean.setResultDir(selectedDir);
			txtResultDirectory.setText(selectedDir);
		}
	}

	/**
	 * Works the same as the result-directory button, but for the command directory.
	 */
	private void btnCommandDirectoryActionPerformed(ActionEvent evt) {
		String selectedDir = selectDirectory(txtCommandDirectory.getText());
		if(selectedDir != null) {
			setupBean.setCommandDir(selectedDir);
			txtCommandDirectory.setText(selectedDir);
		}
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		// Opens the dialog standalone on the event thread, owned by a new hidden frame. No
		// setupBean is set, so the bound fields have no source and the buttons need a bean first.
		// Closing the window ends the JVM.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				PegasServerDialog dialog = new PegasServerDialog(new JFrame(), true);
				dialog.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}
	
	/**
	 * Opens a single-selection, directories-only chooser starting at currentDir. It returns the
	 * chosen directory's absolute path, or null when the user does not approve.
	 */
	private String selectDirectory(String currentDir) {
		final JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setCurrentDirectory(new File(currentDir));

		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile().getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * Getter for property setupBean.
	 * @return Value of property setupBean.
	 */
	public ServerBean getSetupBean() {
		return this.setupBean;
	}

	/**
	 * Setter for property setupBean.
	 * @param setupBean New value of property setupBean.
	 */
	public void setSetupBean(ServerBean setupBean) {
		ServerBean oldValue =this.setupBean;
		this.setupBean = setupBean;
		// Fires the "setupBean" change that the bindings listen to, so the fields and button
		// re-read the new bean; without it they would keep the old or null source.
		firePropertyChange("setupBean", oldValue, this.setupBean);
    }

}
