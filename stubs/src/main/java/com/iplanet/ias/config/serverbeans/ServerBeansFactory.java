/*
 * Stand-in for the application server's config library, which can't be had here:
 * gives the SERVER element of a config file.
 */
package com.iplanet.ias.config.serverbeans;

import com.iplanet.ias.config.ConfigContext;
import com.iplanet.ias.config.ConfigException;

public class ServerBeansFactory {

    /**
     * Returns null when the file's top element is not SERVER.
     */
    public static Server getServerBean(ConfigContext ctx) throws ConfigException {
        if (!ctx.getRootElement().getTagName().equals("SERVER"))
            return null;
        return new Server(ctx.getRootElement());
    }
}
