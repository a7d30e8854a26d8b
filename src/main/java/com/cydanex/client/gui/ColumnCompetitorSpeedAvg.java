/*
 * A table column that shows a competitor's average speed in km/h, knots or min/km. Before the
 * finish, it reads the speedAvg entry at speedIndex from the competitor's current GPS sample. Once
 * the current sample is later than the finish time, it uses the distance at the finish divided by
 * the time from start to finish instead. compare orders two rows by race duration when both have
 * finished, and by course offset otherwise.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.IResultItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnCompetitorSpeedAvg extends IColumnData
{

    private static DecimalFormatSymbols symbols;

    /**
     * The decimal separator is forced to '.' whatever the locale. The pattern "0" prints whole
     * numbers anyway.
     */
    static
    {
        symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
    }
    private static DecimalFormat numberFormat =
            new DecimalFormat("0", symbols);

    public enum SpeedIn
    {

        KmH,
        Knots,
        MinKm
    }
    private String unit = "km/h";
    private int width = 30;
    private final int speedIndex;

    private SpeedIn speedIn = SpeedIn.KmH;

    /**
     * The unit string chosen from speedIn becomes the column header. The width stays at its
     * default of 30.
     */
    public ColumnCompetitorSpeedAvg(SpeedIn speedIn, int speedIndex)
    {
        this.speedIn = speedIn;

        switch (this.speedIn)
        {
            case Knots:
                unit = "knots";
                break;
            case MinKm:
                unit = "min/km";
                break;
            case KmH:
                unit = "km/h";
                break;
        }
        this.speedIndex = speedIndex;
    }

    /**
     * The header text and width are given directly here, not derived from speedIn.
     */
    public ColumnCompetitorSpeedAvg(SpeedIn speedIn, String unit, int width, int speedIndex)
    {
        this.speedIn = speedIn;
        this.unit = unit;
        this.width = width;

        this.speedIndex = speedIndex;
    }

    @Override
    public Object getHeader()
    {
        return unit;
    }

    @Override
    public void setWidth(int width)
    {
        this.width = width;
    }

    @Override
    public Object getValue(IResultItem item)
    {
        Competitor competitor = item.getCompetitor();
        double speed;
        if (competitor == null)
        {
            speed = Double.NaN;

        } else
        {
            GPSPos pos = competitor.getCurrentGPS();
            if (pos == null)
            {
                speed = Double.NaN;
            } else
            {
                // speedIndex must be a valid index into speedAvg, or this throws. The value is
                // treated as km/h, since knots are derived by dividing by 1.852.
                speed = pos.speedAvg[speedIndex];


            }

        }
        double speedFinal = speed;

        // With no current sample, Long.MAX_VALUE lets any competitor with a finish time take the
        // finish-based branch below.
        long currentSampleTime = Long.MAX_VALUE;
        if (competitor != null && competitor.getCurrentGPS() != null)
        {
            currentSampleTime = item.getCompetitor().getCurrentGPS().sampletime.getTime();
        }

        if (competitor != null && competitor.getFinishTime() != 0 && competitor.getFinishTime() < currentSampleTime)
        {
            long elapsed = item.getCompetitor().getFinishTime() - item.getCompetitor().getStartTime();
            double distance = item.getCompetitor().getCurrentGPS(item.getCompetitor().getFinishTime()).offset;
            GPSPos pos = item.getCompetitor().getCurrentGPS(currentSampleTime);
            // The offset is treated as metres and the times as milliseconds. For example, 10000 m
            // over 3600000 ms gives 10 / 1 = 10 km/h.
            speedFinal = (distance / 1000) / ((double) elapsed / (1000 * 3600));
        }


        if (Double.isNaN(speedFinal))
        {
            return "-";
        } else
        {
            switch (speedIn)
            {
                case Knots:
                    return numberFormat.format(speedFinal / 1.852);
                case KmH:
                    return numberFormat.format(speedFinal);
                case MinKm:
                    // Below 1 km/h the pace would exceed 60 min/km, so "-:--" is shown instead.
                    if (speedFinal >= 1)
                    {
                        double minutesPerKm = 60d / speedFinal;

                        String seconds;


                        // Whole minutes and truncated seconds: 11 km/h gives 5.4545 min/km, so min
                        // = 5 and seconds = 27.
                        int min = (int) minutesPerKm;
                        seconds = "" + (int) ((((minutesPerKm) - min)) * 60);

                        if (item.getCompetitor().getFinishTime() == 0)
                        {
                            // Before the finish, seconds are rounded to the nearest 10: 27 becomes
                            // 30, showing "5:30". A value of 56 rounds to 60, which rolls over
                            // into the next minute as "6:00". Finished competitors keep exact
                            // seconds, such as "5:27".
                            seconds = "" + 10 * (Math.round(((double) (Integer.valueOf(seconds))) / 10));
                            if (Integer.valueOf(seconds) == 60)
                            {
                                min++;
                                seconds = "" + 0;
                            }
                        }

                        // Pads single-digit seconds, so 0 prints as "00" and 5 as "05".
                        if (Integer.valueOf(seconds) < 10)
                        {
                            seconds = "0" + seconds;
                        }
                        return min + ":" + seconds;

                    } else
                    {

                        return "-:--";
                    }
                default:
                    return "-";
            }

        }
    }

    @Override
    public void updateColumnModel(TableColumn column)
    {
        column.setHeaderValue(getHeader());
        column.setMinWidth(width);
        column.setMaxWidth(width);
        column.setPreferredWidth(width);

        DefaultTableCellRenderer renderer =
                new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        column.setCellRenderer(renderer);
    }

    @Override
    public boolean canSort()
    {
        return true;
    }

    /**
     * A duration stays 0 unless the competitor's current sample is later than its finish time. If
     * either row has not finished, the rows are ordered by ColumnCompetitorOffset.getOffset in the
     * chosen direction, and ties return 0. When both have finished, the durations are compared
     * with the sort flag inverted, unlike the offset branch.
     */
    public int compare(IResultItem o1, IResultItem o2)
    {
        long durationO1 = 0;
        long durationO2 = 0;

        if (o1.getCompetitor().getFinishTime() != 0 && o1.getCompetitor().getCurrentGPS() != null &&
                o1.getCompetitor().getFinishTime() < o1.getCompetitor().getCurrentGPS().sampletime.getTime())
        {
            durationO1 = o1.getCompetitor().getFinishTime() - o1.getCompetitor().getStartTime();
        }
        if (o2.getCompetitor().getFinishTime() != 0 && o2.getCompetitor().getCurrentGPS() != null &&
                o2.getCompetitor().getFinishTime() < o2.getCompetitor().getCurrentGPS().sampletime.getTime())
        {
            durationO2 = o2.getCompetitor().getFinishTime() - o2.getCompetitor().getStartTime();
        }

        if (durationO2 == 0 || durationO1 == 0)
        {
            if (TableRowComparator.compareDoubles(ColumnCompetitorOffset.getOffset(o1), ColumnCompetitorOffset.getOffset(o2), getSortAscending()) != 0)
            {
                return TableRowComparator.compareDoubles(ColumnCompetitorOffset.getOffset(o1), ColumnCompetitorOffset.getOffset(o2), getSortAscending());
            } else
            {
                return 0;
            }
        } else
        {
            // both finished: compare the race durations
            return TableRowComparator.compareLongs(durationO1, durationO2, !getSortAscending());
        }

    }

    @Override
    public int getHorizontalAlignment()
    {
        return SwingConstants.RIGHT;
    }
}
