package com.cydanex.client.map.popup;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.ISelectable;
import com.cydanex.client.data.ResultItemOffset;
import com.cydanex.client.gui.IColumnData;
import com.cydanex.client.gui.MTMapCanvas;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Popup box of a competitor: one text line per popup row, "header: value", or only the value when
 * the row has no name. The first line is the bold heading. Values are read from the competitor's
 * current position, so rows that need a leaderboard result item (Boat*, Heading) do not fit here.
 */
public class CompetitorPopupMarker extends AbstractPopupMarker
{
	/**
	 * Lines of the box being drawn, filled by getWidth
	 */
	private List<String> lines=new ArrayList<String>();

	@Override
	protected int getWidth(ISelectable selectable, ClientEventRaceData raceData, Graphics2D g,
			List<IColumnData> dataToShow)
	{
		// Only Competitor instances may reach this marker. Any other selectable fails this cast
		// with a ClassCastException.
		ResultItemOffset item=new ResultItemOffset((Competitor)selectable, null, true);
		// lines is instance state reused for every box. getHeight and drawMapLayer read it, so
		// getWidth must run first for the same selectable.
		lines.clear();
		int width=0;
		for (IColumnData column: dataToShow)
		{
			Object header=column.getHeader();
			String line=String.valueOf(column.getValue(item));
			if (header!=null && !header.toString().isEmpty())
				line=header+": "+line;
			// Only the first line is measured in the bold font because only it is drawn as the
			// heading.
			width=Math.max(width, g.getFontMetrics(lines.isEmpty() ? smallFontBold : smallFont).stringWidth(line));
			lines.add(line);
		}
		return width;
	}

	/**
	 * Heading baseline at 23 (15 in the lower quarters), further lines 10 px apart after a 5 px
	 * gap, and room for the pointer and the descent below.
	 */
	@Override
	protected int getHeight()
	{
		// Grows by one line step per popup row.
		return 25+lines.size()*DISTANCE_BETWEEN_LINES;
	}

	/**
	 * Synchronized because lines is shared by every selectable drawn with this marker instance.
	 */
	@Override
	public synchronized void drawMapLayer(ISelectable selectable, ClientEventRaceData raceData, Graphics2D g,
			MTMapCanvas canvas, List<IColumnData> dataToShow)
	{
		// The text is drawn after the superclass call, so it paints over whatever that call draws.
		super.drawMapLayer(selectable, raceData, g, canvas, dataToShow);
		for (int i=0; i<lines.size(); i++)
			drawText(g, lines.get(i), i);
	}
}
