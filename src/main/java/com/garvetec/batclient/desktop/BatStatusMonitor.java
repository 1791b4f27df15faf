package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.FrameSticker;
import com.garvetec.batclient.util.MouseDragMoveListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The "Health bar" frame: hp, sp and ep bars from client codes 50 and 51, the description, exp,
 * spec and target texts of codes 52, 53, 54 and 70, and the party and selected targets. Clones
 * mirror it at other scales.
 */
public class BatStatusMonitor extends FrameSticker implements MouseDragMoveOwner, TaskbarMinimizable, AlwaysOnTopAble, UIRefresher {
	public static final Dimension FRAME_SIZE = new Dimension(216, 158);
	public static final Dimension BAR_SIZE = new Dimension(200, 20);
	public static final Color TRANS_COLOR = new Color(Color.BLACK.getRed(), Color.BLACK.getGreen(), Color.BLACK.getBlue(), 0);
	static final Color LABEL_COLOR = new Color(148, 169, 182);
	// A change label stays at full opacity this long, then fades out in about a second.
	static final long FADE_DELAY_MS = 1500;
	static final float FADE_STEP = 25f;

	static Image bar_bg;
	static Image bar_hp;
	static Image bar_sp;
	static Image bar_ep;

	boolean dead = false;
	boolean locked = false, minimizedState = false, changeDisplay = true;
	ClientFrame frame;
	JDesktopPane desktop;
	Color bg = new Color(0, 0, 0, 180);
	BatInternalFrameUI UI;
	BatStatusBar hpBar, spBar, epBar;
	BatStatusBar[] bars;
	JLabel descLabel, expLabel, specLabel, targetLabel, partyTargetLabel, selectedTargetLabel;
	// Repainted from the network and fade threads while the menu adds and removes clones.
	List<BatStatusMonitorClone> clones = new CopyOnWriteArrayList<BatStatusMonitorClone>();

	private class Popup extends FramePopup<BatStatusMonitor> {
		public Popup(int x, int y) {
			super(BatStatusMonitor.this);
			BatRadioMenuItem changeItem = new BatRadioMenuItem("Show changes");
			changeItem.setSelected(isChangeDisplay());
			changeItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setChangeDisplay(!isChangeDisplay());
				}
			});
			add(changeItem);

			BatMenu cloneMenu = new BatMenu("Create clone");
			cloneMenu.add(new CloneMenuItem(0.90f));
			cloneMenu.add(new CloneMenuItem(0.75f));
			cloneMenu.add(new CloneMenuItem(0.50f));
			cloneMenu.add(new CloneMenuItem(0.25f));
			JLabel scaleLabel = new JLabel("Type a scale in percent");
			scaleLabel.setForeground(BatMenuBar.menuTextColor);
			cloneMenu.add(scaleLabel);
			BatTextMenuItem scaleItem = new BatTextMenuItem(cloneMenu) {
				public void enterKey(JTextField field) {
					try {
						// Bad input is ignored and leaves the menu open.
						createClone(Integer.parseInt(field.getText().trim()) / 100.0f);
						Popup.this.setVisible(false);
					} catch (Exception e) {
					}
				}
			};
			cloneMenu.add(scaleItem);
			add(cloneMenu);

			showMenu(BatStatusMonitor.this, x, y);
		}
	}

	private class CloneMenuItem extends BatMenuItem {
		public CloneMenuItem(final float scale) {
			super("" + scale * 100.0f + "%");
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					createClone(scale);
				}
			});
		}
	}

	/**
	 * Lowers the change labels' opacity once FADE_DELAY_MS has passed since their last change.
	 */
	private class FadeThread extends Thread {
		public FadeThread() {
			setDaemon(true);
		}

		public void run() {
			while (true) {
				try {
					sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!changeDisplay)
					continue;
				boolean faded = false;
				long now = System.currentTimeMillis();
				for (BatStatusBar bar : bars) {
					if (bar.alpha > 0 && now - bar.getLastChangeMs() > FADE_DELAY_MS) {
						bar.alpha = Math.max(0f, bar.alpha - FADE_STEP);
						bar.repaint();
						faded = true;
					}
				}
				if (faded)
					repaintClones();
			}
		}
	}

	public BatStatusMonitor(ClientFrame frame) {
		super("StatusMonitor", false, false, false, false, true);
		if (bar_bg == null)
			bar_bg = Main.imageHandler.getImage("GUI/statusmonitor/bar_bg.png", this);
		if (bar_hp == null)
			bar_hp = Main.imageHandler.getImage("GUI/statusmonitor/bar_hp.png", this);
		if (bar_sp == null)
			bar_sp = Main.imageHandler.getImage("GUI/statusmonitor/bar_sp.png", this);
		if (bar_ep == null)
			bar_ep = Main.imageHandler.getImage("GUI/statusmonitor/bar_ep.png", this);

		this.frame = frame;
		desktop = frame.desktop;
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

		descLabel = createLabel(contentPane, 6, 2, 200);
		hpBar = new BatStatusBar(this, "HP", new Color(200, 180, 181), bar_hp, bar_bg);
		spBar = new BatStatusBar(this, "SP", new Color(192, 214, 193), bar_sp, bar_bg);
		epBar = new BatStatusBar(this, "EP", new Color(199, 203, 224), bar_ep, bar_bg);
		bars = new BatStatusBar[] { hpBar, spBar, epBar };
		for (int i = 0; i < bars.length; i++) {
			// The bar's placeholder change text would otherwise show at the first update.
			bars[i].changeLabel.setText("");
			bars[i].setBounds(6, 18 + i * (BAR_SIZE.height + 2), BAR_SIZE.width, BAR_SIZE.height);
			contentPane.add(bars[i]);
		}
		expLabel = createLabel(contentPane, 6, 86, 100);
		specLabel = createLabel(contentPane, 106, 86, 100);
		targetLabel = createLabel(contentPane, 6, 102, 200);
		partyTargetLabel = createLabel(contentPane, 6, 118, 200);
		selectedTargetLabel = createLabel(contentPane, 6, 134, 200);

		new MouseDragMoveListener(this, contentPane);
		contentPane.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					new Popup(e.getX(), e.getY());
				}
				Main.requestFocusOnLastUsedCommandLine();
			}
		});

		addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
				if (Main.frame != null && Main.frame.isVisible())
					BatInternalFrame.dockToEdges(BatStatusMonitor.this, desktop);
			}
		});

		desktop.add(this);
		new FadeThread().start();
	}

	private JLabel createLabel(JPanel panel, int x, int y, int width) {
		JLabel label = new JLabel("");
		label.setOpaque(false);
		label.setForeground(LABEL_COLOR);
		label.setFont(new Font("Tahoma", Font.PLAIN, 11));
		label.setBounds(x, y, width, 14);
		panel.add(label);
		return label;
	}

	/**
	 * Code 50: "hp maxhp sp maxsp ep maxep".
	 */
	public void updateFullHealthStatus(String msg) {
		String[] split = msg.trim().split(" ");
		hpBar.update(Float.parseFloat(split[0]), Float.parseFloat(split[1]));
		spBar.update(Float.parseFloat(split[2]), Float.parseFloat(split[3]));
		epBar.update(Float.parseFloat(split[4]), Float.parseFloat(split[5]));
		repaintClones();
	}

	/**
	 * Code 51: the current values without maxima, "hp sp ep"; only the fields present are applied.
	 */
	public void updatePartialHealthStatus(String msg) {
		String[] split = msg.trim().split(" ");
		for (int i = 0; i < split.length && i < bars.length; i++) {
			bars[i].update(Float.parseFloat(split[i]));
		}
		repaintClones();
	}

	public void updateData(String msg) {
		descLabel.setText(msg);
		repaintClones();
	}

	public void updateExp(String msg) {
		expLabel.setText("Exp: " + msg);
		repaintClones();
	}

	public void updateSpecStatus(String msg) {
		specLabel.setText(msg);
		repaintClones();
	}

	public void updateTarget(String msg) {
		targetLabel.setText("Target: " + msg);
		repaintClones();
	}

	/**
	 * An empty name clears the line.
	 */
	public void setPartyTarget(String name) {
		partyTargetLabel.setText(name == null || name.isEmpty() ? "" : "Party target: " + name);
		repaintClones();
	}

	public void setSelectedTarget(String name) {
		selectedTargetLabel.setText(name == null || name.isEmpty() ? "" : "Selected: " + name);
		repaintClones();
	}

	void createClone(float scale) {
		BatStatusMonitorClone clone = new BatStatusMonitorClone(this, scale);
		addClone(clone);
		clone.setLocation(getX() + 50, getY() + 50);
		clone.setVisible(true);
	}

	/**
	 * Unlike party viewports, several clones may exist at once.
	 */
	public void addClone(BatStatusMonitorClone clone) {
		clones.add(clone);
		desktop.add(clone);
		try {
			clone.moveToFront();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeClone(BatStatusMonitorClone clone) {
		clones.remove(clone);
		desktop.remove(clone);
		desktop.validate();
		desktop.repaint();
		clone.dispose();
	}

	public List<BatStatusMonitorClone> getClones() {
		return clones;
	}

	public void repaintClones() {
		repaint();
		for (BatStatusMonitorClone clone : clones) {
			clone.repaint();
		}
	}

	public boolean isChangeDisplay() {
		return changeDisplay;
	}

	public void setChangeDisplay(boolean changeDisplay) {
		this.changeDisplay = changeDisplay;
		for (BatStatusBar bar : bars) {
			bar.changeLabel.setVisible(changeDisplay);
		}
		repaintClones();
	}

	public void paintComponent(Graphics g) {
		g.setColor(bg);
		g.fillRect(2, 2, getWidth() - 4, getHeight() - 4);
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean lock) {
		locked = lock;
	}

	public String getMinimizedTitle() {
		return "Health bar";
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

	/**
	 * The clones are frames of their own and lose their UI in the look-and-feel refresh too.
	 */
	public void refreshUI() {
		setUI(UI);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		for (BatStatusMonitorClone clone : clones) {
			clone.setUI(clone.UI);
			clone.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		}
	}
}
