/*
 * Builds a panel, titled with the save options label, that lets the user choose the line ending
 * written when saving. A two-entry combo box maps index 0 to no line ending and index 1 to CRLF.
 * The constructor preselects the given index, and the getter and setter work with that same index.
 */
package com.dalvara.pe.ui.accessory;

import com.dalvara.base.Starter;
import com.dalvara.base.core.AbstractApplication;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Komponente von Optionen beim Abspeichern von Pad-Dateien
 */
public class SavePADFileOptions extends JPanel {

	// das Applikation-Objekt, genutzt zum Holen von Labels
	private AbstractApplication  application;
	
	// Optionenliste
	private JComboBox  optionsComboBox;
	
	/**
	 * Konstruktor 
	 * 
	 * @param selectedOption
	 */
	public SavePADFileOptions(int selectedOption) {
		super();
		application = Starter.getApplication();
		
		setLayout(new BorderLayout());
		
		JPanel borderPanel = new JPanel(new BorderLayout());
		borderPanel.setBorder(BorderFactory.createTitledBorder(application
		    .getLabel("SaveOptions")));
		
		JPanel contentPanel = new JPanel(new FlowLayout());
		contentPanel.add(new JLabel(application.getLabel("EndOfLine")));
		optionsComboBox = new JComboBox();
		// Index 0 means no line ending and index 1 means CRLF. Callers rely on these positions, so
		// reordering the items changes what a stored option means.
		optionsComboBox.addItem(application.getLabel("EndOfLine.None"));// 0
		optionsComboBox.addItem(application.getLabel("EndOfLine.CRLF"));// 1
		contentPanel.add(optionsComboBox);
		// Only -1, 0 or 1 are accepted here; any other value makes JComboBox throw
		// IllegalArgumentException.
		optionsComboBox.setSelectedIndex(selectedOption);
		
		borderPanel.add(contentPanel, BorderLayout.WEST);
		
		add(borderPanel, BorderLayout.CENTER);
	}

	/**
	 * This returns 0 or 1, or -1 if the selection was cleared.
	 */
	public int getSelectedOption() {
		return optionsComboBox.getSelectedIndex();
	}
	
	public void setSelectedOption(int selectedOption) {
		optionsComboBox.setSelectedIndex(selectedOption);
	}
}
