/*
 * Drives the running editor the way a user would, through the GuiTestSupport helpers. Each test
 * writes PAD files of 128-character records into the work directory, opens them through the File
 * menu and checks the tables, the window title, the dialogs, the bytes written and the stored
 * preferences. All tests share one static editor window and one preferences node, and the support
 * class's @Before method resets them. Each menu action is followed by chooseFile or answer, which
 * wait for the file chooser or option pane the action opened.
 */
package com.dalvara.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvara.pe.ui.accessory.ExportCSVFileOptions;
import com.dalvara.pe.ui.accessory.SavePADFileOptions;
import com.dalvara.pe.ui.frame.PreferencesFrame;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTable;

import org.junit.Test;

/**
 * The file jobs of the editor: open, save, save as, CSV export, revert, recent files and the
 * storage preference.
 */
public class EditorFileTest extends GuiTestSupport {

    /**
     * Type codes of the fifteen tables in the order of showTable's indexes. 700 appears twice
     * because indexes 10 and 11 are the 700 and 700Special tables, and each should hold one of the
     * two 700 records of allRecords.
     */
    private static final String[] CODES = {"000", "100", "200", "300", "310", "320", "400", "410", "500", "600", "700", "700", "800", "900", "990"};

    @Test
    public void openPutsEveryRecordInTheTableOfItsType() throws Exception {
        // Run once with the records back to back and once joined by CRLF, so opening must read
        // both forms. The separator's length (0 or 2) names the file all0.pad or all2.pad, which
        // the title check below expects.
        for (String separator : new String[] {"", "\r\n"}) {
            open(writeFile("all" + separator.length() + ".pad", String.join(separator, allRecords())));

            for (int i = 0; i < 15; i++) {
                JTable table = showTable(i);
                assertEquals("rows of table " + i, 1, rows(table));
                // Field 3 is the type code at characters 12 to 14 and field 2 is the invoice;
                // field() reads model column fieldNo + 1.
                assertEquals(CODES[i], field(table, 0, 3));
                assertEquals("INV001", field(table, 0, 2));
            }
            // The double quotes inside the name must come through reading unchanged.
            assertEquals("Hans \"Hausi\" Muster", field(showTable(3), 0, 5));
            assertEquals("Consultation", field(showTable(10), 0, 17));
            // The 700 record marked X lands in table 10 and the one marked H in table 11, and
            // amounts show without leading zeros: 0012345 becomes 12345 and 0001550 becomes 1550.
            assertEquals("12345", field(showTable(10), 0, 10));
            assertEquals("1550", field(showTable(11), 0, 10));
            assertEquals("PADEdit - all" + separator.length() + ".pad", editor.getTitle());
        }
    }

    @Test
    public void unknownTypeOrMissingFileWarnsAndLeavesTheTablesEmpty() throws Exception {
        // A good file is open first, so the failed open must visibly clear its rows and set the
        // title back to the untitled one.
        File good = writeFile("good.pad", String.join("", allRecords()));
        open(good);
        chooseMenu(editor, "menu.file.open");
        // A valid 000 record followed by the unknown type 999.
        chooseFile(writeFile("unknown.pad", record("INV001", "000", "") + record("INV001", "999", "")));
        assertTrue(answer("OK").contains("Unknown dataset type \"999\""));
        assertEquals(0, rows(showTable(0)));
        assertEquals("PADEdit - " + app.getLabel("UntitledDocument"), editor.getTitle());

        // Deleting the file and then picking its name from the recent-files menu takes the
        // missing-file path.
        assertTrue(good.delete());
        chooseMenuText(editor, "good.pad");
        assertEquals(app.getMessage("FileNotFound"), answer("OK"));
        assertEquals(0, rows(showTable(0)));
    }

    @Test
    public void saveAsWritesFieldsAtTheirComputedWidthsAndReopensTheSameRecords() throws Exception {
        open(writeFile("save.pad", String.join("\r\n", allRecords())));
        // Option 1 writes CRLF between records and option 0 writes them back to back.
        for (final int option : new int[] {0, 1}) {
            File saved = new File(workDir, "saved" + option + ".pad");
            chooseMenu(editor, "menu.file.saveAs");
            final JFileChooser chooser = waitForComponent(JFileChooser.class);
            // The first round expects option 1 preselected; the second expects 0, the option the
            // previous save used.
            assertEquals(option == 0 ? 1 : 0, (int) onEdt(new Callable<Integer>() {
                public Integer call() {
                    return ((SavePADFileOptions) chooser.getAccessory()).getSelectedOption();
                }
            }));
            onEdt(new Runnable() {
                public void run() {
                    ((SavePADFileOptions) chooser.getAccessory()).setSelectedOption(option);
                }
            });
            chooseFile(saved);
            waitFor(saved::exists);

            String content = readFile(saved);
            // The -1 limit keeps a trailing empty string, so a size of 15 also proves there is no
            // separator after the last record. The \G lookbehind cuts the unseparated text every
            // 128 characters.
            List<String> records = option == 1 ? Arrays.asList(content.split("\r\n", -1)) : Arrays.asList(content.split("(?<=\\G.{128})"));
            assertEquals(15, records.size());
            for (int i = 0; i < 15; i++) {
                assertEquals(128, records.get(i).length());
                // The type code sits after the 6-character member number and the 6-character
                // invoice number.
                assertEquals(CODES[i], records.get(i).substring(12, 15));
            }
            // 700: factor 2.6 is 8 wide, the amounts 5.2 are 7 wide; 300: sales tax 2.2 is 4 wide
            assertEquals("01000000+0012345 0000000", records.get(10).substring(33, 57));
            // The 300 record was written with spaces at characters 119 to 122, so saving fills
            // that empty sales-tax field with zeros.
            assertEquals("0000", records.get(3).substring(119, 123));
            assertEquals("PADEdit - saved" + option + ".pad", editor.getTitle());

            // Reopening the saved file checks that the widths written read back to the same
            // values.
            open(saved);
            assertEquals("12345", field(showTable(10), 0, 10));
            assertEquals("Consultation", field(showTable(10), 0, 17));
            assertEquals("1550", field(showTable(11), 0, 10));
        }
    }

    @Test
    public void savingRecordsThatDoNotStartWith000AsksFirst() throws Exception {
        open(writeFile("sort.pad", String.join("", allRecords())));
        showTable(1);
        // The new 100 row carries member 000000 and a blank invoice number, so it sorts ahead of
        // the 000 record and saving first asks. Cancel writes nothing and leaves the document
        // dirty; OK writes all 16 records with the new one first.
        chooseMenu(editor, "menu.edit.addRow");
        File saved = new File(workDir, "sorted.pad");

        chooseMenu(editor, "menu.file.saveAs");
        chooseFile(saved);
        assertEquals(app.getMessage("DatasetSortError"), answer("Cancel"));
        assertFalse(saved.exists());
        assertTrue(editor.isDirty());

        chooseMenu(editor, "menu.file.saveAs");
        chooseFile(saved);
        answer("OK");
        waitFor(saved::exists);
        String content = readFile(saved);
        // 16 records of 128 characters with no separators.
        assertEquals(16 * 128, content.length());
        assertEquals("000000      100", content.substring(0, 15));
        assertFalse(editor.isDirty());
    }

    @Test
    public void exportWritesTheChosenRecordTypeAsCsv() throws Exception {
        open(writeFile("export.pad", String.join("", allRecords())));
        // Selects the 300 table, which the export list shows when left as it opens; the second
        // round's data line is therefore type 300.
        showTable(3);
        for (final boolean other : new boolean[] {true, false}) {
            File csv = new File(workDir, "export" + other + ".csv");
            chooseMenu(editor, "menu.file.export.csv");
            final JFileChooser chooser = waitForComponent(JFileChooser.class);
            onEdt(new Runnable() {
                public void run() {
                    // the first export picks the 100 table in the list and keeps the header,
                    // the second leaves the list as it opens and drops the header
                    if (other) {
                        find(chooser.getAccessory(), JComboBox.class).setSelectedItem(app.getLabel("Dataset100Name"));
                    }
                    ((ExportCSVFileOptions) chooser.getAccessory()).setIncludeHeader(other);
                }
            });
            chooseFile(csv);
            waitFor(csv::exists);

            String[] lines = readFile(csv).split("\r\n");
            // The header line plus one data line, or the data line alone.
            assertEquals(other ? 2 : 1, lines.length);
            String data = lines[lines.length - 1];
            if (other) {
                assertEquals("\"Membership number\",\"Invoice number\",\"Record type\",\"Text line 1\",\"Text line 2\",\"Reserve\"", lines[0]);
                // Every field is quoted and keeps its fixed width, so the text line stays padded
                // to 50 characters.
                assertTrue(data, data.startsWith("\"000001\",\"INV001\",\"100\",\"" + pad("First text line", 50) + "\""));
            } else {
                // The quotes inside the name are doubled, as CSV needs.
                assertTrue(data, data.startsWith("\"000001\",\"INV001\",\"300\",\"" + pad("CH 8000 Zurich", 30) + "\",\"Hans \"\"Hausi\"\" Muster"));
            }
        }
        // The header choice is stored in the preferences, and the last export turned it off.
        assertFalse(app.getPreferences().getBoolean("export_include_header", true));
    }

    @Test
    public void revertReloadsTheSavedFile() throws Exception {
        open(writeFile("revert.pad", String.join("", allRecords())));
        final JTable table = showTable(1);
        onEdt(new Runnable() {
            public void run() {
                // The edit marks the document dirty, which shows as " *" after the title.
                table.setValueAt("Changed", 0, 5);
            }
        });
        assertTrue(editor.getTitle().endsWith(" *"));

        chooseMenu(editor, "menu.file.revert");
        assertEquals(app.getMessage("ReallyDiscardChanges"), answer("OK"));
        // Revert reread the file, so the first text line is back.
        assertEquals("First text line", field(visibleTable(editor), 0, 4));
        assertFalse(editor.isDirty());
        assertFalse(menuItem(editor, "menu.file.revert").isEnabled());
    }

    @Test
    public void recentFilesListTheLastTenOpenedFilesNewestFirst() throws Exception {
        // Earlier tests opened files, so the list is cleared first to count from empty.
        chooseMenuText(editor, app.getLabel("menu.file.clearRecentFiles"));
        assertEquals(Arrays.asList(app.getLabel("menu.file.noRecentFiles")), menuTexts(editor, "menu.file.openRecentFiles"));

        String content = String.join("", allRecords());
        for (int i = 0; i < 11; i++) {
            open(writeFile("recent" + i + ".pad", content));
        }
        // Eleven files were opened, so recent0, the oldest, drops off the ten entries. Reopening
        // recent5 neither duplicates it nor moves it: the list below still runs from recent10 down
        // to recent1.
        open(new File(workDir, "recent5.pad"));

        List<String> texts = menuTexts(editor, "menu.file.openRecentFiles");
        // Ten files plus the clear item; menuTexts leaves separators out.
        assertEquals(11, texts.size());
        for (int i = 0; i < 10; i++) {
            assertEquals("recent" + (10 - i) + ".pad", texts.get(i));
            // Each entry is also stored as recent_file.0 to recent_file.9, with index 0 the
            // newest.
            assertEquals(new File(workDir, "recent" + (10 - i) + ".pad").getPath(), app.getPreferences().get("recent_file." + i, null));
        }
        assertEquals(app.getLabel("menu.file.clearRecentFiles"), texts.get(10));

        chooseMenuText(editor, "recent3.pad");
        // chooseMenuText clicks later on the event thread, so the test waits for the title to
        // change.
        waitFor(() -> editor.getTitle().equals("PADEdit - recent3.pad"));

        chooseMenuText(editor, app.getLabel("menu.file.clearRecentFiles"));
        assertEquals(Arrays.asList(app.getLabel("menu.file.noRecentFiles")), menuTexts(editor, "menu.file.openRecentFiles"));
        // After clearing, only the disabled placeholder item is left, and the stored entries are
        // gone.
        assertFalse(menuItem(editor, "menu.file.noRecentFiles").isEnabled());
        assertEquals(null, app.getPreferences().get("recent_file.0", null));
    }

    @Test
    public void withoutAlwaysAskSaveWritesToTheCurrentFile() throws Exception {
        File file = writeFile("storage.pad", String.join("", allRecords()));
        open(file);

        chooseMenu(editor, "menu.file.preferences");
        final PreferencesFrame preferences = waitFor(() -> (PreferencesFrame) app.getUIManager().getLastRegisteredApplicationWindow(PreferencesFrame.class));
        onEdt(new Runnable() {
            public void run() {
                JCheckBox alwaysAsk = checkBox(preferences, "window.preferencesFrame.alwaysAskForFilename");
                // The @Before reset sets alwaysAskForFilename to true, so the box starts ticked.
                assertTrue(alwaysAsk.isSelected());
                alwaysAsk.doClick(0);
                click(preferences, app.getLabel("Save"));
            }
        });
        // The preferences frame's Save button stored the unticked box.
        assertFalse(app.getPreferences().getBoolean("alwaysAskForFilename", true));

        final JTable table = showTable(1);
        onEdt(new Runnable() {
            public void run() {
                table.setValueAt("Saved in place", 0, 5);
            }
        });
        chooseMenu(editor, "menu.file.save");
        // Save writes in place with no chooser, so the test polls the file until the edit shows
        // up.
        waitFor(() -> readFile(file).contains("Saved in place"));
        assertFalse(isShowing(javax.swing.JDialog.class));
        assertFalse(editor.isDirty());
    }
}
