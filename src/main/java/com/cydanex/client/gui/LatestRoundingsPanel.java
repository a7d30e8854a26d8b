/*
 * Shows the latest mark rounding as a small translucent panel: a header with the mark name and
 * progress, a leader row, and up to four rows for the competitors who rounded that mark most
 * recently, each row giving position, initials, name and time gap. timeChanged is the listener
 * entry point. It clears the staged string fields, asks progressDataGetter for the route and pass
 * lists at the given time, fills the fields, clears them again once the shown passes are over 60
 * seconds old, and then copies every field into its label. Visibility follows whether a leader
 * name was found. passedCount keeps the mark index from the last update so that the All button
 * opens the same mark in markInfoTable.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.CompetitorMarkPassInfo;
import com.cydanex.client.data.ControlPoint;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;

public class LatestRoundingsPanel extends javax.swing.JPanel implements ITimeUpdateListener
{
    /**
     * Source of the route and of the pass lists for each mark; timeChanged reads both on every
     * update.
     */
    private IProgressDataGetter progressDataGetter;
    private MarkPassedInfoTable markInfoTable;
    /**
     * Used only by the All button, to open the analysis view.
     */
    private TimerPanel timerPanel;
    
    // Fields of LatestRoundingsPanel
    private String leaderName = "";
    /**
     * The string fields are staged values that timeChanged fills and clearFields resets; the
     * labels are only updated from them at the end of timeChanged.
     */
    private String rowName1 = "";
    private String rowName2 = "";
    private String rowName3 = "";
    private String rowName4 = "";
    
    private String leaderInitials = "";
    private String rowInitials1 = "";
    private String rowInitials2 = "";
    private String rowInitials3 = "";
    private String rowInitials4 = "";
    
    private String leaderPosition = "";
    private String rowPosition1 = "";
    private String rowPosition2 = "";
    private String rowPosition3 = "";
    private String rowPosition4 = "";
    
    private String leaderGap = "";
    private String rowGap1 = "";
    private String rowGap2 = "";
    private String rowGap3 = "";
    private String rowGap4 = "";
    
    /**
     * The number of marks that have been passed at the last time update; passedCount - 1 is the
     * index of the mark that the panel shows.
     */
    private int passedCount = 0;
    

  public LatestRoundingsPanel(IProgressDataGetter progressDataGetter, MarkPassedInfoTable markInfoTable, TimerPanel timerPanel)
  {
      // Kept hidden while the child components are built and added; made visible at the end of the
      // constructor.
      this.setVisible(false);
      
      this.progressDataGetter = progressDataGetter;
      this.markInfoTable = markInfoTable;
      this.timerPanel = timerPanel;
      
      headerPanel         = new javax.swing.JPanel();
      markLabel           = new javax.swing.JLabel();
      allButton           = new javax.swing.JButton();
      rowPanel1           = new javax.swing.JPanel();
      firstPositionLabel    = new javax.swing.JLabel();
      firstInitialsLabel     = new javax.swing.JLabel();
      firstNameLabel     = new javax.swing.JLabel();
      firstGapLabel        = new javax.swing.JLabel();
      rowPanel2           = new javax.swing.JPanel();
      positionLabel1    = new javax.swing.JLabel();
      initialsLabel1     = new javax.swing.JLabel();
      nameLabel1     = new javax.swing.JLabel();
      gapLabel1        = new javax.swing.JLabel();
      rowPanel3           = new javax.swing.JPanel();
      positionLabel2    = new javax.swing.JLabel();
      initialsLabel2     = new javax.swing.JLabel();
      nameLabel2     = new javax.swing.JLabel();
      gapLabel2        = new javax.swing.JLabel();
      rowPanel4           = new javax.swing.JPanel();
      positionLabel3    = new javax.swing.JLabel();
      initialsLabel3     = new javax.swing.JLabel();
      nameLabel3     = new javax.swing.JLabel();
      gapLabel3        = new javax.swing.JLabel();
      rowPanel5           = new javax.swing.JPanel();
      positionLabel4    = new javax.swing.JLabel();
      initialsLabel4     = new javax.swing.JLabel();
      nameLabel4     = new javax.swing.JLabel();
      gapLabel4        = new javax.swing.JLabel();
      
      // Temporary translucent background; the constructor later replaces it with a less
      // transparent one.
      setBackground(new java.awt.Color(255, 255, 255, 100));
      setAlignmentX(0.0F);
      // Fixed at 225 x 90: the header and five rows are each 15 pixels high, and six times 15
      // gives the full 90.
      setMaximumSize(new java.awt.Dimension(225, 90));
      setMinimumSize(new java.awt.Dimension(225, 90));
      setPreferredSize(new java.awt.Dimension(225, 90));
      setSize(new java.awt.Dimension(225, 90));
      setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));
      
      headerPanel.setLayout(new javax.swing.BoxLayout(headerPanel, javax.swing.BoxLayout.LINE_AXIS));

      markLabel.setFont(new java.awt.Font("Arial", 1, 11));
      markLabel.setForeground(new java.awt.Color(158, 11, 15));
      // These label texts are placeholders and remain on screen until the first timeChanged call
      // overwrites every label.
      markLabel.setText("markLabel");
      markLabel.setBorder(BorderFactory.createEmptyBorder(0,3,0,0));
      markLabel.setMaximumSize(new java.awt.Dimension(169, 15));
      markLabel.setMinimumSize(new java.awt.Dimension(169, 15));
      markLabel.setPreferredSize(new java.awt.Dimension(169, 15));
      headerPanel.add(markLabel);

      allButton.setText("All");
      allButton.setMaximumSize(new java.awt.Dimension(35, 15));
      allButton.setMinimumSize(new java.awt.Dimension(35, 15));
      allButton.setPreferredSize(new java.awt.Dimension(35, 15));
      // Opens markInfoTable on the mark from the last update and then the analysis view; before
      // any mark has been reached, the index passed is -1.
      allButton.addActionListener(new java.awt.event.ActionListener()
      {
          public void actionPerformed(java.awt.event.ActionEvent evt)
          {
              markInfoTable.viewMark(passedCount-1);
              timerPanel.openAnalysis();
          }
      });
      headerPanel.add(allButton);

      add(headerPanel);

      rowPanel1.setAlignmentY(0.5F);
      rowPanel1.setLayout(new javax.swing.BoxLayout(rowPanel1, javax.swing.BoxLayout.X_AXIS));

      // Each row's widths are 20 + 50 + 100 + 35 = 205 pixels, which fits within the 225-pixel
      // panel.
      firstPositionLabel.setBackground(new java.awt.Color(255, 255, 255));
      firstPositionLabel.setFont(new java.awt.Font("Arial", 0, 11));
      firstPositionLabel.setForeground(new java.awt.Color(0, 90, 132));
      firstPositionLabel.setText("pos1st");
      firstPositionLabel.setMaximumSize(new java.awt.Dimension(20, 15));
      firstPositionLabel.setMinimumSize(new java.awt.Dimension(20, 15));
      firstPositionLabel.setPreferredSize(new java.awt.Dimension(20, 15));
      rowPanel1.add(firstPositionLabel);

      firstInitialsLabel.setFont(new java.awt.Font("Arial", 0, 11));
      firstInitialsLabel.setForeground(new java.awt.Color(0, 90, 132));
      firstInitialsLabel.setText("short1st");
      firstInitialsLabel.setMaximumSize(new java.awt.Dimension(50, 15));
      firstInitialsLabel.setMinimumSize(new java.awt.Dimension(50, 15));
      firstInitialsLabel.setPreferredSize(new java.awt.Dimension(50, 15));
	  firstInitialsLabel.setSize(new java.awt.Dimension(50, 15));
	  rowPanel1.add(firstInitialsLabel);

      firstNameLabel.setFont(new java.awt.Font("Arial", 0, 11));
      firstNameLabel.setForeground(new java.awt.Color(0, 90, 132));
      firstNameLabel.setText("name1st");
      firstNameLabel.setMaximumSize(new java.awt.Dimension(100, 15));
      firstNameLabel.setMinimumSize(new java.awt.Dimension(100, 15));
      firstNameLabel.setPreferredSize(new java.awt.Dimension(100, 15));
      rowPanel1.add(firstNameLabel);

      firstGapLabel.setFont(new java.awt.Font("Arial", 0, 11));
      firstGapLabel.setForeground(new java.awt.Color(0, 90, 132));
      firstGapLabel.setText("time1st");
      firstGapLabel.setMaximumSize(new java.awt.Dimension(35, 15));
	  firstGapLabel.setMinimumSize(new java.awt.Dimension(35, 15));
	  firstGapLabel.setPreferredSize(new java.awt.Dimension(35, 15));
	  firstGapLabel.setSize(new java.awt.Dimension(35, 15));
      rowPanel1.add(firstGapLabel);

      add(rowPanel1);

      rowPanel2.setAlignmentY(0.5F);
      rowPanel2.setLayout(new javax.swing.BoxLayout(rowPanel2, javax.swing.BoxLayout.X_AXIS));

      positionLabel1.setFont(new java.awt.Font("Arial", 0, 11));
      positionLabel1.setForeground(new java.awt.Color(0, 90, 132));
      positionLabel1.setText("posl1");
	  positionLabel1.setMaximumSize(new java.awt.Dimension(20, 15));
	  positionLabel1.setMinimumSize(new java.awt.Dimension(20, 15));
	  positionLabel1.setPreferredSize(new java.awt.Dimension(20, 15));
	  rowPanel2.add(positionLabel1);

	  initialsLabel1.setFont(new java.awt.Font("Arial", 0, 11));
	  initialsLabel1.setForeground(new java.awt.Color(0, 90, 132));
	  initialsLabel1.setText("shortl1");
	  initialsLabel1.setMaximumSize(new java.awt.Dimension(50, 15));
	  initialsLabel1.setMinimumSize(new java.awt.Dimension(50, 15));
	  initialsLabel1.setPreferredSize(new java.awt.Dimension(50, 15));
	  initialsLabel1.setSize(new java.awt.Dimension(50, 15));
	  rowPanel2.add(initialsLabel1);

	  nameLabel1.setFont(new java.awt.Font("Arial", 0, 11));
      nameLabel1.setForeground(new java.awt.Color(0, 90, 132));
      nameLabel1.setText("namel1");
	  nameLabel1.setMaximumSize(new java.awt.Dimension(100, 15));
	  nameLabel1.setMinimumSize(new java.awt.Dimension(100, 15));
	  nameLabel1.setPreferredSize(new java.awt.Dimension(100, 15));
	  rowPanel2.add(nameLabel1);

      gapLabel1.setFont(new java.awt.Font("Arial", 0, 11));
      gapLabel1.setForeground(new java.awt.Color(0, 90, 132));
      gapLabel1.setText("timel1");
      gapLabel1.setMaximumSize(new java.awt.Dimension(35, 15));
	  gapLabel1.setMinimumSize(new java.awt.Dimension(35, 15));
	  gapLabel1.setPreferredSize(new java.awt.Dimension(35, 15));
	  gapLabel1.setSize(new java.awt.Dimension(35, 15));
	  rowPanel2.add(gapLabel1);

      add(rowPanel2);

      rowPanel3.setAlignmentY(0.5F);
      rowPanel3.setLayout(new javax.swing.BoxLayout(rowPanel3, javax.swing.BoxLayout.LINE_AXIS));

      positionLabel2.setFont(new java.awt.Font("Arial", 0, 11));
      positionLabel2.setForeground(new java.awt.Color(0, 90, 132));
      positionLabel2.setText("posl2");
      positionLabel2.setMaximumSize(new java.awt.Dimension(20, 15));
	  positionLabel2.setMinimumSize(new java.awt.Dimension(20, 15));
	  positionLabel2.setPreferredSize(new java.awt.Dimension(20, 15));
	  rowPanel3.add(positionLabel2);

	  initialsLabel2.setFont(new java.awt.Font("Arial", 0, 11));
	  initialsLabel2.setForeground(new java.awt.Color(0, 90, 132));
	  initialsLabel2.setText("shortl2");
	  initialsLabel2.setMaximumSize(new java.awt.Dimension(50, 15));
	  initialsLabel2.setMinimumSize(new java.awt.Dimension(50, 15));
	  initialsLabel2.setPreferredSize(new java.awt.Dimension(50, 15));
	  initialsLabel2.setSize(new java.awt.Dimension(50, 15));
	  rowPanel3.add(initialsLabel2);

	  nameLabel2.setFont(new java.awt.Font("Arial", 0, 11));
      nameLabel2.setForeground(new java.awt.Color(0, 90, 132));
      nameLabel2.setText("namel2");
	  nameLabel2.setMaximumSize(new java.awt.Dimension(100, 15));
	  nameLabel2.setMinimumSize(new java.awt.Dimension(100, 15));
	  nameLabel2.setPreferredSize(new java.awt.Dimension(100, 15));
	  rowPanel3.add(nameLabel2);

      gapLabel2.setFont(new java.awt.Font("Arial", 0, 11));
      gapLabel2.setForeground(new java.awt.Color(0, 90, 132));
      gapLabel2.setText("timel2");
      gapLabel2.setMaximumSize(new java.awt.Dimension(35, 15));
	  gapLabel2.setMinimumSize(new java.awt.Dimension(35, 15));
	  gapLabel2.setPreferredSize(new java.awt.Dimension(35, 15));
	  gapLabel2.setSize(new java.awt.Dimension(35, 15));
	  rowPanel3.add(gapLabel2);

      add(rowPanel3);

      rowPanel4.setAlignmentY(0.5F);
      rowPanel4.setLayout(new javax.swing.BoxLayout(rowPanel4, javax.swing.BoxLayout.X_AXIS));

      positionLabel3.setFont(new java.awt.Font("Arial", 0, 11));
      positionLabel3.setForeground(new java.awt.Color(0, 90, 132));
      positionLabel3.setText("posl3");
      positionLabel3.setMaximumSize(new java.awt.Dimension(20, 15));
	  positionLabel3.setMinimumSize(new java.awt.Dimension(20, 15));
	  positionLabel3.setPreferredSize(new java.awt.Dimension(20, 15));
	  rowPanel4.add(positionLabel3);

	  initialsLabel3.setFont(new java.awt.Font("Arial", 0, 11));
	  initialsLabel3.setForeground(new java.awt.Color(0, 90, 132));
	  initialsLabel3.setText("shortl3");
	  initialsLabel3.setMaximumSize(new java.awt.Dimension(50, 15));
	  initialsLabel3.setMinimumSize(new java.awt.Dimension(50, 15));
	  initialsLabel3.setPreferredSize(new java.awt.Dimension(50, 15));
	  initialsLabel3.setSize(new java.awt.Dimension(50, 15));
	  rowPanel4.add(initialsLabel3);

	  nameLabel3.setFont(new java.awt.Font("Arial", 0, 11));
      nameLabel3.setForeground(new java.awt.Color(0, 90, 132));
      nameLabel3.setText("namel3");
	  nameLabel3.setMaximumSize(new java.awt.Dimension(100, 15));
	  nameLabel3.setMinimumSize(new java.awt.Dimension(100, 15));
	  nameLabel3.setPreferredSize(new java.awt.Dimension(100, 15));
	  rowPanel4.add(nameLabel3);

      gapLabel3.setFont(new java.awt.Font("Arial", 0, 11));
      gapLabel3.setForeground(new java.awt.Color(0, 90, 132));
      gapLabel3.setText("timel3");
      gapLabel3.setMaximumSize(new java.awt.Dimension(35, 15));
	  gapLabel3.setMinimumSize(new java.awt.Dimension(35, 15));
	  gapLabel3.setPreferredSize(new java.awt.Dimension(35, 15));
	  gapLabel3.setSize(new java.awt.Dimension(35, 15));
	  rowPanel4.add(gapLabel3);

      add(rowPanel4);

      rowPanel5.setLayout(new javax.swing.BoxLayout(rowPanel5, javax.swing.BoxLayout.X_AXIS));

      positionLabel4.setFont(new java.awt.Font("Arial", 0, 11));
      positionLabel4.setForeground(new java.awt.Color(0, 90, 132));
      positionLabel4.setText("posl5");
      positionLabel4.setMaximumSize(new java.awt.Dimension(20, 15));
	  positionLabel4.setMinimumSize(new java.awt.Dimension(20, 15));
	  positionLabel4.setPreferredSize(new java.awt.Dimension(20, 15));
	  rowPanel5.add(positionLabel4);

	  initialsLabel4.setFont(new java.awt.Font("Arial", 0, 11));
	  initialsLabel4.setForeground(new java.awt.Color(0, 90, 132));
	  initialsLabel4.setText("shortl4");
	  initialsLabel4.setMaximumSize(new java.awt.Dimension(50, 15));
	  initialsLabel4.setMinimumSize(new java.awt.Dimension(50, 15));
	  initialsLabel4.setPreferredSize(new java.awt.Dimension(50, 15));
	  rowPanel5.add(initialsLabel4);

	  nameLabel4.setFont(new java.awt.Font("Arial", 0, 11));
      nameLabel4.setForeground(new java.awt.Color(0, 90, 132));
      nameLabel4.setText("namel4");
	  nameLabel4.setMaximumSize(new java.awt.Dimension(100, 15));
	  nameLabel4.setMinimumSize(new java.awt.Dimension(100, 15));
	  nameLabel4.setPreferredSize(new java.awt.Dimension(100, 15));
	  rowPanel5.add(nameLabel4);

      gapLabel4.setFont(new java.awt.Font("Arial", 0, 11));
      gapLabel4.setForeground(new java.awt.Color(0, 90, 132));
      gapLabel4.setText("timel4");
      gapLabel4.setMaximumSize(new java.awt.Dimension(35, 15));
	  gapLabel4.setMinimumSize(new java.awt.Dimension(35, 15));
	  gapLabel4.setPreferredSize(new java.awt.Dimension(35, 15));
	  rowPanel5.add(gapLabel4);

      add(rowPanel5);

      // Only the staged strings are reset here, not the labels, so the placeholder texts stay
      // visible.
      clearFields();

      // Final background with alpha 178 of 255, so the map or view underneath shows through
      // partly.
      setBackground(new java.awt.Color(255, 255, 255, 178));
      setOpaque(true);
      setVisible(true);
      
  }

	/**
	 * Recomputes the panel for timeMillis; timemode is not used here. The order matters: fields
	 * are cleared first so that rows missing from this update come out blank, and the labels are
	 * written only after the 60-second expiry check has had its chance to clear them.
	 */
	public void timeChanged(int timemode, long timeMillis)
	{
		clearFields();
		// The route at this time bounds the mark loop and gives the total in the header.
		List<ControlPoint> controlPoints = progressDataGetter.getCurrentRoute(new Date(timeMillis));


		List<CompetitorMarkPassInfo> list = null;
		passedCount = 0;
		// Advances while the first entry of mark passedCount's list passed at or before
		// timeMillis, so it relies on each list holding its earliest pass first. It stops at the
		// first mark that has no passes or has not yet been reached. For example, with five marks
		// first passed at 1000, 5000 and not yet, a time of 6000 gives passedCount 2, with list
		// set to mark 1's passes.
		while(passedCount < controlPoints.size() && progressDataGetter.getMarkPassInfoList(passedCount).size() != 0 && progressDataGetter.getMarkPassInfoList(passedCount).get(0).getPassTime().getTime() <= timeMillis)
		{
			list = progressDataGetter.getMarkPassInfoList(passedCount);
			passedCount ++;
		}
		List<CompetitorMarkPassInfo> markPassedList = new LinkedList<>();
		// Only runs once at least two marks are passed, so passes at the first mark alone leave
		// the list empty and the panel hidden.
		if(list != null && passedCount > 1) {
			for(CompetitorMarkPassInfo mp : list)
			{
				// Entries with no pass time, or with a pass time not earlier than timeMillis, are
				// left out, so only rounders already past the mark at this time are shown.
				if(mp.getPassTime() != null && mp.getPassTime().getTime() < timeMillis)
				{
					markPassedList.add(mp);
				}
			}
		}
		
		list = markPassedList;
		
		long lastShownPassTime = 0;
		// The first entry is taken as the leader at this mark; its gap is fixed at +0:00, and its
		// pass time is the expiry reference when no other rows are shown.
		if(passedCount > 0 && list.size() != 0) {
			
			//Assume that the list is sorted, which it should be
			CompetitorMarkPassInfo firstPlaceMark = list.get(0);

			leaderName = firstPlaceMark.getCompetitor().getName();
			leaderInitials = firstPlaceMark.getCompetitor().getInitials();
			leaderPosition = "1.";
			leaderGap = "+0:00";
		
			lastShownPassTime = (list.get(0)).getPassTime().getTime();
			
			// Shows at most four rows after the leader, taken from the end of the list so that the
			// most recent rounders appear. For example, seven entries give rowsTotal 4 and
			// firstRow 3, showing positions 4. to 7.; three entries give rowsTotal 2 and firstRow
			// 1, showing positions 2. and 3.
			int rowsTotal = (list.size()-1 > 4) ? 4 : list.size()-1;
			int firstRow = list.size() - rowsTotal;
			for(int rowCount=0; rowCount<rowsTotal; rowCount++)
			{
				CompetitorMarkPassInfo row = list.get(firstRow+rowCount);
				if(rowCount == 0)
				{
					// The position is the entry's list index plus one, so it is this competitor's
					// place in the rounding order at this mark.
					rowPosition1 = String.valueOf(firstRow+rowCount+1) + ".";
					rowName1 = row.getCompetitor().getName();
					rowInitials1 = row.getCompetitor().getInitials();
					// The gap comes from total times in milliseconds and is cut to whole seconds;
					// for example, 125400 ms gives 125 s and the text "+2:05", with the seconds
					// written as two digits, tens then units.
					long gapSeconds = (row.getTotalTime() - firstPlaceMark.getTotalTime()) / 1000;
					rowGap1 = "+" + gapSeconds/60 + ":" + ((gapSeconds%60)/10) + (gapSeconds%10);
					// lastShownPassTime ends as the pass time of the last row shown and drives the
					// 60-second expiry below.
					lastShownPassTime = row.getPassTime().getTime();
				}
				if(rowCount == 1)
				{
					// The same steps as the first row, written into the second set of fields.
					rowPosition2 = String.valueOf(firstRow+rowCount+1) + ".";
					rowName2 = row.getCompetitor().getName();
					rowInitials2 = row.getCompetitor().getInitials();
					long gapSeconds = (row.getTotalTime() - firstPlaceMark.getTotalTime()) / 1000;
					rowGap2 = "+" + gapSeconds/60 + ":" + ((gapSeconds%60)/10) + (gapSeconds%10);
					lastShownPassTime = row.getPassTime().getTime();
				}
				if(rowCount == 2)
				{
					// The same steps again, for the third row.
					rowPosition3 = String.valueOf(firstRow+rowCount+1) + ".";
					rowName3 = row.getCompetitor().getName();
					rowInitials3 = row.getCompetitor().getInitials();
					long gapSeconds = (row.getTotalTime() - firstPlaceMark.getTotalTime()) / 1000;
					rowGap3 = "+" + gapSeconds/60 + ":" + ((gapSeconds%60)/10) + (gapSeconds%10);
					lastShownPassTime = row.getPassTime().getTime();
				}
				if(rowCount == 3)
				{
					// The same steps again, for the fourth row.
					rowPosition4 = String.valueOf(firstRow+rowCount+1) + ".";
					rowName4 = row.getCompetitor().getName();
					rowInitials4 = row.getCompetitor().getInitials();
					long gapSeconds = (row.getTotalTime() - firstPlaceMark.getTotalTime()) / 1000;
					rowGap4 = "+" + gapSeconds/60 + ":" + ((gapSeconds%60)/10) + (gapSeconds%10);
					lastShownPassTime = row.getPassTime().getTime();
				}
			}
		}
		
		// Clears the display once the latest shown pass is more than 60 s old. When nothing was
		// found lastShownPassTime is 0, so the fields are cleared as well.
		if(timeMillis - lastShownPassTime > 60000)
		{
			clearFields();
		}
		
		// Every label is written on each call, so rows cleared above or missing in this update
		// show blank text.
		firstNameLabel.setText(leaderName);
		nameLabel1.setText(rowName1);
		nameLabel2.setText(rowName2);
		nameLabel3.setText(rowName3);
		nameLabel4.setText(rowName4);
		
		firstInitialsLabel.setText(leaderInitials);
		initialsLabel1.setText(rowInitials1);
		initialsLabel2.setText(rowInitials2);
		initialsLabel3.setText(rowInitials3);
		initialsLabel4.setText(rowInitials4);
		
		firstPositionLabel.setText(leaderPosition);
		positionLabel1.setText(rowPosition1);
		positionLabel2.setText(rowPosition2);
		positionLabel3.setText(rowPosition3);
		positionLabel4.setText(rowPosition4);
		
		firstGapLabel.setText(leaderGap);
		gapLabel1.setText(rowGap1);
		gapLabel2.setText(rowGap2);
		gapLabel3.setText(rowGap3);
		gapLabel4.setText(rowGap4);
		
		// An empty leaderName, whether from no passes, from the expiry clear or from a competitor
		// with an empty name, hides the panel. Otherwise passedCount is at least 2 here, so
		// passedCount - 1 is a valid route index; for example, 2 of 5 gives the name of route
		// entry 1 followed by "(2/5)".
		if(!leaderName.equals(""))
		{
			markLabel.setText(controlPoints.get(passedCount - 1).getName() + " (" + String.valueOf(passedCount) + "/" 
			+ String.valueOf(controlPoints.size()) + ")");
			setVisible(true);
		}
		else
		{
			setVisible(false);
		}
	}
  
	/**
	 * Resets only the staged strings; the labels change only when timeChanged copies these fields
	 * into them.
	 */
	private void clearFields()
	{
		leaderName = rowName1 = rowName2 = rowName3 = rowName4 = "";
		leaderInitials = rowInitials1 = rowInitials2 = rowInitials3 = rowInitials4 = "";
		leaderPosition = rowPosition1 = rowPosition2 = rowPosition3 = rowPosition4 = "";
		leaderGap = rowGap1 = rowGap2 = rowGap3 = rowGap4 = "";
	}

  /**
   * The row panels and labels that the constructor creates and timeChanged fills with text.
   */
  private javax.swing.JButton allButton;
  private javax.swing.JPanel rowPanel1, rowPanel2, rowPanel3, headerPanel, rowPanel4, rowPanel5;
  private javax.swing.JLabel markLabel, firstNameLabel, nameLabel1, nameLabel2, nameLabel3, nameLabel4,
		  					 firstPositionLabel, positionLabel1, positionLabel2, positionLabel3, positionLabel4,
		  					 firstInitialsLabel, initialsLabel1, initialsLabel2, initialsLabel3, initialsLabel4,
		  					 firstGapLabel, gapLabel1, gapLabel2, gapLabel3, gapLabel4;
}
