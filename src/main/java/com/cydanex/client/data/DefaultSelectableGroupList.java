/*
 * Concrete AbstractSelectableGroupList adding no behaviour; it only forwards selectables, map
 * canvas and logo.
 */
package com.cydanex.client.data;

import com.cydanex.client.gui.MTMapCanvas;

import java.util.List;

public class DefaultSelectableGroupList extends AbstractSelectableGroupList
{
	public DefaultSelectableGroupList(List selectables, MTMapCanvas map, ILogo mapLogo)
	{
		super(selectables, map, mapLogo);
	}
}
