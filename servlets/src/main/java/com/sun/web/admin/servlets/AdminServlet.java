package com.sun.web.admin.servlets;

import com.sun.web.admin.beans.AdminConfig;
import com.sun.web.admin.util.JavaScriptUtil;
import com.sun.web.admin.util.XmlNode;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The admin web app's form handlers: each works on the server root given as the
 * system property server.root.
 */
public abstract class AdminServlet extends HttpServlet {

    // Server root, ending with "/"
    protected String sRoot = null;

    /**
     * Set at the start of every doGet and doPost, before the handler runs, so returnError writes
     * to the current response.
     */
    protected PrintWriter out = null;

    public void
    init( ServletConfig config ) throws ServletException {
	super.init( config );
	// The server.root property must be set before init runs. A trailing "/" is added so that sRoot
	// plus an instance name forms a path.
	sRoot = System.getProperty( "server.root" );
	if ( !sRoot.endsWith( "/" ) ) {
	    sRoot = sRoot + "/";
	}
    }

    protected void
    doGet( HttpServletRequest request, HttpServletResponse response )
	throws ServletException, IOException {
	out = response.getWriter( );
	getExecute( request.getSession( ), request, response );
    }

    protected void
    doPost( HttpServletRequest request, HttpServletResponse response )
	throws ServletException, IOException {
	out = response.getWriter( );
	postExecute( request.getSession( ), request, response );
    }

    protected abstract void
    getExecute( HttpSession session,
		HttpServletRequest request,
		HttpServletResponse response )
	throws ServletException, IOException;

    protected abstract void
    postExecute( HttpSession session,
		 HttpServletRequest request,
		 HttpServletResponse response )
	throws ServletException, IOException;

    /**
     * Writes a script that shows msg and goes to url, both escaped as script
     * strings, so that a line break is written as \n.
     */
    protected void
    returnError( String msg, String url ) {
	out.println( "<script language=\"JavaScript\">" );
	out.println( "alert('" + JavaScriptUtil.escape( msg ) + "');" );
	out.println( " window.location='" + JavaScriptUtil.escape( url ) + "'" );
	out.println( "</script>" );
    }

    /**
     * Success and error replies are the same alert-then-redirect script; only the message differs.
     */
    protected void
    returnSuccess( String msg, String url ) {
	returnError( msg, url );
    }

    protected void
    returnSuccess( String msg, String url, String instance ) {
	// Appends INSTANCE_NAME with "?" or "&" depending on whether url already has a query, e.g.
	// "createLS.jsp" becomes "createLS.jsp?INSTANCE_NAME=proxy-test".
	String sep = ( url.indexOf( '?' ) == -1 ) ? "?" : "&";
	returnError( msg, url + sep + "INSTANCE_NAME=" + instance );
    }

    /**
     * Saves the SERVER node to the server.xml of the request's instance.
     */
    protected void
    writeToXmlFile( XmlNode serverNode, HttpServletRequest request )
	throws IOException {
	// The request must carry INSTANCE_NAME.
	String instance = request.getParameter( "INSTANCE_NAME" );
	// The proxy-admserv instance saves to its config directory; every other instance saves to
	// conf_bk.
	String dir = instance.equals( "proxy-admserv" ) ? "//config//" : "//conf_bk//";
	AdminConfig.writeXmlToFile( serverNode, sRoot,
				    sRoot + "//" + instance + dir + "server.xml" );
    }
}
