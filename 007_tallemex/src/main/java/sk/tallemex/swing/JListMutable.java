/*
 * Edits list entries in place. A mouse press on an entry that the MutableListModel reports as
 * editable asks the ListCellEditor for a component, lays it over that entry's cell and forwards
 * the press to it. The list listens to the editor: a stop writes the editor's value back through
 * the model's setValueAt, and a cancel just drops the component. Only one entry is edited at a
 * time.
 */
package sk.tallemex.swing;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * List whose entries are edited in place by a ListCellEditor, like the cells of a JTable: a mouse
 * press on an editable entry puts the editor's component over it and hands the press on to it.
 */
public class JListMutable extends JList implements CellEditorListener {

	private static final long serialVersionUID = 1L;

	private ListCellEditor editor;
	private Component editorComp;
	private int editingIndex = -1;

	public JListMutable(MutableListModel model) {
		super(model);
		// With no layout manager, the editor component added as a child keeps the cell bounds that
		// editCellAt gives it.
		setLayout(null);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int index = locationToIndex(e.getPoint());
				// locationToIndex returns the nearest entry even for a press below the last one,
				// so the press must also lie inside that entry's cell.
				if (index < 0 || !getCellBounds(index, index).contains(e.getPoint()))
					return;
				setSelectedIndex(index);
				if (editCellAt(index)) {
					Point p = SwingUtilities.convertPoint(JListMutable.this, e.getPoint(), editorComp);
					Component c = SwingUtilities.getDeepestComponentAt(editorComp, p.x, p.y);
					if (c != null)
						c.dispatchEvent(SwingUtilities.convertMouseEvent(JListMutable.this, e, c));
				}
			}
		});
	}

	public void setListCellEditor(ListCellEditor editor) {
		this.editor = editor;
	}

	public boolean isEditing() {
		return editorComp != null;
	}

	public boolean editCellAt(int index) {
		if (editor == null || !((MutableListModel) getModel()).isCellEditable(index))
			return false;
		// A running edit must stop first; if the editor refuses to stop, the new edit does not
		// start.
		if (isEditing() && !editor.stopCellEditing())
			return false;
		editorComp = editor.getListCellEditorComponent(this, getModel().getElementAt(index),
				isSelectedIndex(index), index);
		if (editorComp == null)
			return false;
		Rectangle r = getCellBounds(index, index);
		editorComp.setBounds(r);
		add(editorComp);
		editorComp.validate();
		editingIndex = index;
		editor.addCellEditorListener(this);
		return true;
	}

	public void removeEditor() {
		if (editor != null)
			editor.removeCellEditorListener(this);
		if (editorComp != null) {
			remove(editorComp);
			editorComp = null;
			repaint();
		}
		editingIndex = -1;
	}

	public void editingStopped(ChangeEvent e) {
		// The index and value are read before removeEditor resets editingIndex to -1; the size
		// check skips the write if the list has shrunk in the meantime.
		int index = editingIndex;
		Object value = editor.getCellEditorValue();
		removeEditor();
		if (index >= 0 && index < getModel().getSize())
			((MutableListModel) getModel()).setValueAt(value, index);
	}

	public void editingCanceled(ChangeEvent e) {
		removeEditor();
	}
}
