/*
 * Adapts a Java InputStream and OutputStream pair to the connection base's read and write hooks,
 * and enforces timeouts by polling because stream reads block. On construction it times three 1 ms
 * sleeps to choose a poll base and an expected sleep overshoot, and these two values shape every
 * poll interval in doConcreteRead. Reads poll available() with growing sleeps until bytes arrive
 * or the current timeout runs out, then read only what is available. An end of stream is
 * remembered so the following call throws ConnectionClosedByPeerException. Short buffers with
 * short timeouts are written byte by byte against the write timeout; everything else is written in
 * one chunk.
 */
package com.alnolix.de.jcomm;

import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JavaStreamConnection extends ConcreteConnectionBase {
    protected Logger streamLogger_;

    /**
     * Estimated overshoot in ms of a 1 ms sleep, kept in 0..100 by estimatePollBase; the poll loop
     * adds or subtracts half of it per sleep.
     */
    private long maxDeviation_;
    /**
     * Base unit in ms for poll sleeps, 5, 10 or 20 after estimatePollBase; actual sleeps are 2, 5,
     * 10 or 25 times this.
     */
    private int pollBase_;

    private String name_;
    /**
     * Set once read returns -1 so that the next doConcreteRead throws; only construct resets it.
     */
    private boolean eofRead_;

    private InputStream input_;
    private OutputStream output_;
    
    /**
     * By position these are read total and per-character timeouts of 60000 and 6000 ms, and the
     * same values for the write-read pair.
     */
    public JavaStreamConnection(InputStream input, OutputStream output) throws CommException
    {
        super(60000L, 6000L, 60000L, 6000L, null);
        construct(input, output);
    }

    public JavaStreamConnection(InputStream input, OutputStream output, 
                                long readTotalTimeout, long readCharTimeout,
                                long writeReadTotalTimeout, long writeReadCharTimeout) 
        throws CommException 
    {
        super(readTotalTimeout, readCharTimeout,
              writeReadTotalTimeout, writeReadCharTimeout,
              null
             );
        construct(input, output);
    }
    
    /**
     * The defaults for pollBase_ and maxDeviation_ are replaced by estimatePollBase, which sleeps
     * a few milliseconds, so construction blocks briefly; the range warnings only log and the
     * measured values are kept.
     */
    protected void construct(InputStream input, OutputStream output)
    {
        input_ = input;
        output_ = output;

        streamLogger_ = Logger.getLogger("com.alnolix.de.jcomm.stream");
        streamLogger_.finest("*** It is recommended to set the logger `com.alnolix.de.jcomm.stream'"
                             +" to level `Fine' or at least `Finer' to avoid poll-logging.");

        name_ = "javastream";
        eofRead_ = false;
        maxDeviation_ = 0;
        pollBase_ = 10;

        estimatePollBase();
        if(maxDeviation_ < 0 || maxDeviation_ > 100)
        {
            streamLogger_.info("warning, strange maxDeviation_ ("
                               + maxDeviation_ + " ms)"
                               + ", probably this won't work well");
        }
        
        if(pollBase_ < 2 || pollBase_ > 100)
        {
            streamLogger_.info("warning, strange pollBase_ ("
                               + pollBase_ + " ms)"
                               + ", probably this won't work well");
        }

        if(pollBase_*10 < maxDeviation_)
        {
            streamLogger_.info("warning, 10 * pollBase_ ("
                               + (pollBase_*10) + " ms)"
                               + " is less than maxDeviation_ ("
                               + maxDeviation_ + " ms)"
                               + ", probably this won't work well");
        }

        Logger controlLogger = Logger.getLogger("com.alnolix.de.jcomm.ctrl");

        controlLogger.finest("JavaStreamConnection "+name_+" constructed ("
                             +" poll base = "+pollBase_+" ms)");
    }

    /**
     * Uses the integer average of three timed 1 ms sleeps: an elapsed 6 ms gives average 2, poll
     * base 5 and deviation 1; 45 ms gives average 15, poll base 10 and deviation 14; 150 ms or
     * more gives poll base 20. An interrupt ends the sleeps early.
     */
    protected void estimatePollBase()
    // NOTICE: this sleeps three times for 1 ms
    {
        long start_t = System.currentTimeMillis();

        int sleep_cnt = 3;
        for(int i = 0; i < sleep_cnt; i++) 
        {
            try 
            {  
                Thread.sleep(1);
            } catch(InterruptedException e) {
                break;
            }
        }

        long elapsed_t = System.currentTimeMillis() - start_t;
        // average duration of a single sleep(1)
        long all_sleep_t = elapsed_t / (long)sleep_cnt;

        if(all_sleep_t < 10)
        {
            pollBase_ = 5;
        }
        else if(all_sleep_t < 50)
        {
            pollBase_ = 10;
        }
        else
        {
            pollBase_ = 20;
        }
        maxDeviation_ = all_sleep_t - 1;

        // Clamping keeps the deviation within 0..100 ms before doConcreteRead uses half of it in
        // its sleep arithmetic.
        if(maxDeviation_ < 0)
        {
            streamLogger_.info("calculated negative timing deviation ("
                               + maxDeviation_ + ") - this should be "
                               + "impossible! Using zero deviation instead.");
            maxDeviation_ = 0;
        }
        if(maxDeviation_ > 100)
        {
            streamLogger_.info("calculated timing deviation ("
                               + maxDeviation_ + ") is larger that 100 ms."
                               + " This looks strange. For safety the value "
                               + "is limited to 100 ms.");
            maxDeviation_ = 100;
        }

        streamLogger_.finest(" poll base = "+pollBase_+" ms"
                             +" (elapsed = "+elapsed_t+" ms)"
                             +" --> poll delay between "
                             +(pollBase_*2)+" and "+(pollBase_*25)
                             +" ms (timing deviation = "+maxDeviation_+" ms)"
                            );
    }

    public void destroy() throws CommException 
    {
        super.destroy();

        Logger controlLogger = Logger.getLogger("com.alnolix.de.jcomm.ctrl");

        controlLogger.finest("JavaStreamConnection destroyed");
    }

    /**
     * The base class handles the message first; afterwards the key "stream", in any letter case,
     * is refused with a CommException, while other keys return normally.
     */
    public void handleMessage(String key, String fmt, 
                              ByteBuffer val_rbuf, ByteBuffer user_rbuf) 
        throws CommException 
    {
        super.handleMessage(key, fmt, val_rbuf, user_rbuf);

        if (key.compareToIgnoreCase("stream") == 0)
        {
            CommException e = new CommException(getName());
            e.appendInfo("handleMessage(\""+key+"\", \""+fmt+"\", ...)"
                         + ": command is invalid (not supported)");
            throw e;
        }
    }

    public String  getName() throws CommException 
    {
        return name_;
    }

    /**
     * Reports the protocol as javastream and blanks the local and remote names; app_sname is left
     * as the caller passed it.
     */
    public void getNetworkInfo(StringBuffer proto, StringBuffer lname, 
                               StringBuffer rname, StringBuffer app_sname) 
        throws CommException 
    {
        proto.replace(0, proto.length(), "javastream");
        lname.replace(0, lname.length(), "");
        rname.replace(0, rname.length(), "");
    }

    // returns true if the buffer is to be written byte by byte
    protected boolean getWriteMode(byte [] buf, ConnectionTimeouts timeout)
    {
        // Byte mode is chosen only when the buffer has at most 12 bytes and the current timeout is
        // at most 10000 ms: 8 bytes with 6000 ms go byte by byte, while 20 bytes or a 15000 ms
        // timeout go in one chunk.
        boolean try_write_complete = false;

        if (buf.length > 12)
        {
            streamLogger_.fine("getWriteMode long buffer (" + buf.length +" > 12 bytes) will "
                               + " write in one chunk!");
            
            try_write_complete = true; 
        }

        if (timeout.getCurrentTimeout() > 10000)
        {
            streamLogger_.fine("getWriteMode long timeouts ("
                               + timeout.getCurrentTimeout()
                               + " > 10 sec): will write in one chunk!");
            try_write_complete = true; 
        }

        return !try_write_complete;
    }

    /**
     * Returns the number of bytes written. In byte mode each byte is written and flushed and its
     * time is taken off the write timeout, and the loop stops once that has timed out, so fewer
     * than buf.length can come back. Chunk mode writes and flushes the whole buffer in one call
     * without consulting the timeout and reports buf.length.
     */
    protected int doConcreteWrite(byte [] buf)  throws CommException
    {
        int loop;
        ConnectionTimeouts timeout = getWriteTimeouts();

        boolean try_write_complete = !getWriteMode(buf, timeout);
        
        long start_t = System.currentTimeMillis();

        if (!try_write_complete)
        {
            loop = 0;
            do
            {
                long write_start_t = System.currentTimeMillis();

                try
                {
                    byte b = buf[loop];
                    output_.write(b);
                    // Flushing each byte before measuring makes the elapsed time charged to the
                    // timeout include pushing that byte to the stream.
                    output_.flush();
                    loop++;
                }
                catch (IOException e) 
                {
                    streamLogger_.finest("doConcreteWrite: IOException: "+e);
                    throw new CommException(e, getName());
                }

                long now_t = System.currentTimeMillis();
                long elapsed_t = now_t - write_start_t;
                long total_elapsed_t = now_t - start_t;
                timeout.reduceLeftTotalTimeoutBy(elapsed_t);
                
                if(streamLogger_.isLoggable(Level.FINEST))
                {
                  streamLogger_.finest("doConcreteWrite in loop "+0+": wrote a byte ("
                             + LogUtil.getBinaryToHexStr(buf, loop - 1, 1) + "), "
                             + "elapsed = "+elapsed_t+" ms"
                             +" (left intercharacter timeout = "
                             +timeout.getCurrentTimeout()+" ms"
                             +", elapsed total = "+total_elapsed_t+"ms)"
                             );
                }
            } while ((!timeout.isTimedout()) && (loop < buf.length));
            if (loop == buf.length)
            {
                streamLogger_.finest("buffer written completely --> done.");
            }
        } 
        else 
        {
            try
            {
                output_.write(buf);
                output_.flush();
            }
            catch (IOException e) 
            {
                streamLogger_.finest("doConcreteWrite: IOException: "+e);
                throw new CommException(e, getName());
            }
            loop = buf.length;

            long now_t = System.currentTimeMillis();
            long total_elapsed_t = now_t - start_t;

            if(streamLogger_.isLoggable(Level.FINEST))
            {
              streamLogger_.finest("doConcreteWrite in one chunk: wrote all "+ buf.length 
                + " bytes ("+LogUtil.getBinaryToHexStr(buf, 0, buf.length)+")"
                + ", elapsed = "+total_elapsed_t+"ms"
                );
            }
        }
        return loop;
    }

    /**
     * Returns how many bytes were placed in buf from index 0 in this call, or 0 when nothing
     * arrived before the current timeout ran out. Each round polls available(), reads no more than
     * is available and still fits, then charges the round's time to the read timeout; it ends on
     * timeout, a full buffer or end of stream.
     */
    protected int doConcreteRead(byte [] buf, int bufsize) throws CommException 
    {
        int pos;

        // An end of stream seen in an earlier call is reported now, so the bytes read before it
        // were first returned normally.
        if (eofRead_)
        {
            streamLogger_.finest(
                "doConcreteRead already read EOF --> throwing ConnectionClosedByPeerException "
                );

            ConnectionClosedByPeerException e = 
                new ConnectionClosedByPeerException(getName());

            e.appendInfo("Read EOF, closed by peer.");
            throw e;
        }

        ConnectionTimeouts timeout = getReadTimeouts();

        for(pos = 0;;)
        {
            long start_t = System.currentTimeMillis();

            if(streamLogger_.isLoggable(Level.FINEST))
            {
                streamLogger_.finest("doConcreteRead (at pos = "+pos+" of "+bufsize
                                     +"): left "+((pos == 0 ? "total" : "intercharacter"))
                                     +" timeout = "+timeout.getCurrentTimeout()+" ms"
                                     );
            }
            

            // determine number of available bytes
            int toRead = 0;
            int avail_cnt;

            try
            {
                avail_cnt = input_.available();

                // Polling lets the wait end at the timeout, because InputStream.read blocks with
                // no time limit until data or end of stream arrives.
                long time_to_wait = timeout.getCurrentTimeout();

                long now_t;
                int loop = 0;	
                long delayed_t = 0;
                while (avail_cnt == 0 && delayed_t < time_to_wait)
                {
                    long time_left = time_to_wait - delayed_t;
                    int sleep_t;
                    // Near the deadline the sleep is the remaining time minus half the overshoot,
                    // plus one: with poll base 10 and deviation 14 the threshold is 54 ms, and 30
                    // ms left gives sleep(24); it never goes below 1 ms.
                    if(time_left < pollBase_*4+maxDeviation_)
                    {
                        // small time delay
                        sleep_t = (int)time_left;
                        if(maxDeviation_ != 0)
                        {
                            // fix poll value to avoid too long waits
                            // due to timing deviations
                            sleep_t -= (int)(maxDeviation_/2);
                            sleep_t++;
                        }
                        
                        // last iteration only
                        if(sleep_t < 1)
                        {
                            sleep_t = 1;
                        }
                    }
                    else
                    {
                        // normal case, optimistic polling

                        // five times 1/10th is the same as twice 1/4th
                        // and most likely there are more than two poll values
                        // necessary, so the poll value needs to be increased
                        // appropriately after five steps of 1/10th
                        if(time_left < pollBase_*10)
                        {
                            // Sleeps grow with the time left: with poll base 10, under 100 ms
                            // gives 20, under 250 gives 50, under 1000 gives 100, and otherwise
                            // 250, except during the first five polls. A 6000 ms wait therefore
                            // polls every 100 ms five times before moving to 250.
                            sleep_t = pollBase_*2;
                        }
                        else if(time_left < pollBase_*25)
                        {
                            sleep_t = pollBase_*5;
                        }
                        else if(time_left < pollBase_*100 || loop < 5)
                        {
                            sleep_t = pollBase_*10;
                        }
                        else
                        {
                            sleep_t = pollBase_*25;
                        }
                    }

                    if(streamLogger_.isLoggable(Level.FINEST))
                    {
                        streamLogger_.finest("doConcreteRead poll in loop "+loop
                                             +": delayed "+delayed_t+" ms is less than "+time_to_wait
                                             +" ms, "+time_left+" ms left "
                                             +"--> sleep("+sleep_t+")"
                                             );
                    }

                    try 
                    {  
                      Thread.sleep(sleep_t); 
                      // The counted wait adds half the expected overshoot to each sleep so the
                      // estimate tracks the real clock between syncs; an interrupted sleep adds
                      // nothing, and the next clock sync makes up the difference.
                      delayed_t += (long)sleep_t+(maxDeviation_/2);
                    } catch(InterruptedException e) {
                        // just wake here, no throwing
                    }

                    avail_cnt = input_.available();
                    loop++;

                    if ((loop % 10) == 0 
                        || (time_to_wait-delayed_t) < 250)
                    // every 10 loops, or if we are nearing timeout
                    
                    {
                        // On every tenth poll, or once under 250 ms seem left, the estimate is
                        // replaced by the measured time since this round began, which corrects
                        // drift before the deadline.
                        now_t = System.currentTimeMillis();
                        long realwait_t = now_t - start_t;
                        if(streamLogger_.isLoggable(Level.FINEST))
                        {
                            streamLogger_.finest("doConcreteRead clock sync: "
                                                +" calculated = "+delayed_t+" ms"
                                                +", measured = "
                                                +realwait_t+" ms"
                                                +" (deviation since last sync = "
                                                +(realwait_t - delayed_t)+" ms)"
                                                );
                        }
                        delayed_t = realwait_t;
                    }
                }
            } catch (IOException e) {
              streamLogger_.finest("doConcreteRead input_.available(): IOException: "+e);
              throw new CommException(e, getName());
            }

            //first, consider the size of the remaining buffer space...
            toRead = bufsize - pos;
            //next, consider the number of available bytes
            if (avail_cnt <= toRead)
                toRead = avail_cnt;

            if(streamLogger_.isLoggable(Level.FINEST))
            {
                streamLogger_.finest("doConcreteRead (at pos = "+pos+" of "+bufsize+"): toRead = "+toRead
                                     +" of "+avail_cnt+" bytes available");
            }

            // toRead is the smaller of the free space and the available bytes; 0 means the poll
            // timed out with nothing available or the buffer is already full, and the call returns
            // what it has.
            if (toRead == 0)
            {
                if(avail_cnt == 0)
                {
                    streamLogger_.finest("doConcreteRead: timed out --> done.");
                }
                if(pos == bufsize)
                {
                    streamLogger_.finest("doConcreteRead: buffer full --> done.");
                }
                break;                            
            }

            if (toRead < 0)
            {
                streamLogger_.warning("Bug in JavaStreamConnection: calculated negative toRead!");
            }
            if (pos >= bufsize && toRead > 0)
            {
                streamLogger_.warning("Bug in JavaStreamConnection: pos >= bufsize but toRead!");
            }

            int read_cnt = 0;
        
            try 
            {
                read_cnt = input_.read(buf, pos, toRead);
                // -1 marks end of stream: it is remembered for the next call, counts as zero bytes
                // here, and ends this call through the check below.
                if (read_cnt == -1)
                {
                    streamLogger_.finest("doConcreteRead input_.read() "
                                         +" returned -1 --> EOF");
                    eofRead_ = true;
                    read_cnt = 0;
                }
            } 
            catch (IOException e) 
            {
                streamLogger_.finest("doConcreteRead input_.read(): IOException: "+e);
                throw new CommException(e, getName());
            }

            pos += read_cnt;

            
            if(streamLogger_.isLoggable(Level.FINER))
            {
                streamLogger_.finer("doConcreteRead: read = "+read_cnt+" of "
                                    +toRead+" to read; now at pos = "+pos
                                    +" of "+bufsize
                                    +" (had "+avail_cnt+" available"
                                    +", left "+((pos == 0 ? "total" : "intercharacter"))
                                    +" timeout = "+timeout.getCurrentTimeout()+"ms"
                                    +"), bytes "+LogUtil.getBinaryToHexStr(buf, pos-read_cnt,read_cnt)
                                    +(eofRead_?"EOF":"")
                                    );
            }

            long now_t = System.currentTimeMillis();
            long elapsed_t = now_t - start_t;
            // The whole round, polling included, is charged to the read timeout, which then
            // decides how long the next round may poll.
            timeout.reduceLeftTotalTimeoutBy(elapsed_t);

            if(streamLogger_.isLoggable(Level.FINEST))
            {
                streamLogger_.finest("doConcreteRead after poll (took "+elapsed_t+" ms)"
                                     +": left "+((pos == 0 ? "total" : "intercharacter"))
                                     +" timeout = "+timeout.getCurrentTimeout()+" ms"
                                     +(eofRead_?" EOF!":"")
                                     );
            }

            if (timeout.isTimedout() || pos >= bufsize || eofRead_)
            {
                if(pos == bufsize)
                {
                    streamLogger_.finest("doConcreteRead: buffer full --> done.");
                }
                break;
            }
        }

        return pos;
    }
}
