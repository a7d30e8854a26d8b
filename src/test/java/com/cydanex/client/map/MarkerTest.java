/*
 * Checks markers built from parameter files and by cloning, and that the competitor-tail map layer
 * draws in edge cases. The params helper writes lines to a temporary parameter file and loads it,
 * so each test states its keys inline. The competitor helper builds a chain of GPS fixes one
 * second apart, linked backwards, with the last as the current position; draw renders a tail layer
 * on a 200 by 200 canvas at one metre per pixel. The drawing tests pass if drawing does not throw.
 */
package com.cydanex.client.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSDataSet;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.map.MapProjEqRectM;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.Test;

public class MarkerTest
{

    /**
     * A fixed id so parameter keys and lookups in the tests refer to the same marker.
     */
    private static final UUID ID = UUID.fromString("6f1c2a10-0000-4000-8000-000000000101");

    private static ClientParameters params(String... lines) throws Exception
    {
        File file = File.createTempFile("marker", ".par");
        file.deleteOnExit();
        // Lines are joined with newlines, one key per line, and the file is read back through its
        // URL.
        Files.write(file.toPath(), String.join("\n", lines).getBytes());
        return new ClientParameters(file.toURI().toURL());
    }

    @Test
    public void markerWithoutTypeIsCircular() throws Exception
    {
        MarkerList list = new MarkerList();
        list.readParams(params("marker3UUID:" + ID, "marker3radius:20"));
        assertTrue(list.get(ID) instanceof Marker);
        // A marker given only an id and radius 20 becomes a circular Marker whose size at scale 1
        // is 20 by 20.
        assertEquals(new Dimension(20, 20), list.get(ID).getSize(1));
    }

    @Test
    public void circularClonesKeepTheirOwnColour()
    {
        Marker shared = new Marker(Color.GRAY);
        shared.setRadius(20);
        // Both clones come from one shared marker, so this checks that recolouring one leaves the
        // other and the source unchanged.
        IMarker first = shared.colorClone();
        IMarker second = shared.colorClone();
        first.setColor(Color.RED);
        assertEquals(Color.GRAY, second.getColor());
        assertEquals(Color.GRAY, shared.getColor());
        // The clone keeps the source's radius, so its size stays 20 by 20.
        assertEquals(new Dimension(20, 20), second.getSize(1));
    }

    @Test
    public void rasterMarkerFromParametersTakesNewColour() throws Exception
    {
        File png = File.createTempFile("marker", ".png");
        png.deleteOnExit();
        // An 8 by 8 ARGB image, transparent since it is never drawn on, serves as the marker
        // image.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", png);
        ClientParameters params = params("m1uuid:" + ID, "m1image:file://" + png.getAbsolutePath());
        MarkerRasterImage marker = new MarkerRasterImage();
        marker.readParams(params, "m1");
        ColorMarkerFactory factory = new ColorMarkerFactory();
        // The factory reads the same "m1" keys as the marker; the marker needs it set before
        // newColorMarker can colour a copy.
        factory.readParams(params, "m1");
        marker.setColorMarkerFactory(factory);
        assertEquals(Color.GREEN, marker.newColorMarker(Color.GREEN).getColor());
    }

    /** A competitor whose current position ends a chain of fixes one second apart. */
    private static List<Competitor> competitor(int fixes)
    {
        final MapProjEqRectM proj = new MapProjEqRectM(0);
        final GPSPos[] pos = new GPSPos[fixes];
        for (int i = 0; i < fixes; i++)
        {
            // Fix i is at time i seconds and y = i times 1e-5, so with 3 fixes the times are 0,
            // 1000 and 2000 ms.
            pos[i] = new GPSPos(i, new Date(i * 1000L), new Point2D.Double(0, i * 1e-5), 0, 0, 0, proj, 0);
            if (i > 0)
            {
                // Each fix points back to the one before through both links, so the tail can walk
                // from the current position to the first fix.
                pos[i].prev = pos[i - 1];
                pos[i].connectPrev = pos[i - 1];
            }
        }
        Competitor competitor = new Competitor();
        competitor.setGPSDataSet(new GPSDataSet(proj)
        {
            {
                setCurrentPos(pos[pos.length - 1]);
                // The current time matches the last fix, for example 2000 ms when there are 3
                // fixes.
                setCurrentTimems((pos.length - 1) * 1000L);
            }
        });
        List<Competitor> list = new ArrayList<Competitor>();
        list.add(competitor);
        return list;
    }

    private static void draw(MapLayerCompTail layer)
    {
        MTMapCanvas canvas = new MTMapCanvas(new MapProjEqRectM(0));
        canvas.setSize(200, 200);
        canvas.setViewMetersPerPixel(1);
        // Draws into a throwaway image; only the absence of an exception is tested.
        layer.drawMapLayer(new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB).createGraphics(), canvas);
    }

    @Test
    public void tailOfFirstFixDraws()
    {
        // A single fix has no previous fix, so the tail has nothing to join it to.
        draw(new MapLayerCompTail(competitor(1), null, new ClientEventRaceData()));
    }

    @Test
    public void tailLayerWithoutRaceDataDraws()
    {
        List<Competitor> list = competitor(3);
        // Switches the tail mode once before drawing, and the layer is built without race data.
        list.get(0).changeTailMode();
        draw(new MapLayerCompTail(list));
    }
}
