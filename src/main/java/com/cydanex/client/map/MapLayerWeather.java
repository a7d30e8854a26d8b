/*
 * Shows gridded wind arrows from GRIB data. A background thread started by the constructor fetches
 * every URL at once and again after each six-hour UTC boundary plus 20 minutes. The thread
 * collects wind U and V records through the reader callback and then merges them into two shared
 * time-slice stores. Drawing locks each store to pick the slice for the canvas time, then samples
 * both components at each grid point and paints one arrow per point.
 */
package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.gui.MTTimer;
import com.cydanex.client.gui.WeatherWindArrow;
import com.cydanex.data.grib.GeoDataTimeSlices;
import com.cydanex.data.grib.GribReader;
import com.cydanex.data.grib.IGeoDataAt;
import com.cydanex.map.IMapProj;
import com.cydanex.utils.TimeUtils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

/**
 * Weather drawing.
 */
public class MapLayerWeather implements IMapLayer {
	private static final Logger logger = Logger.getLogger(MapLayerWeather.class);
	private static final long updateInterval = (60l * 60l * 6l * 1000l);	// Update the wind data every 6 hours.
	private static final long updateOffset = (60l * 20l * 1000l);			// + 20 minutes.
	private boolean visible = true;
	private int zorder = 10;
	/**
	 * Arrows sit on a grid with a step of arrowSize + spacing, which is 40 pixels.
	 */
	private int arrowSize = 30; // pixels
	private int spacing = 10; // pixels
	private WeatherWindArrow arrow;
	private AffineTransform viewToProjTransform;
	private final URL[] fetchUrls;
	private final GeoDataTimeSlices windUData = new GeoDataTimeSlices();
	private final GeoDataTimeSlices windVData = new GeoDataTimeSlices();
	
	private class TimeUpdater implements Runnable, GribReader.DataCallback {
		private List<IGeoDataAt> newWindU = new LinkedList<>();
		private List<IGeoDataAt> newWindV = new LinkedList<>();
		
		@Override
		public void run() {
			long midnight = 0;
			// With no URLs the thread ends at once and the stores stay empty, so drawMapLayer
			// never paints.
			if (fetchUrls == null || fetchUrls.length == 0) {
				return;
			}
			update();
			String st;
			while (true) {
				long now = TimeUtils.getUTCTime();
				st = TimeUtils.formatDate(now).substring(0, 11) + "00:00:00";
				try {
					// If parsing throws, midnight keeps its previous value, which is 0 on the
					// first pass.
					midnight = TimeUtils.parseDate(st).getTime();
				} catch (Exception ex) {}
				// Counts whole intervals since midnight, then aims for the next boundary plus the
				// offset. For example, at 07:00 n is 1, next is 12:20, and the thread sleeps 5 h
				// 20 min.
				long n = (now - midnight) / updateInterval;
				long next = midnight + (n + 1) * updateInterval + updateOffset;
				long sleeptime = next - now;
				try {
					Thread.sleep(sleeptime);
					update();
				} catch (InterruptedException ex) {}
			}
		}
		
		private void update() {
			for (URL url: fetchUrls) {
				fetch(url);
			}
		}
		
		private void updateData(GeoDataTimeSlices data, final List<IGeoDataAt> tmp, final String type) {
			// Locks the same object that drawMapLayer locks, so drawing never reads a store while
			// records are added. Clearing the pending list keeps the next fetch from adding them
			// again.
			synchronized(data) {
				logger.debug(type + " records: " + tmp.size());
				data.addAll(tmp);
				tmp.clear();
			}
		}
		
		private void fetch(URL url) {
			logger.info("Fetching weather from " + url);
			try {
				GribReader.get(url, this);
				// If GribReader.get throws, these merges are skipped and the pending records stay
				// in the lists until the next successful fetch.
				updateData(windUData, newWindU, "Wind U");
				updateData(windVData, newWindV, "Wind V");
			} catch (Exception ex) {
				logger.error(ex.getMessage());
				ex.printStackTrace();
			}
		}

		@Override
		public void gotData(int parameterNumber, final IGeoDataAt data) {
			logger.debug("Time: " + TimeUtils.formatDate(data.getTime()));
			logger.debug("Parameter number: " + parameterNumber);
			// Wind U goes to the U list and wind V to the V list; all other parameters are
			// ignored.
			switch (parameterNumber) {
				case GribReader.parameterWindU: {
					newWindU.add(data);
					break;
				}
				case GribReader.parameterWindV: {
					newWindV.add(data);
					break;
				}
				default:
					break;
			}
		}
	}
	
	/**
	 * Starting the thread here means fetching begins as soon as the layer is built.
	 */
	public MapLayerWeather(URL ... urls) {
		super();
		arrow = new WeatherWindArrow();
		arrow.setArrowSize(arrowSize);
		this.fetchUrls = urls;
		new Thread(new TimeUpdater(), "GRIB").start();
	}
	
	public int getZOrder() {
		return zorder;
	}

	public boolean isStatic() {
		return false;
	}

	public void drawMapLayer(Graphics2D g2D, MTMapCanvas mtMapCanvas) {
		if (mtMapCanvas.isNoWeather()) {
			return;
		}
		try {
			// If the transform cannot be inverted, the exception is swallowed and the previous
			// inverse stays in use.
			viewToProjTransform = mtMapCanvas.getProjToViewTransform().createInverse();
		} catch (Exception e) {}

		// Centres the grid by splitting the leftover pixels. For example, width 810 with a step of
		// 40 leaves 10, so the first column is at x = 5.
		int startX = (mtMapCanvas.getWidth() % (arrowSize+spacing))/2;
		int startY = (mtMapCanvas.getHeight() % (arrowSize+spacing))/2;
		
		long timems = mtMapCanvas.getTimevalms();
		// In live mode the weather time offset is added to the canvas time.
		if (mtMapCanvas.getTimemode() == MTTimer.TIMER_LIVE) {
			timems += mtMapCanvas.getWeatherTime();
		}
		IGeoDataAt windUat;
		synchronized (windUData) {
			windUat = windUData.getDataAt(timems);
		}
		IGeoDataAt windVat;
		synchronized (windVData) {
			windVat = windVData.getDataAt(timems);
		}
		// Both components are needed for an arrow; if either store has no slice for this time,
		// nothing is drawn.
		if (windUat == null || windVat == null) {
			return;
		}

		for (int x = startX; x < mtMapCanvas.getWidth(); x+=arrowSize+spacing) {
			for (int y = startY; y < mtMapCanvas.getHeight(); y+=arrowSize+spacing) {

				Point2D p2dview = new Point2D.Double(x, y);
				Point2D p2dproj = viewToProjTransform.transform(p2dview, null);
				// Each grid pixel is mapped from view to projected coordinates and then to
				// geographic degrees for the data lookup.
				Point2D p2dgeo = IMapProj.toDegrees(mtMapCanvas.getMapProj().projToGeo(p2dproj));
				
				float windU = windUat.getData(p2dgeo.getX(), p2dgeo.getY());
				float windV = windVat.getData(p2dgeo.getX(), p2dgeo.getY());
				
				// Points where either component is NaN are skipped.
				if (! (Float.isNaN(windU) || Float.isNaN(windV))) {
					// The angle of the (U, V) vector is turned a quarter turn for the arrow's
					// direction, less the map rotation; speed is the vector length.
					arrow.setWindDirection(Math.atan2(windV, windU) + Math.PI/2.0 - mtMapCanvas.getMapRotation());
					// For example, U = 3 and V = 4 gives a speed of 5, in the data's own units.
					arrow.setWindSpeed(Math.sqrt(windU * windU + windV * windV));
					arrow.setStartX(x);
					arrow.setStartY(y);
					// The arrow component is sized to the whole canvas, and its start coordinates
					// place the arrow inside it.
					arrow.setMinimumSize(new Dimension(mtMapCanvas.getWidth(), mtMapCanvas.getHeight()));
					arrow.setPreferredSize(new Dimension(mtMapCanvas.getWidth(), mtMapCanvas.getHeight()));
					arrow.setSize(new Dimension(mtMapCanvas.getWidth(), mtMapCanvas.getHeight()));
					arrow.paint(g2D);
				}
			}
		}
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
