/*
 * Turns mouse input on the map canvas into selection actions. Clicks and hovers both go through
 * findSelectableAt, which projects each drawn object's popup positions into view pixels with the
 * canvas transform and picks the nearest one within 20 pixels. A click sets or clears the canvas's
 * followed competitor and then redraws. A mouse move only stores the event, and a background
 * thread polls that stored event every 100 ms to raise a hover popup. The mouse event thread and
 * the hover thread both iterate the shared selectable list and call setSelectedPositionForPopup on
 * its objects.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.ISelectable;
import com.cydanex.client.data.ISelectableGroupList;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Iterator;

public class MapEventListener implements MouseListener, MouseMotionListener
{
  /**
   * Shared with the caller: addSelectableObjects adds into this same list, and both the click and
   * the hover hit tests iterate it.
   */
  private ISelectableGroupList selectables;
  private MTMapCanvas canvas;
  private HoverThread hoverThread;
  
  public MapEventListener( ISelectableGroupList selectables, MTMapCanvas canvas, long hoverDelay )
  {
    this.selectables = selectables;
    this.canvas = canvas;
    
    // The hover thread loops forever and is never stopped, so each listener instance keeps one
    // running thread; as a daemon it does not keep the JVM alive.
    hoverThread = new HoverThread( null, this );
    hoverThread.setDaemon( true );
    hoverThread.start();
  }
  
  /**
   * Each element must be an ISelectable; any other type fails the cast with ClassCastException,
   * leaving the earlier elements already added.
   */
  public void addSelectableObjects( Collection selectablesCol )
  {
    Iterator it = selectablesCol.iterator();
    while( it.hasNext() )
    {
      ISelectable sel = (ISelectable) it.next();
      selectables.addSelectable( sel );
    }
  }
  
  public void mouseDragged(MouseEvent mouseEvent)
  {
    // nothing
  }

  /**
   * Only the latest event is kept, so moves between two polls overwrite each other and cost one
   * hit test per poll rather than one per move.
   */
  public void mouseMoved(MouseEvent mouseEvent)
  {
    // set pending hover-event
    hoverThread.setPendingEvent( mouseEvent );
  }

  /**
   * Clicking a competitor toggles following it; clicking anything else clears following.
   */
  public void mouseClicked(MouseEvent mouseEvent)
  {
    ISelectable selObj;
    if ( ( selObj = findSelectableAt( mouseEvent ) ) != null )
    {
      if ( selObj instanceof Competitor )
      {
        Competitor comp = (Competitor) selObj;
        // Comparing with equals lets a second click on the followed competitor clear following,
        // while a click on a different competitor switches to it.
        if ( canvas.getCompFollow() != null )
        {
          if ( canvas.getCompFollow().equals( comp ) )
          {
            canvas.setCompFollow( null );
          }
          else
          {
            canvas.setCompFollow( comp );
          }
        }
        else
        {
          canvas.setCompFollow( comp );
        }

        canvas.update();
      }
      else
      {
        // Non-competitor selectables can be hit but cannot be followed, so they clear following
        // just like a click on empty space.
        canvas.setCompFollow( null );
        canvas.update();
      }
    }
    else
    {
      canvas.setCompFollow( null );
      canvas.update();
    }
  }

  public void mousePressed(MouseEvent mouseEvent)
  {
  }

  public void mouseReleased(MouseEvent mouseEvent)
  {
  }

  public void mouseEntered(MouseEvent mouseEvent)
  {
  }

  public void mouseExited(MouseEvent mouseEvent)
  {
  }

  private ISelectable findSelectableAt(MouseEvent mouseEvent)
  {
    // Search all objects for a close minimum distance
    ISelectable obj = null;
    double minDist = Double.MAX_VALUE;

    Point2D.Double pt = new Point2D.Double();
    Point2D.Double compPos;
    ISelectable curObj;
    GPSPos positions[];

    double x = mouseEvent.getX();
    double y = mouseEvent.getY();

    // Without a projection-to-view transform no position can be placed in pixels, so nothing is
    // hit.
    AffineTransform at = canvas.getProjToViewTransform();
    
    if ( at == null )
    {
      return null;
    }    
           
    Iterator it = selectables.iterator();
    
    while( it.hasNext() )
    {
      curObj = (ISelectable) it.next();
      positions = curObj.getPositionsForPopup();
      
      // Objects with no popup positions or in the NoDrawing state are skipped, so hidden items can
      // be neither clicked nor hovered.
      if ( positions != null && curObj.getDrawState() != ISelectable.DrawState.NoDrawing )
      {
        for ( int i=0; i < positions.length; i++ )
        {
          // find position closest to where we clicked
          if ( positions[i] != null )
          {
            // transform writes into pt and returns it, so compPos is the same reused point on
            // every pass.
            compPos = (Point2D.Double) at.transform( positions[i].proj, pt );

            // now check the pixel-distance between these points
            double dx = compPos.x - x;
            double dy = compPos.y - y;
            // The squared distance avoids a square root per position; the one root is taken at the
            // end.
            double dd = dx * dx + dy * dy;
            if ( dd < minDist )
            {
              minDist = dd;
              obj = curObj;
              // This runs on each new minimum, so an object that was closest only for a while
              // keeps the position set here even if another object wins later.
              curObj.setSelectedPositionForPopup(positions[i]); // Let the object know where it was clicked             
            }
          }
        }
      }
    }

    // Only accept the close ones
    if ( obj != null && Math.sqrt( minDist ) < 20 )
    {
      return obj;
    }
    else
    {
      // Reached when nothing drawable was found or the nearest point is 20 px or farther away; for
      // example dx 12 and dy 16 give dd 400, whose root is exactly 20, which is rejected.
      return null;
    }
  }

  /**
   * This thread waits 100 milli seconds and then checks the location
   * of the mouse for hover-hints.
   */
  private final class HoverThread extends Thread
  {
    /**
     * Written by the mouse event thread and read by this thread, hence volatile; once set it stays
     * non-null, so the last mouse position is checked again on every poll even without new
     * movement.
     */
    private volatile MouseEvent pendingEvent = null;
    private MapEventListener owner;

    public HoverThread(MouseEvent pendingEvent, MapEventListener owner)
    {
      this.owner = owner;
    }

    public final void setPendingEvent(MouseEvent e)
    {
      pendingEvent = e;
    }

    @Override
    public final void run()
    {
      do
      {
        try
        {
          // An interrupt only cuts this wait short; the loop carries on.
          sleep( 100 );
        }
        catch (InterruptedException ex)
        {
        }

        ISelectable selObj;
        if ( pendingEvent != null && (selObj = owner.findSelectableAt( pendingEvent )) != null )
        {
          selObj.selectForPopup(500, true);
        }
      } while (true);
    }
  }
}
