/*
 * Modal dialog that collects an amount plus a source and a target payment type for a payment
 * change. Callers preset values with setPayment, setPaymentFrom and setPaymentTo and show the
 * dialog. After it is hidden they check isSubmitted, then read getPayment and the two type codes.
 * Both combo boxes list the types in the order 16, 1, 2, 3, and the setters and getters translate
 * between those codes and combo indexes.
 */
package sk.solnevik.fm.pegas06.view;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.pegas06.service.old.Localization;
import sk.tallemex.utils.WindowUtils;

public class ChangePaymentDialog extends JDialog {

  /**
   * Dialog size in pixels, applied by every constructor.
   */
  private static final int WIDTH = 350;
  private static final int HEIGHT = 120;

  /**
   * Creates a new instance of ChangePaymentDialog
   */
  public ChangePaymentDialog () {
    // will create a modal dialog
    this.setModal( true );
    this.setSize( WIDTH, HEIGHT );
    // Only this ownerless constructor centres the window; the owner constructors keep the default
    // position.
    WindowUtils.centerWindow( this );
    this.initComponents();
  }

  /**
   * Creates a new instance of ChangePaymentDialog
   */
  public ChangePaymentDialog ( Dialog owner ) {
    super( owner, true );
    this.setSize( WIDTH, HEIGHT );
    this.initComponents();
  }

  /**
   * Creates a new instance of ChangePaymentDialog
   *
   * @param owner
   *    Frame, which is an owner of this dialog
   */
  public ChangePaymentDialog ( Frame owner ) {
    super( owner, true );
    this.setSize( WIDTH, HEIGHT );
    this.initComponents();
  }

  protected void initComponents () {
    this.setDefaultCloseOperation( DISPOSE_ON_CLOSE );
    this.setTitle( Localization.getString( "server.ui.changepayment.title" ) );

    // Two fixed decimals and no grouping: 1234.5 shows as 1234.50, with the locale's decimal
    // separator.
    NumberFormat f = NumberFormat.getNumberInstance();
    f.setMaximumFractionDigits( 2 );
    f.setMinimumFractionDigits( 2 );
    f.setGroupingUsed( false );

    txtPayment = new JFormattedTextField( f );

    // Five columns hold the amount, source, arrow and target. The middle row grows so the button
    // row stays at the bottom.
    this.setLayout( new MigLayout( "", "[pref!][pref!][pref!][pref!][grow,fill]",
        "[pref!][grow,fill][pref!]" ) );

    this.txtPayment.setHorizontalAlignment( JTextField.RIGHT );
    this.add( txtPayment, "width 100:100:100" );
    // The combos and the label are field initialisers, which run before the constructor body, so
    // they already exist here; txtPayment is created just above.
    this.add( this.comboPaymentFrom );
    this.add( this.lbl );
    this.add( this.comboPaymentTo, "wrap" );

    this.add( new JPanel(), "wrap" );

    this.btnChangePayment = new JButton( new AbstractAction(
        Localization.getString( "server.ui.changepayment.changepayment" ) ) {

      // This is the only path that sets submitted. Closing the window disposes the dialog with the
      // flag unchanged.
      public void actionPerformed ( ActionEvent e ) {
        submitted = true;
        setVisible( false );
      }
    } );
    this.add( this.btnChangePayment, "span 2, grow" );
  }

  public boolean isSubmitted () {
    return submitted;

  }

  /**
   * Lets a caller clear the flag before showing the same dialog again.
   */
  public void setSubmitted ( boolean submitted ) {
    this.submitted = submitted;
  }

  public void setPayment ( Number amount ) {
    this.txtPayment.setValue( amount );
  }

  /**
   * Any failure returns Number.ZERO, for example an empty field whose value is null, so a blank
   * entry reads the same as zero.
   */
  public sk.tallemex.math.Number getPayment () {
    try {
      sk.tallemex.math.Number n = new sk.tallemex.math.Number( ( (Number) this.txtPayment
          .getValue() ).toString() );
      return n;
    } catch ( Exception e ) {
      return sk.tallemex.math.Number.ZERO;
    }
  }

  public void setPaymentFrom ( int payment ) {
    // Codes other than 16, 1, 2 and 3 leave the current selection unchanged.
    switch ( payment ) {
      case 16:
        this.comboPaymentFrom.setSelectedIndex( 0 );
        break;
      case 1:
        this.comboPaymentFrom.setSelectedIndex( 1 );
        break;
      case 2:
        this.comboPaymentFrom.setSelectedIndex( 2 );
        break;
      case 3:
        this.comboPaymentFrom.setSelectedIndex( 3 );
        break;
    }
  }

  /**
   * Returns the payment type selected in the combo box.
   *
   * @return payment type
   */
  public int getPaymentFrom () {
    int index = this.comboPaymentFrom.getSelectedIndex();
    // Other indexes pass through as they are, so with no selection this returns -1.
    switch ( index ) {
      case 0:
        return 16;
      case 1:
        return 1;
      case 2:
        return 2;
      case 3:
        return 3;
      default:
        return index;
    }
  }

  /**
   * Same mapping as setPaymentFrom; unknown codes leave the selection unchanged.
   */
  public void setPaymentTo ( int payment ) {
    switch ( payment ) {
      case 16:
        this.comboPaymentTo.setSelectedIndex( 0 );
        break;
      case 1:
        this.comboPaymentTo.setSelectedIndex( 1 );
        break;
      case 2:
        this.comboPaymentTo.setSelectedIndex( 2 );
        break;
      case 3:
        this.comboPaymentTo.setSelectedIndex( 3 );
        break;
    }
  }

  /**
   * Returns the payment type selected in the combo box.
   *
   * @return payment type
   */
  public int getPaymentTo () {
    // Same mapping as getPaymentFrom; with no selection this returns -1.
    int index = this.comboPaymentTo.getSelectedIndex();
    switch ( index ) {
      case 0:
        return 16;
      case 1:
        return 1;
      case 2:
        return 2;
      case 3:
        return 3;
      default:
        return index;
    }
  }

  private boolean submitted = false;

  private JComboBox comboPaymentFrom = new JComboBox( new String[]{
      Localization.getString( "server.ui.cashin.payment16" ),
      Localization.getString( "server.ui.cashin.payment1" ),
      Localization.getString( "server.ui.cashin.payment2" ),
      Localization.getString( "server.ui.cashin.payment3" )
  } );
  private JComboBox comboPaymentTo = new JComboBox( new String[]{
      Localization.getString( "server.ui.cashin.payment16" ),
      Localization.getString( "server.ui.cashin.payment1" ),
      Localization.getString( "server.ui.cashin.payment2" ),
      Localization.getString( "server.ui.cashin.payment3" )
  } );
  private JFormattedTextField txtPayment;
  private JLabel lbl = new JLabel( ">>" );
  private JButton btnChangePayment;

}
