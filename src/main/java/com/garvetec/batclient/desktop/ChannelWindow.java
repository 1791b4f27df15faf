/*
 * Provides a desktop internal frame that shows channel panels as tabs, with an optional command
 * line and prompt docked beneath them. Incoming text enters through printString or printText,
 * which hand it to each tab subscribed to the channel, to "*" or to "catch-all", and turn
 * unselected tabs green through a queued TabThread. The change listener then resets tab colors
 * whenever the selection moves. Mouse handlers on the tab strip treat its right end as minimize
 * and close buttons and open a TabPopupMenu. That menu is rebuilt on every open and acts on
 * whichever tab is selected when an item fires.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.interfaces.ChannelPrintResult;
import com.garvetec.batclient.interfaces.ParsedResult;
import com.garvetec.batclient.util.FontChooser;
import com.garvetec.batclient.util.Logger;
import com.garvetec.batclient.util.MouseDragMoveListener;
import com.garvetec.batclient.util.TXTFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.plaf.TabbedPaneUI;

/**
 * A JInternalFrame used to house ChannelPanels.<br>
 */
public class ChannelWindow extends BatInternalFrame implements AlwaysOnTopAble, TaskbarMinimizable {

	public JTabbedPane tabPane;
	public CommandLine commandline;
	public JPanel cmdPanel;
	/**
	 * Mirrors the last value passed to setSelected, even when the superclass refused the
	 * selection.
	 */
	public boolean cmdFocus = false;
	public boolean logCommands = false;

	/**
	 * When true, printString and printText skip the green tab alert once the message has already
	 * been shown in a visible tab. The "Alert only once" menu item toggles it.
	 */
	public boolean alertOnlyOnce = true;
	public boolean antialiasing = false;
	public boolean speedOverQuality = true;
	/**
	 * Foreground for the selected tab. The change listener applies it whenever the selection
	 * changes.
	 */
	public static final Color tabNormal = Color.LIGHT_GRAY;
	/**
	 * Alert green set by TabThread. The change listener keeps it on unselected tabs until that tab
	 * is selected.
	 */
	public static final Color tabAlert = new Color(0, 190, 0);
	/**
	 * Foreground for unselected tabs that carry no alert. It is also the tab pane's default
	 * foreground.
	 */
	public static final Color inactiveTabColor = Color.decode("#758592");
	/**
	 * Kept in a field because componentResized and the New tab item ask it for the minimum frame
	 * width, and refreshUI reinstalls it.
	 */
	BatTabbedPaneUI tabUI;
	public DefaultPrompt prompt;
	public JPanel promptPanel;

	/**
	 * Constructs a new ChannelWindow.
	 */
	public ChannelWindow(ClientFrame frame, Dimension size, String title, boolean resizable, boolean closeable,
						 boolean maximizable, boolean iconifiable) {
		// The frame is built before the tab pane, so any superclass code that runs here sees
		// tabPane, cmdPanel and promptPanel still null.
		super(frame, size, title, resizable, closeable, maximizable, iconifiable, true);

		commandline = new CommandLine(this);

		// Fix up tabPane look.
		tabPane = new JTabbedPane();
		tabPane.setOpaque(false);
		tabPane.setForeground(inactiveTabColor);
		tabPane.setBorder(null);
		tabUI = new BatTabbedPaneUI(this, tabPane);
		tabPane.setUI(tabUI);

		// Mouse drags.
		new MouseDragMoveListener(this, tabPane);
		// Ctrl+left-click or right-click over a tab opens the tab menu. The menu always works on
		// the selected tab, not necessarily the tab under the pointer.
		tabPane.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && e.isControlDown()) {
					TabbedPaneUI ui = tabPane.getUI();
					int tab = ui.tabForCoordinate(tabPane, e.getX(), e.getY());
					if (tab >= 0)
						new TabPopupMenu(e.getX(), e.getY());
				} else if (SwingUtilities.isLeftMouseButton(e)) {
					// The last 40 pixels of the strip, with y between 4 and 25 exclusive, act as
					// two buttons. For a 500-pixel-wide pane, x from 461 to 477 minimizes and x
					// from 479 upward closes. Both bounds are strict, so x = 478 does nothing.
					if ((e.getX() > (tabPane.getWidth() - 40) && (e.getX() < (tabPane.getWidth()-22))) && e.getY() > 4 && e.getY() < 25) {
						setVisible(false);
						// Minimizing only hides the frame and records the state, then registers
						// the window with the menu bar so it can be restored from there.
						setMinimizedState(true);
						Main.frame.menuBar.setMinimizedFrame(ChannelWindow.this);
					} else if (e.getX() > (tabPane.getWidth() - 22) && e.getY() > 4 && e.getY() < 25) {
						performClose();
					}
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					TabbedPaneUI ui = tabPane.getUI();
					// tabForCoordinate returns -1 when the pointer is not over any tab, so the
					// menu is shown only for releases on a tab header.
					int tab = ui.tabForCoordinate(tabPane, e.getX(), e.getY());
					if (tab >= 0)
						new TabPopupMenu(e.getX(), e.getY());
				}
			}
		});

		tabPane.addMouseMotionListener(new MouseMotionListener() {
			@Override
			public void mouseDragged(MouseEvent arg0) {
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				// Shows the hand cursor over the same 40-pixel button band that mouseClicked
				// reacts to.
				if ((e.getX() > (tabPane.getWidth() - 40) && e.getY() > 4 && e.getY() < 25)) {
					ChannelWindow.this.setCursor(Main.handCursor);
				} else {
					ChannelWindow.this.setCursor(Main.defCursor);
				}
			}
		});

		// Add the prompt and the commandline.
		prompt = new DefaultPrompt();
		promptPanel = prompt.getPanel();

		// The same 2-pixel empty border is reapplied in refreshUI.
		promptPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		cmdPanel = new JPanel();
		cmdPanel.setOpaque(false);
		cmdPanel.setLayout(new BorderLayout());
		// The same line color is reapplied in refreshUI after a UI refresh.
		cmdPanel.setBorder(BorderFactory.createLineBorder(Color.decode("#617b90"), 1));
		cmdPanel.add(commandline, BorderLayout.CENTER);

		// Prompt hidden by default
		setPromptVisible(false);

		// Commandline hidden by default
		cmdPanel.setVisible(false);

		// Compose the content pane.
		JPanel contentPane = getContentJPanel();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(tabPane, BorderLayout.CENTER);
		// The tabs fill the center and the command panel docks at the bottom. The prompt panel is
		// not added here; setPromptStandalone places it inside cmdPanel.
		contentPane.add(cmdPanel, BorderLayout.SOUTH);
		this.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

		addInternalFrameListener(new InternalFrameListener() {
			public void internalFrameActivated(InternalFrameEvent arg0) {
				if (commandline != null) {
					if (commandline.isVisible()) {
					}
				}
			}

			public void internalFrameClosed(InternalFrameEvent arg0) {
			}

			public void internalFrameClosing(InternalFrameEvent arg0) {
			}

			public void internalFrameDeactivated(InternalFrameEvent arg0) {
			}

			public void internalFrameDeiconified(InternalFrameEvent arg0) {
			}

			public void internalFrameIconified(InternalFrameEvent arg0) {
			}

			public void internalFrameOpened(InternalFrameEvent arg0) {
			}
		});

		tabPane.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
			}
		});

		// Update tab colors when the selected tab changes
		tabPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Walks every tab on each selection change. The selected tab gets tabNormal. The
				// others drop to inactiveTabColor unless they still carry the alert green, so an
				// alert survives until its tab is chosen.
				for (int i = 0; i < tabPane.getTabCount(); i++) {
					if (i == tabPane.getSelectedIndex()) {
						tabPane.setForegroundAt(i, tabNormal);
					} else {
						if (!tabPane.getForegroundAt(i).equals(tabAlert)) {
							tabPane.setForegroundAt(i, inactiveTabColor);
						}
					}
				}
			}
		});

		addComponentListener(new ComponentListener() {
			public void componentResized(ComponentEvent arg0) {
				// Enforces a minimum frame size of at least 100 by 100, raising the width further
				// to what the tab UI needs. The setSize call fires this listener again, and on
				// that second pass no clamp applies.
				int minWidth = tabUI.getMinFrameWidth();
				if (minWidth < 100)
					minWidth = 100;
				int width = getWidth();
				boolean resize = false;
				if (width < minWidth) {
					width = minWidth;
					resize = true;
				}
				int height = getHeight();
				if (height < 100) {
					height = 100;
					resize = true;
				}
				if (resize)
					setSize(width, height);
				try
				{
					// Moves the caret to the start and then, when the pane is longer than 10, to
					// one before its end. When no tab is selected, the cast yields null and the
					// exception is caught and printed.
					getCurrentChannelPanel().textPane.setCaretPosition(0);
					if ( getCurrentChannelPanel().textPane.getLength() > 10)
						getCurrentChannelPanel().textPane.setCaretPosition(getCurrentChannelPanel().textPane.getLength() - 1);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			public void componentHidden(ComponentEvent arg0) {
			}

			public void componentMoved(ComponentEvent arg0) {
			}

			public void componentShown(ComponentEvent arg0) {
			}

		});
	}

	/**
	 * Closes the selected tab, or the whole window when it is the last tab. A tab subscribed to
	 * "generic" (any case) is not closed directly; a non-modal confirmation dialog is opened
	 * instead and this method returns at once.
	 */
	public void performClose() {
		Component tabComponent = tabPane.getSelectedComponent();
		if (tabComponent instanceof ChannelPanel) {
			ChannelPanel channelPanel = (ChannelPanel) tabComponent;
			boolean hasGeneric = false;
			ArrayList<String> channels = channelPanel.getChannels();
			// Scans all channels without stopping early; any one match is enough to require
			// confirmation.
			for (String channel : channels) {
				if (channel.equalsIgnoreCase("generic")) {
					hasGeneric = true;
				}
			}
			if (hasGeneric) {
				CloseGenericDialog closeDialog = new CloseGenericDialog();
				closeDialog.setLocationRelativeTo(Main.frame);
				closeDialog.setVisible(true);
				return;
			}
		}
		// With one tab or none left, the entire frame is hidden and removed from the desktop
		// instead of leaving an empty tab pane.
		if (tabPane.getTabCount() <= 1) {
			close();
		} else {
			tabPane.remove(tabPane.getSelectedComponent());
		}
		Main.requestFocusOnLastUsedCommandLine();
	}

	/**
	 * Non-modal confirmation dialog owned by the main frame. Its yes button repeats the
	 * close-or-remove step of performClose on the tab that is selected at the moment of the click.
	 */
	private class CloseGenericDialog extends JDialog {

		public CloseGenericDialog() {
			super(Main.frame, "Confirm closing generic", false);

			JPanel buttonPane = new JPanel();
			BoxLayout buttonBox = new BoxLayout(buttonPane, BoxLayout.X_AXIS);
			buttonPane.setLayout(buttonBox);
			buttonPane.setOpaque(false);
			// Fixes the button row at 230 by 50 pixels so the two graphic buttons sit side by side
			// under the message.
			buttonPane.setPreferredSize(new Dimension(230, 50));
			BatGraphicButton closeButton = new BatGraphicButton("Yes, close it!") {
				public void mouseClicked(MouseEvent e) {
					CloseGenericDialog.this.setVisible(false);
					// This mirrors the tail of performClose, so a change to one branch should be
					// matched in the other.
					if (tabPane.getTabCount() <= 1) {
						close();
					} else {
						tabPane.remove(tabPane.getSelectedComponent());
					}
					Main.requestFocusOnLastUsedCommandLine();
				}
			};

			BatGraphicButton noButton = new BatGraphicButton("No, do not close it") {
				public void mouseClicked(MouseEvent e) {
					// Declining only hides the dialog; the tab and window are left untouched.
					CloseGenericDialog.this.setVisible(false);
				}
			};
			buttonPane.add(closeButton);
			buttonPane.add(noButton);

			JPanel content = new JPanel();
			content.setLayout(new BorderLayout());
			content.setBackground(Color.BLACK);
			setContentPane(content);

			String text = "The Generic-window should only be closed\nby advanced users who know what they are\ndoing.\n\n"
					+ "Are you sure you wish to close the window?";
			JTextArea textArea = new JTextArea();
			textArea.setEditable(false);
			textArea.setBackground(Color.BLACK);
			textArea.setForeground(new Color(240, 240, 240));
			textArea.setText(text);

			content.setBorder(new EmptyBorder(10, 10, 10, 10));
			content.add(textArea, BorderLayout.CENTER);
			content.add(buttonPane, BorderLayout.SOUTH);

			// pack sizes the dialog from the text area and button row before performClose
			// positions and shows it.
			pack();
		}
	}

	public void printPrompt(String prompt) {
		// The prompt is updated only while both the prompt panel and the command panel are
		// visible. Prompt text arriving while either is hidden is dropped, not stored.
		if ((this.prompt != null) && (this.promptPanel.isVisible() && cmdPanel.isVisible())) {
			this.prompt.printPrompt(prompt);
		}
	}

	/**
	 * Written only by the Show prompt menu item when it hides the prompt.
	 */
	boolean setPromptVisible = false;

	/**
	 * true docks the prompt beside the command line; false combines it with the command line by
	 * moving it above.
	 */
	public void setPromptStandalone(boolean b) {
		// The prompt panel is removed first so it sits in exactly one slot of cmdPanel. Standalone
		// keeps it WEST with a 6/3/3/3 border. Combined puts it WEST now and moves it NORTH in a
		// later queued task, which lays the panel out again.
		cmdPanel.remove(promptPanel);
		if (b) {
			cmdPanel.add(promptPanel, BorderLayout.WEST);
			prompt.standalone = true;
			prompt.getPanel().setBorder(BorderFactory.createEmptyBorder(6, 3, 3, 3));
		} else {
			cmdPanel.add(promptPanel, BorderLayout.WEST);
			prompt.standalone = false;
			prompt.getPanel().setBorder(BorderFactory.createEmptyBorder(1, 4, 0, 0));
			cmdPanel.validate();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						cmdPanel.remove(promptPanel);
						cmdPanel.add(promptPanel, BorderLayout.NORTH);
						cmdPanel.validate();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
		prompt.getPanel().repaint();
	}

	/**
	 * Only toggles visibility; where the panel sits in cmdPanel is set by setPromptStandalone.
	 */
	public void setPromptVisible(boolean visible) {
		promptPanel.setVisible(visible);
	}

	public void closeLogs() {
		for (int i = 0; i < tabPane.getTabCount(); i++) {
			// Casts every tab to ChannelPanel, unlike getChannelPanels, so each tab is expected to
			// be a ChannelPanel here.
			ChannelPanel panel = (ChannelPanel) tabPane.getComponentAt(i);
			if (panel.textPane.log != null) {
				// Only tabs with an active log are aborted. The log reference itself is left in
				// place.
				panel.textPane.log.abort();
			}
		}
	}

	public ArrayList<ChannelPanel> getChannelPanels() {
		ArrayList<ChannelPanel> list = new ArrayList<ChannelPanel>();
		int count = tabPane.getTabCount();
		for (int i = 0; i < count; i++) {
			// Tabs holding any other component type are skipped, so the list can be shorter than
			// the tab count.
			if (tabPane.getComponentAt(i) instanceof ChannelPanel) {
				list.add((ChannelPanel) tabPane.getComponentAt(i));
			}
		}
		return list;
	}

	// paint background if alpha enabled
	public void paintComponent(Graphics g) {
		// With alpha enabled, the background is filled by hand with the bg color below the top 23
		// pixels and 2 pixels in from each side, instead of the superclass painting.
		if (alpha) {
			g.setColor(bg);
			g.fillRect(2, 23, getWidth() - 4, getHeight() - 23);
		} else {
			super.paintComponent(g);
		}
	}

	public void setSelected(boolean select) {
		try {
			// The superclass call can be vetoed; the exception is printed and cmdFocus is still
			// updated below.
			super.setSelected(select);
		} catch (Exception e) {
			e.printStackTrace();
		}
		cmdFocus = select;
	}

	public void addChannelPane(ChannelPanel panel) {
		// The tab title is taken from the panel's name at this moment. Later renames go through
		// the Rename tab item, which updates both.
		tabPane.addTab(panel.getName(), panel);
		// Gives the panel a back reference to its hosting window.
		panel.window = this;
	}

	public ChannelPanel getCurrentChannelPanel() {
		return (ChannelPanel) tabPane.getSelectedComponent();
	}

	/**
	 * Returns the first tab, in tab order, that subscribes to name ignoring case, or null when
	 * none does.
	 */
	public ChannelPanel getChannel(String name) {
		int tabs = tabPane.getTabCount();
		for (int i = 0; i < tabs; i++) {
			ChannelPanel pane = (ChannelPanel) tabPane.getComponentAt(i);
			ArrayList<String> channels = pane.getChannels();
			for (int c = 0; c < channels.size(); c++) {
				String s = channels.get(c);
				if (s.equalsIgnoreCase(name)) {
					return pane;
				}
			}
		}
		return null;
	}

	public ChannelPanel getSelectedChannelPanel() {
		return (ChannelPanel) tabPane.getSelectedComponent();
	}

	/**
	 * Hides the frame and detaches it from the desktop. Logs are not closed here; closeLogs does
	 * that separately.
	 */
	public void close() {
		setVisible(false);
		frame.desktop.remove(this);
	}

	/**
	 * Add a string.
	 */
	public ChannelPrintResult printString(String channel, ParsedResult message, boolean useTriggers, boolean catchall,
			 boolean hasBeenPrintedVisible) throws Exception {
		// Delivers message at most once per tab. It goes to the first entry in a tab's channel
		// list that equals channel exactly (case-sensitive), or is "*" or "catch-all". One message
		// can therefore reach several tabs.
		ChannelPrintResult result = new ChannelPrintResult();
		int tabs = tabPane.getTabCount();
		for (int i = 0; i < tabs; i++) {
			ChannelPanel pane = (ChannelPanel) tabPane.getComponentAt(i);
			ArrayList<String> channels = pane.getChannels();
			boolean printed = false;
			for (int c = 0; c < channels.size() && !printed; c++) {
				String s = channels.get(c);
				if (s.equals(channel) || s.equals("*") || s.equals("catch-all")) {
					if (s.equals("catch-all")) {
						pane.textPane.addString(message);
					} else {
						pane.textPane.addString(message);
					}
					result.setPrinted(true);
					boolean alert = true;
					// hasBeenPrintedVisible also flips inside this loop once the selected tab
					// prints. Example with tabs 0, 1 and 2 all on "*", tab 1 selected,
					// alertOnlyOnce true and an incoming false: tab 0 is alerted, tab 1 prints
					// visibly, tab 2 is not alerted. The result reports both printed and
					// printedVisible.
					if (alertOnlyOnce && hasBeenPrintedVisible) {
						alert = false;
					}
					if (tabPane.getSelectedIndex() != i && alert) {
						try {

							// The color change is queued to the Swing event thread with the tab
							// index captured now.
							SwingUtilities.invokeLater(new TabThread(i));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Only the window's selected tab counts as visible output. Hidden windows are
					// not checked here.
					if (tabPane.getSelectedIndex() == i) {
						result.setPrintedVisible(true);
						hasBeenPrintedVisible = true;
					}
					printed = true;
				}
			}
		}
		return result;
	}

	/**
	 * Add a string.
	 */
	public ChannelPrintResult printText(String channel, ParsedResult message, boolean catchall, boolean hasBeenPrintedVisible)
			throws Exception {
		// Matching, delivery and alert rules are the same as in printString.
		int tabs = tabPane.getTabCount();
		ChannelPrintResult result = new ChannelPrintResult();
		for (int i = 0; i < tabs; i++) {
			ChannelPanel pane = (ChannelPanel) tabPane.getComponentAt(i);
			ArrayList<String> channels = pane.getChannels();
			boolean printed = false;
			for (int c = 0; c < channels.size() && !printed; c++) {
				String s = channels.get(c);
				if (s.equals(channel) || s.equals("*") || s.equals("catch-all")) {
					if (s.equals("catch-all")) {
						pane.textPane.addString(message);
					} else {
						pane.textPane.addString(message);
					}
					result.setPrinted(true);
					boolean alert = true;
					// As in printString, a visible print in an earlier tab suppresses alerts for
					// later tabs in this same call when alertOnlyOnce is set.
					if (alertOnlyOnce && hasBeenPrintedVisible) {
						alert = false;
					}
					if (tabPane.getSelectedIndex() != i && alert) {
						try {
							SwingUtilities.invokeLater(new TabThread(i));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (tabPane.getSelectedIndex() == i) {
						result.setPrintedVisible(true);
						hasBeenPrintedVisible = true;
					}

					printed = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Queued task that paints one tab's title in the alert green; the selection listener later
	 * clears it.
	 */
	private class TabThread implements Runnable {
		int i;

		public TabThread(int i) {
			this.i = i;
		}

		public void run() {
			tabPane.setForegroundAt(i, tabAlert);
			tabPane.repaint();
		}
	}

	public void removeChannel(String name) {
		int count = tabPane.getTabCount();
		// Iterates from the last tab down so removing a tab does not shift the indices still to be
		// visited.
		for (int i = count - 1; i >= 0; i--) {
			if (tabPane.getComponentAt(i) instanceof ChannelPanel) {
				ChannelPanel panel = (ChannelPanel) tabPane.getComponentAt(i);
				// Only tabs listening to at most one channel are removed. A tab that also carries
				// other channels keeps its tab even when name is among them.
				if (panel.getChannels().size() <= 1) {
					for (String channelName : panel.getChannels()) {
						if (channelName.equalsIgnoreCase(name)) {
							tabPane.remove(panel);
						}
					}
				}
			}
		}
	}

	/**
	 * Simple little popup menu attached to a ChannelPanel.
	 */
	public class TabPopupMenu extends JPopupMenu {

		/**
		 * Built anew on each right-click or Ctrl+click, so check states reflect the current
		 * values. Items capture no tab; most handlers look up the selected panel again when they
		 * fire.
		 */
		public TabPopupMenu(int x, int y) {
			super("Tab options");
			this.setUI(new BatPopupMenuUI());
			// Selected panel at build time, used only to initialise check states and to list its
			// channels.
			final ChannelPanel pane = (ChannelPanel) tabPane.getSelectedComponent();
			BatMenuItem closeItem = new BatMenuItem("Close");
			closeItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					performClose();
				}
			});
			add(closeItem);
			BatMenuItem maxItem = new BatMenuItem("Maximize");
			maxItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ChannelWindow win = ChannelWindow.this;
					// Fills the whole desktop from its top-left corner. The previous bounds are
					// not remembered, so there is no restore.
					win.setSize(desktop.getWidth(), desktop.getHeight());
					win.setLocation(0, 0);
				}
			});
			add(maxItem);
			BatMenuItem newTab = new BatMenuItem("New tab");
			newTab.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ChannelPanel cp = new ChannelPanel("New");
					tabPane.addTab("New", cp);

					// Resize if necessary:
					int minWidth = tabUI.getMinFrameWidth();
					ChannelWindow win = ChannelWindow.this;
					if (win.getWidth() < minWidth)
						win.setSize(minWidth, win.getHeight());
				}
			});
			add(newTab);

			BatRadioMenuItem ontop = new BatRadioMenuItem("Always on top");
			ontop.setSelected(isOnTop());
			ontop.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Always on top is expressed as layer membership; see isOnTop.
					setOnTop(!isOnTop());
				}
			});
			add(ontop);

			BatRadioMenuItem alert = new BatRadioMenuItem("Alert only once");
			alert.setSelected(alertOnlyOnce);
			alert.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					alertOnlyOnce = !alertOnlyOnce;
				}
			});
			add(alert);

			BatRadioMenuItem lock = new BatRadioMenuItem("Locked");
			lock.setSelected(isLocked());
			lock.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setLocked(!isLocked());
				}
			});
			add(lock);
			BatMenu stickyMenu = new BatMenu("Stick");

			BatRadioMenuItem stickRight = new BatRadioMenuItem("Stick Right");
			stickRight.setSelected(isStickiedRight());
			stickRight.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					stickRight(!isStickiedRight());
				}
			});
			stickyMenu.add(stickRight);

			BatRadioMenuItem stickBottom = new BatRadioMenuItem("Stick Bottom");
			stickBottom.setSelected(isStickiedBottom());
			stickBottom.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					stickBottom(!isStickiedBottom());
				}
			});
			stickyMenu.add(stickBottom);
			add(stickyMenu);

			// Detaching is offered only when another tab would remain, so the source window is
			// never left empty.
			if (tabPane.getTabCount() > 1) {
				BatMenuItem detach = new BatMenuItem("Detach");
				detach.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ChannelPanel pane = (ChannelPanel) tabPane.getSelectedComponent();
						tabPane.remove(pane);
						// The detached panel gets a fresh 600 by 500 window offset 50 pixels right
						// and down from this one. addChannelPane repoints the panel's window
						// field.
						ChannelWindow frame = new ChannelWindow(Main.frame, new Dimension(600, 500), "Frame", true, true, true, true);
						frame.addChannelPane(pane);

						Point p = ChannelWindow.this.getLocation();
						frame.setLocation(p.x + 50, p.y + 50);
						TabPopupMenu.this.setVisible(false);
						frame.setVisible(true);
						frame.toFront();
					}
				});
				add(detach);
			}

			// With a single tab, a second Close entry calls close directly, skipping the
			// generic-channel confirmation that the first Close goes through.
			if (tabPane.getTabCount() <= 1) {
				BatMenuItem close = new BatMenuItem("Close");
				close.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
							close();
					}
				});
				add(close);
			}
			BatMenu rename = new BatMenu("Rename tab");
			JLabel renameLabel = new JLabel("Type a name for the tab");
			renameLabel.setForeground(BatMenuBar.menuTextColor);
			rename.add(renameLabel);
			BatTextMenuItem renameItem = new BatTextMenuItem(rename) {
				public void enterKey(JTextField field) {
					ChannelPanel pane = (ChannelPanel) tabPane.getSelectedComponent();
					// The panel name and the tab title are updated together so later moves, which
					// re-add the tab under pane.getName(), keep the new title.
					pane.setName(field.getText());
					tabPane.setTitleAt(tabPane.getSelectedIndex(), pane.getName());
					TabPopupMenu.this.setVisible(false);
				}
			};
			// Prefills the field with the current title, selected so typing replaces it.
			renameItem.setText(tabPane.getTitleAt(tabPane.getSelectedIndex()));
			renameItem.selectAll();
			rename.add(renameItem);
			add(rename);
			if (tabPane.getTabCount() > 1) {
				BatMenuItem removeTab = new BatMenuItem("Remove tab");
				removeTab.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Re-checks the count at click time, closing the window instead when only
						// one tab is left.
						if (tabPane.getTabCount() <= 1) {
							close();
						} else {
							tabPane.remove(tabPane.getSelectedComponent());
						}
					}
				});
				add(removeTab);
				BatMenu moveTab = new BatMenu("Move tab");
				BatMenuItem moveLeft = new BatMenuItem("Left");
				moveLeft.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (tabPane.getSelectedIndex() >= 1) {
							int was = tabPane.getSelectedIndex();
							ChannelPanel pane = (ChannelPanel) tabPane.getSelectedComponent();
							// Reinsertion moves the tab. Example with tabs A, B, C and B selected
							// at index 1: removing B leaves A, C, and inserting at 0 gives B, A, C
							// with index 0 selected.
							tabPane.remove(pane);
							tabPane.add(pane, pane.getName(), was - 1);
							tabPane.setSelectedIndex(was - 1);
						}

					}
				});
				BatMenuItem moveRight = new BatMenuItem("Right");
				moveRight.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Only moves when the selected tab is not already last. With tabs A, B, C
						// and A selected, the result is B, A, C.
						if (tabPane.getTabCount() >= 2 && tabPane.getSelectedIndex() < tabPane.getTabCount() - 1) {
							int was = tabPane.getSelectedIndex();
							ChannelPanel pane = (ChannelPanel) tabPane.getSelectedComponent();
							tabPane.remove(pane);
							tabPane.add(pane, pane.getName(), was + 1);
							tabPane.setSelectedIndex(was + 1);
						}

					}
				});
				moveTab.add(moveLeft);
				moveTab.add(moveRight);
				add(moveTab);
			}

			BatMenu newChannelMenu = new BatMenu("Add channel");
			JLabel addLabel = new JLabel("Type channel to add");
			addLabel.setForeground(BatMenuBar.menuTextColor);
			newChannelMenu.add(addLabel);
			BatTextMenuItem newItem = new BatTextMenuItem(newChannelMenu) {
				public void enterKey(JTextField field) {
					ChannelPanel pane = (ChannelPanel) tabPane.getSelectedComponent();
					// The typed text is passed on as is; no trimming or duplicate check is done
					// here.
					pane.addChannel(field.getText());
					TabPopupMenu.this.setVisible(false);
				}
			};
			newChannelMenu.add(newItem);

			BatMenu removeChannel = new BatMenu("Remove channel");
			ArrayList<String> channels = pane.getChannels();
			for (int i = 0; i < channels.size(); i++) {
				String ch = channels.get(i);
				BatMenuItem rm = new BatMenuItem(ch);
				rm.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ChannelPanel pane = (ChannelPanel) tabPane.getSelectedComponent();
						// The channel to drop comes from the event's action command, which for a
						// standard menu item is its label, here the channel name.
						pane.removeChannel(e.getActionCommand());
						TabPopupMenu.this.setVisible(false);
					}
				});
				removeChannel.add(rm);
			}

			add(newChannelMenu);
			add(removeChannel);

			BatMenu logMenu = new BatMenu("Logging");

			BatRadioMenuItem autoLog = new BatRadioMenuItem("Auto logging on/off");
			autoLog.setSelected(pane.autoLog);
			autoLog.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ChannelPanel pane = (ChannelPanel) tabPane.getSelectedComponent();
					pane.autoLog = !pane.autoLog;
					// Logging starts only on the switch to on and only when no log is already
					// open; switching off does not stop a running log.
					if (pane.autoLog && pane.textPane.log == null) {
						pane.startAutoLog();
					}
				}
			});
			logMenu.add(autoLog);

			BatRadioMenuItem ansiLog = new BatRadioMenuItem("Log original text (ansi & codes)");
			ansiLog.setSelected(pane.ansiLogging);
			ansiLog.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ChannelPanel pane = (ChannelPanel) tabPane.getSelectedComponent();
					pane.ansiLogging = !pane.ansiLogging;
				}
			});
			logMenu.add(ansiLog);

			BatRadioMenuItem cmdLog = new BatRadioMenuItem("Commandline logging");
			cmdLog.setSelected(logCommands);
			cmdLog.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					logCommands = !logCommands;
				}
			});
			logMenu.add(cmdLog);

			if (pane.textPane.log != null) {
				// With an active log, the menu shows its file path and a Stop entry; otherwise it
				// offers Start.
				JLabel logLabel = new JLabel("log: " + pane.textPane.log.file.getPath());
				logLabel.setForeground(BatMenuBar.menuTextColor);
				logMenu.add(logLabel);
				logMenu.addSeparator();

				BatMenuItem stopLog = new BatMenuItem("Stop logging");
				stopLog.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ChannelPanel pane = (ChannelPanel) tabPane.getSelectedComponent();
						pane.textPane.addText("Logging stopped.\n");
						// The notice is added before the log is aborted and the reference is
						// cleared, so a later Start opens a fresh log.
						pane.textPane.log.abort();
						pane.textPane.log = null;
						TabPopupMenu.this.setVisible(false);

					}
				});
				logMenu.add(stopLog);

			} else {
				BatMenuItem startLog = new BatMenuItem("Start logging");
				startLog.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ChannelPanel pane = (ChannelPanel) tabPane.getSelectedComponent();
						// The chooser starts in the logs folder under Main.baseDir and shows only
						// what TXTFilter accepts.
						File workingDir = new File(Main.baseDir + "/logs");
						final JFileChooser chooser = new JFileChooser(workingDir);
						TXTFilter filter = new TXTFilter();
						chooser.addChoosableFileFilter(filter);
						chooser.setAcceptAllFileFilterUsed(false);

						int returnVal = chooser.showOpenDialog(Main.frame);
						if (returnVal == JFileChooser.APPROVE_OPTION) {
							File loadFile = chooser.getSelectedFile();
							// A name without the .txt suffix gets it appended, so "raid" becomes
							// "raid.txt".
							if (!loadFile.getName().endsWith(".txt")) {
								loadFile = new File(loadFile.getPath() + ".txt");
							}
							if (loadFile.exists()) {
								pane.textPane.log = new Logger(loadFile);
								pane.textPane.addText("Starting log to : " + loadFile.getPath() + "\n");
							} else {
								// A missing file is created first. If creation fails, a message is
								// printed and no log is attached.
								try {
									loadFile.createNewFile();
									pane.textPane.log = new Logger(loadFile);
									pane.textPane.addText("Starting log to : " + loadFile.getPath() + "\n");
								} catch (IOException ioe) {
									System.out.println("Failed to create logfile.");
								}

							}
						}
					}
				});
				logMenu.add(startLog);
			}

			add(logMenu);

			BatMenu renderMenu = new BatMenu("Rendering");
			BatRadioMenuItem antialias = new BatRadioMenuItem("Anti aliasing");
			antialias.setSelected(antialiasing);
			antialias.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					antialiasing = !antialiasing;
					Main.requestFocusOnLastUsedCommandLine();
				}
			});
			renderMenu.add(antialias);
			BatRadioMenuItem speedItem = new BatRadioMenuItem("Speed over quality");
			speedItem.setSelected(speedOverQuality);
			speedItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					speedOverQuality = !speedOverQuality;
					Main.requestFocusOnLastUsedCommandLine();
				}
			});
			renderMenu.add(speedItem);
			add(renderMenu);

			BatMenu transMenu = new BatMenu("Window transparency");
			BatRadioMenuItem alpha = new BatRadioMenuItem("Alpha on/off");
			alpha.setSelected(getAlpha());
			alpha.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Toggling only flips the flag. paintComponent reads alpha to decide how the
					// background is drawn.
					setAlpha(!getAlpha());
				}
			});
			transMenu.add(alpha);
			BatMenu setAlpha = new BatMenu("Select alpha value");
			JLabel alphaLabel = new JLabel("Type a value between 0-255");
			alphaLabel.setForeground(BatMenuBar.menuTextColor);
			setAlpha.add(alphaLabel);
			BatTextMenuItem alphaItem = new BatTextMenuItem(setAlpha) {
				public void enterKey(JTextField field) {
					try {
						// Non-numeric input is swallowed and the menu stays open so the value can
						// be retyped.
						int alpha = Integer.parseInt(field.getText());
						setAlphaValue(alpha);
						TabPopupMenu.this.setVisible(false);
					} catch (Exception e) {
					}
				}
			};
			// Prefills the field with the current alpha value.
			alphaItem.field.setText("" + getAlphaValue());
			setAlpha.add(alphaItem);

			transMenu.add(setAlpha);
			add(transMenu);

			BatMenu scrollMenu = new BatMenu("Scrollback");
			BatRadioMenuItem splitItem = new BatRadioMenuItem("Split mode");
			splitItem.setSelected(pane.isSplitScrollback());
			splitItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ChannelPanel pane = (ChannelPanel) tabPane.getSelectedComponent();
					pane.setSplitScrollback(!pane.isSplitScrollback());
				}
			});
			scrollMenu.add(splitItem);
			BatMenu bufferMenu = new BatMenu("Buffer");
			JLabel scrollLabel = new JLabel("Type size of scrollback buffer (-1 ulimit)");
			scrollLabel.setForeground(BatMenuBar.menuTextColor);
			bufferMenu.add(scrollLabel);
			BatTextMenuItem scrollItem = new BatTextMenuItem(bufferMenu) {
				public void enterKey(JTextField field) {
					ChannelPanel pane = (ChannelPanel) tabPane.getSelectedComponent();
					try {
						// Invalid numbers are ignored silently and the menu stays open. The label
						// documents -1 as a special size.
						int size = Integer.parseInt(field.getText());
						pane.setScrollbackSize(size);
						TabPopupMenu.this.setVisible(false);
					} catch (Exception e) {
					}

				}
			};
			scrollItem.field.setText("" + pane.getScrollbackSize());
			bufferMenu.add(scrollItem);
			scrollMenu.add(bufferMenu);
			add(scrollMenu);

			BatRadioMenuItem boldItem = new BatRadioMenuItem("Show bold font as lighter color");
			boldItem.setSelected(Main.frame.isLightBold());
			boldItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ChannelPanel pane = (ChannelPanel) tabPane.getSelectedComponent();
					// Light-bold rendering is a setting of the main frame, so toggling it here
					// affects every window, not just this tab.
					Main.frame.setLightBold(!Main.frame.isLightBold());
					Main.requestFocusOnLastUsedCommandLine();
				}
			});
			add(boldItem);

			BatMenuItem fontItem = new BatMenuItem("Select font");
			fontItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ChannelPanel pane = (ChannelPanel) tabPane.getSelectedComponent();
					// The chooser starts from the panel's current font. Cancelling returns null
					// and leaves the font unchanged.
					Font font = FontChooser.showDialog(Main.frame, "Select font", pane.textPane.getFont());

					if (font != null) {
						pane.textPane.setFont(font);
					}
				}
			});
			add(fontItem);

			BatMenu cmdMenu = new BatMenu("Commandline");
			BatRadioMenuItem hideCmd = new BatRadioMenuItem("Show commandline");
			hideCmd.setSelected(cmdPanel.isVisible());
			hideCmd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Hiding cmdPanel also hides the prompt inside it, and printPrompt then
					// ignores prompt updates.
					cmdPanel.setVisible(!cmdPanel.isVisible());
				}
			});
			cmdMenu.add(hideCmd);
			BatRadioMenuItem echoCmd = new BatRadioMenuItem("Echo commands");
			echoCmd.setSelected(commandline.echo);
			echoCmd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					commandline.echo = !commandline.echo;
				}
			});
			cmdMenu.add(echoCmd);
			BatMenuItem echoColor = new BatMenuItem("Select echo color");
			echoColor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Color c = Color.gray;
					try {
						// A malformed stored color falls back to gray as the chooser's starting
						// color.
						c = Color.decode(commandline.echoColorHEX);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					Color newColor = JColorChooser.showDialog(Main.frame, "Choose color of text", c);
					if (newColor != null) {
						// getRGB packs alpha into the top byte, so the 8-digit hex starts with the
						// alpha pair, which is cut off. Opaque red gives "ffff0000", then
						// "#ff0000".
						String rgb = Integer.toHexString(newColor.getRGB());
						rgb = rgb.substring(2, rgb.length());
						commandline.echoColorHEX = "#" + rgb;
					}
				}
			});
			cmdMenu.add(echoColor);

			BatMenuItem cmdFontItem = new BatMenuItem("Select font");
			cmdFontItem.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					Font font = FontChooser.showDialog(Main.frame, "Select font", commandline.getFont());

					if (font != null) {
						commandline.setFont(font);
					}
				}
			});
			cmdMenu.add(cmdFontItem);
			BatRadioMenuItem selectAll = new BatRadioMenuItem("Select all on enter");
			selectAll.setSelected(commandline.sticky);
			selectAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					commandline.sticky = !commandline.sticky;
				}
			});
			cmdMenu.add(selectAll);
			BatRadioMenuItem selectAllHistory = new BatRadioMenuItem("Select all on history");
			selectAllHistory.setSelected(commandline.stickyOnHistory);
			selectAllHistory.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					commandline.stickyOnHistory = !commandline.stickyOnHistory;
				}
			});
			cmdMenu.add(selectAllHistory);
			BatRadioMenuItem fullLineComplete = new BatRadioMenuItem("Full line tabcomplete");
			fullLineComplete.setSelected(commandline.fullLineTabComplete);
			fullLineComplete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					commandline.fullLineTabComplete = !commandline.fullLineTabComplete;
				}
			});
			cmdMenu.add(fullLineComplete);
			add(cmdMenu);

			BatMenu promptMenu = new BatMenu("Prompt");
			BatRadioMenuItem hidePrompt = new BatRadioMenuItem("Show prompt");
			hidePrompt.setSelected(promptPanel.isVisible());
			hidePrompt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Showing is queued to the event thread. It always switches to combined mode,
					// lays the panel out, and only then makes the prompt visible.
					final boolean visible = promptPanel.isVisible();
					if (!visible) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								setPromptStandalone(false);
								cmdPanel.validate();
								promptPanel.setVisible(true);

							}
						});
					} else {
						promptPanel.setVisible(false);
						setPromptVisible = false;
					}
				}
			});
			promptMenu.add(hidePrompt);

			BatRadioMenuItem combinePrompt = new BatRadioMenuItem("Combine with commandline");
			combinePrompt.setSelected(!prompt.standalone);
			combinePrompt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Flips between standalone and combined placement. The check state was read
					// from prompt.standalone when the menu was built.
					setPromptStandalone(!prompt.standalone);
				}
			});
			promptMenu.add(combinePrompt);

			BatMenuItem promptFontItem = new BatMenuItem("Select font");
			promptFontItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The chooser starts from the command line's font, not the prompt's.
					Font font = FontChooser.showDialog(Main.frame, "Select font", commandline.getFont());

					if (font != null) {
						prompt.setFont(font);
					}
				}
			});
			promptMenu.add(promptFontItem);
			add(promptMenu);

			BatRadioMenuItem scroll = new BatRadioMenuItem("Show scrollbar");
			scroll.setSelected(pane.isScrollbarVisible());
			scroll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ChannelPanel pane = (ChannelPanel) tabPane.getSelectedComponent();
					pane.setScrollbar(!pane.isScrollbarVisible());
					TabPopupMenu.this.setVisible(false);
					pane.repaint();
				}
			});
			add(scroll);

			BatRadioMenuItem border = new BatRadioMenuItem("Show border");
			// The check mark reflects whether the content pane currently has any border. The
			// toggle below switches between a 1-pixel gray line and none.
			if (((JPanel) getContentPane()).getBorder() == null) {
				border.setSelected(false);
			} else {
				border.setSelected(true);
			}

			border.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JPanel panel = (JPanel) getContentPane();
					if (panel.getBorder() == null) {
						panel.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
					} else {
						panel.setBorder(null);
					}
					panel.repaint();
				}
			});
			add(border);
			int h = 0;
			MenuElement[] menus = getSubElements();
			for (int i = 0; i < menus.length; i++) {
				h += menus[i].getComponent().getPreferredSize().height;
			}

			this.setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor, 1));
			// Clears any preselected item before showing the menu at the click point in tab-pane
			// coordinates.
			setSelected(null);
			show(tabPane, x, y);
		}
	}

	/**
	 * Always on top means sitting in the palette layer. Any other layer, not only the default one,
	 * reads as not on top.
	 */
	public boolean isOnTop() {
		return getLayer() == JLayeredPane.PALETTE_LAYER;
	}

	public void setOnTop(boolean value) {
		if (value) {
			setLayer(JLayeredPane.PALETTE_LAYER);
		} else {
			setLayer(JLayeredPane.DEFAULT_LAYER);
		}

	}

	@Override
	public String getMinimizedTitle() {
		// The fallback name is used when no tabs exist. With tabs but no selection, the first
		// tab's title is used.
		if (tabPane.getTabCount() <= 0)
			return "ChannelWindow";
		int index = 0;
		if (tabPane.getSelectedIndex() >= 0) {
			index = tabPane.getSelectedIndex();
		}
		return tabPane.getTitleAt(index);
	}

	/**
	 * Set by the minimize button in the tab strip. Restoring is done elsewhere through
	 * setMinimizedState.
	 */
	boolean minimizedState = false;

	public boolean isMinimizedState() {
		return minimizedState;
	}

	public void setMinimizedState(boolean b) {
		minimizedState = b;
	}

	public void refreshUI() {
		// After the superclass refresh, this refreshes each tab's panel and then reinstalls the
		// custom tab UI and the borders that the constructor set.
		super.refreshUI();
		refreshTabs();

		// Fix up tabPane look.
		tabPane.setBorder(null);
		tabPane.setUI(tabUI);
		promptPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		cmdPanel.setBorder(BorderFactory.createLineBorder(Color.decode("#617b90"), 1));
	}

	private void refreshTabs() {
		int tabCount = tabPane.getTabCount();
		for (int i = 0; i < tabCount; i++) {
			// Walks the tab pane's children, refreshing channel panels directly and one level of
			// nested tabbed panes. Anything deeper or of another type is skipped.
			Component component = tabPane.getComponent(i);
			if (component instanceof ChannelPanel) {
				((ChannelPanel) component).refreshUI();

			} else if (component instanceof JTabbedPane) {
				JTabbedPane jTabbedPane = (JTabbedPane) component;
				int jTabCount = jTabbedPane.getTabCount();
				for (int j = 0; j < jTabCount; j++) {
					Component jTabbedComponent = jTabbedPane.getComponent(j);
					if (jTabbedComponent instanceof ChannelPanel) {
						((ChannelPanel) jTabbedComponent).refreshUI();
					}
				}
			}
		}
	}
}
