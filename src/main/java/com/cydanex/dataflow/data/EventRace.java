package com.cydanex.dataflow.data;

import java.util.UUID;

/**
 * An event and one of its races; the race may be null.
 */
public class EventRace {

	private final UUID event;
	private final UUID race;

	/**
	 * Both ids are kept as given and nothing is checked.
	 */
	public EventRace(UUID event, UUID race) {
		this.event = event;
		this.race = race;
	}

	public UUID event() {
		return event;
	}

	public UUID race() {
		return race;
	}
}
