/*
 * Holds the two settings XStream maps to the CamareroSetup element: the scan directory, default
 * "camarero", and the pause between scans in milliseconds, default 1000.
 */
package sk.tallemex.pos.camarero;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("CamareroSetup")
public class ConfigBean {
	
	@XStreamAlias("LookupDirectory")
	private String lookupDirectory = "camarero";


	@XStreamAlias("LoopWait")
	private Long loopWait = 1000L;
	
	public String getLookupDirectory() {
		return lookupDirectory;
	}

	public void setLookupDirectory(String lookupDirectory) {
		this.lookupDirectory = lookupDirectory;
	}

	public long getLoopWait() {
		return loopWait;
	}

	public void setLoopWait(long loopWait) {
		this.loopWait = loopWait;
	}

	/**
	 * XStream calls this after reading; the boxed Long lets a missing LoopWait element show up as
	 * null here and get its default back.
	 */
	private Object readResolve(){
		if (this.lookupDirectory == null) this.lookupDirectory = "camarero";
		if (this.loopWait == null) this.loopWait = 1000l;
		return this;
	}
}
