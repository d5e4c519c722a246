/*
 * Returns fixed identification strings for the jc3api package.
 */
package com.alnolix.fr.jc3api;

public class JC3ApiVersion {


    public static String getVersion()
      {
	return("3.14.0-1");
      }
    public static String getBuiltOn()
      {
	return("28/08/2020 at 13h44m56s");
      }

    public static String getPackage()
      {
	return("jc3api");
      }

    /**
     * Produces, for example, "PACKAGE `jc3api', VERSION `...', BUILT ON `...'" with
     * backquote-and-apostrophe quoting.
     */
    public static String getVersions()
      {
	String versions = "PACKAGE `"+getPackage()+"'";
        versions += ", VERSION `"+getVersion()+"'";
        versions += ", BUILT ON `"+getBuiltOn()+"'";
	return(versions);
      }
}

/* vim: set ts=4 expandtab : */
