/*
 * Holds an upgrade package's manifest: its version, release date and full-upgrade flag.
 * getUpgradeInfo parses these from "Key=value" lines, and setUpgradeInfo writes them out in the
 * same form.
 */
package sk.tallemex.upgrade;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import sk.tallemex.common.Version;

public class UpgradeInfo {

	public final static String VERSION = "Version";
	public final static String RELEASE_DATE = "ReleaseDate";
	public final static String FULL_UPGRADE = "FullUpgrade";

	private final static SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy"); 
	
	private Version version;
	private Date releaseDate;
	private boolean fullUpgrade;
	
	public boolean isFullUpgrade() {
		return fullUpgrade;
	}

	public void setFullUpgrade(boolean fullUpdate) {
		this.fullUpgrade = fullUpdate;
	}

	public Date getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(Date releaseDate) {
		this.releaseDate = releaseDate;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	/**
	 * Nacita obsah Stream a vytvori z neho informacie o upgrade.
	 * 
	 * @param stream obsah suboru s popisom upgrade.
	 * @return UpgradeInfo informacie o upgrade.
	 * @throws Exception
	 */
	public static UpgradeInfo getUpgradeInfo(InputStream stream) throws Exception
	{
		UpgradeInfo info = new UpgradeInfo();
		
		BufferedReader br = new BufferedReader(new InputStreamReader(stream));

		String line;
		while ((line = br.readLine()) != null)
	    {
			if (line.startsWith(VERSION + "="))
			{
				info.version =
					Version.getVersion(line.substring(
							VERSION.length() + 1).trim());
			}
			else
			if (line.startsWith(RELEASE_DATE + "="))
			{
				info.releaseDate = sdf.parse(line.substring(
						RELEASE_DATE.length() + 1).trim());
			}
			else
			if (line.startsWith(FULL_UPGRADE + "="))
			{
				String fu = line.substring(FULL_UPGRADE.length() + 1).trim();
				if (fu.equals("1") || fu.equalsIgnoreCase("true"))
				{
					info.fullUpgrade = true;
				}
				else
				{
					info.fullUpgrade = false;
				}
			}
	    }
		return info;
	}

	/**
	 * Writes fullUpgrade as "true" or "false", which getUpgradeInfo reads back correctly. version
	 * and releaseDate must both be set, because neither is null-checked.
	 */
	public void setUpgradeInfo(OutputStream stream) throws Exception
	{
		stream.write((VERSION + "=" + version.toString() + "\n").getBytes());
		stream.write((RELEASE_DATE + "=" + sdf.format(releaseDate) + "\n").getBytes());
		stream.write((FULL_UPGRADE + "=" + fullUpgrade + "\n").getBytes());
	}

}
