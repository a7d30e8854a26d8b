/*
 * Builds one transparent, vertically stacked scroll view of the result tables of the classes that
 * have a result list, and refreshes all of them on each time change. The tables list holds the
 * same panels that are added to inner, so timeChanged can reach them directly.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.EventClass;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The leaderboard's results: for each event class with a result list, its header and its table,
 * in a scroll area.
 */
public class ResultPanel extends JPanel implements ITimeUpdateListener {

	/**
	 * Content panel inside the scroll pane; getInnerHeight reports its preferred height.
	 */
	private final JPanel inner = new JPanel();
	private final LinkedList<ResultTablePanel> tables = new LinkedList<ResultTablePanel>();

	public ResultPanel(Collection<EventClass> classes, Vector<IColumnData> columns) {
		super(new BorderLayout());
		setOpaque(false);
		inner.setLayout(new BoxLayout(inner, BoxLayout.Y_AXIS));
		inner.setOpaque(false);
		for (EventClass eventClass : classes) {
			// A class without a result list gets neither a header nor a table.
			if (eventClass.getResultList() != null) {
				ResultTablePanel table = new ResultTablePanel(eventClass.getResultList(), columns);
				tables.add(table);
				// The header is added before its table, so the Y-axis BoxLayout stacks each header
				// directly above its table.
				inner.add(new MTResultPanelClassHeader(eventClass.getName(), table));
				inner.add(table);
			}
		}
		// There is no horizontal scrollbar, so the columns must fit the visible width.
		JScrollPane scroll = new JScrollPane(inner, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setOpaque(false);
		// The viewport is made non-opaque as well, or it would paint its own background over the
		// transparent panel.
		scroll.getViewport().setOpaque(false);
		scroll.setBorder(null);
		add(scroll, BorderLayout.CENTER);
	}

	/**
	 * Height of the whole content, shown without scrolling.
	 */
	public int getInnerHeight() {
		return inner.getPreferredSize().height;
	}

	/**
	 * Both arguments are ignored, so any time change refreshes every table.
	 */
	public void timeChanged(int timemode, long timevalms) {
		for (ResultTablePanel table : tables) {
			table.update();
		}
	}
}
