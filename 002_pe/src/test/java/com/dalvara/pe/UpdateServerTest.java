/*
 * Starts two copies of stubs/UpdateServer.java as child processes on free loopback ports, each
 * serving its own downloads.xml file. Before each network action, a test points NetworkHandler at
 * one of them as an HTTP proxy. One server lists a newer version with its history, and the other
 * lists only 1.52. The tests read the files that server writes next to its data, and the processes
 * are destroyed after the class, when the proxy is reset.
 */
package com.dalvara.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvara.base.util.net.NetworkHandler;
import com.dalvara.base.util.ui.dialog.FeedbackDialog;
import com.dalvara.base.util.ui.dialog.UpdateInformationDialog;
import com.dalvara.pe.ui.frame.PreferencesFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.Document;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The update check, the feedback and the connection test against the server stand-in of
 * stubs/, started on free loopback ports: one with its own data, one that lists nothing newer
 * than 1.52.
 */
public class UpdateServerTest extends GuiTestSupport {

    /**
     * Kept so stopServers can destroy each process.
     */
    private static final List<Process> servers = new ArrayList<Process>();

    private static Proxy newerServer;

    private static Proxy currentServer;

    /**
     * Kept because the server writes received-log.txt and received-feedback.txt into this file's
     * folder, which the tests read.
     */
    private static File newerData;

    @BeforeClass
    public static void startServers() throws Exception {
        newerData = new File(workDir, "newer/downloads.xml");
        newerData.getParentFile().mkdirs();
        // Needs the stubs.dir system property to point at the folder holding the server source and
        // its data.
        Files.copy(new File(System.getProperty("stubs.dir"), "downloads.xml").toPath(), newerData.toPath());
        File currentData = new File(workDir, "current/downloads.xml");
        currentData.getParentFile().mkdirs();
        // Lists only 1.52, so the update check through this server reports that nothing is newer.
        Files.write(currentData.toPath(), ("<downloads><download language_id=\"1\"><version>1.52</version>"
                + "<download_file_name>PADEdit-1.52-win.exe</download_file_name><version_history>Version 1.52</version_history>"
                + "</download></downloads>").getBytes(StandardCharsets.UTF_8));
        newerServer = startServer(newerData);
        currentServer = startServer(currentData);
    }

    private static Proxy startServer(File dataFile) throws Exception {
        int port = freePort();
        // Runs the server's source file directly with the current JVM's java launcher, passing the
        // port and the data file. Error output is merged into standard output so that the first
        // line can be read from one stream.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", new File(System.getProperty("stubs.dir"), "UpdateServer.java").getPath(), String.valueOf(port), dataFile.getPath()).redirectErrorStream(true).start();
        servers.add(server);
        // readLine blocks until the server prints its first line, so the tests only start once it
        // is listening on the expected port.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue(line, line.contains("listening on 127.0.0.1:" + port));
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
    }

    /**
     * Binding port 0 lets the system pick a free port; the socket is closed again and only the
     * number is returned.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @AfterClass
    public static void stopServers() {
        for (Process server : servers) {
            server.destroy();
        }
        // The editor outlives this class, so later tests must not go through the stopped servers.
        NetworkHandler.setProxy(Proxy.NO_PROXY);
    }

    @Test
    public void updateCheckShowsTheNewerVersionWithItsHistoryAndGreysItsItemMeanwhile() throws Exception {
        NetworkHandler.setProxy(newerServer);
        chooseMenu(editor, "menu.help.updateCheck");
        UpdateInformationDialog dialog = waitForWindow(UpdateInformationDialog.class);
        JList<?> history = onEdt(() -> find(dialog, JList.class));
        List<Object> lines = onEdt(() -> {
            List<Object> items = new ArrayList<Object>();
            for (int i = 0; i < history.getModel().getSize(); i++) {
                items.add(history.getModel().getElementAt(i));
            }
            return items;
        });
        assertEquals("Version 1.60", lines.get(0));
        assertTrue(lines.toString(), lines.contains("[new] Summary window lists every invoice of the file"));
        assertTrue(lines.contains("[fixed] Amounts with decimals were cut when saving"));
        JMenuItem updateCheck = menuItem(editor, "menu.help.updateCheck");
        // The menu item stays disabled while the update dialog is open and is enabled again after
        // Remind me later.
        assertFalse(updateCheck.isEnabled());

        onEdt(() -> click(dialog, app.getLabel("RemindMeLater")));
        waitFor(updateCheck::isEnabled);
        // The server logs what it received, which proves the check went through it.
        assertTrue(Files.readString(new File(newerData.getParentFile(), "received-log.txt").toPath()).contains("Looking for updates..."));
    }

    @Test
    public void updateCheckFindsNothingWhenNothingIsNewer() throws Exception {
        NetworkHandler.setProxy(currentServer);
        chooseMenu(editor, "menu.help.updateCheck");
        assertEquals(app.getMessage("NoUpdatesFound", "1.52"), answer("OK"));
        waitFor(menuItem(editor, "menu.help.updateCheck")::isEnabled);
    }

    @Test
    public void feedbackIsStoredOrRefusedWithTheServersReason() throws Exception {
        NetworkHandler.setProxy(newerServer);
        chooseMenu(editor, "menu.help.feedback");
        FeedbackDialog dialog = waitForWindow(FeedbackDialog.class);
        // The test uses the first text field as the name and the second as the e-mail address.
        List<JTextField> fields = onEdt(() -> findAll(dialog, JTextField.class, new ArrayList<JTextField>()));
        JTextPane comment = onEdt(() -> {
            for (JTextPane pane : findAll(dialog, JTextPane.class, new ArrayList<JTextPane>())) {
                if (pane.isEditable()) {
                    return pane;
                }
            }
            return null;
        });
        onEdt(() -> {
            fields.get(1).setText("anna@example.org");
            comment.setText("Works well");
            click(dialog, app.getLabel("Send"));
        });
        // The refusal is compared as a literal text rather than a message key, and the dialog
        // stays open.
        assertEquals("Please enter your name.", answer("OK"));
        assertTrue(dialog.isShowing());

        onEdt(() -> {
            fields.get(0).setText("Anna");
            click(dialog, app.getLabel("Send"));
        });
        assertEquals(app.getMessage("ThanksForFeedback"), answer("OK"));
        waitFor(() -> !dialog.isDisplayable());
        String stored = Files.readString(new File(newerData.getParentFile(), "received-feedback.txt").toPath());
        // The stored line is tab-separated, with the empty web page kept as an empty value.
        assertTrue(stored, stored.contains("article 119\tname: Anna\te-mail: anna@example.org\tweb page: \tcomment: Works well"));
    }

    @Test
    public void networkPreferencesTakePortsUpTo65535AndTestAndApplyTheProxy() throws Exception {
        chooseMenu(editor, "menu.file.preferences");
        PreferencesFrame preferences = waitForWindow(PreferencesFrame.class);
        List<JTextField> fields = onEdt(() -> findAll(preferences, JTextField.class, new ArrayList<JTextField>()));
        onEdt(() -> {
            click(preferences, app.getLabel("UseHTTPProxy"));
            fields.get(0).setText("127.0.0.1");
            fields.get(1).setText("");
            Document port = fields.get(1).getDocument();
            // The port field takes "7000", refuses a trailing "0" because 70000 is above 65535,
            // and refuses a leading "12" because 127000 is too, so it still reads 7000.
            port.insertString(0, "7000", null);
            port.insertString(4, "0", null);
            port.insertString(0, "12", null);
            assertEquals("7000", fields.get(1).getText());
            fields.get(1).setText(String.valueOf(((InetSocketAddress) newerServer.address()).getPort()));
            click(preferences, app.getLabel("TestSettings"));
            // Returning null makes the lambda a Callable, so a BadLocationException from
            // insertString is rethrown by onEdt.
            return null;
        });
        assertEquals(app.getMessage("ConnectionCheckSucceeded"), answer("OK"));
        // The test waits for the port field to be editable again once the connection test
        // finishes.
        waitFor(fields.get(1)::isEnabled);
        onEdt(() -> click(preferences, app.getLabel("Save")));
        // Save applied the proxy right away, so the current proxy now points at the newer server.
        assertEquals(newerServer.address(), NetworkHandler.getCurrentProxy().address());

        // a port above 65535 stored by an earlier version falls back to 0
        app.getPreferences().putInt("HTTPProxyPort", 70000);
        assertEquals(new InetSocketAddress("127.0.0.1", 0), NetworkHandler.getPreferredProxy().address());
    }

    @Test
    public void pingAnswersThroughAnExplicitProxyAndFailsWhereNothingListens() throws Exception {
        // Result code 0 means the ping went through the proxy.
        assertEquals(0, NetworkHandler.pingServer(newerServer).getResultCode());
        try {
            // A fresh free port has nothing listening, so the ping must throw an IOException.
            NetworkHandler.pingServer(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", freePort())));
            fail("A ping where nothing listens must fail");
        } catch (IOException expected) {
        }
    }
}
