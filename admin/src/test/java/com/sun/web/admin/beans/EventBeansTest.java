/*
 * Tests the beans that keep scheduled events in server.xml: batch updates per config, garbage
 * collection and log rotation. Each test creates an event, saves, then reads it back with a new
 * bean. It then edits the event, leaving the null arguments unchanged, and deletes it, checking
 * the result after every save. A freshly made bean is the only way a test here sees what was
 * saved.
 */
package com.sun.web.admin.beans;

import static org.junit.Assert.*;

import com.sun.web.admin.ServerRootCopy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EventBeansTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String root;

    @Before
    public void setUp() throws Exception {
        root = ServerRootCopy.make(tmp.getRoot());
    }

    private void saved() {
        // Every save is followed by touching server.xml before the next bean reads it.
        ServerRootCopy.touch(root + "/proxy-test/conf_bk/server.xml");
    }

    private BatchUpdateBean batch(String config) throws Exception {
        // A new bean for each read, so values come from the saved file and not from an earlier
        // bean.
        BatchUpdateBean b = new BatchUpdateBean();
        b.init(root, "proxy-test", config);
        return b;
    }

    @Test
    public void batchUpdateEventIsCreatedEditedAndDeleted() throws Exception {
        BatchUpdateBean b = batch("cfg1");
        // The arguments are config, days, time and mode.
        b.createCronBatchUpdateEvent("cfg1", "Mon Wed", "05:30", "on");
        b.saveXMLConfiguration();
        saved();
        b = batch("cfg1");
        assertEquals("05:30", b.getCronBatchUpdate());
        assertEquals("Mon Wed", b.getCronBatchUpdateDays());
        assertEquals("on", b.getMode());
        // cfg2 has no event, so its time reads as "".
        assertEquals("", batch("cfg2").getCronBatchUpdate());

        // The null arguments are left as they were. Only days, time and mode change.
        b.editCronBatchUpdateEvent(null, "cfg1", null, "Fri", "23:00", "off");
        b.saveXMLConfiguration();
        saved();
        b = batch("cfg1");
        assertEquals("23:00", b.getCronBatchUpdate());
        assertEquals("Fri", b.getCronBatchUpdateDays());
        assertEquals("off", b.getMode());

        b.deleteCronBatchUpdateEvent(null, "cfg1", null);
        b.saveXMLConfiguration();
        saved();
        // After deletion, cfg1's time reads as "" like a config that never had an event.
        assertEquals("", batch("cfg1").getCronBatchUpdate());
    }

    @Test
    public void eventsMadeWithoutATimeAreReadAgain() throws Exception {
        // None of these three beans is saved except rl, yet the batch event made by another bean
        // is read back. Events created by the beans therefore land in a config that one save
        // writes out.
        batch("cfg1").createCronBatchUpdateEvent("cfg1", null, null, "on");
        GCScheduleBean gc = new GCScheduleBean();
        gc.init(root, "proxy-test");
        gc.createCronGCEvent(null, null);
        RotateLogBean rl = new RotateLogBean();
        rl.init(root, "proxy-test");
        rl.createCronRotateLogEvent(null, null);
        rl.saveXMLConfiguration();
        saved();
        assertEquals("on", batch("cfg1").getMode());
        gc = new GCScheduleBean();
        gc.init(root, "proxy-test");
        // A GC event made without days reads back with days "".
        assertEquals("", gc.getCronGarbageCollectionDays());
        rl = new RotateLogBean();
        rl.init(root, "proxy-test");
        // A rotate event made without a time still counts as present.
        assertEquals("Yes", rl.getCronRotateLogCheck());
    }

    @Test
    public void garbageCollectionEventIsCreatedEditedAndDeleted() throws Exception {
        GCScheduleBean gc = new GCScheduleBean();
        gc.init(root, "proxy-test");
        gc.createCronGCEvent("Sun", "01:00");
        gc.saveXMLConfiguration();
        saved();
        gc = new GCScheduleBean();
        gc.init(root, "proxy-test");
        assertEquals("01:00", gc.getCronGarbageCollection());
        assertEquals("Sun", gc.getCronGarbageCollectionDays());

        // Only the time is given, so the days Sun are kept.
        gc.editCronGCEvent(null, null, null, "02:15");
        gc.saveXMLConfiguration();
        saved();
        gc = new GCScheduleBean();
        gc.init(root, "proxy-test");
        assertEquals("02:15", gc.getCronGarbageCollection());
        assertEquals("Sun", gc.getCronGarbageCollectionDays());

        gc.deleteCronGCEvent(null, null);
        gc.saveXMLConfiguration();
        saved();
        gc = new GCScheduleBean();
        gc.init(root, "proxy-test");
        assertEquals("", gc.getCronGarbageCollection());
    }

    @Test
    public void rotateLogEventIsCreatedEditedAndDeleted() throws Exception {
        RotateLogBean rl = new RotateLogBean();
        rl.init(root, "proxy-test");
        // The copied root has no rotate event, so the check starts at No.
        assertEquals("No", rl.getCronRotateLogCheck());
        rl.createCronRotateLogEvent("Sat", "03:00");
        rl.saveXMLConfiguration();
        saved();
        rl = new RotateLogBean();
        rl.init(root, "proxy-test");
        assertEquals("Yes", rl.getCronRotateLogCheck());
        assertEquals("03:00", rl.getCronRotateLog());

        rl.editCronRotateLogEvent(null, null, "Mon Tue", "04:45");
        rl.saveXMLConfiguration();
        saved();
        rl = new RotateLogBean();
        rl.init(root, "proxy-test");
        assertEquals("04:45", rl.getCronRotateLog());
        assertEquals("Mon Tue", rl.getCronRotateLogDays());

        rl.deleteCronRotateLogEvent(null, null);
        rl.saveXMLConfiguration();
        saved();
        rl = new RotateLogBean();
        rl.init(root, "proxy-test");
        // After deletion the check is No again, as before the create.
        assertEquals("No", rl.getCronRotateLogCheck());
    }
}
