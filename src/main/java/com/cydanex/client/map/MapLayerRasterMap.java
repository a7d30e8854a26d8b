package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.map.IMapProj;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;
import javax.imageio.stream.ImageInputStream;
import javax.swing.ImageIcon;

/**
 * Raster map layer
 */
public class MapLayerRasterMap implements IMapLayer {

	/** tool for logging */
	private static final Logger logger = Logger.getLogger(MapLayerRasterMap.class);

	/** name of raster image */
	public String name;

	/** z-order of map layer */
	private int zorder;

	/** image icon with the raster image data */
	public ImageIcon rasterImage = null;

	/** URL of raster image to load */
	private URL rasterImageURL = null;

	/** map projection */
	private IMapProj mapProj;

	/** Affine transform to go from pixel coordinates to projected coordinates */
	private AffineTransform pixToProj;

	/** three point to calibrate the map in GPS coordinates */
	private Vector<Point2D.Double> calGPSCoor = new Vector<Point2D.Double>(3);

	/** three point to calibrate the map in pixel coordinates */
	private Vector<Point2D.Double> calPixelCoor = new Vector<Point2D.Double>(3);

	/** visibility of map layer */
	private boolean visible = true;

	/**
	 * Construct new rastermap.
	 * 
	 * @param iname
	 *            Name of raster map
	 */
	public MapLayerRasterMap(String iname) {
		name = iname;
	}

	/**
	 * Construct new rastermap.
	 * 
	 * @param iname
	 *            Name of raster map
	 * @param mapURL
	 *            URL of raster image
	 */
	public MapLayerRasterMap(String iname, URL mapURL) {
		name = iname;
		zorder = 1;
		rasterImageURL = mapURL;
		if (mapURL == null)
			return;
		rasterImage = loadImage(mapURL, null);
	}

	/**
	 * Construct new rastermap.
	 * 
	 * @param iname
	 *            name of raster map
	 * @param mapURL
	 *            URL of raster image
	 * @param zo
	 *            z-order of map
	 */
	public MapLayerRasterMap(String iname, URL mapURL, int zo) {
		name = iname;
		zorder = zo;
		rasterImageURL = mapURL;
		if (mapURL == null)
			return;
		rasterImage = loadImage(mapURL, null);
	}


	/**
	 * Draw map layer.
	 * 
	 * @param g2D
	 *            graphics context for drawing
	 * @param mtc
	 *            Map track canvas that provides view with vision transform etc
	 */
	@Override
	public void drawMapLayer(Graphics2D g2D, MTMapCanvas mtc) {

		// Make a copy of the MapCanvasTransform
		AffineTransform pixToView = new AffineTransform(mtc.getProjToViewTransform());
		// The result is applied right to left: image pixels go to projected coordinates, then to
		// view coordinates. pixToProj must be set by a successful calibrate, or drawing fails.
		pixToView.concatenate(pixToProj);
		// And apply pixel transform
		g2D.drawImage(rasterImage.getImage(), pixToView, null);
		return;
	}

	/**
	 * return z-order of map layer
	 * 
	 * @return z-order
	 */
	@Override
	public int getZOrder() {
		return zorder;
	}

	/**
	 * Add calibration points in GPS and screen coordinates correspondingly.
	 * 
	 * @param gpsCoor
	 *            gps position
	 * @param pixelCoor
	 *            screen coordinates
	 */
	public void addCalibrationPoint(Point2D.Double gpsCoor, Point2D.Double pixelCoor) {
		// Points are only ever appended, so calibrate uses the first three added. Any later ones
		// are ignored.
		calGPSCoor.add(gpsCoor);
		calPixelCoor.add(pixelCoor);
	}

	/**
	 * Calibrate map given three calibration points in lon/lat and pixel coordinates.
	 * The perspective is ignored and an affine transform is derived for this.
	 * 
	 * @param mapProj
	 *            projection
	 * @return true if calibration succeeded
	 */
	public boolean calibrate(IMapProj mapProj) {
		// Fewer than three point pairs cannot fix the six unknowns of an affine transform.
		if ((calGPSCoor.size() < 3) || (calPixelCoor.size() < 3)) {
			// cannot calibrate
			return false;
		}
		Point2D proj1, proj2, proj3;
		// now set up projection
		if (mapProj != null) {
			proj1 = mapProj.geoToProj(IMapProj.toRadians(calGPSCoor.get(0)));
			proj2 = mapProj.geoToProj(IMapProj.toRadians(calGPSCoor.get(1)));
			proj3 = mapProj.geoToProj(IMapProj.toRadians(calGPSCoor.get(2)));
		} else {
			proj1 = calGPSCoor.get(0);
			proj2 = calGPSCoor.get(1);
			proj3 = calGPSCoor.get(2);
		}
		double lon1 = proj1.getX();
		double lon2 = proj2.getX();
		double lon3 = proj3.getX();
		double lat1 = proj1.getY();
		double lat2 = proj2.getY();
		double lat3 = proj3.getY();
		double x1 = calPixelCoor.get(0).x;
		double x2 = calPixelCoor.get(1).x;
		double x3 = calPixelCoor.get(2).x;
		double y1 = calPixelCoor.get(0).y;
		double y2 = calPixelCoor.get(1).y;
		double y3 = calPixelCoor.get(2).y;
		// This is twice the signed area of the triangle of the three projected points. Collinear
		// or repeated points give zero, and no unique solution exists.
		double Det = lon2 * lat3 - lon3 * lat2 + (lon3 * lat1 - lon1 * lat3) + (lon1 * lat2 - lon2 * lat1);
		if (Math.abs(Det) < 1E-10) {
			logger.warn("MapLayerRasterMap: Calibration failed, determinant close to zero - pick a triangle!!! (Det=" + Det + ")");
			return false;
		}
		double iDet = 1. / Det;

		// matrix to calculate screen from proj
		double xlon = (x2 * lat3 - x3 * lat2 + (x3 * lat1 - x1 * lat3) + (x1 * lat2 - x2 * lat1)) * iDet;
		double xlat = (lon2 * x3 - lon3 * x2 + (lon3 * x1 - lon1 * x3) + (lon1 * x2 - lon2 * x1)) * iDet;
		double xt = (x1 * (lon2 * lat3 - lon3 * lat2) + x2 * (lon3 * lat1 - lon1 * lat3) + x3 * (lon1 * lat2 - lon2 * lat1)) * iDet;

		double ylon = (y2 * lat3 - y3 * lat2 + (y3 * lat1 - y1 * lat3) + (y1 * lat2 - y2 * lat1)) * iDet;
		double ylat = (lon2 * y3 - lon3 * y2 + (lon3 * y1 - lon1 * y3) + (lon1 * y2 - lon2 * y1)) * iDet;
		double yt = (y1 * (lon2 * lat3 - lon3 * lat2) + y2 * (lon3 * lat1 - lon1 * lat3) + y3 * (lon1 * lat2 - lon2 * lat1)) * iDet;
		// invert
		Det = xlon * ylat - xlat * ylon;
		iDet = 1 / Det;
		double lonx = ylat * iDet;
		double lony = -xlat * iDet;
		double latx = -ylon * iDet;
		double laty = xlon * iDet;
		double lont = -(lonx * xt + lony * yt);
		double latt = -(latx * xt + laty * yt);
		// and make the affine transform
		pixToProj = new AffineTransform(lonx, latx, lony, laty, lont, latt);
		return true;
	}

	/**
	 * Reads the image size of the raster map.
	 */
	private void calcExtent() {
		if (rasterImage != null) {
			rasterImage.getIconWidth();
			rasterImage.getIconHeight();
		} 
	}

	/**
	 * set URL for a map
	 * 
	 * @param imurl
	 *            Map image url
	 */
	public void setMapURL(URL imurl) {
		rasterImageURL = imurl;
	}

	/**
	 * Load image from file or http request
	 * 
	 * @param imurl
	 * @return imageicon or null
	 */
	public static ImageIcon loadImage(URL imurl, IIOReadProgressListener ipl) {
		logger.info("loadImage: " + imurl);

		try (InputStream in = imurl.openStream(); ImageInputStream iis = ImageIO.createImageInputStream(in)) {
			if (iis == null)
				return null;
			// Only the first matching reader is used. An empty stream or an unknown format returns
			// null.
			Iterator<ImageReader> ireaders = ImageIO.getImageReaders(iis); // nach geeignetem Reader forschen
			// if there is at least one reader...
			if (!ireaders.hasNext())
				return null;
			ImageReader ireader = ireaders.next();// ...take the first one
			// With seekForwardOnly and ignoreMetadata set to true, only image 0 can be read, and
			// metadata is skipped.
			ireader.setInput(iis, true, true);

			if (ipl != null) {
				ireader.addIIOReadProgressListener(ipl);
			}
			try {
				BufferedImage bui = ireader.read(0); // Bild aus Stream dekodieren
				return new ImageIcon(bui);
			} finally {
				ireader.dispose();
			}
		} catch (Exception e) {
			System.out.println(e.getMessage() + "-" + e.getStackTrace());
			return null;
		}

	}

	/**
	 * Read a calibration file with three points of four values each.
	 * Format is gps_lon, gps_lat, image_x, image_y
	 * 
	 * @param coordFileURL
	 */
	public void readCalibrationFile(URL coordFileURL) {
		// The file must hold twelve lines, one number each, in four-line groups: lon, lat, x, y.
		// Points are added only after all twelve parse. A short or bad file adds none, and only a
		// message is printed.
		Double lon1 = 0.;
		Double lat1 = 0.;
		Double x1 = 0.;
		Double y1 = 0.;
		Point2D.Double gps1;
		Point2D.Double pix1;
		Double lon2 = 0.;
		Double lat2 = 0.;
		Double x2 = 0.;
		Double y2 = 0.;
		Point2D.Double gps2;
		Point2D.Double pix2;
		Double lon3 = 0.;
		Double lat3 = 0.;
		Double x3 = 0.;
		Double y3 = 0.;
		Point2D.Double gps3;
		Point2D.Double pix3;

		// try to read a coordinate file
		try (BufferedReader coordFile = new BufferedReader(new InputStreamReader(coordFileURL.openStream()))) {
			lon1 = Double.parseDouble(coordFile.readLine());
			lat1 = Double.parseDouble(coordFile.readLine());

			x1 = Double.parseDouble(coordFile.readLine());
			y1 = Double.parseDouble(coordFile.readLine());
			gps1 = new Point2D.Double(lon1, lat1);
			pix1 = new Point2D.Double(x1, y1);

			lon2 = Double.parseDouble(coordFile.readLine());
			lat2 = Double.parseDouble(coordFile.readLine());

			x2 = Double.parseDouble(coordFile.readLine());
			y2 = Double.parseDouble(coordFile.readLine());
			gps2 = new Point2D.Double(lon2, lat2);
			pix2 = new Point2D.Double(x2, y2);

			lon3 = Double.parseDouble(coordFile.readLine());
			lat3 = Double.parseDouble(coordFile.readLine());
			x3 = Double.parseDouble(coordFile.readLine());
			y3 = Double.parseDouble(coordFile.readLine());

			gps3 = new Point2D.Double(lon3, lat3);
			pix3 = new Point2D.Double(x3, y3);

			// insert them to the map
			this.addCalibrationPoint(gps1, pix1);
			this.addCalibrationPoint(gps2, pix2);
			this.addCalibrationPoint(gps3, pix3);
		} catch (Exception e) {
			System.out.println("Could not calibrate map " + e.getMessage() + "-" + e.getStackTrace());
		}
	}

	/**
	 * Read raster map from Parameters.
	 * 
	 * @param params
	 *            parameters for raster map
	 * @param prefix
	 *            prefix of parameters
	 * @param mapProj
	 *            Map projection of raster map
	 * @return true for successfull read
	 */
	public boolean readParams(ClientParameters params, String prefix, IMapProj mapProj) {
		logger.debug("MapLayerRasterMap reading: " + prefix);
		// The image URL is stored under the bare prefix, and the calibration file under prefix +
		// "cal".
		rasterImageURL = params.getParameterURL(prefix);
		rasterImage = loadImage(rasterImageURL, null);

		// now read calibration file
		URL calURL = params.getParameterURL(prefix + "cal");
		readCalibrationFile(calURL);
		// now calibrate for this projection
		boolean calsucces = calibrate(mapProj);
		if ((rasterImage != null) && calsucces) {
			return true;
		}
		logger.debug("FAILED - MapLayerRasterMap: " + prefix);
		return false;
	}

	/**
	 * determine visibility of map layer
	 * 
	 * @return true for visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * define visibility of map layer
	 * 
	 * @param visible true for visible, false for invisible
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Indicate if it is a static layer. This layer needs update on time updates
	 * 
	 * @return true for static layers
	 */
	public boolean isStatic() {
		return true;
	}

}
