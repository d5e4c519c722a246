package com.alnolix.fr.jc3api.c3net;

import com.alnolix.de.jutils.Timer;
import com.alnolix.fr.jc3api.JC3ApiConstants;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiInterfaceNet;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtils;

import org.apache.log4j.Logger;

/**
* Abstract class used to manage the C3NET process (in case of C3API2)
 * It relies on derived classes to specify how to start and stop the
 * C3NET process
*/
public abstract class C3NetInterface implements JC3ApiConstants {

    // The various delays used by the C3NET process start/stop/restart
    protected final static long C3NET_START_DELAY = 1500; // ms

    /**
     * Restart waits this long after stopping and after starting, so a restart costs at least 3000
     * ms beyond the process work itself.
     */
    protected final static long C3NET_STOP_DELAY = 1500; // ms

    // The structure used to hold the api params
    protected JC3ApiInterface.JC3ApiCallbacks callbacks_;
    protected JC3ApiParams params_;
    protected Logger logger_;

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
    public C3NetInterface(JC3ApiInterface.JC3ApiCallbacks callbacks, 
	JC3ApiParams params, Logger logger)
      {
	callbacks_ = callbacks;
	params_ = params;
	logger_ = logger;
      }

    /**
     * Starts the C3NET process (if not already started)
     * @param waitMillis The millisecond value used to wait until returning to the calling function.
     * This parameter can be set to 0 to return as soon as the C3NET process is started
     * @throws C3NetException if an error occurred during the start request or if it failed to
     * determine the started state of the C3NET process
    */
    public void c3NetStart(long waitMillis)
	throws C3NetException
      {
	// Starting is skipped entirely, including the POS display, when the process is already seen as
	// running.
	if(c3NetStarted() == true)
	    return;
	JC3ApiUtils.displayInfoOnPos(callbacks_, 
	    params_.getC3NetStartBeforePosDisplay(), 
	    false);
        // The timer is created before the start request, so the time spent in doC3NetStart()
        // counts against the 5000 ms allowed for C3NET to report itself started.
        long TIMEOUT_MS = 5000;
	Timer timer = new Timer("C3NET Timer", TIMEOUT_MS);
	logger_.info("Starting C3NET ...");
	if(doC3NetStart() == false) {
	    JC3ApiUtils.displayInfoOnPos(callbacks_, 
		params_.getC3NetStartBeforePosDisplayErr(), 
		true);
	    throw new C3NetException("C3NET START failed");
	    }
	logger_.info("Waiting for C3NET to complete starting for "+
	    timer.getTimeRemaining() + " ms ...");
	boolean started = false;
	// Polls every 200 ms; an interrupted sleep is ignored and polling goes on, so interruption
	// neither shortens the wait nor is passed on.
	do {
	    started = c3NetStarted();
	    if(started == false) {
		try {
		    Thread.sleep(200);
		}
		catch(InterruptedException e) {
		}
	    }
	} while((started == false) && (timer.isExpired() == false));
	// The error display is shown before throwing, so the POS always gets the error message on both
	// failure paths.
	if((started == false) && (timer.isExpired() == true)) {
	    JC3ApiUtils.displayInfoOnPos(callbacks_, 
		params_.getC3NetStartBeforePosDisplayErr(), 
		true);
	    throw new C3NetException("Failed to start C3NET");
	    }
	// Elapsed time is the timeout minus what remains, e.g. 5000 - 3800 = 1200 ms.
	logger_.info("C3NET started (took "+
	    (TIMEOUT_MS - timer.getTimeRemaining())+
	    " ms, now waiting "+waitMillis+" ms)");
	if(waitMillis > 0) {
 	    try {
		Thread.sleep(waitMillis);
	    }
	    catch(InterruptedException e) {
	    }
	    }
      }

    /**
     * Checks if the C3NET process is started or not
     * @return true if C3NET is started (false otherwise)
     * @throws C3NetException if it failed to determine the started state
    */
    public boolean c3NetStarted()
	throws C3NetException
      {
	boolean started = doC3NetStarted();
	logger_.debug("C3NET started status : "+started);
	return(started);
      }
    
    /**
     * Halts through a throwaway net interface that gets only the address and comms plugin, so no
     * other setting of the current params affects the halt request.
     */
    protected boolean c3NetHalt()
      {
	JC3ApiParams paramsTmp = new JC3ApiParams();
	paramsTmp.setC3NetAddress(params_.getC3NetAddress());
	paramsTmp.setC3NetCommsPlugin(params_.getC3NetCommsPlugin());
	JC3ApiInterfaceNet c3NetTmp = 
	    new JC3ApiInterfaceNet(null, paramsTmp, logger_);
	boolean halted = c3NetTmp.halt();
	logger_.info("C3NET halt request "+(halted == true ? "successful" : "failed"));
	return(halted);
      }
 
    /**
     * Stops the C3NET process (if not already stopped)
     * @param waitMillis The millisecond value used to wait until returning to the calling function.
     * This parameter can be set to 0 to return as soon as the C3NET process is stopped
     * @throws C3NetException if an error occurred during the stop request
    */
    public void c3NetStop(long waitMillis) 
	throws C3NetException
      {
	// Unlike start, stopping does not first check whether the process is running; the stop request
	// is always sent.
	JC3ApiUtils.displayInfoOnPos(callbacks_, 
	    params_.getC3NetStopAfterPosDisplay(), 
	    false);
	logger_.info("Stopping C3NET ...");
	if(doC3NetStop() == false) {
	    JC3ApiUtils.displayInfoOnPos(callbacks_, 
		params_.getC3NetStopAfterPosDisplayErr(), 
		true);
	    throw new C3NetException("C3NET STOP failed");
	    }
	logger_.info("C3NET stopped ! (now waiting "+waitMillis+" ms)");
	if(waitMillis > 0) {
 	    try {
		Thread.sleep(waitMillis);
	    }
	    catch(InterruptedException e) {
	    }
	    }
      }

    /**
     * Restart the C3NET process
     * @throws C3NetException if an error occurred while stopping or starting the C3NET process
    */
    public void c3NetRestart()
	throws C3NetException
      {
	// Stop then start, in that order; a failure in the stop throws before any start is attempted.
	logger_.info("Restarting C3NET process...");
	c3NetStop(C3NET_STOP_DELAY);
	c3NetStart(C3NET_START_DELAY);
	logger_.info("C3NET process restarted");
      }
	 
    /**
     * To be implemented in derived classes
    */
    abstract protected boolean doC3NetStart();
    /**
     * To be implemented in derived classes
    */
    abstract protected boolean doC3NetStarted();
    /**
     * To be implemented in derived classes
    */
    abstract protected boolean doC3NetStop();
}

/* vim: set ts=4 expandtab : */
