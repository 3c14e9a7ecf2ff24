package com.sun.web.admin.beans;

import com.sun.web.admin.util.XmlNode;

import java.util.Iterator;

/**
 * Finds the nodes of server.xml that the config beans edit.
 */
public class XmlNodeWrapper
{
    private XmlNode root = null;

    /**
     * @param root the document node of server.xml
     */
    public XmlNodeWrapper(XmlNode root) {
        this.root = root;
    }

    public XmlNode getServerRootNode() {
        // Each call searches again. Without a SERVER node it gives null and the lookups below
        // throw.
        return root.findConfig("SERVER");
    }

    public XmlNode getLSNode(String id) {
        Iterator it = getServerRootNode().iterate("LS");
        while (it.hasNext()) {
            XmlNode node = (XmlNode) it.next();
            // The first LS with the id wins; null when none has it.
            if (node.getString("id", "").equals(id))
                return node;
        }
        return null;
    }

    public XmlNode getFileCacheNode() {
        return getServerRootNode().findConfig("FILECACHE");
    }

    /**
     * No config is passed, so a config PROPERTY on the event plays no part.
     */
    public XmlNode getSuitableRotateLogNode(String name, String type) {
        return getEventNode(name, null, type);
    }

    public XmlNode getGarbageCollectionNode(String name, String type) {
        return getEventNode(name, null, type);
    }

    public XmlNode getSuitableBatchUpdateNode(String name, String config, String type) {
        return getEventNode(name, config, type);
    }

    /**
     * The EVENT of that name whose config PROPERTY, when config is given, is config,
     * and whose type PROPERTY, where it has one, is type.
     */
    private XmlNode getEventNode(String name, String config, String type) {
        Iterator it = getServerRootNode().iterate("EVENT");
        while (it.hasNext()) {
            XmlNode event = (XmlNode) it.next();
            XmlNode configProp = findProperty(event, "config");
            XmlNode typeProp = findProperty(event, "type");
            // An event without a type PROPERTY matches any type, while a config filter needs the
            // PROPERTY to be present. For example,
            // getSuitableRotateLogNode("RotateLog","CronRotateLog") also returns an untyped
            // RotateLog event.
            if (event.getString("name", "").equals(name)
                && (config == null
                    || (configProp != null && config.equals(configProp.getString("value", ""))))
                && (typeProp == null || typeProp.getString("value", "").equals(type)))
                return event;
        }
        return null;
    }

    private XmlNode findProperty(XmlNode node, String name) {
        Iterator it = node.iterate("PROPERTY");
        while (it.hasNext()) {
            XmlNode prop = (XmlNode) it.next();
            if (prop.getString("name", "").equals(name))
                return prop;
        }
        return null;
    }

    /**
     * Sets the value of the PROPERTY child of that name, adding it when missing.
     */
    public void setProperty(XmlNode node, String name, String value) {
        XmlNode prop = findProperty(node, name);
        if (prop == null) {
            // The new PROPERTY is attached at once, after the node's existing children.
            prop = createElement(node, "PROPERTY");
            prop.setAttribute("name", name);
        }
        prop.setAttribute("value", value);
    }

    public XmlNode createElement(XmlNode parent, String name) {
        return parent.addChild(name, "");
    }
}
