/*
 * Serves SOAP web-service calls under Apache Axis by handing each C3 command to a native-library
 * ("dll") or network ("net") JC3ApiInterface and returning its response. processC3Cmde reads the
 * servlet's log4j init parameter through the current Axis MessageContext, so every method here
 * must run inside an Axis request. processC3CmdeExt and processC3CmdeBuffer both funnel into
 * processC3Cmde. The buffer variant also converts between raw buffer objects and command and
 * response objects.
 */
package com.alnolix.fr.jc3api;

import java.io.ByteArrayOutputStream;

import javax.servlet.http.HttpServlet;

import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.log4j.Logger;

public class JC3ApiInterfaceWS implements JC3ApiConstants {

    public static JC3ApiC3Rspn processC3Cmde(String c3Impl, JC3ApiParams params, JC3ApiC3Cmde c3Cmde) 
      {
	MessageContext msgCtx = MessageContext.getCurrentContext();
	// The cast assumes the context holds the servlet. When the init parameter is absent, params
	// keep their own logging settings and nothing is logged here.
	String log4jProp = 
	    ((HttpServlet)msgCtx.getProperty(HTTPConstants.MC_HTTP_SERVLET)).
		getServletContext().getInitParameter("jc3api.log4j.properties");
	if(log4jProp != null) {
	    params.setLog4jProperties(log4jProp);
	    Logger logger = JC3ApiInterface.getLogger(log4jProp);
	    // The whole SOAP message is serialized only at debug level. Failures are swallowed so
	    // logging can never abort the command.
	    if(logger.isDebugEnabled()) {
		try {
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    msgCtx.getMessage().writeTo(baos);
		    logger.debug("JC3Api rx SOAP Message : "+
			JC3ApiUtils.bytes2String(baos.toByteArray()));
		}
		catch(Exception e) {
		}
	    }
	}
        JC3ApiInterface jc3ApiInterface = null;
        // The match is case-sensitive, and a null c3Impl throws NullPointerException here.
        if(c3Impl.equals("dll"))
            jc3ApiInterface = new JC3ApiInterfaceDll(null, params);
        else if(c3Impl.equals("net"))
            jc3ApiInterface = new JC3ApiInterfaceNet(null, params);
        else
            throw new IllegalArgumentException("C3 implementation `"+c3Impl+"' unknown !");
        // A fresh interface with null callbacks is built for every call.
        return(jc3ApiInterface.processC3Cmde(c3Cmde));
    }

    public static JC3ApiC3RspnExt processC3CmdeExt(String c3Impl, JC3ApiParams params, 
	JC3ApiC3CmdeExt c3CmdeExt) 
      {
	// The cast fails with ClassCastException unless the interface answers an extended command with
	// a JC3ApiC3RspnExt; a null response passes through.
	return((JC3ApiC3RspnExt)processC3Cmde(c3Impl, params, c3CmdeExt));
      }

    public static JC3ApiC3RspnBuffer processC3CmdeBuffer(String c3Impl, JC3ApiParams params, 
	JC3ApiC3CmdeBuffer c3CmdeBuffer) 
      {
	JC3ApiC3Cmde c3Cmde = null;
	// A 384 bytes buffer is a standard command, anything else is an extended one
	if(c3CmdeBuffer.getBuffer().length == 384)
	    c3Cmde = new JC3ApiC3Cmde(c3CmdeBuffer.getBuffer());
	else
	    c3Cmde = new JC3ApiC3CmdeExt(c3CmdeBuffer.getBuffer());
	// These fields are copied onto either kind of command.
	c3Cmde.setApdu(c3CmdeBuffer.getApdu());
	c3Cmde.setJson(c3CmdeBuffer.getJson());
	c3Cmde.setTicket(c3CmdeBuffer.getTicket());
	JC3ApiC3Rspn c3Rspn = processC3Cmde(c3Impl, params, c3Cmde);
	JC3ApiC3RspnBuffer c3RspnBuffer = null;
	// A null response yields a null buffer result.
	if(c3Rspn != null) {
	    c3RspnBuffer = new JC3ApiC3RspnBuffer();
	    c3RspnBuffer.setBuffer(c3Rspn.getBuffer());
	    c3RspnBuffer.setApdu(c3Rspn.getApdu());
	    c3RspnBuffer.setJson(c3Rspn.getJson());
	    c3RspnBuffer.setCustomerTicket(c3Rspn.getCustomerTicket());
	    c3RspnBuffer.setMerchantTicket(c3Rspn.getMerchantTicket());
	    }
	return(c3RspnBuffer);
	}

	
}

/* vim: set ts=4 expandtab : */
