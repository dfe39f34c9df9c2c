/*
 * A MainFrame whose bill, selection, field, focus, error-message and component-event callbacks all
 * do nothing. Code that requires a MainFrame can therefore call it without any screen state
 * changing.
 */
package sk.tallemex.pos.terminal;

import helper.WorkingBill;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.List;

import view.MainFrame;

public class NoMainFrame extends MainFrame implements ComponentListener{

	public NoMainFrame(){
		super(null,null,"");
	}
	public void billChanged(WorkingBill bill, List<Integer> selections) {    }
	public void billHeaderChanged(WorkingBill bill) {}
	public void billItemAdded(int selectedItem, boolean calculateTotal) { }
	public void billItemRefreshed(int selectedItem, boolean calculateTotal) {    }
	public void billItemRemoved(int removedItem) {    }
	public void clearSelection() {    }
	/**
	 * Callers reading any field always receive null and must cope with a missing value.
	 */
	public String getField(int id) {return null;    }
	protected void initUctenkaPanel() {   }
	public void selectItem(int selected) {    }
	public void setActionType(Integer id) {   }
	public void setAlphabetKeyboard(boolean alphabetKeyboard) {    }
	public void setErrorMessage(String error) {   }
	public void setErrorMessageVisible(boolean visible) {    }
	public void setField(int id, Object value) {
	}
	public void setFocus(int id) {   }
	public void setFrameEnabled(boolean enb) {   }
	/**
	 * Every ComponentListener event is ignored, so resizing or showing the frame triggers no
	 * layout work here.
	 */
	public void componentHidden(ComponentEvent e) {    }
	public void componentMoved(ComponentEvent e) {    }
	public void setMnozstvoDesatinneMiesta(int mnozstvoDesatinneMiesta) {
    }
	public void componentResized(ComponentEvent e) {    }
	public void componentShown(ComponentEvent e) {    }
}
