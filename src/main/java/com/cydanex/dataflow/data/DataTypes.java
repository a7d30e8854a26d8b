package com.cydanex.dataflow.data;

/**
 * Type ids of the data streams. Sequenced streams are fetched with SequenceDataController, latest
 * value streams with LatestDataController.
 */
public class DataTypes {

	/** Per event, sequenced: DataControlPointPosition. */
	public static final int ControlPointPosition = 20;
	/** Per event, sequenced: DataCompetitorPosition. */
	public static final int CompetitorPosition   = 21;
	/** Per race, latest value per route: DataRoute. */
	public static final int Route                = 35;
	/** Per event or race, one latest value: DataStartStopTimes. */
	public static final int StartStopTimes       = 36;
	/** Per race, latest value per competitor: DataMarkPassings. */
	public static final int MarkPassings         = 37;

	/**
	 * An unknown id gives "Type" plus the number, so 99 gives "Type99". A new id can still be
	 * logged.
	 */
	public static String dataTypeToString(int type) {
		switch (type) {
		case ControlPointPosition: return "ControlPointPosition";
		case CompetitorPosition:   return "CompetitorPosition";
		case Route:                return "Route";
		case StartStopTimes:       return "StartStopTimes";
		case MarkPassings:         return "MarkPassings";
		default:                   return "Type" + type;
		}
	}
}
