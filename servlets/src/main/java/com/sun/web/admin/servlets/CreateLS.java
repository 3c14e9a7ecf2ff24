/*
 * Adds a listen socket to a server instance's configuration. postExecute checks the id, ip, port
 * and servername parameters, rejects an id or an ip/port pair already present under the SERVER
 * element, and probes the port by binding a socket to it. It then appends a new LS element, can
 * turn security on for it through ListenSocket, and saves SERVER with writeToXmlFile.
 * ListenSockets counts the security-enabled sockets before and after the save. When that count
 * moves between zero and nonzero, the Security variable of MagObj is rewritten.
 */
package com.sun.web.admin.servlets;

import com.sun.web.admin.beans.AdminConfig;
import com.sun.web.admin.beans.ListenSocket;
import com.sun.web.admin.beans.ListenSockets;
import com.sun.web.admin.beans.MagObj;
import com.sun.web.admin.util.ValidateUtil;
import com.sun.web.admin.util.XmlNode;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CreateLS extends AdminServlet {
    /**
     * Class initializer
     *
     * @param config Servlet Configuration object
     * @exception ServletException 
     */
    public void
    init( ServletConfig config ) throws ServletException {
	super.init( config );
    }


    /**
     * GET Handler for this servlet.
     *
     * @param session Servlet Session
     * @param request Servlet request object
     * @param response Servlet response object
     * @exception ServletException 
     * @exception IOException 
     */
    protected void
    getExecute( HttpSession session,
		HttpServletRequest request,
		HttpServletResponse response )
	throws ServletException, IOException {
    }


    /**
     * POST Handler for this servlet
     *
     * @param session Servlet Session
     * @param request Servlet request object
     * @param response Servlet response object
     * @exception ServletException 
     * @exception IOException 
     */
    protected void
    postExecute( HttpSession session,
		 HttpServletRequest request,
		 HttpServletResponse response )
	throws ServletException, IOException {
	String		msg;
	XmlNode		root;

	// Base directory with a trailing slash, the form AdminConfig.getMessage receives when looking
	// up the error texts.
	String		sProductRoot = sRoot + "/";
	String sInstanceName = request.getParameter("INSTANCE_NAME");

        response.setContentType( "text/html" );
        out = response.getWriter();

	String				id, ip, security, port;
	String				serverName;
	ListenSocket		ls = null;
	ListenSockets		lss = new ListenSockets( );
	boolean				securityWasEnabled, securityEnabled;


	id = request.getParameter( "id" );
	// An id that is present but empty is rejected; ip and port are trimmed before the same empty
	// test, while id is checked untrimmed.
	if ( id.length( ) == 0 ) {
	    msg = AdminConfig.getMessage( sProductRoot, "ErrorCreateLS1" );
	    returnError( msg, "createLS.jsp" );
	    return;
	}

	ip = request.getParameter( "ip" ).trim( );
	if ( ip.length( ) == 0 ) {
	    msg = AdminConfig.getMessage( sProductRoot, "ErrorCreateLS1" );
	    returnError( msg, "createLS.jsp" );
	    return;
	}

  	port = request.getParameter( "port" ).trim( );
	if ( port.length( ) == 0 ) {
	    msg = AdminConfig.getMessage( sProductRoot, "ErrorCreateLS2" );
	    returnError( msg, "createLS.jsp" );
	    return;
	}

	// servername is checked only for absence, so an empty value passes and is stored after
	// trimming.
	serverName = request.getParameter( "servername" );
	if ( serverName == null ) {
	    msg = AdminConfig.getMessage( sProductRoot, "ErrorCreateLS3" );
	    returnError( msg, "createLS.jsp" );
	    return;
	}
	serverName = serverName.trim( );


	// security is not validated here; ValidateUtil.isTrue later decides whether the new socket
	// gets security.
	security = request.getParameter( "security" );

	try {
	    root = AdminConfig.getInstance( sRoot, sInstanceName );

	    lss.init( sRoot, sInstanceName );

	} catch (Throwable t) {
	    throw new ServletException(t.toString());
	}


	// Snapshot taken before any change and compared after the save to detect a switch of the
	// instance-wide Security setting.
	securityWasEnabled = lss.getNumSecurityEnabled( ) > 0;

	XmlNode			e;
	XmlNode			current;

	e = root.findConfig( "SERVER" );
	Iterator	it = e.iterate();

	// Scans every child of SERVER. A matching id fails only for LS elements, but the ip and port
	// test is applied to every child. A missing attribute reads as the string "null".
	while(it.hasNext())
	    {
		current = (XmlNode)it.next();
		if (current.getName().equals( "LS" )) {
		    if (current.getString( "id", "null").equals(id)){

			msg = AdminConfig.getMessage( sProductRoot, "ErrorCreateLS4" );
			returnError( msg, "createLS.jsp" );
			return;
		    }
		}
		
		if(current.getString("ip","null").equals(ip) && 
		   current.getString("port","null").equals(port)) {
		    returnError(AdminConfig.getMessage( sProductRoot, 
						"ErrorCreateLS5"),
				"createLS.jsp");
		    return;
		}

		
	    }
	// Check to see that we aren't creating a socket on a port that's 
        // being used.
        try {

	    // Binds an unconnected socket to the wildcard address on the port and closes it at once.
	    // Any exception, including a port Integer.valueOf cannot parse or one outside 0-65535,
	    // yields the same in-use message.
	    InetSocketAddress addr =
               new InetSocketAddress(Integer.valueOf(port).intValue());
    
            Socket s = new Socket();
    
            try {
                s.bind(addr);
            } finally {
                s.close();
            }
        } catch(Exception e2) {
            StringBuffer portError =  new StringBuffer("Invalid Port!\n");
            portError.append("PORT already in use");
            returnError(portError.toString(), "createLS.jsp");
            return;
        }

	XmlNode		x;

	// The element is built and attached to SERVER only after every check has passed, so a rejected
	// request returns before adding anything.
	x = new XmlNode( root, "LS", "", "", 0 );
	x.setAttribute( "id", id );
	x.setAttribute( "ip", ip );
	x.setAttribute( "port", port );
	x.setAttribute( "servername", serverName );

	// family is set only for addresses ValidateUtil accepts as IPv6; any other address gets no
	// family attribute.
	if ( ValidateUtil.isValidIpv6Address( ip ) ) {
	    x.setAttribute( "family", "inet6" );
	}

	e.addChild( x );


	// ListenSocket is initialized with the new id after the element was added, and security is set
	// only if it reports that the socket exists.
	if ( ValidateUtil.isTrue( security )) {
	    ls = new ListenSocket();
	    try {
		ls.init( sRoot,
			 sInstanceName,
			 id );
	    } catch (Exception ex) {
		throw new ServletException( ex );
	    }

	    if ( ls.exists( ) ) {
		ls.setSecurityEnabled( true );
	    }
	}

	// The recount below runs after this save, so it includes the new socket's state.
	writeToXmlFile( e, request );

	try {
	    lss.init( sRoot, sInstanceName );
	} catch( Exception ex ) {
	    throw new ServletException( ex );
	}

	securityEnabled = lss.getNumSecurityEnabled( ) > 0;

	// Example: no secure sockets before and this one created secure sets Security to on and dumps
	// MagObj; when both states agree, MagObj is not touched.
	if ( securityEnabled != securityWasEnabled ) {
	    MagObj mag = new MagObj( );
	    try {
		mag.init( sRoot, sInstanceName );
	    } catch( Exception ex ) {
		throw new ServletException( ex );
	    }

	    if ( securityEnabled ) {
		mag.set_mag_var( "Security", "on" );
	    } else {
		mag.set_mag_var( "Security", "off" );
	    }
	    try {
		mag.dump( );
	    } catch( Exception ex ) {
		throw new ServletException( ex );
	    }
	}

        // proxy-admserv gets the success page without an instance name; other instances pass
        // theirs along.
        if (sInstanceName.equals("proxy-admserv"))
            returnSuccess("Listen Socket added",  "createLS.jsp");
        else
            returnSuccess("Listen Socket added",  "createLS.jsp", sInstanceName);
    }

    public String returnErrorString( ) {
	return "createLS.jsp";
    }
}
