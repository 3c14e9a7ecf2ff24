/*
 * Manages a cron-style log rotation event in one server instance's configuration tree. init loads
 * the tree through AdminConfig and looks up the RotateLog/CronRotateLog event. It records that
 * event's time of day and day list, plus a Yes/No flag for whether the event exists. The create,
 * edit and delete methods change the EVENT node in memory, and saveXMLConfiguration writes the
 * server root node to the conf_bk server.xml path built in init. init must run before the other
 * instance methods, because they use the wrapper, fields and paths it sets.
 */
package com.sun.web.admin.beans;

import com.sun.web.admin.util.XmlNode;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class RotateLogBean
{
    /**
     * Set by init. The create, edit and delete methods dereference it without a check.
     */
    private XmlNodeWrapper wrapperXmlNode_=null;

    private String internalRotateLogTime =null;
    private String cron_RotateLog =null;
    private String rotation_interval =null;
    private String command = null;
    private String configName_=null;
    private String serverXml_=null;
    private String serverRoot_=null;
    private String instanceName_=null;
    private PrintWriter out = null;
    private String concatenateDays=null;
    /**
     * Set to Yes when init finds a cron rotate event and No otherwise. Like the time and day
     * fields, it is not refreshed by later create or delete calls.
     */
    private String cronRotateLogCheck=null;
    private String intRotateLogCheck=null;

XmlNode rootNode =null;
XmlNode internalEventRootNode =null;
XmlNode cronEventRootNode =null;


    public void init(String serverRoot,String instanceName)
    throws IllegalArgumentException, Exception
    {
        // A null root or instance name throws NullPointerException here.
        serverRoot_=serverRoot.trim();
        instanceName_=instanceName.trim();


        if (System.getProperty("os.name").toLowerCase().startsWith("win"))
        {
            // On Windows, C:/srv becomes C:\srv, while the instance name is left unchanged.
            serverRoot_ = serverRoot_.replace('/', '\\');
        }


        // For root /opt/proxy and instance proxy-a this gives
        // /opt/proxy/proxy-a/conf_bk/server.xml, which is the save target.
        serverXml_ = serverRoot_ + System.getProperty("file.separator") +
         instanceName_ + System.getProperty("file.separator") +
         "conf_bk" + System.getProperty("file.separator") + "server.xml";

        rootNode = AdminConfig.getInstance(serverRoot_, instanceName_); 

        wrapperXmlNode_=new XmlNodeWrapper(rootNode);

        XmlNode serverRootNode=wrapperXmlNode_.getServerRootNode();//server.xml file

        // Returns null when the instance has no cron rotate event, which selects the else branch
        // below.
        cronEventRootNode= wrapperXmlNode_.getSuitableRotateLogNode("RotateLog","CronRotateLog");

        if(cronEventRootNode!=null){
           // createCronRotateLogEvent always gives EVENTTIME its TIMEOFDAY and DAYOFWEEK children.
           this.cron_RotateLog=cronEventRootNode.findChildNode("EVENTTIME").findChildNode("TIMEOFDAY").getValue();
           this.concatenateDays=cronEventRootNode.findChildNode("EVENTTIME").findChildNode("DAYOFWEEK").getValue();
           //Cron RotateLog is enabled
           this.cronRotateLogCheck = "Yes";
        }else{
          // Falls back to lookups on the server root node with empty-string defaults.
          this.cron_RotateLog=serverRootNode.getString("EVENTTIME", "");
          this.concatenateDays=serverRootNode.getString("DAYOFWEEK", "");
          this.cronRotateLogCheck = "No";
        }
    }

    public String getIntRotateLogCheck(){
       return this.intRotateLogCheck;
    }

    public String getCronRotateLogCheck(){
       return this.cronRotateLogCheck;
    }

    public String getRotationIntervalTime(){
    return this.rotation_interval;
    }

    public String getCronRotateLogDays()
    {
         return concatenateDays;
    }

    public String getInternalRotateLog(){
         return internalRotateLogTime;
    }

    public String getCronRotateLog(){
         return cron_RotateLog;
    }

    /**
     * Splits on whitespace: "Mon Fri" gives two entries, a blank string gives a zero-length array,
     * and null gives null.
     */
    public String[] breakString(String str)
    {
        if(str!=null){
            StringTokenizer st=new StringTokenizer(str);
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

       // For separator " " and {"Mon","Fri"} the result is "Mon Fri", and an empty array gives "".
       // Elements must be non-null.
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
        if(wrapperXmlNode_!=null){
            serverRootNode=wrapperXmlNode_.getServerRootNode();
        }
        // Returns true whenever the write does not throw. If init has not run, a null node is
        // passed.
        AdminConfig.writeXmlToFile(serverRootNode,serverRoot_,serverXml_);
        return true;
    }


    /**
     * nodename and attVal are not read. Both values are written even when null, so a caller must
     * pass the current value for any part it means to keep.
     */
    public boolean editCronRotateLogEvent(String nodename,String attVal,
                                  String dayList, String hrsMins)
    {

        XmlNode rootNode=wrapperXmlNode_.getSuitableRotateLogNode("RotateLog","CronRotateLog");

        if(rootNode!=null) {
            rootNode.findChildNode("EVENTTIME").findChildNode("DAYOFWEEK").setValue(dayList);
            rootNode.findChildNode("EVENTTIME").findChildNode("TIMEOFDAY").setValue(hrsMins);
        }

        return true;

    }

    public boolean deleteCronRotateLogEvent(String nodename,String attVal)
    {
				
        // The node is looked up again, so an event created after init is removed as well. True is
        // returned whether or not one existed.
        XmlNode childNode=wrapperXmlNode_.getSuitableRotateLogNode("RotateLog","CronRotateLog");
        XmlNode parentNode=wrapperXmlNode_.getServerRootNode();
 
        if(childNode!=null) {
             parentNode.removeChild(childNode);
        }

        return true;
    }

    public boolean createCronRotateLogEvent(String dayList, String hrsMins)
    {

        // For root /opt/proxy and instance proxy-a the command is /opt/proxy/proxy-a/rotate,
        // stored with no arguments.
        String scriptExecFile =
        serverRoot_ + System.getProperty("file.separator") +
        instanceName_ + System.getProperty("file.separator") +
        "rotate";

        XmlNode serverRootNode=wrapperXmlNode_.getServerRootNode();

        if(serverRootNode!=null){
           XmlNode tempNode=new XmlNode(serverRootNode,"EVENT", "", "", 0);

            tempNode.setAttribute("name","RotateLog");
            // CronRotateLog here is the same value that init, edit and delete pass as the second
            // lookup argument.
            wrapperXmlNode_.setProperty(tempNode, "type", "CronRotateLog");

          XmlNode eventTimeElement=wrapperXmlNode_.createElement(tempNode,
                                         "EVENTTIME");
          // With no hrsMins, both time entries are added empty.
          if(hrsMins!=null){
              eventTimeElement.addChild("TIMEOFDAY",hrsMins);
              eventTimeElement.addChild("DAYOFWEEK",dayList);
          }else{
              eventTimeElement.addChild("TIMEOFDAY","");
              eventTimeElement.addChild("DAYOFWEEK","");
          }

          XmlNode eventActionElement=wrapperXmlNode_.createElement(tempNode,
                                     "EVENTACTION");
          eventActionElement.addChild("COMMAND",scriptExecFile);

          // Nothing checks for an existing event, so each call appends another EVENT node.
          serverRootNode.addChild(tempNode);
       }


       return true;
    }
}
