package com.sun.web.admin.beans;

import com.sun.web.admin.util.JavaScriptUtil;
import com.sun.web.admin.util.XmlNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/** This ClusterInfoBean.java - bean helper for the CLUSTER settings.
 */

public class ClusterInfoBean {


    // An XmlNode object that represents the configuration 
    // information for the ClusterMaster as well as the servers to
    // which it sends the command.
    private XmlNode root;

    private String [] servers;
    private Hashtable portHash = new Hashtable();
    private Hashtable protocolHash = new Hashtable();
    private Hashtable instanceHash = new Hashtable();
    private Hashtable idHash = new Hashtable();
    private Hashtable reverseIdHash = new Hashtable();


    private String masterInstance = "";
    private String sRoot = "";
    private String masterHost = "";
    private String vsInstName = "";

    private int masterPort =0;
    private PrintWriter out= null;
        

    /**
     * method returnError. This prints an error message 
     * and returns to the main page
     * @param error Current error
     * @param url The URL back to ...
     */
    public final void returnError(String error, String url, PrintWriter out) { 
	// Assigning a field cannot throw, so the catch is never reached.
	try {
		this.out = out;
	} catch (Exception e) {
		System.out.println("IO Exception caught");
	}	
	returnError (error,url);
    }
 

    /**
     * method returnError. This prints an error message 
     * and returns to the main page
     * @param error Current error
     * @param url The URL back to ...
     */

    public final void returnError(String error, String url) {
        out.println("<script language=\"JavaScript\">");
        out.println("alert('" + JavaScriptUtil.escape(error) + "');");
        out.println( " top.frames[1].location=" + "'" + JavaScriptUtil.escape(url) + "'" );
        out.println("</script>");
    } 
  



    /** Initialize instance of AdminConfig.
    *  AdminConfig is an Singleton object.
    *
    * @param sRoot server root (e.g. /usr/iws/myDomain/myInstance)
    * @param host the cluster master host name
    * @param port the cluster master admin port
    * @param name the instance name
    * @exception Exception
    *
    */
    public int init
	(String sRoot, String host, 
		int port, String name,
		PrintWriter out  )
        throws Exception, IOException {
      // Returns 0 when a MASTER matches host and port and has at least one SLAVE, and -1
      // otherwise. The slave data is keyed by the trimmed hostname.
      boolean found = false;
      this.out = out; 

      this.sRoot = sRoot;
      this.masterHost = host;
      this.masterPort = port;
      this.vsInstName = name;


      root = AdminConfig.getInstance
		(sRoot, "cluster.xml", vsInstName,false);
      XmlNode cluNode = root.findConfig("CLUSTER");
      Iterator rit = cluNode.iterate ("MASTER");

	// Information needed by the bean.
      Vector  hostList = new Vector();


      while (rit.hasNext()) {
            XmlNode masterNode = (XmlNode)rit.next();

	// Get local host running instance
        	masterInstance = getMasterInstance (host, port);

		// A MASTER with no adminport gives "null", which makes parseInt throw a
		// NumberFormatException.
		int p = Integer.parseInt
			(masterNode.getString("adminport","null").trim());


        	if (  masterNode.getString("hostname","null").trim().
		           equals(host.trim()) && p == port) {


			// Found it
			found = true;

                Iterator nit = masterNode.iterate("SLAVE");
                while (nit.hasNext()) {
                        XmlNode slaveNode = (XmlNode)nit.next();


                        // Duplicate slave hostnames overwrite each other in the tables but still
                        // appear twice in servers.
                        String sHost = slaveNode.getString("hostname","null").trim();


			// Save hostname
			hostList.add(sHost);
			// Save other info as key by hostname
			// Get slaves ids
			idHash.put( sHost,
			slaveNode.getString("id","null").trim());
			// Reverse of above
			reverseIdHash.put (
			slaveNode.getString("id","null").trim(),sHost );
			// Get slave ports
			portHash.put( sHost,
			slaveNode.getString("adminport","null").trim());

			// get slave protocol
			protocolHash.put( sHost,
			slaveNode.getString("protocol","null").trim());


			instanceHash.put( sHost,
			slaveNode.getString("instance","null").trim());



                }
        	}
        }
        servers = getStringArrayFromVector (hostList);

	// Is this a valid cluster.xml file?
	if ((found == false) || (servers.length == 0)) {
		return -1;
	}
	return 0;
    }

    public String getServerName (String id) {  

	if( reverseIdHash.get(id) == null) return null;
       	return (reverseIdHash.get(id)).toString();
    }


    public String getSlaveId (String host) {  

	if( idHash.get(host) == null) return null;
       	return (idHash.get(host)).toString();
    }

    public String [] getSlaveIds () {  

	Object [] ids = idHash.values().toArray();
	String [] someIds = new String[ids.length];
	for (int i=0; i<ids.length;i++) {
		someIds[i] =  ids[i].toString(); 
	}
	return someIds;
    }



    public String [] getHostInstance () {
	Vector v = new Vector();
	// The instance list is separated by whitespace, and "proxy-admserv" is always excluded.
	StringTokenizer st = new StringTokenizer (masterInstance);
	while (st.hasMoreTokens()) {
		String imasterInstance = st.nextToken();
		if (imasterInstance.equals("proxy-admserv")) {
		continue;
		} else {
			v.add (imasterInstance);
		}
	}

        return getStringArrayFromVector (v);
    }

    public String [] getServers() {
        return servers;
    }


    public String  getProtocol(String host) {
        // Throws NullPointerException for a host that init did not record. getPort and getInstance
        // behave the same way.
        return (protocolHash.get(host)).toString();
    }

    public String [] getInstance(String host) {
        String instances =  instanceHash.get(host).toString();
	Vector v = new Vector();
	StringTokenizer st = new StringTokenizer (instances);
	while (st.hasMoreTokens()) {
		String instance = st.nextToken();
		if (instance.equals("proxy-admserv")) {
		continue;
		} else {
			v.add (instance);
		}
	}
	return getStringArrayFromVector (v);
    }

    public String [] getAllInstance() {
	Vector v = new Vector();
	for (int i=0;i<servers.length;i++) {
		String [] instance = getInstance (servers[i]);
		for (int j=0;j<instance.length;j++) {
			v.add (instance[j]);
		}
	}
	return getStringArrayFromVector (v);

    }


    public String  getPort(String host) {
        return (portHash.get(host)).toString();
    }


    private String [] getStringArrayFromVector (Vector v) {

        Object [] oarray = v.toArray();
        String sarray [] = new String[oarray.length];

        for (int i=0; i< oarray.length;i++) {
                sarray[i] = (String) oarray[i];

        }
        return sarray;

    }

    public void copy (String sourceDirPath, 
				String destDirPath,
				String [] s_names,
				String host)
                throws Exception {


        try {
                int i;
                 for (i=0;i<s_names.length;i++) {
                // Each file is copied, then its $name tokens are replaced with the vars for the
                // slave id of host. An unknown host throws at idHash.get.
                AdminConfig.createObjectFile (
				sourceDirPath + "//" + s_names[i], 
				destDirPath + "//" + s_names[i]);
			

			/*
		    * Add  process to insert vars
		    */

			processFile (
			new File(destDirPath, s_names[i]),
				idHash.get(host).toString());

		}	

        } catch (Exception e) {
                throw e;
        }


    }


    public void processFile (File f, 
				String id) throws Exception{

	VarInfoBean vib = new VarInfoBean();
	vib.init (sRoot, masterHost, masterPort, id, vsInstName);
	Hashtable hashTbl = vib.getVars();

	// don't do anything, if no vars
	if (hashTbl.isEmpty()) return;


	BufferedReader br = new BufferedReader (
				new InputStreamReader(
				new FileInputStream(f)));
	String s = "";
	Vector contentVector = new Vector();
	try {
	while ((s = br.readLine()) != null) {
		// Process each line
		// substitute any $value for value if found.
		contentVector.add (convertLine (s, hashTbl));
	}
	} finally {
	br.close();
	}

	// Save it back	 out again	
	BufferedWriter bout = new 
		BufferedWriter (
			new FileWriter (f));
	for (Enumeration e=contentVector.elements(); e.hasMoreElements();) {
		String iline = e.nextElement().toString();
		bout.write (iline,0,iline.length());
		bout.newLine();	
	}
	bout.close();

	
		
    }

	
    public String convertLine (String line, Hashtable ht) {
	String ret_value = line;
	// Returns delimiters as tokens, so the token after each "$" is a candidate name, cut at the
	// first double quote. A trailing "$" is left as written.
	StringTokenizer st = new StringTokenizer (ret_value,"$",true);
	Vector v = new Vector();

	while (st.hasMoreElements()) {
		String s = (String)st.nextElement();
		if (s.equals ("$") && st.hasMoreElements()) {
			v.add (st.nextElement());
		}
	}

	// update line with new value
	for (Enumeration e=v.elements();e.hasMoreElements();) {
		String name = e.nextElement().toString();
		String newname = 
				new StringTokenizer (name,"\"").
					nextElement().toString().trim();

		
		// Unknown names are left as written.
		if (ht.get(newname) == null) {
			ret_value = substitute (ret_value, newname, null);
		} else {
			ret_value = substitute 
			(ret_value, newname, ht.get(newname).toString());
		}
	}

	
	return ret_value;
    }

    public 	 String substitute (String line, String search, String replace) {
	if (replace == null) return line;
	// Replaces only the first "$search" that ends where a name ends, at a double quote, a "$",
	// a space or the end of the line. For example, "a $xy $x b" with x=1 gives "a $xy 1 b".
	int start = line.indexOf ("$" + search);
	while (start != -1 && start + search.length() + 1 < line.length()
		&& "\"$ \t".indexOf (line.charAt (start + search.length() + 1)) == -1)
		start = line.indexOf ("$" + search, start + 1);
	if (start == -1) return line;
	return 
		line.substring (0,start) + replace +
		line.substring (start + search.length() + 1);
    }


    public String [] getContent (String fileLocation, String name) 
		throws Exception {
	try {
		File dirList = new File (fileLocation + "/" 
					+ name + "/" + "config"); 

		// list returns null for a missing directory, so the loop then throws NullPointerException.
		String [] files = dirList.list ();	
		// Remove directories 
		Vector v = new Vector();
		for ( int i=0; i< files.length;i++) {
			File checkme = new File (fileLocation + "/" + name + 
						"/" + "config" + "/" + 
								files[i]);

			// Skips subdirectories and any name containing "clfilter" or ".dtd".
			if ((checkme.isDirectory())) {
				continue;
			} else if (files[i].indexOf("clfilter") != -1) {
				continue;
			} else if (files[i].indexOf(".dtd") != -1) {
				continue;
			} else {
				v.add (files[i]);
			}
		}

		return (getStringArrayFromVector (v));

	} catch (Exception e) {
		throw e;
	}

    }

 /**
  * host and port are unused. The result is every instance under sRoot, joined by spaces.
  */
 private String getMasterInstance (String host, int port) throws Exception {
	String mInstance = "";
	Enumeration instances = GetHostInstance.list (sRoot).elements();

	while (instances.hasMoreElements()) {
	mInstance = mInstance + (instances.nextElement().toString()) + "  ";
	}
	return mInstance.trim();
    }


  public String  getHostName(String name) {
        String hostname  = "";
        // Outside Windows this runs /bin/hostname and falls back to name if that fails. readLine
        // can return null if there is no output.
        if( ! System.
		getProperty("os.name").toLowerCase().startsWith("win")) {
                InputStream is = null;
                Runtime r = Runtime.getRuntime();
                try {
                        Process p = r.exec ("/bin/hostname");
                        is = p.getInputStream();
                        BufferedReader br = new BufferedReader(
                                                new InputStreamReader(is));
                        hostname = br.readLine();
                        br.close();
                        p.waitFor();
                } catch (Exception e) {
                        hostname = name;
		}
              } else {
		hostname = name;
	}
	return hostname;
    }

}
