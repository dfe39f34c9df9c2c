/*
 * Holds this module's version number, built through the shared Version factory.
 */
package sk.solnevik.fm.pegas06;

public class Version {

	public static final sk.tallemex.common.Version VERSION = sk.tallemex.common.Version.getVersion(1, 2, 1, 0);
	
}
