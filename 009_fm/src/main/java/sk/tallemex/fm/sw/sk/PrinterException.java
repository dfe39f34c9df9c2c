/*
 * A checked exception type that declares no members of its own.
 */
package sk.tallemex.fm.sw.sk;

public class PrinterException extends Exception {

}
