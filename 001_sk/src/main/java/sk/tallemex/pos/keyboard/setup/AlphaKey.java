/*
 * Describes a key that holds a second action id, a second title and an alphasId on top of what it
 * inherits from ActionKey, and can copy itself field by field. Both ids start at -1 until a setter
 * assigns them, and new keys start bold.
 */
package sk.tallemex.pos.keyboard.setup;

public class AlphaKey extends ActionKey {

    protected int alphasId = -1;
    protected int secondActionId = -1;
    protected String secondTitle;

    {
        // This instance initializer runs on every construction, including the one inside clone.
        // Because clone copies bold afterwards, a key that was set to non-bold keeps that value in
        // its copy.
        bold = true;
    }

    /**
     * @return the alphasId
     */
    public int getAlphasId() {
        return alphasId;
    }

    /**
     * @param alphasId
     *            the alphasId to set
     */
    public void setAlphasId(int alphasId) {
        this.alphasId = alphasId;
    }

    /**
     * @return the secondActionId
     */
    public int getSecondActionId() {
        return secondActionId;
    }

    /**
     * @param secondActionId
     *            the secondActionId to set
     */
    public void setSecondActionId(int secondActionId) {
        this.secondActionId = secondActionId;
    }

    /**
     * @return the secondTitle
     */
    public String getSecondTitle() {
        return secondTitle;
    }

    /**
     * @param secondTitle
     *            the secondTitle to set
     */
    public void setSecondTitle(String secondTitle) {
        this.secondTitle = secondTitle;
    }

    @Override
    public AlphaKey clone() {
        // The copy is built with the no-arg constructor rather than super.clone(), so only the
        // fields assigned below carry over. References such as the title strings and the color are
        // shared between the original and the copy, not duplicated.
        AlphaKey newKey = new AlphaKey();
        newKey.actionId = this.actionId;
        newKey.bgColor = this.bgColor;
        newKey.colSpan = this.colSpan;
        newKey.rowSpan = this.rowSpan;
        newKey.title = this.title;

        newKey.secondActionId = this.secondActionId;
        newKey.secondTitle = this.secondTitle;
        newKey.alphasId = this.alphasId;
        newKey.fontSize = this.fontSize;
        newKey.bold = this.bold;
        return newKey;
    }
}
