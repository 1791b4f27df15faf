/*
 * A Swing window for stress-testing the text pane: a Start/Stop button runs a background thread
 * that, every two seconds, parses testText ten times and appends each result to the pane. It then
 * trims the document's oldest text once it passes 100000 characters, scrolls to the end and prints
 * timing averages. The pane and its BatBatchDocument are touched only inside invokeAndWait, so the
 * worker waits for the event thread on each round. TestThread builds styled fragments itself
 * through the batch calls and is not started by test().
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.interfaces.ParsedResult;
import com.garvetec.batclient.text.TextParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class BatTextDocumentTest extends JFrame {

	/**
	 * Null means idle; test() uses this field to choose between starting and stopping.
	 */
	TestThread2 testThread = null;

	BatTextPane textPane;

	public BatTextDocumentTest() {
		super("Testing Test Documents for BatMud");

		// Exiting the JVM on close also ends any running worker thread.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

		this.textPane = new BatTextPane();
		textPane.setPreferredSize(new Dimension(1025, 768));
		textPane.setForeground(Color.LIGHT_GRAY);
		textPane.setEditable(false);

		JScrollPane scrollPane = new JScrollPane(textPane);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.add(scrollPane, BorderLayout.CENTER);

		JButton button = new JButton("Start/Stop");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				test();
			}
		});
		contentPane.add(button, BorderLayout.SOUTH);

		setContentPane(contentPane);
		pack();
		setVisible(true);
		// Runs after pack() has sized the frame, so the centring uses the final size.
		setLocationRelativeTo(null);
	}

	public static void main(String[] args) {
		// The frame is built on the event thread, as Swing components require.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new BatTextDocumentTest();
			}
		});
	}

	/**
	 * The first click starts a fresh TestThread2 with its counters at zero. The next click only
	 * clears its running flag, so it finishes its current sleep and round before stopping, then
	 * drops the reference so a later click starts a new thread.
	 */
	public void test() {
		if (testThread == null) {
			testThread = new TestThread2();
			testThread.start();
		} else {
			testThread.abort();
			testThread = null;
		}
	}
	/**
	 * Static and shared, and used only from the event thread in TestThread2.
	 */
	public static TextParser textParser = new TextParser();

	public class TestThread2 extends Thread {
		// Set before start, so an abort that comes before run() begins still stops the thread.
		volatile boolean running = true;

		int iteration = 0;
		/**
		 * Size of the averaging window: one average is recorded every 20 iterations.
		 */
		long lastMax = 20;
		long lastTotal = 0;
		long lastCount = 0;
		ArrayList<String> avgs;

		public void run() {
			avgs = new ArrayList<String>();
			long startMs = System.currentTimeMillis();
			while (running) {
				try {
					// An interrupt here lands in the outer catch, and the loop carries on while
					// running is true.
					Thread.sleep(2000);
					iteration++;
					// Stops itself after 1000 rounds, which is at least 2000 seconds of sleeping.
					if (iteration > 1000) {
						abort();
						break;
					}

					// The pane's document must implement BatBatchDocument; a failed cast is caught
					// below and printed on every round.
					BatBatchDocument d = (BatBatchDocument) textPane.getDocument();
					// The measured time includes waiting for the event thread to pick up the
					// block.
					long lastStartMs = System.currentTimeMillis();
					// The pane and its document are changed on the event thread only.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							for (int i = 0; i < 10; i++) {
								ParsedResult result = textParser.parseText(testText);
								textPane.addString(result);
							}
							try {
								// Removes from the start so that 90000 characters remain; for
								// example, 100500 characters leads to removing 10500.
								if (d.getLength() > 100000) {
									System.out.println("CUTTING SCROLLBACK");
									d.remove(0, d.getLength() - 90000);
								}
								if (textPane.getDocument().getLength() > 10) {
									// Putting the caret on the last character scrolls the pane to
									// the bottom.
									textPane.setCaretPosition(textPane.getDocument().getLength() - 1);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					long time = System.currentTimeMillis() - lastStartMs;
					lastTotal += time;
					if (iteration % lastMax == 0) {
						// Integer division over the window; for example, 1050 ms in total over 20
						// runs gives 52. The total is then reset for the next window.
						long avg = lastTotal / lastMax;
						avgs.add("Last " + lastMax + " runs average: " + avg + "");
						lastTotal = 0;
					}
					// Elapsed minutes as a float; for example, 90000 ms gives 1.5.
					float mins = (System.currentTimeMillis() - startMs) / 60000F;
					System.out.println("--------- Averages -----------");
					for (String s : avgs) {
						System.out.println(s);
					}
					System.out.println("Iteration: " + iteration);
					System.out.println("Last run: " + time + "");
					System.out.println("Time since start = " + (System.currentTimeMillis() - startMs) + " " + mins + " mins");
					System.out.println("Text size = " + d.getLength());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void abort() {
			// The field is volatile, so the worker's loop sees this write from the button's
			// thread.
			running = false;
		}

	}
	
	/**
	 * Input parsed on every round; it is public and static so it can be set before the thread
	 * starts.
	 */
	public static String testText = "";
	/**
	 * Unlike TestThread2, this variant queues 500 lines of fragments and flushes them from the
	 * worker thread itself, not from the event thread.
	 */
	public class TestThread extends Thread {
		boolean running;

		int iteration = 0;
		long lastMax = 20;
		long lastTotal = 0;
		long lastCount = 0;
		ArrayList<String> avgs;

		public void run() {
			// Set inside run(), so an abort() that comes before the thread starts is overwritten.
			running = true;
			avgs = new ArrayList<String>();
			long startMs = System.currentTimeMillis();
			while (running) {
				try {
					Thread.sleep(2000);
					iteration++;
					if (iteration > 1000) {
						abort();
						break;
					}

					long lastStartMs = System.currentTimeMillis();
					String[] str = { "The ", "quick ", "brown ", "", "jumps ", "over ", "the ", "lazy ", "" };
					Color[] colors = { Color.red, Color.blue, Color.green };
					int[] sizes = {};
					int count = 0;
					SimpleAttributeSet attrs = new SimpleAttributeSet();
					BatBatchDocument d = (BatBatchDocument) textPane.getDocument();
					for (int i = 0; i < 500; i++) {
						for (int j = 0; j < str.length; j++) {
							StyleConstants.setFontSize(attrs, sizes[count % sizes.length]);
							StyleConstants.setForeground(attrs, colors[count % colors.length]);
							d.appendBatchString(str[j], attrs);
							count++;
						}
						// Offset of the last character, clamped to 0 for an empty document; the
						// two newlines go in just before that character.
						int offs = d.getLength() - 1;
						if (offs < 0)
							offs = 0;
						d.insertString(offs, "\n\n", attrs);
						d.appendBatchLineFeed(attrs);
					}
					try {
						int offs = d.getLength() - 1;
						if (offs < 0)
							offs = 0;
						// Writes everything queued above into the document in one flush.
						d.processBatchUpdates(offs);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (d.getLength() > 100000) {
						System.out.println("CUTTING SCROLLBACK");
						d.remove(0, d.getLength() - 90000);
					}
					try {
						if (textPane.getDocument().getLength() > 10) {
							textPane.setCaretPosition(textPane.getDocument().getLength() - 1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					long time = System.currentTimeMillis() - lastStartMs;
					lastTotal += time;
					if (iteration % lastMax == 0) {
						long avg = lastTotal / lastMax;
						avgs.add("Last " + lastMax + " runs average: " + avg + "");
						lastTotal = 0;
					}
					float mins = (System.currentTimeMillis() - startMs) / 60000F;
					System.out.println("--------- Averages -----------");
					for (String s : avgs) {
						System.out.println(s);
					}
					System.out.println("Iteration: " + iteration);
					System.out.println("Last run: " + time + "");
					System.out.println("Time since start = " + (System.currentTimeMillis() - startMs) + " " + mins
							+ " mins");
					System.out.println("Text size = " + d.getLength());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void abort() {
			running = false;
		}

	}
}
