package com.cydanex.client.map.popup;

import com.cydanex.client.data.ISelectable;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages storing and access to popup markers associated with objects
 * through their class
 *  
 */
public class MapLayerPopupManager
{

	/**
	 * Keyed on the exact runtime class. A subclass of a registered type finds no marker.
	 */
	private Map<Class,IPopupMarker> popupMarkers=null;

	/**
	 * package accessed. Use of  MapLayerPopupLocator
	 * is enforced
	 */
	MapLayerPopupManager()
	{
		this.popupMarkers=new HashMap<Class,IPopupMarker>();
	}
	
	/**
	 * Deposits classes and its popup renderer
	 * @param type ISelectable subclass
	 * @param marker instance of corresponding popup marker
	 */
	public void registerPopupMarker(Class<? extends ISelectable> type, IPopupMarker marker)
	{
		// Registering the same class again replaces the earlier marker.
		this.popupMarkers.put(type, marker);
	}
	
	
	/**
	 * returns marker associated with ISelectable object's class
	 * @param selectable
	 * @return
	 */
	public IPopupMarker getPopupMarker(ISelectable selectable)
	{
		// Returns null for unregistered classes. Callers must skip those.
		return this.popupMarkers.get(selectable.getClass());
	}
}
