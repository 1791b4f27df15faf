/*
 * Builds the bottom bar of the desktop window. Three image buttons on the left open popup menus
 * for network, settings and help. A center strip holds one button per minimized frame, and a
 * fixed-width right area shows the ping status, a fullscreen toggle and a clock kept current by a
 * background thread. Each popup is rebuilt from scratch by the static add*Menu methods every time
 * it opens, so its radio checks and logging entries read the current state of Main and its frames.
 * The open popups, their shared UI delegate and the lazily created help frames are kept in fields
 * so that refreshUI can restyle them later.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.googlemap.JXMapFrame;
import com.garvetec.batclient.scripting.TriggerManager;
import com.garvetec.batclient.util.BatTooltipManager;
import com.garvetec.batclient.util.ColorItem;
import com.garvetec.batclient.util.ExampleScriptHTMLActionListener;
import com.garvetec.batclient.util.FileHandler;
import com.garvetec.batclient.util.GIFFilter;
import com.garvetec.batclient.util.JPGFilter;
import com.garvetec.batclient.util.Logger;
import com.garvetec.batclient.util.TXTFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The menu bar which extends along the bottom of the application.
 * Its the thing that contains the clock, network/help/settings menus etc.
 * It also contains the taskbar buttons of minimized frames.
 * Contains some fields related to showing the menus...
 *
 */
public class BatMenuBar extends JPanel implements UIRefresher {

    /**
     * Solid fill set as the panel background; paintComponent then covers it with bgImage whenever
     * that image is present.
     */
    Color bgColor = new Color(50, 59, 66);

    /**
     * Loaded in the constructor and stretched over the whole bar. Its width and height also fix
     * the bar's size inside createNetworkMenu, so it must be loaded before that method runs.
     */
    Image bgImage;

    /**
     * Backdrop image shared by two labels: the clock draws it at its natural size, the network
     * label stretches it to 150 pixels wide.
     */
    Image clockBg;

    /**
     * Started once by the constructor; its run loop never exits, so it keeps rewriting clockLabel
     * for the life of the program.
     */
    ClockThread clockThread;

    JLabel clockLabel;

    /**
     * Public so other code can change the connection or ping text; its own click handler, set up
     * in createNetworkMenu, toggles ping on the network connection.
     */
    public JLabel netLabel;

    BatMenuImageButton connect;

    BatMenuImageButton settings;

    BatMenuImageButton help;

    /**
     * Public handle to the fullscreen toggle placed in the absolute-layout right pane.
     */
    public FullscreenButton fsb;

    /**
     * These menu images are static but are assigned by the constructor, so they stay null until
     * the first BatMenuBar is built, and each later construction replaces them for every user.
     */
    public static Image menuitem_bg;

    public static Image menuitem_hover_bg;

    public static Image menu_expand_arrow;

    public static Image menu_radio_checked;

    public static Image menu_radio_unchecked;

    public static Font font = new Font("Tahoma", Font.PLAIN, 11);

    /**
     * Color of the 1-pixel line border put around each popup just before it is shown.
     */
    public static Color menuBorderColor = new Color(15, 18, 20);

    /**
     * Foreground color given to the labels that show the current log file path inside the logging
     * submenus.
     */
    public static Color menuTextColor = new Color(205, 216, 232);

    /** Field containing the help part of the batmenu */
    private JPopupMenu helpMenu = null;

    /** Field containing the network part of the batmenu */
    private JPopupMenu netMenu = null;

    /** Field containing the settings part of the batmenu */
    private JPopupMenu settingsMenu = null;

    /**
     * Receives one MinimizeButton per call to setMinimizedFrame, in call order. The lookup methods
     * still filter its children with instanceof before casting.
     */
    private JPanel minFramePanel;

    /**
     * A single delegate field that each popup overwrites when it opens, so it always holds the UI
     * of the popup opened last. refreshUI reapplies this same instance to every popup that is
     * still open.
     */
    private BatPopupMenuUI batPopupMenuUI;

    /**
     * Order of the steps matters. The images are loaded first because createNetworkMenu reads
     * bgImage's size. createNetworkMenu, createSettingsMenu and createHelpMenu must run before the
     * layout code below, which adds netLabel, connect, settings and help; otherwise those adds
     * would receive null.
     */
    public BatMenuBar() {
        super();
        setBackground(bgColor);
        bgImage = Main.imageHandler.getImage("GUI/menu_bg.gif", this);
        clockBg = Main.imageHandler.getImage("GUI/clock_bg.gif", this);

        // Assigns the static images shared by the popup menu items: radio checked and unchecked
        // marks, the submenu arrow and the normal and hover item backgrounds.
        menu_radio_checked = Main.imageHandler.getImage("GUI/menu_radio_checked.png", this);
        menu_radio_unchecked = Main.imageHandler.getImage("GUI/menu_radio_unchecked.png", this);
        menu_expand_arrow = Main.imageHandler.getImage("GUI/menu_expand_arrow.png", this);
        menuitem_bg = Main.imageHandler.getImage("GUI/menuitem_bg.png", this);
        menuitem_hover_bg = Main.imageHandler.getImage("GUI/menuitem_hover_bg.png", this);

        // Anonymous subclass paints the clock backdrop at its natural size before JLabel draws the
        // centered text on top. Opacity is switched off below so the label does not fill its own
        // background over the image.
        clockLabel = new JLabel("Clock") {
            @Override
            public void paintComponent(Graphics g) {
                g.drawImage(clockBg, 0, 0, clockBg.getWidth(this), clockBg.getHeight(this), this);
                super.paintComponent(g);
            }
        };
        clockLabel.setOpaque(false);
        clockLabel.setForeground(Color.LIGHT_GRAY);
        clockLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        clockLabel.setVerticalTextPosition(SwingConstants.CENTER);
        clockLabel.setHorizontalAlignment(SwingConstants.CENTER);
        clockLabel.setVerticalAlignment(SwingConstants.CENTER);

        createNetworkMenu();

        // The thread's constructor writes the current HH:mm into the label, so the placeholder
        // text "Clock" is replaced before the bar is first shown.
        clockThread = new ClockThread(clockLabel);
        clockThread.start();

        createSettingsMenu();
        createHelpMenu();

        // This constructor loops until the minimize image has loaded, so building the bar waits
        // for that image.
        fsb = new FullscreenButton();

        // The button panel goes WEST, the taskbar strip takes the remaining CENTER width, and the
        // fixed 215x37 right pane sits EAST.
        setLayout(new BorderLayout());
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setOpaque(false);
        // The 23-pixel left inset keeps the first button off the bar's left edge; the same insets,
        // with 7 at the bottom, are repeated on the taskbar strip.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(3, 23, 0, 10));
        buttonPanel.add(connect);
        // 12-pixel struts space the three menu buttons evenly, and the trailing one separates help
        // from the taskbar strip.
        buttonPanel.add(Box.createHorizontalStrut(12));
        buttonPanel.add(settings);
        buttonPanel.add(Box.createHorizontalStrut(12));
        buttonPanel.add(help);
        buttonPanel.add(Box.createHorizontalStrut(12));

        // Uses absolute positioning (null layout), so each child below needs explicit bounds. The
        // 215-pixel preferred width leaves room past the rightmost child, which ends at 157 + 40 =
        // 197.
        JPanel rightPane = new JPanel();
        rightPane.setOpaque(false);
        rightPane.setLayout(null);
        rightPane.setPreferredSize(new Dimension(215, 37));

        minFramePanel = new JPanel();
        minFramePanel.setLayout(new BoxLayout(minFramePanel, BoxLayout.X_AXIS));
        minFramePanel.setOpaque(false);
        minFramePanel.setBorder(BorderFactory.createEmptyBorder(3, 23, 7, 10));

        // Horizontal slots in the 37-pixel-high right pane: network label 0–90, fullscreen button
        // 100–145 (4 px down, 29 high), clock 157–197.
        netLabel.setBounds(0, 0, 90, 37);
        rightPane.add(netLabel);
        fsb.setBounds(100, 4, 45, 29);
        rightPane.add(fsb);
        clockLabel.setBounds(157, 0, 40, 37);
        rightPane.add(clockLabel);

        add(buttonPanel, BorderLayout.WEST);
        add(minFramePanel, BorderLayout.CENTER);
        add(rightPane, BorderLayout.EAST);

    }

    /**
     * Add a minimized frame to the taskbar.
     *
     * @param frame
     */
    public void setMinimizedFrame(TaskbarMinimizable frame) {
        // Each call adds a new button, so minimizing the same frame twice produces two buttons.
        // The title is read once from getMinimizedTitle at this moment and does not follow later
        // changes.
        minFramePanel.add(new MinimizeButton(frame));
        minFramePanel.repaint();
    }

    /**
     * Remove a specific minimized frame from the taskabar.
     *
     * @param b
     */
    public void removeMinimizedFrame(MinimizeButton b) {
        // validate before repaint re-lays out the remaining buttons, so they close the gap left by
        // the removed one.
        minFramePanel.remove(b);
        minFramePanel.validate();
        minFramePanel.repaint();
    }

    /**
     * Remove all minimized frames from the taskbar.
     */
    public void removeAllMinimizedFrames() {
        // Clears every child of the strip at once. The frames themselves are not shown again; they
        // only lose their taskbar entry.
        minFramePanel.removeAll();
        minFramePanel.validate();
        minFramePanel.repaint();
    }

    /**
     * Remove a specific minimized frame from the taskbar.
     * @param frame
     */
    public void removeMinimizedFrame(TaskbarMinimizable frame) {
        // Matches by reference (==), not equals, and stops at the first hit. If a frame was added
        // twice, only its leftmost button is removed; with no match nothing changes.
        Component[] components = minFramePanel.getComponents();
        for (Component c : components) {
            if (c instanceof MinimizeButton) {
                MinimizeButton b = (MinimizeButton) c;
                if (b.taskbarFrame == frame) {
                    removeMinimizedFrame(b);
                    return;
                }
            }
        }
    }

    /**
     * Return all the minimized frames in the taskbar.
     *
     * @return
     */
    public ArrayList<TaskbarMinimizable> getMinimizedFrames() {
        // Builds a new list on each call, in on-screen order from left to right. An empty taskbar
        // yields an empty list, never null.
        ArrayList<TaskbarMinimizable> frames = new ArrayList<TaskbarMinimizable>();
        Component[] components = minFramePanel.getComponents();
        for (Component c : components) {
            if (c instanceof MinimizeButton) {
                MinimizeButton b = (MinimizeButton) c;
                frames.add(b.taskbarFrame);
            }
        }
        return frames;
    }

    @Override
    public void paintComponent(Graphics graphics) {
        // super paints the bgColor fill first, so the bar still shows a solid color when the
        // background image is missing.
        super.paintComponent(graphics);
        if (bgImage != null) {
            graphics.drawImage(bgImage, 0, 0, getWidth(), getHeight(), this);
        }
    }

    /**
     * Button that represents a minimized frame.
     *
     *
     */
    public class MinimizeButton extends BatGraphicButton {

        /**
         * The frame this button restores; compared by reference in removeMinimizedFrame.
         */
        TaskbarMinimizable taskbarFrame;

        /**
         * Create a new minimized button with the title of frame and a reference back to frame;
         *
         * @param taskbarFrame
         */
        public MinimizeButton(TaskbarMinimizable taskbarFrame) {
            // The button label is the frame's minimized title, read at construction time.
            super(taskbarFrame.getMinimizedTitle());
            this.taskbarFrame = taskbarFrame;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Restores the frame in three steps: clear its minimized flag, show it, then remove
            // this button from the outer bar's strip.
            taskbarFrame.setMinimizedState(false);
            taskbarFrame.setVisible(true);
            removeMinimizedFrame(this);
        }
    }

    /**
     * A panel drawn entirely from one of two images, with no text or border painting. Clicking it
     * flips the main frame between fullscreen and windowed mode.
     */
    public class FullscreenButton extends JPanel {

        Image fs;

        Image min;

        String tooltipText = "<html><body style='padding:3px;'><font color='#8A929C'>" +
                "Switch between fullscreen/windowed mode</font></body></html>";

        public FullscreenButton() {
            this.fs = Main.imageHandler.getImage("GUI/button_fullscreen.png", this);
            this.min = Main.imageHandler.getImage("GUI/button_minimize.png", this);
            // Loops without sleeping until the min image reports a positive width. Image.getWidth
            // returns -1 while the width is not yet known, so the constructor cannot return before
            // then.
            while (min.getWidth(BatMenuBar.this) < 1) {
                continue;
            }
            this.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Reads the current mode, requests the opposite one, then returns keyboard
                    // focus to the last used command line.
                    Main.frame.setFullscreen(!Main.frame.isFullscreen());
                    Main.requestFocusOnLastUsedCommandLine();
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    // The hand cursor and tooltip appear on entry; mouseExited below restores the
                    // default cursor and hides the tooltip.
                    FullscreenButton.this.setCursor(Main.handCursor);
                    BatTooltipManager.getInstance().showTooltip(FullscreenButton.this,
                            tooltipText, e);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    FullscreenButton.this.setCursor(Main.defCursor);
                    BatTooltipManager.getInstance().hideTooltip();
                }
            });
            // Re-shows the tooltip on every mouse move with the latest event; drags are ignored.
            this.addMouseMotionListener(new MouseMotionListener() {
                @Override
                public void mouseDragged(MouseEvent e) {
                }

                @Override
                public void mouseMoved(MouseEvent e) {
                    BatTooltipManager.getInstance().showTooltip(FullscreenButton.this,
                            tooltipText, e);
                }
            });
            // The size comes from the fs image's dimensions. The bar constructor later calls
            // setBounds(100, 4, 45, 29), which replaces this size inside the null-layout right
            // pane.
            Dimension size = new Dimension(this.fs.getWidth(BatMenuBar.this),
                    this.fs.getHeight(BatMenuBar.this));
            this.setPreferredSize(size);
            this.setSize(size);
        }

        public void paintComponent(Graphics g) {
            Image cur;
            // Shows the min image while fullscreen and the fs image while windowed, stretched to
            // the current bounds. super.paintComponent is not called, so nothing else is painted.
            if (Main.frame.isFullscreen()) {
                cur = min;
            } else {
                cur = fs;
            }
            g.drawImage(cur, 0, 0, this.getWidth(), this.getHeight(), BatMenuBar.this);
        }
    }

    /**
     * Help frames are static, created on the first click of their item and reused afterwards
     * through setSelectedFrame. They are shared by every BatMenuBar, and refreshUI reaches each
     * one that has been created.
     */
    public static HTMLFrame generalFrame = null;

    public static HTMLFrame triggerFrame = null;

    public static HTMLFrame regexpFrame = null;

    public static HTMLFrame macroFrame = null;

    public static HTMLFrame scriptingFrame = null;

    public static HTMLFrame pluginsFrame = null;

    public static HTMLFrame changeFrame = null;

    public static HTMLFrame eulaFrame = null;

    public static HTMLFrame aboutFrame = null;

    public static HTMLFrame configFrame = null;

    /**
     * Add help menu to menubar.
     *
     * @param menu
     */
    public static void addHelpMenu(JComponent menu) {

        // Fills the given container with the help structure: a submenu of client help pages, a
        // submenu of external game help links, then the changelog, EULA, credits and forum items.
        // Because it is static and takes any JComponent, it uses none of this bar's fields;
        // createHelpMenu calls it with a fresh popup on each open.
        BatMenu helpMenu = new BatMenu("Game client related help");
        BatMenuItem intro = new BatMenuItem("Client introduction");
        intro.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Pattern repeated by each help page item. The first click constructs the
                // HTMLFrame from the main frame, a document location, a title and a content type;
                // later clicks bring the existing frame back with setSelectedFrame instead of
                // building a second one.
                if (generalFrame == null) {
                    generalFrame = new HTMLFrame(Main.frame,
                            "https://www.mudgame.example/batclient/introduction.html", "Introduction", "text/html");
                } else {
                    setSelectedFrame(generalFrame);
                }
                // Hands keyboard focus back to the last used command line, so typing continues
                // there after the page opens.
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        helpMenu.add(intro);

        BatMenuItem triggers = new BatMenuItem("Triggers");
        triggers.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (triggerFrame == null) {
                    triggerFrame = new HTMLFrame(Main.frame, "html/triggers.html", "Triggers", "text/html");
                } else {
                    setSelectedFrame(triggerFrame);
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });

        helpMenu.add(triggers);

        BatMenuItem regexp = new BatMenuItem("Regular expressions");
        regexp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (regexpFrame == null) {
                    regexpFrame = new HTMLFrame(Main.frame, "html/regexp.html", "Regular Expressions", "text/html");
                } else {
                    setSelectedFrame(regexpFrame);
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        helpMenu.add(regexp);

        BatMenuItem macros = new BatMenuItem("Macros");
        macros.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (macroFrame == null) {
                    macroFrame = new HTMLFrame(Main.frame, "html/macros.html", "Macros", "text/html");
                } else {
                    setSelectedFrame(macroFrame);
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        helpMenu.add(macros);

        BatMenuItem script = new BatMenuItem("Scripting");
        script.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (scriptingFrame == null) {
                    scriptingFrame = new HTMLFrame(Main.frame, "html/scripts.html", "Scripting Guide", "text/html");
                } else {
                    setSelectedFrame(scriptingFrame);
                }
            }
        });
        helpMenu.add(script);

        BatMenuItem plugins = new BatMenuItem("Plugins");
        plugins.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (pluginsFrame == null) {
                    pluginsFrame = new HTMLFrame(Main.frame, "html/plugins.html", "Plugins Guide", "text/html");
                } else {
                    setSelectedFrame(pluginsFrame);
                }
            }
        });
        helpMenu.add(plugins);

        BatMenuItem external = new BatMenuItem("External configuration");
        external.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (configFrame == null) {
                    configFrame = new HTMLFrame(Main.frame, "html/externalconfig.html",
                            "External Configuration", "text/html");
                } else {
                    setSelectedFrame(configFrame);
                }
            }
        });
        helpMenu.add(external);

        // Its entries come from a remote text file that is fetched again every time the help popup
        // is built.
        BatMenu exampleScriptMenu = new BatMenu("Built-in: examples");
        URL scriptUrl;
        try {
            scriptUrl = new URL("https://www.mudgame.example/batclient/scripts.txt");
            // The fetch runs while the popup is being built, so the popup appears only after the
            // fetch returns or fails.
            String menuContent = FileHandler.fetchURLContent(scriptUrl);
            // Each line must have the form title##script. For example, "Intro##intro.txt" becomes
            // an item labelled Intro whose listener gets the submenu and intro.txt. A line without
            // "##", including an empty line in the middle, makes titleAndScript[1] throw. The
            // catch below absorbs that: items added before the line stay, and the rest are
            // dropped.
            String[] menuSplit = menuContent.split("\n");
            for (String s : menuSplit) {
                String[] titleAndScript = s.split("##");
                BatMenuItem exampleItem = new BatMenuItem(titleAndScript[0]);
                exampleItem.addActionListener(new ExampleScriptHTMLActionListener(exampleScriptMenu, titleAndScript[1]));
                exampleScriptMenu.add(exampleItem);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        helpMenu.add(exampleScriptMenu);
        BatMenuItem javadoc = new BatMenuItem("Interfaces (external)");
        javadoc.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Opens the system browser through java.awt.Desktop. On platforms without
                    // browse support this throws, and the exception is only printed; focus is
                    // returned either way.
                    Desktop desktop = java.awt.Desktop.getDesktop();
                    desktop.browse(new URL("https://www.mudgame.example/batclient/javadoc").toURI());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });

        helpMenu.add(javadoc);
        menu.add(helpMenu);

        // Each link item is given a label and an external help address to open.
        BatMenu links = new BatMenu("Playing related helpfiles");
        links.add(new BatMenuLinkItem("Help: General (external)", "https://www.mudgame.example/help/help"));
        links.add(new BatMenuLinkItem("Help: Races (external)", "https://www.mudgame.example/help/races"));
        links.add(new BatMenuLinkItem("Help: Guilds (external)", "https://www.mudgame.example/help/guilds"));
        links.add(new BatMenuLinkItem("Help: Skills (external)", "https://www.mudgame.example/help/sksp"));
        links.add(new BatMenuLinkItem("Help: Spells (external)", "https://www.mudgame.example/help/sksp"));
        menu.add(links);

        BatMenuItem change = new BatMenuItem("Changelog (What's new)");
        change.setOpaque(false);
        change.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (changeFrame == null) {
                    changeFrame = new HTMLFrame(Main.frame, "html/changelog.html", "Changelog", "text/html");
                } else {
                    setSelectedFrame(changeFrame);
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        menu.add(change);

        BatMenuItem eula = new BatMenuItem("EULA");
        eula.setOpaque(false);
        eula.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (eulaFrame == null) {
                    // The EULA is loaded with the RTF content type rather than HTML. It is the
                    // only help frame given an explicit size, 680x500, when it is first created.
                    eulaFrame = new HTMLFrame(Main.frame, "html/eula.txt", "End User License Agreement", "text/rtf");
                    eulaFrame.setSize(680, 500);
                } else {
                    setSelectedFrame(eulaFrame);
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        menu.add(eula);

        BatMenuItem about = new BatMenuItem("About the client: Credits");
        about.setOpaque(false);
        about.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (aboutFrame == null) {
                    // The frame title appends the running JVM's java.version system property in
                    // parentheses.
                    aboutFrame = new HTMLFrame(Main.frame, "html/about.html",
                            "Batclient v1.105 (Java VM " + System.getProperty("java.version") + ")",
                            "text/html");
                } else {
                    setSelectedFrame(aboutFrame);
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        menu.add(about);
        BatMenuItem bugItem = new BatMenuItem("Steam forums (external)");
        bugItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Opens the community discussion page in the system browser; any failure is
                    // printed, and focus is returned afterwards.
                    Desktop desktop = java.awt.Desktop.getDesktop();
                    desktop.browse(new URL("https://steamcommunity.com/app/YOUR_STEAM_APP_ID/discussions/").toURI());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        menu.add(bugItem);
    }

    /**
     * Creates the help image button. A left click opens a new popup filled by addHelpMenu and
     * places it just above the bar. A click while that popup is open closes it instead. Right
     * clicks are ignored.
     */
    private void createHelpMenu() {
        help = new BatMenuImageButton(Main.imageHandler.getImage("GUI/button_help.png", this),
                Main.imageHandler.getImage("GUI/abutton_help.png", this)) {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    return;
                }
                // A non-null helpMenu means the popup is still open, so this click closes it.
                // Clearing the field makes the next click build a fresh popup.
                if (helpMenu != null) {
                    helpMenu.setVisible(false);
                    helpMenu = null;
                    return;
                }
                // Overriding setVisible clears helpMenu whenever Swing hides the popup, for
                // example after a click elsewhere, so the field keeps matching what is on screen.
                final JPopupMenu menu = new JPopupMenu() {
                    @Override
                    public void setVisible(boolean b) {
                        super.setVisible(b);
                        if (!b) {
                            helpMenu = null;
                        }
                    }
                };
                helpMenu = menu;
                // A new delegate is created for each popup and also stored in the shared field
                // that refreshUI reads.
                batPopupMenuUI = new BatPopupMenuUI();
                menu.setUI(batPopupMenuUI);
                addHelpMenu(menu);
                // The popup is positioned by its top edge, so its height must be known before
                // show. This sums the preferred heights of the top-level entries only; submenu
                // contents are not counted because they open separately.
                int h = 0;
                MenuElement[] menus = menu.getSubElements();
                for (int i = 0; i < menus.length; i++) {
                    h += menus[i].getComponent().getPreferredSize().height;
                }
                int x = help.getX();
                // Places the popup's bottom edge just above the bar. For example, with a content
                // pane 800 high, a bar 37 high and items totalling 200: y = 800 − 37 − 202 = 561.
                // The 202-pixel popup (200 plus the 1-pixel border at top and bottom) then ends at
                // 763, where the bar begins.
                int y = Main.frame.getContentPane().getHeight() - BatMenuBar.this.getHeight() - (h + 2);
                menu.setBorder(BorderFactory.createLineBorder(menuBorderColor, 1));
                menu.show(Main.frame.getContentPane(), x, y);
                // Clears any preselected entry, so nothing is highlighted when the popup appears.
                menu.setSelected(null);
            }
        };
    }

    /**
     * Brings back a help frame that already exists. If the frame is minimized, its taskbar button
     * is removed first; then the frame is shown, selected and raised. Any exception from these
     * calls is printed, and the steps after the failing call are skipped.
     */
    private static void setSelectedFrame(HTMLFrame frame) {
        try {
            if (frame.isMinimizedState()) {
                // Goes through Main.frame.menuBar, so it acts on the bar registered with the main
                // frame rather than on a particular instance; this method is static.
                Main.frame.menuBar.removeMinimizedFrame(frame);
            }
            frame.setVisible(true);
            frame.setSelected(true);
            frame.toFront();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add menus to settings menu
     * @param menu
     */
    public static void addSettingsMenu(JComponent menu) {

        // Fills the given container with the settings structure. Radio items take their checked
        // state from the live value when the menu is built, which stays accurate because the popup
        // is rebuilt on each open. Each listener then flips the underlying value instead of
        // reading the item's own state.
        BatRadioMenuItem profilesManager = new BatRadioMenuItem("Profile manager");
        profilesManager.setSelected(Main.frame.profilesManagerFrame.isVisible());
        profilesManager.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Toggle pattern used by most window items below. A visible frame is hidden.
                // Otherwise the frame is refreshed with update(), shown, raised and selected, with
                // any selection failure printed; focus then returns to the command line.
                ProfileManagerFrame frame = Main.frame.profilesManagerFrame;
                if (frame.isVisible()) {
                    frame.setVisible(false);
                } else {
                    frame.update();
                    frame.setVisible(true);
                    frame.toFront();
                    try {
                        frame.setSelected(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        menu.add(profilesManager);

        // Features holds the Add window submenu first, then the feature toggles appended to it
        // below.
        BatMenu featureMenu = new BatMenu("Features");
        BatMenu addWindowMenu = new BatMenu("Add window");
        featureMenu.add(addWindowMenu);
        menu.add(featureMenu);

        BatMenuItem newWindow = new BatMenuItem("New channel window");
        newWindow.setOpaque(false);
        newWindow.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each click creates a new 600x500 window containing one empty pane titled New.
                // Nothing is reused, so repeated clicks stack separate windows.
                ChannelWindow frame = new ChannelWindow(Main.frame, new Dimension(600, 500), "Frame", true, true, true, true);
                ChannelPanel pane = new ChannelPanel("New");
                frame.addChannelPane(pane);
                frame.setVisible(true);
                frame.toFront();

                try {
                    frame.setSelected(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        addWindowMenu.add(newWindow);

        BatMenuItem newGeneric = new BatMenuItem("New generic window");
        newGeneric.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ChannelWindow frame = new ChannelWindow(Main.frame, new Dimension(600, 500), "Generic", true, true, true, true);
                ChannelPanel pane = new ChannelPanel("Generic");
                frame.addChannelPane(pane);
                // Unlike the plain channel window, this pane is subscribed to the "generic"
                // channel. This class prints its own status lines there, such as the logging and
                // settings messages.
                pane.addChannel("generic");
                frame.setVisible(true);
                frame.toFront();
                try {
                    frame.setSelected(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        addWindowMenu.add(newGeneric);

        BatMenuItem newCmd = new BatMenuItem("New command line");
        newCmd.setOpaque(false);
        newCmd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each click creates one more command line frame; the new one is then raised and
                // selected.
                CommandLineFrame cmdFrame = new CommandLineFrame(Main.frame);
                cmdFrame.setVisible(true);
                cmdFrame.toFront();
                try {
                    cmdFrame.setSelected(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        addWindowMenu.add(newCmd);

        BatRadioMenuItem actionHorizontalItem = new BatRadioMenuItem("Action buttons (horizontal)");
        // Both action-button bars are toggled by flipping their current visibility directly; no
        // frame selection is involved.
        actionHorizontalItem.setSelected(Main.actionButtons1.isVisible());
        actionHorizontalItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Main.actionButtons1.setVisible(!Main.actionButtons1.isVisible());
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        featureMenu.add(actionHorizontalItem);

        BatRadioMenuItem actionVerticalItem = new BatRadioMenuItem("Action buttons (vertical)");
        actionVerticalItem.setSelected(Main.actionButtons2.isVisible());
        actionVerticalItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Main.actionButtons2.setVisible(!Main.actionButtons2.isVisible());
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        featureMenu.add(actionVerticalItem);


        BatRadioMenuItem google = new BatRadioMenuItem("Realm map window");
        google.setSelected(Main.frame.realmFrame.isVisible());
        google.setOpaque(false);
        google.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JXMapFrame frame = Main.frame.realmFrame;
                if (frame.isVisible()) {
                    frame.setVisible(false);
                } else {
                    frame.setVisible(true);
                    // The realm map and the feature windows below also remove any taskbar button
                    // for the frame when showing it. A frame restored from this menu therefore
                    // does not keep a leftover minimized entry.
                    Main.frame.menuBar.removeMinimizedFrame(frame);
                    frame.toFront();
                    try {
                        frame.setSelected(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        featureMenu.add(google);


        BatRadioMenuItem newMap = new BatRadioMenuItem("Map window");
        newMap.setSelected(Main.frame.mapFrame.isVisible());
        newMap.setOpaque(false);
        newMap.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MapFrame frame = Main.frame.mapFrame;
                if (frame.isVisible()) {
                    frame.setVisible(false);
                } else {
                    frame.setVisible(true);
                    Main.frame.menuBar.removeMinimizedFrame(frame);
                    frame.toFront();
                    try {
                        frame.setSelected(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        featureMenu.add(newMap);

        BatRadioMenuItem battleItem = new BatRadioMenuItem("Battle window");
        battleItem.setSelected(Main.frame.battleFrame.isVisible());
        battleItem.setOpaque(false);
        battleItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                BattleFrame frame = Main.frame.battleFrame;
                if (frame.isVisible()) {
                    frame.setVisible(false);
                } else {
                    frame.setVisible(true);
                    Main.frame.menuBar.removeMinimizedFrame(frame);
                    frame.toFront();
                    try {
                        frame.setSelected(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        featureMenu.add(battleItem);

        BatRadioMenuItem status = new BatRadioMenuItem("Health bar");
        status.setSelected(Main.frame.statusMonitor.isVisible());
        status.setOpaque(false);
        status.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                BatStatusMonitor frame = Main.frame.statusMonitor;
                if (frame.isVisible()) {
                    frame.setVisible(false);
                } else {
                    frame.setVisible(true);
                    Main.frame.menuBar.removeMinimizedFrame(frame);
                    frame.toFront();
                    try {
                        frame.setSelected(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        featureMenu.add(status);

        BatMenu actionMenu = new BatMenu("Skill/spell monitor");
        BatRadioMenuItem enabledItem = new BatRadioMenuItem("Enabled");
        enabledItem.setSelected(Main.frame.actionMonitor.isUseMonitor());
        enabledItem.setOpaque(false);
        enabledItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ActionMonitor frame = Main.frame.actionMonitor;
                // Flips useMonitor and makes visibility follow it: disabling hides the monitor,
                // enabling shows, un-minimizes, raises and selects it.
                frame.useMonitor = !frame.useMonitor;
                if (!frame.useMonitor) {
                    frame.setVisible(false);
                } else {
                    frame.setVisible(true);
                    Main.frame.menuBar.removeMinimizedFrame(frame);
                    frame.toFront();
                    try {
                        frame.setSelected(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        actionMenu.add(enabledItem);

        BatRadioMenuItem autoHideItem = new BatRadioMenuItem("Auto hide");
        autoHideItem.setSelected(Main.frame.actionMonitor.isAutoHide());
        autoHideItem.setOpaque(false);
        autoHideItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ActionMonitor frame = Main.frame.actionMonitor;
                // Works the opposite way from Enabled. Turning auto hide off shows and selects the
                // monitor; turning it on hides it at once.
                frame.autoHide = !frame.autoHide;
                if (!frame.autoHide) {
                    frame.setVisible(true);
                    Main.frame.menuBar.removeMinimizedFrame(frame);
                    frame.toFront();
                    try {
                        frame.setSelected(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    frame.setVisible(false);
                }
            }
        });
        actionMenu.add(autoHideItem);
        featureMenu.add(actionMenu);


        BatRadioMenuItem buff = new BatRadioMenuItem("Buff frame");
        buff.setSelected(Main.frame.buffFrame.isVisible());
        buff.setOpaque(false);
        buff.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                BatBuffFrame frame = Main.frame.buffFrame;
                if (frame.isVisible()) {
                    frame.setVisible(false);
                    // showOnUpdate is set to match the new visibility. On show, a ShowBuffThread
                    // is also started after the frame is raised and selected.
                    frame.setShowOnUpdate(false);
                } else {
                    frame.setVisible(true);
                    frame.setShowOnUpdate(true);
                    Main.frame.menuBar.removeMinimizedFrame(frame);
                    frame.toFront();
                    try {
                        frame.setSelected(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    new ShowBuffThread().start();
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        featureMenu.add(buff);

        BatRadioMenuItem party = new BatRadioMenuItem("Party window");
        party.setSelected(Main.frame.partyFrame.isVisible());
        party.setOpaque(false);
        party.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                BatPartyFrame frame = Main.frame.partyFrame;
                if (frame.isVisible()) {
                    frame.setVisible(false);
                } else {
                    frame.setVisible(true);
                    Main.frame.menuBar.removeMinimizedFrame(frame);
                    frame.toFront();
                    try {
                        frame.setSelected(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        featureMenu.add(party);

        BatRadioMenuItem partyOOF = new BatRadioMenuItem("Party OOF window");
        partyOOF.setSelected(Main.frame.oofFrame.isVisible());
        partyOOF.setOpaque(false);
        partyOOF.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                BatPartyOOFFrame frame = Main.frame.oofFrame;
                if (frame.isVisible()) {
                    frame.setVisible(false);
                } else {
                    frame.setVisible(true);
                    Main.frame.menuBar.removeMinimizedFrame(frame);
                    frame.toFront();
                    try {
                        frame.setSelected(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        featureMenu.add(partyOOF);

        BatMenu newsMenu = new BatMenu("News window");
        BatRadioMenuItem newsItem = new BatRadioMenuItem("Disable");
        // Checked means the news window is disabled. The listener only flips the flag and touches
        // no window.
        newsItem.setSelected(Main.frame.newsWindowDisable);
        newsItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Main.frame.newsWindowDisable = !Main.frame.newsWindowDisable;
            }
        });
        newsMenu.add(newsItem);

        BatRadioMenuItem newsAlphaItem = new BatRadioMenuItem("Disable Alpha");
        newsAlphaItem.setSelected(Main.frame.newsAlphaWindowDisable);
        newsAlphaItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Main.frame.newsAlphaWindowDisable = !Main.frame.newsAlphaWindowDisable;
                // The window is looked up by its title. If it exists and is not closed, its alpha
                // value is set to 180 and alpha is enabled unless now disabled; then it is
                // revalidated and repainted. When no such window exists, only the flag changes.
                ChannelWindow newsFrame = Main.frame.getFrameByTitle("NewsWindow");
                if (newsFrame != null && !newsFrame.isClosed()) {
                    newsFrame.setAlphaValue(180);
                    newsFrame.setAlpha(!Main.frame.newsAlphaWindowDisable);
                    newsFrame.validate();
                    newsFrame.repaint();
                }
            }
        });
        newsMenu.add(newsAlphaItem);

        featureMenu.add(newsMenu);

        BatRadioMenuItem notepad = new BatRadioMenuItem("Notepad");
        notepad.setSelected(Main.frame.notepadFrame.isVisible());
        notepad.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                NotepadFrame frame = Main.frame.notepadFrame;
                if (frame.isVisible()) {
                    frame.setVisible(false);
                } else {
                    frame.update();
                    frame.setVisible(true);
                    frame.toFront();
                    try {
                        frame.setSelected(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        featureMenu.add(notepad);

        BatRadioMenuItem soundControl = new BatRadioMenuItem("Sound Control");
        soundControl.setSelected(Main.frame.soundControlFrame.isVisible());
        soundControl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SoundControlFrame frame = Main.frame.soundControlFrame;
                if (frame.isVisible()) {
                    frame.setVisible(false);
                } else {
                    frame.update();
                    frame.setVisible(true);
                    frame.toFront();
                    try {
                        frame.setSelected(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        // Sound control, and the font control below, go to the top level of the settings popup
        // rather than into Features.
        menu.add(soundControl);


        BatRadioMenuItem resizeFont = new BatRadioMenuItem("Global Font Control");
        resizeFont.setSelected(Main.frame.globalFontControlFrame.isVisible());
        resizeFont.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                GlobalFontControlFrame frame = Main.frame.globalFontControlFrame;
                if (frame.isVisible()) {
                    frame.setVisible(false);
                } else {
                    frame.update();
                    frame.setVisible(true);
                    frame.toFront();
                    try {
                        frame.setSelected(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        menu.add(resizeFont);


        BatMenu othersMenu = new BatMenu("Other");


        BatMenu colorMenu = new BatMenu("Edit ANSI colours");
        // One entry per ANSI color code: the seven uppercase letters for the light colors, then
        // eight lowercase ones ending with black, k. Each ColorItem gets a label, its code letter
        // and the matching instance from the text parser's ansi table.
        colorMenu.add(new ColorItem("light white", "W", Main.textParser.ansi.instance_W));
        colorMenu.add(new ColorItem("light blue", "B", Main.textParser.ansi.instance_B));
        colorMenu.add(new ColorItem("light green", "G", Main.textParser.ansi.instance_G));
        colorMenu.add(new ColorItem("light cyan", "C", Main.textParser.ansi.instance_C));
        colorMenu.add(new ColorItem("light red", "R", Main.textParser.ansi.instance_R));
        colorMenu.add(new ColorItem("light magenta", "M", Main.textParser.ansi.instance_M));
        colorMenu.add(new ColorItem("light yellow", "Y", Main.textParser.ansi.instance_Y));
        colorMenu.add(new ColorItem("blue", "b", Main.textParser.ansi.instance_b));
        colorMenu.add(new ColorItem("white", "w", Main.textParser.ansi.instance_w));
        colorMenu.add(new ColorItem("green", "g", Main.textParser.ansi.instance_g));
        colorMenu.add(new ColorItem("cyan", "c", Main.textParser.ansi.instance_c));
        colorMenu.add(new ColorItem("red", "r", Main.textParser.ansi.instance_r));
        colorMenu.add(new ColorItem("magenta", "m", Main.textParser.ansi.instance_m));
        colorMenu.add(new ColorItem("yellow", "y", Main.textParser.ansi.instance_y));
        colorMenu.add(new ColorItem("black", "k", Main.textParser.ansi.instance_k));

        BatRadioMenuItem colorItem = new BatRadioMenuItem("Disable colors");
        colorItem.setSelected(Main.frame.noColor);
        colorItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only flips the noColor flag on the main frame; the radio check is set from it on
                // the next build.
                Main.frame.noColor = !Main.frame.noColor;
            }
        });
        colorMenu.add(colorItem);
        othersMenu.add(colorMenu);

        BatRadioMenuItem keyItem = new BatRadioMenuItem("Keybindings/Hotkeys");
        keyItem.setSelected(Main.frame.keybindFrame.isVisible());
        keyItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                KeybindFrame frame = Main.frame.keybindFrame;
                if (frame.isVisible()) {
                    frame.setVisible(false);
                } else {
                    frame.update();
                    frame.setVisible(true);
                    frame.toFront();
                    try {
                        frame.setSelected(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        // Keybindings and the Triggers/Scripts submenu sit at the top level of the popup, not
        // under Other.
        menu.add(keyItem);

        final BatMenu scriptMenu = new BatMenu("Triggers/Scripts");
        menu.add(scriptMenu);
        BatRadioMenuItem trigItem = new BatRadioMenuItem("Trigger manager");
        trigItem.setSelected(Main.frame.triggerManagerFrame.isVisible());
        trigItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TriggerManagerFrame frame = Main.frame.triggerManagerFrame;
                if (frame.isVisible()) {
                    frame.setVisible(false);
                } else {
                    frame.update();
                    frame.setVisible(true);
                    frame.toFront();
                    try {
                        frame.setSelected(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        scriptMenu.add(trigItem);
        BatMenuItem scriptItem = new BatMenuItem("Script editor");
        // Toggles the shared script frame. Unlike the trigger manager above, it calls no update()
        // before showing and does not return focus.
        scriptItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ScriptFrame frame = Main.frame.scriptFrame;
                if (frame.isVisible()) {
                    frame.setVisible(false);
                } else {
                    frame.setVisible(true);
                    frame.toFront();
                    try {
                        frame.setSelected(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        scriptMenu.add(scriptItem);
        final BatMenu triggerMenu = new BatMenu("Triggers");
        scriptMenu.add(triggerMenu);

        BatRadioMenuItem triggerDebug = new BatRadioMenuItem("Debug");
        // The Debug check is read from the TriggerManager singleton, and clicking flips that same
        // value.
        triggerDebug.setSelected(TriggerManager.getInstance().isDebug());
        triggerDebug.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TriggerManager.getInstance().setDebug(!TriggerManager.getInstance().isDebug());
            }
        });
        triggerMenu.add(triggerDebug);

        BatMenu wpMenu = new BatMenu("Background");
        BatMenu defMenu = new BatMenu("Default");
        BatMenuItem wpDefault = new BatMenuItem("Use version 1");
        wpDefault.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Background options all pass a string to setWallpaper: "default" or "default2"
                // for the built-ins, the chosen file's path, the literal "null" after a color
                // pick, or "none" for Blank.
                Main.frame.setWallpaper("default");
            }
        });
        defMenu.add(wpDefault);
        BatMenuItem wpVersion2 = new BatMenuItem("Use version 2");
        wpVersion2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Main.frame.setWallpaper("default2");
            }
        });
        defMenu.add(wpVersion2);
        wpMenu.add(defMenu);

        BatMenuItem wpSelect = new BatMenuItem("Select image");
        wpSelect.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hides the QuitMenu instance, when one exists, before the modal file chooser
                // appears.
                if (QuitMenu.currentInstance != null) {
                    QuitMenu.currentInstance.setVisible(false);
                }
                // Opens in the wallpapers folder under baseDir, with GIF and JPG filters added
                // while the all-files filter stays available. Cancelling, or picking a path that
                // does not exist, leaves the wallpaper unchanged.
                JFileChooser chooser = new JFileChooser(Main.baseDir + "/wallpapers");
                chooser.addChoosableFileFilter(new GIFFilter());
                chooser.addChoosableFileFilter(new JPGFilter());
                int returnVal = chooser.showOpenDialog(Main.frame);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = chooser.getSelectedFile();
                    if (file.exists()) {
                        Main.frame.setWallpaper(file.getPath());
                    }
                }
            }
        });
        wpMenu.add(wpSelect);
        BatMenuItem wpColor = new BatMenuItem("Select color");
        wpColor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (QuitMenu.currentInstance != null) {
                    QuitMenu.currentInstance.setVisible(false);
                }
                // The chooser starts at the desktop's current background color. Cancelling returns
                // null, and nothing changes.
                Color color = JColorChooser.showDialog(Main.frame, "Choose color of wallpaper", Main.frame.desktop.getBackground());
                if (color != null) {
                    Main.frame.desktop.setBackground(color);
                    Main.frame.setWallpaper("null");
                }
            }
        });
        wpMenu.add(wpColor);
        final BatMenuItem wpNone = new BatMenuItem("Blank");
        wpNone.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Main.frame.setWallpaper("none");
            }
        });
        wpMenu.add(wpNone);
        BatRadioMenuItem wpPushItem = new BatRadioMenuItem("Allow wallpaper push");
        // Checked state mirrors useWallpaperPush; clicking flips it and returns focus.
        wpPushItem.setSelected(Main.frame.useWallpaperPush);
        wpPushItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Main.frame.useWallpaperPush = !Main.frame.useWallpaperPush;
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        wpMenu.add(wpPushItem);
        menu.add(wpMenu);

        BatMenuItem frameView = new BatMenuItem("Move all frames into view");
        frameView.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Main.frame.moveAllFramesIntoView();
            }
        });
        othersMenu.add(frameView);
        BatMenuItem resetView = new BatMenuItem("Reset windows to default");
        resetView.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Creating the modal dialog shows it at once, and this call blocks until the user
                // answers. The dialog is an inner class of the bar, so it is created through
                // Main.frame.menuBar from this static context.
                Main.frame.menuBar.new ResetWindowsDialog();
            }
        });
        othersMenu.add(resetView);
        BatRadioMenuItem dockItem = new BatRadioMenuItem("Dock frames to desktop edges");
        dockItem.setSelected(Main.frame.dockToDesktopEdges);
        dockItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Main.frame.dockToDesktopEdges = !Main.frame.dockToDesktopEdges;
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        othersMenu.add(dockItem);

        BatRadioMenuItem taskItem = new BatRadioMenuItem("Hide bottom taskbar");
        taskItem.setSelected(Main.frame.hideTaskbar);
        taskItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // hideTaskbar is called with the inverse of the current flag, so each click
                // switches the bar between hidden and shown.
                Main.frame.hideTaskbar(!Main.frame.hideTaskbar);
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        othersMenu.add(taskItem);

        BatRadioMenuItem cursorItem = new BatRadioMenuItem("Show menu at mouse cursor");
        cursorItem.setSelected(Main.frame.showMenuAtCursor);
        cursorItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Main.frame.showMenuAtCursor = !Main.frame.showMenuAtCursor;
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        othersMenu.add(cursorItem);

        BatRadioMenuItem tooltipItem = new BatRadioMenuItem("Use tooltips");
        tooltipItem.setSelected(BatTooltipManager.getInstance().enabled);
        tooltipItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                BatTooltipManager.getInstance().enabled = !BatTooltipManager.getInstance().enabled;
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        othersMenu.add(tooltipItem);

        BatMenu logMenu = new BatMenu("Logging");
        BatMenuItem playback = new BatMenuItem("Playback tool");
        playback.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                BatPlaybackFrame frame = Main.frame.playbackFrame;
                if (frame.isVisible()) {
                    frame.setVisible(false);
                } else {
                    frame.setVisible(true);
                    Main.frame.menuBar.removeMinimizedFrame(frame);
                    frame.toFront();
                    try {
                        frame.setSelected(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
        logMenu.add(playback);

        final BatMenu loggingMenu = new BatMenu("Playback log");
        BatRadioMenuItem autoLog = new BatRadioMenuItem("Auto logging on/off");
        // Three logging submenus follow, each tied to one Logger slot. Main.net.log serves
        // playback (.bcp files), Main.log the text of all windows and Main.ansiLog the text with
        // ANSI codes (both .txt). Each submenu offers Stop with the current path when its slot is
        // non-null and Start otherwise; this is decided once, when the popup is built.
        autoLog.setSelected(Main.autoPlaybackLog);
        autoLog.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Main.autoPlaybackLog = !Main.autoPlaybackLog;
                // Turning auto logging on starts a playback log right away only if none is
                // running. Turning it off leaves a running log untouched.
                if (Main.autoPlaybackLog && Main.net.log == null) {
                    Main.startAutologPlayback();
                }
            }
        });
        loggingMenu.add(autoLog);
        if (Main.net.log != null) {
            JLabel logLabel = new JLabel("log: " + Main.net.log.file.getPath());
            logLabel.setForeground(menuTextColor);
            loggingMenu.add(logLabel);

            loggingMenu.addSeparator();
            BatMenuItem stopLog = new BatMenuItem("Stop logging");
            stopLog.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Main.frame.printText("generic", "Logging stopped.\n");
                    // Aborts the logger, then clears the slot, so the next build of the popup
                    // offers Start again.
                    Main.net.log.abort();
                    Main.net.log = null;
                }
            });
            loggingMenu.add(stopLog);
        } else {
            final BatMenuItem startLog = new BatMenuItem("Start logging");
            startLog.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    File workingDir = new File(Main.baseDir + "/logs");
                    JFileChooser chooser = new JFileChooser(workingDir);
                    TXTFilter filter = new TXTFilter();
                    chooser.addChoosableFileFilter(filter);
                    // Only the TXT filter is offered, because the all-files filter is switched
                    // off.
                    chooser.setAcceptAllFileFilterUsed(false);
                    int returnVal = chooser.showOpenDialog(Main.frame);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File loadFile = chooser.getSelectedFile();
                        // Forces the .bcp extension: choosing "session" yields "session.bcp",
                        // while a name already ending in .bcp is kept as is.
                        if (!loadFile.getName().endsWith(".bcp")) {
                            loadFile = new File(loadFile.getPath() + ".bcp");
                        }
                        // An existing file goes straight to a new Logger. Otherwise the file is
                        // created first; if creation throws IOException, the slot stays null and
                        // only a console message is printed.
                        if (loadFile.exists()) {
                            Main.net.log = new Logger(loadFile);
                            Main.frame.printText("generic", "Starting log to : " + loadFile.getPath() + "\n");
                        } else {
                            try {
                                loadFile.createNewFile();
                                Main.net.log = new Logger(loadFile);
                                Main.frame.printText("generic", "Starting log to : " + loadFile.getPath() + "\n");
                            } catch (IOException ioe) {
                                System.out.println("Failed to create logfile.");
                            }
                        }
                    }
                }
            });
            loggingMenu.add(startLog);
        }
        logMenu.add(loggingMenu);

        BatMenu allWindowsTextMenu = new BatMenu("All windows (text only)");
        BatRadioMenuItem allWindowsTextAutoLog = new BatRadioMenuItem("Auto logging on/off");
        allWindowsTextAutoLog.setSelected(Main.autoAllWindowLog);
        allWindowsTextAutoLog.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Main.autoAllWindowLog = !Main.autoAllWindowLog;
                // Same rule as the playback auto log: the all-window text log starts immediately
                // only when it is switched on and Main.log is empty.
                if (Main.autoAllWindowLog && Main.log == null) {
                    Main.startAutologAllWindow();
                }
            }
        });
        allWindowsTextMenu.add(allWindowsTextAutoLog);
        if (Main.log != null) {
            JLabel logLabel = new JLabel("log: " + Main.log.file.getPath());
            logLabel.setForeground(menuTextColor);
            allWindowsTextMenu.add(logLabel);

            allWindowsTextMenu.addSeparator();
            BatMenuItem stopLog = new BatMenuItem("Stop logging");
            stopLog.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Main.frame.printText("generic", "Logging stopped.\n");
                    // Aborts and clears the text log slot, so later builds of the popup show Start
                    // logging.
                    Main.log.abort();
                    Main.log = null;
                }
            });
            allWindowsTextMenu.add(stopLog);
        } else {
            final BatMenuItem startLog = new BatMenuItem("Start logging");
            startLog.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    File workingDir = new File(Main.baseDir + "/logs");
                    JFileChooser chooser = new JFileChooser(workingDir);
                    TXTFilter filter = new TXTFilter();
                    chooser.addChoosableFileFilter(filter);
                    chooser.setAcceptAllFileFilterUsed(false);
                    int returnVal = chooser.showOpenDialog(Main.frame);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File loadFile = chooser.getSelectedFile();
                        // Forces the .txt extension, so "chat" becomes "chat.txt".
                        if (!loadFile.getName().endsWith(".txt")) {
                            loadFile = new File(loadFile.getPath() + ".txt");
                        }
                        // Existing files are reused as they are; new ones are created first. A
                        // creation failure leaves Main.log null and prints only to the console.
                        if (loadFile.exists()) {
                            Main.log = new Logger(loadFile);
                            Main.frame.printText("generic", "Starting log to : " + loadFile.getPath() + "\n");
                        } else {
                            try {
                                loadFile.createNewFile();
                                Main.log = new Logger(loadFile);
                                Main.frame.printText("generic", "Starting log to : " + loadFile.getPath() + "\n");
                            } catch (IOException ioe) {
                                System.out.println("Failed to create logfile.");
                            }
                        }
                    }
                }
            });
            allWindowsTextMenu.add(startLog);
        }
        logMenu.add(allWindowsTextMenu);

        BatMenu allWindowsAnsiMenu = new BatMenu("All windows (text+ANSI)");
        BatRadioMenuItem allWindowsAnsiAutoLog = new BatRadioMenuItem("Auto logging on/off");
        allWindowsAnsiAutoLog.setSelected(Main.autoAllWindowAnsiLog);
        allWindowsAnsiAutoLog.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Main.autoAllWindowAnsiLog = !Main.autoAllWindowAnsiLog;
                // The ANSI log starts immediately only when switched on while Main.ansiLog is
                // null.
                if (Main.autoAllWindowAnsiLog && Main.ansiLog == null) {
                    Main.startAutologAllWindowAnsi();
                }
            }
        });
        allWindowsAnsiMenu.add(allWindowsAnsiAutoLog);
        if (Main.ansiLog != null) {
            JLabel logLabel = new JLabel("log: " + Main.ansiLog.file.getPath());
            logLabel.setForeground(menuTextColor);
            allWindowsAnsiMenu.add(logLabel);

            allWindowsAnsiMenu.addSeparator();
            BatMenuItem stopLog = new BatMenuItem("Stop logging");
            stopLog.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Main.frame.printText("generic", "Logging stopped.\n");
                    // Aborts and clears the ANSI log slot.
                    Main.ansiLog.abort();
                    Main.ansiLog = null;
                }
            });
            allWindowsAnsiMenu.add(stopLog);
        } else {
            final BatMenuItem startLog = new BatMenuItem("Start logging");
            startLog.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    File workingDir = new File(Main.baseDir + "/logs");
                    JFileChooser chooser = new JFileChooser(workingDir);
                    TXTFilter filter = new TXTFilter();
                    chooser.addChoosableFileFilter(filter);
                    chooser.setAcceptAllFileFilterUsed(false);
                    int returnVal = chooser.showOpenDialog(Main.frame);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File loadFile = chooser.getSelectedFile();
                        // Same .txt extension rule as the plain text log.
                        if (!loadFile.getName().endsWith(".txt")) {
                            loadFile = new File(loadFile.getPath() + ".txt");
                        }
                        // Existing files are passed to Logger directly. Missing ones are created
                        // first; on IOException, Main.ansiLog stays null.
                        if (loadFile.exists()) {
                            Main.ansiLog = new Logger(loadFile);
                            Main.frame.printText("generic", "Starting log to : " + loadFile.getPath() + "\n");
                        } else {
                            try {
                                loadFile.createNewFile();
                                Main.ansiLog = new Logger(loadFile);
                                Main.frame.printText("generic", "Starting log to : " + loadFile.getPath() + "\n");
                            } catch (IOException ioe) {
                                System.out.println("Failed to create logfile.");
                            }
                        }
                    }
                }
            });
            allWindowsAnsiMenu.add(startLog);
        }
        logMenu.add(allWindowsAnsiMenu);

        // Logging and Other are appended after the Background submenu, so they appear near the
        // bottom of the popup, just above Save Settings.
        menu.add(logMenu);
        menu.add(othersMenu);


        BatMenuItem settingsButton = new BatMenuItem("Save Settings");
        settingsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Saves the configuration, prints a confirmation to the generic window and shows a
                // notification with 5000 as its duration argument.
                Main.config.save();
                Main.frame.printText("generic", "Settings saved.\n", true, false);
                Main.frame.notificationFrame.showNotification("Settings saved.", 5000);
            }
        });
        menu.add(settingsButton);
    }

    /**
     * A modal confirmation dialog. The constructor builds, packs, centers and shows it, so
     * constructing it blocks until one of its buttons closes it.
     */
    public class ResetWindowsDialog extends JDialog {

        public ResetWindowsDialog() {
            super(Main.frame, "Reset windows to default?", true);
            JPanel buttonPane = new JPanel();
            BoxLayout buttonBox = new BoxLayout(buttonPane, BoxLayout.X_AXIS);
            buttonPane.setLayout(buttonBox);
            buttonPane.setOpaque(false);
            BatGraphicButton acceptButton = new BatGraphicButton("Yes, reset.");
            acceptButton.setActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The dialog is closed before the reset runs. Then all channel windows are
                    // closed, the taskbar strip is emptied and the desktop layout configuration is
                    // reset.
                    ResetWindowsDialog.this.setVisible(false);
                    ResetWindowsDialog.this.dispose();
                    Main.frame.closeAllChannelWindows();
                    Main.frame.menuBar.removeAllMinimizedFrames();
                    Main.config.resetDesktopXML();
                }
            });
            BatGraphicButton rejectButton = new BatGraphicButton("No, please don't!");
            rejectButton.setActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ResetWindowsDialog.this.setVisible(false);
                    ResetWindowsDialog.this.dispose();
                }
            });
            buttonPane.add(Box.createHorizontalGlue());
            buttonPane.add(acceptButton);
            // The 10x48 rigid area separates the two buttons and also sets the button row's
            // height.
            buttonPane.add(Box.createRigidArea(new Dimension(10, 48)));
            buttonPane.add(rejectButton);
            buttonPane.add(Box.createHorizontalGlue());

            JPanel content = new JPanel();
            content.setLayout(new BorderLayout());
            content.setBackground(Color.BLACK);
            JTextArea text = new JTextArea();
            text.setEditable(false);
            text.setMargin(new Insets(10, 10, 10, 10));
            text.setText("This will reset all windows to default. All non-default windows\n" +
                    "will be closed and removed.\n\n" +
                    "Are you sure you wish to reset all windows?");
            text.setBackground(Color.black);
            text.setForeground(new Color(128, 128, 128));
            content.add(text, BorderLayout.CENTER);
            content.add(buttonPane, BorderLayout.SOUTH);
            setContentPane(content);
            pack();
            // Passing null centers the dialog on the screen rather than over the main frame.
            setLocationRelativeTo(null);
            setVisible(true);
        }
    }

    int settingMenuClickCount = 0;

    /**
     * Same toggle mechanism as createHelpMenu, but the popup is filled by addSettingsMenu. This
     * one does not clear the popup's selection after showing it.
     */
    private void createSettingsMenu() {

        settings = new BatMenuImageButton(Main.imageHandler.getImage("GUI/button_settings.png", this),
                Main.imageHandler.getImage("GUI/abutton_settings.png", this)) {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    return;
                }
                // A second click while the settings popup is open closes it and clears the field.
                if (settingsMenu != null) {
                    settingsMenu.setVisible(false);
                    settingsMenu = null;
                    return;
                }
                final JPopupMenu menu = new JPopupMenu() {
                    @Override
                    public void setVisible(boolean b) {
                        super.setVisible(b);
                        if (!b) {
                            settingsMenu = null;
                        }
                    }
                };
                settingsMenu = menu;
                batPopupMenuUI = new BatPopupMenuUI();
                menu.setUI(batPopupMenuUI);
                addSettingsMenu(menu);
                int h = 0;
                MenuElement[] menus = menu.getSubElements();
                for (int i = 0; i < menus.length; i++) {
                    h += menus[i].getComponent().getPreferredSize().height;
                }
                int x = settings.getX();
                // Same placement formula as the help popup: the popup's bottom edge lands on the
                // top of the bar.
                int y = Main.frame.getContentPane().getHeight() - BatMenuBar.this.getHeight() - (h + 2);
                menu.setBorder(BorderFactory.createLineBorder(menuBorderColor, 1));
                menu.show(Main.frame.getContentPane(), x, y);
            }
        };
    }

    /**
     * Adds networkmenu.
     *
     * @param menu
     */
    public static void addNetworkMenu(JComponent menu) {

        // Login window item first, then Reconnect and Disconnect items chosen by the connection
        // state at build time, then the Auto-reconnect check.
        BatMenuItem loginItem = new BatMenuItem("Open login window");
        loginItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Main.loginFrame.setVisible(true);
            }
        });
        menu.add(loginItem);

        // When not connected, Reconnect only signs in through the login frame.
        if (!Main.net.isConnected()) {
            BatMenuItem reconnectItem = new BatMenuItem("Reconnect");
            reconnectItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Main.loginFrame.signIn();
                }
            });
            menu.add(reconnectItem);
        } else {
            // When connected, Reconnect disconnects (passing false) and then signs in again. A
            // separate Disconnect item is also added.
            if (Main.net.isConnected()) {
                BatMenuItem reconnectItem = new BatMenuItem("Reconnect");
                reconnectItem.setOpaque(false);
                reconnectItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Main.net.disconnect(false);
                        Main.loginFrame.signIn();
                    }
                });
                menu.add(reconnectItem);
            } else {
                BatMenuItem reconnectItem = new BatMenuItem("Reconnect");
                reconnectItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Main.loginFrame.signIn();
                    }
                });
                menu.add(reconnectItem);
            }
            BatMenuItem disconnectItem = new BatMenuItem("Disconnect");
            disconnectItem.setOpaque(false);
            disconnectItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Main.net.disconnect(false);
                }
            });
            menu.add(disconnectItem);
        }

        BatRadioMenuItem autoReconnect = new BatRadioMenuItem("Auto-reconnect");
        // Checked state mirrors autoReconnect; the listener only flips the flag.
        autoReconnect.setSelected(Main.frame.autoReconnect);
        autoReconnect.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Main.frame.autoReconnect = !Main.frame.autoReconnect;
            }
        });
        menu.add(autoReconnect);
    }

    /**
     * Builds netLabel, which toggles ping on click, and the network button. It also fixes the
     * bar's own size, so bgImage must already be loaded.
     */
    private void createNetworkMenu() {

        netLabel = new JLabel("Not connected") {
            @Override
            public void paintComponent(Graphics g) {
                // Stretches the clock backdrop to 150 pixels wide. The label's bounds are 90
                // pixels wide, so the drawing is clipped at 90.
                g.drawImage(clockBg, 0, 0, 150, clockBg.getHeight(this), this);
                super.paintComponent(g);
            }
        };
        netLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Ping needs a connection. Without one, a message goes to the "general" window and
                // neither the label nor Main.ping changes.
                if (!Main.net.isConnected()) {
                    Main.frame.printText("general", "Not connected to game server. Cannot start ping.\n");
                    return;
                }

                // The toggle follows the network's own isPing state, and Main.ping is set
                // afterwards to match. The label shows Disabled or Started... in light gray.
                if (Main.net.isPing()) {
                    Main.net.stopPing();
                    netLabel.setText("Disabled");
                    netLabel.setForeground(Color.LIGHT_GRAY);
                    Main.ping = false;
                } else {
                    Main.net.startPing();
                    netLabel.setText("Started...");
                    netLabel.setForeground(Color.LIGHT_GRAY);
                    Main.ping = true;
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // Hand cursor and tooltip on entry; the motion listener below re-shows the same
                // tooltip on every move.
                netLabel.setCursor(Main.handCursor);
                BatTooltipManager.getInstance().showTooltip(netLabel, "<html><table><tr><td style='padding:3px;'>"+
                        "<font color='#8A929C'>Click to turn on/off</font></td></tr></table></html>", e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                netLabel.setCursor(Main.defCursor);
                BatTooltipManager.getInstance().hideTooltip();
            }
        });
        netLabel.addMouseMotionListener(new MouseMotionListener() {

            @Override
            public void mouseDragged(MouseEvent e) {
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                BatTooltipManager.getInstance().showTooltip(netLabel, "<html><table><tr><td style='padding:3px;'>"+
                        "<font color='#8A929C'>Click to turn on/off</font></td></tr></table></html>", e);
            }
        });
        netLabel.setOpaque(false);
        // Starts red with "Not connected", until other code or a ping click changes it.
        netLabel.setForeground(Color.RED);
        netLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        netLabel.setVerticalTextPosition(SwingConstants.CENTER);
        netLabel.setHorizontalAlignment(SwingConstants.CENTER);
        netLabel.setVerticalAlignment(SwingConstants.CENTER);

        // Fixes the bar 20 pixels wider than bgImage and exactly as tall. For example, a 1000x37
        // image gives 1020x37 as the preferred, minimum and maximum size.
        Dimension size = new Dimension(bgImage.getWidth(this) + 20, bgImage.getHeight(this));
        setPreferredSize(size);
        setMaximumSize(size);
        setMinimumSize(size);

        connect = new BatMenuImageButton(Main.imageHandler.getImage("GUI/button_network.png", this),
                Main.imageHandler.getImage("GUI/abutton_network.png", this)) {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    return;
                }
                // A click while the network popup is open closes it and clears netMenu.
                if (netMenu != null) {
                    netMenu.setVisible(false);
                    netMenu = null;
                    return;
                }
                final JPopupMenu menu = new JPopupMenu() {
                    @Override
                    public void setVisible(boolean b) {
                        super.setVisible(b);
                        if (!b) {
                            netMenu = null;
                        }
                    }
                };
                netMenu = menu;
                batPopupMenuUI = new BatPopupMenuUI();
                menu.setUI(batPopupMenuUI);
                addNetworkMenu(menu);
                int h = 0;
                MenuElement[] menus = menu.getSubElements();
                for (int i = 0; i < menus.length; i++) {
                    h += menus[i].getComponent().getPreferredSize().height;
                };
                int x = connect.getX();
                // Same placement formula as the other popups, using the network button's x
                // position.
                int y = Main.frame.getContentPane().getHeight() - BatMenuBar.this.getHeight() - (h + 2);
                menu.setBorder(BorderFactory.createLineBorder(menuBorderColor, 1));
                menu.show(Main.frame.getContentPane(), x, y);
                menu.setSelected(null);
                // Besides the setVisible override, hiding the popup or losing focus also clears
                // netMenu, each printing a trace line to standard output.
                menu.addComponentListener(new ComponentListener() {

                    @Override
                    public void componentHidden(ComponentEvent e) {
                        System.out.println("componentHidden");
                        netMenu = null;
                    }

                    @Override
                    public void componentMoved(ComponentEvent e) {
                    }

                    @Override
                    public void componentResized(ComponentEvent e) {
                    }

                    @Override
                    public void componentShown(ComponentEvent e) {
                    }
                });
                menu.addFocusListener(new FocusListener() {

                    @Override
                    public void focusGained(FocusEvent e) {
                    }

                    @Override
                    public void focusLost(FocusEvent e) {
                        System.out.println("focusLost");
                        netMenu = null;
                    }
                });
            }
        };
    }

    /**
     * Constantly running thread that keeps the label in BatMenuBar updated with the time.
     *
     */
    private class ClockThread extends Thread {

        JLabel label;

        String timeStamp;

        /**
         * Formats the time as 24-hour hours and minutes, for example 09:05.
         */
        DateFormat datef = new SimpleDateFormat("HH:mm");

        /**
         * @param label The JLabel containing the clock.
         */
        public ClockThread(JLabel label) {
            this.label = label;
            // Sets the text at once, so the label shows the time before the first sleep ends.
            label.setText(datef.format(new Date()));
        }

        @Override
        public void run() {
            // Each pass sleeps first and updates afterwards, so a new minute can appear up to a
            // minute late. Started at 12:00:45, the label reads 12:00 until 12:01:45. An
            // interrupted sleep is printed, and the time is updated early.
            while (true) {
                try {
                    sleep(60000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                timeStamp = datef.format(new Date());
                label.setText(timeStamp);
                label.repaint();
            }
        }
    }

    /**
     * Loads a script from the class path under scripts/ and opens it in a new script editor frame.
     * A missing resource prints a message to the "general" window instead.
     */
    public class ExampleScriptActionListener implements ActionListener {

        String scriptFile;

        public ExampleScriptActionListener(String scriptFile) {
            this.scriptFile = scriptFile;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The resource path is "scripts/" plus the given file name, resolved by this class's
            // class loader.
            InputStream is = getClass().getClassLoader().getResourceAsStream("scripts/" + scriptFile);
            if (is != null) {
                ScriptFrame frame = new ScriptFrame(Main.frame);
                try {
                    // A read failure prints a message and a stack trace, but the new frame is
                    // still positioned and shown.
                    frame.editor.setText(FileHandler.loadString(is));
                } catch (Exception ex) {
                    Main.frame.printText("general", "Failed to read from input stream...: " + scriptFile);
                    ex.printStackTrace();
                }
                // Puts the caret at offset 1 of the loaded text.
                frame.editor.setCaretPosition(1);
                if (frame.isVisible()) {
                    frame.setVisible(false);
                } else {
                    frame.setVisible(true);
                    frame.toFront();
                    try {
                        frame.setSelected(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                Main.frame.printText("general", "Failed to open example script file: " + scriptFile);
            }
        }
    }

    /**
     * Clears the bar's border, reapplies the shared popup delegate to each popup that is still
     * open, and asks every help frame created so far to refresh. Null fields are skipped, so
     * frames and popups that were never opened are untouched.
     */
    @Override
    public void refreshUI() {
        setBorder(null);
        if (helpMenu != null) {
            helpMenu.setUI(batPopupMenuUI);
        }
        if (netMenu != null) {
            netMenu.setUI(batPopupMenuUI);
        }
        if (settingsMenu != null) {
            settingsMenu.setUI(batPopupMenuUI);
        }
        if (generalFrame != null) {
            generalFrame.refreshUI();
       }
        if (triggerFrame != null) {
            triggerFrame.refreshUI();
       }
        if (regexpFrame != null) {
            regexpFrame.refreshUI();
       }
        if (macroFrame != null) {
            macroFrame.refreshUI();
       }
        if (scriptingFrame != null) {
            scriptingFrame.refreshUI();
       }
        if (pluginsFrame != null) {
            pluginsFrame.refreshUI();
       }
        if (changeFrame != null) {
            changeFrame.refreshUI();
       }
        if (eulaFrame != null) {
            eulaFrame.refreshUI();
       }
        if (aboutFrame != null) {
            aboutFrame.refreshUI();
       }
        if (configFrame != null) {
            configFrame.refreshUI();
       }
    }
}
