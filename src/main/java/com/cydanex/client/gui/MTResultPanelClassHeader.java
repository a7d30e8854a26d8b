/*
 * A header row for one class of results: a toggle button and the class name drawn over a stretched
 * background image. The toggle hides or shows the table of the ResultTablePanel given to the
 * constructor. The label font and the row height follow that panel's table font size, and the
 * image width grows with the measured name width.
 */
package com.cydanex.client.gui;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

public class MTResultPanelClassHeader extends javax.swing.JPanel {

	/**
	 * Loaded from the classpath once in the constructor and drawn under the children in paint.
	 */
	Image backgroundImage;
	String className;
	ResultTablePanel rtp;
	/**
	 * Pixel width and height of the class name in the table font; they size the background image
	 * and, above 16 px, the row height.
	 */
	int _width;
	int _height;
	int _tableFontSize;
	
    /** Creates new form MTResultPanelClassHeader */
	public MTResultPanelClassHeader(String className, ResultTablePanel rtp) {
		this.className = className;
		this.rtp = rtp;
		_tableFontSize = rtp.getTableFontSize();
		// initComponents sets an 11 pt font and placeholder text, and the next lines replace both.
		initComponents();
		ClassNameLabel.setText(className);
	    Font font      = new Font("Arial", Font.PLAIN, _tableFontSize);
	    ClassNameLabel.setFont(font);

        backgroundImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/cydanex/client/gui/res/MTResultPanelClassHeader.png"));
        
		FontMetrics fontMetrics = ClassNameLabel.getFontMetrics(ClassNameLabel.getFont());
		_width=fontMetrics.stringWidth(this.className);
		_height = fontMetrics.getHeight();
		
		// Only taller fonts change the size; otherwise the 18 px set in initComponents stays. E.g.
		// a font height of 20 gives a height of 22.
		if (_height>16) {
			setMaximumSize(new java.awt.Dimension(32767, _height+2));
			setMinimumSize(new java.awt.Dimension(0, _height+2));
			setPreferredSize(new java.awt.Dimension(400, _height+2));
		}

	}

	public void paint(Graphics g) {
	  // At least 700 px wide, growing at 700/90 per name pixel in integer arithmetic, so a width
	  // of 120 gives 130 * 700 / 90 = 1011; the height is at least 18.
	  int imageWidth = Math.max(700,(_width+10)*700/90);
	  int imageHeight = Math.max(18,_height+2);
      g.drawImage( backgroundImage, 0, 0, imageWidth, imageHeight, null );
      // Painted after the image, so the button and label appear on top of it.
      super.paint(g);
	}
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        showHideButton = new javax.swing.JToggleButton();
        ClassNameLabel = new javax.swing.JLabel();
        
        // Default row of 18 px that any width can stretch; the constructor may raise the height.
        setMaximumSize(new java.awt.Dimension(32767, 18));
        setMinimumSize(new java.awt.Dimension(0, 18));
        setPreferredSize(new java.awt.Dimension(400, 18));
        setLayout(new javax.swing.BoxLayout(this,BoxLayout.X_AXIS));
        // Not opaque, so the background fill does not cover the image drawn in paint.
        setOpaque(false);
        showHideButton.setText(null);
        showHideButton.setBorder(null);
        showHideButton.setMaximumSize(new java.awt.Dimension(15, 15));
        showHideButton.setMinimumSize(new java.awt.Dimension(15, 15));
        showHideButton.setName("plusicon");
        showHideButton.setPreferredSize(new java.awt.Dimension(15, 15));
        showHideButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showHideButtonActionPerformed(evt);
            }
        });

        add(showHideButton);

        ClassNameLabel.setFont(new java.awt.Font("Arial", 0, 11));
        ClassNameLabel.setForeground(new java.awt.Color(158, 11, 15));
        ClassNameLabel.setText("jLabel1");
        ClassNameLabel.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
        
        
        add(ClassNameLabel);
    }

    /**
     * The selected state hides the table and the unselected state shows it, so the table follows
     * the button state after each click.
     */
    private void showHideButtonActionPerformed(ActionEvent evt) {
    	if (showHideButton.isSelected())
    		rtp.hideTable();
    	else
    		rtp.showTable();
    }
    
    
    // Variables declaration
    private javax.swing.JLabel ClassNameLabel;
    private javax.swing.JToggleButton showHideButton;
    // End of variables declaration

}
