package com.cydanex.client.map.popup;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.ISelectable;
import com.cydanex.client.gui.IColumnData;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.gui.StretchImagePainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Base for popup info boxes. Picks the box corner image by which screen quarter holds the object,
 * so the box opens toward the canvas center.
 */
public abstract class AbstractPopupMarker implements IPopupMarker
{
	/**
	 * Distance between lines of text
	 */
	protected final static int DISTANCE_BETWEEN_LINES=10;
	/***
	 * Distance between images
	 */
	protected final static int DISTANCE_BETWEEN_IMAGES=5;
	
	protected Point2D view=null;
	protected Font smallFont=null;
	protected Font smallFontBold=null;
	protected Image boxImageTR;
	protected Image boxImageTL;
	protected Image boxImageBL;
	protected Image boxImageBR;
	
	// Offsets of box and text in different view quarters
	protected int boxYOffset=0;
	protected int boxXOffset=0;
	protected int textYOffset=0;
	protected int textXOffset=0;
	
	public AbstractPopupMarker()
	{
		this.view=new Point2D.Double();
		boxImageTR=Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource(
						"/com/cydanex/client/gui/res/box-top-right.png"));
		boxImageTL=Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource(
						"/com/cydanex/client/gui/res/box-top-left.png"));
		boxImageBR=Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource(
						"/com/cydanex/client/gui/res/box-bottom-right.png"));
		boxImageBL=Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource(
						"/com/cydanex/client/gui/res/box-bottom-left.png"));
	}
	
	/**
	 * Calculates and returns width of the area
	 * required for drawing the pop-up information
	 * @param selectable
	 * @param raceData
	 * @param g
	 * @param dataToShow
	 * @return
	 */
	protected abstract int getWidth(
			ISelectable selectable, 
			ClientEventRaceData raceData, 
			Graphics2D g, 
			List<IColumnData> dataToShow);
	
	/**
	 * Returns height required by the pop-up info
	 * @return
	 */
	protected abstract int getHeight();

	/**
	 * Wyswietla tekst 
	 * (pierwszy wypisywany tekst - gorny - ma line==0)
	 * @param g - kontekst grafiki
	 * @param text - tekst do wyswietlenia
	 * @param line - numer linii od gory wyswietlanej (linia 0 jest pogrubiona)
	 */
	protected void drawText(Graphics2D g,
									 String text,
									 int line)
	{
		int localTextYOffset=textYOffset;
		
		// Line 0 is the bold heading. The lines after it shift 5 px down.
		if (line == 0)
		{
			g.setFont(smallFontBold);
		} else
		{
			g.setFont(smallFont);
			localTextYOffset+=5; // Move it lower if not bold
		}
		g.drawString(text,(int)view.getX()+textXOffset,(int)view.getY()+localTextYOffset+line*DISTANCE_BETWEEN_LINES);
	}

	/**
	 * Synchronized because view, fonts and offsets are shared instance state mutated during
	 * drawing.
	 */
	@Override
	public synchronized void drawMapLayer(ISelectable selectable,
			ClientEventRaceData raceData, Graphics2D g, MTMapCanvas canvas, List<IColumnData> dataToShow)
	{
		g.setPaint(Color.black);
		GPSPos pos = selectable.getSelectedPositionForPopup();
		Point2D p=pos.proj;

        // Convert the proj to screen view coordinates
		AffineTransform proj2view = canvas.getProjToViewTransform();
        proj2view.transform(p, this.view);

        smallFont=g.getFont().deriveFont(10f);
        smallFontBold=g.getFont().deriveFont(Font.BOLD,12f);
        g.setFont(this.smallFont);
        
        ImageIcon icon = selectable.getIcon();
        ImageIcon picture = selectable.getPicture();

        int imagesWidth = 0;
        int imagesHeight = 0;
        int imagesXOffset = 0;
        if(icon != null) {
            imagesWidth = icon.getIconWidth();
            imagesHeight = icon.getIconHeight();
        }
        if (picture != null) {
            imagesWidth = Math.max(imagesWidth, picture.getIconWidth());
            imagesHeight = imagesHeight + picture.getIconHeight();

            // Only when both images have zero height. It then adds the gap so the image area is
            // not empty.
            if(imagesHeight == 0) {
                imagesHeight += DISTANCE_BETWEEN_IMAGES;
			}
        }
        
        
		// Points exactly on a center line fall through to TOPRIGHT, or to whichever quarter
		// matched last.
		String quarter="TOPRIGHT";
		double centerX=canvas.getWidth() / 2.0;
		double centerY=canvas.getHeight() / 2.0;
		if (this.view.getX()<centerX && this.view.getY()<centerY)
			quarter="TOPLEFT";
		if (this.view.getX()<centerX && this.view.getY()>centerY)
			quarter="BOTTOMLEFT";
		if (this.view.getX()>centerX && this.view.getY()>centerY)
			quarter="BOTTOMRIGHT";

		// Get Box Width
		int boxWidth=this.getWidth(selectable, raceData, g, dataToShow);
		// A width under 1 means there is nothing to show, so no box is drawn.
		if (boxWidth<1) return;

		if (icon != null || picture != null)
        {
            // Images are placed to the right of the text
            imagesXOffset = boxWidth + 10;
            boxWidth = boxWidth + imagesWidth + 5;
		}

		// Get Box Height
		int boxHeight=this.getHeight();
        // The icon and the picture force extra height.
        if (icon != null || picture != null)
        {
            // Alter box height to be always enough to show image
            boxHeight=Math.max(boxHeight, imagesHeight + 30);
		}

		// Then draw the box
		int totalBoxWidth=boxWidth+30;
				
		Image border;
		Insets opening;
		
        // Reset default values (may have been left from a previous call)
        boxYOffset=0;
        boxXOffset=0;
        textYOffset=0;
        textXOffset=0;
		
		// The Insets are the stretch margins of each corner image. In the right-hand cases the box
		// extends left of the point. In the bottom cases it extends above it.
		if (quarter.equals("TOPRIGHT"))
		{
	        // Prepare offset values
			border=this.boxImageTR;
			opening=new Insets(11, 4, 4, 20);
			boxYOffset=0;
			boxXOffset=-totalBoxWidth;
			textYOffset=23;
			// Add 5 pixels to move text landing-box small part to within the box
			textXOffset=-totalBoxWidth+5+1;
		} else
		if (quarter.equals("TOPLEFT"))
		{
			border=this.boxImageTL;
			opening=new Insets(11, 20, 4, 4);
			boxYOffset=0;
			boxXOffset=0;
			textYOffset=23;
			textXOffset=18;
		} else if (quarter.equals("BOTTOMLEFT"))
		{
			border=this.boxImageBL;
			opening=new Insets(4, 20, 11, 4);
			boxYOffset=-boxHeight;
			boxXOffset=0;
			textYOffset=-boxHeight+15;
			textXOffset=18;
		} else // if (quarter.equals("BOTTOMRIGHT"))
		{
			border=this.boxImageBR;
			boxYOffset=-boxHeight;
			boxXOffset=-totalBoxWidth;
			textYOffset=-boxHeight+15;
			textXOffset=-totalBoxWidth+5+1;
			opening=new Insets(4, 4, 11, 20);
		}
		// The same insets are used for source and destination, so the borders keep their pixel
		// size and only the interior stretches.
		StretchImagePainter painter=new StretchImagePainter(false,true,null,opening,opening,border);
		painter.paint(g, (int)this.view.getX()+boxXOffset, (int)this.view.getY()+boxYOffset, totalBoxWidth, boxHeight);
			
		if (icon != null)
		{
			AffineTransform t1=new AffineTransform();
	        t1.translate((int)this.view.getX()+textXOffset + imagesXOffset, (int)this.view.getY()+textYOffset-10);
	
	        g.drawImage(icon.getImage(), t1, null);
		}
        if (picture != null)
        {
            AffineTransform t1=new AffineTransform();

            // Place the picture below the icon
            int offset = 0;
            if(icon != null) {
                offset = DISTANCE_BETWEEN_IMAGES + icon.getIconHeight();
			}
            t1.translate((int)this.view.getX()+textXOffset + imagesXOffset, (int)this.view.getY()+textYOffset-10 + offset);

            g.drawImage(picture.getImage(), t1, null);
		}
	}
}
