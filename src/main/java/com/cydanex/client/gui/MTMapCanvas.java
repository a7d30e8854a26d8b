package com.cydanex.client.gui;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.map.IMapLayer;
import com.cydanex.map.IMapProj;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;

/**
 * this JComponent manages the visible part of the map and its overlays
 * 
 */
public class MTMapCanvas extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener {

  private static final Logger logger = Logger.getLogger(MTMapCanvas.class);

  /** transform from projection coordinates to screen coordinates */
  protected AffineTransform projToView;
  protected LinkedList<IMapLayer> mapLayers = new LinkedList<IMapLayer>();
  
  private final IMapProj mapProj;

  /** the Center of the MapView window in Geo coordinates  */
  protected Point2D gpsCenter;
  
  /** the Center of the MapView window in projection coordinates  */
  protected Point2D projCenter;

  /** the projection coordinates bounding the view center (north-west and south-east) */
  protected Point2D viewProjNW = null;
  protected Point2D viewProjSE = null;

  private boolean noWeather = false;
  
  /** the resolution of the map */
  protected double metersPerPixel = 1;
  protected double metersPerPixelMax = 1000.0;
  protected double metersPerPixelMin = 0.2;

  /** the rotation of the map in rad */
  private double mapRotation = 0.0d;
  private boolean autoRotateMap = false;
  private boolean autoRotateMapForce = false;
  
  /** time to show things for */
  private int timemode;
  private long timevalms;
  
  /** for following a competitor */
  private Competitor compFollow = null;

  /** source of time signals */
  private MTTimer mtTimer;
  
  /** for double buffering */
  private int oldHeight = 0;
  private int oldWidth = 0;
  private Point2D oldProjCenter = new Point2D.Double(0, 0);
  private double oldMetersPerPixel = 0.0;
  protected double oldRotation = 0.0;
  private BufferedImage mapBuffer = null;
  private AtomicBoolean resetMapBuffer = new AtomicBoolean();

  /**
   * Initialize with the map centered at the geo origin.
   *
   * @param mp
   */
  public MTMapCanvas(IMapProj mp) {
    mapProj = mp;

    // take the geo origin to initialize 
    gpsCenter = new Point2D.Double();
    projCenter = mapProj.geoToProj(gpsCenter);
  }

  /**
   * Also needs access to the source of time signals
   * @param mp
   * @param timer
   */
  public MTMapCanvas(IMapProj mp, MTTimer timer) {
    this(mp);
    mtTimer = timer;
  }

  public void setMapRotation(double angle) {
    mapRotation = angle;
    calcProjToViewTransform();
  }

  public double getMapRotation() {
    return mapRotation;
  }

  public Point2D getViewToGeo(Point2D pView) {
    Point2D pProj = new Point2D.Double();
    try {
      // If the transform can't be inverted, pProj stays at the origin and that point is converted.
      getProjToViewTransform().inverseTransform(pView, pProj);
    }
    catch (NoninvertibleTransformException ex) { ex.printStackTrace(); }

    return getMapProj().projToGeo(pProj);
  }

  /**
   * set the view to a new center, given in Geo coordinates
   *
   * @param gpspos in Geo coordinates
   **/
  public void setViewGPSCenter(Point2D gpspos) {
    gpsCenter = gpspos;

    // transform GPS coordinates to Plane coordinates
    projCenter = getMapProj().geoToProj(gpsCenter);

    double x = projCenter.getX();
    double y = projCenter.getY();

    boolean inside = true;
    // NW holds the smallest x and largest y allowed, SE the largest x and smallest y; either bound
    // may be null and is then ignored.
    if (viewProjNW != null) {
      if (x < viewProjNW.getX()) {
        x = viewProjNW.getX();
        inside = false;
      }
      if (y > viewProjNW.getY()) {
        y = viewProjNW.getY();
        inside = false;
      }
    }
    if (viewProjSE != null) {
      if (x > viewProjSE.getX()) {
        x = viewProjSE.getX();
        inside = false;
      }
      if (y < viewProjSE.getY()) {
        y = viewProjSE.getY();
        inside = false;
      }
    }

    // do we need to constrain our view to the projection bounds?
    if (!inside) {
      // Only when clamped are the geo center and projection center brought back into agreement.
      projCenter.setLocation(x, y);
      gpsCenter = getMapProj().projToGeo(projCenter);
    }
    calcProjToViewTransform();
    // apply the new settings
    repaint();
  }

  public int getMapX() { return getX(); }
  public int getMapY() { return getY(); }
  public int getMapWidth() { return getWidth(); }
  public int getMapHeight() { return getHeight(); }
  public Rectangle getMapBounds() { return new Rectangle(getMapX(), getMapY(), getMapWidth(), getMapHeight() ); }

  /**
   * set the view to a new center, given in projection coordinates
   *
   * @param projpos in projection coordinates
   */
  public void setViewProjCenter(Point2D projpos) {
    // do we need to constrain our view to the projection bounds?
    double x = projpos.getX();
    double y = projpos.getY();

    if (viewProjNW != null) {
      if (x < viewProjNW.getX())
        x = viewProjNW.getX();
      if (y > viewProjNW.getY())
        y = viewProjNW.getY();
    }
    if (viewProjSE != null) {
      if (x > viewProjSE.getX())
        x = viewProjSE.getX();
      if (y < viewProjSE.getY())
        y = viewProjSE.getY();
    }

    projCenter.setLocation(x, y);
    gpsCenter = getMapProj().projToGeo(projCenter);

    calcProjToViewTransform();
    // apply the new settings
    repaint();
  }

  /* return the Center of the MapView window in projection coordinates */
  public Point2D getViewProjCenter() { return projCenter; }
  public Point2D getViewGPSCenter() { return gpsCenter; }

  /**
   * set the geographical rectangle that should be displayed
   *
   * @param geoNW the NorthWestern Corner
   * @param geoSE the SouthEastern Corner
   */
  public void setViewGeoRect(Point2D geoNW, Point2D geoSE) {
    // Corners are converted to radians before projecting, the same as the competitor positions in
    // update().
    viewProjNW = getMapProj().geoToProj(IMapProj.toRadians(geoNW));
    viewProjSE = getMapProj().geoToProj(IMapProj.toRadians(geoSE));
  }


  /**
   * set the view to a certain scale = meters per pixel
   *
   * @param mpp scale factor in meters per pixel
   */
  public void setViewMetersPerPixel(double mpp) {
    metersPerPixel = mpp;
    if(metersPerPixel > metersPerPixelMax) metersPerPixel = metersPerPixelMax;
    if(metersPerPixel < metersPerPixelMin) metersPerPixel = metersPerPixelMin;

    calcProjToViewTransform();
    repaint();
  }

  public double getViewMetersPerPixel() {
    return metersPerPixel;
  }

  public Extent getViewProjExtent() {
    double xmid = projCenter.getX();
    double ymid = projCenter.getY();
    int width = getWidth();
    int height = getHeight();
    // 0.55 rather than 0.5 gives a 10 percent margin around the visible area. Example: width 1000
    // at 2 m/px gives 1100 m either side of the center.
    double fac = 0.55*metersPerPixel;
    return new Extent(
        xmid - fac*width, xmid + fac*width,
        ymid - fac*height, ymid + fac*height);
  }

  public AffineTransform getProjToViewTransform() {
    return projToView;
  }

  protected void setProjToViewTransform(AffineTransform trans) {
    projToView = trans;
  }
  
  public IMapProj getMapProj() {
    return mapProj;
  }

  protected synchronized void calcProjToViewTransform() {

    // metersPerPixel stays within its min and max through setViewMetersPerPixel, so this never
    // divides by zero on that path.
    double pixelPerMeter = 1.0 / metersPerPixel;

    AffineTransform ptv = new AffineTransform();

    // this is the view transpose of the screen center
    ptv.translate(0.5*getWidth(), 0.5*getHeight());
    // turn it around
    ptv.rotate(getMapRotation());
    // Y is negated because projection y grows northward while screen y grows downward.
    ptv.scale(pixelPerMeter, -pixelPerMeter);
    ptv.translate(-projCenter.getX(), -projCenter.getY());
    projToView = ptv;
  }

  /******************************************************************
   * working with time: see MTTimer for explanations 
   * 
   */

  /**
   * called whenever time changes (if theres no timesource but elements
   * calculate the time locally, they need to call this)
   * @param timemode
   * @param timevalms
   */
  public void timeChanged(int timemode, long timevalms) {
    this.timemode = timemode;
    this.timevalms = timevalms;
  }

  /**
   * just change time and refresh
   *
   * @see timeChanged
   * @param timemode
   * @param timevalms
   */
  public void update(int timemode, long timevalms) {
    this.timemode = timemode;
    this.timevalms = timevalms;
    update();
  }

  /**
   * center on the followed competitor if there is one, otherwise just repaint
   */
  public void update() {

    // center on the followed competitor
    if (compFollow != null) {
      // When a followed competitor has a position, recentering triggers the repaint, so returning
      // avoids a second repaint.
      GPSPos curpos = compFollow.getCurrentGPS(compFollow.getClockTimeFromTimeVal(timemode, timevalms));
      if (curpos != null) {
        setViewGPSCenter(IMapProj.toRadians(curpos.geo));
        return;
      }
    }
    repaint();
  }

  public void viewZoomStart(double factorpersecond) {
  }

  public void viewZoomStop() {
  }

  public void viewPanStart(double pixelpersecond, double direction) {}
  public void viewPanStop() {}

  public void addMapLayer(IMapLayer mapl) {
    ListIterator<IMapLayer> it = mapLayers.listIterator();
    boolean broken = false;
    while(it.hasNext()) {
      IMapLayer testl = it.next();
      // Finds the first layer with a higher z-order; the new one goes before it, so equal z-orders
      // keep insertion order.
      if(testl.getZOrder() > mapl.getZOrder()) {
        broken = true;
        break;
      }
    }
    // After a break the iterator is past the higher layer, so stepping back inserts before it;
    // otherwise it appends.
    if(broken && it.hasPrevious()) it.previous();
    it.add(mapl);
  }
  public void removeMapLayer(IMapLayer mapl)  { mapLayers.remove(mapl); }
  
  public void resetStaticLayer() { resetMapBuffer.set(true); }

  /**
   * this is where we display the map
   *
   * @param g
   */

  // Paint the JComponent's surface
  @Override
  public void paintComponent(Graphics g) {
    Graphics2D g2D = (Graphics2D) g;
    super.paintComponent(g);

    // do we need to redraw the background layer?
    if((resetMapBuffer.getAndSet(false)) || (mapBuffer == null) || (oldHeight != getHeight()) || (oldWidth != getWidth()) ||
    	(oldRotation != getMapRotation()) || (oldMetersPerPixel != metersPerPixel) || (!oldProjCenter.equals(projCenter))) {

      // Creating an image fails if the width or height is zero, so this must not run before the
      // panel has a size.
      mapBuffer = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
  
      oldProjCenter.setLocation(projCenter);
      oldMetersPerPixel = metersPerPixel;
      oldHeight = getHeight();
      oldWidth = getWidth();
      oldRotation = getMapRotation();

      Graphics2D bufG2D = mapBuffer.createGraphics();
      bufG2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
      bufG2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      bufG2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      bufG2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      bufG2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
       
      // Static layers read the transform from this canvas while drawing, so it must match the
      // current size first.
      calcProjToViewTransform();
      for (IMapLayer ml : mapLayers) {
    	  // Static layers are drawn into the buffer only; dynamic ones are drawn each paint below.
    	  if(ml.isStatic()) ml.drawMapLayer(bufG2D,  this);
      }
      bufG2D.dispose();
    }
    
    g2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
    g2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
    g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    
    g2D.drawImage(mapBuffer, null, 0, 0);
    
    // Recomputed again because the size may have changed since the last set* call without any
    // transform update.
    calcProjToViewTransform();
    g2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    g2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

    for (IMapLayer ml : mapLayers) {
    	// One failing dynamic layer is logged and skipped so the rest still draw.
    	try{
    		if(!ml.isStatic()) ml.drawMapLayer(g2D, this);
    	} catch (Exception e) {
    			logger.error("Error drawing maplayer: " + ml.getClass(), e);
    	}
    }

  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Mouse Listeners and friends...
  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void mouseClicked(MouseEvent e) { }

  @Override
  public void mousePressed(MouseEvent e) {
  }

  @Override
  public void mouseReleased(MouseEvent me) {
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }

  @Override
  public void mouseDragged(MouseEvent me) {
  }

  @Override
  public void mouseMoved(MouseEvent e) {
  }

  @Override
  public void mouseWheelMoved(MouseWheelEvent e) {
  }

public int getTimemode() {
	return timemode;
}

public void setTimemode(int timemode) {
	this.timemode = timemode;
}

public long getTimevalms() {
	return timevalms;
}

public long getWeatherTime() {
	return getMtTimer().getWeatherTime();
}

public void setTimevalms(long timevalms) {
	this.timevalms = timevalms;
}

public Competitor getCompFollow() {
	return compFollow;
}

public void setCompFollow(Competitor compFollow) {
	this.compFollow = compFollow;
}

public boolean isNoWeather() {
	return noWeather;
}

public void setNoWeather(boolean noWeather) {
	this.noWeather = noWeather;
}

public MTTimer getMtTimer() {
	return mtTimer;
}

public boolean isAutoRotateMap() {
	return autoRotateMap;
}

public void setAutoRotateMap(boolean autoRotateMap) {
	this.autoRotateMap = autoRotateMap;
}

public boolean isAutoRotateMapForce() {
	return autoRotateMapForce;
}

public void setAutoRotateMapForce(boolean autoRotateMapForce) {
	this.autoRotateMapForce = autoRotateMapForce;
}
  
  

}
