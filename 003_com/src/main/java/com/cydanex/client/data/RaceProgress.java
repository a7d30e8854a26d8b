package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.gui.IProgressDataGetter;
import com.cydanex.client.gui.ITimeUpdateListener;
import com.cydanex.client.map.MarkerControlPointDoubleSail;
import com.cydanex.dataflow.data.PositionCompressed;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.Route;
import com.gallato.clientmodule.data.ControlPointPositionData;
import com.gallato.clientmodule.data.RouteData;
import com.gallato.clientmodule.data.containers.RouteContainer;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The race's course and progress. Each control point of the event is a ControlPointFixed(Double)
 * at the positions of the parameter file, and becomes a ControlPointVariable(Double) once the
 * control point positions stream moves it. Each mark is carried by a pseudo-competitor, drawn
 * with a MarkerControlPointDoubleSail. The route in force at a time is the one received last with
 * a timestamp not after it; the parameter file's route comes first.
 */
public class RaceProgress implements IProgressDataGetter, ITimeUpdateListener {

	private static final Logger logger = Logger.getLogger(RaceProgress.class);

	private final ClientEventRaceData erd;
	private final Route route;
	private final Map<UUID, ControlPoint> controlPoints = new HashMap<UUID, ControlPoint>();
	private final Map<UUID, Competitor[]> markComps = new HashMap<UUID, Competitor[]>();
	private final TreeMap<Long, List<com.gallato.clientmodule.ControlPoint>> routes = new TreeMap<Long, List<com.gallato.clientmodule.ControlPoint>>();

	/** The pseudo-competitors carrying the marks, for the marks layer */
	public final List<Competitor> markList = new LinkedList<Competitor>();

	public RaceProgress(ClientEventRaceData erd, Event event, Race race) {
		this.erd = erd;
		for (com.gallato.clientmodule.ControlPoint cp : event.getControlPointList()) {
			addControlPoint(cp);
		}
		Route raceRoute = null;
		if (race != null) {
			for (com.gallato.clientmodule.Competitor c : event.getCompetitorList()) {
				RaceCompetitor rc = race.getRaceCompetitor(c);
				if (rc != null && rc.getRoute() != null) {
					raceRoute = rc.getRoute();
					break;
				}
			}
		}
		route = raceRoute;
		if (route != null && RouteContainer.getRouteData(route) != null) {
			routeChanged(route, RouteContainer.getRouteData(route));
		}
	}

	private void addControlPoint(com.gallato.clientmodule.ControlPoint cp) {
		int n = cp.getHasTwoPoints() ? 2 : 1;
		Competitor[] comps = new Competitor[n];
		Point2D.Double[] pos = { new Point2D.Double(cp.getLon1(), cp.getLat1()), new Point2D.Double(cp.getLon2(), cp.getLat2()) };
		MarkerControlPointDoubleSail marker = new MarkerControlPointDoubleSail(10, false);
		for (int i = 0; i < n; i++) {
			comps[i] = new Competitor();
			comps[i].setName(null, cp.getName());
			comps[i].setStartTime(erd.mtTimer.getRaceStartTime());
			comps[i].setGPSDataSet(new GPSDataSet(erd.mapProj));
			// Marks may stand still for the whole event, so fixes are joined however far apart.
			comps[i].getGPSDataSet().registerGPSFilter(new GPSFilterSimpleConnector(365L * 24 * 3600, 20, 20));
			// Two fixes a millisecond apart at the event's start: the mark stands there until the
			// positions stream moves it.
			for (long t = erd.mtTimer.getEventStartTime(); t <= erd.mtTimer.getEventStartTime() + 1; t++) {
				comps[i].getGPSDataSet().newCompetitorPos(null, t, new PositionCompressed(pos[i].x, pos[i].y, 0, 0, 0), 0);
			}
		}
		marker.setComp1(comps[0]);
		marker.setComp2(n == 2 ? comps[1] : null);
		comps[0].setCompMarker(marker);
		markComps.put(cp.getId(), comps);
		markList.add(comps[0]);
		controlPoints.put(cp.getId(), n == 2
				? new ControlPointFixedDouble(cp.getId(), cp.getName(), cp.getName(), pos[0], pos[1])
				: new ControlPointFixed(cp.getId(), cp.getName(), cp.getName(), pos[0]));
	}

	/**
	 * A position from the control point positions stream; the control point becomes variable.
	 */
	public synchronized void controlPointMoved(com.gallato.clientmodule.ControlPoint cp, ControlPointPositionData data) {
		ControlPoint clientCp = controlPoints.get(cp.getId());
		Competitor[] comps = markComps.get(cp.getId());
		if (clientCp == null) {
			return;
		}
		if (clientCp instanceof ControlPointFixed || clientCp instanceof ControlPointFixedDouble) {
			clientCp = comps.length == 2
					? new ControlPointVariableDouble(cp.getId(), cp.getName(), cp.getName(), comps[0], comps[1])
					: new ControlPointVariable(cp.getId(), cp.getName(), cp.getName(), comps[0]);
			controlPoints.put(cp.getId(), clientCp);
		}
		clientCp.setPosition(data.getIndex(), data.getTime(), data.getPosition());
	}

	/**
	 * A route from the parameter file or the route stream; only the race's route counts.
	 */
	public synchronized void routeChanged(Route changed, RouteData data) {
		if (changed != route) {
			return;
		}
		routes.put(routes.isEmpty() ? Long.MIN_VALUE : data.getTimestamp(), data.getPoints());
	}

	public synchronized ControlPoint getControlPoint(UUID id) {
		return controlPoints.get(id);
	}

	@Override
	public synchronized List<ControlPoint> getCurrentRoute(Date time) {
		Map.Entry<Long, List<com.gallato.clientmodule.ControlPoint>> e = routes.floorEntry(time.getTime());
		if (e == null) {
			e = routes.firstEntry();
		}
		List<ControlPoint> result = new ArrayList<ControlPoint>();
		if (e != null) {
			for (com.gallato.clientmodule.ControlPoint cp : e.getValue()) {
				result.add(controlPoints.get(cp.getId()));
			}
		}
		return result;
	}

	@Override
	public List<CompetitorMarkPassInfo> getMarkPassInfoList(int markIndex) {
		return new ArrayList<CompetitorMarkPassInfo>();
	}

	/**
	 * Moves the marks to the shown time.
	 */
	public void timeChanged(int timemode, long timevalms) {
		for (Competitor[] comps : markComps.values()) {
			for (Competitor mark : comps) {
				mark.getCurrentGPS(mark.getClockTimeFromTimeVal(timemode, timevalms));
			}
		}
	}
}
