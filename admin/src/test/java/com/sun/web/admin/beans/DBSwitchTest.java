/*
 * Tests DBSwitch, which reads the user database list from userdb/dbswitch.conf under the server
 * root. get_ids and get_dbs give parallel arrays of ids and URLs, and get_db looks up one id. The
 * tests also check that lines without a value are skipped, that repeated init does not leave files
 * open, and that main prints the file found in the working folder.
 */
package com.sun.web.admin.beans;

import static org.junit.Assert.*;

import com.sun.web.admin.ServerRootCopy;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBSwitchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsTheDirectoriesOfTheServerRoot() throws Exception {
        DBSwitch db = new DBSwitch();
        db.init(ServerRootCopy.make(tmp.getRoot()), "proxy-test");
        String[] ids = db.get_ids();
        String[] dbs = db.get_dbs();
        // The copied root has exactly two directories.
        assertEquals(2, ids.length);
        // The array order is not fixed, so the URL is looked up at the index of default.
        int i = Arrays.asList(ids).indexOf("default");
        assertEquals("ldap://ldap.example.test:389/o=example", dbs[i]);
        assertEquals("file:///srv/proxy/userdb/local", db.get_db("local"));
        // An unknown id gives "" rather than null.
        assertEquals("", db.get_db("nosuch"));
    }

    @Test
    public void linesWithoutASpaceAreSkippedAndTheFileIsClosed() throws Exception {
        String root = ServerRootCopy.make(tmp.getRoot());
        Files.write(new File(root, "userdb/dbswitch.conf").toPath(),
                    "#comment\ndirectory default ldap://h:389/o=a\ndirectory local\n".getBytes("UTF-8"));
        DBSwitch db = new DBSwitch();
        db.init(root, "proxy-test");
        // Counts this process's open descriptors through /proc/self/fd, which exists only on
        // Linux. If the count is the same after 20 more inits, each init has closed the file it
        // read.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++)
            db.init(root, "proxy-test");
        assertEquals(open, new File("/proc/self/fd").list().length);
        // The line directory local is dropped, so only default remains.
        assertArrayEquals(new String[] {"default"}, db.get_ids());
        assertEquals("ldap://h:389/o=a", db.get_db("default"));
    }

    @Test
    public void mainPrintsTheFileOfTheWorkingFolder() throws Exception {
        String root = ServerRootCopy.make(tmp.getRoot());
        // Runs DBSwitch.main in a child JVM with this test's class path, in the userdb folder, so
        // main reads dbswitch.conf from its working folder. stderr is merged into out, so a stack
        // trace shows up in the failure message.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                                       "-cp", System.getProperty("java.class.path"),
                                       DBSwitch.class.getName())
            .directory(new File(root, "userdb")).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, 0, p.waitFor());
        assertTrue(out, out.contains("The key is local The value is file:///srv/proxy/userdb/local"));
        assertTrue(out, out.contains("The key is default The value is ldap://"));
    }
}
