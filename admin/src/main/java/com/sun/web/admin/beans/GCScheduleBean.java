/*
 * Manages the scheduled cache garbage-collection event in one server instance's configuration
 * tree. init loads the tree through AdminConfig and reads the event's current time of day and day
 * list. The create, edit and delete methods then change that EVENT node in memory only.
 * saveXMLConfiguration writes the server root node to the conf_bk server.xml path that init
 * builds. init must run first, because the getters, the event methods and save all rely on the
 * wrapper, fields and paths it sets.
 */
package com.sun.web.admin.beans;

import com.sun.web.admin.util.JavaScriptUtil;
import com.sun.web.admin.util.XmlNode;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class GCScheduleBean
{
	
    /**
     * Set by init. createCronGCEvent, editCronGCEvent and deleteCronGCEvent dereference it without
     * a check, so they throw NullPointerException if init has not run.
     */
    private XmlNodeWrapper wrapperXmlNode_=null;
    /**
     * Holds the time-of-day string read by init. The edit and create methods change only the tree,
     * so the getter keeps returning the value from init until init runs again.
     */
    private String cronGCSchedule =null;
    private String command = null;  
    private String configName_=null;
    private String serverXml_=null;
    private String serverRoot_=null;
    private String instanceName_=null;
    /**
     * Used by the two-argument returnError, but only the three-argument overload assigns it.
     * Calling the two-argument form first therefore throws NullPointerException.
     */
    private PrintWriter out = null;
    /**
     * Holds the day list read by init, and like the time of day it is not refreshed by later
     * edits.
     */
    private String concatenateDays=null;
    XmlNode rootNode =null;
    XmlNode cronGCRootNode =null;

    public void init(String serverRoot,String instanceName) 
    throws IllegalArgumentException, Exception
    {
        // A null root or instance name throws NullPointerException here, before any field is set.
        serverRoot_=serverRoot.trim();
        instanceName_=instanceName.trim();

        // On Windows, forward slashes in the root become backslashes, so C:/srv becomes C:\srv.
        // The instance name is left unchanged.
        if (System.getProperty("os.name").toLowerCase().startsWith("win"))
        {
            serverRoot_ = serverRoot_.replace('/', '\\');
        }

        // For root /opt/proxy and instance proxy-a this gives
        // /opt/proxy/proxy-a/conf_bk/server.xml, the file that saveXMLConfiguration writes.
        serverXml_ = serverRoot_ + System.getProperty("file.separator") +
                     instanceName_ + System.getProperty("file.separator") + 
                     "conf_bk" + System.getProperty("file.separator") + 
                     "server.xml";

        rootNode = AdminConfig.getInstance(serverRoot_, instanceName_);

        wrapperXmlNode_=new XmlNodeWrapper(rootNode);

        XmlNode serverRootNode=wrapperXmlNode_.getServerRootNode();
       
        cronGCRootNode= wrapperXmlNode_.getGarbageCollectionNode(
                          "GarbageCollection","CronGarbageCollection");

        // A null node means no cron GC event exists. In that case the else branch falls back to
        // lookups on the server root node with empty-string defaults.
        if(cronGCRootNode!=null){
           // createCronGCEvent always gives EVENTTIME its TIMEOFDAY and DAYOFWEEK children,
           // and each call chains on the previous lookup's result.
           this.cronGCSchedule=cronGCRootNode.findChildNode(
                                 "EVENTTIME").findChildNode(
                                   "TIMEOFDAY").getValue();
           this.concatenateDays=cronGCRootNode.findChildNode(
                                   "EVENTTIME").findChildNode(
                                    "DAYOFWEEK").getValue();
        }else{
          this.cronGCSchedule=serverRootNode.getString("EVENTTIME", "");
          this.concatenateDays=serverRootNode.getString("DAYOFWEEK", "");
        }
    }

    /**
     * Stores the writer in the field so that later two-argument calls reuse it, then emits the
     * script.
     */
    public final void returnError(String msg, String pagename, 
                        PrintWriter out) 
    {
        try
        {
            this.out = out;
        }
        catch(Exception ex)
        {
            System.out.println("IO Exception caught");
        }

        returnError(msg,pagename);
    }

    /**
     * Emits a script that shows msg in an alert and then sends the browser to pagename. Both
     * values pass through JavaScriptUtil.escape because they sit inside single-quoted JavaScript
     * strings.
     */
    public final void returnError(String msg, String pagename)
    {
        out.println("<script language=\"JavaScript\">");
        out.println("alert('"+JavaScriptUtil.escape(msg)+"');");
        out.println(" window.location='"+JavaScriptUtil.escape(pagename)+"'");
        out.println("</script>");
    }

    public String getCronGarbageCollectionDays()
    {
         return concatenateDays;
    }

    public String getCronGarbageCollection()
    {
        return cronGCSchedule;
    }

    /**
     * Splits on StringTokenizer's default whitespace delimiters. "Mon Wed Fri" gives three
     * entries, an empty or blank string gives a zero-length array, and null gives null.
     */
    public String[] breakString(String str)
    {
        if(str!=null){
            StringTokenizer st=new StringTokenizer(str);
            // countTokens sizes the array first, so the loop takes exactly that many tokens.
            String[] strArray=new String[st.countTokens()];

            for(int i=0;i<strArray.length;i++){
                strArray[i]=st.nextToken();
            }
            return strArray;
        }else {
            return null;
        }
    }

    /**
     * Join the values in str with a separator char
     *
     */
   public static String join(String separator, String[] str)
   {
       if (str == null) {
           return null;
       }

       // For separator "," and {"Mon","Fri"} the result is "Mon,Fri", and an empty array gives "".
       // Every element must be non-null, because toString is called on it.
       String joinedStrs = "";
       for (int i=0; i<str.length; i++) {
           if (i != 0) {
               joinedStrs += separator;
           }
           joinedStrs += str[i].toString();
       }

       return joinedStrs;
   }

    public boolean saveXMLConfiguration()
        throws IOException
    {
        XmlNode serverRootNode=null;

        // If init has not run, the wrapper is null and a null node is passed to writeXmlToFile.
        if(wrapperXmlNode_!=null){
            serverRootNode=wrapperXmlNode_.getServerRootNode();
        }

        // Returns true whenever the write returns without throwing.
        AdminConfig.writeXmlToFile(serverRootNode,serverRoot_,serverXml_);

        return true;

    }

    /**
     * nodename and attVal are not read, and the event is found by the same lookup init uses. A
     * null dayList or hrsMins leaves that entry unchanged. When no event exists nothing changes,
     * yet true is still returned.
     */
    public boolean editCronGCEvent(String nodename,String attVal, 
                                        String dayList, String hrsMins) 
    {
        XmlNode rootNode=wrapperXmlNode_.getGarbageCollectionNode(
                           "GarbageCollection","CronGarbageCollection");

        if(rootNode!=null) { 
            if(dayList != null ){
            rootNode.findChildNode("EVENTTIME").findChildNode(
             "DAYOFWEEK").setValue(dayList);
            }
            if(hrsMins != null ){
             rootNode.findChildNode("EVENTTIME").findChildNode(
               "TIMEOFDAY").setValue(hrsMins);
            }
        } 
        return true;
    }

    public boolean deleteCronGCEvent(String nodename,String attVal)
    {
    
        // The node is looked up again rather than taken from init, so an event created after init
        // is removed too. It is removed from the server root, where createCronGCEvent attaches it.
        XmlNode childNode=wrapperXmlNode_.getGarbageCollectionNode(
                           "GarbageCollection","CronGarbageCollection");
        XmlNode parentNode=wrapperXmlNode_.getServerRootNode();
       
        if(childNode!=null) {
             parentNode.removeChild(childNode);
        }
        return true;
    }

    public boolean createCronGCEvent(String dayList, String hrsMins) 
    {
         XmlNode serverRootNode=wrapperXmlNode_.getServerRootNode();
         
         
         //The command element run by the cachegc event
         
         String scriptExecFile = 
         serverRoot_ + System.getProperty("file.separator") + 
         "extras" + System.getProperty("file.separator") + 
         "cachegc" + System.getProperty("file.separator") + 
         "cachegc";
         
         // For root /opt/proxy and instance proxy-a, the stored command is
         // /opt/proxy/extras/cachegc/cachegc -d /opt/proxy/proxy-a/config.
         String args=" -d "+serverRoot_ + System.getProperty("file.separator")+instanceName_+System.getProperty("file.separator")+"config";

        if(serverRootNode!=null){
          // The node is built with the server root passed in, then attached with addChild once its
          // children are in place.
          XmlNode tempNode=new XmlNode(serverRootNode,"EVENT","","",0);
          tempNode.setAttribute("name","GarbageCollection");
          //The type attrib is not set
          XmlNode eventTimeElement=wrapperXmlNode_.createElement(tempNode,
                                         "EVENTTIME");
          // With no hrsMins, both time entries are added empty; dayList may be added as null.
          if(hrsMins!=null){
              eventTimeElement.addChild("TIMEOFDAY",hrsMins);
              eventTimeElement.addChild("DAYOFWEEK",dayList);
          }else{
              eventTimeElement.addChild("TIMEOFDAY","");
              eventTimeElement.addChild("DAYOFWEEK","");
          }

          XmlNode eventActionElement=wrapperXmlNode_.createElement(tempNode,
                                     "EVENTACTION");
          eventActionElement.addChild("COMMAND",scriptExecFile+args);
          // Nothing checks for an existing event, so each call appends another EVENT node.
          serverRootNode.addChild(tempNode);
        }
       return true;
    }
}
