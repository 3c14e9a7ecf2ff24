package com.sun.web.admin.servlets;

import com.sun.web.admin.beans.AdminConfig;
import com.sun.web.admin.beans.VirtualServer;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Replaces the whole set of user databases attached to one virtual server with the set submitted
 * in the form.
 */
public class UserDBModify extends AdminServlet {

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

	// GET is handled exactly like POST, so either method can change the configuration.
	postExecute( session, request, response );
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

	String 		refresh 	 = "";
        
        response.setContentType( "text/html" );
        out = response.getWriter( );
        
        String	sInstanceName = request.getParameter("INSTANCE_NAME");
	String		id = request.getParameter( "id" );
	// This is null when no userDB value is submitted. In that case every attached database is
	// removed and none is added.
	String[]	userDBList = request.getParameterValues( "userDB" );
	String[]	userDBids = null;


	VirtualServer vs =  new VirtualServer();
	try {
	    vs.init( sRoot, sInstanceName, id ); 
	} catch( Exception ex ) {
	    throw new ServletException( ex );
	}
	
	userDBids = vs.getUserDBids(); 
	
	// userDBids contains a list of current attached userdb
	// objects. userDBList contains a list of all userdb
	// objects to be attached. Any objects present in
	// userDBid must first be removed. 
	if (userDBids != null) {
		for (int i=0; i < userDBids.length; i++)
			vs.removeUserDB( userDBids[i] ); 
	} 

	// Now add only those objects which were passed
	// in userDBList. 
	if (userDBList != null) { 
		for (int i=0; i < userDBList.length; i++) {
			// Null and empty entries are skipped, so a blank form field never attaches an empty
			// id.
			if ( userDBList[i] != null && 
			   !userDBList[i].equals( "" ) ) 
        	        	vs.setUserDB( userDBList[i] ); 
		}
        } 
        // Changes are saved once, after all removals and additions.
        vs.saveXMLConfiguration();

	// The response goes back to the page of the same virtual server.
	refresh = "userdb.jsp?id=" + id; 

	String msg = AdminConfig.getMessage(sRoot,"SuccessUserDBModify1");
	returnSuccess ( msg, refresh, 
			request.getParameter("INSTANCE_NAME"));
    }

    /**
     * Null becomes "off", "1" (ignoring surrounding spaces) becomes "on", and any other value is
     * returned as given.
     */
    private String hashValue( String s ) {
	if ( s == null ) 
	    s = "off";
	if ( s.trim( ).equals( "1" ) ) 
	    s = "on";
	return s;	
    }

    public String returnErrorString( ) {
	return "userdb.jsp";
    }
}
