/*
 * Tests ClusterInfoBean against a fresh copy of the sample server root, with the bean initialised
 * as the master on port 8888 before each test. The tests check the slave list read from that root,
 * the config files listed for sending to slaves, the copying of conf files with a slave's
 * variables put in, the local host name, and the alert-and-redirect script written on error. Every
 * script the bean writes is collected in the shared buffer sw.
 */
package com.sun.web.admin.beans;

import static org.junit.Assert.*;

import com.sun.web.admin.ServerRootCopy;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClusterInfoBeanTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String root;
    /**
     * Collects everything the bean writes, both from init in setUp and from returnError.
     */
    private StringWriter sw = new StringWriter();
    private ClusterInfoBean cluster = new ClusterInfoBean();

    @Before
    public void setUp() throws Exception {
        root = ServerRootCopy.make(tmp.newFolder());
        // init returns 0 here because host, port and instance match this root's master, and each
        // test relies on the slave data it reads.
        assertEquals(0, cluster.init(root, "master.example.test", 8888, "proxy-admserv",
                                     new PrintWriter(sw, true)));
    }

    @Test
    public void initReadsTheSlavesOfTheMaster() throws Exception {
        // The slaves come back in this order, so the whole array is compared unsorted.
        assertArrayEquals(new String[] {"slave1.example.test", "slave2.example.test"},
                          cluster.getServers());
        String[] ids = cluster.getSlaveIds();
        // The order of the slave ids is not fixed, so they are sorted before comparing.
        Arrays.sort(ids);
        assertArrayEquals(new String[] {"1", "2"}, ids);
        assertEquals("slave2.example.test", cluster.getServerName("2"));
        assertEquals("8890", cluster.getPort("slave2.example.test"));
        assertEquals("https", cluster.getProtocol("slave2.example.test"));
        assertArrayEquals(new String[] {"proxy-test"}, cluster.getInstance("slave1.example.test"));
        assertArrayEquals(new String[] {"proxy-test"}, cluster.getHostInstance());
        // A second bean on the same root with port 9999 and no writer gets -1 from init.
        assertEquals(-1, new ClusterInfoBean().init(root, "master.example.test", 9999,
                                                    "proxy-admserv", null));
    }

    @Test
    public void contentSkipsFoldersFiltersAndDtds() throws Exception {
        File config = new File(root, "proxy-admserv/config");
        new File(config, "sub").mkdir();
        new File(config, "a.clfilter").createNewFile();
        new File(config, "x.dtd").createNewFile();
        new File(config, "obj.conf").createNewFile();
        // Of the four new entries only obj.conf is listed: the folder sub and the .clfilter and
        // .dtd files are dropped. cluster.xml comes from the copied root.
        String[] files = cluster.getContent(root, "proxy-admserv");
        Arrays.sort(files);
        assertArrayEquals(new String[] {"cluster.xml", "obj.conf"}, files);
    }

    @Test
    public void copyPutsInTheSlavesVars() throws Exception {
        String src = root + "/proxy-test/conf_bk";
        File one = tmp.newFolder();
        File two = tmp.newFolder();
        // Only slave1 has a docroot variable to put in, so only its obj.conf changes. magnus.conf
        // is copied unchanged alongside it.
        cluster.copy(src, one.getPath(), new String[] {"obj.conf", "magnus.conf"},
                     "slave1.example.test");
        cluster.copy(src, two.getPath(), new String[] {"obj.conf"}, "slave2.example.test");
        String obj = new String(Files.readAllBytes(new File(one, "obj.conf").toPath()), "UTF-8");
        assertTrue(obj, obj.contains("root=\"/srv/slave1/docs\""));
        assertArrayEquals(Files.readAllBytes(new File(src, "magnus.conf").toPath()),
                          Files.readAllBytes(new File(one, "magnus.conf").toPath()));
        // For slave2, obj.conf matches the source byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(src, "obj.conf").toPath()),
                          Files.readAllBytes(new File(two, "obj.conf").toPath()));
    }

    @Test
    public void hostNameAndErrorScript() throws Exception {
        // Runs /bin/hostname, so this test needs a Unix host. The bean's answer must equal that
        // name, which means the fallback is not used when the host has a name.
        Process p = Runtime.getRuntime().exec("/bin/hostname");
        assertEquals(new String(p.getInputStream().readAllBytes()).trim(),
                     cluster.getHostName("fallback"));
        cluster.returnError("No master", "cluster.jsp", new PrintWriter(sw, true));
        assertTrue(sw.toString().contains("alert('No master');"));
        assertTrue(sw.toString().contains("top.frames[1].location='cluster.jsp'"));
        // The two-argument form also ends up in sw, the buffer behind both earlier writers.
        cluster.returnError("Can't reach", "cluster.jsp?host='a'</script>");
        assertTrue(sw.toString().contains("alert('Can\\'t reach');"));
        // Worked example: cluster.jsp?host='a'</script> is written as
        // cluster.jsp?host=\'a\'\x3c/script>. Quotes get a backslash and each < becomes \x3c, so
        // the URL cannot close the script tag.
        assertTrue(sw.toString().contains("location='cluster.jsp?host=\\'a\\'\\x3c/script>'"));
    }
}
