/*
 * Main client window: a JDesktopPane painted with a wallpaper hosts every internal frame, with a
 * menu bar docked below it. Game and script text reaches channel windows through the print
 * methods. Each one runs triggers, offers the message to every ChannelWindow on the desktop, and
 * falls back to a generic channel, the battle or map frame, or a newly created window when no
 * window accepts it. The constructor builds the fixed tool frames that refreshUI later walks.
 * Fullscreen switching, wallpaper loading on a worker thread, message-driven browser frames and
 * action buttons are also handled here. Lookups scan desktop.getAllFrames() on every call, so a
 * frame is found only while it is on the desktop.
 */
package com.garvetec.batclient;

import com.garvetec.batclient.desktop.ActionButton;
import com.garvetec.batclient.desktop.ActionButtonContainer;
import com.garvetec.batclient.desktop.ActionMonitor;
import com.garvetec.batclient.desktop.BatBuffFrame;
import com.garvetec.batclient.desktop.BatGraphicButton;
import com.garvetec.batclient.desktop.BatMenuBar;
import com.garvetec.batclient.desktop.BatNotification;
import com.garvetec.batclient.desktop.BatPartyFrame;
import com.garvetec.batclient.desktop.BatPartyOOFFrame;
import com.garvetec.batclient.desktop.BatPlaybackFrame;
import com.garvetec.batclient.desktop.BatScrollPaneImpl;
import com.garvetec.batclient.desktop.BatStatusMonitor;
import com.garvetec.batclient.desktop.BatTextPane;
import com.garvetec.batclient.desktop.BattleFrame;
import com.garvetec.batclient.desktop.BrowserFrame;
import com.garvetec.batclient.desktop.ChannelPanel;
import com.garvetec.batclient.desktop.ChannelWindow;
import com.garvetec.batclient.desktop.CommandLineFrame;
import com.garvetec.batclient.desktop.DesktopCycler;
import com.garvetec.batclient.desktop.EmptyBatInternalFrame;
import com.garvetec.batclient.desktop.GlobalFontControlFrame;
import com.garvetec.batclient.desktop.KeybindFrame;
import com.garvetec.batclient.desktop.MapFrame;
import com.garvetec.batclient.desktop.NoDragDesktopManager;
import com.garvetec.batclient.desktop.NotepadFrame;
import com.garvetec.batclient.desktop.ProfileManagerFrame;
import com.garvetec.batclient.desktop.QuitMenu;
import com.garvetec.batclient.desktop.ScriptFrame;
import com.garvetec.batclient.desktop.SoundControlFrame;
import com.garvetec.batclient.desktop.TriggerManagerFrame;
import com.garvetec.batclient.desktop.UIRefresher;
import com.garvetec.batclient.googlemap.JXMapFrame;
import com.garvetec.batclient.interfaces.BatButton;
import com.garvetec.batclient.interfaces.BatScrollPane;
import com.garvetec.batclient.interfaces.BatTooltipManager;
import com.garvetec.batclient.interfaces.BatWindow;
import com.garvetec.batclient.interfaces.ChannelPrintResult;
import com.garvetec.batclient.interfaces.ClientGUI;
import com.garvetec.batclient.interfaces.ParsedResult;
import com.garvetec.batclient.interfaces.SoundPlayer;
import com.garvetec.batclient.net.NetworkBubble;
import com.garvetec.batclient.scripting.CommandParser;
import com.garvetec.batclient.scripting.TriggerManager;
import com.garvetec.batclient.sound.SoundManager;
import com.garvetec.batclient.util.GlobalHotkeyManager;
import com.garvetec.batclient.util.KeyBindAction;
import com.garvetec.batclient.util.json.BrowserMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Implements the ClientGUI and UIRefresher interfaces on top of a JFrame. The public fields are
 * the window's state: the tool frames built in the constructor, plus settings that the painting,
 * printing and wallpaper code here read.
 */
public class ClientFrame extends JFrame implements ClientGUI, UIRefresher {
	public JDesktopPane desktop;

	/**
	 * A null wallpaper paints nothing but the black desktop background. The logo is drawn only
	 * while a wallpaper is set.
	 */
	Image wallpaper, bg_logo;
	/**
	 * Holds the key last applied by WallpaperThread: "default", "default2", "null", or the path or
	 * URL string exactly as it was passed in.
	 */
	public String customWallpaper;
	/**
	 * Brightness factor of the current wallpaper. Built-in and cleared wallpapers reset it to 1,
	 * which means the image is unscaled.
	 */
	public float wallpaperBrightness;
	/**
	 * Only setFullscreen changes this flag. The exclusive-fullscreen path in the constructor
	 * leaves it false.
	 */
	boolean fullscreenON = false;
	boolean lightBold=false;
	public boolean noColor = false;
	/**
	 * Window size captured on entering fullscreen through setFullscreen, and restored when leaving
	 * it.
	 */
	public Dimension preFullscreenSize;
	public boolean dockToDesktopEdges = true;
	public boolean autoReconnect=false;
	public boolean useWallpaperPush = true;
	public boolean showMenuAtCursor = true;
	public BatMenuBar menuBar;
	public MapFrame mapFrame;
	public BattleFrame battleFrame;
	public JXMapFrame realmFrame;
	public BatPartyFrame partyFrame;
	public BatPartyOOFFrame oofFrame;
	public BatStatusMonitor statusMonitor;
	public TriggerManagerFrame triggerManagerFrame;
	public ProfileManagerFrame profilesManagerFrame;
	public BatBuffFrame buffFrame;
	public ActionMonitor actionMonitor;
	public BatNotification notificationFrame;
	public ScriptFrame scriptFrame;
	public NotepadFrame notepadFrame;
	public BatPlaybackFrame playbackFrame;
	public NetworkBubble networkBubble;
	public KeybindFrame keybindFrame;
	public SoundControlFrame soundControlFrame;
	public GlobalFontControlFrame globalFontControlFrame;
	/**
	 * Script-created windows from createBatWindow, kept here so refreshUI can reach them. The list
	 * is created late in the constructor.
	 */
	public List<EmptyBatInternalFrame> emptyBatInternalFrames;
	public boolean eula = false;
	public boolean intro=false;
	public boolean newsWindowDisable = false;
	public boolean newsAlphaWindowDisable = false;
	/**
	 * Cycles selection through the desktop's internal frames for switchFrame.
	 */
	DesktopCycler cycler;
	public String playerName;
	public boolean hideTaskbar=true;
	/**
	 * Open browser frames, matched by name in handleBrowserMessage and removed only through
	 * removeBrowser.
	 */
	private ArrayList<BrowserFrame> browsers=new ArrayList<BrowserFrame>();
	
	/**
	 * Records the choice and shows or hides the bottom menu bar to match. The constructor hides
	 * the bar no matter what this flag holds.
	 */
	public void hideTaskbar(boolean hide){
		hideTaskbar=hide;
		if(hide){
	
			menuBar.setVisible(false);
			
		}
		else{
			menuBar.setVisible(true);
		}
	}

	public String getPlayerName() {
		return playerName;
	}

	public boolean isLightBold() {
		return lightBold;
	}

	public void setLightBold(boolean lightBold) {
		this.lightBold = lightBold;
	}

	/**
	 * Returns the first ChannelWindow holding a panel for the given channel, or null when no
	 * window carries it.
	 */
	public JInternalFrame getFrameByChannel(String channel) {
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof ChannelWindow) {
				ChannelWindow cw = (ChannelWindow) frames[i];
				ChannelPanel cp = cw.getChannel(channel);
				if (cp != null)
					return cw;
			}
		}
		return null;
	}

	/**
	 * Compares titles with exact, case-sensitive equals and returns the first match, or null.
	 */
	public ChannelWindow getFrameByTitle(String title) {
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof ChannelWindow) {
				ChannelWindow cw = (ChannelWindow) frames[i];
				if (cw.getTitle().equals(title))
					return cw;
			}
		}
		return null;
	}

	/**
	 * Builds a frame of the given size at (x, y) and records it for refreshUI. Any exception
	 * during construction is printed and null is returned, so callers must handle null.
	 */
	@Override
	public BatWindow createBatWindow (String name, int x, int y, int width, int height) {
		try {
			EmptyBatInternalFrame frame = new EmptyBatInternalFrame(name, width, height);
			frame.setLocation(x, y);
			emptyBatInternalFrames.add(frame);
			return frame;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Cycles the selected tab of the active ChannelWindow and wraps at both ends. When the focused
	 * frame is not a ChannelWindow and no redirect applies, nothing happens.
	 */
	public void switchTab(boolean forward) {
		JInternalFrame frame = desktop.getSelectedFrame();
		// The map, battle and realm frames have no tabs, so when one of them is focused the tabs
		// of the window holding the "generic" channel are cycled instead.
		if ((frame == mapFrame) || (frame == battleFrame)
				|| (frame == realmFrame)) {
			JInternalFrame genFrame = getFrameByChannel("generic");
			if (genFrame != null) {
				frame = genFrame;
				System.out.println("Switching generic tabs...");
			}
		}
		if ((frame != null) && (frame instanceof ChannelWindow)) {
			ChannelWindow window = (ChannelWindow) frame;
			int tab = window.tabPane.getSelectedIndex();
			int count = window.tabPane.getTabCount();
			System.out.println("switchPane()");
			// Wrap example with 3 tabs: forward from index 2 goes to 0, and backward from index 0
			// goes to 2.
			if (forward) {
				if (tab >= count - 1) {
					window.tabPane.setSelectedIndex(0);
				} else {
					window.tabPane.setSelectedIndex(tab + 1);
				}
			} else {
				if (tab == 0)
					window.tabPane.setSelectedIndex(count - 1);
				else
					window.tabPane.setSelectedIndex(tab - 1);
			}
		}
	}
	
	@Override
	public String getBaseDirectory() {
		return Main.baseDir;
	}

	/**
	 * Delegates to the DesktopCycler, which walks the desktop's internal frames in either
	 * direction.
	 */
	public void switchFrame(boolean forward) {
		if (forward) {
			cycler.cycleForward();
		} else {
			cycler.cycleBackward();
		}
	}

	/**
	 * When exclusiveFullscreen is true, the default screen device is taken over; otherwise a
	 * centred 1024x768 window is used. Steps run in a fixed order: hotkeys, then the painted
	 * desktop and its content pane, then the window mode, then the tool frames, and finally the
	 * buffer strategy.
	 */
	public ClientFrame(boolean exclusiveFullscreen) {
		super("Batclient");
		setIconImage(Main.imageHandler.getImage("GUI/icon.gif", this));
		// Closing the window through the title bar exits the whole client through Main.exit rather
		// than only disposing this frame.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Main.exit();
			}
		});

		// Ctrl+Tab and Alt+N are registered globally as the commands "/switchtab forward" and "/Notepad".
		KeyStroke ks = KeyStroke
				.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK);
		KeyBindAction action = new KeyBindAction("/switchtab forward");
		GlobalHotkeyManager.getInstance().addKeyBindAction(ks, action);
		
		ks = KeyStroke
				.getKeyStroke(KeyEvent.VK_N, InputEvent.ALT_MASK);
		action = new KeyBindAction("/Notepad");
		GlobalHotkeyManager.getInstance().addKeyBindAction(ks, action);
		
		// Startup wallpaper is bg1.jpg, while customWallpaper stays null until setWallpaper is
		// first called.
		wallpaper = Main.imageHandler.getImage("GUI/bg1.jpg", this);
		bg_logo = Main.imageHandler.getImage("GUI/bg_logo.png", this);
		// The wallpaper is stretched to the desktop on each axis independently, ignoring aspect
		// ratio. For example, a 1920x1080 image on a 1280x1024 desktop scales by 0.667
		// horizontally and 0.948 vertically. The logo is pinned to the bottom-right corner and
		// drawn only when a wallpaper is set; with none, the desktop shows its background colour.
		desktop = new JDesktopPane() {
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				if (wallpaper != null) {
					Graphics2D g2d = (Graphics2D) g;
					AffineTransform scale = new AffineTransform();
					scale.scale(
							(double) desktop.getWidth()
									/ wallpaper.getWidth(null),
							(double) desktop.getHeight()
									/ wallpaper.getHeight(null));
					g2d.drawImage(wallpaper, scale, desktop);
					g.drawImage(bg_logo, desktop.getWidth()
							- bg_logo.getWidth(null), desktop.getHeight()
							- bg_logo.getHeight(null), null, desktop);
				}
			}
		};
		// A right-click release on empty desktop toggles the quit menu. A missing or hidden menu
		// is replaced by a new QuitMenu, and a visible one is hidden. In either case the menu is
		// then positioned at the cursor's screen location.
		desktop.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					QuitMenu quitMenu = KeyBindAction.quitMenu;
					if ((quitMenu == null) || (!quitMenu.isVisible())) {
						quitMenu = new QuitMenu();
					} else {
						quitMenu.setVisible(false);
					}
					quitMenu.setLocation(e.getLocationOnScreen());
				}
			}
		});
		// The desktop manager is swapped before any frame is added, so every internal frame is
		// moved through NoDragDesktopManager.
		desktop.setDesktopManager(new NoDragDesktopManager());
		
		// The cycler is bound to this desktop instance, so it must be created after the desktop
		// exists.
		cycler = new DesktopCycler(desktop);
		
		desktop.setDragMode(JDesktopPane.LIVE_DRAG_MODE);
		desktop.setBackground(Color.BLACK);
		// Desktop in the centre and menu bar along the south edge, so hiding the bar gives its
		// height back to the desktop.
		JPanel contentPane = new JPanel(new BorderLayout());
		menuBar = new BatMenuBar();
		contentPane.add(desktop, BorderLayout.CENTER);
		contentPane.add(menuBar, BorderLayout.SOUTH);
		menuBar.setVisible(false);
		setContentPane(contentPane);

		// Undecorated and non-resizable must both be set before setFullScreenWindow, because
		// decorations cannot be changed once the frame is displayable.
		if (exclusiveFullscreen) {
			GraphicsEnvironment env = GraphicsEnvironment
					.getLocalGraphicsEnvironment();
			GraphicsDevice device = env.getDefaultScreenDevice();
			this.setUndecorated(true);
			this.setResizable(false);
			device.setFullScreenWindow(this);
			validate();
		} else {
			// Windowed mode: a fixed starting size, and passing null to setLocationRelativeTo
			// centres the window on screen.
			setSize(1024, 768);
			setLocationRelativeTo(null);
		}

		// Each tool frame receives this window as its owner. They must exist before refreshUI,
		// which calls each one without a null check.
		mapFrame = new MapFrame(this);
		battleFrame = new BattleFrame(this);
		keybindFrame = new KeybindFrame(this);
		soundControlFrame = new SoundControlFrame(this);
		globalFontControlFrame = new GlobalFontControlFrame(this);
		realmFrame = new JXMapFrame(this);
		partyFrame = new BatPartyFrame(this);
		oofFrame = new BatPartyOOFFrame(this);
		statusMonitor = new BatStatusMonitor(this);
		triggerManagerFrame = new TriggerManagerFrame(this);
		profilesManagerFrame = new ProfileManagerFrame(this);
		networkBubble = new NetworkBubble(this);
		buffFrame = new BatBuffFrame(this);
		actionMonitor = new ActionMonitor(this);
		playbackFrame = new BatPlaybackFrame(this);
		notificationFrame = new BatNotification(this);
		scriptFrame = new ScriptFrame(this);
		notepadFrame = new NotepadFrame(this);
		// This list is created only after the tool frames, so createBatWindow must not be reached
		// while the constructor is still running.
		emptyBatInternalFrames=new ArrayList<EmptyBatInternalFrame>();
		// pack makes the frame displayable, which createBufferStrategy below requires; on a frame
		// that is not displayable it throws IllegalStateException.
		pack();
		
		// Requests double buffering and logs the capabilities the platform actually granted, since
		// page flipping and acceleration depend on the graphics device.
		createBufferStrategy(2);
		BufferStrategy strategy = getBufferStrategy(); 
		System.out.println("BufferStrategy is: "+strategy);
		System.out.println("isPageFlipping: "+strategy.getCapabilities().isPageFlipping());
		System.out.println("isMultiBufferAvailable: "+strategy.getCapabilities().isMultiBufferAvailable());
		System.out.println("isFullScreenRequired: "+strategy.getCapabilities().isFullScreenRequired());
		System.out.println("getBackBufferCapabilities.isAccelerated: "+strategy.getCapabilities().getBackBufferCapabilities().isAccelerated());
		System.out.println("getFrontBufferCapabilities.isAccelerated: "+strategy.getCapabilities().getFrontBufferCapabilities().isAccelerated());

	}
	
	/**
	 * Draws the image into a new screen-compatible image of the target size using bicubic
	 * interpolation. For example, 800x600 to 400x300 halves both axes. Aspect ratio is not
	 * preserved, so 800x600 to 400x400 squashes it vertically.
	 */
	static BufferedImage rescale(BufferedImage original, int width, int height, int transparency) {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd = ge.getDefaultScreenDevice();
		GraphicsConfiguration gc = gd.getDefaultConfiguration();
		BufferedImage rescaled = gc.createCompatibleImage(width, height, transparency);
		Graphics2D g = rescaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.drawImage(original, 0, 0, width, height, null);
		g.dispose();
		return rescaled;
	}
	
	/**
	 * Adds nothing over JFrame painting; the wallpaper is drawn by the desktop's paintComponent
	 * instead.
	 */
	public void paint(Graphics g) {
		super.paint(g);
	}
	
	@Override
	public BatTooltipManager getBatTooltipManager() {
		return com.garvetec.batclient.util.BatTooltipManager.getInstance();
	}

	@Override
	public SoundPlayer getSoundPlayer() {
		return SoundManager.getInstance();
	}

	/**
	 * True only when the window is both visible and holds focus. A hidden window, or a visible one
	 * in the background, returns false.
	 */
	public boolean soundAvailable() {
		if (!isVisible()) {
			return false;
		}
		if (isFocused()) {
			return true;
		}
		return false;

	}

	/**
	 * Wraps the view in the client's own scroll pane implementation, with its default scroll bar
	 * policies.
	 */
	public BatScrollPane createScrollPane(Component view) {
		BatScrollPaneImpl pane = new BatScrollPaneImpl(view);
		return pane;
	}
	
	/**
	 * Same as the single-argument form, after which the given JScrollPane-style policy constants
	 * are applied to each scroll bar.
	 */
	public BatScrollPane createScrollPane(Component view, int verticalPolicy, int horizontalPolicy) {
		BatScrollPane pane = createScrollPane(view);
		pane.setVerticalScrollBarPolicy(verticalPolicy);
		pane.setHorizontalScrollBarPolicy(horizontalPolicy);
		return pane;
	}
	
	/**
	 * Returns a graphic button with the listener attached through setActionListener.
	 */
	public BatButton createBatButton (String title, ActionListener listener) {
		BatGraphicButton button = new BatGraphicButton(title);
		button.setActionListener(listener);
		return button;
	}

	/**
	 * The frame is hidden and disposed first because setUndecorated throws
	 * IllegalComponentStateException on a displayable frame. The visibility held before the call
	 * is restored at the end.
	 */
	public void setFullscreen(boolean value) {
		boolean visible = isVisible();
		this.setVisible(false);
		this.dispose();
		if (value) {
			setUndecorated(true);
			// Captured before the bounds change, so leaving fullscreen later restores the windowed
			// size rather than the screen size.
			preFullscreenSize = getSize();
			// Covers the full screen size from the default toolkit, placed at the origin. This is
			// a borderless window, not exclusive device fullscreen.
			setBounds(new Rectangle(Toolkit.getDefaultToolkit()
					.getScreenSize()));
			fullscreenON = true;
		} else {
			// Leaving when fullscreen was never entered through this method keeps the current size
			// and decorations, so the constructor's exclusive mode is left as it is.
			if (fullscreenON) {
				setUndecorated(false);
				setSize(preFullscreenSize);
				setLocationRelativeTo(null);
				fullscreenON = false;
			} else {
				fullscreenON = false;
			}
		}
		setVisible(visible);
	}

	public boolean isFullscreen() {
		return fullscreenON;
	}

	/**
	 * Runs triggers once, then offers the text to the "news" channel of every ChannelWindow. A
	 * null result from the triggers drops the message.
	 */
	public void printNews(ParsedResult message) {
		message = TriggerManager.getInstance().checkTriggers(message, false);
		if (message == null) {
			return;
		}
		JInternalFrame[] frames = desktop.getAllFrames();
		boolean printed = false;
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof ChannelWindow) {
				try {
					// The running printed flag is passed so that windows after the first one know
					// a copy has already been shown.
					if (((ChannelWindow) frames[i]).printText("news", message,
							false, printed).isPrinted()) {
						printed = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (!printed) {
			// Like the battle and map fallbacks, this one skips triggers because they already ran
			// above.
			if(Main.frame.newsWindowDisable){
				printAttributedString("generic",message, false, true);
				return;
			}
			// With no news channel anywhere, a new 600x500 always-on-top window with a single
			// "news" channel is created. It is translucent unless newsAlphaWindowDisable is set.
			ChannelWindow frame = new ChannelWindow(Main.frame,
					new Dimension(600, 500), "NewsWindow", true, true, true,
					true);

			frame.setOnTop(true);
			ChannelPanel pane = new ChannelPanel("News");
			pane.addChannel("news");
			frame.addChannelPane(pane);
			frame.setAlpha(!Main.frame.newsAlphaWindowDisable);
			frame.setVisible(true);
			// Centres the window on the desktop. For example, a 1024-wide desktop and a 600-wide
			// frame give x = 512 - 300 = 212.
			frame.setLocation((desktop.getWidth() / 2) - frame.getWidth() / 2,
					(desktop.getHeight() / 2) - frame.getHeight() / 2);
			// Popping up the window would take focus, so focus goes back to the last command line
			// before the text is added.
			Main.requestFocusOnLastUsedCommandLine();
			pane.textPane.addString(message);
		}

	}

	/**
	 * A frame whose top-left corner is left of or above the desktop, or beyond its width or
	 * height, is moved to (0, 0). Both axes are reset even when only one is off; for example,
	 * (-50, 200) becomes (0, 0). A corner exactly at the desktop width is left where it is.
	 */
	public void moveAllFramesIntoView() {
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			int x = frames[i].getX();
			int y = frames[i].getY();
			boolean move = false;
			if ((x > desktop.getWidth()) || (x < 0)) {
				move = true;
			}
			if ((y > desktop.getHeight()) || (y < 0)) {
				move = true;
			}
			if (move) {
				frames[i].setLocation(0, 0);
			}
		}
	}

	/**
	 * Hides and disposes every ChannelWindow on the desktop. Tool frames and other internal frames
	 * stay open.
	 */
	public void closeAllChannelWindows() {
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof ChannelWindow) {
				frames[i].setVisible(false);
				frames[i].dispose();
			}
		}
	}

	/**
	 * Every window that holds "generic" is raised and selected in desktop order, so the last one
	 * found ends up selected.
	 */
	public void setGenericFocus() {
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof ChannelWindow) {
				ChannelWindow win = (ChannelWindow) frames[i];
				ChannelPanel channel = win
						.getChannel("generic");
				if (channel != null) {
					win.toFront();
					win.setSelected(true);
				}
			}
		}
	}

	/**
	 * In a window with several panels, only the named channel is removed. A window whose only
	 * panel holds at most one channel is closed entirely. A single panel that still holds other
	 * channels is left untouched.
	 */
	public void closeChannelWindow(String name) {
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof ChannelWindow) {
				ChannelWindow win = (ChannelWindow) frames[i];
				ChannelPanel channel = win.getChannel(name);
				if (channel != null) {
					ArrayList<ChannelPanel> channels = win.getChannelPanels();
					if (channels.size() > 1) {
						win.removeChannel(name);
					} else {
						// the last panel is closed only when it holds a single channel
						if (channels.get(0).getChannels().size() <= 1) {
							win.setVisible(false);
							win.dispose();
						}
					}
				}
			}
		}
	}

	/**
	 * Triggers run once, and a null result drops the message. Each window is then tried with the
	 * channels "battle", "*" and "catch-all" in that order.
	 */
	public void printBattle(ParsedResult message) {
		message = TriggerManager.getInstance().checkTriggers(message, false);
		if (message == null) {
			return;
		}
		JInternalFrame[] frames = desktop.getAllFrames();
		boolean printed = false;
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof ChannelWindow) {
				try {
					// The else-if chain stops at the first channel that accepts the text, so one
					// window prints it at most once.
					if (((ChannelWindow) frames[i]).printText("battle", message,
							false, printed).isPrinted()) {
						printed = true;
					} else if (((ChannelWindow) frames[i]).printText("*",
							message, false, printed).isPrinted()) {
						printed = true;
					} else if (((ChannelWindow) frames[i]).printText(
							"catch-all", message, false, printed).isPrinted()) {
						printed = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// If no window took the text and the battle frame is hidden, it goes to "generic" without
		// a second trigger pass. Otherwise the battle frame's pane also receives it, even when a
		// channel window already printed it.
		if ((!printed) && (!battleFrame.isVisible())) {
			printAttributedString("generic", message, false, true);
		} else {
			battleFrame.pane.textPane.addString(message);
		}
	}

	/**
	 * Hands the prompt text unparsed to every ChannelWindow, which decide for themselves how to
	 * show it.
	 */
	public void printPrompt(String message) {
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof ChannelWindow) {
				ChannelWindow win = (ChannelWindow) frames[i];
				win.printPrompt(message);
			}
		}
	}

	/**
	 * Map output replaces rather than appends: the map frame is cleared before every new map.
	 * Triggers run once at the start, and a null result drops the message.
	 */
	public void printMap(ParsedResult message) {
		message = TriggerManager.getInstance().checkTriggers(message, false);
		if (message == null) {
			return;
		}
		String text = message.getStrippedText();
		// The stripped text "NoMapSupport" is a marker, not a map. It blanks the map frame, writes
		// a centred notice, and stops before any channel window sees it.
		if (text.equals("NoMapSupport")) {
			mapFrame.pane.textPane.clear();
			mapFrame.pane.textPane
					.addText("\n\n\n\n\n\n\n                      This location does not support maps.");
			return;
		}
		JInternalFrame[] frames = desktop.getAllFrames();
		boolean printed = false;
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof ChannelWindow) {
				try {
					// Unlike the battle path, this goes through printString with an extra true
					// argument, trying "map", then "*", then "catch-all" in each window.
					if (((ChannelWindow) frames[i]).printString("map", message,
							true, false, printed).isPrinted()) {
						printed = true;
					} else if (((ChannelWindow) frames[i]).printString("*",
							message, true, false, printed).isPrinted()) {
						printed = true;
					} else if (((ChannelWindow) frames[i]).printString(
							"catch-all", message, true, false, printed)
							.isPrinted()) {
						printed = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if ((!printed) && (!mapFrame.isVisible())) {
			printAttributedString("generic", message, false, true);
		} else {
			mapFrame.pane.textPane.clear();
			mapFrame.pane.textPane.addString(message);
		}
	}

	/**
	 * Triggers are on by default; the text is parsed first and then routed by panel name.
	 */
	public void printTextToWindow(String windowname, String text) {
		printTextToWindow(windowname, text, true);

	}

	public void printTextToWindow(String windowname, String msg,
			boolean useTriggers) {
		ParsedResult result = Main.textParser.parseText(msg);
		printAttributedStringToWindow(windowname, result, useTriggers);
	}

	/**
	 * Triggers are on by default in this overload as well.
	 */
	public void printAttributedStringToWindow(String windowname,
			ParsedResult msg) {
		printAttributedStringToWindow(windowname, msg, true);
	}

	/**
	 * Matches on the display name of each panel, not on its channel names, and every matching
	 * panel in every window receives the text. With no match, the text is silently dropped, with
	 * no fallback.
	 */
	public void printAttributedStringToWindow(String windowname,
			ParsedResult text, boolean useTriggers) {
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof ChannelWindow) {
				ChannelWindow win = (ChannelWindow) frames[i];
				ArrayList<ChannelPanel> panels = win.getChannelPanels();
				for (ChannelPanel panel : panels) {
					if (panel.getName().equals(windowname)) {
						panel.textPane.addString(text);
					}
				}
			}
		}

	}

	/**
	 * Forwards to the CommandParser singleton; the single-argument overload passes null for vars.
	 */
	public void doCommand(String cmd, ArrayList<String> vars) {
		CommandParser.getInstance().doCommand(cmd, vars);

	}

	public void doCommand(String cmd) {
		CommandParser.getInstance().doCommand(cmd, null);
	}

	/**
	 * Parses the raw text and enables the catch-all fallback, so unrouted text lands in "generic".
	 */
	public void printText(String channel, String msg, boolean useTriggers) {
		printText(channel, msg, useTriggers, true);
	}

	public void printText(String channel, String msg, boolean useTriggers,
			boolean catchAll) {
		ParsedResult result = Main.textParser.parseText(msg);
		printAttributedString(channel, result, useTriggers, catchAll);
	}

	/**
	 * Parses the message, colours all of it, and routes it with triggers and the catch-all
	 * fallback.
	 */
	public void printText(String channel, String message, String htmlColorCode) {
		ParsedResult result = Main.textParser
				.parseText(message);
		Color c = null;
		// Accepts the colour with or without a prefix. "ff0000" decodes as "#ff0000". "0xff0000"
		// fails with "#" added, then decodes as it stands. If both attempts fail, the second
		// decode throws a NumberFormatException out of this method.
		try {
			c = Color.decode("#" + htmlColorCode);
		} catch (Exception ignored) {
		}
		if (c == null) {
			c = Color.decode(htmlColorCode);
		}
		result.addAttribute(TextAttribute.FOREGROUND, c);
		printAttributedString(channel, result, true, true);

	}

	/**
	 * Triggers and the catch-all fallback are both enabled.
	 */
	public void printText(String channel, String msg) {
		ParsedResult result = Main.textParser.parseText(msg);
		printAttributedString(channel, result, true, true);
	}

	/**
	 * Returns the panel holding the channel in the first window that has it, or null.
	 */
	public ChannelPanel getChannelPanel(String channel) {
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof ChannelWindow) {
				ChannelWindow win = (ChannelWindow) frames[i];
				ChannelPanel panel = win.getChannel(channel);
				if (panel != null) {
					return panel;
				}
			}
		}
		return null;
	}

	/**
	 * A null channel means "generic". Triggers may rewrite the message or drop it by returning
	 * null. Every ChannelWindow is then offered the message, and the catchAll flag is passed down
	 * to each printText call.
	 */
	public void printAttributedString(String channel, ParsedResult message,
			boolean useTriggers, boolean catchAll) {
		if (channel == null) {
			channel = "generic";
		}
		if (useTriggers) {
			message = TriggerManager.getInstance()
					.checkTriggers(message, false);
		}
		if (message == null) {
			return;
		}
		JInternalFrame[] frames = desktop.getAllFrames();
		boolean printedVisible = false;
		boolean printed = false;
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof ChannelWindow) {
				try {
						// printedVisible is carried forward so that each later window knows
						// whether a visible copy already exists. Exceptions from one window are
						// printed so that the remaining windows still get the message.
						ChannelPrintResult result = ((ChannelWindow) frames[i])
								.printText(channel, message, catchAll,
										printedVisible);
						if (result.isPrinted()) {
							printed = true;
						}
						if (result.isPrintedVisible()) {
							printedVisible = true;
						}
					}
				 catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Only when no window printed the message and catchAll is set does it reach the "generic"
		// fallback, which may create a window.
		if (!printed) {
			if ((!printed) && catchAll) {
				catchAll(message);
			}
		}
	}

	/**
	 * Carries the same routing as the four-argument printAttributedString in Runnable form,
	 * reading its arguments from the fields set by the constructor.
	 */
	private class PrintRunnable implements Runnable {
		String channel;
		ParsedResult message;
		boolean useTriggers;
		boolean catchAll;

		public PrintRunnable(String channel, ParsedResult message,
				boolean useTriggers, boolean catchall) {
			this.channel = channel;
			this.message = message;
			this.useTriggers = useTriggers;
			catchAll = catchall;
		}

		@Override
		public void run() {
			if (channel == null) {
				channel = "generic";
			}
			if (useTriggers) {
				message = TriggerManager.getInstance().checkTriggers(message,
						false);
			}
			if (message == null) {
				return;
			}
			JInternalFrame[] frames = desktop.getAllFrames();
			boolean printedVisible = false;
			boolean printed = false;
			for (int i = 0; i < frames.length; i++) {
				if (frames[i] instanceof ChannelWindow) {
					try {
							ChannelPrintResult result = ((ChannelWindow) frames[i])
									.printText(channel, message, catchAll,
											printedVisible);
							if (result.isPrinted()) {
								printed = true;
							}
							if (result.isPrintedVisible()) {
								printedVisible = true;
							}
						}
					 catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (!printed) {
				if ((!printed) && catchAll) {
					catchAll(message);
				}
			}

		}

	}

	/**
	 * The battle and map frames are reset to " \n" by name, while every channel panel holding the
	 * channel gets textPane.clear().
	 */
	public void clearChannel(String channel) {
		if (channel.equals("battle")) {
			battleFrame.pane.textPane.setText(" \n");
		}
		if (channel.equals("map")) {
			mapFrame.pane.textPane.setText(" \n");
		}
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof ChannelWindow) {
				try {
					ChannelWindow win = (ChannelWindow) frames[i];
					ChannelPanel panel = win.getChannel(channel);
					if (panel != null) {
						panel.textPane.clear();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same scan as clearChannel, except that channel panels get textPane.cls() instead of clear().
	 */
	public void cls(String channel) {
		if (channel.equals("battle")) {
			battleFrame.pane.textPane.setText(" \n");
		}
		if (channel.equals("map")) {
			mapFrame.pane.textPane.setText(" \n");
		}
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof ChannelWindow) {
				try {
					ChannelWindow win = (ChannelWindow) frames[i];
					ChannelPanel panel = win.getChannel(channel);
					if (panel != null) {
						panel.textPane.cls();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Triggers are on and catch-all is off, so text for a channel no window holds is dropped.
	 */
	public void printAttributedString(String channel, ParsedResult msg) {
		printAttributedString(channel, msg, true, false);
	}

	/**
	 * Catch-all is off here too; only the trigger flag is chosen by the caller.
	 */
	public void printAttributedString(String channel, ParsedResult message,
			boolean useTriggers) {
		printAttributedString(channel, message, useTriggers, false);
	}

	/**
	 * Focuses the command line of the first ChannelWindow whose command panel is visible, without
	 * checking which channels that window holds.
	 */
	public void grabGenericFocus() {
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof ChannelWindow) {
				ChannelWindow win = (ChannelWindow) frames[i];
				if (win.cmdPanel.isVisible()) {
					win.commandline.grabFocus();
					return;
				}
			}
		}
	}

	/**
	 * Loads a wallpaper off the event thread so the MediaTracker wait blocks only this thread.
	 * "default" loads bg.jpg. "default2" loads bg1.jpg and records "default2". "null" or "none"
	 * clears the wallpaper. Any other value is tried as a file path, then under
	 * baseDir/wallpapers, and finally as a URL.
	 */
	public class WallpaperThread extends Thread {
		/**
		 * Raw setting string as passed to setWallpaper, compared against the built-in keys first.
		 */
		String imagePath;
		ClientFrame frame;
		/**
		 * Multiplier for each colour channel; 1 skips the conversion step entirely.
		 */
		float brightness;

		public WallpaperThread(String imagePath, ClientFrame frame, float brightness) {
			this.imagePath = imagePath;
			this.frame = frame;
			this.brightness=brightness;
		}

		/**
		 * The built-in keys return early and reset brightness to 1. A failed file or URL load
		 * prints the error and leaves the previous wallpaper in place.
		 */
		public void run() {
			
			if (imagePath.equals("default")) {
				wallpaper = Main.imageHandler.getImage("GUI/bg.jpg", frame);
				customWallpaper = "default";
				wallpaperBrightness=1;
				desktop.repaint();
				return;
			}
	
			if (imagePath.equals("default2")) {
				wallpaper = Main.imageHandler.getImage("GUI/bg1.jpg", frame);
				customWallpaper = "default2";
				wallpaperBrightness=1;
				desktop.repaint();
				return;
			}
			// Both "null" and "none" clear the wallpaper, and "null" is what gets recorded.
			if (imagePath.equals("null") || imagePath.equals("none")) {
				customWallpaper = "null";
				wallpaper = null;
				wallpaperBrightness=1;
				desktop.repaint();
				return;
			}
			// Tries the path as given, relative to the working directory when it is not absolute,
			// and then the same name under baseDir/wallpapers.
			File file = new File(imagePath);
			if (!file.exists()) {
				file = new File(Main.baseDir + "/wallpapers/" + imagePath);
			}
			if ((file != null) && (file.exists())) {
				try {
					Image image = Toolkit.getDefaultToolkit().getImage(
							file.toURI().toURL());
					MediaTracker tracker = new MediaTracker(frame);

					tracker.addImage(image, 0);
					try {
						tracker.waitForAll();
					} catch (InterruptedException e) {
						System.out.println("Failed waiting for image tracker:" + e);
					}
					if (image != null) {
						// The image is copied into an RGB buffer and each channel is multiplied.
						// At 0.5, a red value of 200 becomes 100; at 1.5 it becomes 300 and is
						// clipped to 255. Copying into an RGB buffer also drops any alpha.
						if (brightness!=1) {
							BufferedImage bimage = new BufferedImage(image.getWidth(null), image.getHeight(null),BufferedImage.TYPE_INT_RGB);
							Graphics2D g=bimage.createGraphics();
							g.drawImage(image, 0, 0, null);
							g.dispose();
							RescaleOp op = new RescaleOp(brightness, 0.0f, null);
							image = op.filter(bimage, null);
						}
						wallpaperBrightness=brightness;
						wallpaper = image;
						customWallpaper = imagePath;
						desktop.validate();
						desktop.repaint();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				try {
		
					// Anything that is neither a built-in key nor an existing file is treated as a
					// URL. A malformed string throws and is caught below, leaving the wallpaper
					// unchanged.
					URL url = new URL(imagePath);
					Image image = Toolkit.getDefaultToolkit().getImage(url);
					MediaTracker tracker = new MediaTracker(frame);
					tracker.addImage(image, 0);
					try {
						tracker.waitForAll();
					} catch (InterruptedException e) {
						System.out.println("Failed waiting for image tracker:" + e);
					}
					if (image != null) {
						if (brightness!=1) {
							BufferedImage bimage = new BufferedImage(image.getWidth(null), image.getHeight(null),BufferedImage.TYPE_INT_RGB);
							Graphics2D g=bimage.createGraphics();
							g.drawImage(image, 0, 0, null);
							g.dispose();
							RescaleOp op = new RescaleOp(brightness, 0.0f, null);
							image = op.filter(bimage, null);
						}
						wallpaperBrightness=brightness;
						wallpaper = image;
						customWallpaper = imagePath;
						desktop.validate();
						desktop.repaint();
					}
							
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Starts a new loader thread each call, so the caller returns before the image is loaded.
	 */
	@Override
	public void setWallpaper(String imagePath) {
		new WallpaperThread(imagePath, this, 1).start();

	}
	/**
	 * Like the single-argument form, with the brightness factor applied after loading.
	 */
	@Override
	public void setWallpaper(String imagePath, float brightness) {
		new WallpaperThread(imagePath, this, brightness).start();

	}
	/**
	 * Appends to the first "generic" panel found and stops there. When no window holds "generic",
	 * a new 500x400 window with one "generic" panel is created, so the next call finds it.
	 */
	public void catchAll(ParsedResult message) {
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof ChannelWindow) {
				ChannelWindow cw = (ChannelWindow) frames[i];
				ChannelPanel generic = cw.getChannel("generic");
				if (generic != null) {
					generic.textPane.addString(message);
					return;
				}
			}
		}

		ChannelPanel generic = new ChannelPanel("Generic");
		generic.addChannel("generic");
		ChannelWindow mainFrame = new ChannelWindow(this, new Dimension(500,
				400), "GenericWindow", true, true, true, true);
		mainFrame.addChannelPane(generic);
		mainFrame.setVisible(true);
		generic.textPane.addString(message);

	}
	
	/**
	 * Returns a fresh text pane each call; nothing here keeps track of it.
	 */
	public BatTextPane createBatTextArea() {
		return new BatTextPane();
	}

	public boolean isDockToDesktopEdges() {
		return dockToDesktopEdges;
	}

	public void setDockToDesktopEdges(boolean dockToDesktopEdges) {
		this.dockToDesktopEdges = dockToDesktopEdges;
	}

	/**
	 * Type 1 selects Main.actionButtons1 and type 2 selects Main.actionButtons2; anything else
	 * throws. The index must be 0 to 23, so 24 throws. Title, action and image URL are then
	 * applied to that button.
	 */
	public void setActionButton(int type, int button, String title, String action,
			String customImageURL) {

		ActionButtonContainer container;

		if (type == 1) {
			container = Main.actionButtons1;
		} else if (type == 2) {

			container = Main.actionButtons2;
		} else {
			throw new RuntimeException("Invalid type. Must be 1 or 2.");
		}
		if ((button < 0) || (button > 23)) {
			throw new RuntimeException(
					"Invalid button index. Must be between 0 and 23.");
		}
		ActionButton ab = container.getButtons()[button];
		ab.setTitle(title);
		ab.setAction(action);
		ab.setCustomImageURL(customImageURL);
	}

	/**
	 * Finds an existing browser by case-insensitive name; if several match, the last one in the
	 * list wins. An open message navigates an existing browser or creates, shows and records a new
	 * one. A close message removes the named browser, or does nothing when none matches.
	 */
	public void handleBrowserMessage(BrowserMessage browserMessage) {
		BrowserFrame browser=null;
		for(BrowserFrame browserFrame:browsers){
			if(browserFrame.getName().equalsIgnoreCase(browserMessage.getName()))
				browser=browserFrame;
		}
		if(browserMessage.isOpen()){
			if(browser != null){
				browser.toUrl(browserMessage.getUrl());
				
			}else{
				browser=new BrowserFrame(this,browserMessage.getName(),browserMessage.getWidth(),browserMessage.getHeight());
				
				browser.toUrl(browserMessage.getUrl());
				browser.setBrowserControlsEnabled(browserMessage.isControlsEnabled());
				// A new frame still at the origin is moved to (20, 50) so it does not cover the
				// desktop's top-left corner.
				if(browser.getLocation().equals(new Point(0,0))){
					browser.setLocation(20,50);
				}
				browser.toUrl(browserMessage.getUrl());
				browser.setVisible(true);
				browsers.add(browser);
			}
		}else{
			if(browser!=null){
				removeBrowser(browser);
			}
		}
	}
	/**
	 * Removes the frame from the list, then hides it, detaches it from the desktop and disposes
	 * it, so handleBrowserMessage will create a fresh one next time.
	 */
	public void removeBrowser(BrowserFrame browser){
		browsers.remove(browser);
		browser.setVisible(false);
		desktop.remove(browser);
		browser.dispose();
	}

	/**
	 * Refreshes the menu bar and every tool frame built in the constructor. It then refreshes the
	 * frames that come and go: channel windows and command-line frames found on the desktop, and
	 * the recorded script windows.
	 */
	public void refreshUI() {
		menuBar.refreshUI();
		globalFontControlFrame.refreshUI();
		statusMonitor.refreshUI();
		actionMonitor.refreshUI();

		battleFrame.refreshUI();
		notificationFrame.refreshUI();
		buffFrame.refreshUI();
		partyFrame.refreshUI();
		oofFrame.refreshUI();
		keybindFrame.refreshUI();
		profilesManagerFrame.refreshUI();
		soundControlFrame.refreshUI();
		
		mapFrame.refreshUI();
		realmFrame.refreshUI();
		triggerManagerFrame.refreshUI();
		scriptFrame.refreshUI();
		playbackFrame.refreshUI();
		networkBubble.refreshUI();
		notepadFrame.refreshUI();

		// Frames that are not on the desktop are skipped here, because they come from
		// getAllFrames.
		for (JInternalFrame jInternalFrame : desktop.getAllFrames()) {
			if(jInternalFrame instanceof ChannelWindow){
				((ChannelWindow)jInternalFrame).refreshUI();
			} else if(jInternalFrame instanceof CommandLineFrame){
				((CommandLineFrame)jInternalFrame).refreshUI();
			}
		}

		// Script windows are reached through the list, so they are refreshed even when they are
		// not currently on the desktop.
		for (EmptyBatInternalFrame emptyBatInternalFrame : emptyBatInternalFrames) {
			emptyBatInternalFrame.refreshUI();
		}
	}

}
