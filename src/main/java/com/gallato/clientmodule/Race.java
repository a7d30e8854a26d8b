package com.gallato.clientmodule;

import com.gallato.clientmodule.details.IdBaseNamed;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A race of an event, with a RaceCompetitor for each competitor added to the event after the race.
 */
public class Race extends IdBaseNamed {
	private final Event event;
	/**
	 * Keyed by competitor id, so a second entry for the same id replaces the first.
	 */
	private final Map<UUID, RaceCompetitor> raceCompetitors = new HashMap<UUID, RaceCompetitor>();

	Race(UUID id, String name, Event event) {
		super(id, name);
		this.event = event;
	}

	void addedCompetitor(Competitor competitor) {
		// A competitor added again under the same id gets a fresh RaceCompetitor, and any route
		// set on the old one is lost.
		raceCompetitors.put(competitor.getId(), new RaceCompetitor(competitor));
	}

	public Event getEvent() {
		return event;
	}

	/** Returns null when the competitor is not in the race. */
	public RaceCompetitor getRaceCompetitor(Competitor competitor) {
		return raceCompetitors.get(competitor.getId());
	}
}
