/*
 * Holds an ordered list of KeyboardSection objects that can be appended or inserted at a position,
 * and reads them back by index or count.
 */
package sk.tallemex.pos.keyboard.setup;

import java.util.ArrayList;
import java.util.List;

public class KeyboardLayer {

    private List<KeyboardSection> sections = new ArrayList<KeyboardSection>();

    public int getSectionsCount() {
        return sections.size();
    }

    public KeyboardSection getSection(int index) {
        return sections.get(index);
    }

    public void addSection(KeyboardSection section) {
        // Using the current size as the index appends at the end, so sections keep the order they
        // were added in.
        addSection(sections.size(), section);
    }

    public void addSection(int index, KeyboardSection section) {
        sections.add(index, section);
    }

}
