/*
 * Wraps a setup AlphaKey and exposes its properties through getters and setters that read and
 * write that key directly. Two static tables are shared by every instance. One is a list of key
 * numbers 1 to 46. The other maps each of those numbers to a row of action id, second action id,
 * title, second title and color, which callers can use to fill a key. getName joins the key's two
 * titles into one display string.
 */
package sk.tallemex.pos.keyboard.setup.bean;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.tallemex.pos.keyboard.ui.Keyboard;

public class AlphaKey {

    /**
     * Holds the key numbers 1 to 46. getActions returns this same list instance, so a change made
     * through it is seen by every wrapper.
     */
    private static List<Integer> actions = new ArrayList<>();

    static {
        // The bound 47 is exclusive, giving 46 numbers, which matches the 46 rows put into data
        // below.
        for (int i = 1; i < 47; i++) {
            actions.add(i);
        }
    }

    /**
     * Each value is a five-element Object array: two Integer ids, two String titles and the color
     * constant. Readers must cast each element to its type.
     */
    private static Map<Integer, Object[]> data = new HashMap<>();

    static {
        // action id, second action id, title, second title, color
        int i = 1;
        data.put(i++, new Object[] { 11279, 11280, "1", "!", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11281, 11282, "2", "@", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11283, 11284, "3", "#", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11285, 11286, "4", "$", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11287, 11288, "5", "%", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11289, 11290, "6", "^", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11291, 11292, "7", "&", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11293, 11294, "8", "*", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11295, 11296, "9", "(", Keyboard.CHARACTER_COLOR });
        // The "0" row comes tenth, after "9", even though its ids are lower than those of the "1"
        // row. Row order follows the titles, not the numeric ids.
        data.put(i++, new Object[] { 11277, 11278, "0", ")", Keyboard.CHARACTER_COLOR });
        // From this row on, some rows list the larger id first, for example 11298 then 11297. The
        // first/second id pairing is fixed per row and cannot be derived from id order.
        data.put(i++, new Object[] { 11298, 11297, "-", "_", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11300, 11299, "=", "+", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11234, 11233, "q", "Q", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11246, 11245, "w", "W", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11210, 11209, "e", "E", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11236, 11235, "r", "R", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11240, 11239, "t", "T", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11250, 11249, "y", "Y", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11242, 11241, "u", "U", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11218, 11217, "i", "I", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11230, 11229, "o", "O", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11232, 11231, "p", "P", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11265, 11266, "[", "{", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11267, 11268, "]", "}", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11202, 11201, "a", "A", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11238, 11237, "s", "S", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11208, 11207, "d", "D", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11212, 11211, "f", "F", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11214, 11213, "g", "G", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11216, 11215, "h", "H", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11220, 11219, "j", "J", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11222, 11221, "k", "K", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11224, 11223, "l", "L", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11253, 11254, ";", ":", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11255, 11256, "'", "\"", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11257, 11258, "\\", "|", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11252, 11251, "z", "Z", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11248, 11247, "x", "X", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11206, 11205, "c", "C", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11244, 11243, "v", "V", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11204, 11203, "b", "B", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11228, 11227, "n", "N", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11226, 11225, "m", "M", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11259, 11260, ",", "<", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11261, 11262, ".", ">", Keyboard.CHARACTER_COLOR });
        data.put(i++, new Object[] { 11263, 11264, "/", "?", Keyboard.CHARACTER_COLOR });
    }

    /**
     * The wrapper stores a reference to the setup key. Every accessor below acts on that object,
     * so changes made through the wrapper show up in the original key.
     */
    private sk.tallemex.pos.keyboard.setup.AlphaKey key;

    public AlphaKey(sk.tallemex.pos.keyboard.setup.AlphaKey key) {
        // There is no null check. If the key is null, every accessor except getActions and getData
        // throws a NullPointerException.
        this.key = key;
    }

    /**
     * @return the actions
     */
    public List<Integer> getActions() {
        return actions;
    }

    /**
     * @return the data for the given key id
     */
    public Object[] getData(Integer keyId) {
        // Looks up one row by key number. For example, getData(13) returns {11234, 11233, "q",
        // "Q", color}, because rows 1 to 10 are the digits, 11 is "-" and 12 is "=". Any number
        // outside 1 to 46 returns null.
        return data.get(keyId);
    }

    /**
     * @return the name
     */
    public String getName() {
        // Produces "title/secondTitle", for example "q/Q". A missing title appears as the text
        // "null", because StringBuilder.append writes a null reference that way.
        StringBuilder builder = new StringBuilder();
        builder.append(key.getTitle());
        builder.append("/");
        builder.append(key.getSecondTitle());
        return builder.toString();
    }

    /**
     * @return the actionId
     */
    public int getActionId() {
        return key.getActionId();
    }

    /**
     * @return the bgColor
     */
    public Color getBgColor() {
        return key.getBgColor();
    }

    /**
     * @return the colSpan
     */
    public int getColSpan() {
        return key.getColSpan();
    }

    /**
     * @return the rowSpan
     */
    public int getRowSpan() {
        return key.getRowSpan();
    }

    /**
     * @return the secondActionId
     */
    public int getSecondActionId() {
        return key.getSecondActionId();
    }

    /**
     * @return the secondTitle
     */
    public String getSecondTitle() {
        return key.getSecondTitle();
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return key.getTitle();
    }

    /**
     * @param actionId
     *            the actionId to set
     */
    public void setActionId(int actionId) {
        // Setters pass values straight to the wrapped key without range checks, so spans or ids
        // stored here are exactly what the caller supplied.
        key.setActionId(actionId);
    }

    /**
     * @param bgColor
     *            the bgColor to set
     */
    public void setBgColor(Color bgColor) {
        key.setBgColor(bgColor);
    }

    /**
     * @param colSpan
     *            the colSpan to set
     */
    public void setColSpan(int colSpan) {
        key.setColSpan(colSpan);
    }

    /**
     * @param rowSpan
     *            the rowSpan to set
     */
    public void setRowSpan(int rowSpan) {
        key.setRowSpan(rowSpan);
    }

    /**
     * @param secondActionId
     *            the secondActionId to set
     */
    public void setSecondActionId(int secondActionId) {
        key.setSecondActionId(secondActionId);
    }

    /**
     * @param secondTitle
     *            the secondTitle to set
     */
    public void setSecondTitle(String secondTitle) {
        key.setSecondTitle(secondTitle);
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        key.setTitle(title);
    }

    /**
     * @return the alphasId
     */
    public int getAlphasId() {
        return key.getAlphasId();
    }

    /**
     * @param alphasId
     *            the alphasId to set
     */
    public void setAlphasId(int alphasId) {
        key.setAlphasId(alphasId);
    }

    /**
     * @return the fontSize
     */
    public float getFontSize() {
        return key.getFontSize();
    }

    /**
     * @return the bold
     */
    public boolean isBold() {
        return key.isBold();
    }

    /**
     * @param bold
     *            the bold to set
     */
    public void setBold(boolean bold) {
        // Passing false overrides the bold default that the wrapped key gets from its initializer.
        key.setBold(bold);
    }

    /**
     * @param fontSize
     *            the fontSize to set
     */
    public void setFontSize(float fontSize) {
        key.setFontSize(fontSize);
    }

}
