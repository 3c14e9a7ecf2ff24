package com.sun.web.admin.beans;

import com.iplanet.ias.config.ConfigException;
import com.sun.web.admin.util.SlashUtil;
import com.sun.web.admin.util.XmlConfig;
import com.sun.web.admin.util.XmlIdValidator;
import com.sun.web.admin.util.XmlNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.ServletException;

/*
**  This class is used to get the configuration bean for rendering
**  data to the jsp page.
*/
public class AdminConfig
{

 // Last used XML configuration reader
    private static XmlConfig xConfig = null;

 // stores message in Properties object
    private static Properties prop = null;

 // Stores parsed root nodes by file name
    private static Hashtable xHash = null;

    // Stores Last modified times for XML
    private static Hashtable xTime = new Hashtable();

    // Stores document roots
    private static Hashtable objDocroot = null; 

    // Resource bundle file for messages
    private static String messages = 
	"com.sun.web.admin.beans.messages";
    
    // Resource bundle for fetching messages
    private static ResourceBundle adminResource_;

    // Not instantiable
    private AdminConfig() {
    }

    /**
	 *  Reads messages from messages.properties file
	 *  @param key
	 *  @return string message for the specific key value 
    */
    public static String getProp(String key) {
        // The null picks the Object[] overload as the more specific one, so the message comes back
        // raw, without MessageFormat handling of quotes and braces.
        return (getProp(key, null));
    }

    /**
	 *  Reads messages from messages.properties file
	 *  @param key
	 *  @param arg0 Can be string or int
	 *  @return string message for the specific key value 
    */
    public static String getProp(String key, Object arg0) {
        // A null arg0 still goes through MessageFormat as a one-element array and appears as
        // "null".
        return (getProp(key, new Object[]{arg0}));
    }

    /**
	 *  Reads messages from messages.properties file
	 *  @param key
	 *  @param arg0 Can be string or int
	 *  @param arg1 Can be string or int
	 *  @return string message for the specific key value 
    */
    public static String getProp(String key, Object arg0, Object arg1) {
        return (getProp(key, new Object[]{arg0, arg1}));
    }

    /**
	 *  Reads messages from messages.properties file
	 *  @param key
	 *  @param args format arguments, or null for the raw message
	 *  @return string message for the specific key value 
    */
    public static String getProp(String key, Object[] args) {	

			if(adminResource_ == null) {
				adminResource_ = ResourceBundle.getBundle(messages);
			}

			// An unknown key throws MissingResourceException.
			String msg = adminResource_.getString(key);
			
			if(args == null) {
					return msg;
			} else {
				MessageFormat fmt = new MessageFormat(msg);
				return(fmt.format(args));
			}
	}

    /**
	 *  Displays message when not using JSP
	 *  @param httpadmin
	 *  @param key
	 *  @return string message for the specific key value 
    */
    public static String getMessage(String httpadmin, String key) {
		try {
			// The file is loaded once and then reused, so a later call with a different httpadmin
			// gets the first messages.
			if (prop == null) {
				prop = new Properties();
				String fileName = null;
				// httpadmin must end with a separator. For example, "/opt/srv/" gives
				// /opt/srv/bin/proxy/httpadmin/html/messages.properties.
				fileName = httpadmin+"bin/proxy/httpadmin"+"/html/"+"messages.properties";
        		FileInputStream is = new FileInputStream(fileName);
				try {
                prop.load(is);
				} finally {
					is.close();
				}
			}
        
		} catch (Throwable e) {
			// Clearing prop makes the next call try the load again.
			prop = null;
			return "Error in loading message file";
		}
		return prop.getProperty(key);
	}

    /**
	 *  In-line appending messages
	 *  @param httpadmin
	 *  @param key
	 *  @param translation
	 *  @return string message with value translation
    */
    public static String getMessage(String httpadmin, String key, String translation) {
	try {
        	String returnMsg = null;
		String data = null;
		data = getMessage(httpadmin, key);
		// If both are null the result is "Error occurred ". If only one is null the result is the
		// other. Otherwise both are joined with a space.
		if (data == null || translation == null) {
		  	if ((data == null) && (translation == null)) {
		      		return "Error occurred ";
		    	} else if ((data == null) && (translation != null)) {
				return translation;
			} else if ((data != null) && (translation == null)) {
			    	return data;
		    	} else {
			    	return data;
		    	}
		} else {
			return (data + " " + translation);
        	}
	}catch(Exception e)
    {
        return e.getMessage();
    }

    }

    /**
	 *  Retrieve server.xml when tag is used
	 *  @param serverRoot
	 *  @param serverName
	 *  @return root XMLNode of server.xml
    */
    public static XmlNode getInstance(String serverRoot, String serverName) 
	throws Exception {
	return getInstance(serverRoot, "server.xml", serverName);
    }

     /**
	 *  Retrieve any *.xml when tag is used
	 *  @param serverRoot
	 *  @param serverName
	 *  @param fileName
         *  @param dtd
         *  @param dtdTag
	 *  @return root XMLNode of *.xml
    */
    public static synchronized XmlNode getInstance(String serverRoot, String serverName, String fileName, 
                                      String dtd, String dtdTag) 
	throws Exception {
        String name = null;
        // The admin server reads from config, every other instance from conf_bk.
        if(serverName.equals("proxy-admserv")){
            name = serverRoot + "//" + serverName + "//config//" + fileName;
        }
        else {
	
        name = serverRoot + "//" + serverName 
	    + "//conf_bk//" + fileName;
        }
	long tstamp = 0;
	if (xHash == null) {
            xHash = new Hashtable();	    
	}
        XmlNode node = (XmlNode) xHash.get(name);
        Long l = (Long) xTime.get(name);

	if (l == null) {
            tstamp = 0;
	}
	else {
	    tstamp = l;
	}

	// xConfig is replaced on every call, even when the cached node is returned.
	xConfig = new XmlConfig(name, dtd, dtdTag);
        long lvalue = xConfig.getLastModified();

	// The file is parsed again only when its modification time is later than the one recorded. The
	// cache is keyed by the full path string, so both getInstance variants share entries and a
	// tree parsed with one dtd or validation setting is returned to the other.
	if (node == null || (lvalue > tstamp)) {
	    node = xConfig.parseConfig();
	    xHash.put(name, node);
	    xTime.put(name, new Long(lvalue));
	}
	
	return node;
    }

      /**
	 *  Retrieve any *.xml with validation enabled
	 *  @param serverRoot
	 *  @param fileName
	 *  @param serverName
	 *  @return root XMLNode of *.xml
    */
    public static XmlNode getInstance(String serverRoot, String fileName, String serverName)
	throws Exception {
return getInstance(serverRoot, fileName, serverName,  true);
}

    public static synchronized XmlNode getInstance(String serverRoot, String fileName, String serverName, 
                                      boolean validate) 
	throws Exception {
        String name = null;
        if(serverName.equals("proxy-admserv")){
            // Admin server files are never validated, whatever the caller passes.
            validate = false;
            name = serverRoot + "//" + serverName + "//config//" + fileName;
        }
        else {
	
        name = serverRoot + "//" + serverName 
	    + "//conf_bk//" + fileName;
        }
	long tstamp = 0;
	if (xHash == null) {
            xHash = new Hashtable();	    
	}
        XmlNode node = (XmlNode) xHash.get(name);
        Long l = (Long) xTime.get(name);

	if (l == null) {
            tstamp = 0;
	}
	else {
	    tstamp = l;
	}

	xConfig = new XmlConfig(name);
        long lvalue = xConfig.getLastModified();

	if (node == null || (lvalue > tstamp)) {
            // The flag takes effect only on a reparse. A cached node is returned whatever validate
            // is.
            xConfig.setValidation(validate);       
	    node = xConfig.parseConfig();
	    xHash.put(name, node);
	    xTime.put(name, new Long(lvalue));
	}
	return node;
    }

    public static long getXmlLastModified(String serverRoot, String fileName, String serverName) 
    {
        String name = null;
        if(serverName.equals("proxy-admserv")){
            name = serverRoot + "//" + serverName + "//config//" + fileName;
        }
        else {
        name = serverRoot + "//" + serverName
            + "//conf_bk//" + fileName;
        }
        File f= new File (name);
        long val = f.lastModified();
        return val;
    }

    /**
	 *  Retrieve server.xml root node
	 *  @return root node of server.xml
    */
    public static XmlNode getRoot() {
               
	return null;
	    }

    /**
	 *  Stores server.xml root node
	 *  @param node is XMLNode
	 *  returns nothing
    */
    public synchronized void setRoot(XmlNode node) {

    }

    /**
     * Recording the current time after a write keeps the next getInstance on the in-memory tree.
     * The name must be exactly the path getInstance builds, including the doubled slashes, or the
     * entry is never found.
     */
    public static synchronized void setTime(String name) {
       File f = new File(name);
       Long tstamp = new Long(f.lastModified());
       xTime.put(name, tstamp);

    }

    /**
	 *  Retrieve document root for virtual server
	 *  @param serverRoot is SERVER_ROOT
	 *  @param vs is virtual server name
	 *  @param server is server name
	 *  returns the full document root in string format.
    */
    public static String getDocroot(String serverRoot, String vs, String server) 
	throws IOException, Exception {
     ClassInfoBean vsClass = new ClassInfoBean();
	int i=0;
	
	 // Entries are never evicted, so a changed object file is not read again by this class.
	 if (objDocroot == null) {
		objDocroot = new Hashtable();	    
	}

	vsClass.init(serverRoot, server, vs);

	String fileName = serverRoot + "//" + server +
	    "//conf_bk//" + vsClass.getObject();

	String docroot = (String)objDocroot.get(fileName);

	if (docroot == null) {
	    docroot = "$id/docs";
	    String s = "document-root";
	    BufferedReader br = new BufferedReader(new FileReader(fileName));	  
	    String str = br.readLine();

	    while (str!= null) {
		i = str.length();
		int dx = str.indexOf(s);

		// Only the first line containing "document-root" is examined. The loop stops there even if
		// it has no root=, leaving the default.
		if (dx != -1) {
		    String str1 = str.substring(dx+13, i);
		    int ix = str1.length();

		    dx = str1.indexOf("root=");
 
		    if (dx!= -1) {
			docroot = str1.substring(dx+5, ix);
			ix = docroot.length();
			int y = docroot.indexOf("\"");
		    
			if (y != -1) {
			    // Drops the last character of the line, taken as the closing quote, so any text
			    // after the quote stays in the value.
			    docroot = docroot.substring(y+1, ix-1);
			}
		    }
		    break;
		}
		str = br.readLine();
	    }
	    br.close();
	    objDocroot.put(fileName, docroot);
	}
	return docroot;
    }
    /*
     ** Copy the contents of srcFile into destFile
     */
    
    public static final void createObjectFile(String srcFile, String destFile) 
	throws IOException {
	int available=0, index=0;
	FileInputStream fis = null;
	FileOutputStream fos = null;
	
	fis = new FileInputStream(srcFile);
	try {
	fos = new FileOutputStream(destFile);

	while((available = fis.available()) > 0) {
	    byte[] newBuffer = new byte[available];
	    index = fis.read(newBuffer,0,available);
	    fos.write(newBuffer, 0, index);
	}
	
	} finally {
	fis.close();
	if (fos != null) fos.close();
	}
    }

    public static final synchronized void createFile(String filename) throws Exception {

		File file = new File(filename);
	 	// Missing parent directories are created first, because createNewFile does not create
	 	// them.
	 	int offset = file.getCanonicalPath().lastIndexOf(File.separator);
		if(offset > 0) {
           
		 	String directory = file.getCanonicalPath().substring(0, offset); 
            if(directory != null) {
                 File fileLocation = new File(directory);
                 if(fileLocation.exists() == false) {
                     fileLocation.mkdirs();
                 }
            } 
		}
		file.createNewFile();    
    }

 /*
  ** Utility function to write an xml node to a file
     */
    public synchronized static void writeXmlToFile(XmlNode node, String serverRoot, String name)
	throws IOException {
		FileOutputStream fos;
		PrintWriter pw;
		String str = "";
		// Opening the stream truncates the existing file, so if writexml throws, a partial file is
		// left.
		fos = new FileOutputStream(name);	
		pw = new PrintWriter(new BufferedWriter(
		new OutputStreamWriter(fos, "UTF-8")));	    
		pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		pw.println();
		pw.println("<!--");
		pw.println("   Copyright (c) 2003 Sun Microsystems, Inc.  All rights reserved.");
		pw.println("   Use is subject to license terms.");
		pw.println("-->");
		serverRoot = SlashUtil.de_slashes(serverRoot);

		
			if(!serverRoot.startsWith("/")){
				serverRoot = '/' + serverRoot;
			}

            str = "<!DOCTYPE SERVER PUBLIC \"-//Sun Microsystems Inc.//DTD " +
			"Sun Java System Web Proxy Server 4.0//EN\" \"file://"+
			serverRoot + "/bin/" + "proxy" + "/dtds/" + 
			"sun-web-proxy-server_4_0.dtd\">";
            // the admin server configuration is written without a DOCTYPE
            if((name.indexOf("proxy-admserv")) < 0) {
    		    pw.println(str);
            } 
		try {
    		node.writexml(pw, 0);
		} finally {
		pw.close();
		fos.close();
		}

	    }

     public static XmlIdValidator getIdValidator(String serverRoot, String instanceName) throws ServletException {
        // Always reads conf_bk, even for proxy-admserv.
        String configFilePath = new StringBuffer()
            .append(serverRoot)
            .append("/")
            .append(instanceName)
            .append("/conf_bk/server.xml")
            .toString();
         XmlIdValidator xIdValidator = null;
        try {
            xIdValidator = new XmlIdValidator(configFilePath);
        } catch (ConfigException cx) {
            // Only the text of the ConfigException is carried over, not the exception as cause.
            throw new ServletException(cx.toString());
        }
        return xIdValidator;
    }
}
