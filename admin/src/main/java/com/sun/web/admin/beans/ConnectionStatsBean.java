/*
 * Sums connection-queue counters from the first server record of a stats XML tree fetched through
 * IWSStatsBean, for every process or for one chosen pid, and derives two percentage shares from
 * the totals. init must run first, since the getters only return the fields it fills. Before init,
 * the arrays are null and the counters are zero. Errors are reported by writing a JavaScript alert
 * and redirect to the PrintWriter held in out.
 */
package com.sun.web.admin.beans;

import com.sun.web.admin.util.JavaScriptUtil;
import com.sun.web.admin.util.XmlNode;

import java.io.PrintWriter;
import java.util.Iterator;

/** This ConnectionStatsBean.java - bean helper for the connection queue statistics.
 */

public class ConnectionStatsBean {

    private IWSStatsBean statsBean;


    private XmlNode parentNode = null;


    /**
     * Holds one pid per process plus a final "All" entry, in the order the process records appear.
     */
    private String [] pidlist = null;
    private String[]  categoryNameList = {"countQueued", "peakQueued"};
    private String[]  categoryPresentableNameList = 
	{"Number Of Connections Queued", "Number Of Peak Connections Queued"};

    /**
     * init fills both lists from countQueued and peakQueued, in categoryNameList's order.
     */
    private int[]     categoryValueList    = null;
    private String[]  categoryPercentageList = null;

    private int countTotalConnections=0;
    private int maxQueued=0;
    private int countQueued=0;
    private int peakQueued=0;
    private int noofPids=0;
    /**
     * Set by init or by the three-argument returnError, and it must be set before the two-argument
     * returnError is called.
     */
    private PrintWriter out= null;


    public void cleanUp() {
	statsBean.cleanUp();
    }

    /**
     * method returnError. This prints an error message 
     * and returns to the main page
     * @param error Current error
     * @param url The URL back to ...
     */
    public final void returnError(String error, String url, PrintWriter out) { 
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
        // Writes a script block that shows the escaped message and then sends the window to the
        // escaped url.
        out.println( "<script language=\"JavaScript\">");
        out.println( "alert('" + JavaScriptUtil.escape(error) + "');" );
        out.println( " window.location=" + "'" + JavaScriptUtil.escape(url) + "'" );
        out.println( "</script>"  );
    } 


    public int init (String sRoot, String opDir,
		     String pid, String logName, String statsFile,  
		     	PrintWriter out) throws Exception {

	this.out = out; 
        statsBean = new IWSStatsBean();
        parentNode = statsBean.getStatsXmlNode
		(sRoot, statsFile, logName);


	// A return of -1 means no stats were available, and 0 means the lists and counters were
	// filled.
	if (parentNode == null) {
		return -1;
	}


        Iterator cit = parentNode.iterate("server");
        Iterator pit = null;
        Iterator bit = null;

        XmlNode serverRec = null;
        XmlNode bitrec   = null;


        int pidUpdateCount = 0;
	int pidmax =1;

        // Only the first server record is used
        if (cit.hasNext()) {
                        serverRec = (XmlNode)cit.next();

			// A first pass only counts process records, so pidlist can be sized before the second
			// pass fills it.
			pidmax =0;
                        pit = serverRec.iterate("process");

			while (pit.hasNext()) {
					XmlNode pitrec = (XmlNode) pit.next();
					pidmax++;
			}

	    noofPids = pidmax;
            // The extra slot is for "All". For example, three processes give four slots: indexes 0
            // to 2 hold pids and index 3 holds "All".
            pidlist = new String[pidmax+1];
            // The counters are reset so that calling init again on the same bean does not add to
            // earlier totals.
            countTotalConnections=0;
            maxQueued=0;
            countQueued=0;
            peakQueued=0;

	    	    pit = serverRec.iterate("process");
                    pidUpdateCount = 0; // for looping
		    // With "All", the buckets of every process are summed. Otherwise only the buckets of
		    // the process whose pid matches exactly are summed, but every pid is still recorded in
		    // pidlist.
		    if (pid.equals("All")) {

                            while (pit.hasNext()) {
                                XmlNode pitrec = (XmlNode) pit.next();
                                pidlist[pidUpdateCount] = 
				    	pitrec.getString("pid","null");

                        	    bit = pitrec.iterate("connection-queue-bucket");
                        	    while (bit.hasNext()) {
                                        bitrec = (XmlNode)bit.next();
					// A bucket missing an attribute yields the default "null", and
					// Integer.parseInt then throws NumberFormatException out of init.
					countTotalConnections += 
					Integer.parseInt(bitrec.
					getString("countTotalConnections","null"));
					maxQueued +=
					Integer.parseInt(bitrec.
					getString("maxQueued","null"));
					peakQueued +=
					Integer.parseInt(bitrec.
					getString("peakQueued","null"));
					countQueued +=
					Integer.parseInt(bitrec.
					getString("countQueued","null"));
                        	    }
                	            pidUpdateCount++;
                 	    }

		    } else {

			while (pit.hasNext()) {
                                XmlNode pitrec = (XmlNode) pit.next();
                                pidlist[pidUpdateCount] = 
					pitrec.getString("pid","null");

				if (pid.equals(pidlist[pidUpdateCount])) {
		
                        	    bit = pitrec.iterate("connection-queue-bucket");
                        	    while (bit.hasNext()) {
                                        bitrec = (XmlNode)bit.next();
					countTotalConnections += 
					Integer.parseInt(bitrec.
					getString("countTotalConnections","null"));
					maxQueued +=
					Integer.parseInt(bitrec.
					getString("maxQueued","null"));
					peakQueued +=
					Integer.parseInt(bitrec.
					getString("peakQueued","null"));
					countQueued +=
					Integer.parseInt(bitrec.
					getString("countQueued","null"));
                        	    }
				}
                	            pidUpdateCount++;
			}
		    }

	    categoryValueList = new int[] {countQueued, peakQueued};
	    categoryPercentageList = new String[categoryNameList.length];
	    // Each share is its part of countQueued plus peakQueued, using integer division. For
	    // example, 1 and 2 give 33% and 66%, so the shares can sum below 100%.
	    int total = countQueued + peakQueued;
	    for (int k = 0; k < categoryValueList.length; k++) {
		int percentage = 0;
		// When both counts are zero, each share is reported as "0%".
		if (total != 0) {
		    percentage = categoryValueList[k]*100/total;
		}
		categoryPercentageList[k] = percentage + "%";
	    }

            // After either loop, pidUpdateCount equals the number of processes, so "All" fills the
            // last slot.
            pidlist[pidUpdateCount] = "All";



	    statsBean.cleanUp();
	    return 0;
        }
	// Reached when the stats tree has no server record, which leaves the lists null and the
	// counters at zero.
	return -1;
     }


    public String[]  getAllPids() {
        return pidlist;
    }


    public int getTotalConnections() {
        return countTotalConnections;
    }

    public int getMaxQueued() {
        return maxQueued;
    }


    public int getPeakQueued() {
        return peakQueued;
    }

    public int getCountQueued() {
        return countQueued;
    }

    public int getNumberOfPids() {
        return noofPids;
    }




    public String[] getCategoryNameList() {
        return categoryPresentableNameList;
    }


    public String[] getCategoryPercentageList() {
        return categoryPercentageList;
    }


    public int[] getCategoryValueList() {
        return categoryValueList;
    }
 
}
