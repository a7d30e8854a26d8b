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

/**
 * Draws a raster icon at a position, optionally rotated by heading and scaled with zoom, with a
 * reference pixel placed on the position.
 */
public class MarkerRasterImage implements IMarker {

	private static final Logger logger = Logger.getLogger(MarkerRasterImage.class);

	public static final double deg2rad = Math.PI / 180;	// radians per degree
	
	private UUID uuid;
	private ImageIcon markerIcon = null;
	private boolean directional = false;
	private double metersPerPixel = 0;	// if 0 then apparent size of marker is independent of zoom level
	private double minScale = 0;	// if 0 then marker can shrink indefinitely
	private Color color = null;
	private ColorMarkerFactory colorMarkerFactory = null;
	
	private int pix_x;
	private int pix_y;
	private boolean haspix_xy = false;
	/**
	 * Reused by every drawMarker call and returned by getView, so it holds the position from the
	 * last draw; not safe for concurrent draws.
	 */
	private Point2D.Double view = null;	// scratch variable where we store the transformed location
	
	public MarkerRasterImage() {
		view = new Point2D.Double();
	}

	/* The center of the marker control how it appears relative to its
	 * reference point.
	 * 
	 * For raster markers the reference point is the actual pixel
	 * that corresponds to the center of the marker.  So for a
	 * simple icon the center defaults to the actual center.
	 * But this can be changed (e.g. for icons who's reference point
	 * is the bottom of a downward pointed arrow).
	 */

	// set the pixel that is the reference point
	public void setCenter(int x, int y) {
		// Marks the reference point as explicit so a later setMarkerIcon does not overwrite it
		// with the icon centre.
		haspix_xy = true;
		pix_x = x;
		pix_y = y;
	}
	
	// get the pixel that is the reference point
	public int getCenterx() { return pix_x; }
	public int getCentery() { return pix_y; }

	
	// draw the marker at a scale determined by the
	// metersPerPixel and minScale values
	public void drawMarker(GPSPos pos, Graphics2D g2D, MTMapCanvas mtc) {

		// transform the marker position from project coordinates
		// to view coordinates
		//
		AffineTransform ptov = mtc.getProjToViewTransform();
		ptov.transform(pos.proj, view);

		// With metersPerPixel 0 the icon is drawn one image pixel per view pixel. Example:
		// metersPerPixel 10 at 5 view metres per pixel gives scale 2; at 40 it gives 0.25, raised
		// to minScale if that is larger.
		double scale = 1.0;
		if (metersPerPixel != 0) {
			scale = metersPerPixel / mtc.getViewMetersPerPixel();
			if (minScale != 0 && scale < minScale) scale = minScale;	// limit size to minScale pixels
		}

		
		
		// transform from marker image coordinates to view coordinates

		// first apply scaling so that pixels in the marker image
		// and are the same size as pixels in the view
		AffineTransform localTrans = new AffineTransform(scale, 0, 0, scale, view.x-(pix_x*scale), view.y-(pix_y*scale));

		// rotate the marker around the center reference point
		if (directional) {
			AffineTransform markerRot = new AffineTransform();
			// Heading is in degrees and the map rotation is added as is, so it must already be in
			// radians; the pivot is the view point, so the reference pixel stays fixed.
			markerRot.setToRotation(pos.direction*deg2rad + mtc.getMapRotation(), view.x, view.y);
			// preConcatenate rotates after scaling and translating, which keeps the rotation about
			// view coordinates rather than image coordinates.
			localTrans.preConcatenate(markerRot);
		}

		g2D.drawImage(markerIcon.getImage(), localTrans, null);
	}

	// Draw the marker a specific location in screen coordinates
	// Only used doing pre-rendering for quick drawing
	public void drawMarker(Point2D viewpos, Graphics2D g2D) {
		// Centres on the image middle and ignores pix_x/pix_y, scale and direction.
		Image im = markerIcon.getImage();
		g2D.drawImage(im, (int)(viewpos.getX() - im.getWidth(null)/2), (int)(viewpos.getY() - im.getHeight(null)/2), null);
	}

	public UUID getUUID() {
		return uuid;
	}
	
	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}
	
	
	public Color getColor() {
		return color;
	}

	/**
	 * Compares by reference, so an equal but distinct Color still rebuilds the icon; needs
	 * colorMarkerFactory to be set.
	 */
	public void setColor(Color c) {
		if (color == c) return;
		markerIcon = colorMarkerFactory.createColorIcon(c);
		color = c;
	}
	
	// return a new marker the same as this one but a different color
	// - the actual caching is done by the ColorMarkerFactory
	public MarkerRasterImage newColorMarker(Color c) {
		if (color != null && color.equals(c)) return this;
		if (colorMarkerFactory == null) return this;
		return colorMarkerFactory.createColorMarker(c);
	}


	public ImageIcon getMarkerIcon() {
		return markerIcon;
	}

	public void setMarkerIcon(ImageIcon markerIcon) {
		this.markerIcon = markerIcon;
		if (markerIcon == null) return;
		// The default centre uses integer division, so a 15-pixel-wide icon gets x 7.
		if (!haspix_xy) {	// if reference point not defined yet, assume it is at the center of the marker
			pix_x = markerIcon.getIconWidth()/2;
			pix_y = markerIcon.getIconHeight()/2;
		}
	}

	public boolean isDirectional() {
		return directional;
	}

	public void setDirectional(boolean b) {
		this.directional = b;
	}

	/*
	 * metersPerPixel controls apparent raster image size
	 * - if 0, image is drawn one pixel per marker pixel (so zooming has no effect on picture size)
	 * - else markers scale with zoom level
	 */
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
		logger.debug("Marker reading: "+prefix);
		uuid = params.getParameterUUID(prefix+"uuid");
		// An icon set before reading is kept and the image parameter is ignored.
		if (markerIcon == null) {
			URL imageURL = params.getParameterURL(prefix+"image");
			setMarkerIcon(MapLayerRasterMap.loadImage(imageURL, null));
		}
		if (params.isParameter(prefix+"directional")) {
			directional = params.getParameterBoolean(prefix+"directional");
		}
		if (params.isParameter(prefix+"metersperpixel")) {
			metersPerPixel = params.getParameterDouble(prefix+"metersperpixel");
		}
		if (params.isParameter(prefix+"minscale")) {
			minScale = params.getParameterDouble(prefix+"minscale");
		}
		// Expects "x,y"; any other count of parts leaves the centre unchanged without an error,
		// a non-integer value leaves it unchanged with a warning.
		if (params.isParameter(prefix+"centeron")) {
			String val = params.getParameter(prefix+"centeron");
			String[] vec = val.split(",");
			if (vec.length == 2) {
				try {
					int px = Integer.parseInt(vec[0].trim());
					int py = Integer.parseInt(vec[1].trim());
					logger.debug("setCenter:("+px+","+py+")");
					setCenter(px,py);
				} catch (NumberFormatException ex) {
					logger.warn("Bad "+prefix+"centeron: "+val);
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
		MarkerRasterImage m = new MarkerRasterImage();
		// Icon is set before the centre so the explicit setCenter below wins; the icon is shared,
		// not copied.
		m.setMarkerIcon(markerIcon);
		m.setColorMarkerFactory(colorMarkerFactory);
		// The factory must be set first because setColor may call it.
		m.setColor(color);
		m.setDirectional(isDirectional());
		m.setMetersPerPixel(getMetersPerPixel());
		m.setMinScale(getMinScale());
		m.setUUID(getUUID());
		m.setCenter(getCenterx(), getCentery());

		return m;
	}

	// Get the location in view coordinates of this marker
	public Point2D.Double getView() {
		return view;
	}

	// get the size in pixels to draw this marker with: the longest
	// side of the raster image, scaled by the zoom level when
	// metersPerPixel is set (but never below minScale)
	
	public Dimension getSize(double viewMetersPerPixel) {
		// Returns a square of the longer side so rotated markers fit in both dimensions.
		int longestSide = markerIcon.getIconHeight();
		if (markerIcon.getIconWidth() > longestSide) longestSide = markerIcon.getIconWidth();
		
		double scale = 1.0;
		if (metersPerPixel != 0) {
			scale = metersPerPixel / viewMetersPerPixel;
			if (minScale != 0 && scale < minScale) scale = minScale;	// limit size to minScale pixels
		}
		
		int drawSize = (int)(longestSide * scale);	// size we would draw the raster image at
		
		return new Dimension(drawSize, drawSize);
	}

	public IMarker colorClone() {
		if (colorMarkerFactory != null) {
			// Always produces a blue marker, whatever the current colour.
			return colorMarkerFactory.createColorMarker(Color.BLUE);
		} else {
			return this;
		}
	}
	
}
