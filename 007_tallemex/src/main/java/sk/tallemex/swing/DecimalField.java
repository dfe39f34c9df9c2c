/*
 * A formatted text field for decimal numbers that shows values with a grouped display pattern and
 * edits them with an ungrouped pattern. It also turns the numeric-keypad decimal key into the
 * locale's decimal separator.
 */
package sk.tallemex.swing;

import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class DecimalField extends JFormattedTextField {
    private char decimalSeparator;
    private char decimalKeyChar;

    public DecimalField(Object value) {
        this(value, "#,###.####");
    }

    public DecimalField(Object value, String displayFormat){
        // A null display pattern falls back to the default; the edit pattern keeps up to four
        // fraction digits without grouping.
        this(value, (displayFormat==null? "#,###.####" : displayFormat), "#.####");
    }

    public DecimalField(Object value, String displayFormat, String editFormat) {
        super(value);
        DecimalFormatSymbols df = new DecimalFormatSymbols();
        decimalSeparator = df.getDecimalSeparator();
        NumberFormatter nfd = new NumberFormatter(new DecimalFormat(displayFormat));
        NumberFormatter nfe = new NumberFormatter(new DecimalFormat(editFormat));
        // The display formatter serves as both default and display formatter, and the edit
        // formatter is used only while the field is being edited.
        setFormatterFactory(new DefaultFormatterFactory(nfd, nfd, nfe));
    }

    /**
    * Process key event
    *
    * @param keyEvent key event
    */
    protected void processKeyEvent(KeyEvent keyEvent) {
        // Each keypad decimal press records its character; from then on every key event carrying
        // that character is rewritten to the locale separator.
        if(keyEvent.getKeyCode() == KeyEvent.VK_DECIMAL)
            decimalKeyChar = keyEvent.getKeyChar();
        if(decimalKeyChar == keyEvent.getKeyChar())
            keyEvent.setKeyChar(decimalSeparator);
        super.processKeyEvent(keyEvent);
    }
}
