package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;

/**
 * The title bar of a BatStandardFrame, drawn like a one-tab ChannelWindow: the title on a tab, then
 * the top bar with minimize and close. A right click opens the frame menu.
 */
public class BatInternalFrameUIStandard extends BatInternalFrameUI {
	/**
	 * The images are static and shared by every instance, loaded by the first constructor.
	 */
	static Image activeLeft;
	static Image activeMiddle;
	static Image activeRight;
	static Image transLeft;
	static Image transMiddle;
	static Image transRight;
	static Image tabBg;
	static Image tabMin;
	static Image tabClose;

	/**
	 * The 21 pixel tab plus the 5 pixel gap above the content, as in BatTabbedPaneUI. The frame
	 * paints its body from y = 28, below this and its 2 pixel border.
	 */
	static final int TITLE_HEIGHT = 26;

	BatStandardFrame standardFrame;
	TitlePane titlePane;
	String title;

	public BatInternalFrameUIStandard(BatStandardFrame frame) {
		super(frame);
		standardFrame = frame;
		title = frame.getTitle();
		if (activeLeft == null) {
			activeLeft = Main.imageHandler.getImage("GUI/tab_active_left.png", frame);
			activeMiddle = Main.imageHandler.getImage("GUI/tab_active_middle.png", frame);
			activeRight = Main.imageHandler.getImage("GUI/tab_active_right.png", frame);
			transLeft = Main.imageHandler.getImage("GUI/tab_trans_left.png", frame);
			transMiddle = Main.imageHandler.getImage("GUI/tab_trans_middle.png", frame);
			transRight = Main.imageHandler.getImage("GUI/tab_trans_right.png", frame);
			tabBg = Main.imageHandler.getImage("GUI/wndwtop_bar.png", frame);
			tabMin = Main.imageHandler.getImage("GUI/wndwtop_minimize.png", frame);
			tabClose = Main.imageHandler.getImage("GUI/wndwtop_close.png", frame);
		}
	}

	protected JComponent createNorthPane(JInternalFrame frame) {
		titlePane = new TitlePane();
		return titlePane;
	}

	/**
	 * The title bar moves the frame, but not while it is locked.
	 */
	protected MouseInputAdapter createBorderListener(JInternalFrame w) {
		return new BorderListener() {
			public void mouseDragged(MouseEvent e) {
				if (e.getSource() == getNorthPane() && standardFrame.isLocked()) {
					return;
				}
				super.mouseDragged(e);
			}
		};
	}

	public void setTitle(String title) {
		this.title = title;
		if (titlePane != null) {
			titlePane.repaint();
		}
	}

	/**
	 * Runs after the frame has put this UI back; the title takes the current tab font.
	 */
	public void refreshUI() {
		if (titlePane != null) {
			titlePane.setFont(UIManager.getFont("TabbedPane.font"));
			titlePane.repaint();
		}
	}

	void minimizeFrame() {
		standardFrame.setVisible(false);
		standardFrame.setMinimizedState(true);
		Main.frame.menuBar.setMinimizedFrame(standardFrame);
		Main.requestFocusOnLastUsedCommandLine();
	}

	void closeFrame() {
		standardFrame.setVisible(false);
		standardFrame.performPostCloseAction();
	}

	public class TitlePane extends JComponent {

		public TitlePane() {
			setOpaque(false);
			setFont(UIManager.getFont("TabbedPane.font"));
			setPreferredSize(new Dimension(0, TITLE_HEIGHT));
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e)) {
						if (isOverClose(e)) {
							closeFrame();
						} else if (isOverMinimize(e)) {
							minimizeFrame();
						}
					}
				}

				public void mouseReleased(MouseEvent e) {
					if (SwingUtilities.isRightMouseButton(e)) {
						new Popup(e.getX(), e.getY());
					}
				}

				public void mouseExited(MouseEvent e) {
					setCursor(Main.defCursor);
				}
			});
			addMouseMotionListener(new MouseAdapter() {
				public void mouseMoved(MouseEvent e) {
					if (isOverClose(e) || isOverMinimize(e)) {
						setCursor(Main.handCursor);
					} else {
						setCursor(Main.defCursor);
					}
				}
			});
		}

		boolean isOverButtonRow(MouseEvent e) {
			return e.getY() > 4 && e.getY() < 4 + tabClose.getHeight(this);
		}

		boolean isOverClose(MouseEvent e) {
			return isOverButtonRow(e) && e.getX() >= getWidth() - tabClose.getWidth(this);
		}

		boolean isOverMinimize(MouseEvent e) {
			int closeX = getWidth() - tabClose.getWidth(this);
			return isOverButtonRow(e) && e.getX() >= closeX - tabMin.getWidth(this) && e.getX() < closeX;
		}

		public void paintComponent(Graphics g) {
			Graphics2D g2d = (Graphics2D) g;
			FontMetrics fm = g.getFontMetrics();
			int w = getWidth();
			// The tab is as wide as a ChannelWindow tab with the same text.
			int tabWidth = fm.stringWidth(title) + 33;

			// The translucent layer follows the frame's alpha; the active slices are drawn over
			// it fully opaque.
			Composite originalComposite = g2d.getComposite();
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, standardFrame.getAlphaFloat()));
			g2d.drawImage(transLeft, 0, 0, transLeft.getWidth(this), transLeft.getHeight(this), this);
			g2d.drawImage(transMiddle, transLeft.getWidth(this), 0, tabWidth - transLeft.getWidth(this) - transRight.getWidth(this), transMiddle.getHeight(this), this);
			g2d.drawImage(transRight, tabWidth - transRight.getWidth(this), 0, transRight.getWidth(this), transRight.getHeight(this), this);
			g2d.setComposite(originalComposite);
			g2d.drawImage(activeLeft, 0, 0, activeLeft.getWidth(this), activeLeft.getHeight(this), this);
			g2d.drawImage(activeMiddle, activeLeft.getWidth(this), 0, tabWidth - activeLeft.getWidth(this) - activeRight.getWidth(this), activeMiddle.getHeight(this), this);
			g2d.drawImage(activeRight, tabWidth - activeRight.getWidth(this), 0, activeRight.getWidth(this), activeRight.getHeight(this), this);

			g.setColor(Color.LIGHT_GRAY);
			g.drawString(title, (tabWidth - fm.stringWidth(title)) / 2, (21 - fm.getHeight()) / 2 + fm.getAscent());

			int closeW = tabClose.getWidth(this);
			int minW = tabMin.getWidth(this);
			g.drawImage(tabBg, tabWidth, 4, w - tabWidth - closeW - minW, tabBg.getHeight(this), this);
			g.drawImage(tabMin, w - closeW - minW, 4, minW, tabMin.getHeight(this), this);
			g.drawImage(tabClose, w - closeW, 4, closeW, tabClose.getHeight(this), this);
		}
	}

	/**
	 * The frame menu. A new one is built on each right click, so the check marks show the current
	 * state; the frame's own items come last.
	 */
	private class Popup extends JPopupMenu {

		public Popup(int x, int y) {
			setUI(new BatPopupMenuUI());

			BatMenuItem closeItem = new BatMenuItem("Close");
			closeItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					closeFrame();
				}
			});
			add(closeItem);

			BatMenuItem minItem = new BatMenuItem("Minimize");
			minItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					minimizeFrame();
				}
			});
			add(minItem);

			if (standardFrame.canBeMaxed) {
				BatMenuItem maxItem = new BatMenuItem("Maximize");
				maxItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						standardFrame.setSize(Main.frame.desktop.getWidth(), Main.frame.desktop.getHeight());
						standardFrame.setLocation(0, 0);
					}
				});
				add(maxItem);
			}

			BatRadioMenuItem ontop = new BatRadioMenuItem("Always on top");
			ontop.setSelected(standardFrame.isOnTop());
			ontop.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					standardFrame.setOnTop(!standardFrame.isOnTop());
				}
			});
			add(ontop);

			BatRadioMenuItem lock = new BatRadioMenuItem("Locked");
			lock.setSelected(standardFrame.isLocked());
			lock.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					standardFrame.setLocked(!standardFrame.isLocked());
				}
			});
			add(lock);

			BatMenu stickyMenu = new BatMenu("Stick");
			BatRadioMenuItem stickRight = new BatRadioMenuItem("Stick Right");
			stickRight.setSelected(standardFrame.isStickiedRight());
			stickRight.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					standardFrame.stickRight(!standardFrame.isStickiedRight());
				}
			});
			stickyMenu.add(stickRight);
			BatRadioMenuItem stickBottom = new BatRadioMenuItem("Stick Bottom");
			stickBottom.setSelected(standardFrame.isStickiedBottom());
			stickBottom.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					standardFrame.stickBottom(!standardFrame.isStickiedBottom());
				}
			});
			stickyMenu.add(stickBottom);
			add(stickyMenu);

			BatMenu transMenu = new BatMenu("Window transparency");
			// setAlpha needs a JPanel content pane, which HTMLFrame does not have.
			if (standardFrame.getContentPane() instanceof JPanel) {
				BatRadioMenuItem alpha = new BatRadioMenuItem("Alpha on/off");
				alpha.setSelected(standardFrame.getAlpha());
				alpha.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						standardFrame.setAlpha(!standardFrame.getAlpha());
						standardFrame.repaint();
					}
				});
				transMenu.add(alpha);
			}
			BatMenu setAlpha = new BatMenu("Select alpha value");
			JLabel alphaLabel = new JLabel("Type a value between 0-255");
			alphaLabel.setForeground(BatMenuBar.menuTextColor);
			setAlpha.add(alphaLabel);
			BatTextMenuItem alphaItem = new BatTextMenuItem(setAlpha) {
				public void enterKey(JTextField field) {
					try {
						// Text that is not a number, or out of range, is ignored and the menu
						// stays open.
						int alpha = Integer.parseInt(field.getText());
						standardFrame.setAlphaValue(alpha);
						standardFrame.repaint();
						Popup.this.setVisible(false);
					} catch (Exception e) {
					}
				}
			};
			alphaItem.field.setText("" + standardFrame.getAlphaValue());
			setAlpha.add(alphaItem);
			transMenu.add(setAlpha);
			add(transMenu);

			ArrayList<JMenuItem> items = standardFrame.getPopupMenuItems();
			if (items != null) {
				for (JMenuItem item : items) {
					add(item);
				}
			}

			setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor, 1));
			// No item is preselected when the menu opens.
			setSelected(null);
			show(titlePane, x, y);
		}
	}
}
