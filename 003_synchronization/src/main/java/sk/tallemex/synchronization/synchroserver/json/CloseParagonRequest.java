/*
 * Carries only the id of the paragon that a close request refers to.
 */
package sk.tallemex.synchronization.synchroserver.json;

public class CloseParagonRequest {
	private Long paragonId;

	public Long getParagonId() {
		return paragonId;
	}

	public void setParagonId(Long paragonId) {
		this.paragonId = paragonId;
	}

}
