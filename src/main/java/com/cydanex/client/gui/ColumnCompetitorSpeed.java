package com.cydanex.client.gui;

import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.IResultItem;

/**
 * Current speed of the competitor as km/h, knots or pace in min/km.
 */
public class ColumnCompetitorSpeed extends AbstractColumnNumber
{

    public enum SpeedIn
    {

        KmH,
        Knots,
        MinKm
    }
    private final SpeedIn speedIn;

    public ColumnCompetitorSpeed(SpeedIn speedIn, String headerText, int width)
    {
        super(headerText, width, "0.0");
        this.speedIn = speedIn;
    }

    /**
     * @return km/h, knots, or minutes per km for MinKm
     */
    @Override
    protected double getNumber(IResultItem item)
    {
        GPSPos pos = item.getCompetitor().getCurrentGPS();
        if (pos == null)
        {
            return Double.NaN;
        }
        switch (speedIn)
        {
            case Knots:
                // 1 knot is 1.852 km/h.
                return pos.speed / 1.852;
            case MinKm:
                // Pace in minutes per km: 12 km/h gives 5.0, and a speed of 0 gives infinity.
                return 60d / pos.speed;
            default:
                return pos.speed;
        }
    }

    @Override
    public Object getValue(IResultItem item)
    {
        if (speedIn != SpeedIn.MinKm)
        {
            return super.getValue(item);
        }
        // The negated test below also sends NaN from a missing position to "-:--".
        double minutesPerKm = getNumber(item);
        // Below 1 km/h (over 60 min/km) no pace is shown.
        if (!(minutesPerKm <= 60))
        {
            return "-:--";
        }
        // Rounded to whole seconds: 5.25 min/km is 315 s, shown as 5:15.
        long seconds = Math.round(minutesPerKm * 60);
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
