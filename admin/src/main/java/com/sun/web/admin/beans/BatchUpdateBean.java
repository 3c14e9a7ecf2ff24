package com.sun.web.admin.beans;

import com.sun.web.admin.util.XmlNode;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * Edits the BatchUpdate EVENT in the shared server.xml tree. Changes stay in memory until
 * saveXMLConfiguration writes conf_bk/server.xml.
 */
public class BatchUpdateBean
{
    private XmlNodeWrapper wrapperXmlNode_ = null;
    private String cron_batchUpdate = null;
    private String command = null;
    private String configName_     = null;
    private String serverXml_ = null; 
    private String serverRoot_ = null; 
    private String instanceName_ = null; 
    private PrintWriter out = null;
    private String concatenateDays = null;
    private String inst_port = null;
    private String servName = null;
    private String mode = null;

    XmlNode rootNode = null;
    XmlNode cronEventRootNode = null;
    XmlNode portNode = null;

    public BatchUpdateBean() {
    }

    public void init(String serverRootParam, String instanceNameParam, String nameParam) 
    throws IllegalArgumentException, Exception {
        serverRoot_ = serverRootParam.trim();
        instanceName_ = instanceNameParam.trim();
        // Forward slashes become backslashes on Windows before the server.xml path is built and
        // before the tree is loaded.
        if(System.getProperty("os.name").toLowerCase().startsWith("win")) {
            serverRoot_ = serverRoot_.replace('/', '\\');
        }
        serverXml_ = serverRoot_ + System.getProperty("file.separator") + 
                     instanceName_ + System.getProperty("file.separator") + 
                     "conf_bk"+ System.getProperty("file.separator") + 
                     "server.xml";
        // This is the tree cached by AdminConfig, so edits made here are seen by other beans
        // reading the same file until it is parsed again.
        rootNode = AdminConfig.getInstance(serverRoot_, instanceName_);
        wrapperXmlNode_ = new XmlNodeWrapper(rootNode);   
        XmlNode serverroot = wrapperXmlNode_.getServerRootNode();
        portNode = wrapperXmlNode_.getLSNode("ls1");
        cronEventRootNode = wrapperXmlNode_.getSuitableBatchUpdateNode("BatchUpdate", nameParam, "CronBatchUpdate");
        if(cronEventRootNode != null) {
            cron_batchUpdate = cronEventRootNode.findChildNode("EVENTTIME").findChildNode("TIMEOFDAY").getValue();
            concatenateDays  = cronEventRootNode.findChildNode("EVENTTIME").findChildNode("DAYOFWEEK").getValue();
            mode = (cronEventRootNode.getAttribute("enabled")).getValue();
        }
        else {
            // With no matching event, the values come from the server root with defaults "off" and
            // "", so the page shows a disabled, empty schedule.
            mode = serverroot.getString("enabled", "off");
            cron_batchUpdate = serverroot.getString("EVENTTIME", "");
            concatenateDays = serverroot.getString("DAYOFWEEK", "");
        }
    }

    public String getCronBatchUpdateDays() {
        return concatenateDays;
    }

    public String getCronBatchUpdate() {
        return cron_batchUpdate;
    }

    public String getMode() {
        return mode;
    }

    /**
	 *  Breaks a string if delimiter is space character
	 *  @param input
	 *  returns a string array
     */
    public String[] breakString(String input)
    {
        if(input != null) {

            // Splits on whitespace. A null input gives null and an empty one gives a zero-length
            // array.
            StringTokenizer st = new StringTokenizer(input);
            String[] arr = new String[st.countTokens()];
            for(int i=0; i<arr.length; i++){
                arr[i] = st.nextToken();
            }
            return arr;
        }
        return null;
    }

    /**
	 *  Joins a string with delimiter specified
	 *  @param separator is string delimiter
	 *  @param strings is the array of string 
	 *  returns a string
     */

    public static String join(String separator, String[] strings) {
        // A null array gives null and an empty one gives "". For example, join(",", {"Mon","Wed"})
        // gives "Mon,Wed". A null element throws.
        if (strings == null)
            return null;
        String newValue = "";
        for (int i = 0; i < strings.length; i++) {
            if (i != 0) {
                newValue = newValue + separator;
            }
            newValue = newValue + strings[i].toString();
        }
        return newValue;
    }

    /**
	 *  Removes the BatchUpdate event from the server.xml
	 *  @param nodeName is not used
	 *  @param nameParam is the config name of the event
	 *  @param action is not used
	 *  returns a boolean value
     */
    public boolean deleteCronBatchUpdateEvent(String nodeName,
                                              String nameParam, 
                                              String action
                                              ) 
    {

        XmlNode cronEventRootNode = 
            wrapperXmlNode_.getSuitableBatchUpdateNode("BatchUpdate", nameParam, "CronBatchUpdate");
        XmlNode serverroot = wrapperXmlNode_.getServerRootNode();

        // If no event matches, nothing changes but true is still returned.
        if (cronEventRootNode != null) {
            serverroot.removeChild(cronEventRootNode);
        }
        return true;
    }

    /**
	 *  Modifies the existing BatchUpdate event in server.xml
	 *  @param nodeName is not used
	 *  @param nameParam is the config name of the event
	 *  @param action is not used
	 *  @param days are the days of week
	 *  @param batchTime is the time of day
	 *  @param mode is on or off
	 *  returns a boolean
     */
    public  boolean editCronBatchUpdateEvent(String nodeName,
					     String nameParam, 
					     String action, 
					     String days,
					     String batchTime, 
					     String mode
					     )
	{
	    XmlNode cronEventRootNode = 
		wrapperXmlNode_.getSuitableBatchUpdateNode("BatchUpdate", nameParam, "CronBatchUpdate");
	
	    if(cronEventRootNode != null) {
					// Any mode other than "on" disables the event, and a null mode throws.
					if (mode.equals("on")) {
						cronEventRootNode.setAttribute("enabled", "on");
					} else {
						cronEventRootNode.setAttribute("enabled", "off");
					}
		
		// A null argument leaves the existing value unchanged.
		if(days != null) {
		    // get DAYOFWEEK node under EVENTTIME
		    cronEventRootNode.findChildNode("EVENTTIME").findChildNode("DAYOFWEEK").setValue(days);
		}
		if(batchTime != null) {                           
		    cronEventRootNode.findChildNode("EVENTTIME").findChildNode("TIMEOFDAY").setValue(batchTime);                
		}
	    }
		return true;
	}
		
	public boolean saveXMLConfiguration() throws IOException {
		XmlNode ln = null;
		// Without init, ln stays null and null is handed to writeXmlToFile.
		if (wrapperXmlNode_ != null) {
			ln = wrapperXmlNode_.getServerRootNode();
		} 
		AdminConfig.writeXmlToFile(ln,serverRoot_, serverXml_);

		return true;
	}
		
    /**
	 *  Creates a new BatchUpdate event in server.xml
	 *  @param config is the config name
	 *  @param cronDays are the days of week
	 *  @param batchTime is the time of day
	 *  @param mode is on or off
	 *  returns a boolean value
     */
    public boolean createCronBatchUpdateEvent(String config,
					      String cronDays, 
					      String batchTime,
					      String mode
					      )
    {
        XmlNode serverroot = wrapperXmlNode_.getServerRootNode();
        // The trailing space separates the program path from fparams when the two are
        // concatenated.
        String command = serverRoot_ + System.getProperty("file.separator") + 
		          "extras" + System.getProperty("file.separator") + "bu" +
			  System.getProperty("file.separator") + "bu" + " ";
        inst_port = portNode.getString("port", null);		   
		servName = portNode.getString("servername", null);
	// For servername "www", port "8080", config "c1", root "/srv" and instance "inst", this gives
	// "-n www -p 8080 -o c1 -d /srv/inst/config". An absent port or servername appears as "null".
	String fparams = "-n " + servName + " " + "-p" +" " + inst_port + " " + "-o" + " " +  config + " " + "-d" + " " + 
	serverRoot_ +	
	System.getProperty("file.separator") + 
	instanceName_ + System.getProperty("file.separator") + 
			    "config";

        if (serverroot != null) {
            // The node is given serverroot as parent but is appended only by the addChild at the
            // end.
            XmlNode node = new XmlNode(serverroot, "EVENT", "", "", 0);
            node.setAttribute("name", "BatchUpdate");
			
			if (mode.equals("on")) {
				node.setAttribute("enabled", "on");
			} else {
				node.setAttribute("enabled", "off");
			}
			
            if (config != null) {
                wrapperXmlNode_.setProperty(node, "config", config);
            }
            XmlNode timeNode = wrapperXmlNode_.createElement(node, "EVENTTIME");
            // cronDays is stored only when batchTime is given. Otherwise both values are "".
            if (batchTime != null) {
                timeNode.addChild("TIMEOFDAY", batchTime);
                timeNode.addChild("DAYOFWEEK", cronDays);
            } else {
                timeNode.addChild("TIMEOFDAY", "");
                timeNode.addChild("DAYOFWEEK", "");
            }

			wrapperXmlNode_.createElement(node, "EVENTACTION").addChild("COMMAND", command + fparams);
			serverroot.addChild(node);
        }
        return true;
    }
    
				 
}
