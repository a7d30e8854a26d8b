/*
 * Holds a group of competitors and decides which one shows the map popup, each pick backed by a
 * timer thread that clears it after a delay. The constructor copies the given list and points each
 * competitor back at this group, so Competitor.selectForPopup goes through setSelectedForPopup and
 * Competitor.compareTo sorts the popup competitor above the rest. A selection first stops the
 * competitor's old timer by interrupting it and joining it. It then sets the selection, shows the
 * logo, may recentre the canvas and starts a new WaitThread, storing that thread in the
 * competitor. The popup field is changed under this list's monitor, both here and in the timer.
 */
package com.cydanex.client.data;

import com.cydanex.client.gui.CompLogoLabel;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.map.IMapProj;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;

/**
 * A group of competitors.
 */
public class CompetitorGroupList extends LinkedList<Competitor>{

    /**
     * Read through getSelectedForPopup by Competitor.compareTo without a lock, so volatile makes
     * the writes made under the monitor at 607 and 691 visible to those readers.
     */
    private volatile Competitor compSelectedForPopup = null;
    private Competitor compSelectedForFollowing = null;  // Fixme: Fix this!!!

    private MTMapCanvas canvas = null;

    private WaitThread timeoutThreadPopup = null;

    private CompLogoLabel compLogoLabel;

    public CompetitorGroupList(List<Competitor> clist, MTMapCanvas canvas, CompLogoLabel logoLabel) {
        super(clist);
        this.canvas = canvas;
        compLogoLabel = logoLabel;
        // Set up competitors for popups
        for (Competitor comp : this) {
            comp.setInCompetitorGroupList(this);
        }
    }

    /**
     * Interrupting and joining the timer lets it exit without clearing anything, since run clears
     * only after an uninterrupted sleep; the selection and the competitor's flag are left as they
     * are.
     */
    void setDeSelectedForPopup ( Competitor C ) {
        if (C == null) return;
        WaitThread compTimeoutthread = (WaitThread) C.getTimeoutthread();
        if (compTimeoutthread != null) {
            try {
                compTimeoutthread.interrupt();
            } catch (Exception E) { // TODO: Check, this excpetion is ignored...

            }

            try {
                compTimeoutthread.join();
            } catch (InterruptedException ex) { // TODO: Check, this excpetion is ignored...

            }
        }
        compTimeoutthread = null;

    }

    void setSelectedForPopup ( Competitor C, int timeout, boolean fromMap ) {
            if (C == null) return;
            WaitThread compTimeoutthread = (WaitThread) C.getTimeoutthread();

            // Picking the current popup competitor again only restarts its timeout; the logo and
            // the canvas are left alone.
            if ( C == compSelectedForPopup) {
                if (compTimeoutthread != null) {
                    try {
                        compTimeoutthread.interrupt();
                    } catch (Exception E) { // TODO: Check, this excpetion is ignored...

                    }

                    try {
                        compTimeoutthread.join();
                    } catch (InterruptedException ex) { // TODO: Check, this excpetion is ignored...

                    }
                }
                compTimeoutthread = null;
                compTimeoutthread = new WaitThread(compSelectedForPopup, timeout);
                compTimeoutthread.start();
                C.setTimeoutthread(compTimeoutthread);
                return;
            }

            // Only a pick made on the map clears the previous competitor's flag here; otherwise
            // the flag stays set until that competitor's own timer ends and clears it at 694.
            if (compSelectedForPopup != null && fromMap)
                compSelectedForPopup.setSelectedforpopup(false);

            compLogoLabel.hideLogo();

            // C may still have a timer from an earlier selection that was since replaced; stopping
            // it keeps that timer from clearing C's flag at 694 soon after this new selection.
            if (compTimeoutthread != null) {
                try {
                    compTimeoutthread.interrupt();
                } catch (Exception E) { // TODO: Check, this excpetion is ignored...

                }

                try {
                    compTimeoutthread.join();
                } catch (InterruptedException ex) { // TODO: Check, this excpetion is ignored...

                }
                compTimeoutthread = null;
            }

            // Uses the same monitor as the timer's check, so a timer firing now cannot clear the
            // popup between setting it and showing the logo.
            synchronized (this) {
                compSelectedForPopup = C;
                compSelectedForPopup.setSelectedforpopup(true);
                compLogoLabel.showLogo(compSelectedForPopup.getCompIcon());
            }

            // A pick made outside the map turns off following and may move the view so the
            // competitor is visible.
            if (!fromMap) {
                canvas.setCompFollow(null);

                // This system needs more work ...
                GPSPos curpos = C.getCurrentGPS(C.
                        getClockTimeFromTimeVal(canvas.getTimemode(), canvas.getTimevalms()));
                // With no current position the view is not recentred; update() and the timeout
                // still follow.
                if (curpos != null) {
                    // Recentres when the competitor's view position is less than 100 pixels from
                    // the left or top edge, or within 10 pixels of the right or bottom edge or
                    // past it. For example, with a width of 800, x = 795 is past 790 and
                    // recentres.
                    boolean recenter = false;
                    double viewHeight = canvas.getHeight();
                    double viewWidth = canvas.getWidth();
                    AffineTransform projToViewTransform = canvas.getProjToViewTransform();
                    Point2D viewPos = new Point2D.Double();
                    projToViewTransform.transform(curpos.proj, viewPos);
                    if (viewPos.getX() < 100) {
                        recenter = true;
                    }
                    if (viewPos.getX() > (viewWidth - 10)) {
                        recenter = true;
                    }
                    if (viewPos.getY() < 100) {
                        recenter = true;
                    }
                    if (viewPos.getY() > (viewHeight - 10)) {
                        recenter = true;
                    }
                    if (recenter) {
                        canvas.setViewGPSCenter(IMapProj.toRadians(curpos.geo));
                    }
                }
            }

            canvas.update();

            // The join above has already ended any older timer, so at most one timer per
            // competitor is stored through setTimeoutthread.
            compTimeoutthread = new WaitThread(compSelectedForPopup, timeout);
            compTimeoutthread.start();

            C.setTimeoutthread(compTimeoutthread);
    }

    void setSelectedForFollowing ( Competitor C ) {
        if (C == compSelectedForFollowing) return;
        if (compSelectedForFollowing != null) {

        }

    }

     public Competitor getSelectedForPopup() {
        return compSelectedForPopup;
    }

    /**
     * One-shot timer: it sleeps for the timeout in milliseconds and then ends the popup, unless it
     * is interrupted first.
     */
    private class WaitThread extends Thread
    {
        private Competitor comp;
        private int timeout;

        public WaitThread(Competitor C, int timeout)
        {
            super(Thread.currentThread().getThreadGroup(), "t-" + (C == null ? "null" : C.getInitials()));
            comp = C;
            this.timeout = timeout;
        }

        @Override
        public void run() {
            if (comp != null){
                boolean interrupted = false;
                // An interrupt means the selection was restarted or replaced, so nothing is
                // cleared.
                try {sleep(timeout);} catch (InterruptedException ex) {
                    interrupted = true;
                }
                if (!interrupted) {
                    // Fixme for group indexes...
                    synchronized (CompetitorGroupList.this) {
                        // Only the selected competitor's timeout clears the popup; an older
                        // timeout of a replaced competitor leaves the new selection alone.
                        if (compSelectedForPopup == comp) {
                            compLogoLabel.hideLogo();
                            compSelectedForPopup = null;
                        }
                    }
                    // Runs whether or not comp is still the selection, so a replaced competitor's
                    // flag is cleared when its own timer ends.
                    comp.setSelectedforpopup(false);
                    canvas.update();
                }
            }
        }

    }
}
