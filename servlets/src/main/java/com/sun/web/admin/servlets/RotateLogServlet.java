/*
 * Maintains the cron-based log rotation event of a server instance from a form, with GET handled
 * like POST. When cronCheck is "1", the time and days are normalized and the CronRotateLog event
 * under RotateLog is edited if it exists or created if not. Otherwise an existing event is
 * deleted. RotateLogBean makes each change and saves the configuration. XmlNodeWrapper over the
 * instance's AdminConfig root only tests for a server root node and an existing event. Per-request
 * values sit in instance fields that every call overwrites.
 */
package com.sun.web.admin.servlets;

import com.sun.web.admin.beans.AdminConfig;
import com.sun.web.admin.beans.RotateLogBean;
import com.sun.web.admin.beans.XmlNodeWrapper;
import com.sun.web.admin.util.XmlNode;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RotateLogServlet extends AdminServlet {

    private XmlNodeWrapper wrapperXmlNode_ = null;
    private String internal_batchupdate = null;
    private String cron_rotatelog = null;
    private String rotation_interval = null;
    private String archivelog = null;
    XmlNode root= null;
    private String ref = null;
    private String rotateLogTime = null;
    private String onDays = null;
    XmlNode internalRotateLogRootNode = null;
    XmlNode cronRotateLogRootNode = null;
    private String concatenateDays = null;
    String cronRotateLogChk = null;
    RotateLogBean rolbean;
   
    
    /**
     * Class initializer
     *
     * @param config Servlet Configuration object
     * @exception ServletException 
     */
    public void init( ServletConfig config ) throws ServletException {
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
    protected void getExecute( HttpSession session, HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
        // GET runs exactly the POST logic, so the settings can also be changed through a query
        // string.
        postExecute(session,request,response);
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
    protected void postExecute( HttpSession session, HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
        
        response.setContentType( "text/html" );
        out = response.getWriter( );
        String	sInstanceName = request.getParameter("INSTANCE_NAME");
        rolbean = new RotateLogBean();
        rotateLogTime = request.getParameter("rotateLogTime");
        ref = request.getParameter("refferer");
        cronRotateLogChk = request.getParameter("cronCheck");
        
        // Only the exact string "1" keeps or creates the cron event; any other value leads to
        // deletion below.
        if (cronRotateLogChk.equals("1")){
            
            cron_rotatelog = request.getParameter("rotateLogTime");
            // A time shorter than five characters gets a leading zero, e.g. "9:30" becomes
            // "09:30"; a five-character "21:00" is kept as is.
            if (cron_rotatelog.length() < 5)
                cron_rotatelog = "0"+cron_rotatelog;
            concatenateDays = request.getParameter("onDays");
            // Days arrive separated by '|' and are passed on space-separated, e.g. "Mon|Wed|Fri"
            // becomes "Mon Wed Fri".
            concatenateDays = concatenateDays.replace('|',' ');
        }
        
        // A failure loading the configuration or initializing the bean is rethrown as a
        // ServletException carrying only its text.
        try {
            root = AdminConfig.getInstance( sRoot, sInstanceName );
            rolbean.init(sRoot, sInstanceName);
        } catch (Throwable t) {
            throw new ServletException(t.toString());
        }

        
        wrapperXmlNode_= new XmlNodeWrapper(root);
        
        //editing the cron rotate log event
        if (wrapperXmlNode_.getServerRootNode() != null){
            
            if(!cronRotateLogChk.equals("1")){                

                // Deletion happens only when an event exists, so unchecking with no event saves
                // nothing.
                cronRotateLogRootNode = wrapperXmlNode_.getSuitableRotateLogNode("RotateLog","CronRotateLog");
                if(cronRotateLogRootNode != null)
                {
                    rolbean.deleteCronRotateLogEvent("RotateLog","CronRotateLog");
                    rolbean.saveXMLConfiguration();
                    
                }

            }
            
            else {
                
                // An existing event is edited in place with the new days and time; otherwise a new
                // one is created. Either way the configuration is saved right after.
                cronRotateLogRootNode = wrapperXmlNode_.getSuitableRotateLogNode("RotateLog","CronRotateLog");
                if(cronRotateLogRootNode != null)
                {
                    rolbean.editCronRotateLogEvent("RotateLog","CronRotateLog",concatenateDays,cron_rotatelog);
                    rolbean.saveXMLConfiguration();
                }
                else
                {
                    rolbean.createCronRotateLogEvent(concatenateDays,cron_rotatelog);
                    rolbean.saveXMLConfiguration();
                    
                }
                
            }
            
            }
            
        // Reached whether or not anything changed, including when no server root node exists.
        returnSuccess("Rotate Log Data Updated","../bin/rotate",request.getParameter("INSTANCE_NAME"));
    }
    
}
