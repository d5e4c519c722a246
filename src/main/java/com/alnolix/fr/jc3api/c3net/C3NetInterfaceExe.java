package com.alnolix.fr.jc3api.c3net;

import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Extension to the C3NetInterface class, specific to non java platforms
*/
public class C3NetInterfaceExe extends C3NetInterface {

    // Global variables
    
    // The process associated with the C3 NET process
    protected static Process C3NET_PROCESS = null;

    // Constants

    // Linux environment variable used to push the path of the C3NET process
    // shared-objects before to launch it
    protected final static String LD_LIBRARY_PATH = "LD_LIBRARY_PATH";

    // Mac environment variable used to push the path of the C3NET process
    // shared-objects before to launch it
    protected final static String DYLD_LIBRARY_PATH = "DYLD_LIBRARY_PATH";
    

    // Methods
   
    /**
     * Constructor
     * @param callbacks An instance of the JC3ApiCallbacks interface. 
     * These callbacks will be used to display information on the POS LCD screen at different
     * points in time during the C3NET process start and stop phases (see the JC3ApiParams class
     * for more details about these callbacks)
     * @param params The structure holding the C3API2 parameters (logging destination, C3NET process
     * start and stop details, IPC destination and so on). These params also contain the messages to
     * display on the POS LCD screen before/after the C3NET process is started/stopped
     * @param logger Reference to the logger to use to log messages
    */
    public C3NetInterfaceExe(JC3ApiInterface.JC3ApiCallbacks callbacks, 
	JC3ApiParams params, Logger logger)
      {
	// All process state lives in the static C3NET_PROCESS, so it is shared by every instance of
	// this class.
	super(callbacks, params, logger);
      }

    /**
     * Check if the current configuration IP address is on the localhost
     * @param logPrefix The prefix to add on the log message (if the checks are not successful)
     * @return true if successful, false otherwise
    */
    protected boolean checkC3NetLocalHost(String logPrefix)
      {
	// The process is managed locally only for a TCP address of the form host:port whose host is
	// local; RS232 or any other form is refused.
	if(params_.isC3NetRs232() == true) {
	    logger_.warn(logPrefix+" it is configured on RS232!");
	    return(false);
	    }
	String[] tokens = params_.getC3NetAddress().split(":");
	if((tokens == null) || (tokens.length != 2)) {
	    logger_.warn(logPrefix+" address is not properly configured!");
	    return(false);
	    }
	if(JC3ApiUtils.isLocalHost(tokens[0]) == false) {
	    logger_.warn(logPrefix+" it is not configured on a local address!");
	    return(false);
	    }
        return(true);
      }

    /**
     * Implementation of the abstract C3NetInterface doC3NetStart function
    */
    protected boolean doC3NetStart()
      {
	// The lock is on this instance, while C3NET_PROCESS is static, so two instances can still run
	// start, check or stop at the same time.
	synchronized(this) {
	    return(doC3NetStartPriv());
	    }
      }

    /**
     * The doC3NetStart private method
    */
    private boolean doC3NetStartPriv()
      {
	// A process started by this class is reported as running without being checked again.
	if(checkC3NetLocalHost("Cannot launch C3NET process :") == false)
	    return(false);
	// Check if C3NET is already started
	if(C3NET_PROCESS != null) {
	    return(true);
	    }
	// Handle the Linux system
	Map<String,String> env = null;
	if(JC3ApiUtils.isOsLinux() == true) {
	    // On linux OS we use the `LD_LIBRARY_PATH' environment variable to push the path of the
	    // C3NET process shared-objects just before to launch it
	    String libPath = params_.getC3NetPathLib();
	    // Fill the environment properly
	    String envLibPath = System.getenv(LD_LIBRARY_PATH);
	    if(envLibPath != null) {
		// Only a plain substring test; if the path already occurs anywhere in the variable, the
		// variable is left as it is. Example: with /opt/lib and a current value of /usr/lib, the
		// new value is /opt/lib:/usr/lib.
		if(envLibPath.contains(libPath) != true) {
		    // Append the lib path to the existing one
		    libPath += ":"+envLibPath;
		    }
		else {
		    // No need to set this variable
		    libPath = null;
		    }
		}
	    // The map holds just this one variable; how startProcess merges it with the inherited
	    // environment is decided there.
	    if(libPath != null) {
		// Fill the environment
		env = new HashMap<String,String>();
		env.put(LD_LIBRARY_PATH, libPath);
		}
	    }
	// Handle the Mac system
	if(JC3ApiUtils.isOsMac() == true) {
	    // On mac OS we use the `DYLD_LIBRARY_PATH' environment variable to push the path of the
	    // C3NET process shared-objects just before to launch it
	    String libPath = params_.getC3NetPathLib();
	    // Fill the environment properly
	    String envLibPath = System.getenv(DYLD_LIBRARY_PATH);
	    if(envLibPath != null) {
		if(envLibPath.contains(libPath) != true) {
		    // Append the lib path to the existing one
		    libPath += ":"+envLibPath;
		    }
		else {
		    // No need to set this variable
		    libPath = null;
		    }
		}
	    if(libPath != null) {
		// Fill the environment
		env = new HashMap<String,String>();
		env.put(DYLD_LIBRARY_PATH, libPath);
		}
	    }
	// Try to start the C3NET process now
	try {
	    // The port part of the address, already checked to exist, is passed as the only argument
	    // to the binary.
	    String[] tokens = params_.getC3NetAddress().split(":");
	    C3NET_PROCESS = JC3ApiUtils.
		startProcess(logger_,
		    "C3NET",
		    new String[] { params_.getC3NetPathBin()+FS+
			params_.getC3NetComponent(), tokens[1] },
	            params_.getC3NetStartDir(), env);
	}
        catch(IOException ex) {
	    // On a failed launch C3NET_PROCESS stays null, so the start is reported as failed.
	    logger_.error("C3 NET IOException : " + ex);
	} 
	return(C3NET_PROCESS == null ? false : true);
      }

    /**
     * Implementation of the abstract C3NetInterface doC3NetStarted function
    */
    protected boolean doC3NetStarted()
      {
	synchronized(this) {
	    return(doC3NetStartedPriv());
	    }
      }

    /**
     * The doC3NetStarted private method
    */
    private boolean doC3NetStartedPriv()
      {
	// This also returns false on a non-local or RS232 configuration, which the start sequence then
	// reads as not running.
	if(checkC3NetLocalHost("Cannot check C3NET process :") == false)
	    return(false);
	// Check if C3NET process already exists ?
	if(C3NET_PROCESS != null) {
	    return(true);
	    }
	// Check if the C3NET process is already running on the local system
	String c3NetComponent = params_.getC3NetComponent();
	String[] cmdLine = null;
	String command = "tasklist";
        if(JC3ApiUtils.isOsWindows() == true) {
            cmdLine = new String[] {
                "tasklist",
                "/fo",
                "csv",
                "/fi",
                "\"Imagename eq "+c3NetComponent+".exe\"",
                "/nh" };
            }
        else if(JC3ApiUtils.isOsLinux() == true || JC3ApiUtils.isOsMac() == true) {
            // The component name is passed as positional argument $1 instead of being put into the
            // shell string, and grep -v grep drops the grep line itself.
            cmdLine = new String[] {
                "sh",
                "-c",
                "ps -ef | grep -e \"$1\" | grep -v grep",
                "sh",
                c3NetComponent };
            command = "ps";
            }
	else {
	    logger_.warn("Cannot check C3NET process : unsupported OS `"+
	            JC3ApiUtils.getOsName()+"'!");
	    return(false);
	    }
	Process tasklist = null;
	InputStreamReader inputStreamReader = null;
	BufferedReader bufferedReader = null;
	boolean processExists = false;
	try {
	    tasklist = JC3ApiUtils.startProcess(logger_, command, cmdLine, null, null);
	    inputStreamReader = new InputStreamReader(
		tasklist.getInputStream(),
		CHARSET_JC3API);
	    bufferedReader = new BufferedReader(inputStreamReader);

	    String line;
	    while((line = bufferedReader.readLine()) != null) {
		if(line.length() == 0) {
		    continue;
		    }
	        // On Linux and Mac any non-empty line counts as a match, since grep has already
	        // filtered the output.
	        if(JC3ApiUtils.isOsLinux() == true || JC3ApiUtils.isOsMac() == true) {
		    processExists = true;
		    }
		else {
		    String[] tokens = line.split(",");
		    if((tokens != null) && (tokens.length > 0)) {
		        // With /fo csv the first field is the quoted image name, e.g. "c3net.exe", so the
		        // quotes belong in the comparison.
		        if(tokens[0].equals("\""+c3NetComponent+".exe\"")) {
	    	            processExists = true;
			    }
		        }
		    }
                if(processExists == true) {
		    logger_.warn("C3NET process is already running!");
		    logger_.warn(line);
		    break;
		    }
	    }
        }
        catch(IOException ex) {
	    logger_.error("C3 NET IOException : " + ex);
	    return(false);
	}
	finally {
            // Waits for the listing command to end before closing its output; an exception here is
            // only logged and the result already found is kept.
            try {
		if(tasklist != null) {
		    tasklist.waitFor();
		}
		if(inputStreamReader != null) {
		    inputStreamReader.close();
		}
		if(bufferedReader != null) {
		    bufferedReader.close();
		}
	    }
	    catch (Exception ex) {
		logger_.error("C3 NET Exception : " + ex);
	    }
	}
	return(processExists);
      }

    /**
     * Implementation of the abstract C3NetInterface doC3NetStop function
    */
    protected boolean doC3NetStop()
      {
	synchronized(this) {
	    return(doC3NetStopPriv());
	    }
      }

    /**
     * The doC3NetStop private method
    */
    private boolean doC3NetStopPriv()
      {
	// The halt request is sent even when this class did not start the process, so a C3NET started
	// elsewhere is also asked to exit.
	if(checkC3NetLocalHost("Cannot stop C3NET process :") == false)
	    return(false);
	// Send standard C3API halt command first
        boolean halted = c3NetHalt();
	// Now destroy the process (if possible)
	if(C3NET_PROCESS != null) {
	    // A clean exit is awaited only after a successful halt; otherwise the process is destroyed
	    // right away.
	    if(halted == true) {
		// Now wait for the process to exit properly for 5 seconds
	        logger_.debug("Waiting for C3NET process to exit for 5s ...");
		WaitForProcess waitForProcess = new WaitForProcess(C3NET_PROCESS);
		waitForProcess.start();
		try {
		    waitForProcess.join(5000);
	        } 
	        catch (InterruptedException ex) {
		}
		// If the process has not exited within 5 s, the waiting thread is interrupted and joined
		// so it has ended before destroy().
		if(waitForProcess.normalTermination() == false) {
		    logger_.warn("Abnormal process termination, interrupting now!");
		    waitForProcess.interrupt();
		    try {
		        waitForProcess.join();
	            } 
	            catch (InterruptedException ex) {
		    }
		    }
		else {
	            logger_.debug("Normal process termination (exit value : "+
		        waitForProcess.exitValue()+")");
		    }
		}
	    // Called even after a normal exit and then cleared, so a later start launches a new
	    // process.
	    C3NET_PROCESS.destroy();
	    C3NET_PROCESS = null;
	    logger_.debug("C3NET process destroyed");
	    }
	// Since the reference is always cleared above, this fails only when the local-host check
	// fails.
	return(C3NET_PROCESS == null ? true : false);
      }

    /**
     * The WaitForProcess inner class
    */
    class WaitForProcess extends Thread {

	/**
	 * Filled in by the waiting thread and read by the stopping thread after join(), which makes
	 * the writes visible to it.
	 */
	Process process_;

	int exitValue_;

	boolean normalTermination_;

	public WaitForProcess(Process process)
	  {
	    process_ = process;
	    // -1 marks that no exit value was collected; it is what exitValue() returns when
	    // termination was not normal.
	    exitValue_ = -1;
	    normalTermination_ = false;
	    }

	public int exitValue()
	  {
	    return(exitValue_);
	    }

	public boolean normalTermination()
	  {
	    return(normalTermination_);
	    }

	public void run()
	  {
            long startTick = JC3ApiUtils.GetTick();
            try {
                exitValue_ = process_.waitFor();
                normalTermination_ = true;
            }
	    catch(InterruptedException e) {
		logger_.warn("Process thread received interruption ! ("+
		    (JC3ApiUtils.GetTick() - startTick)+"ms spent waiting for process)");
	    }
	  }
       }

}

/* vim: set ts=4 expandtab : */
