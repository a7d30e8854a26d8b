/*
 * Keeps the selection state shared by selectable map objects: the popup flag, the drawing flag and
 * draw state, the membership flag, the owning group list and that list's hide timer. Popup
 * selection goes through the owning group list when one is set, since the list keeps one popup
 * selection and hides it later. Without a list, only the flag is set. compareTo orders objects so
 * that popup-selected ones sort after the rest.
 */
package com.cydanex.client.data;

import javax.swing.ImageIcon;

/**
 * base class for all objects that might be selected (with mouse over).
 */
public abstract class AbstractSelectable implements ISelectable
{
  private boolean selectedForPopup = false;
  private ISelectableGroupList selectableGroupList = null;
  /**
   * This is stored as Object; the group list casts it back to its own hide-thread type.
   */
  private Object timeoutThread;

  /**
   * Objects are drawn unless this is cleared.
   */
  protected boolean selectedfordrawing = true;
  private DrawState drawState = DrawState.InColor;

  private boolean inSelection = false;

  protected GPSPos selectedPosition;


  public boolean isSelectedforpopup()
  {
    return selectedForPopup;
  }

  /**
   * selectTime is handed to the group list, which sleeps that many milliseconds before hiding the
   * popup.
   */
  public void selectForPopup(int selectTime, boolean forceChangeSelection)
  {
    if (selectableGroupList != null) {
      selectableGroupList.setSelectedForPopup(this, selectTime, forceChangeSelection);
    } else {
      setSelectedforpopup(true);
    }
  }

  public ISelectableGroupList getInSelectableGroupList()
  {
    return selectableGroupList;
  }

  public void setInSelectableGroupList(ISelectableGroupList compList)
  {
    selectableGroupList = compList;
  }

  public void setSelectedforpopup(boolean selected)
  {
    selectedForPopup = selected;
  }

  public Object getTimeoutthread()
  {
    return timeoutThread;
  }

  public void setTimeoutthread(Object thread)
  {
    timeoutThread = thread;
  }

  /**
   * The group's current popup object compares greater than anything. Otherwise a flagged object
   * beats an unflagged one, and all other cases tie. For example, flagged A against unflagged B
   * gives 1, so A sorts last in ascending order.
   */
  public int compareTo(ISelectable otherObject)
  {
    if ((selectableGroupList != null) && (selectableGroupList.getSelectedForPopup() == this)) {
      return 1;
    } else if (this.isSelectedforpopup() && !otherObject.isSelectedforpopup()) {
      return 1;
    } else if (!this.isSelectedforpopup() && otherObject.isSelectedforpopup()) {
      return -1;
    }
    return 0;
  }

  public void setSelectedForDrawing(boolean selected)
  {
    selectedfordrawing = selected;
  }

  public boolean isSelectedForDrawing()
  {
    return selectedfordrawing;
  }

  public DrawState getDrawState()
  {
    return drawState;
  }

  public void setDrawState(DrawState drawState)
  {
    this.drawState = drawState;
  }

  public GPSPos getSelectedPositionForPopup()
  {
    return selectedPosition;
  }

  public void setSelectedPositionForPopup(GPSPos gpsPos)
  {
    selectedPosition = gpsPos;
  }

  public boolean isInSelection()
  {
    return inSelection;
  }

  public void setInSelection(boolean inSelection)
  {
    this.inSelection = inSelection;
  }

  /**
   * The base returns no picture; subclasses such as Competitor override this.
   */
  public ImageIcon getPicture()
  {
    return null;
  }

}
