/*
 * Builds the set of competitors from client parameters, keyed by UUID, then acts as the time and
 * GPS sink for them. readParams must run first, because it fills the map and sets the two timeouts
 * that timeChanged compares against. On each time change every competitor's marker is recoloured
 * from how far its position lies from the requested time. Incoming positions are routed by UUID to
 * the matching competitor's GPS data set.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.gui.ITimeUpdateListener;
import com.cydanex.client.map.MarkerList;
import com.cydanex.dataflow.data.PositionCompressed;
import com.cydanex.utils.programparameters.ClientParameters;

import java.util.HashMap;
import java.util.UUID;

public class CompetitorMap extends HashMap<UUID, Competitor> implements IGPSDataHandler, ITimeUpdateListener
{
	private final static Logger logger = Logger.getLogger(CompetitorMap.class);

	private long markerTimeout; // Time after which the marker turns grey [ms]
	private long hideTimeout; // Time after which the marker is hidden [ms], hideTimeout >= markerTimeout

	public CompetitorMap()
	{
        super();
	}

	public void readParams(ClientParameters par, long eventref, HashMap<UUID, EventClass> competitorClasses, MarkerList markers,
	        PicImageMap picImages, OffsetRouteData routes)
	{
		logger.debug("CompetitorMap reading");
		int followCompID = 0;
		if (par.isParameter("compIDFollow"))
		{
			followCompID = par.getParameterInt("compIDFollow");
		}

		// Without compIDlist, count keeps this value and ids 1 to 1000 are probed in order; with a
		// list, count is its length and the ids come from the list.
		int count = 1000; // max loop count, ids without comp<id>uuid are skipped
		int[] compIDs = null;
		if (par.isParameter("compIDlist"))
		{
			String compIDString = par.getParameter("compIDlist");
			String[] compIDsStr = compIDString.split(",");
			count = compIDsStr.length;
			compIDs = new int[count];
			for (int i = 0; i < count; i++)
			{
				// Integer.parseInt does not trim, so a list written as "1, 2" throws
				// NumberFormatException on " 2".
				compIDs[i] = Integer.parseInt(compIDsStr[i]);
			}
		}

		for (int i = 0; i < count; i++)
		{
			int compID;
			if (count == 1000)
			{
				compID = i + 1;
			}
			else
			{
				compID = compIDs[i];
			}

			// Ids with no comp<id>uuid parameter are skipped, and a later competitor with the same
			// UUID replaces the earlier one.
			if (par.isParameter("comp" + compID + "uuid"))
			{
				Competitor competitor = new Competitor();
				competitor.readParams(par, "comp" + compID, competitorClasses, markers, picImages, routes);
				this.put(competitor.getUUID(), competitor);
			}
		}

		// CompMarkerTimeout is given in seconds with default 60, so markerTimeout is 60000 ms and
		// hideTimeout 300000 ms.
		markerTimeout = 1000
		        * (par.isParameter("CompMarkerTimeout") ? par.getParameterLong("CompMarkerTimeout") : 60);
		hideTimeout = 5 * markerTimeout;
	}

	@Override
	public void timeChanged(int timeSource, long timeVal)
	{
		for (Competitor comp : this.values())
		{
			long timeForSearch = comp.getClockTimeFromTimeVal(timeSource, timeVal);
			GPSPos pos = comp.getCurrentGPS(timeForSearch);
			if (pos != null)
			{
				// With defaults, a sample 30 s away is drawn in colour and one 120 s away in grey;
				// one 400 s away is hidden unless the competitor is selected for the popup, which
				// keeps it grey.
				long diff = pos.sampletime.getTime() - timeForSearch;

				/* blank out or show the position of the competitor */
				if (Math.abs(diff) < markerTimeout)
				{
					comp.setDrawState(ISelectable.DrawState.InColor);
				}
				else if (Math.abs(diff) >= hideTimeout && !comp.isSelectedforpopup())
				{
					comp.setDrawState(ISelectable.DrawState.NoDrawing);
				}
				else
				{
					comp.setDrawState(ISelectable.DrawState.InGray);
				}
			}
		}
	}

	@Override
	public void newCompetitorPos(UUID uuid, long intervaltime, PositionCompressed pos, double offset)
	{
		Competitor comp = this.get(uuid);
		if (comp != null)
		{
			comp.gpsDataSet.newCompetitorPos(uuid, intervaltime, pos, offset);
		}
		else
		{
			// Positions for an unknown UUID are dropped, with only a warning logged.
			logger.warn("Could not look up competitor " + uuid);
		}
	}


}
