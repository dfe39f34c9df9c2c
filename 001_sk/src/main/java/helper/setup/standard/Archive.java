/*
 * Holds archive settings that XStream maps to XML: a mode taken from the three int constants, a
 * folder name defaulting to "Archive", and a removal threshold defaulting to 30, each read and
 * written through a plain getter and setter.
 */
package helper.setup.standard;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Archive")
public class Archive {
	public static final int NO_ARCHIVE = 0;
	public static final int ON_DEMAND = 1;
	public static final int AUTOMATIC = 2;
	@XStreamAlias("ArchiveType")
	private int type = NO_ARCHIVE;
	@XStreamAlias("ArchiveDirectory")
	private String folderName = "Archive";
	@XStreamAlias("RemoveArchiveOlder")
	private int removeOlderAs = 30;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getRemoveOlderAs() {
		return removeOlderAs;
	}

	public void setRemoveOlderAs(int removeOlderAs) {
		this.removeOlderAs = removeOlderAs;
	}

	public int getType() {
		return type;
	}

	/**
	 * Stores any int without checking it; only 0, 1 and 2 have named constants.
	 */
	public void setType(int type) {
		this.type = type;
	}
}
