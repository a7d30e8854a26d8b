/*
 * Builds an overlay panel with a 21-pixel title bar above a translucent white background panel.
 * The title bar holds a label and a toggle button, and the background holds an inner panel that
 * stacks leaderboard items vertically. addLeaderboardItem wraps each component in an
 * MTLeaderboardItemPanel and also records it in contentItems. setMyWidth and setMyHeight store a
 * dimension and call updateSize, which gives any ResultPanel item the height left over, then sizes
 * this panel, the title bar, the background and the parent. The toggle button switches between
 * full size and a 25-pixel bar.
 */
package com.cydanex.client.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

/**
 * class for the leaderboard display over the map window
 *
 */
public class MTLeaderboard extends JPanel {

  private OverLayoutManager layout;

  // Leader board overlay panel
  private JPanel _contentPanel;

  private int _height = 500;
  private int _width = 300;

  private boolean _isMinimized = false;
  
  private MTMapCanvas _canvas;
  
  private MTTopBar topPanel;
  
  private JPanel _backgroundPanel;
  
  
  /**
   * Holds the components passed to addLeaderboardItem, not their wrapping item panels, in
   * insertion order.
   */
  private LinkedList<Component> contentItems = new LinkedList<Component>();


	public MTLeaderboard(MTMapCanvas canvas) {
    
      _canvas = canvas;
      layout = new OverLayoutManager(0);
      setLayout(layout);
      setAlignmentY(Component.TOP_ALIGNMENT);

      // Configure the top panel (will hide and show the overlay)
      OverLayoutManager olm = new OverLayoutManager(0);
      topPanel = new MTTopBar(olm);
    topPanel.setOpaque(false);

    topPanel.setPreferredSize(new Dimension(1000, 21));
    topPanel.setMinimumSize(new Dimension(10, 21));
    add(topPanel, "North");

    // Add the title label
    JLabel overviewLabel = new JLabel("Leaderboard");
    overviewLabel.setFont(new Font("Arial", Font.BOLD, 12));
    overviewLabel.setForeground(Color.WHITE);
    topPanel.add(overviewLabel, "NorthWest");
    overviewLabel.setBorder(new EmptyBorder(3,5,0,0));
    
    final JToggleButton minmax = new JToggleButton();
    minmax.setName("minmax");
    minmax.setPreferredSize(new Dimension(15, 15));
    minmax.setMinimumSize(new Dimension(15, 15));
    minmax.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        maxmincalled();
      }
    });
    JPanel minmaxPanel = new JPanel(new GridLayout(1, 1));
    minmaxPanel.setBorder(new EmptyBorder(4,0,0,5));
    minmaxPanel.add(minmax);
    topPanel.add(minmaxPanel, "NorthEast");
    
    _backgroundPanel = new JPanel(new OverLayoutManager(0));
    _backgroundPanel.setBackground(new Color(255, 255, 255, 216));
    _backgroundPanel.setOpaque(true);
    
    _contentPanel = new JPanel();
    BoxLayout contentLayout = new BoxLayout(_contentPanel, BoxLayout.Y_AXIS);
    _contentPanel.setLayout(contentLayout);
    _contentPanel.setOpaque(false);
    
    _backgroundPanel.add(_contentPanel, "North");
    
    add(_backgroundPanel, "South");
  }
  
  public void setMyWidth(int width) {
    _width = width;
    updateSize();
  }
  
  public void setMyHeight(int height) {
	    // Keeps 70 pixels of the given height out of the leaderboard, so 570 becomes 500 before
	    // updateSize may shrink it further.
	    _height = height-70;
	    updateSize();
  }
  
  private void updateSize() {
	
	  int totalOther = 0;
	  
	  Component resultPanel = null;
	  
	  // Heights come from getSize, which stays zero until a component has been laid out. If
	  // several items are ResultPanels, the last one wins, and none of them count toward
	  // totalOther.
	  for (Component c : contentItems) {
		  if(c instanceof ResultPanel) {
			  resultPanel = c;
		  } else {
			  totalOther += c.getSize().height;
		  }
	  }
	  
	  if(resultPanel != null) {
		  
		  int totalTogether = totalOther + ((ResultPanel)resultPanel).getInnerHeight();
		  
		  // If the requested height exceeds what the content needs plus 100, it is cut down to content
		  // plus 100. Example: other items 80, inner height 200, requested 500 gives 380.
		  if(_height > totalTogether + 100) {
			  // The capped value is written back to _height, so a later setMyWidth reuses it
			  // rather than the last requested height.
			  _height = totalTogether + 100;
		  }
			  
		  // Actual and preferred heights differ: with _width 300, _height 380 and totalOther 80,
		  // the size is 290x279 and the preferred size is 290x240.
		  resultPanel.setSize(_width-10, _height-21-totalOther);
		  resultPanel.setPreferredSize(new Dimension(_width-10, _height-60-totalOther));
		  resultPanel.validate();
	  }
	  
	  setPreferredSize(new Dimension(_width, _height));
	  setSize(new Dimension(_width, _height));
	  
	  topPanel.setSize(new Dimension(_width - 4, 21));
	  topPanel.setPreferredSize(new Dimension(_width - 4, 21));
	  topPanel.setMaximumSize(new Dimension(_width - 4, 21));

	  _backgroundPanel.setSize(new Dimension(_width - 8, _height - 21));
	  _backgroundPanel.setPreferredSize(new Dimension(_width - 8, _height - 21));
	  _backgroundPanel.setMaximumSize(new Dimension(_width - 8, _height - 21));
	  
	  // getParent() is dereferenced without a check, so the panel must already be in a container
	  // before setMyWidth or setMyHeight is called.
	  getParent().setSize(_width, _height);
	  getParent().setPreferredSize(new Dimension(_width, _height));
	  getParent().validate();
	  
    }
  
  // Minimize/Maximize the leaderboard
  private void maxmincalled()
  {
    // Restoring reuses the stored _width and _height. Minimizing keeps the width, shrinks the
    // height to 25 pixels and hides the background panel, leaving only the title bar.
    if(_isMinimized) {
      setPreferredSize(new Dimension(_width, _height));
      setSize(new Dimension(_width, _height));
      validate();
      getParent().paintComponents(getParent().getGraphics());
      ((JPanel)getParent()).validate();
      ((JPanel)getParent()).paintAll(getParent().getGraphics());
      
      _backgroundPanel.setVisible(true);
      
      _canvas.validate();
      _isMinimized = false;
    } else {
      setSize(_width, 25);
      setPreferredSize(new Dimension(_width, 25));
      validate();
      getParent().paintComponents(getParent().getGraphics());
      ((JPanel)getParent()).validate();
      ((JPanel)getParent()).paintAll(getParent().getGraphics());
      
      _backgroundPanel.setVisible(false);
      
      _canvas.validate();
      _isMinimized = true;
    }
  }
  
  public void addLeaderboardItem(Component c) {
	  MTLeaderboardItemPanel itemPanel = new MTLeaderboardItemPanel();
	  itemPanel.add(c);
	  
	  // The raw component is recorded, not itemPanel, so updateSize's instanceof check sees the
	  // caller's type. Sizes are not recalculated here, only on the next setMyWidth or
	  // setMyHeight.
	  contentItems.add(c);
	  
	  itemPanel.setAlignmentX(LEFT_ALIGNMENT);
	  _contentPanel.add(itemPanel);
	  validate();
  }
}
