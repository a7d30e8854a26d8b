package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.gui.ITimeUpdateListener;
import com.cydanex.client.map.MarkerList;
import com.cydanex.dataflow.data.PositionCompressed;

import java.util.HashMap;
import java.util.UUID;

/**
 * JavaTrack client competitor map
 */
public class CompetitorMap extends HashMap<UUID, Competitor>  implements ITimeUpdateListener, IGPSDataHandler {
    private static final Logger logger = Logger.getLogger(CompetitorMap.class);

    /** Ranges for marker gray out and timeout if time is not matching */
    private long compMarkerGrayout;
    private long compMarkerTimeout;

    public CompetitorMap() {
        super();
    }

    public void readParams (    ClientParameters params, long timezoneoffset,
                                HashMap<UUID, EventClass> eventClassMap, MarkerList markerList, PicImageMap picImageMap) {

        logger.debug("CompetitorMap reading");

        int compIDfollow = -1; // Which competitor to follow
        if (params.isParameter("compIDFollow")) {
            compIDfollow = params.getParameterInt("compIDFollow");
        }

        // A value of 1000 marks scan mode, which probes comp1 to comp1000. A compIDlist with
        // exactly 1000 entries would be mistaken for scan mode and ignore the list.
        int maxcompno = 1000;
        int[] IDlist = null;
        // Competitors in the situation and their IDs
        if(params.isParameter("compIDlist")){
            String list = params.getParameter("compIDlist");
            String lv [] = list.split(",");
            IDlist = new int[lv.length];

            for(int j=0;j<lv.length;j++){
                // Non-numeric or blank entries, such as from a trailing comma, throw
                // NumberFormatException.
                IDlist[j] = Integer.parseInt(lv[j]);
            }
            maxcompno = lv.length;
        }

        for (int j = 0; j < maxcompno; j++) {
            int i;
            // Handle that we may be asked to look for a group with specific IDs
            if (maxcompno == 1000) {
                i = j+1;
            } else {
                i = IDlist[j];
            }
            if (params.isParameter("comp"+i+"uuid")) {
                Competitor comp = new Competitor();
                comp.readParams( params, "comp" + i, eventClassMap, markerList, picImageMap);
                // Duplicate UUIDs overwrite each other, so the last competitor read wins.
                put(comp.getUUID(), comp);
            }
        }

        // Determine when to gray out competitor mark and show no info after timeout
        compMarkerGrayout = 1000 * ((params.isParameter("CompMarkerTimeout")) ?
                                                               params.getParameterLong("CompMarkerTimeout") : 60);
        compMarkerTimeout = 5 * compMarkerGrayout;


    }

        /**
         * Recolours each competitor by how far its nearest sample is from the shown time. Under
         * the grey-out value it is drawn in colour, from the timeout value up it is hidden unless
         * popup-selected, and in between it is grey.
         */
        public  void timeChanged(int timemode, long timevalms) {
           for (Competitor c : this.values()) {
               long comptimeval = c.getClockTimeFromTimeVal(timemode, timevalms);
               GPSPos curPos = c.getCurrentGPS(comptimeval);
               // Make a null check (probably not needed but better do it...)
               if (curPos != null) {
               // check for timeout I.e. "no point in walking around..."
                    long timediff = curPos.sampletime.getTime() - comptimeval;
                    if (Math.abs(timediff) < compMarkerGrayout) {
                        c.setDrawState(Competitor.DrawState.InColor);
                    } else if ((Math.abs(timediff) >= compMarkerTimeout) && !c.isSelectedforpopup()) {
                        c.setDrawState(Competitor.DrawState.NoDrawing);
                    } else {
                        c.setDrawState(Competitor.DrawState.InGray);
                    }
               }
           }

    }

    public void newCompetitorPos(UUID competitor_id, long time, PositionCompressed pos, double offset) {
        Competitor comp = this.get(competitor_id);
        if (comp != null) {
            // Throws NullPointerException if this competitor has no GPS data set yet.
            comp.gpsDataSet.newCompetitorPos(competitor_id, time, pos, offset);
            // Since this is hopefully handled smartly in gpsDataSet we do not
            // need to keep track of any minimum and maximum stuff here...
            // fixme: handshake with time control somehow needed
        } else {
          logger.warn("Could not look up competitor " + competitor_id);
        }
    }

}
