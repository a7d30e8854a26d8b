package com.cydanex.client.map.popup;

/**
 * class aimed to provide singleton access to Popup Manager
 */
public class MapLayerPopupLocator
{

	/**
	 * Lazily created and not synchronized, so the first call must not race across threads.
	 */
	private static MapLayerPopupManager manager=null;

	public static MapLayerPopupManager getManager()
	{
		if (manager==null) 
			manager=new MapLayerPopupManager();
		return manager;

	}
}
