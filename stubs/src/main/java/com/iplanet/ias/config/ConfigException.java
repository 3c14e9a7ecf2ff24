/*
 * Stand-in for the application server's config library, which can't be had here:
 * the error that reading a config file throws.
 */
package com.iplanet.ias.config;

public class ConfigException extends Exception {

    public ConfigException(String msg) {
        super(msg);
    }
}
