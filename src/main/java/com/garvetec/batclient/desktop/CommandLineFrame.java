/*
 * Wraps a CommandLine in a floating single-tab internal frame styled by BatTabbedPaneUI, with the
 * tab pane handed to MouseDragMoveListener. Listeners on the tab pane close the frame from a hot
 * zone at the strip's right end. They also open a TabPopupMenu whose items flip the command line's
 * sticky, stickyOnHistory and fullLineTabComplete flags. setOnTop moves the frame between the
 * palette and default layers, and isOnTop reads that back.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.util.MouseDragMoveListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.TabbedPaneUI;

public class CommandLineFrame extends BatInternalFrame implements AlwaysOnTopAble {
	
	private final BatTabbedPaneUI ui;
	private final Border emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
    JTabbedPane tabPane = new JTabbedPane();
    public CommandLine commandLine;
    
    public CommandLineFrame(ClientFrame frame) {
		super(frame, new Dimension(600, 50), "Comandline", true, false, false, false,	true);
    	tabPane.setOpaque(false);
    	tabPane.setForeground(Color.LIGHT_GRAY);
    	ui = new BatTabbedPaneUI(this, tabPane);
    	tabPane.setUI(ui);
    	tabPane.setBorder(null);
			// A left click with x beyond the pane width minus 26 and y from 5 to 20 hides the
			// frame and removes it from the desktop.
			tabPane.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e)) {
						if (e.getX() > tabPane.getWidth() - 26 && e.getY() > 4 && e.getY() < 21) {
							setVisible(false);
							CommandLineFrame.this.frame.desktop.remove(CommandLineFrame.this);
						}
					}
				}
			});
		// Ctrl+left click and right-button release both open the options menu, but only over a
		// tab; tabForCoordinate gives -1 elsewhere.
		tabPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && e.isControlDown()) {
					TabbedPaneUI tUI = tabPane.getUI();
					int tabIndex = tUI.tabForCoordinate(tabPane, e.getX(), e.getY());
					if (tabIndex >= 0) {
						new TabPopupMenu(e.getX(), e.getY());
					}
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					TabbedPaneUI tUI = tabPane.getUI();
					int tabIndex = tUI.tabForCoordinate(tabPane, e.getX(), e.getY());
					if (tabIndex >= 0) {
						new TabPopupMenu(e.getX(), e.getY());
					}
				}
			}
		});
    	commandLine = new CommandLine(null);
    	tabPane.addTab("Commandline", commandLine);
    	setBorder(emptyBorder);
    	getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabPane, BorderLayout.CENTER);
		((JPanel)getContentPane()).setBorder(null);
		setSize(600, 50);
		// Centres on the client frame using the 600x50 size set just above.
		setLocation(	frame.getWidth()/2-getWidth()/2,
						frame.getHeight()/2-getHeight()/2);
		setAlphaValue(230);
		setVisible(true);
		new MouseDragMoveListener(this, tabPane);
	}

	public boolean isOnTop() {
		// Only the palette layer counts as on top.
		return getLayer()==JLayeredPane.PALETTE_LAYER.intValue();
	}

	public void setOnTop(boolean b) {
		if (b) {
			setLayer(JLayeredPane.PALETTE_LAYER);
		} else {
			setLayer(JLayeredPane.DEFAULT_LAYER);
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		// With alpha on, only the area below the 23-pixel tab strip is filled, inset by the
		// 2-pixel empty border.
		if (alpha) {
			g.setColor(bg);
			g.fillRect(2, 23, getWidth()-4, getHeight()-23);
		} else {
			super.paintComponent(g);
		}
	}

	/**
	 * Shows itself at the given point from its constructor; each item starts checked from the
	 * current flag, and its action inverts that flag on commandLine.
	 */
	public class TabPopupMenu extends JPopupMenu {

		public TabPopupMenu(int x, int y) {
			super("Tab options");
			setUI(new BatPopupMenuUI());
			BatRadioMenuItem selectAll = new BatRadioMenuItem("Select all on enter");
			selectAll.setSelected(commandLine.sticky);
			selectAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					commandLine.sticky = !commandLine.sticky;
				}
			});
			this.add(selectAll);

			BatRadioMenuItem selectAllHistory = new BatRadioMenuItem("Select all on history");
			selectAllHistory.setSelected(commandLine.stickyOnHistory);
			selectAllHistory.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					commandLine.stickyOnHistory = !commandLine.stickyOnHistory;
				}
			});
			this.add(selectAllHistory);

			BatRadioMenuItem fullLineComplete = new BatRadioMenuItem("Full line tabcomplete");
			fullLineComplete.setSelected(commandLine.fullLineTabComplete);
			fullLineComplete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					commandLine.fullLineTabComplete = !commandLine.fullLineTabComplete;
				}
			});
			this.add(fullLineComplete);
			setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor, 1));
			// setSelected(null) opens the menu with no item highlighted.
			setSelected(null);
			show(tabPane, x, y);
		}
	}

	@Override
	public void refreshUI() {
		super.refreshUI();
		// Border and tab UI are set again after super.refreshUI so the frame keeps this look.
		setBorder(emptyBorder);
		tabPane.setUI(ui);
		tabPane.setBorder(null);
	}
}
