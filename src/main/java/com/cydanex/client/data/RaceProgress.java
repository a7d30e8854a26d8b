package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.gui.IProgressDataGetter;
import com.cydanex.client.gui.ITimeUpdateListener;
import com.cydanex.client.gui.MTTimer;
import com.cydanex.client.gui.TableRowComparator;
import com.cydanex.client.map.MarkerControlPointDoubleSail;
import com.cydanex.dataflow.data.PositionCompressed;
import com.cydanex.utils.Pair;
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
 * a timestamp not after it; the parameter file's route comes first. Each competitor has a
 * ResultItemBoatCompetitor, ranked in the result list of its event class and recalculated on each
 * clock tick.
 */
public class RaceProgress implements IProgressDataGetter, ITimeUpdateListener {

	private static final Logger logger = Logger.getLogger(RaceProgress.class);

	private final ClientEventRaceData erd;
	private final Route route;
	/**
	 * Filled together with markComps, so every id here also has its mark carriers there.
	 */
	private final Map<UUID, ControlPoint> controlPoints = new HashMap<UUID, ControlPoint>();
	private final Map<UUID, Competitor[]> markComps = new HashMap<UUID, Competitor[]>();
	private final TreeMap<Long, List<com.gallato.clientmodule.ControlPoint>> routes = new TreeMap<Long, List<com.gallato.clientmodule.ControlPoint>>();

	/** The pseudo-competitors carrying the marks, for the marks layer */
	public final List<Competitor> markList = new LinkedList<Competitor>();

	private final Map<UUID, ResultItemBoatCompetitor> boatItems = new HashMap<UUID, ResultItemBoatCompetitor>();
	private final List<ResultListDefault> resultLists = new LinkedList<ResultListDefault>();
	/** Route key and version last handed to the result items */
	private Long itemRouteKey = null;
	/**
	 * Counts every route or control point change; itemRouteVersion starts at -1, which never
	 * matches, so the first tick with a route always hands it over.
	 */
	private int routeVersion = 0;
	private int itemRouteVersion = -1;

	public RaceProgress(ClientEventRaceData erd, Event event, Race race) {
		this.erd = erd;
		for (com.gallato.clientmodule.ControlPoint cp : event.getControlPointList()) {
			addControlPoint(cp);
		}
		// The first event competitor with a route in this race supplies it; other competitors'
		// routes are not read.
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
		for (EventClass eventClass : erd.eventClassesMap.values()) {
			ResultListDefault list = new ResultListDefault(new LinkedList<Competitor>(),
					ResultListDefault.ResultListDefaultType.OffsetIncreasing, new TableRowComparator(null, true));
			for (Competitor c : eventClass.getCompetitorList()) {
				ResultItemBoatCompetitor item = new ResultItemBoatCompetitor(c, list, erd, ResultItemBoatCompetitor.CALCMODE_PASSINGSTART);
				list.getResults().add(item);
				boatItems.put(c.getUUID(), item);
			}
			eventClass.setResultList(list);
			resultLists.add(list);
		}
		// Competitors outside every event class still get an item, with no result list, so mark
		// passings and pass infos cover them, but no result list ranks them.
		for (Competitor c : erd.compList) {
			if (!boatItems.containsKey(c.getUUID())) {
				boatItems.put(c.getUUID(), new ResultItemBoatCompetitor(c, null, erd, ResultItemBoatCompetitor.CALCMODE_PASSINGSTART));
			}
		}
		// The route known at construction is stored first, so it lands under Long.MIN_VALUE.
		if (route != null && RouteContainer.getRouteData(route) != null) {
			routeChanged(route, RouteContainer.getRouteData(route));
		}
	}

	private void addControlPoint(com.gallato.clientmodule.ControlPoint cp) {
		int n = cp.getHasTwoPoints() ? 2 : 1;
		Competitor[] comps = new Competitor[n];
		// Both points are always built; the second is ignored for a single-point control point.
		Point2D.Double[] pos = { new Point2D.Double(cp.getLon1(), cp.getLat1()), new Point2D.Double(cp.getLon2(), cp.getLat2()) };
		MarkerControlPointDoubleSail marker = new MarkerControlPointDoubleSail(10, false);
		for (int i = 0; i < n; i++) {
			comps[i] = new Competitor();
			comps[i].setName(null, cp.getName());
			comps[i].setStartTime(erd.mtTimer.getRaceStartTime());
			comps[i].setGPSDataSet(new GPSDataSet(erd.mapProj));
			// Marks may stand still for the whole event, so fixes are joined however far apart.
			comps[i].getGPSDataSet().registerGPSFilter(new GPSFilterSimpleConnector(365L * 24 * 3600, 20, 20));
			// Two fixes a millisecond apart, the later at the event's start: the mark stands there
			// until the positions stream moves it.
			for (long t = erd.mtTimer.getEventStartTime() - 1; t <= erd.mtTimer.getEventStartTime(); t++) {
				comps[i].getGPSDataSet().newCompetitorPos(null, t, new PositionCompressed(pos[i].x, pos[i].y, 0, 0, 0), 0);
			}
		}
		// Only the first carrier holds the marker and joins markList; a second point is reached
		// through the marker's comp2.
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
		// comps is non-null whenever clientCp is, since addControlPoint fills both maps together.
		ControlPoint clientCp = controlPoints.get(cp.getId());
		Competitor[] comps = markComps.get(cp.getId());
		if (clientCp == null) {
			return;
		}
		// The first streamed position swaps in a variable control point driven by the carriers'
		// fixes; routeVersion is bumped so the result items receive the new object on the next
		// tick.
		if (clientCp instanceof ControlPointFixed || clientCp instanceof ControlPointFixedDouble) {
			clientCp = comps.length == 2
					? new ControlPointVariableDouble(cp.getId(), cp.getName(), cp.getName(), comps[0], comps[1])
					: new ControlPointVariable(cp.getId(), cp.getName(), cp.getName(), comps[0]);
			controlPoints.put(cp.getId(), clientCp);
			routeVersion++;
		}
		clientCp.setPosition(data.getIndex(), data.getTime(), data.getPosition());
	}

	/**
	 * A route from the parameter file or the route stream; only the race's route counts.
	 */
	public synchronized void routeChanged(Route changed, RouteData data) {
		// Compared by reference, so only the exact Route object found for the race is kept.
		if (changed != route) {
			return;
		}
		// The first route is in force at every time before later ones; a later route with an equal
		// timestamp overwrites the earlier one.
		routes.put(routes.isEmpty() ? Long.MIN_VALUE : data.getTimestamp(), data.getPoints());
		routeVersion++;
	}

	/**
	 * A competitor's mark passings from the mark passings stream: control point and pass time.
	 */
	public synchronized void markPassings(UUID competitorId, List<Pair<com.gallato.clientmodule.ControlPoint, Long>> passings) {
		ResultItemBoatCompetitor item = boatItems.get(competitorId);
		if (item == null) {
			logger.warn("Mark passings of unknown competitor " + competitorId);
			return;
		}
		List<Pair<ControlPoint, Date>> marks = new ArrayList<Pair<ControlPoint, Date>>();
		for (Pair<com.gallato.clientmodule.ControlPoint, Long> p : passings) {
			// Passings at control points not in the event are dropped without a warning.
			ControlPoint cp = controlPoints.get(p.first().getId());
			if (cp != null) {
				// Pass times are epoch milliseconds.
				marks.add(Pair.make(cp, new Date(p.second())));
			}
		}
		item.setMarksPassed(marks);
	}

	public synchronized ControlPoint getControlPoint(UUID id) {
		return controlPoints.get(id);
	}

	/**
	 * The route in force at a time, keyed by the time it was received for; null when none is.
	 */
	private Map.Entry<Long, List<com.gallato.clientmodule.ControlPoint>> routeAt(long time) {
		Map.Entry<Long, List<com.gallato.clientmodule.ControlPoint>> e = routes.floorEntry(time);
		// Since the first route sits under Long.MIN_VALUE, floorEntry is null only when no route
		// exists, and then this is null as well.
		return e != null ? e : routes.firstEntry();
	}

	@Override
	public synchronized List<ControlPoint> getCurrentRoute(Date time) {
		Map.Entry<Long, List<com.gallato.clientmodule.ControlPoint>> e = routeAt(time.getTime());
		List<ControlPoint> result = new ArrayList<ControlPoint>();
		if (e != null) {
			for (com.gallato.clientmodule.ControlPoint cp : e.getValue()) {
				// Ids missing from controlPoints give null entries, so the list keeps the route's
				// length.
				result.add(controlPoints.get(cp.getId()));
			}
		}
		return result;
	}

	/**
	 * The passings of the mark at markIndex of the route in passing order, with their position,
	 * leg position and the change of position since the mark before.
	 */
	@Override
	public synchronized List<CompetitorMarkPassInfo> getMarkPassInfoList(int markIndex) {
		List<CompetitorMarkPassInfo> list = passInfos(markIndex);
		if (markIndex > 0) {
			Map<Competitor, Integer> before = new HashMap<Competitor, Integer>();
			for (CompetitorMarkPassInfo info : passInfos(markIndex - 1)) {
				before.put(info.getCompetitor(), info.getPos());
			}
			for (CompetitorMarkPassInfo info : list) {
				Integer pos = before.get(info.getCompetitor());
				if (pos != null) {
					// Positive means places gained: 5th at the previous mark and 3rd here gives 2.
					// Boats without a pass at the previous mark keep their default.
					info.setDeltaPos(pos - info.getPos());
				}
			}
		}
		return list;
	}

	private List<CompetitorMarkPassInfo> passInfos(int markIndex) {
		List<CompetitorMarkPassInfo> list = new ArrayList<CompetitorMarkPassInfo>();
		for (ResultItemBoatCompetitor item : boatItems.values()) {
			// The size check is needed because getPassTime indexes the vector directly and would
			// throw.
			if (item.getMarksPassed() != null && markIndex < item.getMarksPassed().size() && item.getPassTime(markIndex) != null) {
				CompetitorMarkPassInfo info = new CompetitorMarkPassInfo(item, markIndex);
				info.setDistFromStart(item.getMarksPassed().get(markIndex).getDistFromStart());
				list.add(info);
			}
		}
		// Leg positions are set first; the re-sort that follows makes both the returned order and
		// pos follow pass time.
		list.sort(new CompetitorMarkPassInfo.CompareLegTimes());
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setLegPos(i + 1);
		}
		list.sort((a, b) -> a.getPassTime().compareTo(b.getPassTime()));
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setPos(i + 1);
		}
		return list;
	}

	/**
	 * Moves the marks to the shown time, hands the route in force to the result items, then
	 * recalculates and ranks them.
	 */
	public synchronized void timeChanged(int timemode, long timevalms) {
		for (Competitor[] comps : markComps.values()) {
			for (Competitor mark : comps) {
				mark.getCurrentGPS(mark.getClockTimeFromTimeVal(timemode, timevalms));
			}
		}
		// In race-time replay timevalms counts from the race start: a 12:00:00 start and 90000 ms
		// look up the route for 12:01:30.
		long clockTime = timemode == MTTimer.TIMER_REPLAY_RACETIME ? erd.mtTimer.getRaceStartTime() + timevalms : timevalms;
		Map.Entry<Long, List<com.gallato.clientmodule.ControlPoint>> inForce = routeAt(clockTime);
		Long key = inForce == null ? null : inForce.getKey();
		// The route goes to the items only when the route in force changed or any route or control
		// point changed, not on every tick.
		if (key != null && (!key.equals(itemRouteKey) || routeVersion != itemRouteVersion)) {
			List<ControlPoint> current = getCurrentRoute(new Date(clockTime));
			for (ResultItemBoatCompetitor item : boatItems.values()) {
				// Done before calcKeyNumbers, so this tick's numbers already use the new route.
				item.routeChanged(current);
			}
			itemRouteKey = key;
			itemRouteVersion = routeVersion;
		}
		for (ResultItemBoatCompetitor item : boatItems.values()) {
			item.calcKeyNumbers(timemode, timevalms);
		}
		// Lists are ranked only after every item holds its new numbers.
		for (ResultListDefault list : resultLists) {
			list.timeChanged(timemode, timevalms);
		}
	}
}
