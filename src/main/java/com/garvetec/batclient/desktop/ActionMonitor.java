package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.FrameSticker;
import com.garvetec.batclient.util.MouseDragMoveListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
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
					new FramePopup<ActionMonitor>(ActionMonitor.this).showMenu(ActionMonitor.this, e.getX(), e.getY());
				}
				Main.requestFocusOnLastUsedCommandLine();
			}
		});

		addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
				if (Main.frame != null && Main.frame.isVisible())
					BatInternalFrame.dockToEdges(ActionMonitor.this, ActionMonitor.this.frame.desktop);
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
