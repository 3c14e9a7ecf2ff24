/*
 * Stand-in for the application server's config library, which can't be had here:
 * a config file read into memory, holding its top element.
 */
package com.iplanet.ias.config;

import org.w3c.dom.Element;

public class ConfigContext {

    private Element root;

    ConfigContext(Element root) {
        this.root = root;
    }

    public Element getRootElement() {
        return root;
    }
}
