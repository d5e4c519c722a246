package com.alnolix.fr.jc3api.plugin;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.ConnectTimeoutException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jcomm.ConnectionClosedByPeerException;
import com.alnolix.de.jcomm.ConnectionRefusedException;
import com.alnolix.de.jcomm.Connector;
import com.alnolix.de.jcomm.ConnectorCreator;

/**
 * JC3Api Standard Comms plugin.
 * This implementation of the {@link JC3ApiCommsPlugin} interface creates its connector from the target string
 * through {@link ConnectorCreator}.
 */
public class JC3ApiCommsPluginStdImpl implements JC3ApiCommsPlugin
{
	/** Comms plugin name */
	protected static final String COMMS_PLUGIN_STD_NAME = "std";

	/** Plugin logger */
	protected JC3ApiPluginLogger pluginLogger_;
	/** Plugin object */
	protected Object pluginObject_;
	/** Operation timeout */
	protected long operationTimeout_;
	
	/** Bypass connect/disconnect phases only */
	protected boolean noConnectDisconnect_;
	/** Connector used for connection */
	protected Connector connector_;
	/** Connection built by connector */
	protected Connection connection_;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String create(long operationTimeout, Object pluginObject, JC3ApiPluginLogger pluginLogger)
	{
		// store parameters
		operationTimeout_ = operationTimeout;
		// The logger is stored here and used by every later error path, so create must run before
		// connect, read or write.
		pluginObject_ = pluginObject;
		pluginLogger_ = pluginLogger;

		// We are not connected
		connector_ = null;
		// Clearing both references is what lets the next connect proceed instead of reporting
		// already connected.
		connection_ = null;
		
		// return plugin name
		return getPluginName();
	}

	@Override
	public void destroy()
	{
	}

	/**
	 * Check if plugin is declared to bypass connect and disconnect phases.
	 * @return <code>true</code> if plugin bypasses connect/disconnect phases, <code>false</code> otherwise.
	 */
	@Override
	public boolean bypassConnectAndDisconnectPhases()
	{
		return false;
	}
	
	@Override
	public JC3ApiCommsPluginConnectResult connect(String target, long connectionTimeout)
	{
		// If already connected, do not reconnect link
		if ((connector_ != null) && (connection_ != null))
		{
			// Both connector and connection must be set to count as connected; a half-built pair
			// from a failed connect does not block a retry.
			return JC3ApiCommsPluginConnectResult.CONNECT_ERR_ALREADY_CONNECTED;
		}

		// Try to connect to target
		try
		{
			// Create a new connector
			connector_ = ConnectorCreator.createConnector(target);

			// Connect
			connection_ = connector_.connect(connectionTimeout);

			// Establish connection
			connection_.establish();

			// Set new read timeout depending of operation timeout
			connection_.setReadTimeouts(operationTimeout_, 1000);

			// Set new write timeout
			connection_.setWriteTimeouts(5000, 1000);
		}
		catch (ConnectTimeoutException ctoe)
		{
			// Error...
			pluginLogger_.error("Connect timeout : " + ctoe);
			releaseFailedConnection();

			// Error
			return JC3ApiCommsPluginConnectResult.CONNECT_ERR_TIMEOUT;
		}
		catch (ConnectionRefusedException crefe)
		{
			// Connection refused...
			pluginLogger_.error("Connect refused : " + crefe);
			releaseFailedConnection();

			// Error
			return JC3ApiCommsPluginConnectResult.CONNECT_ERR_REFUSED_BY_PEER;
		}
		catch (CommException ce)
		{
			// Error...
			pluginLogger_.error("Connect error : " + ce);
			releaseFailedConnection();

			// Error
			return JC3ApiCommsPluginConnectResult.CONNECT_ERR_FAILED;
		}

		// Ok !
		return JC3ApiCommsPluginConnectResult.CONNECT_OK;
	}

	@Override
	public JC3ApiCommsPluginDisconnectResult disconnect()
	{
		// If not connected, do not disconnect link
		if ((connector_ == null) || (connection_ == null))
		{
			// Either reference being null counts as not connected.
			return JC3ApiCommsPluginDisconnectResult.DISCONNECT_ERR_NOT_CONNECTED;
		}

		// Try to disconnect
		try
		{
			// Disconnect
			connector_.disconnect(connection_);
			// The connection is dropped before the connector is destroyed. If destroy throws, the
			// connector stays set and the connection is null, so both connect and disconnect still
			// see the plugin as not connected.
			connection_ = null;
					
			// Destroy connector
			connector_.destroy();
			connector_ = null;
		}
		catch (CommException ce)
		{
			// Error
			pluginLogger_.error("Disconnect error : " + ce);

			// Error
			return JC3ApiCommsPluginDisconnectResult.DISCONNECT_ERR_FAILED;
		}

		// Ok !
		return JC3ApiCommsPluginDisconnectResult.DISCONNECT_OK;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int write(byte[] buffer, long timeout)
	{
		// last function error
		int errCode = -1;

		// If no error
		try
		{
			// Save current byte write timeout
			long oldByteWriteTimeout = connection_.getByteWriteTimeout();

			// If requested timeout is shorter
			long newByteWriteTimeout;
			// The per-byte timeout is the smaller of the current one and the requested total, so
			// one byte can never wait longer than the whole call.
			if (oldByteWriteTimeout > timeout)
			{
				// Set requested timeout
				newByteWriteTimeout = timeout;
			}
			else
			{
				// Set old byte write timeout
				newByteWriteTimeout = oldByteWriteTimeout;
			}

			// Start writing
			errCode = connection_.write(buffer, timeout, newByteWriteTimeout);
		}
		catch (CommException ce)
		{
			// Error...
			pluginLogger_.error("Write error : " + ce);
		}
		
		// Return last function error
		return errCode;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int read(byte[] buffer, int nbBytesToRead, long timeout)
	{
		// Check
		if (nbBytesToRead > buffer.length)
		{
			// -9 marks a request longer than the buffer; nothing is read.
			return -9;
		}

		// last function error
		int read = 0;

		try 
		{
			// Save current byte read timeout
			long oldByteReadTimeout = connection_.getByteReadTimeout();

			// If requested timeout is shorter
			long newByteReadTimeout;
			// Same rule as write: the byte timeout is capped by the requested total timeout.
			if (oldByteReadTimeout > timeout)
			{
				// Set requested timeout
				newByteReadTimeout = timeout;
			}
			else
			{
				// Set old byte read timeout
				newByteReadTimeout = oldByteReadTimeout;
			}

			// Start reading
			read = connection_.read(buffer, nbBytesToRead, timeout, newByteReadTimeout);
		} 
		catch (ConnectionClosedByPeerException cclbpe)
		{
			// Error...
			pluginLogger_.error("Read error : " + cclbpe);

			// return: connection "ended"
			read = -2;
		}
		catch (CommException ce)
		{
			// Error...
			pluginLogger_.error("Read error : " + ce);
			// Generic failures give -1 and a peer close gives -2, as in the NIO plugin.
			read = -1;
		}

		// Return last function error
		return read;
	}

	/**
	 * Drop a connection left by a connect that did not complete, so a later connect can retry.
	 */
	private void releaseFailedConnection()
	{
		if ((connector_ != null) && (connection_ != null))
		{
			try
			{
				connector_.disconnect(connection_);
			}
			catch (CommException ce)
			{
				pluginLogger_.error("Disconnect error : " + ce);
			}
		}
		connection_ = null;
	}

	/**
	 * Get the plugin name.
	 * @return The plugin name.
	 */
	protected String getPluginName()
	{
		return COMMS_PLUGIN_STD_NAME;
	}
}
