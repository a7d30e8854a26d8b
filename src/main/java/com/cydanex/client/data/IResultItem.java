package com.cydanex.client.data;

/**
 * One row of a result list: a competitor with its standing.
 */
public interface IResultItem extends Comparable<IResultItem> {

	public Competitor getCompetitor();

	public int getStandingNo();

	/**
	 * Set by whoever ranks the list; ResultItemBoatCompetitor resets it to -1 on every
	 * recalculation.
	 */
	public void setStandingNo(int no);

	public boolean getShowStandingNo();

	public void setShowStandingNo(boolean show);

	public IResultList getResultList();
}
