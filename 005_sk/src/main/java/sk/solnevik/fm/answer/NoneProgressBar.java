/*
 * Implements both listener callbacks as empty bodies, so every update is dropped.
 */
package sk.solnevik.fm.answer;

public class NoneProgressBar implements StateListener {

    @Override
    public void progressChanged(double relativePosition) {
    }

    @Override
    public void message(String message) {
    }

}
