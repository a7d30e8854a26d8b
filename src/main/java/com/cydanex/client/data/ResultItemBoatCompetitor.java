/*
 * Tracks one boat's progress along a route for the results table. verifyMarksPassed merges the
 * route and the reported mark passings into a vector with one entry per route control point.
 * setMarksPassed and routeChanged each rebuild that vector when their input changes. For a given
 * clock time, calcKeyNumbers fills in each entry's position, distance along the course and
 * competitor offset, then derives the latest passed mark, speed, heading, distances, finish time
 * and start time. The comparison methods rank items from those derived fields, so calcKeyNumbers
 * must run before sorting.
 */
package com.cydanex.client.data;

import com.cydanex.map.IMapProj;
import com.cydanex.utils.Pair;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * A wrapper around a boat competitor and its calculations for
 * displaying in the results screen and calculating the results.
 */
public class ResultItemBoatCompetitor implements IResultItem {

    private static final boolean useProjectedDistance = true;
    
    private final Competitor competitor;
    private final IMapProj defaultProj;
    
    /**
     * The last route and passings received are kept so that either one can be replaced on its own
     * while the other is reused.
     */
    private List<ControlPoint> latestRoute = null;
    private List<Pair<ControlPoint,Date>> latestMarksPassed = null;
    /**
     * Null until a route and a non-empty list of passings are both known. Otherwise it holds one
     * entry per route control point, in route order, with a null time for a mark that has no
     * matched passing. Each rebuild replaces the whole reference, and readers copy it into a local
     * once, so each call works on a single vector.
     */
    private Vector<MarkPassedData> verifiedMarksPassed = null;
    private Date _startTime = null;
    private Date _finishTime = null;
    private double speedInKmh = Double.NaN;
    private double distFromStart = Double.NaN;
    private double distToFinish = Double.NaN;
    private double distToNextCP = Double.NaN;
    private double distBehind = Double.NaN;
    private double _distBehindHandicap = Double.NaN;
    private double _courseTimeHandicap = Double.NaN;
    /**
     * Index of the last mark in the unbroken run of passed marks at the latest calculated time; -1
     * means no mark has been passed.
     */
    private int latestCPIndex = -1;
    private int numberInResult;
    private IResultList resList;
    private double heading = -1;
    /**
     * Clock time in ms of the last calcKeyNumbers call, used by getCurrentTime.
     */
    private long latestTime = 0;
    
    public final static int CALCMODE_ONESTART = 1;
    public final static int CALCMODE_PASSINGSTART  = 2;

    private int calcMode;
    private StartTimeType _startTimeType = StartTimeType.Race;
    private final ClientEventRaceData eventRaceData;

    /**
     * Returns the time that the boat passed the control point given
     * by a number.
     * @param cpNum control point number
     * @return date at which the competitor passed control point,
     * returns null if it has not been passed
     */
    public Date getPassTime(int cpNum) {
        Vector<MarkPassedData> verMarksPassed = verifiedMarksPassed;
        if(verMarksPassed==null) return null;
        // cpNum must be a valid route index, because Vector.get throws for any other value.
        return verMarksPassed.get(cpNum).getTime();
    }

    /**
     * Returns the offset of the competitor at the time he passed the
     * control point given by the number.
     * @param cpNum the control point number
     * @return Offset of competitor when passing the control point, NaN
     * if it has not been passed
     */
    public double getCompetitorOffset(int cpNum) {     
        Vector<MarkPassedData> verMarksPassed = verifiedMarksPassed;
        if(verMarksPassed==null) return Double.NaN;
        return verMarksPassed.get(cpNum).getCompetitorOffset();
    }

    public int getLatestPassedControlPointIndex() {
        return latestCPIndex;
    }

    public Date getFinishTime() {
        return _finishTime;
    }

    public double getDistBehind() {
        return distBehind;
    }

    public double getSpeedInKmPerHour() {
        return speedInKmh;
    }

    public double getHeading() {
        return heading;
    }

    public double getDistToFinish() {
        return distToFinish;
    }

    public double getDistToNextCP() {
	return distToNextCP;
    }

    public double getDistFromStart() {
        return distFromStart;
    }

    public double getLegDist(int i) {
	Vector<MarkPassedData> verMarksPassed = verifiedMarksPassed;
	// Leg i runs from mark i to mark i+1. For example, with three marks, i=1 gives
	// dist(2)-dist(1), and i=2 gives NaN. The distances come from updateMarkPassedData, so the
	// result is NaN until calcKeyNumbers has run and both ends are known.
	if(verMarksPassed==null || i+1 > verMarksPassed.size()-1)
	    return Double.NaN;
        return verMarksPassed.get(i+1).getDistFromStart()-verMarksPassed.get(i).getDistFromStart();
    }

    /**
     * Updates the distance behind.
     */
    public void setDistBehind(double dist) {
        this.distBehind = dist;
    }

    public int getStandingNo() {
        return numberInResult;
    }

    public void setStandingNo(int no) {
        numberInResult = no;
    }
    
    private boolean _showStandingNo;
    public boolean getShowStandingNo() {
        return _showStandingNo;
    }
    public void setShowStandingNo(boolean show) {
        _showStandingNo = show;
    }

    public Date getStartTime() {
        return _startTime;
    }
    
    /**
     * Updates marks passed data with normalized data that can be used
     * to render results ( i.e. defined when all control points in
     * route have been entered ).
     */
    synchronized private void verifyMarksPassed(List<ControlPoint> route, 
						List<Pair<ControlPoint,Date>> marksPassed) {
	latestRoute = route;
        latestMarksPassed = marksPassed;
        Vector<MarkPassedData> verMarksPassed = null;
        // An empty passings list leaves the verified vector null, the same as a missing route.
        if(latestRoute!=null && latestMarksPassed!=null && !latestMarksPassed.isEmpty()) {
            verMarksPassed = new Vector<MarkPassedData>(latestMarksPassed.size());
            // One iterator is shared across all route points, so each search resumes after the
            // previous match and passings must appear in route order. If a route point is never
            // found, its search uses up the iterator and every later point also gets a null time.
            // For example, route A,B,C with passings A,C gives A timed, then B's search consumes
            // C, so B and C are both null.
            Iterator<Pair<ControlPoint, Date>> mpit = latestMarksPassed.iterator();
            for(ControlPoint routecp : latestRoute ) {
                Date time = null;
                while(mpit.hasNext()) {
                    Pair<ControlPoint,Date> mp = mpit.next();
                    if(mp.first().equals(routecp) ) {
                        time = mp.second();
                        break;
                    }
                }
                verMarksPassed.add(new MarkPassedData(routecp, time));
            }
        }
        verifiedMarksPassed = verMarksPassed;
    }
    
    /**
     * Recomputes each entry's mark position, distance along the course and competitor offset. The
     * distances form a chain: the first entry with a known position gets 0, and each later entry
     * adds one leg to the previous entry's distance. As a result, one unknown position makes every
     * later distance NaN.
     */
    private void updateMarkPassedData(Vector<MarkPassedData> verMarksPassed) {
       if (verMarksPassed == null) return;
       MarkPassedData prevmpd = null;
       double lastCPOffset = 0;
       int mpi = -1;                
       for (MarkPassedData mpd : verMarksPassed) {
           mpi++;
           Date time = mpd.getTime();

           Point2D curCPPos = mpd.getControlPoint().getGeoPos(time);
           mpd.setGeoPos(curCPPos);
           // Reset so that a value from an earlier calculation does not survive when this mark's
           // position is now unknown.
           mpd.setDistFromStart(Double.NaN);

           if (curCPPos != null) {
               if(prevmpd!=null) {
                   double prevDistFromStart = prevmpd.getDistFromStart();
                   if (!Double.isNaN(prevDistFromStart)) {
                       Point2D prevCPPos = prevmpd.getGeoPos();
                       double legDist = IMapProj.distanceMeters(prevCPPos.getX(), prevCPPos.getY(), curCPPos.getX(), curCPPos.getY());
                       mpd.setDistFromStart(prevDistFromStart + legDist);
                   }
               } else {
                   mpd.setDistFromStart(0);
               }
           }

           double offset = Double.NaN;
	   if (time != null) { 
	       GPSPos pos = competitor.getGPS(time.getTime()); 
	       if (pos != null) offset = pos.offset; 
	   } 
	   // Distance travelled on the leg into this mark, taken as a difference of GPS offsets. It is
	   // NaN if either offset is unknown and is not set for the first mark.
	   if (mpi > 0) mpd.setTravelledDistance(offset - lastCPOffset);
	   lastCPOffset = offset; 
	   mpd.setCompetitorOffset(offset); 
	   prevmpd = mpd; 
           }
    }

    /**
     * Converts a geographic position to a projection based converted
     * coordinate.
     * @param geo geographic coordinates in degrees
     * @return projected coordinates
     */
    private Point2D geoToProj(Point2D geo) {
	// Positions are stored in degrees, so they are converted to radians before the event's map
	// projection is applied.
	return defaultProj.geoToProj(IMapProj.toRadians(geo));
    }

    private static double projDist(Point2D proj1, Point2D proj2) {
	return proj1.distance(proj2);
    }
    
    /**
     * Updates the stored position information and timing
     * calculations for this boat, according to the passed time.
     * @param timemode time mode used by the competitor object (playback or live mode)
     * @param timevalms time value in milliseconds
     */
    public void calcKeyNumbers(int timemode, long timevalms) {
        Vector<MarkPassedData> verMarksPassed = verifiedMarksPassed;
        // calculate positions of marks passed
        updateMarkPassedData(verMarksPassed);
        
	// Converts the time value to clock time using the competitor's own mapping for the given time
	// mode.
	Date time = new Date(competitor.getClockTimeFromTimeVal(timemode, timevalms));
	GPSPos pos = competitor.getGPS(time.getTime());

	// Every derived value is reset first, so a value that cannot be computed at this time ends up
	// NaN, -1 or null rather than stale. The standing number stays -1 until the result list
	// assigns one.
	latestCPIndex = -1;
	_finishTime = null;
	
	speedInKmh = Double.NaN;
	heading = Double.NaN;
	distToNextCP = Double.NaN;
	distFromStart = Double.NaN;
	distToFinish = Double.NaN;
	distBehind = Double.NaN;
	numberInResult = -1;
	latestTime = time.getTime();

	if (verMarksPassed != null) {
	    // Counts only the leading marks passed at or before the time and stops at the first mark
	    // that is unpassed or later. For example, pass times 10:00, null and 10:20 evaluated at
	    // 10:30 give index 0.
	    for(MarkPassedData mpd : verMarksPassed) {
		Date marktime = mpd.getTime();
		if(marktime != null && ! time.before(marktime))
		    latestCPIndex++;
		else
		    break;
	    }
	}
	if (pos != null) {
	    speedInKmh = pos.speed;
	    heading = pos.direction;
	}
	if(verMarksPassed!=null && verMarksPassed.size() >= 1) {
	    int nextcp = latestCPIndex+1;
	    // Finished means every route mark has been passed, so the next index is one past the end.
	    boolean hasFinished = nextcp==verMarksPassed.size();
	    boolean hasStarted = latestCPIndex>=0;
	    if(hasFinished) {
		_finishTime = verMarksPassed.lastElement().getTime();
		distFromStart = verMarksPassed.lastElement().getDistFromStart();
		distToNextCP = 0;
		distToFinish = 0;
	    } else {
		if(pos!=null && hasStarted) {
                    Point2D cp2pos = verMarksPassed.get(nextcp).getControlPoint().getGeoPos(time);
		    if(cp2pos!=null) {
			Point2D compPos = geoToProj(pos.geo);
			Point2D cp2 = geoToProj(cp2pos);
                        // first, use the distance to next cp
                        double cx = compPos.getX()-cp2.getX();
                        double cy = compPos.getY()-cp2.getY();
                        distToNextCP = Math.sqrt(cx*cx+cy*cy);
                        // second, adjust for legs
                        Point2D cp1pos = verMarksPassed.get(latestCPIndex).getControlPoint().getGeoPos(time);
                        if(cp1pos!=null) {
                            Point2D cp1 = geoToProj(cp1pos);
                            double mx = cp1.getX()-cp2.getX();
                            double my = cp1.getY()-cp2.getY();
                            // With m running from the next mark to the previous one, distFromLeg
                            // is the boat's perpendicular distance from the leg line, and dist is
                            // the length of its projection along the leg measured from the next
                            // mark. For example, with the next mark at (0,0), the previous mark at
                            // (100,0) and the boat at (40,10), distFromLeg is 10 and dist is 40,
                            // so distToNextCP becomes 40. A boat at (10,30) has distFromLeg 30 >
                            // dist 10, so the straight 31.6 is scaled by cos 45° to 22.4.
                            double len2 = mx*mx+my*my;
                            double len = Math.sqrt(len2);
                            double distFromLeg = Math.abs(my*cx-mx*cy)/len;
                            double a = (mx*cx+my*cy)/len2;
                            double dist = Math.abs(a)*len;
                            if( distFromLeg > dist ) {
				// if outside the leg, credit with only a percentage of the
				// distance (simulates that we don't know which leg the competitor is actually sailing
				// as well as its course over ground
				distToNextCP *= Math.cos(Math.PI/4);
			    } else {
				distToNextCP = dist;
			    }
                        }
		    }
		}
		// the following calculations depend on a valid distToNextCP
		if(!Double.isNaN(distToNextCP)) {
		    distToFinish = distToNextCP;
		    Point2D prevGPos = verMarksPassed.get(latestCPIndex).getControlPoint().getGeoPos(time);
		    Point2D nextGPos = verMarksPassed.get(nextcp).getControlPoint().getGeoPos(time);
                    if (prevGPos != null && nextGPos != null) {
                        Point2D prevPos = geoToProj(prevGPos);
                        Point2D nextPos = geoToProj(nextGPos);
                        double legdist = projDist(prevPos,nextPos);
                        // Distance covered is the latest mark's distance plus the current leg
                        // minus what remains. For example, a mark at 500 with a leg of 300 and 120
                        // remaining gives 680.
                        distFromStart = verMarksPassed.get(latestCPIndex).getDistFromStart()+legdist-distToNextCP;
                        // Adds the projected length of each remaining leg; a leg with an unknown
                        // end position adds nothing.
                        for(int nextcpindex = nextcp+1;nextcpindex < verMarksPassed.size();nextcpindex++) {
                            int prevcpindex = nextcpindex-1;
                            prevGPos = verMarksPassed.get(prevcpindex).getControlPoint().getGeoPos(time);
                            nextGPos = verMarksPassed.get(nextcpindex).getControlPoint().getGeoPos(time);
                            if (prevGPos != null && nextGPos != null) {
                                prevPos = geoToProj(prevGPos);
                                nextPos = geoToProj(nextGPos);
                                distToFinish += projDist(prevPos,nextPos);
                            }
                        }
                    }
		}
	    }

            // Runs only when a verified vector exists, so otherwise the start time keeps its
            // previous value. Individual and Race treat a non-positive time as no start. FirstMark
            // uses the first mark's passing time only when the route has more than one mark.
            switch(_startTimeType) {
                case Individual: {                        
                    long startTimeMs = 
                        competitor.getStartTime();
                    _startTime = startTimeMs > 0 ? new Date(startTimeMs) : null;
                    break;
                }
                case Race: {
                    long raceStartTimeMs = 
                        eventRaceData.mtTimer.getRaceStartTime();
                    _startTime = raceStartTimeMs > 0 ? new Date(raceStartTimeMs) : null;
                    break;
                }
                case FirstMark: {
                    if(verMarksPassed!=null && verMarksPassed.size() > 1) {
                        _startTime = verMarksPassed.firstElement().getTime();
                    } else {
                        _startTime = null;
                    }
                    break;
                }
            }
	}
    }

    public Vector<MarkPassedData> getMarksPassed() { 
        return verifiedMarksPassed; 
    } 


    /**
     * Maximum speed, averaged over 10 seconds, of a competitor sailing
     * from the previous control point to the given control point.
     * @param cpIndex index of the control point the leg ends at
     */
    public double getMaxSpeed(int cpIndex) {
	Vector<MarkPassedData> verMarksPassed = verifiedMarksPassed;
	
	// Returns the highest 10-second rolling average of GPS speed between the previous mark's
	// passing time and this mark's passing time, or 0 when data is missing. cpIndex must be at
	// least 1 because the leg starts at cpIndex-1.
	if (verMarksPassed == null || (verMarksPassed.size() <= cpIndex)) return 0;
	MarkPassedData mpd = verMarksPassed.get(cpIndex);
	
	if (mpd == null) return 0;

	MarkPassedData prevmpd = verMarksPassed.get(cpIndex - 1);
	if (prevmpd == null) return 0;
	Date time = mpd.getTime();
	if (time == null) return 0;

	double maxSpeed = 0;
	GPSPos curPos = competitor.getGPS(prevmpd.getTime().getTime());
	List<GPSPos> posForSpeed = new LinkedList<GPSPos>();
	if (curPos != null) {
	    do {
		// Samples are followed through the next links, and the walk ends at the first sample after
		// this mark's passing time.
		if (curPos.sampletime.getTime() > time.getTime()) break;
		posForSpeed.add(curPos);
		// calculate average
		double combinedSpeed = 0;
		int totalPos = 0;
		List<GPSPos> posToRemove = new LinkedList<GPSPos>();
		for (GPSPos avgPos : posForSpeed) {
		    // A sample is dropped once it is more than 10000 ms older than the current one; one
		    // exactly 10 s old still counts. For example, speeds 4, 6, 8 and 12 at 0, 5, 10 and 15
		    // s give averages 4, 5, 6 and then 8.67, after the 0 s sample drops, so the result is
		    // 8.67.
		    if (curPos.sampletime.getTime() - avgPos.sampletime.getTime() > 10000) {
			// remove any position that's more than 10 seconds old
			posToRemove.add(avgPos);
		    } else {
			combinedSpeed += avgPos.speed;
			totalPos++;
		    }
		}
		for (GPSPos remove : posToRemove) {
		    posForSpeed.remove(remove);
		}
		if (totalPos > 0) {
		    double speedToTry = combinedSpeed / totalPos;
		    if (speedToTry > maxSpeed)
			maxSpeed = speedToTry;
		}
		curPos = curPos.next;
	    } while (curPos != null);
	}
	return maxSpeed;
    }

    public Competitor getCompetitor() {
        return competitor;
    }

    public int compareTo(ResultItemBoatCompetitor o) {
        return compareToCanEqual(o);
    }
    
    public int compareToCanEqual(ResultItemBoatCompetitor o) {
        // Finished boats rank before unfinished ones and among themselves by elapsed time;
        // getTotalTime needs the finish time set.
        if (getFinishTime() != null) {
            if (o.getFinishTime() == null) {
                return -1;
            }
            if (getTotalTime() > o.getTotalTime()) {
                return 1;
            } else if (getTotalTime() == o.getTotalTime()){
                return 0;
            } else {
                return -1;
            }
        } else {
            if (o.getFinishTime() != null) {
                return 1;
            } else {
                // A missing distance to finish counts as the largest value, so boats without one
                // sort after boats that have one.
                double d1 = getDistToFinish();
                if (Double.isNaN(d1)) {
                    d1 = Double.MAX_VALUE;
                }
                double d2 = o.getDistToFinish();
                if (Double.isNaN(d2)) {
                    d2 = Double.MAX_VALUE;
                }
                // When neither boat has a distance, the earlier start time ranks first if both
                // boats have one; otherwise they compare equal.
                if (d1 == Double.MAX_VALUE && d2 == Double.MAX_VALUE) {
                    if (getStartTime() != null && o.getStartTime() != null) {
                        return getStartTime().compareTo(o.getStartTime());
                    }
                }
                if(d1!=d2)
                    return Double.compare(d1,d2);
                else
                    return 0;
            }
        }
        
    }
    
    public int compareTo(IResultItem iri) {
        if (iri instanceof ResultItemBoatCompetitor) {
            return compareTo((ResultItemBoatCompetitor) iri);
        }
        // Items of any other type compare as equal.
        return 0;
    }

    public IResultList getResultList() {
        return resList;
    }
    
    
    public long getTotalTime() {
        // Without a start time the finish time alone orders the boats.
        return _finishTime.getTime()-(_startTime != null ? _startTime.getTime() : 0);
    }

    public double getDistBehindHandicap() {
        return _distBehindHandicap;
    }
    
    public double getCourseTimeHandicap() {
        return _courseTimeHandicap;
    }
    
    public void setDistBehindHandicap(double distBehindHandicap) {
        _distBehindHandicap = distBehindHandicap;
    }
    
    public void setCourseTimeHandicap(double courseTimeHandicap) {
        _courseTimeHandicap = courseTimeHandicap;
    }

    /**
     * Rebuilds the verified marks with the new route and the last known passings.
     */
    public void routeChanged(List<ControlPoint> route) {
        verifyMarksPassed(route,latestMarksPassed);
    }

    public void setMarksPassed(List<Pair<ControlPoint,Date>> marksPassed) {
	// Rebuilds the verified marks with the new passings and the last known route.
	verifyMarksPassed(latestRoute,marksPassed);
    }

    public long getCurrentTime() {
        // Elapsed time since the start at the last calculated time. It is 0 when there are no
        // verified marks, no start time, or the time is before the start.
        Vector<MarkPassedData> verMarksPassed = verifiedMarksPassed;
        if (verMarksPassed == null) return 0;
        if (getStartTime() == null) return 0;
        long startTime = getStartTime().getTime();
        if (latestTime < startTime) return 0;
        return latestTime - startTime;
    }

    /**
     * Type of calculation being done on results
     */
    public int getCalcMode() { 
        return calcMode ; 
    } 

    public ResultItemBoatCompetitor(Competitor competitor,IResultList resultList, ClientEventRaceData erData, int calcMode) {
        this.competitor = competitor;
        this.resList = resultList;
	// The projection used for all distance-to-mark calculations comes from the event race data.
	this.defaultProj = erData.mapProj;
        this.eventRaceData = erData;
        this.calcMode = CALCMODE_PASSINGSTART;
    }
    
    public void SetStartTimeType(StartTimeType startTimeType) {
        _startTimeType = startTimeType;
    }
}
