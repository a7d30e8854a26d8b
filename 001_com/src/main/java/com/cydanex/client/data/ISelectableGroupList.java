package com.cydanex.client.data;

import java.util.List;

/**
 * List of selectables sharing one popup selection.
 */
public interface ISelectableGroupList extends List<ISelectable>
{
	public ISelectable getSelectedForPopup();

	public void setSelectedForPopup(ISelectable selectedForPopup, int timediff, boolean shiftdown);

	public void addSelectable(ISelectable selectable);

}
