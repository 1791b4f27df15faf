/*
 * Shows a zoomable tile map of the game world with place markers and live party-member markers,
 * plus a side list that filters and searches those place markers. On startup, markers come from a
 * remote XML list and then from a local XML file. Both pass through loadMarkers, which turns each
 * zoom-3 pixel x/y into a GeoPosition and caches one icon per type. The shared markers list feeds
 * MarkerPainter through updateMarkerPainter and the side list through NavPanel.update.
 * currentFilter, typeExcludes and the search text decide what the list shows. Player positions
 * arrive through setPlayerLocation and are drawn at every zoom, while place markers appear only at
 * close zoom levels.
 */
package com.garvetec.batclient.googlemap;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.desktop.BatMenu;
import com.garvetec.batclient.desktop.BatMenuBar;
import com.garvetec.batclient.desktop.BatMenuItem;
import com.garvetec.batclient.desktop.BatPopupMenuUI;
import com.garvetec.batclient.desktop.BatRadioMenuItem;
import com.garvetec.batclient.desktop.BatScrollbarVerticalUI;
import com.garvetec.batclient.desktop.BatStandardFrame;
import com.garvetec.batclient.desktop.BatTextMenuItem;
import com.garvetec.batclient.desktop.UIRefresher;
import com.garvetec.batclient.scripting.BCSFilter;
import com.garvetec.batclient.util.FaceFactory;
import com.garvetec.batclient.util.FileHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jxmapviewer.JXMapKit;
import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.viewer.DefaultTileFactory;
import org.jxmapviewer.viewer.GeoPosition;
import org.jxmapviewer.viewer.TileFactoryInfo;
import org.jxmapviewer.viewer.WaypointPainter;
import org.jxmapviewer.viewer.util.GeoUtil;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class JXMapFrame extends BatStandardFrame {

  /**
   * Built by buildMapPanel, which the constructor calls first; other members reach the viewer
   * through map.getMainMap().
   */
  public MarkerMap map;
  NavPanel navPanel;
  /**
   * Tile layout passed to every GeoUtil conversion in this class; it is set in buildMapPanel
   * before any marker is loaded.
   */
  TileFactoryInfo info;
  /**
   * Every place marker, web and local, in load order. The painter receives a set copy of it, while
   * NavPanel.update, getMarker and markersToXML read the list directly.
   */
  ArrayList<Marker> markers = new ArrayList<Marker>();
  MarkerPainter markerPainter;
  Image defaultIcon,navtopBg,navtopButtons;
  /**
   * Translucent black behind marker and player labels; the constructor replaces this alpha of 140
   * with 180.
   */
  Color bg = new Color(0,0,0,140);
  /**
   * When true, each position report for the client's own player recenters the map on it.
   */
  boolean centerOnMovement = false;
  public final static String WEB_MARKER_URL = "https://tiles.example/maps/tiles/markers.xml";

  // For dividing the images to different types
  HashMap<String,Image> iconMap = new HashMap<String,Image>();
  // Used in the filter menu
  ArrayList<String> types = new ArrayList<String>();
  /**
   * Either "all" or a type or continent name picked in the filter menu; NavPanel.update keeps a
   * marker whose type or continent equals it exactly.
   */
  String currentFilter = "all";  // All types
  // Continents found in the loaded markers, used in the filter menu
  ArrayList<String> continents = new ArrayList<String>();
  
  // Marker types to exclude from the map
  public ArrayList<String> typeExcludes = new ArrayList<String>();

  Font standardFont = new Font("Tahoma",Font.PLAIN,11);
  /**
   * Last known position of the client's own player. It stays null until setPlayerLocation sees
   * that name, and the Move to YOU item is offered only once it is set.
   */
  GeoPosition myGeo;

  /**
   * Party members on the map, each holding a lowercased name; clearPlayers replaces the whole
   * list.
   */
  ArrayList<PlayerMarker> playerMarkers = new ArrayList<PlayerMarker>();

  /**
   * The order of steps matters. buildMapPanel sets map and info, which loadMarkers needs, and
   * navPanel and markerPainter must exist before updateMarkerPainter runs. Web markers are
   * imported before the local file, so they come first in the list.
   */
  public JXMapFrame(ClientFrame frame) {
    super("Realm Map","Realm Map",new Dimension(450,200),frame,true,true);
    bg = new Color(Color.BLACK.getRed(),Color.BLACK.getGreen(),Color.BLACK.getBlue(),180);

    if(navtopBg==null)
      navtopBg = Main.imageHandler.getImage("GUI/map/navtop_bg.png",this);
    if(navtopButtons==null)
      navtopButtons = Main.imageHandler.getImage("GUI/map/navtop_buttons.png",this);
    defaultIcon = Main.imageHandler.getImage("GUI/map/default.png",this);

    buildMapPanel();
    navPanel = new NavPanel();
    JPanel content = new JPanel(new BorderLayout());
    map.setBorder(new CompoundBorder(new EmptyBorder(5,5,5,0),new LineBorder(Color.decode("#BBC8D9"),3)));
    map.setOpaque(false);

    JPanel eastTopPanel = buildEastTopPanel();
    JPanel eastPanel = new JPanel(new BorderLayout());
    eastPanel.setBorder(new EmptyBorder(5,0,5,0));
    eastPanel.setOpaque(false);
    eastPanel.add(navPanel,BorderLayout.CENTER);
    eastPanel.add(eastTopPanel,BorderLayout.NORTH);

    content.add(map,BorderLayout.CENTER);
    content.add(eastPanel,BorderLayout.EAST);

    content.setOpaque(false);

    setContentPane(content); 

    markerPainter = new MarkerPainter();
    map.getMainMap().setOverlayPainter(markerPainter);
    updateMarkerPainter();

    setSize(new Dimension(600,500));

    // Zoom 7 is the maximum level of the tile layout, so the window opens fully zoomed out, where
    // MarkerPainter draws no place markers.
    map.setZoom(7);
    map.getMiniMap().setZoom(7);

    autoImportWeb();
    autoImport();
  }

  /**
   * Needs myGeo to have been set by setPlayerLocation. The bitmap coordinate is truncated and then
   * doubled before it becomes the viewer center, the same conversion the painter, getMarker and
   * MoveToItem use; for example, bitmap point (300.7, 120.2) becomes center (600, 240).
   */
  public void centerOnYou() {
    
    //Get the tiled pixel from the current geographic coordinate
    Point2D p = GeoUtil.getBitmapCoordinate(myGeo,map.getMainMap().getZoom(),info);
    //Then convert the tiled bitmap coordinate to a regular coordinate
    Point p2 = new Point((int)p.getX()*2,(int)p.getY()*2);
    map.getMainMap().setCenter(p2);
  }

  /**
   * Removes the first marker whose name matches, ignoring case. Returning straight after the
   * removal keeps the for-each loop from stepping over the changed list.
   */
  public void removePlayerMarker(String name) {
    for(PlayerMarker pm: playerMarkers) {
      if(pm.name.toLowerCase().equals(name.toLowerCase())) {
	playerMarkers.remove(pm);
	return;
      }
    }
  }

  /**
   * Swaps in a new empty list rather than clearing the old one, and repaints so the markers
   * disappear at once.
   */
  public void clearPlayers() {
    playerMarkers = new ArrayList<PlayerMarker>();
    map.repaint();
  }

  /**
   * If the local file is missing, autoExport first writes the current non-web markers there, so
   * the file that is then parsed exists. Loaded markers are appended after those already present.
   */
  public void autoImport() {

    File file = new File(Main.baseDir + "/markers/mymarkers.xml");
    System.out.println("Autosave file: " + file.getPath());
    if(!file.exists()) {
      System.out.println("No file exists. Exporting default...");
      autoExport();
      file = new File(Main.baseDir + "/markers/mymarkers.xml");
    }
    System.out.println("AUTO IMPORTING MARKERS: ");
    ArrayList<Marker> result = loadMarkers(file.getPath(),false);
    System.out.println("Found " + result.size() + " markers.");
    addMarkers(result);
    updateMarkerPainter();
  }

  /**
   * Writes only markers whose fromWeb flag is false. An empty list still yields the XML
   * declaration plus an empty markers element, which is longer than 20 characters, so a file is
   * written in that case too.
   */
  public void autoExport() {
    String xml = markersToXML(false);
    if(xml.length()>20) {
      try {
	FileHandler.saveString(new File(Main.baseDir + "/markers/mymarkers.xml"),xml);
      } catch (Exception e) {
	e.printStackTrace();
      }
    }
  }

  /**
   * loadMarkers returns whatever it managed to build, possibly nothing, so a failed fetch leaves
   * the map without web markers and does not throw here.
   */
  public void autoImportWeb() {
    System.out.println("LOADING WEB MARKERS");
    ArrayList<Marker> result = loadMarkers(WEB_MARKER_URL,true);
    addMarkers(result);
    updateMarkerPainter();
  }

  /**
   * Last reported pixel position and identity of one player, stored in posMap under the lowercased
   * name so an unchanged report can be skipped.
   */
  private class PosInfo {
    String name;
    String race;
    String gender;
    int x;
    int y;

    public PosInfo(String name, String race, String gender,
		   int x, int y) {
      this.name = name;
      this.race = race;
      this.gender = gender;
      this.x = x;
      this.y = y;
    }

    public void setPos(int x, int y) {
      this.x = x;
      this.y = y;
    }
  }

  /**
   * Lowercased player name mapped to that player's last reported position.
   */
  HashMap<String,PosInfo> posMap = new HashMap<String,PosInfo>();

  /**
   * Position captured by the right-click menu for its Create marker item. The listener reads these
   * fields when clicked, so a later right-click overwrites them.
   */
  GeoPosition newMarkerGeo;
  Point2D newMarkerPoint;
  /**
   * Marker under the last right-click, read later by the Delete marker confirmation.
   */
  Marker deleteMarker;

  /**
   * Static, so it is shared by every NavPanel and loaded by the first one built.
   */
  static Image searchBg;

  /**
   * x and y are pixels in the zoom-3 bitmap space also used by marker files, and are converted to
   * a GeoPosition through GeoUtil. An existing player marker is moved in place. Otherwise a new
   * one starts with the default face scaled to 24x24, and an ImageThread swaps in the specific
   * face later. Both paths may recenter through checkCenterOnMovement.
   */
  public void setPlayerLocation(String name, String race, String gender,
				int x, int y) {

    PosInfo posInfo = posMap.get(name.toLowerCase());
    if(posInfo != null) {
      // No need to update
      if( posInfo.x == x && posInfo.y == y) {
	return;
      }
      
      posInfo.setPos(x,y);
    }
    else {
      posInfo = new PosInfo(name,race,gender,x,y);
      posMap.put(name.toLowerCase(),posInfo);
    }

    //Get the geographic coordinate from the tiled pixel
    GeoPosition geo = GeoUtil.getPosition(
				       new Point(x,y),
				       3,
				       info);
    // The names are compared ignoring case, so the client's own position is tracked whatever case
    // the caller uses.
    if(Main.frame.playerName != null &&
       Main.frame.playerName.toLowerCase().equals(name.toLowerCase()))
      myGeo = geo;
    // Player markers hold lowercased names, so the incoming name is lowercased before matching.
    for(PlayerMarker pm: playerMarkers) {
      if(pm.name.equals(name.toLowerCase())) {
	pm.setLocation(GeoUtil.getPosition(
					   new Point(x,y),
					   3,
					   info),x,y,0);
	checkCenterOnMovement(name);
	map.repaint();
	return;
      }
    }

    Image image = FaceFactory.getInstance().getDefaultImage();
    if(image != null)
      image = image.getScaledInstance(24,24,Image.SCALE_FAST);

      PlayerMarker pm = new PlayerMarker(name.toLowerCase(),race,gender,image,x,y,geo);
      playerMarkers.add(pm);
      (new ImageThread(pm,name,race,Integer.parseInt(gender))).start();
    checkCenterOnMovement(name);
    map.repaint();
  }

  /**
   * Runs the FaceFactory lookup on its own thread, scales any result to 24x24, hands it to the
   * marker and repaints the frame. An exception is only printed, and the marker keeps the face it
   * had.
   */
  private class ImageThread extends Thread {
    String name;
    String race;
    int gender;
    PlayerMarker pm;
    
    public ImageThread(PlayerMarker pm, String name, String race, int gender) {
      this.name = name;
      this.race = race;
      this.gender = gender;
      this.pm = pm;
    }

    public void run() {
      try {
	Image image = FaceFactory.getInstance().getImage(name,race,gender);
	if(image != null)
	  image = image.getScaledInstance(24,24,Image.SCALE_FAST);
	pm.setImage(image);
	JXMapFrame.this.repaint();
      } catch (Exception e) {
	e.printStackTrace();
      }
    }
  }

  /**
   * Only the client's own player, matched ignoring case, triggers centerOnYou, and only while
   * centerOnMovement is on.
   */
  private void checkCenterOnMovement(String name) {
    if(isCenterOnMovement() &&
       name.equalsIgnoreCase(Main.frame.playerName))
      centerOnYou();
  }

  /**
   * Hands the painter a fresh HashSet copy of markers, so list edits reach the map only when this
   * runs again. It also rebuilds the side list and repaints.
   */
  private void updateMarkerPainter() {
    Set set = new HashSet<Marker>();
    for(Marker m: markers)
      set.add(m);
    markerPainter.setWaypoints(set);
    navPanel.update();
    map.repaint();
  }

  /**
   * Empties the list and also the set the painter returns from getWaypoints, then refreshes the
   * side list and the map.
   */
  private void clearMarkers() {
    MarkerPainter mp = (MarkerPainter)map.getMainMap().getOverlayPainter();
    markers.clear();
    Set set = mp.getWaypoints();
    set.clear();
    navPanel.update();
    map.repaint();
  }

  /**
   * Replaces the whole list with a fresh web load, which drops locally imported or created markers
   * from the map and side list; it does not write the local file.
   */
  private void defaultMarkers() {
    markers = loadMarkers(WEB_MARKER_URL,true);
    updateMarkerPainter();
  }

  /**
   * Appends without checking for duplicates, so importing the same file twice lists each of its
   * markers twice.
   */
  private void addMarkers(ArrayList<Marker> list) {
    for(Marker m: list) {
      markers.add(m);
    }
    updateMarkerPainter();
  }

  private void addMarker(Marker m) {
    markers.add(m);
    updateMarkerPainter();
  }

  /**
   * Unlike autoExport, this also includes web markers. A cancelled chooser returns null and
   * nothing happens; save errors are only printed.
   */
  private void exportMarkers() {
    File newfile = FileHandler.chooseSaveFile(Main.frame.desktop,
      new BCSFilter("XML file",".xml"),
      Main.baseDir + "/markers");
    if(newfile != null) {
      try {
	String xml = markersToXML(true);
	if(xml.length()>20) {
	  FileHandler.saveString(newfile,xml);
	  JOptionPane.showInternalMessageDialog(Main.frame.desktop,
	    "Markers exported to file.");
	}
	else {
	  JOptionPane.showInternalMessageDialog(Main.frame.desktop,
	    "Something went wrong when saving markers. File length too short.");
	    }
      } catch(Exception e) {
	e.printStackTrace();
      }
    }
  }

  /**
   * loadMarkers catches its own errors and returns what it parsed, so a bad file usually adds
   * nothing rather than reaching the Failed to load dialog.
   */
  private void importMarkers() {
    File openFile = FileHandler.chooseOpenFile(Main.frame.desktop,
      new BCSFilter("XML file",".xml"),
      Main.baseDir + "/markers");
    if(openFile != null) {
      try {
	System.out.println(openFile.getPath());
	ArrayList<Marker> result = loadMarkers(openFile.getPath(),false);
	addMarkers(result);
      }catch(Exception ex) {
	JOptionPane.showInternalMessageDialog(Main.frame.desktop,
	    "Failed to load file.");
      }
      }
    }

  /**
   * Only the right-click Delete marker confirmation calls this; the painter and side list are then
   * refreshed through updateMarkerPainter.
   */
  private void removeMarker(Marker m) {
    markers.remove(m);
    updateMarkerPainter();
  }

  /**
   * Builds the document by hand, one self-closing marker element per line with the x, y, name,
   * html, continent and type attributes that loadMarkers requires. With includeFromWeb false,
   * markers loaded from the remote list are left out.
   */
  private String markersToXML(boolean includeFromWeb) {
    StringBuffer xml = new StringBuffer();
    xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    xml.append('\n');
    xml.append("<markers>");
    xml.append('\n');

    for(Marker m: markers) {
      if(!includeFromWeb && m.fromWeb)
	continue;
      xml.append("<marker");
      xml.append(" x=\"").append(m.x).append("\"");
      xml.append(" y=\"").append(m.y).append("\"");
      // The name and continent escape &, <, > and quotes once; the html attribute escapes them as
      // below. Type and x/y are written as they are.
      String name = escapeAttribute(m.name);
      xml.append(" name=\"").append(name).append("\"");
      String html = m.html;
      html = html.replaceAll("<","&lt;");
      html = html.replaceAll(">","&gt;");
      html = html.replaceAll("\"","&quot;");
      // Because & is escaped last, html "<b>" is written as "&amp;lt;b&amp;gt;". The DOM parser
      // turns that back into "&lt;b&gt;", and loadMarkers' own replacements then give "<b>". Both
      // sides must keep this pairing.
      html = html.replaceAll("\\&","\\&amp;");
      xml.append(" html=\"").append(html).append("\"");
      String continent = escapeAttribute(m.continent);
      xml.append(" continent=\"").append(continent).append("\"");
      xml.append(" type=\"").append(m.type).append("\" />");
      xml.append('\n');
    }
    xml.append("</markers>");
    return xml.toString();
  }

  /** Escapes &, <, > and quotes once, for an attribute that the DOM parser reads back as it was. */
  private static String escapeAttribute(String value) {
    // & has to be replaced first; if it were replaced later it would also catch the & of each &lt;
    // just written and turn it into &amp;lt;.
    return value.replaceAll("\\&","\\&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("\"","&quot;");
  }

  /**
   * Only the side list follows this filter; MarkerPainter does not read currentFilter.
   */
  private void filter(String type) {
    currentFilter = type;
    navPanel.update();
  }

  /**
   * fromWeb chooses how url is read: as a URI handed to the parser, or as a local file path. A
   * parse failure is printed and leaves doc null, which returns an empty list. Each returned
   * marker keeps the fromWeb flag that decides whether autoExport saves it.
   */
  private ArrayList<Marker> loadMarkers(String url, boolean fromWeb) {
    ArrayList<Marker> result = new ArrayList<Marker>();
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Don't resolve external entities or DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
      DocumentBuilder parser = factory.newDocumentBuilder();
      Document doc = null;
      System.out.println("URL: " + url);
      if(!fromWeb) {
	FileInputStream fis = new FileInputStream(new File(url));
	InputSource input = new InputSource(fis);
	try {
	  doc = parser.parse(input);	
	} catch (Exception ex) {
	  System.out.println("Failed to parse...");
	  ex.printStackTrace();
	}
      } else {
	try {
	  doc = parser.parse(url);
	} catch (Exception ex) {
	  System.out.println("Failed to parse...");
	  ex.printStackTrace();
	}
      }

      if(doc==null || doc.getDocumentElement()==null) {
	System.out.println("Could not find any document to load markers from.");
	return result;
      }

      NodeList nodes = doc.getDocumentElement().getChildNodes();
      System.out.println("" + nodes.getLength());
      for(int i=0;i<nodes.getLength();i++) {
	Node child = nodes.item(i);
	NamedNodeMap atts = child.getAttributes();
	// Text and comment nodes between elements have no attributes, so only elements are read. Each
	// element must carry all six attributes, with integer x and y. A missing one throws, the outer
	// catch prints it, and the markers built so far are still returned.
	if(atts!=null) {
	  int x = Integer.parseInt(atts.getNamedItem("x").getNodeValue());
	  int y = Integer.parseInt(atts.getNamedItem("y").getNodeValue());
	  String name = atts.getNamedItem("name").getNodeValue();
	  String type = atts.getNamedItem("type").getNodeValue();
	  String html = atts.getNamedItem("html").getNodeValue();
	  String continent = atts.getNamedItem("continent").getNodeValue();
	  html = html.replaceAll("&lt;","<");
	  html = html.replaceAll("&gt;",">");
	  html = html.replaceAll("&quot;","\"");
	  // &amp; is undone last, so "&amp;lt;" becomes the literal "&lt;" and not "<".
	  html = html.replaceAll("&amp;","&");
	  // types and continents only grow, collecting each distinct value for the filter menu and the
	  // create dialog; clearing markers does not shrink them.
	  if(!types.contains(type))
	    types.add(type);
	  if(!continents.contains(continent))
	    continents.add(continent);

	  //Get the geographic coordinate from the tiled pixel
	  GeoPosition geo = GeoUtil.getPosition(
					     new Point(x,y),
					     3,
					     info);
	  // Icons are cached per type, even when no image could be created, so each type's icon URL is
	  // requested only once. An empty type uses the dungeon icon.
	  Image icon = defaultIcon;
	  if(iconMap.get(type)==null) {
	    URL iconURL;
	    if(type.equals(""))
	      iconURL = new URL("https://tiles.example/maps/tiles/dungeon.png");
	    else
	      iconURL = new URL("https://tiles.example/maps/tiles/" + type + ".png");
	    Image img = Toolkit.getDefaultToolkit().getImage(iconURL);
	    if(img==null) {
	      System.out.println("Couldn't create image for: " + iconURL);
	      iconMap.put(type,defaultIcon);

	    }
	    else {
	      System.out.println("Adding icon for: " + iconURL);
	      iconMap.put(type,img);
	      icon = img;
	    }
	  }
	  else {
	    icon = iconMap.get(type);
	  }
	  Marker marker = new Marker(geo,name,type,html,continent,icon,x,y,fromWeb);
	  result.add(marker);
	}
      }
      System.out.println("Created " + result.size() + " markers");
    }catch(Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * A type that loadMarkers never met falls back to defaultIcon.
   */
  public Image getIconForType(String type) {
    Image icon = iconMap.get(type);
    if(icon == null)
      icon = defaultIcon;
    return icon;
  }

  /**
   * A null layout with fixed bounds places Filter, Export and Import along the 213x26 strip.
   * paintComponent stretches both images over the panel first, and the default painting leaves
   * them visible because the panel is not opaque.
   */
  public JPanel buildEastTopPanel() {
    JPanel panel = new JPanel() {
      public void paintComponent(Graphics g) {
	g.drawImage(navtopBg,0,0,getWidth(),getHeight(),this);
	g.drawImage(navtopButtons,0,0,getWidth(),getHeight(),this);
	super.paintComponent(g);
      }
    };
    panel.setPreferredSize(new Dimension(213,26));
    panel.setMinimumSize(new Dimension(213,26));
    panel.setMaximumSize(new Dimension(213,26));
    
    LinkButton export = new LinkButton("Export") {
      public void doClick(MouseEvent e) {
	exportMarkers();
      }
    };
    export.setToolTipText("Export all current markers to a file");

    LinkButton imp = new LinkButton("Import") {
      public void doClick(MouseEvent e2) {

	// The popup is rebuilt on each click and shown at the click position within the label.
	JPopupMenu menu = new JPopupMenu();
	menu.setUI(new BatPopupMenuUI());

	BatMenuItem clear = new BatMenuItem("Clear current markers");
	clear.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent ae) {
	    clearMarkers();
	  }
	});
	menu.add(clear);

	BatMenuItem def = new BatMenuItem("Default from website");
	def.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent ae) {
	    defaultMarkers();
	  }
	});
	menu.add(def);

	BatMenuItem fil = new BatMenuItem("From file");
	fil.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent ae) {
	    importMarkers();
	  }
	});
	menu.add(fil);	
	
	int h = 0;
	MenuElement[] menus = menu.getSubElements();
	for(int i=0;i<menus.length;i++) {
	  h+=menus[i].getComponent().getPreferredSize().height;
	}
	
	menu.setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor,1));
	menu.show(this,e2.getX(),e2.getY());
	menu.setSelected(null);
      }
    };
    imp.setToolTipText("Import markers to the current set from a file");

    LinkButton filter = new LinkButton("Filter") {
      public void doClick(MouseEvent e3) {
	JPopupMenu menu = new JPopupMenu();
	menu.setUI(new BatPopupMenuUI());

	BatMenuItem all = new BatMenuItem("Show all");
	all.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent e) {
	    // Clearing the search text fires the document listener, which updates the list once before
	    // filter updates it again.
	    navPanel.searchField.setText("");
	    filter("all");
	  }
	});
	menu.add(all);

	BatMenu excludeMenu = new BatMenu("Exclude types");

	BatMenu addExclude = new BatMenu("Add new");
	
	JLabel addLabel = new JLabel("Name of type to exclude");
	addLabel.setForeground(BatMenuBar.menuTextColor);
	addExclude.add(addLabel);
	// Enter adds the typed text as it stands, including empty text or a repeat. The painter and
	// the side list compare it with marker types ignoring case.
	BatTextMenuItem addItem = new BatTextMenuItem(menu) {
	  public void enterKey(JTextField field) {
	    typeExcludes.add(field.getText());
	    parentMenu.setVisible(false);
	    navPanel.update();
	    map.repaint();
	  }
	};
	addExclude.add(addItem);
	excludeMenu.add(addExclude);

	BatMenu removeExclude = new BatMenu("Remove");
	excludeMenu.add(removeExclude);
	// The Remove submenu is rebuilt from typeExcludes each time the menu opens, so it lists the
	// current exclusions.
	for(String s : typeExcludes) {
	  BatMenuItem item = new BatMenuItem(s);
	  item.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	      // Removes one occurrence of the text carried in the item's action command, so a type
	      // added twice needs two removals.
	      typeExcludes.remove(e.getActionCommand());
	      System.out.println("Removing " + e.getActionCommand());
	      navPanel.update();
	      map.repaint();
	    }
	  });
	  removeExclude.add(item);
	  item.setActionCommand(s);
	}
	menu.add(excludeMenu);

	// Type and continent entries share one flat list and both go through filter, because
	// NavPanel.update matches either field.
	for(String s: types) {
	  menu.add(new FilterItem(s));
	}
	for(String s: continents) {
	  menu.add(new FilterItem(s));
	}
	int h = 0;
	MenuElement[] menus = menu.getSubElements();
	for(int i=0;i<menus.length;i++) {
	  h+=menus[i].getComponent().getPreferredSize().height;
	}
	
	menu.setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor,1));
	menu.show(this,e3.getX(),e3.getY());
	menu.setSelected(null);
      }
    };

    panel.setLayout(null);

    filter.setBounds(21,3,50,20);
    export.setBounds(93,3,50,20);
    imp.setBounds(160,3,50,20);

    panel.add(filter);
    panel.add(export);
    panel.add(imp);

    panel.setOpaque(false);
    return panel;
  }

  private class FilterItem extends BatMenuItem {

    String type;
    public FilterItem(String type) {
      super(type);
      this.type = type;

      addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  navPanel.searchField.setText("");
	  filter(type);
	}
      });
    }
  }


  /**
   * A label made clickable. Subclasses override doClick, which receives the click event so popups
   * can open at its coordinates, and the cursor turns into a hand while hovering.
   */
  private class LinkButton extends JLabel {

    public LinkButton(String text) {
      super(text);
      setForeground(Color.decode("#a0bad9"));
      addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {

	  doClick(e);
	}
	public void mouseEntered(MouseEvent e) {
	  setCursor(Main.handCursor);
	}
	public void mouseExited(MouseEvent e) {
	  setCursor(Main.defCursor);
	}
      });
    }

    public void doClick(MouseEvent e) {
    }
  }

  public void buildMapPanel() {
    
    map = new MarkerMap();

    // Zoom levels 0 to 7 of a 10-level map, with 256-pixel tiles. getTileUrl flips the viewer zoom
    // and puts the row before the column, so column 4, row 2 at viewer zoom 7 is fetched from the
    // base URL plus /tiles/3/2/4.png.
    info = new TileFactoryInfo(0,7,10,256,true,true,
				       "https://tiles.example/maps",
                     "x","y","zoom") {
				       public String getTileUrl(int x,int y, int zoom) {
					 zoom = 10 - zoom;
					 String url = this.baseURL 
					   + "/tiles"
					   + "/" + zoom
					   + "/" + y
					   +"/"+x+".png";
					 return url;
				       } 
                   };

    DefaultTileFactory factory = new DefaultTileFactory(info);
    map.setTileFactory(factory);

    map.setCenterPosition(new GeoPosition(-8.9,9.2));
    
  }

  /**
   * Runs on every repaint of the main map. Place markers are drawn only while zoom is below 4 and
   * their labels only below 3, skipping excluded types; player markers are drawn at any zoom.
   * Visibility is tested by checking the doubled bitmap point against the viewport bounds.
   */
  public class MarkerPainter extends WaypointPainter {

    public void doPaint(Graphics2D g, JXMapViewer map, int width, int height) {
      Rectangle bounds = map.getViewportBounds();

      // Only draw markers at close zoom levels
      if(map.getZoom() < 4) {
	for(Marker m : markers) {

	  boolean exclude = false;
	  for(String s: typeExcludes) {
	    if(m.getType().equalsIgnoreCase(s)) {
	      exclude = true;
	    }
	  }
	  if(exclude) continue;

	  Point2D center = GeoUtil.getBitmapCoordinate(m.getPosition(),
						       map.getZoom(),info);
	  Point p2 = new Point((int)center.getX()*2,(int)center.getY()*2);
	  if(!bounds.contains(p2)) continue;
	  
	  // Each marker gets its own Graphics copy, translated by its bitmap position minus the
	  // viewport origin. Drawing then reuses the bitmap coordinates inside that translated space,
	  // and dispose keeps the translation from carrying over to the next marker.
	  Graphics2D g2d = (Graphics2D)g.create();
	  g2d.translate(center.getX() - bounds.getX(),center.getY() - bounds.getY());
	  
	  Rectangle2D r = g2d.getFontMetrics().getStringBounds(m.name,g2d);
	  
	  int xstart = (int)center.getX() - 5;
	  // The label baseline sits 23 pixels below the marker's bitmap point and starts 5 pixels left
	  // of it. The box behind it spans the string width and runs from the text height above the
	  // baseline to 4 pixels below it.
	  int ystart = (int)center.getY() + 25 - 2;
	  // Draw the icon
	  g2d.drawImage(m.icon,(int)center.getX() - 5,(int)center.getY() - 5,map);

	  if(map.getZoom() < 3) {
	    // Draw the string box
	    g2d.setColor(bg);
	    g2d.fillRect(xstart,ystart - (int)r.getHeight() + 4,
			 (int)r.getWidth(),(int)r.getHeight());
	    // Draw the string text
	    g2d.setColor(Color.WHITE);
	    g2d.drawString("" + m.name,xstart,ystart);
	  }
	  g2d.dispose();
	}
      }//if
      for(PlayerMarker pm : playerMarkers) {
	Point2D center = GeoUtil.getBitmapCoordinate(pm.geo,
						     map.getZoom(),info);
	  Point p2 = new Point((int)center.getX()*2,(int)center.getY()*2);
	if(bounds.contains(p2)) {

	  Graphics2D g2d = (Graphics2D)g.create();
	  g2d.translate(center.getX() - bounds.getX(),center.getY() - bounds.getY());
	  
	  g2d.drawImage(pm.icon,(int)center.getX() - 5,(int)center.getY() - 5,map);
	  
	  int x = (int)center.getX() - 5;
	  int y = (int)center.getY() - 10;

	  Rectangle2D r = g2d.getFontMetrics().getStringBounds(pm.name,g2d);
	  g2d.setColor(bg);
	  g2d.fillRect(x,y - (int)r.getHeight() + 4,(int)r.getWidth(),(int)r.getHeight());
	  g2d.setColor(Color.WHITE);
	  // Names are stored lowercased, so the first letter is capitalised for display; an empty name
	  // would make substring throw.
	  g2d.drawString("" + pm.name.substring(0,1).toUpperCase() + pm.name.substring(1),x,y);
	}
      }
    }
  }

  /**
   * Returns the first marker in list order whose doubled bitmap point is inside the viewport and
   * strictly within 10 of p on both axes. p is compared with that doubled point as given. For
   * example, with a marker at (600, 240), p = (605, 235) hits but (610, 240) does not; overlapping
   * markers resolve to the earliest.
   */
  public Marker getMarker(Point2D p) {
    JXMapViewer mapview = map.getMainMap();

    Rectangle bounds = mapview.getViewportBounds();
    for(Marker m : markers) {

      Point2D center = GeoUtil.getBitmapCoordinate(m.getPosition(),
						   mapview.getZoom(),info);
      Point p2 = new Point((int)center.getX()*2,(int)center.getY()*2);
      if(!bounds.contains(p2)) continue;
      if(p.getX()<p2.x+10 &&
	 p.getX()>p2.x-10 &&
	 p.getY()<p2.y+10 &&
	 p.getY()>p2.y-10) {
	return m;
      }
    }
    return null;
  }

  /**
   * The same hit test as getMarker, applied to playerMarkers.
   */
  public PlayerMarker getPlayerMarker(Point2D p) {
    JXMapViewer mapview = map.getMainMap();

    Rectangle bounds = mapview.getViewportBounds();
    for(PlayerMarker pm : playerMarkers) {

      Point2D center = GeoUtil.getBitmapCoordinate(pm.geo,
						   mapview.getZoom(),info);
      Point p2 = new Point((int)center.getX()*2,(int)center.getY()*2);
      if(!bounds.contains(p2)) continue;
      if(p.getX()<p2.x+10 &&
	 p.getX()>p2.x-10 &&
	 p.getY()<p2.y+10 &&
	 p.getY()>p2.y-10) {
	return pm;
      }
    }
    return null;
  }

  /**
   * Main map viewer with hover tooltips and click menus. The listeners go through the outer map
   * field, which holds this object once buildMapPanel has assigned it.
   */
  public class MarkerMap extends JXMapKit {

    public MarkerMap() {
      JXMapViewer mapview = getMainMap();

      mapview.setBackground(new Color(51,51,170));
      mapview.addMouseMotionListener(new MouseMotionListener() {
	public void mouseDragged(MouseEvent e) {
	} 
	public void mouseMoved(MouseEvent e) {
	  JXMapViewer mapview = map.getMainMap();
	  // Hover works only at zoom 3 and below, the levels at which MarkerPainter draws place
	  // markers.
	  if(mapview.getZoom() > 3) return;
	  GeoPosition geo = mapview.convertPointToGeoPosition(e.getPoint());
	  Point2D p = GeoUtil.getBitmapCoordinate(geo,mapview.getZoom(),info);
	  Marker m = getMarker( p);
	  PlayerMarker pm = getPlayerMarker(p);
	  // A place marker wins over a player marker at the same spot. The tooltip adds the doubled
	  // bitmap point, the same value getMarker tests.
	  if(m != null) {
	    String tooltip = "<html>";
	    tooltip += m.getToolTip();
	    Point2D center = GeoUtil.getBitmapCoordinate(m.getPosition(),
						 mapview.getZoom(),info);
	    Point p2 = new Point((int)center.getX()*2,(int)center.getY()*2);
	    tooltip += "<br>";
	    tooltip += "Point: x" + p2.x + " y" + p2.y;
	    tooltip += "</html>";
	    mapview.setToolTipText(tooltip);
	    mapview.setCursor(Main.handCursor);
	  }
	  else if(pm != null) {
	    String tooltip = "<html>";
	    tooltip += pm.getToolTip();
	    Point2D center = GeoUtil.getBitmapCoordinate(pm.geo,
						 mapview.getZoom(),info);
	    Point p2 = new Point((int)center.getX()*2,(int)center.getY()*2);
	    tooltip += "<br>";
	    tooltip += "Point: x" + p2.x + " y" + p2.y;
	    tooltip += "</html>";
	    mapview.setToolTipText(tooltip);
	    mapview.setCursor(Main.handCursor);
	  }
	  else {
	    mapview.setToolTipText(null);
	    mapview.setCursor(Main.defCursor);
	  }
	}
      });

      mapview.addMouseListener(new MouseAdapter() {
	public void mouseClicked(MouseEvent e) {
	  JXMapViewer mapview = map.getMainMap();
	  GeoPosition geo = mapview.convertPointToGeoPosition(e.getPoint());
	  Point2D p = GeoUtil.getBitmapCoordinate(geo,mapview.getZoom(),info);
	  Marker m = getMarker( p);
	  if(SwingUtilities.isLeftMouseButton(e)) {
	    if(m != null) {
	      JPopupMenu menu = new JPopupMenu();
	      JLabel label = new JLabel();
	      label.setText(m.getToolTip());
	      menu.add(label);
	      menu.show(mapview,e.getX(),e.getY());
	    }
	  }
	}
	public void mouseReleased(MouseEvent e) {
	  JXMapViewer mapview = map.getMainMap();
	  GeoPosition geo = mapview.convertPointToGeoPosition(e.getPoint());
	  Point2D p = GeoUtil.getBitmapCoordinate(geo,mapview.getZoom(),info);
	  Marker m = getMarker( p);
	  // Right-click builds a new menu each time: Delete marker when a place marker is under the
	  // cursor, otherwise the center toggle, Create marker, Move to YOU and the party shortcuts.
	  if(SwingUtilities.isRightMouseButton(e)) {

	    JPopupMenu menu = new JPopupMenu();
	    menu.setUI(new BatPopupMenuUI());

	    if(m != null) {
	      deleteMarker = m;
	      BatMenuItem delete = new BatMenuItem("Delete marker");
	      delete.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		  int val = JOptionPane.showInternalConfirmDialog(map,
				"Do you wish to delete the marker?");
		  // YES_OPTION and OK_OPTION share the value 0 in JOptionPane, so choosing Yes deletes.
		  if(val == JOptionPane.OK_OPTION)
		    removeMarker(deleteMarker);
		  }
	      });
	      menu.add(delete);
	    }
	    else {

	      BatRadioMenuItem centerItem = new BatRadioMenuItem("Center on movement");
	      centerItem.setSelected(isCenterOnMovement());
	      centerItem.addActionListener(new ActionListener() {
	      	public void actionPerformed(ActionEvent e) {
		  setCenterOnMovement(!isCenterOnMovement());
		}
	      });
	      menu.add(centerItem);

	      // Halving undoes the doubling used elsewhere, minus 1 on each axis; for example, p =
	      // (600, 240) gives (299, 119), which is turned back into a GeoPosition at the current
	      // zoom. Its zoom-3 bitmap coordinate becomes the new marker's stored x/y, the space that
	      // loadMarkers and setPlayerLocation use.
	      Point p2 = new Point((int)p.getX()/2-1,(int)p.getY()/2-1);
	      GeoPosition markerGeo = GeoUtil.getPosition(
					     p2,
					     mapview.getZoom(),info);

	      newMarkerGeo = markerGeo;
	      newMarkerPoint = GeoUtil.getBitmapCoordinate(markerGeo,3,info);
	      BatMenuItem create = new BatMenuItem("Create marker");
	      create.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		  new CreateMarkerDialog(
						newMarkerGeo,
						newMarkerPoint);
		}
	      });
	      menu.add(create);

	      if(myGeo!=null) {
		BatMenuItem you = new BatMenuItem("Move to YOU");
		you.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
		    centerOnYou();
		  }
		});
		menu.add(you);
	      }

	      if(playerMarkers.size()>0) {
		BatMenu group = new BatMenu("Party members");
		for(PlayerMarker pm: playerMarkers) {
		  MoveToItem moveItem = new MoveToItem(pm);
		  group.add(moveItem);
		}
		menu.add(group);
	      }
	    }
	    
	    int h = 0;
	    MenuElement[] menus = menu.getSubElements();
	    for(int i=0;i<menus.length;i++) {
	      h+=menus[i].getComponent().getPreferredSize().height;
	    }
	    
	    menu.setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor,1));
	    menu.show(map,e.getX(),e.getY());
	    menu.setSelected(null);
	    
          }
	}
      });
    }
  }

  /**
   * A modeless dialog that shows itself from its constructor. The type choices are a snapshot of
   * types at that moment, and the combo box is not editable, so no new type can be entered.
   */
  public class CreateMarkerDialog extends JDialog {

    GeoPosition geo;
    Point2D p;
    JTextField namefield;
    JTextField continentField;
    JComboBox typeBox;
    JTextArea htmlArea;

    public CreateMarkerDialog(GeoPosition geo, Point2D p) {
      super(Main.frame,"Create marker");
      
      this.geo = geo;
      this.p = p;

      JPanel content = new JPanel();
      namefield = new JTextField(30);
      continentField = new JTextField(30);
      String[] typeArray = types.toArray(new String[types.size()]);

      typeBox = new JComboBox<String>(typeArray);
      htmlArea = new JTextArea(5,20);
      htmlArea.setWrapStyleWord(true);

      JScrollPane scroll = new JScrollPane( htmlArea );

      JButton create = new JButton("Create");
      create.addActionListener(new ActionListener() {

	// The stored html puts the name in bold, then the free text, then a continent line, all inside
	// html tags. The marker gets fromWeb false, so both autoExport and exportMarkers save it.
	public void actionPerformed(ActionEvent e) {
	  System.out.println("Creating marker");
	  String type = (String)typeBox.getSelectedItem();
	  String html = "<html>";
	  html += "<b>" + namefield.getText()+ "</b><br>";
	  html += htmlArea.getText();
	  html += "<br><br>Continent: " + continentField.getText();
	  html += "</html>";

	  Marker m = new Marker(geo,namefield.getText(),type, 
				html,
				continentField.getText(),getIconForType(type),
				(int)p.getX(),(int)p.getY(),
				false);
	  addMarker(m);
	  System.out.println("x: " + m.x + " y:" + m.y);
	  System.out.println("Geo: " + geo.getLatitude() + "  " + geo.getLongitude());
	  setVisible(false);
	}
      });

      JLabel namelabel = new JLabel("Name:");
      JLabel typelabel = new JLabel("Type:");
      JLabel htmllabel = new JLabel("Html:");
      JLabel continentLabel = new JLabel("Continent:");
      
      GridBagConstraints gbc = new GridBagConstraints();
      GridBagLayout gridbag = new GridBagLayout();
      
      content.setLayout(gridbag);

      gbc.gridx = 0;
      gbc.gridy = 0;
      gridbag.setConstraints(namelabel,gbc);
      content.add(namelabel);
      gbc.gridx = 1;
      gbc.gridy = 0;
      gridbag.setConstraints(namefield,gbc);
      content.add(namefield);
      gbc.gridx = 0;
      gbc.gridy = 1;
      gridbag.setConstraints(continentLabel,gbc);
      content.add(continentLabel);
      gbc.gridx = 1;
      gbc.gridy = 1;
      gridbag.setConstraints(continentField,gbc);
      content.add(continentField);
      gbc.gridx = 0;
      gbc.gridy = 2;
      gridbag.setConstraints(typelabel,gbc);
      content.add(typelabel);
      gbc.gridx = 1;
      gbc.gridy = 2;
      gridbag.setConstraints(typeBox,gbc);
      content.add(typeBox);
      gbc.gridx = 0;
      gbc.gridy = 3;
      gridbag.setConstraints(htmllabel,gbc);
      content.add(htmllabel);
      gbc.gridx = 1;
      gbc.gridy = 3;
      gridbag.setConstraints(scroll,gbc);
      content.add(scroll);
      gbc.gridx = 1;
      gbc.gridy = 4;
      gridbag.setConstraints(create,gbc);
      content.add(create);

      setContentPane(content);
      setLocationRelativeTo(map);
      pack();
      setVisible(true);
    }
  }

  /**
   * Centers the map on a party member at the current zoom, doubling the bitmap point the same way
   * centerOnYou does.
   */
  private class MoveToItem extends BatMenuItem {
    PlayerMarker pm;
    public MoveToItem(PlayerMarker pm) {
      super(pm.name);
      this.pm = pm;
      addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {

	  Point2D p = GeoUtil.getBitmapCoordinate(MoveToItem.this.pm.geo,
			     map.getMainMap().getZoom(),info);
	  Point p2 = new Point((int)p.getX()*2,(int)p.getY()*2);
	  map.getMainMap().setCenter(p2);
	}
      });
    }
  }

  /**
   * Does nothing when nothing is selected. It runs both on a selection change and on every click,
   * so clicking the already selected entry still recenters.
   */
  public void gotoSelectedMarker() {
    Marker m = (Marker)navPanel.list.getSelectedValue();
    if(m == null) return;
    GeoPosition geo = m.getPosition();
    Point2D p = GeoUtil.getBitmapCoordinate(geo,map.getMainMap().getZoom(),info);
    Point p2 = new Point((int)p.getX()*2,(int)p.getY()*2);
    map.getMainMap().setCenter(p2);
    
  }

  /**
   * Side list of markers with a search field below it. update rebuilds the list model and is
   * called by the search field's listener, filter, the exclude menu and updateMarkerPainter.
   */
  public class NavPanel extends JPanel implements UIRefresher{

    private final JScrollPane scrollPane;
    private final BatScrollbarVerticalUI batScrollbarVerticalUI = new BatScrollbarVerticalUI(null);
    JList list;
    DefaultListModel listModel;
    JTextField searchField;

    public NavPanel() {

      if(searchBg==null)
	searchBg = Main.imageHandler.getImage("GUI/map/listsearch.png",this);

      setOpaque(false);
      setBackground(Color.BLACK);

      listModel = new DefaultListModel();
      // These first contents are replaced by the first update, which the frame constructor
      // triggers through updateMarkerPainter.
      list = new JList(markers.toArray(new Marker[markers.size()]));
      list.setCellRenderer(new NavListRenderer());
      list.setOpaque(false);
      list.setBackground(Color.BLACK);
      list.addListSelectionListener(new ListSelectionListener() {
	public void valueChanged(ListSelectionEvent e) {
	  // Skips intermediate events while the selection is still changing, so the map recenters once
	  // the selection settles.
	  if(e.getValueIsAdjusting()) return;
	  gotoSelectedMarker();
	}
      });
      list.addMouseListener(new MouseAdapter() {
	public void mouseClicked(MouseEvent e) {
	  gotoSelectedMarker();
	}
      });
      scrollPane = new JScrollPane(list);
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      scrollPane.setBorder(new EmptyBorder(5,10,5,5));
      scrollPane.setOpaque(false);
      scrollPane.getViewport().setOpaque(false);

      JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
      scrollBar.setUI(batScrollbarVerticalUI);
      scrollBar.setOpaque(false);

      searchField = new JTextField(30) {
	public void paintComponent(Graphics g) {
	  g.drawImage(searchBg,0,0,getWidth(),getHeight(),searchField);

	  super.paintComponent(g);
	}
      };
      searchField.setOpaque(false);
      searchField.setBackground(Color.BLACK);
      searchField.setForeground(Color.LIGHT_GRAY);
      searchField.setCaretColor(Color.WHITE);
      searchField.setBorder(BorderFactory.createEmptyBorder(3,60,3,15));
      searchField.setPreferredSize(new Dimension(220,33));
      searchField.setMinimumSize(new Dimension(220,33));
      searchField.setMaximumSize(new Dimension(220,33));
      // Every edit to the search text rebuilds the list at once.
      searchField.getDocument().addDocumentListener(new DocumentListener() {
	public void changedUpdate(DocumentEvent e) { update(); }
	public void insertUpdate(DocumentEvent e) { update(); }
        public void removeUpdate(DocumentEvent e) { update(); }
      });

      setLayout(new BorderLayout());
      add(scrollPane,BorderLayout.CENTER);
      add(searchField,BorderLayout.SOUTH);
      setPreferredSize(new Dimension(220,600));
    }

    /**
     * With the filter "all", excluded types are dropped, then a non-empty search keeps markers
     * whose name contains it or whose continent equals it, both ignoring case. With any other
     * filter a marker must have that exact type or continent, the same search rule follows, and
     * typeExcludes is not consulted. For example, search "cave" keeps "Old Cave" and markers on
     * continent "Cave", but not ones on "Caves".
     */
    public void update() {
      DefaultListModel listModel = new DefaultListModel();
      for(Marker m: markers) {
	  if(currentFilter.equals("all")) {

	    boolean exclude = false;
	    for(String s: typeExcludes) {
	      if(m.getType().equalsIgnoreCase(s)) {
		exclude = true;
	      }
	    }
	    if(exclude) continue;

	    String nameSearch = searchField.getText();
	    if(nameSearch != null && nameSearch.length() > 0) {
              if(m.name.toLowerCase().contains(nameSearch.toLowerCase()) ||
	      m.continent.toLowerCase().equals(nameSearch.toLowerCase()))
		listModel.addElement(m);
	    }
	    else {
	      listModel.addElement(m);
	    }
	  }
          else if(m.getType().equals(currentFilter) ||
		  m.getContinent().equals(currentFilter)) {
	    String nameSearch = searchField.getText();
	    if(nameSearch != null && nameSearch.length() > 0) {
              if(m.name.toLowerCase().contains(nameSearch.toLowerCase()) ||
	      m.continent.toLowerCase().equals(nameSearch.toLowerCase()))
		listModel.addElement(m);
	    }
	    else {
	      listModel.addElement(m);
	    }
	  }
	}//for
	// Setting a new model clears the selection; the resulting selection event finds nothing
	// selected, so gotoSelectedMarker returns without moving the map.
	list.setModel(listModel);
	list.repaint();
    }//update

    /**
     * Reinstalls the same custom scrollbar UI instance after a UI refresh.
     */
    public void refreshUI(){
      scrollPane.getVerticalScrollBar().setUI(batScrollbarVerticalUI);
    }

  }//NavPanel

  public class NavListRenderer extends DefaultListCellRenderer {

    Font font = new Font("Tahoma",Font.PLAIN,11);

    /**
     * Shows only the marker's name on a transparent cell, with selection shown by text color
     * alone; a null value renders as empty text.
     */
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
      if(value==null) {
	setText("");
	return this;
      }

      Marker m = (Marker)value;
      
      setText(m.name);
      setOpaque(false); 
      if(isSelected) {
	setForeground(new Color(89,127,135));
      }
      else {
        setForeground(Color.LIGHT_GRAY);
      }
      return this;
    }
  }

  public boolean isCenterOnMovement() {
    return centerOnMovement;
  }

  public void setCenterOnMovement(boolean centerOnMovement) {
    this.centerOnMovement = centerOnMovement;
  }

  /**
   * Passes the refresh on to the side list after the frame's own refresh.
   */
  public void refreshUI() {
    super.refreshUI();
    navPanel.refreshUI();
  }
  
}
