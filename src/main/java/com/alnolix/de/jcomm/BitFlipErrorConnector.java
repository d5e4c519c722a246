package com.alnolix.de.jcomm;

/**
 * Error simulation connector decorator.
 * This connector produces bit flip errors on binary data.
 */
public class BitFlipErrorConnector extends ConnectorDecorator
{
  private double chancePerBit_;
  
  /**
   * Constructor.
   * @param c the connector that is used to connect.
   * @param chancePerBit the chance of a bit flip.
   */
  public BitFlipErrorConnector(Connector c, double chancePerBit) 
                                                       throws CommException
  {
    super(c);
    chancePerBit_ = chancePerBit;
    // The name shows the wrapped connector and one-in-d odds, for example "(x, 1:1000)".
    name_ = "BitFlipErrorConnector(";
    
    if (c != null)
      name_ += c.getName();
    else
      name_ += "null";
    name_ += ", ";
    
    if (chancePerBit != 0.0)
    {
      long d = new Double(1.0 / chancePerBit).longValue();
      name_ += "1:" + d;
    }
    else
    {
      name_ += "never";
    }
    
    name_ += ")";
    ctrlLogger_.finest(name_ + " constructed");
  }

  /**
   * Destroy this connector.
   * All connections are disconnected before <code>super</code> is destroyed.
   * @throws CommException if a disconnect fails unexpected.
   */
  public synchronized void destroy() throws CommException
  {
    ctrlLogger_.finest("~BitFlipErrorConnector...");
    // Connections are closed before the wrapped connector is destroyed.
    disconnectAll();
    ctrlLogger_.finest("BitFlipErrorConnector destroyed");
    super.destroy();
  }
  
  protected Connection createDecoratedConnection(Connection decorated) 
     throws CommException
  {
    // Every connection made through this connector gets the same per-bit chance.
    return new BitFlipErrorConnection(decorated, chancePerBit_);
  }

  public void getNetworkInfo(StringBuffer hostname, StringBuffer address, 
                             StringBuffer port, StringBuffer detail) 
   throws CommException
  {
    getConnector().getNetworkInfo(hostname, address, port, detail);
    
    String h = "bitflip(" + hostname.toString() + ")";
    
    // Only the hostname is marked with "bitflip(...)"; address, port and detail come unchanged
    // from the wrapped connector.
    hostname.replace(0, hostname.length(), h);
  }
}
