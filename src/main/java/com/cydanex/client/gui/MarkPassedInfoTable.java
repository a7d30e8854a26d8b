/*
 * Shows, for one control point of a route, a sortable table of the competitors that have passed
 * it, with a label and buttons to step between points. viewMark picks the point, and
 * refreshPassInfo pulls that point's pass list from the data getter. It then drops passes that
 * have no time yet or lie beyond the live delay, finds the leader and the lowest handicap time,
 * sorts the rows and fires a table update. The inner table model reads the shared fields
 * markPassInfos, leaderPassInfo, minHandicapTime and currentMark, and wraps each cell in a small
 * value class whose toString formats it. viewMark and the next button read controlPoints, so
 * setRoute has to run first.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.CompetitorMarkPassInfo;
import com.cydanex.client.data.ControlPoint;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class MarkPassedInfoTable extends JPanel implements ITimeUpdateListener
{
	/**
	 * Header texts; getColumnName and getColumnCount read this array, so the constructor's choice
	 * of ten or twelve names fixes the column count.
	 */
	private String[] columnNames = { "Pos","Name","Short","After","Leg pos","Leg time","SOG","VMG","Top speed","Distance" };

	/**
	 * One decimal place, used by SpeedValue, e.g. 12.34 shows as 12.3.
	 */
	private static final DecimalFormat decimalFormat=new DecimalFormat("0.0");

	/**
	 * Sets the row order; each header click changes its key through changeAndToggle before the
	 * rows are re-sorted.
	 */
	private MarkPassedComparator comparator;
	private boolean metric=false;
	
	private JPanel navPanel = new JPanel();
	private JPanel prevPanel = new JPanel();
	private JButton prevButton = new JButton();
	private JLabel markLabel = new JLabel();
	private JPanel nextPanel = new JPanel();
	private JButton nextButton = new JButton();
	private JScrollPane scrollPane = new JScrollPane();
	
	private final IProgressDataGetter dataGetter;
	private ClientEventRaceData raceData;
	private final MarkPassedTableModel tableModel;
	
	/**
	 * Route set by setRoute; currentMark indexes into it.
	 */
	private Vector<ControlPoint> controlPoints=null;
	/**
	 * Rows of the table after filtering and sorting; null makes the model report zero rows.
	 */
	private List<CompetitorMarkPassInfo> markPassInfos=null;
	
	/**
	 * Kept pass with the smallest time from start, the baseline of the After column; null when no
	 * pass is kept.
	 */
	private CompetitorMarkPassInfo leaderPassInfo;
	/**
	 * Stays NaN until a kept pass with a positive total time is seen; the After HCP column then
	 * shows "-".
	 */
	private float minHandicapTime; // lowest handicap-corrected total time
	
	/**
	 * Index into controlPoints, or -1 after viewMark got an index out of range. Several columns
	 * show "-" at index 0.
	 */
	private int currentMark = 0;
	
	public MarkPassedInfoTable(IProgressDataGetter dataGetter, ClientEventRaceData raceData, boolean metric)
	{
		this.raceData=raceData;
		this.dataGetter=dataGetter;
		this.metric=metric;

		tableModel=new MarkPassedTableModel();
		// Any handicap system other than "NONE" adds the two handicap columns, giving twelve.
		if (!raceData.getHandicapSystem().equals("NONE")){
			columnNames = new String[] { "Pos","Name","Short","After","Leg pos","Leg time","SOG","VMG","Top speed","Distance","After HCP","Leg HCP" };
		}
		// The metric check runs second and renames the first ten columns, so the handicap columns
		// stay in metric mode.
		if (metric){
			System.arraycopy(new String[] { "Pos","Name","Short","After","Leg pos","Leg time","Avg speed","Dir speed","Top speed","Distance" }, 0, columnNames, 0, 10);		
		}
		
		
		
		// Declared final so the header listener below can read its column model.
		final JTable table=new JTable(tableModel);

		table.setBackground(new Color( 255, 255, 255, 255));
		table.setForeground(new Color(0,90,132));
		table.setFont(new Font("Arial", Font.PLAIN, 10));
		table.setOpaque(false);
		table.getTableHeader().setFont(new Font("Arial", Font.BOLD, 10));
		table.getTableHeader().setForeground(new Color(255,255,255));
		table.getTableHeader().setBackground(new Color(0, 100, 137));
		table.setGridColor(new Color(0,90,132));
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setResizingAllowed(true);
		table.setIntercellSpacing(new Dimension(5,2));
		table.setBorder(BorderFactory.createLineBorder(new Color (0,90,132)));
		
		comparator=new MarkPassedComparator();
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Column reordering is off, so the view index found at the click's x matches the model
		// column. Clicks on the handicap columns, or outside any column (index -1), keep the
		// current order but still re-sort and repaint.
		table.getTableHeader().addMouseListener(new MouseListener()
			{
				public final void mouseClicked(MouseEvent arg0)
				{
					TableColumnModel tcm=table.getColumnModel();
					int colIndex= tcm.getColumnIndexAtX(arg0.getX());
					
					switch (colIndex)
					{
						case 0:	comparator.changeAndToggle(MarkPassedComparator.BY_POSITION); break;
						case 1: comparator.changeAndToggle(MarkPassedComparator.BY_NAME); break;
						case 2: comparator.changeAndToggle(MarkPassedComparator.BY_INITIALS); break;
						case 3: comparator.changeAndToggle(MarkPassedComparator.BY_TIME); break;
						case 4: comparator.changeAndToggle(MarkPassedComparator.BY_LEGPOS); break;
						case 5: comparator.changeAndToggle(MarkPassedComparator.BY_LEGTIME); break;
						case 6: comparator.changeAndToggle(MarkPassedComparator.BY_SOG); break;
						case 7: comparator.changeAndToggle(MarkPassedComparator.BY_VMG); break;
						case 8: comparator.changeAndToggle(MarkPassedComparator.BY_TOPSPEED); break;
						case 9: comparator.changeAndToggle(MarkPassedComparator.BY_DISTANCE); break;
					}
					
					refreshPassInfo();
					repaint();
				}
		
				public final void mousePressed(MouseEvent arg0)
				{
				}
		
				public final void mouseReleased(MouseEvent arg0)
				{
				}
		
				public final void mouseEntered(MouseEvent arg0)
				{
				}
		
				public final void mouseExited(MouseEvent arg0)
				{
				}
			});
		
		table.setSelectionForeground(new Color(0,90,132));		
		markLabel.setForeground(new Color(0,90,132));
				
		this.setBackground(new java.awt.Color(255, 255, 255));
		this.setForeground(new java.awt.Color(255, 255, 255));
		this.setOpaque(false);
		this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));

		
		navPanel.setForeground(new java.awt.Color(255, 255, 255));
		navPanel.setMaximumSize(new Dimension(10000, 30));
		navPanel.setMinimumSize(null);
		navPanel.setPreferredSize(null);
		navPanel.setLayout(new GridLayout(1, 3));
		
        prevPanel.setForeground(new java.awt.Color(255, 255, 255));
        prevPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		prevButton.setText("<");
		prevButton.setHorizontalAlignment(SwingConstants.RIGHT);
		
		prevButton.setNextFocusableComponent(scrollPane);
		// Stepping back is driven by the mouse click and only happens when a point before the
		// current one exists.
		prevButton.addMouseListener(new MouseAdapter()
			{				
				public final void mouseClicked(final MouseEvent e)
				{
					if (currentMark>0)
					{
						viewMark(currentMark-1);
					}					
				}
			});
		prevButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(final ActionEvent e)
			{
			}
		});
		prevPanel.add(prevButton);
		navPanel.add(prevPanel);
		
		
		markLabel.setFont(new java.awt.Font("Arial", 1, 12));
		markLabel.setForeground(new java.awt.Color(0,90,132));
		markLabel.setHorizontalAlignment(SwingConstants.CENTER);
		markLabel.setText("Start");
		markLabel.setAlignmentX((float) 0.5);
		navPanel.add(markLabel);
		
		nextPanel.setForeground(new java.awt.Color(255, 255, 255));
		nextPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		nextButton.setText(">");
		nextButton.setAlignmentX((float) 1.0);
		nextButton.setHorizontalAlignment(SwingConstants.RIGHT);

		nextButton.setNextFocusableComponent(scrollPane);

		nextButton.addMouseListener(new MouseAdapter()
		{				
			public final void mouseClicked(final MouseEvent e)
			{
				// Upper bound check; the last route point has index size()-1.
				if (currentMark<controlPoints.size()-1)
				{
					viewMark(currentMark+1);
				}					
			}
		});

		nextPanel.add(nextButton);
		navPanel.add(nextPanel);

		this.add(navPanel);

				
		scrollPane.setBackground(new java.awt.Color(255, 255, 255));
		scrollPane.setBorder(null);
		scrollPane.setForeground(new java.awt.Color(255, 255, 255));
		scrollPane.setHorizontalScrollBarPolicy(
		javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setMinimumSize(null);
		scrollPane.setPreferredSize(null);

		TableColumnModel cm=table.getTableHeader().getColumnModel();
		cm.getColumn(1).setPreferredWidth(120);		
		scrollPane.setViewportView(table);
		
		this.add(scrollPane);
				
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
	}
	
	/**
	 * Stores the route and labels the current point as "position/total name", e.g. "1/5 Start" for
	 * index 0 of five points. The rows are not refreshed here.
	 */
	public void setRoute(Vector<ControlPoint> newPoints)
	{
		controlPoints=newPoints;
		
		markLabel.setText(String.valueOf(currentMark+1)+"/"+String.valueOf(newPoints.size())+" "+newPoints.get(currentMark).getName());		
	}

	private void refreshPassInfo()
	{
		// The list is shrunk in place through the iterator, so the getter has to hand back a
		// modifiable list.
		markPassInfos=dataGetter.getMarkPassInfoList(currentMark);
		leaderPassInfo=null;
		minHandicapTime=Float.NaN;
		
		// Remove passes that are not yet live, find the overall leader and the lowest handicap time
		long leaderTimeFromStart=Long.MAX_VALUE;
		Iterator<CompetitorMarkPassInfo> it=markPassInfos.iterator();
		
		while (it.hasNext())
		{
			CompetitorMarkPassInfo markPassed=it.next();
			Date passTime = markPassed.getPassTime();
			if (passTime == null){
				it.remove();
			} 
			else
			{
				// A pass counts only once the clock minus the live delay has reached it. With a
				// current time of 100000 ms and a delay of 30000 ms, a pass at 75000 is removed
				// and one at 70000 is kept.
				long currentTime=raceData.mtTimer.currentTimeMillisUTC();
				long liveDelayOffset=raceData.mtTimer.getLiveDelayOffset();
				
				if (passTime.getTime()>currentTime-liveDelayOffset)
				{
					it.remove();		
				}
				else
				{
					// The strict less-than keeps the earliest-listed pass as leader when times
					// tie.
					if (markPassed.getTimeFromStart()<leaderTimeFromStart) {
						leaderTimeFromStart= markPassed.getTimeFromStart();
						leaderPassInfo=markPassed;
					}
					
					// Only passes with a positive total time enter the handicap minimum.
					if (markPassed.getTotalTime()>0) {
						float tempHCPTimeSum = Float.NaN;
						// ToT scales the total time by the boat's factor, e.g. 3600000 ms at 0.95
						// gives 3420000 ms. ToD subtracts distance times the ToD allowance, and
						// 1000.0*0.000539956803 is the nautical miles in one kilometre. PL applies
						// both.
						if (raceData.getHandicapSystem().equals("ToT")){
							tempHCPTimeSum = markPassed.getTotalTime() * markPassed.getCompetitor().getHandicapToT();
						}
						if (raceData.getHandicapSystem().equals("ToD")){
							tempHCPTimeSum = markPassed.getTotalTime() - (float) (markPassed.getDistFromStart() * markPassed.getCompetitor().getHandicapToD() * 1000.0 * 0.000539956803 );
						}
						if (raceData.getHandicapSystem().equals("PL")){
							tempHCPTimeSum = markPassed.getTotalTime() * markPassed.getCompetitor().getHandicapToT() - (float) (markPassed.getDistFromStart() * markPassed.getCompetitor().getHandicapToD() * 1000.0 * 0.000539956803 );
						}
						// The NaN check lets the first value seed the minimum.
						if (Float.isNaN(minHandicapTime) || tempHCPTimeSum < minHandicapTime){
							minHandicapTime = tempHCPTimeSum;
						}
					}
					
				}
			}
		}

		// Sorting comes before the change event, so the table repaints the rows in the
		// comparator's order.
		Collections.sort(markPassInfos,comparator);
		tableModel.fireTableDataChanged();
	}

	/**
	 * An index outside the route becomes -1, which clears the rows and hides this panel and its
	 * parent. The panel therefore has to sit in a container before this call. For a valid index,
	 * e.g. 3 of four points, the label reads "name (4/4)" and the next button is disabled.
	 */
	public void viewMark(int markIndex)
	{
		if (markIndex<0 || markIndex>=controlPoints.size()) markIndex=-1;
		currentMark=markIndex;
		
		if (markIndex>=0)
		{
			refreshPassInfo();
			markLabel.setText(controlPoints.get(markIndex).getName()+" ("+String.valueOf(markIndex+1)+"/"+String.valueOf(controlPoints.size())+")");
			this.setBackground(Color.WHITE);
			this.setForeground(Color.WHITE);
			this.setOpaque(false);
			this.setVisible(true);
			this.getParent().setVisible(true);
			prevButton.setEnabled(markIndex>0);
			nextButton.setEnabled(markIndex<controlPoints.size()-1);
		}
		else
		{
			markPassInfos=null;
			this.setVisible(false);
			this.getParent().setVisible(false);
		}
	}

	@Override
	public void timeChanged(int timemode, long timevalms)
	{
		// timemode and timevalms are not used; the refresh reads the race timer itself for the
		// live-delay cutoff.
		if (currentMark>=0 && isVisible())
		{
			refreshPassInfo();
		}
	}
	
	/**
	 * Formats a millisecond span as m:ss, or h:mm:ss from one hour on. The local ms holds whole
	 * seconds. 3725000 ms gives 3725 s, which becomes "1:02:05", and 125000 ms gives "2:05".
	 * Long.MAX_VALUE shows "-", and signed prefixes "+".
	 */
	private static final class TimeValue {
		private final long millis;
		private final boolean signed;
		
		public TimeValue(long millis, boolean signed) {
			this.millis=millis;
			this.signed=signed;
		}
		
		public final String toString() {
			if(millis==Long.MAX_VALUE) return "-";
			long ms=millis/1000L;
			String s=(ms<3600L?String.valueOf(ms/60L):(ms/3600L+":"+ms%3600L/600L+ms%600L/60L))+":"+(ms%60L/10L)+(ms%10L);
			
			if(signed) return "+"+s;
			else return s;
		}
	}
	
	/**
	 * NaN shows "-"; other values use the one-decimal format.
	 */
	private static final class SpeedValue {
		private final double value;
		
		public SpeedValue(double value) {
			this.value=value;
		}
		
		public final String toString() {
			if(Double.isNaN(value)) return "-";
			return decimalFormat.format(value);
		}
	}
	
	/**
	 * Values below 9999 print as whole metres, e.g. "1234m". Larger ones print as kilometres with
	 * one truncated decimal, e.g. 12345.0 gives 12 and 345/100=3, so "12.3km".
	 */
	private static final class DistanceValue {
		private final double value;
		
		public DistanceValue(double value) {
			this.value=value;
		}
		
		public final String toString() {
			if(Double.isNaN(value)) return "-";
			if(value<9999.0) return (long) value+"m";
			return (long) (value/1000.0)+"."+(long) ((value%1000.0)/100.0)+"km";
		}
	}
	
	/**
	 * Integer.MAX_VALUE in position shows "-", and in delta hides the change. Otherwise the change
	 * appears in brackets, e.g. "3 (+2)", "3 (-1)" or "3 (0)".
	 */
	private static final class PositionValue {
		private final int position;
		private final int delta;
		
		public PositionValue(int position, int delta) {
			this.position=position;
			this.delta=delta;
		}

		public final String toString() {
			if(position==Integer.MAX_VALUE) return "-";
			if(delta==Integer.MAX_VALUE) return String.valueOf(position);
			return position+" ("+(delta<=0?String.valueOf(delta):"+"+delta)+")";
		}
	}

	/**
	 * Reads the outer fields on each call, so refreshPassInfo must replace them before firing the
	 * change event.
	 */
	private final class MarkPassedTableModel extends AbstractTableModel
	{
		
		public final String getColumnName(int index)
		{
			return columnNames[index];
		}
		
		public final int getRowCount()
		{
			if (markPassInfos==null) return 0;
			return markPassInfos.size();
		}
		
		public final int getColumnCount()
		{
			return columnNames.length;
		}
		
		public final Object getValueAt(int row, int col)
		{
			CompetitorMarkPassInfo markPassInfo=markPassInfos.get(row);
			
			switch(col)
			{
				// The position change is hidden at the first two route points.
				case 0: return new PositionValue(markPassInfo.getPos(),currentMark==0||currentMark==1?Integer.MAX_VALUE:markPassInfo.getDeltaPos());
				case 1: return markPassInfo.getCompetitor().getName();
				case 2: return markPassInfo.getCompetitor().getInitials();
				// Gap to the leader; the leader's own row shows "+0:00".
				case 3: return leaderPassInfo!=null?new TimeValue(markPassInfo.getTimeFromStart()-leaderPassInfo.getTimeFromStart(),true):new TimeValue(0L,true);
				case 4: return new PositionValue(currentMark==0?Integer.MAX_VALUE:markPassInfo.getLegPos(),Integer.MAX_VALUE);
				case 5: return new TimeValue(currentMark==0?Long.MAX_VALUE:markPassInfo.getLegTime(),false);
				// The factor 1.94384449 turns m/s into knots, and multiplying by 1.852 turns knots
				// into km/h. getLegTime()/1000.0 keeps the fraction of a second.
				case 6: if(metric) return new SpeedValue(currentMark==0?Double.NaN:markPassInfo.getTravelledDistance()/(markPassInfo.getLegTime()/1000.0)*1.94384449*1.852); else return new SpeedValue(currentMark==0?Double.NaN:markPassInfo.getTravelledDistance()/(markPassInfo.getLegTime()/1000.0)*1.94384449); 
				// Dividing by 1.852 turns km/h into knots, so getVMG is read as km/h; the same
				// holds for top speed.
				case 7: if(metric) return new SpeedValue(currentMark==0?Double.NaN:markPassInfo.getVMG()); else return new SpeedValue(currentMark==0?Double.NaN:markPassInfo.getVMG()/1.852);
				case 8: if(metric) return new SpeedValue(currentMark==0?Double.NaN:markPassInfo.getMaxSpeed()); else return new SpeedValue(currentMark==0?Double.NaN:markPassInfo.getMaxSpeed()/1.852);
				case 9: return new DistanceValue(currentMark==0?Double.NaN:markPassInfo.getTravelledDistance());
				// Handicap gap to the lowest corrected time, rounded by adding 0.5 before the
				// cast. Under ToT, 3420000 ms against a minimum of 3400000 ms gives 20000 ms,
				// shown "+0:20".
				case 10: 
					if (raceData.getHandicapSystem().equals("ToT")){
						return new TimeValue(Float.isNaN(minHandicapTime)?Long.MAX_VALUE:(long) ((markPassInfo.getTotalTime() * markPassInfo.getCompetitor().getHandicapToT()) - minHandicapTime + 0.5),true);
					} else if (raceData.getHandicapSystem().equals("ToD")){
						return new TimeValue(Float.isNaN(minHandicapTime)?Long.MAX_VALUE:(long) ((markPassInfo.getTotalTime() - (float) (markPassInfo.getDistFromStart() * markPassInfo.getCompetitor().getHandicapToD() * 1000.0 * 0.000539956803)) - minHandicapTime + 0.5),true);
					} else if (raceData.getHandicapSystem().equals("PL")){
						return new TimeValue(Float.isNaN(minHandicapTime)?Long.MAX_VALUE:(long) ((markPassInfo.getTotalTime() * markPassInfo.getCompetitor().getHandicapToT() - (float) (markPassInfo.getDistFromStart() * markPassInfo.getCompetitor().getHandicapToD() * 1000.0 * 0.000539956803 )) - minHandicapTime + 0.5),true);
					}
					// Any other handicap system falls through to a null cell.
					break;
				case 11:
					if (raceData.getHandicapSystem().equals("ToT")){
						return new TimeValue(currentMark==0?Long.MAX_VALUE:(long) ((markPassInfo.getLegTime()  * markPassInfo.getCompetitor().getHandicapToT() + 0.5)),false);
					} else if (raceData.getHandicapSystem().equals("ToD")){
						// A NaN leg distance shows "-" instead of a corrected leg time.
						if (Double.isNaN(markPassInfo.getLegDist())){
							return new TimeValue(Long.MAX_VALUE,false);
						} else {
							return new TimeValue(currentMark==0?Long.MAX_VALUE:(long) ((markPassInfo.getLegTime() - (float) (markPassInfo.getLegDist() * markPassInfo.getCompetitor().getHandicapToD() * 1000.0 * 0.000539956803) + 0.5)),false);
						}
					} else if (raceData.getHandicapSystem().equals("PL")){
						if (Double.isNaN(markPassInfo.getLegDist())) {
							return new TimeValue(Long.MAX_VALUE,false);
						} else {
							return new TimeValue(currentMark==0?Long.MAX_VALUE:(long) ((markPassInfo.getLegTime()  * markPassInfo.getCompetitor().getHandicapToT() - (float) (markPassInfo.getLegDist() * markPassInfo.getCompetitor().getHandicapToD() * 1000.0 * 0.000539956803 ) + 0.5)),false);
						}
					}
					break;
			}
			// Columns outside the cases above give an empty cell.
			return null;
		}
	}
}
