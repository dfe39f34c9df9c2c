/*
 * Checked exception type with no fields or constructors of its own.
 */
package sk.tallemex.fm.sw.cz;

public class PrinterException extends Exception {

}
