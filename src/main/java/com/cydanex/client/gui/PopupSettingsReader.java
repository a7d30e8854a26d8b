/*
 * Builds the list of popup columns from numbered settings. For each n from 1 it reads
 * systemName+"Row"+n+"Type" and "Name" and turns the type string into an IColumnData instance.
 * Some types read extra keys, such as OffsetIn, Format or SpeedIn. Reading stops at the first n
 * with no Type key.
 */
package com.cydanex.client.gui;

import com.cydanex.client.map.Marker;
import com.cydanex.client.data.ClientParameters;

import java.util.Vector;

public class PopupSettingsReader {

	/**
	 * With systemName "Live", LiveRow1Type=Name, LiveRow1Name=Boat and LiveRow2Type=Speed with
	 * LiveRow2SpeedIn=Knots yield two columns, and reading ends because LiveRow3Type is missing. A
	 * gap at Row2 would stop the loop there, so Row3 would never be read.
	 */
	public static Vector<IColumnData> getRowVector(ClientParameters cp, String systemName)
	{
		if (cp.isParameter(systemName+"Row1Type"))
		{
			Vector<IColumnData> returnVector=new Vector<IColumnData>();
			int rowCounter=1;
						
			while (cp.isParameter(systemName+"Row"+String.valueOf(rowCounter)+"Type"))
			{
				String rowType=cp.getParameter(systemName+"Row"+String.valueOf(rowCounter)+"Type");
				String name=cp.getParameter(systemName+"Row"+String.valueOf(rowCounter)+"Name");
				
				// Stays null for a type string that no branch matches; such rows are dropped
				// below.
				IColumnData column=null;
				// Matching is case-sensitive and exact. ColorMarker ignores the Name key and gets
				// a new Marker instead.
				if (rowType.equals("BoatAfter"))
					column=new ColumnCompetitorBoatAfter(name,10);
				else if (rowType.equals("RowingAfter"))
					column=new ColumnCompetitorRowingAfter(name, 10);
				else if (rowType.equals("BoatAfterHandicap"))
					column=new ColumnCompetitorBoatAfterHandicap(name, 10);
				else if (rowType.equals("BoatDistFinish"))
					column=new ColumnCompetitorBoatDistFinish(name,10);
				else if (rowType.equals("BoatNextCPDist"))
					column=new ColumnCompetitorBoatNextCPDist(name,10);
				else if (rowType.equals("BoatSpeed"))
					column=new ColumnCompetitorBoatSpeed(name,10);
				else if (rowType.equals("ColorMarker"))
					column=new ColumnCompetitorColorMarker(new Marker(),10);
				else if (rowType.equals("Ini"))
					column=new ColumnCompetitorIni(name, 10);				
				else if (rowType.equals("Km"))
					column=new ColumnCompetitorKm(name,10);
				else if (rowType.equals("Name"))
					column=new ColumnCompetitorName(name, 10);				
				else if (rowType.equals("Nationality"))
					column=new ColumnCompetitorNationality(name,10);
				else if (rowType.equals("Latitude"))
					column=new ColumnCompetitorLatitude(name,10);
				else if (rowType.equals("Longitude"))
					column=new ColumnCompetitorLongitude(name,10);
				else if (rowType.equals("Offset"))
				{
					// OffsetIn "m" picks meters and "nm" nautical miles; anything else, or no key,
					// leaves km. Format is passed on as read and may be null.
					String offsetInString=cp.getParameter(systemName+"Row"+String.valueOf(rowCounter)+"OffsetIn");
					String format=cp.getParameter(systemName+"Row"+String.valueOf(rowCounter)+"Format");

					ColumnCompetitorOffset.OffsetIn offsetIn=ColumnCompetitorOffset.OffsetIn.km;
					if (offsetInString!=null)
					{
						if (offsetInString.equals("m")) offsetIn=ColumnCompetitorOffset.OffsetIn.meters;
						if (offsetInString.equals("nm")) offsetIn=ColumnCompetitorOffset.OffsetIn.nm;
					}
					
					column=new ColumnCompetitorOffset(offsetIn, format, name, 10);					
				}
				else if (rowType.equals("OffsetAfter"))
				{
					String offsetInString=cp.getParameter(systemName+"Row"+String.valueOf(rowCounter)+"OffsetIn");
					String format=cp.getParameter(systemName+"Row"+String.valueOf(rowCounter)+"Format");

					ColumnCompetitorOffset.OffsetIn offsetIn=ColumnCompetitorOffset.OffsetIn.km;
					if (offsetInString!=null)
					{
						if (offsetInString.equals("m")) offsetIn=ColumnCompetitorOffset.OffsetIn.meters;
						if (offsetInString.equals("nm")) offsetIn=ColumnCompetitorOffset.OffsetIn.nm;
					}
					
					column=new ColumnCompetitorOffsetAfter(offsetIn, format, name, 10);					
				}
				else if (rowType.equals("Speed"))
				{
					// SpeedIn "Knots" or "MinKm" picks that unit; anything else, or no key, leaves
					// KmH.
					String speedInString=cp.getParameter(systemName+"Row"+String.valueOf(rowCounter)+"SpeedIn");
					ColumnCompetitorSpeed.SpeedIn speedIn=ColumnCompetitorSpeed.SpeedIn.KmH;
					if (speedInString!=null)
					{
						if (speedInString.equals("Knots")) speedIn=ColumnCompetitorSpeed.SpeedIn.Knots;
						if (speedInString.equals("MinKm")) speedIn=ColumnCompetitorSpeed.SpeedIn.MinKm;
					}
					
					column=new ColumnCompetitorSpeed(speedIn, name, 10);
				}
				else if (rowType.equals("SpeedAvg"))
				{
					String speedInString=cp.getParameter(systemName+"Row"+String.valueOf(rowCounter)+"SpeedIn");
					ColumnCompetitorSpeedAvg.SpeedIn speedIn=ColumnCompetitorSpeedAvg.SpeedIn.KmH;
					if (speedInString!=null)
					{
						if (speedInString.equals("Knots")) speedIn=ColumnCompetitorSpeedAvg.SpeedIn.Knots;
						if (speedInString.equals("MinKm")) speedIn=ColumnCompetitorSpeedAvg.SpeedIn.MinKm;
					}
					
					column=new ColumnCompetitorSpeedAvg(speedIn, name, 10,0);
				}				
				else if (rowType.equals("Indicator"))
				{
					cp.getParameter(systemName+"Row"+String.valueOf(rowCounter)+"SpeedIn");

					column=new ColumnCompetitorIndicator(name, 10,0);
				}
				else if (rowType.equals("Empty"))
					column=new ColumnEmpty(name, 10);	
				else if (rowType.equals("RowNumber"))
					column=new ColumnRowNumber(name,10);
				else if (rowType.equals("Description"))
					column=new ColumnCompetitorDescription(name,10);
				else if (rowType.equals("Team"))
					column=new ColumnCompetitorTeam(name,10);
				else if (rowType.equals("Heading"))
					column=new ColumnCompetitorHeading(name,10);

				if (column!=null) returnVector.add(column);
				
				// The counter advances even for a skipped row, so an unknown type does not end the
				// loop.
				rowCounter++;
			}
			
			return returnVector;
		}
		// Null means no Row1Type key, unlike an empty vector, which means rows exist but none
		// matched a known type.
		return null;
	}
}
