/*
 * A cell editor for JList items that supplies the component editing the item at an index.
 */
package sk.tallemex.swing;

import java.awt.Component;

import javax.swing.CellEditor;
import javax.swing.JList;

public interface ListCellEditor extends CellEditor {
	Component getListCellEditorComponent(JList list, Object value,
			boolean isSelected, int index);

}
