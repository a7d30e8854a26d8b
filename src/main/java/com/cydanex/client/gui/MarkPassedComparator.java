/*
 * Orders CompetitorMarkPassInfo rows by one of ten column keys, in a direction chosen through
 * changeAndToggle. compare switches on the current key, compares the matching field of both rows
 * with a three-way test, and multiplies the result by the direction, so +1 keeps natural order and
 * -1 reverses it. Selecting the same key again flips the direction, while a new key resets it to
 * ascending. Key and direction are fields read on every call, so changing them during a sort
 * leaves the comparisons inconsistent.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.CompetitorMarkPassInfo;

import java.util.Comparator;

public class MarkPassedComparator implements Comparator<CompetitorMarkPassInfo>
{
  public static final int BY_POSITION = 0;
  public static final int BY_NAME = 1;
  public static final int BY_INITIALS = 2;
  public static final int BY_TIME = 3;
  public static final int BY_LEGPOS = 4;
  public static final int BY_LEGTIME = 5;
  public static final int BY_SOG = 6;
  public static final int BY_VMG = 7;
  public static final int BY_TOPSPEED = 8;
  public static final int BY_DISTANCE = 9;
 
  public static final int SORT_ASCENDING = 1;
  public static final int SORT_DESCENDING = -1;
  
  /**
   * Starts at 0, which turns every keyed result of compare into 0 until changeAndToggle sets a
   * direction; a first call with BY_POSITION finds the same key, sees a direction other than
   * ascending and sets ascending.
   */
  private int sortDirection = 0;
  /**
   * Unknown key values fall into the default branch and order by overall position.
   */
  private int sortKey = BY_POSITION;
   
  public int compare(CompetitorMarkPassInfo compMark1, CompetitorMarkPassInfo compMark2)
  {
    switch( sortKey )
    {
      case BY_NAME:  // Order by name
      {
        // Example: names "Anna" and "Bob" give a negative compareTo, which stays negative under +1
        // and turns positive under -1, so Bob sorts first when descending.
        return   ( compMark1.getCompetitor().getName().compareTo( compMark2.getCompetitor().getName() ) ) * sortDirection;
      }      
      case BY_INITIALS:  // Order by initials
      {
        return ( compMark1.getCompetitor().getInitials().compareTo( compMark2.getCompetitor().getInitials() ) ) * sortDirection;
      }
      case BY_TIME:  // Order by race time
      {
        return compareLong( compMark1.getTimeFromStart(), compMark2.getTimeFromStart() ) * sortDirection;
      }
      case BY_LEGPOS:  // Order by Leg position
      {
        if (compMark1.getLegPos() < compMark2.getLegPos())
        {
          return -1 * sortDirection;
        }
        else if (compMark1.getLegPos() > compMark2.getLegPos())
        {
          return 1 * sortDirection;
        }
        else
        {
          return 0;
        }      
      }
      case BY_LEGTIME:  // Order by leg time
      {
        return compareLong( compMark1.getLegTime(), compMark2.getLegTime() ) * sortDirection;
      }
      case BY_SOG:
      {
        // Leg time in ms over 1000.0 gives seconds with their fraction; an unknown leg time of 0
        // gives infinity or NaN.
        double avgSpd1 = compMark1.getTravelledDistance() / ( compMark1.getLegTime()  /1000.0);
        double avgSpd2 = compMark2.getTravelledDistance() / ( compMark2.getLegTime() / 1000.0);
        // compareDouble orders NaN after every other value.
        return compareDouble( avgSpd1, avgSpd2 ) * sortDirection;
      }
      case BY_VMG:
      {
        double vmg1 = compMark1.getVMG();
        double vmg2 = compMark2.getVMG();
        return compareDouble( vmg1, vmg2 ) * sortDirection;
      }
      case BY_TOPSPEED:
      {
        double topspd1 = compMark1.getMaxSpeed();
        double topspd2 = compMark2.getMaxSpeed();
        return compareDouble( topspd1, topspd2 ) * sortDirection;
      }
      case BY_DISTANCE:
      {
        double dst1 = compMark1.getTravelledDistance();
        double dst2 = compMark2.getTravelledDistance();
        return compareDouble( dst1, dst2 ) * sortDirection;
      }
      case BY_POSITION:
      default:
      {
        if (compMark1.getPos() < compMark2.getPos())
        {
          return -1 * sortDirection;
        }
        else if (compMark1.getPos() > compMark2.getPos())
        {
          return 1 * sortDirection;
        }
        else
        {
          return 0;
        }
      }
    }
  }
  

  /**
   * A three-way test rather than a subtraction, so large differences between long times cannot
   * overflow the int result.
   */
  private static int compareLong( long l1, long l2 )
  {
    if ( l1 < l2 )
    {
      return -1;
    }
    else if ( l1 > l2 )
    {
      return 1;
    }
    else
    {
      return 0;
    }    
  }

  private static int compareDouble( double d1, double d2 )
  {
    if ( d1 < d2 )
    {
      return -1;
    }
    else if ( d1 > d2 )
    {
      return 1;
    }
    else
    {
      // Reached for equal values and whenever either side is NaN; Double.compare returns 0 for
      // equal values, orders -0.0 below 0.0 and ranks NaN above every number, which keeps the
      // ordering consistent.
      return Double.compare( d1, d2 );
    }    
  }
  
  /**
   * If the same key is selected again the sort order is toggled from high to low
   * If new key, the sort direction will be ascending
   * @param sortKey 
   */
  public void changeAndToggle( int sortKey )
  {
    // Example: while sorted by BY_TIME ascending, calling with BY_TIME gives descending and a
    // further call gives ascending again; calling with BY_NAME then gives BY_NAME ascending.
    if ( this.sortKey == sortKey )
    {
      // Toggle sort direction
      if ( sortDirection == SORT_ASCENDING )
      {
        sortDirection = SORT_DESCENDING;
      }
      else
      {
        sortDirection = SORT_ASCENDING;
      }
    }
    else
    {
      // Switched 
      sortDirection = SORT_ASCENDING;
      this.sortKey = sortKey;
    }
  }
  
}
