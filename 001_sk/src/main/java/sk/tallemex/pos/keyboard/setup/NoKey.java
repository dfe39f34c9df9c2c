package sk.tallemex.pos.keyboard.setup;

/**
 * Empty cell of a keyboard section: a key without a function that only takes up its span.
 * ActionKey and AlphaKey build on it.
 */
public class NoKey implements Cloneable {

    protected int colSpan = 1;
    protected int rowSpan = 1;

    public int getColSpan() {
        return colSpan;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    @Override
    public NoKey clone() {
        NoKey newKey = new NoKey();
        newKey.colSpan = this.colSpan;
        newKey.rowSpan = this.rowSpan;
        return newKey;
    }
}
