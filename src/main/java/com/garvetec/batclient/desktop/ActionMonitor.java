package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.FrameSticker;
import com.garvetec.batclient.util.MouseDragMoveListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Skill/spell monitor: shows the spell or skill of client codes 41 and 42 with its remaining
 * ticks, and clears on code 40. With autoHide it is shown only while an action runs.
 */
public class ActionMonitor extends FrameSticker implements MouseDragMoveOwner, TaskbarMinimizable, AlwaysOnTopAble, UIRefresher {
	public static final Dimension FRAME_SIZE = new Dimension(220, 40);
	boolean useMonitor = true;
	boolean autoHide = true;
	boolean locked = false, minimizedState = false;
	ClientFrame frame;
	Color bg = new Color(0, 0, 0, 180);
	JLabel actionLabel, tickLabel;
	private final BatInternalFrameUI UI;

	private class Popup extends JPopupMenu {
		public Popup(JComponent c, int x, int y) {
			setUI(new BatPopupMenuUI());
			BatMenuItem closeItem = new BatMenuItem("Close");
			closeItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ActionMonitor.this.setVisible(false);
				}
			});
			add(closeItem);
			BatRadioMenuItem topItem = new BatRadioMenuItem("Always on top");
			topItem.setSelected(isOnTop());
			topItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setOnTop(!isOnTop());
				}
			});
			add(topItem);
			BatRadioMenuItem lockItem = new BatRadioMenuItem("Locked");
			lockItem.setSelected(isLocked());
			lockItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setLocked(!isLocked());
				}
			});
			add(lockItem);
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
			BatMenuItem minItem = new BatMenuItem("Minimize");
			minItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ActionMonitor.this.setVisible(false);
					setMinimizedState(true);
					Main.frame.menuBar.setMinimizedFrame(ActionMonitor.this);
				}
			});
			add(minItem);
			setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor, 1));
			setSelected(null);
			show(c, x, y);
		}
	}

	public ActionMonitor(ClientFrame frame) {
		super("ActionMonitor", false, false, false, false, true);
		this.frame = frame;
		setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
		setOpaque(false);
		setFrameIcon(null);
		getRootPane().setOpaque(false);
		UI = new BatInternalFrameUI(this);
		setUI(UI);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setSize(FRAME_SIZE);

		JPanel contentPane = new JPanel();
		contentPane.setOpaque(false);
		contentPane.setLayout(null);
		setContentPane(contentPane);

		actionLabel = new JLabel("");
		actionLabel.setForeground(new Color(194, 183, 113));
		actionLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		actionLabel.setBounds(8, 0, 160, FRAME_SIZE.height - 4);
		contentPane.add(actionLabel);

		tickLabel = new JLabel("");
		tickLabel.setForeground(new Color(197, 210, 216));
		tickLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
		tickLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		tickLabel.setBounds(168, 0, 40, FRAME_SIZE.height - 4);
		contentPane.add(tickLabel);

		new MouseDragMoveListener(this, contentPane);
		contentPane.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					new Popup(ActionMonitor.this, e.getX(), e.getY());
				}
				Main.requestFocusOnLastUsedCommandLine();
			}
		});

		addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
				JInternalFrame iframe = ActionMonitor.this;
				JDesktopPane desktop = ActionMonitor.this.frame.desktop;
				if (Main.frame == null || !Main.frame.isVisible() || !Main.frame.isDockToDesktopEdges())
					return;
				// Same magnets as the other frames: edges within DOCK_PIXELS snap.
				if (iframe.getX() > 0 && iframe.getX() < Main.DOCK_PIXELS)
					iframe.setLocation(1, iframe.getY());
				if (iframe.getX() + iframe.getWidth() > desktop.getWidth() - Main.DOCK_PIXELS && iframe.getX() + iframe.getWidth() < desktop.getWidth())
					iframe.setLocation(desktop.getWidth() - iframe.getWidth(), iframe.getY());
				if (iframe.getY() > 0 && iframe.getY() < Main.DOCK_PIXELS)
					iframe.setLocation(iframe.getX(), 1);
				if (iframe.getY() + iframe.getHeight() > desktop.getHeight() - Main.DOCK_PIXELS && iframe.getY() + iframe.getHeight() < desktop.getHeight())
					iframe.setLocation(iframe.getX(), desktop.getHeight() - iframe.getHeight());
			}
		});

		frame.desktop.add(this);
	}

	/**
	 * Ignored while the monitor is disabled. With autoHide a hidden monitor shows itself, unless
	 * it is minimized.
	 */
	public void update(String actionText, int tick) {
		if (!useMonitor)
			return;
		actionLabel.setText(actionText);
		tickLabel.setText("" + tick);
		if (autoHide && !isVisible() && !minimizedState)
			setVisible(true);
	}

	public void clear() {
		actionLabel.setText("");
		tickLabel.setText("");
		if (autoHide)
			setVisible(false);
	}

	public void paintComponent(Graphics g) {
		g.setColor(bg);
		g.fillRect(2, 2, getWidth() - 4, getHeight() - 4);
	}

	public boolean isUseMonitor() {
		return useMonitor;
	}

	public void setUseMonitor(boolean useMonitor) {
		this.useMonitor = useMonitor;
	}

	public boolean isAutoHide() {
		return autoHide;
	}

	public void setAutoHide(boolean autoHide) {
		this.autoHide = autoHide;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean lock) {
		locked = lock;
	}

	public String getMinimizedTitle() {
		return "Skill/spell";
	}

	public boolean isMinimizedState() {
		return minimizedState;
	}

	public void setMinimizedState(boolean b) {
		minimizedState = b;
	}

	public boolean isOnTop() {
		return getLayer() == JLayeredPane.PALETTE_LAYER.intValue();
	}

	public void setOnTop(boolean value) {
		if (value) {
			setLayer(JLayeredPane.PALETTE_LAYER);
		} else {
			setLayer(JLayeredPane.DEFAULT_LAYER);
		}
	}

	public void refreshUI() {
		setUI(UI);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}
}
