/*
 * Accepts progress and message callbacks and discards both without recording anything.
 */
package sk.solnevik.fm.answer;

public class FileProgressBar implements StateListener {

    @Override
    public void progressChanged(double relativePosition) {
    }

    @Override
    public void message(String message) {
    }

}
