/*
 * Shows a party as a 3x3 grid of member slots in an internal desktop frame and keeps that grid in
 * step with space-separated text messages. receiveFullUpdate parses one member record and places
 * or refreshes that member's BatPartySlot in the container at the record's grid position. It also
 * fills the footer labels with creation time, active time, exp per minute and total exp. Records
 * whose field 15 is positive go to oofFrame instead, while receiveLocationChange and
 * receivePlayerLeft move or drop members. The slots array and the viewPorts list are shared state,
 * and most changes end by repainting the viewports. Going the other way, dropping a member on a
 * slot sends "party swap" and the popup's Create entry sends "party create".
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.MouseDragMoveListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class BatPartyFrame extends BatStandardFrame implements DropTargetListener,GroupSlotDnDAble,AlwaysOnTopAble{
	
	/**
	 * Text modes for the slots' status bars, stored in showBarInfo and switched from either menu,
	 * each switch followed by repaintSlots.
	 */
	public static final int SHOW_BAR_INFO_NONE = 0;
	public static final int SHOW_BAR_INFO_FULL = 1;
	public static final int SHOW_BAR_INFO_PERCENT = 2;
	
	private static final int Y1 = 0;
	private static final int Y2 = 82;
	private static final int Y3 = 164;
	private static final int X1 = 1;
	private static final int X2 = 175;
	private static final int X3 = 349;
	
	/**
	 * Top-left corners of the nine slot containers inside slotPanel, in reading order, so index i
	 * sits in row i/3 and column i%3: columns are 174 pixels apart and rows 82 apart.
	 */
	public static final Point[] SLOT_POINTS = {
		new Point(X1,Y1),
		new Point(X2,Y1),
		new Point(X3,Y1),
		new Point(X1,Y2),
		new Point(X2,Y2),
		new Point(X3,Y2),
		new Point(X1,Y3),
		new Point(X2,Y3),
		new Point(X3,Y3),
	};
	
	/**
	 * One placeholder image per slot index, handed to the matching container when it is built.
	 */
	private Image[] emptySlotImages;
	private BatPartySlotContainer[] slots;
	private static Image IMAGE_PANEL_BG;
	private static Image IMAGE_PANEL_BOTTOM_BG;
	
	private static final int LABEL_FONT_SIZE = 10;
	
	BatInternalFrameUI UI;
	
	/**
	 * Only flipped by the popup's Locked item and read through isLocked.
	 */
	boolean locked=false;
	
	public static final Dimension FRAME_SIZE = new Dimension(528,306);
	
	Color bg;
	ClientFrame frame;
	JDesktopPane desktop;
	JPanel contentPane;
	public float alphaFloat;
	boolean alpha = true;
	/**
	 * Starts as SHOW_BAR_INFO_FULL and only ever holds one of the three SHOW_BAR_INFO constants.
	 */
	int showBarInfo;
	/**
	 * Set to the name from the last full update whose leader flag was positive; isLeader compares
	 * it case-insensitively with the player's own name.
	 */
	public String leaderName = "";
	String creatorName = "";
	JLabel createdLabel,activeLabel,expLabel,expMinLabel;
	/**
	 * Set to true when the minimize area is clicked; the frame's menu bar tracks the minimized
	 * frame separately.
	 */
	boolean minimizedState=false;
	/**
	 * When true, a full update may show a hidden, empty party frame; both menus toggle it.
	 */
	public boolean autoPopup =true;
	
	
	JPanel slotPanel;
	
	
	/**
	 * addViewPort empties this list before adding, so it holds at most one viewport at a time.
	 */
	ArrayList<BatPartyFrameViewPort> viewPorts = new ArrayList<BatPartyFrameViewPort>();
	
	
	public BatPartyFrame(ClientFrame frame){
		super("","PartyFrame",FRAME_SIZE,frame,false,false);
		
		this.frame =frame;
		this.desktop = frame.desktop;
		setSize(FRAME_SIZE);
		setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
		setOpaque(false);
		setFrameIcon(null);

		getRootPane().setOpaque(false);
		showBarInfo = SHOW_BAR_INFO_FULL;
		
		// Drag-and-drop events on the frame go to this GroupSlotDnDTargetListener, built around
		// the frame, and not to the frame's own empty DropTargetListener methods.
		GroupSlotDnDTargetListener dropListener = new GroupSlotDnDTargetListener(this); 
		new DropTarget(this,DnDConstants.ACTION_MOVE,dropListener);
		
		
		// The background images are static but are loaded again by each new frame, so the last
		// frame built sets them for all.
		IMAGE_PANEL_BG = Main.imageHandler.getImage("GUI/partyframe/slot_panel_bg.png", this);
		IMAGE_PANEL_BOTTOM_BG = Main.imageHandler.getImage("GUI/partyframe/slot_panel_bottom_bg.png", this);
		emptySlotImages = new Image[9];
		for(int i=0;i<emptySlotImages.length;i++){
			emptySlotImages[i] = Main.imageHandler.getImage("GUI/partyframe/slot_empty_"+i+".png", this);
		
		}
		
		// The content pane uses a null layout, so every child below needs its own setBounds or it
		// stays at zero size.
		contentPane = new JPanel();
		contentPane.setOpaque(false);
		contentPane.setBackground(Color.BLACK);
		contentPane.setLayout(null);
		setContentPane(contentPane);
		setBorder(null);
		
		createdLabel = new JLabel();
		createdLabel.setOpaque(false);
		createdLabel.setBounds(11,250,180,14);
		
		
		createdLabel.setForeground(new Color(148,169,182));
		createdLabel.setFont(new Font("Tahoma",Font.PLAIN, LABEL_FONT_SIZE));
		createdLabel.setText("");
		// The labels are added before bottomBar and overlap it at y 250, and Swing paints
		// earlier-added children on top, so the text shows above the bar image.
		contentPane.add(createdLabel);
		
		activeLabel = new JLabel();
		activeLabel.setOpaque(false);
		activeLabel.setBounds(210,250,100,14);
		activeLabel.setForeground(new Color(148,169,182));
		activeLabel.setFont(new Font("Tahoma",Font.PLAIN,LABEL_FONT_SIZE));
		activeLabel.setText("");
		contentPane.add(activeLabel);
		
		expMinLabel = new JLabel();
		expMinLabel.setOpaque(false);
		expMinLabel.setBounds(360,250,80,14);
		expMinLabel.setForeground(new Color(148,169,182));
		expMinLabel.setFont(new Font("Tahoma",Font.PLAIN,LABEL_FONT_SIZE));
		expMinLabel.setText("");
		contentPane.add(expMinLabel);
		
		expLabel = new JLabel();
		expLabel.setOpaque(false);
		expLabel.setBounds(450,250,80,14);
		expLabel.setForeground(new Color(148,169,182));
		expLabel.setFont(new Font("Tahoma",Font.PLAIN,LABEL_FONT_SIZE));
		expLabel.setText("");
		contentPane.add(expLabel);
		
		
		// The image is drawn before super.paintComponent, and because the panel is non-opaque the
		// super call does not fill over it.
		JPanel bottomBar = new JPanel(){
			public void paintComponent(Graphics g){
				g.drawImage(IMAGE_PANEL_BOTTOM_BG, 0, 0, getWidth(),getHeight(),null,this);
				super.paintComponent(g);
				
			}
		
		};
		
		bottomBar.setOpaque(false);
		bottomBar.setBounds(0,246,FRAME_SIZE.width,29);
		contentPane.add(bottomBar);
		
		
		slotPanel = new JPanel(){
			public void paintComponent(Graphics g){
				g.drawImage(IMAGE_PANEL_BG, 0, 0, slotPanel.getWidth(),slotPanel.getHeight(),null,this);
				super.paintComponent(g);
			}
		};
		slotPanel.setOpaque(false);
		slotPanel.setLayout(null);
		slotPanel.setBounds(5,2,519,245);
		contentPane.add(slotPanel);
		
		
		// Container i uses placeholder image i and the corner SLOT_POINTS[i], which ties the array
		// index to the grid position that getSlotIndex and getSlotCoords use.
		slots = new BatPartySlotContainer[9];
		for(int i=0;i<slots.length;i++){
			slots[i] = new BatPartySlotContainer(this,emptySlotImages[i]);
			slots[i].setBounds(SLOT_POINTS[i].x,SLOT_POINTS[i].y,BatPartySlot.SLOT_SIZE.width,BatPartySlot.SLOT_SIZE.height);
			slotPanel.add(slots[i]);
		}
		
		new MouseDragMoveListener(this,contentPane);
		
		
		// Clicks are read in content-pane pixels. A right click in the top 27 rows opens the
		// popup, and left clicks in the 20x20 areas at the top right close or minimize the frame.
		contentPane.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if(e.getY()< 27 && SwingUtilities.isRightMouseButton(e)) {
					new Popup(BatPartyFrame.this,e.getX(),e.getY());
				}else if(SwingUtilities.isLeftMouseButton(e) && e.getY()>2 && e.getY()<22 && e.getX()>498  &&e.getX()<518){
					// close button area
					setVisible(false);
					Main.requestFocusOnLastUsedCommandLine();
				}else if(SwingUtilities.isLeftMouseButton(e) && e.getY()>2 && e.getY()<22 && e.getX()>478  &&e.getX()<498){
					// minimize button area
					setVisible(false);
					// The frame is hidden first and then registered with the menu bar as
					// minimized, so it can be restored from there.
					setMinimizedState(true);
					Main.frame.menuBar.setMinimizedFrame(BatPartyFrame.this);
					Main.requestFocusOnLastUsedCommandLine();
				}
				
				
			}
			
			// Any mouse release gives keyboard focus back to the last used command line, so typing
			// continues after clicking the frame.
			public void mouseReleased(MouseEvent e){
				
				Main.requestFocusOnLastUsedCommandLine();
				
			}
		});
		
		
		
		// getAlphaValue reports the alpha that setAlphaValue below sets, 180 of 255 here.
		bg = new Color(Color.BLACK.getRed(),Color.BLACK.getGreen()
				,Color.BLACK.getBlue(),180);
		
		setBorder(new EmptyBorder(2,2,2,2));
		setAlphaValue(180);
		setSize(FRAME_SIZE);
		
	}
	/**
	 * Copies the list into an array before removing, because removeViewPort changes viewPorts and
	 * would break a loop run over the list itself. Any existing viewport is removed and disposed
	 * before the new one is added. Failures of moveToFront are only printed.
	 */
	public void addViewPort(BatPartyFrameViewPort view){
		if(viewPorts.size() >0){
			BatPartyFrameViewPort[] existing = viewPorts.toArray(new BatPartyFrameViewPort[viewPorts.size()]);
			for(BatPartyFrameViewPort viewPort:existing){
				removeViewPort(viewPort);
			}
		}
		viewPorts.add(view);
		desktop.add(view);
		try{
			view.moveToFront();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	/**
	 * Removes the viewport from both the list and the desktop, redraws the desktop so no stale
	 * image remains, and then disposes it.
	 */
	public void removeViewPort(BatPartyFrameViewPort clone){
		viewPorts.remove(clone);
		desktop.remove(clone);
		desktop.validate();
		desktop.repaint();
		clone.dispose();
	}
	/**
	 * Only filled containers are repainted; this is how a change of showBarInfo reaches the slots.
	 */
	public void repaintSlots(){
		for(BatPartySlotContainer container:slots){
			if(container.slot != null){
				container.slot.repaint();
			}
		}
	}
	/**
	 * Clears the title only when all nine containers are empty, and otherwise leaves it alone.
	 */
	public void checkEmptyParty(){
		boolean empty = true;
		for(BatPartySlotContainer container:slots){
			if(container.slot !=null){
				empty = false;
				break;
			}
		}
		if(empty){
			this.setTitle("");
		}
		
	}
	// maps grid coordinates (1-3, 1-3) to a slot index, -1 if outside the grid
	private int getSlotIndex(int x,int y){
		// Takes x as the column and y as the row, so (2,1) gives index 1 and (1,2) gives index 3.
		// Any value outside 1 to 3 gives -1.
		switch(y){
			case 1:
				switch(x){
					case 1:
						return 0;
					case 2:
						return 1;
					case 3:
						return 2;
					default:
						return -1;
				}
			case 2:
				switch(x){
					case 1:
						return 3;
					case 2:
						return 4;
					case 3:
						return 5;
					default:
						return -1	;
				}
			case 3:
				switch(x){
					case 1:
						return 6;
					case 2:
						return 7;
					case 3:
						return 8;
					default:
						return -1;
				}
			default:
				break;
		}
		return -1;
	}
	/**
	 * Finds the slot whose rectangle holds p, using SLOT_POINTS and the slot size. The bounds are
	 * strict, so a point on a slot's edge matches no slot and gives null.
	 */
	private Point getSlotCoords(Point p){
		for(int i=0;i<SLOT_POINTS.length;i++){
			if(p.x > SLOT_POINTS[i].x && p.x < SLOT_POINTS[i].x+BatPartySlot.SLOT_SIZE.width  && p.y > SLOT_POINTS[i].y && p.y < SLOT_POINTS[i].y+BatPartySlot.SLOT_SIZE.height){
				return getSlotCoords(i);
			}
		}
		return null;
	}
	/**
	 * Matches by object identity rather than by name, and returns null when the slot sits in no
	 * container.
	 */
	public Point getSlotCoords(BatPartySlot slot){
		int i=0;
		for(BatPartySlotContainer container:slots){
			BatPartySlot s = container.getSlot();
			if(s != null){
				if(s == slot){
					return getSlotCoords(i);
				}
			}
			i++;
		}
		return null;
	}
	/**
	 * Returns the row in x and the column in y: index 1, top middle, gives (1,2), and index 3
	 * gives (2,1). Indexes outside 0 to 8 give (0,0).
	 */
	private Point getSlotCoords(int slotIndex){
		switch(slotIndex){
			case 0:
				return new Point(1,1);
			case 1:
				return new Point(1,2);
			case 2:
				return new Point(1,3);
			case 3:
				return new Point(2,1);
			case 4:
				return new Point(2,2);
			case 5:
				return new Point(2,3);
			case 6:
				return new Point(3,1);
			case 7:
				return new Point(3,2);
			case 8:
				return new Point(3,3);
			default:
				return new Point(0,0);
		}
	}
	/**
	 * Returns null both for coordinates outside the grid, which getSlotIndex reports as -1, and
	 * for any exception raised while looking up the slot.
	 */
	private BatPartySlotContainer getSlotContainer(int x,int y){
		try{
			int index = getSlotIndex(x,y);
		
			if(index <0){return null;}
			return slots[index];
		}catch(Exception e){
			return null;
		}
	}
	/**
	 * Takes x as the column and y as the row, as getSlotIndex does. It gives an empty string when
	 * the coordinates are off the grid or the container is empty.
	 */
	public String getMemberAt(int x,int y){
		BatPartySlotContainer container = getSlotContainer(x, y);
		if(container != null){
			if(container.slot != null){
				return container.slot.name;	}
		}
		return "";
	}

	public BatPartySlotContainer getSlotContainer(int index){
		return slots[index];
	}
	/**
	 * Compares names without regard to case and returns the first container that matches, or null.
	 */
	private BatPartySlotContainer findSlotContainer(String player){
		for(BatPartySlotContainer container:slots){
			BatPartySlot slot = container.getSlot();
			if(slot != null){
				if(slot.getPlayer().toLowerCase().equals(player.toLowerCase())){
					return container;
				}
			}
		}
		return null;
	}
	/**
	 * Expects "name x y" separated by single spaces. It clears the target container, takes the
	 * named player's slot out of its current container and sets it into the target. Any failure,
	 * such as a short message, a non-number or no container for the coordinates or the player, is
	 * caught and printed. The viewports are repainted either way.
	 */
	public void receiveLocationChange(String msg){
		System.out.println("Location change: "+msg);
		
		try{
			String[] split = msg.split(" ");
			int x = Integer.parseInt(split[1]);
			int y = Integer.parseInt(split[2]);
			BatPartySlotContainer toContainer = getSlotContainer(x,y);
			toContainer.clear();
			
			BatPartySlotContainer fromContainer = findSlotContainer(split[0]);
			BatPartySlot slot = fromContainer.getSlot();
			fromContainer.clear();
			
			toContainer.setSlot(slot);
				
		}catch(Exception e){
			e.printStackTrace();
		}
		repaintViewPorts();
	}

	/**
	 * Resets the grid, title and footer labels, and also clears oofFrame and the realm frame's
	 * player list, so leaving a party empties all three views.
	 */
	public void clear() {
		Main.frame.oofFrame.clear();
		for(BatPartySlotContainer container:slots){
			if(container != null){
				container.clear();
				container.repaint();
			}
		}
		setTitle("");
		expLabel.setText("");
		expMinLabel.setText("");
		createdLabel.setText("");
		activeLabel.setText("");
		
		Main.frame.realmFrame.clearPlayers();
		repaintViewPorts();
	}
	/**
	 * Checks for null containers as well, although the constructor fills all nine.
	 */
	public boolean isEmpty(){
		for(BatPartySlotContainer container:slots){
			if(container != null){
				if(container.slot != null){
				return false;
				}
			}
		}
		return true;
	}
	/**
	 * When the departing name is the player's own, matched without regard to case, the whole party
	 * view is cleared. Otherwise only that member's container is emptied and oofFrame is told.
	 */
	public void receivePlayerLeft(String name){
		System.out.println("Received playerleft: "+name);
		boolean you = name.toLowerCase().equals(Main.frame.getPlayerName().toLowerCase());
		if(you){
			clear();
			return;
		}
		
		
		try{
			
			BatPartySlotContainer fromContainer = findSlotContainer(name);
			if(fromContainer !=null){
				fromContainer.clear();
				fromContainer.repaint();
			}
			Main.frame.oofFrame.receivePlayerLeft(name);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		repaintViewPorts();
	}

	
	/**
	 * Empties whichever container holds the name, if any, without telling oofFrame.
	 */
	private void removePlayer(String name){
		try{
			BatPartySlotContainer fromContainer = findSlotContainer(name);
			if(fromContainer !=null){
				fromContainer.clear();
				fromContainer.repaint();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		repaintViewPorts();
	}
	/**
	 * Keeps a name in one grid cell: every other container whose slot has the same name, matched
	 * without regard to case, is cleared.
	 */
	private void clearAllOtherSlots(String name,int index){
		for(int i=0;i<slots.length;i++){
			if(i != index){
				if(slots[i].slot != null){
					if(slots[i].slot.name.equalsIgnoreCase(name)){
						System.out.println("CLEARING SLOT FOR PLAYER: "+name);
						slots[i].clear();
						slots[i].repaint();
					}
				}
			}
		}
		repaintViewPorts();
	}
	/**
	 * Needs at least 30 space-separated fields, laid out as the comments below describe; numeric
	 * fields must parse as int. A short record or a non-number throws out of this method, after
	 * whatever updates had already been made. The frame pops up only while it is hidden, the party
	 * is still empty, autoPopup is on and no viewport exists.
	 */
	public void receiveFullUpdate(String msg) throws Exception{
		if(!isVisible()){
			if(isEmpty() && autoPopup){
				if(viewPorts.size()<1){
					setVisible(true);
					Main.frame.menuBar.removeMinimizedFrame(this);
					Main.requestFocusOnLastUsedCommandLine();}
				}
		}
		
		String[] split = msg.split(" ");
		//name(0),race(1),gender(2),level(3),hp(4),maxhp(5),sp(6)
		//,maxsp(7),ep(8),maxep(9),partyname(10),x(11),y(12),creator(13)
		
		//formation(14),member(15),entry(16),following(17),leader(18)
		//,linkdead(19),resting(20),idle(21),invisible(22),dead(23)
		
		//stunned(24),unconscious(25),partyexp(26)
		//totalpartyexp(27),partylength(28),creationtime(29)
		

			
			//Format name
			String nameHtml = "<html><font color=\"#c2b771\"><b>"+split[0]+"</b></font> <font color=\"#858b96\">("+split[3]+")</font></html>";
			
			String expHtml = "<html><font color=\"#718097\">"+split[26]+"</font> </html>";
			
			// Compared without regard to case. Only the player's own record feeds the status
			// monitor, which gets hp, max hp, sp, max sp, ep and max ep as one string.
			boolean you = split[0].toLowerCase().equals(Main.frame.getPlayerName().toLowerCase());
			
			if(you){
				Main.frame.statusMonitor.updateFullHealthStatus(""+split[4]+" "+split[5]+" "+split[6]+" "+split[7]+" "+split[8]+" "+split[9]);
			}
			
			
				// A positive field 15 sends the record to oofFrame and takes the member out of the
				// grid. This path returns before the footer labels and the title change.
				if(getStatusFlagBoolean(split[15])){
					Main.frame.oofFrame.receiveUpdate(split[0],nameHtml,expHtml,
						split[1],getStatusFlagInteger(split[2]),getStatusFlagInteger(split[4]),getStatusFlagInteger(split[5])
						,getStatusFlagInteger(split[8]),getStatusFlagInteger(split[9]),getStatusFlagInteger(split[6]),getStatusFlagInteger(split[7])
						,getStatusFlagBoolean(split[25]),getStatusFlagBoolean(split[23]),getStatusFlagBoolean(split[19]), you);
					removePlayer(split[0]);
					return;
				}else{
					// Otherwise oofFrame drops the member, because it is about to appear in the
					// grid.
					Main.frame.oofFrame.receivePlayerLeft(split[0]);
				}
			
				int x = getStatusFlagInteger(split[11]);
				int y = getStatusFlagInteger(split[12]);
				int index = getSlotIndex(x,y);
				// Coordinates off the grid end the update here, without repainting the viewports.
				BatPartySlotContainer container = getSlotContainer(x,y);
				if(container == null){
					return ;
				}
				
				String createdHtml = "<html><font color=\"#545f66\">Created: </font> <font color=\"#536e99\">"+split[29].replaceAll("_", " ")+"</font></html>";
				createdLabel.setText(createdHtml);
				
				int totalExp = getStatusFlagInteger(split[27]);
				String totalExpHtml = "<html><font color=\"#545f66\">Exp: </font> <font color=\"#536e99\">"+split[27].replaceAll("_", " ")+"</font></html>";
				expLabel.setText(totalExpHtml);

				// Splits the party's length in seconds into hours, minutes and seconds. For
				// example, 3725 gives 1h, then a rest of 125, then 2m and 5s.
				int totalSeconds = getStatusFlagInteger(split[28]);
				int minutes = 0;
				int hours = 0;
				int seconds = 0;
				int rest = 0;
				
				hours = totalSeconds/3600;
				rest = totalSeconds - (hours*3600);
				minutes = rest/60;
				rest = rest-(minutes*60);
				seconds = rest;
				
				String activeHtml = "<html><font color=\"#545f66\">Active: </font> <font color=\"#536e99\">"+hours+"h "+minutes+"m "+seconds+"s</font></html>";
				activeLabel.setText(activeHtml);
				
				int expMin = 0;
				int totalMinutes = totalSeconds/60;
				// Whole minutes only, so under 60 seconds the rate stays 0 and nothing is divided
				// by zero. For example, 5000 exp over 3725 seconds is 62 minutes, and 5000/62
				// gives 80.
				if(totalMinutes >=1){
					expMin = totalExp/totalMinutes;
					}
				String expMinHtml = "<html><font color=\"#545f66\">Exp/min: </font> <font color=\"#536e99\">"+expMin+"</font></html>";
				expMinLabel.setText(expMinHtml);
				BatPartySlot slot = container.getSlot();
				
				// An empty target gets a new slot, after the same name is cleared from any other
				// container. A filled target keeps its slot object, which is then overwritten with
				// this record's data.
				if(slot == null){
					removePlayer(split[0]);
					slot = new BatPartySlot(BatPartyFrame.this);
				}
				String partyName = split[10];
				// Underscores in the party name stand for spaces. The title is only set when it
				// differs from the current one.
				partyName = partyName.replaceAll("_", " ");
				if(!getTitle().equals(partyName)){
					setTitle(partyName);
				}
				
				slot.updateYou(you);
				slot.updateName(split[0],nameHtml);
				slot.updateExp(getStatusFlagInteger(split[26]),expHtml);
				
				slot.updateRace(split[1]); //race
				slot.updateLevel(getStatusFlagInteger(split[3])); //level
				slot.updateHp(getStatusFlagInteger(split[4]), getStatusFlagInteger(split[5]));
				slot.updateSp(getStatusFlagInteger(split[6]), getStatusFlagInteger(split[7]));
				slot.updateEp(getStatusFlagInteger(split[8]), getStatusFlagInteger(split[9]));
				slot.updateInvis(getStatusFlagBoolean(split[22]));
				slot.updateIdle(getStatusFlagBoolean(split[21]));
				slot.updateDead(getStatusFlagBoolean(split[23]));
				slot.updateUncon(getStatusFlagBoolean(split[25]));
				slot.updateStunned(getStatusFlagBoolean(split[24]));
				
					slot.updateFace(split[0], split[1], getStatusFlagInteger(split[2]));
				boolean leader = getStatusFlagBoolean(split[18]);
				boolean creator = getStatusFlagBoolean(split[13]);
				slot.updateRoleStatus(leader,creator);
				
				// The member counts as following when field 17 is positive or when field 14 is not
				// positive.
				boolean follow = false;
				if(getStatusFlagBoolean(split[17])){
					follow = true;
				}else{
					if(!getStatusFlagBoolean(split[14])){
						follow=true;
					}
				}
				
				slot.updateFollowStatus(follow);
				
				if(split[0].toLowerCase().equals(Main.frame.getPlayerName().toLowerCase())){
					slot.updateYou(true);
				}
				
				
				// The leader and creator names are only ever overwritten by later records with the
				// flag set. Nothing here resets them when a flag goes to zero.
				if(leader){
					leaderName = split[0];
				}
				if(creator){
					creatorName=split[0];
				}
				
				// A new slot is attached only after it has been filled, so the container never
				// shows a blank slot.
				if(container.getSlot() ==null){
					container.setSlot(slot);
				}
		
				
				
				clearAllOtherSlots(split[0],index);
				
				
		repaintViewPorts();
		
	}
	/**
	 * Throws NumberFormatException for non-numeric text; receiveFullUpdate lets it propagate.
	 */
	private int getStatusFlagInteger(String s){
		return Integer.parseInt(s);
	}
	/**
	 * Any value above zero counts as set, so "0" and negatives are false.
	 */
	private boolean getStatusFlagBoolean(String s){
		int i = Integer.parseInt(s);
		return i >0;
	}
	
	public boolean isLeader(){
		return leaderName.toLowerCase().equals(Main.frame.playerName.toLowerCase());
	}
	public boolean isCreator(){
		return creatorName.toLowerCase().equals(Main.frame.playerName.toLowerCase());	
	}
	/**
	 * This is the on/off transparency flag; getAlphaValue reports the separate 0 to 255 level.
	 */
	public boolean getAlpha(){
		return alpha;
	}
	public int getAlphaValue() {
		return super.getAlphaValue();
	}
	public int getShowBarInfo() {
		return showBarInfo;
	}
	public void setShowBarInfo(int info) {
		showBarInfo = info;
	}
	public boolean isLocked() {
		return locked;
	}
	public void setLocked(boolean lock) {
		locked = lock;
	}
	/**
	 * Builds menu entries for an outer menu, separate from the frame's own Popup. They offer the
	 * same bar modes and auto popup, but different viewport scales, and they do not close any
	 * popup after use.
	 */
	public ArrayList<JMenuItem> getPopupMenuItems(){
		ArrayList<JMenuItem> list = new ArrayList<JMenuItem>();
		BatMenu barMenu = new BatMenu("Status bars");
		BatMenuItem noTextItem = new BatMenuItem("No text");
		noTextItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showBarInfo=SHOW_BAR_INFO_NONE;
				repaintSlots();
			}});
		barMenu.add(noTextItem);
		BatMenuItem fullTextItem = new BatMenuItem("Full text");
		fullTextItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showBarInfo=SHOW_BAR_INFO_FULL;
				repaintSlots();
			}});
		barMenu.add(fullTextItem);
		BatMenuItem percentItem = new BatMenuItem("Percentage");
		percentItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showBarInfo=SHOW_BAR_INFO_PERCENT;
				repaintSlots();
			}});
		barMenu.add(percentItem);
		list.add(barMenu);
		
		BatRadioMenuItem autoItem = new BatRadioMenuItem("Auto popup");
		autoItem.setSelected(autoPopup);
		autoItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				autoPopup = !autoPopup;
			}
		});
		list.add(autoItem);
		
		BatMenu cloneMenu = new BatMenu("Create viewport");
		cloneMenu.add(new CloneMenuItem(2.00f));
		cloneMenu.add(new CloneMenuItem(1.50f));
		cloneMenu.add(new CloneMenuItem(0.90f));
		cloneMenu.add(new CloneMenuItem(0.50f));
		cloneMenu.add(new CloneMenuItem(0.25f));
		
		list.add(cloneMenu);
		
		// The typed number is a percentage, so 150 gives a scale of 1.5. Text that is not a number
		// is caught and printed, and no viewport is made.
		BatTextMenuItem scaleItem = new BatTextMenuItem(cloneMenu){
			public void enterKey(JTextField field){
				try{
					int percent = Integer.parseInt(field.getText());
					float scale = (float)percent / 100.0f;
					BatPartyFrameViewPort clone = new BatPartyFrameViewPort(BatPartyFrame.this,scale);
					clone.setVisible(true);
					BatPartyFrame.this.addViewPort(clone);
					clone.setLocation(BatPartyFrame.this.getX()+100,BatPartyFrame.this.getY()+100);
				}catch(Exception e){
					e.printStackTrace();
				}
			}};
		cloneMenu.add(scaleItem);
		
		return list;
	}
	public ArrayList<BatPartyFrameViewPort> getViewPorts() {
		return viewPorts;
	}
	

	/**
	 * The popup shows itself at (x,y) on c as the last step of its constructor, so creating one is
	 * enough to open it.
	 */
	private class Popup extends JPopupMenu{
		public Popup(JComponent c,int x,int y){
			super();
			setUI(new BatPopupMenuUI());
			BatMenuItem closeItem = new BatMenuItem("Close");
			closeItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					BatPartyFrame.this.setVisible(false);
				}});
			add(closeItem);
			
			BatRadioMenuItem topItem = new BatRadioMenuItem("Always on top");
			// Each toggle is set from the current state when the popup is built and flips that
			// state when clicked.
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
				}});
			stickyMenu.add(stickRight);
			BatRadioMenuItem stickBottom = new BatRadioMenuItem("Stick Bottom");
			stickBottom.setSelected(isStickiedBottom());
			stickBottom.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					stickBottom(!isStickiedBottom());
				}});
			stickyMenu.add(stickBottom);
			add(stickyMenu);
			
			BatRadioMenuItem autoItem = new BatRadioMenuItem("Auto popup");
			autoItem.setSelected(autoPopup);
			autoItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					autoPopup = !autoPopup;
				}
			});
			add(autoItem);
			
			
			BatMenu createMenu = new BatMenu("Create");
			
			BatTextMenuItem createItem = new BatTextMenuItem(createMenu){
				public void enterKey(JTextField field){
					try{
						String name = field.getText();
						// The typed text is sent unchanged after "party create ". The popup closes
						// only if the send does not throw.
						Main.net.send("party create "+name);
						Popup.this.setVisible(false);
					}catch(Exception e){}	
				}};
			createMenu.add(createItem);
			add(createMenu);
			
			BatMenu transMenu = new BatMenu("Window transparency");
			BatRadioMenuItem alpha = new BatRadioMenuItem("Alpha on/off");
			alpha.setSelected(getAlpha());
			alpha.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setAlpha(!getAlpha());
				}
			});
			transMenu.add(alpha);
			BatMenu setAlpha = new BatMenu("Select alpha value");	
			JLabel alphaLabel = new JLabel("Type a value between 0-255");
			alphaLabel.setForeground(BatMenuBar.menuTextColor);
			setAlpha.add(alphaLabel);
			BatTextMenuItem alphaItem = new BatTextMenuItem(setAlpha){
				public void enterKey(JTextField field){
					try{
						// The popup closes only when the text parses as an int; the value goes to
						// setAlphaValue as it is.
						int alpha = Integer.parseInt(field.getText());
						BatPartyFrame.this.setAlphaValue(alpha);
						Popup.this.setVisible(false);
					}catch(Exception e){}	
				}
			};
			// Pre-fills the field with the current alpha level.
			alphaItem.field.setText(""+getAlphaValue());
			setAlpha.add(alphaItem);
			transMenu.add(setAlpha);
			add(transMenu);
			
			
			BatMenu barMenu = new BatMenu("Status bars");
			BatMenuItem noTextItem = new BatMenuItem("No text");
			noTextItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showBarInfo=SHOW_BAR_INFO_NONE;
					repaintSlots();
				}});
			barMenu.add(noTextItem);
			BatMenuItem fullTextItem = new BatMenuItem("Full text");
			fullTextItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showBarInfo=SHOW_BAR_INFO_FULL;
					repaintSlots();
				}});
			barMenu.add(fullTextItem);
			BatMenuItem percentItem = new BatMenuItem("Percentage");
			percentItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showBarInfo=SHOW_BAR_INFO_PERCENT;
					repaintSlots();
				}});
			barMenu.add(percentItem);
			add(barMenu);
			
			
			BatMenu cloneMenu = new BatMenu("Create viewport");
			cloneMenu.add(new CloneMenuItem(0.90f));
			cloneMenu.add(new CloneMenuItem(0.75f));
			cloneMenu.add(new CloneMenuItem(0.50f));
			cloneMenu.add(new CloneMenuItem(0.25f));
			cloneMenu.add(new CloneMenuItem(0.10f));
			
			add(cloneMenu);
			
			BatTextMenuItem scaleItem = new BatTextMenuItem(cloneMenu){
				public void enterKey(JTextField field){
					try{
						int percent = Integer.parseInt(field.getText());
						float scale = (float)percent / 100.0f;
						BatPartyFrameViewPort clone = new BatPartyFrameViewPort(BatPartyFrame.this,scale);
						clone.setVisible(true);
						BatPartyFrame.this.addViewPort(clone);
						clone.setLocation(BatPartyFrame.this.getX()+100,BatPartyFrame.this.getY()+100);
					}catch(Exception e){
						e.printStackTrace();
					}	
					// Unlike the alpha and create items, this closes the popup even when the typed
					// text was not a number.
					Popup.this.setVisible(false);
				}};
			cloneMenu.add(scaleItem);
			
			setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor, 1));
			// Clearing the selection means no item starts out highlighted when the popup opens.
			setSelected(null);
			show(c,x,y);
		}
	}
	
	@Override
	public String getMinimizedTitle() {
		return "Party";
	}
	@Override
	public boolean isMinimizedState() {
		return minimizedState;
	}
	@Override
	public void setMinimizedState(boolean b) {
		minimizedState = b;
	}
	
	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
	}
	@Override
	public void dragExit(DropTargetEvent dte) {
	}
	@Override
	public void dragOver(DropTargetDragEvent dtde) {
	}
	@Override
	public void drop(DropTargetDropEvent dtde) {
	}
	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}
	/**
	 * Maps the drop point to a grid position and sends "party swap <name> <x>,<y>" with the row
	 * first, so a drop on the top-middle slot sends "1,2". Returns false and sends nothing when
	 * the point is on no slot.
	 */
	@Override
	public boolean dropDnDObject(GroupSlotDnDObject object, DropTargetDropEvent e) {
		System.out.println("Drop object: "+object.name);
		Point p = e.getLocation();
		Point coord = getSlotCoords(p);
		Main.requestFocusOnLastUsedCommandLine();
		if(coord !=null){
			String cmd ="party swap "+object.name+" "+coord.x+","+coord.y;
			System.out.println(cmd);
			Main.net.send(cmd);
			return true;
		}
		return false;
	}
	@Override
	public String getDragSourceName() {
		return "BatPartyFrame";
	}
	
	/**
	 * The frame counts as on top only while it sits in PALETTE_LAYER; setOnTop switches between
	 * that layer and DEFAULT_LAYER.
	 */
	@Override
	public boolean isOnTop() {
		return getLayer() == JLayeredPane.PALETTE_LAYER.intValue();
	}
	@Override
	public void setOnTop(boolean value) {	
		if(value){
			this.setLayer(JLayeredPane.PALETTE_LAYER);
		}else{
			this.setLayer(JLayeredPane.DEFAULT_LAYER);
		}
	}
	public void repaintViewPorts(){
		for(BatPartyFrameViewPort clone:viewPorts){
			clone.repaint();
		}
	}
	/**
	 * Its label is the scale times 100 as a float, so 0.5f shows as "50.0%". A click creates a
	 * viewport 100 pixels right of and below the frame, replacing any existing one through
	 * addViewPort.
	 */
	private class CloneMenuItem extends BatMenuItem{
		float scale;
		public CloneMenuItem(float scale){
			super(""+scale*100.0f+"%");
			this.scale = scale;
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					BatPartyFrameViewPort clone = new BatPartyFrameViewPort(BatPartyFrame.this,CloneMenuItem.this.scale);
					clone.setVisible(true);
					BatPartyFrame.this.addViewPort(clone);
					clone.setLocation(BatPartyFrame.this.getX()+100,BatPartyFrame.this.getY()+100);
				}
			});
		}
	}
	
	/**
	 * Refreshes each filled slot, then re-derives the four label fonts from the fixed base size
	 * plus an offset, so repeated calls do not keep growing them.
	 */
	@Override
	public void refreshUI() {
		super.refreshUI();
		for(BatPartySlotContainer container:slots){
			BatPartySlot slot = container.slot;
			if(slot !=null){
				slot.refreshUI();
			}
		}
		int fontSizeOffset = getLabelFontSizeOffset();
		createdLabel.setFont(createdLabel.getFont().deriveFont((float)(LABEL_FONT_SIZE+fontSizeOffset)));
		activeLabel.setFont(activeLabel.getFont().deriveFont((float)(LABEL_FONT_SIZE+fontSizeOffset)));
		expMinLabel.setFont(expMinLabel.getFont().deriveFont((float)(LABEL_FONT_SIZE+fontSizeOffset)));
		expLabel.setFont(expLabel.getFont().deriveFont((float)(LABEL_FONT_SIZE+fontSizeOffset)));
		
		
		
		
		setBorder(new EmptyBorder(2,2,2,2));
	}
	/**
	 * Caps the global font size at 1 but leaves smaller values alone, so a size of 3 makes the
	 * labels 11 point and a size of -2 makes them 8 point.
	 */
	private int getLabelFontSizeOffset(){
		return Math.min(Main.frame.globalFontControlFrame.getFontSize(), 1);
	}
}
