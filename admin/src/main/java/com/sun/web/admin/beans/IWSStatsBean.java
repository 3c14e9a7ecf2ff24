package com.sun.web.admin.beans;

import com.sun.web.admin.util.XmlConfig;
import com.sun.web.admin.util.XmlNode;

import java.io.File;

/** This IWSStatsBean.java - reads an instance's stats.xml.
 */
public class IWSStatsBean {

    private XmlNode statsNode = null;

    /**
     * Returns the top element of root/instance/logDir/stats.xml, whose children are
     * the server elements, or null where the file is missing.
     */
    public XmlNode getStatsXmlNode(String root, String instance, String logDir)
        throws Exception {
        // The path is joined with "/" on every platform.
        File file = new File(root + "/" + instance + "/" + logDir + "/stats.xml");
        if (!file.exists())
            return null;
        XmlConfig config = new XmlConfig(file.getPath());
        // Takes the first child the document node yields; the node is kept in statsNode until
        // cleanUp.
        statsNode = (XmlNode) config.parseConfig().iterate().next();
        return statsNode;
    }

    public void cleanUp() {
        statsNode = null;
    }
}
