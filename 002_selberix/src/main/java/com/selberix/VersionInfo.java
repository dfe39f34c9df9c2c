/*
 * Exposes fixed build and version constants through static getters, so callers read the client
 * version, its numeric parts, the JDBC level and the jar name from one place.
 */
package com.selberix;

public class VersionInfo {

	/**
	 * Repeats the four numeric fields below in the order major, minor, build, patch, so any edit
	 * must touch both.
	 */
	private static final String CLIENT_VERSION = "5.0.6305.0";
	private static final int    MAJOR_VERSION	= 5;
	private static final int    MINOR_VERSION	= 0;
	private static final int    BUILD_NUMBER	= 6305;
	private static final int    PATCH_NUMBER	= 0;
	private static final String JAR_FILE_NAME = "CacheDB.jar";
	private static final String JDBC_VERSION  = "2.0";
	private static final String COMPILED_AT   = "Fri 09/16/2005 11:47:52.72";

	public static final String getJDBCVersion()
	{
		return JDBC_VERSION;
	}

	public static final int getMinorVersion()
	{
		return MINOR_VERSION;
	}

	public static final int getMajorVersion()
	{
		return MAJOR_VERSION;
	}

	public static final int getBuildNumber()
	{
		return BUILD_NUMBER;
	}

	public static final int getPatchNumber()
	{
		return PATCH_NUMBER;
	}

	public static final String getClientVersion()
	{
		return CLIENT_VERSION;
	}

	public static final String getJarFileName()
	{
		return JAR_FILE_NAME;
	}
	
	/**
	 * Returns the stamp as stored text, not a parsed date.
	 */
	public static final String compiledAt()
	{
		return COMPILED_AT;
	}
}
