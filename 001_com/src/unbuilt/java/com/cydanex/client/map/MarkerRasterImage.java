package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.utils.programparameters.ClientParameters;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.net.URL;
import java.util.UUID;

import javax.swing.ImageIcon;

/**
 * Raster image marker drawn at a GPS position, optionally scaled to real size in meters and
 * rotated to the heading.
 */
public class MarkerRasterImage implements IMarker
{
	
	private static final Logger logger = Logger
			.getLogger(MarkerRasterImage.class);
	
	/// Constant to change from degrees to radians
    public static final double deg2rad = 0.017453292519943295; // pi/180
    
	private UUID uuid;
	
	private ImageIcon markerIcon=null; 
	
	// Rotation direction indicator
	private boolean directional=false;
	
	// Image metersperpixel, 
	// if 0 then no scaling!
	private double metersPerPixel=0;
	private double minScale=0;
	private double minScaleTv=0;
	private boolean tvView=false;
	
	// Information about current marker color
	private Color color=null;
	private ColorMarkerFactory colorMarkerFactory=null;
	
	// It may be needed to position image in a different way
	// then in its center
	private int centerX;
	private int centerY;
	private boolean centerSet=false;

	// View coordinates (for use internally)
	private Point2D.Double view=null;
	
	public MarkerRasterImage()
	{
			this.view=new Point2D.Double();
	}
	
	/**
	 * In case the center of the marker is not its center
	 * then it may be set explicitly 
	 * @param newX
	 * @param newY
	 */
	public void setCenter(int newX, int newY)
	{
		this.centerSet=true;
		this.centerX=newX;
		this.centerY=newY;
	}
	
	public int getCenterx()
	{
		return this.centerX;
	}

	public int getCentery()
	{
		return this.centerY;
	}

	/**
	 * differs from the other drawMarker()
	 * by additionally handling-up tv view.
	 * @param pos
	 * @param g
	 * @param canvas
	 * @param isTv
	 */
	public void drawMarker(GPSPos pos, Graphics2D g, MTMapCanvas canvas, boolean isTv)
	{
		this.tvView=isTv;
		drawMarker(pos, g, canvas);
	}
	
	public void drawMarker(GPSPos pos, Graphics2D g, MTMapCanvas canvas)
	{

        // Convert the proj to screen view coordinates
		AffineTransform proj2view = canvas.getProjToViewTransform();
        proj2view.transform(pos.proj, this.view);
        
        double scale=1.0;
        // A metersPerPixel of 0 means the image is always drawn at its native pixel size, and the
        // minimum scales are then ignored.
        if (this.metersPerPixel!=0)
        {
        	// Ratio of image meters per pixel to view meters per pixel. For example, 0.5 image
        	// over 2.0 view gives a scale of 0.25.
        	scale = this.metersPerPixel/canvas.getViewMetersPerPixel();
        	// The minimum scale stops the marker shrinking to nothing when zoomed out. The TV view
        	// uses its own floor.
        	if (!tvView && this.minScale!=0 && scale<this.minScale) 
        		scale=this.minScale;
        	if (tvView && this.minScaleTv!=0 && scale<this.minScaleTv) 
        		scale=this.minScaleTv;
        }

        // Scale and place the image so that its center lands on the view point
        AffineTransform t1 = new AffineTransform(scale, 0, 0, scale, 
        		this.view.x - centerX * scale, this.view.y - centerY * scale);

        if (this.directional)
        {
	        // Apply rotation
	        AffineTransform t2=new AffineTransform();
            // Rotation is about the view point, so the anchor stays fixed. Heading in degrees plus
            // map rotation in radians.
            t2.setToRotation( (pos.direction * deg2rad)+canvas.getMapRotation(), 
    				this.view.x, this.view.y );
			// Pre-concatenating applies the rotation after the scale and translation, so the
			// already placed image is turned about the anchor.
			t1.preConcatenate(t2);
        }
	        
        // This throws if no icon has been loaded.
        g.drawImage(this.markerIcon.getImage(), t1, null);
	}

	/**
	 * Draws at native size, always centred on the image midpoint. Any explicit center from
	 * setCenter is ignored here.
	 */
	public void drawMarker(Point2D p, Graphics2D g)
	{
		Image im=this.markerIcon.getImage();

        // Draw the image centered on the point
        g.drawImage(im, (int)(p.getX()
                -im.getWidth(null)/2),
                (int)(p.getY()-im.getHeight(null)/2), null);
	}

	public UUID getUUID()
	{
		return uuid;
	}

	public void setUUID(UUID uuid)
	{
		this.uuid=uuid;
	}

	public Color getColor()
	{
		return color;
	}

	public void setColor(Color color)
	{
		// Do not switch to the same color to 
		// improve efficiency in avoiding color
		// retrieval
		if (this.color==color) return;

		// This requires colorMarkerFactory to be set, or it throws.
		this.markerIcon=this.colorMarkerFactory.createColorIcon(color);
		this.color=color;
	}
	
	public MarkerRasterImage newColorMarker(Color newColor)
	{
		if (this.color!=null && this.color.equals(newColor)) return this;
		if (this.colorMarkerFactory==null) return this;
		return this.colorMarkerFactory.createColorMarker(newColor);
	}

	public ImageIcon getMarkerIcon()
	{
		return markerIcon;
	}

	public void setMarkerIcon(ImageIcon markerIcon)
	{
		this.markerIcon=markerIcon;
		if (markerIcon==null) return;
		// An explicit center survives icon changes. Otherwise the center defaults to the icon
		// midpoint, e.g. 32x20 gives (16,10).
		if (this.centerSet) return;
		this.centerX=markerIcon.getIconWidth()/2;
		this.centerY=markerIcon.getIconHeight()/2;
	}

	public boolean isDirectional()
	{
		return directional;
	}

	public void setDirectional(boolean directional)
	{
		this.directional=directional;
	}

	public void setMetersPerPixel(double metersPerPixel)
	{
		this.metersPerPixel = metersPerPixel;
	}

	public double getMetersPerPixel()
	{
		return metersPerPixel;
	}

	public double getMinScale()
	{
		return minScale;
	}

	public void setMinScale(double minScale)
	{
		this.minScale = minScale;
	}

	public void readParams(ClientParameters params, String prefix)
	{
		this.readParams(params,prefix,false);
	}

	public void readParams(ClientParameters params, String prefix, boolean isTv)
	{
		logger.debug("Marker reading: "+prefix);
		this.uuid= params.getParameterUUID(prefix+"uuid");

		// It may be null if the highest level it want not to
		// reinstantiate the marker but just to read parameters
		if (this.markerIcon==null)
		{
			// Possibility to define imageTv
			URL url=params.getParameterURL(prefix+"image");
			// In TV mode, imageTv replaces image when it is given.
			if (isTv && params.isParameter(prefix+"imageTv")) url=params.getParameterURL(prefix+"imageTv");
			this.setMarkerIcon(MapLayerRasterMap.loadImage(url,null));
		}
		if (params.isParameter(prefix+"directional"))
			this.directional= params.getParameterBoolean(prefix+"directional");
		if (params.isParameter(prefix+"metersperpixel"))
			this.metersPerPixel = params.getParameterDouble(prefix+"metersperpixel");
		if (params.isParameter(prefix+"minscale"))
			this.minScale=params.getParameterDouble(prefix+"minscale");
		// Keys are read in order, so length and minpixelsize override metersperpixel and minscale.
		// For example, a length of 10 on a 40 px icon gives 0.25 m/px.
		if (params.isParameter(prefix+"length"))
			this.metersPerPixel = params.getParameterDouble(prefix+"length") / maxIconSize();
		if (params.isParameter(prefix+"minpixelsize"))
			this.minScale = params.getParameterDouble(prefix+"minpixelsize") / maxIconSize();
		// Possibility to define for tv view
		if (params.isParameter(prefix+"minscaletv"))
			this.minScaleTv=params.getParameterDouble(prefix+"minscaletv");
		// minScaleTv is init to minScale if not set
		if (minScaleTv==0) minScaleTv=minScale;
		// Set center if needed
		if (params.isParameter(prefix+"centeron"))
		{
			String input=params.getParameter(prefix+"centeron");
			String[] coordinates=input.split(",");
			// centeron must be "x,y". Any other count is silently ignored, a non-integer value is logged.
			if (coordinates.length==2)
			{
				try
				{
					int x=Integer.parseInt(coordinates[0].trim());
					int y=Integer.parseInt(coordinates[1].trim());
					logger.debug("setCenter:("+x+","+y+")");
					this.setCenter(x, y);
				}
				catch (NumberFormatException e)
				{
					logger.warn("Bad "+prefix+"centeron: "+input);
				}
			}
		}
	}

	public ColorMarkerFactory getColorMarkerFactory()
	{
		return colorMarkerFactory;
	}

	public void setColorMarkerFactory(ColorMarkerFactory colorMarkerFactory)
	{
		this.colorMarkerFactory=colorMarkerFactory;
	}

	@Override
	public MarkerRasterImage clone()
	{
		MarkerRasterImage newMarker=new MarkerRasterImage();
		newMarker.setMarkerIcon(this.markerIcon);
		newMarker.setColorMarkerFactory(this.colorMarkerFactory);
		newMarker.setColor(this.color);
		newMarker.setDirectional(this.isDirectional());
		newMarker.setMetersPerPixel(this.getMetersPerPixel());
		newMarker.setMinScale(this.getMinScale());
		newMarker.setUUID(this.getUUID());
		newMarker.setCenter(this.getCenterx(), this.getCentery());
		// setCenter here marks the center as explicit on the clone. The view point and tvView are
		// not copied.
		newMarker.setMinScaleTv(this.getMinScaleTv());
		return newMarker;
	}
	
	public Point2D.Double getView()
	{
		return view;
	}

	/**
	 * return required dimensions of the marker
	 * @param metersPerPixel
	 * @return
	 */
	public Dimension getSize(double metersPerPixel)
	{
		int maxSize=maxIconSize();
        double scale=1.0;
        if (this.metersPerPixel!=0)
        {
        	scale = this.metersPerPixel/metersPerPixel;
        	if (this.minScale!=0 && scale<this.minScale) 
        		scale=this.minScale;
        }
        int actSize=(int)(maxSize*scale);
        return new Dimension(actSize,actSize);
	}

	private int maxIconSize()
	{
		int max=this.markerIcon.getIconHeight();
		if (this.markerIcon.getIconWidth()>max) max=this.markerIcon.getIconWidth();
		return max;
	}

	public IMarker colorClone()
	{
		if (this.colorMarkerFactory!=null)
		{
			// Always produces a blue marker, regardless of this marker's color.
			return colorMarkerFactory.createColorMarker(Color.blue);
		}
		return this;
	}

	public double getMinScaleTv()
	{
		return minScaleTv;
	}

	public void setMinScaleTv(double minScaleTv)
	{
		this.minScaleTv = minScaleTv;
	}
}
