/*
 * List of selectables that also tracks which one is chosen for the popup and takes additions
 * through addSelectable.
 */
package com.cydanex.client.data;

import java.util.List;

public interface ISelectableGroupList extends List<ISelectable>
{
	public ISelectable getSelectedForPopup();

	public void setSelectedForPopup(ISelectable selectedForPopup, int selectTime, boolean forceChangeSelection);

	public void addSelectable(ISelectable selectable);

}
