package com.dalvara.pe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.dalvara.base.ui.frame.AbstractApplicationWindow;
import com.dalvara.pe.core.PADEditApplication;
import com.dalvara.pe.ui.frame.EditorFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.MenuElement;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Starts PADEdit once per test JVM through its starter, with the startup questions answered in
 * its preferences, and drives its windows, menus and dialogs as a user would.
 */
public abstract class GuiTestSupport {

    protected static final Charset CP850 = Charset.forName("CP850");

    protected static PADEditApplication app;

    /** The editor window the program opens at its start; it is never closed, or the program quits. */
    protected static EditorFrame editor;

    protected static File workDir;

    @BeforeClass
    public static void startApplication() throws Exception {
        if (app != null) {
            return;
        }
        Preferences preferences = Preferences.userRoot().node("com/dalvara/PADEdit");
        preferences.clear();
        preferences.putBoolean("askForOnlineUpdateOnStartup", false);
        preferences.putBoolean("askForAnonymousKeySubmission", false);
        preferences.putBoolean("checkForUpdatesOnStartup", false);
        preferences.putBoolean("feedbackSent", true);
        workDir = Files.createTempDirectory(new File("target").toPath(), "work").toFile();

        WinStarter.main(new String[0]);
        app = PADEditApplication.getInstance();
        editor = waitFor(new Callable<EditorFrame>() {
            public EditorFrame call() {
                EditorFrame frame = (EditorFrame) app.getUIManager().getLastRegisteredApplicationWindow(EditorFrame.class);
                return frame != null && frame.isShowing() ? frame : null;
            }
        });
    }

    /**
     * Closes what an earlier test left open and brings the editor to the front with a clean,
     * empty document on its first table.
     */
    @Before
    public void resetEditor() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                for (Window window : Window.getWindows()) {
                    if (window != editor && window.isShowing()) {
                        if (window instanceof EditorFrame) {
                            ((EditorFrame) window).setDirty(false);
                        }
                        window.dispose();
                    }
                }
                app.getPreferences().putBoolean("alwaysAskForFilename", true);
                editor.setDirty(false);
                editor.handleSelectDataset("", "0");
                app.getUIManager().showWindow(editor, false);
            }
        });
    }

    // ---- the event thread

    protected static <T> T onEdt(final Callable<T> callable) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(callable.call());
                } catch (Exception e) {
                    error.set(e);
                }
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    protected static void onEdt(Runnable runnable) throws Exception {
        EventQueue.invokeAndWait(runnable);
    }

    /** Polls on the event thread until the callable gives a value other than null or false. */
    protected static <T> T waitFor(Callable<T> callable) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            T value = onEdt(callable);
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        fail("Timed out waiting");
        return null;
    }

    // ---- menus

    /** Chooses the menu item with this label key in the window's menu bar, later on the event thread. */
    protected static void chooseMenu(final JFrame window, final String labelKey) throws Exception {
        chooseMenuText(window, app.getLabel(labelKey));
    }

    /** Chooses the menu item with this text, such as a recent file's name, later on the event thread. */
    protected static void chooseMenuText(final JFrame window, final String text) throws Exception {
        final JMenuItem item = menuItemWithText(window, text);
        assertNotNull("menu item " + text, item);
        EventQueue.invokeLater(() -> item.doClick(0));
        onEdt(() -> { });
    }

    protected static JMenuItem menuItem(final JFrame window, final String labelKey) throws Exception {
        return menuItemWithText(window, app.getLabel(labelKey));
    }

    protected static JMenuItem menuItemWithText(final JFrame window, final String text) throws Exception {
        return onEdt(new Callable<JMenuItem>() {
            public JMenuItem call() {
                return findMenuItem(window.getJMenuBar(), text);
            }
        });
    }

    private static JMenuItem findMenuItem(MenuElement element, String text) {
        for (MenuElement child : element instanceof JMenu ? ((JMenu) element).getPopupMenu().getSubElements() : element.getSubElements()) {
            if (child instanceof JMenuItem && text.equals(((JMenuItem) child).getText())) {
                return (JMenuItem) child;
            }
            JMenuItem found = findMenuItem(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the items of a menu or submenu, separators left out. */
    protected static List<String> menuTexts(JFrame window, String labelKey) throws Exception {
        final JMenu menu = (JMenu) menuItem(window, labelKey);
        return onEdt(new Callable<List<String>>() {
            public List<String> call() {
                List<String> texts = new ArrayList<String>();
                for (Component component : menu.getMenuComponents()) {
                    if (component instanceof JMenuItem) {
                        texts.add(((JMenuItem) component).getText());
                    }
                }
                return texts;
            }
        });
    }

    // ---- dialogs

    /** Waits for a showing window that holds a component of this class and returns that component. */
    protected static <T extends Component> T waitForComponent(final Class<T> type) throws Exception {
        return waitFor(new Callable<T>() {
            public T call() {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing()) {
                        T found = find(window, type);
                        if (found != null) {
                            return found;
                        }
                    }
                }
                return null;
            }
        });
    }

    protected static <T extends Component> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && component.isShowing()) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static <T extends Component> List<T> findAll(Container container, Class<T> type, List<T> found) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                findAll((Container) component, type, found);
            }
        }
        return found;
    }

    /** Picks the file in the file chooser that is showing and approves it. */
    protected static void chooseFile(final File file) throws Exception {
        final JFileChooser chooser = waitForComponent(JFileChooser.class);
        onEdt(new Runnable() {
            public void run() {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
    }

    /** Presses the button of the option pane that is showing and returns the pane's message. */
    protected static String answer(final String buttonLabelKey) throws Exception {
        final JOptionPane pane = waitForComponent(JOptionPane.class);
        return onEdt(new Callable<String>() {
            public String call() {
                click(pane, app.getLabel(buttonLabelKey));
                return String.valueOf(pane.getMessage());
            }
        });
    }

    /** Clicks the button with this text inside the container. */
    protected static void click(Container container, String text) {
        for (AbstractButton button : findAll(container, AbstractButton.class, new ArrayList<AbstractButton>())) {
            if (text.equals(button.getText())) {
                button.doClick(0);
                return;
            }
        }
        fail("No button " + text);
    }

    /** The check box with the label of this key inside the container. */
    protected static JCheckBox checkBox(Container container, String labelKey) {
        for (JCheckBox box : findAll(container, JCheckBox.class, new ArrayList<JCheckBox>())) {
            if (box.getText().equals(app.getLabel(labelKey))) {
                return box;
            }
        }
        throw new AssertionError("No check box " + labelKey);
    }

    protected static <T extends Window> T waitForWindow(final Class<T> type) throws Exception {
        return waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return type.cast(window);
                }
            }
            return null;
        });
    }

    protected static boolean isShowing(final Class<? extends Window> type) throws Exception {
        return onEdt(new Callable<Boolean>() {
            public Boolean call() {
                for (Window window : Window.getWindows()) {
                    if (type.isInstance(window) && window.isShowing()) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    // ---- the editor

    /** Opens the file in the editor through File > Open... and its file chooser. */
    protected static void open(File file) throws Exception {
        chooseMenu(editor, "menu.file.open");
        chooseFile(file);
        onEdt(new Runnable() {
            public void run() {
            }
        });
    }

    /** Shows the table of the record type at this index through the Datasets menu and returns it. */
    protected static JTable showTable(int index) throws Exception {
        chooseMenu(editor, "Dataset" + new String[] {"000", "100", "200", "300", "310", "320", "400", "410", "500", "600", "700", "700Special", "800", "900", "990"}[index] + "Name");
        return visibleTable(editor);
    }

    protected static JTable visibleTable(final AbstractApplicationWindow window) throws Exception {
        return onEdt(new Callable<JTable>() {
            public JTable call() {
                return find(window.getContentPane(), JTable.class);
            }
        });
    }

    /** The text of a field (1-based, as in the records) in a row of the table's model. */
    protected static String field(final JTable table, final int row, final int fieldNo) throws Exception {
        return onEdt(new Callable<String>() {
            public String call() {
                return (String) table.getModel().getValueAt(row, fieldNo + 1);
            }
        });
    }

    protected static int rows(final JTable table) throws Exception {
        return onEdt(new Callable<Integer>() {
            public Integer call() {
                return table.getModel().getRowCount();
            }
        });
    }

    // ---- PAD files

    /** A record of 128 characters: member number, invoice number, type code and the rest, padded with spaces. */
    protected static String record(String invoice, String type, String rest) {
        StringBuilder record = new StringBuilder("000001" + invoice + type + rest);
        while (record.length() < 128) {
            record.append(' ');
        }
        return record.toString();
    }

    /** One record of every type of invoice INV001, in the order in which saving sorts them. */
    protected static List<String> allRecords() {
        List<String> records = new ArrayList<String>();
        records.add(record("INV001", "000", "VOLUME     PADFILE.PAD "));
        records.add(record("INV001", "100", "First text line"));
        records.add(record("INV001", "200", "12340111" + pad("Doe John", 50)));
        records.add(record("INV001", "300", pad("CH 8000 Zurich", 30) + pad("Hans \"Hausi\" Muster", 40)));
        records.add(record("INV001", "310", "00000012"));
        records.add(record("INV001", "320", pad("F-77", 30)));
        records.add(record("INV001", "400", "Text of 400"));
        records.add(record("INV001", "410", "01Identified"));
        records.add(record("INV001", "500", pad("123 A;B", 50) + "Smith; 42"));
        records.add(record("INV001", "600", "Text of 600"));
        records.add(record("INV001", "700", "010120" + "X" + "0000100" + "0001" + "01000000" + "+" + "0012345" + " 0000000 0000000 0000000" + pad("Consultation", 40)));
        records.add(record("INV001", "700", "010120" + "H" + "0000200" + "0002" + "01000000" + "-" + "0001550"));
        records.add(record("INV001", "800", "Text of 800"));
        records.add(record("INV001", "900", "+00000123"));
        records.add(record("INV001", "990", "000015000001"));
        return records;
    }

    protected static String pad(String text, int width) {
        StringBuilder padded = new StringBuilder(text);
        while (padded.length() < width) {
            padded.append(' ');
        }
        return padded.toString();
    }

    protected static File writeFile(String name, String content) throws Exception {
        File file = new File(workDir, name);
        Files.write(file.toPath(), content.getBytes(CP850));
        return file;
    }

    protected static String readFile(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), CP850);
    }
}
