package com.gallato.clientmodule;

/**
 * A competitor in a race, and the route it sails there (null until set).
 */
public class RaceCompetitor {
	private final Competitor competitor;
	/**
	 * Null until setRoute is called; KeyValue.setup sets it only when the competitor has a known
	 * RouteUUID.
	 */
	private Route route;

	RaceCompetitor(Competitor competitor) {
		this.competitor = competitor;
	}

	public Competitor getCompetitor() {
		return competitor;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}
}
