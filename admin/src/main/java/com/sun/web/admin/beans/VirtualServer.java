/*
 * Finds one virtual server by id across all VSCLASS elements of the instance's cached server.xml
 * tree, and lists, adds or removes its USERDB children. Edits change the shared tree at once.
 * saveXMLConfiguration writes the whole SERVER tree to conf_bk/server.xml.
 */
package com.sun.web.admin.beans;

import com.sun.web.admin.util.XmlNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * One VS of an instance's server.xml and its user databases.
 */
public class VirtualServer
{
    private XmlNode serverNode = null;
    private XmlNode vsNode = null;
    private String serverRoot_ = null;
    private String serverXml_ = null;

    public void init(String serverRoot, String instanceName, String vsId) throws Exception {
        serverRoot_ = serverRoot;
        serverXml_ = serverRoot + "/" + instanceName + "/conf_bk/server.xml";
        serverNode = AdminConfig.getInstance(serverRoot, instanceName).findConfig("SERVER");
        Iterator cit = serverNode.iterate("VSCLASS");
        while (cit.hasNext()) {
            Iterator vit = ((XmlNode) cit.next()).iterate("VS");
            while (vit.hasNext()) {
                XmlNode vs = (XmlNode) vit.next();
                // The loop does not stop at a match, so when an id occurs twice the last VS read
                // wins; vsNode stays null when none matches.
                if (vs.getString("id", "").equals(vsId))
                    vsNode = vs;
            }
        }
    }

    public String[] getUserDBids() {
        Vector ids = new Vector();
        Iterator it = vsNode.iterate("USERDB");
        while (it.hasNext())
            ids.add(((XmlNode) it.next()).getString("id", ""));
        return (String[]) ids.toArray(new String[0]);
    }

    public void removeUserDB(String id) {
        Iterator it = vsNode.iterate("USERDB");
        while (it.hasNext()) {
            XmlNode userdb = (XmlNode) it.next();
            // iterate returns a separate list, so removing children does not disturb this loop,
            // and every USERDB with the id is removed.
            if (userdb.getString("id", "").equals(id))
                vsNode.removeChild(userdb);
        }
    }

    public void setUserDB(String id) {
        vsNode.addChild("USERDB", "").setAttribute("id", id);
    }

    public boolean saveXMLConfiguration() throws IOException {
        AdminConfig.writeXmlToFile(serverNode, serverRoot_, serverXml_);
        return true;
    }
}
