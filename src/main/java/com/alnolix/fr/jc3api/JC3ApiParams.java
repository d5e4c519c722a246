package com.alnolix.fr.jc3api;

import com.alnolix.fr.jc3api.plugin.JC3ApiCommsPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * JC3ApiParams class.
 * <p>Collection of properties of the API.
 */
public class JC3ApiParams implements Cloneable, JC3ApiConstants {

  /** Properties of the API.
    * <p>Field type : {@code Properties}.
    */
  protected Properties c3Params_;

  /** Disable file existence check ?
    * <p>Field type : {@code boolean}.
    */
  protected boolean disableFileCheck_;

  //--------------------------
  // METHODS
  //--------------------------
  // CONSTRUCTOR
  //--------------------------
  /** Constructor.
    */
  public JC3ApiParams() {
    // Starts empty, so every getter returns its default until a value is set.
    c3Params_ = new Properties();
    disableFileCheck_ = false;
  }
  //--------------------------
  /** Constructor.
    * 
    * @param c3Params Properties
    */
  public JC3ApiParams(Properties c3Params) {
    // The caller's Properties is used directly, not copied, so changes on either side are seen by
    // both.
    c3Params_ = c3Params;
    disableFileCheck_ = false;
  }
  //--------------------------
  /** Constructor.
    * 
    * @param propertiesFile String
    */
  public JC3ApiParams(String propertiesFile) throws IOException {
    disableFileCheck_ = false;
    FileInputStream fis = null;
    try {
      // IOException (including FileNotFoundException) propagates to the caller. Loaded values are
      // validated only when they are read, not at load time.
      fis = new FileInputStream(propertiesFile);
      c3Params_ = new Properties();
      c3Params_.load(fis);
    } finally {
      if (fis != null) {
        fis.close();
      }
    }
    
  }
  //--------------------------
  // CLONE, CLEAR, DUMP
  //--------------------------
  @Override
  public JC3ApiParams clone() {
    JC3ApiParams cloneObj;
    Object key, val;

    // Shallow copy
    try {
      // super.clone copies disableFileCheck_ and the field references; the Properties object is
      // then replaced below.
      cloneObj = (JC3ApiParams) super.clone();
    } catch (CloneNotSupportedException e) {
      return null;
    }

    // Handle 'c3Params_' field
    cloneObj.c3Params_ = new Properties();
    // A fresh Properties is built so that the clone and the original no longer share one map. The
    // values themselves are not copied, including any plugin object stored under the
    // commsplugin.object key.
    for (Object item : c3Params_.keySet()) {
      key = item;
      val = c3Params_.get(key);
      cloneObj.c3Params_.put(key, val);
    }

    return cloneObj;
  }
  //--------------------------
  /** Clear the properties data.
    */
  public void clear() {
    c3Params_.clear();
  }
  //--------------------------
  /** Dump the API properties in traces of the specified logger.
    * 
    * @param l Logger
    * @param isXML boolean
    */
  public void dumpToLog(Logger l, boolean isXML) {
    if (isXML) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      try {
        // storeToXML also throws ClassCastException when a key or value is not a String, for
        // example the plugin object. Only IOException is caught here.
        c3Params_.storeToXML(baos, "C3 Agent parameters", CHARSET_JC3API);
        l.debug(JC3ApiUtils.bytes2String(baos.toByteArray()));
      } catch (IOException e) {
        l.error("Failed to dump C3 Agent parameters : "+e);
      }
    } else {
      // Iterate over properties
      l.debug("C3 Agent parameters listing :");
      // Sort properties
      String[] keys = c3Params_.keySet().toArray(new String[0]);
      Arrays.sort(keys);
      // Print properties
      for (String key : keys) {
        l.debug(key+"="+c3Params_.get(key));
      }
    }
  }
  //--------------------------
  // CHECK
  //--------------------------
  /** Disable file existence check.
    */
  public void disableFileCheck() {
    disableFileCheck_ = true;
  }
  //--------------------------
  /** Check a property value.
    * 
    * @param name String
    * @param value String
    * @return String
    */
  @SuppressWarnings("unchecked")
  protected String checkPropertyValue(String name, String value) {
    // If null ... nothing to do !
    if (value == null) {
      return null;
    }

    // Trim the value
    value = value.trim();

    // Check property type
    boolean isSuccess = true;

    // Returns the value unchanged, or throws IllegalArgumentException naming the property when the
    // value fails its check. The check* helpers return true on error, so every "!check..." here
    // turns an error into isSuccess = false.
    if (name.equals("jc3api.log4j.properties")) {
      isSuccess = !checkFile(value, false);
    } else if (name.equals("jc3api.log4j.level")) {
      // An empty level is allowed. It is the default used by getLog4jLevel.
      if (value.equals("") == false) {
        isSuccess = !checkEnum(value, C3PARAM_LOG4J_LEVEL_VALUES);
      }
    } else if (name.equals("jc3api.c3.type")) {
      isSuccess = !checkEnum(value, C3PARAM_C3_TYPE_VALUES);
    } else if (name.equals("jc3api.c3api.extended")) {
      isSuccess = value.equals("false") || value.equals("true");
    } else if (name.equals("jc3api.c3net.startbefore")) {
      isSuccess = value.equals("false") || value.equals("true");
    } else if (name.equals("jc3api.c3net.stopafter")) {
      isSuccess = value.equals("false") || value.equals("true");
    } else if (name.equals("jc3api.c3net.enqack")) {
      isSuccess = value.equals("false") || value.equals("true");
    } else if (name.equals("jc3api.c3net.printticket.file")) {
      isSuccess = value.equals("false") || value.equals("true");
    } else if (name.equals("jc3api.c3net.commsplugin.debug")) {
      isSuccess = value.equals("false") || value.equals("true");
    } else if (name.equals("jc3api.pcl.startbefore")) {
      isSuccess = value.equals("false") || value.equals("true");
    } else if (name.equals("jc3api.pcl.stopafter")) {
      isSuccess = value.equals("false") || value.equals("true");
    } else if (name.equals("jc3api.pclbridge.local")) {
      isSuccess = value.equals("false") || value.equals("true");
    } else if (name.equals("jc3api.pcllog.enabled")) {
      isSuccess = value.equals("false") || value.equals("true");
    } else if (name.equals("jc3api.pclmethods.toc3api")) {
      isSuccess = value.equals("false") || value.equals("true");
    } else if (name.equals("jc3api.c3net.commsplugin")) {
      // The class is loaded to prove it exists. Only ClassNotFoundException is caught, so a class
      // that is not a JC3ApiCommsPlugin makes asSubclass throw ClassCastException out of this
      // method instead of the standard "Invalid value" error.
      try {
        Class.forName(value).asSubclass(JC3ApiCommsPlugin.class);
      } catch (ClassNotFoundException e) {
        isSuccess = false;
      }
    } else if (name.equals("jc3api.c3net.commsplugin.object")) {
      // Nothing to do
    } else if (name.equals("jc3api.c3net.startbefore.posdisplay")) {
      // Nothing to do
    } else if (name.equals("jc3api.c3net.startbefore.posdisplay.err")) {
      // Nothing to do
    } else if (name.equals("jc3api.c3net.stopafter.posdisplay")) {
      // Nothing to do
    } else if (name.equals("jc3api.c3net.stopafter.posdisplay.err")) {
      // Nothing to do
    } else if (name.equals("jc3api.pcl.startbefore.posdisplay")) {
      // Nothing to do
    } else if (name.equals("jc3api.pcl.startbefore.posdisplay.err")) {
      // Nothing to do
    } else if (name.equals("jc3api.pcl.stopafter.posdisplay")) {
      // Nothing to do
    } else if (name.equals("jc3api.pcl.stopafter.posdisplay.err")) {
      // Nothing to do
    } else if (name.equals("jc3api.pcl.payment.posdisplay")) {
      // Nothing to do
    } else if (name.equals("jc3api.c3dll.apiversion")) {
      // Accepted only when isN holds and the parsed number is 1, 2 or 3. isN runs first so that
      // parseInt only ever sees a value isN has accepted.
      if (JC3ApiUtils.isN(value)) {
        int val = Integer.parseInt(value);
        if ((val != 1) && (val != 2) && (val != 3)) {
          isSuccess = false;
        }
      } else {
        isSuccess = false;
      }
    } else if (name.equals("jc3api.pcl.apiversion")) {
      if (JC3ApiUtils.isN(value)) {
        int val = Integer.parseInt(value);
        if ((val != 1) && (val != 2)) {
          isSuccess = false;
        }
      } else {
        isSuccess = false;
      }
    } else if (name.equals("jc3api.pclbridge.tcpport")) {
      // Each piece of a "|"-separated list goes back through this method, so an invalid port
      // throws from the recursive call. The results of those calls are discarded, and the
      // untrimmed whole string is what gets returned.
      if (value.indexOf("|") != -1) {
        // Array of TCP port numbers
        String[] tabTcpPortNumbers = value.split(Pattern.quote("|"));
        for (String sPort : tabTcpPortNumbers) {
          checkPropertyValue(name, sPort);
        }
      } else {
        // TCP port number as String
        if (!JC3ApiUtils.isN(value)) {
          isSuccess = false;
        }
      }
    } else if (name.equals("jc3api.concurrency.tcpport")) {
      if (!JC3ApiUtils.isN(value)) {
        isSuccess = false;
      }
    }
    else if ( (name.equals("jc3api.c3dll.path")) 
         ||   (name.equals("jc3api.c3dll.path"+"."+JC3ApiUtils.getOsName())) 
         ||   (name.equals("jc3api.c3dll.startdir")) 
         ||   (name.equals("jc3api.c3net.path.bin")) 
         ||   (name.equals("jc3api.c3net.path.bin"+"."+JC3ApiUtils.getOsName())) 
         ||   (name.equals("jc3api.c3net.path.lib")) 
         ||   (name.equals("jc3api.c3net.path.lib"+"."+JC3ApiUtils.getOsName())) 
         ||   (name.equals("jc3api.c3net.startdir")) 
         ||   (name.equals("jc3api.rxtxdll.path")) 
         ||   (name.equals("jc3api.pcldll.path"))) {
      // These are directory paths, so checkFile requires an existing directory. The OS-specific
      // keys are built with the current OS name, so a key written for another OS goes unchecked.
      isSuccess = !checkFile(value, true);
    } else if (name.equals("jc3api.c3dll.component")) {
      // Nothing to do
    } else if (name.equals("jc3api.c3net.component")) {
      // Nothing to do
    } else if (name.equals("jc3api.pcldll.component")) {
      // Nothing to do
    } else if (name.equals("jc3api.pclutilsdll.component")) {
      // Nothing to do
    } else if (name.equals("jc3api.c3net.address")) {
      // An RS-232 address must hold exactly one colon, for example "rs232a:com1,9600,7,e,1,n". A
      // second colon makes split return three parts and the value is rejected.
      if (value.startsWith("rs232a:")) {
        String[] tVal = value.split(":");
        if ( (tVal == null) || (tVal.length != 2) ) {
          isSuccess = false;
        }
      } else {
        String[] tVal = value.split(":");
        if ( (tVal != null) && (tVal.length == 2) ) {
          isSuccess = !checkIpAddress(tVal[0], tVal[1]);
        } else {
          isSuccess = false;
        }
      }
    } else if (name.equals("jc3api.concert.address")) {
      // The concert address accepts only the "rs232a:" and "tcpa:" forms. A TCP address has three
      // parts, "tcpa:ip:port", so the IP sits at index 1 and the port at index 2.
      if ( (value.startsWith("rs232a:") == false) && (value.startsWith("tcpa:") == false) ) {
        isSuccess = false;
      }
      else if (value.startsWith("rs232a:")) {
        String[] tVal = value.split(":");
        if ( (tVal == null) || (tVal.length != 2) ) {
          isSuccess = false;
        }
      } else {
        String[] tVal = value.split(":");
        if ( (tVal != null) && (tVal.length == 3) ) {
          isSuccess = !checkIpAddress(tVal[1], tVal[2]);
        } else {
          isSuccess = false;
        }
      }
    } else if (name.equals("jc3api.pcl.companiontype")) {
      // Unpack companion type values
      String[] array = unpackPclCompanionType(value);
      // The companion type must unpack to one token (the media type) or two (the media type plus
      // one value). Only the media type is checked against the enum; the optional value passes
      // here unchecked.
      if ( (array == null) || (array.length < 1) || (array.length > 2) ) {
        isSuccess = false;
      } else {
        isSuccess = !checkEnum(array[0], C3PARAM_PCLMEDIA_TYPE_VALUES);
        if ( isSuccess && (array.length == 2) ) {
          if (array[0].equals("USB") || array[0].equals("RS") || array[0].equals("BT")) {
            // Nothing to do
          } else if (array[0].equals("IP")) {
            // Nothing to do
          }
        }
      }
    } else if (name.equals("jc3api.c3net.startdelay")) {
      if (!JC3ApiUtils.isN(value)) {
        isSuccess = false;
      }
    } else if (name.equals("jc3api.c3net.stopdelay")) {
      if (!JC3ApiUtils.isN(value)) {
        isSuccess = false;
      }
    } else if (name.equals("jc3api.c3net.pollkey.frequency")) {
      if (!JC3ApiUtils.isN(value)) {
        isSuccess = false;
      }
    } else if (name.equals("jc3api.c3net.timeout")) {
      if (!JC3ApiUtils.isN(value)) {
        isSuccess = false;
      }
    } else if (name.equals("jc3api.c3net.timeout.connect")) {
      if (!JC3ApiUtils.isN(value)) {
        isSuccess = false;
      }
    } else if (name.equals("jc3api.c3net.timeout.begin")) {
      if (!JC3ApiUtils.isN(value)) {
        isSuccess = false;
      }
    } else if (name.equals("jc3api.c3net.timeout.download")) {
      if (!JC3ApiUtils.isN(value)) {
        isSuccess = false;
      }
    } else if (name.equals("jc3api.c3net.retries.begin")) {
      if (!JC3ApiUtils.isN(value)) {
        isSuccess = false;
      }
    } else if (name.equals("jc3api.concert.timeout")) {
      if (!JC3ApiUtils.isN(value)) {
        isSuccess = false;
      }
    } else if (name.equals("jc3api.concert.timeout.connect")) {
      if (!JC3ApiUtils.isN(value)) {
        isSuccess = false;
      }
    } else if (name.equals("jc3api.pclconnect.timeout")) {
      if (!JC3ApiUtils.isN(value)) {
        isSuccess = false;
      }
    } else if (name.equals("jc3api.concurrency.waitingfordevicetimeout")) {
      if (!JC3ApiUtils.isN(value)) {
        isSuccess = false;
      }
    } else if (name.equals("jc3api.battery.levelmin")) {
      if (!JC3ApiUtils.isN(value)) {
        isSuccess = false;
      }
    } else if (name.equals("jc3api.c3net.pollkey.method")) {
      isSuccess = !checkEnum(value, C3PARAM_C3NET_POLLKEY_METHOD_VALUES);
    } else if (name.equals("jc3api.c3net.rs232.blocksize")) {
      isSuccess = !checkEnum(value, C3PARAM_C3NET_RS232_BLOCKSIZE_VALUES);
    } else if (name.equals("jc3api.pclconnect.method")) {
      isSuccess = !checkEnum(value, C3PARAM_PCLCONNECT_METHOD_VALUES);
    } else if (name.equals("jc3api.concert.protocol")) {
      isSuccess = !checkEnum(value, C3PARAM_CONCERT_PROTOCOL_VALUES);
    } else if (name.equals("jc3api.c3tpv.from")) {
      isSuccess = !checkEnum(value, C3PARAM_C3TPV_FROM_VALUES);
    } else if (name.equals("jc3api.c3tpv.fromfile")) {
      isSuccess = !checkFile(value, false);
    } else if (name.equals("jc3api.c3tpv.fromfile.property")) {
      // Nothing to do
    } else if (name.equals("jc3api.pclpairing.file")) {
      // Nothing to do
    } else if (name.equals("jc3api.c3tpv.fromparams")) {
      // Exactly 8 characters, and isN must accept all of them.
      if ( (value.length() != 8) || !JC3ApiUtils.isN(value)) {
        isSuccess = false;
      }
    }

    // Names that match no branch above pass through trimmed, with no check at all.
    if (!isSuccess) {
      throw new IllegalArgumentException("Invalid value `"+value+"' for property `"+name+"'");
    }

    return value;
  }
  //--------------------------
  /** Check if the path corresponds to an existing file or directory.
    * 
    * @param path String
    * @param isDir boolean
    * @return boolean
    */
  protected boolean checkFile(String path, boolean isDir) {
    // Check if enabled
    if (disableFileCheck_) {
      // Nothing to do
      return false;
    }

    // Create reference file
    File f = new File(path);

    // Check file or directory
    return  (f.exists() == false) 
        ||  (isDir && f.isDirectory() == false)
        ||  (!isDir && f.isFile() == false);
  }
  //--------------------------
  /** Check if the value corresponds to one of the C3 enumeration values.
    * 
    * @param value String
    * @param vals String[]
    * @return boolean
    */
  protected static boolean checkEnum(String value, String[] vals) {
    // Returns true when the value is not in the list. The match is exact and case-sensitive, and a
    // null value is reported as absent.
    List<String> listVals = Arrays.asList(vals);
    return ! listVals.contains(value);
  }
  //--------------------------
  /** Check if the values correspond to a valid IP address.
    * <p>Inputs : {@code strIp} : IP address part, ex {@code 127.0.0.1}.
    * <p>         {@code strPort} : TCP port number part, ex {@code 9518}.
    * 
    * @param strIp String
    * @param strPort String
    * @return boolean
    */
  protected static boolean checkIpAddress(String strIp, String strPort) {
    // Returns true on error, meaning the IP is not accepted by isIP or the port is not accepted by
    // isN.
    boolean isError = !JC3ApiUtils.isIP(strIp);
    return (isError || !JC3ApiUtils.isN(strPort));
  }
  //--------------------------
  /** Removed the final {@code FileSeparator} character if there is one.
    * 
    * @param path String
    * @return String
    */
  protected static String removeFS(String path) {
    // Only one trailing separator is removed. For example, with FS "/", "/opt/x//" becomes
    // "/opt/x/".
    if (path.endsWith(FS)) {
      path = path.substring(0, path.length()-FS.length());
    }
    return path;
  }
  //--------------------------
  // PROPERTY MANAGEMENT
  //--------------------------
  /** Has the ({@code name}, {@code value}) property?
    * 
    * @param name String
    * @return boolean
    */
  protected boolean hasProperty(String name) {
    String value = c3Params_.getProperty(name);
    // An empty string counts as absent. This lets the OS-specific path keys fall back to the
    // generic key when they are set to "".
    return (value != null) && (value.length() != 0);
  }
  //--------------------------
  /** Get the value of the ({@code name}, {@code value}) property, or the default value if it is not set.
    * 
    * @param name String
    * @param value String
    * @return String
    */
  protected String getProperty(String name, String value) {
    // The default value also goes through validation and trimming. This is how the default paths
    // get checked against the file system.
    String tmpVal = c3Params_.getProperty(name, value);
    return checkPropertyValue(name, tmpVal);
  }
  //--------------------------
  /** Get the value of a mandatory property ({@code name}, {@code value}).
    * 
    * @param name String
    * @return String
    */
  protected String getMandatoryProperty(String name) {
    String tmpVal = c3Params_.getProperty(name);
    // Missing and empty values are both rejected before validation, so this method never returns
    // null.
    if ( (tmpVal == null) || (tmpVal.length() == 0) ) {
      throw new IllegalArgumentException("Missing parameter `"+name+"' !");
    }
    return checkPropertyValue(name, tmpVal);
  }
  //--------------------------
  /** Set the value of the ({@code name}, {@code value}) property.
    * 
    * @param name String
    * @param value String
    */
  protected void setProperty(String name, String value) {
    // A null value is silently ignored and leaves any existing value in place; there is no way to
    // remove a key through this method.
    if (value != null) {
      value = checkPropertyValue(name, value);
      c3Params_.setProperty(name, value);
    }
  }
  //--------------------------
  // PROPERTY ACCESS FOR LOG4J
  //--------------------------
  /** Get the path of the {@code log4j.properties} file.
    * 
    * @return String
    */
  public String getLog4jProperties() {
    return getProperty("jc3api.log4j.properties", "jc3api-log4j.properties");
  }
  //--------------------------
  /** Set the path of the {@code log4j.properties} file.
    * 
    * @param v String
    */
  public void setLog4jProperties(String v) {
    setProperty("jc3api.log4j.properties", v);
  }
  //--------------------------
  /** Get the value of {@code jc3api.log4j.level}.
    * 
    * @return String
    */
  public String getLog4jLevel() {
    return getProperty("jc3api.log4j.level", "");
  }
  //--------------------------
  /** Set the value of {@code jc3api.log4j.level}.
    * 
    * @param v String
    */
  public void setLog4jLevel(String v) {
    setProperty("jc3api.log4j.level", v);
  }
  //--------------------------
  // PROPERTY ACCESS FOR C3 TYPE
  //--------------------------
  /** Is the C3 type a C3Driver ?
    * 
    * @return boolean
    */
  public boolean isC3TypeC3Driver() {
    return (getC3Type().equals("c3driver"));
  }
  //--------------------------
  /** Is the C3 type a C3i ?
    * 
    * @return boolean
    */
  public boolean isC3TypeC3I() {
    // Prefix match, so every type beginning with "c3i" counts, for example "c3i-uk".
    return (getC3Type().startsWith("c3i"));
  }
  //--------------------------
  /** Get the C3 type.
    * 
    * @return String
    */
  public String getC3Type() {
    return getProperty("jc3api.c3.type", "c3driver");
  }
  //--------------------------
  /** Set the C3 type.
    * 
    * @param v String
    */
  public void setC3Type(String v) {
    setProperty("jc3api.c3.type", v);
  }
  //--------------------------
  // PROPERTY ACCESS FOR EXTENDED TYPE
  //--------------------------
  /** Is the API in extended mode ?
    * 
    * @return boolean
    */
  public boolean isC3ApiExtended() {
    String value = getC3ApiExtended();
    return Boolean.parseBoolean(value);
  }
  //--------------------------
  /** Get the {@code jc3api.c3api.extended} property.
    * 
    * @return String
    */
  public String getC3ApiExtended() {
    return getProperty("jc3api.c3api.extended", "false");
  }
  //--------------------------
  /** Set the {@code jc3api.c3api.extended} property.
    * 
    * @param v String
    */
  public void setC3ApiExtended(String v) {
    setProperty("jc3api.c3api.extended", v);
  }
  //--------------------------
  /** Set the {@code jc3api.c3api.extended} property.
    * 
    * @param v boolean
    */
  public void setC3ApiExtended(boolean v) {
    String value = Boolean.toString(v);
    setC3ApiExtended(value);
  }
  //--------------------------
  // PROPERTY ACCESS FOR TOP MANAGEMENT IN C3 API
  //--------------------------
  /** Is the TOP version of C3DLL API Version1 ?
    * 
    * @return boolean
    */
  public boolean isC3DllApiVersion1() {
    return (getC3DllApiVersion().equals("1"));
  }
  //--------------------------
  /** Is the TOP version of C3DLL API Version2 ?
    * 
    * @return boolean
    */
  public boolean isC3DllApiVersion2() {
    return (getC3DllApiVersion().equals("2"));
  }
  //--------------------------
  /** Is the TOP version of C3DLL API Version3 ?
    * 
    * @return boolean
    */
  public boolean isC3DllApiVersion3() {
    return (getC3DllApiVersion().equals("3"));
  }
  //--------------------------
  /** Get the TOP version of C3DLL API.
    * 
    * @return String
    */
  public String getC3DllApiVersion() {
    return getProperty("jc3api.c3dll.apiversion", "1");
  }
  //--------------------------
  /** Set the TOP version of C3DLL API.
    * 
    * @param v String
    */
  public void setC3DllApiVersion(String v) {
    setProperty("jc3api.c3dll.apiversion", v);
  }
  //--------------------------
  // PROPERTY ACCESS FOR C3 DLL
  //--------------------------
  /** Get the path to the {@code C3Driver} DLL.
    * 
    * @return String
    */
  public String getC3DllPath() {
    // Set default path depending of operating system
    String defaultPath;
    if (JC3ApiUtils.isOsWindows()) {
      defaultPath = "C:\\Program Files\\Ingenico\\C3Driver\\bin";
    } else if (JC3ApiUtils.isOsLinux()) {
      defaultPath = "/opt/ingenico/c3driver/lib";
    } else if (JC3ApiUtils.isOsMac()) {
      defaultPath = "/usr/local/ingenico/c3driver";
    } else { 
      throw new IllegalArgumentException("Unsupported OS `"+JC3ApiUtils.getOsName()+"'!");
    }
    // Get property from operating system-specific key
    String path = "jc3api.c3dll.path"+"."+JC3ApiUtils.getOsName();
    // The OS-specific key, for example "jc3api.c3dll.path.<osname>", wins when it is set and
    // non-empty; otherwise the generic key is used.
    if (hasProperty(path) == false) {
      path = "jc3api.c3dll.path";
    }
    // Get the requested property
    return removeFS(getProperty(path, defaultPath));
  }
  //--------------------------
  /** Set the path to the {@code C3DLL.DLL} file.
    * 
    * @param v String
    */
  public void setC3DllPath(String v) {
    setProperty("jc3api.c3dll.path", v);
  }
  //--------------------------
  /** Get the name of the {@code C3Driver} DLL.
    * 
    * @return String
    */
  public String getC3DllComponent() {
    return getProperty("jc3api.c3dll.component", "c3driverdll");
  }
  //--------------------------
  /** Set the name of the {@code C3DLL.DLL} component.
    * 
    * @param v String
    */
  public void setC3DllComponent(String v) {
    setProperty("jc3api.c3dll.component", v);
  }
  //--------------------------
  /** Get startup directory setting for {@code C3DLL.DLL}.
    * 
    * @return String
    */
  public String getC3DllStartDir() {
    return removeFS(getProperty("jc3api.c3dll.startdir", "."));
  }
  //--------------------------
  /** Has startup directory setting for {@code C3DLL.DLL} ?
    * 
    * @return boolean
    */
  public boolean hasC3DllStartDir() {
    // With a null default, the result is non-null only when the key is set, because validation
    // passes null through.
    String value = getProperty("jc3api.c3dll.startdir", null);
    return (value != null);
  }
  //--------------------------
  /** Set startup directory setting for {@code C3DLL.DLL}.
    * 
    * @param v String
    */
  public void setC3DllStartDir(String v) {
    setProperty("jc3api.c3dll.startdir", v);
  }
  //--------------------------
  // PROPERTY ACCESS FOR C3. NET COMMS PLUGIN
  //--------------------------
  /** Get the CommsPlugin.
    * 
    * @return String
    */
  public String getC3NetCommsPlugin() {
    return getProperty("jc3api.c3net.commsplugin", null);
  }
  //--------------------------
  /** Set the CommsPlugin.
    * 
    * @param v String
    */
  public void setC3NetCommsPlugin(String v) {
    setProperty("jc3api.c3net.commsplugin", v);
  }
  //--------------------------
  /** Get the CommsPlugin object.
    * 
    * @return Object
    */
  public Object getC3NetCommsPluginObject() {
    // Read straight from the map, with no validation, because the value is an object rather than a
    // string. The setter uses put for the same reason.
    return c3Params_.get("jc3api.c3net.commsplugin.object");
  }
  //--------------------------
  /** Set the CommsPlugin object.
    * 
    * @param v Object
    */
  public void setC3NetCommsPluginObject(Object v) {
    // Properties is a Hashtable, so a null v throws NullPointerException here.
    c3Params_.put("jc3api.c3net.commsplugin.object", v);
  }
  //--------------------------
  /** Is the CommsPlugin in debug mode ?
    * 
    * @return boolean
    */
  public boolean isC3NetCommsPluginDebug() {
    String value = getC3NetCommsPluginDebug();
    return Boolean.parseBoolean(value);
  }
  //--------------------------
  /** Get the {@code jc3api.c3net.commsplugin.debug} property.
    * 
    * @return String
    */
  public String getC3NetCommsPluginDebug() {
    return getProperty("jc3api.c3net.commsplugin.debug", "false");
  }
  //--------------------------
  /** Set the {@code jc3api.c3net.commsplugin.debug} property.
    * 
    * @param v String
    */
  public void setC3NetCommsPluginDebug(String v) {
    setProperty("jc3api.c3net.commsplugin.debug", v);
  }
  //--------------------------
  // PROPERTY ACCESS FOR C3. NET COMMS STARTUP/SHUTDOWN
  //--------------------------
  /** Establish the connection before the first payment ?
    * 
    * @return boolean
    */
  public boolean isC3NetStartBefore() {
    String value = getC3NetStartBefore();
    return Boolean.parseBoolean(value);
  }
  //--------------------------
  /** Establish the connection before the first payment when starting the agent ?
    * 
    * @return String
    */
  public String getC3NetStartBefore() {
    // Get property with a default value
    return getProperty("jc3api.c3net.startbefore", "false");
  }
  //--------------------------
  /** Establish connection before the first payment when starting the agent ?
    * 
    * @param v String
    */
  public void setC3NetStartBefore(String v) {
    setProperty("jc3api.c3net.startbefore", v);
  }
  //--------------------------
  /** Establish connection before the first payment when starting the agent ?
    * 
    * @param v boolean
    */
  public void setC3NetStartBefore(boolean v) {
    String value = Boolean.toString(v);
    setC3NetStartBefore(value);
  }
  //--------------------------
  /** Get the message to display on the POS display when the connection is 
    * established before the first payment.
    * 
    * @return String
    */
  public String getC3NetStartBeforePosDisplay() {
    // Get property with a default value
    return getProperty("jc3api.c3net.startbefore.posdisplay", "DEMARRAGE MONETIQUE");
  }
  //--------------------------
  /** Set the message to display on the POS display when the connection is 
    * established before the first payment.
    * 
    * @param v String
    */
  public void setC3NetStartBeforePosDisplay(String v) {
    setProperty("jc3api.c3net.startbefore.posdisplay", v);
  }
  //--------------------------
  /** Get the message to display on the POS display when there is an error with 
    * the connection is established before the first payment.
    * 
    * @return String
    */
  public String getC3NetStartBeforePosDisplayErr() {
    // Get property with a default value
    return getProperty("jc3api.c3net.startbefore.posdisplay.err", "ECHEC DEMARRAGE MONETIQUE");
  }
  //--------------------------
  /** Set the message to display on the POS display when there is an error with 
    * the connection is established before the first payment.
    * 
    * @param v String
    */
  public void setC3NetStartBeforePosDisplayErr(String v) {
    setProperty("jc3api.c3net.startbefore.posdisplay.err", v);
  }
  //--------------------------
  /** Close the connection after the last payment ?
    * 
    * @return boolean
    */
  public boolean isC3NetStopAfter() {
    String value = getC3NetStopAfter();
    return Boolean.parseBoolean(value);
  }
  //--------------------------
  /** Close the connection after the last payment when stopping the agent ?
    * 
    * @return String
    */
  public String getC3NetStopAfter() {
    // Get property with a default value
    return getProperty("jc3api.c3net.stopafter", "false");
  }
  //--------------------------
  /** Close the connection after the last payment when stopping the agent ?
    * 
    * @param v String
    */
  public void setC3NetStopAfter(String v) {
    setProperty("jc3api.c3net.stopafter", v);
  }
  //--------------------------
  /** Close the connection after the last payment when stopping the agent ?
    * 
    * @param v boolean
    */
  public void setC3NetStopAfter(boolean v) {
    String value = Boolean.toString(v);
    setC3NetStopAfter(value);
  }
  //--------------------------
  /** Get the message to display on the POS display when the connection is 
    * closed after the last payment.
    * 
    * @return String
    */
  public String getC3NetStopAfterPosDisplay() {
    // Get property with a default value
    return getProperty("jc3api.c3net.stopafter.posdisplay", "ARRET MONETIQUE");
  }
  //--------------------------
  /** Set the message to display on the POS display when the connection is 
    * closed after the last payment.
    * 
    * @param v String
    */
  public void setC3NetStopAfterPosDisplay(String v) {
    setProperty("jc3api.c3net.stopafter.posdisplay", v);
  }
  //--------------------------
  /** Get the message to display on the POS display when there is an error with 
    * the connection is closed after the last payment.
    * 
    * @return String
    */
  public String getC3NetStopAfterPosDisplayErr() {
    // Get property with a default value
    return getProperty("jc3api.c3net.stopafter.posdisplay.err", "ECHEC ARRET MONETIQUE");
  }
  //--------------------------
  /** Set the message to display on the POS display when there is an error with 
    * the connection is closed after the last payment.
    * 
    * @param v String
    */
  public void setC3NetStopAfterPosDisplayErr(String v) {
    setProperty("jc3api.c3net.stopafter.posdisplay.err", v);
  }
  //--------------------------
  /** Get the time to wait between the communication startup and the first payment.
    * 
    * @return String
    */
  public String getC3NetStartDelay() {
    return getProperty("jc3api.c3net.startdelay", "500");
  }
  //--------------------------
  /** Set the time to wait between the communication startup and the first payment.
    * 
    * @param v String
    */
  public void setC3NetStartDelay(String v) {
    setProperty("jc3api.c3net.startdelay", v);
  }
  //--------------------------
  /** Get the time to wait between the communication shutdown and the next one.
    * 
    * @return String
    */
  public String getC3NetStopDelay() {
    return getProperty("jc3api.c3net.stopdelay", "0");
  }
  //--------------------------
  /** Set the time to wait between the communication shutdown and the next one.
    * 
    * @param v String
    */
  public void setC3NetStopDelay(String v) {
    setProperty("jc3api.c3net.stopdelay", v);
  }
  //--------------------------
  // PROPERTY ACCESS FOR C3. NET COMPONENT
  //--------------------------
  /** Get the path to the {@code C3Driver_net} binary.
    * 
    * @return String
    */
  public String getC3NetPathBin() {
    // Set default path depending of operating system
    String defaultPath;
    if (JC3ApiUtils.isOsWindows()) {
      defaultPath = "C:\\Program Files\\Ingenico\\C3Driver\\bin";
    } else if (JC3ApiUtils.isOsLinux()) {
      defaultPath = "/opt/ingenico/c3driver/bin";
    } else if (JC3ApiUtils.isOsMac()) {
      defaultPath = "/usr/local/ingenico/c3driver";
    } else { 
      throw new IllegalArgumentException("Unsupported OS `"+JC3ApiUtils.getOsName()+"'!");
    }
    // Get property from operating system-specific key
    String path = "jc3api.c3net.path.bin"+"."+JC3ApiUtils.getOsName();
    if (hasProperty(path) == false) {
      path = "jc3api.c3net.path.bin";
    }
    // Get the requested property
    return removeFS(getProperty(path, defaultPath));
  }
  //--------------------------
  /** Set the path to the {@code C3Driver_net} binary.
    * 
    * @param v String
    */
  public void setC3NetPathBin(String v) {
    setProperty("jc3api.c3net.path.bin", v);
  }
  //--------------------------
  /** Get the path to the {@code C3Driver_net} lib.
    * 
    * @return String
    */
  public String getC3NetPathLib() {
    // Set default path depending of operating system
    String defaultPath;
    if (JC3ApiUtils.isOsLinux()) {
      defaultPath = "/opt/ingenico/c3driver/lib";
    } else if (JC3ApiUtils.isOsMac()) {
      defaultPath = "/usr/local/ingenico/c3driver";
    } else { 
      throw new IllegalArgumentException("Unsupported OS `"+JC3ApiUtils.getOsName()+"'!");
    }
    // Get property from operating system-specific key
    String path = "jc3api.c3net.path.lib"+"."+JC3ApiUtils.getOsName();
    if (hasProperty(path) == false) {
      path = "jc3api.c3net.path.lib";
    }
    // Get the requested property
    return removeFS(getProperty(path, defaultPath));
  }
  //--------------------------
  /** Set the path to the {@code C3Driver_net} lib.
    * 
    * @param v String
    */
  public void setC3NetPathLib(String v) {
    setProperty("jc3api.c3net.path.lib", v);
  }
  //--------------------------
  /** Get the name of the {@code C3Driver_net} component.
    * 
    * @return String
    */
  public String getC3NetComponent() {
    return getProperty("jc3api.c3net.component", "c3driver_net");
  }
  //--------------------------
  /** Set the name of the {@code C3Driver_net} component.
    * 
    * @param v String
    */
  public void setC3NetComponent(String v) {
    setProperty("jc3api.c3net.component", v);
  }
  //--------------------------
  /** Get startup directory setting for {@code C3Driver_net}.
    * 
    * @return String
    */
  public String getC3NetStartDir() {
    return removeFS(getProperty("jc3api.c3net.startdir", "."));
  }
  //--------------------------
  /** Get startup directory setting for {@code C3Driver_net} (Android version)
    * 
    * @return String
    */
  public String getC3NetStartDirAndroid() {
    String defaultStartDirAndroid;
    String c3Type = getC3Type();
    // Only the "c3driver" and "c3i-uk" types have an Android default. Any other type throws, even
    // when a start directory is set explicitly.
    if (c3Type.equals("c3driver")) {
      defaultStartDirAndroid = "/sdcard/com.alnolix.c3driver";
    } else if (c3Type.equals("c3i-uk")) {
      defaultStartDirAndroid = "/sdcard/com.alnolix.c3";
    } else {
      throw new IllegalArgumentException(
        "C3 Type `"+c3Type+"' unknown (cannot determine default start directory)");
    }
    return removeFS(getProperty("jc3api.c3net.startdir", defaultStartDirAndroid));
  }
  //--------------------------
  /** Set startup directory setting for {@code C3Driver_net}.
    * 
    * @param v String
    */
  public void setC3NetStartDir(String v) {
    setProperty("jc3api.c3net.startdir", v);
  }
  //--------------------------
  // PROPERTY ACCESS FOR C3. NET IP ADDRESS or C3. NET RS 232 ARGUMENTS
  //--------------------------
  /** Get the {@code C3Driver_net} IP address or the {@code C3Driver_net} RS 232 arguments.
    * 
    * @return String
    */
  public String getC3NetAddress() {
    // Get property with a default value.
    // '127.0.0.1' is the default IP address (localhost)
    // '9518' is the default port number
    return getProperty("jc3api.c3net.address", "127.0.0.1:9518");
  }
  //--------------------------
  /** Set the {@code C3Driver_net} IP address or the {@code C3Driver_net} RS 232 arguments.
    * 
    * @param v String
    */
  public void setC3NetAddress(String v) {
    setProperty("jc3api.c3net.address", v);
  }
  //--------------------------
  /** Get the IP address of the {@code C3Driver_net} component, or {@code null} if it is not defined.
    * 
    * @return String
    */
  public String getC3NetIpAddress() {
    // Is RS 232 ?
    if (isC3NetRs232()) {
      // No IP Address in RS 232
      return null;
    }
    // Split IP address and TCP port number
    String[] array = getC3NetAddress().split(":");
    // null is returned when the stored address is not of the "ip:port" form with a valid IP.
    if ( (array == null) || (array.length != 2) || !JC3ApiUtils.isIP(array[0]) ) {
      return null;
    }
    return array[0];
  }
  //--------------------------
  /** Get the TCP port number of the {@code C3Driver_net} component, or -1 if it is not defined.
    * 
    * @return int
    */
  public int getC3NetTcpPort() {
    // Is RS 232 ?
    if (isC3NetRs232()) {
      // No TCP port number in RS 232
      return -1;
    }
    // Split IP address and TCP port number
    String[] array = getC3NetAddress().split(":");
    if ( (array == null) || (array.length != 2) || !JC3ApiUtils.isN(array[1]) ) {
      return -1;
    }
    return Integer.parseInt(array[1]);
  }
  //--------------------------
  /** Is the {@code C3Driver} component called in RS 232 mode?
    * 
    * @return boolean
    */
  public boolean isC3NetRs232() {
    // This must agree with the "rs232a:" prefix that checkPropertyValue uses to choose the RS-232
    // format.
    return getC3NetAddress().startsWith("rs232a:");
  }
  //--------------------------
  // PROPERTY ACCESS FOR C3. NET ENQUIRY ACKNOWLEDGEMENT
  //--------------------------
  /** Has the {@code C3Driver_net} component enquiry acknowledgment ?
    * 
    * @return boolean
    */
  public boolean isC3NetEnqAck() {
    String value = getC3NetEnqAck();
    return Boolean.parseBoolean(value);
  }
  //--------------------------
  /** Get the {@code jc3api.c3net.enqack} property.
    * 
    * @return String
    */
  public String getC3NetEnqAck() {
    return getProperty("jc3api.c3net.enqack", "false");
  }
  //--------------------------
  /** Set the {@code jc3api.c3net.enqack} property.
    * 
    * @param v String
    */
  public void setC3NetEnqAck(String v) {
    setProperty("jc3api.c3net.enqack", v);
  }
  //--------------------------
  /** Set the {@code jc3api.c3net.enqack} property.
    * 
    * @param v boolean
    */
  public void setC3NetEnqAck(boolean v) {
    String value = Boolean.toString(v);
    setC3NetEnqAck(value);
  }
  //--------------------------
  // PROPERTY ACCESS FOR C3. NET TIME OUT
  //--------------------------
  /** Get the connection timeout.
    * 
    * @return String
    */
  public String getC3NetTimeoutConnect() {
    // Get property with a default value
    return getProperty("jc3api.c3net.timeout.connect", "20000");
  }
  //--------------------------
  /** Set the connection timeout.
    * 
    * @param v String
    */
  public void setC3NetTimeoutConnect(String v) {
    setProperty("jc3api.c3net.timeout.connect", v);
  }
  //--------------------------
  /** Get the begin timeout.
    * 
    * @return String
    */
  public String getC3NetTimeoutBegin() {
    // Get property with a default value
    return getProperty("jc3api.c3net.timeout.begin", "10000");
  }
  //--------------------------
  /** Set the begin timeout.
    * 
    * @param v String
    */
  public void setC3NetTimeoutBegin(String v) {
    setProperty("jc3api.c3net.timeout.begin", v);
  }
  //--------------------------
  /** Get the timeout.
    * 
    * @return String
    */
  public String getC3NetTimeout() {
    // Get property with a default value
    return getProperty("jc3api.c3net.timeout", "180000");
  }
  //--------------------------
  /** Set the timeout.
    * 
    * @param v String
    */
  public void setC3NetTimeout(String v) {
    setProperty("jc3api.c3net.timeout", v);
  }
  //--------------------------
  /** Get the download timeout.
    * 
    * @return String
    */
  public String getC3NetTimeoutDownload() {
    // Get property with a default value
    return getProperty("jc3api.c3net.timeout.download", "600000");
  }
  //--------------------------
  /** Set the download timeout.
    * 
    * @param v String
    */
  public void setC3NetTimeoutDownload(String v) {
    setProperty("jc3api.c3net.timeout.download", v);
  }
  //--------------------------
  /** Get the number of begin retries.
    * 
    * @return String
    */
  public String getC3NetRetriesBegin() {
    // Get property with a default value
    return getProperty("jc3api.c3net.retries.begin", "2");
  }
  //--------------------------
  /** Set the number of begin retries.
    * 
    * @param v String
    */
  public void setC3NetRetriesBegin(String v) {
    setProperty("jc3api.c3net.retries.begin", v);
  }
  //--------------------------
  // PROPERTY ACCESS FOR C3. NET POLLING METHOD
  //--------------------------
  /** Is the type of the waiting loop in a thread?
    * 
    * @return boolean
    */
  public boolean isC3NetPollKeyMethodThread() {
    return (getC3NetPollKeyMethod().equals("thread"));
  }
  //--------------------------
  /** Get the type of read loop.
    * 
    * @return String
    */
  public String getC3NetPollKeyMethod() {
    return getProperty("jc3api.c3net.pollkey.method", "rxloop");
  }
  //--------------------------
  /** Set the type of read loop.
    * 
    * @param v String
    */
  public void setC3NetPollKeyMethod(String v) {
    setProperty("jc3api.c3net.pollkey.method", v);
  }
  //--------------------------
  /** Get the read loop frequency.
    * 
    * @return String
    */
  public String getC3NetPollKeyFrequency() {
    return getProperty("jc3api.c3net.pollkey.frequency", "100");
  }
  //--------------------------
  /** Set the read loop frequency.
    * 
    * @param v String
    */
  public void setC3NetPollKeyFrequency(String v) {
    setProperty("jc3api.c3net.pollkey.frequency", v);
  }
  //--------------------------
  // PROPERTY ACCESS FOR C3. NET RS 232 SETTINGS
  //--------------------------
  /** Get the {@code RS 232} block size.
    * 
    * @return String
    */
  public String getC3NetRs232BlockSize() {
    return getProperty("jc3api.c3net.rs232.blocksize", "1024");
  }
  //--------------------------
  /** Set the {@code RS 232} block size.
    * 
    * @param v String
    */
  public void setC3NetRs232BlockSize(String v) {
    setProperty("jc3api.c3net.rs232.blocksize", v);
  }
  //--------------------------
  // PROPERTY ACCESS FOR C3. NET "PRINT ON TPV"
  //--------------------------
  /** Is the ticket printed with files?
    * 
    * @return boolean
    */
  public boolean isC3NetPrintTicketFile() {
    String value = getC3NetPrintTicketFile();
    return Boolean.parseBoolean(value);
  }
  //--------------------------
  /** Get the jc3api.c3net.printticket.file property.
    * 
    * @return String
    */
  public String getC3NetPrintTicketFile() {
    return getProperty("jc3api.c3net.printticket.file", "true");
  }
  //--------------------------
  /** Set the jc3api.c3net.printticket.file property.
    * 
    * @param v String
    */
  public void setC3NetPrintTicketFile(String v) {
    setProperty("jc3api.c3net.printticket.file", v);
  }
  //--------------------------
  /** Set the jc3api.c3net.printticket.file property.
    * 
    * @param v boolean
    */
  public void setC3NetPrintTicketFile(boolean v) {
    String value = Boolean.toString(v);
    setC3NetPrintTicketFile(value);
  }
  //--------------------------
  // PROPERTY ACCESS FOR C3. TPV
  //--------------------------
  /** Get the source of the TPV number and software version number.
    * 
    * @return String
    */
  public String getC3TpvFrom() {
    return getProperty("jc3api.c3tpv.from", "fromc3cmde");
  }
  //--------------------------
  /** Set the source of the TPV number and software version number.
    * 
    * @param v String
    */
  public void setC3TpvFrom(String v) {
    setProperty("jc3api.c3tpv.from", v);
  }
  //--------------------------
  /** Set the C3Api layer configuration file.
    * 
    * @param v String
    */
  public void setC3TpvFromFile(String v) {
    setProperty("jc3api.c3tpv.fromfile", v);
  }
  //--------------------------
  /** Get the C3Api layer configuration file.
    * 
    * @return String
    */
  public String getC3TpvFromFile() {
    return getMandatoryProperty("jc3api.c3tpv.fromfile");
  }
  //--------------------------
  /** Set the property for the C3Api layer configuration file.
    * 
    * @param v String
    */
  public void setC3TpvFromFileProperty(String v) {
    setProperty("jc3api.c3tpv.fromfile.property", v);
  }
  //--------------------------
  /** Get the property for the C3Api layer configuration file.
    * 
    * @return String
    */
  public String getC3TpvFromFileProperty() {
    return getMandatoryProperty("jc3api.c3tpv.fromfile.property");
  }
  //--------------------------
  /** Set the TPV number and software version number.
    * 
    * @param v String
    */
  public void setC3TpvFromParams(String v) {
    setProperty("jc3api.c3tpv.fromparams", v);
  }
  //--------------------------
  // PROPERTY ACCESS FOR BATTERY LEVEL
  //--------------------------
  /** Get the value of the low level of the battery.
    * 
    * @return String
    */
  public String getBatteryLevelMin() {
    return getProperty("jc3api.battery.levelmin", "0");
  }
  //--------------------------
  /** Set the value of the low level of the battery.
    * 
    * @param v String
    */
  public void setBatteryLevelMin(String v) {
    setProperty("jc3api.battery.levelmin", v);
  }
  //--------------------------
  /** Get the TPV number and software version number.
    * 
    * @return String
    */
  public String getC3TpvFromParams() {
    return getMandatoryProperty("jc3api.c3tpv.fromparams");
  }
  //--------------------------
  // PROPERTY ACCESS FOR CONCERT
  //--------------------------
  /** Get the address of the TPV.
    * 
    * @return String
    */
  public String getConcertAddress() {
    return getProperty("jc3api.concert.address", "rs232a:com1,9600,7,e,1,n");
  }
  //--------------------------
  /** Set the address of the TPV.
    * 
    * @param v String
    */
  public void setConcertAddress(String v) {
    setProperty("jc3api.concert.address", v);
  }
  //--------------------------
  /** Get the TCP port number used to connect to the TPV, or -1 if it is not defined.
    * 
    * @return int
    */
  public int getConcertTcpPort() {
    // Split IP address and TCP port number
    String addr = getConcertAddress();
    // The default concert address is RS-232, so by default this returns -1.
    if (addr.startsWith("tcpa:")) {
      String[] array = addr.split(":");
      if ( (array != null) && (array.length == 3) && JC3ApiUtils.isN(array[2]) ) {
        return Integer.parseInt(array[2]);
      }
    }
    return -1;
  }
  //--------------------------
  /** Get the time-out.
    * 
    * @return String
    */
  public String getConcertTimeout() {
    return getProperty("jc3api.concert.timeout", "180000");
  }
  //--------------------------
  /** Set the time-out.
    * 
    * @param v String
    */
  public void setConcertTimeout(String v) {
    setProperty("jc3api.concert.timeout", v);
  }
  //--------------------------
  /** Get the connection time-out.
    * 
    * @return String
    */
  public String getConcertTimeoutConnect() {
    return getProperty("jc3api.concert.timeout.connect", "20000");
  }
  //--------------------------
  /** Set the connection time-out.
    * 
    * @param v String
    */
  public void setConcertTimeoutConnect(String v) {
    setProperty("jc3api.concert.timeout.connect", v);
  }
  //--------------------------
  /** Get the protocol to take.
    * 
    * @return String
    */
  public String getConcertProtocol() {
    return getProperty("jc3api.concert.protocol", "E");
  }
  //--------------------------
  /** Set the protocol to take.
    * 
    * @param v String
    */
  public void setConcertProtocol(String v) {
    setProperty("jc3api.concert.protocol", v);
  }
  //--------------------------
  // PROPERTY ACCESS FOR RX/TX DLL
  //--------------------------
  /** Get the path to the {@code RXTX} DLL.
    * 
    * @return String
    */
  public String getRxTxDllPath() {
    return removeFS(getProperty("jc3api.rxtxdll.path", "lib"));
  }
  //--------------------------
  /** Set the path to the {@code RXTX} java binary.
    * 
    * @param v String
    */
  public void setRxTxDllPath(String v) {
    setProperty("jc3api.rxtxdll.path", v);
  }
  //--------------------------
  // PROPERTY ACCESS FOR PCL
  //--------------------------
  /** Is the TOP version of PCL API Version1 ?
    * 
    * @return boolean
    */
  public boolean isPclApiVersion1() {
    return (getPclApiVersion().equals("1"));
  }
  //--------------------------
  /** Is the TOP version of PCL API Version2 ?
    * 
    * @return boolean
    */
  public boolean isPclApiVersion2() {
    return (getPclApiVersion().equals("2"));
  }
  //--------------------------
  /** Get the TOP version of PCL API.
    * 
    * @return String
    */
  public String getPclApiVersion() {
    return getProperty("jc3api.pcl.apiversion", "2");
  }
  //--------------------------
  /** Set the TOP version of PCL API.
    * 
    * @param v String
    */
  public void setPclApiVersion(String v) {
    setProperty("jc3api.pcl.apiversion", v);
  }
  //--------------------------
  /** Establish the connection before the call to the first payment method ?
    * 
    * @return boolean
    */
  public boolean isPclStartBefore() {
    String value = getPclStartBefore();
    return Boolean.parseBoolean(value);
  }
  //--------------------------
  /** Establish the connection before the call to the first payment method when starting the agent ?
    * 
    * @return String
    */
  public String getPclStartBefore() {
    // Get property with a default value
    return getProperty("jc3api.pcl.startbefore", "false");
  }
  //--------------------------
  /** Establish connection before the call to the first payment method when starting the agent ?
    * 
    * @param v String
    */
  public void setPclStartBefore(String v) {
    setProperty("jc3api.pcl.startbefore", v);
  }
  //--------------------------
  /** Establish connection before the call to the first payment method when starting the agent ?
    * 
    * @param v boolean
    */
  public void setPclStartBefore(boolean v) {
    String value = Boolean.toString(v);
    setPclStartBefore(value);
  }
  //--------------------------
  /** Get the message to display on the POS display when the connection is 
    * established before the call to the first payment method.
    * 
    * @return String
    */
  public String getPclStartBeforePosDisplay() {
    // Get property with a default value
    return getProperty("jc3api.pcl.startbefore.posdisplay", "ETABLISSEMENT COMMUNICATION");
  }
  //--------------------------
  /** Set the message to display on the POS display when the connection is 
    * established before the call to the first payment method.
    * 
    * @param v String
    */
  public void setPclStartBeforePosDisplay(String v) {
    setProperty("jc3api.pcl.startbefore.posdisplay", v);
  }
  //--------------------------
  /** Get the message to display on the POS display when there is an error with 
    * the connection is established before the call to the first payment method.
    * 
    * @return String
    */
  public String getPclStartBeforePosDisplayErr() {
    // Get property with a default value
    return getProperty("jc3api.pcl.startbefore.posdisplay.err", "ECHEC ETABLISSEMENT COMMUNICATION");
  }
  //--------------------------
  /** Set the message to display on the POS display when there is an error with 
    * the connection is established before the call to the first payment method.
    * 
    * @param v String
    */
  public void setPclStartBeforePosDisplayErr(String v) {
    setProperty("jc3api.pcl.startbefore.posdisplay.err", v);
  }
  //--------------------------
  /** Close the connection after the last payment method ?
    * 
    * @return boolean
    */
  public boolean isPclStopAfter() {
    String value = getPclStopAfter();
    return Boolean.parseBoolean(value);
  }
  //--------------------------
  /** Close the connection after the last payment method when stopping the agent ?
    * 
    * @return String
    */
  public String getPclStopAfter() {
    // Get property with a default value
    return getProperty("jc3api.pcl.stopafter", "false");
  }
  //--------------------------
  /** Close the connection after the last payment method when stopping the agent ?
    * 
    * @param v String
    */
  public void setPclStopAfter(String v) {
    setProperty("jc3api.pcl.stopafter", v);
  }
  //--------------------------
  /** Close the connection after the last payment method when stopping the agent ?
    * 
    * @param v boolean
    */
  public void setPclStopAfter(boolean v) {
    String value = Boolean.toString(v);
    setPclStopAfter(value);
  }
  //--------------------------
  /** Get the message to display on the POS display when the connection is 
    * closed after the last payment method.
    * 
    * @return String
    */
  public String getPclStopAfterPosDisplay() {
    // Get property with a default value
    return getProperty("jc3api.pcl.stopafter.posdisplay", "ARRET COMMUNICATION");
  }
  //--------------------------
  /** Set the message to display on the POS display when the connection is 
    * closed after the last payment method.
    * 
    * @param v String
    */
  public void setPclStopAfterPosDisplay(String v) {
    setProperty("jc3api.pcl.stopafter.posdisplay", v);
  }
  //--------------------------
  /** Get the message to display on the POS display when there is an error with 
    * the connection is closed after the last payment method.
    * 
    * @return String
    */
  public String getPclStopAfterPosDisplayErr() {
    // Get property with a default value
    return getProperty("jc3api.pcl.stopafter.posdisplay.err", "ECHEC ARRET COMMUNICATION");
  }
  //--------------------------
  /** Set the message to display on the POS display when there is an error with 
    * the connection is closed after the last payment method.
    * 
    * @param v String
    */
  public void setPclStopAfterPosDisplayErr(String v) {
    setProperty("jc3api.pcl.stopafter.posdisplay.err", v);
  }
  //--------------------------
  /** Get the message to display on the POS display when the 
    * payment method is called.
    * 
    * @return String
    */
  public String getPclPaymentPosDisplay() {
    // Get property with a default value
    return getProperty("jc3api.pcl.payment.posdisplay", "OPERATION EN COURS");
  }
  //--------------------------
  /** Set the message to display on the POS display when the 
    * payment method is called.
    * 
    * @param v String
    */
  public void setPclPaymentPosDisplay(String v) {
    setProperty("jc3api.pcl.payment.posdisplay", v);
  }
  //--------------------------
  /** Get the PCL companion @uchor format type.
    * 
    * @return String
    */
  public String getPclCompanionType() {
    return getProperty("jc3api.pcl.companiontype", null);
  }
  //--------------------------
  /** Set the PCL companion @uchor format type.
    * 
    * @param v String
    */
  public void setPclCompanionType(String v) {
    setProperty("jc3api.pcl.companiontype", v);
  }
  //--------------------------
  /** Set the PCL companion @uchor format type.
    * 
    * @param compType String
    * @param compValue String
    */
  public void setPclCompanionType(String compType, String compValue) {
    if (compValue == null) {
      setPclCompanionType(compType);
    } else {
      // A value with a space is wrapped in double quotes so that unpackPclCompanionType keeps it
      // as one token. For example, ("BT", "My Dev") becomes the string BT "My Dev". A value that
      // already starts with a quote is left as it is.
      if (! compValue.startsWith("\"") && compValue.indexOf(" ") != -1) {
        // "Escape" string containing a space character
        compValue = "\""+compValue+"\"";
      }
      // Set PCL companion type
      setPclCompanionType(compType+" "+compValue);
    }
  }
  //--------------------------
  /** Unpack companion type values.
    * <p>Return an array with :<ul>
    * <li>Element 0 : Media type</li>
    * <li>Elements 1 : Optional value (Bluetooth MAC address, COM port number, IP address, Bluetooth/IP/RS-232/USB device name)</li>
    * </ul>
    * 
    * @param companionType String
    * @return String[]
    */
  @SuppressWarnings("unchecked")
  private String[] unpackPclCompanionType(String companionType) {
    if (companionType == null) {
      // Return null
      return null;
    } else if (companionType.indexOf("\"") == -1) {
      // No ' " ' characters : use simple split by ' '
      String[] array = companionType.split(" ");
      // String.split never returns null, so this fallback is never used. Runs of spaces produce
      // empty tokens, so "USB  COM3" splits into three elements.
      return (array == null) ? new String[] { companionType } : array;
    } else {
      // Companion type value(s) with ' " ' characters, when device names
      // contain space characters
      List<String> list = new ArrayList<String>();
      // Each token is a run of characters that are not spaces or quotes, a "double-quoted" run, or
      // a 'single-quoted' run. Double-quoted tokens lose their quotes through group(1);
      // single-quoted tokens keep theirs because the whole match is added.
      Matcher m = Pattern.compile("[^\\s\"']+|\"([^\"]*)\"|'([^']*)'").matcher(companionType);
      while (m.find()) {
        if (m.group(1) != null) {
          // Double quoted
          list.add(m.group(1));
        } else {
          // Unquoted or single quoted
          list.add(m.group());
        }
      }
      // Return array
      return list.toArray(new String[0]);
    }
  }
  //--------------------------
  /** Get the media type to be use for communication between the POS and ROSO.
    * 
    * @return String
    */
  public String getPclMediaType() {
    String[] array = unpackPclCompanionType(getPclCompanionType());
    return ((array != null) && (array.length >= 1)) ? array[0] : null;
  }
  //--------------------------
  /** Set the media type to be use for communication between the POS and ROSO.
    * 
    * @param mediaType String
    */
  public void setPclMediaType(String mediaType) {
    // The whole companion type is replaced only when the media type changes; in that case any
    // device value is dropped.
    String oldType = getPclMediaType();
    if ( (oldType == null) || !oldType.equals(mediaType) ) {
      setPclCompanionType(mediaType);
    }
  }
  //--------------------------
  /** Get the COM port of the USB device.
    * 
    * @return String
    */
  public String getPclMediaUsbComPort() {
    String[] array = unpackPclCompanionType(getPclCompanionType());
    // The same "USB" value is read as a COM port when isCOMPort accepts it, and as a device name
    // otherwise, so at most one of the two getters returns non-null.
    if ( (array == null) || (array.length != 2) || !array[0].equals("USB") || !JC3ApiUtils.isCOMPort(array[1]) ) {
      // Return null
      return null;
    }
    return array[1];
  }
  //--------------------------
  /** Set the COM port of the USB device.
    * 
    * @param comName String
    */
  public void setPclMediaUsbComPort(String comName) {
    setPclCompanionType("USB", comName);
  }
  //--------------------------
  /** Get the name of the USB device.
    * 
    * @return String
    */
  public String getPclMediaUsbName() {
    String[] array = unpackPclCompanionType(getPclCompanionType());
    if ( (array == null) || (array.length != 2) || !array[0].equals("USB") 
         || JC3ApiUtils.isCOMPort(array[1]) ) {
      // Return null
      return null;
    }
    return array[1];
  }
  //--------------------------
  /** Set the name of the USB device.
    * 
    * @param usbName String
    */
  public void setPclMediaUsbName(String usbName) {
    setPclCompanionType("USB", usbName);
  }
  //--------------------------
  /** Get the COM port of the RS 232 device.
    * 
    * @return String
    */
  public String getPclMediaRs232ComPort() {
    String[] array = unpackPclCompanionType(getPclCompanionType());
    if ( (array == null) || (array.length != 2) || !array[0].equals("RS") || !JC3ApiUtils.isCOMPort(array[1]) ) {
      // Return null
      return null;
    }
    return array[1];
  }
  //--------------------------
  /** Set the COM port of the RS 232 device.
    * 
    * @param comName String
    */
  public void setPclMediaRs232ComPort(String comName) {
    setPclCompanionType("RS", comName);
  }
  //--------------------------
  /** Get the name of the RS 232 device.
    * 
    * @return String
    */
  public String getPclMediaRs232Name() {
    String[] array = unpackPclCompanionType(getPclCompanionType());
    if ( (array == null) || (array.length != 2) || !array[0].equals("RS") 
         || JC3ApiUtils.isCOMPort(array[1]) ) {
      // Return null
      return null;
    }
    return array[1];
  }
  //--------------------------
  /** Set the name of the RS 232 device.
    * 
    * @param rs232Name String
    */
  public void setPclMediaRs232Name(String rs232Name) {
    setPclCompanionType("RS", rs232Name);
  }
  //--------------------------
  /** Get the MAC address of the Blutooth device.
    * 
    * @return String
    */
  public String getPclMediaBluetoothAddress() {
    String[] array = unpackPclCompanionType(getPclCompanionType());
    if ( (array == null) || (array.length != 2) || !array[0].equals("BT") 
         || !JC3ApiUtils.isMAC(array[1]) ) {
      // Return null
      return null;
    }
    return array[1];
  }
  //--------------------------
  /** Set the MAC address of the Bluetooth device.
    * 
    * @param macAddress String
    */
  public void setPclMediaBluetoothAddress(String macAddress) {
    setPclCompanionType("BT", macAddress);
  }
  //--------------------------
  /** Get the name of the Bluetooth device.
    * 
    * @return String
    */
  public String getPclMediaBluetoothName() {
    String[] array = unpackPclCompanionType(getPclCompanionType());
    if ( (array == null) || (array.length != 2) || !array[0].equals("BT") 
         || JC3ApiUtils.isMAC(array[1]) ) {
      // Return null
      return null;
    }
    return array[1];
  }
  //--------------------------
  /** Set the name of the Bluetooth device.
    * 
    * @param bluetoothName String
    */
  public void setPclMediaBluetoothName(String bluetoothName) {
    setPclCompanionType("BT", bluetoothName);
  }
  //--------------------------
  /** Get the IP address of the IP device.
    * 
    * @return String
    */
  public String getPclMediaIpAddressIp() {
    String[] array = unpackPclCompanionType(getPclCompanionType());
    if ( (array == null) || (array.length != 2) || !array[0].equals("IP") 
         || !JC3ApiUtils.isIP(array[1]) ) {
      // Return null
      return null;
    }
    return array[1];
  }
  //--------------------------
  /** Set the IP address of the IP device.
    * 
    * @param ipAddress String
    */
  public void setPclMediaIpAddressIp(String ipAddress) {
    setPclCompanionType("IP", ipAddress);
  }
  //--------------------------
  /** Get the MAC address of the IP device.
    * 
    * @return String
    */
  public String getPclMediaIpAddressMac() {
    String[] array = unpackPclCompanionType(getPclCompanionType());
    if ( (array == null) || (array.length != 2) || !array[0].equals("IP") 
         || !JC3ApiUtils.isMAC(array[1]) ) {
      // Return null
      return null;
    }
    return array[1];
  }
  //--------------------------
  /** Set the MAC address of the IP device.
    * 
    * @param macAddress String
    */
  public void setPclMediaIpAddressMac(String macAddress) {
    setPclCompanionType("IP", macAddress);
  }
  //--------------------------
  /** Get the name of the IP device.
    * 
    * @return String
    */
  public String getPclMediaIpName() {
    String[] array = unpackPclCompanionType(getPclCompanionType());
    // An IP-media value that isIP accepts is read as an address, one that isMAC accepts as a MAC,
    // and anything else as a name.
    if ( (array == null) || (array.length != 2) || !array[0].equals("IP") 
         || JC3ApiUtils.isIP(array[1]) || JC3ApiUtils.isMAC(array[1]) ) {
      // Return null
      return null;
    }
    return array[1];
  }
  //--------------------------
  /** Set the name of the IP device.
    * 
    * @param ipName String
    */
  public void setPclMediaIpName(String ipName) {
    setPclCompanionType("IP", ipName);
  }
  //--------------------------
  /** Activate PCL logging ?
    * 
    * @return boolean
    */
  public boolean isPclLogEnabled() {
    String value = getPclLogEnabled();
    return Boolean.parseBoolean(value);
  }
  //--------------------------
  /** Get property for PCL logging.
    * 
    * @return String
    */
  public String getPclLogEnabled() {
    // Get property with a default value
    return getProperty("jc3api.pcllog.enabled", "false");
  }
  //--------------------------
  /** Set property for PCL logging.
    * 
    * @param v String
    */
  public void setPclLogEnabled(String v) {
    setProperty("jc3api.pcllog.enabled", v);
  }
  //--------------------------
  /** Activate PCL logging ?
    * 
    * @param v boolean
    */
  public void setPclLogEnabled(boolean v) {
    String value = Boolean.toString(v);
    setPclLogEnabled(value);
  }
  //--------------------------
  /** Get the TCP port(s) used to connect to the bridge.
    * 
    * @return String
    */
  public String getPclBridgeTcpPort() {
    // Get property with a default value
    return getProperty("jc3api.pclbridge.tcpport", "9599");
  }
  //--------------------------
  /** Get the TCP port used to connect to the bridge.
    * 
    * @return String[]
    */
  public String[] getPclBridgeTcpPorts() {
    if (!hasPclBridgeTcpPort()) {
      return null;
    }
    // Get property with a default value
    String values = getPclBridgeTcpPort();
    // The same "|" split used by the validator. A single port gives a one-element array.
    if (values.indexOf("|") != -1) {
      // Array of TCP port numbers
      return values.split(Pattern.quote("|"));
    } else {
      // TCP port number as String
      return new String[] { values };
    }
  }
  //--------------------------
  /** Has the TCP port used to connect to the bridge ?
    * 
    * @return boolean
    */
  public boolean hasPclBridgeTcpPort() {
    // Get property
    return getProperty("jc3api.pclbridge.tcpport", null) != null;
  }
  //--------------------------
  /** Set the TCP port used to connect to the bridge.
    * 
    * @param v String
    */
  public void setPclBridgeTcpPort(String v) {
    setProperty("jc3api.pclbridge.tcpport", v);
  }
  //--------------------------
  /** Add a TCP port number used to connect to the bridge.
    * 
    * @param tcpPort String
    */
  public void addPclBridgeTcpPort(String tcpPort) {
    // Get property
    String oldValue = getProperty("jc3api.pclbridge.tcpport", null);
    String newValue;
    if (oldValue == null) {
      // First TCP port number
      newValue = tcpPort;
    } else {
      // Array of TCP port numbers
      newValue = oldValue+"|"+tcpPort;
    }
    // Set property
    setPclBridgeTcpPort(newValue);
  }
  //--------------------------
  /** Connect to a local bridge ?
    * 
    * @return boolean
    */
  public boolean isPclBridgeLocal() {
    String value = getPclBridgeLocal();
    return Boolean.parseBoolean(value);
  }
  //--------------------------
  /** Get the {@code jc3api.pclbridge.local} property.
    * 
    * @return String
    */
  public String getPclBridgeLocal() {
    return getProperty("jc3api.pclbridge.local", "true");
  }
  //--------------------------
  /** Set the {@code jc3api.pclbridge.local} property.
    * 
    * @param v String
    */
  public void setPclBridgeLocal(String v) {
    setProperty("jc3api.pclbridge.local", v);
  }
  //--------------------------
  /** Set the {@code jc3api.pclbridge.local} property.
    * 
    * @param v boolean
    */
  public void setPclBridgeLocal(boolean v) {
    String value = Boolean.toString(v);
    setPclBridgeLocal(value);
  }
  //--------------------------
  /** Get the CC connection timeout.
    * 
    * @return String
    */
  public String getPclConnectTimeout() {
    // Get property with a default value
    return getProperty("jc3api.pclconnect.timeout", "12000");
  }
  //--------------------------
  /** Set the CC connection timeout.
    * 
    * @param v String
    */
  public void setPclConnectTimeout(String v) {
    setProperty("jc3api.pclconnect.timeout", v);
  }
  //--------------------------
  /** Get the method to detect the ROSO presence.
    * 
    * @return String
    */
  public String getPclConnectMethod() {
    return getProperty("jc3api.pclconnect.method", "polling");
  }
  //--------------------------
  /** Set the method to detect the ROSO presence.
    * 
    * @param v String
    */
  public void setPclConnectMethod(String v) {
    setProperty("jc3api.pclconnect.method", v);
  }
  //--------------------------
  /** Get the path of the pairing file.
    * 
    * @return String
    */
  public String getPclPairingFile() {
    return getProperty("jc3api.pclpairing.file", null);
  }
  //--------------------------
  /** Set the path of the pairing file.
    * 
    * @param v String
    */
  public void setPclPairingFile(String v) {
    setProperty("jc3api.pclpairing.file", v);
  }
  //--------------------------
  /** Transmit the information to the C3 (DLL or net) when calling the payment methods ?
    * 
    * @return boolean
    */
  public boolean isPclMethodsToC3Api() {
    String value = getPclMethodsToC3Api();
    return Boolean.parseBoolean(value);
  }
  //--------------------------
  /** Get value indicating if the information should be transmitted to the C3 (DLL or net) when calling the payment methods.
    * 
    * @return String
    */
  public String getPclMethodsToC3Api() {
    // Get property with a default value
    return getProperty("jc3api.pclmethods.toc3api", "false");
  }
  //--------------------------
  /** Set value indicating if the information should be transmitted to the C3 (DLL or net) when calling the payment methods.
    * 
    * @param v String
    */
  public void setPclMethodsToC3Api(String v) {
    setProperty("jc3api.pclmethods.toc3api", v);
  }
  //--------------------------
  /** Set value indicating if the information should be transmitted to the C3 (DLL or net) when calling the payment methods.
    * 
    * @param v boolean
    */
  public void setPclMethodsToC3Api(boolean v) {
    String value = Boolean.toString(v);
    setPclMethodsToC3Api(value);
  }
  //--------------------------
  /** Get the path of the {@code PCL} DLL.
    * 
    * @return String
    */
  public String getPclDllPath() {
    // Set default path depending of the JRE architecture
    String defaultPath;
    // The default path follows the JRE's bitness, not the OS's.
    if (JC3ApiUtils.isJre32Bits()) {
      defaultPath = "C:\\Program Files\\SDK30\\Add-on PCL for Windows 2.15.00\\Bin\\Legacy\\Win7_8\\x86";
    } else {
      defaultPath = "C:\\Program Files\\SDK30\\Add-on PCL for Windows 2.15.00\\Bin\\Legacy\\Win7_8\\x64";
    }
    return removeFS(getProperty("jc3api.pcldll.path", defaultPath));
  }
  //--------------------------
  /** Set the path of the {@code PCL} DLL.
    * 
    * @param v String
    */
  public void setPclDllPath(String v) {
    setProperty("jc3api.pcldll.path", v);
  }
  //--------------------------
  /** Get the name of the {@code PCL} DLL component.
    * 
    * @return String
    */
  public String getPclDllComponent() {
    return getProperty("jc3api.pcldll.component", "PCLService");
  }
  //--------------------------
  /** Set the name of the {@code PCL} DLL component.
    * 
    * @param v String
    */
  public void setPclDllComponent(String v) {
    setProperty("jc3api.pcldll.component", v);
  }
  //--------------------------
  /** Get the name of the {@code PCL Utilities} DLL component.
    * 
    * @return String
    */
  public String getPclUtilsDllComponent() {
    return getProperty("jc3api.pclutilsdll.component", "PclUtilities");
  }
  //--------------------------
  /** Set the name of the {@code PCL Utilities} DLL component.
    * 
    * @param v String
    */
  public void setPclUtilsDllComponent(String v) {
    setProperty("jc3api.pclutilsdll.component", v);
  }
  //--------------------------
  // PROPERTY ACCESS FOR CONCURRENCY AND WAITING FOR DEVICE
  //--------------------------
  /** Get the TCP port number used to communicate between two concurrent JC3Api instances
    * to exchange the information related to the 'I'm waiting for a connection' state.
    * 
    * @return String
    */
  public String getConcurrencyTcpPort() {
    // Get property with a default value
    return getProperty("jc3api.concurrency.tcpport", "12050");
  }
  //--------------------------
  /** Set the TCP port number used to communicate between two concurrent JC3Api 
    * instances to exchange the information related to the 'I'm waiting for a 
    * connection' state.
    * 
    * @param v String
    */
  public void setConcurrencyTcpPort(String v) {
    setProperty("jc3api.concurrency.tcpport", v);
  }
  //--------------------------
  /** Get the timeout in milliseconds for a concurrent JC3Api instance 
    * to wait for the TPV.
    * 
    * @return String
    */
  public String getConcurrencyWaitingForDeviceTimeout() {
    // Get property with a default value
    return getProperty("jc3api.concurrency.waitingfordevicetimeout", "0");
  }
  //--------------------------
  /** Set the timeout in milliseconds for a concurrent JC3Api instance 
    * to wait for the TPV.
    * 
    * @param v String
    */
  public void setConcurrencyWaitingForDeviceTimeout(String v) {
    setProperty("jc3api.concurrency.waitingfordevicetimeout", v);
  }
}
