/*
 * Map layer that draws each competitor's marker at its current projected position, with a frame
 * around the followed competitor and an optional text label with a shadow. The label offset,
 * colour and shadow size are read from race parameters only when labels are shown. Each draw pass
 * sorts the shared competitor list in place, then filters competitors by selection and draw state
 * before drawing them.
 */
package com.cydanex.client.map;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.ISelectable;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.gui.StretchImagePainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;

public class MapLayerCompMarker implements IMapLayer
{
  // Attributes
  private boolean                        visible  = true;
  private int                            zOrder = 100;
  /**
   * The list is sorted in place on every draw, so the order of the caller's list changes too.
   */
  private List<Competitor>                   competitors; // Reference to the competitor list, sorted before drawing
  private ClientEventRaceData                raceData;
  private boolean                        showUnselected;
  private int                            labelSize;
  private Image                          followImage;
  private int                            labelDisplacement = 0;
  private Color                          labelColor = Color.WHITE;
  private int                            labelShadowSize = 1;
  private boolean                        showLabels = false;
  private boolean                        truncateNames = false;



  public MapLayerCompMarker(
      List<Competitor> competitors,
      int labelSize,
      ClientEventRaceData raceData,
      boolean showUnselected,
      boolean showLabels)
  {
    this(competitors, labelSize, raceData, showUnselected, showLabels, false);
  }

  public MapLayerCompMarker(
      List<Competitor> competitors,
      int labelSize,
      ClientEventRaceData raceData,
      boolean showUnselected,
      boolean showLabels,
      boolean truncateNames
  )
  {
    super();
    this.labelSize = labelSize;
    this.raceData = raceData;
    this.truncateNames = truncateNames;
    this.competitors = competitors;
    // The follow image is loaded once for the layer and reused each time the follow frame is
    // painted.
    this.followImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/cydanex/client/gui/res/follow.png"));
    this.showUnselected = showUnselected;

    // The three label parameters are read only when labels are on; otherwise the defaults above
    // stay: displacement 0, white, shadow 1.
    if (showLabels) {
      if (raceData.params.isParameter("LabelExtraDisplacement")) {
         labelDisplacement = raceData.params.getParameterInt("LabelExtraDisplacement");
      }
      if (raceData.params.isParameter("LabelColor")) {
         labelColor = raceData.params.getParameterColor("LabelColor");
      }
      if (raceData.params.isParameter("LabelShadowSize")) {
         labelShadowSize = raceData.params.getParameterInt("LabelShadowSize");
      }
    }

    this.showLabels = showLabels;
  }



  public void drawMapLayer (Graphics2D g, MTMapCanvas canvas)
  {
    Color compColor;
    Point2D.Double compCoords = new Point2D.Double();
    Dimension markSize;
    IMarker compMarker;
    GPSPos compPos;
    AffineTransform proj2ViewTransform;

    // Sort competitors before drawing the markers
    Collections.sort(competitors);

    // Loop through competitors
    for (Competitor comp : competitors)
    {
      // Check if the competitor must be drawn
      if (!comp.isSelectedForDrawing() || comp.getDrawState() == ISelectable.DrawState.NoDrawing) {
        continue;
      }
      boolean inGray = false;
      // When the race shows only a selection, competitors outside it are drawn in translucent gray
      // if showUnselected is set, and skipped otherwise.
      if (this.raceData.onlyShowSelection()) {
        if (!comp.isInSelection()) {
          if (this.showUnselected) {
            inGray = true;
          }
          else {
            continue;
          }
        }
      }

      // Draw competitor marker
      compColor = comp.getColor();
      if (inGray) {
        compColor = new Color(100, 100, 100, 70);
      }
      compMarker = comp.getCompMarker();
      // Competitors without a marker or without a current position are skipped without drawing
      // anything.
      if (compMarker == null)
        continue;

      // Get competitor position
      compPos = comp.getCurrentGPS();
      if (compPos == null)
        continue;

      // Transform the position into view coordinates.
      proj2ViewTransform = canvas.getProjToViewTransform();
      // compCoords is a single reused point, and transform overwrites it for each competitor.
      proj2ViewTransform.transform(compPos.proj, compCoords);

      // Draw a marker on the followed competitor
      if (canvas.getCompFollow() == comp)
      {
        StretchImagePainter routeMarkPainter;
        Insets softAreaMarker;
        Insets stretchAreaMarker;

        // The frame is painted as a 41x41 box centred on the marker: 20 pixels on each side plus
        // the centre pixel (20+1+20).
        softAreaMarker = new Insets(20, 20, 21, 21);
        stretchAreaMarker = new Insets(20, 20, 21, 21);
        routeMarkPainter = new StretchImagePainter(false, true, null, softAreaMarker, stretchAreaMarker, this.followImage);
        routeMarkPainter.paint(g, (int) compCoords.x - 20, (int) compCoords.y - 20, 41, 41);
      }

      // Check if compColor changed
      if (compMarker.getColor() != compColor)
        compMarker.setColor(compColor);
      compMarker.drawMarker(compPos, g, canvas, showLabels);

      // Draw competitor label
      if (comp.getShowInitials() && comp.getInitials()!=null && inGray==false )
      {
        // This point is reached only for competitors that are not grayed by the selection filter
        // and have initials set and enabled.
        int xPos, yPos;
        g.setFont(new Font("Arial", Font.BOLD, labelSize));
        markSize = compMarker.getSize(canvas.getViewMetersPerPixel());
        // The label anchor sits half the marker size right of and below the centre, plus the
        // displacement; y adds 3 more. E.g. a 20x20 marker at (100,100) with displacement 0 gives
        // (110,113).
        xPos = (int) (compCoords.x + markSize.getWidth()/2 + labelDisplacement);
        yPos = (int) (compCoords.y + markSize.getHeight()/2 + 3 + labelDisplacement);
        Color shadowColor = null;

        Color inColor = compColor;
        shadowColor = Color.BLACK;
        // Only competitors drawn InColor use the configured label colour; all others keep the
        // marker colour.
        if (comp.getDrawState() == ISelectable.DrawState.InColor) {
          inColor = this.labelColor;
        }

        String label = comp.getInitials();
        // With truncateNames the full name replaces the initials and is cut to its first 10
        // characters, so a 14-character name keeps 10.
        if (truncateNames) {
          label = comp.getName();
          if (label.length() > 10) {
            label = label.substring(0, 10);
          }
        }

        // Draw black shadow: do not draw shadows for grayed stuff.
        if (comp.getDrawState() != ISelectable.DrawState.InGray) {
          // Four copies offset diagonally by plus or minus labelShadowSize form the outline behind
          // the main text.
          g.setPaint(shadowColor);
          g.drawString(label, xPos + labelShadowSize, yPos + labelShadowSize);
          g.drawString(label, xPos - labelShadowSize, yPos + labelShadowSize);
          g.drawString(label, xPos + labelShadowSize, yPos - labelShadowSize);
          g.drawString(label, xPos - labelShadowSize, yPos - labelShadowSize);
        }

        // The main text is drawn last so it sits on top of the shadow copies.
        g.setPaint(inColor);
        g.drawString(label, xPos, yPos);
      }
    }
  }


  // Set and get methods
  public void setZOrder(int zOrder)
  {
    this.zOrder = zOrder;
  }


  public int getZOrder()
  {
    return this.zOrder;
  }


  public boolean isVisible()
  {
    return visible;
  }


  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }


  public boolean isStatic()
  {
    return false;
  }
}
