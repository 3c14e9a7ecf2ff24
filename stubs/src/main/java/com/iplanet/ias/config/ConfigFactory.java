/*
 * Stand-in for the application server's config library, which can't be had here:
 * reads a config file with the JDK's XML parser.
 */
package com.iplanet.ias.config;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

public class ConfigFactory {

    /**
     * Reads the file; the flags are the callers' and change nothing here.
     */
    public static ConfigContext createConfigContext(String file, boolean readOnly,
                                                    boolean autoCommit, boolean resolvePath)
        throws ConfigException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return new ConfigContext(
                dbf.newDocumentBuilder().parse(new File(file)).getDocumentElement());
        } catch (Exception e) {
            throw new ConfigException(file + ": " + e.getMessage());
        }
    }
}
