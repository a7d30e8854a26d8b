package com.cydanex.client.gui;

import com.cydanex.client.data.CompetitorMarkPassInfo;
import com.cydanex.client.data.ControlPoint;

import java.util.Date;
import java.util.List;

/**
 * Race progress: the route in force at a time, and for each mark of it the competitors' passings
 * in passing order.
 */
public interface IProgressDataGetter {
	public List<ControlPoint> getCurrentRoute(Date time);

	/**
	 * markIndex indexes the current route. Callers read element 0 as the earliest pass and stop at
	 * an empty list.
	 */
	public List<CompetitorMarkPassInfo> getMarkPassInfoList(int markIndex);
}
