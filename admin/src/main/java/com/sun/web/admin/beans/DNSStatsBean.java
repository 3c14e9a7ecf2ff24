/*
 * Builds DNS cache statistics for the admin pages from the server's stats XML, obtained through
 * IWSStatsBean. init walks the process nodes of the first server node and either sums every
 * process's first dns-bucket or takes one process chosen by pid. From that it fills
 * maxCacheEntries, the per-category counts and their integer percentages, which the getters then
 * hand back. returnError writes a script that shows an alert and redirects, using the writer
 * passed to init or to its three-argument form.
 */
package com.sun.web.admin.beans;

import com.sun.web.admin.util.JavaScriptUtil;
import com.sun.web.admin.util.XmlNode;

import java.io.PrintWriter;
import java.util.Iterator;

public class DNSStatsBean
{
    
     private IWSStatsBean statsBean;
     private XmlNode parentNode = null;
     private String[] pidlist = null;
     /**
      * Attribute names read from each dns-bucket; each index lines up with the presentable names,
      * the value list and the percentage list.
      */
     private String[] categoryNameList = {"countCacheHits","countCacheMisses"};
     private String[] categoryPresentableNameList = {"Number Of DNS Cache Hits","Number Of DNS Cache Misses"};
     private int[] categoryValueList = null;
     private String[] categoryPercentageList = null;
     private int maxCacheEntries = 0;
     private int noofPids = 0;
     private PrintWriter out = null;

    public void cleanUp() {
	statsBean.cleanUp();
    }

    public final void returnError(String msg, String url, PrintWriter out)
    {
        this.out = out;
        returnError(msg, url);
    }

    /**
     * Needs out to be set already, by init or by the three-argument form; msg and url are escaped
     * before being placed in the script.
     */
    public final void returnError(String msg, String url) {
        out.println("<script language=\"JavaScript\">");
        out.println("alert('" + JavaScriptUtil.escape(msg) + "');");
        out.println(" window.location='" + JavaScriptUtil.escape(url) + "'");
        out.println("</script>");
    }


     public int init(String productRoot, String instance, String pid, String logDir, PrintWriter out) throws Exception
     {
	this.out = out;
	statsBean = new IWSStatsBean();

	parentNode = statsBean.getStatsXmlNode(productRoot, instance, logDir);
	// A null stats node or a missing server element makes init return -1 before any counts are
	// computed.
	if( parentNode == null )
	{
   	  return -1;
	}
	Iterator serverIter = parentNode.iterate("server");
	XmlNode server_node = null;
	if (serverIter.hasNext())
	{
	  server_node = (XmlNode) serverIter.next();
	}
	else
	{
	   return -1;
	}
	
	Iterator iter = server_node.iterate("process");
	XmlNode process_node = null;
	int j = 0;
	while(iter.hasNext())
	{
	  process_node = (XmlNode) iter.next();
	  j++;
	}
	noofPids = j;
	// One slot per process plus a final slot that receives "All"; for example, three processes
	// give a four-element list ending in "All".
	pidlist = new String[j+1];

	maxCacheEntries = 0;
	
	categoryValueList = new int[categoryNameList.length];
	categoryPercentageList = new String[categoryNameList.length];
	for(int i = 0; i < categoryNameList.length; i++)
	{
	   categoryValueList[i] = 0;
	   categoryPercentageList[i] = "0%";
	}
	iter = server_node.iterate("process");
	int i = 0;
	// With "All", counts from each process's first dns-bucket are added up; a process without a
	// bucket adds nothing but still gets its pid listed.
	if (pid.equals("All"))
	{
	    while( iter.hasNext())
	    {
	      process_node = (XmlNode) iter.next();
	      pidlist[i] = process_node.getString("pid", "null");
	      Iterator dnsIter = process_node.iterate("dns-bucket");
	      XmlNode dnsNode = null;
	      if( dnsIter.hasNext() )
	      {
	   	dnsNode = (XmlNode) dnsIter.next();
		// An attribute missing from the bucket yields the default "null", which Integer.parseInt
		// rejects with NumberFormatException, ending init.
		maxCacheEntries += Integer.parseInt(dnsNode.getString("maxCacheEntries","null"));
		for(int k = 0; k < categoryNameList.length; k++)
	        {
	   	        categoryValueList[k] += Integer.parseInt(dnsNode.getString(categoryNameList[k],"null"));
	        }	
	      }
	      
	      i++;
	    }
	
	    int total = 0;
	    for(int k = 0; k < categoryValueList.length; k++)
	    {
		total += categoryValueList[k];
	    }
	    for(int k = 0; k < categoryPercentageList.length; k++)
	    {
		int cel = categoryValueList[k];
		int percentage = 0;
		if (total != 0)
		{
		   // Integer division truncates: 1 hit and 2 misses give 33% and 66%, and a zero total
		   // leaves both at 0%.
		   percentage = cel*100/total;
		}
		categoryPercentageList[k] = percentage + "%";
	    }   
	}
	else
	{
	    while( iter.hasNext())
	    {
	      process_node = (XmlNode) iter.next();
	      pidlist[i] = process_node.getString("pid", "null");
	  
	      // Every pid is listed, but only the matching process sets the figures; if none matches,
	      // they stay 0 and "0%".
	      if (pid.equals(pidlist[i]))
	      {
	         Iterator dnsIter = process_node.iterate("dns-bucket");
	         XmlNode dnsNode = null;
	         if( dnsIter.hasNext() )
	         {
	   	   dnsNode = (XmlNode) dnsIter.next();
		   maxCacheEntries = Integer.parseInt(dnsNode.getString("maxCacheEntries","null"));
		   for(int k = 0; k < categoryNameList.length; k++)
	           {
	   	        categoryValueList[k] = Integer.parseInt(dnsNode.getString(categoryNameList[k],"null"));
	           }
		   int total = 0;
		   for(int k = 0; k < categoryValueList.length; k++)
		   {
			total += categoryValueList[k];
		   }
		   for(int k = 0; k < categoryPercentageList.length; k++)
		   {
			int cel = categoryValueList[k];
			int percentage = 0;
			if (total != 0)
			{
				percentage = cel*100/total;
			}
			categoryPercentageList[k] = percentage + "%";
		   }  
	         }
	      }
	      i++;
	    }	    
	}
	pidlist[i] = "All";
	// Releases the stats source once the figures have been parsed out of it.
	statsBean.cleanUp();
	return 0;
     }

     /**
      * These getters return the internal arrays themselves, so a change a caller makes to one
      * shows up in later calls.
      */
     public String[] getAllPids()
     {
	return pidlist;
     }
     
     public int getMaxDNSCacheEntries()
     {
	return maxCacheEntries;
     }
     
     public int getNumberOfPids()
     {
	return noofPids;
     }
     
     public String[] getCategoryNameList()
     {
	return categoryPresentableNameList;
     }
     
     public String[] getCategoryPercentageList()
     {
	return categoryPercentageList;
     }
     
     public int[] getCategoryValueList()
     {
	return categoryValueList;

     }
}
