/*
 * Writes a key:value event file and checks what KeyValue.setup builds from it: the control points,
 * a route, competitors and the race's assignment of competitors to routes.
 */
package com.gallato.clientmodule.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.gallato.clientmodule.Competitor;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.Route;
import com.gallato.clientmodule.data.containers.RouteContainer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;

public class KeyValueTest {

	@Test
	public void setupBuildsEvent() throws Exception {
		UUID cp1 = UUID.randomUUID(), cp2 = UUID.randomUUID(), route = UUID.randomUUID();
		UUID comp1 = UUID.randomUUID(), comp2 = UUID.randomUUID(), race = UUID.randomUUID();
		File file = new File(Files.createTempDirectory("kv").toFile(), "event.txt");
		// Control point 1 appears three times in the route. Competitors are numbered 1 and 3 with
		// no 2, and only competitor 1 names a route.
		Files.write(file.toPath(), Arrays.asList("EventID:" + UUID.randomUUID(), "RaceID:" + race,
				"ControlPoint1UUID:" + cp1, "ControlPoint1Name:Start", "ControlPoint1HasTwoPoints:1",
				"ControlPoint1Mark1Lat:41.5", "ControlPoint2UUID:" + cp2, "ControlPoint2Name:Top",
				"Route1UUID:" + route, "Route1ControlPoint1UUID:" + cp1, "Route1ControlPoint2UUID:" + cp2,
				"Route1ControlPoint3UUID:" + cp1, "Comp1UUID:" + comp1, "Comp1Name:Alpha", "Comp1RouteUUID:" + route,
				"Comp3UUID:" + comp2, "Comp3Name:Beta"));

		Event event = KeyValue.setup(file.toURI().toURL());

		// Two control points, although the route repeats the first.
		assertEquals(2, event.getControlPointList().size());
		assertEquals(41.5, event.getControlPointById(cp1).getLat1(), 0);
		Route r = event.getRouteById(route);
		assertEquals("[Start, Top, Start]", RouteContainer.getRouteData(r).getPoints().toString());
		Race ra = event.getRaceById(race);
		Competitor c = event.getCompetitorById(comp1);
		assertEquals("Alpha", c.getName());
		// Competitor 1 gets the very Route object of the event; Beta, read despite the gap in
		// numbering, has none.
		assertSame(r, ra.getRaceCompetitor(c).getRoute());
		assertNull(ra.getRaceCompetitor(event.getCompetitorById(comp2)).getRoute());
	}
}
