/*
 * Provides a blank tabbed internal frame that other code fills through newTab, setPanelAtTab and
 * the tab accessors. It starts hidden and joins the desktop only when shown. close fires the
 * closing and closed internal-frame events, then hides the frame and takes it off the desktop. A
 * click in the tab strip's top-right box calls close and returns focus to the last used command
 * line. A resize listener holds the frame at a minimum size.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.interfaces.BatWindow;
import com.garvetec.batclient.util.MouseDragMoveListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class EmptyBatInternalFrame extends BatInternalFrame implements BatWindow, UIRefresher {

    JTabbedPane tabPane = new JTabbedPane();
    BatTabbedPaneUI tabUI;

    public EmptyBatInternalFrame(String tabName, int width, int height) {
        super(Main.frame,
                new Dimension(width, height),
                tabName, true, false, false, false, true);

        tabPane.setOpaque(false);
        tabPane.setForeground(Color.LIGHT_GRAY);
        tabUI = new BatTabbedPaneUI(this, tabPane);

        tabPane.setUI(tabUI);
        tabPane.setBorder(null);
        // The hot zone is x beyond the pane width minus 26 with y from 5 to 20.
        tabPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    if (e.getX() > tabPane.getWidth() - 26 && e.getY() > 4 && e.getY() < 21) {
                        close();
                        Main.requestFocusOnLastUsedCommandLine();
                    }
                }
            }
        });
        this.addComponentListener(new ComponentListener() {
            @Override
            public void componentResized(ComponentEvent event) {
                // Width floor is the tab UI's minimum frame width but never below 100, and the
                // height floor is 100. For example, a minimum width of 80 and a size of 90x300
                // becomes 100x300. The setSize call raises another resize event, which then finds
                // nothing to correct.
                int minWidth = tabUI.getMinFrameWidth();
                int minSize = 100;
                if (minWidth < minSize) {
                    minWidth = minSize;
                }
                EmptyBatInternalFrame win = EmptyBatInternalFrame.this;
                int h = win.getHeight();
                int w = win.getWidth();
                boolean resize = false;
                if (w < minWidth) {
                    w = minWidth;
                    resize = true;
                }
                if (h < minSize) {
                    h = minSize;
                    resize = true;
                }
                if (resize) {
                    win.setSize(w, h);
                }
            }

            @Override
            public void componentMoved(ComponentEvent event) {

            }

            @Override
            public void componentShown(ComponentEvent event) {

            }

            @Override
            public void componentHidden(ComponentEvent event) {

            }
        });
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        // The constructor's tab holds an empty transparent panel, so getTabCount starts at 1.
        tabPane.addTab(tabName, panel);
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabPane, BorderLayout.CENTER);
        ((JPanel) getContentPane()).setBorder(null);
        setSize(width, height);
        setAlphaValue(230);
        // The frame starts hidden; setVisible(true) adds it to the desktop if it is not already there.
        setVisible(false);
        new MouseDragMoveListener(this, tabPane);
    }

    @Override
    public void paintComponent(Graphics g) {
        if (alpha) {
            g.setColor(bg);
            g.fillRect(2, 23, getWidth() - 4, getHeight() - 23);
        } else {
            super.paintComponent(g);
        }
    }

    @Override
    public void close() {
        System.out.println("CLOSE");
        // Listeners see CLOSING then CLOSED before the frame is hidden and removed.
        fireInternalFrameEvent(javax.swing.event.InternalFrameEvent.INTERNAL_FRAME_CLOSING);
        fireInternalFrameEvent(javax.swing.event.InternalFrameEvent.INTERNAL_FRAME_CLOSED);
        setVisible(false);

        desktop.remove(this);
    }

    /**
     * Adds the frame to the desktop only when showing it and it is not already a child, so
     * repeated calls never add it twice; exceptions from this check are swallowed so
     * super.setVisible still runs.
     */
    public void setVisible(boolean b) {
        try {
            boolean add = true;
            Component[] components = desktop.getComponents();
            for (Component c : components) {
                if (c == this) {
                    add = false;
                }
            }
            if (b && add) {
                desktop.add(this);
            }
        } catch (Exception e) {
        }
        super.setVisible(b);
    }

    /**
     * The tab at i must hold a JPanel or the cast throws ClassCastException; newTab accepts any
     * JComponent.
     */
    public JPanel getPanelAtTab(int i) {
        return (JPanel) tabPane.getComponentAt(i);
    }

    public int getTabCount() {
        return tabPane.getTabCount();
    }

    public void newTab(String name, JComponent panel) {
        tabPane.addTab(name, panel);
    }

    public void removeTabAt(int index) {
        tabPane.removeTabAt(index);
    }

    /**
     * Replaces both the content and the title of an existing tab; an index outside the tab range
     * makes JTabbedPane throw.
     */
    public void setPanelAtTab(int i, String name, JPanel panel) throws Exception {
        tabPane.setComponentAt(i, panel);
        tabPane.setTitleAt(i, name);
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        // Reinstalls the frame's tab UI after the inherited refresh.
        tabPane.setUI(tabUI);
    }
}
