/*
 * Styles cells of tables whose model must be a DatasetTableModel. Any other model makes the cast
 * fail with a ClassCastException. Each call re-reads the model from the table, so one renderer can
 * serve several tables.
 */
package com.dalvara.pe.ui.renderer;

import com.dalvara.pe.data.DatasetTableModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table cell renderer that marks fixed rows with an icon in the first
 * column, right-aligns the second column and highlights the selected cell.
 */
public class DatasetCellRenderer extends DefaultTableCellRenderer {

	/**
	 * Loaded once per renderer instance from the classpath.
	 */
	private final ImageIcon fixedIcon = new ImageIcon(getClass().getResource("/resources/row_fixed.png"));
	private DatasetTableModel tableModel;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		// setBackground below also sets the superclass's unselected background; it is cleared
		// first, so the highlight of one cell does not spread to the cells painted after it.
		setBackground(null);

		// calculate the default renderer.
		final JLabel renderer = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		tableModel = (DatasetTableModel) table.getModel();

		// Converts the view row to the model row, so the fixed-row lookup stays correct when the
		// table is sorted or filtered.
		if (column == 0 && tableModel.isRowFixed(table.convertRowIndexToModel(row))) {
			renderer.setIcon(fixedIcon);
		} else {
			// The same label is reused for every cell, so the icon must be cleared or it would
			// spread to other cells.
			renderer.setIcon(null);
		}

		if (column == 1) {
			renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		} else {
			renderer.setHorizontalAlignment(SwingConstants.LEFT);
		}

		// Only columns after 1 get the gray highlight. Cells in unselected rows get black text,
		// and selected rows keep the superclass foreground.
		if (table.getSelectedColumn() == column && table.getSelectedRow() == row && column > 1) {
			renderer.setBackground(Color.LIGHT_GRAY);
			renderer.setForeground(Color.BLACK);
		} else {
			if (table.getSelectedRow() != row) {
				renderer.setForeground(Color.BLACK);
			}
		}

		return renderer;

	}

}
