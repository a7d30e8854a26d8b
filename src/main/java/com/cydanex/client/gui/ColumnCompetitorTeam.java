package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.Team;

import javax.swing.SwingConstants;

/**
 * Name of the competitor's team (team alias when set), empty without a team.
 */
public class ColumnCompetitorTeam extends AbstractColumn
{

    public ColumnCompetitorTeam(String headerText, int width)
    {
        super(headerText, width, SwingConstants.LEFT);
    }

    @Override
    public Object getValue(IResultItem item)
    {
        Team team = item.getCompetitor().getTeam();
        // No team yields an empty cell. The competitor itself must not be null.
        return team == null ? "" : team.getName();
    }
}
