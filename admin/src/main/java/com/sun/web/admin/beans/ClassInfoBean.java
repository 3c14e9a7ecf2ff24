package com.sun.web.admin.beans;

import com.sun.web.admin.util.XmlNode;

import java.util.Iterator;
import java.util.Vector;

/** This ClassInfoBean.java - bean helper for the VS CLASS settings.
 */

public class ClassInfoBean {


    private XmlNode root = null;
    private String className = "";
    private String classroot = "";
    private String object = "";
    private String docRoot = "";


    private String user 		= "";
    private String group 	= "";
    private String chroot 	= "";
    private String nice 	= "";
    private String dir 		= "";
    private String bps  	= "";
    private String bw   	= "";
    private String maxconn 	= "";
    private String cnx 		= "";

    /** Initialize instance of AdminConfig.
    *  AdminConfig is an Singleton object.
    *
    * @param sRoot server root (e.g. /usr/iws/myDomain/myInstance)
    * @param instanceName  the instance folder
    * @param classId the VS class id
    * @exception Exception
    *
    */
    public void init(String sRoot, String instanceName, String classId)
        throws Exception {
        
      // Loads the shared configuration and records the fields of the first VSCLASS whose trimmed
      // id equals the trimmed classId. If nothing matches, every field stays "".
      root = AdminConfig.getInstance(sRoot, instanceName);
      XmlNode serverNode = root.findConfig("SERVER");
      Iterator cit = serverNode.iterate("VSCLASS");

      while (cit.hasNext()) {
            XmlNode classRec = (XmlNode)cit.next();


            // A VSCLASS without an id throws here, because getString returns the null default and
            // trim is called on it.
            if (classId.trim().equals(classRec.getString("id",null).trim())) {
                className = classId;
                classroot = classRec.getString("rootobject",null);
                object = classRec.getString("objectfile",null);
                
		    // Only the first VARS child is read. A class with no VARS keeps docRoot and the CGI
		    // fields as "".
		    Iterator cvit = classRec.iterate("VARS");
		    if (cvit.hasNext()) {
			    XmlNode varRec = (XmlNode)cvit.next();
                         	docRoot = varRec.getString("docroot",null);
		        	        user = varRec.getString("user",null);	
	       	        	group = varRec.getString("group",null);	
        	        	chroot = varRec.getString("chroot",null);	
       		        	nice = varRec.getString("nice",null);	
        		       	dir = varRec.getString("dir",null);	
		    }


                // Stops at the first match, so for duplicate ids the later records are ignored.
                break;
            }

        }




    }

    /**
     * Get Object attribute
     */
    public String getObject() {
        return (object);
    }

    /**
     * Get Root attribute
     */

    public String getRoot() {
        return (classroot);
    }

    /**
     * Get User attribute
     */

    public String getUser() {
        return (user);
    }


    /**
     * Get Group attribute
     */

    public String getGroup() {
        return (group);
    }


    /**
     * Get Chroot attribute
     */

    public String getChroot() {
        return (chroot);
    }


    /**
     * Get Nice attribute
     */

    public String getNice() {
        return (nice);
    }


    /**
     * Get Dir attribute
     */

    public String getDir() {
        return (dir);
    }

    /**
     * Get Bps attribute
     */

    public String getBps() {
        return (bps);
    }


    /**
     * Get Bw attribute
     */

    public String getBw() {
        return (bw);
    }



    /**
     * Get Max Connection attribute
     */

    public String getMaxconn() {
        return (maxconn);
    }




    /**
     * Get Cnx attribute
     */

    public String getCnx() {
        return (cnx);
    }



    /**
    * Get Document Root
    * @return document root
    */
    public String getDocroot() {
        return docRoot;
    }



    /*
    *  This is a helper function to insert the child node at the right 
    *  location. 
    */

    public static void AddChild(XmlNode classRec, XmlNode vitem, 
                                    String type) {
        // Strips every VARS, VS and QOSPARAMS child and puts them back in a fixed order: VARS,
        // then the VS list, then QOSPARAMS. If several VARS or QOSPARAMS exist, only the last one
        // seen is kept.
        XmlNode saveVar   = null; 
        Vector saveVS     = null;
        XmlNode saveQos  = null;

	// The outer loop repeats until findConfig finds no VARS, because removing children while
	// iterating may not reach them all in one pass.
	while ( classRec.findConfig("VARS") != null) {  
		Iterator cvit = classRec.iterate("VARS");
		while (cvit.hasNext())  {
			XmlNode varRec = (XmlNode)cvit.next();
			// Save object before removing it
			saveVar = (XmlNode) varRec.clone();	
			classRec.removeChild(varRec);
	
		}
	}

	// Move out virtual server list
        while (classRec.findConfig("VS") != null) {  
		Iterator cvsit = classRec.iterate("VS");
		while (cvsit.hasNext())  {
			XmlNode vsRec = (XmlNode)cvsit.next();
			if (saveVS  == null) saveVS = new Vector();
			saveVS.add (vsRec.clone());
			// remove it
			classRec.removeChild(vsRec);
	
		}
	}
	// Now for QOS
	while ( classRec.findConfig("QOSPARAMS") != null) {  
		Iterator cvit = classRec.iterate("QOSPARAMS");
		while (cvit.hasNext())  {
			XmlNode qosRec = (XmlNode)cvit.next();
			// Save object before removing it
			saveQos = (XmlNode) qosRec.clone();	
			classRec.removeChild(qosRec);
	
		}
	}


        // vitem replaces the old VARS only when type is "vars" and the node really is named VARS.
        // Otherwise the saved VARS record, if any, goes back unchanged.
        if ( type.equals("vars") && vitem.getName().equals("VARS")) {
		classRec.addChild(vitem); 
	} else {
		// Just add back old record
		if ( saveVar != null) classRec.addChild(saveVar); 
	}


	// re-insert virtual server list
	if (saveVS != null) {
		// Virtual servers are re-added in the order they were collected, after VARS, so their
		// relative order is kept.
		XmlNode[] nodes = getNodeArrayFromVector(saveVS);
		for (int i=0;i<nodes.length; i++) {
			classRec.addChild(nodes[i]);
		}
	}


	// Qos too 
        if ( type.equals("qos") && vitem.getName().equals("QOSPARAMS")) {
		classRec.addChild(vitem); 
	} else {
		// Just add back old record
		if ( saveQos != null ) classRec.addChild(saveQos); 
	}

    }


    /**
     *  Update VS Document Vars, modifies any existing settings.
     *
     *  @param   sRoot Server Root
     *  @param   classId VS class id
     *  @param   doc name of Document Root
     *  @param   instanceName  the instance folder
     */

    public static  XmlNode setDocroot (String sRoot, String classId, 
                                       String doc, String instanceName) throws Exception {

        ClassInfoBean cib = new ClassInfoBean();

        cib.init (sRoot, instanceName, classId);
        // The docroot set here overrides the value read by init. Only that field changes before
        // the node is rebuilt.
        cib.docRoot = doc;
        return populateAndReturn(cib, "docroot");
    }


    /**
     *  Remove the VS Vars of a class.
     * @param   sRoot Server Root
     * @param   classId VS class id
     * @param   instanceName  the instance folder
     */

    public static XmlNode unsetCgiVars (String sRoot, 
								String classId, 
								String instanceName) 
		throws Exception {

        ClassInfoBean cib = new ClassInfoBean();

        cib.init (sRoot, instanceName, classId);

        return populateAndReturn(cib, "uncgi");
    }



    /**
     *  Update VS CGI Vars, modifies any existing settings.
     * @param   sRoot Server Root
     * @param   classId VS class id
     * @param   instanceName  the instance folder
     */

    public static  XmlNode setCgiVars (String sRoot, String classId, 
                                       String user, String group, 
                                       String chroot, String nice, 
                                       String dir, 
				       String instanceName) 
		throws Exception {

        ClassInfoBean cib = new ClassInfoBean();

        cib.init (sRoot, instanceName, classId);
        cib.user = user;
        cib.group = group;
        cib.chroot = chroot;
        cib.nice = nice;
        cib.dir = dir;

        return populateAndReturn(cib, "cgi");
    }




    /**
     *  Update qos settings values.  Creates qos record if one
     *  does not exist.
     * @param   sRoot Server Root
     * @param   classId VS class id
     * @param   instanceName  the instance folder
     */
    public static  XmlNode setQosParams (String sRoot, 
					String classId, 
					String bps, 
					String bw, 
					String mc, 
					String cnx, 
				       	String instanceName ) throws Exception{

        ClassInfoBean cib = new ClassInfoBean();

        cib.init (sRoot, instanceName, classId);
        cib.bps = bps;
        cib.bw = bw;
        cib.maxconn = mc;
        cib.cnx = cnx;

        return populateAndReturn(cib, "qos");
    }


    /**
     *  Remove the qos settings of a class.
     *   @param sRoot Server Root
     *   @param classId VS class id
     *   @param instanceName  the instance folder
     */
    public static XmlNode unsetQosParams (String sRoot, 
					String classId, 
				       	String instanceName ) throws Exception{

        ClassInfoBean cib = new ClassInfoBean();

        cib.init (sRoot, instanceName, classId);

        return populateAndReturn(cib, "unqos");
    }



    /**
     *  This will redo the vs virtual server list.
     *  used by populateAndReturn to reinsert virtual servers
     *  into class.
     */
    public static XmlNode   SaveNodes (ClassInfoBean cib, 
                          XmlNode newCir, XmlNode root) {
	// Builds a fresh VSCLASS that copies id, objectfile and rootobject, then the first VARS and
	// all VS children of newCir. It removes newCir from root but does not attach the new node; the
	// caller must add it.
	XmlNode tmpNode = null; 

        // Create your node 
        XmlNode cluNode = new XmlNode(root,"VSCLASS", "", "", 0);
        cluNode.addChild ("id", newCir.getString("id",""), "", 0);
        cluNode.addChild ("objectfile", cib.object, "", 0);
        cluNode.addChild ("rootobject", cib.classroot, "", 0);

	// Only the first VARS is carried over. Any QOSPARAMS on newCir is dropped, and the caller adds
	// the new one.
	tmpNode = newCir.findConfig("VARS");
	// Now iterate through VS


	 Iterator vsit  = newCir.iterate("VS");

        // Vector of all the xml vs nodes.
        Vector vsxmlnodes = new Vector();


        // The VS nodes are collected before newCir is removed, so they can be moved onto the new
        // node afterwards.
        while (vsit.hasNext())  {
                        vsxmlnodes.add(vsit.next());

        }
        XmlNode[] nodeArray = getNodeArrayFromVector(vsxmlnodes);
        root.removeChild(newCir);


	if (tmpNode != null) {
		cluNode.addChild(tmpNode);
	}


	for (int i=0; i<nodeArray.length; i++) {
		cluNode.addChild (nodeArray[i]);
	}
	return cluNode;
    }


    /**
     *  This will perform the insertion of the vars and re
     *  redo the vs virtual server list.
     *  into class.
     *   @param cib A class info bean.
     *   @param action what action to perform
     */
    private static XmlNode populateAndReturn
                    (ClassInfoBean cib, String action) {

	XmlNode newRec = null;

        // The whole SERVER node is returned as the updated tree.
        XmlNode serverNode = cib.root.findConfig("SERVER");
        Iterator cit = serverNode.iterate("VSCLASS");



        while (cit.hasNext()) {
                XmlNode classRec = (XmlNode)cit.next();


	// Assume unique id
        	if ((classRec.getString("id",null).trim()).
                         equals(cib.className.trim())) {

	    		if (action.equals("docroot")) {
			        Iterator vit = classRec.iterate("VARS");
				newRec = new XmlNode(classRec,"VARS", "", "", 0);
				newRec.addChild ("docroot", cib.getDocroot(), "", 0);
				if (vit.hasNext()) {
					// Copies the other entries of the old VARS into newRec, skipping the keys
					// listed, so only docroot is overwritten.
					VSInfoBean.SaveNodes (
						(XmlNode)vit.next(), newRec, 
						new String [] {"docroot"});
				}
				AddChild (classRec,newRec,"vars");
	    		} else if (action.equals("cgi")) {


			        Iterator vit = classRec.iterate("VARS");
				newRec = new XmlNode(classRec,"VARS", "", "", 0);
				newRec.addChild ("user", cib.getUser(), "", 0);
				newRec.addChild ("group", cib.getGroup(), "", 0);
				newRec.addChild ("chroot", cib.getChroot(), "", 0);
				newRec.addChild ("dir", cib.getDir(), "", 0);
				newRec.addChild ("nice", cib.getNice(), "", 0);

				if (vit.hasNext()) {
					// Keeps the old VARS entries except the five CGI keys, which take the new
					// values even when they are "".
					VSInfoBean.SaveNodes (
						(XmlNode)vit.next(), newRec, 
						new String [] {
								"user",
								"group",
								"dir",
								"chroot",
							      	"nice"});
				}
				AddChild (classRec,newRec,"vars");


	    		} else if (action.equals("uncgi")) {

			        Iterator vit = classRec.iterate("VARS");
				// The newly built node is never attached. Only the first VARS is removed.
				newRec = new XmlNode(classRec,"VARS", "", "", 0);
				if (vit.hasNext()) {
					classRec.removeChild((XmlNode)vit.next());
				}

	    		} else if (action.equals("qos")) {
			        Iterator vit = classRec.iterate("QOSPARAMS");
				newRec = new XmlNode(classRec,"QOSPARAMS", "", "", 0);

        			// Bandwidth: an empty bps or bw "off" stores enforcebandwidth "off", plus
        			// maxbps when it is non-empty. Otherwise maxbps and the given bw are stored.
        			// For example, bps "100" with bw "on" gives maxbps 100 and enforcebandwidth
        			// on.
        			if ( (cib.getBps().equals("")) ||
                			(cib.getBw().equals("off"))) {
                			if (! cib.getBps().equals("")) {
						newRec.addChild 
					    	("maxbps", cib.getBps(), "", 0);
		
		                		
                			}
					newRec.addChild 
					("enforcebandwidth",  "off", "", 0 );
        			}  else {
						newRec.addChild 
					("maxbps",cib.getBps(),"",0);
					newRec.addChild 
					("enforcebandwidth",
					      	cib.getBw(),"",0);
                			
				}
        			// Connections follow the same rule, using maxconn and cnx with
        			// enforceconnections.
        			if ((cib.getMaxconn().equals("")) ||
                			(cib.getCnx().equals("off"))) {
                			if (! cib.getMaxconn().equals("")) {

							newRec.addChild 
						("maxconn", 
							cib.getMaxconn(),"",0);
                			} 

					newRec.addChild 
				("enforceconnections","off","",0);

        			} else {

					newRec.addChild 
				("maxconn", cib.getMaxconn(),"",0);
					newRec.addChild 
				("enforceconnections",
					      cib.getCnx(),"",0);
				}

				// Both branches rebuild the class through SaveNodes. The rebuilt node drops any
				// QOSPARAMS and takes newRec as its last child.
				XmlNode tmpVS  = null;
				if (vit.hasNext()) {
					classRec.removeChild((XmlNode)vit.next());
				//	Save all the vs stuff
					tmpVS = SaveNodes (cib, classRec,serverNode );
				} else {
					// No Quality of service.
					// by default it is off
					// Save all nodes to resync all vs lists
					tmpVS =  SaveNodes (cib, classRec,serverNode );
					
				}
				tmpVS.addChild (newRec);
				// The rebuilt class is added at the end of SERVER, so its position among the
				// VSCLASS records changes.
				serverNode.addChild(tmpVS);
	    		} else if (action.equals("unqos")) {
			        Iterator vit = classRec.iterate("QOSPARAMS");
				if (vit.hasNext()) {
					classRec.removeChild((XmlNode)vit.next());
				}
		}
            }
        }

	return serverNode;


    }

    /**
     * Every element must be an XmlNode, or the cast throws ClassCastException.
     */
    private static  XmlNode[] getNodeArrayFromVector (Vector v) {

        Object [] oarray = v.toArray();
        XmlNode nodeArray [] = new XmlNode[oarray.length];
        for (int i=0; i< oarray.length;i++) {
                nodeArray[i] = (XmlNode) oarray[i];

        }
        return nodeArray;
    }

}
