/*
 * Carries only the id of the paragon that a delete request refers to.
 */
package sk.tallemex.synchronization.synchroserver.json;

public class DeleteParagonRequest {
	private Long paragonId;

	public Long getParagonId() {
		return paragonId;
	}

	public void setParagonId(Long paragonId) {
		this.paragonId = paragonId;
	}

}
