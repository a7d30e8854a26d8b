package com.cydanex.client.map.popup;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.ISelectable;
import com.cydanex.client.gui.IColumnData;
import com.cydanex.client.gui.MTMapCanvas;

import java.awt.Graphics2D;
import java.util.List;

/**
 * interfejs do rysowania sie info okienka/znacznika obok  obiektu.
 *  
 */
public interface IPopupMarker
{

	/**
	 * Draws the marker with information about the selected object
	 * @param mtObject
	 * @param raceData
	 * @param g
	 * @param canvas 
	 * @param dataToShow
	 */
	abstract public void drawMapLayer(ISelectable mtObject,
									  ClientEventRaceData raceData,
									  Graphics2D g,
									  MTMapCanvas canvas,
									  List<IColumnData> dataToShow);
	
}
