package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.gui.MTTimer;
import com.cydanex.client.map.IMarker;
import com.cydanex.client.map.MarkerList;

import java.awt.Color;
import java.util.HashMap;
import java.util.UUID;

import javax.swing.ImageIcon;

/**
 * Javaclient - Competitor class
 */
public class Competitor implements Comparable<Competitor> {
    private static final Logger logger = Logger.getLogger(Competitor.class);
    protected UUID uuid;

    /** The firstname is optional and can be null. */
    protected String firstname;
    protected String lastname;
    protected String initials;
    protected String description;

    /**
     * @return the drawState
     */
    public DrawState getDrawState() {
        return drawState;
    }

    /**
     * @param drawState the drawState to set
     */
    public void setDrawState(DrawState drawState) {
        this.drawState = drawState;
    }

    /**
     * @return the inSelection
     */
    public boolean isInSelection() {
        return inSelection;
    }

    /**
     * @param inSelection the inSelection to set
     */
    public void setInSelection(boolean inSelection) {
        this.inSelection = inSelection;
    }

    /**
     * @return the team
     */
    public Team getTeam() {
        return team;
    }

    /**
     * @param team the team to set
     */
    public void setTeam(Team team) {
        this.team = team;
    }

    public enum DrawState {
        InColor,
        InGray,
        NoDrawing
    }

    private Team team = null;

    private long startTime = 0; // Race starttime given in milliseconds since 1970,1,1
    /** Starttime offset is per default zero, but can be controlled by the user */
    private long startTimeOffset = 0;

    /** A typically small image representing the competitor */
    private ImageIcon compImage = null;

    /** The icon of the competitor */
    protected ImageIcon compIcon = null;

    /**
     * Flag indicating whether or not the competitors is in the selection for Swing tables
     * <p>This is used since Swing can't access which competitors are in the selection any other way</p> */
    private boolean inSelection = false;

     /** The competitor mark and & small version*/
    protected IMarker compMarker = null;
    protected IMarker compMarkerSmall = null;

    /** Tail length for present competitor */
    private long tailLength = 60000;

     /** Competitor color */
    private Color color;
    
    /** Defines if competitor should be drawn or not */
    protected boolean selectedfordrawing = true;

    /** Defines if competitor should get extra information popup or not. */
    private boolean selectedforpopup = false;

    /** Determine in which way the competitor should be drawn at the current time */
    private DrawState drawState = DrawState.InColor;

    /** Report if competitor initials should be drawn or not */
    protected boolean showInitials = true;

    protected boolean showCompIcon = false;

    /** The standing of the competitor */
    private int standingPos = 0;

    /** Tale constants - to avoid typos :-) */
    public final static int TAIL_SHORT = 1;
    public final static int TAIL_ALL = 2;

    /** Tail mode - short or all */
    private int tailMode = TAIL_SHORT;

    /** Popup on map timeout thread */
    private Object timeoutthread;

      /** Nationality string */
    private String nationality = "";

    /** The UUID of the class that the competitor belongs to */
    private String classUUID;

    /** Handicap factor for the competitor - applied to elapsed time, 1 means no handicap */
    private float handicapToT = 1;
    private float handicapToD = 0;

    /** Finish time */
    private long finishTime = 0;

     /** A list of GPS records */
    protected GPSDataSet gpsDataSet = null;

    /** The competitor group list it belongs to */
    private CompetitorGroupList inCompetitorGroupList = null;

    public Competitor() {

    }

    public Object getTimeoutthread() {
        return timeoutthread;
    }

    public void setTimeoutthread(Object timeoutthread) {
        this.timeoutthread = timeoutthread;
    }

    public float getHandicapToT() {
        return handicapToT;
    }

    public float getHandicapToD() {
        return handicapToD;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setName(String newfirstname, String newlastname) {
        firstname = newfirstname;
        lastname = newlastname;
    }

    /**
     * Returns only the last name when firstname is null; a null lastname with a first name set
     * yields "First null".
     */
    public String getName() {
        return firstname == null ? lastname : firstname + " " + lastname;
    }

    public String getFirstName() {
        return firstname;
    }

    public String getLastName() {
        return lastname;
    }

    public void setInitials (String initials) {
        this.initials = initials;
    }

    public String getInitials() {
        return initials;
    }

    public void setDescription (String d) {
        description = d;
    }

    public String getDescription() {
        return description;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long stms) {
        startTime = stms;
    }

     /**
      * Converts a time value in the given mode to clock time in milliseconds. Mode 1 is returned
      * as is, mode 2 adds only the offset, and mode 3 adds both the start time and the offset.
      * Example: start 1000000, offset 5000 and mode 3 value 60000 gives 1065000.
      */
     public long getClockTimeFromTimeVal(int timemode, long timevalms) {
        if (timemode == MTTimer.TIMER_LIVE) {
            return timevalms;
        } else if (timemode == MTTimer.TIMER_REPLAY_RACETIME) {
            return getStartTime() + timevalms + getStartTimeOffset();
        } else if (timemode == MTTimer.TIMER_REPLAY_CLOCKTIME) {
            return timevalms + getStartTimeOffset();
        } else {
            // Any mode other than 1, 2 or 3 maps to 0, which callers then read as the epoch.
            return 0; // Should never happen
        }
    }

    public void setStartTimeOffset(long stms) {
        startTimeOffset = stms;
    }

    public long getStartTimeOffset() {
        return startTimeOffset;
    }

    public int getStandingPos() {
        return standingPos;
    }

    public void setStandingPos(int standingPos) {
        this.standingPos = standingPos;
    }

    public void setTailLength(long lms) {
        tailLength = lms;
    }

    public long getTailLength() {
        return tailLength;
    }

    public void setSelectedForDrawing(boolean b) {
        selectedfordrawing  = b;
    }

    public boolean isSelectedForDrawing() {
        return selectedfordrawing;
    }

    public void setShowInitials(boolean b) {
        showInitials = b;
    }

    public boolean getShowInitials() {
        return showInitials;
    }

    public void setCompIcon(ImageIcon ri) {
        compIcon = ri;
    }

    public ImageIcon getCompIcon() {
        return compIcon;
    }

      public void setCompMarker(IMarker m) {
        compMarker = m;
    }

    public IMarker getCompMarker() {
        return compMarker;
    }

    public GPSDataSet getGPSDataSet() {
        return gpsDataSet;
    }

    public void setGPSDataSet(GPSDataSet dataset) {
        gpsDataSet = dataset;
    }

    /**
     * Throws NullPointerException while no GPS data set has been assigned; the same holds for the
     * two lookups below.
     */
    public GPSPos getCurrentGPS() {
        return gpsDataSet.getCurrentPos();
    }

    public GPSPos getCurrentGPS(long currentTimems) {
        return gpsDataSet.getCurrentPos(currentTimems);
    }

    public GPSPos getGPS(long currentTimems) {
        return gpsDataSet.getPos(currentTimems);
    }

    /**
     * Fills this competitor from parameters whose keys start with prefix, for example "comp3".
     * Keys without the prefix act as situation-wide fallbacks shared by all competitors.
     */
    public void readParams(ClientParameters params, String prefix, HashMap<UUID, EventClass> eventClassMap,
                                    MarkerList markerList, PicImageMap picImageMap ) {
        logger.debug("Competitor reading: " + prefix);
        uuid = params.getParameterUUID(prefix + "uuid");
        // Only the last name is read, so getName() returns the "name" parameter unchanged.
        setName(null, params.getParameter(prefix + "name"));
        initials = params.getParameter(prefix + "initials");
        // When both keys are present, "nameshort" overrides "initials".
        if (params.isParameter(prefix +"nameshort")) {
            initials = params.getParameter(prefix + "nameshort");
            logger.warn("readParams: Use of parameter nameshort is deprecated. Use initials instead");
        }

        if (params.isParameter(prefix + "description")) {
            setDescription(params.getParameter(prefix + "description"));
        }

        // The parameter is in seconds and the tail length in milliseconds, so 90 becomes 90000.
        // The product is int arithmetic and can overflow past about 2147483 seconds.
        if (params.isParameter("defaulttaillength")) {
            tailLength = params.getParameterInt("defaulttaillength") * 1000;
        }

         // Read the start time

        // First see if we have a competitor-specific start time, then situation wide as backup
        if (params.isParameter(prefix + "StartTime")) {
            setStartTime(params.getParameterDateLong(prefix+"StartTime"));

        } else if (params.isParameter("RaceStartTime") && // validaty check since this exists and is "far way out"
                                            (params.getParameter("RaceStartTime").length() > 2)) {
             // Start time
            // TODO: check version, but for now use this test
            setStartTime(params.getParameterDateLong("RaceStartTime"));
        } else if (params.isParameter("RaceTrackingStartTime")) {
            // Compatibility
            setStartTime(params.getParameterDateLong("RaceTrackingStartTime"));
        } else if (params.isParameter("eventStartTime")) {
            // Another compatibility thing
            setStartTime(params.getParameterDateLong("eventStartTime"));
        }

        // Read class name
        if (params.isParameter(prefix + "ClassUUID")) {
            // The class UUID is stored even when the map has no such class; in that case the
            // competitor is simply not added to any class.
            UUID classuuid = params.getParameterUUID(prefix + "ClassUUID");
            EventClass eventclass = eventClassMap.get(classuuid);
            if (eventclass != null) {
                eventclass.addCompetitor(this);
            }
            this.classUUID = classuuid.toString();
        }

        UUID markerUUID = null;
        if (params.isParameter(prefix + "MarkerUUID")) {
            markerUUID = params.getParameterUUID(prefix + "MarkerUUID");
         } else if (params.isParameter("CompMarkerUUID")) {
            markerUUID = params.getParameterUUID("CompMarkerUUID");
        }

        if (markerUUID != null) {
            // Each competitor gets its own colour clone of the shared marker, so setColor() can
            // recolour it without touching other competitors. The markerList.get() result is
            // dereferenced before the null check below.
            compMarker = markerList.get(markerUUID).colorClone();
            if (compMarker != null) {
                logger.debug("Comp using marker:" + compMarker.getUUID());
            }
        }

        // Runs after the marker is set, so setColor() also recolours that marker.
        if (params.isParameter(prefix +"color")) {
            setColor(params.getParameterColor(prefix +"color"));
        }

        if (params.isParameter(prefix +"nationality"))
             nationality = params.getParameter(prefix + "nationality");

         // Any nonzero value selects the competitor for drawing; only 0 deselects it.
         if (params.isParameter(prefix +"selected")) {
            int s = params.getParameterInt(prefix +"selected");
            if (s == 0) {
                setSelectedForDrawing(false);
            } else {
                setSelectedForDrawing(true);
            }
        }

         // A handicap of 1 leaves elapsed time unchanged, and a distance handicap of 0 leaves
         // distance unchanged.
         if (params.isParameter(prefix + "handicap")) {
            handicapToT = params.getParameterFloat(prefix + "handicap");
        }

         if (params.isParameter(prefix + "handicapDistance")) {
            handicapToD = params.getParameterFloat(prefix + "handicapDistance");
        }
    }

    /** 
     * Compare method based on standing
     * 
     * Note to solve the problem with map selection we always check if we are in a group and select the item that is
     * selectes as this. Otherwise we implicitly change the "Selection".
     */
    @Override
    public int compareTo(Competitor c) {

        // The group's popup competitor always sorts after anything it is compared with, so it
        // lands last in ascending sorts, for example drawn on top. This rule is not symmetric with
        // the comparison from the other side.
        if (inCompetitorGroupList != null && inCompetitorGroupList.getSelectedForPopup() == this) {
            return 1;
        }

        // Popup-selected competitors sort above others; otherwise the higher standing number sorts
        // first.
        if (isSelectedforpopup() && !c.isSelectedforpopup()) {
            return 1;
        } else if (!isSelectedforpopup() && c.isSelectedforpopup()) {
            return -1;
        }
        // Plain subtraction is fine while standing positions stay small non-negative ints.
        return c.getStandingPos() - getStandingPos();
    }

      /** Get the competitor color */
    public Color getColor() {
        // The stored colour is returned only in InColor. Both other states return the same
        // translucent grey, a new instance on every call.
        if (drawState == Competitor.DrawState.InColor) {
            return color;
        } else if (drawState == Competitor.DrawState.InGray) {
            return new Color(100,100,100,150);
        } else { // "no color"
            return new Color(100,100,100,150);
        }
    }

    public void setColor(Color color) {
        this.color = color;
        if (getCompMarker() != null) {
            IMarker cMarker = getCompMarker();
            // Compared by reference, so an equal but distinct Color is still written to the
            // marker.
            if (cMarker.getColor() != color) {
                cMarker.setColor(color);
            }
            setCompMarker(cMarker);
        }
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public ImageIcon getCompImage() {
        return compImage;
    }

    public void setCompImage(ImageIcon compImage) {
        this.compImage = compImage;
    }

    public boolean isSelectedforpopup() {
        return selectedforpopup;
    }

    /**
     * Inside a group the group handles exclusivity and the timeout. Standalone, the flag is simply
     * set and never cleared by timeout.
     */
    public void selectForPopup(int timeout, boolean fromMap) {
       if (inCompetitorGroupList != null)
              inCompetitorGroupList.setSelectedForPopup(this, timeout, fromMap);
       else
           setSelectedforpopup(true);

    }

    public void setSelectedforpopup(boolean selectedforpopup) {
        this.selectedforpopup = selectedforpopup;
    }

    public CompetitorGroupList getInCompetitorGroupList() {
        return inCompetitorGroupList;
    }

    public void setInCompetitorGroupList(CompetitorGroupList inCompetitorGroupList) {
        this.inCompetitorGroupList = inCompetitorGroupList;
    }

    public String getClassUUID() {
        return classUUID;
    }

    public void setClassUUID(String classUUID) {
        this.classUUID = classUUID;
    }

    /**
     * Toggles between TAIL_SHORT and TAIL_ALL; any other value becomes TAIL_ALL.
     */
    public void changeTailMode() {
        if (tailMode == TAIL_ALL) {
            tailMode = TAIL_SHORT;
        } else {
            tailMode = TAIL_ALL;
        }
    }

    public int getTailMode() {
        return tailMode;
    }

    @Override
    public String toString() {
        return getName();
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }
}
