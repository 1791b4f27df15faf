/*
 * A Swing panel draws one party member in a fixed 171 by 30 slot: a face picture, the name, an
 * experience label, three resource bars and a linkdead icon. The slot's background colour depends
 * on the health percentage, the "you" flag and death. Callers push state through the update
 * methods, which store it in fields and repaint, and the paint methods then read those fields. The
 * face picture is fetched on a background ImageThread. The slot is both a drag source, which
 * carries the member name, and a drop target. A left click sets targeting globals, and a
 * right-button release opens a menu that sends party commands over Main.net.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.scripting.GlobalManager;
import com.garvetec.batclient.util.FaceFactory;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class BatPartyOOFSlot extends JPanel implements DragGestureListener, DragSourceListener, GroupSlotDnDAble, UIRefresher {
    /**
     * Images shared by every slot; each static field is loaded by the first constructor that finds
     * it null, and later slots reuse it.
     */
    public static Image blueSlotImage;
    public static Image red1SlotImage;
    public static Image red2SlotImage;
    public static Image red3SlotImage;
    public static Image greenSlotImage;
    public static Image hpBarImage;
    public static Image epBarImage;
    public static Image spBarImage;
    public static Image deadSlotImage;
    public static Image unconMask;
    public static Image deadMask;
    private static Image ldIcon;

    public static Image FACE_EFFECT_IDLE;
    public static Image FACE_EFFECT_INVIS;

    /**
     * SLOT_SIZE is the drawing area for the background and overlays; BAR_SIZE is a bar's width and
     * height when the bar is full.
     */
    public static final Dimension SLOT_SIZE = new Dimension(171, 30);
    public static final Dimension BAR_SIZE = new Dimension(81, 4);
    private static final int NAME_LABEL_FONT_SIZE = 10;

    /**
     * Black with alpha 0, so it is fully transparent.
     */
    public static final Color TRANS_COLOR = new Color(Color.BLACK.getRed(), Color.BLACK.getGreen(),
            Color.BLACK.getBlue(), 0);

    /**
     * State flags are written by the update methods and read during painting; dead and unconscious
     * choose the overlay, and you chooses the green background.
     */
    boolean unconscious;
    boolean stunned;
    boolean dead;
    boolean invis;
    boolean idle;
    boolean you;
    boolean linkdead;

    String name;

    BatPartyOOFFrame frame;
    // The face fetch under way, if any; only the party update thread starts one.
    private ImageThread imageThread;

    JLabel expLabel;
    /**
     * An integer percentage set by updateHp; only the background choice reads it, and it starts at
     * 0.
     */
    int hpPercent;
    JLabel nameLabel;
    StatusIcon statusIcon;
    FaceIcon face;

    Bar hpBar;
    Bar epBar;
    Bar spBar;

    public BatPartyOOFSlot(BatPartyOOFFrame frame) {
        this.frame = frame;
        // Each load is guarded by its null check, so the image files are requested once per
        // program run rather than once per slot.
        if (blueSlotImage == null) {
            blueSlotImage = Main.imageHandler.getImage("GUI/partyframe/outframe/slot_blue.png", this);
        }
        if (red1SlotImage == null) {
            red1SlotImage = Main.imageHandler.getImage("GUI/partyframe/outframe/slot_red1.png", this);
        }
        if (red2SlotImage == null) {
            red2SlotImage = Main.imageHandler.getImage("GUI/partyframe/outframe/slot_red2.png", this);
        }
        if (red3SlotImage == null) {
            red3SlotImage = Main.imageHandler.getImage("GUI/partyframe/outframe/slot_red3.png", this);
        }
        if (greenSlotImage == null) {
            greenSlotImage = Main.imageHandler.getImage("GUI/partyframe/outframe/slot_green.png", this);
        }
        if (deadSlotImage == null) {
            deadSlotImage = Main.imageHandler.getImage("GUI/partyframe/outframe/slot_dead.png", this);
        }
        if (unconMask == null) {
            unconMask = Main.imageHandler.getImage("GUI/partyframe/outframe/slot_unc_overlay.png", this);
        }
        if (deadMask == null) {
            deadMask = Main.imageHandler.getImage("GUI/partyframe/outframe/slot_dead_overlay.png", this);
        }
        if (hpBarImage == null) {
            hpBarImage = Main.imageHandler.getImage("GUI/partyframe/outframe/slot_bar_hp.png", this);
        }
        if (epBarImage == null) {
            epBarImage = Main.imageHandler.getImage("GUI/partyframe/outframe/slot_bar_ep.png", this);
        }
        if (spBarImage == null) {
            spBarImage = Main.imageHandler.getImage("GUI/partyframe/outframe/slot_bar_sp.png", this);
        }
        if (FACE_EFFECT_IDLE == null) {
            FACE_EFFECT_IDLE = Main.imageHandler.getImage("GUI/partyframe/icons/effect_idle.png", this);
        }
        if (FACE_EFFECT_INVIS == null) {
            FACE_EFFECT_INVIS = Main.imageHandler.getImage("GUI/partyframe/icons/effect_invis.png", this);
        }
        if (ldIcon == null) {
            ldIcon = Main.imageHandler.getImage("GUI/partyframe/icons/party_icon_ld.png", this);
        }
        hpBar = new Bar(hpBarImage);
        epBar = new Bar( epBarImage);
        spBar = new Bar( spBarImage);

        // The bars are stacked at 4-pixel steps, with hp at y 16, sp at y 20 and ep at y 24, all
        // aligned with the name label's left edge at x 34.
        hpBar.setBounds(34, 16, BAR_SIZE.width, BAR_SIZE.height);
        spBar.setBounds(34, 20, BAR_SIZE.width, BAR_SIZE.height);
        epBar.setBounds(34, 24, BAR_SIZE.width, BAR_SIZE.height);

        add(hpBar);
        add(spBar);
        add(epBar);

        nameLabel = new JLabel();
        nameLabel.setOpaque(false);
        nameLabel.setForeground(new Color(194, 183, 113));
        nameLabel.setBounds(34, 1, 98, 14);
        nameLabel.setFont(new Font("Tahoma", Font.PLAIN, NAME_LABEL_FONT_SIZE));
        expLabel = new JLabel();
        expLabel.setOpaque(false);
        expLabel.setForeground(new Color(194, 183, 113));
        expLabel.setBounds(116, 15, 47, 14);
        expLabel.setHorizontalAlignment(JLabel.RIGHT);
        face = new FaceIcon();
        face.setBounds(3, 1, 28, 28);
        statusIcon = new StatusIcon(ldIcon);
        statusIcon.setBounds(143, 3, 27, 14);
        add(statusIcon);
        add(expLabel);
        add(face);
        add(nameLabel);
        linkdead = false;
        // A null layout keeps the fixed setBounds positions of every child.
        setLayout(null);
        setBackground(Color.BLACK);
        // A non-opaque slot lets the parent show through wherever the slot images are transparent.
        setOpaque(false);

        // The recognizer reports drag gestures to dragGestureRecognized, and drops on this slot
        // are handled by a GroupSlotDnDTargetListener built around it.
        DragSource dragSource = DragSource.getDefaultDragSource();
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
        GroupSlotDnDTargetListener dropListener = new GroupSlotDnDTargetListener(this);
        new DropTarget(this, DnDConstants.ACTION_MOVE, dropListener);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Both globals receive the plain member name; before updateName has run, that name
                // is null.
                if (SwingUtilities.isLeftMouseButton(e)) {
                    GlobalManager.getInstance().set("partyTarget", name);
                    GlobalManager.getInstance().set("latestTarget", name);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // The menu opens on the release of the right button, and focus goes back to the
                // command line after a release of any button.
                if (SwingUtilities.isRightMouseButton(e)) {
                    new Popup(BatPartyOOFSlot.this, e.getX(), e.getY());
                }
                Main.requestFocusOnLastUsedCommandLine();
            }
        });
    }

    /**
     * The plain name is used for commands, targeting and dragging, while the html text is only
     * displayed.
     */
    public void updateName(String name, String html) {
        this.name = name;
        nameLabel.setText(html);
        repaint();
    }

    /**
     * A fetch starts only while no face is set yet and no earlier fetch is still under way.
     */
    public void updateFace(String name, String race, int gender) {
        // A thread that has ended without setting an image, for example after an exception, leaves
        // face.image null, so the next call starts a new fetch.
        if (face.image == null && (imageThread == null || !imageThread.isAlive())) {
            imageThread = new ImageThread(name, race, gender);
            imageThread.start();
        }
    }

    private class ImageThread extends Thread {
        String name;
        String race;
        int gender;

        public ImageThread(String name, String race, int gender) {
            this.name = name;
            this.race = race;
            this.gender = gender;
        }

        @Override
        public void run() {
            try {
                // The fetch runs off the event thread; setImage stores the picture in a volatile
                // field and repaints. A failure is printed, and the face stays empty until a later
                // updateFace retries.
                Image image = FaceFactory.getInstance().getImage(name, race, gender);
                face.setImage(image);
                repaint();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateExp(String html) {
        expLabel.setText(html);
    }

    public void updateHp(int hp, int maxHp) {
        // For example, hp 30 and maxHp 120 give 0.25, which becomes 25, and 25 selects red2. When
        // maxHp is 0, the float division gives NaN for hp 0, which casts to 0 (red3). A positive
        // hp gives infinity, which casts to Integer.MAX_VALUE (blue or green).
        hpPercent = (int) (((float) hp / (float) maxHp) * 100.0f);
        hpBar.update(hp, maxHp);
        repaint();
    }

    public void updateEp(int ep, int maxEp) {
        epBar.update(ep, maxEp);
        repaint();
    }

    public void updateSp(int sp, int maxSp) {
        spBar.update(sp, maxSp);
        repaint();
    }

    public void updateInvis(boolean invis) {
        // No repaint happens here; the invis and idle effects appear the next time the face icon
        // paints.
        this.invis = invis;
    }

    public void updateIdle(boolean idle) {
        this.idle = idle;
    }

    public void updateDead(boolean dead) {
        this.dead = dead;
        repaint();
    }

    public void updateUnconscious(boolean unconscious) {
        this.unconscious = unconscious;
        repaint();
    }

    public void updateYou(boolean you) {
        this.you = you;
        repaint();
    }

    public void updateLinkdead(boolean linkdead) {
        this.linkdead = linkdead;
        // The linkdead icon is visible only while the flag is true.
        statusIcon.setVisible(linkdead);
        repaint();
    }

    public void paint(Graphics g) {
        // The overlay is drawn after super.paint, so it covers the children (face, labels and
        // bars) as well as the background. Dead wins over unconscious.
        super.paint(g);
        if (dead) {
            g.drawImage(deadMask, 0, 0, BatPartyOOFSlot.SLOT_SIZE.width, BatPartyOOFSlot.SLOT_SIZE.height, null, this);
        } else if (unconscious) {
            g.drawImage(unconMask, 0, 0, BatPartyOOFSlot.SLOT_SIZE.width, BatPartyOOFSlot.SLOT_SIZE.height, null,
                    this);
        }
    }

    public boolean isIdle() {
        return idle;
    }

    public boolean isInvis() {
        return invis;
    }

    public void paintComponent(Graphics g) {
        paintSlotBackground(g);
    }

    private void paintSlotBackground(Graphics g) {
        Image img;
        // The choice is made in layers: first green for your own slot or blue otherwise, then a
        // red shade by health, then the dead image over everything. For example, your own slot at
        // hpPercent 35 shows red1, not green. Before any updateHp call, hpPercent is 0, so the
        // slot shows red3.
        if (you) {
            img = greenSlotImage;
        } else {
            img = blueSlotImage;
        }
        if (hpPercent < 10) {
            img = red3SlotImage;
        } else if (hpPercent < 30) {
            img = red2SlotImage;
        } else if (hpPercent < 40) {
            img = red1SlotImage;
        }
        if (dead) {
            img = deadSlotImage;
        }

        g.setColor(TRANS_COLOR);
        g.fillRect(0, 0, BatPartyOOFSlot.SLOT_SIZE.width, BatPartyOOFSlot.SLOT_SIZE.height);
        g.drawImage(img, 0, 0, BatPartyOOFSlot.SLOT_SIZE.width, BatPartyOOFSlot.SLOT_SIZE.height, null, this);
    }

    /**
     * The 28-pixel face square draws the picture inset by 2 pixels at 24 by 24, then the invis and
     * idle effects across the full square, using the outer slot's flags.
     */
    private class FaceIcon extends JPanel {
        // Written by the fetch threads, read by updateFace's caller and by painting.
        volatile Image image;

        public FaceIcon() {
            setOpaque(false);
            image = null;
        }

        public void setImage(Image image) {
            this.image = image;
            repaint();
        }

        public void paintComponent(Graphics g) {
            g.setColor(TRANS_COLOR);
            g.fillRect(0, 0, 28, 28);
            if (image != null) {
                g.drawImage(image, 2, 2, 24, 24, null, this);
            }
            if (isInvis()) {
                g.drawImage(FACE_EFFECT_INVIS, 0, 0, 28, 28, null, this);
            }
            if (isIdle()) {
                g.drawImage(FACE_EFFECT_IDLE, 0, 0, 28, 28, null, this);
            }
        }
    }

    /**
     * A bar shows the left part of its image, and the width of that part is the ratio of value to
     * max_value.
     */
    private class Bar extends JPanel {
        Image image;
        float value;
        float max_value;

        public Bar(Image image) {
            setLayout(null);
            setOpaque(false);
            value = 0f;
            max_value = 0f;
            this.image = image;
        }

        public void update(float value, float max_value) {
            this.value = value;
            this.max_value = max_value;
            repaint();
        }

        public void paintComponent(Graphics g) {
            float percent = 0f;
            // A max_value of 0 leaves the ratio at 0, so the bar stays empty instead of dividing
            // by zero.
            if (max_value != 0f) {
                percent = value / max_value;
            }
            // For example, value 50 and max 200 give 0.25 * 81 = 20.25, which truncates to a
            // 20-pixel strip. The same source and destination rectangles copy the image unscaled.
            float width = BatPartyOOFSlot.BAR_SIZE.width * percent;
            int sx1 = 0;
            int sy1 = 0;
            int sx2 = (int) width;
            int sy2 = BatPartyOOFSlot.BAR_SIZE.height;
            int dx1 = sx1;
            int dy1 = sy1;
            int dx2 = sx2;
            int dy2 = sy2;
            g.setColor(BatPartyOOFSlot.TRANS_COLOR);
            g.fillRect(0, 0, BatPartyOOFSlot.BAR_SIZE.width, BatPartyOOFSlot.BAR_SIZE.height);

            // With a width of 0 or less, nothing is drawn.
            if (sx2 > 0)
                g.drawImage(image, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, this);
            super.paintComponent(g);
        }
    }

    /**
     * Every drop on this slot is logged by name and reported as not accepted by returning false.
     */
    public boolean dropDnDObject(GroupSlotDnDObject object, DropTargetDropEvent e) {
        System.out.println("Drop object: " + object.name);

        return false;
    }

    /**
     * The drag cursor is a snapshot of the slot, including its overlay, painted into an offscreen
     * image the size of the slot's bounds, with the hotspot at (1, 1). The transfer data is the
     * member name as a string.
     */
    public void dragGestureRecognized(DragGestureEvent e) {
        System.out.println("dragGestureRecognized");

        Rectangle rect = getBounds();

        Image img = createImage(rect.width, rect.height);
        Graphics2D g = (Graphics2D) img.getGraphics();
        this.paint(g);
        g.dispose();
        Cursor dragCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(1, 1), "custom cursor");
        setCursor(dragCursor);

        e.startDrag(dragCursor, new StringSelection(name), this);
    }

    public void dragEnter(DragSourceDragEvent e) {
    }

    public void dragOver(DragSourceDragEvent e) {
    }

    public void dropActionChanged(DragSourceDragEvent e) {
    }

    public void dragExit(DragSourceEvent e) {
    }

    public void dragDropEnd(DragSourceDropEvent e) {
        // This restores the cursor that dragGestureRecognized replaced for the drag.
        setCursor(Cursor.getDefaultCursor());
    }

    public String getDragSourceName() {
        return "BatPartyOOFSlot";
    }

    private class Popup extends JPopupMenu {
        public Popup(JComponent component, int x, int y) {
            setUI(new BatPopupMenuUI());
            // The management entries are built only when the local player leads or created the
            // party; Leave party is added in every case.
            if (Main.frame.partyFrame.isLeader() || Main.frame.partyFrame.isCreator()) {
                BatMenu moveMenu = new BatMenu("Move to");
                // There is one MoveItem per SLOT_NAMES entry. Its index picks from SLOT_ROW and
                // SLOT_COL to form "party swap <name> <row>,<col>", and name is read when the item
                // is clicked.
                for (int i = 0; i < BatPartySlot.SLOT_NAMES.length; i++) {
                    MoveItem mi = new MoveItem(i);
                    moveMenu.add(mi);
                    mi.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            MoveItem mi = (MoveItem) e.getSource();
                            String cmd = "party swap " + name + " " + BatPartySlot.SLOT_ROW[mi.toSlot] + ","
                                    + BatPartySlot.SLOT_COL[mi.toSlot];
                            System.out.println(cmd);
                            Main.net.send(cmd);
                        }
                    });
                }
                add(moveMenu);

                BatMenuItem leaderItem = new BatMenuItem("Set as leader");
                leaderItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        Main.net.send("party leader " + name);
                    }
                });
                add(leaderItem);

                BatMenuItem entryItem = new BatMenuItem("Set as first person following leader");
                entryItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        Main.net.send("party entry " + name);
                    }
                });
                add(entryItem);

                BatMenu shakeMenu = new BatMenu("Shake");
                BatTextMenuItem shakeItem = new BatTextMenuItem(shakeMenu) {
                    // Pressing Enter sends the typed player name as typed, then hides the whole
                    // popup.
                    public void enterKey(JTextField field) {
                        try {
                            String player = field.getText();
                            Main.net.send("party shake " + player);
                            Popup.this.setVisible(false);
                        } catch (Exception e) {
                        }
                    }
                };
                shakeMenu.add(shakeItem);

                // Concatenating with an empty string makes a null name appear as the text null
                // instead of passing null to the item.
                BatMenuItem shakeNameItem = new BatMenuItem(name + "");
                shakeNameItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        Main.net.send("party shake " + name);
                    }
                });
                shakeMenu.add(shakeNameItem);

                BatMenuItem shakeAllItem = new BatMenuItem("All");
                shakeAllItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        Main.net.send("party shake all");
                    }
                });
                shakeMenu.add(shakeAllItem);
                add(shakeMenu);

                BatMenu inviteMenu = new BatMenu("Invite");
                BatTextMenuItem inviteItem = new BatTextMenuItem(inviteMenu) {
                    public void enterKey(JTextField field) {
                        try {
                            String player = field.getText();
                            Main.net.send("party invite " + player);
                            Popup.this.setVisible(false);
                        } catch (Exception e) {
                        }
                    }
                };
                inviteMenu.add(inviteItem);
                add(inviteMenu);

                BatMenuItem kickItem = new BatMenuItem("Kick " + name);
                kickItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        Main.net.send("party kick " + name);
                    }
                });
                add(kickItem);

                BatMenuItem disbandItem = new BatMenuItem("Disband");
                disbandItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        Main.net.send("party disband");
                    }
                });
                add(disbandItem);
            }

            BatMenuItem leaveItem = new BatMenuItem("Leave party");
            leaveItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    Main.net.send("party leave");
                }
            });
            add(leaveItem);

            setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor, 1));
            // The selection is cleared before the popup is shown at the mouse position, which is
            // given relative to the slot.
            setSelected(null);
            show(component, x, y);
        }
    }

    /**
     * This menu item carries the target slot index, which the move listener reads back from the
     * event source.
     */
    private class MoveItem extends BatMenuItem {
        int toSlot;

        public MoveItem(int toSlot) {
            super(BatPartySlot.SLOT_NAMES[toSlot]);
            this.toSlot = toSlot;
        }
    }

    private class StatusIcon extends JPanel {
        Image image;

        public StatusIcon(Image image) {
            setOpaque(false);
            this.image = image;
        }

        public void setImage(Image image) {
            this.image = image;
            repaint();
        }

        public void paintComponent(Graphics g) {
            // The icon is drawn at its own loaded size rather than scaled to the panel's 27 by 14
            // bounds.
            g.drawImage(image, 0, 0, image.getWidth(this), image.getHeight(this), null, this);
        }
    }

    @Override
    public void refreshUI() {
        setNameLabelFontSize();
    }

    private void setNameLabelFontSize() {
        int fontSizeOffset;
        // The offset is 4 at the maximum setting and the control's font size otherwise. For
        // example, a control size of 2 gives 10 + 2 = 12. The Float argument unboxes to the
        // deriveFont(float) overload, so it sets the size and not the style.
        if (Main.frame.globalFontControlFrame.isMaxFontSize())
            fontSizeOffset = 4;
        else
            fontSizeOffset = Main.frame.globalFontControlFrame.getFontSize();
        nameLabel.setFont(nameLabel.getFont().deriveFont(Float.valueOf(NAME_LABEL_FONT_SIZE + fontSizeOffset)));
    }
}
