/*
 * Replays a recorded .bcp log offline by feeding its packets to Main.net.parseBuffer at their
 * recorded spacing. openFile parses the file into LogEntry records timed relative to the first
 * entry; startPlayback launches a PlaybackThread that advances currentMs by one per 1 ms sleep and
 * sends each packet once its offset has passed. The thread, the progress bar's click seek and the
 * pause and stop calls share currentMs, length and lastPacket, so a seek or pause acts on the
 * running loop.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.FileHandler;
import com.garvetec.batclient.util.Time;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class BatPlaybackFrame extends BatStandardFrame {
	ProgressBar bar;
	PlaybackThread playbackThread = null;
	
	long startms,endms,length,currentMs;
	
	JLabel currentLog;
	JLabel preBarLabel;
	JLabel postBarLabel;
	JLabel sizeLabel;
	JLabel lengthLabel;
	JLabel packetLabel;
	
	LogEntry[] logEntries;
	
	BatGraphicButton openButton,playButton,stopButton;
	
	LogEntry lastPacket = null;
	
	private static final long serialVersionUID = 1;
	public BatPlaybackFrame(ClientFrame frame)
	{
		super("Playback","Playback",new Dimension(400,300),frame,true,true);
		setSize(400,300);
		createGUI();
		// Centres the window over the client frame: half the frame's size minus half its own.
		setLocation((frame.getWidth()/2)-(getWidth()/2),(frame.getHeight()/2)-(getHeight()/2));
		setAlphaValue(210);
		
		setVisible(false);
	}
	
	private void createGUI()
	{
		currentLog = new JLabel("Logfile: none");
		currentLog.setForeground(Color.LIGHT_GRAY);
		sizeLabel = new JLabel("Size: ");
		sizeLabel.setForeground(Color.LIGHT_GRAY);
		lengthLabel = new JLabel("Length: ");
		lengthLabel.setForeground(Color.LIGHT_GRAY);
		packetLabel = new JLabel("Packet: ");
		packetLabel.setForeground(Color.LIGHT_GRAY);
		preBarLabel = new JLabel("");
		preBarLabel.setForeground(Color.LIGHT_GRAY);
		postBarLabel = new JLabel("");
		postBarLabel.setForeground(Color.LIGHT_GRAY);
		openButton = new BatGraphicButton("Open logfile");
		openButton.setActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				openFile();
			}
		});
		playButton = new BatGraphicButton("Play");
		playButton.setActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				// The button's text doubles as the play state, since "Pause" is set only when a
				// thread is started.
				if(playButton.getText().equals("Pause")) {
					pausePlayback();
				}
				else {
					startPlayback();
				}
			}
		});
		
		playButton.setEnabled(false);
		stopButton = new BatGraphicButton("Stop");
		stopButton.setActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				stopPlayback();
			}
		});
		
		stopButton.setEnabled(false);
		bar = new ProgressBar();
		JPanel content = new JPanel();
		content.setLayout(null);
		content.setOpaque(false);
		
		currentLog.setBounds(10,20,400,20);
		sizeLabel.setBounds(10,40,500,20);
		lengthLabel.setBounds(10,60,500,20);
		openButton.setBounds(10,100,120,30);
		packetLabel.setBounds(10,150,300,20);
		preBarLabel.setBounds(10,170,30,10);
		bar.setBounds(45,170,300,10);
		postBarLabel.setBounds(350,170,50,10);
		
		playButton.setBounds(10,190,100,30);
		stopButton.setBounds(120,190,100,30);
		
		content.add(bar);
		content.add(preBarLabel);
		content.add(postBarLabel);
		content.add(packetLabel);
		content.add(currentLog);
		content.add(openButton);
		content.add(playButton);
		content.add(stopButton);
		content.add(sizeLabel);
		content.add(lengthLabel);
		
		
		JPanel contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout());
		contentPane.setOpaque(false);
		contentPane.add(content,BorderLayout.CENTER);
		setContentPane(contentPane);
		
	}
	
	public void performPostCloseAction() {
		super.performPostCloseAction();
		stopPlayback();
	}
	
	public void openFile() {
        File workingDir = new File(Main.baseDir+"/logs");
        JFileChooser chooser = new JFileChooser(workingDir);

        FileFilter filter = new FileFilter() {
            public String getDescription() {
                return "ScapeFX logfiles";
            }

            public boolean accept(File file) {
                return file.isDirectory() || file.getName().endsWith(".bcp");
            }
        };

        chooser.addChoosableFileFilter(filter);
        chooser.setAcceptAllFileFilterUsed(false);
        
        int returnVal = chooser.showOpenDialog(Main.frame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
        	File loadFile = chooser.getSelectedFile();
        	// A typed name without the extension gets ".bcp" appended; a file that does not exist
        	// is ignored with no message.
        	if(!loadFile.getName().endsWith(".bcp"))
        		loadFile = new File(loadFile.getPath()+".bcp");
        	
        	if(loadFile.exists()) {
        		try {
	        		String data = FileHandler.loadString( loadFile );
	        		
	        		// Records are separated by the marker line; each record's first line is its
	        		// timestamp as a long and the rest is the message. Empty pieces, such as the
	        		// one before a leading marker, are skipped.
	        		String[] split = data.split("\n:::BatLog:::\n");
	        		ArrayList<LogEntry> entries = new ArrayList<LogEntry>();
	        		for(int i=0;i<split.length;i++) {
	        			if(split[i].length()>0) {
		        			int newlineindex = split[i].indexOf('\n');
		        			// A record with no newline gives index -1 and makes substring throw;
		        			// that, like an unreadable timestamp, lands in the catch below, and
		        			// since logEntries is only replaced after the loop the previous log
		        			// stays loaded.
		        			String timestamp = split[i].substring(0,newlineindex);
		        			entries.add(new LogEntry(Long.parseLong(timestamp),split[i].substring(newlineindex+1)));
	        			}
	        		}
	        		logEntries = entries.toArray(new LogEntry[entries.size()]);
	        		sizeLabel.setText("Size: " + logEntries.length + " log packets");
	        		
	        		startms = 0;
	        		endms = 0;
	        		int first = 0;
	        		if(first < logEntries.length)
		        		startms = logEntries[first].getTime();
	        		
	        		int last = logEntries.length-1;
	        		if(last >= 0)
		        		endms = logEntries[last].getTime();
	        		
	        		// Timestamps 1000, 1500 and 3200 give realMs 0, 500 and 2200, and a length of
	        		// 2200.
	        		for(int index = 0; index < logEntries.length; index++) {
		        		logEntries[index].setRealMs(logEntries[index].getTime() - startms);
		        		logEntries[index].setPacketIndex(index);
	        		}

	        		long diff = endms - startms;
	        		length = diff;
	        		lengthLabel.setText("Length: " + Time.getTimeString(diff) + " (approx)");
	        		postBarLabel.setText(Time.getClockString(diff));
	        		currentLog.setText("Logfile: " + loadFile.getPath());
	        		playButton.setEnabled(true);
	        		stopButton.setEnabled(false);
	        		
	        	} catch(Exception ex) {
	        		ex.printStackTrace();
	        	}
        	}
        }
	}
	
	private class ProgressBar extends JPanel {
		public ProgressBar() {
			super();
			setOpaque(false);
			addMouseListener(new MouseListener(){
				public void mouseClicked(MouseEvent e) {
					int x = e.getX();
					// Seeks by click position: x 150 on a 300-pixel bar with length 60000 sets
					// currentMs to 30000, which a running thread picks up on its next pass.
					float percent = (float)x/(float)bar.getWidth();
					currentMs = (long)((float)length*percent);
					preBarLabel.setText(""+Time.getClockString(currentMs));
					bar.repaint();
				}
				public void mouseEntered(MouseEvent arg0) {
				}
				public void mouseExited(MouseEvent arg0) {
				}
				public void mousePressed(MouseEvent arg0) {
				}
				public void mouseReleased(MouseEvent arg0) {
				}
			});
		}
		
		public void paintComponent(Graphics g) {
			g.setColor(Color.DARK_GRAY);
			g.fillRect(0,0,getWidth(),getHeight());
			// Nothing is filled at position 0 or for a zero length, which also keeps the division
			// below from dividing by zero.
			if(logEntries != null && currentMs > 0 && length > 0)
			{
				float percent = (float)currentMs / (float)length;
				g.setColor(Color.LIGHT_GRAY);
				g.fillRect(0,0,(int)((float)getWidth()*percent),getHeight());
			}
		}
	}
	
	/**
	 * Scans from the end for the newest entry whose offset is strictly below ms, so at ms 0
	 * nothing is returned and an entry at offset 500 first appears once ms reaches 501.
	 */
	private LogEntry getPacketForMs(long ms){
		for(int i=logEntries.length-1;i>=0;i--) {
			if(logEntries[i].getRealMs() < ms)
				return logEntries[i];
		}
		return null;
	}
	
	public class LogEntry {
		/**
		 * time is the recorded timestamp, realMs its offset from the first entry and packetIndex
		 * its position in logEntries, -1 until openFile sets it.
		 */
		long time,realMs;
		String message;
		int packetIndex = -1;
		
		public LogEntry(long time,String message) {
			this.time = time;
			this.message = message;
		}
		
		public long getTime() {
			return time;
		}
		
		public String getMessage() {
			return message;
		}
		
		public void setRealMs(long ms) {
			realMs = ms;
		}
		
		public long getRealMs() {
			return realMs;
		}
		
		public void setPacketIndex(int index) {
			packetIndex = index;
		}
		
		public int getPacketIndex() {
			return packetIndex;
		}
		
	}
	
	private class PlaybackThread extends Thread {
		boolean running=true,paused = false;
		/**
		 * parseBuffer's return value becomes the buffer that the next packet's text is appended
		 * to.
		 */
		String buf = "";
		public PlaybackThread() {
			
		}
		public void run() {
			// The loop runs 900 past length because a packet is picked only once currentMs exceeds
			// its offset, so the last one, at offset length, is still sent before the loop ends.
			while(currentMs<length+900 && running) {
				LogEntry packet = getPacketForMs(currentMs);
				// Comparing with lastPacket keeps a packet from being sent again on every tick
				// until the next one is due; a pause leaves lastPacket set, so resuming does not
				// resend it.
				if(packet != null && packet != lastPacket) {
					String input = packet.getMessage();
					// Packets recorded in the same millisecond as this one, the last of them, go
					// out with it, in their order.
					for(int i = packet.getPacketIndex(); i > 0 && logEntries[i-1].getRealMs() == packet.getRealMs(); i--)
						input = logEntries[i-1].getMessage().concat(input);
					buf = buf.concat(input);
					buf = Main.net.parseBuffer(buf);
					
					packetLabel.setText("Packet: " + (packet.getPacketIndex()+1));
					lastPacket = packet;
				}
				try {
					sleep(1);
					currentMs++;
				} catch (Exception e) {
					e.printStackTrace();
				}
				preBarLabel.setText(""+Time.getClockString(currentMs));
				bar.repaint();
			}
			// running is still true only when the loop ran out by itself, so the finished message
			// and control reset are skipped after an abort or pause.
			if(running) {
				Main.frame.printText("generic","\nLog playback finished...\n");
				playButton.setText("Play");
				stopButton.setEnabled(false);
				Main.playbackMode = false;
			}
			running = false;
			playbackThread = null;
			// A pause keeps currentMs and the labels so the next startPlayback resumes there; a
			// finish or abort rewinds to 0.
			if(!paused) {
				currentMs = 0;
				preBarLabel.setText("");
				packetLabel.setText("Packet: ");
			}
			bar.repaint();
		}
		public void abort() {
			running = false;
			paused = false;
		}
		
		public void pause() {
			running = false;
			paused = true;
		}
	}
	
	/**
	 * Resets the position and lastPacket even with no thread running, so the next start replays
	 * from the first packet.
	 */
	public void stopPlayback() {
		if(playbackThread != null)
			playbackThread.abort();
		playButton.setText("Play");
		stopButton.setEnabled(false);
		Main.playbackMode = false;
		currentMs = 0;
		preBarLabel.setText("");
		packetLabel.setText("Packet: ");
		bar.repaint();
		lastPacket = null;
	}
	
	/**
	 * Only flags the thread; it clears playbackThread itself when its loop exits.
	 */
	public void pausePlayback() {
		if(playbackThread != null)
			playbackThread.pause();
		Main.frame.printText("generic","Playback paused...\n");
		playButton.setText("Play");
		Main.playbackMode = false;
	}
	
	public void startPlayback() {
		// Playback is refused while connected; otherwise a new thread starts from currentMs, which
		// may be a paused or clicked position.
		if(Main.net.isConnected()) {
			JOptionPane.showMessageDialog(Main.frame,"Log playback online available in offline mode.");
		}
		else {
			Main.frame.printText("generic","Starting log playback...\n");
			Main.playbackMode = true;
			playbackThread = new PlaybackThread();
			playbackThread.start();
			playButton.setText("Pause");
			stopButton.setEnabled(true);
		}
	}
}
