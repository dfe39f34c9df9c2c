/*
 * Modal form for one Currency's code, name, smallest coin and exchange rate, with each text field
 * bound READ_WRITE to a property of the currency held by the dialog. setCurrency swaps the
 * currency and fires a change so the bindings reload from it, and edits flow back into that same
 * object. OK, or F2 anywhere in the window, sets submitted and hides the dialog; Cancel asks for
 * confirmation, clears submitted and hides it. Callers set the currency before each showing and
 * read isSubmitted once the modal setVisible returns.
 */
package sk.tallemex.pos.setup.view;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import localization.Localization;

import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import sk.tallemex.binding.NumberBindingConverter;
import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.utils.MsgUtils;

public class CurrencyDetail extends JDialog
{

	/**
	 * Builds and binds all components at once; the bindings start with a null currency until
	 * setCurrency is called.
	 */
	public CurrencyDetail(Frame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();
	}

	@SuppressWarnings("unchecked")
	private void initComponents()
	{
		// Created first so that every binding below can be added to it before the single bind call
		// at the end.
		bindingGroup = new BindingGroup();

		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		txtName = new JTextField();
		btnOk = new JButton();
		// F2 is mapped on the root pane for the whole focused window, so it submits from any field
		// without the focus check that the OK button applies.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "actionF2");
		getRootPane().getActionMap().put("actionF2", new AbstractAction()
		{
                    public void actionPerformed(ActionEvent e)
                    {
                        submitted = true;
                        setVisible(false);
                    }
                });
		btnCancel = new JButton();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		txtCode = new JTextField();
		txtSmallestCoin = new JFormattedTextField();
		txtExchangeRate = new JTextField();

		// Closing through the window frame disposes the dialog without touching submitted, which
		// keeps whatever setCurrency or the last button left there.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		jLabel1.setText(Localization.getString("dialog.setup.currency_list.code"));

		jLabel2.setText(Localization.getString("dialog.setup.currency_list.name"));

		// The source is the dialog itself and the path runs through its currency property, which
		// is why setCurrency fires a currency change.
		org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${currency.currencyName}"), txtName, org.jdesktop.beansbinding.BeanProperty.create("text"));
		bindingGroup.addBinding(binding);

		btnOk.setText(Localization.getString("general.ok"));
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				btnOkActionPerformed(evt);
			}
		});

		btnCancel.setText(Localization.getString("general.cancel"));
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				btnCancelActionPerformed(evt);
			}
		});

		jLabel3.setText(Localization.getString("dialog.setup.currency_list.smallest_coin"));

		jLabel4.setText(Localization.getString("dialog.setup.currency_list.exchange_rate"));

		binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${currency.currencyCode}"), txtCode, org.jdesktop.beansbinding.BeanProperty.create("text"));
		bindingGroup.addBinding(binding);

		// Shows the smallest coin with two decimals and digit grouping in the default locale's
		// symbols; 1234.5 appears as 1,234.50 in an English locale.
		txtSmallestCoin.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));

		binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${currency.smallestCoin}"), txtSmallestCoin, org.jdesktop.beansbinding.BeanProperty.create("text"));
		// NumberBindingConverter converts in both directions between the numeric property and the
		// field text.
		binding.setConverter(new NumberBindingConverter());
		bindingGroup.addBinding(binding);

		// The exchange rate field has no display format, so its text comes from the converter
		// alone.
		binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${currency.exchangeRate}"), txtExchangeRate, org.jdesktop.beansbinding.BeanProperty.create("text"));
		binding.setConverter(new NumberBindingConverter());
		bindingGroup.addBinding(binding);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Labels share the first column, with a minimum of 66 for code and smallest coin, and the
		// fields share the second; a fixed 110 gap before the buttons and a fixed 256 gap after
		// the smallest-coin field hold those positions.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel3, GroupLayout.DEFAULT_SIZE, 66, Short.MAX_VALUE)
					.add(org.jdesktop.layout.GroupLayout.TRAILING, jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(jLabel1, GroupLayout.DEFAULT_SIZE, 66, Short.MAX_VALUE))
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(layout.createSequentialGroup()
						.add(layout.createParallelGroup(GroupLayout.LEADING)
							.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
								.add(110, 110, 110)
								.add(btnOk)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(btnCancel))
							.add(layout.createSequentialGroup()
								.addPreferredGap(LayoutStyle.RELATED)
								.add(layout.createParallelGroup(GroupLayout.LEADING)
									.add(txtCode, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
									.add(txtName, GroupLayout.DEFAULT_SIZE, 310, Short.MAX_VALUE))))
						.addContainerGap())
					.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(GroupLayout.LEADING)
							.add(layout.createSequentialGroup()
								.add(txtExchangeRate, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
								.addContainerGap())
							.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
								.add(txtSmallestCoin, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
								.add(256, 256, 256))))))
		);
		// Rows run code, name, smallest coin, exchange rate, with the OK and Cancel buttons placed
		// below the exchange-rate label.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(txtCode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jLabel1))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(txtName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jLabel2))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(txtSmallestCoin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(jLabel3))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(layout.createSequentialGroup()
						.add(jLabel4)
						.addPreferredGap(LayoutStyle.RELATED, 13, Short.MAX_VALUE)
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
							.add(btnCancel)
							.add(btnOk)))
					.add(txtExchangeRate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap())
		);

		// Activates every binding added above, so it must follow the last addBinding call.
		bindingGroup.bind();

		// Sizes the dialog to the preferred sizes of the layout.
		pack();
	}

	private void btnCancelActionPerformed(ActionEvent evt)
	{
		// Answering No keeps the dialog open and leaves submitted unchanged.
		if (MsgUtils.showYesNoDialog(Localization.getString("dialog.user_detail.data_changed_really_can_exit"), this) == JOptionPane.NO_OPTION)
		{
			return;
		}

		// Edits already written into the currency by the bindings stay there; only the flag marks
		// the dialog as cancelled.
		submitted = false;
		setVisible(false);
	}

	private void btnOkActionPerformed(ActionEvent evt)
	{
		// only accept when the OK button itself holds the focus
		if (getFocusOwner().equals(btnOk))
		{
			submitted = true;
			setVisible(false);
		}
	}

	public boolean isSubmitted()
	{
		return submitted;
	}

	/**
	 * Clears submitted first so an earlier OK doesn't carry into the next showing.
	 * firePropertyChange sends no event when old and new are equal and non-null, so passing the
	 * current currency again does not reload the fields.
	 */
	public void setCurrency(Currency currency)
	{
		Currency oldCurrency = this.currency;
		submitted = false;
		this.currency = currency;
		firePropertyChange("currency", oldCurrency, currency);
	}

	public Currency getCurrency()
	{
		return currency;
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[])
	{
		// Standalone preview that shows the dialog on a new, never-shown frame with no currency
		// set and exits the JVM when its window is closing.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				CurrencyDetail dialog = new CurrencyDetail(new JFrame(), true);
				dialog.addWindowListener(new WindowAdapter()
				{
					@Override
					public void windowClosing(WindowEvent e)
					{
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}
	// Variables declaration - do not modify
	private boolean submitted = false;
	/**
	 * Bound bean that the bindings read from and write edits into; null until setCurrency is
	 * called.
	 */
	private Currency currency;
	private JButton btnCancel;
	private JButton btnOk;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JTextField txtCode;
	private JTextField txtExchangeRate;
	private JTextField txtName;
	private JFormattedTextField txtSmallestCoin;
	/**
	 * Holds all four field bindings, which are activated together by bind.
	 */
	private BindingGroup bindingGroup;
	// End of variables declaration
}
