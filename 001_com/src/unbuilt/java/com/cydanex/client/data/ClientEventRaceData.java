/*
 * Builds the client-side event state from a list of property URLs: the first URL sets the default
 * parameters, and the remaining ones are read after it in list order. initialize turns those
 * parameters into a map projection, a timer, map layers, markers, event classes, flags,
 * competitors, images and teams. It then gives each competitor its own GPS data set with a shared
 * filter chain and registers the competitor map as a timer listener. startup must follow
 * initialize, because it uses the competitor map and timer built there, and it starts the clock
 * only after GPS registration.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.gui.MTTimer;
import com.cydanex.client.map.MapLayerList;
import com.cydanex.client.map.MarkerList;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;
import com.cydanex.map.IMapProj;
import com.cydanex.map.MapProjEqRectM;
import com.cydanex.utils.programparameters.ClientParameters;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;

/**
 * EventData holds all maptrack-server content data and services.
 *
 * This includes Competitors, Lines, connections to servers.
 */
public class ClientEventRaceData
{
  static {
    Logger.getLogger(ClientEventRaceData.class);
  }

  public ClientParameters params;
  public IMapProj mapProj;
  public MapLayerList layerlist;

  public MarkerList markerList;

  public PicImageMap picImageMap;

  public GPSFilterSimpleConnector simpleFilter;

  public DataRegister dataRegister;

  private String handicapSystem = "NONE";

  public NationalityFlags nationalityFlags;

  public CompetitorMap compMap;
  public List<Competitor> compList;
  public TeamMap teamMap;

  public EventClassesMap eventClassesMap;
  private boolean showOnlySelection = false;

  public MTTimer mtTimer;

  private URI liveUri;
  private URI storedUri;

  public void initialize(ArrayList<URL> propertyURLList, JLabel connectMessage, boolean withRoutes, boolean isTVMode)
  {
    // The default standard parallel is 52 degrees. It is overridden by the latitude in
    // startlocation, and then by EqRectStdParallelLat, which wins because it is read last.
    double EqRectStdParallelLat = 52;
    // Read default property files

    // Read property files
    URL url = null;
    // The first URL is required; an empty list makes get(0) throw IndexOutOfBoundsException.
    url = propertyURLList.get(0);
    params = new ClientParameters(url);
    params.SetupDefaultParameters(url);
    for (int i = 1; i < propertyURLList.size(); ++i) {
      url = propertyURLList.get(i);
      params.readParametersFromFile(url);
    }

    String[] startlocation;

    liveUri = params.getParameterURI("live-uri");
    storedUri = params.getParameterURI("stored-uri");

    // Only a startlocation with exactly two comma-separated parts is used, and its second part is
    // taken as the latitude: "8.5,47.3" gives 47.3. A non-numeric part throws
    // NumberFormatException.
    if (params.isParameter("startlocation")) {
      startlocation = params.getParameter("startlocation").split(",");
      if (startlocation.length == 2) {
        EqRectStdParallelLat = java.lang.Double.parseDouble(startlocation[1]);
      }
    }

    if (params.isParameter("EqRectStdParallelLat")) {
      EqRectStdParallelLat = params.getParameterDouble("EqRectStdParallelLat");
    }

    if (params.isParameter("RaceHandicapSystem")) {
      handicapSystem = params.getParameter("RaceHandicapSystem");
    }

    // The projection takes radians, so the default 52 degrees becomes about 0.9076.
    mapProj = new MapProjEqRectM(java.lang.Math.toRadians(EqRectStdParallelLat));

    mtTimer = new MTTimer();
    mtTimer.readParams(params, "");

    layerlist = new MapLayerList();
    layerlist.readParams(params, "", mapProj);

    markerList = new MarkerList(isTVMode);
    markerList.readParams(params);

    eventClassesMap = new EventClassesMap();
    eventClassesMap.readParams(params, "");

    nationalityFlags = new NationalityFlags();
    nationalityFlags.readParams(params, "");

    OffsetRouteData routes = null;

    // Routes exist only when requested and makeProperURL yields a URL; otherwise null goes to the
    // competitor map.
    if (withRoutes) {

      URL routesUrl = params.makeProperURL("pathroutes.php");
      if (routesUrl != null) {
        routes = new OffsetRouteData(routesUrl);
      }
    }

    // The competitor map reads after eventClassesMap and markerList because it receives both.
    compMap = new CompetitorMap();
    compMap.readParams(params, 0, eventClassesMap, markerList, picImageMap, routes);

    // The picture map and team map are built after compMap because each reads with it.
    picImageMap = new PicImageMap();
    picImageMap.readParams(params, "", compMap);

    teamMap = new TeamMap();
    teamMap.readParams(params, "", compMap);

    // Default maximal diff time is 1200 seconds (=20min)
    long maxDiffTimeInSec = params.getParameterLong("MaxDiffTime", 1200);
    // Maximal allowed speed is 20 m/s (=72 km/h)
    long maxMetersPerSec = params.getParameterLong("MaxMetersPerSecond", 20);
    // Default precision value (20 meters)
    long precisionValueInMeters = params.getParameterLong("PrecisionMeters", 20);

    // A single filter instance is registered with every competitor's data set.
    simpleFilter = new GPSFilterSimpleConnector(maxDiffTimeInSec, maxMetersPerSec, precisionValueInMeters);

    // The averaging windows are in seconds and become milliseconds below, so 180 becomes 180000.
    int shortRange = params.getParameterInt("ShortAvgTime", 180);
    int longRange = params.getParameterInt("LongAvgTime", 900);

    Competitor comp;

    java.util.Iterator<Competitor> compIterator = compMap.values().iterator();

    // Each competitor gets a fresh data set on the shared projection, with filters registered in a
    // fixed order: the simple filter, a 60 s pack, then the short average (index 0) and the long
    // average (index 1).
    while (compIterator.hasNext()) {
      comp = compIterator.next();
      comp.setGPSDataSet(new GPSDataSet(mapProj));

      comp.getGPSDataSet().registerGPSFilter(simpleFilter);
      comp.getGPSDataSet().registerGPSFilter(new GPSFilterPack(60L * 1000L, 1));
      // short and long speed averages
      comp.getGPSDataSet().registerGPSFilter(new GPSFilterSpeedAvg(0, shortRange * 1000));
      comp.getGPSDataSet().registerGPSFilter(new GPSFilterSpeedAvg(1, longRange * 1000));
    }

    mtTimer.addTimeUpdateListener(compMap);

    // compList is a copy of the values at this moment, so later changes to compMap do not reach
    // it.
    compList = new LinkedList<Competitor>(compMap.values());
  }

  public void startup()
  {
    // This needs compMap and mtTimer from initialize.
    dataRegister = new DataRegister();
    dataRegister.registerForGPSData(compMap);

    // only start clock thread after registering listeners
    mtTimer.init();
  }

  public CompetitorMap getCompetitorMap()
  {
    return compMap;
  }

  public IStoredDataProvider getStoredDataProvider()
  {
    return null;
  }

  public boolean onlyShowSelection()
  {
    return showOnlySelection;
  }

  public void setOnlyShowSelection(boolean onlyShowSelection)
  {
    this.showOnlySelection = onlyShowSelection;
  }

  public URI getLiveUri()
  {
    return liveUri;
  }

  public URI getStoredUri()
  {
    return storedUri;
  }

  /**
   * get the string identifying the handicap system
   *
   * @return the handicap system, "NONE" when not set
   */

  public String getHandicapSystem()
  {
    return this.handicapSystem;
  }
}
