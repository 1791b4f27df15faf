/*
 * Opens an internal frame that loads a character-creation HTML page into a read-only text pane.
 * The page comes from a URL that a system property can override. start reads the page, then
 * parseElements walks the element tree depth-first: it collects every element in formElements and
 * hooks each submit button's model. A click requests the base URL plus the stored form action,
 * reads the response into a fresh document and walks it the same way. The frame closes through a
 * click region at the top right of its tab strip.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.MouseDragMoveListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultButtonModel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class CharCreationFrame extends BatInternalFrame
{
	JTabbedPane tabPane = new JTabbedPane();
	JTextPane pane;
	ArrayList <Element> formElements;
	Object form;
	/**
	 * The "charCreationUrl" system property overrides the default. A form action is appended to it
	 * as plain text.
	 */
	static final String CREATION_URL = System.getProperty("charCreationUrl", "https://www.bat.org/creation_client/");
	public CharCreationFrame() {
		super(Main.frame, new Dimension(602, 343), "Character creation", true, false, false, false, false);
		tabPane.setOpaque(false);
		tabPane.setForeground(Color.LIGHT_GRAY);
		tabPane.setUI(new BatTabbedPaneUI(this, tabPane));
		tabPane.setBorder(null);
		tabPane.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					// The close box is the area within 26 px of the right edge, with y between 5
					// and 20.
					if (e.getX() > tabPane.getWidth() - 26) {
						if (e.getY() > 4 && e.getY() < 21) {
							CharCreationFrame.this.setVisible(false);
							CharCreationFrame.this.frame.desktop.remove(CharCreationFrame.this);
						} // X
					} // Stuff on right
				} // Left-click
			} // MouseClicked
		});
		new MouseDragMoveListener(this, tabPane);
		createBrowser();
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    	getContentPane().setLayout(new BorderLayout());
    	getContentPane().add(tabPane, BorderLayout.CENTER);
    	((JPanel) getContentPane()).setBorder(null);
    	setSize(600,500);
		// Centers on the parent frame. This must follow setSize, because it uses getWidth and
		// getHeight.
		setLocation((frame.getWidth() / 2) - (getWidth() / 2), (frame.getHeight() / 2) - (getHeight() / 2));
		setAlphaValue(230);
		setVisible(true);
		// Runs on the constructor's thread, so construction waits until the page has been read or
		// the attempt has failed.
		start();
	}
	
	public void paintComponent(Graphics g) {
		// With alpha on, only the area below the 23 px tab strip is filled with bg, inset 2 px on
		// each side.
		if(alpha) {
			g.setColor(bg);
			g.fillRect(2, 23, getWidth()-4, getHeight()-23);
		} else
			super.paintComponent(g);
	}

	public void createBrowser() {
		pane= new JTextPane();
		pane.setText("Loading...");
		pane.setBounds(443, 72, 272, 378);
		pane.setOpaque(false);
		pane.setEditable(false);
		pane.setBorder(null);
		pane.setForeground(new Color(128,128,128));
		JScrollPane scrollPane=new JScrollPane(pane);
		scrollPane.setBounds(440,68,272,360);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		JScrollBar scrollBar=scrollPane.getVerticalScrollBar();
		scrollBar.setUI(new BatScrollbarVerticalUI(null));
		scrollBar.setOpaque(false);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 2));
		tabPane.addTab("Character creation", scrollPane);
	}

	public void start() {
		HTMLEditorKit kit = new HTMLEditorKit();
		HTMLDocument htmlDoc = new HTMLDocument();
	    pane.setEditorKit(kit);
	    pane.setDocument(htmlDoc);
	    try {
			URL url=new URL(CREATION_URL);
			// IgnoreCharsetDirective stops a charset meta tag from aborting the parse. The source
			// URL is stored under the document's stream-description key.
			htmlDoc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
			htmlDoc.putProperty("stream", url);
		    pane.read(url.openStream(), htmlDoc);
			formElements= new ArrayList <Element>();
		    Element elem=htmlDoc.getDefaultRootElement();
			parseElements(elem);
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	}
	private void parseElements(Element elem) {
		AttributeSet atts = elem.getAttributes();
		Object model=atts.getAttribute(StyleConstants.ModelAttribute);
		Object type=atts.getAttribute(HTML.Attribute.TYPE);
		// Every element is listed, not only form inputs. Only elements with a TYPE attribute are
		// logged and inspected further.
		formElements.add(elem);
		if(type!=null) {
			System.out.println("Model: "+model);
			System.out.println("Value:"+atts.getAttribute(HTML.Attribute.VALUE));
			System.out.println("Name:"+atts.getAttribute(HTML.Attribute.NAME));
			System.out.println("Type: "+type+"\n------------------");
			if(type.equals("submit")) {
				// form is a single field read when a button is clicked, so every hooked button
				// uses the action of the last submit element parsed.
				form=atts.getAttribute(HTML.Attribute.ACTION);
				if (form != null)
					System.out.println("form: "+form);
				// If the model is not a DefaultButtonModel, the cast throws and the walk stops. A
				// caller's catch then prints the error.
				DefaultButtonModel btn=((DefaultButtonModel) model);
				btn.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						try {
							URL url=new URL(CREATION_URL+form);
							URLConnection connection = url.openConnection();
							connection.setDoOutput(true);
							for(Element epart:formElements) {
								epart.getAttributes();
							}
					    	HTMLEditorKit kit = new HTMLEditorKit();
					    	HTMLDocument htmlDoc = new HTMLDocument();
						    pane.setEditorKit(kit);
						    pane.setDocument(htmlDoc);
						    try {
								htmlDoc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
								htmlDoc.putProperty("stream", url);
							    // The response replaces the pane's document; a read failure is
							    // only printed. Its elements are listed and walked as in start, so
							    // its own submit buttons are hooked too.
							    pane.read(connection.getInputStream(), htmlDoc);
							    formElements = new ArrayList <Element>();
							    parseElements(htmlDoc.getDefaultRootElement());
						    } catch(Exception ee) {
						    	ee.printStackTrace();
						    }
							System.out.println("Yay!");
						} catch(Exception ee) {
					    	ee.printStackTrace();
						}
					}
				});
			}
			else if(type.equals("")) {
			}
		}
		// Children are visited after their parent, in document order.
		for(int i=0;i<elem.getElementCount();i++) {
			parseElements(elem.getElement(i));
		}
	}
}
