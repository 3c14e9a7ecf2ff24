package com.sun.web.admin.beans;

import com.sun.web.admin.util.JavaScriptUtil;
import com.sun.web.admin.util.XmlNode;

import java.io.PrintWriter;

/**
* FileCacheBean class is used to access the file cache configuration
* parameters within the server.xml. Provides the methods to get - set
* the filecache parameters.
*/
public class FileCacheBean {
    private XmlNodeWrapper wrapperXmlNode_ = null;
    private String serverRoot_ = null;
    private String instanceName_ = null;
    private XmlNode fileCacheNode = null;
    private String serverXml_ = null;
    private PrintWriter out = null;
    
    /**
    * Method init
    * Method used to get the instance of the XmlNode and
    * get the instance of the FileCacheNode
    */
    public int init(String serverRoot, String instance)
    throws Exception {
        // init throws NullPointerException if either argument is null.
        serverRoot_ = serverRoot.trim();
        instanceName_ = instance.trim();
        XmlNode node = AdminConfig.getInstance(serverRoot_,instanceName_);
        wrapperXmlNode_ = new XmlNodeWrapper(node);
        fileCacheNode = wrapperXmlNode_.getFileCacheNode();
        if (fileCacheNode == null) {
            return -1;
        }
        // Saves go to serverRoot/instance/conf_bk/server.xml, not to the live config.
        StringBuffer buffer = new StringBuffer(serverRoot_);
        buffer.append("/");
        buffer.append(instanceName_);
        buffer.append("/");
        buffer.append("conf_bk");
        buffer.append("/");
        buffer.append("server.xml");
        serverXml_ = buffer.toString();
        return 0;
    }
    
    /**
    * Method returnError
    *
    * Method used to set the output writer and return the error
    */
    public final void returnError(String msg, String url, PrintWriter out) {
        try {
            this.out = out;
        }
        catch(Exception e) {
            System.out.println("IO Exception caught");
        }
        returnError(msg, url);
    }
    
    /**
    * Method returnError
    *
    * Method used to return error to JSP in which error has occurred
    */
    public final void returnError(String msg, String url) {
        // Needs out, which is set by the three-argument overload; otherwise out is null here.
        out.println("<script language=\"JavaScript\">");
        out.println("alert('" + JavaScriptUtil.escape(msg) + "');");
        out.println(" window.location='" + JavaScriptUtil.escape(url) + "'");
        out.println("</script>");
    }
    
    /**
    * Method setFileCacheEnabled
    *
    * Method used to set whether file cache is enabled
    */
    public void setFileCacheEnabled(String val) {
        String tobepassed = "true";
        if (val == null)
            tobepassed = "false";
        fileCacheNode.setAttribute("enabled", tobepassed);
    }
    
    /**
    * Method setTransmitFileEnabled
    *
    * Method used to set whether transmit file is enabled
    */
    public  void setTransmitFileEnabled(String val) {
        String tobepassed = "true";
        if (val == null)
            tobepassed = "false";
        fileCacheNode.setAttribute("transmitfile", tobepassed);
    }
    
    /**
    * Method setCacheFileContentEnabled
    *
    * Method used to set whether cache file content is enabled
    */
    public  void setCacheFileContentEnabled(String val) {
        String tobepassed = "true";
        if (val == null)
            tobepassed = "false";
        fileCacheNode.setAttribute("contentcache", tobepassed);
    }
    
    /**
    * Method setHashInitSize
    *
    * Method used to set the hash init size
    */
    public  void setHashInitSize(String val) {
        // The value is stored as given, with no check that it is a number.
        fileCacheNode.setAttribute("hashinitsize", val);
    }
    
    /**
    * Method setMaxAge
    *
    * Method used to set the max age of the file
    */
    public  void setMaxAge(String val) {
        fileCacheNode.setAttribute("maxage", val);
    }
    
    /**
    * Method setMaxFiles
    *
    * Method used to set the max number of the files
    */
    public  void setMaxFiles(String val) {
        fileCacheNode.setAttribute("maxfiles", val);
    }
    
    /**
    * Method setMediumFileSizeLimit
    *
    * Method used to set the medium file size limit
    */
    public  void setMediumFileSizeLimit(String val) {
        fileCacheNode.setAttribute("mediumfilesizelimit", val);
    }
    
    /**
    * Method setSmallFileSizeLimit
    *
    * Method used to set the small file size
    */
    public  void setSmallFileSizeLimit(String val) {
        fileCacheNode.setAttribute("smallfilesizelimit", val);
    }
    
    /**
    * Method setMediumFileSpace
    *
    * Method used to set the medium file space
    */
    public  void setMediumFileSpace(String val) {
        fileCacheNode.setAttribute("mediumfilespace", val);
    }
    
    /**
    * Method setSmallFileSpace
    *
    * Method used to set the small file space
    */
    public  void setSmallFileSpace(String val) {
        fileCacheNode.setAttribute("smallfilespace", val);
    }
    
    /**
    * Method setTempDir
    *
    * Method used to set the temporary directory
    */
    public void setTempDir(String val) {
        // Null or empty leaves the existing tempdir alone. getTempDir catches its own exception,
        // so the addChild fallback only runs if setAttribute itself throws.
        if ((val !=null) && (val.length() > 0)) {
            try {
                String tempdir = getTempDir();
                fileCacheNode.setAttribute("tempdir", val);
            }
            catch(Exception e) {
                fileCacheNode.addChild("tempdir",val,true);
            }
        }
    }
    
    /**
    * Method isFileCacheEnabled
    *
    * Method used to check whether file cache is enabled
    */
    public  String isFileCacheEnabled()
    throws Exception
    {
        return fileCacheNode.getAttribute("enabled").getValue();
    }
    
    /**
    * Method isTransmitFileEnabled
    *
    * Method used to check whether transmit file is enabled
    */
    public  String isTransmitFileEnabled()
    throws Exception
    {
        return fileCacheNode.getAttribute("transmitfile").getValue();
    }
    
    /**
    * Method isCacheFileContentEnabled
    *
    * Method used to check whether cache file content is enabled
    */
    public  String isCacheFileContentEnabled()
    throws Exception
    {
        return fileCacheNode.getAttribute("contentcache").getValue();
    }
    
    /**
    * Method getHashInitSize
    *
    * Method used to get the hash init size of file
    */
    public  String getHashInitSize()
    throws Exception
    {
        return fileCacheNode.getAttribute("hashinitsize").getValue();
    }
    
    /**
    * Method getMaxAge
    *
    * Method used to get the maximum age of file
    */
    public  String getMaxAge()
    throws Exception
    {
        return fileCacheNode.getAttribute("maxage").getValue();
    }
    
    /**
    * Method getMaxFiles
    *
    * Method used to get the max number of files
    */
    public  String getMaxFiles()
    throws Exception
    {
        return fileCacheNode.getAttribute("maxfiles").getValue();
    }
    
    /**
    * Method getMediumFileSizeLimit
    *
    * Method used to get the medium file size limit
    */
    public  String getMediumFileSizeLimit()
    throws Exception
    {
        return fileCacheNode.getAttribute("mediumfilesizelimit").getValue();
    }
    
    /**
    * Method getSmallFileSizeLimit
    *
    * Method used to get the small file size limit
    */
    public  String getSmallFileSizeLimit()
    throws Exception
    {
        return fileCacheNode.getAttribute("smallfilesizelimit").getValue();
    }
    
    /**
    * Method getMediumFileSpace
    *
    * Method used to get the medium file size space
    */
    public  String getMediumFileSpace()
    throws Exception
    {
        return fileCacheNode.getAttribute("mediumfilespace").getValue();
    }
    
    /**
    * Method getSmallFileSpace
    *
    * Method used to get the small file size space
    */
    public  String getSmallFileSpace()
    throws Exception
    {
        return fileCacheNode.getAttribute("smallfilespace").getValue();
    }
    
    /**
    * Method getTempDir
    *
    * Method used to get the temporary directory for file cache config
    */
    public String getTempDir()
    throws Exception
    {
        // A missing tempdir attribute gives "" instead of an exception, unlike the other getters.
        String tempdir = "";
        try {
            tempdir = fileCacheNode.getAttribute("tempdir").getValue();
        }
        catch (Exception e) {
            tempdir = "";
        }
        return tempdir;
    }
    
    /**
    * Method setFileCacheParams
    *
    * Method used to set all the filecache params
    */
    public  void setFileCacheParams(String isfilecache,
    String istransmitfile, String isCacheFileContent, String hashInit,
    String maxage, String maxfiles, String mediumfilesizelimit,
    String smallfilesizelimit, String mediumfilespace,
    String smallfilespace, String tempdir)
    throws Exception
    {
        // Each value goes through its own setter, so the three flags follow the null-means-false
        // rule and tempdir is only set when non-empty.
        setFileCacheEnabled(isfilecache);
        setTransmitFileEnabled(istransmitfile);
        setCacheFileContentEnabled(isCacheFileContent);
        setHashInitSize(hashInit);
        setMaxAge(maxage);
        setMaxFiles(maxfiles);
        setMediumFileSizeLimit(mediumfilesizelimit);
        setSmallFileSizeLimit(smallfilesizelimit);
        setMediumFileSpace(mediumfilespace);
        setSmallFileSpace(smallfilespace);
        setTempDir(tempdir);
    }
    
    /**
    * Method saveXMLConfiguration
    *
    * Method used to save the xml config to the underlying config
    */
    public boolean saveXMLConfiguration()
    throws Exception
    {
        XmlNode rootNode = null;
        // If init never ran, rootNode stays null and is still handed to writeXmlToFile.
        if ( wrapperXmlNode_ != null ) {
            rootNode = wrapperXmlNode_.getServerRootNode();
        }
        AdminConfig.writeXmlToFile(rootNode,serverRoot_,serverXml_);
        return true;
    }
}
