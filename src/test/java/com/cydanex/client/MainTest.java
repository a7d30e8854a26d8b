/*
 * End-to-end tests that build a Main from the example event parameters, sometimes with override
 * lines, and drive its Swing components directly. Buttons, labels and sliders are found by text,
 * name or range through a recursive component search. The map is painted into an offscreen image
 * and checked pixel by pixel at geographic points projected into view coordinates. Tests that need
 * data start a DataServer or a ServerSocket on a free loopback port, point live-uri and stored-uri
 * at it, call start and poll with waitFor, stopping Main and closing the server in finally. Clock
 * behaviour is checked by setting the MTTimer mode and clock, then calling actionPerformed(null)
 * to run one tick at once.
 */
package com.cydanex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.data.Competitor;
import com.cydanex.dataflow.data.PositionCompressed;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.gui.MTMapRuler;
import com.cydanex.client.gui.MTMapRulerNM;
import com.cydanex.client.gui.MTTimer;
import com.cydanex.client.gui.ZoomPanel;
import com.cydanex.map.IMapProj;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.RecordWriter;
import com.cydanex.protocol.SignIn;
import com.cydanex.protocol.UTCTime;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class MainTest {

	/**
	 * Reads example/event.txt first and, when overrides are given, a temp file of those lines
	 * joined by newlines, listed after it so its keys take effect last. With no overrides no temp
	 * file is made. The canvas is then sized to 1000x750, the size map() and same() assume, and
	 * fitView runs after the size is set so that view() points match the painted image.
	 */
	static Main example(String... overrides) throws Exception {
		ArrayList<URL> urls = new ArrayList<URL>();
		urls.add(ClientParameters.nameToUrl("example/event.txt"));
		if (overrides.length > 0) {
			File f = File.createTempFile("override", ".txt");
			f.deleteOnExit();
			Files.write(f.toPath(), String.join("\n", overrides).getBytes());
			urls.add(f.toURI().toURL());
		}
		Main m = new Main(urls);
		m.canvas.setSize(1000, 750);
		m.canvas.doLayout();
		m.fitView();
		return m;
	}

	/**
	 * Depth-first search that returns the first component of type cls that passes p, testing each
	 * child before descending into it; returns null when nothing matches. The unchecked casts are
	 * guarded by isInstance.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container c, Class<T> cls, Predicate<T> p) {
		for (Component child : c.getComponents()) {
			if (cls.isInstance(child) && p.test((T) child)) {
				return (T) child;
			}
			if (child instanceof Container) {
				T found = find((Container) child, cls, p);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static AbstractButton button(Container c, String textOrName) {
		// Matches either the visible text or the component name, since buttons such as playButton
		// are found only by name.
		return find(c, AbstractButton.class, b -> textOrName.equals(b.getText()) || textOrName.equals(b.getName()));
	}

	static BufferedImage paint(Component c) {
		// Paints the component and its children into an ARGB image of its current size; a zero
		// width or height makes the BufferedImage constructor throw.
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
		c.paint(img.createGraphics());
		return img;
	}

	@Test
	public void laterParameterFilesOverrideAndRemoveKeys() throws Exception {
		// The leading minus drops the GeoRect key; RaceDurationMin is in minutes, so 90 becomes 90
		// * 60000 ms in the timer.
		Main m = example("RaceDurationMin:90", "-GeoRect:x");
		assertEquals(90 * 60000L, m.erd.mtTimer.getRaceDuration());
		assertFalse(m.erd.params.isParameter("GeoRect"));
		assertEquals("Example Regatta", m.erd.params.getParameter("eventname"));
	}

	@Test
	public void canvasShowsCalibratedRasterMap() throws Exception {
		Main m = example();
		BufferedImage img = map(m);
		// map.png has land (236,222,180) along its west edge and sea (140,185,225) in the middle
		Point2D land = view(m.canvas, 10.005, 54.52);
		Point2D sea = view(m.canvas, 10.12, 54.48);
		// Masking with 0xFFFFFF drops alpha so only RGB is compared; the two hex values are the
		// land and sea colours given above.
		assertEquals(0xECDEB4, img.getRGB((int) land.getX(), (int) land.getY()) & 0xFFFFFF);
		assertEquals(0x8CB9E1, img.getRGB((int) sea.getX(), (int) sea.getY()) & 0xFFFFFF);
	}

	static Point2D view(MTMapCanvas c, double lon, double lat) {
		// Degrees are turned into radians, projected with the canvas map projection, then mapped
		// by its projection-to-view transform, giving the pixel where that point is drawn; it
		// works for the minimap too.
		Point2D p = c.getMapProj().geoToProj(IMapProj.toRadians(new Point2D.Double(lon, lat)));
		return c.getProjToViewTransform().transform(p, null);
	}

	@Test
	public void replayControlsMoveTheClock() throws Exception {
		Main m = example();
		MTTimer t = m.erd.mtTimer;
		// The clock label is recognised by its hh:mm:ss text and the replay slider by a maximum of
		// 200, so both lookups depend on those formats.
		JLabel time = find(m.timerPanel, JLabel.class, l -> l.getText() != null && l.getText().matches("\\d\\d:\\d\\d:\\d\\d"));
		JSlider slider = find(m.timerPanel, JSlider.class, s -> s.getMaximum() == 200);

		button(m.timerPanel, "replay").doClick();
		assertEquals(MTTimer.TIMER_REPLAY_CLOCKTIME, t.getTimerMode());
		button(m.timerPanel, "playButton").doClick();
		assertTrue(t.isReplayTimerRunning());
		// The first JSpinner in the timer panel sets the replay speed; at 8 the assertion expects
		// one tick to advance the clock by 125 ms times 8, that is 1000 ms.
		find(m.timerPanel, JSpinner.class, s -> true).setValue(8);
		long before = t.getClockTime();
		// actionPerformed(null) runs a single timer tick on the calling thread, so the test does
		// not wait on a Swing timer.
		t.actionPerformed(null);
		assertEquals(before + 125 * 8, t.getClockTime());
		button(m.timerPanel, "playButton").doClick();
		assertFalse(t.isReplayTimerRunning());

		// Slider value 100 is half of its 200 range; the tick then shows the matching clock time
		// in the label.
		slider.setValue(100);
		t.actionPerformed(null);
		assertEquals("11:00:00", time.getText());
		// stop resets the clock to the event start time.
		button(m.timerPanel, "stop").doClick();
		assertEquals(t.getEventStartTime(), t.getClockTime());

		button(m.timerPanel, "Mass start").doClick();
		assertEquals(MTTimer.TIMER_REPLAY_RACETIME, t.getTimerMode());
		// In race-time mode the label shows elapsed race time, so value 50 reads as 00:15:00.
		slider.setValue(50);
		t.actionPerformed(null);
		assertEquals("00:15:00", time.getText());

		button(m.timerPanel, "live").doClick();
		assertEquals(MTTimer.TIMER_LIVE, t.getTimerMode());
	}

	@Test
	public void zoomAndRotatorThatSnapsToNorth() throws Exception {
		Main m = example();
		double mpp = m.canvas.getViewMetersPerPixel();
		// One zoom-in divides metres per pixel by 1.2, and zoom-out multiplies it back; the 1e-9
		// tolerance covers floating-point rounding.
		button(m.zoomPanel, "plusButton").doClick();
		assertEquals(mpp / 1.2, m.canvas.getViewMetersPerPixel(), 1e-9);
		button(m.zoomPanel, "minusButton").doClick();
		assertEquals(mpp, m.canvas.getViewMetersPerPixel(), 1e-9);

		// A one-element array lets the anonymous canvas return a pointer position that the test
		// changes between drag events.
		Point[] mouse = new Point[1];
		MTMapCanvas canvas = new MTMapCanvas(m.erd.mapProj) {
			@Override
			public Point getMousePosition() {
				return mouse[0];
			}
		};
		// A separate canvas and ZoomPanel, not attached to m, so the rotation checks start from a
		// known state.
		ZoomPanel zoom = new ZoomPanel(canvas, true);
		AbstractButton north = button(zoom, "N");
		north.dispatchEvent(new MouseEvent(north, MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, false, MouseEvent.BUTTON1));
		// the rotator's centre lies at (42 + 11, 42 + 162) of the canvas until the pointer is over it
		mouse[0] = new Point(53 + 30, 204 + 30);
		// With the pointer 30 px right of and 30 px below the rotator centre, the drag must set a
		// rotation of 0.75 π.
		north.dispatchEvent(new MouseEvent(north, MouseEvent.MOUSE_DRAGGED, 0, 0, 0, 0, 1, false, MouseEvent.BUTTON1));
		assertEquals(0.75 * Math.PI, canvas.getMapRotation(), 1e-9);
		// A pointer 3 px right of straight up is close enough to north to snap to exactly 0, so
		// the assertion uses no tolerance.
		mouse[0] = new Point(53 + 3, 204 - 30);
		north.dispatchEvent(new MouseEvent(north, MouseEvent.MOUSE_DRAGGED, 0, 0, 0, 0, 1, false, MouseEvent.BUTTON1));
		assertEquals(0.0, canvas.getMapRotation(), 0.0);
	}

	@Test
	public void minimapRecentresMainMapAndMinimises() throws Exception {
		Main m = example();
		// The minimap is painted once before its transform is read by view().
		paint(m.minimap);
		Point2D target = view(m.minimap, 10.05, 54.5);
		// The same event is passed to the press and the release handlers; the main map centre must
		// then lie within 0.002 degrees of the clicked point.
		MouseEvent at = new MouseEvent(m.minimap, MouseEvent.MOUSE_RELEASED, 0, 0, (int) target.getX(), (int) target.getY(), 1, false);
		m.minimap.mousePressed(at);
		m.minimap.mouseReleased(at);
		Point2D centre = IMapProj.toDegrees(m.canvas.getViewGPSCenter());
		assertEquals(10.05, centre.getX(), 0.002);
		assertEquals(54.5, centre.getY(), 0.002);

		int height = m.minimap.getHeight();
		// minmax collapses the minimap to a 25 px bar, and a second click restores the height it
		// had before.
		button(m.minimap, "minmax").doClick();
		assertEquals(25, m.minimap.getHeight());
		button(m.minimap, "minmax").doClick();
		assertEquals(height, m.minimap.getHeight());
	}

	@Test
	public void rulersFollowTheZoom() throws Exception {
		Main m = example();
		MTMapRuler ruler = find(m.rulers, MTMapRuler.class, r -> true);
		MTMapRulerNM rulerNM = find(m.rulers, MTMapRulerNM.class, r -> true);
		// The ruler panel gets a fixed size and a layout so that its rulers have room to draw
		// their bars.
		m.rulers.setSize(220, 56);
		m.rulers.doLayout();
		int before = barLength(ruler);
		for (int i = 0; i < 3; i++) {
			button(m.zoomPanel, "plusButton").doClick();
		}
		double mpp = m.canvas.getViewMetersPerPixel();
		assertNotEquals(before, barLength(ruler));
		// After three zoom-ins the bar, measured in pixels and multiplied by metres per pixel,
		// must still be a round distance; the nautical-mile ruler is divided by 1852 metres per
		// nautical mile.
		assertRound(barLength(ruler) * mpp);
		assertRound(barLength(rulerNM) * mpp / 1852);
	}

	/**
	 * Scans row 20 of the painted ruler for pixels of colour 0x004666 and returns the span from
	 * the first to the last; with no such pixel both stay -1 and the result is 0.
	 */
	static int barLength(Component ruler) {
		BufferedImage img = paint(ruler);
		int first = -1, last = -1;
		for (int x = 0; x < img.getWidth(); x++) {
			if ((img.getRGB(x, 20) & 0xFFFFFF) == 0x004666) {
				last = x;
				if (first < 0) {
					first = x;
				}
			}
		}
		return last - first;
	}

	/**
	 * Scales the length to a leading value in [1, 10) and requires it to be within 0.1 of a whole
	 * number: 2003 gives scale 1000 and lead 2.003, which passes, while 2350 gives 2.35, which
	 * fails. A length of 0 makes log10 return negative infinity.
	 */
	static void assertRound(double length) {
		double scale = Math.pow(10, Math.floor(Math.log10(length)));
		double lead = length / scale;
		assertEquals("ruler length " + length, Math.round(lead), lead, 0.1);
	}

	static void waitFor(String what, java.util.function.BooleanSupplier done) throws Exception {
		// Polls up to 200 times at 50 ms, about 10 s in all, and stops early once done is true;
		// the final assert reports what.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(what, done.getAsBoolean());
	}


	static void send(OutputStream out, IRecord record) throws Exception {
		// Encodes the record and writes the whole backing array of the returned buffer.
		out.write(RecordWriter.allocate_and_encode(record).array());
	}

	@Test(timeout = 20000)
	public void serverTimeCalibratesClockAndRaceStartComesFromFile() throws Exception {
		// A server an hour ahead that answers sign-in and the time request
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				// The first record is echoed back unchanged as the sign-in answer; after that only
				// UTCTime requests get a reply, one hour ahead of local time. Any exception,
				// including the socket closing in finally, ends the thread.
				send(s.getOutputStream(), standin.DataServer.readRecord(in));
				while (true) {
					if (standin.DataServer.readRecord(in) instanceof UTCTime) {
						send(s.getOutputStream(), new UTCTime(System.currentTimeMillis() + 3600000L));
					}
				}
			} catch (Exception e) {
			}
		});
		// A daemon thread cannot keep the JVM alive if the test ends while it is blocked reading.
		t.setDaemon(true);
		t.start();
		Main m = example("live-uri:tcp://127.0.0.1:" + server.getLocalPort(), "stored-uri:-");
		m.start();
		try {
			// Calibration counts as done once the timer's UTC time is within 2 s of local time
			// plus one hour.
			waitFor("calibrated", () -> Math.abs(m.erd.mtTimer.currentTimeMillisUTC() - System.currentTimeMillis() - 3600000L) < 2000);
			// example/starttime_<RaceID>.txt holds 1780309800, 2026-06-01 10:30:00 UTC
			waitFor("race start", () -> m.erd.mtTimer.getRaceStartTime() == 1780309800000L);
		} finally {
			m.stop();
			server.close();
		}
	}

	@Test(timeout = 20000)
	public void unreachableDataShowsConnectionWarning() throws Exception {
		// Nothing listens on port 1; the warning comes at the second failed connect, 5 s later
		Main m = example("live-uri:tcp://127.0.0.1:1", "stored-uri:-");
		m.start();
		try {
			// The wait allows up to about 10 s, enough for the second failed connect described
			// above.
			waitFor("warning", () -> m.connectionWarning.isVisible());
			javax.swing.JEditorPane text = find(m.connectionWarning, javax.swing.JEditorPane.class, p -> true);
			assertTrue(text.getText(), text.getText().contains("live data"));
		} finally {
			m.stop();
		}
	}

	/**
	 * The sea colour of map.png, used to tell when nothing is drawn at a point.
	 */
	static final int SEA = 0x8CB9E1;

	/** Anna Berg (red) sails east from 10.100 to 10.105 at 54.48 between 11:00:00 and 11:00:30. */
	static Competitor sailing(Main m) {
		// startup runs before positions are added. The AB competitor gets two fixes 30 s apart,
		// one hour after event start, and the clock is set in replay mode to the second fix, so
		// the marker stands at 10.105.
		m.erd.startup();
		Competitor anna = m.erd.compList.stream().filter(c -> "AB".equals(c.getInitials())).findFirst().get();
		long t0 = m.erd.mtTimer.getEventStartTime() + 3600000L;
		m.erd.dataRegister.newCompetitorPos(anna.getUUID(), t0, new PositionCompressed(10.10, 54.48, 10, 90, 0), 0);
		m.erd.dataRegister.newCompetitorPos(anna.getUUID(), t0 + 30000, new PositionCompressed(10.105, 54.48, 10, 90, 0), 325);
		m.erd.mtTimer.setTimerModeReplay();
		m.erd.mtTimer.setClockTime(t0 + 30000);
		return anna;
	}

	static boolean red(int rgb) {
		// Tests only the red channel above 200 and green and blue below 0x60; callers mask off
		// alpha first, otherwise rgb >> 16 would include it.
		return (rgb >> 16) > 200 && ((rgb >> 8) & 0xFF) < 0x60 && (rgb & 0xFF) < 0x60;
	}

	static int pixel(Main m, double lon, double lat) {
		BufferedImage img = map(m);
		Point2D p = view(m.canvas, lon, lat);
		// The projected point is rounded rather than truncated, unlike the raw casts used
		// elsewhere in these tests.
		return img.getRGB((int) Math.round(p.getX()), (int) Math.round(p.getY())) & 0xFFFFFF;
	}

	@Test
	public void markersTailsGreyingAndHidingFollowTheClock() throws Exception {
		Main m = example();
		sailing(m);
		long last = m.erd.mtTimer.getClockTime();
		// The marker itself is pure red, and the tail at 10.101, between the two fixes, is
		// reddish.
		assertEquals(0xFF0000, pixel(m, 10.105, 54.48));
		assertTrue("tail", red(pixel(m, 10.101, 54.48)));
		BufferedImage mini = paint(m.minimap);
		Point2D dot = view(m.minimap, 10.105, 54.48);
		// The minimap dot is sampled one pixel right of its centre.
		assertTrue("minimap dot", red(mini.getRGB((int) dot.getX() + 1, (int) dot.getY()) & 0xFFFFFF));

		// CompMarkerTimeout is 60 s: grey after it, hidden after five times it
		m.erd.mtTimer.setClockTime(last + 90000);
		// 90 s after the last fix is past the 60 s timeout but before five times it, so the marker
		// is drawn neither red nor as sea.
		int grey = pixel(m, 10.105, 54.48);
		assertNotEquals(0xFF0000, grey);
		assertNotEquals(SEA, grey);
		// 400 s is past five times the 60 s timeout, so nothing is drawn there and the pixel is
		// sea.
		m.erd.mtTimer.setClockTime(last + 400000);
		assertEquals(SEA, pixel(m, 10.105, 54.48));
	}

	@Test(timeout = 10000)
	public void clickFollowsAndHoverShowsIcon() throws Exception {
		Main m = example();
		Competitor anna = sailing(m);
		Point2D at = view(m.canvas, 10.105, 54.48);
		// click calls the canvas listeners directly; a click on the marker follows the competitor,
		// and a click at (5, 5) away from it clears the follow.
		click(m.canvas, (int) at.getX(), (int) at.getY());
		assertEquals(anna, m.canvas.getCompFollow());
		click(m.canvas, 5, 5);
		assertEquals(null, m.canvas.getCompFollow());

		// The icon loads asynchronously, so the test waits for it before hovering.
		waitFor("icon loaded", () -> anna.getCompIcon() != null);
		// following recentred the map on her
		at = view(m.canvas, 10.105, 54.48);
		// The point is projected again after following recentred the map.
		move(m.canvas, (int) at.getX(), (int) at.getY());
		waitFor("hover selects", () -> anna.isSelectedforpopup());
		waitFor("logo shown", () -> m.logo.isVisible() && m.logo.getIcon() == anna.getCompIcon());
	}

	@Test(timeout = 30000)
	public void exampleReplaysFromStoredDataWithProgress() throws Exception {
		File stored = Files.createTempDirectory("stored").toFile();
		// DataServer serves example/data.txt on a free port (argument 0) and stores into the temp
		// directory that stored-uri points at.
		standin.DataServer server = new standin.DataServer(new File("example/data.txt"), stored, 0);
		server.start();
		Main m = example("live-uri:tcp://127.0.0.1:" + server.getPort(), "stored-uri:" + stored.toURI());
		// A CopyOnWriteArrayList, because the listener may add texts on another thread while the
		// test thread streams over them.
		java.util.List<String> texts = new java.util.concurrent.CopyOnWriteArrayList<String>();
		m.loadLabel.addPropertyChangeListener("text", e -> texts.add((String) e.getNewValue()));
		m.start();
		try {
			// Done once every competitor has at least one position.
			waitFor("positions", () -> m.erd.compList.stream().allMatch(c -> c.getGPSDataSet().posLatest != null));
			waitFor("progress shown", () -> texts.stream().anyMatch(t -> t.startsWith("Loading")));
		} finally {
			m.stop();
			server.close();
		}
	}

	/**
	 * The windward mark id used in the cppos lines below.
	 */
	static final java.util.UUID WINDWARD = java.util.UUID.fromString("6f1c2a10-0000-4000-8000-000000000302");

	@Test(timeout = 30000)
	public void marksStandStillMoveWithTheStreamAndRouteFollowsTheLastReceived() throws Exception {
		File data = File.createTempFile("data", ".txt");
		// The stream moves the windward mark twice, 10 minutes apart, and at 11:00:00 sends a
		// route of three control points.
		Files.write(data.toPath(), String.join("\n", "event,6f1c2a10-0000-4000-8000-000000000001",
				"race,6f1c2a10-0000-4000-8000-000000000002",
				"cppos,2026-06-01 10:40:00,6f1c2a10-0000-4000-8000-000000000302,0,10.12,54.49",
				"cppos,2026-06-01 10:50:00,6f1c2a10-0000-4000-8000-000000000302,0,10.13,54.49",
				"route,2026-06-01 11:00:00,6f1c2a10-0000-4000-8000-000000000401,6f1c2a10-0000-4000-8000-000000000301,"
						+ "6f1c2a10-0000-4000-8000-000000000302,6f1c2a10-0000-4000-8000-000000000304").getBytes());
		File stored = Files.createTempDirectory("stored").toFile();
		standin.DataServer server = new standin.DataServer(data, stored, 0);
		server.start();
		Main m = example("live-uri:tcp://127.0.0.1:" + server.getPort(), "stored-uri:" + stored.toURI());
		long start = m.erd.mtTimer.getEventStartTime();
		m.erd.mtTimer.setTimerModeReplay();
		// Before start the clock is set 30 minutes after event start, so the map shows only the
		// marks from the parameter file.
		m.erd.mtTimer.setClockTime(start + 30 * 60000L);
		// the leeward gate stands at the parameter file's positions, both marks drawn
		assertNotEquals(SEA, pixel(m, 10.100, 54.465));
		assertNotEquals(SEA, pixel(m, 10.110, 54.465));
		// Before any stream data, the route has the 4 control points from the parameter file.
		assertEquals(4, m.progress.getCurrentRoute(new java.util.Date(start)).size());

		m.start();
		try {
			// The windward mark is replaced by a ControlPointVariable once its streamed positions
			// arrive.
			waitFor("windward moved", () -> m.progress.getControlPoint(WINDWARD) instanceof com.cydanex.client.data.ControlPointVariable);
			Point2D at1045 = m.progress.getControlPoint(WINDWARD).getGeoPos(new java.util.Date(start + 45 * 60000L));
			// The expected 10.125 lies halfway between the two streamed longitudes.
			assertEquals(10.125, at1045.getX(), 1e-6);
			// The clock is set on the event thread with invokeAndWait, so the change is complete
			// before the pixels are read.
			SwingUtilities.invokeAndWait(() -> m.erd.mtTimer.setClockTime(start + 55 * 60000L));
			assertNotEquals(SEA, pixel(m, 10.13, 54.49));
			// The point checked as sea is no longer covered by a drawn mark.
			assertEquals(SEA, pixel(m, 10.105, 54.485));
			// The streamed route applies from its 11:00:00 time onward: 61 minutes after event
			// start it has 3 points, while 59 minutes after it still has the 4 from the parameter
			// file.
			waitFor("route from the stream", () -> m.progress.getCurrentRoute(new java.util.Date(start + 61 * 60000L)).size() == 3);
			assertEquals(4, m.progress.getCurrentRoute(new java.util.Date(start + 59 * 60000L)).size());
		} finally {
			m.stop();
			server.close();
		}
	}

	static BufferedImage map(Main m) {
		// Calls paintComponent only, so child components of the canvas are not painted; the fixed
		// 1000x750 matches the size set in example().
		BufferedImage img = new BufferedImage(1000, 750, BufferedImage.TYPE_INT_ARGB);
		m.canvas.paintComponent(img.createGraphics());
		return img;
	}

	static boolean same(BufferedImage a, BufferedImage b) {
		// Compares every pixel of the 1000x750 area; both images must be at least that large.
		return java.util.Arrays.equals(a.getRGB(0, 0, 1000, 750, null, 0, 1000), b.getRGB(0, 0, 1000, 750, null, 0, 1000));
	}

	@Test(timeout = 20000)
	public void windArrowsFollowTheForecastControls() throws Exception {
		Main m = example();
		MTTimer t = m.erd.mtTimer;
		// live time (30 s behind) at 2026-06-01 06:00 UTC, the first forecast of example/wind.grb
		t.calibrateTimer(1780293600000L + 30000);
		t.setTimerModeLive();
		// The image without weather is the baseline; arrows load asynchronously after weather is
		// re-enabled, so the test waits until the map differs.
		m.canvas.setNoWeather(true);
		BufferedImage noArrows = map(m);
		m.canvas.setNoWeather(false);
		waitFor("arrows drawn", () -> !same(noArrows, map(m)));
		BufferedImage at6 = map(m);

		// The forecast slider is the one with a maximum of 120; value 3 becomes a weather time of
		// 3 hours.
		JSlider forecast = find(m.timerPanel, JSlider.class, s -> s.getMaximum() == 120);
		forecast.setValue(3);
		t.actionPerformed(null);
		assertEquals(3 * 3600000L, t.getWeatherTime());
		assertFalse("09:00 forecast", same(at6, map(m)));

		java.util.List<AbstractButton> stops = new java.util.ArrayList<AbstractButton>();
		// find serves only to collect: the predicate adds each button named stop and returns
		// false, so the search visits every component and the list keeps the depth-first order;
		// the last one is clicked.
		find(m.timerPanel, AbstractButton.class, b -> "stop".equals(b.getName()) && !stops.add(b));
		stops.get(stops.size() - 1).doClick();
		t.actionPerformed(null);
		// After the reset and one tick the map matches the 06:00 image again.
		assertTrue("reset to 06:00", same(at6, map(m)));

		m.canvas.setNoWeather(true);
		assertTrue(same(noArrows, map(m)));
	}

	/** Span of black text left of the point on the line with the given baseline below it. */
	static int textWidth(BufferedImage img, Point2D at, int baseline) {
		// Scans 300 px left of the point, over rows baseline - 7 to baseline below it; a pixel
		// counts as text when each of its channels is below 0x20. The result is the inclusive
		// span, or 0 when none is found. The point must lie at least 300 px from the left edge.
		int first = -1, last = -1;
		for (int x = (int) at.getX() - 300; x < at.getX(); x++) {
			for (int y = (int) at.getY() + baseline - 7; y <= at.getY() + baseline; y++) {
				if ((img.getRGB(x, y) & 0xE0E0E0) == 0) {
					last = x;
					if (first < 0) {
						first = x;
					}
				}
			}
		}
		return first < 0 ? 0 : last - first + 1;
	}

	@Test(timeout = 10000)
	public void hoverShowsPopupRowsThenHidesAfterTimeout() throws Exception {
		Main m = example();
		Competitor anna = sailing(m);
		Point2D at = view(m.canvas, 10.105, 54.48);
		move(m.canvas, (int) at.getX(), (int) at.getY());
		waitFor("hover selects", () -> anna.isSelectedforpopup());
		// Up right of the centre the box opens left and down: the bold name 23 px below the point,
		// then the speed and sailed rows 10 px apart after a 5 px gap
		BufferedImage img = map(m);
		java.awt.Font bold = m.canvas.getFont().deriveFont(java.awt.Font.BOLD, 12f);
		// The name row must be as wide as the name in the bold 12-point canvas font, within 3 px.
		assertEquals(m.canvas.getFontMetrics(bold).stringWidth("Anna Berg"), textWidth(img, at, 23), 3);
		assertTrue(textWidth(img, at, 38) > 0);
		assertTrue(textWidth(img, at, 48) > 0);
		// Nothing is drawn at 58, so the popup has no row after the sailed row.
		assertEquals(0, textWidth(img, at, 58));

		move(m.canvas, 5, 5);
		// After the pointer moves away the selection clears once the popup timeout runs out, and
		// the name row is no longer drawn.
		waitFor("popup timeout", () -> !anna.isSelectedforpopup());
		assertEquals(0, textWidth(map(m), at, 23));
	}

	static void click(Component c, int x, int y) {
		// Calls each listener directly, so the handler runs on the test thread and the event queue
		// is bypassed.
		MouseEvent e = new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false);
		for (java.awt.event.MouseListener l : c.getMouseListeners()) {
			l.mouseClicked(e);
		}
	}

	static void move(Component c, int x, int y) {
		// Like click, but for motion listeners and with a click count of 0.
		MouseEvent e = new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false);
		for (java.awt.event.MouseMotionListener l : c.getMouseMotionListeners()) {
			l.mouseMoved(e);
		}
	}

	@Test(timeout = 30000)
	public void leaderboardRoundingsAndAnalysisFromTheMarkPassings() throws Exception {
		File stored = Files.createTempDirectory("stored").toFile();
		standin.DataServer server = new standin.DataServer(new File("example/data.txt"), stored, 0);
		server.start();
		Main m = example("live-uri:tcp://127.0.0.1:" + server.getPort(), "stored-uri:" + stored.toURI());
		MTTimer t = m.erd.mtTimer;
		m.start();
		try {
			// every boat has passed the finish, the fourth mark
			waitFor("passings", () -> m.progress.getMarkPassInfoList(3).size() == 4);
			// Waits until every competitor has a fix later than 66 minutes after event start, so
			// positions reach past the clock time set below.
			waitFor("positions", () -> m.erd.compList.stream().allMatch(c -> c.getGPSDataSet().posLatest != null
					&& c.getGPSDataSet().posLatest.sampletime.getTime() > t.getEventStartTime() + 66 * 60000L));
			// 11:04:30: Carl Dahl finished 44 s ago, the others sail the last leg
			SwingUtilities.invokeAndWait(() -> {
				t.setTimerModeReplay();
				// 64.5 minutes after event start, which the comment above gives as 11:04:30.
				t.setClockTime(t.getEventStartTime() + 64 * 60000L + 30000L);
			});
			Thread.sleep(1100);
			// One tick on the event thread ranks the leaderboard rows for the new clock time.
			SwingUtilities.invokeAndWait(() -> t.actionPerformed(null));
			JTable board = find(m.resultPanel, JTable.class, x -> true);
			String[] order = new String[4];
			// the clock keeps ticking on the event thread, which ranks the rows anew each time
			SwingUtilities.invokeAndWait(() -> {
				for (int i = 0; i < 4; i++) {
					// Column 2 of the leaderboard holds the competitor name.
					order[i] = (String) board.getValueAt(i, 2);
				}
			});
			assertEquals("[Carl Dahl, Anna Berg, Gus Hale, Eva Frost]", java.util.Arrays.toString(order));
			AbstractButton classToggle = button(m.resultPanel, "plusicon");
			// The plusicon toggle hides the board's parent, and a second click shows it again.
			classToggle.doClick();
			assertFalse(board.getParent().isVisible());
			classToggle.doClick();
			assertTrue(board.getParent().isVisible());
			// minmax collapses the leaderboard to a 25 px bar, as it does for the minimap.
			button(m.leaderboard, "minmax").doClick();
			assertEquals(25, m.leaderboard.getHeight());

			// The latest roundings are at the finish; All opens the analysis there
			assertTrue(find(m.roundings, JLabel.class, l -> "Carl Dahl".equals(l.getText())) != null);
			button(m.roundings, "All").doClick();
			// Opening the analysis hides the zoom panel.
			assertTrue(m.analysisPanel.isVisible());
			assertFalse(m.zoomPanel.isVisible());
			// The mark label is found by its "/4)" ending, which holds while it shows the mark
			// number out of 4.
			JLabel mark = find(m.analysisTable, JLabel.class, l -> l.getText().endsWith("/4)"));
			assertEquals("Finish (4/4)", mark.getText());

			// < steps back to the leeward gate; a click on the Name header sorts by name
			click(find(m.analysisTable, AbstractButton.class, b -> "<".equals(b.getText())), 5, 5);
			assertEquals("Leeward gate (3/4)", mark.getText());
			JTable analysis = find(m.analysisTable, JTable.class, x -> true);
			assertEquals("Carl Dahl", analysis.getValueAt(0, 1));
			// The click is placed at the centre of the header of column 1, the name column.
			click(analysis.getTableHeader(), (int) analysis.getTableHeader().getHeaderRect(1).getCenterX(), 5);
			assertEquals("Anna Berg", analysis.getValueAt(0, 1));
		} finally {
			m.stop();
			server.close();
		}
	}

	@Test(timeout = 20000)
	public void dueItemsOfTheLiveStreamReachTheViewer() throws Exception {
		// Anna Berg's position a minute ago is stored; the one two seconds ahead comes live
		long now = System.currentTimeMillis() / 1000 * 1000;
		File data = File.createTempFile("data", ".txt");
		String pos = "pos,%s,6f1c2a10-0000-4000-8000-000000001001,10.1,54.48,12,90,%d";
		Files.write(data.toPath(), java.util.Arrays.asList("event,6f1c2a10-0000-4000-8000-000000000001",
				String.format(pos, com.cydanex.utils.TimeUtils.formatDate(now - 60000), 1),
				String.format(pos, com.cydanex.utils.TimeUtils.formatDate(now + 2000), 2)));
		File stored = Files.createTempDirectory("stored").toFile();
		standin.DataServer server = new standin.DataServer(data, stored, 0);
		server.start();
		Main m = example("live-uri:tcp://127.0.0.1:" + server.getPort(), "stored-uri:" + stored.toURI());
		Competitor anna = m.erd.compList.stream().filter(c -> "AB".equals(c.getInitials())).findFirst().get();
		m.start();
		try {
			// Done once the future fix has become the latest position.
			waitFor("live position", () -> anna.getGPSDataSet().posLatest != null
					&& anna.getGPSDataSet().posLatest.sampletime.getTime() == now + 2000);
			// The earlier fix stays linked as the previous sample of the live one.
			assertEquals(now - 60000, anna.getGPSDataSet().posLatest.prev.sampletime.getTime());
		} finally {
			m.stop();
			server.close();
		}
	}
}
