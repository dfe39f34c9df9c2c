/*
 * A list model whose items can be editable and replaced by index.
 */
package sk.tallemex.swing;

import javax.swing.ListModel;

public interface MutableListModel extends ListModel {
	boolean isCellEditable(int index);
	void setValueAt(Object aValue, int index);
}
