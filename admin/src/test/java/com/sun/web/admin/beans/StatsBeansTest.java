/*
 * Tests the statistics beans that read per-process figures from an instance's log folder. With
 * "All" they cover every process, and with a pid they cover only that process. getAllPids lists
 * the pids plus "All" as a last choice, which getNumberOfPids does not count. Percentages are
 * truncated to whole numbers. init returns -1 when the log folder does not exist.
 */
package com.sun.web.admin.beans;

import static org.junit.Assert.*;

import com.sun.web.admin.ServerRootCopy;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatsBeansTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String root;
    /**
     * The beans' own output is not checked, so it goes to a buffer that is never read.
     */
    private PrintWriter out = new PrintWriter(new StringWriter());

    @Before
    public void setUp() throws Exception {
        root = ServerRootCopy.make(tmp.getRoot());
    }

    @Test
    public void connectionStatsSumAllOrOneProcess() throws Exception {
        ConnectionStatsBean all = new ConnectionStatsBean();
        // Argument order is root, "", pid choice, log folder, instance and writer. DNSStatsBean
        // takes the instance second.
        assertEquals(0, all.init(root, "", "All", "logs", "proxy-test", out));
        assertArrayEquals(new String[] {"101", "102", "All"}, all.getAllPids());
        assertEquals(2, all.getNumberOfPids());
        // All processes give 30 connections. Pid 102 alone gives 20 below, so pid 101 has 10.
        assertEquals(30, all.getTotalConnections());
        assertEquals(11, all.getMaxQueued());
        assertEquals(7, all.getPeakQueued());
        assertEquals(3, all.getCountQueued());

        ConnectionStatsBean one = new ConnectionStatsBean();
        one.init(root, "", "102", "logs", "proxy-test", out);
        assertEquals(20, one.getTotalConnections());
        assertEquals(4, one.getPeakQueued());
        // A log folder name that does not exist makes init return -1.
        assertEquals(-1, new ConnectionStatsBean().init(root, "", "All", "nolog", "proxy-test", out));
    }

    @Test
    public void connectionStatsCategoriesAreFilled() throws Exception {
        ConnectionStatsBean all = new ConnectionStatsBean();
        all.init(root, "", "All", "logs", "proxy-test", out);
        assertArrayEquals(new int[] {3, 7}, all.getCategoryValueList());
        // Worked example: 3 and 7 sum to 10, so the shares are 30% and 70%.
        assertArrayEquals(new String[] {"30%", "70%"}, all.getCategoryPercentageList());

        ConnectionStatsBean one = new ConnectionStatsBean();
        one.init(root, "", "102", "logs", "proxy-test", out);
        assertArrayEquals(new int[] {2, 4}, one.getCategoryValueList());
        // Worked example: 2 and 4 sum to 6. 2/6 is 33.3 and 4/6 is 66.7, shown as 33% and 66%, so
        // the fraction is cut off, not rounded.
        assertArrayEquals(new String[] {"33%", "66%"}, one.getCategoryPercentageList());
    }

    @Test
    public void dnsStatsSumAllOrOneProcess() throws Exception {
        DNSStatsBean all = new DNSStatsBean();
        assertEquals(0, all.init(root, "proxy-test", "All", "logs", out));
        assertArrayEquals(new String[] {"101", "102", "All"}, all.getAllPids());
        assertEquals(300, all.getMaxDNSCacheEntries());
        assertArrayEquals(new int[] {35, 25}, all.getCategoryValueList());
        // 35 and 25 sum to 60, giving 58.3 and 41.7, which become 58% and 41%.
        assertArrayEquals(new String[] {"58%", "41%"}, all.getCategoryPercentageList());

        DNSStatsBean one = new DNSStatsBean();
        one.init(root, "proxy-test", "101", "logs", out);
        assertEquals(100, one.getMaxDNSCacheEntries());
        assertArrayEquals(new int[] {30, 10}, one.getCategoryValueList());
        // Pid 101 alone: 30 and 10 of 40 give exactly 75% and 25%.
        assertArrayEquals(new String[] {"75%", "25%"}, one.getCategoryPercentageList());
    }
}
