package com.cydanex.client.data;

import com.cydanex.client.gui.IColumnData;

import java.util.Comparator;
import java.util.Vector;

/**
 * Ranked result list of one event class.
 */
public interface IResultList {

	/**
	 * Returned as the live Vector, which RaceProgress fills by adding items directly.
	 */
	public Vector<IResultItem> getResults();

	public Comparator<IResultItem> getComparator();

	public Vector<IColumnData> getColumnData();
}
