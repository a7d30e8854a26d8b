/*
 * A fixed-width table column whose cells paint a colour swatch for each row's competitor instead
 * of text. getValue passes the whole result item through. The custom renderer captures that item
 * in getTableCellRendererComponent, and paintComponent draws from it, so each paint depends on the
 * renderer call for the same cell coming first. While painting, the renderer also sets the shared
 * Marker's colour to the competitor's colour, or to null for hidden competitors and rows without a
 * competitor.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.ISelectable;
import com.cydanex.client.map.Marker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Narrow column that paints a colour swatch per competitor, with two bars when tail mode is
 * Competitor.TAIL_ALL.
 */
public class ColumnCompetitorColorMarker extends IColumnData
{

    /**
     * Every painted cell overwrites this marker's colour, so after a repaint it holds the colour
     * of the last row painted.
     */
    private final Marker marker;

    public void setWidth(int width)
    {
        this.width = width;
    }

    private int width;

    public ColumnCompetitorColorMarker(Marker marker, int width)
    {
        this.marker = marker;
        this.width = width;
    }

    public ColumnCompetitorColorMarker(Marker marker)
    {
        this.marker = marker;
        this.width = 18;
    }

    @Override
    public Object getHeader()
    {
        return "";
    }

    @Override
    public Object getValue(IResultItem resitem)
    {
        // The whole item is returned so the renderer can reach its competitor. A text renderer
        // would show only its toString.
        return resitem;
    }

    @Override
    public int getHorizontalAlignment()
    {
        return SwingConstants.LEFT;
    }

    @Override
    public void updateColumnModel(TableColumn column)
    {
        column.setHeaderValue(getHeader());
        DefaultTableCellRenderer renderer =
                new DefaultTableCellRenderer()
        {
            // Remembers the item from the last renderer call so paintComponent can use it;
            // anything that is not a result item with a competitor is drawn grey.
            private IResultItem resultItem;

            @Override
            public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                if (value instanceof IResultItem)
                {
                    resultItem = (IResultItem) value;
                } else
                {
                    resultItem = null;
                }

                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }

            @Override
            protected final void paintComponent(Graphics g)
            {
                Graphics2D g2 = (Graphics2D) g;

                // Fills the entire cell with the background, which the superclass sets to the
                // selection colour for selected rows. The swatch is then drawn inset on top of it.
                g2.setColor(getBackground());
                g2.fillRect(0, 0, getWidth(), getHeight());

                Color color;
                boolean tailMode = false;

                // Rows without a competitor, and competitors in the NoDrawing state, get the grey
                // (100, 100, 100) swatch.
                if (resultItem != null && resultItem.getCompetitor() != null)
                {
                    Competitor competitor;
                    competitor = resultItem.getCompetitor();

                    if (competitor.getDrawState() == ISelectable.DrawState.NoDrawing)
                    {
                        marker.setColor(null);
                        color = new Color(100, 100, 100);
                    } else
                    {
                        marker.setColor(competitor.getColor());
                        color = competitor.getColor();
                    }

                    if (competitor.getTailMode() == Competitor.TAIL_ALL)
                    {
                        tailMode = true;
                    }
                } else
                {
                    marker.setColor(null);
                    color = new Color(100, 100, 100);
                }

                g2.setColor(color);
                // The swatch is inset 4 px on the left, 2 px on the right, 3 px at the top and 2
                // px at the bottom. With the default width of 18, it spans x = 4 to 16.
                g2.fillRect(4, 3, getWidth() - 6, getHeight() - 5);

                if (tailMode)
                {
                    // Picks a contrasting bar colour from the RGB sum. Pure red (255, 0, 0) sums
                    // to 255, so its bars are white. Yellow (255, 255, 0) sums to 510, so its bars
                    // are black.
                    if (color.getRed() + color.getGreen() + color.getBlue() > 300)
                    {
                        g2.setColor(Color.BLACK);
                    } else
                    {
                        g2.setColor(Color.WHITE);
                    }
                    // Two 3-pixel bars sit at x = 7 and at x = width - 8, from y = 5 down to 4 px
                    // above the bottom. At width 18 they cover x = 7 to 9 and x = 10 to 12, so
                    // they touch.
                    g2.fillRect(7, 5, 3, getHeight() - 9);

                    g2.fillRect(getWidth() - 8, 5, 3, getHeight() - 9);
                }

            }
        };

        // Setting the same min, max and preferred width pins the column so neither the user nor
        // the table layout can resize it.
        column.setMaxWidth(width);
        column.setMinWidth(width);
        column.setPreferredWidth(width);
        column.setCellRenderer(renderer);
    }
}
