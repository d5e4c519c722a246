package com.alnolix.de.jcomm;

/**
 * Exception that reports that a peer is already connected to an other peer.
 */
public class AlreadyConnectedException extends CommException
{
  public AlreadyConnectedException(String name)
  {
    super(name);
  }

  public AlreadyConnectedException(Throwable ethrow, String name)
  {
    super(ethrow, name);
  }

  /**
   * Appended to the exception info text after the base details.
   */
  protected String appendSpecialToInfoStream()
  {
    return ": `" + getConnectionName() + "' already connected";
  }

  /**
   * Short hint describing this exception class.
   */
  protected String getClassHint()
  {
    return "Peer is already connected.";
  }
}
