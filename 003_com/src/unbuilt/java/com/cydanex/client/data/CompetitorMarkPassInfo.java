/*
 * Builds one row of per-mark statistics for a boat competitor at control point index cpNum, for
 * tables that list each part of the course. Leg time, total time and speed come from the
 * competitor's pass times when the row is built. Positions and distance from start are set later
 * by callers. Nested comparators sort the rows by pass time, leg time, competitor or position.
 */
package com.cydanex.client.data;

import java.util.Comparator;
import java.util.Date;

/**
 *
 * In some tables we want to show information for each part of the course.
 * This class handles that internally so we don't have to in the table model
 * 
 */
public class CompetitorMarkPassInfo {
    private final ResultItemBoatCompetitor bc;
    private final long leg_time;
    private final long total_time;
    private final double vmg;
    private final int cpNum;
    /**
     * The positions stay 0 until a caller sets them.
     */
    private int pos = 0;
    private int delta_pos = 0;
    private int leg_pos = 0;
    private double legDist = Double.NaN;
    private double distFromStart;
  private Date time;

    public CompetitorMarkPassInfo(final ResultItemBoatCompetitor bc, int cpNum) {
        this.bc = bc;
        this.cpNum = cpNum;
        // Every cpNum reads the first entry of getMarksPassed(), so that list must not be empty.
        this.time = bc.getMarksPassed().get(0).getTime();
        // Index 0 is the start, with no previous leg, so the times are 0 and the speed and
        // distances are NaN.
        if (cpNum==0) {
            leg_time = 0L;
            total_time = 0L;
            vmg = Double.NaN;
            distFromStart = Double.NaN;
        } else {
            final Date first = bc.getPassTime(0);
            final Date prev = bc.getPassTime(cpNum-1);
            final Date cur = bc.getPassTime(cpNum);
            this.time = bc.getPassTime(cpNum);
            // A missing pass time gives 0 instead of null. For example, passes at 10:00:00 and
            // 10:12:00 give 720000 ms.
            leg_time = prev==null || cur==null ? 0L : cur.getTime()-prev.getTime();
            total_time = first==null || cur==null ? 0L : cur.getTime()-first.getTime();
            // VMG is in km/h with the leg distance in m and leg_time in ms. Example: 1000 m over
            // 600000 ms gives 6 km/h.
            vmg = leg_time == 0L ? Double.NaN : (3600.0 * bc.getLegDist(cpNum-1) / leg_time);
          this.legDist = bc.getLegDist(cpNum-1);
          this.distFromStart = Double.NaN;
        }
    }

    public Competitor getCompetitor() {
        return bc.getCompetitor();
    }

    public long getLegTime() {
        return leg_time;
    }

    /**
     * Computed again from bc.getLegDist at each call, not read from the vmg field; a leg time of 0
     * gives NaN.
     */
    public double getVMG() {
        return leg_time == 0L ? Double.NaN : (3600.0 * bc.getLegDist(cpNum-1) / leg_time);
    }

    public Date getPassTime() {
        return bc.getPassTime(cpNum);
    }

    public int getDeltaPos() {
    return delta_pos;
    }
    public double getDistFromStart() {
        return distFromStart;
    }
    public void setDistFromStart(double dist) {
        this.distFromStart = dist;
    }

    public void setDeltaPos(int delta_pos) {
        this.delta_pos = delta_pos;
    }

    public int getLegPos() {
        return leg_pos;
    }

    public void setLegPos(int leg_pos) {
        this.leg_pos = leg_pos;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public long getTotalTime() {
        return total_time;
    }

    /**
     * Reads the mark entry at index cpNum, so that many marks must have been passed.
     */
    public double getTravelledDistance() {
        return bc.getMarksPassed().get(cpNum).getTravelledDistance();
    }

  public double getLegDist() {
    return legDist;
  }


  public double getMaxSpeed() {
        return bc.getMaxSpeed(cpNum);
    }

    public Date getTime() {
        return time;
    }

    /**
     * Entries without a pass time sort last. Two entries without a pass time, or with equal pass
     * times, compare as 0.
     */
    public static class CompareMarkTimes implements Comparator<CompetitorMarkPassInfo> {
        public int compare(CompetitorMarkPassInfo o1, CompetitorMarkPassInfo o2) {
            Date time1 = o1.getPassTime();
            Date time2 = o2.getPassTime();
            if (time2 == null)
                return time1 == null ? 0 : -1;
            if (time1 == null)
                return 1;
            long tt1 = o1.getPassTime().getTime();
            long tt2 = o2.getPassTime().getTime();
            if (tt1 > tt2)
                return 1;
            return tt1 < tt2 ? -1 : 0;
        }
    };

    public static class CompareLegTimes implements Comparator<CompetitorMarkPassInfo> {
        public int compare(CompetitorMarkPassInfo o1, CompetitorMarkPassInfo o2) {
            long time1 = o1.getLegTime();
            long time2 = o2.getLegTime();
            // A leg time of 0 (the start or a missing pass) becomes Long.MAX_VALUE, so it sorts
            // after real legs: 0 versus 300000 puts the 300000 row first.
            if (time1 == 0)
                time1 = Long.MAX_VALUE;
            if (time2 == 0)
                time2 = Long.MAX_VALUE;
            return time1 < time2 ? -1 : (time1 > time2 ? 1 : 0);
        }
    };

    public static class CompareCompetitor implements Comparator<CompetitorMarkPassInfo> {
        public int compare(CompetitorMarkPassInfo o1, CompetitorMarkPassInfo o2) {
            // Gives a fixed order by competitor UUID that does not depend on results.
            return o1.getCompetitor().getUUID().compareTo(o2.getCompetitor().getUUID());
        }
    };

    public static class ComparePos implements Comparator<CompetitorMarkPassInfo> {
        public int compare(CompetitorMarkPassInfo o1, CompetitorMarkPassInfo o2) {
            // Sorts by ascending position; rows with no position set (0) come first.
            return o1.getPos()-o2.getPos();
        }
    }
}
