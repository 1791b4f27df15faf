/*
 * Builds a channel view as a vertical split: a scrollback pane on top and the live text pane
 * below, both showing the same document. In split-scrollback mode, wheeling up opens the
 * scrollback pane, and two downward steps at its bottom close it again. Scrollbar presses, wheel
 * motion and scrollbar adjustments set a scroll-lock flag. scrollToBottom obeys that flag, and
 * paintComponent shows it as a red mark. The shared field scrollBar is the bar that every "near
 * bottom" test reads, and setSplitScrollback decides which pane it belongs to. The panel also
 * keeps a list of channel names and can open a daily log file.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class ChannelPanel extends JPanel implements UIRefresher
{
	ArrayList<String> channels;
	public BatTextPane textPane;
	public BatTextPane scrollBack;
	JScrollPane scrollPane,scrollBackPane;
	BatScrollbarVerticalUI uiScrollBar;
	JScrollBar scrollBar;
	/**
	 * Arrow-button handler for the scrollback pane's bar. An increase press counts only when
	 * scrollBar is near its bottom. The second counted press hides the scrollback. A decrease
	 * press resets the count.
	 */
	BatScrollbarVerticalUI uiScrollBackPane=new BatScrollbarVerticalUI(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// "Near bottom" means value >= maximum - blockIncrement(1) - 10. For example, with
			// maximum 1000 and block increment 200, any value of 790 or more counts.
			if(scrollBar.getValue()>=(scrollBar.getMaximum()-scrollBar.getBlockIncrement(1))-10) {
				if(e.getActionCommand().equals("increaseButton")) {
					// wheelDown is shared with the scrollback wheel listener, so button presses
					// and wheel steps add to the same count.
					wheelDown++;
					if(wheelDown>1)
						showScrollBack(false);
				}
			}
			if(e.getActionCommand().equals("decreaseButton")) {
				wheelDown=0;
			}
		}
	});
	
	String name;
	protected boolean scrollLock = false;
	public ChannelWindow window;
	private boolean splitScroll=false;
	private boolean pressed=false;
	/**
	 * dividerLoc is read as a percentage of the panel height by setDividerLoc. The constructor
	 * passes it to the int overload of setDividerLocation, which takes pixels. scrollbackSize is
	 * only stored and returned here.
	 */
	private int scrollbackSize=40000,dividerLoc=66;
	private JSplitPane split;
	
	public boolean autoLog=false;
	
	public boolean ansiLogging=false;
	
	public boolean isSplitScrollback() {
		return splitScroll;
	}
	/**
	 * Points the shared scrollBar at the scrollback bar (true) or the main bar (false). Every
	 * near-bottom test reads this field. Turning the mode off also hides the scrollback pane.
	 */
	public void setSplitScrollback(boolean b) {
		if(b)
			scrollBar=scrollBackPane.getVerticalScrollBar();
		else {
			scrollBar=scrollPane.getVerticalScrollBar();
			showScrollBack(false);
		}
		splitScroll=b;
	}
	/**
	 * Builds the name from an eight-digit year-month-day stamp, a dash, the panel name and ".txt",
	 * under Main.baseDir/logs. A failure to create the file is only printed, and the Logger is
	 * built anyway.
	 */
	public void startAutoLog() {
		System.out.println("Starting autolog...");
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance();
		String date=dateFormatter.format(cal.getTime());
		String filename=date+"-"+name+".txt";
		File file=new File(Main.baseDir+"/logs/"+filename);
		if (file.exists() == false)
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		textPane.log= new Logger(file, false);
		System.out.println("Finished starting autolog.");
	}
	public void logString(String text) {
		// Does nothing until something has set textPane.log, for example startAutoLog.
		if (textPane.log != null) {
			textPane.log.log(text);
		}
	}
	
	public boolean isScrollbarVisible() {
		// True when the main bar's UI is a BatScrollbarVerticalUI, which setScrollbar(true)
		// installs.
		return scrollPane.getVerticalScrollBar().getUI() instanceof BatScrollbarVerticalUI;
	}
	/**
	 * Both branches keep the policy ALWAYS; only the installed UI differs. Afterwards the text
	 * pane is set back as the viewport view, and the scroll pane is put back as the split's bottom
	 * component.
	 */
	public void setScrollbar(boolean b) {
		if(b) {
			scrollPane.getVerticalScrollBar().setUI(new BatScrollbarVerticalUI(null));
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		}
		else {
			scrollPane.getVerticalScrollBar().setUI(new BatScrollbarVerticalInvisibleUI(null));
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		}
		scrollPane.add(textPane);
		scrollPane.setViewportView(textPane);
		split.setBottomComponent(scrollPane);
	}
	public void addChannel(String chan) {
		// A linear scan with exact, case-sensitive equals, so a duplicate name is ignored.
		for(int i=0;i<channels.size();i++) {
			String ch=channels.get(i);
			if(ch.equals(chan))
				return;
		}
		channels.add(chan);
	}
	/**
	 * The match is exact and case-sensitive, as in addChannel.
	 */
	public void removeChannel(String chan) {
		channels.remove(chan);
	}
	public ChannelPanel(String s) {
		super();
		name=s;
		window=null;
		channels=new ArrayList<String>();
		setOpaque(false);
		setBackground(Color.BLACK);
		
		// Kept in a field so that refreshUI can install the same instance again.
		uiScrollBar=new BatScrollbarVerticalUI(null);
		
		split=new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		
		textPane = new BatTextPane(this);
		scrollPane=new JScrollPane(textPane);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.getVerticalScrollBar().setUI(uiScrollBar);
		scrollPane.getVerticalScrollBar().setOpaque(false);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 4, 2));
		
		// The scrollback pane shares the main pane's document
		scrollBack=new BatTextPane(this,textPane.getBatBatchDocument());
		scrollBack.setNoScroll(true);
		scrollBackPane=new JScrollPane(scrollBack);
		scrollBackPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollBackPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollBackPane.setBorder(null);
		scrollBackPane.setOpaque(false);
		scrollBackPane.getViewport().setOpaque(false);
		scrollBackPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 4, 2));
		// Until setSplitScrollback is called, the near-bottom tests read the scrollback pane's
		// bar.
		scrollBar=scrollBackPane.getVerticalScrollBar();
		scrollBackPane.getVerticalScrollBar().setUI(uiScrollBackPane);
		scrollBar.setOpaque(false);

		split.setOpaque(false);
		split.setTopComponent(scrollBackPane);
		split.setBottomComponent(scrollPane);
		split.setDividerSize(2);
		split.setDividerLocation(dividerLoc);
		split.setBorder(null);
		((BasicSplitPaneUI)split.getUI()).getDivider().addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
				if(scrollBackPane.isVisible()) {
					// Remember the divider position as a percentage of the panel height
					double pixLoc=split.getDividerLocation(); 
					double ratio=pixLoc/getHeight();
					dividerLoc=(int)(ratio*100)+1;
					textPane.setCaretPosition(0);
					scrollToBottom();
					
				}
			}
			
		});
		
		// The scrollback starts hidden.
		showScrollBack(false);
		addComponentListener(new ComponentListener() {

			@Override
			public void componentHidden(ComponentEvent arg0) {
			}

			@Override
			public void componentMoved(ComponentEvent arg0) {
			}

			@Override
			public void componentResized(ComponentEvent arg0) {
				scrollToBottom();
				// Setting a huge value clamps to the bar's maximum, which moves the shared bar to
				// its end.
				scrollBar.setValue(1000000000);
			}

			@Override
			public void componentShown(ComponentEvent arg0) {
			}
		});

		scrollPane.getVerticalScrollBar().addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				// A press on the main bar locks at once. The adjustment listener then unlocks it
				// if the drag ends near the bottom.
				pressed=true;
				setScrollLock(true);	
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				pressed=false;
			}
			
		});
		scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {

			@Override
			public void adjustmentValueChanged(AdjustmentEvent arg0) {
				// While dragging, the position sets the lock either way. Otherwise, moves can only
				// unlock, so a growing maximum from new text never locks by itself.
				if(pressed) {
					if(scrollBar.getValue()>=(scrollBar.getMaximum()-scrollBar.getBlockIncrement(1))-10) {
						setScrollLock(false);
					}
					else setScrollLock(true);
				}
				else {
					if(scrollBar.getValue()>=(scrollBar.getMaximum()-scrollBar.getBlockIncrement(1))-10) {
						setScrollLock(false);
					}

				}
			}
		});
		scrollPane.addMouseWheelListener(new MouseWheelListener() {

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// In split mode, a wheel-up (negative rotation) while the scrollback is hidden
				// opens it at its bottom instead of scrolling the main pane.
				if(!isScrollBack() && isSplitScrollback() && e.getWheelRotation()<0) {
					showScrollBack(true);
					scrollBackToBottom();
				}
				else
				{
					if(isSplitScrollback()) {
						// Forward the wheel event to the scrollback pane
						MouseWheelListener listeners[]=scrollBackPane.getMouseWheelListeners();
						for(int i=0;i<listeners.length;i++) {
							listeners[i].mouseWheelMoved(e);
						}
						e.consume();
					}
					else if(scrollBar.getValue()>=(scrollBar.getMaximum()-scrollBar.getBlockIncrement(1))-10) {
						setScrollLock(false);
					}
					else setScrollLock(true);
				}
			}
			
		});
		scrollBackPane.getVerticalScrollBar().addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent arg0) {
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				pressed=true;
			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
				pressed=false;
				// Ending a drag near the bottom of the scrollback bar closes the scrollback.
				if(scrollBar.getValue()>=(scrollBar.getMaximum()-scrollBar.getBlockIncrement(1))-10) {
					showScrollBack(false);
				}
			}
		});
		scrollBackPane.addMouseWheelListener(new MouseWheelListener() {

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Two downward wheel steps at the bottom are needed to close the scrollback. Any
				// upward step resets the count.
				if(scrollBar.getValue()>=(scrollBar.getMaximum()-scrollBar.getBlockIncrement(1))-10) {
					if(e.getWheelRotation()>0) {
						wheelDown++;
						if(wheelDown>1)	
							showScrollBack(false);
					}
				}
				if(e.getWheelRotation()<0) {
					wheelDown=0;
				}
			}
		});
		setLayout(new BorderLayout());
		add(Box.createVerticalStrut(1),BorderLayout.NORTH);
		add(split,BorderLayout.CENTER);
	}
	public int getDividerLoc() {
		return dividerLoc;
	}
	/**
	 * Values above 100 are clamped to 100. Zero or negative values set 0.66 but leave dividerLoc
	 * unchanged. For example, 150 gives a location of 1.0, and 40 gives 0.4.
	 */
	public void setDividerLoc(int loc) {
		if(loc>100)
			loc=100;
		if(loc>0) {
			dividerLoc=loc;
			double d=(double)loc/100;
			split.setDividerLocation(d);
		} else
			split.setDividerLocation(0.66);
	}
	/**
	 * Counts downward steps and presses made at the scrollback's bottom since the last upward
	 * move.
	 */
	int wheelDown=0;
	/**
	 * Showing gives a 1 px divider, restores the stored percentage and hides the main bar. Hiding
	 * gives a 0 px divider and shows the main bar again.
	 */
	public void showScrollBack(boolean b) {
		if(b) {
			scrollBackPane.setVisible(true);
			split.setDividerSize(1);
			setDividerLoc(dividerLoc);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		}
		else {
			scrollBackPane.setVisible(false);
			split.setDividerSize(0);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		}
	}
	/**
	 * While locked, new text does not scroll the main pane to the bottom. The panel repaints to
	 * show or clear the "Scroll lock" mark.
	 */
	public void setScrollLock(boolean b) {
		if(scrollLock!=b) {
			scrollLock=b;
			repaint();
		}
	}
	public boolean isScrollBack() {
		return scrollBackPane.isVisible();
	}
	public void scrollBackToBottom() {
		try {
			// Moves the caret to 0, then to the last character. A document of ten characters or
			// fewer stays at the top. Errors are only printed.
			scrollBack.setCaretPosition(0);

			if(scrollBack.getLength()>10) {
				scrollBack.setCaretPosition(scrollBack.getLength()-1);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	public void scrollBackToTop() {
		scrollBack.setCaretPosition(0);
	}
	public void scrollToTop() {
		textPane.setCaretPosition(0);
	}
	public void scrollToBottom() {
		// In split mode the main pane is pinned even while scroll lock is set. It uses length - 2,
		// and only when the length is above 10.
		if(splitScroll || scrollLock==false) {
			try {
				if(textPane.getLength()>10)
					textPane.setCaretPosition(textPane.getLength()-2);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	public ArrayList<String> getChannels() {
		return channels;
	}
	public void setName(String s) {
		name=s;
	}
	public String getName() {
		return name;
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The mark is drawn 100 px from the right and 20 px from the bottom, only outside split
		// mode, while locked or while the text pane reports a mouse press.
		if(splitScroll==false && (scrollLock || textPane.mousePressed)) {
			int x,y;
			x=getWidth()-100;
			y=getHeight()-20;
			g.setColor(Color.RED);
			g.drawString("Scroll lock", x, y);
		}
	}
	public int getScrollbackSize() {
		return scrollbackSize;
	}
	public void setScrollbackSize(int scrollbackSize) {
		this.scrollbackSize = scrollbackSize;
	}
	/**
	 * Puts back the stored UI objects and padding borders. The main bar gets uiScrollBar even if
	 * setScrollbar(false) had installed the invisible UI.
	 */
	@Override
	public void refreshUI() {
		scrollPane.getVerticalScrollBar().setUI(uiScrollBar);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 4, 2));
		scrollBackPane.getVerticalScrollBar().setUI(uiScrollBackPane);
		scrollBackPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 4, 2));
		split.setBorder(null);
	}
}
