/*
 * Modal dialog for entering four cash-in amounts, one per payment type (16, 1, 2, 3), each in a
 * two-decimal field beside its localized label. Callers may preset amounts with the setters, show
 * the dialog, then check isSubmitted and read the getters. Each getter turns its field's value
 * into a sk.tallemex.math.Number.
 */
package sk.solnevik.fm.pegas06.view;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.pegas06.service.old.Localization;
import sk.tallemex.utils.WindowUtils;

public class DrawInDialog extends JDialog {

  /**
   * Creates a new instance of DrawInDialog
   */
  public DrawInDialog () {
    // will create a modal dialog
    this.setModal( true );
    // Only this ownerless constructor centres the window.
    this.setSize( 200, 200 );
    WindowUtils.centerWindow( this );
    this.initComponents();
  }

  /**
   * Creates a new instance of DrawInDialog
   */
  public DrawInDialog ( Dialog owner ) {
    super( owner, true );
    this.setSize( 200, 200 );
    this.initComponents();
  }

  /**
   * Creates a new instance of DrawInDialog
   *
   * @param owner
   *    Frame, which is an owner of this dialog
   */
  public DrawInDialog ( Frame owner ) {
    super( owner, true );
    this.setSize( 200, 200 );
    this.initComponents();
  }

  protected void initComponents () {
    this.setDefaultCloseOperation( DISPOSE_ON_CLOSE );
    this.setTitle( Localization.getString( "server.ui.cashin.title" ) );

    // One format instance serves all four fields: two fixed decimals and no grouping, so 1500
    // shows as 1500.00, with the decimal separator taken from the locale.
    NumberFormat f = NumberFormat.getNumberInstance();
    f.setMaximumFractionDigits( 2 );
    f.setMinimumFractionDigits( 2 );
    f.setGroupingUsed( false );

    txtPayment16 = new JFormattedTextField( f );
    txtPayment1 = new JFormattedTextField( f );
    txtPayment2 = new JFormattedTextField( f );
    txtPayment3 = new JFormattedTextField( f );

    // Four label and field rows, a growing filler row, then the button row. The third column only
    // takes up spare width.
    this.setLayout( new MigLayout( "", "[pref!][pref!][grow,fill]", "[pref!][pref!][pref!][pref!][grow,fill][pref!]" ) );

    this.add( lblPayment16 );
    this.txtPayment16.setHorizontalAlignment( JTextField.RIGHT );
    this.add( txtPayment16, "width 100:100:100, wrap" );

    this.add( lblPayment1 );
    this.txtPayment1.setHorizontalAlignment( JTextField.RIGHT );
    this.add( txtPayment1, "width 100:100:100, wrap" );

    this.add( lblPayment2 );
    this.txtPayment2.setHorizontalAlignment( JTextField.RIGHT );
    this.add( txtPayment2, "width 100:100:100, wrap" );

    this.add( lblPayment3 );
    this.txtPayment3.setHorizontalAlignment( JTextField.RIGHT );
    this.add( txtPayment3, "width 100:100:100, wrap" );

    this.add( new JPanel(), "wrap" );

    this.btnCashIn = new JButton( new AbstractAction( Localization.getString( "server.ui.cashin.cashin" ) ) {

      // This is the only path that sets submitted. Closing the window disposes the dialog with the
      // flag unchanged.
      public void actionPerformed ( ActionEvent e ) {
        submitted = true;
        setVisible( false );
      }
    } );
    // Spans the label and field columns.
    this.add( this.btnCashIn, "span 2, grow" );
  }

  public boolean isSubmitted () {
    return submitted;
  }

  /**
   * Lets a caller reset the flag before reusing the dialog.
   */
  public void setSubmitted ( boolean submitted ) {
    this.submitted = submitted;
  }

  public void setPayment16 ( Number amount ) {
    this.txtPayment16.setValue( amount );
  }

  public void setPayment1 ( Number amount ) {
    this.txtPayment1.setValue( amount );
  }

  public void setPayment2 ( Number amount ) {
    this.txtPayment2.setValue( amount );
  }

  public void setPayment3 ( Number amount ) {
    this.txtPayment3.setValue( amount );
  }

  /**
   * Builds the Number from the string form of the field's value. An empty field has a null value;
   * the resulting exception is caught and ZERO is returned, so blank and zero read the same. The
   * other three getters follow the same pattern.
   */
  public sk.tallemex.math.Number getPayment16 () {
    try {
      return new sk.tallemex.math.Number( ( (Number) this.txtPayment16.getValue() ).toString() );
    } catch ( Exception e ) {
      return sk.tallemex.math.Number.ZERO;
    }
  }

  public sk.tallemex.math.Number getPayment1 () {
    try {
      return new sk.tallemex.math.Number( ( (Number) this.txtPayment1.getValue() ).toString() );
    } catch ( Exception e ) {
      return sk.tallemex.math.Number.ZERO;
    }
  }

  public sk.tallemex.math.Number getPayment2 () {
    try {
      return new sk.tallemex.math.Number( ( (Number) this.txtPayment2.getValue() ).toString() );
    } catch ( Exception e ) {
      return sk.tallemex.math.Number.ZERO;
    }
  }

  public sk.tallemex.math.Number getPayment3 () {
    try {
      return new sk.tallemex.math.Number( ( (Number) this.txtPayment3.getValue() ).toString() );
    } catch ( Exception e ) {
      return sk.tallemex.math.Number.ZERO;
    }
  }

  private boolean submitted = false;

  /**
   * Field initialisers run before the constructor body, so these labels exist when initComponents
   * adds them.
   */
  private JLabel lblPayment16 = new JLabel( Localization.getString( "server.ui.cashin.payment16" ) );
  private JLabel lblPayment1 = new JLabel( Localization.getString( "server.ui.cashin.payment1" ) );
  private JLabel lblPayment2 = new JLabel( Localization.getString( "server.ui.cashin.payment2" ) );
  private JLabel lblPayment3 = new JLabel( Localization.getString( "server.ui.cashin.payment3" ) );

  private JFormattedTextField txtPayment16;
  private JFormattedTextField txtPayment1;
  private JFormattedTextField txtPayment2;
  private JFormattedTextField txtPayment3;

  private JButton btnCashIn;

}
