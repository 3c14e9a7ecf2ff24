/*
 * Gathers into one table the VARS attributes of the cluster slave with a given id, under the
 * master whose hostname and admin port match, reading cluster.xml unvalidated. getVars returns
 * that same table, so it holds whatever every init call on the bean has added.
 */
package com.sun.web.admin.beans;

import com.sun.web.admin.util.XmlNode;

import java.util.Hashtable;
import java.util.Iterator;

/** This VarInfoBean.java - bean helper for a cluster slave's VARS.
 */
public class VarInfoBean {

    private Hashtable vars = new Hashtable();

    /**
     * Reads cluster.xml as ClusterInfoBean.init does and keeps the VARS of the
     * SLAVE id under the MASTER of host and port.
     */
    public void init(String sRoot, String host, int port, String id, String name)
        throws Exception {
        XmlNode root = AdminConfig.getInstance(sRoot, "cluster.xml", name, false);
        Iterator rit = root.findConfig("CLUSTER").iterate("MASTER");
        while (rit.hasNext()) {
            XmlNode masterNode = (XmlNode) rit.next();
            int p = Integer.parseInt(masterNode.getString("adminport", "null").trim());
            // Both hostnames are trimmed before comparing, and the port is compared as a number,
            // so an adminport of " 8888 " matches 8888.
            if (masterNode.getString("hostname", "null").trim().equals(host.trim()) && p == port) {
                Iterator nit = masterNode.iterate("SLAVE");
                while (nit.hasNext()) {
                    XmlNode slaveNode = (XmlNode) nit.next();
                    XmlNode varNode = slaveNode.findConfig("VARS");
                    // Every slave with that id and a VARS child is merged in order, so a later
                    // attribute of the same name overwrites the earlier one in the table.
                    if (slaveNode.getString("id", "null").trim().equals(id) && varNode != null) {
                        Iterator ait = varNode.attributes();
                        while (ait.hasNext()) {
                            XmlNode attr = (XmlNode) ait.next();
                            vars.put(attr.getName(), attr.getValue());
                        }
                    }
                }
            }
        }
    }

    public Hashtable getVars() {
        return vars;
    }
}
