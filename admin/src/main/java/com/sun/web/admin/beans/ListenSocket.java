/*
 * Edits one listen socket of an instance's cached server.xml tree, found by id, through setters
 * that write its attributes straight into that shared node. init must run first, and exists tells
 * whether the id matched. Boolean settings are stored as on or off. The two cipher lists hold
 * comma separated +name or -name entries.
 */
package com.sun.web.admin.beans;

import com.sun.web.admin.util.XmlNode;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Sets the attributes of one LS in the tree that AdminConfig.getInstance returns;
 * the caller writes the tree.
 */
public class ListenSocket
{
    /**
     * Null before init, and also after init when no LS child of SERVER carries the id.
     */
    private XmlNode ls = null;

    public void init(String serverRoot, String instanceName, String id) throws Exception {
        ls = new XmlNodeWrapper(AdminConfig.getInstance(serverRoot, instanceName)).getLSNode(id);
    }

    public boolean exists() {
        return ls != null;
    }

    public void setIp(String ip) {
        ls.setAttribute("ip", ip);
    }

    public void setPort(String port) {
        ls.setAttribute("port", port);
    }

    public void setServerName(String servername) {
        ls.setAttribute("servername", servername);
    }

    public void setDefaultVsId(String defaultvs) {
        ls.setAttribute("defaultvs", defaultvs);
    }

    public void setServerCertNickname(String nickname) {
        ls.setAttribute("servercertnickname", nickname);
    }

    public void setFamily(String family) {
        ls.setAttribute("family", family);
    }

    public void setNumAcceptorThreads(int threads) {
        ls.setAttribute("acceptorthreads", String.valueOf(threads));
    }

    public void setClientAuthEnabled(boolean enabled) {
        setFlag("clientauth", enabled);
    }

    public void setSsl2Enabled(boolean enabled) {
        setFlag("ssl2", enabled);
    }

    public void setSsl3Enabled(boolean enabled) {
        setFlag("ssl3", enabled);
    }

    public void setTlsEnabled(boolean enabled) {
        setFlag("tls", enabled);
    }

    public void setTlsRollbackEnabled(boolean enabled) {
        setFlag("tlsrollback", enabled);
    }

    public void setSecurityEnabled(boolean enabled) {
        setFlag("security", enabled);
    }

    private void setFlag(String attr, boolean enabled) {
        ls.setAttribute(attr, enabled ? "on" : "off");
    }

    /**
     * Removing the attribute, rather than writing an empty list, leaves the node with no
     * ssl2ciphers entry at all; setDefaultSsl3TlsCiphers does the same for its list.
     */
    public void setDefaultSsl2Ciphers() {
        ls.removeAttribute("ssl2ciphers");
    }

    public void setDefaultSsl3TlsCiphers() {
        ls.removeAttribute("ssl3tlsciphers");
    }

    public void enableSsl2Cipher(String name) {
        setCipher("ssl2ciphers", "+" + name);
    }

    public void disableSsl2Cipher(String name) {
        setCipher("ssl2ciphers", "-" + name);
    }

    public void enableSsl3TlsCipher(String name) {
        setCipher("ssl3tlsciphers", "+" + name);
    }

    public void disableSsl3TlsCipher(String name) {
        setCipher("ssl3tlsciphers", "-" + name);
    }

    /**
     * Puts +name or -name in the comma separated list attr, in place of the
     * cipher's earlier entry.
     */
    private void setCipher(String attr, String cipher) {
        // Example: with ssl3tlsciphers "+a,-b" and cipher "+b", the loop keeps +a and drops -b,
        // because both names after the sign are b, so the result is "+a,+b". A cipher not yet
        // listed is appended at the end, and a missing attribute counts as an empty list.
        Vector v = new Vector();
        StringTokenizer st = new StringTokenizer(ls.getString(attr, ""), ",");
        while (st.hasMoreTokens()) {
            String c = st.nextToken();
            // substring(1) strips the sign, so entries match by name whatever their sign.
            // StringTokenizer skips empty tokens, so each c has at least one character.
            if (!c.substring(1).equals(cipher.substring(1)))
                v.add(c);
        }
        v.add(cipher);
        ls.setAttribute(attr, String.join(",", v));
    }
}
