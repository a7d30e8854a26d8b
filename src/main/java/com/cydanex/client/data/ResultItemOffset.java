package com.cydanex.client.data;

import com.cydanex.client.gui.TableRowComparator;

public class ResultItemOffset implements IResultItem {
    private IResultList _resultList = null;
    private int _standingNo = -1;
    private Competitor _competitor;
    private boolean _increasing = true;
    
    public ResultItemOffset(Competitor competitor,IResultList resList,boolean increasing) {
        _competitor = competitor;
        _resultList = resList;
        _increasing = increasing;
    }
    
    public int getStandingNo() {
        return _standingNo;
    }

    public void setStandingNo(int no) {
        _standingNo = no;
    }  
    
    private boolean _showStandingNo;
    public boolean getShowStandingNo() {
        return _showStandingNo;
    }
    public void setShowStandingNo(boolean show) {
        _showStandingNo = show;
    } 
    
    public Competitor getCompetitor() {
        return _competitor;
    }

    /**
     * Order is: boats with a real GPS id before those with id -1, which sort by name; boats
     * without a current fix last; a finished boat counts as further along than an unfinished one;
     * then finished boats by elapsed time; otherwise by offset in the chosen direction.
     */
    public int compareTo(ResultItemOffset rio) {

       long o1Time = 0;
       long o2Time = 0;
        
       if (_competitor.getCurrentGPS() != null && rio.getCompetitor().getCurrentGPS() != null) {
           if (_competitor.getCurrentGPS().gpsID == -1 && rio.getCompetitor().getCurrentGPS().gpsID != -1) {
               return 1;
           } else if (_competitor.getCurrentGPS().gpsID != -1 && rio.getCompetitor().getCurrentGPS().gpsID == -1) {
               return -1;
           } else if (_competitor.getCurrentGPS().gpsID == -1 && rio.getCompetitor().getCurrentGPS().gpsID == -1) {
               return _competitor.getName().compareTo(rio.getCompetitor().getName());
           }          
       }

       if (_competitor.getCurrentGPS() == null && rio.getCompetitor().getCurrentGPS() == null) {
           return 0;
       } else if (_competitor.getCurrentGPS() == null) {
           return 1;
       } else if (rio._competitor.getCurrentGPS() == null) {
           return -1;
       }
       // A finish time counts only if it is non-zero and before the latest GPS sample, so a boat
       // is not shown as finished ahead of its own track.
       if (_competitor.getFinishTime() != 0 && _competitor.getCurrentGPS() != null && _competitor.getFinishTime() < _competitor.getCurrentGPS().sampletime.getTime()) {
           o1Time = _competitor.getFinishTime()-_competitor.getStartTime();
       }
        if (rio.getCompetitor().getFinishTime() != 0 && rio.getCompetitor().getCurrentGPS() != null && rio.getCompetitor().getFinishTime() < rio.getCompetitor().getCurrentGPS().sampletime.getTime()) {
            o2Time = rio.getCompetitor().getFinishTime()-rio.getCompetitor().getStartTime();
        } 
        // Elapsed times are used only when both boats have finished; a finished boat is past the
        // finish, so further along than an unfinished one; otherwise offset decides.
        if (o2Time != 0 && o1Time != 0) {
            return TableRowComparator.compareLongs(o1Time, o2Time, true);
        } else if (o2Time != 0 || o1Time != 0) {
            return (o1Time != 0) == _increasing ? 1 : -1;
        }
        
        if (_competitor.getCurrentGPS().offset > rio.getCompetitor().getCurrentGPS().offset) {
            return _increasing ? 1 : -1;
        } else if (_competitor.getCurrentGPS().offset < rio.getCompetitor().getCurrentGPS().offset) {
            return _increasing ? -1 : 1;
        } else {
            return 0;
        }
    }
    
    public int compareTo(IResultItem iother) {
        if (iother instanceof ResultItemOffset) {
            return compareTo((ResultItemOffset)iother);
        } else {
            // Items of other types compare as equal.
            return 0;
        }
    }

    public IResultList getResultList() {
        return _resultList;
    }
}
