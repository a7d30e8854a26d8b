package com.cydanex.client.data;

import javax.swing.ImageIcon;

/**
 * Map object that can be picked for the popup and drawn in colour, grey or not at all.
 */
public interface ISelectable extends Comparable<ISelectable>
{
	public static enum DrawState
	{
		/**
		 * InColor for fresh fixes, InGray for stale, NoDrawing for hidden.
		 */
		InColor, InGray, NoDrawing
	}

	public boolean isSelectedforpopup();

	public void setSelectedforpopup(boolean isSelectedforpopup);

	public ISelectableGroupList getInSelectableGroupList();

	public void setInSelectableGroupList(ISelectableGroupList selectableGroupList);

	/**
	 * selectTime and forceChangeSelection are handed on to the group list's setSelectedForPopup.
	 */
	public void selectForPopup(int selectTime, boolean forceChangeSelection);

	/**
	 * Held as Object; the timeout thread type is left to implementers.
	 */
	public Object getTimeoutthread();

	public void setTimeoutthread(Object timeoutthread);

	/**
	 * @return short name for popup window
	 */
	public String getInitials();

	/**
	 * @return Icon for this Competitor
	 */
	public ImageIcon getIcon();

	/**
	 * @return Picture for this Competitor
	 */
	public ImageIcon getPicture();

	/**
	 * @param timeMode
	 * @param timeVal
	 * @return An array of GPS position to show on the screen. Return an array with a
	 *         single null element if no position is available (e.g. for start line)
	 */
	public GPSPos[] getPositionsForPopup(int timeMode, long timeVal);

	/**
	 * Get all current positions to be shown in the popup
	 * 
	 * @return An array of GPS position to show on the screen. Return an array with a single null
	 *         element if no position is available (e.g. for start line)
	 */
	public GPSPos[] getPositionsForPopup();

	public GPSPos getSelectedPositionForPopup();

	public void setSelectedPositionForPopup(GPSPos selectedPositionForPopup);

	public DrawState getDrawState();

	public void setDrawState(DrawState drawState);

	void setSelectedForDrawing(boolean isSelectedForDrawing);

	boolean isSelectedForDrawing();
	
	public boolean isInSelection();
	
	public void setInSelection(boolean isInSelection);

	
}
