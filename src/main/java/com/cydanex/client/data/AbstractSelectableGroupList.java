/*
 * Keeps a list of selectables in which a single object is the popup selection at a time, and that
 * selection is hidden after a delay. The constructor and addSelectable set each member's
 * back-reference, so the members' selectForPopup calls arrive here. setSelectedForPopup stops the
 * object's old hide thread, records the selection, shows its icon through the logo, may recenter
 * the canvas, and starts a new PopupHideThread. That thread sleeps, then clears the selection
 * unless it was interrupted. The selection field is guarded by this list's monitor, which the hide
 * thread also locks.
 */
package com.cydanex.client.data;

import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.map.IMapProj;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AbstractSelectableGroupList extends LinkedList<ISelectable> implements ISelectableGroupList
{
  /**
   * It is volatile so that getSelectedForPopup can read it without the lock.
   */
  private volatile ISelectable selectedForPopup = null;
  private MTMapCanvas mapCanvas = null;
  private ILogo logo;

  public AbstractSelectableGroupList(List<ISelectable> compList, MTMapCanvas mapCanvas, ILogo logo)
  {
    // The list copies compList, and each copied member is then pointed back at this list.
    super(compList);

    this.mapCanvas = mapCanvas;
    this.logo = logo;

    Iterator<ISelectable> it = iterator();
    ISelectable comp;

    while (it.hasNext()) {
      comp = it.next();
      comp.setInSelectableGroupList(this);
    }
  }

  public void addSelectable(ISelectable comp)
  {
    this.add(comp);
    comp.setInSelectableGroupList(this);
  }

  public void setSelectedForPopup(ISelectable comp, int selectTime, boolean forceChangeSelection)
  {

    if (comp == null) {
      return;
    }

    // An object's timeout thread must be a PopupHideThread or null, or this cast fails.
    PopupHideThread thread = (PopupHideThread)comp.getTimeoutthread();

    // When the same object is reselected, its old timer is interrupted and joined before a new one
    // starts. The interrupted thread exits without hiding, so the hide delay restarts.
    if (comp == selectedForPopup) {
      // if it is the selected popup one, be sure to reset the hide time, by canceling the thread and restarting
      if (thread != null) {
        try {
          thread.interrupt();
        } catch (Exception e) {
          // some things can go wrong with interrupt, but we don't care
        }
        try {
          thread.join();
        } catch (InterruptedException ie) {
        }
      }
      thread = new PopupHideThread(selectedForPopup, selectTime);
      thread.start();
      comp.setTimeoutthread(thread);
    } else {

      // Without forceChangeSelection the previous object keeps its popup flag until its own timer
      // clears it.
      if (selectedForPopup != null) {
        if (forceChangeSelection) {
          // deselect the currently selected one
          selectedForPopup.setSelectedforpopup(false);
        }
      }

      logo.hideLogo();

      if (thread != null) {
        try {
          thread.interrupt();
        } catch (Exception e) {
          // some things can go wrong with interrupt, but we don't care
        }
        try {
          thread.join();
        } catch (InterruptedException ie) {
        }
      }

      // Locking here matches the hide thread's synchronized block, so a timer cannot clear the
      // field halfway through the switch.
      synchronized (this) {
        selectedForPopup = comp;
        selectedForPopup.setSelectedforpopup(true);
        if (selectedForPopup.getIcon() != null) {
          logo.showLogo(selectedForPopup.getIcon());
        }
      }

      // Recentering happens only for unforced changes, and following any competitor is switched
      // off first.
      if (!forceChangeSelection) {

        mapCanvas.setCompFollow(null);

        GPSPos[] posForPopup = comp.getPositionsForPopup(mapCanvas.getTimemode(), mapCanvas.getTimevalms());

        if (posForPopup == null) {
          posForPopup = new GPSPos[0];
        }

        boolean updateCenter = false;

        double viewHeight = mapCanvas.getHeight();
        double viewWidth = mapCanvas.getWidth();
        AffineTransform projToView = mapCanvas.getProjToViewTransform();

        Point2D viewPos = new Point2D.Double();

        // A position counts as off-view within 100 px of the left or top edge, or 10 px of the
        // right or bottom edge. For example, with a width of 800, x = 795 triggers. Once set,
        // updateCenter stays true, so each later non-null position recenters again and the last
        // one wins.
        for (int i = 0; i < posForPopup.length; i++) {

          if (posForPopup[i] == null) {
            continue;
          }

          // Positions hold projection coordinates, and the canvas transform maps them to view
          // pixels.
          projToView.transform(posForPopup[i].proj, viewPos);

          if (viewPos.getX() < 100) {
            updateCenter = true;
          }
          if (viewPos.getX() > viewWidth - 10) {
            updateCenter = true;
          }
          if (viewPos.getY() < 100) {
            updateCenter = true;
          }
          if (viewPos.getY() > viewHeight - 10) {
            updateCenter = true;
          }

          if (updateCenter) {
            mapCanvas.setViewGPSCenter(IMapProj.toRadians(posForPopup[i].geo));
          }
        }

      }

      mapCanvas.update();

      // The new selection always gets a fresh timer.
      thread = new PopupHideThread(selectedForPopup, selectTime);
      thread.start();

      comp.setTimeoutthread(thread);

    }
  }

  public ISelectable getSelectedForPopup()
  {
    return selectedForPopup;
  }

  /**
   * Each timer is named "t-" plus the object's initials.
   */
  private final class PopupHideThread extends Thread
  {
    private ISelectable myComp;
    private int selectTime;
    private AbstractSelectableGroupList groupList;

    public PopupHideThread(ISelectable theComp, int selectTime)
    {
      super(Thread.currentThread().getThreadGroup(),
              "t-" + (theComp == null ? "null" : theComp.getInitials()));

      groupList = AbstractSelectableGroupList.this;

      myComp = theComp;
      this.selectTime = selectTime;
    }

    /**
     * start sleep and hide when wakeup
     */
    @Override
    public final void run()
    {

      if (myComp != null) {

        boolean interrupted = false;

        try {
          // The thread sleeps selectTime milliseconds; an interrupt cancels the hide.
          sleep(selectTime);
        } catch (InterruptedException e) {
          interrupted = true;
        }

        if (!interrupted) {

          synchronized (groupList) {
            // Only the selected object's timer hides the logo and clears the list's selection;
            // an older timer of a replaced object leaves the new selection alone.
            if (groupList.selectedForPopup == myComp) {
              groupList.logo.hideLogo();
              groupList.selectedForPopup = null;
            }
          }

          // The object's flag is cleared even if the list's selection has moved on to another
          // object.
          myComp.setSelectedforpopup(false);
          groupList.mapCanvas.update();
        }
      }
    }
  }

}
