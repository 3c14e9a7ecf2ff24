/*
 * Builds a map from each id of the server's listen sockets, its MIME element and its ACL file to
 * that element's kind, then answers lookups against it. The map is filled once, during
 * construction, from the server bean of the config context. Both constructors set the context
 * before init reads it. A later duplicate id replaces the kind stored earlier.
 */
package com.sun.web.admin.util;

import com.iplanet.ias.config.ConfigContext;
import com.iplanet.ias.config.ConfigException;
import com.iplanet.ias.config.ConfigFactory;
import com.iplanet.ias.config.serverbeans.Aclfile;
import com.iplanet.ias.config.serverbeans.Ls;
import com.iplanet.ias.config.serverbeans.Mime;
import com.iplanet.ias.config.serverbeans.Server;
import com.iplanet.ias.config.serverbeans.ServerBeansFactory;

import java.util.HashMap;

/**
 * Collects the ids of top level server elements and checks ids for uniqueness.
 */
public class XmlIdValidator {

  private ConfigContext _ctx = null;
  private HashMap _ids = new HashMap();

  public XmlIdValidator(String domainDir)
    throws ConfigException {

    _ctx = ConfigFactory.createConfigContext(domainDir, true, false, false);
    init();
  }

  public XmlIdValidator(ConfigContext ctx)
    throws ConfigException {

    _ctx = ctx;
    init();
  }

  private void init()
    throws ConfigException {

    // get <server>
    Server server = ServerBeansFactory.getServerBean(_ctx);
    // With no server bean the map stays empty, so every id counts as unique.
    if (server != null) {
      getLSids(server);
      getMIMEids(server);
      getACLFILEids(server);
    }
  }

  //
  // register ids of the server's child elements
  //

  private void getLSids(Server server) {
    Ls[] lsArray = server.getLs();
    if (lsArray == null)
      return;
    int size = lsArray.length;
    for (int i = 0; i < size; i++) {
        _ids.put(lsArray[i].getId(), "ListenSocket");
    }
  }

  private void getMIMEids(Server server) {
   Mime mime = server.getMime();
   if (mime == null)
     return;
   _ids.put(mime.getId(), "MIME");
  }

  private void getACLFILEids(Server server) {
    Aclfile aclfile = server.getAclfile();
    if (aclfile == null)
      return;
    _ids.put(aclfile.getId(), "ACLFILE");
  }

  //
  // the test method
  //

  public boolean isUnique(String id) {
    // A registered listen socket id maps to "ListenSocket", so this returns false.
    return (_ids.get(id) == null);
  }

  // return name of top level xml element
  public String  getElementNameForId(String id) {
    // Returns null for an id that was never registered.
    return (String)_ids.get(id);
  }

}
