package com.dalvara.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvara.base.util.ApplicationUtilities;
import com.dalvara.base.util.ui.frame.AboutBoxFrame;
import com.dalvara.pe.ui.frame.EditorFrame;

import java.awt.Rectangle;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextPane;

import org.junit.Test;

/**
 * Window management through the menus: new windows, the Window menu, closing and the window
 * bounds that are kept for the next start.
 */
public class WindowMenuTest extends GuiTestSupport {

    private EditorFrame newEditor() throws Exception {
        chooseMenu(editor, "menu.file.new");
        return waitFor(() -> {
            EditorFrame last = (EditorFrame) app.getUIManager().getLastRegisteredApplicationWindow(EditorFrame.class);
            return last != editor && last.isShowing() ? last : null;
        });
    }

    @Test
    public void newWindowCascadesAndIsListedInTheWindowMenu() throws Exception {
        onEdt(() -> editor.setBounds(100, 100, 700, 500));
        EditorFrame second = newEditor();
        assertEquals(new Rectangle(120, 120, 700, 500), second.getBounds());

        String title = "PADEdit - " + app.getLabel("UntitledDocument");
        List<String> windowMenu = menuTexts(editor, "menu.window");
        assertEquals(Arrays.asList(editor.getTitle(), title), windowMenu.subList(windowMenu.size() - 2, windowMenu.size()));
        assertTrue(onEdt(() -> app.getUIManager().getFrontmostWindow() == second));

        chooseMenu(second, "menu.window.next");
        assertTrue(onEdt(() -> app.getUIManager().getFrontmostWindow() == editor));
        chooseMenu(editor, "menu.window.next");
        chooseMenu(second, "menu.file.close");
        waitFor(() -> app.getUIManager().getRegisteredApplicationWindows(EditorFrame.class).size() == 1);
        windowMenu = menuTexts(editor, "menu.window");
        assertEquals(editor.getTitle(), windowMenu.get(windowMenu.size() - 1));
        assertFalse(windowMenu.get(windowMenu.size() - 2).startsWith("PADEdit - "));
    }

    @Test
    public void closeWindowOnAnEditedEditorAsksFirst() throws Exception {
        EditorFrame second = newEditor();
        chooseMenu(second, "menu.edit.addRow");
        chooseMenu(second, "menu.file.close");
        assertEquals(app.getMessage("ReallyDiscardChanges"), answer("Cancel"));
        assertTrue(second.isDisplayable());

        chooseMenu(second, "menu.file.close");
        answer("OK");
        waitFor(() -> app.getUIManager().getRegisteredApplicationWindows(EditorFrame.class).equals(Arrays.asList(editor)));
    }

    @Test
    public void aboutShowsTheNoticeWithItsHeadings() throws Exception {
        chooseMenu(editor, "menu.help.about");
        AboutBoxFrame about = waitForWindow(AboutBoxFrame.class);
        String notice = onEdt(() -> find(about, JTextPane.class).getText());
        assertTrue(notice, notice.contains("Copyright (c) 2009-" + Year.now().getValue() + " Dalvara."));
        assertTrue(onEdt(() -> findAll(about, JLabel.class, new ArrayList<JLabel>()).stream().anyMatch(label -> "Third-party software".equals(label.getText()))));
        // a resource that is not there gives a message, not an exception
        assertEquals("Could not load resource \"/resources/MISSING\"!", ApplicationUtilities.getResourceAsString("/resources/MISSING"));
    }

    @Test
    public void windowBoundsAreSavedOnQuitAndRestoredOnTheNextStart() throws Exception {
        onEdt(() -> editor.setBounds(50, 60, 700, 400));
        chooseMenu(editor, "menu.edit.addRow");
        chooseMenu(editor, "menu.file.quit");
        answer("Cancel");
        waitFor(() -> "50,60,700,400".equals(app.getPreferences().get("window_bounds." + EditorFrame.class.getName(), null)));

        EditorFrame restored = onEdt(() -> {
            EditorFrame frame = new EditorFrame();
            app.getUIManager().registerApplicationWindow(frame);
            app.getUIManager().showWindow(frame);
            return frame;
        });
        assertEquals(new Rectangle(50, 60, 700, 400), restored.getBounds());
    }
}
