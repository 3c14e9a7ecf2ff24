/*
 * Checks AdminConfig and GetHostInstance against a fresh copy of a server root, made in a
 * temporary folder before each test. Edits go into the conf_bk folder of instance proxy-test. The
 * tests expect getInstance to cache a tree until the file's modification time changes, to validate
 * server.xml, and to write trees that read back the same. Because each test has its own copy, no
 * edit leaks into another test.
 */
package com.sun.web.admin.beans;

import static org.junit.Assert.*;

import com.sun.web.admin.ServerRootCopy;
import com.sun.web.admin.util.XmlIdValidator;
import com.sun.web.admin.util.XmlNode;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdminConfigTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String root;
    private File conf;

    @Before
    public void setUp() throws Exception {
        root = ServerRootCopy.make(tmp.getRoot());
        conf = new File(root, "proxy-test/conf_bk");
    }

    private static String text(XmlNode node) {
        StringWriter sw = new StringWriter();
        node.writexml(new PrintWriter(sw), 0);
        return sw.toString();
    }

    private void write(String name, String content) throws Exception {
        File f = new File(conf, name);
        // The new time is at least 5000 ms past both the old time and now, so it differs from the
        // cached one even when timestamps are coarse.
        long before = f.lastModified();
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        f.setLastModified(Math.max(before, System.currentTimeMillis()) + 5000);
    }

    @Test
    public void serverXmlIsCachedUntilItChanges() throws Exception {
        XmlNode first = AdminConfig.getInstance(root, "proxy-test");
        assertEquals("ls1", first.findConfig("SERVER").findConfig("LS").getString("id", null));
        // With nothing changed on disk, the same tree object must come back rather than a new
        // parse.
        assertSame(first, AdminConfig.getInstance(root, "proxy-test"));

        String xml = new String(Files.readAllBytes(new File(conf, "server.xml").toPath()), "UTF-8");
        write("server.xml", xml.replace("id=\"ls1\"", "id=\"ls2\""));
        XmlNode second = AdminConfig.getInstance(root, "proxy-test");
        assertNotSame(first, second);
        assertEquals("ls2", second.findConfig("SERVER").findConfig("LS").getString("id", null));
    }

    @Test
    public void invalidServerXmlFailsWithTheParsersMessage() throws Exception {
        String xml = new String(Files.readAllBytes(new File(conf, "server.xml").toPath()), "UTF-8");
        // Puts an element the DTD does not declare before the first MIME, so reading server.xml
        // must fail and name it.
        write("server.xml", xml.replace("<MIME ", "<NOSUCH/><MIME "));
        try {
            AdminConfig.getInstance(root, "proxy-test");
            fail("an undeclared element was accepted");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("NOSUCH"));
        }
    }

    @Test
    public void otherFilesAreReadUnvalidatedOrAgainstAGivenDtd() throws Exception {
        write("plain.xml", "<?xml version=\"1.0\"?>\n<MIME id=\"m2\" file=\"f\"/>\n");
        // This overload takes the file name before the instance. The five argument overload below
        // takes the instance, the file, the DTD and the expected top element.
        XmlNode plain = AdminConfig.getInstance(root, "plain.xml", "proxy-test", false);
        assertEquals("m2", plain.findConfig("MIME").getString("id", null));
        assertNotNull(AdminConfig.getInstance(root, "cluster.xml", "proxy-admserv", false)
                      .findConfig("CLUSTER"));

        String dtd = root + "/bin/proxy/dtds/sun-web-proxy-server_4_0.dtd";
        assertEquals("m2", AdminConfig.getInstance(root, "proxy-test", "plain.xml", dtd, "MIME")
                     .findConfig("MIME").getString("id", null));
        // The top element is MIME while SERVER is demanded, so validation must fail with a message
        // naming SERVER.
        write("wrong.xml", "<MIME id=\"m3\"/>");
        try {
            AdminConfig.getInstance(root, "proxy-test", "wrong.xml", dtd, "SERVER");
            fail("a MIME document passed as SERVER");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("SERVER"));
        }
    }

    @Test
    public void writtenTreeReadsBackEqualAndValid() throws Exception {
        XmlNode server = AdminConfig.getInstance(root, "proxy-test").findConfig("SERVER");
        // Quotes, an ampersand and angle brackets force writexml to escape the value, and the
        // reread must give the same text.
        server.findConfig("MIME").setAttribute("file", "a \"quoted\" & <odd> name");
        File file = new File(conf, "server.xml");
        AdminConfig.writeXmlToFile(server, root, file.getPath());
        // Moving the time ahead makes getInstance parse the written file instead of returning the
        // cached tree.
        file.setLastModified(System.currentTimeMillis() + 5000);

        XmlNode back = AdminConfig.getInstance(root, "proxy-test").findConfig("SERVER");
        assertNotSame(server, back);
        assertEquals(text(server), text(back));
    }

    @Test
    public void messagesComeFromTheBundleAndTheServerRoot() throws Exception {
        assertEquals("A listen socket needs a port.", AdminConfig.getProp("ErrorCreateLS2"));
        assertEquals("A listen socket needs a port.", AdminConfig.getProp("ErrorCreateLS2", "x"));
        assertEquals("A listen socket needs a server name.",
                     AdminConfig.getMessage(root + "/", "ErrorCreateLS3"));
        // getMessage is expected to append its argument after a space, and to return the argument
        // alone for an unknown key.
        assertEquals("A listen socket needs a server name. ls9",
                     AdminConfig.getMessage(root + "/", "ErrorCreateLS3", "ls9"));
        assertEquals("ls9", AdminConfig.getMessage(root + "/", "NoSuchKey", "ls9"));
    }

    @Test
    public void filesOfTheInstance() throws Exception {
        assertEquals("$docroot", AdminConfig.getDocroot(root, "vsclass1", "proxy-test"));

        String copy = root + "/proxy-test/conf_bk/obj2.conf";
        AdminConfig.createObjectFile(root + "/proxy-test/conf_bk/obj.conf", copy);
        assertArrayEquals(Files.readAllBytes(new File(conf, "obj.conf").toPath()),
                          Files.readAllBytes(new File(copy).toPath()));

        AdminConfig.createFile(root + "/new/dir/file.txt");
        assertTrue(new File(root, "new/dir/file.txt").isFile());

        assertEquals(new File(conf, "server.xml").lastModified(),
                     AdminConfig.getXmlLastModified(root, "server.xml", "proxy-test"));
    }

    @Test
    public void idValidatorKnowsTheTakenIds() throws Exception {
        XmlIdValidator v = AdminConfig.getIdValidator(root, "proxy-test");
        assertFalse(v.isUnique("ls1"));
        assertFalse(v.isUnique("mime1"));
        assertFalse(v.isUnique("acl1"));
        // vs1 is free in the copied server.xml. Taken LS ids are reported as ListenSocket, while
        // MIME and ACLFILE ids keep their element names.
        assertTrue(v.isUnique("vs1"));
        assertEquals("ListenSocket", v.getElementNameForId("ls1"));
        assertEquals("MIME", v.getElementNameForId("mime1"));
        assertEquals("ACLFILE", v.getElementNameForId("acl1"));
    }

    @Test
    public void hostInstancesAreTheProxyFoldersButTheAdminServer() throws Exception {
        new File(root, "proxy-second").mkdir();
        // The copy also holds proxy-admserv, read above for cluster.xml, so a count of two shows
        // the listing leaves it out.
        assertEquals(2, GetHostInstance.list(root).size());
        assertTrue(GetHostInstance.list(root).contains("proxy-test"));
        assertTrue(GetHostInstance.list(root).contains("proxy-second"));
    }
}
