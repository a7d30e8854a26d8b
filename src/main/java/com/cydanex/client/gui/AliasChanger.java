/*
 * A five-row, three-column Swing panel for viewing and setting a competitor's aliases. Typing a
 * competitor's initials and pressing Get loads that competitor's real name, initials and team into
 * editable fields, and Save writes the edited fields back as the competitor's name, short and team
 * aliases. The Get handler stores the match in selectedCompetitor, which is the only link between
 * Get and Save, so Save does nothing until a lookup has matched. Reset all and the Use aliases
 * toggle act on every competitor in compList, not just on the selected one.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.Competitor;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/** A panel with text fields that let the user look up a competitor by its
short name and set alias names for it */
public class AliasChanger extends JPanel
{
    /**
     * Set only by the Get handler. It stays null until a lookup matches, and a later lookup that
     * finds nothing leaves the previous match in place.
     */
    private Competitor selectedCompetitor = null;
    private ClientEventRaceData eventRaceData;

    private JLabel nameLabel;

    private JLabel shortLabel;
    private JButton getButton;
    private JLabel nameSpacer;
    private JLabel shortAliasLabel;
    private JLabel shortSpacer;
    private JLabel teamLabel;
    private JLabel teamSpacer;
    private JTextField nameField;
    private JTextField shortField;
    private JTextField shortAliasField;
    private JTextField teamField;
    private JButton resetButton;
    private JButton saveButton;
    private JToggleButton useAliasToggle;

    /** Creates new form AliasChanger */
    public AliasChanger(ClientEventRaceData eventRaceData)
    {
        this.eventRaceData = eventRaceData;

        shortLabel = new JLabel();
        shortField = new JTextField();
        getButton = new JButton();
        nameLabel = new JLabel();
        nameField = new JTextField();
        nameSpacer = new JLabel();
        shortAliasLabel = new JLabel();
        shortAliasField = new JTextField();
        shortSpacer = new JLabel();
        teamLabel = new JLabel();
        teamField = new JTextField();
        teamSpacer = new JLabel();
        saveButton = new JButton();
        resetButton = new JButton();
        useAliasToggle = new JToggleButton();

        // GridLayout fills cells row by row in the order of the add calls, three per row. The adds
        // below must keep this order so each label, field and button lands in its row. The spacer
        // labels fill the third cell of the rows that have no button.
        setLayout(new GridLayout(5, 3, 2, 2));

        shortLabel.setText("Short:");
        add(shortLabel);
        add(shortField);

        getButton.setText("Get");
        getButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // The initials must match exactly, including case. The loop does not break, so
                // when several competitors share the initials, the last one in compList is
                // selected. The fields are filled from the real initials, name and team, not from
                // any aliases already set.
                for (Competitor competitor : AliasChanger.this.eventRaceData.compList)
                {
                    if (competitor.getInitials().equals(shortField.getText()))
                    {
                        selectedCompetitor = competitor;
                        shortAliasField.setText(competitor.getInitials());
                        nameField.setText(competitor.getName());
                        if (competitor.getTeam() != null)
                        {
                            teamField.setText(competitor.getTeam().getName());
                        } else
                        {
                            // A competitor without a team shows "-". Pressing Save without editing
                            // this field stores "-" as the team alias.
                            teamField.setText("-");
                        }
                    }
                }
            }
        });
        add(getButton);

        nameLabel.setText("Name:");
        add(nameLabel);
        add(nameField);
        add(nameSpacer);

        shortAliasLabel.setText("Short:");
        add(shortAliasLabel);
        add(shortAliasField);
        add(shortSpacer);

        teamLabel.setText("Team:");
        add(teamLabel);
        add(teamField);
        add(teamSpacer);

        saveButton.setText("Save");
        saveButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // The field texts are stored exactly as typed, so an emptied field saves an empty
                // string rather than null. Only Reset all sets the aliases back to null.
                if (selectedCompetitor != null)
                {
                    selectedCompetitor.setNameAlias(nameField.getText());
                    selectedCompetitor.setShortAlias(shortAliasField.getText());
                    selectedCompetitor.setTeamAlias(teamField.getText());
                }
            }
        });
        add(saveButton);

        resetButton.setText("Reset all");
        resetButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                for (Competitor competitor : AliasChanger.this.eventRaceData.compList)
                {
                    competitor.setNameAlias(null);
                    competitor.setShortAlias(null);
                    competitor.setTeamAlias(null);
                }
            }
        });
        add(resetButton);

        // The toggle starts selected. This panel only sets the competitors' use-alias flag when
        // the toggle is clicked, so this initial state is not applied to the competitors here.
        useAliasToggle.setSelected(true);
        useAliasToggle.setText("Use aliases");
        useAliasToggle.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                for (Competitor competitor : AliasChanger.this.eventRaceData.compList)
                {
                    competitor.setUseAlias(useAliasToggle.isSelected());
                }
            }
        });
        add(useAliasToggle);

        shortLabel.setForeground(Color.BLACK);
        nameLabel.setForeground(Color.BLACK);
        shortAliasLabel.setForeground(Color.BLACK);
        teamLabel.setForeground(Color.BLACK);
    }
}
