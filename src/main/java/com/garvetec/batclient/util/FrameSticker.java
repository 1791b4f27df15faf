/*
 * An internal frame that keeps itself placed against the desktop edges. followEdge takes sizes
 * from Main.frame.desktop and first shrinks a frame larger than the desktop. It then pins a sticky
 * frame to the right and/or bottom edge, or, when docking is on, snaps any edge lying within
 * Main.DOCK_PIXELS of a desktop edge. It runs on every stick-flag change and, through the listener
 * the constructor registers on the frame itself, on every ancestor resize.
 */
package com.garvetec.batclient.util;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.interfaces.StickyFrame;

import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

public class FrameSticker extends JInternalFrame implements StickyFrame, HierarchyBoundsListener
{

    // Whether the frame is stuck to the right or bottom edge of the desktop
    private boolean stickiedRight, stickiedBottom;

    // Whether any stickiness functions should be enabled at all
    private final boolean isSticky;

    public FrameSticker(String title, boolean resizable, boolean closeable, boolean maximizable, boolean iconifiable, boolean isSticky)
    {
        super(title, resizable, closeable, maximizable, iconifiable);
        stickiedRight = false;
        stickiedBottom = false;
        this.isSticky = isSticky;
        addHierarchyBoundsListener(this);
    }

    public void followEdge()
    {
        JDesktopPane desktop = Main.frame.desktop;
        FrameSticker iframe = this;
        if (!Main.frame.isVisible()) return;
        int W = iframe.getWidth();
        int H = iframe.getHeight();
        int x = iframe.getX();
        int y = iframe.getY();
        int X = x + W;
        int Y = y + H;
        int dW = desktop.getWidth();
        int dH = desktop.getHeight();

        // Shrink the frame if it is larger than the desktop
        if (W > dW)
        {
            // An oversized frame is made 20 pixels smaller than the desktop; on an 800 wide
            // desktop a 900 wide frame becomes 780 wide.
            W = dW - 20;
            iframe.setSize(W, H);
        }

        if (H > dH)
        {
            H = dH - 20;
            iframe.setSize(W, H);
        }

        // Stick flags only count when the frame was built sticky; otherwise the docking branch
        // runs instead.
        if (isSticky && isStickied())
        {
            if (stickiedRight && stickiedBottom)
            {
                iframe.setLocation(dW - W, dH - H);
            } else if (stickiedBottom)
            {
                // Stuck to the bottom only: y is pinned, and x moves to the right edge just when
                // the frame's right side lies within DOCK_PIXELS of it.
                int newX = (X > (dW - Main.DOCK_PIXELS)) ? dW - W : x;
                iframe.setLocation(newX, dH - H);
            } else if (stickiedRight)
            {
                int newY = (Y > (dH - Main.DOCK_PIXELS)) ? dH - H : y;
                iframe.setLocation(dW - W, newY);
            }
        } else if (Main.frame.isDockToDesktopEdges())
        {
            // x > 0 leaves a frame at or left of 0 alone; one within DOCK_PIXELS of the left edge
            // moves to 1.
            if (x > 0 && x < Main.DOCK_PIXELS)
            {
                iframe.setLocation(1, y);
            }
            if (X > (dW - Main.DOCK_PIXELS))
            {
                iframe.setLocation(dW - W, y);
            }
            if (y > 0 && y < Main.DOCK_PIXELS)
            {
                iframe.setLocation(x, 1);
            }
            if (Y > (dH - Main.DOCK_PIXELS))
            {
                iframe.setLocation(x, dH - H);
            }
        }
    }


    public boolean isStickied()
    {
        return stickiedRight || stickiedBottom;
    }

    public boolean isStickiedRight()
    {
        return stickiedRight;
    }

    public boolean isStickiedBottom()
    {
        return stickiedBottom;
    }

    public void stickRight(boolean value)
    {
        stickiedRight = value;
        // Reposition at once so the new flag takes effect without waiting for a resize.
        followEdge();
    }

    public void stickBottom(boolean value)
    {
        stickiedBottom = value;
        followEdge();
    }

    public void ancestorMoved(HierarchyEvent e)
    {
        return;
    }

    // Adjust frame location when an ancestor is resized
    public void ancestorResized(HierarchyEvent e)
    {
        // followEdge dereferences Main.frame, so resize events arriving while it is unset are
        // skipped.
        if (Main.frame == null) return;
        followEdge();
    }
}
