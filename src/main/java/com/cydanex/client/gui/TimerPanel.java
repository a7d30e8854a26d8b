/*
 * Builds a translucent Swing strip that drives an MTTimer: a left column of mode toggles and a
 * right column with replay controls, a time slider with time and date labels, and a weather
 * forecast slider. User input flows through the button handlers, actionPerformed and stateChanged
 * into timer calls, and the timer reports back through timeChanged. timeChanged rewrites labels
 * and sliders with dofireEvents cleared so those moves are not sent back. Construction runs
 * initComponents, then postInit, which trims buttons, pins the height, clicks the initial mode and
 * only then registers this panel as a listener. The analysis toggle needs the five panel setters
 * called first.
 */
package com.cydanex.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Serves as its own listener for timer updates and for the buttons, sliders and spinner wired in
 * postInit. Buttons with a handler from initComponents also reach actionPerformed once postInit
 * has registered this panel on them.
 */
public class TimerPanel extends javax.swing.JPanel implements ITimeUpdateListener, ActionListener, ChangeListener, ItemListener
{
    /**
     * The timer every control reads from and writes to; the constructors set it before any handler
     * can run.
     */
    private MTTimer timer;
    /**
     * Read only by postInit in this class, so changing it after construction does not bring back a
     * removed route button.
     */
    public boolean showRouteButton = false;
    /**
     * Decides in postInit whether the mass start button is removed from modePanel;
     * setEnableMassStartButton updates it later.
     */
    private boolean showMassStartButton = false;
    /**
     * Read by postInit to choose the initial mode click and to remove the live button, and
     * possibly the replay button, from the layout.
     */
    public boolean replaystart = false;
    /**
     * Milliseconds of midnight 2000-01-01 UTC, filled in by postInit and added to race-time
     * durations in timeChanged so they format as elapsed time.
     */
    private long zeroTimeOffset = 0;
    /**
     * Cleared by timeChanged while it moves the sliders itself, so stateChanged ignores those
     * changes instead of pushing the same time back into the timer.
     */
    private boolean dofireEvents = true;
    /**
     * Shared by all instances and fixed to UTC in the static block, so any zone shift is applied
     * by adding milliseconds before formatting rather than by the formatter.
     */
    private static DateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
    private static DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * When true, the weather block is shown in live mode and timeChanged refreshes the weather
     * slider and labels.
     */
    private boolean weatherEnabled = false;

    // Used as both minimum and maximum height of the panel
    private int preferredHeight;

    // Components controlled by this panel, as opposed to "contained" components.
    private JPanel minimap;
    /**
     * Set through setLeaderboard; like the other panels here it is only hidden or shown, never
     * added to this panel.
     */
    private JPanel leaderboard;
    private JPanel mapLegend;
    private JPanel zoompanel;
    private JPanel analysisPanel;

	static {
        // UTC keeps the JVM default zone out of the output; live and clock times add
        // timer.getTimeZone() to the value, and race times add zeroTimeOffset.
        timeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

	/** Creates new form TimerPanel and calls postInit() after initComponents. */
	public TimerPanel(MTTimer t)
	{
		this.timer = t;
		// Must run before postInit, which removes, clicks and registers the components created
		// here.
		initComponents();
		// The flags are set after initComponents and before postInit, which is the only place that
		// reads them.
		this.showRouteButton = false;
		this.replaystart = false;
		postInit();
	}

	// Sets the replay start mode and the route and mass start button visibility
	public TimerPanel(MTTimer t, boolean replaystart, boolean showRouteButton, boolean showMassStartButton)
    {
        // Same order as the other constructor, but the caller picks the initial mode and which
        // optional buttons stay in the layout.
        this.timer = t;
        initComponents();
        this.showRouteButton = showRouteButton;
        this.replaystart = replaystart;
        this.showMassStartButton = showMassStartButton;
        postInit();
    }

    // Callback after initComponents
    public void postInit()
    {
	// Hiding alone would still leave the button in modePanel, so the next line also removes it
	// from the layout when it is not wanted.
	routeButton.setVisible(showRouteButton);
        if (!showRouteButton) {
            modePanel.remove(routeButton);
        }
        // In replay start mode the live button is dropped; the replay button is dropped as well
        // unless the route button stays, leaving no mode toggles in that case.
        if (replaystart) {
            modePanel.remove(onlineButton);
            if (!showRouteButton) {
                modePanel.remove(replayButton);
            }
        }
        if (!showMassStartButton) {
            modePanel.remove(massStartButton);
        }
        // Recalculate preferred height
        modePanel.getSize();
        rightPanel.getSize();
        // Measured before the mode click below hides any rows, so the height covers every row. The
        // right column is 20 + 30 + 75 = 125 px from the fixed sizes of replayPanel,
        // timeSliderPanel and weatherPanel.
        Dimension modePanelPSize = modePanel.getPreferredSize();
        Dimension rightPanelPSize = rightPanel.getPreferredSize();
        preferredHeight = Math.max(modePanelPSize.height, rightPanelPSize.height);
          // Set the minimum and maximum height of the timer window.
          this.setMinimumSize(new java.awt.Dimension(0, preferredHeight));
          // The wide maximum lets a BoxLayout parent stretch this panel horizontally while the
          // equal minimum and maximum heights keep it from growing or shrinking vertically.
          this.setMaximumSize(new java.awt.Dimension(65536, preferredHeight));

		// Select the initial mode
        if (replaystart) {
        	// doClick fires the handler registered in initComponents. This panel is not yet an
        	// action listener on replayButton, so the "replay" branch of actionPerformed does not
        	// run for this first click.
        	replayButton.doClick();
        } else {
        	onlineButton.doClick();
        }

        // Add listener events
      startstopbutton.addActionListener(this);
      // Registered after the initial click, so the first mode switch neither fires actionPerformed
      // nor triggers stateChanged when the spinner value is set.
      resetbutton.addActionListener(this);
      timeSlider.addChangeListener(this);
      weatherSlider.addChangeListener(this);
      speedupSpinner.addChangeListener(this);
      replayButton.addActionListener(this);

      // Midnight 2000-01-01 in UTC, like the formatters, so elapsed race time shows from 00:00:00.
      GregorianCalendar zero = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
      // A new calendar holds the current time, and set(...) does not touch milliseconds. Without
      // clear() the offset would carry the current millisecond and race times would be off by up
      // to 999 ms.
      zero.clear();
      zero.set(2000,0,1,0,0,0);
      // With this offset a race time of 3,723,000 ms formats as 01:02:03. Durations of 24 h or
      // more wrap, because only HH:mm:ss is shown.
      zeroTimeOffset = zero.getTimeInMillis();

      // The spacers are only shown while the analysisButton is hidden.
      noAnalysisSpacer1.setVisible(false);
      // setEnableAnalysisButton shows these spacers in place of a hidden analysis button.
      noAnalysisSpacer2.setVisible(false);
	}

    public void setWeatherEnabled(boolean enabled)
    {
        // Stored first so that a later live-mode click in onlineButtonActionPerformed also knows
        // whether to show the weather block.
        weatherEnabled=enabled;
        revalidate();
        if (weatherEnabled)
        {
            // The weather block is shown whatever the current mode, including replay, where
            // replayButtonActionPerformed would otherwise hide it.
            weatherPanel.setVisible(true);
            WeatherLabel.setForeground(new Color(158,11,15));
            weatherTimeLabel.setForeground(new Color(0,90,132));
            weatherDaysLabel.setForeground(new Color(0,90,132));
            // Needs a parent that is a JPanel when enabling, since the parent is cast and
            // repainted immediately.
            this.getParent().paintComponents(this.getGraphics());
            ((JPanel) this.getParent()).paintAll(this.getParent().getGraphics());
        } else {
            weatherPanel.setVisible(false);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings({ "serial", "unchecked", "rawtypes" })
	private void initComponents() {

        // Builds the tree: modePanel, a vertical stack of mode toggles and spacer labels, and
        // rightPanel, with replay controls, the time slider with labels and the weather block.
        // This panel's horizontal BoxLayout lays the two side by side.
        timerTypeGroup = new javax.swing.ButtonGroup();
        modeGroup = new javax.swing.ButtonGroup();
        timeLabel = new javax.swing.JLabel();
        dateLabel = new javax.swing.JLabel();
        modePanel = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        noAnalysisSpacer1 = new javax.swing.JLabel();
        onlineButton = new javax.swing.JToggleButton();
        noAnalysisSpacer2 = new javax.swing.JLabel();
        routeButton = new javax.swing.JToggleButton();
        replayButton = new javax.swing.JToggleButton();
        jLabel1 = new javax.swing.JLabel();
        analysisButton = new javax.swing.JToggleButton();
        massStartButton = new javax.swing.JToggleButton();
        jLabel2 = new javax.swing.JLabel();
        rightPanel = new javax.swing.JPanel();
        replayPanel = new javax.swing.JPanel();
        speedupLabel = new javax.swing.JLabel();
        speedupSpinner = new javax.swing.JSpinner();
        startstopbutton = new javax.swing.JToggleButton();
        resetbutton = new javax.swing.JButton();
        timeSliderPanel = new javax.swing.JPanel();
        timeSlider = new javax.swing.JSlider();
        timeDatePanel = new javax.swing.JPanel();
        weatherPanel = new javax.swing.JPanel();
        weatherControlPanel = new javax.swing.JPanel();
        spacerLabel1 = new javax.swing.JLabel();
        WeatherLabel = new javax.swing.JLabel();
        spacerLabel2 = new javax.swing.JLabel();
        weatherStartStop = new javax.swing.JToggleButton();
        spacerLabel3 = new javax.swing.JLabel();
        weatherStopButton = new javax.swing.JButton();
        weatherSliderPanel = new javax.swing.JPanel();
        weatherSlider = new javax.swing.JSlider();
        weatherTimePanel = new javax.swing.JPanel();
        weatherDaysLabel = new javax.swing.JLabel();
        weatherTimeLabel = new javax.swing.JLabel();

        timeLabel.setFont(new java.awt.Font("Tahoma", 0, 10));
        timeLabel.setForeground(new java.awt.Color(1, 70, 102));
        timeLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Placeholder equal to what the UTC formatter prints for zeroTimeOffset, that is race time
        // zero.
        timeLabel.setText("00:00:00");
        timeLabel.setMaximumSize(new java.awt.Dimension(60, 15));
        timeLabel.setPreferredSize(new java.awt.Dimension(50, 15));

        dateLabel.setFont(new java.awt.Font("Tahoma", 0, 10));
        dateLabel.setForeground(new java.awt.Color(1, 70, 102));
        dateLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Likewise the date that the UTC date formatter prints for zeroTimeOffset.
        dateLabel.setText("2000-01-01");
        dateLabel.setMaximumSize(new java.awt.Dimension(60, 15));
        dateLabel.setPreferredSize(new java.awt.Dimension(50, 13));

        // Alpha 178 is a translucent white; paintComponent paints the same color because the panel
        // is set non-opaque below.
        setBackground(new java.awt.Color(255, 255, 255, 178));
        setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        setForeground(new java.awt.Color(204, 204, 255));
        setAlignmentX(0.0F);
        setAlignmentY(0.0F);
        setAutoscrolls(true);
        setOpaque(false);
        // Horizontal layout: modePanel on the left, rightPanel on the right.
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.LINE_AXIS));

        modePanel.setBackground(new java.awt.Color(255, 255, 255, 178));
        modePanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 2));
        modePanel.setMinimumSize(new java.awt.Dimension(65, 60));
        modePanel.setOpaque(false);
        // Vertical stack; rows with fixed 15 px heights and small spacer labels give the height
        // used in postInit.
        modePanel.setLayout(new javax.swing.BoxLayout(modePanel, javax.swing.BoxLayout.Y_AXIS));

        jLabel3.setMaximumSize(new java.awt.Dimension(0, 5));
        jLabel3.setMinimumSize(new java.awt.Dimension(0, 5));
        jLabel3.setPreferredSize(new java.awt.Dimension(0, 5));
        modePanel.add(jLabel3);

        noAnalysisSpacer1.setMaximumSize(new java.awt.Dimension(4, 4));
        noAnalysisSpacer1.setMinimumSize(new java.awt.Dimension(4, 4));
        noAnalysisSpacer1.setPreferredSize(new java.awt.Dimension(4, 4));
        modePanel.add(noAnalysisSpacer1);

        // modeGroup makes live, route and replay mutually exclusive, so clicking one deselects the
        // others.
        modeGroup.add(onlineButton);
        onlineButton.setFont(new java.awt.Font("Arial", 1, 11));
        onlineButton.setForeground(new java.awt.Color(255, 255, 255));
        onlineButton.setText("live");
        onlineButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        onlineButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
        onlineButton.setMaximumSize(new java.awt.Dimension(61, 15));
        onlineButton.setMinimumSize(new java.awt.Dimension(61, 15));
        onlineButton.setPreferredSize(new java.awt.Dimension(61, 15));
		 onlineButton.addActionListener(new java.awt.event.ActionListener() {
 			 public void actionPerformed(java.awt.event.ActionEvent evt) {
  				 onlineButtonActionPerformed(evt);
  				 }
  			});
        modePanel.add(onlineButton);

        noAnalysisSpacer2.setMaximumSize(new java.awt.Dimension(4, 4));
        noAnalysisSpacer2.setMinimumSize(new java.awt.Dimension(4, 4));
        noAnalysisSpacer2.setPreferredSize(new java.awt.Dimension(4, 4));
        modePanel.add(noAnalysisSpacer2);

        modeGroup.add(routeButton);
        routeButton.setFont(new java.awt.Font("Arial", 1, 11));
        routeButton.setForeground(new java.awt.Color(255, 255, 255));
        routeButton.setText("route");
        routeButton.setToolTipText("View route choices on map");
        routeButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
        routeButton.setMaximumSize(new java.awt.Dimension(61, 15));
        routeButton.setMinimumSize(new java.awt.Dimension(61, 15));
        routeButton.setPreferredSize(new java.awt.Dimension(61, 15));
 		routeButton.addActionListener(new java.awt.event.ActionListener() {
 			 public void actionPerformed(java.awt.event.ActionEvent evt) {
  				 routeButtonActionPerformed(evt);
  				 }
  			});
        modePanel.add(routeButton);

        // No setActionCommand call, so the button's action command is its text "replay", which is
        // what actionPerformed matches.
        replayButton.setBackground(new java.awt.Color(255, 255, 255));
        modeGroup.add(replayButton);
        replayButton.setFont(new java.awt.Font("Arial", 1, 11));
        replayButton.setForeground(new java.awt.Color(255, 255, 255));
        replayButton.setText("replay");
        replayButton.setToolTipText("Replay tracking");
        replayButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
        replayButton.setMaximumSize(new java.awt.Dimension(61, 15));
        replayButton.setMinimumSize(new java.awt.Dimension(61, 15));
        replayButton.setPreferredSize(new java.awt.Dimension(61, 15));
		replayButton.addActionListener(new java.awt.event.ActionListener() {
 			 public void actionPerformed(java.awt.event.ActionEvent evt) {
  				 replayButtonActionPerformed(evt);
  				 }
  			});
        modePanel.add(replayButton);

        jLabel1.setMaximumSize(new java.awt.Dimension(10, 5));
        jLabel1.setMinimumSize(new java.awt.Dimension(10, 5));
        jLabel1.setPreferredSize(new java.awt.Dimension(10, 5));
        modePanel.add(jLabel1);

        // Not in modeGroup, so analysis toggles independently of the timer mode.
        analysisButton.setFont(new java.awt.Font("Arial", 1, 11));
        analysisButton.setText("analysis");
        analysisButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
        analysisButton.setMaximumSize(new java.awt.Dimension(61, 15));
        analysisButton.setMinimumSize(new java.awt.Dimension(61, 15));
        analysisButton.setPreferredSize(new java.awt.Dimension(61, 15));
        analysisButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                analysisButtonActionPerformed(evt);
            }
        });
        modePanel.add(analysisButton);

        // Also outside modeGroup; its selection decides clock-time versus race-time replay in
        // massStartButtonActionPerformed.
        massStartButton.setFont(new java.awt.Font("Tahoma", 0, 9));
        massStartButton.setText("Mass start");
        massStartButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
        massStartButton.setMaximumSize(new java.awt.Dimension(61, 15));
        massStartButton.setMinimumSize(new java.awt.Dimension(61, 15));
        massStartButton.setPreferredSize(new java.awt.Dimension(61, 15));
        massStartButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                massStartButtonActionPerformed(evt);
            }
        });
        modePanel.add(massStartButton);

        jLabel2.setMaximumSize(new java.awt.Dimension(10, 5));
        jLabel2.setMinimumSize(new java.awt.Dimension(10, 5));
        jLabel2.setPreferredSize(new java.awt.Dimension(10, 5));
        modePanel.add(jLabel2);

        // postInit may remove some of these buttons from modePanel again, after which they take no
        // layout space.
        add(modePanel);

        rightPanel.setBackground(new java.awt.Color(255, 255, 255, 178));
        rightPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rightPanel.setOpaque(false);
        rightPanel.setLayout(new javax.swing.BoxLayout(rightPanel, javax.swing.BoxLayout.Y_AXIS));

        replayPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        replayPanel.setAlignmentX(0.0F);
        replayPanel.setAlignmentY(0.0F);
        // Fixed 20 px height is part of the 125 px right column used for preferredHeight.
        replayPanel.setMaximumSize(new java.awt.Dimension(125, 20));
        replayPanel.setMinimumSize(new java.awt.Dimension(125, 20));
        replayPanel.setOpaque(false);
        replayPanel.setPreferredSize(new java.awt.Dimension(125, 20));
        replayPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING, 2, 2));

        speedupLabel.setFont(new java.awt.Font("Arial", 1, 11));
        speedupLabel.setForeground(new java.awt.Color(158, 11, 15));
        speedupLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        speedupLabel.setText("Speed");
        speedupLabel.setToolTipText("Speedup of replay time");
        speedupLabel.setName("darkerlabel"); // NOI18N
        replayPanel.add(speedupLabel);

        speedupSpinner.setFont(new java.awt.Font("Arial", 1, 10));
        speedupSpinner.setToolTipText("Speedup of replay time");
        speedupSpinner.setMaximumSize(new java.awt.Dimension(40, 15));
        speedupSpinner.setMinimumSize(new java.awt.Dimension(40, 15));
        speedupSpinner.setPreferredSize(new java.awt.Dimension(40, 15));
        // The value is an Integer, which is what stateChanged casts the spinner value to.
        speedupSpinner.setValue(5);
        speedupSpinner.setVerifyInputWhenFocusTarget(false);
        replayPanel.add(speedupSpinner);

        startstopbutton.setToolTipText("Start/pause the replay");
        // This command string is what actionPerformed matches for play and pause.
        startstopbutton.setActionCommand("startstop");
        startstopbutton.setAlignmentY(0.0F);
        startstopbutton.setFocusPainted(false);
        startstopbutton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        startstopbutton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        startstopbutton.setMaximumSize(new java.awt.Dimension(15, 15));
        startstopbutton.setMinimumSize(new java.awt.Dimension(15, 15));
        startstopbutton.setName("playButton"); // NOI18N
        startstopbutton.setPreferredSize(new java.awt.Dimension(15, 15));
        // Shows the pause icon while selected; actionPerformed and timeChanged keep the selection
        // in step with whether the replay timer runs.
        startstopbutton.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/com/cydanex/client/gui/res/pause.PNG")));
		startstopbutton.addActionListener(new java.awt.event.ActionListener() {
 			 public void actionPerformed(java.awt.event.ActionEvent evt) {
  				 startstopbuttonActionPerformed(evt);
  				 }
  			});
        replayPanel.add(startstopbutton);

        resetbutton.setToolTipText("Stop and rewind the replay");
        // Matched by the "reset" branch of actionPerformed.
        resetbutton.setActionCommand("reset");
        resetbutton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        resetbutton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        resetbutton.setMaximumSize(new java.awt.Dimension(15, 15));
        resetbutton.setMinimumSize(new java.awt.Dimension(15, 15));
        resetbutton.setName("stop"); // NOI18N
        resetbutton.setPreferredSize(new java.awt.Dimension(15, 15));
        replayPanel.add(resetbutton);

        rightPanel.add(replayPanel);

        timeSliderPanel.setAlignmentX(0.0F);
        timeSliderPanel.setMaximumSize(new java.awt.Dimension(210, 30));
        timeSliderPanel.setMinimumSize(new java.awt.Dimension(210, 30));
        timeSliderPanel.setOpaque(false);
        timeSliderPanel.setPreferredSize(new java.awt.Dimension(210, 30));
        timeSliderPanel.setLayout(new javax.swing.BoxLayout(timeSliderPanel, javax.swing.BoxLayout.X_AXIS));

        timeSlider.setMajorTickSpacing(50);
        // A maximum of 200 gives 200 steps over the race or event window, so each step is 1/200 of
        // it.
        timeSlider.setMaximum(200);
        timeSlider.setMinorTickSpacing(10);
        timeSlider.setToolTipText("Time slider");
        timeSlider.setValue(0);
        timeSlider.setAlignmentY(0.0F);
        timeSlider.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        timeSlider.setDoubleBuffered(true);
        timeSlider.setMaximumSize(new java.awt.Dimension(150, 30));
        timeSlider.setMinimumSize(new java.awt.Dimension(150, 30));
        timeSlider.setOpaque(false);
        timeSlider.setPreferredSize(new java.awt.Dimension(150, 30));
        // After a drag, updateTimeModeListeners is called on the timer when the mouse button is
        // released.
        timeSlider.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                timeSliderMouseReleased(evt);
            }
        });
        timeSliderPanel.add(timeSlider);

        timeDatePanel.setOpaque(false);
        timeDatePanel.setLayout(new javax.swing.BoxLayout(timeDatePanel, javax.swing.BoxLayout.Y_AXIS));
        timeDatePanel.add(timeLabel);
        timeDatePanel.add(dateLabel);
        timeSliderPanel.add(timeDatePanel);

        rightPanel.add(timeSliderPanel);

        weatherPanel.setAlignmentX(0.0F);
        weatherPanel.setAlignmentY(0.0F);
        // Fixed 75 px height, the largest part of the right column's 125 px.
        weatherPanel.setMaximumSize(new java.awt.Dimension(180, 75));
        weatherPanel.setMinimumSize(new java.awt.Dimension(180, 75));
        weatherPanel.setPreferredSize(new java.awt.Dimension(180, 75));
        weatherPanel.setLayout(new javax.swing.BoxLayout(weatherPanel, javax.swing.BoxLayout.Y_AXIS));

        weatherControlPanel.setAlignmentY(0.0F);
        weatherControlPanel.setMaximumSize(new java.awt.Dimension(180, 25));
        weatherControlPanel.setMinimumSize(new java.awt.Dimension(180, 25));
        weatherControlPanel.setPreferredSize(new java.awt.Dimension(180, 25));
        weatherControlPanel.setLayout(new javax.swing.BoxLayout(weatherControlPanel, javax.swing.BoxLayout.LINE_AXIS));

        spacerLabel1.setText(" ");
        spacerLabel1.setMaximumSize(new java.awt.Dimension(5, 15));
        spacerLabel1.setMinimumSize(new java.awt.Dimension(5, 15));
        spacerLabel1.setPreferredSize(new java.awt.Dimension(5, 15));
        weatherControlPanel.add(spacerLabel1);

        WeatherLabel.setFont(new java.awt.Font("Arial", 1, 11));
        WeatherLabel.setForeground(new java.awt.Color(158, 11, 15));
        WeatherLabel.setText("Weather forecast");
        WeatherLabel.setAlignmentY(0.0F);
        weatherControlPanel.add(WeatherLabel);
        WeatherLabel.getAccessibleContext().setAccessibleName("Wind forecast");

        spacerLabel2.setMaximumSize(new java.awt.Dimension(12, 5));
        spacerLabel2.setMinimumSize(new java.awt.Dimension(12, 5));
        spacerLabel2.setPreferredSize(new java.awt.Dimension(12, 5));
        weatherControlPanel.add(spacerLabel2);

        weatherStartStop.setAlignmentY(0.0F);
        weatherStartStop.setMaximumSize(new java.awt.Dimension(15, 15));
        weatherStartStop.setMinimumSize(new java.awt.Dimension(15, 15));
        weatherStartStop.setName("playButton"); // NOI18N
        weatherStartStop.setPreferredSize(new java.awt.Dimension(15, 15));
		weatherStartStop.addActionListener(new java.awt.event.ActionListener() {
 			 public void actionPerformed(java.awt.event.ActionEvent evt) {
  				 weatherStartStopActionPerformed(evt);
  				 }
  			});
        weatherControlPanel.add(weatherStartStop);

        spacerLabel3.setText("jLabel4");
        spacerLabel3.setMaximumSize(new java.awt.Dimension(2, 15));
        spacerLabel3.setMinimumSize(new java.awt.Dimension(2, 15));
        spacerLabel3.setPreferredSize(new java.awt.Dimension(2, 15));
        weatherControlPanel.add(spacerLabel3);

        weatherStopButton.setAlignmentY(0.0F);
        weatherStopButton.setMaximumSize(new java.awt.Dimension(15, 15));
        weatherStopButton.setMinimumSize(new java.awt.Dimension(15, 15));
        weatherStopButton.setName("stop"); // NOI18N
        weatherStopButton.setPreferredSize(new java.awt.Dimension(15, 15));
        weatherStopButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                weatherStopButtonActionPerformed(evt);
            }
        });
        weatherControlPanel.add(weatherStopButton);

        weatherPanel.add(weatherControlPanel);

        weatherSliderPanel.setMaximumSize(new java.awt.Dimension(150, 50));
        weatherSliderPanel.setMinimumSize(new java.awt.Dimension(150, 50));
        weatherSliderPanel.setPreferredSize(new java.awt.Dimension(150, 50));
        weatherSliderPanel.setRequestFocusEnabled(false);
        weatherSliderPanel.setLayout(new javax.swing.BoxLayout(weatherSliderPanel, javax.swing.BoxLayout.X_AXIS));

        weatherSlider.setFont(new java.awt.Font("Tahoma", 0, 9)); // NOI18N
        // Values are hours (stateChanged multiplies by 3,600,000), so 0 to 120 covers five days,
        // with a labelled major tick every 24 hours.
        weatherSlider.setMajorTickSpacing(24);
        weatherSlider.setMaximum(120);
        weatherSlider.setMinorTickSpacing(6);
        weatherSlider.setPaintLabels(true);
        weatherSlider.setPaintTicks(true);
        weatherSlider.setValue(0);
        weatherSlider.setAlignmentY(0.0F);
        weatherSlider.setMaximumSize(new java.awt.Dimension(110, 35));
        weatherSlider.setMinimumSize(new java.awt.Dimension(110, 35));
        weatherSlider.setPreferredSize(new java.awt.Dimension(110, 40));
        weatherSliderPanel.add(weatherSlider);

        weatherTimePanel.setAlignmentX(0.0F);
        weatherTimePanel.setAlignmentY(0.0F);
        weatherTimePanel.setMaximumSize(new java.awt.Dimension(36, 50));
        weatherTimePanel.setMinimumSize(new java.awt.Dimension(36, 50));
        weatherTimePanel.setLayout(new javax.swing.BoxLayout(weatherTimePanel, javax.swing.BoxLayout.Y_AXIS));

        weatherDaysLabel.setFont(new java.awt.Font("Arial", 0, 10));
        weatherDaysLabel.setText("jLabel4");
        weatherDaysLabel.setAlignmentY(0.0F);
        weatherDaysLabel.setMaximumSize(new java.awt.Dimension(50, 12));
        weatherDaysLabel.setMinimumSize(new java.awt.Dimension(50, 12));
        weatherDaysLabel.setPreferredSize(new java.awt.Dimension(50, 12));
        weatherTimePanel.add(weatherDaysLabel);

        weatherTimeLabel.setFont(new java.awt.Font("Arial", 0, 10));
        weatherTimeLabel.setText("jLabel4");
        weatherTimeLabel.setAlignmentY(0.0F);
        weatherTimeLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        weatherTimeLabel.setMaximumSize(new java.awt.Dimension(50, 12));
        weatherTimeLabel.setMinimumSize(new java.awt.Dimension(50, 12));
        weatherTimeLabel.setPreferredSize(new java.awt.Dimension(50, 12));
        weatherTimeLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        weatherTimePanel.add(weatherTimeLabel);

        weatherSliderPanel.add(weatherTimePanel);

        weatherPanel.add(weatherSliderPanel);

        rightPanel.add(weatherPanel);

        add(rightPanel);
    }

    private void replayButtonActionPerformed(ActionEvent evt)
    {
        // Switches the timer first, then enables every replay control and shows the replay rows.
        timer.setTimerModeReplay();
        startstopbutton.setEnabled(true);
        resetbutton.setEnabled(true);
        speedupLabel.setEnabled(true);
        speedupSpinner.setEnabled(true);
        timeSlider.setEnabled(true);
        speedupLabel.setForeground(new Color(158,11,15));
        // Copies the timer's speedup into the spinner. Once stateChanged is registered, its
        // equality check stops this copy from being written back.
        speedupSpinner.setValue(timer.getReplaySpeedup());
        replayPanel.setVisible(true);
        timeSliderPanel.setVisible(true);
        // The weather block is only shown in live mode, or by setWeatherEnabled.
        weatherPanel.setVisible(false);
        massStartButton.setEnabled(true);
        revalidate();
        // Not yet added to a parent when clicked from postInit
        if (this.getParent() != null)
        {
            // Skipped during postInit, when the panel has no parent yet.
            this.getParent().paintComponents(this.getGraphics());
            ((JPanel) this.getParent()).paintAll(this.getParent().getGraphics());
        }
    }

    private void routeButtonActionPerformed(ActionEvent evt)
    {
        // Live timing like the live button, but the replay rows and weather block are left as they
        // are. Only the controls are disabled, and mass start stays enabled.
        timer.setTimerModeLive();
        startstopbutton.setEnabled(false);
        resetbutton.setEnabled(false);
        speedupLabel.setEnabled(false);
        speedupSpinner.setEnabled(false);
        timeSlider.setEnabled(false);
        speedupLabel.setForeground(new Color(158,11,15));
		massStartButton.setEnabled(true);
    }

    private void onlineButtonActionPerformed(ActionEvent evt)
    {
        // Puts the timer in live mode, disables and hides the replay rows, and disables mass
        // start.
        timer.setTimerModeLive();
        startstopbutton.setEnabled(false);
        resetbutton.setEnabled(false);
        speedupLabel.setEnabled(false);
        speedupSpinner.setEnabled(false);
        timeSlider.setEnabled(false);
        speedupLabel.setForeground(new Color(158,11,15));
        replayPanel.setVisible(false);
        timeSliderPanel.setVisible(false);
        massStartButton.setEnabled(false);
        revalidate();

        if (weatherEnabled)
        {
            weatherPanel.setVisible(true);
            WeatherLabel.setForeground(new Color(158,11,15));
            weatherTimeLabel.setForeground(new Color(0,90,132));
            weatherDaysLabel.setForeground(new Color(0,90,132));
            // Unlike the check below, this path needs a parent, so enabling weather must come
            // after the panel is added to a JPanel.
            this.getParent().paintComponents(this.getGraphics());
            ((JPanel) this.getParent()).paintAll(this.getParent().getGraphics());
        } else {
            weatherPanel.setVisible(false);
        }

        // Component.getGraphics returns null until the panel is displayable, which keeps the
        // postInit click from touching the absent parent.
        if (this.getGraphics() != null)
        {
            ((JPanel) this.getParent()).paintAll(this.getParent().getGraphics());
        }
    }

    private void startstopbuttonActionPerformed(ActionEvent evt)
    {// handled in actionPerformed through the "startstop" command
    }

    private void timeSliderMouseReleased(java.awt.event.MouseEvent evt) {
		// Dragging also moves the timer through stateChanged; the release adds a single call to
		// updateTimeModeListeners.
		timer.updateTimeModeListeners();
    }

    private void weatherStartStopActionPerformed(ActionEvent evt) {
		// Plays or pauses depending on the timer's own state rather than on the button's
		// selection.
		if (timer.isWeatherTimerRunning()) {
            timer.weatherStopTimer();
        } else {
            timer.weatherStartTimer();
        }
    }

    private void weatherStopButtonActionPerformed(ActionEvent evt) {
        // Stops before resetting, so the weather timer ends up at its start and not running.
        timer.weatherStopTimer();
        timer.weatherResetTimer();
    }

    private void analysisButtonActionPerformed(ActionEvent evt) {
       // Swaps the map overlays for the analysis panel. All five setters must have been called,
       // otherwise the fields are null here.
       if (analysisButton.isSelected()) {
           minimap.setVisible(false);
           leaderboard.setVisible(false);
           mapLegend.setVisible(false);
           zoompanel.setVisible(false);
           analysisPanel.setVisible(true);
       } else {
           minimap.setVisible(true);
           leaderboard.setVisible(true);
           mapLegend.setVisible(true);
           zoompanel.setVisible(true);
           analysisPanel.setVisible(false);
       }
    }

    private void massStartButtonActionPerformed(ActionEvent evt) {
       // Clock time replay is used while mass start is not selected
       timer.setTimerModeReplayClockTime(!massStartButton.isSelected());
    }

    /** Switches the panels back from analysis to not-analysis.
     */
    public void closeAnalysis() {
        // setSelected on the toggle does not fire an action event, so
        // analysisButtonActionPerformed is not re-entered.
        minimap.setVisible(true);
        leaderboard.setVisible(true);
        mapLegend.setVisible(true);
        zoompanel.setVisible(true);
        analysisPanel.setVisible(false);
        analysisButton.setSelected(false);
    }

    /** Switches the panels to analysis.
     */
    public void openAnalysis() {
        // Same panel swap as a selected analysis click, also setting the button state without
        // firing its handler.
        minimap.setVisible(false);
        leaderboard.setVisible(false);
        mapLegend.setVisible(false);
        zoompanel.setVisible(false);
        analysisPanel.setVisible(true);
        analysisButton.setSelected(true);
    }

	// ActionListener
	public void actionPerformed(ActionEvent e)
	{
		// Swing has already flipped the toggle's selection; it is overwritten from the timer state
		// so the icon matches what the timer actually does.
		if ("startstop".equals(e.getActionCommand()))
        {
            if (timer.isReplayTimerRunning())
            {
                timer.stopTimer();
                startstopbutton.setSelected(false);
            } else {
                timer.startTimer();
                startstopbutton.setSelected(true);
            }
        } else if ("reset".equals(e.getActionCommand()))
        {
            // Resets before stopping; the "massstart" branch below does the same two calls in the
            // opposite order.
            this.timer.resetTimer();
            this.timer.stopTimer();
            startstopbutton.setSelected(false);
        } else if ("massstart".equals(e.getActionCommand())) {
            this.timer.stopTimer();
            this.timer.resetTimer();
            startstopbutton.setSelected(false);
        } else if ("replay".equals(e.getActionCommand()) && !timer.hasEventStartTime()) {
            // Only when no start time is known: the window ends the live delay before now. With
            // now 10,000,000, delay 60,000 and duration 3,600,000, the end is 9,940,000 and the
            // start 6,340,000.
            timer.setEventEndTime(timer.currentTimeMillisUTC() - timer.getLiveDelayOffset());
            timer.setEventStartTime(timer.getEventEndTime() - timer.getRaceDuration());
        }
    }

    // ChangeListener
    public void stateChanged(ChangeEvent e) {
		// The spinner is checked first and is not gated by dofireEvents, so speedup changes always
		// reach the timer.
		if (e.getSource().equals(speedupSpinner))
		{
            // Avoids a redundant set when the spinner was just filled from the timer in
            // replayButtonActionPerformed or setModeToReplay.
            if (timer.getReplaySpeedup() != ((Integer) speedupSpinner.getValue()).intValue()) {
                timer.setReplaySpeedup((Integer) speedupSpinner.getValue());
            }
        } else if (dofireEvents && e.getSource().equals(timeSlider))
		{
            // Race-time replay is relative to the race start. Every other mode maps the slider onto
            // absolute clock time within the event window.
            if (timer.getTimerMode() == MTTimer.TIMER_REPLAY_RACETIME) {
                // Scales the slider onto the race duration: position 50 of 200 with a duration of
                // 3,600,000 ms gives a race time of 900,000 ms.
                timer.setRaceTime((timeSlider.getValue() * timer.getRaceDuration()) / timeSlider.getMaximum());
            } else {
                // Otherwise the slider spans the event window from start to end time. With
                // start 0, end 200,000 and position 100 this gives 100,000 ms. An event window
                // where end equals start is not a problem here because the divisor is the slider
                // maximum, not the window length.
                timer.setClockTime(((timer.getEventEndTime()-timer.getEventStartTime())*timeSlider.getValue())/timeSlider.getMaximum() + timer.getEventStartTime());
            }
        } else if (dofireEvents && e.getSource().equals(weatherSlider))
        {
            //weather slider changed...
            long weatherTimeSet = ((weatherSlider.getValue()*60*60)*1000);
            // Computed in int before widening; the slider maximum of 120 gives 432,000,000 ms,
            // which fits, and 24 gives 86,400,000 ms.
            timer.setWeatherTime(weatherTimeSet);
        }
    }

	// ItemListener
    public void itemStateChanged(ItemEvent e) {

    }

    // ITimeUpdateListener
    public void timeChanged(int timemode, long timevalms)
    {
        // Every slider setValue below fires stateChanged; with this flag false those events are
        // ignored until it is set back at the end.
        dofireEvents = false;
		switch (timemode)
		{
		    // Live mode only updates the labels. The slider is left where it is.
		    case MTTimer.TIMER_LIVE:

                // getTimeZone() is added to the milliseconds before UTC formatting, so it acts as
                // a millisecond offset from UTC.
                timeLabel.setText(timeFormatter.format(new Date(timevalms + timer.getTimeZone())));
                dateLabel.setText(dateFormatter.format(new Date(timevalms + timer.getTimeZone())));
				break;
            case MTTimer.TIMER_REPLAY_CLOCKTIME:
                timeLabel.setText(timeFormatter.format(new Date(timevalms + timer.getTimeZone())));
                dateLabel.setText(dateFormatter.format(new Date(timevalms + timer.getTimeZone())));
				// Inverse of the clock mapping in stateChanged: with start 0, end 200,000 and a
				// time of 100,000 ms, the slider goes to 100.
				timeSlider.setValue((int)((timeSlider.getMaximum()*(timevalms-timer.getEventStartTime()))/(timer.getEventEndTime()-timer.getEventStartTime())));
				break;
            case MTTimer.TIMER_REPLAY_RACETIME:
                // Race time is a duration, not a clock instant, so it is shifted onto midnight of
                // 2000-01-01 UTC and formatted in UTC to show as elapsed HH:mm:ss.
                timeLabel.setText(timeFormatter.format(new Date(timevalms+zeroTimeOffset)));
                dateLabel.setText("");
				// Inverse of the race mapping: 900,000 ms of a 3,600,000 ms race puts the slider
				// at 50 of 200.
				timeSlider.setValue((int)((timeSlider.getMaximum()*timevalms)/timer.getRaceDuration()));
				break;
            default:
                break;
        }

        // Keeps the play button in step when the timer starts or stops on its own, for example at
        // the end of a replay.
        if (timer.isReplayTimerRunning()!=startstopbutton.isSelected())
        {
            startstopbutton.setSelected(timer.isReplayTimerRunning());
        }

        if (weatherEnabled) {
            // Whole hours, the same unit stateChanged uses for this slider.
            weatherSlider.setValue((int)(timer.getWeatherTime()/3600000L));
            if (timer.isWeatherTimerRunning()!=weatherStartStop.isSelected())
            {
                weatherStartStop.setSelected(timer.isWeatherTimerRunning());
            }
            // For 108,000,000 ms, days is 1 and hours is 30 - 24 = 6, giving "1 day" and "6
            // hours"; 0 is shown in plural form.
            long days = timer.getWeatherTime()/(1000*60*60*24);
            long hours = timer.getWeatherTime()/(1000*60*60)-(days*24);
            if (days == 1) {
                weatherDaysLabel.setText(days+" day");
            } else {
                weatherDaysLabel.setText(days+" days");
            }
            if (hours == 1) {
                weatherTimeLabel.setText(hours+" hour");
            } else {
                weatherTimeLabel.setText(hours+" hours");
            }
        }

		dofireEvents = true;
    }

    // Draw the timer panel.
    @Override
    protected void paintComponent(Graphics g)
    {
       // The panel is non-opaque, so the parent draws what lies behind it; the translucent fill
       // then lays this panel's background over that.
       super.paintComponent(g);
       Graphics2D g2D = (Graphics2D)g;

       // Draw background
       g2D.setPaint(new Color(255, 255, 255, 178));
       g2D.fillRect(0, 0, this.getWidth(), this.getHeight());
    }

    public void setStartstopbuttonSelected(boolean setSelected)
    {
        // Only the button state changes; no action event fires, so the timer is not started or
        // stopped.
        startstopbutton.setSelected(setSelected);
    }

    /**
     * Shows replay mode without clicking: setSelected fires no action event, so neither the timer
     * mode nor the weather panel is changed here.
     */
    public void setModeToReplay() {
        startstopbutton.setEnabled(true);
        resetbutton.setEnabled(true);
        speedupLabel.setEnabled(true);
        speedupSpinner.setEnabled(true);
        timeSlider.setEnabled(true);
        speedupLabel.setForeground(new Color(158,11,15));
        onlineButton.setSelected(false);
        replayButton.setSelected(true);
        // Triggers stateChanged, whose equality check leaves the timer's speedup untouched.
        speedupSpinner.setValue(timer.getReplaySpeedup());
        replayPanel.setVisible(true);
        timeSliderPanel.setVisible(true);
        revalidate();
        // Needs a parent that is a JPanel, as the parent is cast and repainted immediately.
        this.getParent().paintComponents(this.getGraphics());
        ((JPanel) this.getParent()).paintAll(this.getParent().getGraphics());
    }

     // -------------------------------------------------------------------------
     // Setters
     // -------------------------------------------------------------------------
     public void setMinimap(JPanel minimap) {
         // References only; the analysis handlers dereference these without checks.
         this.minimap = minimap;
     }
     public void setLeaderboard(JPanel leaderboard) {
         this.leaderboard = leaderboard;
     }
     public void setMapLegend(JPanel mapLegend) {
         this.mapLegend = mapLegend;
     }
     public void setZoompanel(JPanel zoompanel) {
         this.zoompanel = zoompanel;
     }
     public void setAnalysisPanel(JPanel analysisPanel) {
         this.analysisPanel = analysisPanel;
     }
     public void setEnableAnalysisButton(boolean enable) {
         // The spacers fill the gap when analysis is hidden, keeping the spacing of the live
         // button.
         analysisButton.setVisible(enable);
         noAnalysisSpacer1.setVisible(!enable);
         noAnalysisSpacer2.setVisible(!enable);
     }
     public void setEnableMassStartButton(boolean enable) {
         showMassStartButton = enable;
         // Only affects the layout if the button is still in modePanel, which postInit leaves it
         // in only when showMassStartButton was true at construction.
         massStartButton.setVisible(enable);
     }

     // -------------------------------------------------------------------------
     // Variables declaration
     // -------------------------------------------------------------------------
    private javax.swing.JToggleButton analysisButton;
   private javax.swing.JToggleButton massStartButton;
    private javax.swing.JLabel WeatherLabel;
    /**
     * Holds the live, route and replay toggles so exactly one of those present is selected.
     */
    private javax.swing.ButtonGroup modeGroup;
    private javax.swing.JPanel modePanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
   private javax.swing.JToggleButton onlineButton;
    private javax.swing.JToggleButton routeButton;
    private javax.swing.JLabel noAnalysisSpacer1;
    private javax.swing.JLabel noAnalysisSpacer2;
    private javax.swing.ButtonGroup timerTypeGroup;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JToggleButton replayButton;
    private javax.swing.JPanel replayPanel;
    private javax.swing.JPanel rightPanel;
    private javax.swing.JButton resetbutton;
    private javax.swing.JLabel speedupLabel;
    private javax.swing.JSpinner speedupSpinner;
    /**
     * Selection mirrors whether the replay timer runs, kept in sync by actionPerformed and
     * timeChanged.
     */
    private javax.swing.JToggleButton startstopbutton;
    private javax.swing.JPanel timeDatePanel;
    private javax.swing.JLabel timeLabel;
    /**
     * Position 0 to 200 maps onto either the race duration or the event window, depending on the
     * timer mode.
     */
    private javax.swing.JSlider timeSlider;
    private javax.swing.JPanel timeSliderPanel;
    private javax.swing.JLabel spacerLabel1;
    private javax.swing.JLabel spacerLabel2;
    private javax.swing.JLabel spacerLabel3;
    private javax.swing.JPanel weatherControlPanel;
    private javax.swing.JPanel weatherPanel;
    /**
     * Position in hours from 0 to 120, converted to milliseconds in stateChanged.
     */
    private javax.swing.JSlider weatherSlider;
    private javax.swing.JLabel weatherDaysLabel;
    private javax.swing.JPanel weatherSliderPanel;
    /**
     * Selection mirrors isWeatherTimerRunning, refreshed in timeChanged while weather is enabled.
     */
    private javax.swing.JToggleButton weatherStartStop;
    private javax.swing.JButton weatherStopButton;
    private javax.swing.JLabel weatherTimeLabel;
    private javax.swing.JPanel weatherTimePanel;
    // End of variables declaration

}
