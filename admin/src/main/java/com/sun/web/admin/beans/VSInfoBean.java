package com.sun.web.admin.beans;

import com.sun.web.admin.util.XmlNode;

import java.util.Arrays;
import java.util.Iterator;

/** This VSInfoBean.java - bean helper for the VS settings.
 */
public class VSInfoBean {

    /**
     * Copies each attribute of oldVars whose name is not in skipKeys into newVars.
     */
    public static void SaveNodes(XmlNode oldVars, XmlNode newVars, String[] skipKeys) {
        Iterator it = oldVars.attributes();
        while (it.hasNext()) {
            XmlNode attr = (XmlNode) it.next();
            // skipKeys must not be null. Attributes already in newVars that oldVars lacks are
            // kept.
            if (!Arrays.asList(skipKeys).contains(attr.getName()))
                newVars.setAttribute(attr.getName(), attr.getValue());
        }
    }
}
