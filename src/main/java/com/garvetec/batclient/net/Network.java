/*
 * Connects to the game server over a plain or TLS socket, strips telnet negotiation out of the
 * incoming bytes and turns the server's ESC-delimited client codes into updates of the client's
 * windows. NetworkThread reads the socket and queues each chunk with addReadBytes. The ReadThread
 * started in the constructor polls that queue, runs telnetParseToBytes, appends the text to its
 * carry-over buffer and passes it to parseBuffer, which prints complete lines and returns any
 * unfinished remainder for the next pass. Telnet state lives in neg_state across chunks, and
 * telnetNegotiate answers options and ping replies. NetworkMonitor sends periodic IAC AYT pings,
 * while abort tears a connection down, notifies network plugins and may schedule an
 * AutoReconnectThread.
 */
package com.garvetec.batclient.net;

import com.google.gson.Gson;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.desktop.QuitMenu;
import com.garvetec.batclient.interfaces.BatClientPlugin;
import com.garvetec.batclient.interfaces.BatClientPluginNetwork;
import com.garvetec.batclient.interfaces.Net;
import com.garvetec.batclient.interfaces.ParsedResult;
import com.garvetec.batclient.scripting.PluginManager;
import com.garvetec.batclient.sound.SoundManager;
import com.garvetec.batclient.util.Logger;
import com.garvetec.batclient.util.json.BrowserMessage;

import java.awt.Color;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Networking, ANSI parsing and display.
 */
public class Network implements Net {
	public Logger log;
	
	/**
	 * Opens every client code and colour sequence; concatenations such as ESC+">10" build the end
	 * tags that parseBuffer searches for.
	 */
	public static char ESC = 27;

	public static boolean DEBUG = false;
	/**
	 * Telnet parser state, kept across read chunks so that an IAC sequence split between two reads
	 * still completes. An IAC byte sets it to STATE_IAC, telnetNegotiate advances it, and ordinary
	 * data bytes or an AYT reply return it to STATE_DATA.
	 */
	private byte neg_state = 0;
	private static final byte STATE_DATA = 0;
	private static final byte STATE_IAC = 1;
	private static final byte STATE_IACSB = 2;
	private static final byte STATE_IACWILL = 3;
	private static final byte STATE_IACDO = 4;
	private static final byte STATE_IACWONT = 5;
	private static final byte BELL = 7;
	/**
	 * Telnet command bytes are written as signed Java bytes so they compare directly against raw
	 * buffer bytes in the switch statements.
	 */
	private static final byte IAC = -1;
	private static final byte WILL = -5;
	private static final byte WONT = -4;
	private static final byte DO = -3;
	private static final byte DONT = -2;
	private static final byte SB = -6;
	private static final byte SE = -16;
	private static final byte NOP = -15;
	private static final byte AYT = -10; // Are you there?
	private static final byte GA = -7; // Go ahead or Custom Prompt End Byte
	private static final char GA_CHAR = (char) GA;
	private static final byte TELOPT_ECHO = 1;
	private static final byte TELOPT_NAWS = 31;
	private static final byte TELOPT_TTYPE = 24;
	private static final byte TELQUAL_IS = 0;
	private static final byte PROMPT_END = -7;
	private static final byte BACKSPACE = 8;
	private static final byte SLASH_R_BYTE = 13;
	public ReadThread readThread;
	public boolean loggedIn = false;
	/**
	 * Ping bookkeeping shared by three threads. NetworkMonitor sets waitingPing and sendTime when
	 * it sends IAC AYT, NetworkThread.run adds each read count to receivedAmountBetweenPing, and
	 * telnetNegotiate reads all three when the reply arrives.
	 */
	boolean waitingPing = false;
	long sendTime;
	public NetworkMonitor netMonitor;
	private int receivedAmountBetweenPing = 0;
	boolean promptEndNewline = true;
	public NetworkThread netThread;
	public NetworkBubble bubble;
	/**
	 * Counts reconnects scheduled since the last successful connect. AutoReconnectThread waits
	 * 3000 ms while it is 0 and 20000 ms after that, and NetworkThread.connect resets it on
	 * success.
	 */
	int reconnectAttempts = 0;
	/**
	 * Used only to decode the JSON payload of client code 91.
	 */
	Gson gson = new Gson();

	/**
	 * Starts the thread that parses received data.
	 */
	public Network() {
		log = null;
		// The read thread starts here and loops forever, so it outlives single connections and
		// serves whichever NetworkThread is current through the shared readBytes queue.
		readThread = new ReadThread();
		readThread.start();
	}

	public void injectTrust() throws Exception {
	    // Install a context that uses the platform's default trust managers
	    SSLContext sc = SSLContext.getInstance("SSL");

	    // Null key and trust managers make the context use the platform defaults. The result
	    // becomes the default only for HttpsURLConnection, not for the game socket, which
	    // NetworkThread.connect takes from SSLSocketFactory.getDefault().
	    sc.init(null, null, new SecureRandom());
	    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory()); 
	}
	
	public void setPromptEndNewline(boolean value) {
		promptEndNewline = value;
	}

	public void startPing() {
		// An older monitor is told to stop before a new one replaces it; its loop would also stop
		// by itself once it saw it was no longer netMonitor.
		if(netMonitor != null) {
			netMonitor.abort();
		}
		netMonitor = new NetworkMonitor();
		netMonitor.start();
	}

	public void stopPing() {
		if(netMonitor != null) {
			netMonitor.abort();
		}
		updateNetLabel("Disabled", Color.LIGHT_GRAY);
	}
	
	public boolean isPing() {
		if((netMonitor != null) && netMonitor.running) {
			return true;
		}
		return false;
	}

	public void send(String msg) {
		// While Main.playbackMode is set, the command is dropped without any message.
		if(Main.playbackMode) return;
		
		if(netThread != null) {
			try {
				// Each command ends with a newline and is encoded as ISO-8859-1, one byte per
				// char, which matches how ReadThread decodes received bytes.
				msg = msg + "\n";
				byte[] bytes = msg.getBytes("ISO-8859-1");
				netThread.write(bytes);	
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("netThread is null when trying to send: " + msg);
		}
	}

	/**
	 * Connects to Batmud.
	 */
	public boolean connect() {
		boolean result = false;
		// The previous thread is aborted with reconnect false, so connecting by hand does not also
		// start an AutoReconnectThread.
		if(netThread != null) {
			System.out.println("Current netThread aborted...");
			netThread.abort(false);
		}
		try {
			netThread = new NetworkThread();
			// netThread.connect returns false on failure and may already have scheduled a
			// reconnect. Only a live socket gets its read loop started and the buff window
			// cleared.
			if(netThread.connect()) {
				netThread.start();
				Main.frame.buffFrame.clearEffects();
			}
			// The connected flag decides the result, and an exception from either step yields
			// false.
			result = netThread.connected;
		} catch(Exception e) {
			e.printStackTrace();
			result = false;
		}
		//notify plugins of a connect
		ArrayList<BatClientPlugin> plugins = PluginManager.getInstance().getPlugins();
		// Network plugins are told of the connect whether or not it succeeded.
		for(BatClientPlugin plugin: plugins) {
			if(plugin instanceof BatClientPluginNetwork) {
				BatClientPluginNetwork netPlugin = (BatClientPluginNetwork)plugin;
				netPlugin.connect();
			}
		}
		
		return result;
	}
		
	
	/**
	 * Parsing for client codes.
	 * Removes client codes and displays client data as needed.
	 * @param buf string buffer
	 * @return String client stripped version of string buffer
	 */
	public String parseBuffer(String buf) {
		// Walks buf one char at a time and collects plain text in result. Each newline flushes
		// result through textParser to the generic window. ESC starts a code: ESC $ flushes
		// without a newline, ESC < dd ... ESC > dd carries a client code, and other ESC sequences
		// pass through for textParser. When a sequence is cut off by the end of buf, the unflushed
		// text plus the rest of buf is returned, so ReadThread prepends it to the next chunk and
		// parsing resumes at the same ESC.
		int i = 0;
		int len = buf.length();
		StringBuffer result = new StringBuffer();
		int e, k;
		String cc, msg;
		
		while(i < len) {
			char c = buf.charAt(i);
			if(c == ESC) { // Possible escape sequence
				if(i+1 < len) {
					char c2 = buf.charAt(i+1);

					switch(c2) {
						case '$': // delineation
							// ESC $ is inserted by telnetParseToBytes for IAC GA, so a prompt that
							// ends without a newline is still printed at once.
							i+=2;
							Main.frame.printAttributedString("generic", Main.textParser.parseText(result.toString()), true, false);
							result = new StringBuffer();
							break;
						case '<': // startcode
							// A start code needs ESC, '<' and two digits. With fewer than four
							// chars left the code number is not known yet, so everything from here
							// waits for more input.
							if(i+3 >= len) { // invalid
								result.append(buf.substring(i));
								return result.toString();
							} 
							// cc is the two-digit code number. Each branch below finds the
							// matching ESC > cc end tag, takes the payload between the four-char
							// start tag and that tag, and moves i past the four-char end tag. For
							// example, with ESC<10abcESC>10 at i = 0, e is 7, msg is abc and i
							// becomes 11.
							cc = buf.substring(i+2, i+4);
							
							if(cc.equals("10")) { // channel
								e = buf.indexOf(ESC+">10", i);
								// Without the end tag the payload may still be arriving, so the
								// text collected so far and the rest of buf are returned unparsed.
								// Every branch below handles a missing end tag the same way.
								if(e < 0) { // invalid
									result.append(buf.substring(i));
									return result.toString();
								}
								// Flush any text prior to the channel marker
								if(result.length() >= 1) {
									Main.frame.printAttributedString("generic", Main.textParser.parseText(result.toString()), true, false);
									result = new StringBuffer();
								}
								msg = buf.substring(i+4, e);
								try {
									// Exceptions from channel parsing are printed and swallowed,
									// so one bad message does not discard the rest of the buffer.
									parseChannelMessage(msg);
								} catch(Exception ex) {
									ex.printStackTrace();
								}
								i = e+4;
							} else if(cc.equals("05")) { // Login successful
								e = buf.indexOf(ESC+">05", i);
								if(e < 0) { // invalid
									result.append(buf.substring(i));
									return result.toString();
								}
								Main.loginFrame.setVisible(false);
								Main.loginFrame.connectLabel.setText("");
								// loggedIn lets NetworkMonitor start sending pings; each new
								// NetworkThread clears it again.
								loggedIn = true;
								Main.frame.setGenericFocus();
								i = e+4;
							} else if (cc.equals("06")) { // send connect message
								e = buf.indexOf(ESC+">06", i);
								if(e < 0) { // invalid
									result.append(buf.substring(i));
									return result.toString();
								}
								msg = buf.substring(i+4, e);
								Main.loginFrame.connectLabel.setText(msg);
								// A rejected login aborts with reconnect false, so no
								// AutoReconnectThread is scheduled for it.
								if(msg.contains("Incorrect login")) {
									disconnect(false);
								}
								i=e+4;
							} else if (cc.equals("12")) { // close channelwindow
								e = buf.indexOf(ESC+">12", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								String channel = buf.substring(i+4, e);
								Main.frame.closeChannelWindow(channel);
								i = e+4;
							} else if (cc.equals("20")) { //send normal message
								e = buf.indexOf(ESC+">20", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								// Message codes 20, 21, 30 and 31 are copied with both tags into
								// result, and textParser interprets them when the line is flushed.
								result.append(buf.substring(i, e+4));
								i = e+4;
							} else if (cc.equals("21")) { //send normal message (no newline)
								e = buf.indexOf(ESC+">21", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								result.append(buf.substring(i, e+4));
								i = e+4;
							} else if (cc.equals("30")) { //send highlight message
								e = buf.indexOf(ESC+">30", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								result.append(buf.substring(i, e+4));
								i = e+4;
							} else if (cc.equals("31")) { //send highlight message (no newline)
								e = buf.indexOf(ESC+">31", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								result.append(buf.substring(i, e+4));
								i = e+4;
							} 
							//client codes
							else if (cc.equals("40")) {
								e = buf.indexOf(ESC+">40", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								//clear action monitor
								Main.frame.actionMonitor.clear();
								i = e+4;
							} else if (cc.equals("41")) { //spell action monitor
								System.out.println("Received client code 41");
								e = buf.indexOf(ESC+">41", i);
								if(e < 0) {
									System.out.println("No end tag for <41 available...");
									result.append(buf.substring(i));
									return result.toString();
								}
								msg = buf.substring(i+4, e);
								System.out.println(msg);
								try {
									// The payload is an action name and a tick count separated by
									// a space. For example, fireball 3 gives action Fireball and
									// tick 3, reported as Spell: Fireball. A payload without a
									// space makes split[1] throw, and the catch prints it.
									String[] split = msg.split(" ");
									int tick = Integer.parseInt(split[1]);
									String action = split[0].trim();							
									action = action.substring(0, 1).toUpperCase() + action.substring(1);
									Main.frame.actionMonitor.update("Spell: " + action, tick);
								} catch(Exception ex) {
									ex.printStackTrace();
								}
								i = e+4;			
							} else if (cc.equals("42")) { //skill action monitor
								e = buf.indexOf(ESC+">42", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								msg = buf.substring(i+4, e);
								try { //sample: Kick 4
									String[] split = msg.split(" ");
									int tick = Integer.parseInt(split[1]);
									String action = split[0].trim();
									// Only the first letter is upper-cased; for example, kick 4 is
									// reported as Skill: Kick with tick 4.
									action = action.substring(0, 1).toUpperCase() + action.substring(1);
									Main.frame.actionMonitor.update("Skill: " + action, tick);
								} catch(Exception ex) {
									ex.printStackTrace();
								}
								
								i = e+4;		
							} else if (cc.equals("50")) { //full player stats update
								e = buf.indexOf(ESC+">50", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								msg = buf.substring(i+4, e);
								try {
									Main.frame.statusMonitor.updateFullHealthStatus(msg);
								} catch(Exception ex) {
									ex.printStackTrace();
								}
								
								i = e+4;		
							} else if (cc.equals("51")) { //partial player stats HP only update
								e = buf.indexOf(ESC+">51", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								msg = buf.substring(i+4, e);
								try {
									Main.frame.statusMonitor.updatePartialHealthStatus(msg);
								} catch(Exception ex) {
									ex.printStackTrace();
								}
								i = e+4;		
							} else if (cc.equals("52")) { //stats written description update
								e = buf.indexOf(ESC+">52", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								msg = buf.substring(i+4, e);
								try {
									Main.frame.statusMonitor.updateData(msg);
								} catch(Exception ex) {
									ex.printStackTrace();
								}
								i = e+4;
							} else if(cc.equals("53")) { //exp update
								e = buf.indexOf(ESC+">53", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								msg = buf.substring(i+4, e);
								try {
									Main.frame.statusMonitor.updateExp(msg);
								} catch(Exception ex) {
									ex.printStackTrace();
								}
								i=e+4;
							} else if(cc.equals("54")) { //spec update
								e = buf.indexOf(ESC+">54", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								msg = buf.substring(i+4, e);
								try {
									Main.frame.statusMonitor.updateSpecStatus(msg);
								} catch(Exception ex) {
									ex.printStackTrace();
								}
								i=e+4;
							} 
							else if (cc.equals("60")) { //PLAYER LOCATION UPDATE
								e = buf.indexOf(ESC+">60", i);
								if(e < i) {
									result.append(buf.substring(i));
									return result.toString();
								}
								msg = buf.substring(i+4, e);
								// Fields 0, 1 and 2 are passed as strings and fields 4 and 5 as
								// integers; field 3 is not used.
								String [] split = msg.split(" ");
								try {
									Main.frame.realmFrame.setPlayerLocation(split[0], split[1], split[2], Integer.parseInt(split[4]), Integer.parseInt(split[5]));
								} catch(Exception ex) {
									ex.printStackTrace();
								}
								i = e+4;
							}
							else if (cc.equals("61")) { //friend location updates
								e = buf.indexOf(ESC+">61", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								msg = buf.substring(i+4, e);
								// This call has no local catch, so a failure propagates out of
								// parseBuffer to ReadThread, which prints it and discards its
								// whole carry-over buffer.
								Main.frame.partyFrame.receiveLocationChange(msg);								
								i = e+4;
							} else if (cc.equals("62")) { //all friend location updates
								e = buf.indexOf(ESC+">62", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								msg = buf.substring(i+4, e);
								try {
									Main.frame.partyFrame.receiveFullUpdate(msg);
								} catch(Exception ex) {
									ex.printStackTrace();
								}
								i = e+4;
							} else if (cc.equals("63")) { //player name leaves party or "server"
								System.out.println("Received player left");
								e = buf.indexOf(ESC+">63", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								msg = buf.substring(i+4, e);
								// The leaving player is removed from both the party window and the
								// realm map.
								Main.frame.partyFrame.receivePlayerLeft(msg);
								//remove members location from realm map
								Main.frame.realmFrame.removePlayerMarker(msg);
								i = e+4;
							} else if (cc.equals("64")) { //buff/debuff update
								e = buf.indexOf(ESC+">64", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								msg = buf.substring(i+4, e);
								//update buffs
								String []split = msg.split(" ");
								Main.frame.buffFrame.updateEffect(split[0], Integer.parseInt(split[1]));
								i = e+4;
							} else if (cc.equals("70")) { // send target name
								e = buf.indexOf(ESC+">70", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								msg = buf.substring(i+4, e);
								// send update to window
								try {
									Main.frame.statusMonitor.updateTarget(msg);
								} catch(Exception ex) {
									ex.printStackTrace();
								}
								i = e+4;
							} else if (cc.equals("90")) { // player location wallpaper update
								e = buf.indexOf(ESC+">90", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								msg = buf.substring(i+4, e);
								try {
									// The wallpaper payload is consumed even when wallpaper
									// pushing is turned off.
									if(Main.frame.useWallpaperPush) {
										Main.frame.setWallpaper(msg);
									}
								} catch(Exception ex) {
									ex.printStackTrace();
								}
								i = e+4;
							} 
							else if (cc.equals("91")) { // browser control
								e = buf.indexOf(ESC + ">91", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								// Outside Windows the code is consumed but its payload is ignored;
								// continue goes straight back to the scan loop.
								if(!Main.IS_WINDOWS) {
									i = e + 4;
									continue;
								}
								String browserControls = buf.substring(i+4, e);
								// The payload is JSON mapped onto BrowserMessage; a malformed
								// payload throws out of parseBuffer.
								BrowserMessage browserMessage = gson.fromJson(browserControls, BrowserMessage.class);
								Main.frame.handleBrowserMessage(browserMessage);
								i = e + 4;
							}
							else if (cc.equals("95")) { // background music
								e = buf.indexOf(ESC+">95", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								String soundPath = buf.substring(i+4, e);
								Boolean isLooped = soundPath.contains("loop");
								try {							
									if(soundPath.contains("http") || soundPath.contains("file://")) {
										SoundManager.getInstance().playMusic(soundPath, isLooped);
									} else {
										//an empty path stops the music
										if(soundPath.equals("")) {
											SoundManager.getInstance().stopMusic();
										}
									}
								} catch(Exception ex) {
									ex.printStackTrace();
								}
								i = e+4;
							} else if (cc.equals("99")) { //plugin protocol
								e = buf.indexOf(ESC+">99", i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								msg = buf.substring(i+4, e);
								//notify any plugin listening for this type of protocol listener
								PluginManager.getInstance().notifyProtocolListeners(msg);
								i = e+4;
							}
							else {
								// Unknown codes are skipped together with their payload up to
								// their own end tag, so codes this client does not handle never
								// show up as text.
								e = buf.indexOf(ESC+">"+cc, i);
								if(e < 0) {
									result.append(buf.substring(i));
									return result.toString();
								}
								i = e+4;
							}
							break;
						case '>': //endcode
							// An end tag found outside a start code passes through one char at a
							// time, but only once at least four chars are present; a shorter tail
							// is held for the next pass.
							if(i+3 >= len) { // incomplete
								result.append(buf.substring(i));
								return result.toString();
							}
							result.append(c);
							i++;
							break;
						case '|': //literal representation
							// Only the ESC is appended here; the '|' after it is copied as plain
							// text on the next iteration.
							result.append(c);
							i++;
							break;
						default: //color code or invalid
							// Other sequences are treated as colour codes that end in m. If an m
							// follows anywhere later, the ESC is kept and scanning goes on, so
							// textParser sees the whole sequence. If none follows, the sequence
							// may be split across reads and is held back.
							k = buf.indexOf('m', i+1);
							if(k < 0) { //incomplete
								result.append(buf.substring(i));
								return result.toString();
							}
							result.append(c);
							i++;
					}
				} else { //incomplete control sequence
					// ESC is the last char of buf, so the pending text and the ESC are returned
					// together and completed by the next chunk.
					result.append(c);
					return result.toString();
				}
			} else {
				if(c == '\n') {
					result.append(c);
					i++;
					// Do line-by-line flush to central frame
					Main.frame.printAttributedString("generic", Main.textParser.parseText(result.toString()), true, false);
					result = new StringBuffer();
				} else {
					result.append(c);
					i++;
				}
			}
		}
		// Text after the last newline, such as a prompt not yet closed by ESC $, stays unprinted
		// and is returned for the next call. An empty remainder comes back as an empty string.
		if(result.length() >= 1) {
			return result.toString();
		}
		return "";
	}
	
	public void updateNetLabel(String txt, Color color) {
		// Updates the menu bar label and, when a quit menu instance exists, its network item too,
		// so both show the same status.
		Main.frame.menuBar.netLabel.setText(txt);
		Main.frame.menuBar.netLabel.setForeground(color);
		if(QuitMenu.currentInstance != null) {
			QuitMenu.currentInstance.netItem.setText(txt);
			QuitMenu.currentInstance.netItem.setForeground(color);
		}
	}
	/**
	 * Parses channel messages from the server and prints them to the
	 * appropriate window.
	 * @param msg
	 */
	public synchronized void parseChannelMessage(String msg) {
		
		// The channel name is everything before the first ESC. The text starts two chars after it,
		// so the ESC and the one char that follows it are skipped.
		int i = msg.indexOf(ESC+ "");
		if(i < 0) {
			Main.frame.printText("generic", "Buggy channel message: " + msg, true);
		} else {
			String channel = msg.substring(0,i);
			// spec_ channels go to dedicated panes. spec_battle, spec_skill and spec_spell share
			// the battle pane, and spec_prompt is passed on without textParser.
			if(channel.equals("spec_news")) {
				ParsedResult result = Main.textParser.parseText(msg.substring(i+2));
				Main.frame.printNews(result);
			} else if(channel.equals("spec_battle")) {
				ParsedResult result = Main.textParser.parseText(msg.substring(i+2));
				Main.frame.printBattle(result);
			} else if(channel.equals("spec_skill")) {
				ParsedResult result = Main.textParser.parseText(msg.substring(i+2));
				Main.frame.printBattle(result);
			} else if(channel.equals("spec_spell")) {
				ParsedResult result = Main.textParser.parseText(msg.substring(i+2));
				Main.frame.printBattle(result);
			}	else if(channel.equals("spec_map")) {
				ParsedResult result = Main.textParser.parseText(msg.substring(i+2));
				Main.frame.printMap(result);
			} else if(channel.equals("spec_prompt")) {
				Main.frame.printPrompt(msg.substring(i+2));				
			} else {
				try {
					// Other names must hold exactly one underscore, and the part after it names
					// the target window; for example, chan_sales prints to sales. Names with no
					// underscore or with several are reported as buggy. Each message is followed
					// by an empty printText on the same window.
					String[] split = channel.split("_");
					if(split.length != 2) { //buggy channel
						Main.frame.printText("generic", "Buggy channel: " + channel, true);
					} else {
						String output = msg.substring(i+2);
						Main.frame.printText(split[1], output, true);
						Main.frame.printText(split[1], "", true);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Disconnects from the host server.
	 */
	public void disconnect(boolean reconnect) {
		// When a connection thread exists, abort notifies the plugins itself. The else branch
		// covers the case with no thread, so each call notifies them once.
		if(netThread != null) {
			netThread.abort(reconnect);
			// Clearing netThread makes isConnected return false at once, and later send calls
			// print an error instead of writing.
			netThread = null;
		} else {
			//notify plugins of a disconnect
			ArrayList<BatClientPlugin> plugins = PluginManager.getInstance().getPlugins();
			for(BatClientPlugin plugin: plugins) {
				if(plugin instanceof BatClientPluginNetwork) {
					BatClientPluginNetwork netPlugin = (BatClientPluginNetwork)plugin;
					netPlugin.disconnect();
				}
			}
		}
	}
	
	
	public boolean isConnected() {
		if(netThread != null) {
			return netThread.connected;
		}
		return false;
	}

	/**
	 * Waits, then signs in again through the login frame unless a connection came back in the
	 * meantime. The delay is fixed at construction from reconnectAttempts. Callers construct it
	 * before incrementing, so the first attempt after a success waits 3000 ms and later ones wait
	 * 20000 ms.
	 */
	private class AutoReconnectThread extends Thread {
		int sleep;
		public AutoReconnectThread() {			
			if(reconnectAttempts < 1) {
				sleep = 3000;
			} else {
				sleep = 20000;
			}
		}
		
		public void run() {
			try {
				this.sleep(sleep);
				if(isConnected() == false) {
					Main.loginFrame.signIn();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Every 5000 ms while connected, sends IAC AYT and sets waitingPing; the reply handled in
	 * telnetNegotiate clears it and shows the latency. If the previous ping is still unanswered at
	 * the next wake, the label shows Warning... and no new ping is sent until the reply arrives.
	 */
	private class NetworkMonitor extends Thread {
		byte[] sendbuf;
		public boolean running = true;
		public NetworkMonitor() {
			// A new monitor forgets any outstanding ping, so its first cycle sends a fresh one
			// once the user is logged in.
			waitingPing = false;
			setPriority(Thread.MAX_PRIORITY);
		}
		public void abort() {
			running = false;
		}
		public void run() {
			while(isConnected() && running) {
				// Only the monitor currently stored in netMonitor keeps running; a replaced one
				// stops itself here.
				if(this != netMonitor) {
					abort();
					return;
				}
				try {
					this.sleep(5000);
					if(waitingPing) {
						updateNetLabel("Warning...", Color.RED);
					} else if(isConnected() && !waitingPing && loggedIn) {
						waitingPing = true;						
						// The byte counter is reset together with the send time, so the reply
						// handler can tell whether other traffic arrived in between.
						receivedAmountBetweenPing = 0;
						sendTime = System.currentTimeMillis();
						sendbuf = new byte[2];
						sendbuf[0] = IAC;
						sendbuf[1] = AYT;
						netThread.write(sendbuf);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			System.out.println("NetworkMonitor closing.");			
		}
	}
	
	
	/**
	 * Owns one socket. connect opens it and sends the client handshake, run reads it into the
	 * readBytes queue, and abort closes it and resets the UI and plugin state. run, isConnected
	 * and the monitor all check the connected flag.
	 */
	private class NetworkThread extends Thread {
		private Socket socket;
		private InputStream iStream;
		private PrintStream out;
		boolean connected = false;
		private OutputStream oStream;
		
		public NetworkThread() {
			// Each new connection starts logged out until code 05 arrives, which keeps
			// NetworkMonitor from pinging before login.
			loggedIn = false;
			setPriority(Thread.MAX_PRIORITY);
		}
		
		public boolean connect() {
			try {
				if(Main.SSL) {
					// With Main.SSL the socket comes from the JVM default SSLSocketFactory,
					// independent of the HTTPS factory that injectTrust installs.
					SocketFactory socketFactory = SSLSocketFactory.getDefault();
					socket = socketFactory.createSocket(Main.HOST_NAME, Main.HOST_PORT);
				} else {
					socket = new Socket(Main.HOST_NAME, Main.HOST_PORT);
				}
			
				iStream = socket.getInputStream();
				oStream = socket.getOutputStream();
				out = new PrintStream(oStream);
				connected = true;
				Main.frame.printText("generic", "Connected to server.", false);
				
				//enable bat client controls
				send(ESC + "bc 1");
				//identify client and version number
				send(ESC + "<" + Main.VERSIONBAT + "-java>");
				
				// Ping monitoring starts with each connection when Main.ping is set. The new
				// monitor replaces netMonitor, so an older one stops at its next check.
				if(Main.ping) {
					updateNetLabel("Pinging...", Color.LIGHT_GRAY);			
					netMonitor = new NetworkMonitor();
					netMonitor.start();					
				} else {
					updateNetLabel("Disabled", Color.LIGHT_GRAY);
				}
				
				// Only a successful connect resets the counter, so repeated failures keep the
				// 20000 ms delay.
				reconnectAttempts = 0;
				return true;
			} catch(ConnectException ce) {
				// A refused connection and any other failure are handled alike: connected stays
				// false and, with auto-reconnect on, another attempt is scheduled before the
				// counter is raised.
				connected = false;
				if(Main.frame.autoReconnect) {
					updateNetLabel("Auto-reconnect...\n  ", Color.RED);
					Main.frame.networkBubble.showBubble("Auto-reconnect");
					new AutoReconnectThread().start();
					reconnectAttempts++;
				}
				return false;
			} catch(Exception e) {
				e.printStackTrace();
				connected = false;
				if(Main.frame.autoReconnect) {
					updateNetLabel("Auto-reconnect...\n  ", Color.RED);
					Main.frame.networkBubble.showBubble("Auto-reconnect");
					new AutoReconnectThread().start();
					reconnectAttempts++;
				}
				return false;
			}
		}
		
		/**
		 * Sends a socket message, usually for a command.
		 * @param msg String message
		 */
		public void send(String msg) {
			try {
				// Any pending output is flushed before the new text is printed; a failure aborts
				// and requests a reconnect.
				out.flush();
				out.print(msg+"\n");				
			} catch(Exception e) {
				e.printStackTrace();
				abort(true);
			}
		}
		
		/**
		 * Sends a telnet command or message
		 * @param buf
		 */
		public void write(byte[] buf) {
			try {
				// Raw writes bypass the PrintStream, so telnet bytes go out unchanged; an
				// IOException aborts and requests a reconnect.
				oStream.write(buf);
			} catch(IOException e) {
				e.printStackTrace();
				abort(true);
			}
		}
		
		/**
		 * Sends a telnet command or message
		 * @param b
		 */
		public void write(byte b) {
			try {
				oStream.write(b);
			} catch(IOException e) {
				e.printStackTrace();
				abort(true);
			}
		}
		
		/**
		 * Closes the connection and resets the state tied to it: the status label, the ping
		 * monitor, the party window and the network plugins. reconnect only requests an
		 * AutoReconnectThread, and Main.frame.autoReconnect must also be on.
		 */
		public void abort(boolean reconnect) {
			// connected is cleared first, so the monitor sees the link as down and run's loop ends
			// instead of treating its failed read as a new loss.
			connected = false;
			// Closing the socket ends the connection at once and ends the blocked read in run; run has
			// already cleared the socket of a connection that ended by itself.
			try {
				if(socket != null) {
					socket.close();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			Main.frame.printText("generic", "\nConnection lost to server...\n", false);
			updateNetLabel("Disconnected", Color.RED);
			if(netMonitor != null) {
				netMonitor.abort();
			}
			
			Main.frame.partyFrame.clear();				
			//notify plugins of a disconnect
			ArrayList<BatClientPlugin> plugins = PluginManager.getInstance().getPlugins();
			for(BatClientPlugin plugin: plugins) {
				if(plugin instanceof BatClientPluginNetwork) {
					BatClientPluginNetwork netPlugin = (BatClientPluginNetwork)plugin;
					netPlugin.disconnect();
				}
			}
			
			// disconnect(false), a rejected login and Network.connect replacing an old thread all
			// pass false, so none of them schedules a reconnect.
			if(Main.frame.autoReconnect && (reconnect == true)) {
				updateNetLabel("Auto-reconnect...\n  ", Color.RED);
				Main.frame.networkBubble.showBubble("Auto-reconnect");
				new AutoReconnectThread().start();
				reconnectAttempts++;
			}
		}
		
		public void run() {
			// n starts at 0 so that the loop is entered.
			byte[] buffer = new byte[4096];
			int n = 0;
			// The loop ends once abort sets connected to false and closes the socket, which ends
			// the blocking read. The streams are closed below.
			while( n >= 0 && connected) {
				try {
					n = iStream.read(buffer);					
					// Every read count is added to the ping byte counter, which NetworkMonitor
					// resets with each ping.
					receivedAmountBetweenPing += n;
					// A zero-length read queues nothing.
					if(n == 0) continue;
					byte[] chunk = new byte[n];
					// buffer is reused by the next read, so each chunk is copied into its own array
					// before it is queued for ReadThread.
					System.arraycopy(buffer, 0, chunk, 0, n);
					addReadBytes(chunk);
				} catch (Exception e) {
					// After abort the read fails on the closed socket; that is no lost connection.
					if(connected) {
						e.printStackTrace();
						abort(true);
					}
				}
			}
			try {
				out.close();
				socket.close();
				iStream.close();					
			} catch(Exception e) {
				e.printStackTrace();
			}
			out = null;
			socket = null;
			iStream = null;		
		}
		
		/**
		 * Reads, strips telnet bytes and parses all on this thread with its own carry-over buffer,
		 * instead of queueing chunks for ReadThread as run does.
		 */
		public void run_OLD() {
			
			byte[] b = new byte[4096];
			int n=0;
			String input, buf = "";
			
			while(n >= 0 && connected) {
				try {
					n = iStream.read(b);
					receivedAmountBetweenPing += n;
					ArrayList<Byte> byteList = telnetParseToBytes(b, n);
					input = null;
					if(byteList != null) {
						byte[] bytes = new byte[byteList.size()];
						for(int i = 0; i < bytes.length; i++) {
							bytes[i] = byteList.get(i);
						}
						input = new String(bytes, "ISO-8859-1");
					}
					if(input != null) {
						buf = buf.concat(input);
					}
					try {
						buf = parseBuffer(buf);
					} catch(Exception e) {
						Main.frame.printText("bug", e + "", false);
						e.printStackTrace();
						buf = "";
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					abort(true);
				}
			}
			try {
				out.close();
				socket.close();
				iStream.close();					
			} catch(Exception e) {
				e.printStackTrace();
			}
			out = null;
			socket = null;
			iStream = null;
		}

		/**
		 * Classifies bytes like telnetParseToBytes but builds a String directly. Here BELL both
		 * beeps and adds *BELL* to the text, GA is always dropped, AYT outside IAC is dropped, the
		 * byte value 3 is dropped, and data bytes leave neg_state unchanged. Returns null when
		 * nothing printable remains.
		 */
		public String telnetParse(byte[] bytes, int len) {
			StringBuffer buffer = new StringBuffer("");
			
			for(int i=0; i<len; i++) {				
				switch(bytes[i]) {
				case BACKSPACE:
					if(DEBUG) System.out.println("BACKSPACE");
					break;
				case SE:
					if(DEBUG) System.out.println("SE");
					telnetNegotiate(bytes[i]);
					break;
				case NOP:
					if(DEBUG) System.out.println("NOP");
					telnetNegotiate(bytes[i]);
					break;
				case AYT:
					if(neg_state == STATE_IAC) {
						telnetNegotiate(bytes[i]);
					}
					break;
				case IAC:
					neg_state = STATE_IAC;
					break;
				case SB:
					if(DEBUG) System.out.println("SB");
					telnetNegotiate(bytes[i]);
					break;
				case GA:
					if (DEBUG) {
						System.out.println("PROMPT_END");
					}
					break;
				case WONT:
					if(DEBUG) System.out.println("WONT");
					telnetNegotiate(bytes[i]);
					break;					
				case WILL:
					if(DEBUG) System.out.println("WILL");
					telnetNegotiate(bytes[i]);
					break;
				case DO:
					if(DEBUG) System.out.println("DO");
					telnetNegotiate(bytes[i]);
					break;
				case TELOPT_NAWS:
					if(DEBUG) System.out.println("TELOPT_NAWS");
					telnetNegotiate(bytes[i]);
					break;
				case TELOPT_ECHO:
					if(DEBUG) System.out.println("TELOPT_ECHO");
					telnetNegotiate(bytes[i]);
					break;

				case TELOPT_TTYPE:
					if(DEBUG) System.out.println("TELOPT_TTYPE");
					telnetNegotiate(bytes[i]);
					break;

				case 3: // dropped silently
					break;
					
				case BELL:
					Toolkit.getDefaultToolkit().beep(); //local windows machine sound
					buffer.append("*BELL* ");
					break;
					
				case SLASH_R_BYTE:
					if(DEBUG) System.out.println("SLASH_R_BYTE");
					break;

				default:
					buffer.append((char)bytes[i]);		

				}
			}
			
			if(buffer.length() > 0) {
				System.out.println("buffer:" +buffer.toString());
				if(DEBUG) System.out.println("End of buffer byte: " + (byte)buffer.charAt(buffer.length()-1));
				return buffer.toString();
			} else {
				return null;
			}
		}
		
	}
	
	/**
	 * FIFO hand-off: NetworkThread.run appends chunks and ReadThread removes them from the front.
	 * Both methods below synchronize on this Network, so the list is never touched by both threads
	 * at once.
	 */
	ArrayList<byte[]> readBytes = new ArrayList<byte[]>();	
	
	/**
	 * Returns the oldest chunk, or null when the queue is empty.
	 */
	synchronized byte[] getReadBytes() {
		if (readBytes.size() < 1)
			return null;
		return readBytes.remove(0);		
	}
	
	synchronized void addReadBytes(byte[] bytes) {
		readBytes.add(bytes);
	}
	
	/**
	 * Consumer of the readBytes queue. buf holds the text parseBuffer could not finish yet, and
	 * loopCount counts chunks processed while that remainder stayed non-empty.
	 */
	private class ReadThread extends Thread {
		
		String buf = "";
		int loopCount = 0;

		public ReadThread() {			
			setPriority(Thread.MAX_PRIORITY);
		}
				
		@Override
		public void run() {
									
			while (true) {
				try {
					// Polls the queue every 5 ms and takes at most one chunk per wake.
					Thread.sleep(5);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					byte[] b = getReadBytes();
					if (b != null) {
						ArrayList<Byte> byteList = telnetParseToBytes(b, b.length);
						String input = null;
						if(byteList != null) {
							byte[] bytes = new byte[byteList.size()];
							for(int i = 0; i < bytes.length; i++) {
								bytes[i] = byteList.get(i);
							}
							// ISO-8859-1 maps each byte to the char of the same value, so code
							// bytes such as ESC reach parseBuffer unchanged.
							input = new String(bytes, "ISO-8859-1");
						}
						loopCount++;
						if(input != null) {
							// When a logger is attached, each decoded chunk is logged after a
							// marker line and the current time in milliseconds.
							if(log != null) {								
								log.log("\n:::BatLog:::\n" + System.currentTimeMillis() + "\n" + input);
							}
							buf = buf.concat(input);
						}						
						try {
							// The unfinished tail that parseBuffer returns becomes the start of
							// the next round.
							buf = parseBuffer(buf);
							if(buf == null || buf.length() < 1) {
								loopCount = 0;
							}
							//parser parses every line, so if 100 loops without parsing, we should have an issue
							if(loopCount > 100) {
								// For example, an ESC <50 whose end tag never arrives keeps buf
								// non-empty. After the 101st such chunk, loopCount exceeds 100 and
								// the held text is dropped with a warning instead of growing
								// without bound.
								Main.frame.printText("generic","Warning... Network failed to read a buffer of " + buf.length() + " characters\n" + "due to lost or server-truncated protocol codes. The buffer has been\n" + "discarded without printing.\n", "FF0000");
								buf = "";
								loopCount = 0;
							}
						} catch(Exception e) {
							Main.frame.printText("bug", e + "", false);
							e.printStackTrace();
							// A parse exception discards the whole carry-over buffer, so the same
							// failing text is not parsed again with every chunk.
							buf = "";
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}	
		}
	}
	
	/**
	 * Separates telnet bytes from data in one chunk. Data bytes are kept and return neg_state to
	 * STATE_DATA. IAC and command bytes drive telnetNegotiate through neg_state, which persists
	 * across chunks. Returns null when no data byte remains.
	 */
	public ArrayList<Byte> telnetParseToBytes(byte[] bytes, int len) {
		ArrayList<Byte> buf = new ArrayList<Byte>();

		for(int i=0; i<len; i++) {
			switch(bytes[i]) {
			// Backspace and carriage return bytes are removed from the text.
			case BACKSPACE:
				if(DEBUG) System.out.println("BACKSPACE");
				break;
			case SE:
				if(DEBUG) System.out.println("SE");
				telnetNegotiate(bytes[i]);
				break;
			case NOP:
				if(DEBUG) System.out.println("NOP");
				telnetNegotiate(bytes[i]);
				break;
			case AYT:
				// AYT is a ping reply only straight after IAC; otherwise the byte is kept as data.
				if(neg_state == STATE_IAC) {
					telnetNegotiate(bytes[i]);
				} else {
					buf.add(new Byte(bytes[i]));
				}
				break;
			case IAC:
				neg_state = STATE_IAC;
				break;
			case SB:
				if(DEBUG) System.out.println("SB");
				telnetNegotiate(bytes[i]);
				break;
			case GA:
				// GA not preceded by IAC is dropped.
				if(neg_state == STATE_IAC) {
					// prompt end: append the ESC $ delineation code
					buf.add(new Byte((byte)ESC));
					buf.add(new Byte((byte)36)); //code 36
	
				} 					
				break;
			case WONT:
				if(DEBUG) System.out.println("WONT");
				telnetNegotiate(bytes[i]);
				break;					
			case WILL:
				if(DEBUG) System.out.println("WILL");
				telnetNegotiate(bytes[i]);
				break;
			case DO:
				if(DEBUG) System.out.println("DO");
				telnetNegotiate(bytes[i]);
				break;
			// The option bytes below go to telnetNegotiate even outside negotiation. In STATE_DATA
			// they have no effect there, so those byte values never appear in the text.
			case TELOPT_NAWS:
				if(DEBUG) System.out.println("TELOPT_NAWS");
				telnetNegotiate(bytes[i]);
				break;
			case TELOPT_ECHO:
				if(DEBUG) System.out.println("TELOPT_ECHO");
				telnetNegotiate(bytes[i]);
				break;

			case TELOPT_TTYPE:
				if(DEBUG) System.out.println("TELOPT_TTYPE");
				telnetNegotiate(bytes[i]);
				break;
				
			case BELL:
				// BELL beeps locally and is removed from the text.
				Toolkit.getDefaultToolkit().beep(); //local windows machine sound
				break;
				
			case SLASH_R_BYTE:
				if(DEBUG) System.out.println("SLASH_R_BYTE");
				break;

			default:
				neg_state = STATE_DATA;
				buf.add(new Byte(bytes[i]));
				break;
			}
		}
		
		return buf.size() > 0 ? buf : null;
	}
	/**
	 * Advances the negotiation for one command or option byte. From STATE_IAC it records which
	 * command arrived; in the WILL, WONT and DO states the option byte triggers the reply. For
	 * example, IAC DO 24 moves from STATE_IAC to STATE_IACDO, and the 24 then sends the terminal
	 * type. After a reply the state stays as it is until a data byte resets it.
	 */
	private void telnetNegotiate(byte b) {
		byte[] sendbuf;
		String ttype;
		long ms; //current timestamp
		long diff; //latency result
		
		switch(neg_state) {
		case STATE_IAC:
			switch(b) {
			case DO:
				if(DEBUG) System.out.println("Telnet negotation state IACDO");
				neg_state = STATE_IACDO;
				break;
			case WILL:
				if(DEBUG) System.out.println("Telnet negotation state IACWILL");
				neg_state = STATE_IACWILL;				
				break;
			case WONT:
				if(DEBUG) System.out.println("Telnet negotation state IACWONT");
				neg_state = STATE_IACWONT;
				break;
			case AYT:				
				if(DEBUG) System.out.println("Telnet negotation state IACAYT");
				
				//record latency result here
				ms = System.currentTimeMillis();				
				// Latency is the time from NetworkMonitor's send to this reply; a ping sent at
				// 1000 and answered at 1750 gives 750, shown as 750 ms. in yellow, while 200 would
				// show in light gray. The label changes only while the connection and monitor are
				// live and fewer than 3 bytes arrived since the ping, so the 2-byte reply alone
				// counts but a reply read along with other output does not.
				diff = ms - sendTime;				
				
				//if not active, don't adjust the label
				if((netThread != null) && (netThread.connected) 
						&& (netMonitor != null) && (netMonitor.running) 
						&& (receivedAmountBetweenPing < 3)) {
					if(diff > 600) {
						//connection poor
						updateNetLabel(diff + " ms.", Color.YELLOW);
					} else {
						updateNetLabel(diff + " ms.", Color.LIGHT_GRAY);
					}
				}

				// waitingPing is cleared even when the label is left alone, so the monitor sends
				// its next ping on schedule.
				waitingPing = false;				
				neg_state = STATE_DATA;
				break;
			case SB:
				if(DEBUG) System.out.println("Telnet negotation state IACSB");
				// The subnegotiation bytes that follow have no effect, because STATE_IACSB has no
				// case below.
				neg_state = STATE_IACSB;
				break;
			default:
				System.out.println("Received telnet IAC UNKOWN");
				break;
			}
			break;
		case STATE_IACWILL:
			switch(b) {							
			case TELOPT_ECHO:
				if(DEBUG) System.out.println("Telnet state received  : IAC WILL ECHO");
				sendbuf = new byte[3];
				sendbuf[0] = IAC;
				sendbuf[1] = DO;
				sendbuf[2] = TELOPT_ECHO;
				if(DEBUG) System.out.println("Telnet negotating write: IAC DO TELOPT_ECHO");
				//DO echo
				netThread.write(sendbuf);
				break;
			default:
				System.out.println("Received telnet IAC WILL UNKOWN");
				break;
			}
			break;
		case STATE_IACWONT:
			switch(b) {
			case TELOPT_ECHO:
				if(DEBUG) System.out.println("Telnet state received  : IAC WONT ECHO");
				sendbuf = new byte[3];
				sendbuf[0] = IAC;
				sendbuf[1] = DONT;
				sendbuf[2] = TELOPT_ECHO;				
				if(DEBUG) System.out.println("Telnet negotating write: IAC DONT TELOPT_ECHO");
				//DONT echo
				netThread.write(sendbuf);
				break;							
			default:
				System.out.println("Received telnet IAC WONT UNKOWN");
				break;
			}
			break;
		case STATE_IACDO:
			switch(b) {
			case TELOPT_TTYPE:
				ttype = "BatClient";
				
				if(DEBUG) System.out.println("Telnet state received  : IAC DO TELOPT_TTYPE");
				if(DEBUG) System.out.println("Telnet negotating write: IAC SB TELOPT_TTYPE IS " + ttype+ " SE");
				// The terminal type reply goes out byte by byte: IAC SB TTYPE IS, then the ttype
				// bytes in the platform default charset, then IAC SE.
				netThread.write(IAC);//IAC
				netThread.write(SB);//SB
				netThread.write(TELOPT_TTYPE);//TELOPT_TTYPE
				netThread.write(TELQUAL_IS);//TELQUAL_IS
				netThread.write(ttype.getBytes());//BatClient
				netThread.write(IAC);//IAC
				netThread.write(SE);//SE
				break;									
			case TELOPT_NAWS:
				if(DEBUG) System.out.println("Telnet state received  : IAC DO TELOPT_NAWS");
				if(DEBUG) System.out.println("Telnet negotating write: IAC WILL TELOPT_NAWS");
				// NAWS is answered with IAC WILL NAWS.
				sendbuf = new byte[3];
				sendbuf[0] = IAC;
				sendbuf[1] = WILL;
				sendbuf[2] = TELOPT_NAWS;				
				netThread.write(sendbuf);
				break;
			default:
				System.out.println("Received telnet IAC DO UNKOWN");
				break;
			}
			break;
		default:
			break;
		}
	}
}
