/*
 * An undecorated internal frame on the client's desktop that shows a ChannelPanel named "map". It
 * draws its own translucent background and a border of tiled images in place of the
 * look-and-feel's title bar and edges. The constructor loads the decoration images into static
 * fields shared by every instance, installs MapFrameUI and adds the frame to the owner's desktop.
 * It also registers listeners that enforce a minimum size, snap the frame to the desktop edges and
 * open a right-click popup. That popup toggles the lock, layer, plain-UI, alpha and minimized
 * state held here, plus stickiness from the superclass.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.FontChooser;
import com.garvetec.batclient.util.FrameSticker;
import com.garvetec.batclient.util.MouseDragMoveListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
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
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class MapFrame extends FrameSticker implements MouseDragMoveOwner,
		TaskbarMinimizable, AlwaysOnTopAble, UIRefresher {

	/**
	 * Shared by every MapFrame: each image is fetched only while its field is still null, so the
	 * first constructed frame loads them and later ones reuse them.
	 */
	static Image top_left_corner;
	static Image top_left_corner_plain;
	static Image top_right_corner;
	static Image top_center;
	static Image top_filler;
	static Image bot_left_corner;
	static Image bot_right_corner;
	static Image bot_right_corner_plain;
	static Image bot_filler;
	static Image right_filler;
	static Image left_filler;
	
	/**
	 * When set, paint swaps only the top-left and bottom-right corners for their plain variants.
	 */
	boolean plainUI=false;
	ClientFrame frame;
	/**
	 * Black with the chosen alpha, filled behind the content by paintComponent; it starts at 180
	 * of 255.
	 */
	Color bg;
	JDesktopPane desktop;
	MapFrameUI UI;
	public ChannelPanel pane;
	boolean locked = false;
	/**
	 * Lower bounds that componentResized pushes the frame's size back up to.
	 */
	int minWidth;
	int minHeight;
	/**
	 * Written only by setAlphaValue, as the alpha divided by 255.
	 */
	public float alphaFloat;
	/**
	 * Mirrors whether the content pane is non-opaque; see setAlpha.
	 */
	boolean alpha;
	boolean minimizedState=false;
	
	public MapFrame(ClientFrame frame) {
		super("MapFrame", true, false, false, false, true);
		if (top_left_corner == null)
			top_left_corner = Main.imageHandler
					.getImage("GUI/batframe/top_left_corner.png",
							this);
		if (top_left_corner_plain == null)
			top_left_corner_plain = Main.imageHandler
					.getImage("GUI/batframe/top_left_corner_plain.png",
							this);		
		if (top_right_corner == null)
			top_right_corner = Main.imageHandler
					.getImage("GUI/batframe/top_right_corner.png",
							this);
		if (top_filler == null)
			top_filler = Main.imageHandler
					.getImage("GUI/batframe/top_filler.png", this);
		if (top_center == null)
			top_center = Main.imageHandler
					.getImage("GUI/batframe/top_center_map.png",
							this);
		if (bot_right_corner == null)
			bot_right_corner = Main.imageHandler
					.getImage("GUI/batframe/bot_right_corner.png",
							this);
		if (bot_right_corner_plain == null)
			bot_right_corner_plain = Main.imageHandler
					.getImage("GUI/batframe/bot_right_corner_plain.png",
							this);		
		if (bot_left_corner == null)
			bot_left_corner = Main.imageHandler
					.getImage("GUI/batframe/bot_left_corner.png",
							this);
		if (bot_filler == null)
			bot_filler = Main.imageHandler
					.getImage("GUI/batframe/bot_filler.png", this);
		if (left_filler == null)
			left_filler = Main.imageHandler
					.getImage("GUI/batframe/left_filler.png", this);
		if (right_filler == null)
			right_filler = Main.imageHandler
					.getImage("GUI/batframe/right_filler.png", this);	
		// Closing only hides the frame, so it stays on the desktop and can be shown again; the
		// popup's Close item does the same.
		setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
		this.frame = frame;
		desktop = frame.desktop;
		// The frame and its root pane are non-opaque so the translucent fill and the gaps around
		// the decoration images let the desktop show through.
		setOpaque(false);
		getRootPane().setOpaque(false);
		setFrameIcon(null);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		bg = new Color(Color.BLACK.getRed(), Color.BLACK.getGreen(), Color.BLACK
				.getBlue(), 180);
		JPanel contentPane = new JPanel();
		contentPane.setOpaque(false);
		contentPane.setBackground(Color.BLACK);
		contentPane.setBorder(null);
		setContentPane(contentPane);

		contentPane.setLayout(new BorderLayout());
		// These insets keep the channel panel inside the painted decoration. paintComponent uses
		// the same left, right and bottom margins but starts at y=27, so a 6-pixel band of
		// background shows above the content.
		contentPane.setBorder(BorderFactory.createEmptyBorder(33, 9, 20, 13));

		// Wires the content pane to MouseDragMoveListener, with this frame as its
		// MouseDragMoveOwner.
		new MouseDragMoveListener(this, contentPane);
		pane=new ChannelPanel("map");
		contentPane.add(pane, BorderLayout.CENTER);
		pane.setScrollbar(false);
		setSize(900, 400);
		// Kept in a field so that refreshUI can reinstall this same UI instance.
		UI = new MapFrameUI(this);
		setUI(UI);
		desktop.add(this);
		
		setAlpha(true);
		// Set after the initial 900x400 size, which already exceeds both minima.
		minWidth = 850;
		minHeight = 200;

		
		// A right click anywhere on the content pane opens a fresh popup at the click point, in
		// content-pane coordinates.
		contentPane.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e))
					new Popup(MapFrame.this, e.getX(), e.getY());
			}
		});
		
		// The text pane gets its own listener, and the popup is positioned relative to the text
		// pane because it is passed as the invoker.
		pane.textPane.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e))
					new Popup(pane.textPane, e.getX(), e.getY());
			}
		});
		

		addComponentListener(new ComponentListener() {
			public void componentMoved(ComponentEvent event) {
				JInternalFrame iframe = MapFrame.this;
				JDesktopPane desktop = MapFrame.this.desktop;
				// Clamping and snapping apply only while the main client frame exists and is
				// visible.
				if (Main.frame != null && Main.frame.isVisible()) {
					// A frame wider or taller than the desktop is shrunk to the desktop's size
					// minus 20 pixels.
					if (iframe.getWidth() > desktop.getWidth())
						iframe.setSize(desktop.getWidth() - 20, iframe
								.getHeight());
					if (iframe.getHeight() > desktop.getHeight())
						iframe.setSize(iframe.getWidth(), desktop.getHeight()
								- 20);

					if (Main.frame.isDockToDesktopEdges()) {
						// Each snap needs the edge to lie strictly within DOCK_PIXELS inside the
						// desktop, so frames that are already flush or partly off-screen are left
						// alone. For example, with DOCK_PIXELS of 10, x=6 moves to x=1.
						if (iframe.getX() > 0
								&& iframe.getX() < Main.DOCK_PIXELS)
							iframe.setLocation(1, iframe.getY());
						// Right-edge case: on a 1000-wide desktop, a 900-wide frame at x=95 ends
						// at 995, which lies between 990 and 1000 with DOCK_PIXELS of 10, so it
						// moves to x=100.
						if (iframe.getX() + iframe.getWidth() > desktop.getWidth()
								- Main.DOCK_PIXELS
								&& iframe.getX() + iframe.getWidth() < desktop
										.getWidth())
							iframe.setLocation(desktop.getWidth() - iframe.getWidth(),
									iframe.getY());
						if (iframe.getY() > 0
								&& iframe.getY() < Main.DOCK_PIXELS)
							iframe.setLocation(iframe.getX(), 1);
						if (iframe.getY() + iframe.getHeight() > desktop.getHeight()
								- Main.DOCK_PIXELS
								&& iframe.getY() + iframe.getHeight() < desktop
										.getHeight())
							iframe.setLocation(iframe.getX(), desktop.getHeight()
									- iframe.getHeight());
					}
				}
			}			

			public void componentHidden(ComponentEvent event) {
			}

			// Raises either dimension to its minimum and leaves the other as it is. For example,
			// 600x300 becomes 850x300.
			public void componentResized(ComponentEvent event) {
				JInternalFrame frame = MapFrame.this;
				int height = frame.getHeight();
				int width = frame.getWidth();

				boolean resize = false;
				if (width < minWidth) {
					width = minWidth;
					resize = true;
				}
				if (height < minHeight) {
					height = minHeight;
					resize = true;
				}

				if (resize)
					frame.setSize(width, height);

			}

			public void componentShown(ComponentEvent event) {
			}
		});

	}

	public boolean getAlpha() {
		return alpha;
	}
	
	public int getAlphaValue() {
		return bg.getAlpha();
	}
	
	/**
	 * The range is not checked here: a value outside 0–255 makes the Color constructor throw
	 * before bg or alphaFloat change. For example, 180 gives an alphaFloat of about 0.706. Nothing
	 * is repainted here; the next paint uses the new color.
	 */
	public void setAlphaValue(int alpha) {
		bg = new Color(Color.BLACK.getRed(), Color.BLACK.getGreen(),
				Color.BLACK.getBlue(), alpha);
		alphaFloat = 1f / 255.0f * alpha;
	}
	
	public float getAlphaFloat() {
		return alphaFloat;
	}

	/**
	 * When opaque, the content pane paints its own black background (set in the constructor) over
	 * the translucent fill, so the frame looks solid.
	 */
	public void setAlpha(boolean alpha) {
		this.alpha = alpha;
		if (alpha)
			((JPanel) getContentPane()).setOpaque(false);
		else
			((JPanel) getContentPane()).setOpaque(true);

	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean lock) {
		locked = lock;
	}
	
	/**
	 * Replaces the default background painting with the translucent fill. On a 900x400 frame the
	 * rectangle is 878x353, starting at (9,27).
	 */
	public void paintComponent(Graphics g) {
		g.setColor(bg);
		g.fillRect(9, 27, getWidth() - 9 - 13, getHeight() - 27 - 20);
	}

	/**
	 * super.paint runs paintComponent and then the children, so the decoration images drawn
	 * afterwards lie on top of the content's edges.
	 */
	public void paint(Graphics g) {
		super.paint(g);

		// draw the frame decoration images around the content
		g.drawImage(top_filler, top_left_corner.getWidth(this), 0, getWidth()
				- top_left_corner.getWidth(this)
				- top_right_corner.getWidth(this), top_filler.getHeight(this),
				null, this);

		// Centered horizontally. For example, a 100-wide image on a 900-wide frame lands at x=400.
		int x = getWidth() / 2 - top_center.getWidth(this) / 2;
		g.drawImage(top_center, x, 0, top_center.getWidth(this), top_center
				.getHeight(this), null, this);

		// The corners are drawn after the top filler, so they cover its ends.
		g.drawImage(!isPlainUI() ? top_left_corner : top_left_corner_plain, 0, 0, null, this);
		g.drawImage(top_right_corner,
				getWidth() - top_right_corner.getWidth(this), 0, null, this);
		
		// The side fillers are stretched vertically to span the gap between the top and bottom
		// corners.
		g.drawImage(
		right_filler,
		getWidth()-right_filler.getWidth(this),
		top_right_corner.getHeight(this), 
		right_filler.getWidth(this), 
		getHeight()
			-top_right_corner.getHeight(this)
			-bot_right_corner.getHeight(this),
			null,this);

		g.drawImage(left_filler,
		0,
		top_left_corner.getHeight(this), 
		left_filler.getWidth(this), 
		getHeight()
			-top_left_corner.getHeight(this)
			-bot_left_corner.getHeight(this),
			null,this);


		g.drawImage(bot_left_corner, 0, getHeight()
				- bot_left_corner.getHeight(this), null, this);

		g.drawImage(bot_filler, bot_left_corner.getWidth(this), getHeight()
				- bot_filler.getHeight(this), getWidth()
				- bot_left_corner.getWidth(this)
				- bot_right_corner.getWidth(this), 
				bot_filler.getHeight(this), null, this);
		// The plain corner is placed using the regular corner's size, so both images are expected
		// to share their dimensions.
		g.drawImage(!isPlainUI() ? bot_right_corner : bot_right_corner_plain, getWidth()
				- bot_right_corner.getWidth(this), getHeight()
				- bot_right_corner.getHeight(this), null, this);

	}

	public void paintComponents(Graphics g) {
		super.paintComponents(g);
	}

	/**
	 * Left empty, so the 2-pixel empty border only insets the frame and draws nothing.
	 */
	public void paintBorder(Graphics g) {
	}

	/**
	 * A new menu is built on every right click. Each toggle's checked state is read from the frame
	 * once, at build time.
	 */
	private class Popup extends JPopupMenu {
		public Popup(final JComponent c, int x, int y) {
			setUI(new BatPopupMenuUI());

			BatMenuItem closeItem = new BatMenuItem("Close");
			closeItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					MapFrame.this.setVisible(false);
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
			
			BatMenu stickyMenu=new BatMenu("Stick");
			
			BatRadioMenuItem stickRightItem = new BatRadioMenuItem("Stick Right");
			stickRightItem.setSelected(isStickiedRight()); 
			stickRightItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					stickRight(!isStickiedRight());
				}
			});
			stickyMenu.add(stickRightItem);
			
			BatRadioMenuItem stickBottomItem = new BatRadioMenuItem("Stick Bottom");
			stickBottomItem.setSelected(isStickiedBottom()); 
			stickBottomItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					stickBottom(!isStickiedBottom());
				}
			});
			stickyMenu.add(stickBottomItem);
			add(stickyMenu);
			
			BatRadioMenuItem plainItem = new BatRadioMenuItem("Plain UI");
			plainItem.setSelected(isPlainUI()); 
			plainItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setPlainUI(!isPlainUI());
				}
			});
			add(plainItem);
			
			BatMenuItem minItem = new BatMenuItem("Minimize");
			minItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					MapFrame.this.setVisible(false);
					// Minimize hides the frame, flags it as minimized and hands it to the client
					// menu bar.
					setMinimizedState(true);
					Main.frame.menuBar.setMinimizedFrame(MapFrame.this);
				}
			});
			add(minItem);

			BatMenuItem fontItem = new BatMenuItem("Select font");
			fontItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Font font=FontChooser.showDialog(Main.frame, "Select font", pane.textPane.getFont());
					// A null result from the chooser leaves the font unchanged.
					if (font!=null) pane.textPane.setFont(font);
				}
			});
			add(fontItem);
			
			BatMenu transMenu=new BatMenu("Window transparency");
			BatRadioMenuItem alphaToggle = new BatRadioMenuItem("Alpha on/off");
			alphaToggle.setSelected(getAlpha()); 
			alphaToggle.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setAlpha(!getAlpha());
				}
			});
			transMenu.add(alphaToggle);
			
			BatMenu alphaMenu=new BatMenu("Select alpha value");
			JLabel alphaLabel = new JLabel("Type a value between 0-255");
			alphaLabel.setForeground(BatMenuBar.menuTextColor);
			alphaMenu.add(alphaLabel);
			BatTextMenuItem alphaItem = new BatTextMenuItem(alphaMenu)
			{
			    public void enterKey(JTextField field)
				{
					// A non-numeric entry or a value outside 0–255 throws, and the exception is
					// swallowed here. The alpha stays unchanged and the popup stays open.
					try {
						int alpha = Integer.parseInt(field.getText());
						MapFrame.this.setAlphaValue(alpha);
						Popup.this.setVisible(false);
					} catch (Exception e) {
					}
				}
			};
			// Prefilled with the current alpha so the user sees the value in effect.
			alphaItem.field.setText(""+getAlphaValue());
			alphaMenu.add(alphaItem);
			transMenu.add(alphaMenu);
			add(transMenu);
			
			setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor,
					1));

			// Clears the menu's selection so that no item starts highlighted.
			setSelected(null);

			show(c, x, y);
		}
	}

	@Override
	public String getMinimizedTitle() {
		return "Map";
	}

	@Override
	public boolean isMinimizedState() {
		return minimizedState;
	}

	@Override
	public void setMinimizedState(boolean b) {
		minimizedState=b;
	}

	@Override
	public boolean isOnTop() {
		// Any layer other than PALETTE_LAYER counts as not on top.
		return getLayer()==JLayeredPane.PALETTE_LAYER;
	}

	@Override
	public void setOnTop(boolean value) {
		if (value)
			setLayer(JLayeredPane.PALETTE_LAYER);
		else
			setLayer(JLayeredPane.DEFAULT_LAYER);		
	}

	public boolean isPlainUI() {
		return this.plainUI;
	}

	public void setPlainUI(boolean plainUI) {
		this.plainUI = plainUI;
	}

	/**
	 * Reinstalls the same MapFrameUI and the 2-pixel empty border, then passes the refresh on to
	 * the channel panel.
	 */
	@Override
	public void refreshUI() {
		setUI(UI);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		pane.refreshUI();
	}
}
