/*
 * Draws info popups on the map for the selectable objects it holds, handing each object to the
 * popup marker registered for its class. The list is copied in the constructor, can grow through
 * addSelectableObjects, and is sorted in place at every draw, so popups paint in that order with
 * later ones over earlier ones. An object is drawn only when it is selected for popup and has a
 * popup position. Column data comes from readParams, and until that has been called drawing does
 * nothing. The race data fixed at construction is passed unchanged to each marker.
 */
package com.cydanex.client.map.popup;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.ISelectable;
import com.cydanex.client.gui.IColumnData;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.gui.PopupSettingsReader;
import com.cydanex.client.map.IMapLayer;
import com.cydanex.client.map.IMarker;
import com.cydanex.client.data.ClientParameters;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Rysuje informacje na temat obiektow wybranych do wyswietlenia okienka
 * 
 */
public class MapLayerPopupMarker implements IMapLayer
{

	/**
	 * Shared instance from the locator, so markers registered anywhere through it are found here.
	 */
	private final static MapLayerPopupManager popupManager
						=MapLayerPopupLocator.getManager();

	private static final Logger logger = Logger.getLogger(MapLayerPopupMarker.class);

	private static DecimalFormatSymbols dfs = new DecimalFormatSymbols();
	private static DateFormat df;
	
	static
	{
		df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		dfs.setDecimalSeparator('.');
		DecimalFormat df1=new DecimalFormat("0.0",dfs);
		DecimalFormat df4=new DecimalFormat("0.0000",dfs);
	}
	
	private boolean visible=true;
	private int zOrder=110;
	private List<ISelectable> selectables=null;
	/**
	 * Pre-defined raceData
	 */
	private ClientEventRaceData raceData=null;
	private List<IColumnData> columnData=null;
	
	public MapLayerPopupMarker(List selectables,
			IMarker selectMarker, Object typeTag, ClientEventRaceData raceData,
			long timeOffset)
	{
		// Copying means later additions go to this layer's own list and not to the caller's;
		// elements must be ISelectable, since the draw loop treats each one as such.
		this.selectables=new ArrayList<>(selectables);
		this.raceData=raceData;
		Point2D.Double view=new Point2D.Double();
        Image boxImageTR=Toolkit.getDefaultToolkit().getImage(
                this.getClass().getResource(
                        "/com/cydanex/client/gui/res/box-top-right.png"));
        Image boxImageTL=Toolkit.getDefaultToolkit().getImage(
                this.getClass().getResource(
                        "/com/cydanex/client/gui/res/box-top-left.png"));
        Image boxImageBR=Toolkit.getDefaultToolkit().getImage(
                this.getClass().getResource(
                        "/com/cydanex/client/gui/res/box-bottom-right.png"));
        Image boxImageBL=Toolkit.getDefaultToolkit().getImage(
                this.getClass().getResource(
                        "/com/cydanex/client/gui/res/box-bottom-left.png"));
	}
	
	public void addSelectableObjects(Collection toBeAdded)
	{
		Iterator it=toBeAdded.iterator();
		// Elements are appended without checks and take their place in order at the next draw's
		// sort.
		while (it.hasNext())
			((List)this.selectables).add(it.next());
	}

	/* (non-Javadoc)
	 * @see com.cydanex.client.map.IMapLayer#drawMapLayer(java.awt.Graphics2D, com.cydanex.client.gui.MTMapCanvas)
	 */
	@Override
	public void drawMapLayer(Graphics2D g, MTMapCanvas canvas)
	{
		g.setPaint(Color.black);
		
		// Sorting in place on every frame keeps newly added objects in order; the elements' own
		// ordering decides which popup is painted on top.
		Collections.sort(selectables);
		
		for (ISelectable selectable: this.selectables)
        {
			if (!selectable.isSelectedforpopup())
                continue;
			GPSPos pos=selectable.getSelectedPositionForPopup();
			if (pos==null)
				continue;
			// There is currently nothing to show if no column data is available
			if (this.columnData==null)
				continue;

			// Lookup uses the exact runtime class, so a subclass with no registration of its own
			// gets null and is logged and skipped.
			IPopupMarker marker=popupManager.getPopupMarker(selectable);
			if (marker==null)
			{
				logger.error("Selectable object without a popup marker:"+selectable);
				continue;
			}
			
			// Every marker receives the same race data and column list; nothing per object is kept
			// in this layer.
			marker.drawMapLayer(selectable, this.raceData, g, canvas,this.columnData);
        }
	}

	/* (non-Javadoc)
	 * @see com.cydanex.client.map.IMapLayer#setZOrder(int)
	 */
	@Override
	public void setZOrder(int order)
	{
		this.zOrder=order;
	}

	/* (non-Javadoc)
	 * @see com.cydanex.client.map.IMapLayer#getZOrder()
	 */
	@Override
	public int getZOrder()
	{
		return this.zOrder;
	}

	/* (non-Javadoc)
	 * @see com.cydanex.client.map.IMapLayer#isVisible()
	 */
	@Override
	public boolean isVisible()
	{
		return this.visible;
	}

	/* (non-Javadoc)
	 * @see com.cydanex.client.map.IMapLayer#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible)
	{
		this.visible=visible;
	}

	/* (non-Javadoc)
	 * @see com.cydanex.client.map.IMapLayer#isStatic()
	 */
	@Override
	public boolean isStatic()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see com.cydanex.client.map.IMapLayer#readParams(com.cydanex.utils.programparameters.ClientParameters, java.lang.String)
	 */
	@Override
	public void readParams(ClientParameters params, String prefix)
	{
		// Replaces any earlier column list; if this yields null, every popup stays hidden.
		this.columnData=PopupSettingsReader.getRowVector(params, prefix);	
	}

}
