/*
 * Records the result of sending one ActionItem: the item itself, an int status code and optional
 * return data. The ActionItem classes set 0 after a call that returned, or the device error code
 * after a Pegas06FMException, and leave the return data null.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

/**
 * Individual element description of the file
 *
 */
public class Status {

	private ActionItem action;
	private int status;
	private String returnData;

	public Status(ActionItem action) {
		this.action = action;
	}

	public Status(int status, String returnData, ActionItem action) {
		this(action);
		this.status = status;
		this.returnData = returnData;
	}

	public ActionItem getAction() {
		return action;
	}

	public void setAction(ActionItem action) {
		this.action = action;
	}

	public String getReturnData() {
		return returnData;
	}

	public void setReturnData(String returnData) {
		this.returnData = returnData;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
