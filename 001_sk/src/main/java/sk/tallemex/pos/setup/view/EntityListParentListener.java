package sk.tallemex.pos.setup.view;

/**
 * EntityListPanel calls setTitle once from its constructor, and calls closeFrame on Escape when no
 * search panel is open.
 */
public interface EntityListParentListener {

    /** Close parent frame/dialog
     */
    void closeFrame();

    /** Set the title of the Parent panel
     * @param title
     */
    void setTitle(String title);
}
