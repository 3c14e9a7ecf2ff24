/*
 * Resolves virtual-server document roots from the server configuration for the admin pages. init
 * loads the config and the class docroot through AdminConfig. When that docroot starts with "$",
 * init records each virtual server of the named class with its own docroot in docRootFiles and its
 * id in vsIds. evaluateDocroot expands "$" variables in a docroot path segment by segment through
 * findInXml, which looks a name up on the virtual server first and then on its class. The instance
 * form of evaluateDocroot reads root, so init must run before it.
 */
package com.sun.web.admin.beans;

import com.sun.web.admin.util.XmlNode;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class DocRootBean {
    private XmlNode root = null;
    private String[] vsIds;
    private String className;
    private String docRoot;
    /**
     * Maps a virtual-server id to its docroot as written in the config, without expansion.
     */
    private Hashtable docRootFiles = new Hashtable();
    private int nomacros = 0;
    private int yesmacros = 0;
    
    public void init(String installRoot, String instance, String className)
    throws Exception {
        root = AdminConfig.getInstance(installRoot, instance);
        docRoot = AdminConfig.getDocroot(installRoot, className, instance);
        Vector vsIdVec = new Vector();
        // A docroot not starting with "$" skips the scan, leaving className and vsIds null and
        // docRootFiles empty.
        if ((docRoot.startsWith("$"))) {
            Iterator vsClassIter = root.findConfig("SERVER").iterate("VSCLASS");
            while (vsClassIter.hasNext()) {
                XmlNode vsClassNode = (XmlNode) vsClassIter.next();
                // Only a class whose trimmed id equals the trimmed className is read; its docroot
                // property, if present, replaces the value from AdminConfig.
                if (className.trim().equals(vsClassNode.getString("id", "null").trim())) {
                    this.className = className;
                    Iterator propIter = vsClassNode.iterate("PROPERTY");
                    while (propIter.hasNext()) {
                        XmlNode propNode = (XmlNode) propIter.next();
                        if (propNode.getString("name", "").trim().equals("docroot"))
                            docRoot = propNode.getString("value", "");
                    }
                    String classDocRoot = docRoot;
                    Iterator vsIter = vsClassNode.iterate("VS");
                    while (vsIter.hasNext()) {
                        XmlNode vsNode = (XmlNode) vsIter.next();
                        String id = vsNode.getString("id", "null");
                        vsIdVec.add(id);
                        docRoot = classDocRoot;
                        propIter = vsNode.iterate("PROPERTY");
                        while (propIter.hasNext()) {
                            XmlNode propNode = (XmlNode) propIter.next();
                            if (propNode.getString("name", "").trim().equals("docroot"))
                                docRoot = propNode.getString("value", "");
                        }
                        // Each server starts from its class's docroot, which its own docroot
                        // property overrides.
                        docRootFiles.put(id, docRoot);
                    }                    
                }
                // vsIds is rebuilt after every class visited, so it ends up holding the ids
                // gathered from the matching class, or an empty array if no class matched.
                Object[] arr = vsIdVec.toArray();
                vsIds = new String[arr.length];
                for (int l = 0; l < arr.length; l++)
                    vsIds[l] = arr[l].toString();
            }
        }
    }
    
    /**
     * Within a class whose id matches, the search order is the matching server's PROPERTY named
     * toFind, then that server's attribute of that name, then the class PROPERTY, then the class
     * attribute. The first value other than the string "null" wins, and "" means nothing was
     * found. Property names are trimmed before comparison, but toFind is used as given.
     */
    public static String findInXml(String toFind, String vsId, String vsClassId, XmlNode root) {
        Iterator vsClassIter = root.iterate("VSCLASS");
        while (vsClassIter.hasNext()) {
            XmlNode vsClassNode = (XmlNode) vsClassIter.next();
            if (vsClassId.trim().equals(vsClassNode.getString("id", "null").trim())) {
                Iterator vsIter = vsClassNode.iterate("VS");
                while (vsIter.hasNext()) {
                    XmlNode vsNode = (XmlNode) vsIter.next();
                    if (vsId.trim().equals(vsNode.getString("id", "null").trim())) {
                        Iterator propIter = vsNode.iterate("PROPERTY");
                        while (propIter.hasNext()) {
                            XmlNode propNode = (XmlNode) propIter.next();
                            String nm = propNode.getString("name", "");
                            String val = "";
                            if (nm.trim().equals(toFind)) {
                                val = propNode.getString("value", "null");
                                // A value literally equal to "null" counts as absent, because
                                // "null" is also the default for a missing attribute.
                                if (!val.equals("null")) {
                                    return val;
                                }
                            }
                        }
                        String value = vsNode.getString(toFind, "null");
                        if (!value.equals("null")) {
                            return value;
                        }
                    }
                }
                // The class-level lookup runs only after every server of the class has been
                // scanned, so a setting on the matching server takes precedence.
                Iterator propIter = vsClassNode.iterate("PROPERTY");
                while (propIter.hasNext()) {
                    XmlNode propNode = (XmlNode) propIter.next();
                    String nm = propNode.getString("name", "null");
                    String val = "";
                    if (nm.trim().equals(toFind)) {
                        val = propNode.getString("value", "null");
                        if (!val.equals("null")) {
                            return val;
                        }
                    }
                }
                
                String value = vsClassNode.getString(toFind, "null");
                if (!value.equals("null")) {
                    return value;
                }
            }
        }
        return "";
    }
    
    public String evaluateDocroot(String vsId, String vsClassId, String docroot) {
        // Needs init to have set root; the lookup is done within its SERVER element.
        return evaluateDocroot(vsId, vsClassId, docroot, root.findConfig("SERVER"));
    }
    
    public static String evaluateDocroot(String vsId, String vsClassId, String docroot, XmlNode root) {
        String ret = "";
        // Trace for "/$base/docs" where the server has property base=www: ret starts as "/", and
        // segment "$base" resolves to "www", giving "/www/". Segment "docs" finds nothing and is
        // kept, giving "/www/docs/", and the final slash is cut to leave "/www/docs".
        StringTokenizer docRootTok = new StringTokenizer(docroot, "/");
        String tmp = null;
        if (docroot.indexOf("/") == 0)
            ret = "/";
        while (docRootTok.hasMoreTokens()) {
            tmp = docRootTok.nextToken();
            StringTokenizer dollarTok = new StringTokenizer(tmp, "$");
            while (dollarTok.hasMoreTokens()) {
                String part = dollarTok.nextToken();
                // Plain segments are looked up too, so a segment spelled like a property name is
                // replaced by that property's value.
                String found = findInXml(part, vsId, vsClassId, root);
                // An unresolved part is copied bare only when it is the whole segment; otherwise
                // it is written back with a "$" prefix.
                if (found.equals("")) {
                    if (part.equals(tmp))
                        found = part;
                    else
                        found = "$" + part;
                }
                // Clearing tmp keeps the segment from being appended a second time after the loop,
                // and it makes later parts of the same segment fail the bare-copy test.
                tmp = "";
                ret = ret + found;
            }
            ret = ret + tmp + "/";
        }
        // Cuts the trailing slash. A docroot of "/" gives "", and an empty docroot leaves ret
        // empty, so substring(0, -1) throws StringIndexOutOfBoundsException.
        return ret.substring(0, ret.length() - 1);
    }
    
    /**
     * StringTokenizer skips empty segments, so "/a//b" gives {"a", "b"}.
     */
    private String[] tokenizeArr(String topass) {
        StringTokenizer stkn = new StringTokenizer(topass, "/");
        String retstr[] = new String[stkn.countTokens()];
        int ind = 0;
        while (stkn.hasMoreTokens()) {
            retstr[ind++] = stkn.nextToken();
        }
        return retstr;
        
    }
    
    public String getClassName() {
        return className;
    }
    
    public String[] getVsIds() {
        return vsIds;
    }
    
    /**
     * Returns "" for an id that init did not record.
     */
    public String getFileName(String var) {
        if (docRootFiles.get(var) == null)
            return "";
        return docRootFiles.get(var).toString();
    }
    
    private String[] getStringArrayFromVector(Vector vec) {
        Object[] tmp = vec.toArray();
        String strVec[] = new String[tmp.length];
        for (int i = 0; i < tmp.length; i++) {
            strVec[i] = (String) tmp[i];
        }
        return strVec;
    }
}
