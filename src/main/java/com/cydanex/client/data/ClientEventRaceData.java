/*
 * Builds the race client's shared state from parameter files. initialize reads the parameters and
 * picks the map projection from them. It then creates the timer, map layers, markers, event
 * classes, flags, competitors, pictures and teams, and gives each competitor a GPS data set with a
 * chain of filters. startup must run after initialize, because it registers the competitor map for
 * GPS data and starts the timer. The created objects sit in public fields and are shared directly
 * rather than copied.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.gui.MTTimer;
import com.cydanex.client.map.MapLayerList;
import com.cydanex.client.map.MarkerList;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;
import com.cydanex.map.IMapProj;
import com.cydanex.map.MapProjEqRectM;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;

public class ClientEventRaceData {
	private static final Logger logger = Logger
			.getLogger(ClientEventRaceData.class);

	public ClientParameters params;

	public IMapProj mapProj;
	public MapLayerList layerlist;
	public MarkerList markerList;

	public PicImageMap picImageMap;
	public GPSFilterSimpleConnector simpleFilter;
	public DataRegister dataRegister;

	private String handicapSystem = "NONE";

    /** Flag images */
    public NationalityFlags nationalityFlags;

	public CompetitorMap compMap;
	public List<Competitor> compList;
	public TeamMap teamMap;
	public EventClassesMap eventClassesMap;
    private boolean onlyShowSelection = false;

	/** Timer */
	public MTTimer mtTimer;

	/** Uri for livedata */
	private URI liveUri;
	/** Uri for storeddata */
	private URI storedUri;

	/**
	 * Initialize structures.
	 * 
	 * @param paramURLs
	 *            list of urls for parameters. First is mandatory, others might
	 *            override first.
	 * @param loadLabel
	 *            load status
	 */
	public void initialize(ArrayList<URL> paramURLs, JLabel loadLabel) {
		///////////////////
		// READ PARAMETERS
		///////////////////

		URL paramURL = paramURLs.get(0);
		// The constructor reads the first file, so paramURLs must hold at least one URL, or get(0)
		// throws. SetupDefaultParameters then fills timezone, host and filebase from that URL only
		// where they are absent.
		params = new ClientParameters(paramURL);

		// Retrieve default parameters from url
		params.SetupDefaultParameters(paramURL);

		// Use any other parameter files
		for (int i = 1; i < paramURLs.size(); i++) {
			// Later files override keys from earlier ones and can delete keys with "-key:" lines.
			// A file that cannot be read is logged and skipped.
			URL additionalParamURL = paramURLs.get(i);
			// If adding parameter fails - continue.
			params.readParametersFromFile(additionalParamURL);
		}

		///////////////////
		// Set uris
		///////////////////

		liveUri = params.getParameterURI("live-uri");
		// Either URI is null when its key is missing, set to "-", or cannot be parsed.
		storedUri = params.getParameterURI("stored-uri");

		///////////////////
		// Generate default map projection
		///////////////////

		double projLatitude = 52.0;
		// startlocation is read as two comma-separated numbers and the second is taken as
		// latitude, so "10.5,55.2" gives 55.2. Any other count of parts keeps the default 52.0.
		// EqRectStdParallelLat, checked next, wins over both.
		if (params.isParameter("startlocation")) {
			String val = params.getParameter("startlocation");
			String vec[] = val.split(",");
			if (vec.length == 2) {
				projLatitude = Double.parseDouble(vec[1]);
			}
		}
		if (params.isParameter("EqRectStdParallelLat")) {
			projLatitude = params.getParameterDouble("EqRectStdParallelLat");
		}
		if (params.isParameter("RaceHandicapSystem")) {
			handicapSystem = params.getParameter("RaceHandicapSystem");
		}

		// The projection constructor is given radians, so the degree value is converted here.
		mapProj = new MapProjEqRectM(Math.toRadians(projLatitude));

		///////////////////
		// CREATE CLOCK
		///////////////////

		mtTimer = new MTTimer();
		mtTimer.readParams(params, "");

		///////////////////
		// LOAD LAYERS OF MAP
		///////////////////

		layerlist = new MapLayerList();
		layerlist.readParams(params, "", mapProj);

		// ////////////////
		// Markers
		// ////////////////

		markerList = new MarkerList();
		markerList.readParams(params);

		///////////////////
		// EVENT CLASSES, used by comp
		///////////////////

		eventClassesMap = new EventClassesMap();
		eventClassesMap.readParams(params, "");

		///////////////////
		// National flags
		///////////////////

		nationalityFlags = new NationalityFlags();
		nationalityFlags.readParams(params, "");

		/////////////////////////
		// COMPETITOR INITIALISATION
		/////////////////////////

		compMap = new CompetitorMap();
		// Event classes and markers are built above because competitor reading takes them as
		// arguments.
		compMap.readParams(params, 0, eventClassesMap, markerList, picImageMap);

		picImageMap = new PicImageMap();
		// The picture map and the team map take the competitor map, so they must be built after
		// it.
		picImageMap.readParams(params, "", compMap);

		// TeamMap
		teamMap = new TeamMap();
		teamMap.readParams(params, "", compMap);

		///////////////////
		// CREATE GPS FILTERS
		///////////////////

		long maxDiffTime = 20*60;
		// The defaults are 20*60 = 1200 for MaxDiffTime and 20 each for MaxMetersPerSecond and
		// PrecisionMeters. Each is replaced only when its parameter is present.
		long maxMps = 20;
		long precM = 20;
		
		if (params.isParameter("MaxDiffTime")){
			maxDiffTime = params.getParameterLong("MaxDiffTime");			
		}
		if (params.isParameter("MaxMetersPerSecond")){
			maxMps = params.getParameterLong("MaxMetersPerSecond");			
		}
		if (params.isParameter("PrecisionMeters")){
			precM =  params.getParameterLong("PrecisionMeters");			
		}
		
		// This single filter instance is registered on every competitor's data set below.
		simpleFilter = new GPSFilterSimpleConnector(maxDiffTime, maxMps, precM );

		// These windows are multiplied by 1000 when the filters are made, so the defaults 180 and
		// 900 become 180000 and 900000.
		int shortAvgTime = 60 * 3;
		int longAvgTime = 60 * 15;
		if (params.isParameter("ShortAvgTime")) {
			shortAvgTime = params.getParameterInt("ShortAvgTime");
		}
		if (params.isParameter("LongAvgTime")) {
			longAvgTime = params.getParameterInt("LongAvgTime");
		}

		// Each competitor gets a fresh data set on the shared projection. Filters are registered
		// in this order: the shared connector, a pack filter (60*1000, 1.0), then speed averages
		// with index 0 for the short window and index 1 for the long window.
		for (Competitor c : compMap.values()) {
			c.setGPSDataSet(new GPSDataSet(mapProj));
			c.getGPSDataSet().registerGPSFilter(simpleFilter);
			c.getGPSDataSet().registerGPSFilter(
					new GPSFilterPack(60 * 1000, 1.0));
			c.getGPSDataSet().registerGPSFilter(
					new GPSFilterSpeedAvg(0, shortAvgTime * 1000));
			c.getGPSDataSet().registerGPSFilter(
					new GPSFilterSpeedAvg(1, longAvgTime * 1000));
		}

		mtTimer.addTimeUpdateListener(compMap);

		// The LinkedList copies the map's values at this moment, so competitors added to compMap
		// later do not show up in compList.
		compList = new LinkedList<Competitor>(compMap.values());

	}

	/**
	 * Uses compMap and mtTimer, so initialize must have run first. Each call creates a new
	 * DataRegister.
	 */
	public void startup() {
		dataRegister = new DataRegister();
		dataRegister.registerForGPSData(compMap);

		mtTimer.init();
	}

	public CompetitorMap getCompetitorMap() {
		return compMap;
	}

	private SocketAddress getServerAddress() {
		String mtserver = params.isParameter("mtserver") ? params
				.getParameter("mtserver") : params.getParameter("host");
		if (mtserver != null && params.isParameter("mtserverport")) {
			int mtserverport = params.getParameterInt("mtserverport");
			mtserver = mtserver.trim();
			return new InetSocketAddress(mtserver, mtserverport);
		}

		return null;
	}

	public IStoredDataProvider getStoredDataProvider() {	
		return null;
	}

    public boolean onlyShowSelection() { return onlyShowSelection; }
    public void setOnlyShowSelection(boolean onlyShowSelection) { this.onlyShowSelection = onlyShowSelection; }

	public URI getLiveUri() {
		return liveUri;
	}
	public URI getStoredUri() {
		return storedUri;
	}
	public String getHandicapSystem() {
		return handicapSystem;
	}



}
