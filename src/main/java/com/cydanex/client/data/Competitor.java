/*
 * Represents a race competitor as a selectable map object, holding its identity, aliases, team,
 * start timing, handicap values, display settings and GPS data set. readParams fills fields from
 * keys prefixed by a parameter-set string. Start time, marker and tail length fall back to global
 * keys, and the competitor adds itself to its event class. While useAlias is true, any set alias
 * replaces the name, initials or team. getClockTimeFromTimeVal converts a timer mode and value
 * into the clock time that the GPS lookups and popup positions use.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.gui.MTTimer;
import com.cydanex.client.map.IMarker;
import com.cydanex.client.map.MarkerList;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.UUID;

import javax.swing.ImageIcon;

public class Competitor extends AbstractSelectable
{

  private final static Logger logger = Logger.getLogger(Competitor.class);

  protected UUID uuid;
  protected String firstname;
  protected String lastname;
  protected String initials;
  protected String description;

  /**
   * An alias produces a new Team on each call, with only the short name and name set, so changes
   * to it are not kept. Without an alias this returns the stored team, which stays null until
   * setTeam is called.
   */
  public Team getTeam()
  {
    if ((teamAlias != null) && (useAlias)) {
      Team tempTeam = new Team();
      tempTeam.nameShort = teamAlias;
      tempTeam.setName(teamAlias);
      return tempTeam;
    }
    return team;
  }

  public void setTeam(Team team)
  {
    this.team = team;
  }

  public String getShortAlias()
  {
    return shortAlias;
  }

  public void setShortAlias(String shortAlias)
  {
    this.shortAlias = shortAlias;
  }

  public String getNameAlias()
  {
    return nameAlias;
  }

  public void setNameAlias(String nameAlias)
  {
    this.nameAlias = nameAlias;
  }

  public String getTeamAlias()
  {
    return teamAlias;
  }

  public void setTeamAlias(String teamAlias)
  {
    this.teamAlias = teamAlias;
  }

  private Team team = null;

  private long startTime = 0;
  private long startTimeOffset = 0;

  private ImageIcon compImage = null;
  protected ImageIcon compIcon = null;

  protected IMarker compMarker = null;
  protected IMarker compMarkerSmall = null;

  /**
   * The tail is 60 s in milliseconds; readParams may replace it with defaulttaillength seconds ×
   * 1000.
   */
  private long tailLength = 60L * 1000L;
  private Color color;
  protected boolean showInitials = true;

  protected boolean showCompIcon = false;

  private int standingPos = 0;

  public final static int TAIL_SHORT = 1;

  public final static int TAIL_ALL = 2;

  private int tailMode = TAIL_SHORT;

  private String nationality = "";

  private String classUUID;

  /**
   * The defaults are 1 and 0, replaced by the "handicap" and "handicapDistance" parameters.
   */
  private float handicapToT = 1;
  private float handicapToD = 0;
  private long finishTime = 0;

  private String shortAlias = null;
  private String nameAlias = null;
  private String teamAlias = null;
  /**
   * Aliases apply as soon as they are set unless this is turned off.
   */
  private boolean useAlias = true;

  protected GPSDataSet gpsDataSet = null;

  public float getHandicapToT()
  {
    return handicapToT;
  }

  public float getHandicapToD()
  {
    return handicapToD;
  }

  public UUID getUUID()
  {
    return uuid;
  }

  public void setName(String firstname, String lastname)
  {
    this.firstname = firstname;
    this.lastname = lastname;
  }

  /**
   * An alias comes first. With no first name, the last name is returned alone, which is what
   * readParams produces. Otherwise the result is "first last": "Ann" and "Lee" give "Ann Lee".
   */
  public String getName()
  {
    if ((nameAlias != null) && (useAlias))
      return nameAlias;
    else if (firstname == null)
      return lastname;
    else
      return firstname + " " + lastname;
  }

  public String getFirstName()
  {
    return firstname;
  }

  public String getLastName()
  {
    return lastname;
  }

  public void setInitials(String initials)
  {
    this.initials = initials;
  }

  public String getInitials()
  {
    if ((shortAlias != null) && (useAlias))
      return shortAlias;
    else
      return initials;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public String getDescription()
  {
    return description;
  }

  public long getStartTime()
  {
    return startTime;
  }

  public void setStartTime(long startTime)
  {
    this.startTime = startTime;
  }

  /**
   * MTTimer.TIMER_LIVE is the clock time itself, TIMER_REPLAY_CLOCKTIME adds the start offset,
   * TIMER_REPLAY_RACETIME adds the start time and offset. Any other mode gives 0. Example:
   * TIMER_REPLAY_RACETIME, 5 000 + start 1 000 000 + offset 200 = 1 005 200.
   */
  public long getClockTimeFromTimeVal(int timemode, long timevalms)
  {

    // Any timer mode not listed below leaves this at 0.
    long clockTime = 0;

    switch (timemode) {
      case MTTimer.TIMER_LIVE:
        // no adjustments
        clockTime = timevalms;
        break;
      case MTTimer.TIMER_REPLAY_RACETIME:
        // must account for start time and offset
        clockTime = timevalms + getStartTime() + getStartTimeOffset();
        break;
      case MTTimer.TIMER_REPLAY_CLOCKTIME:
        // must account for offset
        clockTime = timevalms + getStartTimeOffset();
        break;
    }

    return clockTime;

  }

  public void setStartTimeOffset(long startTimeOffset)
  {
    this.startTimeOffset = startTimeOffset;

  }

  public long getStartTimeOffset()
  {
    return startTimeOffset;
  }

  public int getStandingPos()
  {
    return standingPos;
  }

  public void setStandingPos(int standingPos)
  {
    this.standingPos = standingPos;
  }

  public void setTailLength(long length)
  {
    tailLength = length;
  }

  public long getTailLength()
  {
    return tailLength;
  }

  public void setShowInitials(boolean showInitials)
  {
    this.showInitials = showInitials;
  }

  public boolean getShowInitials()
  {
    return showInitials;
  }

  public void setCompIcon(ImageIcon compIcon)
  {
    this.compIcon = compIcon;
  }

  public ImageIcon getCompIcon()
  {
    return compIcon;
  }

  public void setCompMarker(IMarker marker)
  {
    this.compMarker = marker;
  }

  public IMarker getCompMarker()
  {
    return compMarker;
  }

  public GPSDataSet getGPSDataSet()
  {
    return gpsDataSet;
  }

  public void setGPSDataSet(GPSDataSet gpsDataSet)
  {
    this.gpsDataSet = gpsDataSet;
  }

  /**
   * This needs setGPSDataSet to have been called first, or it throws NullPointerException.
   */
  public GPSPos getCurrentGPS()
  {
    return gpsDataSet.getCurrentPos();
  }

  /**
   * Popups use the live current position, not the stored selectedPosition.
   */
  @Override
  public GPSPos getSelectedPositionForPopup()
  {
    return getCurrentGPS();
  }


  public GPSPos getCurrentGPS(long clockTime)
  {
    return gpsDataSet.getCurrentPos(clockTime);
  }

  public GPSPos getGPS(long clockTime)
  {
    return gpsDataSet.getPos(clockTime);
  }

  /**
   * Every competitor key is paramSet followed by the key name: paramSet "c1." reads "c1.uuid" and
   * "c1.name". The keys defaulttaillength, RaceStartTime, RaceTrackingStartTime, eventStartTime
   * and CompMarkerUUID are read without the prefix.
   */
  public void readParams(ClientParameters params, String paramSet, HashMap<UUID, EventClass> classMap,
          MarkerList markerMap, PicImageMap picMap)
  {

    String key;

    logger.debug("Competitor reading: " + paramSet);

    key = "uuid";
    uuid = params.getParameterUUID(paramSet + key);

    key = "name";
    // The whole name goes to lastname with firstname null, so getName returns it unchanged.
    this.setName(null, params.getParameter(paramSet + key));
    key = "initials";
    initials = params.getParameter(paramSet + key);

    // When present, nameshort replaces the value read from initials.
    key = "nameshort";
    if (params.isParameter(paramSet + key)) {
      initials = params.getParameter(paramSet + key);
      logger.warn("readParams: Use of parameter nameshort is deprecated. Use initials instead");
    }

    key = "description";
    if (params.isParameter(paramSet + key)) {
      setDescription(params.getParameter(paramSet + key));
    }

    // This global value is in seconds: 90 becomes 90000 ms.
    key = "defaulttaillength";
    if (params.isParameter(key)) {
      tailLength = params.getParameterInt(key) * 1000;
    }

    // The start time is looked up in order: the competitor's own StartTime, then RaceStartTime if
    // it is longer than two characters, then RaceTrackingStartTime, then eventStartTime. If none
    // is present, it stays 0.
    key = "StartTime";
    if (params.isParameter(paramSet + key)) {
      setStartTime(params.getParameterDateLong(paramSet + key));
    } else {
      key = "RaceStartTime";
      if (params.isParameter(key) && (params.getParameter(key).length() > 2)) {
        setStartTime(params.getParameterDateLong(key));
      } else {
        key = "RaceTrackingStartTime";
        if (params.isParameter(key)) {
          setStartTime(params.getParameterDateLong(key));
        } else {
          key = "eventStartTime";
          if (params.isParameter(key)) {
            setStartTime(params.getParameterDateLong(key));
          }
        }
      }
    }

    UUID classuuid;
    EventClass eventClass;
    key = "ClassUUID";
    // The competitor joins its class only if the UUID is in classMap, but classUUID is recorded
    // either way.
    if (params.isParameter(paramSet + key)) {
      classuuid = params.getParameterUUID(paramSet + key);
      if ((eventClass = classMap.get(classuuid)) != null) {
        eventClass.addCompetitor(this);
      }
      classUUID = classuuid.toString();
    }

    // Competitor's own marker, otherwise the default CompMarkerUUID
    key = "MarkerUUID";
    UUID markeruuid = null;
    if (params.isParameter(paramSet + key)) {
      markeruuid = params.getParameterUUID(paramSet + key);
    } else {
      key = "CompMarkerUUID";
      if (params.isParameter(key)) {
        markeruuid = params.getParameterUUID(key);
      }
    }

    if (markeruuid != null) {
      // Each competitor gets its own color clone of the shared marker, so setColor does not
      // recolor the others. A UUID missing from markerMap leaves no marker.
      compMarker = markerMap.getClonedMarker(markeruuid);
      if (compMarker != null) {
        logger.debug("Comp using marker:" + compMarker.getUUID());
      }
    }

    key = "color";
    if (params.isParameter(paramSet + key)) {
      this.setColor(params.getParameterColor(paramSet + key));
    }

    key = "nationality";
    if (params.isParameter(paramSet + key)) {
      this.nationality = params.getParameter(paramSet + key);
    }

    // A value of 0 hides the competitor from drawing; any other value shows it.
    key = "selected";
    if (params.isParameter(paramSet + key)) {
      int selected = params.getParameterInt(paramSet + key);

      if (selected == 0) {
        this.setSelectedForDrawing(false);
      } else {
        this.setSelectedForDrawing(true);
      }
    }

    key = "handicap";
    if (params.isParameter(paramSet + key)) {
      this.handicapToT = params.getParameterFloat(paramSet + key);
    }

    key = "handicapDistance";
    if (params.isParameter(paramSet + key)) {
      this.handicapToD = params.getParameterFloat(paramSet + key);
    }

  }

  @Override
  public int compareTo(ISelectable otherObject)
  {
    // The base popup order decides first. Ties go to standing position as other minus this: this
    // at 3 and other at 1 give -2, so lower position numbers sort later.
    int baseCompare = super.compareTo(otherObject);

    if (baseCompare == 0) {
      if (otherObject instanceof Competitor) {
        baseCompare = ((Competitor)otherObject).getStandingPos() - this.getStandingPos();
      } else {
        baseCompare = 0;
      }
    }

    return baseCompare;

  }

  public Color getColor()
  {

    // Any state other than InColor yields the same translucent gray (alpha 150).
    if (getDrawState() == ISelectable.DrawState.InColor) {
      return color;
    } else if (getDrawState() == ISelectable.DrawState.InGray) {
      return new Color(100, 100, 100, 150);
    } else {
      return new Color(100, 100, 100, 150);
    }
  }

  public Color getOriginalColor()
  {
    return this.color;
  }

  public void setColor(Color color)
  {
    this.color = color;

    if (this.getCompMarker() != null) {
      IMarker marker = this.getCompMarker();
      // The marker is recolored only when its color is a different object reference.
      if (marker.getColor() != color) {
        marker.setColor(color);
      }
      this.setCompMarker(marker);
    }

  }

  public String getNationality()
  {
    return nationality;
  }

  public void setNationality(String nationality)
  {
    this.nationality = nationality;
  }

  /**
   * returns an ImageIcon representing the picture of the competitor.
   * Returns null when there is no such picture.
   */

  public ImageIcon getCompImage()
  {
    return compImage;
  }

  public void setCompImage(ImageIcon compImage)
  {
    this.compImage = compImage;
  }

  public String getClassUUID()
  {
    return classUUID;
  }

  public void setClassUUID(String classUUID)
  {
    this.classUUID = classUUID;
  }

  /**
   * Each call switches between the short tail and the full tail.
   */
  public void changeTailMode()
  {
    if (tailMode == TAIL_ALL) {
      tailMode = TAIL_SHORT;
    } else {
      tailMode = TAIL_ALL;
    }
  }

  public int getTailMode()
  {
    return tailMode;
  }

  @Override
  public String toString()
  {
    return getName();
  }

  public long getFinishTime()
  {
    return finishTime;
  }

  public void setFinishTime(long finishTime)
  {
    this.finishTime = finishTime;
  }

  public void setUseAlias(boolean useAlias)
  {
    this.useAlias = useAlias;
  }

  /**
   * Returns a one-element array at the clock time derived from the timer mode. The group list
   * skips a null element.
   */
  public GPSPos[] getPositionsForPopup(int timeMode, long timeVal)
  {

    GPSPos[] positions = new GPSPos[1];
    long clockTime = getClockTimeFromTimeVal(timeMode, timeVal);
    positions[0] = getCurrentGPS(clockTime);
    return positions;
  }

  public ImageIcon getIcon()
  {
    return getCompIcon();
  }

  @Override
  public ImageIcon getPicture()
  {
    return getCompImage();
  }

  /**
   * This version ignores the timer and uses the current position.
   */
  public GPSPos[] getPositionsForPopup()
  {

    GPSPos[] positions = new GPSPos[1];
    positions[0] = getCurrentGPS();
    return positions;
  }

}
