/*
 * Shows one result list as a read-only, non-selectable, transparent JTable. Its model reads rows
 * straight from the list on each query and holds no copy of the data. A caller runs update after
 * the list changes, and hideTable or showTable to toggle visibility with a relayout.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.IResultList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The result table of one class: a row per item of the result list in its ranked order, a column
 * per IColumnData.
 */
public class ResultTablePanel extends JPanel {

	private static final int tableFontSize = 11;

	private final IResultList resultList;
	private final Vector<IColumnData> columns;
	private final JTable table;
	/**
	 * The row count and the cells are fetched from resultList on each call, so a reordered or
	 * grown list appears once a change is fired.
	 */
	private final AbstractTableModel model = new AbstractTableModel() {
		public int getRowCount() {
			return resultList.getResults().size();
		}

		public int getColumnCount() {
			return columns.size();
		}

		@Override
		public String getColumnName(int column) {
			// String.valueOf turns a null header into the text "null" instead of throwing.
			return String.valueOf(columns.get(column).getHeader());
		}

		public Object getValueAt(int row, int column) {
			IResultItem item = resultList.getResults().get(row);
			return columns.get(column).getValue(item);
		}
	};

	public ResultTablePanel(IResultList resultList, Vector<IColumnData> columns) {
		this.resultList = resultList;
		this.columns = columns;
		setLayout(new BorderLayout());
		setOpaque(false);
		// JTable builds its column model from getColumnCount, so column i matches columns.get(i)
		// in the loop below.
		table = new JTable(model);
		table.setFont(new Font("Arial", Font.PLAIN, tableFontSize));
		table.setForeground(new Color(0, 90, 132));
		table.setOpaque(false);
		table.setShowGrid(false);
		table.setFocusable(false);
		table.setRowSelectionAllowed(false);
		table.getTableHeader().setFont(new Font("Arial", Font.BOLD, tableFontSize));
		// With reordering off, each view column index stays equal to the model index used in the
		// column setup.
		table.getTableHeader().setReorderingAllowed(false);
		for (int i = 0; i < columns.size(); i++) {
			columns.get(i).updateColumnModel(table.getColumnModel().getColumn(i));
		}
		// The table is not inside a JScrollPane, so its header has to be placed by hand.
		add(table.getTableHeader(), BorderLayout.NORTH);
		add(table, BorderLayout.CENTER);
	}

	public int getTableFontSize() {
		return tableFontSize;
	}

	public void hideTable() {
		setVisible(false);
		// revalidate makes the parent layout drop or restore the space this panel takes.
		revalidate();
	}

	public void showTable() {
		setVisible(true);
		revalidate();
	}

	/**
	 * Shows the list's current order and values.
	 */
	public void update() {
		// This is a data change, not a structure change, so JTable queries the rows and cells
		// again but keeps the column model set in the constructor.
		model.fireTableDataChanged();
	}
}
