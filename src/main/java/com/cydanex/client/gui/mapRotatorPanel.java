/*
 * Draws a small compass ring with a draggable N button that both shows and sets the map canvas's
 * rotation. Pressing the button sets a flag, dragging turns the pointer's position around the
 * ring's centre into an angle handed to the canvas, and releasing clears the flag. Each repaint
 * reads the rotation back from the canvas and moves the button onto the ring at that angle. A
 * manual drag also turns off auto-rotate on the zoom panel.
 */
package com.cydanex.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JButton;
import javax.swing.JPanel;

public class mapRotatorPanel extends JPanel {

    MTMapCanvas _mapCanvas;
    /**
     * Radius of the path traced by the button's top-left corner, sqrt(2·30²) − 12 ≈ 30.4 px; with
     * the 36-pixel offsets in paintComponent this keeps the 13-pixel button near the 60-pixel
     * ring.
     */
    double radius = Math.sqrt(Math.pow(30, 2.0) * 2.0) - 12;
    boolean mouseIsPressed = false;
    /**
     * Offset from map-canvas coordinates to this panel's coordinates; these starting values hold
     * until a drag with the pointer over this panel recomputes them.
     */
    int xCorrectorValue = 11;
    int yCorrectorValue = 162;
    private ZoomPanel zp;

    public mapRotatorPanel(MTMapCanvas mapCanvas, ZoomPanel zp) {
        _mapCanvas = mapCanvas;
        initComponents();
        this.zp = zp;
    }

    private void initComponents() {

        northButton = new JButton();

        setMaximumSize(new Dimension(85, 85));
        setMinimumSize(new Dimension(85, 85));
        setPreferredSize(new Dimension(85, 85));
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent evt) {
                formMouseMoved(evt);
            }
        });
        // Absolute layout, so the button stays wherever setBounds in paintComponent puts it.
        setLayout(null);

        northButton.setFont(new Font("Arial", 0, 9)); // NOI18N
        northButton.setText("N");
        northButton.setBorder(null);
        northButton.setMaximumSize(new Dimension(13, 13));
        northButton.setMinimumSize(new Dimension(13, 13));
        northButton.setPreferredSize(new Dimension(13, 13));
        northButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                mapRotatorPanel.this.mousePressed(evt);
            }
            @Override
            public void mouseReleased(MouseEvent evt) {
                northButtonMouseReleased(evt);
            }
        });
        northButton.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent evt) {
                northButtonMouseDragged(evt);
            }

            @Override
            public void mouseMoved(MouseEvent evt) {
                northButtonMouseMoved(evt);

            }
        });
        add(northButton);
        northButton.setBounds(0, 0, 13, 13);
    }

    private void mousePressed(MouseEvent evt) {
        this.mouseIsPressed = true;
    }

    private void northButtonMouseReleased(MouseEvent evt) {
        this.mouseIsPressed = false;
    }

    private void formMouseMoved(MouseEvent evt) {
    }

    private void northButtonMouseMoved(MouseEvent evt) {
    }

    private void northButtonMouseDragged(MouseEvent evt) {
        if (mouseIsPressed){
            // getMousePosition returns null when the pointer is outside the component, so rotation
            // changes only while the pointer is over the map canvas.
            if (this._mapCanvas.getMousePosition() != null){
                
                zp.setAutoRotate(false); // Since the user is manually rotating the map, course up doesn't make sense
            
            if (this.getMousePosition() != null){
                xCorrectorValue = _mapCanvas.getMousePosition().x - this.getMousePosition().x;
                yCorrectorValue = _mapCanvas.getMousePosition().y - this.getMousePosition().y;
            }
            // Pointer position relative to the ring centre at (42,42); screen y grows downward, so
            // above the centre difY is negative.
            double difX = _mapCanvas.getMousePosition().x - 42 - xCorrectorValue;
            double difY = _mapCanvas.getMousePosition().y - 42 - yCorrectorValue;
            double angle = 0.0;
            // Gives a clockwise angle from straight up: difX=20, difY=-20 gives -atan(-1) = π/4,
            // and difX=20, difY=20 gives -atan(1)+π = 3π/4.
            if (difY != 0){
                angle = -Math.atan(difX/difY);
                if (difY >= 0){
                    angle += Math.PI;
                }
            } else {
                if (difY <= 0) {
                    angle = 0.0;
                } else{
                    angle = Math.PI;
                }
            }
            // Snaps anything within 0.2 rad (about 11°) of north to exactly 0.
            if (angle > -0.2 && angle < 0.2){
                angle = 0.0;
            }
            this.repaint();
            _mapCanvas.setMapRotation(angle);
            }
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        double rotation = this._mapCanvas.getMapRotation();

        // At rotation 0, x=36 and y≈36−30.4=5.6, so the button sits above the ring; a positive
        // angle moves it clockwise as sin grows.
        double x = 36 + radius * Math.sin(rotation);
        double y = 36 - radius * Math.cos(rotation);
        this.northButton.setBounds((int) x, (int) y, 13,13);
        
        
        super.paintComponent(g);
        Graphics2D g2D = (Graphics2D) g;
        g2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2D.setColor(Color.BLACK);
        // Ring of diameter 60 centred at (42,42), plus a small dot at the centre.
        g2D.drawOval(12,12,60,60);
        g2D.drawOval(40,40,4,4);
    }

    private JButton northButton;
    // End of variables declaration//GEN-END:variables
}
