/*
 * Shows, for a given time, who has most recently rounded the latest route control point that the
 * leading passing has reached. timeChanged gets the route and each point's passing list from the
 * IProgressDataGetter and picks the last point whose first passing is not later than the time. It
 * fills the leader row and up to three of the list's last passings below it, each with a position,
 * initials, a name and a gap to the leader. The texts are first collected in the String fields,
 * which clearTexts resets at the start of each call, and are copied into the labels only at the
 * end. Rows rounded less than five seconds ago get a translucent red background, and when a drawn
 * competitor has an image the panel widens to show it beside the rows and that row turns green.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.CompetitorMarkPassInfo;
import com.cydanex.client.data.ControlPoint;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Each timeChanged call recomputes every text, colour and size, so the fields carry state only
 * from the start of one call to the label updates at its end.
 */
public class LatestRoundingsPanel extends JPanel implements ITimeUpdateListener
{
	/**
	 * Source of the route and of each control point's passing list, looked up by route index; it
	 * is read only in timeChanged.
	 */
	private IProgressDataGetter	progressDataGetter;
	/**
	 * Texts for rows one to five, filled by timeChanged and reset by clearTexts; an empty string
	 * leaves that column of the row blank.
	 */
	private String				firstName				= "";	//first competitor's name
	private String				secondName				= "";
	private String				thirdName				= "";
	private String				fourthName				= "";
	private String				fifthName				= "";
	private String				firstInitials			= "";
	private String				secondInitials			= "";
	private String				thirdInitials			= "";
	private String				fourthInitials			= "";
	private String				fifthInitials			= "";
	/**
	 * Position texts such as "1." or "8."; rows below the leader show their index in the passing
	 * list plus one, not their row number.
	 */
	private String				firstPosition			= "";
	private String				secondPosition			= "";
	private String				thirdPosition			= "";
	private String				fourthPosition			= "";
	private String				fifthPosition			= "";
	/**
	 * Gap strings in the form "+m:ss", built from whole seconds by integer division.
	 */
	private String				firstTimeGap			= "";
	private String				secondTimeGap			= "";
	private String				thirdTimeGap			= "";
	private String				fourthTimeGap			= "";
	private String				fifthTimeGap			= "";
	/**
	 * Number of route control points counted as passed at the last given time; it is also the
	 * 1-based number of the latest one, which the header text shows.
	 */
	private int					passedCount				= 0;

	/**
	 * Translucent red (alpha 70 of 255) for rows whose passing lies less than 5000 ms before the
	 * displayed time.
	 */
	private static final Color	highlightColor			= new Color(158, 11, 15, 70);
	/**
	 * Fully transparent, so a row with this background shows what lies behind it.
	 */
	private static final Color	clearColor				= new Color(255, 255, 255, 0);
	/**
	 * Translucent green for the image bar and for the row of the competitor whose image is shown;
	 * it is applied after the red highlight, so it wins over it.
	 */
	private static final Color	greenColor				= new Color(0, 155, 0, 70);

	/**
	 * Header with the control point text, the All button and a spacer; their widths 240 + 35 + 13
	 * add up to 288.
	 */
	private JPanel						headerRow;
	private JLabel						imageLabel;
	/**
	 * Holds the competitor image; timeChanged resizes it to fit the icon width on every call.
	 */
	private JPanel						imageBar;
	private JButton						allButton;
	private JLabel						imageSpacer;
	private JLabel						allSpacer;
	/**
	 * Stacks the header above the five rows.
	 */
	private JPanel						rowsPanel;
	private JLabel						markLabel;
	private JLabel						firstNameLabel;
	private JLabel						secondNameLabel;
	private JLabel						thirdNameLabel;
	private JLabel						fourthNameLabel;
	private JLabel						fifthNameLabel;
	/**
	 * Row one is the leader; rows two to five hold later passings or the elapsed time since the
	 * leader's passing.
	 */
	private JPanel						firstRow;
	private JPanel						secondRow;
	private JPanel						thirdRow;
	private JPanel						fourthRow;
	private JPanel						fifthRow;
	private JLabel						firstPosLabel;
	private JLabel						secondPosLabel;
	private JLabel						thirdPosLabel;
	private JLabel						fourthPosLabel;
	private JLabel						fifthPosLabel;
	private JLabel						firstInitialsLabel;
	private JLabel						secondInitialsLabel;
	private JLabel						thirdInitialsLabel;
	private JLabel						fourthInitialsLabel;
	private JLabel						fifthInitialsLabel;
	private JLabel						firstTimeLabel;
	private JLabel						secondTimeLabel;
	private JLabel						thirdTimeLabel;
	private JLabel						fourthTimeLabel;
	private JLabel						fifthTimeLabel;

	/**
	 * Builds a fixed 298 x 90 layout and keeps the panel hidden while it is assembled.
	 */
	public LatestRoundingsPanel(IProgressDataGetter progressDataGetter, MarkPassedInfoTable table, TimerPanel timerPanel)
	{
		// initialize stuff
		setVisible(false);
		this.progressDataGetter = progressDataGetter;
		// Alpha 178 of 255; it replaces the alpha-100 background set below, once the layout is
		// built.
		Color backgroundTransparent = new Color(255, 255, 255, 178);
		imageBar = new JPanel();
		imageSpacer = new JLabel();
		imageLabel = new JLabel();
		rowsPanel = new JPanel();
		headerRow = new JPanel();
		markLabel = new JLabel();
		allButton = new JButton();
		allSpacer = new JLabel();
		firstRow = new JPanel();
		firstPosLabel = new JLabel();
		firstInitialsLabel = new JLabel();
		firstNameLabel = new JLabel();
		firstTimeLabel = new JLabel();
		secondRow = new JPanel();
		secondPosLabel = new JLabel();
		secondInitialsLabel = new JLabel();
		secondNameLabel = new JLabel();
		secondTimeLabel = new JLabel();
		thirdRow = new JPanel();
		thirdPosLabel = new JLabel();
		thirdInitialsLabel = new JLabel();
		thirdNameLabel = new JLabel();
		thirdTimeLabel = new JLabel();
		fourthRow = new JPanel();
		fourthPosLabel = new JLabel();
		fourthInitialsLabel = new JLabel();
		fourthNameLabel = new JLabel();
		fourthTimeLabel = new JLabel();
		fifthRow = new JPanel();
		fifthPosLabel = new JLabel();
		fifthInitialsLabel = new JLabel();
		fifthNameLabel = new JLabel();
		fifthTimeLabel = new JLabel();

		//======== LatestRoundingsPanel ========
		{
			setBackground(new Color(255, 255, 255, 100));
			setAlignmentX(0.0F);
			// The width of 298 matches each row, 26 + 70 + 145 + 57 for position, initials, name
			// and time; timeChanged widens it when an image is shown.
			setMaximumSize(new Dimension(298, 90));
			setMinimumSize(new Dimension(298, 90));
			setPreferredSize(new Dimension(298, 90));
			setSize(new Dimension(298, 90));
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

			//======== imageBar ========
			{
				// Opaque green only until timeChanged either sets greenColor or makes the bar
				// non-opaque.
				imageBar.setBackground(new Color(0, 153, 0));
				imageBar.setAlignmentX(0.0F);
				imageBar.setLayout(new BoxLayout(imageBar, BoxLayout.X_AXIS));

				//---- imageSpacer ----
				imageSpacer.setMaximumSize(new Dimension(5, 5));
				// A fixed 5 px gap before the image.
				imageSpacer.setMinimumSize(new Dimension(5, 5));
				imageSpacer.setPreferredSize(new Dimension(5, 5));
				imageSpacer.setSize(new Dimension(5, 5));
				imageBar.add(imageSpacer);

				//---- imageLabel ----
				imageLabel.setAlignmentX(0.5F);
				// Starting maximum size; timeChanged sets the width to the icon width, or back to
				// 100 when there is no image.
				imageLabel.setMaximumSize(new Dimension(100, 80));
				imageBar.add(imageLabel);
			}
			add(imageBar);

			//======== rowsPanel ========
			{
				rowsPanel.setBackground(new Color(255, 255, 255, 100));
				rowsPanel.setAlignmentX(0.0F);
				rowsPanel.setLayout(new BoxLayout(rowsPanel, BoxLayout.Y_AXIS));

				//======== headerRow ========
				{
					headerRow.setLayout(new BoxLayout(headerRow, BoxLayout.LINE_AXIS));

					//---- markLabel ----
					markLabel.setFont(new Font("Arial", Font.BOLD, 15));
					markLabel.setForeground(new Color(158, 11, 15));
					// Placeholder text; timeChanged replaces it with the control point's name and
					// count.
					markLabel.setText("markLabel");
					markLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					markLabel.setHorizontalTextPosition(SwingConstants.LEFT);
					markLabel.setMaximumSize(new Dimension(240, 15));
					markLabel.setMinimumSize(new Dimension(240, 15));
					markLabel.setPreferredSize(new Dimension(240, 15));
					headerRow.add(markLabel);

					//---- allButton ----
					allButton.setText("All");
					allButton.setMaximumSize(new Dimension(35, 15));
					allButton.setMinimumSize(new Dimension(35, 15));
					allButton.setPreferredSize(new Dimension(35, 15));
					allButton.addActionListener(new ActionListener()
					{
						public final void actionPerformed(ActionEvent e)
						{

						}
					});
					headerRow.add(allButton);

					//---- allSpacer ----
					allSpacer.setText(" ");
					allSpacer.setMaximumSize(new Dimension(13, 15));
					allSpacer.setMinimumSize(new Dimension(13, 15));
					allSpacer.setPreferredSize(new Dimension(13, 15));
					headerRow.add(allSpacer);
				}
				rowsPanel.add(headerRow);

				//======== firstRow ========
				{
					firstRow.setLayout(new BoxLayout(firstRow, BoxLayout.X_AXIS));

					//---- firstPosLabel ----
					firstPosLabel.setBackground(new Color(255, 255, 255));
					// Only the leader row uses a bold font; rows two to five are plain.
					firstPosLabel.setFont(new Font("Arial", Font.BOLD, 15));
					firstPosLabel.setForeground(new Color(0, 90, 132));
					// The placeholder texts in all row labels stay until timeChanged writes the
					// prepared strings.
					firstPosLabel.setText("pos1st");
					firstPosLabel.setMaximumSize(new Dimension(26, 15));
					firstPosLabel.setMinimumSize(new Dimension(26, 15));
					firstPosLabel.setPreferredSize(new Dimension(26, 15));
					firstRow.add(firstPosLabel);

					//---- firstInitialsLabel ----
					firstInitialsLabel.setFont(new Font("Arial", Font.BOLD, 15));
					firstInitialsLabel.setForeground(new Color(0, 90, 132));
					firstInitialsLabel.setText("short1st");
					firstInitialsLabel.setMaximumSize(new Dimension(70, 15));
					firstInitialsLabel.setMinimumSize(new Dimension(70, 15));
					firstInitialsLabel.setPreferredSize(new Dimension(70, 15));
					firstRow.add(firstInitialsLabel);

					//---- firstNameLabel ----
					firstNameLabel.setFont(new Font("Arial", Font.BOLD, 15));
					firstNameLabel.setForeground(new Color(0, 90, 132));
					firstNameLabel.setText("name1st");
					firstNameLabel.setMaximumSize(new Dimension(145, 15));
					firstNameLabel.setMinimumSize(new Dimension(145, 15));
					firstNameLabel.setPreferredSize(new Dimension(145, 15));
					firstRow.add(firstNameLabel);

					//---- firstTimeLabel ----
					firstTimeLabel.setFont(new Font("Arial", Font.BOLD, 15));
					firstTimeLabel.setForeground(new Color(0, 90, 132));
					firstTimeLabel.setText("time1st");
					firstTimeLabel.setMaximumSize(new Dimension(57, 15));
					firstTimeLabel.setMinimumSize(new Dimension(57, 15));
					firstTimeLabel.setPreferredSize(new Dimension(57, 15));
					firstRow.add(firstTimeLabel);
				}
				rowsPanel.add(firstRow);

				//======== secondRow ========
				{
					secondRow.setLayout(new BoxLayout(secondRow, BoxLayout.X_AXIS));

					//---- secondPosLabel ----
					secondPosLabel.setFont(new Font("Arial", Font.PLAIN, 15));
					secondPosLabel.setForeground(new Color(0, 90, 132));
					secondPosLabel.setText("posl1");
					secondPosLabel.setMaximumSize(new Dimension(26, 15));
					secondPosLabel.setMinimumSize(new Dimension(26, 15));
					secondPosLabel.setPreferredSize(new Dimension(26, 15));
					secondRow.add(secondPosLabel);

					//---- secondInitialsLabel ----
					secondInitialsLabel.setFont(new Font("Arial", Font.PLAIN, 15));
					secondInitialsLabel.setForeground(new Color(0, 90, 132));
					secondInitialsLabel.setText("shortl1");
					secondInitialsLabel.setMaximumSize(new Dimension(70, 15));
					secondInitialsLabel.setMinimumSize(new Dimension(70, 15));
					secondInitialsLabel.setPreferredSize(new Dimension(70, 15));
					secondRow.add(secondInitialsLabel);

					//---- secondNameLabel ----
					secondNameLabel.setFont(new Font("Arial", Font.PLAIN, 15));
					secondNameLabel.setForeground(new Color(0, 90, 132));
					secondNameLabel.setText("namel1");
					secondNameLabel.setMaximumSize(new Dimension(145, 15));
					secondNameLabel.setMinimumSize(new Dimension(145, 15));
					secondNameLabel.setPreferredSize(new Dimension(145, 15));
					secondRow.add(secondNameLabel);

					//---- secondTimeLabel ----
					secondTimeLabel.setFont(new Font("Arial", Font.PLAIN, 15));
					secondTimeLabel.setForeground(new Color(0, 90, 132));
					secondTimeLabel.setText("timel1");
					secondTimeLabel.setMaximumSize(new Dimension(57, 15));
					secondTimeLabel.setMinimumSize(new Dimension(57, 15));
					secondTimeLabel.setPreferredSize(new Dimension(57, 15));
					secondRow.add(secondTimeLabel);
				}
				rowsPanel.add(secondRow);

				//======== thirdRow ========
				{
					thirdRow.setLayout(new BoxLayout(thirdRow, BoxLayout.LINE_AXIS));

					//---- thirdPosLabel ----
					thirdPosLabel.setFont(new Font("Arial", Font.PLAIN, 15));
					thirdPosLabel.setForeground(new Color(0, 90, 132));
					thirdPosLabel.setText("posl2");
					thirdPosLabel.setMaximumSize(new Dimension(26, 15));
					thirdPosLabel.setMinimumSize(new Dimension(26, 15));
					thirdPosLabel.setPreferredSize(new Dimension(26, 15));
					thirdRow.add(thirdPosLabel);

					//---- thirdInitialsLabel ----
					thirdInitialsLabel.setFont(new Font("Arial", Font.PLAIN, 15));
					thirdInitialsLabel.setForeground(new Color(0, 90, 132));
					thirdInitialsLabel.setText("shortl2");
					thirdInitialsLabel.setMaximumSize(new Dimension(70, 15));
					thirdInitialsLabel.setMinimumSize(new Dimension(70, 15));
					thirdInitialsLabel.setPreferredSize(new Dimension(70, 15));
					thirdRow.add(thirdInitialsLabel);

					//---- thirdNameLabel ----
					thirdNameLabel.setFont(new Font("Arial", Font.PLAIN, 15));
					thirdNameLabel.setForeground(new Color(0, 90, 132));
					thirdNameLabel.setText("namel2");
					thirdNameLabel.setMaximumSize(new Dimension(145, 15));
					thirdNameLabel.setMinimumSize(new Dimension(145, 15));
					thirdNameLabel.setPreferredSize(new Dimension(145, 15));
					thirdRow.add(thirdNameLabel);

					//---- thirdTimeLabel ----
					thirdTimeLabel.setFont(new Font("Arial", Font.PLAIN, 15));
					thirdTimeLabel.setForeground(new Color(0, 90, 132));
					thirdTimeLabel.setText("timel2");
					thirdTimeLabel.setMaximumSize(new Dimension(57, 15));
					thirdTimeLabel.setMinimumSize(new Dimension(57, 15));
					thirdTimeLabel.setPreferredSize(new Dimension(57, 15));
					thirdRow.add(thirdTimeLabel);
				}
				rowsPanel.add(thirdRow);

				//======== fourthRow ========
				{
					fourthRow.setLayout(new BoxLayout(fourthRow, BoxLayout.X_AXIS));

					//---- fourthPosLabel ----
					fourthPosLabel.setFont(new Font("Arial", Font.PLAIN, 15));
					fourthPosLabel.setForeground(new Color(0, 90, 132));
					fourthPosLabel.setText("posl3");
					fourthPosLabel.setMaximumSize(new Dimension(26, 15));
					fourthPosLabel.setMinimumSize(new Dimension(26, 15));
					fourthPosLabel.setPreferredSize(new Dimension(26, 15));
					fourthRow.add(fourthPosLabel);

					//---- fourthInitialsLabel ----
					fourthInitialsLabel.setFont(new Font("Arial", Font.PLAIN, 15));
					fourthInitialsLabel.setForeground(new Color(0, 90, 132));
					fourthInitialsLabel.setText("shortl3");
					fourthInitialsLabel.setMaximumSize(new Dimension(70, 15));
					fourthInitialsLabel.setMinimumSize(new Dimension(70, 15));
					fourthInitialsLabel.setPreferredSize(new Dimension(70, 15));
					fourthRow.add(fourthInitialsLabel);

					//---- fourthNameLabel ----
					fourthNameLabel.setFont(new Font("Arial", Font.PLAIN, 15));
					fourthNameLabel.setForeground(new Color(0, 90, 132));
					fourthNameLabel.setText("namel3");
					fourthNameLabel.setMaximumSize(new Dimension(145, 15));
					fourthNameLabel.setMinimumSize(new Dimension(145, 15));
					fourthNameLabel.setPreferredSize(new Dimension(145, 15));
					fourthRow.add(fourthNameLabel);

					//---- fourthTimeLabel ----
					fourthTimeLabel.setFont(new Font("Arial", Font.PLAIN, 15));
					fourthTimeLabel.setForeground(new Color(0, 90, 132));
					fourthTimeLabel.setText("timel3");
					fourthTimeLabel.setMaximumSize(new Dimension(57, 15));
					fourthTimeLabel.setMinimumSize(new Dimension(57, 15));
					fourthTimeLabel.setPreferredSize(new Dimension(57, 15));
					fourthRow.add(fourthTimeLabel);
				}
				rowsPanel.add(fourthRow);

				//======== fifthRow ========
				{
					fifthRow.setLayout(new BoxLayout(fifthRow, BoxLayout.X_AXIS));

					//---- fifthPosLabel ----
					fifthPosLabel.setFont(new Font("Arial", Font.PLAIN, 15));
					fifthPosLabel.setForeground(new Color(0, 90, 132));
					fifthPosLabel.setText("posl5");
					fifthPosLabel.setMaximumSize(new Dimension(26, 15));
					fifthPosLabel.setMinimumSize(new Dimension(26, 15));
					fifthPosLabel.setPreferredSize(new Dimension(26, 15));
					fifthRow.add(fifthPosLabel);

					//---- fifthInitialsLabel ----
					fifthInitialsLabel.setFont(new Font("Arial", Font.PLAIN, 15));
					fifthInitialsLabel.setForeground(new Color(0, 90, 132));
					fifthInitialsLabel.setText("shortl4");
					fifthInitialsLabel.setMaximumSize(new Dimension(70, 15));
					fifthInitialsLabel.setMinimumSize(new Dimension(70, 15));
					fifthInitialsLabel.setPreferredSize(new Dimension(70, 15));
					fifthRow.add(fifthInitialsLabel);

					//---- fifthNameLabel ----
					fifthNameLabel.setFont(new Font("Arial", Font.PLAIN, 15));
					fifthNameLabel.setForeground(new Color(0, 90, 132));
					fifthNameLabel.setText("namel4");
					fifthNameLabel.setMaximumSize(new Dimension(145, 15));
					fifthNameLabel.setMinimumSize(new Dimension(145, 15));
					fifthNameLabel.setPreferredSize(new Dimension(145, 15));
					fifthRow.add(fifthNameLabel);

					//---- fifthTimeLabel ----
					fifthTimeLabel.setFont(new Font("Arial", Font.PLAIN, 15));
					fifthTimeLabel.setForeground(new Color(0, 90, 132));
					fifthTimeLabel.setText("timel4");
					fifthTimeLabel.setMaximumSize(new Dimension(57, 15));
					fifthTimeLabel.setMinimumSize(new Dimension(57, 15));
					fifthTimeLabel.setPreferredSize(new Dimension(57, 15));
					fifthRow.add(fifthTimeLabel);
				}
				rowsPanel.add(fifthRow);
			}
			add(rowsPanel);
		}

		// Makes sure each row paints the background colours that timeChanged assigns.
		firstRow.setOpaque(true);
		secondRow.setOpaque(true);
		thirdRow.setOpaque(true);
		fourthRow.setOpaque(true);
		fifthRow.setOpaque(true);
		// Only resets the String fields; the labels keep their placeholder text until timeChanged
		// runs.
		clearTexts();

		setBackground(backgroundTransparent);
		setOpaque(true);
		setVisible(true);

	}

	/**
	 * Called with the displayed time in milliseconds. The timemode argument is not used here. Each
	 * call rebuilds the whole display from scratch, starting with clearTexts.
	 */
	public void timeChanged(int timemode, long time)
	{
		// clear texts
		clearTexts();
		// The route is fetched again on every call because it is requested for the given time;
		// passing lists are then looked up by index into it.
		List<ControlPoint> route = progressDataGetter.getCurrentRoute(new Date(time));
		// Stays null if not even the first control point has a passing at or before the time.
		List<CompetitorMarkPassInfo> latestPassed = null;
		// The loop stops at the first point that has no passings, whose entry 0 has no time, or
		// whose entry 0 is later than the time; only entry 0 is tested, so it stands for the
		// earliest passing. Example: first passings at 10 s, 40 s and 90 s on points 0 to 2 and a
		// time of 60 s give passedCount 2 and point 1's list.
		passedCount = 0; // corresponds human-readability: it is the number of the latest cp
		// get latest control point's passings
		while (passedCount < route.size() && progressDataGetter.getMarkPassInfoList(passedCount).size() != 0
				&& progressDataGetter.getMarkPassInfoList(passedCount).get(0).getPassTime() != null
				&& progressDataGetter.getMarkPassInfoList(passedCount).get(0).getPassTime().getTime() <= time)
		{
			// Each iteration overwrites the list, so the list kept at the end belongs to point
			// passedCount - 1.
			latestPassed = progressDataGetter.getMarkPassInfoList(passedCount);
			passedCount++;
		}
      // Keeps only passings strictly before the time; a passing exactly at the time meets the
      // loop's <= test but is dropped here.
      List<CompetitorMarkPassInfo> passedBeforeTime = new LinkedList<CompetitorMarkPassInfo>();
      // When passedCount is 1 the new list stays empty, so passings of the first route point are
      // never listed and the panel ends up hidden.
      if(latestPassed != null && passedCount > 1){
         for(CompetitorMarkPassInfo passing : latestPassed){
            if(passing.getPassTime() != null && passing.getPassTime().getTime() < time)
            {
               passedBeforeTime.add(passing);
            }
         }
      }
      // From here on latestPassed is never null, even when the loop found nothing.
      latestPassed=passedBeforeTime;
		// get latest's passings
		long firstRoundingTime = 0L;
		Competitor competitor = null;
		int imageLocation = 0;
		// Needs both a passed point and a non-empty filtered list; otherwise every text stays
		// empty and the panel is hidden at the end.
		if (passedCount > 0 && latestPassed.size() != 0)
		{
			firstName = latestPassed.get(0).getCompetitor().getName();
			firstInitials = latestPassed.get(0).getCompetitor().getInitials();
			firstPosition = "1.";
			firstTimeGap = "+0:00";
			firstRoundingTime = latestPassed.get(0).getPassTime().getTime();
			// check for picture, save it for later use
			if (latestPassed.get(0).getCompetitor().getCompImage() != null)
			{
				// Kept only if no lower drawn row has an image, since rows two to four overwrite
				// competitor and imageLocation after this.
				imageLocation = 0;
				competitor = latestPassed.get(0).getCompetitor();
			}

			// visualize flag-down here (leader)
			if (time - latestPassed.get(0).getPassTime().getTime() < 5000)
			{
				// Example: a leader passing at 12000 ms and a time of 15500 ms give 3500 < 5000,
				// so the leader row turns red.
				firstRow.setBackground(highlightColor);
			}
			else
			{
				firstRow.setBackground(clearColor);
			}
			// visualize flag down ends here

			// get 2 or 3 or 4 latest passings and traffic light data
			int latestDrawCount = latestPassed.size() - 1;
			// The list size minus the leader, capped at 3: a list of 3 passings gives 2 rows and a
			// list of 10 gives 3.
			if (latestDrawCount > 3)
			{
				latestDrawCount = 3;
			}
			// The lower rows are reset to transparent on every call before any red or green is
			// applied.
			secondRow.setBackground(clearColor);
			thirdRow.setBackground(clearColor);
			fourthRow.setBackground(clearColor);
			fifthRow.setBackground(clearColor);
			CompetitorMarkPassInfo competitorPassing;
			// the rows below the leader show the last passings of the list
			int latestDrawIndex = latestPassed.size() - latestDrawCount;
			for (int i = 0; i < latestDrawCount; i++)
			{
				competitorPassing = latestPassed.get(latestDrawIndex + i);
				// second place
				if (i == 0)
				{
					// The position is the list index plus one, so it can jump from "1." to a
					// larger number when entries are skipped.
					secondPosition = String.valueOf(latestDrawIndex + i + 1) + ".";
					secondName = competitorPassing.getCompetitor().getName();
					secondInitials = competitorPassing.getCompetitor().getInitials();
					// Gap after the leader's passing in whole seconds, truncated by integer
					// division.
					long gap = (competitorPassing.getPassTime().getTime() - latestPassed.get(0).getPassTime().getTime()) / 1000L;
					// Formats the gap as minutes, then tens and units of seconds: 125 s gives 2, 0
					// and 5, so "+2:05".
					secondTimeGap = "+" + (gap / 60L) + ":" + ((gap % 60L) / 10L) + (gap % 10L);
					long roundingTime = competitorPassing.getPassTime().getTime();
					if (competitorPassing.getCompetitor().getCompImage() != null)
					{
						imageLocation = 1;
						competitor = competitorPassing.getCompetitor();
					}
					// traffic light
					if (time - roundingTime < 5000)
					{
						// Only red is set here; the reset to transparent already happened before
						// the loop.
						secondRow.setBackground(highlightColor);
					}
					// traffic light ends
				}
				// third place
				if (i == 1)
				{
					thirdPosition = String.valueOf(latestDrawIndex + i + 1) + ".";
					thirdName = competitorPassing.getCompetitor().getName();
					thirdInitials = competitorPassing.getCompetitor().getInitials();
					// Same gap and formatting as the second row, measured against the leader at
					// entry 0.
					long gap = (competitorPassing.getPassTime().getTime() - latestPassed.get(0).getPassTime().getTime()) / 1000L;
					thirdTimeGap = "+" + (gap / 60L) + ":" + ((gap % 60L) / 10L) + (gap % 10L);
					long roundingTime = competitorPassing.getPassTime().getTime();
					if (competitorPassing.getCompetitor().getCompImage() != null)
					{
						imageLocation = 2;
						competitor = competitorPassing.getCompetitor();
					}
					// traffic light
					if (time - roundingTime < 5000)
					{
						thirdRow.setBackground(highlightColor);
					}
					// traffic light ends
				}
				// fourth place
				if (i == 2)
				{
					fourthPosition = String.valueOf(latestDrawIndex + i + 1) + ".";
					fourthName = competitorPassing.getCompetitor().getName();
					fourthInitials = competitorPassing.getCompetitor().getInitials();
					long gap = (competitorPassing.getPassTime().getTime() - latestPassed.get(0).getPassTime().getTime()) / 1000L;
					fourthTimeGap = "+" + (gap / 60L) + ":" + ((gap % 60L) / 10L) + (gap % 10L);
					long roundingTime = competitorPassing.getPassTime().getTime();
					if (competitorPassing.getCompetitor().getCompImage() != null)
					{
						imageLocation = 3;
						competitor = competitorPassing.getCompetitor();
					}
					// traffic light
					if (time - roundingTime < 5000)
					{
						fourthRow.setBackground(highlightColor);
					}
					// traffic light ends
				}
				// fifth place
				if (i == 3)
				{
					fifthPosition = String.valueOf(latestDrawIndex + i + 1) + ".";
					fifthName = competitorPassing.getCompetitor().getName();
					fifthInitials = competitorPassing.getCompetitor().getInitials();
					long gap = (competitorPassing.getPassTime().getTime() - latestPassed.get(0).getPassTime().getTime()) / 1000L;
					fifthTimeGap = "+" + (gap / 60L) + ":" + ((gap % 60L) / 10L) + (gap % 10L);
					long roundingTime = competitorPassing.getPassTime().getTime();
					if (competitorPassing.getCompetitor().getCompImage() != null)
					{
						imageLocation = 4;
						competitor = competitorPassing.getCompetitor();
					}
					// traffic light
					if (time - roundingTime < 5000)
					{
						fifthRow.setBackground(highlightColor);
					}
					// traffic light ends
				}
			}
			// the time column of the last drawn row shows the time since the leader's passing
			if (latestDrawCount == 0)
			{
				// The row just below the last filled one gets the time since the leader's passing
				// instead of a gap; with no other passing that is row two, so a leader at 100000
				// ms and a time of 190000 ms give 90 s, shown as "+1:30".
				long gap = (time - latestPassed.get(0).getPassTime().getTime()) / 1000L;
				secondTimeGap = "+" + (gap / 60L) + ":" + ((gap % 60L) / 10L) + (gap % 10L);
			}
			if (latestDrawCount == 1)
			{
				// Same calculation for row three when one other passing is drawn; dividing the
				// long by the int 1000 gives the same result as 1000L.
				long gap = (time - latestPassed.get(0).getPassTime().getTime()) / 1000;
				thirdTimeGap = "+" + (gap / 60) + ":" + ((gap % 60) / 10) + (gap % 10);
			}
			if (latestDrawCount == 2)
			{
				// Same calculation for row four when two other passings are drawn.
				long gap = (time - latestPassed.get(0).getPassTime().getTime()) / 1000;
				fourthTimeGap = "+" + (gap / 60) + ":" + ((gap % 60) / 10) + (gap % 10);
			}
			if (latestDrawCount == 3)
			{
				// With three drawn rows, which are rows two to four, the elapsed time goes to row
				// five, whose other columns stay empty.
				long gap = (time - latestPassed.get(0).getPassTime().getTime()) / 1000;
				fifthTimeGap = "+" + (gap / 60) + ":" + ((gap % 60) / 10) + (gap % 10);
			}
		}
		// dynamically change panel size to fit image
		if (competitor != null)
		{
			// Example: an icon 60 px wide gives an image bar of 70 px and a panel of 298 + 70 =
			// 368 px, so the rows keep their 298 px.
			ImageIcon image = competitor.getCompImage();
			int width = image.getIconWidth();
			setMinimumSize(new Dimension(298 + width + 10, 90));
			setMaximumSize(new Dimension(298 + width + 10, 90));
			setPreferredSize(new Dimension(298 + width + 10, 90));
			setSize(new Dimension(298 + width + 10, 90));
			imageLabel.setMaximumSize(new Dimension(width, 80));
			imageBar.setMaximumSize(new Dimension(width + 10, 90));
			imageBar.setMinimumSize(new Dimension(width + 10, 90));
			imageBar.setPreferredSize(new Dimension(width + 10, 90));
			imageBar.setSize(new Dimension(width + 10, 90));
			imageBar.setOpaque(true);
			imageBar.setBackground(greenColor);
			imageLabel.setIcon(image);
			// Green replaces any red highlight on that row because it is set after the loop.
			switch (imageLocation)
			{
				case 0:
					firstRow.setBackground(greenColor);
					break;
				case 1:
					secondRow.setBackground(greenColor);
					break;
				case 2:
					thirdRow.setBackground(greenColor);
					break;
				case 3:
					fourthRow.setBackground(greenColor);
					break;
				case 4:
					fifthRow.setBackground(greenColor);
					break;
			}
		}
		else
		// remove icon
		{
			// Return to the fixed size set in the constructor, so the panel and its image bar shrink
			// back once no drawn competitor has an image.
			setMinimumSize(new Dimension(298, 90));
			setMaximumSize(new Dimension(298, 90));
			setPreferredSize(new Dimension(298, 90));
			setSize(new Dimension(298, 90));
			imageLabel.setMaximumSize(new Dimension(100, 80));
			// Null sizes let the layout compute the bar's sizes from its contents again.
			imageBar.setMaximumSize(null);
			imageBar.setMinimumSize(null);
			imageBar.setPreferredSize(null);
			// Non-opaque, so the bar's background is not painted while no image is shown.
			imageBar.setOpaque(false);
			imageLabel.setIcon(null);
		}
		// visualize currently known names
		firstNameLabel.setText(firstName);
		secondNameLabel.setText(secondName);
		thirdNameLabel.setText(thirdName);
		fourthNameLabel.setText(fourthName);
		fifthNameLabel.setText(fifthName);
		// visualize currently known details
		firstInitialsLabel.setText(firstInitials);
		secondInitialsLabel.setText(secondInitials);
		thirdInitialsLabel.setText(thirdInitials);
		fourthInitialsLabel.setText(fourthInitials);
		fifthInitialsLabel.setText(fifthInitials);
		firstPosLabel.setText(firstPosition);
		secondPosLabel.setText(secondPosition);
		thirdPosLabel.setText(thirdPosition);
		fourthPosLabel.setText(fourthPosition);
		fifthPosLabel.setText(fifthPosition);
		// visualize currently known times
		firstTimeLabel.setText(firstTimeGap);
		secondTimeLabel.setText(secondTimeGap);
		thirdTimeLabel.setText(thirdTimeGap);
		fourthTimeLabel.setText(fourthTimeGap);
		fifthTimeLabel.setText(fifthTimeGap);
		// write latest rounding info here, show no at all if array is
		// empty
		if (!firstName.equals(""))
		{
			// The header shows the control point's name with its 1-based number and the route
			// length, e.g. "Name (3/6)" when 3 of 6 points are passed; firstName becomes non-empty
			// only in the leader branch, so passedCount - 1 is a valid index.
			markLabel.setText(route.get(passedCount - 1).getName() + " (" + String.valueOf(passedCount) + "/"
					+ String.valueOf(route.size()) + ")");
			setVisible(true);
		}
		else
		{
			// A leader whose name is empty also leaves the panel hidden, because the test above
			// looks only at firstName.
			setVisible(false);
		}
	}

	/**
	 * Resets only the String fields; the labels, row colours and image are handled by timeChanged.
	 */
	private void clearTexts()
	{
		// reset first to fifth places
		firstName = "";
		secondName = "";
		thirdName = "";
		fourthName = "";
		fifthName = "";
		firstInitials = "";
		secondInitials = "";
		thirdInitials = "";
		fourthInitials = "";
		fifthInitials = "";
		firstPosition = "";
		secondPosition = "";
		thirdPosition = "";
		fourthPosition = "";
		fifthPosition = "";
		firstTimeGap = "";
		secondTimeGap = "";
		thirdTimeGap = "";
		fourthTimeGap = "";
		fifthTimeGap = "";
	}
}
