package com.sun.web.admin.beans;

import com.sun.web.admin.util.ValidateUtil;
import com.sun.web.admin.util.XmlNode;

import java.util.Iterator;

/**
 * The listen sockets of an instance's server.xml.
 */
public class ListenSockets
{
    private XmlNode serverNode = null;

    public void init(String serverRoot, String instanceName) throws Exception {
        // serverNode stays null until init, so getNumSecurityEnabled needs init first.
        serverNode = AdminConfig.getInstance(serverRoot, instanceName).findConfig("SERVER");
    }

    /**
     * The number of LS whose security is on.
     */
    public int getNumSecurityEnabled() {
        int count = 0;
        Iterator it = serverNode.iterate("LS");
        while (it.hasNext()) {
            // An LS without a security attribute counts as off.
            if (ValidateUtil.isTrue(((XmlNode) it.next()).getString("security", "off")))
                count++;
        }
        return count;
    }
}
