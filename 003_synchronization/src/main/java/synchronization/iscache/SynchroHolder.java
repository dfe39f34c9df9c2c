package synchronization.iscache;

import java.sql.Timestamp;

/**
 * One row of the remote change log RegPokladna.Synchronizacia: the changed value (Hodnota) and
 * the time of the change (Cas), kept so that the row can be deleted once it is processed.
 */
public class SynchroHolder {

	private Timestamp time;

	private String value;

	public SynchroHolder(Timestamp time, String value) {
		this.time = time;
		this.value = value;
	}

	public Timestamp getTime() {
		return time;
	}

	public String getValue() {
		return value;
	}
}
