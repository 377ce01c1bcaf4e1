package com.dalvara.pe.data;

import com.dalvara.base.Starter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * TableModel für Datensätze
 */
public class DatasetTableModel extends AbstractTableModel {

	// Datensatz-Objekt zur Abfrage von Längen und Formaten
	private BasicDataset  dataset;
	
	// Datenliste
	private List<BasicDataset>  datasets;
	
	// Set mit Zeilern die in ihrem Inhalt nicht mehr editierbar sind
	private HashMap<Integer, Boolean>  fixed;
	
	// Modifizierungsflag
	private boolean  editable;
	
	/**
	 * Konstruktor
	 * 
	 * @param  initialDatasets
	 */
	public DatasetTableModel(List<BasicDataset> initialDatasets, Class<? extends BasicDataset> datasetClass ) {
		this(initialDatasets, datasetClass, true);
	}
	
	/**
	 * If the dataset class cannot be instantiated, the error is only printed and dataset stays
	 * null, so later column calls throw.
	 */
	public DatasetTableModel(List<BasicDataset> initialDatasets, Class<? extends BasicDataset> datasetClass, boolean editable ) {
		this.editable = editable;
		try {
			dataset = datasetClass.newInstance();
		}  
		catch (InstantiationException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// The initial list is copied, so later adds and clears do not touch the caller's list.
		fixed = new HashMap<Integer, Boolean>();
		datasets  = new ArrayList<BasicDataset>();
		if( initialDatasets != null ) {
			for (BasicDataset dataset : initialDatasets) {
				datasets.add(dataset);
			} // for
		} // if( initalDatasets != null )
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Column 0 is a blank marker column, column 1 holds the 1-based row number, and column n
		// >= 2 shows field n-1.
		if( columnIndex == 1 )
			return Integer.class;
		else
			return String.class;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	
	@Override
	public int getColumnCount() {
		// Two extra columns precede the fields, so six fields give eight columns.
		return dataset.getFieldCount() + 2;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	
	@Override
	public String getColumnName(int columnIndex) {
		if (columnIndex == 0)
			return " ";
		else if (columnIndex == 1) {
			return Starter.getApplication().getLabel("RowCount");
		}
		else
			return Starter.getApplication().getLabel(dataset.getFieldLabel(columnIndex - 1));
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	
	@Override
	public int getRowCount() {
		return datasets.size();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The row number is rowIndex + 1, so the first row shows 1.
		if( columnIndex == 0 )
			return "";
		else if (columnIndex == 1)
			return rowIndex + 1;
		else
			return datasets.get(rowIndex).getFieldData(columnIndex - 1);
	}
	
	/*
	 *  (non-Javadoc)
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Columns 0 and 1 are never editable, and rows beyond the list are rejected.
		if( editable == false )
			return false;
		if( columnIndex == 0 )
			return false;
		else if( columnIndex < 2 )
			return false;
		else {
			if( rowIndex > datasets.size()-1)
				return false;
			return dataset.isFieldEditable(columnIndex - 1);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Writing column 0 or 1 throws; writing a row past the end is silently dropped.
		if( columnIndex < 2 )
			throw new RuntimeException("Cannot set  value for column " + columnIndex + "!");
		else {
			// Prüfen, ob Daten überhaupt schon vorhanden sind   
			if( rowIndex > datasets.size()-1)
				// Noch keine Daten; Dann Wert verwerfen
				return;
			// The value must be a String, or the cast throws.
			datasets.get(rowIndex).setFieldData(columnIndex - 1, (String) aValue);
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}

	/**
	 * Einen Datensatz anhängen
	 * @param newDataset
	 */
	public void addDataset(BasicDataset newDataset) {
		datasets.add(newDataset);
		// The new row is always appended, so its index is size - 1.
		fireTableRowsInserted(datasets.size()-1, datasets.size()-1);
	}
	
	/**
	 * Datensatz holen
	 * @param row
	 * @return  Dataset
	 */
	public BasicDataset getDataset(int row) {
		return datasets.get(row);
	}
	
	/**
	 * Alle Datensätze löschen
	 */
	public void clear() {
		datasets.clear();
		// The fixed flags are keyed by row index, so they are cleared together with the rows.
		fixed.clear();
		fireTableDataChanged();
	}
	
	/**
	 * Zeile auf fixiert oder nicht-fixier umsetzen
	 * @param row        Zeilennummer
	 * @param isFixed    Eintrag ist nun fixiert
	 */
	public void setRowFixed(int row, boolean isFixed) {
		// Fixed flags are not shifted when rows change, and they do not affect isCellEditable.
		fixed.put(row, isFixed);
	}
	
	/**
	 * Feststellen, ob eine Zeile fixiert ist
	 * @param row   Zeilennummer
	 * @return
	 */
	public boolean isRowFixed(int row) {
		// Rows that were never set count as not fixed.
		if( fixed.get(row) == null )
			return false;
		else
			return fixed.get(row).booleanValue();
	}
}
