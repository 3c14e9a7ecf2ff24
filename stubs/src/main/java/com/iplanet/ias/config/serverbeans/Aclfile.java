/*
 * Stand-in for the application server's config library, which can't be had here:
 * an ACLFILE element of SERVER, by its id.
 */
package com.iplanet.ias.config.serverbeans;

public class Aclfile {

    private String id;

    Aclfile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
