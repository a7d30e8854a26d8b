/*
 * An event that owns its races, competitors, classes, control points and routes. Each kind is held
 * in a HashMap keyed by UUID. Each add method creates the object and stores it, so adding an id
 * again replaces the earlier entry. Adding a competitor notifies only the races added so far.
 * Races should therefore be added first, or they will not know earlier competitors. The list
 * getters return unmodifiable live views of the maps, and the by-id getters return null for
 * unknown ids.
 */
package com.gallato.clientmodule;

import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;
import com.gallato.clientmodule.details.IdBaseNamed;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Event extends IdBaseNamed {
	/**
	 * One key source shared by all events.
	 */
	private static final AttachmentKeys attKeys = new AttachmentKeys();

	public static AttKey newAttKey() {
		return attKeys.newKey();
	}

	private final Map<UUID, Race> races = new HashMap<UUID, Race>();
	private final Map<UUID, Competitor> competitors = new HashMap<UUID, Competitor>();
	private final Map<UUID, CompetitorClass> competitorClasses = new HashMap<UUID, CompetitorClass>();
	private final Map<UUID, ControlPoint> controlPoints = new HashMap<UUID, ControlPoint>();
	private final Map<UUID, Route> routes = new HashMap<UUID, Route>();

	public Event(UUID id, String name) {
		super(id, name);
	}

	public Race addRace(UUID id, String name) {
		// The race gets a back reference to this event, and any earlier race with the same id is
		// dropped from the map.
		final Race race = new Race(id, name, this);
		races.put(id, race);
		return race;
	}

	public Competitor addCompetitor(UUID id, String name, String nameShort, String nationality, CompetitorClass competitorClass) {
		final Competitor competitor = new Competitor(id, name, nameShort, nationality, competitorClass);
		competitors.put(id, competitor);
		// A race added later is not told about this competitor.
		for (Race race : races.values()) {
			race.addedCompetitor(competitor);
		}
		return competitor;
	}

	public CompetitorClass addCompetitorClass(UUID id, String name) {
		final CompetitorClass competitorClass = new CompetitorClass(id, name);
		competitorClasses.put(id, competitorClass);
		return competitorClass;
	}

	public ControlPoint addControlPoint(UUID id, String name, boolean hasTwoPoints) {
		final ControlPoint cp = new ControlPoint(id, name, hasTwoPoints);
		controlPoints.put(id, cp);
		return cp;
	}

	public ControlPoint addControlPoint(UUID id, String name, boolean hasTwoPoints, double lat1, double lat2, double lon1, double lon2) {
		// Coordinates pass through in the order lat1, lat2, lon1, lon2, which differs from pairing
		// each latitude with its longitude.
		final ControlPoint cp = new ControlPoint(id, name, hasTwoPoints, lat1, lat2, lon1, lon2);
		controlPoints.put(id, cp);
		return cp;
	}

	public Route addRoute(UUID id, String description) {
		final Route route = new Route(id, description);
		routes.put(id, route);
		return route;
	}

	public Collection<Race> getRaceList() {
		// The view reflects later additions but rejects changes, and its order follows HashMap
		// iteration, so it is unspecified.
		return Collections.unmodifiableCollection(races.values());
	}

	public Collection<Competitor> getCompetitorList() {
		return Collections.unmodifiableCollection(competitors.values());
	}

	public Collection<CompetitorClass> getCompetitorClassList() {
		return Collections.unmodifiableCollection(competitorClasses.values());
	}

	public Collection<ControlPoint> getControlPointList() {
		return Collections.unmodifiableCollection(controlPoints.values());
	}

	public Collection<Route> getRouteList() {
		return Collections.unmodifiableCollection(routes.values());
	}

	public Race getRaceById(UUID raceId) {
		return races.get(raceId);
	}

	public Competitor getCompetitorById(UUID competitorId) {
		return competitors.get(competitorId);
	}

	public CompetitorClass getCompetitorClassById(UUID classId) {
		return competitorClasses.get(classId);
	}

	public ControlPoint getControlPointById(UUID controlPointId) {
		return controlPoints.get(controlPointId);
	}

	public Route getRouteById(UUID routeId) {
		return routes.get(routeId);
	}
}
