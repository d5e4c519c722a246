package com.alnolix.fr.jc3api.plugin;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.ConnectionClosedByPeerException;
import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.fr.jc3api.JC3ApiUtils;

/** 
 * JC3Api Non-Blocking Input Output Comms plugin.
 * <p>
 * Reads are buffered in a cache so that more bytes than requested can be fetched from the connection.
 */
public class JC3ApiCommsPluginNioImpl extends JC3ApiCommsPluginStdImpl {
    /** Comms plugin name */
    protected static final String COMMS_PLUGIN_NIO_NAME = "nio";

    /** Read cache */
    protected ByteBuffer readCache_;
    
    /**
     * Default constructor.
     */
    public JC3ApiCommsPluginNioImpl()
    {
        // The cache starts empty and is emptied again on each connect, so bytes from an earlier
        // link are never handed out.
        super();
        readCache_ = new ByteBuffer();
    }

	/*
	 * @see com.alnolix.fr.jc3api.plugin.JC3ApiCommsPlugin#create(long, java.lang.Object, com.alnolix.fr.jc3api.plugin.JC3ApiPluginLogger)
	 */
	@Override
    public String create(long operationTimeout, Object pluginObject, JC3ApiPluginLogger pluginLogger) {
        return super.create(operationTimeout, pluginObject, pluginLogger);
    }

	/*
	 * @see com.alnolix.fr.jc3api.plugin.JC3ApiCommsPlugin#destroy()
	 */
	@Override
    public void destroy() {
        super.destroy();
    }

	/*
	 * @see com.alnolix.fr.jc3api.plugin.JC3ApiCommsPlugin#connect(java.lang.String, long)
	 */
	@Override
    public JC3ApiCommsPluginConnectResult connect(String address, long timeout) {
        // clear cache
        readCache_.clear();

        // base connect
        return super.connect(address, timeout);
    }

	/*
	 * @see com.alnolix.fr.jc3api.plugin.JC3ApiCommsPlugin#disconnect()
	 */
	@Override
    public JC3ApiCommsPluginDisconnectResult disconnect() {
        return super.disconnect();
    }
	
    /**
     * Write the given buffer on comms layer.
     * @param buffer Buffer to write.
     * @return The number of successfully written bytes, -1 in case of error.
     */
    public int writeNio(byte[] buffer)
    {
         // last function error
         int errCode = -1;

         // If no error
         try {
             // Catch socket exception
             // Start writing
             errCode = connection_.write(buffer);
         }
         catch (CommException e)
         {
             // Error...
             pluginLogger_.error("Write error : " + e);
         }

         // Return last function error
         return errCode;
    }

	/*
	 * @see com.alnolix.fr.jc3api.plugin.JC3ApiCommsPlugin#write(byte[], long)
	 */
	@Override
    public int write(byte[] buffer, long timeout)
    {
        // The timeout argument is ignored; the write uses the connection's own write timeouts set
        // at connect.
        return writeNio(buffer);
    }

    /**
     * Read bytes from the read cache.
     * @param buffer Buffer to fill with data.
     * @param bufferLength The max number of bytes to write.
     * @return The exact number of read bytes, may be 0.
     */
    protected int readFromCache(byte[] buffer, int bufferLength)
    {
        // read bytes we have
        // do not read more than buffer can contain, neither more than cache can have
        int length = 0;
        // Copies min(cache length, bufferLength) bytes: with 300 cached and 100 asked, 100 are
        // returned and 200 stay cached.
        int cacheLength = readCache_.getLength();
        if (cacheLength == 0) {
            return 0;
        }
        if (cacheLength > bufferLength) {
            length = bufferLength;
        } else {
            length = cacheLength;
        }

        // read bytes we have
        System.arraycopy(readCache_.getArray(), 0, buffer, 0, length);

        // remove bytes from cache
        readCache_.remove(0, length);

        // return number of bytes we have read
        return length;
    }
    
    /**
     * Read bytes when byte length is not known.
     * @param buffer Buffer to initialize with data.
     * @return The number of read bytes, -1 in case of failure, -2 if the connection was closed by peer.
     */
    public int readNio(byte[] buffer)
    {
        // read bytes from cache if we have
        if (readCache_.getLength() > 0)
        {
            // Cached bytes are served first and no connection read happens on this call, even if
            // the cache holds fewer bytes than the buffer can take.
            return readFromCache(buffer, buffer.length);
        }

        // last function error
        int errCode = -1;

        // If no error
        try
        {
            // Catch socket exception
            // Start reading : must read remaining buffer size
            byte[] b = new byte[(buffer.length < 1024) ? 1024 : buffer.length];
            // Fill a scratch buffer of at least 1024 bytes, so one read can fetch more than was
            // asked; the surplus stays in the cache for the next call.
            int readLength = connection_.read(b, b.length, 0, 0);
            // A zero or negative result from the connection is passed back unchanged and nothing
            // is cached.
            if (readLength > 0)
            {
                // save bytes to cache
                readCache_.append(b, 0, readLength);
                // The dump covers only the bytes actually received, not the whole scratch buffer.
                pluginLogger_.debug("Saved " + readLength + " bytes to cache (" + buffer.length + " bytes requested) :" + LogUtil.getBinaryToHexDump(b, 0, readLength));

                // read
                return readFromCache(buffer, buffer.length);
            }
            else
            {
                // return errCode
                return readLength;
            }
        }
        catch (ConnectionClosedByPeerException e)
        {
            // Error...
            pluginLogger_.error("Read error : " + e);

            // return: connection "ended"
            errCode = -2;
        }
        catch (CommException e)
        {
            // Error...
            pluginLogger_.error("Read error : " + e);
        }
        
        // Return last function error
        return errCode;
    }
    
    /*
     * @see com.alnolix.fr.jc3api.plugin.JC3ApiCommsPlugin#read(byte[], int, long)
     * @attention try to wait (a little less) the min between timeout and connection timeout
     */
	@Override
    public int read(byte[] buffer, int nbBytesToRead, long timeout)
    {
        // Check
        if (nbBytesToRead > buffer.length)
        {
            // Same -9 code as the standard plugin, returned when the caller asks for more bytes
            // than the buffer holds.
            return -9;
        }

        // last function error
        int errCode = 0;

        // Nb bytes to read
        int remainingBytesToRead = nbBytesToRead;
        // Bytes are copied into the caller's buffer at this running offset, so partial reads stack
        // up in order.
        int totalBytesRead = 0;

        // Get start tick
        long startTick = JC3ApiUtils.GetTick();

        // While we haven't yet read all the bytes
        long remainingTime = timeout;
        do
        {
            // Try to read all remaining bytes
            byte[] b1 = new byte[remainingBytesToRead];
            // A fresh array sized to what is still missing is passed in, so readNio never returns
            // more bytes than remain wanted.
            errCode = readNio(b1);

            // If an error occured
            if (errCode < 0)
            {
                // Error
                return errCode;
            }

            // Save read bytes
            System.arraycopy(b1, 0, buffer, totalBytesRead, errCode);

            // Decrease remaining bytes to read
            totalBytesRead += errCode;
            // readNio can return 0, which leaves the counters unchanged and just moves on to the
            // timing check.
            remainingBytesToRead -= errCode;

            // Are we finished ?
            if (totalBytesRead >= nbBytesToRead)
            {
                // ok
                break;
            }

            // Sleep a bit before retry to receive remaining bytes
            // Remaining bytes to read, max value = timeout
            remainingTime = timeout - (JC3ApiUtils.GetTick() - startTick);
            // Once the timeout is used up the loop ends and the partial total is returned, not an
            // error code.
            if (remainingTime > 0)
            {
                // Try to wait min between timeout and connection timeout
                long remainingSleepTime;
                // With more than 100 ms left, the loop polls every 50 ms. Between 20 and 100 ms it
                // sleeps all but 20 ms, so one last read still fits; under 20 ms it retries at
                // once.
                if (remainingTime > 100)
                {
                    remainingSleepTime = 50;
                }
                else
                {
                    if (remainingTime < 20)
                    {
                        // no sleep
                        remainingSleepTime = 0;
                    }
                    else
                    {
                        // keep 20 ms for read
                        remainingSleepTime = remainingTime - 20;
                    }
                }

               // An interrupt during the sleep is swallowed and the interrupt flag is lost; the
               // loop carries on reading.
               if (remainingSleepTime > 0)
                {
                    try
                    {
                        Thread.sleep(remainingSleepTime);
                    }
                    catch (InterruptedException e)
                    {
                        // Nothing to do
                    }
                }
            }
        } while ((totalBytesRead < nbBytesToRead) && (remainingTime > 0));

        // Return total bytes read
        return totalBytesRead;
    }

	@Override
    protected String getPluginName() {
        return COMMS_PLUGIN_NIO_NAME;
    }
}
