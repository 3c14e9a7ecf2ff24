/*
 * Loads the access-control settings of one virtual-server class from the parsed server
 * configuration and exposes them as string arrays. init walks each VS under the VSCLASS whose id
 * matches. It stores one row per USERDB child, or one blank row if there is none, in parallel
 * vectors, and copies the ACLFILE id/file pairs into two arrays. getVSAclFiles and getFile turn a
 * VS's aclids into file paths through those arrays. init must run first, including before the
 * static getAllVSUsingAcl.
 */
package com.sun.web.admin.beans;

import com.sun.web.admin.util.XmlNode;

import java.util.Arrays;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class AclBean
{
    /**
     * Static, so every instance and getAllVSUsingAcl share the root stored by the most recent init
     * call of any instance.
     */
    private static XmlNode root = null;
    private String[] vslist  = null; 
    private String[] vsAclList  = null; 
    private String[] vsAclId = null; 
    private String[] vsAclBasedn = null; 
    private String[] vsAclCert = null; 
    private String[] vsAclDatabase = null; 
    /**
     * aclFiles[i] is the file for aclIds[i]; both stay null when the configuration has no ACLFILE.
     */
    private String[] aclFiles = null;           /* Files associated to Ids*/
    private String[] aclIds = null;             /* Ids */
    private int aclcount = 0;
    /**
     * These six vectors are parallel rows: entry i of each describes the same VS/USERDB pair, so
     * they must always grow together.
     */
    private Vector vec_vslist = new Vector();
    private Vector vec_aclid = new Vector();    /* Corresponding to each vslist */
    private Vector vec_dbid = new Vector();
    private Vector vec_dbdatabase = new Vector();
    private Vector vec_dbbasedn = new Vector();
    private Vector vec_dbcertmap = new Vector();
    private String vsClassName = null;

    public AclBean() 
    {
    }

    /**
     * The vectors are never cleared, so calling init twice on one instance appends a second copy
     * of every row.
     */
    public void init(String serverRoot, String serverName, String vsName) throws Exception {
        root = AdminConfig.getInstance(serverRoot, serverName);
        vsClassName = vsName;
        XmlNode serverNode = root.findConfig("SERVER");
        Iterator it = null;
		int virtualCount = 0;
        int index = 0;
        it = serverNode.iterate("VSCLASS");
        Iterator vit = null;
        
        while (it.hasNext()) {
			XmlNode vsClass = (XmlNode) it.next();
			if ((vsClass.getString("id", "null")).equals(vsName)) {
				vslist = new String[virtualCount];
				vsAclList = new String[virtualCount];
				
				vsAclBasedn = new String[virtualCount];
				vsAclId = new String[virtualCount];
				vsAclCert = new String[virtualCount];
				vsAclDatabase = new String[virtualCount];
				int vc = 0;
				vit = vsClass.iterate("VS");
				while (vit.hasNext()) {
					boolean userdbFound = false;
					XmlNode vss = (XmlNode)vit.next();
					Iterator uit = vss.iterate();
					// A VS with two USERDB children yields two rows that repeat its id and aclids.
					while (uit.hasNext()) {
						XmlNode udb = (XmlNode) uit.next();
						if (udb.getName().equals("USERDB")) {
							vec_dbid.add(udb.getString("id", ""));
							vec_dbdatabase.add(udb.getString("database", ""));
							vec_dbbasedn.add(udb.getString("basedn", ""));
							vec_dbcertmap.add(udb.getString("certmaps", ""));
							vec_vslist.add(vss.getString("id", "null"));
							vec_aclid.add(vss.getString("aclids", ""));
							userdbFound = true;
						}
					}
					// Adds a blank database row for a VS without USERDB so the vectors stay
					// aligned with vec_vslist.
					if (!userdbFound) {
						vec_vslist.add(vss.getString("id", "null"));
						vec_aclid.add(vss.getString("aclids", ""));
						vec_dbid.add("");
						vec_dbdatabase.add("");
						vec_dbbasedn.add("");
						vec_dbcertmap.add("");
					}
				}
			}
		}
      	// The first pass only counts ACLFILE nodes so the arrays can be sized exactly; the second
      	// pass fills them in document order.
      	it = serverNode.iterate("ACLFILE");
        int count=0;
        while (it.hasNext()) {
            XmlNode node = (XmlNode) it.next();
			count =count +1 ;
        }
        aclcount = count;
        if (aclcount != 0) {
            aclFiles = new String[count];
            aclIds = new String[count];
            index = 0;
            it = serverNode.iterate("ACLFILE");
            while (it.hasNext()) {
                XmlNode node = (XmlNode) it.next();
			    String aclid = node.getString("id", "null");
                aclIds[index] = aclid;
                aclFiles[index++] = node.getString("file", "null");
            }
	    }
	}

	public String[] getAllAclFiles() {
		return aclFiles;
	}

	public String[] getVSAclFiles(String vsName) {
		// indexOf returns the first matching row, so a VS with several USERDB rows uses the aclids
		// of its first row.
		int i=vec_vslist.indexOf(vsName);
		// An unknown vsName leaves this empty array, not null, as the result.
		String[] aclfiles = new String[0];
		
		if (i != -1) {
			try {
				String aclString = (String)vec_aclid.get(i);
				// The tokenizer splits on whitespace; for example aclids "a b" with a→x.acl and
				// b→w.acl resolves to {"x.acl","w.acl"}, which is sorted to {"w.acl","x.acl"}. An
				// unknown id contributes "".
				StringTokenizer tok = new StringTokenizer(aclString);
				aclfiles = new String[tok.countTokens()];
				i=0;
				while (tok.hasMoreTokens()) {
					String acl = tok.nextToken();
					aclfiles[i++] = getFile(acl);
				}
			} catch (ArrayIndexOutOfBoundsException ex) {
			}
		}
		Arrays.sort(aclfiles);
		return aclfiles;
	}
    public String[] getAllAclIds() {
        return aclIds;
    }
    public int getCount() {
        return aclcount;
    }
    public String[] getVSAclId() {
        String[]   rets = getStringArrayFromVector(vec_aclid);
        return (rets);
    }
    public String[] getUserdb_id() {
        String[]   rets = getStringArrayFromVector(vec_dbid);
        return (rets);
    }
    public String[] getUserdb_basedn() {
        String[]   rets = getStringArrayFromVector(vec_dbbasedn);
        return (rets);
    }
    public String[] getUserdb_certmap() {
        String[]   rets = getStringArrayFromVector(vec_dbcertmap);
        return (rets);
    }
    public String[] getUserdb_database() {
        String[]   rets = getStringArrayFromVector(vec_dbdatabase);
        return (rets);
    }

    public String[] getVSList() {
        String[]   rets = getStringArrayFromVector(vec_vslist);
        return (rets);
    }

    /**
     * Linear search that returns the first matching file, or "" when the id is absent or there are
     * no ACLFILE entries.
     */
    public  String getFile(String aclId) {
        String path = "";
        for(int i=0; i< aclcount; i++) {
            if( (aclIds[i]).equals(aclId) ){
                path = aclFiles[i];
                break;
            }
        }
        return path;
    }

    /**
     * Unlike init, scans every VSCLASS. Matching compares exactly against the trimmed aclids split
     * on runs of whitespace, so "acl1  acl2" matches "acl2" but not "acl".
     */
    public static String[] getAllVSUsingAcl(String aclId){
        XmlNode serverNode = root.findConfig("SERVER");
        Iterator it = serverNode.iterate("VSCLASS");
        XmlNode vs = null;
		Vector vslist = new Vector();
        
        while (it.hasNext()) {
            XmlNode vsClass = (XmlNode) it.next();
            Iterator jt = vsClass.iterate("VS");
            while (jt.hasNext()) {
                vs = (XmlNode)jt.next();
                String name = ((vs.getString("id", "null")).trim());
                String aclids = vs.getString("aclids", "null");
                if (aclids != null) {
                    if (Arrays.asList(aclids.trim().split("\\s+")).contains(aclId)) {
                        vslist.add(name);
                    }
                }
            }
        }
        return getStringArrayFromVector(vslist);
    }

    /**
     * Copies the vector into a new String array in index order; an empty vector gives a
     * zero-length array.
     */
    private static String[] getStringArrayFromVector(Vector vec) {
        Object[] objs = vec.toArray();
        String[] temp = new String[objs.length];
        for(int i=0; i<objs.length; i++) {
            temp[i] = (String)objs[i];
        }
        return temp;
    }
}
