/*
 * Builds a panel, titled with the export options label, where the user picks which record type to
 * export and whether to include a header. A combo box holds fifteen record-type entries whose list
 * position is the option number. A checkbox holds the header flag. The constructor sets both from
 * its arguments, and the getters and setters read and change the same two widgets later.
 */
package com.dalvara.pe.ui.accessory;

import com.dalvara.base.Starter;
import com.dalvara.base.core.AbstractApplication;
import com.dalvara.base.ui.layout.VerticalFlowLayout;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Komponente von Optionen beim Exportieren von Dateien
 */
public class ExportCSVFileOptions extends JPanel {

	// das Applikation-Objekt, genutzt zum Holen von Labels
	private AbstractApplication  application;
	
	// Optionenliste
	private JComboBox  optionsComboBox;

	// Header-Checkbox
	private JCheckBox  headerCheckBox;
	
	/**
	 * Konstruktor 
	 * 
	 * @param selectedOption
	 */
	public ExportCSVFileOptions(int selectedOption, boolean includeHeader) {
		super();
		application = Starter.getApplication();
		
		setLayout(new BorderLayout());
		
		JPanel borderPanel = new JPanel(new BorderLayout());
		// The border title comes from the application's label lookup under the key
		// "ExportOptions".
		borderPanel.setBorder(BorderFactory.createTitledBorder(application
		    .getLabel("ExportOptions")));
		
		JPanel contentPanel = new JPanel(new VerticalFlowLayout());
		contentPanel.add(new JLabel(application.getLabel("ExportDataset")));
		optionsComboBox = new JComboBox();
		// The insertion order fixes the option numbers: index 0 is the 000 record entry and index
		// 14 is the 990 entry. Callers pass and receive these indexes, so inserting or reordering
		// an item shifts every number after it.
		optionsComboBox.addItem(application.getLabel("Dataset000Name"));// 0
		optionsComboBox.addItem(application.getLabel("Dataset100Name"));// 1
		optionsComboBox.addItem(application.getLabel("Dataset200Name"));// 2
		optionsComboBox.addItem(application.getLabel("Dataset300Name"));// 3
		optionsComboBox.addItem(application.getLabel("Dataset310Name"));// 4
		optionsComboBox.addItem(application.getLabel("Dataset320Name"));// 5
		optionsComboBox.addItem(application.getLabel("Dataset400Name"));// 6
		optionsComboBox.addItem(application.getLabel("Dataset410Name"));// 7
		optionsComboBox.addItem(application.getLabel("Dataset500Name"));// 8
		optionsComboBox.addItem(application.getLabel("Dataset600Name"));// 9
		optionsComboBox.addItem(application.getLabel("Dataset700Name"));//10
		optionsComboBox.addItem(application.getLabel("Dataset700SpecialName"));//11
		optionsComboBox.addItem(application.getLabel("Dataset800Name"));//12
		optionsComboBox.addItem(application.getLabel("Dataset900Name"));//13
		optionsComboBox.addItem(application.getLabel("Dataset990Name"));//14
		contentPanel.add(optionsComboBox);
		// This has to come after all items are added. JComboBox throws IllegalArgumentException
		// for an index below -1 or above 14, and -1 leaves nothing selected.
		optionsComboBox.setSelectedIndex(selectedOption);
		
		headerCheckBox = new JCheckBox(application.getLabel("IncludeHeader"));
		contentPanel.add(headerCheckBox);
		headerCheckBox.setSelected(includeHeader);
		
		// Placing the content in WEST keeps it at its preferred width on the left instead of
		// stretching it across the panel.
		borderPanel.add(contentPanel, BorderLayout.WEST);
		
		add(borderPanel, BorderLayout.CENTER);
	}

	/**
	 * This returns the list position, 0 to 14, or -1 when nothing is selected.
	 */
	public int getSelectedOption() {
		return optionsComboBox.getSelectedIndex();
	}
	
	/**
	 * The same index rules apply here as in the constructor.
	 */
	public void setSelectedOption(int selectedOption) {
		optionsComboBox.setSelectedIndex(selectedOption);
	}

	public boolean isIncludeHeader() {
		return headerCheckBox.isSelected();
	}
	
	public void setIncludeHeader(boolean includeHeader) {
		headerCheckBox.setSelected(includeHeader);
	}	
	
}
