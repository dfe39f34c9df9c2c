/*
 * Adds the paragon payload in data to whatever ResponseBean carries.
 */
package sk.tallemex.synchronization.synchroserver.json;

public class GetParagonResponse extends ResponseBean {
	private GetParagonResponseData data;

	public GetParagonResponseData getData() {
		return data;
	}

	public void setData(GetParagonResponseData data) {
		this.data = data;
	}

}
