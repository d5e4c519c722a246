/*
 * Adds a framed, acknowledged link layer on top of an existing connection. On write, doWrite
 * builds an STX, DLE-escaped payload, ETX, LRC frame, and writeFrame sends it inside an ENQ/ACK,
 * data/ACK, EOT exchange with a bounded number of attempts. On read, readFrame walks the mirror
 * exchange, unescapes and checks the frame, answers ACK or NAK, and moves an accepted payload into
 * readCache_. Each one-byte wait changes the timeouts and restores them through TimeoutRestorer in
 * a finally block.
 */
package com.alnolix.fr.jc3api.concert;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jcomm.ReadTimeoutException;
import com.alnolix.de.jcomm.TimeoutRestorer;
import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.de.jutils.Timer;
import com.alnolix.fr.jc3api.JC3ApiC3ConnectionAsync;

import org.apache.log4j.Logger;

/**
 * Title: JC3ApiConcertConnection
 * Description: Decorates a JComm Client connection to implement the protocol Concert
 *
 */

public class JC3ApiConcertConnection extends JC3ApiC3ConnectionAsync
{
	/**
	 * Normal path is TX_ENQ, RX_ACK_ENQ, TX_DATA, RX_ACK_DATA, TX_EOT, TX_END; TX_RESTART is the
	 * detour after a failed acknowledgement, and UNSET only seeds the state-change logging.
	 */
	enum WRITE_STATES
	{
		UNSET,
		TX_ENQ,
		TX_DATA,
        TX_RESTART,
		TX_EOT,
		TX_END,
		RX_ACK_ENQ,
		RX_ACK_DATA
	}
	
	/**
	 * Normal path is RX_ENQ, TX_ACK_ENQ, RX_DATA_STX, RX_DATA (with RX_DATA_DLE after each escape
	 * byte), RX_DATA_LRC, TX_ACK_DATA, RX_EOT, RX_END; TX_NAK loops back to RX_DATA_STX for a
	 * resent frame.
	 */
	enum READ_STATES
	{
		UNSET,
		RX_ENQ,
		RX_DATA_STX,
		RX_DATA,
		RX_DATA_DLE,
		RX_DATA_LRC,
		RX_EOT,
		RX_END,
		TX_ACK_ENQ,
		TX_ACK_DATA,
		TX_NAK
	}
	
	public JC3ApiConcertConnection(Connection connection, Logger logger)
	    throws CommException
	{
		super(connection, logger);
		decoratorName_ = "Protocol Concert Connection (";
		decoratorName_ += getConnectionName();
		decoratorName_ += ")";
	}
	
	/**
	 * XORs len bytes starting at offset; len 0 gives 0, and bytes 0x41, 0x03 give 0x42.
	 */
	protected static byte calcLrc(byte[] data, int offset, int len)
	{
	    byte lrc = 0;
	    for (int i=0; i<len; i++)
	    {
	        lrc ^= data[offset+i];
	    }
	    return lrc;
	}

	
	/**
	 * Returns data.length only when writeFrame reports the whole frame acknowledged, else 0; null
	 * or empty data sends nothing.
	 */
	protected int doWrite(byte[] data)
	    throws CommException
	{
        int result = 0;
        if (data != null && data.length != 0)
        {
            ByteBuffer frame = new ByteBuffer();
            
            frame.append((byte) 2); // STX

            for (int i = 0; i < data.length; ++i)
            {
                // ETX and DLE bytes are escaped with DLE
                if ((data[i] == 3) || (data[i] == 16))
                {
                    frame.append((byte) 16);
                    frame.append(data[i]);
                }
                else
                {
                    frame.append(data[i]);
                }
            }
            
            frame.append((byte) 3); // ETX
            // The LRC covers everything after STX through ETX, escape bytes included: data {0x03}
            // gives frame 02 10 03 03 and LRC 0x10 ^ 0x03 ^ 0x03 = 0x10, the same value readFrame
            // accumulates for those bytes.
            frame.append(calcLrc(frame.getArray(), 1, frame.getLength()-1));

            if (writeFrame(frame) == frame.getLength())
            {
                // all successful
                result = data.length;
            }
        }
        return result;

	}
    
    /**
     * Returns the frame length once the data ACK arrives, otherwise 0, and the loop only ends
     * through TX_EOT, so EOT is sent either way. The retry counter is shared by the ENQ and data
     * phases and never reset, so the third failed acknowledgement in the whole call gives up.
     */
    protected int writeFrame(ByteBuffer frame)
        throws CommException
    {
        WRITE_STATES state = WRITE_STATES.TX_ENQ;
        WRITE_STATES lastState = WRITE_STATES.UNSET;
        int result = 0;
        int retries = 0;
        
        while (state != WRITE_STATES.TX_END)
        {
        	if (lastState != state)
        	{
        		logger_.debug("Tx State : " + state.name());
        		lastState = state;
        	}
        	
	        switch (state)
	        {
	        case TX_ENQ:  
	            getConnection().pedanticWrite(ENQ);
	            state = WRITE_STATES.RX_ACK_ENQ;
	            break;
	        
	        case TX_DATA:
	            getConnection().pedanticWrite(frame);
	            state = WRITE_STATES.RX_ACK_DATA;
	            break;
	            
	        // Ends the current attempt with EOT and waits 700 ms before starting again from ENQ.
	        case TX_RESTART:
	            getConnection().pedanticWrite(EOT);
	            // back off 0,7 seconds
	            new Timer(700L).waitUntilExpired();
	            state = WRITE_STATES.TX_ENQ;
	        	break;
	            
	        case TX_EOT:
	            getConnection().pedanticWrite(EOT);
	            state = WRITE_STATES.TX_END;
	            break;
	            
	        case RX_ACK_ENQ:
	        case RX_ACK_DATA:
            	byte[] ack = new byte[1];
    	    	// The ack-wait timeouts apply only to this one-byte read; the finally puts the
    	    	// previous timeouts back even if the read throws.
    	    	TimeoutRestorer t = new TimeoutRestorer(this);
	    		int read;
	    		
	        	try
	        	{
	        		configureAckWaitTimeouts();
	        		read = getConnection().read(ack, 1);
	        	}
	        	finally
	        	{
	        		t.restore();
	        	}

	            // A read of 0 means no byte came within the ack timeout; any byte other than 0x06
	            // counts as a refusal and leaves state in its RX_ACK value.
	            if (read == 0)
	            {
	                logger_.warn("no response!");
	            }
	            else if (ack[0] != 6) // ACK
	            {
	                logger_.warn("NAK/junk received! 0x" + LogUtil.getByteToHexStr(ack[0]));
	            }
	            else
	            {
	            	// all alright, go on in the state machine
                	switch (state)
                	{
                	case RX_ACK_ENQ:
                		state = WRITE_STATES.TX_DATA;
                		break;
                	case RX_ACK_DATA:
        	            result = frame.getLength();
                		state = WRITE_STATES.TX_EOT;
                		break;
                	default:
                		break;
                	}
	            }
                
	            // retries and stuff
                if (state == WRITE_STATES.RX_ACK_ENQ || state == WRITE_STATES.RX_ACK_DATA)
    	        {
    	        	if (++retries < 3)
    	        	{
    	        		logger_.warn("Retry " + retries + "/3");
    	        		switch (state)
                    	{
                    	case RX_ACK_ENQ:
                    		state = WRITE_STATES.TX_RESTART;
                    		break;
                    	case RX_ACK_DATA:
                    		// Silence after the data restarts the whole ENQ handshake, while a NAK
                    		// or other byte resends only the frame.
                    		if (read == 0)
                    			state = WRITE_STATES.TX_RESTART;
                    		else
                    			state = WRITE_STATES.TX_DATA;
                    		break;
                    	default:
                    		break;
                    	}
    	        	}
    	        	else
    	        	{
    	        		state = WRITE_STATES.TX_EOT;
    	        	}
    	        }
	            
	            break;

	        default:
	        	break;
	        }	        
        }
        
        return result;
	}
    
    protected int doRead(byte[] data, int len)
	    throws CommException
	{
		return super.doRead(data, len);
	}
    
    /**
     * If no byte arrives while still waiting for ENQ, it returns with nothing added to readCache_;
     * after that, silence beyond the inter-character timeout throws ReadTimeoutException.
     */
    protected void readFrame(int numchar) 
	    throws CommException
	{
    	byte[] read = new byte[1];
    	ByteBuffer dataBuf = new ByteBuffer();
    	READ_STATES state = READ_STATES.RX_ENQ;
    	READ_STATES lastState = READ_STATES.UNSET;
    	byte rxlrc = 0;
    	boolean rxSTXerror = false;
    	
    	while (state != READ_STATES.RX_END)
		{
    		if (lastState != state)
    		{
    			if (state != READ_STATES.RX_ENQ) // RX_ENQ is never reached twice
    				logger_.debug("Rx State : " + state.name());
    			lastState = state;
    		}
    		
    		switch (state)
    		{
    		case RX_ENQ:
    		case RX_DATA_STX:
    		case RX_DATA:
    		case RX_DATA_DLE:
    		case RX_DATA_LRC:
    		case RX_EOT:
    			// this is all the same for almost all states:
    			TimeoutRestorer t = new TimeoutRestorer(this);

    			try
				{
                	// The wait for ENQ keeps the connection's current timeouts; every later byte
                	// uses the inter-character timeouts.
                	if (state != READ_STATES.RX_ENQ)
                		configureInterCharTimeouts();	
                	
					if (getConnection().read(read, 1) == 0)
					{
						if (state == READ_STATES.RX_ENQ)
						{
							state = READ_STATES.RX_END;
						}
						else
						{
	                		logger_.warn("Rx timeout in state " + state.name());
	                		throw new ReadTimeoutException(getName());
						}
					}
				}
				finally
				{
					t.restore();
				}
    		}
    		
    		switch (state)
    		{
    		case RX_ENQ:
    			warnForNonExpectedByte(read[0], (byte) 5, "ENQ");
    			// Any other byte is ignored and the loop reads again in RX_ENQ.
    			if (read[0] == 5)
    				state = READ_STATES.TX_ACK_ENQ;
    			break;
    		case RX_DATA_STX:
    			warnForNonExpectedByte(read[0], (byte) 2, "STX");
    			// A byte other than STX is skipped but flags the frame, so the frame that follows
    			// is NAKed at its LRC check even if its checksum matches.
    			if (read[0] == 2)
    				state = READ_STATES.RX_DATA;
    			else
    				rxSTXerror = true;
    			break;
    			
    		case RX_DATA:
    			// rxlrc starts at 0 and leaves out STX but includes DLE and ETX, matching calcLrc
    			// on the sending side.
    			rxlrc ^= read[0];
    			if (read[0] == 16) // DLE
    				state = READ_STATES.RX_DATA_DLE;
    			else if (read[0] == 3) // ETX
    				state = READ_STATES.RX_DATA_LRC;
    			else
    				dataBuf.append(read[0]);
    			break;
    			
    		case RX_DATA_DLE:
    			// the escaped byte counts for the LRC and is kept as data
    			rxlrc ^= read[0];
    			dataBuf.append(read[0]);
				// Any byte after DLE is kept; only 0x10 and 0x03 are expected there, others are
				// just logged.
				if (read[0] != 16 && read[0] != 3)
					logger_.warn("Got 0x10 0x" + LogUtil.getByteToHexStr(read[0]) + " in frame!");
    			state = READ_STATES.RX_DATA;
    			break;
    			
    		case RX_DATA_LRC:
    			// A checksum mismatch is reported before an STX error; either way the collected
    			// payload is dropped and NAK is sent.
    			if (read[0] != rxlrc)
    			{
    	            logger_.warn("LRC 0x" + LogUtil.getByteToHexStr(read[0]) + " != 0x" +
    	            		LogUtil.getByteToHexStr(rxlrc) + ", sending NAK");
    	            dataBuf.clear();
    	            state = READ_STATES.TX_NAK;
    			}
    			else if (rxSTXerror)
    			{
    				logger_.warn("Got bad STX, sending NAK");
    				dataBuf.clear();
    				state = READ_STATES.TX_NAK;
    			}
    			else
    			{
    	            logger_.debug("LRC check successful 0x" + LogUtil.getByteToHexStr(read[0]));
    	            state = READ_STATES.TX_ACK_DATA;
    			}
    			break;
    			
    		case RX_EOT:
    			// Ends the read whatever byte arrives; a byte other than EOT only logs a warning.
    			warnForNonExpectedByte(read[0], (byte) 4, "EOT");
    			state = READ_STATES.RX_END;
    			break;
    			
    		case TX_ACK_ENQ:
    			getConnection().pedanticWrite(ACK);
    			state = READ_STATES.RX_DATA_STX;
    			break;
    			
    		case TX_ACK_DATA:
    			getConnection().pedanticWrite(ACK);
    			// The payload enters readCache_ only after ACK is written, and at most one frame
    			// is added per call since RX_EOT leads straight to RX_END.
    			readCache_.append(dataBuf);
    			state = READ_STATES.RX_EOT;
    			logger_.debug("Got ETX, ACK sent, waiting for EOT. Now having " + readCache_.getLength() + " bytes in cache");
    			break;
    			
    		case TX_NAK:
    			getConnection().pedanticWrite(NAK);
    			// the repeated frame is checked from scratch
    			rxlrc = 0;
    			rxSTXerror = false;
    			state = READ_STATES.RX_DATA_STX;
    			break;
    			
    		default:
    			break;
    		}
		}
	}
}
