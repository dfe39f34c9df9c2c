/*
 * Keyboard event carrying a discount level as the base class's first parameter, second left null.
 */
package sk.tallemex.pos.keyboard;

public class DiscountLevelEvent extends KeyboardEvent {
    public DiscountLevelEvent(Object source, int id, int discountLevel) {
        super(source, id, discountLevel, null);
    }

    public int getDiscountLevel()
    {
        return (Integer)getParam1();
    }
}
