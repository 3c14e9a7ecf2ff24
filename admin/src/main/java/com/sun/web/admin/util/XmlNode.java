package com.sun.web.admin.util;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Vector;

/**
 * An element of a parsed XML file: its name, text, attributes and child elements.
 * Each attribute is a node too, whose value is the attribute's value.
 */
public class XmlNode implements Cloneable
{
    private XmlNode parent;
    private String name;
    private String value;
    /**
     * Attributes are nodes kept in the order first set; setting an existing one changes its value
     * in place, so its position and writexml's output order stay the same.
     */
    private Vector attributes = new Vector();
    private Vector children = new Vector();

    /**
     * Makes an element that knows its parent but is not among its children until
     * the parent's addChild(node); ns and line are not kept.
     */
    public XmlNode(XmlNode parent, String name, String value, String ns, int line) {
        this.parent = parent;
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public XmlNode getAttribute(String attr) {
        for (Iterator it = attributes.iterator(); it.hasNext(); ) {
            XmlNode node = (XmlNode) it.next();
            // The first match wins, and a null attr matches nothing, so the result is null.
            if (node.name.equals(attr))
                return node;
        }
        return null;
    }

    /**
     * The attribute's value, else def.
     */
    public String getString(String attr, String def) {
        XmlNode node = getAttribute(attr);
        return node == null ? def : node.value;
    }

    public void setAttribute(String attr, String value) {
        XmlNode node = getAttribute(attr);
        if (node == null) {
            // A new attribute goes to the end of the list with this node as its parent.
            node = new XmlNode(this, attr, value, "", 0);
            attributes.add(node);
        }
        node.value = value;
    }

    public void removeAttribute(String attr) {
        // An absent attribute gives remove(null), which leaves the list unchanged.
        attributes.remove(getAttribute(attr));
    }

    /**
     * The attribute nodes, in the order they were read or set.
     */
    public Iterator attributes() {
        // A copy, so the caller may set or remove attributes while it iterates.
        return new Vector(attributes).iterator();
    }

    /**
     * Adds a child element holding the text value.
     */
    public XmlNode addChild(String name, String value) {
        XmlNode node = new XmlNode(this, name, value, "", 0);
        addChild(node);
        return node;
    }

    /**
     * Sets the attribute name; ns and line are not kept.
     */
    public void addChild(String name, String value, String ns, int line) {
        setAttribute(name, value);
    }

    public void addChild(String name, String value, boolean attribute) {
        if (attribute)
            setAttribute(name, value);
        else
            addChild(name, value);
    }

    public void addChild(XmlNode node) {
        // Only the parent link moves; taking the node out of an earlier parent's list is up to the
        // caller.
        node.parent = this;
        children.add(node);
    }

    public void removeChild(XmlNode node) {
        // Matches by identity, because XmlNode does not override equals. The node keeps its parent
        // link.
        children.remove(node);
    }

    /**
     * The first child element of that name, or null.
     */
    public XmlNode findConfig(String name) {
        Iterator it = iterate(name);
        // No child of that name gives null.
        return it.hasNext() ? (XmlNode) it.next() : null;
    }

    public XmlNode findChildNode(String name) {
        return findConfig(name);
    }

    /**
     * The child elements, read from a copy of the list so that the caller may add
     * or remove children while it iterates.
     */
    public Iterator iterate() {
        return new Vector(children).iterator();
    }

    public Iterator iterate(String name) {
        // A fresh list, so the caller may add or remove children while it iterates, as with
        // iterate().
        Vector v = new Vector();
        for (Iterator it = children.iterator(); it.hasNext(); ) {
            XmlNode node = (XmlNode) it.next();
            if (node.name.equals(name))
                v.add(node);
        }
        return v.iterator();
    }

    /**
     * A deep copy, with the same parent.
     */
    public Object clone() {
        // Attributes and children are rebuilt through setAttribute and addChild, so every copied
        // node below the top points at its copied parent. The top copy keeps the old parent but is
        // not in that parent's children.
        XmlNode copy = new XmlNode(parent, name, value, "", 0);
        for (Iterator it = attributes.iterator(); it.hasNext(); ) {
            XmlNode attr = (XmlNode) it.next();
            copy.setAttribute(attr.name, attr.value);
        }
        for (Iterator it = children.iterator(); it.hasNext(); )
            copy.addChild((XmlNode) ((XmlNode) it.next()).clone());
        return copy;
    }

    /**
     * Writes the element, its attributes, text and children, indented by indent
     * spaces.
     */
    public void writexml(PrintWriter pw, int indent) {
        String pad = "";
        for (int i = 0; i < indent; i++)
            pad += " ";
        pw.print(pad + "<" + name);
        for (Iterator it = attributes.iterator(); it.hasNext(); ) {
            XmlNode attr = (XmlNode) it.next();
            pw.print(" " + attr.name + "=\"" + escape(attr.value) + "\"");
        }
        // An empty string counts as no text, so a value of "" is written as a self-closing tag and
        // reads back as no text.
        boolean hasText = value != null && value.length() > 0;
        if (!hasText && children.isEmpty()) {
            pw.println("/>");
            return;
        }
        pw.print(">");
        // Text follows '>' directly, ahead of the newline before the children, so leading or
        // trailing spaces in it are kept.
        if (hasText)
            pw.print(escape(value));
        if (!children.isEmpty()) {
            pw.println();
            for (Iterator it = children.iterator(); it.hasNext(); )
                ((XmlNode) it.next()).writexml(pw, indent + 2);
            // The closing tag gets the same indent as the opening one only when children were
            // written on their own lines.
            pw.print(pad);
        }
        pw.println("</" + name + ">");
    }

    private static String escape(String s) {
        if (s == null)
            return "";
        // '&' must be replaced first. Done last, "<" would become "&lt;" and then "&amp;lt;".
        // Apostrophes stay as they are because attribute values are written in double quotes.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;");
    }
}
