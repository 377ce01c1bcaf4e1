/*
 * Shows the datasets of one invoice in a scrolling window, with one table for each run of one
 * class. The constructor stores its arguments and calls initUI before fillTable, because
 * fillTable adds the tables to tablesPanel, which initUI creates. fillTable keeps only datasets
 * whose field 2 equals the invoice number. addDatasetTable wraps each group in a TablePanel with
 * its header.
 */
package com.dalvara.pe.ui.frame;

import com.explodingpixels.macwidgets.IAppWidgetFactory;
import com.dalvara.base.ui.frame.AbstractApplicationWindow;
import com.dalvara.base.ui.layout.VerticalFlowLayout;
import com.dalvara.pe.data.BasicDataset;
import com.dalvara.pe.data.DatasetComparator;
import com.dalvara.pe.data.DatasetTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class SummaryFrame extends AbstractApplicationWindow {

	JPanel tablesPanel;
	List<? extends BasicDataset> datasets;
	String invoiceNumber;
	String fileName;

	public SummaryFrame(List<? extends BasicDataset> datasets, String currentInvoiceNumber, String fileName) {

		invoiceNumber = currentInvoiceNumber;
		this.datasets = datasets;
		this.fileName = fileName;

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		setWindowCanFullScreen(true);

		initUI();
		fillTable();

	}

	private void fillTable() {

		// Sorts the caller's list in place, so the caller sees the new order too. Only adjacent
		// datasets are grouped below, so datasets of one class left apart by this order form
		// separate tables.
		Collections.sort(datasets, new DatasetComparator());

		List<BasicDataset> l = null;
		BasicDataset d = null;

		for (BasicDataset dataset : datasets) {
			if (!dataset.getFieldData(2).equals(invoiceNumber)) {
				continue;
			}
			// A new group starts when the class changes, as the table model is built from it, and
			// the finished group is flushed first. For classes A, A, B, the loop emits table A with
			// two rows and leaves B pending.
			if (d == null || dataset.getClass() != d.getClass()) {
				if (d != null) {
					addDatasetTable(d, l);
				}
				l = new ArrayList<BasicDataset>();
				d = dataset;
			}

			l.add(dataset);
		}

		// Flushes the last pending group. If no dataset matched the invoice, l stays null and no
		// table is added.
		if (l != null && l.size() > 0) {
			addDatasetTable(d, l);
		}

	}

	private void addDatasetTable(BasicDataset d, List<BasicDataset> l) {
		// The group's first dataset supplies the class that the table model is built from.
		JTable t = new JTable(new DatasetTableModel(l, d.getClass(), false));
		t.setCellSelectionEnabled(false);
		t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		t.setFillsViewportHeight(false);
		t.getTableHeader().setReorderingAllowed(false);
		t.setColumnSelectionAllowed(false);
		t.getColumnModel().getColumn(0).setPreferredWidth(24);
		t.getColumnModel().getColumn(0).setResizable(false);
		t.getColumnModel().getColumn(1).setPreferredWidth(24);
		tablesPanel.add(new TablePanel(t));
	}

	private void initUI() {

		setTitle(getLabel("SummaryFor", new Object[] { fileName, invoiceNumber }));
		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(600, 300));

		tablesPanel = new JPanel(new VerticalFlowLayout(0));

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		scrollPane.setOpaque(true);
		scrollPane.getViewport().add(tablesPanel);
		IAppWidgetFactory.makeIAppScrollPane(scrollPane);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		add(scrollPane, BorderLayout.CENTER);

	}

	private class TablePanel extends JPanel {

		public TablePanel(JTable table) {
			super(new BorderLayout());

			// The table sits in a plain panel rather than a scroll pane, so its header would not
			// appear unless added here. The empty bottom border leaves 10 pixels between stacked
			// tables.
			add(table, BorderLayout.WEST);
			add(table.getTableHeader(), BorderLayout.NORTH);

			setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		}

	}

}
