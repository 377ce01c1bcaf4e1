/*
 * Implements the main editor window, which loads a file of fixed-width records, shows them in
 * fifteen tables (one per record type), and writes them back. Loading reads the file in CP850,
 * cuts each line into records by the three-digit type code at offset 12 of each record, and then
 * sorts the records into the table whose class matches. Saving collects every table's rows, sorts
 * them with the shared comparator, and writes each field cut to its computed length, with or
 * without CRLF between records. The dirty flag lives in a root-pane client property; a shared
 * table-model listener sets it, and loading detaches that listener so that filling the tables is
 * not counted as an edit. Toolbar buttons, menus, column widths and dialogs all act on the table
 * at currentSelectedDataset.
 */
package com.dalvara.pe.ui.frame;

import com.explodingpixels.macwidgets.BottomBar;
import com.explodingpixels.macwidgets.BottomBarSize;
import com.explodingpixels.macwidgets.IAppWidgetFactory;
import com.explodingpixels.macwidgets.MacButtonFactory;
import com.explodingpixels.macwidgets.MacUtils;
import com.explodingpixels.macwidgets.MacWidgetFactory;
import com.explodingpixels.macwidgets.UnifiedToolBar;
import com.explodingpixels.widgets.TableUtils;
import com.explodingpixels.widgets.WindowUtils;
import com.dalvara.base.Starter;
import com.dalvara.base.core.AbstractApplication;
import com.dalvara.base.ui.UIManager;
import com.dalvara.base.ui.dialog.JExtendedDialog;
import com.dalvara.base.ui.dialog.JExtendedOpenDialog;
import com.dalvara.base.ui.dialog.JExtendedSaveDialog;
import com.dalvara.base.ui.frame.AbstractApplicationWindow;
import com.dalvara.pe.constants.PADEditConstants;
import com.dalvara.pe.core.PADEditApplication;
import com.dalvara.pe.data.BasicDataset;
import com.dalvara.pe.data.Dataset700;
import com.dalvara.pe.data.Dataset700Special;
import com.dalvara.pe.data.DatasetComparator;
import com.dalvara.pe.data.DatasetTableModel;
import com.dalvara.pe.ui.accessory.ExportCSVFileOptions;
import com.dalvara.pe.ui.accessory.SavePADFileOptions;
import com.dalvara.pe.ui.dialog.FixOptionsDialog;
import com.dalvara.pe.ui.renderer.DatasetCellRenderer;
import com.dalvara.pe.util.DatasetUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.prefs.BackingStoreException;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Haupt-Anwendungsfenster.
 */
public class EditorFrame extends AbstractApplicationWindow {

    /**
     * One table per record type; list index i always matches DatasetUtil.getDatasetClass(i), and
     * fillTables, the menu checkmarks and the preference keys for column widths all rely on that
     * mapping.
     */
    private List<JTable>            datasetTables;

    private JButton                 openButton;

    private JButton                 saveButton;

    private JButton                 addButton;

    private JButton                 removeButton;

    private JButton                 fixButton;

    private JButton                 summaryButton;

    private JPanel                  tablePanel;

    private JLabel                  currentDatasetLabel;

    /**
     * The scroll pane now in the centre of tablePanel, kept so that showSelectedTable can remove
     * it before adding the next one; null until the first table is shown.
     */
    private JComponent              currentCenterComponent   = null;

    /**
     * Index into datasetTables of the record type on screen; starts at 0, and the next/previous
     * handlers wrap it so it stays within 0 to datasetTables.size() - 1.
     */
    private int                     currentSelectedDataset;

    /**
     * File the tables were last loaded from or saved to; null for an untitled window or after a
     * failed load, which also decides whether Save must ask for a name.
     */
    private File                    currentFile              = null;

    /**
     * True when the loaded file had more than one line, or when the user chose the line-break
     * option in Save As; saving writes CRLF between records only when this is set.
     */
    private boolean                 documentHasLineBreaks    = false;

    /**
     * Kept in a field because loadFile has to detach the same instance from every model before
     * filling the tables and attach it again afterwards.
     */
    private TableModelListener      modificationListener;

    /**
     * Non-null while a delayed save of column widths is pending; storeColumnSizesInBackground
     * starts no second timer until the pending task sets it back to null.
     */
    private Timer                   storeColumnSizesTimer    = null;

    /**
     * Cast at construction time, so the running application must already be a PADEditApplication
     * when this window is built.
     */
    private PADEditApplication      application              = (PADEditApplication) Starter.getApplication();

    /**
     * Shared ordering used before saving and before CSV export, so records are written in
     * comparator order rather than in table or view order.
     */
    private DatasetComparator       datasetComparator        = new DatasetComparator();

    /**
     * Erzeugt und initialisiert dieses Fenster.
     */
    public EditorFrame() {
        // Closing is handled by the window listener in addActionListeners, which disposes the
        // window only after the discard-changes check agrees.
        super();

        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setWindowCanFullScreen(true);
        initUI();
    }

    /**
     * The order here matters: tables and buttons must exist before the toolbar and the listeners
     * use them, and currentDatasetLabel and tablePanel must exist before showSelectedTable fills
     * them.
     */
    private void initUI() {
        // currentFile is still null here, so the title shows the localized untitled label.
        updateWindowTitle();
        setLayout(new BorderLayout());
        setMinimumSize(new Dimension(600, 300));

        // Tabellen vorbereiten
        initTables();

        // Buttons erzeugen
        initToolbarButtons();

        // Toolbar erzeugen
        final UnifiedToolBar toolBar = new UnifiedToolBar();
        // Buttons are wrapped in the unified-toolbar style in this order: open and save, then
        // summary, then add and remove, then fix, with dividers between the groups.
        initToolBar(toolBar);
        add(toolBar.getComponent(), BorderLayout.NORTH);

        // Plattform-spezifische Anpassungen vornehmen
        if (application.getPlatform() != AbstractApplication.Platform.OS_X) {
            // The toolbar background painter is used only on OS X; elsewhere it is disabled.
            toolBar.disableBackgroundPainter();
        } else {
            // On OS X the window uses the Leopard style, repaints on focus changes, can be dragged
            // by its toolbar, and gets a small bottom bar that can also drag it.
            MacUtils.makeWindowLeopardStyle(this.getRootPane());
            WindowUtils.createAndInstallRepaintWindowFocusListener(this);
            toolBar.installWindowDraggerOnWindow(this);

            // Unteren Seitenbereich hinzufügen
            final BottomBar bottomBar = new BottomBar(BottomBarSize.EXTRA_SMALL);
            bottomBar.installWindowDraggerOnWindow(this);
            add(bottomBar.getComponent(), BorderLayout.SOUTH);
        }

        // Label zur Anzeige des aktuellen Datensatzes hinzufügen
        currentDatasetLabel = new JLabel();
        currentDatasetLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        currentDatasetLabel.setFont(new Font(currentDatasetLabel.getFont().getName(),
                Font.PLAIN, 10));

        // Container für dieses Label erzeugen
        final JPanel currentSelectedTablePanel = new JPanel(new BorderLayout());
        currentSelectedTablePanel.add(currentDatasetLabel, BorderLayout.CENTER);

        // Panel optisch abheben durch eine Linie
        currentSelectedTablePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.DARK_GRAY));
        currentSelectedTablePanel.setOpaque(true);

        // tablePanel holds the label strip in NORTH and whichever table scroll pane is current in
        // CENTER.
        tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
        add(tablePanel, BorderLayout.CENTER);

        // Container für Label und Tabelle zusammenfügen
        tablePanel.add(currentSelectedTablePanel, BorderLayout.NORTH);

        // Listeners are added only after all tables exist, because the loop at the end of
        // addActionListeners goes over every table once.
        addActionListeners();

        // Shows table 0, because currentSelectedDataset still has its default value here.
        showSelectedTable();
    }

    /**
     * Macht das Fenster sichtbar.
     */
    @Override
    public void setVisible(boolean visible) {
        // Buttons and menu items are refreshed after showing, so they reflect the current
        // selection and dirty state from the start.
        super.setVisible(visible);

        // Aktivieren/Deaktivieren der Menu-Items
        validateButtonsAndMenus();
    }

    /**
     * Aktualisiert den Fenster-Titel abhängig vom Dateinamen.
     */
    public void updateWindowTitle() {
        // The title falls back to the localized untitled label until a file has been loaded or
        // saved.
        String windowTitle = getLabel("UntitledDocument");
        if (currentFile != null) {
            windowTitle = currentFile.getName();
        }

        // On OS X the bare file name is the title, and the file goes into the root-pane property
        // that the Aqua look and feel reads for the document icon; the dirty mark there comes from
        // the property that setDirty writes.
        if (application.getPlatform() == AbstractApplication.Platform.OS_X) {
            setTitle(windowTitle);
            getRootPane().putClientProperty("Window.documentFile", currentFile);
        } else {
            // On other platforms the application name is added in front, and a trailing " *" marks
            // unsaved changes, since this branch gets no platform mark.
            setTitle(application.getApplicationName() + " - " + windowTitle);

            // Ungespeicherte Änderungen mit "*" kennzeichnen
            if (isDirty()) {
                setTitle(getTitle() + " *");
            }
        }

        // Aktualisieren der "Fenster"-Menu-Liste
        application.getUIManager().updateWindowMenus();
    }

    /**
     * Enthält dieses Fenster eine Datei?
     * 
     * @return <code>true</code>, wenn das Fenster eine Datei enthält oder
     *         sein Inhalt verändert wurde.
     */
    public boolean hasOpenFile() {
        // An untitled window with edits counts as holding a file, so the application does not
        // treat it as empty and reuse it.
        return isDirty() || (currentFile != null);
    }

    /**
     * Erzeugt die iTunes-Toolbar.
     */
    private void initToolBar(UnifiedToolBar toolBar) {
        // Each button is wrapped for the unified toolbar and added from left to right, so the
        // order of these calls is the order on screen.
        toolBar.addComponentToLeft(MacButtonFactory.makeUnifiedToolBarButton(openButton));
        toolBar.addComponentToLeft(MacButtonFactory.makeUnifiedToolBarButton(saveButton));
        toolBar.addComponentToLeft(createDivider());
        toolBar.addComponentToLeft(MacButtonFactory.makeUnifiedToolBarButton(summaryButton));
        toolBar.addComponentToLeft(createDivider());
        toolBar.addComponentToLeft(MacButtonFactory.makeUnifiedToolBarButton(addButton));
        toolBar.addComponentToLeft(MacButtonFactory.makeUnifiedToolBarButton(removeButton));
        toolBar.addComponentToLeft(createDivider());
        toolBar.addComponentToLeft(MacButtonFactory.makeUnifiedToolBarButton(fixButton));
    }

    /**
     * Each button uses the same localized label for its text and tooltip, plus an icon loaded from
     * the classpath resource folder.
     */
    private void initToolbarButtons() {
        openButton = new JButton(getLabel("OpenFile"));
        openButton.setIcon(new ImageIcon(getClass().getResource("/resources/action_open.png")));
        openButton.setFocusPainted(false);
        openButton.setToolTipText(getLabel("OpenFile"));

        saveButton = new JButton(getLabel("SaveFile"));
        saveButton.setIcon(new ImageIcon(getClass().getResource("/resources/action_save.png")));
        saveButton.setFocusPainted(false);
        saveButton.setToolTipText(getLabel("SaveFile"));

        summaryButton = new JButton(getLabel("Summary"));
        summaryButton.setIcon(new ImageIcon(getClass().getResource("/resources/action_summary.png")));
        summaryButton.setFocusPainted(false);
        summaryButton.setToolTipText(getLabel("Summary"));

        addButton = new JButton(getLabel("AddRow"));
        addButton.setIcon(new ImageIcon(getClass().getResource("/resources/action_add.png")));
        addButton.setFocusPainted(false);
        addButton.setToolTipText(getLabel("AddRow"));

        removeButton = new JButton(getLabel("RemoveRow"));
        removeButton.setIcon(new ImageIcon(getClass().getResource("/resources/action_remove.png")));
        removeButton.setFocusPainted(false);
        removeButton.setToolTipText(getLabel("RemoveRow"));

        fixButton = new JButton(getLabel("Fix"));
        fixButton.setIcon(new ImageIcon(getClass().getResource("/resources/action_fix.png")));
        fixButton.setFocusPainted(false);
        fixButton.setToolTipText(getLabel("Fix"));
    }

    /**
     * Builds fifteen sortable tables, one for each record class index; the bound DATASET_COUNT
     * must match the number of classes DatasetUtil serves.
     */
    private void initTables() {
        datasetTables = new ArrayList<JTable>();
        // Index i selects both the model's record class and the preference prefix for the column
        // widths of this table.
        for (int i = 0; i < PADEditConstants.DATASET_COUNT; ++i) {

            // Hier wird eine sortierbare Tabelle erzeugt
            final JTable table = MacWidgetFactory.createITunesTable(new DatasetTableModel(null, DatasetUtil.getDatasetClass(i)));
            // Auto-resize is off, so each column keeps its stored width and the table scrolls
            // sideways instead of squeezing columns.
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            table.setFillsViewportHeight(true); // Tabelle komplett zeichnen
            // Reordering is disabled, because the width keys and field numbers assume that view
            // column col always shows field col - 1.
            table.getTableHeader().setReorderingAllowed(false); // Spalten dürfen nicht
            // verschoben werden
            table.setDefaultRenderer(String.class, new DatasetCellRenderer());
            table.setDefaultRenderer(Integer.class, new DatasetCellRenderer());
            // The table is added before its columns are set up, so its list index is always i.
            datasetTables.add(table);

            // Feste Breite für die erste Spalte
            table.getColumnModel().getColumn(0).setPreferredWidth(24);
            // Column 0 is a fixed 24-pixel column that cannot be resized; column 1 shows the
            // record number, and showSelectedTable widens it later.
            table.getColumnModel().getColumn(0).setResizable(false);

            // Anfangsbreite der zweiten Spalte (Nummer des Datensatzes)
            table.getColumnModel().getColumn(1).setPreferredWidth(24);

            // Datensatz-Instanz zur Ermittlung von Feldformat und -länge
            BasicDataset ds = null;
            // A sample instance of the record class supplies the format and length of each field
            // for the cell editors below.
            try {
                ds = DatasetUtil.getDatasetClass(i).newInstance();
            }
            catch (InstantiationException e1) {
                e1.printStackTrace();
            }
            catch (IllegalAccessException e1) {
                e1.printStackTrace();
            }

            // Definition der Spaltenbreiten (die ersten beiden Spalten werden
            // übersprungen)
            for (int col = 2; col < table.getColumnModel().getColumnCount(); ++col) {
                TableColumn column = table.getColumnModel().getColumn(col);
                // Widths come from preference key "col_width.<table>.<field>" with field = col -
                // 1, default 100; for table 3, view column 2 reads "col_width.3.1".
                // storeColumnSizes writes the same keys.
                int colWidth = Starter.getApplication().getPreferences().getInt(PADEditConstants.APPLICATION_PREFERENCES_COLWIDTH_PREFIX + i + "." + (col - 1), 100);
                column.setPreferredWidth(colWidth);
                column.setWidth(colWidth);

                // Each data column gets an editor that limits input to the field's computed length
                // and, for non-alphanumeric fields, to digits and dots.
                column.setCellEditor(new LimitedLengthEditor(table, ds.getFieldFormat(col - 1), DatasetUtil.getCalculatedFieldLen(ds.getFieldLength(col - 1))));
            }

            // Sortierbarkeit der Spalten
            TableUtils.makeSortable(table, new TableUtils.SortDelegate() {
                @Override
                public void sort(int column, TableUtils.SortDirection direction) {
                    // Every sort request puts in a new single-column sorter, so sorting on one
                    // column drops the order of the column sorted before.
                    TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
                    // One toggle gives ascending order; the second toggle for DESCENDING flips it
                    // to descending.
                    sorter.toggleSortOrder(column);
                    if (direction == TableUtils.SortDirection.DESCENDING) {
                        sorter.toggleSortOrder(column);
                    }
                    table.setRowSorter(sorter);
                }
            });
        }
    }

    /**
     * Writes the current width of every data column of all fifteen tables to the preferences,
     * using the keys that initTables reads.
     */
    private void storeColumnSizes() {
        for (int datasetNo = 0; datasetNo < datasetTables.size(); ++datasetNo) {
            JTable table = datasetTables.get(datasetNo);
            for (int col = 2; col < table.getColumnModel().getColumnCount(); ++col) {
                // Stores getWidth(), the width actually shown after the user dragged it, under the
                // same col - 1 field number used when loading.
                Starter.getApplication().getPreferences().putInt(PADEditConstants.APPLICATION_PREFERENCES_COLWIDTH_PREFIX + datasetNo + "." + (col - 1), table.getColumnModel().getColumn(col).getWidth());
            }

            // Einstellungen dauerhaft speichern
            try {
                // Flushes the preferences after each table, so the widths reach the backing store
                // even if a later table fails; a failed flush is only printed.
                application.getPreferences().flush();
            }
            catch (BackingStoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Erstellt einen Trenn-Strich.
     */
    private JLabel createDivider() {
        // The divider is a label that shows only an icon.
        JLabel label = new JLabel();
        label.setIcon(new ImageIcon(getClass().getResource("/resources/divider.gif")));

        return label;
    }

    /**
     * Connects the window, the buttons and every table to their handlers; the table listeners are
     * shared instances added to all fifteen tables.
     */
    private void addActionListeners() {
        // Wird aufgerufen, wenn Fenster geschlossen wurde
        addWindowListener(new WindowAdapter() {
            // Runs after dispose; on platforms other than OS X, closing the last EditorFrame quits
            // the application.
            @Override
            public void windowClosed(WindowEvent we) {
                // Falls nur noch ein Hauptfenster offen ist, wird jetzt beendet
                // (außer unter Mac OS X)
                if (application.getPlatform() != AbstractApplication.Platform.OS_X
                        && application.getUIManager().getRegisteredApplicationWindows(EditorFrame.class).size() == 1) {
                    // The window is already closed here, and clearing the flag keeps the quit path
                    // from asking about unsaved changes a second time.
                    setDirty(false); // Nicht zurückfragen, ob man wirklich
                    // beenden will (wegen changesmade-DialogBox)
                    application.handleQuit();
                }
            }

            // With DO_NOTHING_ON_CLOSE set, the window closes only when this handler calls
            // dispose, which happens after the user agrees to drop changes or when nothing is
            // dirty.
            @Override
            public void windowClosing(WindowEvent we) {
                // Ggf. nachfragen, ob Änderungen verworfen werden sollen
                if (showDiscardChangesDialog()) {
                    dispose();
                }
            }
        });

        // Wird aufgerufen, sobald der "Öffnen"-Button gedrückt wird
        openButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                openFile();
            }
        });

        // Wird aufgerufen, sobald der "Speichern"-Button gedrückt wird
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                handleSaveFile();
            }
        });

        // Wird aufgerufen, sobald der "Zusammenfassung"-Button gedrückt wird
        summaryButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                handleSummary();
            }
        });

        // Wird aufgerufen, sobald der "Zeile hinzufügen"-Button gedrückt wird
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                handleAddRow();
            }
        });

        // Wird aufgerufen, sobald der "Zeile(n) entfernen"-Button gedrückt wird
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                handleRemoveRows();
            }
        });

        // Wird aufgerufen, sobald der "Daten korrigieren"-Button gedrückt wird
        fixButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                handleFixData();
            }
        });

        // Wird aufgerufen, wenn eine (oder mehr) Zeilen ausgewählt/de-selektiert
        // wurde(n)
        ListSelectionListener listSelectionListener = new ListSelectionListener() {
            // Both row and column selection changes re-check which buttons apply, because remove
            // and fix need at least one selected row.
            @Override
            public void valueChanged(ListSelectionEvent e) {
                validateButtonsAndMenus();
            }
        };

        // Wird aufgerufen, wenn Spaltenbreite änderte
        TableColumnModelListener colChangeListener = new TableColumnModelListener() {
            // Only width changes matter; moves, additions and removals are ignored, and moves
            // cannot happen because reordering is disabled.
            @Override
            public void columnMoved(TableColumnModelEvent tcme) {
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent le) {
            }

            @Override
            public void columnAdded(TableColumnModelEvent tcme) {
            }

            @Override
            public void columnRemoved(TableColumnModelEvent tcme) {
            }

            @Override
            public void columnMarginChanged(ChangeEvent ce) {
                // Called many times while a column edge is dragged; the delayed store groups these
                // calls into at most one save per two seconds.
                storeColumnSizesInBackground();
            }
        };

        // Wird aufgerufen, sobald der Inhalt der Tabellen verändert wurde
        modificationListener = new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Any change to any model marks the window dirty, including rows added or removed
                // by the handlers, but not the filling done by loadFile, which detaches this
                // listener first.
                setDirty(true);
                validateButtonsAndMenus();
            }
        };

        for (JTable table : datasetTables) {
            table.getSelectionModel().addListSelectionListener(listSelectionListener);
            table.getColumnModel().getSelectionModel().addListSelectionListener(listSelectionListener);
            // The same listener instance is added to every model, so loadFile can remove and add
            // it again by reference.
            table.getModel().addTableModelListener(modificationListener);
            table.getColumnModel().addColumnModelListener(colChangeListener);
        }
    }

    /**
     * Schedules one store of all column widths two seconds after the first change; changes made in
     * those two seconds are saved too, because the widths are read only when the task runs.
     */
    private void storeColumnSizesInBackground() {
        // While a store is pending, further calls do nothing, so a drag that fires many margin
        // events starts only one timer.
        if (isStoreColumnsSizesTimerActive() == false) {
            storeColumnSizesTimer = new Timer();
            // The timer task runs on the timer thread, so it hands the work to the Swing event
            // thread, where the tables' column models are read.
            storeColumnSizesTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // Widths are read on the event thread at run time, two seconds after
                            // the first change that started the timer.
                            storeColumnSizes();
                            // Cancelling the timer ends its thread; clearing the field after
                            // storing lets the next width change schedule a new store.
                            synchronized (storeColumnSizesTimer) {
                                storeColumnSizesTimer.cancel();
                                storeColumnSizesTimer = null;
                            }
                        }
                    });
                }
            }, 2000);
        }
    }

    /**
     * Synchronized on the frame, while the clearing step synchronizes on the timer object itself.
     */
    private synchronized boolean isStoreColumnsSizesTimerActive() {
        return storeColumnSizesTimer != null;
    }

    /**
     * Wenn <code>true</code> zurückgegeben wird, wurden die Datensätze modifiziert.
     */
    public boolean isDirty() {
        // A missing client property counts as not dirty, so a fresh window is clean until setDirty
        // is called.
        boolean isDirty = false;

        // The flag is kept in the root-pane property "Window.documentModified", which the OS X
        // look and feel also reads to mark the window as modified.
        if (this.getRootPane().getClientProperty("Window.documentModified") != null) {
            isDirty = (Boolean) this.getRootPane().getClientProperty("Window.documentModified");
        }

        return isDirty;
    }

    /**
     * Setzt das "dirty"-Flag für dieses Fenster.
     * 
     * @param dirty Wenn dieser Wert <code>true</code> ist, gilt die Datensammlung als
     *            modifiziert. Bei <code>false</code> nicht.
     */
    public void setDirty(boolean dirty) {
        // Stores the flag and rebuilds the title at once, so the " *" mark on other platforms
        // always matches the flag.
        this.getRootPane().putClientProperty("Window.documentModified", dirty);
        updateWindowTitle();
    }

    /**
     * Zeigt einen Dialog (mit "OK" und "Abbrechen") an, in dem der Nutzer
     * bestätigen muss, dass Änderungen am Dokument verworfen werden. Dazu muss
     * das Dokument zunächst verändert worden sein, d.h.
     * <code>isDirty()</code> muss den Wert <code>true</code> liefern.
     * 
     * @return <code>false</code> zurück, wenn der Nutzer die Frage nicht
     *         bestätigte. Bei allen anderen Rückgabewerten sollte der Prozess
     *         weiterlaufen.
     */
    public boolean showDiscardChangesDialog() {
        // Open cell edits are committed first, so a value still being typed counts towards the
        // dirty check and is not lost when the window goes on.
        stopCellEditing();

        // Starts as the OK label, so a clean document returns true without any dialog being shown.
        Object desiredValue = getLabel("OK");

        if (isDirty()) {
            // The dialog preselects Cancel, so pressing Enter keeps the changes.
            final JExtendedDialog dlg = new JExtendedDialog(getLabel("DiscardChanges"), getMessage("ReallyDiscardChanges"), JExtendedDialog.WARNING_MESSAGE);

            // "Zurücksetzen" (OK) und "Abbrechen" (Cancel)
            Object[] options = new Object[] {getLabel("OK"), getLabel("Cancel") };
            dlg.setOptions(options);
            dlg.setInitialValue(options[1]);

            desiredValue = dlg.showDialog(this);
        }

        // The result is compared by equals with the localized OK label; only choosing OK in the
        // dialog, or a clean document, gives true.
        return desiredValue.equals(getLabel("OK"));
    }

    /**
     * Lädt die aktuelle Datei neu (also den zuletzt gespeicherten Zustand).
     */
    public void handleRevertFile() {
        // An untitled document has nothing to go back to, so nothing happens.
        if (currentFile == null) {
            return;
        }

        // The file is taken before the dialog, and loadFile then reloads that file from disk,
        // replacing every table's content.
        final File currentFile = this.currentFile;

        // Reverting only goes on when the user agrees to drop the current edits; loadFile then
        // clears the dirty flag.
        if (showDiscardChangesDialog()) {
            loadFile(currentFile);
        }
    }

    /**
     * Öffnet einen "Datei-öffnen"-Dialog.
     */
    public boolean openFile() {
        // The dirty check comes before the file dialog, so the overload called at the end is told
        // to skip it.
        if (showDiscardChangesDialog() == false) {
            return false;
        }

        // The last directory comes from the preferences and is dropped if that folder no longer
        // exists, so the dialog does not start in a missing path.
        String lastDir = application.getPreferences().get(PADEditConstants.APPLICATION_LAST_DIRECTORY, null);

        final JExtendedOpenDialog fc = new JExtendedOpenDialog(getLabel("ChooseAFileToOpen"));

        // Wenn das Verzeichnis nicht mehr existiert, wird es nicht verwendet
        if ((lastDir != null) && !new File(lastDir).exists()) {
            lastDir = null;
        }

        // A null result means the dialog was cancelled, and false is returned.
        File file = fc.showOpenDialog(this, lastDir);

        if (file != null) {
            // Merken des letzten Verzeichnis
            if (file.getParent() != null) {
                // The parent folder is stored before loading, so it is remembered even if the load
                // then fails.
                application.getPreferences().put(PADEditConstants.APPLICATION_LAST_DIRECTORY, file.getParent());
            }

            // Passes false because the discard-changes question was already asked above.
            return openFile(file, false);
        }

        return false;
    }

    /**
     * Lädt die Datensätze einer Datei.
     * 
     * @param file Zu öffnende Datei
     * @return <code>false</code> zurück, wenn ein Fehler beim Öffnen
     *         aufgetreten war.
     */
    public boolean openFile(File file) {
        // Entry point for opening a file from outside the dialog, for example a recent file; it
        // always asks about unsaved changes unless another window already shows the file.
        return openFile(file, true);
    }

    /**
     * Loads file into this window unless another EditorFrame already shows it, in which case the
     * work goes to that frame; doCheckDirty controls whether this window asks before dropping its
     * edits.
     */
    public boolean openFile(final File file, boolean doCheckDirty) {
        // Falls diese Datei bereits in einem anderen Fenster geöffnet ist, werden
        // wir in diesem Fenster nicht noch einmal öffnen, sondern stattdessen das
        // betroffene Fenster nach vorne holen
        EditorFrame anotherFrame = null;

        // The application returns a window showing this file, or null; if it returns this window,
        // loading goes on here.
        anotherFrame = ((PADEditApplication) getApplication()).showWindowForFile(file);
        // The other frame is asked with doCheckDirty true, so it asks about its own unsaved edits
        // before reloading.
        if (anotherFrame != null && anotherFrame != this) {
            // Öffnen unserer Datei im bereits bestehenden Fenster
            return anotherFrame.openFile(file, true);
        }

        // Cancelling the discard question leaves this window unchanged and returns false.
        if (doCheckDirty && showDiscardChangesDialog() == false) {
            return false;
        }

        // Only a successful load adds the file to the recent-files list.
        if (loadFile(file)) {
            application.addRecentFile(file);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Liefert die momentan geöffnete Datei zurück.
     */
    public File getCurrentFile() {
        return currentFile;
    }

    /**
     * Replaces the content of all tables with the records of file and returns true on success; on
     * any failure the tables are emptied, currentFile becomes null and a warning dialog is shown.
     */
    private boolean loadFile(File file) {
        List<BasicDataset> loadedDatasets = new ArrayList<BasicDataset>();

        // "modified"-Flag deaktivieren
        for (JTable table : datasetTables) {
            ((DatasetTableModel) table.getModel()).removeTableModelListener(modificationListener);
        }

        try {
            // The flag is cleared before reading, so a failed load also leaves the window clean.
            setDirty(false);

            // readDataFile returns the file's lines without line terminators.
            String fileLines[] = readDataFile(file);
            // One line means records were written back-to-back without separators; for example a
            // file with three records on three lines sets this to true, so saving keeps the CRLF
            // layout.
            documentHasLineBreaks = (fileLines.length > 1);

            // Any failure while parsing, such as an unknown type code, throws before currentFile
            // is set, so the catch block below handles it.
            parseData(fileLines, loadedDatasets);
            currentFile = file;
        }
        catch (Exception e) {
            // Any exception, including an I/O error or an unknown record type, ends up here; a
            // missing file gets its own message and any other error shows the exception text.
            e.printStackTrace();

            JExtendedDialog dlg = null;
            if (file.exists()) {
                dlg = new JExtendedDialog(getLabel("Warning"), getMessage("CouldNotImportFile", new Object[] {e.toString() }), JExtendedDialog.ERROR_MESSAGE);
            }
            else {
                dlg = new JExtendedDialog(getLabel("Warning"), getMessage("FileNotFound"), JExtendedDialog.ERROR_MESSAGE);
            }
            Object[] options = new Object[] {getLabel("OK") };
            dlg.setOptions(options);
            dlg.setInitialValue(options[0]);

            dlg.showDialog(this);

            // Records parsed before the error are dropped, so fillTables below leaves every table
            // empty rather than half filled.
            loadedDatasets.clear();

            currentFile = null;
            documentHasLineBreaks = false;
        }
        // Runs for both success and failure while the modification listener is detached, so
        // filling the tables does not mark the window dirty.
        fillTables(loadedDatasets);

        // wieder scharf machen
        for (JTable table : datasetTables) {
            // The shared listener is added back only after filling, so from here on user edits
            // mark the document dirty.
            DatasetTableModel model = (DatasetTableModel) table.getModel();
            model.addTableModelListener(modificationListener);
        }

        // Fenstertitel aktualisieren
        updateWindowTitle();

        // Aktivieren/Deaktivieren von Buttons und Menu-Items
        validateButtonsAndMenus();

        // currentFile is non-null only when the try block completed, so this is the success
        // result.
        return currentFile != null;
    }

    /**
     * Ends any open cell edit in all fifteen tables, not just the visible one; stopping a
     * DefaultCellEditor also writes the typed value into the model.
     */
    private void stopCellEditing() {
        // Falls in der Tabelle ein CellEditor noch offen sein sollte, gibt es eine
        // Exception, wenn dann Änderungen am Model vorgenommen werden, daher wird
        // bei Bedarf das Editieren beendet:
        for (JTable table : datasetTables) {
            // getCellEditor is used only while the table is editing.
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
        }
    }

    /**
     * Zeigt die gewählte Tabelle an.
     */
    public void handleSelectDataset(String datasetName, String datasetNo) {
        // Any open edit is committed before the visible table changes.
        stopCellEditing();
        // datasetNo is parsed as a base-10 index into datasetTables; it must lie in 0 to 14, and
        // datasetName is not used.
        currentSelectedDataset = Integer.parseInt(datasetNo);
        showSelectedTable();

        // Aktualisieren der Aktivierung/Deaktivierung von Menus und Buttons
        validateButtonsAndMenus();
    }

    /**
     * Dient zur Korrektur der übergebenen Daten (nur für gewisse Datensätze verfügbar)
     */
    public void handleFixData() {
        // Committed edits are included in the data the fix dialog works on.
        stopCellEditing();

        // The application-modal dialog blocks until it is closed; it works on the selected table
        // directly, so its changes reach the model and, through the listener, the dirty flag.
        Dialog.ModalityType modality = Dialog.ModalityType.APPLICATION_MODAL;

        // The dialog receives the visible table and its record class, which is why the fix button
        // is enabled only for classes that FixOptionsDialog supports.
        final FixOptionsDialog dialog = new FixOptionsDialog(this, modality, datasetTables.get(currentSelectedDataset), DatasetUtil.getDatasetClass(currentSelectedDataset));
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    /**
     * Extrahiert einen Datensatztyp in eine CSV-Datei.
     */
    public void handleExportCSV() {
        // Pending edits are committed first, so the export holds them.
        stopCellEditing();

        // Verzeichnis des letzten Speichervorgangs (falls vorhanden)
        String lastDir = application.getPreferences().get(PADEditConstants.APPLICATION_LAST_DIRECTORY, null);
        if ((lastDir != null) && !new File(lastDir).exists()) {
            lastDir = null;
        }

        // The header choice defaults to true and is stored again after each export, so the next
        // export starts with the last choice.
        boolean headerSelected = application.getPreferences().getBoolean(PADEditConstants.EXPORT_INCLUDE_HEADER, true);

        // The options accessory is placed in the save dialog and read afterwards for the record
        // type and the header choice; the record type starts at the table on screen.
        final ExportCSVFileOptions options = new ExportCSVFileOptions(currentSelectedDataset, headerSelected);
        final JExtendedSaveDialog sc = new JExtendedSaveDialog(getLabel("ChooseAFileToSave"));
        File file = sc.showSaveDialog(this, options, lastDir);

        if (file != null) {
            // Merken des letzten Verzeichnis
            if (file.getParent() != null) {
                // The folder is remembered even if the overwrite question below is cancelled.
                application.getPreferences().put(PADEditConstants.APPLICATION_LAST_DIRECTORY, file.getParent());
            }

            // Optionen für die nächste CSV-Extraktion merken
            application.getPreferences().putBoolean(PADEditConstants.EXPORT_INCLUDE_HEADER, options.isIncludeHeader());

            // An existing target asks for confirmation with Cancel preselected.
            if (file.exists()) {
                final JExtendedDialog dlg = new JExtendedDialog(getLabel("Warning"), getMessage("SelectedFileAlreadyExists"), JExtendedDialog.WARNING_MESSAGE);

                Object[] options1 = new Object[] {getLabel("OK"), getLabel("Cancel") };
                dlg.setOptions(options1);
                dlg.setInitialValue(options1[1]);

                Object desiredValue = dlg.showDialog(this);

                // Only the Cancel option, compared by identity, stops the export; any other result
                // goes on and overwrites the file.
                if (desiredValue == options1[1]) {
                    return; // Abbruch des Speichervorgangs
                }
            }

            // Rows are read in model order, and the comparator then decides the order written, so
            // any view sort is not used.
            DatasetTableModel model = (DatasetTableModel) datasetTables.get(options.getSelectedOption()).getModel();

            // Sorting uses the same comparator as saving, so CSV rows follow file order.
            List<BasicDataset> datasets = new LinkedList<BasicDataset>();
            for (int rowCnt = 0, rowCount = model.getRowCount(); rowCnt < rowCount; ++rowCnt) {
                datasets.add(model.getDataset(rowCnt));
            }
            Collections.sort(datasets, datasetComparator);

            try {
                // An IOException while writing is reported in a dialog; the window's file and
                // dirty state stay as they were.
                exportDatasetAsCSV(file, datasets, options.isIncludeHeader());
            }
            catch (IOException e) {
                final JExtendedDialog dlg2 = new JExtendedDialog(getLabel("Warning"), getMessage("CouldNotSaveFile", new Object[] {e.toString() }), JExtendedDialog.ERROR_MESSAGE);

                Object[] options2 = new Object[] {getLabel("OK") };

                dlg2.setOptions(options2);
                dlg2.setInitialValue(options2[0]);

                dlg2.showDialog(this);
            }
        }
    }

    /**
     * Writes datasets as comma-separated, fully quoted CP850 text with CRLF after every row,
     * including the last; an empty list leaves an empty file.
     */
    private void exportDatasetAsCSV(File file, List<BasicDataset> datasets, boolean includeHeaderLine) throws IOException {
        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(file);

            // CR LF bytes written after the header and after every record.
            byte newLine[] = new byte[] {0x0D, 0x0A };
            // The header is taken from the first record's field labels only, so it assumes all
            // records share that record's fields, which holds for a single table.
            boolean writeHeaderLine = true;
            for (BasicDataset dataset : datasets) {
                // With includeHeaderLine false this never runs, yet the flag below is still
                // cleared after the first record.
                if (writeHeaderLine && includeHeaderLine) {
                    boolean firstColumn = true;

                    for (int fieldNo = 0, fieldCount = dataset.getFieldCount(); fieldNo < fieldCount; ++fieldNo) {
                        if (firstColumn) {
                            firstColumn = false;
                        }
                        else {
                            outputStream.write(',');
                        }

                        String header = getLabel(dataset.getFieldLabel(fieldNo + 1));
                        // Each label is quoted and inner quotes are doubled; for example the label
                        // Qty "net" becomes "Qty ""net""".
                        header = "\"" + header.replaceAll("\"", "\"\"") + "\"";

                        // Text is encoded as CP850, the same code page used for reading and saving
                        // data files.
                        outputStream.write(header.getBytes(Charset.forName("CP850")));
                    }

                    outputStream.write(newLine);
                }

                // Cleared after the first record, so the header appears at most once.
                if (writeHeaderLine) {
                    writeHeaderLine = false;
                }

                boolean firstColumn = true;

                for (int fieldNo = 0, fieldCount = dataset.getFieldCount(); fieldNo < fieldCount; ++fieldNo) {
                    if (firstColumn) {
                        firstColumn = false;
                    }
                    else {
                        outputStream.write(',');
                    }

                    String fieldData = DatasetUtil.getFormattedFieldValue(dataset, dataset.getFieldData(fieldNo + 1), fieldNo + 1);
                    // Values are formatted as in the saved file but not cut to field length, then
                    // quoted with inner quotes doubled; for example ab"c becomes "ab""c".
                    fieldData = "\"" + fieldData.replaceAll("\"", "\"\"") + "\"";

                    outputStream.write(fieldData.getBytes(Charset.forName("CP850")));
                }

                // Every record, including the last, ends with CRLF.
                outputStream.write(newLine);
            }
        }
        finally {
            // Streams schließen
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Wählt den nächsten Datensatztyp aus.
     */
    public void handleSelectNextDataset() {
        // Moves forward one record type and wraps past the last table; for example index 14
        // becomes 15, which is greater than 14, so it becomes 0.
        stopCellEditing();
        ++currentSelectedDataset;
        if (currentSelectedDataset > (datasetTables.size() - 1)) {
            currentSelectedDataset = 0;
        }

        showSelectedTable();

        // Aktualisieren der Aktivierung/Deaktivierung von Menus und Buttons
        validateButtonsAndMenus();
    }

    /**
     * Wählt den vorherigen Datensatztyp aus.
     */
    public void handleSelectPrevDataset() {
        // Moves back one record type and wraps below zero; for example index 0 becomes -1, so it
        // becomes 14.
        stopCellEditing();
        --currentSelectedDataset;
        if (currentSelectedDataset < 0) {
            currentSelectedDataset = datasetTables.size() - 1;
        }

        showSelectedTable();

        // Aktualisieren der Aktivierung/Deaktivierung von Menus und Buttons
        validateButtonsAndMenus();
    }

    /**
     * Zeigt die Zusammenfassung (bisherige Beträge/Mengen) für eine bestimmte
     * Rechnung an.
     */
    public void handleSummary() {
        // Gathers the distinct trimmed values of field 2 over all tables, in order of first
        // appearance, as the choices of invoice number.
        List<String> invoiceNumbers = new ArrayList<String>();
        List<BasicDataset> datasets = getDatasets();
        for (BasicDataset ds : datasets) {

            // Field 2 is trimmed before comparing, so values that differ only in padding count as
            // one invoice.
            String invoiceNo = ds.getFieldData(2).trim();
            // Blank values are skipped; for example values "A1 ", "", "A1" and "B2" give the list
            // A1, B2.
            if (!invoiceNo.equals("") && !invoiceNumbers.contains(invoiceNo)) {
                invoiceNumbers.add(invoiceNo);
            }
        }

        // With no invoice numbers at all, a notice is shown and no selection dialog opens.
        if (invoiceNumbers.size() == 0) {
            final JExtendedDialog dlg = new JExtendedDialog(getLabel("Notice"), getMessage("NoInvoicesAvailable"), JExtendedDialog.INFORMATION_MESSAGE);

            // Hinweis, dass keine Rechnungen vorhanden sind
            Object[] options = new Object[] {getLabel("OK") };
            dlg.setOptions(options);
            dlg.setInitialValue(options[0]);

            dlg.showDialog(this);

            return;
        }

        // A selection dialog that lists the invoice numbers; showInputDialog waits until the user
        // picks one or closes it.
        final JExtendedDialog dialog = new JExtendedDialog(getLabel("Select"), getMessage("PleaseSelectInvoice"), JExtendedDialog.PLAIN_MESSAGE);
        dialog.setSelectionValues(invoiceNumbers.toArray());
        dialog.setIcon(new ImageIcon(getClass().getResource("/resources/action_summary.png")));

        // Der Dialog wird angezeigt und wartet, bis der User ihn schließt
        final String selectedInvoice = (String) dialog.showInputDialog(this);

        // A cancelled or empty choice ends here without opening a summary.
        if (selectedInvoice != null && selectedInvoice.length() > 0) {
            // Mache Fenster sichtbar
            String fileName = getLabel("UntitledDocument");
            if (currentFile != null) {
                fileName = currentFile.getName();
            }

            // The summary receives every record from all tables, not only the ones whose number
            // matches; the name of the current file or the untitled label goes along with them.
            openNewSummaryFrame(datasets, selectedInvoice, fileName);
        }
    }

    /**
     * Creates, registers and shows a summary window; when another summary window already exists,
     * the new one is placed 20 pixels down and right of it with the same size.
     */
    private SummaryFrame openNewSummaryFrame(List<BasicDataset> datasets, String invoiceNo, String filename) {
        // The last summary window is fetched before the new one is registered, so it is the
        // previous one and not sf.
        AbstractApplicationWindow anotherWindow = getApplication().getUIManager().getLastRegisteredApplicationWindow(SummaryFrame.class);

        // The summary window is registered with the UI manager before it is shown.
        SummaryFrame sf = new SummaryFrame(datasets, invoiceNo, filename);
        getApplication().getUIManager().registerApplicationWindow(sf);

        // Es gibt bereits ein Zusammenfassungsfenster?
        if (anotherWindow != null) {
            // Wir fügen das Fenster bei dem vorherigen Fenster an
            int x = anotherWindow.getX();
            // The new window copies the position and size of the previous summary window.
            int y = anotherWindow.getY();
            int curWidth = anotherWindow.getWidth();
            int curHeight = anotherWindow.getHeight();

            // 20 Pixel versetzt, um klar zu zeigen, dass es 2 Fenster gibt
            sf.setLocation(x + 20, y + 20);
            // Same size as the previous window, so the offset copies sit neatly over each other.
            sf.setSize(new Dimension(curWidth, curHeight));

            // The window already has its position and size here, and it is shown with the false
            // flag; without a previous window the one-argument call below is used.
            getApplication().getUIManager().showWindow(sf, false);
        }
        else {
            // The first summary window is shown with the UI manager's default placement.
            getApplication().getUIManager().showWindow(sf);
        }

        return sf;
    }

    /**
     * Erzeugt einen neuen Datensatz und fügt ihn im Datensatztyp "currentSelectedDataset" hinzu.
     */
    public void handleAddRow() {
        // Open edits are committed before the row is added.
        stopCellEditing();

        try {
            // The new row is a fresh instance of the current table's record class, with whatever
            // default field values that class sets.
            BasicDataset newDS = DatasetUtil.getDatasetClass(currentSelectedDataset).newInstance();
            JTable table = datasetTables.get(currentSelectedDataset);
            DatasetTableModel model = (DatasetTableModel) table.getModel();
            // Adding goes through the model, so the modification listener marks the window dirty.
            model.addDataset(newDS);

            // Scrollt zur neuen Zeile hinunter
            table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 0, true));
        }
        catch (InstantiationException e) {
        }
        catch (IllegalAccessException e) {
        }

        // Refreshed even if instantiation failed and nothing was added.
        validateButtonsAndMenus();
    }

    /**
     * Entfernt die selektierten Zeilen aus dem Datensatztyp "currentSelectedDataset".
     */
    public void handleRemoveRows() {
        // The selection is taken from the visible table only, so rows of other record types are
        // never removed.
        stopCellEditing();
        // Rows are removed by rebuilding the model: unselected records are collected, the model is
        // cleared, and they are added back in their old model order.
        JTable table = datasetTables.get(currentSelectedDataset);
        DatasetTableModel model = (DatasetTableModel) table.getModel();

        // Sammle alle Datensätze, die nicht entfernt werden sollen
        List<BasicDataset> keepDatasets = new LinkedList<BasicDataset>();
        for (int rowCnt = 0, rowCount = model.getRowCount(); rowCnt < rowCount; ++rowCnt) {
            // The selection is kept in view indices, so each model row is mapped through the
            // current sorter before checking; for example with descending sort over four rows,
            // selected view row 0 is model row 3, and only that record is dropped.
            int viewRow = table.convertRowIndexToView(rowCnt);

            // Behalte diese Zeile nur, wenn diese nicht selektiert wurde
            if ((viewRow == -1) || !table.isRowSelected(viewRow)) {
                // A view index of -1 means the row is hidden by the sorter; such rows are always
                // kept.
                keepDatasets.add(model.getDataset(rowCnt));
            }
        }

        // Lösche die Datensätze und schreibe diese, die behalten werden sollen
        model.clear();

        // Adding the kept records back fires the modification listener, which marks the document
        // dirty.
        for (int rowCnt = 0, rowCount = keepDatasets.size(); rowCnt < rowCount; ++rowCnt) {
            model.addDataset(keepDatasets.get(rowCnt));
        }

        // Aktualisieren der Aktivierung/Deaktivierung von Menus und Buttons
        validateButtonsAndMenus();
    }

    /**
     * Wird aufgerufen, wenn "Speichern" gedrückt wurde.
     */
    public void handleSaveFile() {
        // Open edits are committed before anything is written.
        stopCellEditing();

        // Saving in place happens only when "alwaysAskForFilename" is false (its default is true)
        // and a file exists; otherwise the Save As dialog is shown.
        if (!getApplication().getPreferences().getBoolean(PADEditConstants.ALWAYS_ASK_FOR_FILENAME, PADEditConstants.ALWAYS_ASK_FOR_FILENAME_DEFAULT) && (currentFile != null)) {
            saveFileTo(currentFile, documentHasLineBreaks);
        }
        else {
            handleSaveFileAs();
        }
    }

    /**
     * Wird aufgerufen, wenn "speichern unter" gedrückt wurde
     */
    public void handleSaveFileAs() {
        // Open edits are committed before the file dialog opens.
        stopCellEditing();

        // Verzeichnis des letzten Speichervorgangs (falls vorhanden)
        String lastDir = application.getPreferences().get(PADEditConstants.APPLICATION_LAST_DIRECTORY, null);
        if ((lastDir != null) && !new File(lastDir).exists()) {
            lastDir = null;
        }

        // Falls bereits eine Datei mit Zeilentrennern geöffnet/gespeichert wurde, wird dies direkt ausgewählt
        int selectedOption = 0;
        // The save options start on the current layout: option 1 means CRLF between records,
        // option 0 means records back-to-back.
        if (documentHasLineBreaks) {
            selectedOption = 1;
        }
        // The options accessory is placed in the save dialog and read after the dialog closes.
        SavePADFileOptions options = new SavePADFileOptions(selectedOption);
        JExtendedSaveDialog sc = new JExtendedSaveDialog(getLabel("ChooseAFileToSave"));
        // A null file means the dialog was cancelled, and nothing is saved.
        File file = sc.showSaveDialog(this, options, lastDir);

        if (file != null) {
            // Merken des letzten Verzeichnis
            if (file.getParent() != null) {
                application.getPreferences().put(PADEditConstants.APPLICATION_LAST_DIRECTORY, file.getParent());
            }

            // Overwriting an existing file needs confirmation, with Cancel preselected; only the
            // Cancel option, compared by identity, stops the save.
            if (file.exists()) {
                final JExtendedDialog dlg = new JExtendedDialog(getLabel("Warning"), getMessage("SelectedFileAlreadyExists"), JExtendedDialog.WARNING_MESSAGE);

                Object[] options1 = new Object[] {getLabel("OK"), getLabel("Cancel") };
                dlg.setOptions(options1);
                dlg.setInitialValue(options1[1]);

                Object desiredValue = dlg.showDialog(this);

                // Returning here leaves documentHasLineBreaks unchanged, because the layout choice
                // is taken over only below.
                if (desiredValue == options1[1]) {
                    return; // Abbruch des Speichervorgangs
                }
            }

            // The layout choice becomes the window's setting, so later plain Saves to this file
            // keep it.
            documentHasLineBreaks = (options.getSelectedOption() == 1);

            // On success saveFileTo sets currentFile and clears the dirty flag; on failure it
            // shows a warning.
            saveFileTo(file, documentHasLineBreaks);
            // The file is added to the recent list after saveFileTo returns, whatever its outcome.
            application.addRecentFile(file);
        }
    }

    /**
     * Sorts all records, checks that the first has type "000" and the last "990", asks before
     * saving a file that breaks this, writes it, and on success makes file current and clean.
     */
    private void saveFileTo(File file, boolean separatedLines) {
        try {
            // Takes the records of all fifteen tables in table order, which the comparator then
            // reorders.
            List<BasicDataset> datasets = getDatasets();

            // Sorting changes only this list; the tables keep their own row order.
            Collections.sort(datasets, datasetComparator);

            // Die sortierten Daten müssen mit einem 000- beginnen und mit einem 990-Datensatz enden
            if (datasets.size() > 0) {
                // Field 3 holds the record type; a first record that is not "000" produces a
                // warning that can be cancelled, and then the end is not checked.
                if (!datasets.get(0).getFieldData(3).equals("000")) {
                    if (!showDatasetSortErrorMessage()) {
                        return;
                    }
                }
                else if (!datasets.get(datasets.size() - 1).getFieldData(3).equals("990")) {
                    // Reached only when the first record is "000"; a last record other than "990"
                    // gives the same warning.
                    if (!showDatasetSortErrorMessage()) {
                        return;
                    }
                }
            }

            // The warning returns true only for OK, so reaching this line means the order is
            // correct or the user chose to save anyway; an empty list skips both checks and writes
            // an empty file.
            saveDataToFile(file, datasets, separatedLines);

            // currentFile and the clean state change only after a successful write; an IOException
            // skips them.
            currentFile = file;
            updateWindowTitle();
            // setDirty also rebuilds the title, so the new file name and the cleared " *" appear
            // together.
            setDirty(false);
        }
        catch (IOException e) {
            final JExtendedDialog dlg2 = new JExtendedDialog(getLabel("Warning"), getMessage("CouldNotSaveFile", new Object[] {e.toString() }), JExtendedDialog.ERROR_MESSAGE);

            Object[] options = new Object[] {getLabel("OK") };
            dlg2.setOptions(options);
            dlg2.setInitialValue(options[0]);

            dlg2.showDialog(this);
        }

        // Aktualisieren der Aktivierung/Deaktivierung von Menus und Buttons
        validateButtonsAndMenus();
    }

    /**
     * Collects the records of all tables in table order 0 to 14 and model row order, ignoring any
     * view sort; the result is a new list the callers may sort.
     */
    private List<BasicDataset> getDatasets() {
        List<BasicDataset> datasets = new LinkedList<BasicDataset>();
        for (JTable table : datasetTables) {
            DatasetTableModel model = (DatasetTableModel) table.getModel();
            for (int rowCnt = 0, rowCount = model.getRowCount(); rowCnt < rowCount; ++rowCnt) {
                datasets.add(model.getDataset(rowCnt));
            }
        }

        return datasets;
    }

    /**
     * Asks whether to save even though the records do not start with 000 and end with 990; Cancel
     * is the default.
     */
    private boolean showDatasetSortErrorMessage() {
        final JExtendedDialog dlg2 = new JExtendedDialog(getLabel("Warning"), getMessage("DatasetSortError"), JExtendedDialog.ERROR_MESSAGE);

        // Ja-Option ("OK" und "Cancel")
        Object[] options = new Object[] {getLabel("OK"), getLabel("Cancel") };

        dlg2.setOptions(options);
        dlg2.setInitialValue(options[1]); // Abbrechen ist der Standard-Button

        Object desiredValue = dlg2.showDialog(this);

        // Compared by identity with the OK option, so only an explicit OK returns true.
        return desiredValue == options[0];
    }

    /**
     * Writes datasets as fixed-width CP850 records: each field is formatted, cut to its computed
     * length, and written with no separator, with CRLF between records only when separatedLines is
     * true.
     */
    private void saveDataToFile(File file, List<BasicDataset> datasets, boolean separatedLines) throws IOException {
        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(file);

            // With separatedLines true, CRLF goes before every record except the first, so the
            // file never ends with a line break; with three records that gives two CRLFs.
            boolean firstLine = true;
            for (BasicDataset dataset : datasets) {
                if (separatedLines && !firstLine) {
                    // "\r\n" is plain ASCII, so encoding it with the platform charset gives the
                    // same two bytes as CP850.
                    outputStream.write("\r\n".getBytes());
                }
                else {
                    firstLine = false;
                }

                // Field numbers are 1-based in BasicDataset, hence fieldNo + 1.
                for (int fieldNo = 0, fieldCount = dataset.getFieldCount(); fieldNo < fieldCount; ++fieldNo) {
                    // The stored length goes through the same DatasetUtil calculation as in
                    // parseData, so written widths match what the parser expects to read.
                    int fieldLen = DatasetUtil.getCalculatedFieldLen(dataset.getFieldLength(fieldNo + 1));

                    // The formatted value must be at least fieldLen characters long, since
                    // substring below cuts it to exactly that width.
                    String fieldDataStr = DatasetUtil.getFormattedFieldValue(dataset, dataset.getFieldData(fieldNo + 1), fieldNo + 1);

                    // Each field is cut to fieldLen and encoded as CP850, so every record has the
                    // same total width its class defines.
                    outputStream.write(fieldDataStr.substring(0, fieldLen).getBytes(Charset.forName("CP850")));
                }
            }
        }
        finally {
            // Streams schließen
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Puts the table at currentSelectedDataset into a new iApp-styled scroll pane, replaces the
     * previous centre component, updates the label, and sizes the number column for the row count.
     */
    private void showSelectedTable() {
        JTable table = datasetTables.get(currentSelectedDataset);

        // A new scroll pane is made on every call; the old one is removed below, so the table sits
        // in only one pane.
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        scrollPane.setOpaque(true);

        // Wir fügen die Komponente in ein Viewport ein, damit diese scrollbar wird
        scrollPane.getViewport().add(table);
        IAppWidgetFactory.makeIAppScrollPane(scrollPane);

        // The label key is the simple class name plus "Name".
        String datasetName = getLabel(DatasetUtil.getDatasetClass(currentSelectedDataset).getSimpleName() + "Name");
        currentDatasetLabel.setText(getLabel("SelectedDataset") + ": " + datasetName);

        // Anpassung der Spaltenbreite für die Nummer des Datensatzes
        DatasetTableModel tableModel = (DatasetTableModel) table.getModel();
        // The width is 11 pixels per digit of the row count; for example 1234 rows give 4 digits
        // and 44 pixels, while 5 rows give 11, which is raised to the 24-pixel minimum.
        int numColWidth = ("" + tableModel.getRowCount()).length() * 11; // 11 Pixel
        // pro Ziffer

        if (numColWidth < 24) {
            numColWidth = 24;
        }
        // Only column 1 is resized; column 0 keeps its fixed 24 pixels.
        table.getColumnModel().getColumn(1).setPreferredWidth(numColWidth);

        // The previous scroll pane is removed so CENTER holds only the new one.
        if (currentCenterComponent != null) {
            tablePanel.remove(currentCenterComponent);
        }

        // Remembered so the next call can remove it.
        currentCenterComponent = scrollPane;
        tablePanel.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Empties all fifteen models, then puts each record into the table whose class at the same
     * index equals the record's exact class.
     */
    private void fillTables(List<BasicDataset> loadedDatasets) {
        // Clearing every model first means an empty list, as passed after a failed load, leaves
        // all tables empty.
        for (int tableCnt = 0; tableCnt < datasetTables.size(); ++tableCnt) {
            DatasetTableModel model = (DatasetTableModel) datasetTables.get(tableCnt).getModel();
            model.clear();
        }

        for (BasicDataset dataset : loadedDatasets) {
            // Index der passenden Tabelle zum Datensatztyp suchen
            int tableCnt;
            // A linear search over class indices that stops at the first exact class match;
            // subclasses are not matched to their parent's table.
            for (tableCnt = 0; DatasetUtil.getDatasetClass(tableCnt) != dataset.getClass(); ++tableCnt) {
            }

            // Records keep their file order inside each table.
            DatasetTableModel model = (DatasetTableModel) datasetTables.get(tableCnt).getModel();
            model.addDataset(dataset);
        }
    }

    /**
     * Reads the whole file as CP850 text into lines; line terminators (LF, CR or CRLF) are removed
     * and an empty file gives an empty array.
     */
    private String[] readDataFile(File fileToLoad) throws IOException {
        BufferedReader br = null;
        InputStreamReader isr = null;
        FileInputStream fis = null;
        List<String> fileLines = new ArrayList<String>();

        // Lese die Datei
        try {
            fis = new FileInputStream(fileToLoad);
            // CP850 decoding matches the encoding used when saving and exporting.
            isr = new InputStreamReader(fis, Charset.forName("CP850"));
            br = new BufferedReader(isr);
            String line;
            // readLine returns null at end of file, which ends the loop.
            while ((line = br.readLine()) != null) {
                fileLines.add(line);
            }
        }
        finally {
            // All three streams are closed in reverse order, and errors while closing are ignored,
            // so only errors while reading reach the caller.
            try {
                if (br != null) {
                    br.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (fis != null) {
                    fis.close();
                }
            }
            catch (IOException ioe) {

            }
        }

        // Converted to an array so loadFile can check its length for the line-break setting.
        return fileLines.toArray(new String[0]);
    }

    /**
     * Each line is parsed on its own, so a record never spans a line break.
     */
    private void parseData(String fileLines[], List<BasicDataset> parsedDatasets) throws Exception {
        for (String line : fileLines) {
            // Results from all lines collect in one list, in file order.
            parseData(line, parsedDatasets);
        }
    }

    /**
     * Splits one line into consecutive records: the record type is read from the three characters
     * at offset 12 to 15 of each record, then the fields are cut in order by their computed
     * lengths.
     */
    private void parseData(String line, List<BasicDataset> parsedDatasets) throws Exception {
        // curPos always points at the start of the next record within the line.
        int curPos = 0;
        int lineLen = 0;
        BasicDataset curDataset = null;

        lineLen = line.length();

        // Ein Datensatz muss immer mindestens aus 15 Zeichen bestehen
        while ((curPos + 12) < lineLen) {
            // Fewer than three characters left for the type code ends the line; for example a
            // 14-character rest passes the outer test (12 < 14) but 15 > 14, so it is skipped.
            if ((curPos + 15) > lineLen) {
                break;
            }

            // The three-character type code comes right after the first 12 characters of the
            // record.
            String datasetNumber = line.substring(curPos + 12, curPos + 15);

            try {
                // Integer.valueOf fails on non-digits, and the factory may fail for unknown
                // numbers; both cases become the exception below.
                curDataset = DatasetUtil.createNewDatasetObject(Integer.valueOf(datasetNumber));
            }
            catch (Exception e) {
                // The message gives the code and its character position in the line; loadFile
                // shows it in the warning dialog.
                throw new Exception("Unknown dataset type \"" + datasetNumber + "\"!\r\nPosition in file: " + (curPos + 12));
            }

            boolean processAgain = false;
            int length;
            // The record's start is saved so the record can be parsed again as a different class.
            int curPosBackup = curPos;

            // Runs once for most records and a second time only when a Dataset700Special turns out
            // to be a Dataset700.
            do {
                processAgain = false;
                // Fields are cut in order starting at the record start, so the type code's own
                // characters are also read into whichever field covers offset 12.
                for (int fieldNo = 1, fieldCount = curDataset.getFieldCount(); fieldNo <= fieldCount; ++fieldNo) {
                    // The same length calculation that saveDataToFile uses, so reading and writing
                    // agree on field widths.
                    length = DatasetUtil.getCalculatedFieldLen(curDataset.getFieldLength(fieldNo));

                    int endPos = curPos + length;

                    // A short last record is cut at the end of the line rather than failing.
                    if (endPos > lineLen) {
                        endPos = lineLen;
                    }

                    // Fields that start past the end of the line are left at their default value.
                    if (curPos < lineLen) {
                        String fieldData = line.substring(curPos, endPos).trim();
                        // curPos moves by the full field length even when the field was cut short,
                        // so it can pass lineLen and end the outer loop.
                        curPos += length;

                        // Alphanumeric fields and fields that must not be trimmed keep their
                        // spaces-trimmed text as it is.
                        if ((curDataset.getFieldFormat(fieldNo) == BasicDataset.FieldFormat.Alphanumeric) || !curDataset.canBeTrimmed(fieldNo)) {
                            curDataset.setFieldData(fieldNo, fieldData);
                        }
                        else {
                            try {
                                // Numeric fields drop leading zeros by parsing "0" plus the text:
                                // "0042" becomes "00042" and then "42", and blank "" becomes "0";
                                // text that does not parse, such as "-5" or "1.5", is kept as it
                                // is.
                                curDataset.setFieldData(fieldNo, Integer.valueOf("0" + fieldData).toString());
                            }
                            catch (java.lang.NumberFormatException e) {
                                curDataset.setFieldData(fieldNo, fieldData);
                            }
                        }
                    }
                }

                // Wenn es sich um einen speziellen 700-Datensatz handelt, dann ist dies
                // unter gewissen Umständen nicht richtig erkannt worden. Wir korrigieren
                // dies bei Bedarf und versuchen es erneut:
                if ((curDataset instanceof Dataset700Special) && !curDataset.getFieldData(11).trim().equals("")) {
                    // A Dataset700Special whose field 11 is not blank is parsed again as
                    // Dataset700; the plain class does not trigger this check again, so the loop
                    // runs at most twice.
                    curDataset = new Dataset700();
                    processAgain = true;
                    // Going back to the record start makes the second pass read the same
                    // characters.
                    curPos = curPosBackup;
                }
            } while (processAgain);

            // Only the final object is added, so a record parsed again appears once.
            parsedDatasets.add(curDataset);
        }
    }

    /**
     * Cell editor for data columns that limits typed or pasted text to the field's computed length
     * and, for non-alphanumeric fields, to digits and dots, beeping whenever input is changed.
     */
    private class LimitedLengthEditor extends DefaultCellEditor {
        /**
         * format and maxLength come from a sample record of the table's class; maxLength is the
         * computed field length used when saving.
         */
        public LimitedLengthEditor(JTable table, final BasicDataset.FieldFormat format, final int maxLength) {
            // A plain text field with no margin and a dark border, using the table's font, so the
            // editor looks like the cell it covers.
            super(new JTextField());

            JTextField sourceTextField = (JTextField) super.getComponent();

            sourceTextField.setMargin(new Insets(0, 0, 0, 0));
            sourceTextField.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
            sourceTextField.setFont(table.getFont());

            // All inserts, both typing and pasting, pass through insertString, so this is the only
            // place input has to be checked.
            PlainDocument doc = new PlainDocument() {
                @Override
                public void insertString(int offset, String strAdd, AttributeSet a) throws BadLocationException {
                    boolean valid = true;

                    // Alphanumeric fields take any characters and are limited only by length.
                    if (format != BasicDataset.FieldFormat.Alphanumeric) {
                        // Achtung: Bei einer Eingabe von "+" oder "-" kommt es gleich zu einem
                        // Fehler, dies ist aber kein Problem, da so oder so nur positive Werte
                        // erlaubt sind
                        try {
                            // Any text Integer.valueOf accepts passes unchanged; this also accepts
                            // "+" or "-" signs followed by digits.
                            Integer.valueOf(strAdd);
                        }
                        catch (Exception ex) {
                            // Text that does not parse keeps only digits and dots, and the user
                            // hears a beep; for example pasting "12a3" inserts "123", and
                            // "99999999999" keeps all its digits but still beeps because it is
                            // larger than an int.
                            strAdd = strAdd.replaceAll("[^\\d.]", "");
                            valid = false;
                        }
                    }

                    // Input that would pass maxLength is cut to the room left; for example with 5
                    // characters present, maxLength 6 and "123" pasted, only "1" is inserted.
                    int newStrLen = this.getLength() + strAdd.length();
                    if (newStrLen > maxLength) {
                        strAdd = strAdd.substring(0, maxLength - this.getLength());
                        valid = false;
                    }

                    if (!valid) {
                        // One beep per insert, whether characters were filtered, cut, or both.
                        Toolkit.getDefaultToolkit().beep();
                    }

                    // The filtered text is inserted at the offset the caller asked for.
                    super.insertString(offset, strAdd, a);
                }
            };

            sourceTextField.setDocument(doc);
        }
    }

    /**
     * Rebuilds the enabled and checked state of buttons and menus from scratch on each call, from
     * the current selection, file and dirty flag; it is called after every action that may change
     * them.
     */
    private void validateButtonsAndMenus() {
        // Menu items are addressed by this window and a key, so each editor window has its own
        // state.
        UIManager uiManager = getApplication().getUIManager();

        // Menu-Einträge, die immer aktiv sind
        uiManager.setMenuItemEnabled(this, "menu.datasets.nextDataset", true);
        uiManager.setMenuItemEnabled(this, "menu.datasets.prevDataset", true);
        uiManager.setMenuItemEnabled(this, "menu.datasets.dataset000", true);
        uiManager.setMenuItemEnabled(this, "menu.datasets.dataset100", true);
        uiManager.setMenuItemEnabled(this, "menu.datasets.dataset200", true);
        uiManager.setMenuItemEnabled(this, "menu.datasets.dataset300", true);
        uiManager.setMenuItemEnabled(this, "menu.datasets.dataset310", true);
        uiManager.setMenuItemEnabled(this, "menu.datasets.dataset320", true);
        uiManager.setMenuItemEnabled(this, "menu.datasets.dataset400", true);
        uiManager.setMenuItemEnabled(this, "menu.datasets.dataset410", true);
        uiManager.setMenuItemEnabled(this, "menu.datasets.dataset500", true);
        uiManager.setMenuItemEnabled(this, "menu.datasets.dataset600", true);
        uiManager.setMenuItemEnabled(this, "menu.datasets.dataset700", true);
        uiManager.setMenuItemEnabled(this, "menu.datasets.dataset700special", true);
        uiManager.setMenuItemEnabled(this, "menu.datasets.dataset800", true);
        uiManager.setMenuItemEnabled(this, "menu.datasets.dataset900", true);
        uiManager.setMenuItemEnabled(this, "menu.datasets.dataset990", true);
        uiManager.setMenuItemEnabled(this, "menu.file.summary", true);
        uiManager.setMenuItemEnabled(this, "menu.file.export.csv", true);

        // Grundzustand der Buttons
        saveButton.setEnabled(true);
        // Fix and remove start disabled and are enabled below only when the visible table has a
        // selected row.
        fixButton.setEnabled(false);
        removeButton.setEnabled(false);

        // The matching menu items start disabled as well, while add row, save and save as are
        // always enabled.
        uiManager.setMenuItemEnabled(this, "menu.edit.fixData", false);
        uiManager.setMenuItemEnabled(this, "menu.edit.removeRows", false);
        uiManager.setMenuItemEnabled(this, "menu.edit.addRow", true);

        uiManager.setMenuItemEnabled(this, "menu.file.saveAs", true);
        uiManager.setMenuItemEnabled(this, "menu.file.save", true);

        // Revert needs both a file to reload and unsaved changes.
        uiManager.setMenuItemEnabled(this, "menu.file.revert", ((currentFile != null) && isDirty()));

        // Können die selektierten Datensätze korrigiert werden?
        if (datasetTables.get(currentSelectedDataset).getSelectedRowCount() > 0) {
            // Remove applies to any selection, but fix only for record classes FixOptionsDialog
            // reports as supported.
            if (FixOptionsDialog.isFixAvailableForDataset(DatasetUtil.getDatasetClass(currentSelectedDataset))) {
                fixButton.setEnabled(true);
                uiManager.setMenuItemEnabled(this, "menu.edit.fixData", true);
            }
            removeButton.setEnabled(true);

            uiManager.setMenuItemEnabled(this, "menu.edit.removeRows", true);
        }

        // Ausgabe der richtigen Checkboxen in Datasets-Menu
        for (int i = 0; i < PADEditConstants.DATASET_COUNT; ++i) {
            // The menu key is "menu.datasets." plus the lowercase simple class name, and exactly
            // one item, the visible table's type, is checked; the bound is the table count of
            // initTables.
            uiManager.setMenuItemChecked(this, "menu.datasets." + DatasetUtil.getDatasetClass(i).getSimpleName().toLowerCase(), i == currentSelectedDataset);
        }
    }
}
