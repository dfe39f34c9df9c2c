/*
 * Keyboard event carrying a hardPluNumber as the base class's first parameter, second left null.
 */
package sk.tallemex.pos.keyboard;

public class HardPluEvent extends KeyboardEvent {
    public HardPluEvent(Object source, int id, int hardPluNumber) {
        super(source, id, hardPluNumber, null);
    }

    public int getHardPluNumber()
    {
        return (Integer)getParam1();
    }
}
