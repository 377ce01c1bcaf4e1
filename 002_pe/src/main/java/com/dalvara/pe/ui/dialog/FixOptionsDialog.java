/*
 * Shows a dialog of repair options for the rows selected in a dataset table, then applies the
 * chosen repairs to that table's model. Which checkboxes appear depends on the dataset class.
 * Ticking a box stores a Runnable in the converters map, and unticking it removes that Runnable.
 * Fix runs every stored Runnable, saves each box's state to the preferences, and closes the
 * dialog. Each repair method maps view rows to model rows, rewrites one column, and marks each
 * changed row fixed.
 */
package com.dalvara.pe.ui.dialog;

import com.dalvara.base.Starter;
import com.dalvara.base.ui.dialog.AbstractApplicationDialog;
import com.dalvara.base.ui.layout.VerticalFlowLayout;
import com.dalvara.pe.constants.PADEditConstants;
import com.dalvara.pe.data.BasicDataset;
import com.dalvara.pe.data.Dataset200;
import com.dalvara.pe.data.Dataset300;
import com.dalvara.pe.data.Dataset500;
import com.dalvara.pe.data.Dataset700;
import com.dalvara.pe.data.DatasetTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;

public class FixOptionsDialog extends AbstractApplicationDialog  {
    
    /**
     * Decides which options are built and which column each repair edits, and its name is part of
     * every preference key.
     */
    private Class<? extends BasicDataset> datasetClass;

    private JTable datasetTable;
    
    /**
     * Holds the checkboxes in display order, so that Fix can save the state of each one, ticked or
     * not.
     */
    private JCheckBox[] options;

    /**
     * Holds one Runnable per ticked option, keyed by option. Putting the same key again replaces
     * its entry, so a box can never queue its repair twice.
     */
    private Map<String, Runnable> converters;

    private JButton fixButton;

    private JButton cancelButton;

    /**
     * The fields are assigned before initUI runs because restoring saved choices fires the
     * checkbox listeners, which write to converters and build Runnables that read datasetTable and
     * datasetClass.
     */
    public FixOptionsDialog(Window parent, Dialog.ModalityType modality, JTable datasetTable, Class<? extends BasicDataset> datasetClass) {
	super(parent, modality);
	this.setAllowEscapeToCloseDialog(true);
	this.datasetClass = datasetClass;
	this.datasetTable = datasetTable;
	converters = new HashMap<String, Runnable>();
	this.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
	initUI();
    }

    @SuppressWarnings("serial")
    private void initUI() {
	this.setTitle(Starter.getApplication().getLabel("FixData"));
	this.setResizable(false);
	this.setLayout(new BorderLayout());
	JPanel panel = new JPanel(new VerticalFlowLayout());
	panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	// texte d'explication
	JTextPane txtExplanation = new JTextPane();
	txtExplanation.setEditable(false);
	txtExplanation.setText(Starter.getApplication().getMessage("SelectFixDataOptions"));
	txtExplanation.setOpaque(false);
	txtExplanation.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
	panel.add(txtExplanation);
	JPanel panOptions = new JPanel(new BorderLayout());
	panOptions.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));

	JScrollPane scrollPane = new JScrollPane();
	panOptions.add(scrollPane, BorderLayout.CENTER);
	panel.add(panOptions);
	JPanel optionsPanel = new JPanel(new VerticalFlowLayout());
	optionsPanel.setBackground(Color.WHITE);
	// A preference is read for each option, with false when none was saved. doClick both ticks the
	// box and fires its listener, so the converters map already matches the restored boxes before
	// the user acts.
	options = getPossibleOptions();
	for (final JCheckBox option : options) {
	    optionsPanel.add(option);
	    if(Starter.getApplication().getPreferences().getBoolean(PADEditConstants.APPLICATION_FIX_OPTIONS_PREFIX + option.getName()+"."+datasetClass.getName(), false))
		option.doClick();
	}
	scrollPane.getViewport().add(optionsPanel);


	JPanel panButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	cancelButton = new JButton(Starter.getApplication().getLabel("Cancel"));
	fixButton = new JButton(Starter.getApplication().getLabel("Fix"));
	panButtons.add(cancelButton);
	panButtons.add(fixButton);

	panel.add(panButtons);
	// Pressing Enter in the dialog triggers Fix.
	this.getRootPane().setDefaultButton(fixButton);
	this.add(panel, BorderLayout.CENTER);

	this.pack();
	// The button listeners are added once the layout is packed. Restored choices do not depend on
	// them because they go through the checkbox listeners.
	addActionListeners();
    }

    /**
     * Returns true only for the four dataset classes that getPossibleOptions builds checkboxes
     * for; any other class would get an empty option list.
     */
    public static boolean isFixAvailableForDataset(Class<? extends BasicDataset> datasetClass) {
	return datasetClass == Dataset200.class || datasetClass == Dataset300.class || datasetClass == Dataset500.class || datasetClass == Dataset700.class ;
    }

    @SuppressWarnings("serial")
    public JCheckBox[] getPossibleOptions() {
	List<JCheckBox> optionsList = new ArrayList<JCheckBox>();
	// Dataset200 and Dataset300 get two options on one name column, 9 for Dataset200 and 6 for
	// Dataset300. Each Runnable reads the table selection when Fix runs, not when the box is
	// ticked.
	if (datasetClass == Dataset200.class || datasetClass == Dataset300.class) {
	    final JCheckBox flipNamesCheckBox = new JCheckBox(Starter.getApplication().getLabel("FlipNames"));
	    flipNamesCheckBox.setName("flipNames");
	    optionsList.add(flipNamesCheckBox);
	    flipNamesCheckBox.addActionListener(new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent arg0) {
		    if(flipNamesCheckBox.isSelected())
			converters.put("FlipNames", new Runnable() {
			    @Override
			    public void run() {
				int column = 9;
				if (datasetClass == Dataset300.class)
				    column = 6;
				flipNames(datasetTable, datasetTable.getSelectedRows(), column);
			    }
			});
		    else
			converters.remove("FlipNames");
		}
	    });
	    final JCheckBox addCommasCheckBox = new JCheckBox(Starter.getApplication().getLabel("AddCommas"));
	    addCommasCheckBox.setName("addCommas");
	    optionsList.add(addCommasCheckBox);
	    addCommasCheckBox.addActionListener(new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent arg0) {
		    if(addCommasCheckBox.isSelected())
			converters.put("AddCommas", new Runnable() {
			    @Override
			    public void run() {
				int column = 9;
				if (datasetClass == Dataset300.class)
				    column = 6;
				fixSeparator(datasetTable, datasetTable.getSelectedRows(), column);
			    }
			});
		    else
			converters.remove("AddCommas");
		}
	    });
	} else if (datasetClass == Dataset700.class) {
	    final JCheckBox fixPositionAttrCheckBox = new JCheckBox(Starter.getApplication().getLabel("FixPositionAttr"));
	    fixPositionAttrCheckBox.setName("fixPositionAttr");
	    optionsList.add(fixPositionAttrCheckBox);
	    fixPositionAttrCheckBox.addActionListener(new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent arg0) {
		    if(fixPositionAttrCheckBox.isSelected())
			converters.put("FixPositionAttr", new Runnable() {
			    @Override
			    public void run() {
				fixPositionAttr(datasetTable, datasetTable.getSelectedRows(), 6);
			    }
			});
		    else
		        converters.remove("FixPositionAttr");
		}
	    });
	    final JCheckBox fixPositionAttrMegalabCheckBox = new JCheckBox(Starter.getApplication().getLabel("FixPositionAttrMegalab"));
	    fixPositionAttrMegalabCheckBox.setName("fixPositionAttrMegalab");
	    optionsList.add(fixPositionAttrMegalabCheckBox);
	    fixPositionAttrMegalabCheckBox.addActionListener(new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent arg0) {
		    if(fixPositionAttrMegalabCheckBox.isSelected())
			converters.put("fixPositionAttrMegalab", new Runnable() {
			    @Override
			    public void run() {
				fixPositionAttrMegalab(datasetTable, datasetTable.getSelectedRows(), 6);
			    }
			});
		    else
		        converters.remove("fixPositionAttrMegalab");
		}
	    });
	} else if (datasetClass == Dataset500.class) {
	    // Dataset500 gets three options for each of T1 and T2, six in all, listed in the order T1
	    // then T2. Each works on column 4 + index, which is 5 for T1 and 6 for T2.
	    for (int tNum = 1; tNum <= 2; tNum ++) {
		// Each pass needs its own final copy so that every listener and Runnable keeps the value
		// of its own pass.
		final int index = tNum; 
		final JCheckBox removeSemicolonsCheckBox = new JCheckBox(Starter.getApplication().getLabel("ReplaceSemicolonsFromT"+index));
		removeSemicolonsCheckBox.setName("ReplaceSemicolonsFromT"+index);
		optionsList.add(removeSemicolonsCheckBox);
		removeSemicolonsCheckBox.addActionListener(new ActionListener() {

		    @Override
		    public void actionPerformed(ActionEvent arg0) {
			if(removeSemicolonsCheckBox.isSelected())
			    converters.put("ReplaceSemicolonsFromT"+index, new Runnable() {
				@Override
				public void run() {
				    replaceSemicolons(datasetTable, datasetTable.getSelectedRows(), 4 + index); // column index 5 or 6
				}
			    });
			else
			    converters.remove("ReplaceSemicolonsFromT"+index);
		    }
		});
		final JCheckBox addLeadingOrderNumberCheckBox = new JCheckBox(Starter.getApplication().getLabel("InsertOrderNumberT"+index));
		addLeadingOrderNumberCheckBox.setName("InsertOrderNumberT"+index);
		optionsList.add(addLeadingOrderNumberCheckBox);
		addLeadingOrderNumberCheckBox.addActionListener(new ActionListener() {

		    @Override
		    public void actionPerformed(ActionEvent arg0) {
			if(addLeadingOrderNumberCheckBox.isSelected())
			    converters.put("InsertOrderNumberT"+index, new Runnable() {
				@Override
				public void run() {
				    insertOrderNumber(datasetTable, datasetTable.getSelectedRows(), 4 + index);
				}
			    });
			else
			    converters.remove("InsertOrderNumberT"+index);
		    }
		});
		final JCheckBox removeSenderNumberCheckBox = new JCheckBox(Starter.getApplication().getLabel("RemoveSenderNumberFromT"+index));
		removeSenderNumberCheckBox.setName("RemoveSenderNumberFromT"+index);
		optionsList.add(removeSenderNumberCheckBox);
		removeSenderNumberCheckBox.addActionListener(new ActionListener() {

		    @Override
		    public void actionPerformed(ActionEvent arg0) {
			if(removeSenderNumberCheckBox.isSelected())
			    converters.put("RemoveSenderNumberFromT"+index, new Runnable() {
				@Override
				public void run() {
				    removeSenderNumber(datasetTable, datasetTable.getSelectedRows(), 4 + index);
				}
			    });
			else
			    converters.remove("RemoveSenderNumberFromT"+index);
		    }
		});
	    }
	}
	return optionsList.toArray(new JCheckBox[] {});
    }

    private void addActionListeners() {
	fixButton.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		// All queued repairs act on the same selection. A HashMap does not fix their order, so
		// when two repairs edit the same column, as FlipNames and AddCommas do, the result can
		// depend on which one runs first.
		for (Iterator<Runnable> iterator = converters.values().iterator(); iterator.hasNext();) {
		    Runnable runnable = iterator.next();
		    runnable.run();
		}
		// Every box's state is saved, including unticked ones, so a choice removed this time is
		// not restored next time.
		for (JCheckBox option : options) {
		    getApplication().getPreferences().putBoolean(PADEditConstants.APPLICATION_FIX_OPTIONS_PREFIX+option.getName()+"."+datasetClass.getName(), option.isSelected());
		}
		dispose();
	    }
	}) ;
	cancelButton.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		// Cancel closes the dialog without running any repair and without saving any choice.
		dispose();
	    }
	});
    }

    private void removeSenderNumber(JTable table, int[] rows, int columnIndex) {
	// Each index in rows is a view index. Every model access converts it with
	// convertRowIndexToModel, so the right row is edited even when the view is sorted or filtered.
	DatasetTableModel model  = (DatasetTableModel) table.getModel();
	for (int i = 0; i < rows.length; i++) {
	    String stringValue;
	    // The value is trimmed, then leading digits are dropped up to the first non-digit. For
	    // example "123 Foo" becomes "Foo". A value made only of digits, an empty one, or one that
	    // does not start with a digit is left unchanged and the row is not marked fixed.
	    stringValue = ((String)model.getValueAt(table.convertRowIndexToModel(rows[i]), columnIndex)).trim();
	    // The row is marked fixed and written once, at the first non-digit after a digit, and then
	    // the loop stops.
	    for (int y=0; y < stringValue.length(); y++) {
		if ("0123456789".indexOf(stringValue.charAt(y)) == -1) {
		    if (y == 0)
			break;
		    String result = stringValue.substring(y).trim();
		    model.setRowFixed(table.convertRowIndexToModel(rows[i]), true);
		    model.setValueAt(result, table.convertRowIndexToModel(rows[i]), columnIndex);
		    break;
		}
	    }
	}
    }

    /**
     * Puts the order number label and ": " before a trailing number. With label L, "Foo;12"
     * becomes "Foo L: 12" and "12" becomes "L: 12". A value already containing the label text is
     * skipped.
     */
    private void insertOrderNumber(JTable table, int[] rows, int columnIndex) {
	DatasetTableModel model = (DatasetTableModel) table.getModel();
	String suffix = Starter.getApplication().getLabel("OrderNumber")+": ";
	for (int i = 0; i < rows.length; i++) {
	    String tValueStr = (String) model.getValueAt(table.convertRowIndexToModel(rows[i]), columnIndex);
	    if (tValueStr.indexOf(suffix) != -1)
		continue;
	    // A semicolon is the separator when the value holds one, and a space otherwise.
	    String separator = ";";
	    if (tValueStr.indexOf(separator) == -1)
		separator = " ";
	    // Trailing separators are stripped first, so "Foo 12 " is split as "Foo 12" and its last
	    // token is "12".
	    while (tValueStr.endsWith(separator))
		tValueStr = tValueStr.substring(0, tValueStr.lastIndexOf(separator));
	    String tBeginStr;
	    String tEndStr;
	    if (tValueStr.indexOf(separator) == -1) {
		try {
		    // The parse is only a check. A value that is not an integer within int range, such as
		    // "" or "12a", leaves the row unchanged and not marked fixed.
		    Integer.valueOf(tValueStr);
		    tBeginStr = "";
		    tEndStr = tValueStr;
		} catch (Exception e) {
		    continue;
		}
	    } else {
		tBeginStr = tValueStr.substring(0, tValueStr.lastIndexOf(separator)).trim();
		tEndStr = tValueStr.substring(tValueStr.lastIndexOf(separator)+1).trim();
		try {
		    Integer.valueOf(tEndStr);
		} catch (Exception e) {
		    continue;
		}
	    }
	    StringBuilder sb = new StringBuilder(tBeginStr.length()+tEndStr.length()+suffix.length()+1);
	    // The space before the label is left out when there is no leading text, or when the
	    // leading text is just the separator. For example, ";;12" becomes ";L: 12".
	    sb.append(tBeginStr).append((tBeginStr.length() > 0  && !tBeginStr.equals(separator)) ? " " :"").append(suffix).append(tEndStr);
	    model.setValueAt(sb.toString(), table.convertRowIndexToModel(rows[i]), columnIndex);
	    model.setRowFixed(table.convertRowIndexToModel(rows[i]), true);
	}
    }

    /**
     * Replaces every semicolon with a space, then trims, so "a;b;" becomes "a b". Values with no
     * semicolon are not written and not marked fixed.
     */
    private void replaceSemicolons(JTable table, int[] rows, int columnIndex) {
	DatasetTableModel model = (DatasetTableModel) table.getModel();
	for (int i = 0; i < rows.length; i++) {
	    String dsField = (String) model.getValueAt(table.convertRowIndexToModel(rows[i]), columnIndex);
	    if (dsField.indexOf(";") != -1) {
		model.setValueAt(dsField.replaceAll("\\;", " ").trim(), table.convertRowIndexToModel(rows[i]), columnIndex);
		model.setRowFixed(table.convertRowIndexToModel(rows[i]), true);
	    }
	}
    }

    /**
     * Reverses the order of the name parts and joins them with the same separator: "Doe,John"
     * becomes "John,Doe" and "John Doe" becomes "Doe John". A comma wins over a space, and a value
     * with neither is left alone.
     */
    private void flipNames(JTable table, int[] rows, int columnIndex) {
	DatasetTableModel model = (DatasetTableModel) table.getModel();
	for (int i = 0; i < rows.length; i++) {
	    String dsField = (String) model.getValueAt(table.convertRowIndexToModel(rows[i]), columnIndex);
	    String separator = ",";
	    if (dsField.indexOf(separator) == -1)
		separator = " ";
	    if (dsField.indexOf(separator) != -1) {
		// split drops trailing empty strings, so "Doe," yields the single token "Doe". That value
		// is written back as "Doe" and the row is still marked fixed.
		String[] nameTokens = dsField.split("\\"+separator);
		StringBuilder stringBuilder = new StringBuilder();
		for (int y = nameTokens.length-1; y >= 0; y--) {
		    stringBuilder.append(nameTokens[y]).append((y > 0)? separator : "");
		}
		model.setValueAt(stringBuilder.toString(), table.convertRowIndexToModel(rows[i]), columnIndex);
		model.setRowFixed(table.convertRowIndexToModel(rows[i]), true);
	    }
	}
    }

    /**
     * Turns space-separated parts into comma-separated ones. Empty tokens from runs of spaces are
     * skipped, so "John  Doe" becomes "John,Doe". A leading space gives an empty first token that
     * is also skipped, so " John" becomes "John".
     */
    private void fixSeparator(JTable table, int[] rows, int columnIndex) {
	DatasetTableModel model = (DatasetTableModel) table.getModel();
	for (int i = 0; i < rows.length; i++) {
	    String dsField = (String) model.getValueAt(table.convertRowIndexToModel(rows[i]), columnIndex);
	    if (dsField.indexOf(" ") != -1) {
		StringBuilder stringBuilder = new StringBuilder();
		String[] nameTokens = dsField.split("\\ ");
		for (int y = 0; y < nameTokens.length; y++) {
		    if (!nameTokens[y].equals(""))
			stringBuilder.append(nameTokens[y]).append((y != nameTokens.length-1)? "," : "");
		}
		model.setValueAt(stringBuilder.toString(), table.convertRowIndexToModel(rows[i]), columnIndex);
		model.setRowFixed(table.convertRowIndexToModel(rows[i]), true);
	    }
	}
    }

    private void fixPositionAttr(JTable table, int[] rows, int columnIndex) {
        DatasetTableModel model = (DatasetTableModel) table.getModel();
        for (int i = 0; i < rows.length; i++) {
            String dsField = (String) model.getValueAt(table.convertRowIndexToModel(rows[i]), columnIndex);
            // indexOf looks for the whole value as a substring of that letter string. So an empty
            // value, a single listed letter such as "M", a run such as "HL", or a single space is
            // kept. Any other value, such as "X", is replaced by one space.
            if (!dsField.equals("") && " MHLGTBPEK".indexOf(dsField) == -1) {
        	model.setValueAt(" ", table.convertRowIndexToModel(rows[i]), columnIndex);
        	model.setRowFixed(table.convertRowIndexToModel(rows[i]), true);
            }
        }
    }

    private void fixPositionAttrMegalab(JTable table, int[] rows, int columnIndex) {
        DatasetTableModel model = (DatasetTableModel) table.getModel();
        for (int i = 0; i < rows.length; i++) {
            String dsField = (String) model.getValueAt(table.convertRowIndexToModel(rows[i]), columnIndex);
            // Only the exact values "H" and "8" are cleared to an empty string. Every other value
            // is left unchanged and not marked fixed.
            if (dsField.equals("H") || dsField.equals("8")) {
        	model.setValueAt("", table.convertRowIndexToModel(rows[i]), columnIndex);
        	model.setRowFixed(table.convertRowIndexToModel(rows[i]), true);
            }
        }
    }
}
