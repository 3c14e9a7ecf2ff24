package com.sun.web.admin.beans;

import java.io.File;
import java.util.Vector;

public class GetHostInstance {
	
	public static String admdir = "proxy-admserv";

	public GetHostInstance()
	{
	}
	
	/**
	 * Returns entries under aBasePath that start with "proxy-" except the admin server directory;
	 * the list is empty if the path is not a readable directory.
	 */
	public static Vector list(String aBasePath)
	{
	          Vector instances = new Vector();
		  File f = new File(aBasePath);
                  String[] list = f.list();
                  if (list == null) return instances;
                  for (int i=0;i<list.length;i++) {
                    if (list[i].startsWith("proxy-") && !list[i].equals(admdir))
			instances.add(list[i]);
		  }
		return instances;
	}

}
