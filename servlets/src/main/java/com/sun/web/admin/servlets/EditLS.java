/*
 * Applies an edit form to one existing listen socket chosen by id. GET only forwards to
 * editls.jsp. POST loads the socket through ListenSocket and rejects a port that another LS
 * element already uses. It probes a changed port by binding it, then copies each submitted field
 * onto the socket; fields that were not submitted stay as stored. The protocol family is checked
 * against the ip before the SERVER element is written out. ListenSockets counts secure sockets
 * before and after the save, and MagObj's Security variable is rewritten when that count crosses
 * zero.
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
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class EditLS extends AdminServlet {

    /**
     * Form page used for GET and as the target for port errors.
     */
    private static final String EDITLS_JSP_URI = "editls.jsp";
    /**
     * Page shown after a successful update.
     */
    private static final String LISTLS_JSP_URI = "listls.jsp";
 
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
	RequestDispatcher editLs =
	    request.getRequestDispatcher(EDITLS_JSP_URI);  
	editLs.forward( request, response );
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
	String sInstanceName = request.getParameter("INSTANCE_NAME");
    
	XmlNode		root;

	String				id;
	String				ip;
	String 				oldport;
	String				port;
	String				servername;
	String				defaultvs;
	String				servercertnickname;
	String				clientauth;
	String				ssl2, ssl3, tls;
	String                          tlsrollback;
	String				security;
	String				acceptorthreads;
	String				family;
        boolean				securityWasEnabled, 
	                                securityEnabled;

	id				= request.getParameter( "id" );
	port				= request.getParameter( "port" );
	// oldPort is the port the form displayed; it is used below only to decide whether the port
	// changed.
	oldport                         = request.getParameter( "oldPort" ); 

        ListenSocket		 ls 		= new ListenSocket( );
	ListenSockets		 lss 		= new ListenSockets( );

	// root, the socket for id and the list of all sockets are loaded together, and any failure
	// becomes a ServletException before the form is read.
	try {
	    root = AdminConfig.getInstance( sRoot, sInstanceName );
	    ls.init( sRoot, sInstanceName, id );
	    lss.init( sRoot, sInstanceName );
	} catch (Exception e) {
	    throw new ServletException( e );
	}

	// check if port is already being used
        XmlNode         e;
        XmlNode         current;

        e = root.findConfig( "SERVER" );
        Iterator        it = e.iterate();
    
        // Another LS element with the same port string rejects the edit, while the element with
        // this id is skipped, so keeping one's own port passes. Unlike creation, ip is not
        // compared, so the check is on the port alone.
        while(it.hasNext())
            {
                current = (XmlNode)it.next();
                if (current.getName().equals( "LS" )) {
                    if (current.getString( "port", "null").equals(port)){
                        if(current.getString( "id", "null").equals(id) == false) {
			    returnError("Invalid Port!\nPORT already Assigned",
					EDITLS_JSP_URI);

                      	    return;
 			}
	    	   }
		}
	    }

	// The bind probe runs only when oldPort was sent and differs from port, so an unchanged port
	// is never probed. Any failure, including a non-numeric port, is reported as the port being in
	// use.
	if ((oldport != null) && oldport.equals(port) == false) {
	//we check only if oldport is given and changed.
		try {
	    		InetSocketAddress addr = 
		       new InetSocketAddress(Integer.valueOf(port).intValue());


	    		Socket s = new Socket();

	    		try {
	    		    s.bind(addr);
	    		} finally {
	    		    s.close();
	    		}
		
		} catch(Exception e2) {
			returnError("Invalid Port!\nPORT already in use", EDITLS_JSP_URI);
	    		return;
		
		}
	}

	// Counted before any setter runs, so the comparison after saving reflects this edit.
	securityWasEnabled = lss.getNumSecurityEnabled( ) > 0;

	// Each setter below runs only when its parameter was sent, so a field missing from the request
	// keeps its stored value; flag values go through ValidateUtil.isTrue.
	ip = request.getParameter( "ip" );

	if ( ip != null ) {
	    ls.setIp( ip );
	}

	// Only a colon marks ip as IPv6, e.g. "::1"; an absent ip counts as not IPv6.
	boolean isIPv6Address = true;

	if ( ip == null || ip.indexOf(":") == -1 ) {
	    isIPv6Address = false;
	}

	if ( port != null ) {
	    ls.setPort( port );
	}

	servername = request.getParameter( "servername" );
	if ( servername != null ) {
	    ls.setServerName( servername );
	}

	defaultvs = request.getParameter( "defaultvs" );
	if ( defaultvs != null ) {
	    ls.setDefaultVsId( defaultvs );
	}

	servercertnickname = request.getParameter( "servercertnickname" );
	if ( servercertnickname != null ) {
	    ls.setServerCertNickname( servercertnickname );
	}

	clientauth = request.getParameter( "clientauth" );

	if ( clientauth != null ) {
	    ls.setClientAuthEnabled( ValidateUtil.isTrue( clientauth ) );
	}

	ssl2 = request.getParameter( "ssl2" );

	if ( ssl2 != null ) {
	    ls.setSsl2Enabled( ValidateUtil.isTrue( ssl2 ) );
	}

	String defaultssl2ciphers =
	    request.getParameter( "defaultssl2ciphers" );

	// A defaultssl2ciphers parameter with any value restores the defaults and ignores the two
	// lists.
	if ( defaultssl2ciphers != null ) {
	    ls.setDefaultSsl2Ciphers( );

	} else {
	    String knownssl2ciphers[] =
		request.getParameterValues( "knownssl2ciphers" );
	    String enabledssl2ciphers[] =
		request.getParameterValues( "enabledssl2ciphers" );

	    // Both lists must be present, or no cipher changes. Each known cipher is enabled if it is
	    // among the enabled ones and disabled otherwise. For example, known {A,B,C} with enabled
	    // {B} enables B and disables A and C; names found only in the enabled list are ignored.
	    if ( knownssl2ciphers != null && enabledssl2ciphers != null ) {
		int j, i;
		HashMap thash =
		    new HashMap( enabledssl2ciphers.length );

		for ( i = 0; i < enabledssl2ciphers.length; i++ ) {
		    thash.put( enabledssl2ciphers[i], Boolean.TRUE );
		}

		for ( j = 0; j < knownssl2ciphers.length; j++ ) {
		    if ( thash.containsKey( knownssl2ciphers[j] ) ) {
			ls.enableSsl2Cipher( knownssl2ciphers[j] );
		    } else {
			ls.disableSsl2Cipher( knownssl2ciphers[j] );
		    }
		}
	    }
	}

	ssl3 = request.getParameter( "ssl3" );

	if ( ssl3 != null ) {
	    ls.setSsl3Enabled( ValidateUtil.isTrue( ssl3 ) );
	}

	tls = request.getParameter( "tls" );

	if ( tls != null ) {
	    ls.setTlsEnabled( ValidateUtil.isTrue( tls ) );
	}

	String defaultssl3tlsciphers =
	    request.getParameter( "defaultssl3tlsciphers" );

	// The same default-or-list handling as for SSL2, applied to the SSL3/TLS ciphers.
	if ( defaultssl3tlsciphers != null ) {
	    ls.setDefaultSsl3TlsCiphers( );

	} else {
	    String knownssl3tlsciphers[] =
		request.getParameterValues( "knownssl3tlsciphers" );
	    String enabledssl3tlsciphers[] =
		request.getParameterValues( "enabledssl3tlsciphers" );

	    if ( knownssl3tlsciphers != null &&
		 enabledssl3tlsciphers != null ) {
		int j, i;
		HashMap thash =
		    new HashMap( enabledssl3tlsciphers.length );

		for ( i = 0; i < enabledssl3tlsciphers.length; i++ ) {
		    thash.put( enabledssl3tlsciphers[i], Boolean.TRUE );
		}

		for ( j = 0; j < knownssl3tlsciphers.length; j++ ) {
		    if ( thash.containsKey( knownssl3tlsciphers[j] ) ) {
			ls.enableSsl3TlsCipher( knownssl3tlsciphers[j] );
		    } else {
			ls.disableSsl3TlsCipher( knownssl3tlsciphers[j] );
		    }
		}
	    }
	}

	tlsrollback = request.getParameter( "tlsrollback" );
	
	if ( tlsrollback != null ) {
	    ls.setTlsRollbackEnabled( ValidateUtil.isTrue( tlsrollback ) );
	}

	security = request.getParameter( "security" );

	if ( security != null ) {
	    ls.setSecurityEnabled( ValidateUtil.isTrue( security ));
	}


	acceptorthreads = request.getParameter( "acceptorthreads" );

	if ( acceptorthreads != null ) {
	    int numAcceptorThreads;

	    // A non-numeric value such as "abc" falls back to one acceptor thread.
	    try {
		numAcceptorThreads = Integer.parseInt( acceptorthreads );
	    } catch( NumberFormatException ex ) {
		numAcceptorThreads = 1;
	    }
	    ls.setNumAcceptorThreads( numAcceptorThreads );
	}

	family = request.getParameter( "family" );
	if ( family != null )
	    ls.setFamily(family.trim( ));
        // URL that reopens the edit form with every submitted value; StringBuffer appends an
        // absent parameter as the text null. It serves as the return target for the family errors
        // below.
        String refresh =
            new StringBuffer().append("editls.jsp?id=").append(id)
            .append("&ip=").append(ip)
            .append("&port=").append(port)
            .append("&servername=").append(servername)
            .append("&defaultvs=").append(defaultvs)
            .append("&servercertnickname=").append(servercertnickname)
            .append("&clientauth=").append(clientauth)
	    .append("&ssl2=").append(ssl2)
	    .append("&defaultssl2ciphers=").append(request.getParameter( "defaultssl2ciphers" ))
	    .append("&ssl3=").append(ssl3)
	    .append("&tls=").append(tls)
	    .append("&defaultssl3tlsciphers=")
                .append(request.getParameter( "defaultssl3tlsciphers" ))
	    .append("&tlsrollback=").append(tlsrollback)
            .append("&security=").append(security)
            .append("&acceptorthreads=").append(acceptorthreads)
	    .append("&family=").append(family)
            .toString();

  	// An empty or absent family skips validation. Otherwise it must be inet, inet6 or nca, and an
  	// ip containing a colon allows only inet6, so "::1" with "inet" is rejected. Both errors
  	// return before writeToXmlFile.
  	if (family != null && !family.equals("")) {
	    if (!family.equals("inet")&&!family.equals("inet6")&&!family.equals("nca")){
		returnError("Protocol Family is restricted to inet, inet6, nca", refresh);
		return;
	    }
	    if(isIPv6Address == true && !family.equals("inet6")){
		returnError("for IP address with \":\" separator, the only valid protocol family is inet6", refresh);
		return;
	    }
        }

	// SERVER is looked up again from root and handed to writeToXmlFile to persist the edits.
	e = root.findConfig( "SERVER" );

	writeToXmlFile( e, request );

	try {
	    // Reloading after the save makes the count reflect the new security setting.
	    lss.init( sRoot, sInstanceName );
	} catch( Exception ex ) {
	    throw new ServletException( ex );
	}

	securityEnabled = lss.getNumSecurityEnabled( ) > 0;

	// Going from no secure sockets to some sets Security on, and from some to none sets it off.
	// MagObj is dumped only in those two cases.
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

	// proxy-admserv gets the success page without an instance name; other instances pass the
	// INSTANCE_NAME parameter.
	if (sInstanceName.equals("proxy-admserv"))
            returnSuccess("Listen Socket updated",  LISTLS_JSP_URI);
        else
            returnSuccess("Listen Socket updated",  LISTLS_JSP_URI, request.getParameter("INSTANCE_NAME"));
    }
}
