/*
 * Draws a bitmap marker at a GPS position or a screen point, scaled toward a set ground resolution
 * and optionally turned to the position's heading. Settings come from prefixed client parameters
 * via readParams or from setters, and a ColorMarkerFactory, when set, builds recolored icons and
 * markers. The icon must be set before drawing or sizing, since those methods read it.
 */
package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.MTMapCanvas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.net.URL;
import java.util.UUID;

import javax.swing.ImageIcon;

public class MarkerRasterImage implements IMarker
{
	private static final Logger log = Logger.getLogger(MarkerRasterImage.class);
	
	private UUID uuid;

	private ImageIcon icon = null;
	
	private boolean directional = false;

	/**
	 * Zero means draw at native size; otherwise the icon is scaled so each icon pixel covers this
	 * many meters. A minScale of zero means no lower bound.
	 */
	private double metersPerPixel = 0;
	private double minScale = 0;
	
	private Color color = null;
	private ColorMarkerFactory colorMarkerFactory = null;
	
	private int centerX;
	private int centerY;
	private boolean centerSet = false;
	
	public static final double deg2rad = Math.PI / 180;
	
	private Point2D.Double view = null;
	
	public MarkerRasterImage() 
	{
		view = new Point2D.Double();
	}
	
	public void setCenter(int centerX, int centerY)
	{
		centerSet = true;
		this.centerX = centerX;
		this.centerY = centerY;
	}
	
	@Override
	public int getCenterx() {
		return centerX;
	}

	@Override
	public int getCentery() {
		return centerY;
	}

	@Override
	public void drawMarker(GPSPos gpsPos, Graphics2D g, MTMapCanvas mapCanvas) {
		AffineTransform projToViewTransform = mapCanvas.getProjToViewTransform();
		projToViewTransform.transform(gpsPos.proj, view);
		double scale = 1;
		if (metersPerPixel != 0)
		{
			// Example: metersPerPixel 2 on a view at 4 meters per pixel gives scale 0.5, raised to
			// minScale if that is set and larger.
			scale = metersPerPixel / mapCanvas.getViewMetersPerPixel();
			if (minScale != 0 && scale < minScale) scale = minScale;
		}
		// Scales the image and translates it so the anchor pixel lands on the view point: with
		// centerX 16, scale 2 and view.x 100, the image starts at 68 and pixel 16 maps to 100.
		AffineTransform t = new AffineTransform(scale, 0, 0, scale,
				view.x - centerX * scale, view.y - centerY * scale);
		if (directional)
		{
			AffineTransform rotT = new AffineTransform();
			// Rotates about the view point, so the anchor stays in place; the heading is converted
			// from degrees and the map rotation is added as is. preConcatenate applies the
			// rotation after the scale and translation.
			rotT.setToRotation(deg2rad * gpsPos.direction + mapCanvas.getMapRotation(), view.x, view.y);
			t.preConcatenate(rotT);
		}
		g.drawImage(icon.getImage(), t, null);
	}

	@Override
	public void drawMarker(Point2D pos, Graphics2D g) 
	{
		Image img = icon.getImage();
		// Centers on the image midpoint, ignoring the anchor and any scaling.
		g.drawImage(img, (int)(pos.getX()-(img.getWidth(null)/2)), (int)(pos.getY()-(img.getHeight(null)/2)), null);
	}

	@Override
	public UUID getUUID() {
		return uuid;
	}

	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}
	
	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		// Compared by reference, so an equal but distinct Color still rebuilds the icon through
		// the factory.
		if (this.color == color) return;
		icon = colorMarkerFactory.createColorIcon(color);
		this.color = color;
	}

	public MarkerRasterImage newColorMarker(Color color)
	{
		if (this.color != null && this.color.equals(color)) return this;
		if (colorMarkerFactory == null) return this;
		return colorMarkerFactory.createColorMarker(color);
	}
	
	public ImageIcon getMarkerIcon() {
		return icon;
	}
		
	public void setMarkerIcon(ImageIcon icon) {
		this.icon = icon;
		if (icon == null) return;
		// Example: a 32 by 20 icon gets center (16, 10) unless setCenter ran first.
		if (!centerSet)
		{
			centerX = icon.getIconWidth() / 2;
			centerY = icon.getIconHeight() / 2;
		}
	}

	public boolean isDirectional() {
		return directional;
	}

	public void setDirectional(boolean directional) {
		this.directional = directional;
	}

	public void setMetersPerPixel(double metersPerPixel) {
		this.metersPerPixel = metersPerPixel;
	}

	public double getMetersPerPixel() {
		return metersPerPixel;
	}

	public double getMinScale() {
		return minScale;
	}

	public void setMinScale(double minScale) {
		this.minScale = minScale;
	}

	public void readParams(ClientParameters params, String prefix) {
		log.debug("Marker reading: " + prefix);

		uuid = params.getParameterUUID(prefix + "uuid"); 
		
		if (icon == null)
		{
			URL iconUrl = params.getParameterURL(prefix + "image");
			setMarkerIcon(MapLayerRasterMap.loadImage(iconUrl, null));
		}
		
		if (params.isParameter(prefix + "directional"))
		{
			directional = params.getParameterBoolean(prefix + "directional");
		}
		
		if (params.isParameter(prefix + "metersperpixel"))
		{
			metersPerPixel = params.getParameterDouble(prefix + "metersperpixel");
		}
		
		if (params.isParameter(prefix + "minscale"))
		{
			minScale = params.getParameterDouble(prefix + "minscale");
		}
		
		// Expects "x,y" in icon pixels, spaces allowed; a wrong number of parts is ignored
		// silently, while non-numbers are logged.
		if (params.isParameter(prefix + "centeron"))
		{
			String centerOn = params.getParameter(prefix + "centeron");
			String[] coords = centerOn.split(",");
			if (coords.length == 2)
			{
				try {
					int x = Integer.parseInt(coords[0].trim());
					int y = Integer.parseInt(coords[1].trim());
					log.debug("setCenter:(" + x + "," + y + ")");
					setCenter(x, y);
				} catch (NumberFormatException e) {
					log.warn("Bad " + prefix + "centeron: " + centerOn);
				}
			}
		}
	}

	public ColorMarkerFactory getColorMarkerFactory() {
		return colorMarkerFactory;
	}

	public void setColorMarkerFactory(ColorMarkerFactory colorMarkerFactory) {
		this.colorMarkerFactory = colorMarkerFactory;
	}

	public MarkerRasterImage clone() {
		MarkerRasterImage ret = new MarkerRasterImage();
		ret.setMarkerIcon(icon);
		// The icon and factory are set first; setColor then regenerates the icon only when the
		// color reference differs, which is null for a fresh clone.
		ret.setColorMarkerFactory(colorMarkerFactory);
		ret.setColor(color);
		ret.setDirectional(isDirectional());
		ret.setMetersPerPixel(getMetersPerPixel());
		ret.setMinScale(getMinScale());
		ret.setUUID(getUUID());
		ret.setCenter(getCenterx(), getCentery());
		return ret;
	}

	public Point2D.Double getView() {
		return view;
	}

	@Override
	public Dimension getSize(double viewMetersPerPixel) {
		// Uses the larger icon side for a square size, scaled as in drawMarker: a 40 by 20 icon at
		// scale 0.5 with minScale 0.8 gives 32 by 32. The compound assignment truncates to int.
		int w = icon.getIconHeight();
		if (icon.getIconWidth() > w) w = icon.getIconWidth();
		double scale = 1;
		if (metersPerPixel != 0)
		{
			scale = metersPerPixel / viewMetersPerPixel;
			if (minScale != 0 && scale < minScale) scale = minScale;
		}
		w *= scale;
		return new Dimension(w, w);
	}

	@Override
	public IMarker colorClone() {
		// The factory marker is always blue; without a factory, callers share this instance.
		if (colorMarkerFactory != null)
		{
			return colorMarkerFactory.createColorMarker(Color.BLUE);
		}
		else return this;
	}
}
