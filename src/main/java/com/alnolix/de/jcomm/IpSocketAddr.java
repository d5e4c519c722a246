/*
 * Keeps an IP endpoint's address, port and protocol name, and checks and resolves them in the
 * constructor in the order protocol, port, host. It then caches a display name of the form
 * address:port[proto]. The numeric flags decide whether the address is shown as literal text or
 * through a reverse lookup. numericAuto_ lets host parsing set numericAddr_ until setNumeric makes
 * an explicit choice. Subclasses create, accept and inspect SocketDescriptors, while give_name
 * binds and connectto connects a descriptor using the stored address and port.
 */
package com.alnolix.de.jcomm;

import com.alnolix.de.jbase.InvalidValueException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

abstract class IpSocketAddr 
{ 
  /**
   * The steps run in this order because IpUpdateHostAddress reads numericAuto_ and updateName
   * needs the address, port and protocol already set; any failing step throws
   * InvalidValueException.
   */
  protected IpSocketAddr(String host, String service, String proto)
    throws InvalidValueException
  {
    ipLogger_ = Logger.getLogger("com.alnolix.de.jcomm.ip");
    numericAuto_ = true;
    numericPort_ = false;
    numericAddr_ = false;
    IpUpdateServiceProto(proto);
    IpUpdateServicePort(service);
    IpUpdateHostAddress(host);
    updateName();
  }  

  public String getProto() 
  { 
    return proto_; 
  }

  void setProto(String proto) 
  { 
    proto_ = proto;
  }

  public String getProtoName() 
  {
    return proto_;
  }

  public InetAddress getAddr() 
  { 
    return addr_;
  }

  void setAddr(InetAddress addr) 
  { 
    addr_ = addr;
  }

  /**
   * The any-local address reads INADDR_ANY whatever the flags; otherwise numericAddr_ picks the
   * literal text or InetAddress.getHostName(), which may do a reverse DNS lookup and so can be
   * slow.
   */
  public String getAddrName() 
  {
    if (getAddr().isAnyLocalAddress()) 
    {
      return "INADDR_ANY";
    } 
    else if (numericAddr_)
    {
      return getAddr().getHostAddress();
    }
    else
    {
      String addrname = getAddr().getHostName();
      ipLogger_.finest("Reverse lookup for '"
         +getAddr().getHostAddress()+"' returned '"+addrname+"'");
      return addrname;
    }
  }

  int getPort() 
  { 
    return port_;
  }

  void setPort(int port) 
  { 
    port_ = port;
  }

  /**
   * Port 0 means no port assigned yet and reads ANY, so an unbound endpoint is named like
   * INADDR_ANY:ANY[tcp].
   */
  public String getPortName() 
  {
    if (getPort() == 0) 
    {
      return "ANY";
    }
    else 
    {
      return Integer.toString(getPort());
    }
  }

  public String getName()
  {
    return name_;
  }

  public abstract SocketDescriptor create_descriptor(boolean do_connect)
    throws CommException;

  protected abstract SocketDescriptor getConnection(SocketDescriptor sd) 
    throws CommException;

  protected abstract IpSocketAddr getPeerSocket(SocketDescriptor sd) 
    throws CommException;

  /**
   * Binds the descriptor to this endpoint's own address and port; the cached name is left as it
   * is.
   */
  void give_name(SocketDescriptor sd) 
    throws CommException 
  {
    sd.bind(new InetSocketAddress(getAddr(), getPort()));
  }
 
  /**
   * Connects to the other endpoint within timeout; if this endpoint had port 0, the local port the
   * descriptor then reports is stored and the name rebuilt, so getName shows e.g. 49152 instead of
   * ANY.
   */
  void connectto(SocketDescriptor sd, IpSocketAddr toSocketCfg, long timeout) 
    throws CommException 
  {
    sd.connect(new InetSocketAddress(toSocketCfg.getAddr(), toSocketCfg.getPort()), timeout);

    if(getPort() == 0)
    {
      setPort(sd.getLocalPort());
      // update the name since new port was assigned!
      updateName();
      ipLogger_.finest("System assigned ephemeral TCP port '"
        +getPortName()+"' for this connection");
    }
  }
  
  public void setNumeric()
  {
  	setNumeric(true);
  }
  
  public void setNumeric(boolean numeric)
  {
  	setNumeric(numeric, numeric);
  }
  
  /**
   * An explicit choice switches off numericAuto_, so later IpUpdateHostAddress calls keep these
   * flags instead of deriving numericAddr_ from the input form.
   */
  public void setNumeric(boolean numericAddr, boolean numericPort)
  {
    numericAuto_ = false;
    numericAddr_ = numericAddr ? true : false;
    numericPort_ = numericPort ? true : false;
  }
  
  /**
   * Only ever turns flags on: an any-local address takes a numeric address whenever src has a
   * concrete one (both branches set it and differ only in the log text), and port 0 takes a
   * numeric port only when src has a non-zero port marked numeric; getName keeps its old text
   * until updateName runs.
   */
  public void takeNumericAuto(IpSocketAddr src)
  {
    boolean srcNumericAddr = src.getNumericAddr();
    boolean srcNumericPort = src.getNumericPort();
    
    // FIXME: can this logic be improved?

	if(getAddr().isAnyLocalAddress() && !src.getAddr().isAnyLocalAddress()
	  && srcNumericAddr)  
    {
      if(ipLogger_.isLoggable(Level.FINEST))
      {
        ipLogger_.finest("numeric address "+(this).toString()
          +" because "+src);
      }
      numericAddr_ = true;
    } 
    else if(getAddr().isAnyLocalAddress() 
      && !src.getAddr().isAnyLocalAddress()) 
    {
      if(ipLogger_.isLoggable(Level.FINEST))
      {
        ipLogger_.finest("numeric address "+(this).toString()
          +" because ANY "+src);
      }
      numericAddr_ = true;
    }

    if(getPort() == 0 &&  src.getPort() != 0  && srcNumericPort)  
    {
      if(ipLogger_.isLoggable(Level.FINEST))
      {
        ipLogger_.finest("numeric port "+(this).toString()
          +" because "+src);
      }
      numericPort_ = true;
    }
  }
  
  public boolean getNumericAddr()
  {
  	return numericAddr_;
  }
  public boolean getNumericPort()
  {
  	return numericPort_;
  }
  
  protected void IpUpdateHostAddress(String addr) throws InvalidValueException 
  {
    try 
    {
      // We must determine if "addr" is a numeric address (e.g. "1.2.3.4"),
      // or a symbolic host name, because with symbolic host names,
      // a DNS lookup is initiated.

      if (addr != null && addr.length() != 0)
      {
        setAddr(InetAddress.getByName(addr));
        // Note: the semantics of InetAddress.getByName() seem a little weird:
        //       "If a literal IP address is supplied,
        //       only the validity of the address format is checked."
        //       So in case of a literal IP adress, no DNS lookup is performed
        //       here!

        String s = getAddr().getHostAddress();
        if(s.compareTo(addr) == 0)
        {
          // provided address was numeric
          ipLogger_.finest("Provided address '"+addr
            +"' is numeric, no lookup was performed");
          if(numericAuto_)
          {
            numericAddr_ = true;
          }
        }
        else
        {
          // provided address was not numeric
          // getHostAddress() returned something different, 
          // so a lookup was necessary
          ipLogger_.finest("Provided address '"+addr
            +"' not numeric, lookup was performed");
          if(numericAuto_)
          {
            numericAddr_ = false;
          }
        }
      } 
      else
      {
        // generate the any-local address
        setAddr(InetAddress.getByAddress(new byte[] {0, 0, 0, 0}));
        if (!getAddr().isAnyLocalAddress())
        {
          throw new InvalidValueException("InetAddress.getByAddress(any)", 
            getAddr().toString());
        }
        addr = "INADDR_ANY";
      }
    } 
    catch (UnknownHostException e) 
    {
      InvalidValueException ie =
        new InvalidValueException(e, "InetAddress.getByName(addr)", addr); 

      ie.appendInfo("Host `" + addr + "' not known");

      throw ie;
    }
    ipLogger_.finest("Resolved InetAddress '" + addr
                       +  "' to '" + getAddr().toString() + "'");
  }

  /**
   * Only decimal numbers are accepted, so a service name such as "http" is rejected; null or empty
   * means port 0. The range check runs after setPort, so with "70000" port_ already holds 70000
   * when the exception is thrown.
   */
  protected void IpUpdateServicePort(String portstr) throws InvalidValueException 
  {
    if (portstr == null || portstr.length() == 0) 
    {
      setPort(0);
    } 
    else
    {
      int port;
      try 
      {
        port = Integer.parseInt(portstr);
      } 
      catch (NumberFormatException e) 
      {
        throw new InvalidValueException("Integer.parseInt(service)", (portstr));
      }

      setPort(port);

      if (getPort() < 0 || getPort() > 65535) 
      {
        throw new InvalidValueException("Parameter error (port < 0 || port > 65535)",
                                    (portstr));
      }
    }
    ipLogger_.finest("Resolved Port to '"+getPortName()+"'");
  }


  /**
   * Null or empty names are rejected and proto_ keeps its previous value.
   */
  protected void IpUpdateServiceProto(String proto) throws InvalidValueException 
  {
    if (proto == null || proto.length() == 0) 
    {
      throw new InvalidValueException("Parameter error (proto)", "null/empty");
    }

    proto_ = proto;    
  }

  protected Logger ipLogger_;

  protected void updateName()
  {
    name_ = getAddrName();
    name_ += ":";
    name_ += getPortName();
    name_ += "[";
    name_ += getProtoName();
    name_ += "]";
  }

  public String toString()
  {
    return getName();
  }

  /**
   * The peer socket.
   */
  protected IpSocketAddr peer_socket_;
  
  /** the IP address */
  protected InetAddress addr_;
  private String name_;
  protected int port_;     

  /** the protocol name */
  protected String proto_;     

  /**
   * rules for resolving numeric/symbolic addresses and ports  
   */
  protected boolean numericAuto_ = true;
  protected boolean numericPort_ = false;
  protected boolean numericAddr_ = false;
}
