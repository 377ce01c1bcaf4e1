/*
 * Runs the editor as a singleton: run schedules startup work on the Swing event thread, which
 * loads recent files from preferences, opens an editor window on Windows, asks the one-time
 * startup questions and may check for updates. The recent-files list is kept in memory, mirrored
 * into indexed preference keys and rebuilt into the File menu after each change. Menu entries name
 * their handler methods, such as handleOpenRecentFile and handleClearRecentFiles, as strings.
 * Open, new, preferences and about actions create or reuse windows through the UIManager registry,
 * and the platform decides whether files open in a new window or the frontmost one and whether
 * quitting exits the JVM.
 */
package com.dalvara.pe.core;

import com.dalvara.base.configuration.menuConfig.jaxb.Entry;
import com.dalvara.base.configuration.menuConfig.jaxb.EntryType;
import com.dalvara.base.core.AbstractApplication;
import com.dalvara.base.ui.UIManager;
import com.dalvara.base.ui.frame.AbstractApplicationWindow;
import com.dalvara.base.util.ApplicationUtilities;
import com.dalvara.base.util.ui.frame.AboutBoxFrame;
import com.dalvara.pe.constants.PADEditConstants;
import com.dalvara.pe.constants.PrefConstants;
import com.dalvara.pe.ui.frame.EditorFrame;
import com.dalvara.pe.ui.frame.PreferencesFrame;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

import javax.swing.JOptionPane;

/**
 * PADEdit application
 *
 */
public class PADEditApplication extends AbstractApplication {

    private final Logger logger = Logger.getLogger(PADEditApplication.class.getName());
    private final double applicationVersion = 1.52D;
    private String applicationName = "PADEdit";
    /**
     * Paths with the newest first; addRecentFile caps the list at 10 entries and loadRecentFiles
     * reads at most 10 keys.
     */
    private List<String> recentFiles = new ArrayList<String>();

    /**
     * The holder class is initialized only on the first getInstance call, and the JVM's class
     * initialization creates exactly one instance even with concurrent callers.
     */
    private static class SingletonHolder {

        private final static PADEditApplication INSTANCE = new PADEditApplication();
    }

    public static PADEditApplication getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to obtain the application.
     */
    private PADEditApplication() {
    }

    /**
     * Builds the log message only when FINE is enabled, then defers all startup work to the event
     * dispatch thread because that work creates Swing windows and dialogs.
     */
    @Override
    public void run() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Application " + getApplicationName() + " " + getApplicationVersion() + " started!");
        }

        EventQueue.invokeLater(new Runnable() {

            public void run() {

                // load recent files
                loadRecentFiles();

                // Only Windows opens an editor window at startup; on OS X no window is opened
                // here.
                if (getPlatform() == AbstractApplication.Platform.WINDOWS) {
                    showEditorWindow();
                }

                // Runs before the update check, so a No answer to the update question, which
                // writes CHECK_FOR_UPDATES_ON_STARTUP, already applies on this start.
                handleStartupUserInteraction();

                if (getPreferences().getBoolean(PrefConstants.CHECK_FOR_UPDATES_ON_STARTUP, PrefConstants.CHECK_FOR_UPDATES_ON_STARTUP_DEFAULT)) {
                    // The second argument passes whether anonymous key submission is allowed, as
                    // stored by the startup question or taken from its default.
                    ApplicationUtilities.checkForUpdates(false, getPreferences().getBoolean(com.dalvara.base.constants.PrefConstants.SUBMIT_ANONYMOUS_KEY, com.dalvara.base.constants.PrefConstants.SUBMIT_ANONYMOUS_KEY_DEFAULT));
                }
            }
        });
    }

    /**
     * Each question is asked once: after its answer is stored, its ASK flag is set to false, so
     * later starts skip the dialog.
     */
    private void handleStartupUserInteraction() {
        // on the fifth and thirtieth start, offer feedback if the user has not yet sent any
        int startupCount = getApplicationStartupCount();
        if ((startupCount == 5 || startupCount == 30) && !getPreferences().getBoolean(com.dalvara.base.constants.PrefConstants.FEEDBACK_SENT, com.dalvara.base.constants.PrefConstants.FEEDBACK_SENT_DEFAULT)) {
            ApplicationUtilities.sendFeedback(PADEditConstants.FEEDBACK_ARTICLE_ID);
        }

        // ask if online updates should be checked
        if (getPreferences().getBoolean(PrefConstants.ASK_FOR_UPDATE_CHECK_ON_STARTUP, PrefConstants.ASK_FOR_UPDATE_CHECK_ON_STARTUP_DEFAULT)) {
            // showConfirmDialog returns NO_OPTION only for No; closing the dialog returns
            // CLOSED_OPTION, which falls into the else branch and turns update checking on.
            if (JOptionPane.showConfirmDialog(null, getMessage("EnableUpdateCheckOnStartup", new Object[]{getApplicationName()}), getLabel("CheckForUpdates"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
                getPreferences().putBoolean(PrefConstants.CHECK_FOR_UPDATES_ON_STARTUP, false);
            } else {
                getPreferences().putBoolean(PrefConstants.CHECK_FOR_UPDATES_ON_STARTUP, true);
            }

            getPreferences().putBoolean(PrefConstants.ASK_FOR_UPDATE_CHECK_ON_STARTUP, false);
        }

        // ask if anonymous application key hash submission should be allowed
        if (getPreferences().getBoolean(PrefConstants.ASK_FOR_ANONYMOUS_KEY_SUBMISSION_ON_STARTUP, PrefConstants.ASK_FOR_ANONYMOUS_KEY_SUBMISSION_DEFAULT)) {
            // showOptionDialog returns the index of the chosen button, so index 0 (Yes) equals
            // YES_OPTION; choosing No or closing the dialog turns submission off.
            if (JOptionPane.showOptionDialog(null, getMessage("EnableAnonymousKeySubmission", new Object[]{getApplicationName()}), getLabel("AnonymousKeySubmission"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{getLabel("Yes"), getLabel("No")}, null) == JOptionPane.YES_OPTION) {
                getPreferences().putBoolean(com.dalvara.base.constants.PrefConstants.SUBMIT_ANONYMOUS_KEY, true);
            } else {
                getPreferences().putBoolean(com.dalvara.base.constants.PrefConstants.SUBMIT_ANONYMOUS_KEY, false);
            }

            getPreferences().putBoolean(PrefConstants.ASK_FOR_ANONYMOUS_KEY_SUBMISSION_ON_STARTUP, false);
        }
    }

    // recent file handling
    public void addRecentFile(File file) {
        // A path already in the list is ignored entirely, so reopening a listed file neither moves
        // it to the top nor rewrites preferences.
        if (!recentFiles.contains(file.getPath())) {
            // The newest path goes to index 0; when the list reaches 11 entries, the oldest one at
            // index 10 is dropped, which keeps 10.
            recentFiles.add(0, file.getPath());

            if (recentFiles.size() > 10) {
                recentFiles.remove(10);
            }

            // Both the preference keys and the menu are refreshed so that they match the in-memory
            // list.
            storeRecentFiles();
            updateRecentFilesMenu();
        }
    }

    /**
     * Writes all ten slots: with 3 entries, keys recent_file.0 to recent_file.2 are written and
     * recent_file.3 to recent_file.9 are removed, so stale keys from a longer list disappear and
     * the stored keys stay contiguous.
     */
    private void storeRecentFiles() {
        int i = 0;

        while (i < 10) {
            String file = null;

            if (i < recentFiles.size()) {
                file = recentFiles.get(i);
            }

            if (file != null) {
                getPreferences().put(PADEditConstants.APPLICATION_RECENT_FILES + i, file);
            } else {
                getPreferences().remove(PADEditConstants.APPLICATION_RECENT_FILES + i);
            }
            ++i;
        }
    }

    private void loadRecentFiles() {
        String file;

        int i = 0;

        // Reading stops at the first missing key, so a gap such as a missing recent_file.2 would
        // hide any later keys; storeRecentFiles never leaves such a gap.
        while (i < 10 && (file = getPreferences().get(PADEditConstants.APPLICATION_RECENT_FILES + i, null)) != null) {
            recentFiles.add(file);
            ++i;
        }

        updateRecentFilesMenu();
    }

    /**
     * Clears and refills the child entries of menu.file.openRecentFiles, then rebuilds all menus
     * from the menu configuration.
     */
    private  void updateRecentFilesMenu() {
        UIManager uiManager = getUIManager();

        List<Entry> newEntries = uiManager.getMenuConfiguration().getEntryByID("menu.file.openRecentFiles").getEntry();
        newEntries.clear();

        for (String filename: recentFiles) {
            Entry entry = new Entry();
            // The full path goes into the id and the entry data, while the visible text shows only
            // the file name, so two files with the same name still get distinct entries.
            entry.setId("menu.file.openRecentFiles." + filename);
            entry.setText(new File(filename).getName());
            entry.setEnabled(true);
            entry.setHandlerMethod("handleOpenRecentFile");
            entry.setData(filename);

            newEntries.add(entry);
        }

        // A non-empty list ends with a separator and a Clear entry; an empty list shows a single
        // disabled placeholder instead.
        if (recentFiles.size() > 0) {
            // add a separator
            Entry entry = new Entry();
            entry.setType(EntryType.SEPARATOR);

            newEntries.add(entry);

            // add clear recent files entry
            entry = new Entry();
            entry.setId("menu.file.clearRecentFiles");
            entry.setLabel("menu.file.clearRecentFiles");
            entry.setEnabled(true);
            entry.setHandlerMethod("handleClearRecentFiles");

            newEntries.add(entry);
        } else {
            // add "no entries" entry
            Entry entry = new Entry();
            entry.setId("menu.file.noRecentFiles");
            entry.setLabel("menu.file.noRecentFiles");
            entry.setEnabled(false);

            newEntries.add(entry);
        }

        logger.log(Level.FINE, "Updating recent files menu...");

        uiManager.updateAllMenus();

        logger.log(Level.FINE, "Done updating recent files menu.");
    }

    /**
     * Clearing the list and then storing it removes all ten preference keys, and the menu falls
     * back to the disabled placeholder.
     */
    public void handleClearRecentFiles() {
        recentFiles.clear();
        storeRecentFiles();
        updateRecentFilesMenu();
    }

    /* meta menu handling */
    public void showEditorWindow() {
        // Creates and registers an editor only if none is registered yet; otherwise it brings the
        // most recently registered editor to the front.
        if (!getUIManager().hasRegisteredApplicationWindow(EditorFrame.class)) {
            EditorFrame editorFrame = new EditorFrame();
            getUIManager().registerApplicationWindow(editorFrame);
            getUIManager().showWindow(editorFrame);
        } else {
            EditorFrame frame = (EditorFrame) getUIManager().getLastRegisteredApplicationWindow(EditorFrame.class);
            getUIManager().showWindow(frame);
        }
    }

    /**
     * Both arguments are ignored; feedback always opens for the same article id.
     */
    public void handleFeedback(String id, String data) {
        ApplicationUtilities.sendFeedback(PADEditConstants.FEEDBACK_ARTICLE_ID);
    }

    /**
     * Brings to the front the first registered editor whose current file equals the given file and
     * returns it, or returns null when none matches; editors without a file are skipped.
     */
    public EditorFrame showWindowForFile(File file) {
        // The double cast through the raw List reinterprets the returned list without copying or
        // checking its elements.
        List<EditorFrame> editorFrameList = (List<EditorFrame>) (List) getUIManager().getRegisteredApplicationWindows(EditorFrame.class);

        for (EditorFrame frame: editorFrameList) {
            if (frame.getCurrentFile() != null && frame.getCurrentFile().equals(file)) {
                getUIManager().showWindow(frame);

                return frame;
            }
        }

        return null;
    }

    /**
     * Tries three targets in order: a window already showing the file, which reloads it with the
     * true flag; the frontmost editor on platforms other than OS X; and finally a new editor.
     */
    public void handleOpenRecentFile(String id, String filename) {
        File file = new File(filename);
        EditorFrame selectedEditorFrame = null;

        if ((selectedEditorFrame = showWindowForFile(file)) != null) {
            // file already open in a window ... re-open it there
            selectedEditorFrame.openFile(file, true);
        } else {
            // file not open, open in appropriate window
            if (getPlatform() != Platform.OS_X) {
                // reuse the frontmost window on platforms other than os x
                AbstractApplicationWindow appWindow = getUIManager().getFrontmostWindow();
                // The frontmost window may be a preferences or about window, and such a window is
                // not reused; instanceof also rejects null.
                if (appWindow != null && appWindow instanceof EditorFrame) {
                    ((EditorFrame) appWindow).openFile(file);

                    return;
                }
            }

            // file not open yet, open in new window
            EditorFrame editorFrame = openNewEditorFrame();
            // A failed open disposes the new window, so no empty editor is left behind.
            if (!editorFrame.openFile(file)) {
                editorFrame.dispose();
            }
        }
    }

    /**
     * OS X always opens a fresh window, while other platforms load into the frontmost editor and
     * fall back to a new one; a new window is disposed when openFile returns false.
     */
    public void handleOpenFileInApp() {
        if (getPlatform() == Platform.OS_X) {
            // create a fresh window
            EditorFrame frame = openNewEditorFrame();
            if (!frame.openFile()) {
                frame.dispose();
            }
        } else {
            // reuse the frontmost window on platforms other than os x
            AbstractApplicationWindow appWindow = getUIManager().getFrontmostWindow();
            if (appWindow != null && appWindow instanceof EditorFrame) {
                ((EditorFrame) appWindow).openFile();
            } else {
                EditorFrame frame = openNewEditorFrame();

                if (!frame.openFile()) {
                    frame.dispose();
                }
            }
        }
    }

    public void handleNewFile() {
        openNewEditorFrame();
    }

    /**
     * The previous editor is looked up before the new frame is registered, so it refers to an
     * earlier editor and not the one being created.
     */
    private EditorFrame openNewEditorFrame() {
        AbstractApplicationWindow lastWindow = getUIManager().getLastRegisteredApplicationWindow(EditorFrame.class);

        EditorFrame editorFrame = new EditorFrame();
        getUIManager().registerApplicationWindow(editorFrame);

        if (lastWindow != null) {
            int x = lastWindow.getX();
            int y = lastWindow.getY();
            int width = lastWindow.getWidth();
            int height = lastWindow.getHeight();

            // Cascades the window 20 pixels down and right at the same size; for example, a window
            // at (100, 50) yields a new one at (120, 70).
            editorFrame.setLocation(x + 20, y + 20);
            editorFrame.setSize(new Dimension(width, height));

            getUIManager().showWindow(editorFrame, false);
        } else {
            getUIManager().showWindow(editorFrame);
        }

        return editorFrame;
    }

    public void handlePreferences() {
        // Keeps a single preferences window by reusing the last registered one instead of creating
        // another.
        if (!getUIManager().hasRegisteredApplicationWindow(PreferencesFrame.class)) {
            PreferencesFrame preferencesFrame = new PreferencesFrame();
            getUIManager().registerApplicationWindow(preferencesFrame);
            getUIManager().showWindow(preferencesFrame);
        } else {
            PreferencesFrame frame = (PreferencesFrame) getUIManager().getLastRegisteredApplicationWindow(PreferencesFrame.class);
            getUIManager().showWindow(frame);
        }
    }

    public void handleAbout() {
        // The about box is also kept to a single window and receives the feedback article id.
        if (!getUIManager().hasRegisteredApplicationWindow(AboutBoxFrame.class)) {
            AboutBoxFrame aboutBoxFrame = new AboutBoxFrame(PADEditConstants.FEEDBACK_ARTICLE_ID);
            getUIManager().registerApplicationWindow(aboutBoxFrame);
            getUIManager().showWindow(aboutBoxFrame);
        } else {
            AboutBoxFrame frame = (AboutBoxFrame) getUIManager().getLastRegisteredApplicationWindow(AboutBoxFrame.class);
            getUIManager().showWindow(frame);
        }
    }

    public void handleDonation() {
        try {
            // The donation address comes from the label bundle; a false return, for example when
            // Desktop is unsupported, is ignored as well.
            openURL(getLabel("DonateURL"));
        } catch (IOException ex) {
            // ignore malformed url or launch exceptions from openURL
        }
    }

    /**
     * @param link
     *        a hyperlink to a webpage or a mailto uri
     * @return
     *        true, if the requested hyperlink could be opened in the external browser
     * @throws java.io.IOException
     *         is thrown if the link is malformed or the external application could not be launched
     */
    public boolean openURL(String link) throws IOException {
        // Returns false without opening anything when Desktop is unsupported or the link is not a
        // valid URI; a malformed URL throws MalformedURLException, which is an IOException and
        // reaches the caller.
        if (Desktop.isDesktopSupported()) {
            try {
                // Links starting with mailto: go to the mail client; every other link goes to the
                // browser.
                if (link.startsWith("mailto:")) {
                    Desktop.getDesktop().mail(new URL(link).toURI());
                } else {
                    Desktop.getDesktop().browse(new URL(link).toURI());
                }

                return true;
            } catch (URISyntaxException ex) {
                logger.log(Level.WARNING, "Could not open url \"" + link + "\"!", ex);

                return false;
            }
        }

        return false;
    }

    public double getApplicationVersion() {
        return applicationVersion;
    }

    public String getApplicationName() {
        // In debug mode the name gets a .debug suffix, for example PADEdit.debug, which then also
        // appears in the startup log and the dialog texts.
        if (isDebug()) {
            return applicationName + ".debug";
        }

        return applicationName;
    }

    /**
     * Asks the editors in registration order and stops at the first one that refuses, so later
     * editors are not asked; the return value reports whether quitting goes ahead.
     */
    public boolean handleQuit() {
        boolean quit = true;

        List<EditorFrame> registeredEditorFrames = (List<EditorFrame>) (List) getUIManager().getRegisteredApplicationWindows(EditorFrame.class);

        int i = 0;
        int size = registeredEditorFrames.size();

        // ask each of the windows if they want to quit
        while (i < size && quit) {
            quit = registeredEditorFrames.get(i++).showDiscardChangesDialog();
        }

        // for os x ensure that any open preferences window saves its changes
        if (getPlatform() == Platform.OS_X) {
            // On OS X the last registered preferences window, if any, saves its changes before the
            // preferences are flushed below.
            PreferencesFrame preferencesFrame = (PreferencesFrame) getUIManager().getLastRegisteredApplicationWindow(PreferencesFrame.class);
            if (preferencesFrame != null) {
                preferencesFrame.saveChanges();
            }
        }

        // Preferences and window positions are saved even when quitting is cancelled.
        flushPreferences();
        getUIManager().saveWindowPositions();

        if (quit) {
            logger.log(Level.FINE, "Application shutting down!");

            flushPreferences();

            // Only platforms other than OS X exit the JVM here; on OS X the method just returns
            // true.
            if (getPlatform() != Platform.OS_X) {
                System.exit(0);
            }
        }

        return quit;
    }

    /**
     * Flushes the application node and then the global preference node; a BackingStoreException
     * from either is logged, and if the first flush fails, the global flush is skipped.
     */
    public void flushPreferences() {
        try {
            getPreferences().flush();
            getGlobalPreferences().flush();
        } catch (BackingStoreException ex) {
            logger.log(Level.WARNING, "Could not save preferences!", ex);
        }
    }

    public boolean isAgent() {
        return false;
    }
}
