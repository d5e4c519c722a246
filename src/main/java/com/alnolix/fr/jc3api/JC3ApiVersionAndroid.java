/*
 * Returns fixed identification strings for the Android package, along with versions reported for
 * the bundled C3 driver, PCL and C3I components.
 */
package com.alnolix.fr.jc3api;

public class JC3ApiVersionAndroid {


    public static String getVersion()
      {
	return("3.14.0-1");
      }

    public static String getC3DriverVersion()
      {
	return("2.17.3-1");
      }

    public static String getPclVersion()
      {
	return("1.20.00");
      }

    public static String getC3IUKVersion()
      {
	return("4.15.8-1");
      }

    public static String getC3IESVersion()
      {
	return("@C3I_ES_VERSION@");
      }

    public static String getC3IWWVersion()
      {
	return("@C3I_WW_VERSION@");
      }

    public static String getBuiltOn()
      {
	return("28/08/2020 at 13h44m56s");
      }

    public static String getPackage()
      {
	return("jc3api-android");
      }

    /**
     * Only the package, version and build date are included; none of the component versions from
     * the other getters appear.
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
