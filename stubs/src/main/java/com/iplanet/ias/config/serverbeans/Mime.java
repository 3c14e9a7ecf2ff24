/*
 * Stand-in for the application server's config library, which can't be had here:
 * an MIME element of SERVER, by its id.
 */
package com.iplanet.ias.config.serverbeans;

public class Mime {

    private String id;

    Mime(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
