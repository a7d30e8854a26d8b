/*
 * A small overview map that outlines the main map's visible area as a translucent quadrilateral
 * and lets the user drag that outline to recenter the main map. A black top bar holds a title and
 * a toggle that collapses the component to bar height. setMySize fits the map area to the aspect
 * ratio of the configured geo rectangle, and the toggle relies on the size it stores. On mouse
 * press a copy of the outline follows the cursor until release, which sets the main map's center.
 * readParams adds layers, the geo rectangle and an optional marker overlay from client parameters.
 */
package com.cydanex.client.gui;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.map.IMapLayer;
import com.cydanex.client.map.IMarker;
import com.cydanex.client.map.MapLayerOneMarker;
import com.cydanex.map.IMapProj;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.UUID;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class MTMiniMap extends MTMapCanvas {
    private static final Logger logger = Logger.getLogger( MTMiniMap.class );
    
    /**
     * Height in pixels of the top bar; the map area starts below it (see getMapY and
     * getMapHeight).
     */
    private static final int topbarheight = 21;
    private static final Color rectFillColor = new Color(0, 0, 1f, 0.1f);
    private static final Color rectBorderColor = new Color(0, 0, .75f);

    /**
     * Rebuilt from the main map on every paint by makeViewShape; dragShape is non-null only
     * between a mouse press and its release.
     */
    private Shape viewShape = new Rectangle();
    private Shape dragShape = null;

    private MTMapCanvas bigMap;
    /**
     * Set by setViewGeoRect from the projected corners, so it is in projection units rather than
     * degrees.
     */
    private double aspectRatio; // height / width
    private JPanel topPanel;
    /**
     * Only assigned in setMySize; maxmincalled reads it, so setMySize must have run before the
     * toggle is used.
     */
    private Dimension newsize;
    private boolean _isMinimized = false;

    public MTMiniMap(IMapProj mp, MTMapCanvas parent) {
        super(mp);
        bigMap = parent;
        // Default 20 by 20 degree rectangle around (0, 0); the call also sets aspectRatio.
        setViewGeoRect(new Point2D.Double(-10, +10), new Point2D.Double(+10, -10));
        setPreferredSize(new Dimension(100, 100));
        addMouseListener(this);
        addMouseMotionListener(this);

        setLayout(new OverLayoutManager(0));
        OverLayoutManager olm = new OverLayoutManager(0);
        topPanel = new MTTopBar(olm);
        topPanel.setBackground(Color.BLACK);
        topPanel.setPreferredSize(new java.awt.Dimension(1000, topbarheight));
        topPanel.setMinimumSize(new java.awt.Dimension(10, topbarheight));
        topPanel.add(new JLabel(""));
        
        add(topPanel, BorderLayout.NORTH);
        
        JLabel overviewLabel = new JLabel("Overview");
        overviewLabel.setFont(new Font("Arial", Font.BOLD, 12));

        overviewLabel.setForeground(Color.WHITE);
        topPanel.add(overviewLabel, "NorthWest");
        overviewLabel.setBorder(new EmptyBorder(3,5,0,0));
        

        JToggleButton minmax = new JToggleButton();
        minmax.setName("minmax");
        minmax.setPreferredSize(new java.awt.Dimension(15,15));
        minmax.setMinimumSize(new java.awt.Dimension(15,15));
        // Each click alternates between the collapsed and full size through maxmincalled.
        minmax.addActionListener(new ActionListener() {
        		public void actionPerformed(ActionEvent e) {
        			maxmincalled();
        		}
        	}
        );
        
        JPanel minmaxPanel = new JPanel(new GridLayout(1,1));
        minmaxPanel.setBorder(new EmptyBorder(4,0,0,3));
        minmaxPanel.add(minmax);
        
        topPanel.add(minmaxPanel, "NorthEast");
        
        setBorder(LineBorder.createBlackLineBorder());
    }

    public int getMapY() {
        return getY() + topbarheight;
    }

    public int getMapHeight() {
        return getHeight() - topbarheight;
    }

	/**
	 * Switches between the full size stored in newsize and a collapsed height of the bar plus 4
	 * px, keeping the width. Both the size and the preferred size are set so a later layout keeps
	 * the choice. The parent is then validated and repainted at once through its own graphics,
	 * which requires the parent to be a JPanel.
	 */
	public void maxmincalled() {
		if (_isMinimized) {
			setSize(newsize.width, newsize.height);
			setPreferredSize(new Dimension(newsize.width, newsize.height));
			validate();
			getParent().paintComponents(getParent().getGraphics());
			((JPanel)getParent()).paintAll(getParent().getGraphics());
			_isMinimized = false;
		} else {
			setSize(newsize.width, topbarheight+4);
			setPreferredSize(new Dimension(newsize.width, topbarheight+4));
			validate();
			getParent().paintComponents(getParent().getGraphics());
			((JPanel)getParent()).paintAll(getParent().getGraphics());
			_isMinimized = true;
		}
		
	}
    
    /**
     * Height over width of the projected rectangle; north Y exceeds south Y, so e.g. a projected
     * 200 by 100 rectangle gives 0.5.
     */
    public void setViewGeoRect(Point2D geoNW, Point2D geoSE) {
        super.setViewGeoRect(geoNW, geoSE);
        aspectRatio = (viewProjNW.getY() - viewProjSE.getY()) / (viewProjSE.getX() - viewProjNW.getX());
    }

    private static int round(double d) {
        return (int)Math.round(d);
    }

    /**
     * Points pass through these steps in reverse order. The rectangle center moves to the origin,
     * then Y is flipped, since projection Y grows north while screen Y grows down. One uniform
     * scale is applied, then rotation, and finally a move to the middle of the map area below the
     * bar. Taking the smaller scale fits the whole rectangle; e.g. 100 by 79 px for a 200 by 100
     * rectangle gives min(0.5, 0.79) = 0.5.
     */
    protected synchronized void calcProjToViewTransform() {
        int width = getMapWidth();
        int height = getMapHeight();
        double scalex = width / (viewProjSE.getX() - viewProjNW.getX());
        double scaley = height / (viewProjNW.getY() - viewProjSE.getY());
        double scale = Math.min(scalex, scaley);
        AffineTransform tr = new AffineTransform();
        tr.translate(0.5 * width + getMapX(), 0.5 * height + getMapY());
        tr.rotate(getMapRotation());
        tr.scale(+scale, -scale);
        tr.translate(-0.5 * (viewProjNW.getX() + viewProjSE.getX()),
                -0.5 * (viewProjNW.getY() + viewProjSE.getY()));
        setProjToViewTransform(tr);
    }

    /**
     * Maps each corner of the main map's visible area from its view to geo coordinates, then into
     * this map's projection, then onto this view. Corners are mapped one by one, so a rotated main
     * map yields a rotated quadrilateral rather than an axis-aligned box. The transforms overwrite
     * the points in place.
     */
    private void makeViewShape() {
        int left = bigMap.getMapX();
        int right = left + bigMap.getMapWidth();
        int top = bigMap.getMapY();
        int bottom = top + bigMap.getMapHeight();
        Point2D nw = getMapProj().geoToProj(bigMap.getViewToGeo(new Point2D.Double(left, top)));
        Point2D ne = getMapProj().geoToProj(bigMap.getViewToGeo(new Point2D.Double(right, top)));
        Point2D se = getMapProj().geoToProj(bigMap.getViewToGeo(new Point2D.Double(right, bottom)));
        Point2D sw = getMapProj().geoToProj(bigMap.getViewToGeo(new Point2D.Double(left, bottom)));
        getProjToViewTransform().transform(nw, nw);
        getProjToViewTransform().transform(ne, ne);
        getProjToViewTransform().transform(se, se);
        getProjToViewTransform().transform(sw, sw);
        int[] xc = {
            round(nw.getX()),
            round(ne.getX()),
            round(se.getX()),
            round(sw.getX())};
        int[] yc = {
            round(nw.getY()),
            round(ne.getY()),
            round(se.getY()),
            round(sw.getY())};
        viewShape = new Polygon(xc, yc, 4);
    }

    private static void drawCrossAtCenter(Graphics2D g2D, Rectangle rect, Color color) {
        int mx = rect.x + rect.width / 2;
        int my = rect.y + rect.height / 2;
        g2D.setPaint(color);
        g2D.fillRect(mx - 15, my - 1, 30, 2);
        g2D.fillRect(mx - 1, my - 15, 2, 30);
    }

    public void paintComponent(Graphics g) {
    	
        super.paintComponent(g);
        Graphics2D g2D = (Graphics2D)g;
        makeViewShape();
        Rectangle bounds = viewShape.getBounds();
        // Below 4 px in either direction the outline would be hard to see, so a 30 px cross at its
        // center is drawn instead, and the dragged copy is also shown as a cross.
        if (bounds.width >= 4 && bounds.height >= 4) {
            g2D.setPaint(rectFillColor);
            g2D.fill(viewShape);
            g2D.setPaint(rectBorderColor);
            g2D.draw(viewShape);
            if (dragShape != null) {
                g2D.setPaint(Color.YELLOW);
                g2D.draw(dragShape);
            }
        } else {
            drawCrossAtCenter(g2D, bounds, rectBorderColor);
            if (dragShape != null) {
                drawCrossAtCenter(g2D, dragShape.getBounds(), Color.YELLOW);
            }
        }
    }

    /**
     * E.g. 200 by 171 with aspectRatio 0.5: the map area of 150 exceeds 100, so the height becomes
     * 100 and the result is 200 by 121; otherwise the width is cut to height / aspectRatio.
     */
    public void setMySize(int width, int height) {
        // shrink the map area so that it keeps the aspect ratio of the view rectangle
        height -= topbarheight;
        if (height > width * aspectRatio) {
            height = round(width * aspectRatio);
        } else {
            width = round(height / aspectRatio);
        }
        height += topbarheight;
        newsize = new Dimension(width, height);
        if (!getSize().equals(newsize)) { // apply changes only if the size actually changed
        	
        	// While minimized only the width follows the new size; the stored full height is used
        	// again on expand.
        	if (_isMinimized) {
                setPreferredSize(new Dimension(newsize.width,topbarheight+4));
                setSize(new Dimension(newsize.width,topbarheight+4));
        	} else {
                setPreferredSize(newsize);
                setSize(newsize);        		
        	}
        	
            // The top bar is kept 8 px narrower than the component.
            topPanel.setSize(newsize.width-8, topbarheight);
            topPanel.setPreferredSize(new Dimension(newsize.width-8, topbarheight));

        }
    }

    /**
     * Moves dragShape so the center of its integer bounds lands on (x, y); nothing is done when it
     * already does.
     */
    private void centerDragShape(int x, int y) {
        Rectangle bounds = dragShape.getBounds();
        int curCenterX = bounds.x + bounds.width / 2;
        int curCenterY = bounds.y + bounds.height / 2;
        if (x != curCenterX || y != curCenterY) {
            AffineTransform tr = new AffineTransform();
            tr.translate(x - curCenterX, y - curCenterY);
            dragShape = tr.createTransformedShape(dragShape);
        }
    }

    public void mousePressed(MouseEvent e) {
        // An identity transform yields a new shape, so moving dragShape never moves viewShape.
        dragShape = new AffineTransform().createTransformedShape(viewShape);
        centerDragShape(e.getX(), e.getY());
        update();
    }

    public void mouseDragged(MouseEvent e) {
        centerDragShape(e.getX(), e.getY());
        update();
    }

    public void mouseReleased(MouseEvent e) {
        // The release point goes through this map's view-to-geo conversion and becomes the main
        // map's new center.
        bigMap.setViewGPSCenter(getViewToGeo(new Point2D.Double(e.getX(), e.getY())));
        dragShape = null;
        // we still need to move the shape we've dropped to the current view shape,
        // and the easiest way to do so is to reuse the update() method:
        bigMap.update();
    }
    
    /**
     * Reads optional settings under the given prefix. "uselayers" is a comma-separated list of
     * layer numbers; numbers absent from eventRaceData.layerlist are skipped, and a non-numeric
     * entry, spaces included, makes Integer.parseInt throw NumberFormatException.
     */
    public void readParams(ClientParameters params, String prefix, ClientEventRaceData eventRaceData) {
    	logger.debug("MTMiniMap reading: "+prefix);
    	if (params.isParameter(prefix+"uselayers")) {
    		String[] layernos = params.getParameter(prefix+"uselayers").split(",");
    		for(int i=0; i<layernos.length; i++) {
    			int layerno = Integer.parseInt(layernos[i]);
    			IMapLayer layer = eventRaceData.layerlist.get(new Integer(layerno));
    			if(layer!=null) {
    				addMapLayer(layer);
    			}
    		}
    	}

		// An unprefixed GeoRect wins over the prefixed one; values are NW lon, NW lat, SE lon, SE
		// lat, e.g. "-5,50,5,40", and any other count is only logged.
		if (params.isParameter("GeoRect") || params.isParameter(prefix+"GeoRect")) {
			String vals;
			
			if (params.isParameter("GeoRect"))
			  vals = params.getParameter("GeoRect");
			else
		  	  vals = params.getParameter(prefix+"GeoRect");

			String[] coords=vals.split(",");
			
			if (coords.length==4) {
				double NW_lon = Double.parseDouble(coords[0]);
				double NW_lat = Double.parseDouble(coords[1]);
				double SE_lon = Double.parseDouble(coords[2]);
				double SE_lat = Double.parseDouble(coords[3]);
				setViewGeoRect(new Point2D.Double(NW_lon,NW_lat), new Point2D.Double(SE_lon,SE_lat));
			} else
				logger.warn("MTMiniMap could not set geoRect: "+vals);
		}
        // Adds a one-marker overlay only when the UUID is found in markerList; the timeout
        // defaults to 300 unless CompMarkerTimeout is set.
        if (params.isParameter("MinimapMarkerUUID")) {
		    UUID muuid = params.getParameterUUID("MinimapMarkerUUID");
            IMarker m = eventRaceData.markerList.get(muuid);
            if (m!=null) {
        	    long compMarkerTimeout = 300; //default timeout on peer marker
        	    
        	    if (params.isParameter("CompMarkerTimeout"))
        	    	compMarkerTimeout = params.getParameterLong("CompMarkerTimeout");
        	    
        	    logger.info("Adding minimap mapoverlay");
        	    addMapLayer(new MapLayerOneMarker(eventRaceData.compList,m,compMarkerTimeout));
            }
        }
        

	}
}
