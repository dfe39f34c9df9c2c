/*
 * Controller contract: init receives an old state, and state handles a key code and returns a
 * boolean.
 */
package sk.tallemex.pos.action;

public interface ActionController {

    public void init(int oldState);

    public boolean state(int keyCode, Object oKeyCode, Object param1);

}
