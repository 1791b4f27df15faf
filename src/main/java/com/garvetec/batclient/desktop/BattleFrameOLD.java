/*
 * An internal frame on the client's desktop pane that shows one ChannelPanel and draws its own
 * decorations from nine images shared by every instance. The constructor loads those images once,
 * sets a black background with alpha 180, pads the content pane so the channel sits inside the
 * painted border, installs MapFrameUI and adds the frame to the desktop. A right-click opens a
 * popup for choosing the font and the transparency. paintComponent fills the translucent
 * background inside the padding, then paint draws the decoration images over the children. A
 * component listener enforces a minimum size and keeps the frame inside the desktop.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.FontChooser;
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
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class BattleFrameOLD extends JInternalFrame implements MouseDragMoveOwner {
    /**
     * Static, so the first instance loads them and all later frames reuse them; paint reads their
     * widths and heights to lay out the border.
     */
    static Image top_left_corner, top_right_corner, top_center, top_filler,
          bot_left_corner, bot_right_corner, bot_filler, right_filler, left_filler;
    ClientFrame frame;
    Color bg;
    JDesktopPane desktop;
    MapFrameUI UI;
    public ChannelPanel pane;
    /**
     * Read and written only through isLocked and setLocked in this class.
     */
    boolean locked = false;
    /**
     * Enforced by componentResized; the initial 600x400 size already exceeds both.
     */
    int minWidth, minHeight;    
    /**
     * Kept equal to the background's alpha divided by 255 by setAlphaValue.
     */
    public float alphaFloat;
    /**
     * True means the content pane is not opaque, so the translucent background shows.
     */
    boolean alpha;
    
    public BattleFrameOLD(ClientFrame frame){
    // Arguments are title, resizable (true), closable, maximizable and iconifiable (all false).
    super("BattleFrameOLD", true, false, false, false);
        // Each image is loaded only while its static field is still null.
        if(top_left_corner==null) top_left_corner = Main.imageHandler.getImage("GUI/batframe/top_left_corner.png", this);
        if(top_right_corner==null) top_right_corner = Main.imageHandler.getImage("GUI/batframe/top_right_corner.png", this);
        if(top_filler==null) top_filler = Main.imageHandler.getImage("GUI/batframe/top_filler.png", this);
        if(top_center==null) top_center = Main.imageHandler.getImage("GUI/batframe/top_center_battle.png", this);
        if(bot_right_corner==null) bot_right_corner = Main.imageHandler.getImage("GUI/batframe/bot_right_corner.png", this);
        if(bot_left_corner==null) bot_left_corner = Main.imageHandler.getImage("GUI/batframe/bot_left_corner.png", this);
        if(bot_filler==null) bot_filler = Main.imageHandler.getImage("GUI/batframe/bot_filler.png", this);
        if(left_filler==null) left_filler = Main.imageHandler.getImage("GUI/batframe/left_filler.png", this);
        if(right_filler==null) right_filler = Main.imageHandler.getImage("GUI/batframe/right_filler.png", this);
        this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        this.frame = frame; 
        desktop = frame.desktop;
        setOpaque(false);
        setFrameIcon(null);
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // bg must be set before the first paint, because paintComponent and getAlphaValue both
        // read it.
        setAlphaValue(180);
        JPanel contentPane = new JPanel();
        contentPane.setOpaque(false);
        contentPane.setBackground(Color.BLACK);
        contentPane.setBorder(null);
        setContentPane(contentPane);
        contentPane.setLayout(new BorderLayout());
        // insets leave room for the painted frame decorations
        contentPane.setBorder(BorderFactory.createEmptyBorder(27, 9, 20, 13));
        new MouseDragMoveListener(this, contentPane);
        pane = new ChannelPanel("map");
        contentPane.add(pane, BorderLayout.CENTER);
        this.setSize(600, 400);
        UI = new MapFrameUI(this);
        setUI(UI);
        // The frame adds itself to the desktop, so callers must not add it again.
        desktop.add(this);
        // Makes the content pane non-opaque, so the fill from paintComponent is what shows behind
        // the channel.
        setAlpha(true);
        minWidth = 450;
        minHeight = 200;
        
        contentPane.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseReleased(MouseEvent e){
                    if(SwingUtilities.isRightMouseButton(e)){
                        new Popup(BattleFrameOLD.this, e.getX(), e.getY());
                    }
                }
            });        
        // Mouse events over the text pane go to the text pane rather than the content pane, so it
        // needs its own listener, and the popup is placed in the text pane's coordinates.
        pane.textPane.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseReleased(MouseEvent e){
                    if(SwingUtilities.isRightMouseButton(e)){
                        new Popup(BattleFrameOLD.this.pane.textPane, e.getX(), e.getY());
                    }
                }
            });        
        this.addComponentListener(new ComponentListener(){

            // enforce the minimum frame size
            public void componentResized(ComponentEvent event) {
                BattleFrameOLD frame = BattleFrameOLD.this;
                int height = frame.getHeight();
                int width = frame.getWidth();
                boolean resize = false;
                // Example: dragging to 300x150 gives 450x200; setSize fires componentResized
                // again, which then finds nothing to change.
                if(width<BattleFrameOLD.this.minWidth){ width = BattleFrameOLD.this.minWidth; resize = true; } 
                if(height<BattleFrameOLD.this.minHeight){ height = BattleFrameOLD.this.minHeight; resize = true; } 
                if(resize) frame.setSize(width, height);
            }

            // keep the frame inside the desktop
            public void componentMoved(ComponentEvent event) {
                BattleFrameOLD iframe = BattleFrameOLD.this;
                JDesktopPane desktop = BattleFrameOLD.this.desktop;
                if(Main.frame!=null && Main.frame.isVisible()){ 
                    // The left and top edges snap to 1, while the right and bottom edges snap
                    // flush to the desktop edge. A frame wider or taller than the desktop stays at
                    // 1. Each setLocation fires componentMoved again.
                    if(iframe.getX()<0) iframe.setLocation(1, iframe.getY());
                    // Example: desktop 1000 wide, frame 600 wide at x=500: 500+600 > 1000, so x
                    // becomes 400. A 1200-wide frame gets max(1, -200) = 1.
                    if(iframe.getX()+iframe.getWidth()>desktop.getWidth()) iframe.setLocation(Math.max(1, desktop.getWidth()-iframe.getWidth()), iframe.getY());
                    if(iframe.getY()<0) iframe.setLocation(iframe.getX(), 1);
                    if(iframe.getY()+iframe.getHeight()>desktop.getHeight()) iframe.setLocation(iframe.getX(), Math.max(1, desktop.getHeight()-iframe.getHeight()));
                }
            }

            public void componentShown(ComponentEvent event) {  }
            public void componentHidden(ComponentEvent event) {  }

            });                
    }
    
    /**
     * A new popup is built and shown on each right-click; the constructor does all the work.
     */
    private class Popup extends JPopupMenu{
        
        public Popup(JComponent c, int x, int y){
            this.setUI(new BatPopupMenuUI());
            BatMenuItem fontItem = new BatMenuItem("Select font");
            fontItem.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    // A null result leaves the current font unchanged.
                    Font f = FontChooser.showDialog(Main.frame, "Select font", pane.textPane.getFont());
                    if(f!=null) pane.textPane.setFont(f);
                }
            });        
            this.add(fontItem);
            BatMenu transMenu = new BatMenu("Window transparency");
            BatRadioMenuItem alpha = new BatRadioMenuItem("Alpha on/off");
            alpha.setSelected(getAlpha());
            alpha.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    // Toggles from the frame's own flag rather than from the radio item's selected
                    // state.
                    BattleFrameOLD.this.setAlpha(!getAlpha()); 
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
                        // Non-numeric text, or a value outside 0-255 (which makes the Color
                        // constructor throw), is swallowed; bg and alphaFloat stay unchanged and
                        // the popup stays open.
                        int alpha = Integer.parseInt(field.getText());
                        setAlphaValue(alpha);
                        Popup.this.setVisible(false);    
                    }catch(Exception e){}
                }
            };
            // Prefills the field with the current alpha.
            alphaItem.field.setText(""+getAlphaValue());
            setAlpha.add(alphaItem);
            transMenu.add(setAlpha);
            this.add(transMenu);            
            setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor, 1));
            setSelected(null);
            // Shows the menu at (x, y) in the coordinates of c.
            show(c, x, y);            
        }
    }
    
    public boolean getAlpha(){
        return alpha;
    }
    
    public int getAlphaValue(){
        return bg.getAlpha();
    }
    
    public void setAlphaValue(int alpha){
        bg = new Color(Color.BLACK.getRed(), Color.BLACK.getGreen(), Color.BLACK.getBlue(), alpha);
        // Example: 180 gives 180/255, about 0.706.
        alphaFloat = ((float)alpha*((float)1/255));
    }
    
    public float getAlphaFloat(){
        return alphaFloat;
    }
    
    public void setAlpha(boolean alpha){
        this.alpha = alpha;
        // An opaque content pane paints its own solid black background and hides the translucent
        // fill.
        if(alpha) ((JPanel)getContentPane()).setOpaque(false);
        else ((JPanel)getContentPane()).setOpaque(true);        
    }
    
    public boolean isLocked(){
        return locked;
    }
    
    public void setLocked(boolean lock){
        locked = lock;
    }

    public void paintComponent(Graphics g){
        g.setColor(bg);
        // Fills only the area inside the content pane padding (left 9, top 27, right 13, bottom
        // 20); a 600x400 frame gets a 578x353 rectangle at (9,27). super is not called, so no
        // default background is painted.
        g.fillRect(9, 27, getWidth()-9-13, getHeight()-27-20);        
    }
    
    @Override
    public void paint(Graphics g){
        super.paint(g);
        // Children are painted first so that the decorations lie on top. The top filler is
        // stretched between the two corners, and the corners are drawn afterwards over its ends.
        g.drawImage(top_filler, top_left_corner.getWidth(this),0, getWidth()-top_left_corner.getWidth(this)-top_right_corner.getWidth(this), top_filler.getHeight(this), null, this);
        // Centres the piece horizontally: a 600-wide frame and a 200-wide image give x = 200.
        int x = getWidth()/2 - top_center.getWidth(this)/2;
        g.drawImage(top_center, x,0, top_center.getWidth(this), top_center.getHeight(this), null, this);
        g.drawImage(top_left_corner, 0,0, null, this);
        g.drawImage(top_right_corner, getWidth()-top_right_corner.getWidth(this),0, null, this);
        // The side fillers are stretched vertically to span the gap between the top and bottom
        // corners.
        g.drawImage(right_filler, getWidth()-right_filler.getWidth(this), top_right_corner.getHeight(this), right_filler.getWidth(this), getHeight()-top_right_corner.getHeight(this)-bot_right_corner.getHeight(this), null, this);
        g.drawImage(left_filler, 0, top_left_corner.getHeight(this), left_filler.getWidth(this), getHeight()-top_left_corner.getHeight(this)-bot_left_corner.getHeight(this), null, this);
        g.drawImage(bot_left_corner, 0,getHeight()-bot_left_corner.getHeight(this), null, this);
        g.drawImage(bot_filler, bot_left_corner.getWidth(this),getHeight()-bot_filler.getHeight(this), getWidth()-bot_left_corner.getWidth(this)-bot_right_corner.getWidth(this), bot_filler.getHeight(this), null, this);
        g.drawImage(bot_right_corner, getWidth()-bot_right_corner.getWidth(this),getHeight()-bot_right_corner.getHeight(this), null, this);
        
    }
    
    public void paintComponents(Graphics g){   
        super.paintComponents(g);
    }
    
    /**
     * Left empty so no border is drawn; paint supplies all the decoration.
     */
    public void paintBorder(Graphics g){
    }
  
}
