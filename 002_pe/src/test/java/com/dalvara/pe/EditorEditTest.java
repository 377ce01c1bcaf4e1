/*
 * Each test drives the editor window through its menu items by id, works on its tables and dialogs
 * inside onEdt, and checks the results through table cells and the editor's state. File content is
 * built from record strings and opened with open(writeFile(...)); the tests that open nothing work
 * on whatever data the editor already shows. Dialogs are awaited with waitForWindow or
 * waitForComponent after the menu choice that opens them, and are closed by clicking their
 * localized button labels.
 */
package com.dalvara.pe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvara.pe.data.Dataset700Special;
import com.dalvara.pe.data.DatasetTableModel;
import com.dalvara.pe.ui.dialog.FixOptionsDialog;
import com.dalvara.pe.ui.frame.EditorFrame;
import com.dalvara.pe.ui.frame.SummaryFrame;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.Document;

import org.junit.Test;

/**
 * The editing jobs of the editor: rows, fixes, the summary, switching tables and quitting.
 */
public class EditorEditTest extends GuiTestSupport {

    @Test
    public void addAndRemoveRowsUnderAColumnSortMarkTheDocumentEdited() throws Exception {
        open(writeFile("rows.pad", record("INV001", "100", "Text A") + record("INV001", "100", "Text C") + record("INV001", "100", "Text B")));
        final JTable table = showTable(1);
        // With no row selected, the remove item starts disabled; it becomes enabled only once rows
        // are selected below.
        assertFalse(menuItem(editor, "menu.edit.removeRows").isEnabled());

        chooseMenu(editor, "menu.edit.addRow");
        assertEquals(4, rows(table));
        assertTrue(editor.isDirty());
        assertEquals("PADEdit - rows.pad *", editor.getTitle());

        onEdt(() -> {
            TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
            // Rows 0 and 1 are selected in view order under a descending sort, so the removal has
            // to convert them to model rows.
            sorter.setSortKeys(Arrays.asList(new RowSorter.SortKey(5, SortOrder.DESCENDING)));
            table.setRowSorter(sorter);
            table.setRowSelectionInterval(0, 1);
        });
        assertTrue(menuItem(editor, "menu.edit.removeRows").isEnabled());
        chooseMenu(editor, "menu.edit.removeRows");

        // The expected result matches a descending sort by text, which shows C, B, A and then the
        // blank added row. View rows 0 and 1 are C and B, leaving A and the blank row; removing
        // model rows 0 and 1 instead would leave B and the blank row.
        assertEquals(2, rows(table));
        assertEquals("Text A", field(table, 0, 4));
        assertEquals("", field(table, 1, 4));
        // The item must be disabled again once the removed rows leave nothing selected.
        assertFalse(menuItem(editor, "menu.edit.removeRows").isEnabled());
    }

    @Test
    public void fixDataFixesTheSelectedRowsAndRemembersTheOptionsPerRecordType() throws Exception {
        // Records are inserted into a copy of allRecords, and each add shifts the later indices,
        // so the resulting positions depend on this order of calls.
        List<String> records = new ArrayList<String>(allRecords());
        records.add(3, record("INV001", "200", "12340111" + pad("Roe Jane", 50)));
        records.add(12, record("INV001", "700", "010120" + "H" + "0000100" + "0001" + "01000000" + "+" + "0012345" + " 0000000 0000000 0000000" + pad("Visit", 40)));
        records.add(10, record("INV001", "500", pad("Street 4", 50)));
        open(writeFile("fix.pad", String.join("", records)));

        fix(2, new int[] {0}, "FlipNames", "AddCommas");
        // Only row 0 was selected, so row 1 keeps its name as written, while row 0 is flipped and
        // joined with a comma.
        assertEquals("John,Doe", field(visibleTable(editor), 0, 8));
        assertEquals("Roe Jane", field(visibleTable(editor), 1, 8));
        assertTrue(((DatasetTableModel) visibleTable(editor).getModel()).isRowFixed(0));

        fix(3, new int[] {0}, "FlipNames");
        assertEquals("Muster \"Hausi\" Hans", field(visibleTable(editor), 0, 5));

        fix(8, new int[] {0, 1}, "ReplaceSemicolonsFromT1", "RemoveSenderNumberFromT1", "InsertOrderNumberT2");
        assertEquals("A B", field(visibleTable(editor), 0, 4));
        assertEquals("Smith Order Number: 42", field(visibleTable(editor), 0, 5));
        // a text line that does not start with a sender number stays as it is, and unfixed
        assertEquals("Street 4", field(visibleTable(editor), 1, 4).trim());
        assertFalse(((DatasetTableModel) visibleTable(editor).getModel()).isRowFixed(1));

        fix(10, new int[] {0, 1}, "FixPositionAttr", "FixPositionAttrMegalab");
        assertEquals(" ", field(visibleTable(editor), 0, 5));
        assertEquals("", field(visibleTable(editor), 1, 5));
        assertTrue(editor.isDirty());

        JTable table700 = showTable(11);
        onEdt(() -> table700.setRowSelectionInterval(0, 0));
        // The special 700 table offers no fix, so the item stays disabled even with a row
        // selected.
        assertFalse(menuItem(editor, "menu.edit.fixData").isEnabled());

        JTable table200 = showTable(2);
        onEdt(() -> table200.setRowSelectionInterval(0, 0));
        chooseMenu(editor, "menu.edit.fixData");
        FixOptionsDialog dialog = waitForWindow(FixOptionsDialog.class);
        // The dialog opens with the options last used for record type 200, both of which the
        // earlier fix checked.
        assertEquals(Arrays.asList(true, true), onEdt(() -> Arrays.asList(checkBox(dialog, "FlipNames").isSelected(), checkBox(dialog, "AddCommas").isSelected())));
        onEdt(() -> click(dialog, app.getLabel("Cancel")));
        JTable table300 = showTable(3);
        onEdt(() -> table300.setRowSelectionInterval(0, 0));
        chooseMenu(editor, "menu.edit.fixData");
        FixOptionsDialog dialog300 = waitForWindow(FixOptionsDialog.class);
        // Type 300 was fixed with FlipNames only, so AddCommas stays unchecked: the choices are
        // kept per record type, not shared between types.
        assertFalse(onEdt(() -> checkBox(dialog300, "AddCommas").isSelected()));
        onEdt(() -> click(dialog300, app.getLabel("Cancel")));
    }

    private void fix(int table, final int[] rows, String... options) throws Exception {
        JTable shown = showTable(table);
        onEdt(() -> {
            for (int row : rows) {
                // addRowSelectionInterval adds to any rows already selected rather than replacing
                // them.
                shown.addRowSelectionInterval(row, row);
            }
        });
        chooseMenu(editor, "menu.edit.fixData");
        final FixOptionsDialog dialog = waitForWindow(FixOptionsDialog.class);
        onEdt(() -> {
            for (String option : options) {
                // doClick toggles the box, so each name given must be an option that is unchecked
                // when the dialog opens; an option already remembered for that record type would
                // be switched off instead.
                checkBox(dialog, option).doClick(0);
            }
            click(dialog, app.getLabel("Fix"));
        });
    }

    @Test
    public void summaryShowsTheRecordsOfTheChosenInvoiceGroupedByType() throws Exception {
        List<String> records = new ArrayList<String>(allRecords());
        records.add(record("INV002", "200", "12340111" + pad("Roe Jane", 50)));
        records.add(record("INV002", "700", "010120" + "X" + "0000100" + "0001" + "01000000" + "+" + "0000100" + " 0000000 0000000 0000000" + pad("First", 40)));
        records.add(record("INV002", "700", "010120" + "X" + "0000100" + "0001" + "01000000" + "+" + "0000200" + " 0000000 0000000 0000000" + pad("Second", 40)));
        records.add(record("INV002", "700", "010120" + "H" + "0000200" + "0002" + "01000000" + "-" + "0000300"));
        records.add(record("INV002", "900", "+00000300"));
        // These records are joined with CRLF, unlike in the other tests, so reading must also
        // accept records separated by line breaks.
        open(writeFile("summary.pad", String.join("\r\n", records)));

        chooseMenu(editor, "menu.file.summary");
        final JOptionPane pane = waitForComponent(JOptionPane.class);
        onEdt(() -> {
            assertEquals(app.getMessage("PleaseSelectInvoice"), pane.getMessage());
            JComboBox<?> invoices = find(pane, JComboBox.class);
            assertEquals(2, invoices.getItemCount());
            assertEquals("INV001", invoices.getItemAt(0));
            invoices.setSelectedItem("INV002");
            click(pane, app.getLabel("OK"));
        });

        SummaryFrame summary = waitForWindow(SummaryFrame.class);
        assertEquals("Summary of summary.pad, invoice INV002", summary.getTitle());
        List<JTable> tables = onEdt(() -> findAll(summary, JTable.class, new ArrayList<JTable>()));
        // INV002 has a 200, two full 700 records, one short 700 record and a 900, which gives four
        // tables: the two full 700 records share one table of two rows, and the short one gets a
        // table of its own.
        assertEquals(4, tables.size());
        assertEquals(Arrays.asList("200", "700", "700", "900"), Arrays.asList(field(tables.get(0), 0, 3), field(tables.get(1), 0, 3), field(tables.get(2), 0, 3), field(tables.get(3), 0, 3)));
        assertEquals(Arrays.asList(1, 2, 1, 1), Arrays.asList(rows(tables.get(0)), rows(tables.get(1)), rows(tables.get(2)), rows(tables.get(3))));
        assertEquals("Second", field(tables.get(1), 1, 17));
        // the short 700 record gets a table of its own kind, and every table paints on the event thread
        assertEquals(new Dataset700Special().getFieldCount() + 2, (int) onEdt(() -> tables.get(2).getColumnCount()));
        assertEquals("300", field(tables.get(2), 0, 10));
        onEdt(() -> {
            for (JTable table : tables) {
                // BufferedImage rejects a zero width or height, so this also fails if any table
                // has not been laid out; any exception while painting fails the test.
                Graphics graphics = new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_RGB).createGraphics();
                graphics.setClip(0, 0, table.getWidth(), table.getHeight());
                table.paint(graphics);
            }
        });
    }

    @Test
    public void datasetsMenuSwitchesTablesAndChecksTheShownOne() throws Exception {
        // Indexes 0 to 14 follow the order of the keys in assertShown.
        showTable(14);
        assertShown(14, "Dataset990Name");
        // Next from the last table wraps to the first, and previous from the first wraps back to
        // the last.
        chooseMenu(editor, "menu.datasets.nextDataset");
        assertShown(0, "Dataset000Name");
        chooseMenu(editor, "menu.datasets.prevDataset");
        assertShown(14, "Dataset990Name");
        chooseMenu(editor, "menu.datasets.prevDataset");
        assertShown(13, "Dataset900Name");
        showTable(11);
        assertShown(11, "Dataset700SpecialName");
    }

    private void assertShown(int index, String labelKey) throws Exception {
        // The label keys double as the ids of the dataset menu items, listed in table order.
        String[] keys = {"Dataset000Name", "Dataset100Name", "Dataset200Name", "Dataset300Name", "Dataset310Name", "Dataset320Name", "Dataset400Name", "Dataset410Name", "Dataset500Name", "Dataset600Name", "Dataset700Name", "Dataset700SpecialName", "Dataset800Name", "Dataset900Name", "Dataset990Name"};
        for (int i = 0; i < keys.length; i++) {
            // Only the shown table's item may be checked; the key serves as the failure message.
            assertEquals(keys[i], i == index, menuItem(editor, keys[i]).isSelected());
        }
        String label = app.getLabel("SelectedDataset") + ": " + app.getLabel(labelKey);
        // All labels of the editor are searched for this exact text, which is built from two
        // localized labels.
        assertTrue(label, onEdt(() -> {
            for (JLabel candidate : findAll(editor, JLabel.class, new ArrayList<JLabel>())) {
                if (label.equals(candidate.getText())) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void onlyTheSelectedCellIsHighlighted() throws Exception {
        open(writeFile("cells.pad", record("INV001", "100", "Text A") + record("INV001", "100", "Text B")));
        final JTable table = showTable(1);
        onEdt(() -> {
            // The background of row 1 is read before any selection exists, as the unselected
            // colour to compare with.
            Color plain = table.prepareRenderer(table.getCellRenderer(1, 5), 1, 5).getBackground();
            table.changeSelection(0, 5, false, false);
            // Each colour is read right after its own prepareRenderer call, because a renderer
            // component may be reused for the next cell.
            assertEquals(Color.LIGHT_GRAY, table.prepareRenderer(table.getCellRenderer(0, 5), 0, 5).getBackground());
            assertEquals(plain, table.prepareRenderer(table.getCellRenderer(1, 5), 1, 5).getBackground());
            return null;
        });
    }

    @Test
    public void cellEditorKeepsTheFieldWidthAndDigitsOnly() throws Exception {
        open(writeFile("cell.pad", String.join("", allRecords())));
        final JTable table = showTable(10);
        onEdt(() -> {
            // field 7, Count: numeric, 4 wide; field 17, Text: alphanumeric, 40 wide
            Document count = ((JTextField) table.getCellEditor(0, 8).getTableCellEditorComponent(table, "", true, 0, 8)).getDocument();
            count.remove(0, count.getLength());
            // The letter is dropped from a numeric field, leaving 12.
            count.insertString(0, "1a2", null);
            // Only two of the five digits fit the width of 4, which gives 1234.
            count.insertString(2, "34567", null);
            assertEquals("1234", count.getText(0, count.getLength()));
            Document text = ((JTextField) table.getCellEditor(0, 18).getTableCellEditorComponent(table, "", true, 0, 18)).getDocument();
            text.remove(0, text.getLength());
            // The 9 characters plus 40 spaces make 49, cut to the first 40; the digit stays in the
            // text because the field is alphanumeric.
            text.insertString(0, "Visit 1a " + pad("", 40), null);
            assertEquals(pad("Visit 1a ", 40), text.getText(0, text.getLength()));
            return null;
        });
    }

    @Test
    public void quitWithAnEditedWindowAsksAndCancelKeepsTheProgramRunning() throws Exception {
        showTable(1);
        chooseMenu(editor, "menu.edit.addRow");
        chooseMenu(editor, "menu.file.quit");
        assertEquals(app.getMessage("ReallyDiscardChanges"), answer("Cancel"));
        assertTrue(editor.isDisplayable());
        assertTrue(editor.isDirty());
        // Cancelling leaves the window open, dirty and still registered as the only editor, since
        // UIManager drops a window only once it is closed.
        assertEquals(Arrays.asList(editor), app.getUIManager().getRegisteredApplicationWindows(EditorFrame.class));
    }
}
