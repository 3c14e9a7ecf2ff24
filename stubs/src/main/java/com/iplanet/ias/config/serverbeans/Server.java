/*
 * Stand-in for the application server's config library, which can't be had here:
 * the SERVER element and the children that the admin code asks for.
 */
package com.iplanet.ias.config.serverbeans;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Server {

    private Element element;

    Server(Element element) {
        this.element = element;
    }

    public Ls[] getLs() {
        NodeList list = element.getElementsByTagName("LS");
        Ls[] ls = new Ls[list.getLength()];
        for (int i = 0; i < ls.length; i++)
            ls[i] = new Ls(((Element) list.item(i)).getAttribute("id"));
        return ls;
    }

    public Mime getMime() {
        String id = firstId("MIME");
        return id == null ? null : new Mime(id);
    }

    public Aclfile getAclfile() {
        String id = firstId("ACLFILE");
        return id == null ? null : new Aclfile(id);
    }

    private String firstId(String name) {
        NodeList list = element.getElementsByTagName(name);
        if (list.getLength() == 0)
            return null;
        return ((Element) list.item(0)).getAttribute("id");
    }
}
