/*
 * Holds two logging switches read from and written to the Logging element; both default to false
 * when absent.
 */
package sk.solnevik.fm.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Logging")
public class Logging
{
	@XStreamAlias("Enabled")
	private boolean enabled = false;
	
	@XStreamAlias("FileNameDateExtended")
	private boolean fileNameDateExtended = false;
	
	public Logging() {
		super();
	}
	
	/**
	 * Sets both flags at once, as Setup.main does when writing a sample configuration.
	 */
	public Logging(boolean enabled, boolean fileNameDateExtended) {
		super();
		this.enabled = enabled;
		this.fileNameDateExtended = fileNameDateExtended;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isFileNameDateExtended() {
		return fileNameDateExtended;
	}

	public void setFileNameDateExtended(boolean fileNameDateExtended) {
		this.fileNameDateExtended = fileNameDateExtended;
	}
	
}
