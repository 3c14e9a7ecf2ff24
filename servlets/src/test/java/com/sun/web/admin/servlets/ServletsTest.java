/*
 * Tests the admin servlets by sending them mocked requests against a copied server root. Each
 * request goes through HttpServlet.service, which picks doGet or doPost from the mocked method.
 * AdminServlet then writes the alert script into a buffer that send returns. The tests check that
 * script and what was saved in server.xml, which is read back with validation, and in magnus.conf.
 * Failed requests must leave the saved listen sockets unchanged.
 */
package com.sun.web.admin.servlets;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.*;

import com.sun.web.admin.ServerRootCopy;
import com.sun.web.admin.beans.XmlNodeWrapper;
import com.sun.web.admin.util.XmlConfig;
import com.sun.web.admin.util.XmlNode;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServletsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String root;
    private HttpServletRequest request;

    @Before
    public void setUp() throws Exception {
        root = ServerRootCopy.make(tmp.getRoot());
        // AdminServlet.init reads the server root from this property and adds a trailing slash
        // when it is missing.
        System.setProperty("server.root", root);
    }

    /** Sends the form (name, value, name, value...) to a new servlet; returns the answer. */
    private String send(AdminServlet servlet, String method, String... form) throws Exception {
        Map<String, List<String>> params = new HashMap<>();
        for (int i = 0; i < form.length; i += 2)
            params.computeIfAbsent(form[i], k -> new ArrayList<>()).add(form[i + 1]);
        // proxy-test is always added last. getParameter returns the first value, so a form that
        // gives its own INSTANCE_NAME would still win.
        params.computeIfAbsent("INSTANCE_NAME", k -> new ArrayList<>()).add("proxy-test");
        request = mock(HttpServletRequest.class);
        when(request.getMethod()).thenReturn(method);
        when(request.getParameter(anyString())).thenAnswer(a -> {
            List<String> v = params.get(a.getArgument(0));
            return v == null ? null : v.get(0);
        });
        when(request.getParameterValues(anyString())).thenAnswer(a -> {
            List<String> v = params.get(a.getArgument(0));
            return v == null ? null : v.toArray(new String[0]);
        });
        HttpServletResponse response = mock(HttpServletResponse.class);
        StringWriter body = new StringWriter();
        when(response.getWriter()).thenReturn(new PrintWriter(body, true));
        // Each call uses a new servlet, so the root and the writer from one request never reach
        // the next.
        servlet.init(mock(ServletConfig.class));
        servlet.service(request, response);
        return body.toString();
    }

    /** The saved server.xml, read with validation. */
    private XmlNode document() throws Exception {
        XmlConfig config = new XmlConfig(root + "/proxy-test/conf_bk/server.xml");
        // With validation on, a save that breaks the DTD makes the read fail.
        config.setValidation(true);
        return config.parseConfig();
    }

    private XmlNode saved() throws Exception {
        return document().findConfig("SERVER");
    }

    private XmlNode savedLS(String id) throws Exception {
        // Gives null when no listen socket has that id.
        return new XmlNodeWrapper(document()).getLSNode(id);
    }

    private String magnus() throws Exception {
        return new String(Files.readAllBytes(new File(root, "proxy-test/conf_bk/magnus.conf").toPath()));
    }

    private static int freePort() throws Exception {
        // Binds any free port, then closes the socket. The port is very likely still free when the
        // servlet checks it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void createLSAddsASecureListenSocket() throws Exception {
        String port = String.valueOf(freePort());
        // An IPv6 address makes the servlet store family inet6.
        String answer = send(new CreateLS(), "POST", "id", "ls3", "ip", "::1", "port", port,
                             "servername", "new.example.test", "security", "on");
        assertTrue(answer, answer.contains("alert('Listen Socket added');"));
        // The success redirect gets ?INSTANCE_NAME=proxy-test appended, since createLS.jsp has no
        // query yet.
        assertTrue(answer, answer.contains("createLS.jsp?INSTANCE_NAME=proxy-test"));
        XmlNode ls = savedLS("ls3");
        assertEquals(port, ls.getString("port", null));
        assertEquals("inet6", ls.getString("family", null));
        assertEquals("on", ls.getString("security", null));
        assertTrue(magnus().contains("Security on"));
    }

    @Test
    public void createLSRefusesIncompleteOrTakenSockets() throws Exception {
        String port = String.valueOf(freePort());
        String[][] cases = {
            {"A listen socket needs an id", "", "0.0.0.0", port, "x"},
            {"A listen socket needs an id", "ls9", " ", port, "x"},
            {"A listen socket needs a port.", "ls9", "0.0.0.0", "", "x"},
            {"A listen socket needs a server name.", "ls9", "0.0.0.0", port, null},
            {"A listen socket with this id exists already.", "ls1", "0.0.0.0", port, "x"},
            {"A listen socket on this IP address and port exists already.", "ls9", "0.0.0.0",
             "18082", "x"},
        };
        for (String[] c : cases) {
            String answer = c[4] == null
                ? send(new CreateLS(), "POST", "id", c[1], "ip", c[2], "port", c[3])
                : send(new CreateLS(), "POST", "id", c[1], "ip", c[2], "port", c[3],
                       "servername", c[4]);
            assertTrue(answer, answer.contains("alert('" + c[0]));
        }
        // The socket stays bound while the servlet runs, so the port test finds it in use.
        try (ServerSocket busy = new ServerSocket(0)) {
            String answer = send(new CreateLS(), "POST", "id", "ls9", "ip", "0.0.0.0",
                                 "port", String.valueOf(busy.getLocalPort()), "servername", "x");
            assertTrue(answer, answer.contains("PORT already in use"));
        }
        // None of the refused requests saved ls9.
        assertNull(savedLS("ls9"));
    }

    @Test
    public void editLSGetShowsTheForm() throws Exception {
        EditLS servlet = new EditLS();
        RequestDispatcher dispatcher = mock(RequestDispatcher.class);
        HttpServletResponse response = mock(HttpServletResponse.class);
        servlet.init(mock(ServletConfig.class));
        request = mock(HttpServletRequest.class);
        when(request.getMethod()).thenReturn("GET");
        // A GET only forwards to editls.jsp, so no writer is needed on the response.
        when(request.getRequestDispatcher("editls.jsp")).thenReturn(dispatcher);
        servlet.service(request, response);
        verify(dispatcher).forward(request, response);
    }

    @Test
    public void editLSChangesTheListenSocketAndMagnusSecurity() throws Exception {
        String answer = send(new EditLS(), "POST", "id", "ls1", "oldPort", "18081",
                             "port", "18081", "ip", "::1", "family", "inet6",
                             "servername", "new.example.test", "security", "on", "ssl2", "on",
                             "knownssl2ciphers", "a", "knownssl2ciphers", "b",
                             "enabledssl2ciphers", "a", "acceptorthreads", "many");
        assertTrue(answer, answer.contains("alert('Listen Socket updated');"));
        XmlNode ls = savedLS("ls1");
        assertEquals("::1", ls.getString("ip", null));
        assertEquals("inet6", ls.getString("family", null));
        assertEquals("new.example.test", ls.getString("servername", null));
        assertEquals("on", ls.getString("ssl2", null));
        // Worked example: known ciphers a and b with only a enabled are saved as +a,-b.
        assertEquals("+a,-b", ls.getString("ssl2ciphers", null));
        // acceptorthreads is not a number, and is saved as 1.
        assertEquals("1", ls.getString("acceptorthreads", null));
        assertTrue(magnus().contains("Security on"));

        send(new EditLS(), "POST", "id", "ls1", "port", "18081", "security", "off",
             "defaultssl2ciphers", "1");
        assertNull(savedLS("ls1").getString("ssl2ciphers", null));
        assertTrue(magnus().contains("Security off"));
    }

    @Test
    public void editLSRefusesTakenPortsAndWrongFamilies() throws Exception {
        try (ServerSocket busy = new ServerSocket(0)) {
            String[][] cases = {
                {"alert('Invalid Port!\\nPORT already Assigned');", "18082", null, null},
                {"PORT already in use", String.valueOf(busy.getLocalPort()), null, null},
                {"restricted to inet, inet6, nca", "18081", "0.0.0.0", "ipx"},
                {"the only valid protocol family is inet6", "18081", "::1", "inet"},
            };
            for (String[] c : cases) {
                String answer = c[2] == null
                    ? send(new EditLS(), "POST", "id", "ls1", "oldPort", "18081", "port", c[1])
                    : send(new EditLS(), "POST", "id", "ls1", "oldPort", "18081", "port", c[1],
                           "ip", c[2], "family", c[3]);
                assertTrue(answer, answer.contains(c[0]));
            }
        }
        // After all the refused edits, ls1 keeps family inet.
        assertEquals("inet", savedLS("ls1").getString("family", null));
    }

    @Test
    public void rotateLogEventIsCreatedEditedAndRemoved() throws Exception {
        // Worked example: a GET with time 5:30 and days Mon|Wed is saved as TIMEOFDAY 05:30 and
        // DAYOFWEEK Mon Wed.
        String answer = send(new RotateLogServlet(), "GET", "cronCheck", "1",
                             "rotateLogTime", "5:30", "onDays", "Mon|Wed");
        assertTrue(answer, answer.contains("alert('Rotate Log Data Updated');"));
        XmlNode time = saved().findConfig("EVENT").findConfig("EVENTTIME");
        assertEquals("05:30", time.findConfig("TIMEOFDAY").getValue());
        assertEquals("Mon Wed", time.findConfig("DAYOFWEEK").getValue());

        send(new RotateLogServlet(), "POST", "cronCheck", "1", "rotateLogTime", "23:15",
             "onDays", "Fri");
        Iterator events = saved().iterate("EVENT");
        time = ((XmlNode) events.next()).findConfig("EVENTTIME");
        // The second request replaces the event instead of adding one, so exactly one EVENT
        // remains.
        assertFalse(events.hasNext());
        assertEquals("23:15", time.findConfig("TIMEOFDAY").getValue());
        assertEquals("Fri", time.findConfig("DAYOFWEEK").getValue());

        // cronCheck 0 removes the event.
        send(new RotateLogServlet(), "POST", "cronCheck", "0");
        assertNull(saved().findConfig("EVENT"));
    }

    @Test
    public void userDBModifySetsTheServersUserDatabases() throws Exception {
        String answer = send(new UserDBModify(), "POST", "id", "vs1",
                             "userDB", "local", "userDB", "ldap2");
        assertTrue(answer, answer.contains(
            "alert('The user databases of the virtual server were changed.');"));
        Iterator it = saved().findConfig("VSCLASS").findConfig("VS").iterate("USERDB");
        assertEquals("local", ((XmlNode) it.next()).getString("id", null));
        assertEquals("ldap2", ((XmlNode) it.next()).getString("id", null));
        assertFalse(it.hasNext());
    }
}
