/*
 * Stand-in for the application server's config library, which can't be had here:
 * an LS element of SERVER, by its id.
 */
package com.iplanet.ias.config.serverbeans;

public class Ls {

    private String id;

    Ls(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
