// Stand-in for the Alnolix key polling thread: asks the till callbacks for a key at a fixed pace
// and hands it to the frame builder (the C3NET session).
package com.alnolix.fr.jc3api;

import org.apache.log4j.Logger;

import java.util.concurrent.locks.ReentrantLock;

public class JC3ApiGetKeyThread extends Thread {

    /** Receives the keys typed on the till. */
    public interface FrameBuilder {
        void sendKeyToC3(int key);
    }

    private final JC3ApiInterface.JC3ApiCallbacks callbacks_;
    private final ReentrantLock lock_;
    private final FrameBuilder builder_;
    private final Logger logger_;
    private final long pollMillis_ = 200;

    public JC3ApiGetKeyThread(JC3ApiInterface.JC3ApiCallbacks callbacks, ReentrantLock lock, FrameBuilder builder, Logger logger) {
        super("JC3ApiGetKeyThread");
        setDaemon(true);
        callbacks_ = callbacks;
        lock_ = lock;
        builder_ = builder;
        logger_ = logger;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            boolean locked = lock_ == null || lock_.tryLock();
            try {
                if (locked && callbacks_ != null && callbacks_.keyAvailable()) {
                    builder_.sendKeyToC3(callbacks_.getKey());
                }
            } catch (RuntimeException e) {
                if (logger_ != null) logger_.warn("Key polling : " + e);
            } finally {
                if (locked && lock_ != null) lock_.unlock();
            }
            try {
                Thread.sleep(pollMillis_);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
