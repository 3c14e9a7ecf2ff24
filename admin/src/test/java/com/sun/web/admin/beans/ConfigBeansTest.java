/*
 * Tests the beans that read and edit one instance's server.xml: ACLs, the file cache, class
 * variables and QoS, and document roots. Each edit returns the SERVER node, which saveAndReadClass
 * writes to conf_bk/server.xml, touches, and reads back through AdminConfig. The helper also
 * checks that the class's two servers and their user database survive every save. Later steps in a
 * test build on what earlier saves left in the file.
 */
package com.sun.web.admin.beans;

import static org.junit.Assert.*;

import com.sun.web.admin.ServerRootCopy;
import com.sun.web.admin.util.XmlNode;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigBeansTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String root;
    /**
     * Every save in this class goes to this file, and the file is touched after each save before
     * anything reads it again.
     */
    private String serverXml;

    @Before
    public void setUp() throws Exception {
        root = ServerRootCopy.make(tmp.getRoot());
        serverXml = root + "/proxy-test/conf_bk/server.xml";
    }

    /** Saves the SERVER node as the admin pages do and returns the VSCLASS read back. */
    private XmlNode saveAndReadClass(XmlNode server) throws Exception {
        AdminConfig.writeXmlToFile(server, root, serverXml);
        ServerRootCopy.touch(serverXml);
        XmlNode back = AdminConfig.getInstance(root, "proxy-test").findConfig("SERVER");
        // The node read back must be a different object, so the checks below see what was written
        // to disk and not the edited node itself.
        assertNotSame(server, back);
        XmlNode vsclass = back.findConfig("VSCLASS");
        Iterator it = vsclass.iterate("VS");
        // vs1 must still come before vs2 after the save.
        assertEquals("vs1", ((XmlNode) it.next()).getString("id", null));
        assertEquals("vs2", ((XmlNode) it.next()).getString("id", null));
        assertNotNull(vsclass.findConfig("VS").findConfig("USERDB"));
        return vsclass;
    }

    @Test
    public void aclBeanListsTheAclsOfTheClassesServers() throws Exception {
        AclBean acl = new AclBean();
        acl.init(root, "proxy-test", "vsclass1");
        assertArrayEquals(new String[] {"acl1"}, acl.getAllAclIds());
        assertArrayEquals(new String[] {"generated.proxy-test.acl"}, acl.getAllAclFiles());
        assertArrayEquals(new String[] {"generated.proxy-test.acl"}, acl.getVSAclFiles("vs1"));
        // vs2 has no ACL files, so the result is an empty array rather than null.
        assertEquals(0, acl.getVSAclFiles("vs2").length);
        assertArrayEquals(new String[] {"vs1", "vs2"}, acl.getVSList());
        // These getters return arrays parallel to getVSList. vs2 has no ACL or user database of
        // its own, so its slot holds "".
        assertArrayEquals(new String[] {"acl1", ""}, acl.getVSAclId());
        assertArrayEquals(new String[] {"default", ""}, acl.getUserdb_id());
        assertArrayEquals(new String[] {"o=example", ""}, acl.getUserdb_basedn());
        assertArrayEquals(new String[] {"certmap1", ""}, acl.getUserdb_certmap());
        assertArrayEquals(new String[] {"default", ""}, acl.getUserdb_database());
        // The static lookup finds the servers that use acl1.
        assertArrayEquals(new String[] {"vs1"}, AclBean.getAllVSUsingAcl("acl1"));
        // The calls after the static lookup still return the same lists, so that lookup leaves
        // this bean's data unchanged.
        assertArrayEquals(new String[] {"vs1", "vs2"}, acl.getVSList());
        assertArrayEquals(new String[] {"generated.proxy-test.acl"}, acl.getVSAclFiles("vs1"));
    }

    @Test
    public void fileCacheParamsAreSetAndSaved() throws Exception {
        FileCacheBean fc = new FileCacheBean();
        assertEquals(0, fc.init(root, "proxy-test"));
        assertEquals("true", fc.isFileCacheEnabled());
        assertEquals("1024", fc.getMaxFiles());
        // Worked example: the null, "on", null flags come back below as false, true, false. The
        // numbers are stored as given, and the final "" leaves the temp dir at its earlier value.
        fc.setFileCacheParams(null, "on", null, "16", "60", "2048", "1", "2", "3", "4", "");
        fc.saveXMLConfiguration();
        ServerRootCopy.touch(serverXml);

        fc = new FileCacheBean();
        fc.init(root, "proxy-test");
        assertEquals("false", fc.isFileCacheEnabled());
        assertEquals("true", fc.isTransmitFileEnabled());
        assertEquals("false", fc.isCacheFileContentEnabled());
        assertEquals("16", fc.getHashInitSize());
        assertEquals("60", fc.getMaxAge());
        assertEquals("2048", fc.getMaxFiles());
        assertEquals("1", fc.getMediumFileSizeLimit());
        assertEquals("2", fc.getSmallFileSizeLimit());
        assertEquals("3", fc.getMediumFileSpace());
        assertEquals("4", fc.getSmallFileSpace());
        // The temp dir was not changed by the "" passed above.
        assertEquals("/tmp/proxy-test-cache", fc.getTempDir());
    }

    @Test
    public void fileCacheInitFailsWithoutFileCache() throws Exception {
        String xml = new String(Files.readAllBytes(new File(serverXml).toPath()), "UTF-8");
        File conf = new File(root, "proxy-nocache/conf_bk");
        conf.mkdirs();
        Files.write(new File(conf, "server.xml").toPath(),
                    xml.replaceFirst("<FILECACHE[^>]*>", "").getBytes("UTF-8"));
        assertEquals(-1, new FileCacheBean().init(root, "proxy-nocache"));
    }

    @Test
    public void classVarsAreSetAndRemoved() throws Exception {
        ClassInfoBean cib = new ClassInfoBean();
        cib.init(root, "proxy-test", "vsclass1");
        assertEquals("obj.conf", cib.getObject());
        // getRoot returns the class's root value, not its docroot.
        assertEquals("default", cib.getRoot());
        assertEquals("/srv/proxy/docs", cib.getDocroot());

        XmlNode vars = saveAndReadClass(
            ClassInfoBean.setDocroot(root, "vsclass1", "/new/docs", "proxy-test")).findConfig("VARS");
        assertEquals("/new/docs", vars.getString("docroot", null));
        assertEquals("nobody", vars.getString("user", null));

        vars = saveAndReadClass(ClassInfoBean.setCgiVars(root, "vsclass1", "www", "staff",
            "/jail", "5", "/cgi", "proxy-test")).findConfig("VARS");
        // The docroot set by the earlier save survives the CGI update.
        assertEquals("/new/docs", vars.getString("docroot", null));
        assertEquals("www", vars.getString("user", null));
        assertEquals("staff", vars.getString("group", null));
        assertEquals("/jail", vars.getString("chroot", null));
        assertEquals("5", vars.getString("nice", null));
        assertEquals("/cgi", vars.getString("dir", null));

        // unsetCgiVars removes the whole VARS element, docroot included.
        assertNull(saveAndReadClass(ClassInfoBean.unsetCgiVars(root, "vsclass1", "proxy-test"))
                   .findConfig("VARS"));
    }

    @Test
    public void classQosIsEnforcedOrOffAndRemoved() throws Exception {
        // An empty limit removes its attribute and forces its enforce flag to off, even though
        // "on" was passed. Here maxconn is "", so enforceconnections is saved as off while maxbps
        // 100 keeps enforcebandwidth on.
        XmlNode qos = saveAndReadClass(ClassInfoBean.setQosParams(root, "vsclass1", "100", "on",
            "", "on", "proxy-test")).findConfig("QOSPARAMS");
        assertEquals("100", qos.getString("maxbps", null));
        assertEquals("on", qos.getString("enforcebandwidth", null));
        assertNull(qos.getString("maxconn", null));
        assertEquals("off", qos.getString("enforceconnections", null));

        XmlNode vsclass = saveAndReadClass(ClassInfoBean.setQosParams(root, "vsclass1", "",
            "on", "10", "off", "proxy-test"));
        // Setting QoS leaves the class's other attributes and its VARS in place.
        assertEquals("obj.conf", vsclass.getString("objectfile", null));
        assertNotNull(vsclass.findConfig("VARS"));
        qos = vsclass.findConfig("QOSPARAMS");
        assertNull(qos.getString("maxbps", null));
        assertEquals("off", qos.getString("enforcebandwidth", null));
        assertEquals("10", qos.getString("maxconn", null));
        assertEquals("off", qos.getString("enforceconnections", null));

        assertNull(saveAndReadClass(ClassInfoBean.unsetQosParams(root, "vsclass1", "proxy-test"))
                   .findConfig("QOSPARAMS"));
    }

    @Test
    public void docRootBeanEvaluatesTheServersDocroots() throws Exception {
        DocRootBean d = new DocRootBean();
        d.init(root, "proxy-test", "vsclass1");
        assertArrayEquals(new String[] {"vs1", "vs2"}, d.getVsIds());
        assertEquals("/srv/vs1/docs", d.getFileName("vs1"));
        // $docroot is replaced with vs1's own docroot variable.
        assertEquals("/srv/vs1/docs", d.evaluateDocroot("vs1", "vsclass1", "$docroot"));
        // A variable that is not defined stays in the string as written.
        assertEquals("/pub/$nosuch", d.evaluateDocroot("vs2", "vsclass1", "/pub/$nosuch"));
    }

    @Test
    public void docRootOfAServerWithoutItsOwnIsTheClasses() throws Exception {
        DocRootBean d = new DocRootBean();
        d.init(root, "proxy-test", "vsclass1");
        // vs2 has no docroot of its own, so it gets the class docroot /srv/proxy/docs seen in
        // classVarsAreSetAndRemoved.
        assertEquals("/srv/proxy/docs", d.getFileName("vs2"));
    }
}
