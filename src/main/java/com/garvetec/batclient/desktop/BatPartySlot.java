/*
 * Draws one party member's card in the party window and turns mouse input on it into party
 * commands for the server. Update methods, called with fresh party data, store flags and numbers,
 * set label and bar text, and repaint. Painting picks the slot background from health, death and
 * whether the member is the player, draws the child bars, labels and icons, and lays a death or
 * unconscious mask on top. A left click makes the member the party target in the global store, a
 * right click opens a menu whose commands go out over the network, and dropping one slot onto
 * another sends a swap. The slot images are static and shared by every slot.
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
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * One slot of the party grid, laid out at SLOT_SIZE pixels. It is the drag source, with the member
 * name as the transferred text, and through GroupSlotDnDAble it is also the drop target that sends
 * the swap.
 */
public class BatPartySlot
			extends JPanel
			implements DragGestureListener, DragSourceListener, GroupSlotDnDAble, UIRefresher 
{
	/**
	 * Shared by all slots and filled lazily in the constructor; once set, later slots reuse the
	 * same Image objects.
	 */
	public static Image selectedImage;
	public static Image blueSlotImage, red1SlotImage, red2SlotImage, red3SlotImage,greenSlotImage, graySlotImage;
	public static Image hpBarImage, epBarImage, spBarImage;
	public static Image creatorIcon, leaderIcon, followIcon;
	public static Image unconMask, deadMask;
	public static Image FACE_EFFECT_STUN, FACE_EFFECT_INVIS, FACE_EFFECT_IDLE;
	
	/**
	 * Children are placed by absolute bounds against this 171 by 79 size; each bar spans 165
	 * pixels, leaving 3 on each side.
	 */
	public static final Dimension SLOT_SIZE = new Dimension(171,79);
	public static final Dimension BAR_SIZE = new Dimension(165,13);
	private static final int NAME_LABEL_FONT_SIZE = 10;

	/**
	 * SLOT_NAMES, SLOT_ROW and SLOT_COL are parallel and row-major: index i is the slot at row
	 * SLOT_ROW[i] and column SLOT_COL[i], both 1-based, so index 5 is "2.Row right" at 2,3.
	 */
	public static final String[] SLOT_NAMES = new String[]{	"1.Row left","1.Row middle","1.Row right",
													 		"2.Row left","2.Row middle","2.Row right",
														 	"3.Row left","3.Row middle","3.Row right"};
	
	public static final int[] SLOT_ROW = new int[]{	1,1,1,
													2,2,2,
													3,3,3};
	
	public static final int[] SLOT_COL = new int[]{	1,2,3,
													1,2,3,
													1,2,3};
	
	/**
	 * Black with alpha 0; under the default source-over composite, fills in this colour leave the
	 * pixels beneath unchanged.
	 */
	public static final Color TRANS_COLOR = new Color(Color.BLACK.getRed(), Color.BLACK.getGreen(), Color.BLACK.getBlue(), 0);
	
	boolean unconscious;
	boolean stunned;
	boolean dead;
	boolean invis;
	boolean idle;
	boolean you;
	int level;
	int exp;
	/**
	 * Integer share of max HP, 0 to 100 for normal values; in the shown code it only picks the
	 * background tint.
	 */
	int hpPercent;
	FaceIcon face;
	// The face fetch under way, if any; only the party update thread starts one.
	private ImageThread imageThread;
	String name;
	JLabel nameLabel;
	JLabel raceLabel;
	JLabel expLabel;
	StatusIcon followStatus;
	StatusIcon roleStatus;
	BatPartyBar hpBar;
	BatPartyBar epBar;
	BatPartyBar spBar;
	Cursor dragCursor = null;

	BatPartyFrame frame;
	
	public BatPartySlot(BatPartyFrame frame){
		
	    this.frame = frame;
		//dragdrop stuff
		 DragSource dragSource = DragSource.getDefaultDragSource();
		 // The recognizer calls dragGestureRecognized on this slot when the user starts a move
		 // drag on it.
		 dragSource.createDefaultDragGestureRecognizer( this, DnDConstants.ACTION_MOVE, this );
		 
		 GroupSlotDnDTargetListener dropListener = new GroupSlotDnDTargetListener(this);
		 // Move drops onto this slot go to a listener that is handed this slot.
		 new DropTarget(this, DnDConstants.ACTION_MOVE, dropListener);
		  
		// Each shared image is fetched only while its field is null, so only the first slot
		// constructed loads them.
		if (selectedImage == null)
			selectedImage = Main.imageHandler.getImage("GUI/partyframe/party_selected.png",this);
		
		if (blueSlotImage == null)
			blueSlotImage = Main.imageHandler.getImage("GUI/partyframe/slot_blue.png",this);
		
		if (red1SlotImage == null)
			red1SlotImage = Main.imageHandler.getImage("GUI/partyframe/slot_red1.png",this);
		
		if (red2SlotImage == null)
			red2SlotImage = Main.imageHandler.getImage("GUI/partyframe/slot_red2.png",this);
		
		if (red3SlotImage == null)
			red3SlotImage = Main.imageHandler.getImage("GUI/partyframe/slot_red3.png",this);
		
		if (greenSlotImage == null)
			greenSlotImage = Main.imageHandler.getImage("GUI/partyframe/slot_green.png",this);
		
		if (graySlotImage == null)
			graySlotImage = Main.imageHandler.getImage("GUI/partyframe/slot_gray.png",this);
	
		if (hpBarImage == null)
			hpBarImage = Main.imageHandler.getImage("GUI/partyframe/slot_bar_hp.png",this);
		
		if (epBarImage == null)
			epBarImage = Main.imageHandler.getImage("GUI/partyframe/slot_bar_ep.png",this);
	
		if (spBarImage == null)
			spBarImage = Main.imageHandler.getImage("GUI/partyframe/slot_bar_sp.png",this);
		
		if (creatorIcon == null)
			creatorIcon = Main.imageHandler.getImage("GUI/partyframe/icons/party_icon_creator.png",this);
		
		if (followIcon == null)
			followIcon = Main.imageHandler.getImage("GUI/partyframe/icons/party_icon_follow.png",this);
		
		if (leaderIcon == null)
			leaderIcon = Main.imageHandler.getImage("GUI/partyframe/icons/party_icon_leader.png",this);
	
		if (unconMask == null)
			unconMask = Main.imageHandler.getImage("GUI/partyframe/icons/party_overlay_unc.png",this);
	
		if (deadMask == null)
			deadMask = Main.imageHandler.getImage("GUI/partyframe/icons/party_overlay_dead.png",this);
		
		if(FACE_EFFECT_STUN == null)
			FACE_EFFECT_STUN = Main.imageHandler.getImage("GUI/partyframe/icons/effect_stun.png", this);
		
		if(FACE_EFFECT_INVIS == null)
			FACE_EFFECT_INVIS = Main.imageHandler.getImage("GUI/partyframe/icons/effect_invis.png", this);
		
		if(FACE_EFFECT_IDLE == null)
			FACE_EFFECT_IDLE = Main.imageHandler.getImage("GUI/partyframe/icons/effect_idle.png", this);
				
		hpBar = new BatPartyBar("HP", new Color(200,180,181),hpBarImage);
		epBar = new BatPartyBar("EP", new Color(199,203,224),epBarImage);
		spBar = new BatPartyBar("SP", new Color(192,214,193),spBarImage);
		
		// Bars stack every 15 pixels at a height of 13, leaving 2-pixel gaps; SP sits between HP
		// and EP.
		hpBar.setBounds(3, 32, BAR_SIZE.width, BAR_SIZE.height);
		spBar.setBounds(3, 47, BAR_SIZE.width, BAR_SIZE.height);
		epBar.setBounds(3, 62, BAR_SIZE.width, BAR_SIZE.height);

		add(hpBar);
		add(spBar);
		add(epBar);
		
		nameLabel = new JLabel();
		nameLabel.setOpaque(false);
		nameLabel.setForeground(new Color(194,183,113));
		nameLabel.setBounds(34, 1, 98, 14);
		nameLabel.setFont(new Font("Tahoma", Font.PLAIN, NAME_LABEL_FONT_SIZE));
		
		raceLabel = new JLabel();
		raceLabel.setOpaque(false);
		raceLabel.setForeground(new Color(101,118,140));
		raceLabel.setBounds(34,15,88,14);
		
		expLabel = new JLabel();
		expLabel.setOpaque(false);
		expLabel.setForeground(new Color(194,183,113));
		expLabel.setBounds(116,15,47,14);
		expLabel.setHorizontalAlignment(JLabel.RIGHT);
		
		face = new FaceIcon();
		face.setBounds(3, 3, 28, 28);
		
		followStatus = new StatusIcon(followIcon);
		// The follow icon sits at the far right, with the leader or creator icon to its left.
		followStatus.setBounds(156,1,14,14);
		// Starts with the follow image but hidden; updateRoleStatus swaps in the leader or creator
		// image before showing it.
		roleStatus = new StatusIcon(followIcon);
		roleStatus.setBounds(142,1,14,14);
		
		followStatus.setVisible(false);
		roleStatus.setVisible(false);
		
		add(roleStatus);
		add(followStatus);
		add(expLabel);
		add(face);
		add(nameLabel);
		add(raceLabel);
		
		// With no layout manager, the setBounds calls above decide where every child goes.
		setLayout(null);
		setBackground(Color.black);
		// Not opaque, so Swing paints what lies behind the slot first and the transparent parts of
		// the slot images show through.
		setOpaque(false);
		
		addMouseListener(new MouseAdapter() {
			
			public void mousePressed(MouseEvent e){
				//dragging gestureRecognizer handles
			}

			public void mouseClicked(MouseEvent e){
				
				// Selecting a member writes its name to both partyTarget and latestTarget and
				// passes it to the status monitor; the repaint lets paintSlotBackground draw the
				// selected overlay on this slot.
				if (SwingUtilities.isLeftMouseButton(e)){
					
					GlobalManager.getInstance().set("partyTarget",name);
					GlobalManager.getInstance().set("latestTarget",name);
					Main.frame.statusMonitor.setPartyTarget(name);
					repaint();
				}
			}
			
			public void mouseReleased(MouseEvent e){
				
				// The popup opens on release at the pointer position relative to this slot;
				// whatever the button, focus then goes back to the command line.
				if (SwingUtilities.isRightMouseButton(e)){
					new Popup(BatPartySlot.this,e.getX(),e.getY());
				}	
				
				Main.requestFocusOnLastUsedCommandLine();
			}
		});
	}
	
	/**
	 * name is what every command, selection check and drag uses; the label shows the separate html
	 * text.
	 */
	public void updateName(String name, String html){
		this.name = name;
		nameLabel.setText(html);
	}
	
	public void updateRace(String race){
		raceLabel.setText(race);
	}
	
	public void updateLevel(int level){
		this.level = level;
	}
	
	public void updateFace(String name, String race, int gender){
		// A thread fetches the face so the lookup doesn't block the caller; a call made while the
		// last fetch is still under way starts none. On failure the trace is printed and the old
		// face stays.
		if (imageThread == null || !imageThread.isAlive()){
			imageThread = new ImageThread(name, race, gender);
			imageThread.start();
		}
	}
	
	/**
	 * Each fetch gets its own thread holding its own arguments, so a later updateFace call cannot
	 * change what a running fetch looks up.
	 */
	private class ImageThread extends Thread{
		
		String name;
		String race;
		int gender;
		
		public ImageThread(String name, String race, int gender){
			this.name = name;
			this.race = race;
			this.gender = gender;
		}
		
		public void run(){
			try {
				Image image = FaceFactory.getInstance().getImage(name, race,gender);
				// setImage repaints the face and gives it a tooltip; this extra repaint refreshes
				// the whole slot.
				face.setImage(image);
				repaint();
				
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	public void updateUncon(boolean uncon){
		unconscious = uncon;
		repaint();
	}
	
	public void updateStunned(boolean stun){
		stunned = stun;
		repaint();
	}

	public void updateRoleStatus(boolean leader, boolean creator){
		
		if (leader){
			roleStatus.setImage(leaderIcon);
			roleStatus.setVisible(true);
		}
		else if (creator){
			roleStatus.setImage(creatorIcon);
			roleStatus.setVisible(true);
		}
		else 
			roleStatus.setVisible(false);
	}
	
	public void updateFollowStatus(boolean follow){
		if (follow){
			followStatus.setImage(followIcon);
			followStatus.setVisible(true);
		}
		else
			followStatus.setVisible(false);
	}
	
	public void updateHp(int hp, int maxHp){
		// Example: hp 25 of 100 gives 25, so the background turns red2. With maxHp 0, the float
		// division yields NaN when hp is 0, which casts to 0, or infinity when hp is positive,
		// which casts to Integer.MAX_VALUE.
		hpPercent = (int)(( ((float) hp) / ((float) maxHp)) * 100);
		hpBar.update(hp, maxHp);
		repaint();
	}

	public void updateEp(int ep, int maxEp){
		epBar.update(ep, maxEp);
		repaint();
	}
	
	public void updateSp(int sp, int maxSp){
		spBar.update(sp, maxSp);
		repaint();
	}

	/**
	 * Stores the flag without repainting; FaceIcon shows the invisible effect the next time the
	 * slot is repainted.
	 */
	public void updateInvis(boolean invisible){
		invis = invisible;
	}

	/**
	 * Also stores without repainting; the idle effect appears on the next repaint.
	 */
	public void updateIdle(boolean idleState){
		idle = idleState;
	}
	
	
	
	public void updateDead(boolean isDead){
		dead = isDead;
		repaint();
	}

	public void updateYou(boolean isYou){
		you = isYou;
		repaint();
	}
	
	public void updateExp(int exp, String html){
		this.exp = exp;
		expLabel.setText(html);
	}

	public String getPlayer(){
		return name;
	}
	
	public boolean isIdle(){
		return idle;
	}

	public boolean isInvis(){
		return invis;
	}
		
	/**
	 * Chooses one background in rising priority: green for the player, otherwise blue, then a red
	 * tint by health, then gray if dead. For example, the player at 25 percent gets red2, and a
	 * dead member gets gray at any health.
	 */
	private void paintSlotBackground(Graphics g){
		 
		Image img;
		
		if (you)
			img = greenSlotImage;
		else
			img = blueSlotImage;

		// Thresholds are checked from the lowest up, so 5 gives red3, 25 gives red2, 35 gives
		// red1, and 40 or more keeps green or blue.
		if (hpPercent < 10) 
			img = red3SlotImage;
		else if (hpPercent < 30) 
			img = red2SlotImage;
		else if (hpPercent < 40) 
			img = red1SlotImage;
		
		if (dead)
			img = graySlotImage;
		
		g.setColor(TRANS_COLOR);
		g.fillRect(0, 0, SLOT_SIZE.width, SLOT_SIZE.height);
		//draw background
		g.drawImage(img, 0, 0, SLOT_SIZE.width, SLOT_SIZE.height,null,this);
		// The selected overlay depends on the global partyTarget read at paint time, so a slot
		// shows or drops it only when that slot repaints.
		String selectedPartyTarget = GlobalManager.getInstance().get("partyTarget");
		
		if ((selectedPartyTarget != null) && (name.equals(selectedPartyTarget))){
			g.drawImage(selectedImage, 0, 0, SLOT_SIZE.width, SLOT_SIZE.height,null,this);
		}
	}
	
	/**
	 * Only the background is drawn here; Swing's paint draws the children afterwards.
	 */
	public void paintComponent(Graphics g){
		paintSlotBackground(g);
	}
	
	
	/**
	 * super.paint draws this background and then every child, so a mask drawn afterwards covers
	 * the bars, labels and face. Dead takes precedence over unconscious.
	 */
	public void paint(Graphics g){

		super.paint(g);
		
		if (dead)
			g.drawImage(deadMask, 0, 0, SLOT_SIZE.width, SLOT_SIZE.height,null,this);
		else if (unconscious)
			g.drawImage(unconMask, 0, 0, SLOT_SIZE.width, SLOT_SIZE.height,null,this);
	}
		
	/**
	 * Draws its image at the image's own width and height, starting at the panel's top left
	 * corner.
	 */
	private class StatusIcon extends JPanel{

		Image image;
		
		public StatusIcon(Image image){
			setOpaque(false);
			this.image = image;
		}
		
		public void setImage(Image image){
			this.image = image;
			repaint();
		}
		
		public void paintComponent(Graphics g){
			g.drawImage(image, 0, 0, image.getWidth(this), image.getHeight(this), null, this);
		}
		
	}
	
	private class FaceIcon extends JPanel{

		// Written by the fetch threads, read by painting.
		volatile Image image;
		
		public FaceIcon(){
			setOpaque(false);
			image = null;
		}
		
		public void setImage(Image image){
			this.image = image;
			repaint();
			
			// The tooltip text only needs to be non-null so Swing's tooltip manager starts
			// tracking the panel; FaceToolTipUI paints no text.
			if (image != null)
				setToolTipText("blah");
		}
		
		/**
		 * Swing calls this when a tooltip is about to show; once a face is loaded, the tooltip it
		 * returns draws the face instead of text.
		 */
		public JToolTip createToolTip(){
			if (image != null)
				return new FaceToolTip(image);
			else
				return super.createToolTip();
		}
		
		/**
		 * The portrait is inset 2 pixels at 24 by 24. Idle takes precedence over stunned, and the
		 * invisible effect can be layered on either.
		 */
		public void paintComponent(Graphics g){
			g.setColor(TRANS_COLOR);
			g.fillRect(0, 0, 28,28);
			if(image != null)
				g.drawImage(image, 2, 2, 24,24, null, this);
			
			if(idle)
				g.drawImage(FACE_EFFECT_IDLE, 0, 0, 28,28, null, this);
			else if(stunned)
				g.drawImage(FACE_EFFECT_STUN, 0, 0, 28,28, null, this);
			
			if(isInvis())
				g.drawImage(FACE_EFFECT_INVIS, 0, 0, 28,28, null, this);
		}
		
	}
	
	class FaceToolTip extends JToolTip {

		public FaceToolTip(Image image){
			setUI( new FaceToolTipUI(image));
		}
	}

	class FaceToolTipUI extends BasicToolTipUI {
		
		/**
		 * The fixed 64 by 64 preferred size matches the area that paint scales the face into.
		 */
		Dimension size = new Dimension(64,64);
		Image image;
		
		public FaceToolTipUI(Image image){
			this.image = image;
		}
		
	    public void paint(Graphics g, JComponent c){
	    	
	    	if (image != null){
	    		g.drawImage(image, 0,0,64,64,null,c);
	    	}
	    }
	    
	    public Dimension getPreferredSize( JComponent c ){
	    	return size;
	    }
	    
	}
	
	public class BatPartyBar extends JPanel {
		
		 Image image;
		 float value;
		 float max_value;
		 JLabel label;
		 String title;
		 String labelText;
		 String labelPercent;
		 
		 public BatPartyBar(String title, Color fontColor, Image image){
			 
			 this.image = image;
			 setLayout(null);
			 setOpaque(false);
			 this.title = title;
			 
			 value = 0;
			 max_value = 0;
			 
			 label = new JLabel();
			 label.setOpaque(false);
			 label.setForeground(fontColor);
			 label.setBounds(0,0,BAR_SIZE.width,BAR_SIZE.height);
			 label.setHorizontalTextPosition(JLabel.CENTER);
			 label.setHorizontalAlignment(JLabel.CENTER);
			 add(label);
		 }
		 
		 /**
		  * Called through updateHp, updateEp and updateSp. Both label texts are built here, and
		  * paintComponent picks the one shown. For example, 30 of 120 gives "HP 30 / 120" and "HP
		  * 25%".
		  */
		 public void update(float value, float max_value){
			 
			 this.value = value;
			 this.max_value = max_value;
			 
			 float percent = (value/max_value)*100;
			 
			 labelText = title+" "+(int)value+" / "+(int)max_value;
			 labelPercent = title + " " + (int)percent+"%";
			 repaint();
		 }
		 
		 public void paintComponent(Graphics g) {
			 
			 //calcs
			 float percent = 0;
			 if (max_value != 0) 
				 percent = value / max_value;
			 
			 // Only the filled share of the bar is drawn: 50 of 200 gives percent 0.25, width
			 // 41.25, and sx2 becomes 41.
			 float width = percent * (float) BAR_SIZE.width;

			 int sx1 = 0;
			 int sy1 = 0;
			 int sx2 = (int)width;
			 int sy2 = BAR_SIZE.height;
		    
			 // Source and destination rectangles are equal, so the left part of the bar image is
			 // copied unscaled rather than squeezed. A max of 0 leaves percent at 0, and the sx2
			 // check then skips drawing.
			 int dx1 = sx1;
			 int dy1 = sy1;
			 int dx2 = sx2;
			 int dy2 = sy2;
			 
			 //background
			 g.setColor(TRANS_COLOR);
			 g.fillRect(0,0,BAR_SIZE.width,BAR_SIZE.height);
			 
			 if (sx2>0){
				 g.drawImage(image, dx1,dy1, dx2, dy2, sx1,sy1,sx2,sy2, this);
			 }
			 
			 int info = frame.getShowBarInfo();

			 // The label text is chosen at paint time, so a change to the frame's bar-info mode
			 // shows on the next repaint without new values. Any mode other than full or percent
			 // hides the text.
			 if (info == BatPartyFrame.SHOW_BAR_INFO_FULL){
				 //show numbers
				 label.setText(labelText);
			 }
			 else if (info == BatPartyFrame.SHOW_BAR_INFO_PERCENT){
				 //show percent
				 label.setText(labelPercent);
			 }
			 else{
				//show nothing 
				 label.setText("");
			 }
			 
			 // Runs after the text is set; Swing's paint then draws the label child after
			 // paintComponent returns, so the new text shows in this pass.
			 super.paintComponent(g);
		 }
	}

	/**
	 * Menu item that remembers which slot index it moves the member to.
	 */
	private class MoveItem extends BatMenuItem{
		
		int toSlot;
		
		public MoveItem(int toSlot){
			
			super(SLOT_NAMES[toSlot]);
			this.toSlot = toSlot;
		}
	}

	private class Popup extends JPopupMenu{

		public Popup(JComponent c, int x, int y){
			
			setUI(new BatPopupMenuUI());
			
			// Only a leader or creator gets the management entries; every user gets Leave party.
			if (frame.isLeader() || frame.isCreator()){
				
				BatMenu moveMenu = new BatMenu("Move to");
				
				for (int i=0; i<SLOT_NAMES.length; i++){
					
					MoveItem mi = new MoveItem(i);
					moveMenu.add(mi);
					
					mi.addActionListener (new ActionListener(){
						
						public void actionPerformed(ActionEvent e){
							
							MoveItem mi = (MoveItem)e.getSource();
							///do move...
							String cmd = "party swap "+name+" "+SLOT_ROW[mi.toSlot]+","+SLOT_COL[mi.toSlot]; 
							System.out.println(cmd);
							Main.net.send(cmd);
						}
					});
				}
				
				add(moveMenu);
				
				BatMenuItem leaderItem = new BatMenuItem("Set as leader");
				leaderItem.addActionListener (new ActionListener(){
					public void actionPerformed(ActionEvent e){
						//do leader...
						Main.net.send("party leader "+name);
					}
				});
				
				add(leaderItem);
				
				BatMenuItem entryItem = new BatMenuItem("Set as first person following leader");
				entryItem.addActionListener (new ActionListener(){
					
					public void actionPerformed(ActionEvent e){
						//do entry...
						Main.net.send("party entry "+name);
					}
					
				});
				
				add(entryItem);
				
				BatMenu shakeMenu = new BatMenu("Shake");
				
				// Pressing Enter in the text field sends a shake for the typed name and closes the
				// popup; any exception is caught and ignored.
				BatTextMenuItem shakeItem = new BatTextMenuItem(shakeMenu){
					public void enterKey(JTextField field){
						try{
							String player = field.getText();
							///do shake:
							Main.net.send("party shake "+player);
							Popup.this.setVisible(false);
						}
						catch(Exception e){
						}
					}
				};
				
				shakeMenu.add(shakeItem);
				
				BatMenuItem shakeNameItem = new BatMenuItem(name+"");
				shakeNameItem.addActionListener (new ActionListener(){
					
					public void actionPerformed(ActionEvent e){
						//do shake
						Main.net.send("party shake "+name);
					}
				});
				
				shakeMenu.add(shakeNameItem);
				
				BatMenuItem shakeAllItem = new BatMenuItem("All");
				shakeAllItem.addActionListener (new ActionListener(){
					
					public void actionPerformed(ActionEvent e){
						//do shake all
						Main.net.send("party shake all");
					}
				});
				
				shakeMenu.add(shakeAllItem);
				add(shakeMenu);
				
				BatMenu inviteMenu = new BatMenu("Invite");
				
				// Works like the shake field: the typed name is sent as an invite, then the popup
				// closes.
				BatTextMenuItem inviteItem = new BatTextMenuItem(inviteMenu){
					
					public void enterKey(JTextField field){
						
						try{
							String player = field.getText();
							//do invite:
							Main.net.send("party invite "+player);
							Popup.this.setVisible(false);
						}
						catch(Exception e){
						}
					}
				};
				inviteMenu.add(inviteItem);
				add(inviteMenu);
				
				BatMenuItem kickItem = new BatMenuItem("Kick "+name);
				kickItem.addActionListener (new ActionListener(){
					public void actionPerformed(ActionEvent e){
						//do kick!
						Main.net.send("party kick "+name);
					}
				});
				add(kickItem);
				BatMenuItem disbandItem = new BatMenuItem("Disband");
				disbandItem.addActionListener (new ActionListener(){
					public void actionPerformed(ActionEvent e){
						//do disband!
						Main.net.send("party disband");
					}
				});
				add(disbandItem);
			}
			
			BatMenuItem leaveItem = new BatMenuItem("Leave party");
			leaveItem.addActionListener (new ActionListener(){
				public void actionPerformed(ActionEvent e){
					//do leave!
					Main.net.send("party leave");
				}
			});
			add(leaveItem);
			
			setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor,1));
			// Clears any highlighted entry, then shows the menu at x,y relative to c.
			setSelected(null);			
			show(c,x,y);
		}
	}
	
	/**
	 * 
	 * GroupSlotDnDAble Interface
	 * 
	 */
	public boolean dropDnDObject(GroupSlotDnDObject object, DropTargetDropEvent e){
		
		// Sends a swap that moves the dropped member into this slot. The frame's coordinates for
		// this slot go out as x then y, in the same row,column position the Move to menu uses.
		// Returns false and sends nothing if the frame has no coordinates. Focus returns to the
		// command line either way.
		System.out.println("Drop object: "+object.name);
		e.getLocation();
		Point coord = Main.frame.partyFrame.getSlotCoords(this);
		Main.requestFocusOnLastUsedCommandLine();
		
		if (coord != null){
			String cmd = "party swap "+object.name+" "+coord.x+","+coord.y;
			System.out.println(cmd);
			Main.net.send(cmd);
			return true;
		}
	
		return false;
	}
	
	/**
	 * Renders the whole slot, masks included, into an offscreen image of its size and uses that
	 * image as the drag cursor, with its hotspot at 1,1; the transferred data is the member name
	 * as text.
	 */
	public void dragGestureRecognized( DragGestureEvent e ){

		Rectangle rect = this.getBounds();
		
		Image img = this.createImage(rect.width, rect.height);
		Graphics2D g = (Graphics2D)img.getGraphics();
		
		paint(g);
		
		g.dispose();
		
		dragCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(1, 1), "custom cursor");
		setCursor(dragCursor);
		e.startDrag(dragCursor, new StringSelection(name),this);
	}

	public void dragEnter(DragSourceDragEvent arg0) {
		
	}

	public void dragExit(DragSourceEvent arg0) {
		
	}

	public void dragOver(DragSourceDragEvent arg0) {
		
	}

	public void dropActionChanged(DragSourceDragEvent arg0) {
		
	}

	/**
	 * The custom cursor set when the drag started is reset here, however the drag ends.
	 */
	public void dragDropEnd(DragSourceDropEvent e) {
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Fixed identifier for this kind of drag source.
	 */
	public String getDragSourceName() {
		return "BatPartySlot";
	}

	/**
	 * Called when UI settings change; only the name label's size follows the global font setting.
	 */
	@Override
	public void refreshUI() {
		setNameLabelFontSize();
	}

	private void setNameLabelFontSize()
	{
		// The name font is the base size of 10 plus an offset: 4 at the maximum setting, otherwise
		// the control's font size, so a size of 2 gives 12.
		int fontSizeOffset;
		if (Main.frame.globalFontControlFrame.isMaxFontSize())
		{
			fontSizeOffset = 4;
		}
		else
		{
			fontSizeOffset = Main.frame.globalFontControlFrame.getFontSize();
		}
		// deriveFont keeps the family and style and changes only the size; the Float unboxes to
		// the float-size overload.
		nameLabel.setFont(nameLabel.getFont().deriveFont(Float.valueOf(NAME_LABEL_FONT_SIZE + fontSizeOffset)));
	}
}
