/*
 * A checked exception that carries no message or data, so callers can tell it apart only by its
 * type.
 */
package sk.tallemex.fm.sw.austria;

public class PrinterException extends Exception
{
}
