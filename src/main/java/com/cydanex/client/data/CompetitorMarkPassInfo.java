/*
 * Holds one competitor's data for one mark passing, derived from the pass times and leg distances
 * of a ResultItemBoatCompetitor. The constructor fixes the leg time, the total time since the
 * first pass and the time since the competitor's own start. Callers set the rank fields and the
 * distance from start afterwards. The nested comparators order entries by time from start, leg
 * time, competitor UUID or assigned position.
 */
package com.cydanex.client.data;

import java.util.Comparator;
import java.util.Date;

public class CompetitorMarkPassInfo
{
	private final ResultItemBoatCompetitor boatCompetitor;
	private final int passIndex;
	private final long legTime;
	private final long totalTime;
	private final long timeFromStart;

	/**
	 * Rank fields start at 0 and change only through their setters.
	 */
	private int pos = 0; // Pos according to leglist
	private int deltaPos = 0; // changes vs pos in leglist
	private int legPos = 0; // leg pos
	private double legDist = Double.NaN;
	private double distFromStart = Double.NaN;

	public CompetitorMarkPassInfo(ResultItemBoatCompetitor boatCompetitor, int passIndex)
	{
		this.boatCompetitor = boatCompetitor;
		this.passIndex = passIndex;

		// Pass 0 is the first mark, so all times stay 0, which CompareMarkTimes treats as not
		// passed, and legDist stays NaN.
		if (passIndex == 0)
		{
			legTime = 0;
			totalTime = 0;
			timeFromStart = 0;
			distFromStart = Double.NaN;
			return; // first mark: no previous leg
		}

		Date startTime = boatCompetitor.getPassTime(0);
		Date lastPassTime = boatCompetitor.getPassTime(passIndex - 1);
		Date currentPassTime = boatCompetitor.getPassTime(passIndex);
		// A missing pass time on either side gives 0; for example, passes at 600000 and 930000 ms
		// give a leg time of 330000.
		this.legTime = (lastPassTime == null || currentPassTime == null) ? 0 : currentPassTime.getTime()
		        - lastPassTime.getTime();
		this.totalTime = (startTime == null || currentPassTime == null) ? 0 : currentPassTime.getTime()
		        - startTime.getTime();

		// A competitor start time of 0 is treated as unset, so the time is measured from the first
		// mark passing instead.
		if (boatCompetitor.getCompetitor() == null || boatCompetitor.getCompetitor().getStartTime() == 0)
		{
			timeFromStart = totalTime;
		}
		else
		{
			// With a null current pass time the result is 0, which again sorts as not passed.
			timeFromStart = currentPassTime == null ? 0 : currentPassTime.getTime()
			        - boatCompetitor.getCompetitor().getStartTime();
		}

		if (legTime != 0)
		{
			boatCompetitor.getLegDist(passIndex - 1);
		}

		// The leg ending at this mark has index passIndex - 1 in the competitor's leg list.
		legDist = boatCompetitor.getLegDist(passIndex - 1);
		distFromStart = Double.NaN;
	}

	public Competitor getCompetitor()
	{
		return boatCompetitor.getCompetitor();
	}

	/**
	 * Returns the time in milliseconds from passing the previous mark until passing this mark
	 * 
	 * @return Time in milliseconds
	 */
	public long getLegTime()
	{
		return legTime;
	}

	public double getVMG()
	{
		if (legTime != 0)
		{
			// Leg distance times 3600 over leg time in ms; for example, 2.5 over 600000 gives
			// 0.015. A zero (unknown) leg time yields NaN.
			return 3600.0 * boatCompetitor.getLegDist(passIndex - 1) / legTime;
		}
		return Double.NaN;
	}

	public java.util.Date getPassTime()
	{
		return boatCompetitor.getPassTime(passIndex);
	}

	public int getDeltaPos()
	{
		return deltaPos;
	}
	
	public double getDistFromStart()
	{
		return distFromStart;
	}
	
	public void setDistFromStart(double distFromStart)
	{
		this.distFromStart = distFromStart;
	}

	public void setDeltaPos(int deltaPos)
	{
		this.deltaPos = deltaPos;
	}

	public int getLegPos()
	{
		return legPos;
	}

	public void setLegPos(int legPos)
	{
		this.legPos = legPos;
	}

	public int getPos()
	{
		return pos;
	}

	public void setPos(int pos)
	{
		this.pos = pos;
	}

	public long getTotalTime()
	{
		return totalTime;
	}

	public long getTimeFromStart()
	{
		return timeFromStart;
	}
	
	public double getTravelledDistance()
	{
		// passIndex must be within getMarksPassed().
		MarkPassedData data = boatCompetitor.getMarksPassed().get(passIndex);
		return data.getTravelledDistance();
	}

	public double getLegDist()
	{
		return legDist;
	}

	public double getMaxSpeed()
	{
		return boatCompetitor.getMaxSpeed(passIndex);
	}

	public static class CompareMarkTimes implements Comparator<CompetitorMarkPassInfo>
	{
		public int compare(CompetitorMarkPassInfo cpi1, CompetitorMarkPassInfo cpi2)
		{
			long t1 = cpi1.getTimeFromStart();
			long t2 = cpi2.getTimeFromStart();

			// Zero times (not passed) sort last; two zeros and equal times return 0.
			if (t1 == t2)
			{
				return 0;
			}
			else if (t2 == 0)
			{
				return -1;
			}
			else if (t1 == 0)
			{
				return 1;
			}
			else if (t1 > t2)
			{
				return 1;
			}
			else
			{
				return -1;
			}
		}
	}

	public static class CompareLegTimes implements Comparator<CompetitorMarkPassInfo>
	{
		public int compare(CompetitorMarkPassInfo cpi1, CompetitorMarkPassInfo cpi2)
		{
			long t1 = cpi1.getLegTime();
			long t2 = cpi2.getLegTime();

			// Assure that not finished competitors will go to the end of the line
			if (t1 == 0)
			{
				t1 = Long.MAX_VALUE;
			}
			if (t2 == 0)
			{
				t2 = Long.MAX_VALUE;
			}

			if (t1 < t2)
			{
				return -1;
			}
			if (t1 > t2)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
	}

	public static class CompareCompetitor implements Comparator<CompetitorMarkPassInfo>
	{
		public int compare(CompetitorMarkPassInfo cpi1, CompetitorMarkPassInfo cpi2)
		{
			// Orders by UUID only; an entry whose competitor is null throws NullPointerException.
			return (cpi1.getCompetitor().getUUID()).compareTo(cpi2.getCompetitor().getUUID());
		}
	}

	public static class ComparePos implements Comparator<CompetitorMarkPassInfo>
	{
		public int compare(CompetitorMarkPassInfo cpi1, CompetitorMarkPassInfo cpi2)
		{
			// Ascending by assigned position; entries never ranked keep 0 and sort first.
			return cpi1.getPos() - cpi2.getPos();
		}
	}


}
