/*
 * Builds an Event from numbered key/value client parameters. It returns null unless EventID is
 * present. It then adds an optional race, classes, control points, routes and competitors, in that
 * order. The order matters: routes resolve control points already added, and competitors resolve
 * classes and routes. The race must exist before competitors, so that addCompetitor registers each
 * one with it. Each numbered scan starts at 1 and skips gaps. It stops at the first missing index
 * above 100 (500 for competitors). For example, if Class1 and Class3 exist but Class2 does not,
 * both are added. Class150 is read only if every index from 101 to 149 exists.
 */
package com.gallato.clientmodule.setup;

import com.cydanex.client.data.ClientParameters;
import com.gallato.clientmodule.Competitor;
import com.gallato.clientmodule.ControlPoint;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.Route;
import com.gallato.clientmodule.data.RouteData;
import com.gallato.clientmodule.data.containers.RouteContainer;

import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class KeyValue {
	/**
	 * Absent keys give null, so a missing name becomes a null name instead of failing.
	 */
	private static String getStringParameter(ClientParameters parameters, String key) {
		final String val;
		if (parameters.isParameter(key)) {
			val = parameters.getParameter(key);
		} else {
			val = null;
		}
		return val;
	}

	private static UUID getUuidParameter(ClientParameters parameters, String key) {
		final UUID val;
		if (parameters.isParameter(key)) {
			val = parameters.getParameterUUID(key);
		} else {
			val = null;
		}
		return val;
	}

	public static Event setup(URL parameters) {
		final ClientParameters params = new ClientParameters(parameters);
		// Default parameters are applied before the shared overload reads any key.
		params.SetupDefaultParameters(parameters);
		return setup(params);
	}

	public static Event setup(ClientParameters parameters) {
		final UUID eventId = getUuidParameter(parameters, "EventID");
		if (eventId == null) {
			// Without an event id, nothing else is read.
			return null;
		}

		final Event event = new Event(eventId, getStringParameter(parameters, "EventName"));

		Race race = null;
		{
			final UUID raceId = getUuidParameter(parameters, "RaceID");
			if (raceId != null) {
				// Without a RaceID, race stays null and no competitor gets a route assigned below.
				race = event.addRace(raceId, getStringParameter(parameters, "RaceName"));
			}
		}

		for (int i = 1;; ++i) {
			final String prefix = "Class" + i;
			final UUID classId = getUuidParameter(parameters, prefix + "UUID");
			if (classId != null) {
				final String className = getStringParameter(parameters, prefix + "Name");
				event.addCompetitorClass(classId, className);
			} else if (i > 100) {
				break;
			}
		}

		for (int i = 1;; ++i) {
			final String prefix = "ControlPoint" + i;
			final UUID controlpointId = getUuidParameter(parameters, prefix + "UUID");
			if (controlpointId != null) {
				final String controlpointName = getStringParameter(parameters, prefix + "Name");
				final String hasTwoPointsKey = prefix + "HasTwoPoints";
				final boolean hasTwoPoints;
				if (parameters.isParameter(hasTwoPointsKey)) {
					hasTwoPoints = parameters.getParameterBoolean(hasTwoPointsKey);
				} else {
					// A control point without a HasTwoPoints key is treated as single-point.
					hasTwoPoints = false;
				}
				event.addControlPoint(controlpointId, controlpointName, hasTwoPoints);
			} else if (i > 100) {
				break;
			}
		}

		for (int i = 1;; ++i) {
			final String prefix = "Route" + i;
			final UUID routeId = getUuidParameter(parameters, prefix + "UUID");
			if (routeId != null) {
				final Route route = event.addRoute(routeId, getStringParameter(parameters, prefix + "Description"));

				final String controlPointPrefix = prefix + "ControlPoint";
				final List<ControlPoint> controlPoints = new LinkedList<ControlPoint>();
				// Route control points keep their key order j = 1, 2, and so on. This scan uses
				// the same gap and 100 limit as the outer loops.
				for (int j = 1;; ++j) {
					final UUID controlPointId = getUuidParameter(parameters, controlPointPrefix + j + "UUID");
					if (controlPointId != null) {
						final ControlPoint controlPoint = event.getControlPointById(controlPointId);
						if (controlPoint != null) {
							controlPoints.add(controlPoint);
						} else {
							// A single unknown control point id discards the whole list, so the
							// route gets no RouteData at all.
							controlPoints.clear();
							break;
						}
					} else if (j > 100) {
						break;
					}
				}

				// A route with no control point keys, or with an unresolved one, is left without
				// stored route data.
				if (!controlPoints.isEmpty()) {
					RouteContainer.set(route, new RouteData(controlPoints, 0L));
				}
			} else if (i > 100) {
				break;
			}
		}

		for (int i = 1;; ++i) {
			final String prefix = "Comp" + i;
			final UUID competitorId = getUuidParameter(parameters, prefix + "UUID");
			if (competitorId != null) {
				final UUID classId = getUuidParameter(parameters, prefix + "ClassUUID");
				final Competitor competitor = event.addCompetitor(competitorId, getStringParameter(parameters, prefix + "Name"),
					getStringParameter(parameters, prefix + "NameShort"), getStringParameter(parameters, prefix + "Nationality"),
					classId != null ? event.getCompetitorClassById(classId) : null);

				final UUID routeId = getUuidParameter(parameters, prefix + "RouteUUID");
				if (race != null && routeId != null) {
					final Route route = event.getRouteById(routeId);
					final RaceCompetitor raceCompetitor = race.getRaceCompetitor(competitor);
					// The route is set only when race, route and race competitor are all found;
					// otherwise it is silently skipped.
					if (route != null && raceCompetitor != null) {
						raceCompetitor.setRoute(route);
					}
				}
			} else if (i > 500) {
				break;
			}
		}

		return event;
	}
}
