/*
 * Builds the race viewer window and feeds it live and stored data. The constructor loads the
 * parameter files into the shared ClientEventRaceData, stacks map layers and overlay panels on one
 * canvas, and registers them with the clock. show() packs the frame, fits the view and calls
 * start(), which opens a DataController whose subscriptions pass every update to the Swing thread.
 * DataListener counts connection failures and routes loading progress and warnings through the
 * user-message thread. Closing the window stops the controller and the clock.
 */
package com.cydanex.client;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.ControlPoint;
import com.cydanex.client.data.DefaultSelectableGroupList;
import com.cydanex.client.data.RaceProgress;
import com.cydanex.client.gui.ColumnCompetitorColorMarker;
import com.cydanex.client.gui.ColumnCompetitorName;
import com.cydanex.client.gui.ColumnCompetitorOffsetTimeAfter;
import com.cydanex.client.gui.ColumnCompetitorSpeedAvg;
import com.cydanex.client.gui.ColumnRowNumber;
import com.cydanex.client.gui.CompLogoLabel;
import com.cydanex.client.gui.ConnectionWarning;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.gui.MTMapRuler;
import com.cydanex.client.gui.IColumnData;
import com.cydanex.client.gui.LatestRoundingsPanel;
import com.cydanex.client.gui.MTLeaderboard;
import com.cydanex.client.gui.MTMapRulerNM;
import com.cydanex.client.gui.MTMiniMap;
import com.cydanex.client.gui.MapEventListener;
import com.cydanex.client.gui.MarkPassedInfoTable;
import com.cydanex.client.gui.OverLayoutManager;
import com.cydanex.client.gui.ResultPanel;
import com.cydanex.client.gui.TimerPanel;
import com.cydanex.client.gui.WeatherWindArrow;
import com.cydanex.client.gui.ZoomPanel;
import com.cydanex.client.gui.windLevelPanel;
import com.cydanex.client.io.UserMessage;
import com.cydanex.client.io.UserMessageThread;
import com.cydanex.client.map.IMapLayer;
import com.cydanex.client.map.MapLayerCompMarker;
import com.cydanex.client.map.MapLayerCompTail;
import com.cydanex.client.map.MapLayerWeather;
import com.cydanex.client.map.Marker;
import com.cydanex.client.map.popup.CompetitorPopupMarker;
import com.cydanex.client.map.popup.MapLayerPopupLocator;
import com.cydanex.client.map.popup.MapLayerPopupMarker;
import com.cydanex.map.IMapProj;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.data.CompetitorPositionData;
import com.gallato.clientmodule.data.ControlPointPositionData;
import com.gallato.clientmodule.data.DataController;
import com.gallato.clientmodule.data.MarkPassingsData;
import com.gallato.clientmodule.data.RouteData;
import com.gallato.clientmodule.data.StartStopTimesData;
import com.gallato.clientmodule.setup.KeyValue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Starts the viewer. Each argument is a parameter file (path or URL); the first is mandatory, later
 * ones override it. The map canvas fills the window and holds the overlay panels.
 */
public class Main {
	private static final Logger logger = Logger.getLogger(Main.class);

	/**
	 * Shared state that most components below read: parameters, map projection, clock,
	 * competitors, event classes and layers.
	 */
	final ClientEventRaceData erd = new ClientEventRaceData();
	final JLabel loadLabel = new JLabel("Loading...");
	final MTMapCanvas canvas;
	final MTMiniMap minimap;
	final ZoomPanel zoomPanel;
	final TimerPanel timerPanel;
	final JPanel rulers = new JPanel();
	final JPanel legend = new JPanel();
	final ResultPanel resultPanel;
	final MTLeaderboard leaderboard;
	final MarkPassedInfoTable analysisTable;
	final JPanel analysisPanel = new JPanel(new BorderLayout());
	final LatestRoundingsPanel roundings;
	final CompLogoLabel logo = new CompLogoLabel();
	final ConnectionWarning connectionWarning = new ConnectionWarning();
	final UserMessageThread userMessages = new UserMessageThread();
	final Event event;
	final Race race;
	final RaceProgress progress;
	DataController dataController;
	/**
	 * Counts of failed attempts in a row, for live and for stored data. The connection warning is
	 * raised when either count reaches exactly 2.
	 */
	int liveErrors = 0;
	int storedErrors = 0;

	public Main(ArrayList<URL> paramURLs) {
		// Must run first: every later step reads the mapProj, mtTimer, params, layerlist and
		// eventClassesMap it fills in.
		erd.initialize(paramURLs, loadLabel);

		canvas = new MTMapCanvas(erd.mapProj, erd.mtTimer);
		canvas.setLayout(new OverLayoutManager(10));
		canvas.setPreferredSize(new Dimension(1000, 750));
		for (IMapLayer layer : erd.layerlist.values()) {
			canvas.addMapLayer(layer);
		}
		event = KeyValue.setup(erd.params);
		// Without a RaceID parameter, race stays null, and start() then skips the route,
		// mark-passing and race-time subscriptions.
		race = erd.params.isParameter("RaceID") ? event.getRaceById(erd.params.getParameterUUID("RaceID")) : null;
		progress = new RaceProgress(erd, event, race);
		erd.mtTimer.addTimeUpdateListener(progress);
		canvas.addMapLayer(new MapLayerCompMarker(progress.markList, 11, erd, true));
		canvas.addMapLayer(new MapLayerCompTail(erd.compList, progress, erd));
		canvas.addMapLayer(new MapLayerCompMarker(erd.compList, 11, erd, true));
		MapLayerPopupMarker popups = new MapLayerPopupMarker(erd.compList, null, null, erd, 0);
		popups.readParams(erd.params, "popup");
		// The registration is made on the shared locator manager, not on this popup layer.
		MapLayerPopupLocator.getManager().registerPopupMarker(Competitor.class, new CompetitorPopupMarker());
		canvas.addMapLayer(popups);
		canvas.add(loadLabel, "North");
		canvas.add(logo, "SouthEast");

		// A click follows a competitor; hovering selects it for its popup and shows its icon.
		MapEventListener mapEvents = new MapEventListener(new DefaultSelectableGroupList(erd.compList, canvas, logo), canvas, 500);
		canvas.addMouseListener(mapEvents);
		canvas.addMouseMotionListener(mapEvents);

		// The minimap sits in a panel of its own: it draws relative to its position in its parent.
		minimap = new MTMiniMap(erd.mapProj, canvas);
		minimap.readParams(erd.params, "minimap", erd);
		minimap.setMySize(200, 150);
		JPanel minimapPanel = new JPanel(new OverLayoutManager(0));
		minimapPanel.setOpaque(false);
		minimapPanel.add(minimap, "NorthEast");
		canvas.add(minimapPanel, "NorthEast");

		zoomPanel = new ZoomPanel(canvas, true);

		rulers.setLayout(new BoxLayout(rulers, BoxLayout.Y_AXIS));
		rulers.setOpaque(false);
		MTMapRuler ruler = new MTMapRuler(canvas);
		ruler.setPreferredSize(new Dimension(220, 28));
		MTMapRulerNM rulerNM = new MTMapRulerNM(canvas);
		rulerNM.setPreferredSize(new Dimension(220, 28));
		rulers.add(ruler);
		rulers.add(rulerNM);

		legend.setLayout(new BoxLayout(legend, BoxLayout.Y_AXIS));
		legend.setBackground(new Color(255, 255, 255, 178));
		// A panel built with no level and no colour, turned into the legend's header row.
		windLevelPanel header = new windLevelPanel(null, null);
		header.createHeader();
		legend.add(header);
		int[] knots = WeatherWindArrow.levelKnots;
		for (int i = 0; i < knots.length; i++) {
			// Each band runs from its knot value to the next, and the last band is left open: with
			// levelKnots {0, 5, 10} the labels are "0-5", "5-10" and "10-". levelColors needs at
			// least as many entries as levelKnots, or the loop throws
			// ArrayIndexOutOfBoundsException.
			String level = i + 1 < knots.length ? knots[i] + "-" + knots[i + 1] : knots[i] + "-";
			legend.add(new windLevelPanel(level, WeatherWindArrow.levelColors[i]));
		}
		JPanel eastPanel = new JPanel();
		eastPanel.setLayout(new BoxLayout(eastPanel, BoxLayout.Y_AXIS));
		eastPanel.setOpaque(false);
		eastPanel.add(zoomPanel);
		eastPanel.add(legend);
		canvas.add(eastPanel, "East");

		// The leaderboard: per event class its header and its ranked table
		Vector<IColumnData> columns = new Vector<IColumnData>();
		columns.add(new ColumnRowNumber("Pos", 28));
		columns.add(new ColumnCompetitorColorMarker(new Marker(), 14));
		columns.add(new ColumnCompetitorName("Name", 120));
		columns.add(new ColumnCompetitorOffsetTimeAfter("After", 60));
		columns.add(new ColumnCompetitorSpeedAvg(ColumnCompetitorSpeedAvg.SpeedIn.Knots, "kn", 45, 0));
		resultPanel = new ResultPanel(erd.eventClassesMap.values(), columns);
		leaderboard = new MTLeaderboard(canvas);
		leaderboard.addLeaderboardItem(resultPanel);
		JPanel leaderboardPanel = new JPanel(new OverLayoutManager(0));
		leaderboardPanel.setOpaque(false);
		leaderboardPanel.add(leaderboard, "NorthWest");
		canvas.add(leaderboardPanel, "NorthWest");
		// The leaderboard's size is set after it has been added to its wrapper panel.
		leaderboard.setMyWidth(320);
		leaderboard.setMyHeight(360);

		timerPanel = new TimerPanel(erd.mtTimer, false, false, true);
		// The timer panel is handed the wrapper panels, not the minimap and leaderboard
		// themselves.
		timerPanel.setMinimap(minimapPanel);
		timerPanel.setZoompanel(zoomPanel);
		timerPanel.setMapLegend(legend);
		timerPanel.setLeaderboard(leaderboardPanel);
		canvas.add(timerPanel, "South");

		// The analysis of mark passings, opened by the timer panel, and the latest roundings
		analysisTable = new MarkPassedInfoTable(progress, erd, false);
		analysisPanel.add(analysisTable);
		analysisPanel.setPreferredSize(new Dimension(720, 420));
		analysisPanel.setVisible(false);
		canvas.add(analysisPanel, "Center");
		timerPanel.setAnalysisPanel(analysisPanel);
		// The analysis button starts disabled. The call below enables it only if a route is
		// already in force at the event start, and start() checks again at the clock time whenever
		// a route arrives.
		timerPanel.setEnableAnalysisButton(false);
		routeToAnalysis(erd.mtTimer.getEventStartTime());
		roundings = new LatestRoundingsPanel(progress, analysisTable, timerPanel);
		JPanel westPanel = new JPanel();
		westPanel.setLayout(new BoxLayout(westPanel, BoxLayout.Y_AXIS));
		westPanel.setOpaque(false);
		westPanel.add(roundings);
		westPanel.add(rulers);
		canvas.add(westPanel, "SouthWest");

		// GribFiles: comma separated GRIB-1 files with the wind, relative to the parameter file
		if (erd.params.isParameter("GribFiles")) {
			ArrayList<URL> gribURLs = new ArrayList<URL>();
			// Each name is trimmed, so "a.grb, b.grb" yields two URLs.
			for (String name : erd.params.getParameter("GribFiles").split(",")) {
				gribURLs.add(erd.params.makeProperURL(name.trim()));
			}
			canvas.addMapLayer(new MapLayerWeather(gribURLs.toArray(new URL[0])));
			// The weather layer and the timer panel's weather control are set up only when
			// GribFiles is given.
			timerPanel.setWeatherEnabled(true);
		}

		// The canvas and minimap are registered through method references to update. The last
		// three registrations pass an extra value, 1000 or 500, to addTimeUpdateListener.
		erd.mtTimer.addTimeUpdateListener(canvas::update);
		erd.mtTimer.addTimeUpdateListener(minimap::update);
		erd.mtTimer.addTimeUpdateListener(timerPanel);
		erd.mtTimer.addTimeUpdateListener(resultPanel, 1000);
		erd.mtTimer.addTimeUpdateListener(analysisTable, 1000);
		erd.mtTimer.addTimeUpdateListener(roundings, 500);
		connectionWarning.setVisible(false);
		// The button only hides the warning; the next showConnectionWarning call shows it again.
		connectionWarning.setButtonPressedCallback(() -> connectionWarning.setVisible(false));
		canvas.add(connectionWarning, "Center");

		loadLabel.setText("");
	}

	/**
	 * Starts the clock, then the data controller on its own thread: competitor positions into the
	 * data register, event and race times and the server's time into the clock.
	 */
	void start() {
		// Runs before the controller is built, so the clock is running before any data comes in.
		erd.startup();
		try {
			// Tries live and stored data together first. If that throws, it retries with live data
			// only and marks storedErrors as 2.
			dataController = new DataController(erd.getLiveUri(), erd.getStoredUri(), new DataListener());
		} catch (IOException e) {
			logger.warn("No stored data: " + e.getMessage());
			// Setting the count straight to 2 raises the warning now. A later storedDataError then
			// increments it to 3, which is not equal to 2, so no second warning follows.
			storedErrors = 2;
			showConnectionWarning();
			try {
				dataController = new DataController(erd.getLiveUri(), null, new DataListener());
			} catch (IOException e2) {
				// If live data fails as well, dataController stays null: nothing is subscribed, no
				// DATA thread starts, and stop() skips the controller.
				return;
			}
		}
		// Positions are requested from the event start time onward, with no end. Each update goes
		// through invokeLater, so the data register is only changed on the Swing thread.
		dataController.add(CompetitorPositionData.subscribe(event, (competitor, data, live) -> SwingUtilities.invokeLater(
				() -> erd.dataRegister.newCompetitorPos(competitor.getId(), data.getTime(), data.getPosition(), data.getOffset())),
				erd.mtTimer.getEventStartTime(), Long.MAX_VALUE));
		dataController.add(StartStopTimesData.subscribeEvent(event, (e, times, first) -> SwingUtilities.invokeLater(() -> {
			// A time of 0 is treated as not set and leaves the clock's current value unchanged.
			// The same rule holds for the race times below.
			if (times.getStartTime() != 0)
				erd.mtTimer.setEventStartTime(times.getStartTime());
			if (times.getStopTime() != 0)
				erd.mtTimer.setEventEndTime(times.getStopTime());
		})));
		dataController.add(ControlPointPositionData.subscribe(event, (cp, data, live) -> SwingUtilities.invokeLater(
				() -> progress.controlPointMoved(cp, data)), erd.mtTimer.getEventStartTime(), Long.MAX_VALUE));
		if (race != null) {
			dataController.add(RouteData.subscribe(race, (route, data, first) -> SwingUtilities.invokeLater(() -> {
				// The order matters: routeToAnalysis reads progress.getCurrentRoute, so progress
				// must hold the new route first.
				progress.routeChanged(route, data);
				routeToAnalysis(erd.mtTimer.getClockTime());
			})));
			dataController.add(MarkPassingsData.subscribe(race, (competitor, data, live) -> SwingUtilities.invokeLater(
					() -> progress.markPassings(competitor.getId(), data.getPassings()))));
			dataController.add(StartStopTimesData.subscribeRace(race, (r, times, first) -> SwingUtilities.invokeLater(() -> {
				if (times.getStartTime() != 0)
					erd.mtTimer.setRaceStartTime(times.getStartTime());
				if (times.getStopTime() != 0)
					erd.mtTimer.setRaceEndTime(times.getStopTime());
			})));
		}
		// Calibrates the clock from the server's UTC time; the ping value is not used.
		dataController.getUtcTime((utc, ping) -> erd.mtTimer.calibrateTimer(utc));
		// Each message stream is started only for the kind of data the controller actually has.
		if (dataController.hasLiveData())
			userMessages.startLive();
		if (dataController.hasStoredData())
			userMessages.startStored();
		// Every subscription and the time request are added before the controller starts on its
		// own thread, named DATA.
		new Thread(dataController, "DATA").start();
	}

	/**
	 * Hands the route in force at the time to the analysis, which can be opened once there is one.
	 */
	private void routeToAnalysis(long time) {
		// An empty route leaves the table and the button as they were. This method never disables
		// the button once it is on.
		List<ControlPoint> route = progress.getCurrentRoute(new Date(time));
		if (!route.isEmpty()) {
			analysisTable.setRoute(new Vector<ControlPoint>(route));
			timerPanel.setEnableAnalysisButton(true);
		}
	}

	void stop() {
		// dataController is null if start() never ran or both controller constructions failed.
		if (dataController != null)
			dataController.stop(true);
		erd.mtTimer.clearListenersAndStop();
	}

	void showConnectionWarning() {
		// The counters are read when the queued task runs, not when it is queued. The live port is
		// given as -1 when there is no live URI.
		SwingUtilities.invokeLater(() -> {
			connectionWarning.setStatus(liveErrors, storedErrors, erd.getLiveUri() != null ? erd.getLiveUri().getPort() : -1, -1);
			connectionWarning.setVisible(true);
			// Re-lays out the canvas so that the newly visible overlay gets a place.
			canvas.revalidate();
		});
	}

	private void message(UserMessage.UserMessageType type, Runnable r) {
		// Wraps r as a message of the given type. When the message thread sends it, r is posted to
		// the Swing thread.
		userMessages.addMessage(new UserMessage() {
			public void sendMessage() {
				SwingUtilities.invokeLater(r);
			}

			public UserMessageType getMessageType() {
				return type;
			}
		});
	}

	/**
	 * Shows loading progress in the load label and warns when live or stored data cannot be had.
	 */
	private class DataListener implements DataController.Listener {
		/**
		 * Resetting the count lets a later run of failures warn again at its second failure.
		 */
		public void liveDataConnected() {
			liveErrors = 0;
		}

		/**
		 * A disconnect changes nothing; liveErrors is only reset by a successful connect.
		 */
		public void liveDataDisconnected() {
		}

		public void liveDataConnectError(String error) {
			// Warned once, at the second failed attempt in a row.
			if (++liveErrors == 2)
				message(UserMessage.UserMessageType.LIVE, () -> showConnectionWarning());
		}

		public void storedDataBegin() {
			message(UserMessage.UserMessageType.STORED, () -> loadLabel.setText("Loading..."));
		}

		public void storedDataEnd() {
			message(UserMessage.UserMessageType.STORED, () -> loadLabel.setText(""));
		}

		public void storedDataProgress(float rel) {
			// rel is a fraction of the whole: 0.456 gives "Loading 46 %".
			message(UserMessage.UserMessageType.STORED, () -> loadLabel.setText("Loading " + Math.round(100 * rel) + " %"));
		}

		public void storedDataError(String error) {
			// storedErrors is never reset, so this warning shows at most once, and never if
			// start() already set the count to 2.
			if (++storedErrors == 2)
				message(UserMessage.UserMessageType.STORED, () -> showConnectionWarning());
		}

		public void stopped() {
			// Both message kinds post the same task, which clears the load label.
			message(UserMessage.UserMessageType.LIVE_STOPPED, () -> loadLabel.setText(""));
			message(UserMessage.UserMessageType.STORED_STOPPED, () -> loadLabel.setText(""));
		}
	}

	/**
	 * Centres the map on the event's GeoRect (NW lon, NW lat, SE lon, SE lat) and scales it to fit,
	 * else centres it on startlocation.
	 */
	void fitView() {
		// Falls back to the preferred 1000 by 750 while the canvas still has no size of its own.
		int width = canvas.getWidth() > 0 ? canvas.getWidth() : canvas.getPreferredSize().width;
		int height = canvas.getHeight() > 0 ? canvas.getHeight() : canvas.getPreferredSize().height;
		if (erd.params.isParameter("GeoRect")) {
			// Expects four comma-separated numbers in degrees. Fewer throws
			// ArrayIndexOutOfBoundsException, and any non-number throws NumberFormatException.
			String[] c = erd.params.getParameter("GeoRect").split(",");
			Point2D nw = IMapProj.toRadians(new Point2D.Double(Double.parseDouble(c[0]), Double.parseDouble(c[1])));
			Point2D se = IMapProj.toRadians(new Point2D.Double(Double.parseDouble(c[2]), Double.parseDouble(c[3])));
			Point2D pnw = erd.mapProj.geoToProj(nw);
			Point2D pse = erd.mapProj.geoToProj(se);
			// The centre is the midpoint of the geographic corners, in radians, not of the
			// projected corners.
			canvas.setViewGPSCenter(new Point2D.Double((nw.getX() + se.getX()) / 2, (nw.getY() + se.getY()) / 2));
			// Takes the larger of the horizontal and vertical scales so the whole rectangle fits.
			// A 2000 by 750 projected rectangle on a 1000 by 750 canvas gives max(2.0, 1.0) = 2.0,
			// so 1500 units of height show.
			canvas.setViewMetersPerPixel(Math.max((pse.getX() - pnw.getX()) / width, (pnw.getY() - pse.getY()) / height));
		} else if (erd.params.isParameter("startlocation")) {
			String[] c = erd.params.getParameter("startlocation").split(",");
			// Only the centre is set here; the current scale is kept.
			canvas.setViewGPSCenter(IMapProj.toRadians(new Point2D.Double(Double.parseDouble(c[0]), Double.parseDouble(c[1]))));
		}
	}

	void show() {
		JFrame frame = new JFrame(erd.params.isParameter("EventName") ? erd.params.getParameter("EventName") : "Race viewer");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Window listeners run before EXIT_ON_CLOSE ends the process, so stop() gets the chance to
		// close the data controller and the clock.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				stop();
			}
		});
		frame.setContentPane(canvas);
		// pack() comes before fitView so the canvas has its real size, and start() comes last so
		// data arrives after the view is set.
		frame.pack();
		frame.setVisible(true);
		fitView();
		start();
	}

	public static void main(String[] args) {
		// With no parameter file it prints the usage line and exits with status 1.
		if (args.length == 0) {
			System.err.println("Usage: Main <parameter file> [<parameter file> ...]");
			System.exit(1);
		}
		final ArrayList<URL> urls = new ArrayList<URL>();
		for (String arg : args) {
			urls.add(ClientParameters.nameToUrl(arg));
		}
		logger.info("Starting with " + urls);
		// The window is built and shown on the Swing thread.
		SwingUtilities.invokeLater(() -> new Main(urls).show());
	}
}
