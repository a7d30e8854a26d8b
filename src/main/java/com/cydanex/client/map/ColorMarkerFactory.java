package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientParameters;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Builds colored copies of one template marker image; readParams must run first, since
 * createColorMarker uses markerTemplate.
 */
public class ColorMarkerFactory
{
  // Logger definition
  private static final Logger log = Logger.getLogger(ColorMarkerFactory.class);



  // Attributes
  private MarkerRasterImage markerTemplate;
  private BufferedImage baseImage = null;

  private boolean hasAlpha; // Determine if the base image includes a alpha component



  /**
   * The template is returned as is, not cloned, when the color matches, so callers share it.
   */
  public MarkerRasterImage createColorMarker (Color color)
  {
    if (color.equals (markerTemplate.getColor()))
      return markerTemplate;

    ImageIcon icon = createColorIcon (color);
    MarkerRasterImage marker = markerTemplate.clone();

    marker.setMarkerIcon (icon);
    marker.setColor (color);
    return marker;
  }



  // Return a ImageIcon with a recolored copy of the base image: the red component of the base image
  // is mapped to the target color, the green component to white.
  // Note that the color can have alpha transparency.
  public ImageIcon createColorIcon (Color color)
  {
    if (baseImage == null)
      return null;

    BufferedImage colorImage;
    ColorModel cm;
    int alpha;
    Color tmpColor;
    int imageType;
    int y;
    int height;
    int rgb;
    int red;
    int green;
    int x;
    int width;

    // define the image target type
    imageType = (hasAlpha)? BufferedImage.TYPE_INT_ARGB:BufferedImage.TYPE_INT_RGB;

    // create image buffer
    width = baseImage.getWidth();
    height = baseImage.getHeight();
    colorImage = new BufferedImage(width, height, imageType);
    cm = baseImage.getColorModel();

    // copy the source image to the target, changing the pixel color
    double redTrans   = ((double) color.getRed()) / 255;
    double greenTrans = ((double) color.getGreen()) / 255;
    double blueTrans  = ((double) color.getBlue()) / 255;
    double alphaTrans = ((double) color.getAlpha()) / 255;
    for (x=0; x<width; x++)
    {
      for (y=0; y<height; y++)
      {
        rgb = baseImage.getRGB(x, y);
        // The blue of the base image is ignored; base alpha is only kept when the image has an
        // alpha channel.
        tmpColor = new Color(rgb, hasAlpha);
        alpha = tmpColor.getAlpha();
        red = tmpColor.getRed();
        green = tmpColor.getGreen();

        // transform color
        tmpColor = new Color(
            (int) (redTrans*red + (1-redTrans)*green),
            (int) (greenTrans*red + (1-greenTrans)*green),
            (int) (blueTrans*red + (1-blueTrans)*green),
            (int) (alpha * alphaTrans));
        // Without alpha the target is TYPE_INT_RGB, so the alpha worked out above is dropped.
        colorImage.setRGB(x, y, tmpColor.getRGB());
      }
    }

    return new ImageIcon(colorImage);
  }



  // Function to check if a image has a alpha component
  private static boolean imageHasAlpha (Image img)
  {
    BufferedImage bufferedImage;
    PixelGrabber pg;

    if (img instanceof BufferedImage)
    {
      bufferedImage = (BufferedImage) img;
      return bufferedImage.getColorModel().hasAlpha();
    }

    // Grabbing one pixel is enough to get the color model of an image that is not buffered; an
    // interrupted grab is ignored.
    pg = new PixelGrabber(img, 0, 0, 1, 1, false);

    try {
      pg.grabPixels();
    } catch (InterruptedException e) {
    }

    return pg.getColorModel().hasAlpha();
  }



  // Read the data related to a marker
  public void readParams (ClientParameters params, String paramPrefix)
  {
    readParams(params, paramPrefix, false);
  }

  public void readParams (ClientParameters params, String paramPrefix, boolean forTV)
  {
    log.debug("ColorMarkerFactory reading: "+paramPrefix);
    // The uuid result is not used here.
    params.getParameterUUID (paramPrefix + "uuid");
    URL imgUrl = params.getParameterURL (paramPrefix + "image");
    // For TV the imagetv parameter, when given, takes the place of image.
    if (forTV && params.isParameter (paramPrefix + "imagetv")) {
      imgUrl = params.getParameterURL (paramPrefix + "imagetv");
    }
    ImageIcon imgMark;

    // Build object
    markerTemplate = new MarkerRasterImage();

    // Load image from URL
    imgMark = MapLayerRasterMap.loadImage(imgUrl, null);
    // On a failed load the method leaves markerTemplate without an icon and baseImage as it was.
    if (imgMark == null)
    {
      log.error("Could not load marker image");
      return;
    }

    // Convert the loaded image into a BufferedImage
    Image img = imgMark.getImage();
    BufferedImage bufferedImage;
    if (img instanceof BufferedImage)
    {
      bufferedImage = (BufferedImage) img;
    }
    else
    {
      // Wrapping in ImageIcon waits for the image to load, so the width and height below are
      // known.
      img = new ImageIcon(img).getImage();

      // Create a buffered image with transparency
      int imageType = BufferedImage.TYPE_INT_RGB;
      if (imageHasAlpha(img))
      {
        imageType = BufferedImage.TYPE_INT_ARGB;
      }

      bufferedImage = new BufferedImage(img.getWidth(null), img.getHeight(null), imageType);

      // Draw the image on to the buffered image
      Graphics bGr = bufferedImage.createGraphics();
      bGr.drawImage(img, 0, 0, null);
      bGr.dispose();
    }

    // Get the base image
    baseImage = bufferedImage;

    // Determine if the input image has alpha component
    hasAlpha = baseImage.getColorModel().hasAlpha();

    // Set the marker icon and its color factory
    markerTemplate.setMarkerIcon (imgMark);
    markerTemplate.setColorMarkerFactory (this);

    // Read the marker parameters
    markerTemplate.readParams (params, paramPrefix);
  }



  /**
   * Only shrinks, never enlarges: the smaller factor wins and keeps the aspect ratio; 200x100 into
   * 100x100 gives scale 0.5 and 100x50.
   */
  public static ImageIcon createScaledIcon (ImageIcon iconIn, int width, int height)
  {
    double scaleHeight = 1.0,
           scaleWidth  = 1.0,
           scale = 0.0;
    ImageIcon iconOut;
    BufferedImage imageOut;
    Graphics2D g2;
    int scaledWidth, scaledHeight;

    // When the icon already fits both limits, the scale stays 1.0.
    if (iconIn.getIconHeight() > height)
      scaleHeight = ((double) height) / iconIn.getIconHeight();
    if (iconIn.getIconWidth() > width)
      scaleWidth = ((double) width) / iconIn.getIconWidth();
    if (scaleWidth < scaleHeight)
      scale = scaleWidth;
    else
      scale = scaleHeight;
    scaledWidth  = (int) (iconIn.getIconWidth() * scale);
    scaledHeight = (int) (iconIn.getIconHeight() * scale);

    // A width or height that rounds to 0 makes this constructor throw.
    imageOut = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
    iconOut = new ImageIcon(imageOut);
    g2 = (Graphics2D) iconOut.getImage().getGraphics();
    g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

    g2.drawImage(iconIn.getImage(), 0, 0, scaledWidth, scaledHeight, null);

    return iconOut;
  }
}
