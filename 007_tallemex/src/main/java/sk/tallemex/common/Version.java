/*
 * Holds a four-part version number, major.minor.build.revision, parsed from text or given as ints,
 * and compares versions through one BigDecimal key. Each factory and upgradeTo rebuild
 * internalValue from the parts, so compare always sees the current parts.
 */
package sk.tallemex.common;

import java.math.BigDecimal;

public class Version {
	private int major = 1;
	private int minor = 0;
	private int build = 0;
	private int revision = 0;
	private BigDecimal internalValue;
	
	public static Version getVersion(String ver) {
		Version version = new Version();
		
		String[] v = ver.replace(".", "_").split("_");
		
		try {
			for (int i=0; i<v.length;i++) {
				switch (i) {
					case 0:
						version.major = Integer.parseInt(v[i]);
						break;
					case 1:
						version.minor = Integer.parseInt(v[i]);
						break;
					case 2:
						version.build = Integer.parseInt(v[i]);
						break;
					case 3:
						version.revision = Integer.parseInt(v[i]);
						break;
				}
			}
			
			version.internalValue = new BigDecimal(version.major).scaleByPowerOfTen(15); 
			version.internalValue = version.internalValue.add(new BigDecimal(version.minor).scaleByPowerOfTen(10));
			version.internalValue = version.internalValue.add(new BigDecimal(version.build).scaleByPowerOfTen(5));
			version.internalValue = version.internalValue.add(new BigDecimal(version.revision));
		} catch (Exception e) {
			return null;
		}
		
		return version;
	}
	
	public static Version getVersion(int major, int minor, int build, int revision) {
		Version version = new Version();
			
		version.major = major;
		version.minor = minor;
		version.build = build;
		version.revision = revision;
			
		version.internalValue = new BigDecimal(version.major).scaleByPowerOfTen(15); 
		version.internalValue = version.internalValue.add(new BigDecimal(version.minor).scaleByPowerOfTen(10));
		version.internalValue = version.internalValue.add(new BigDecimal(version.build).scaleByPowerOfTen(5));
		version.internalValue = version.internalValue.add(new BigDecimal(version.revision));
		
		return version;
	}
	
	public int compare(Version v) {
		return internalValue.compareTo(v.internalValue);
	}
	
	public String toString() {
		return major+"."+minor+"."+build+"."+revision;
	}
	
	/**
	 * Changes this version in place, recomputes the key, then prints the new version to standard
	 * output.
	 */
	public void upgradeTo(int major, int minor, int build, int revision) {
		this.major = major;
		this.minor = minor;
		this.build = build;
		this.revision = revision;
		
		internalValue = new BigDecimal(this.major).scaleByPowerOfTen(15); 
		internalValue = internalValue.add(new BigDecimal(this.minor).scaleByPowerOfTen(10));
		internalValue = internalValue.add(new BigDecimal(this.build).scaleByPowerOfTen(5));
		internalValue = internalValue.add(new BigDecimal(this.revision));
		
		System.out.println("DB Version upgrade to: "+toString());
	}
	
	public int getBuild() {
		return build;
	}

	public int getMajor() {
		return major;
	}
	public int getMinor() {
		return minor;
	}
	public int getRevision() {
		return revision;
	}
}
