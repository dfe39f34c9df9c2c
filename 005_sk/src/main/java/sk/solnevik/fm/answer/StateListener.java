/*
 * Callback contract for reporting a relative progress value and text messages.
 */
package sk.solnevik.fm.answer;

public interface StateListener {

	public void progressChanged(double relativePosition);

	public void message(String message);
}
