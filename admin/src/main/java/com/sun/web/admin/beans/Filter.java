/*
 * Accepts directory names starting with "proxy-", except the one equal to the given instance name
 * after trimming.
 */
package com.sun.web.admin.beans;

import java.io.File;
import java.io.FilenameFilter;

class Filter
    implements FilenameFilter
{
    String instanceName;

    Filter(String instanceName)
    {
        this.instanceName = instanceName;
    }

    public boolean accept(File dir, String name)
    {
        if (name.equals(instanceName.trim()))
            return(false);
        return(name.startsWith("proxy-"));
    }
}
