/*
 * Loads an instance's conf_bk magnus.conf into memory line by line. set_mag_var replaces or
 * appends a directive in that list, and dump writes every line back to the same file. init must
 * run first, since it sets the file name and fills the list. Lines not touched, comments included,
 * are written back unchanged.
 */
package com.sun.web.admin.beans;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An instance's magnus.conf: one "Directive value" a line.
 */
public class MagObj
{
    private String fileName = null;
    private Vector lines = new Vector();

    public void init(String serverRoot, String instanceName) throws IOException {
        fileName = serverRoot + "//" + instanceName + "//conf_bk//magnus.conf";
        BufferedReader br = new BufferedReader(new FileReader(fileName));
        String line;
        while ((line = br.readLine()) != null)
            lines.add(line);
        br.close();
    }

    /**
     * Sets the directive's value, adding the directive when the file lacks it.
     */
    public void set_mag_var(String name, String value) {
        for (int i = 0; i < lines.size(); i++) {
            StringTokenizer st = new StringTokenizer((String) lines.get(i));
            // Only the first whitespace separated token is compared, with case, so "#Threads 8"
            // does not match Threads. Blank lines have no token and are passed over. Only the
            // first matching line is replaced.
            if (st.hasMoreTokens() && st.nextToken().equals(name)) {
                lines.set(i, name + " " + value);
                return;
            }
        }
        lines.add(name + " " + value);
    }

    public void dump() throws IOException {
        PrintWriter pw = new PrintWriter(new FileWriter(fileName));
        for (Iterator it = lines.iterator(); it.hasNext(); )
            pw.println(it.next());
        pw.close();
    }
}
