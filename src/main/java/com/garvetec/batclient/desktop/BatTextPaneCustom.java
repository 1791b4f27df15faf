package com.garvetec.batclient.desktop;

import com.garvetec.batclient.interfaces.ParsedResult;
import com.garvetec.batclient.util.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Draws the scrollback as wrapped styled text into an offscreen image and copies that image to the
 * screen. The text is laid out again only when needRedraw is set or the size has changed;
 * otherwise the last image is reused.
 */
public class BatTextPaneCustom extends JComponent {

    /**
     * True while a mouse button is held down after a press on this component.
     */
    public boolean mousePressed = false;

    private ArrayList<ParsedResult> scrollback;

    private LineBreakMeasurer lineMeasurer;

    private ChannelPanel pane;

    private boolean noScroll = false;

    // offscreen drawing image
    private BufferedImage offImg;

    private boolean needRedraw;

    public BatTextPaneCustom(ChannelPanel pane) {
        this();
        this.pane = pane;
    }

    public BatTextPaneCustom(ChannelPanel pane, BatBatchDocument doc) {
        this();
        this.pane = pane;
    }

    public Logger log;

    public BatTextPaneCustom() {
        scrollback = new ArrayList<ParsedResult>();
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                mousePressed = false;
            }

            @Override
            public void mousePressed(MouseEvent e) {
                mousePressed = true;
            }
        });
        setOpaque(false);
        setForeground(Color.LIGHT_GRAY);
    }

    public void setNoScroll(boolean b) {
        noScroll = b;
    }

    public BatBatchDocument getBatBatchDocument() {
        return null;
    }

    public void setCaretPosition(int pos) {
    }

    /**
     * Sums the stripped text of all entries with no separators between them, so two entries "ab"
     * and "cde" give 5.
     */
    public int getLength() {
        int length = 0;
        for (int i = 0; i < scrollback.size(); i++) {
            length += scrollback.get(i).getStrippedText().length();
        }
        return length;
    }

    public String findTabWord(String tabword, TabCompleteIndex tabIndex) {
        return null;
    }

    public void performSearch(String word, int index) {
    }

    public void clear() {
        scrollback.clear();
        needRedraw = true;
    }

    public void cls() {
        clear();
    }

    public void setText(String text) {
        clear();
        addText(text);
    }

    public void addText(String text) {
        addString(new ParsedResult(text));
    }

    public void addString(ParsedResult text) {
        // Entries whose stripped text is empty are dropped, so the scrollback never holds
        // zero-length entries.
        if (text.getStrippedText().length() < 1) {
            return;
        }
        scrollback.add(text);
        // The offscreen image is rebuilt on the next paintComponent rather than here.
        needRedraw = true;
    }

    /**
     * Alpha 0 makes clearRect leave the image fully transparent, so the non-opaque component shows
     * what is behind it.
     */
    public static Color TRANSPARENT_BG = new Color(Color.BLACK.getRed(), Color.BLACK.getGreen(), Color.BLACK.getBlue(), 0);

    /**
     * Prepares the offscreen image for drawing. The image is recreated when
     * the component size changes, then cleared to a transparent background.
     */
    public Graphics2D createOffImg(Graphics g) {
        Graphics2D g2 = null;
        // The image is reused while the size is unchanged and replaced whenever width or height
        // differs.
        if ((offImg == null) || (offImg.getWidth() != getSize().width)
                || (offImg.getHeight() != getSize().height)) {
            offImg = (BufferedImage) createImage(getSize().width,
                    getSize().height);
        }

        if (offImg != null) {
            g2 = offImg.createGraphics();
            g2.setBackground(TRANSPARENT_BG);
        }

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);

        // The whole image is wiped because draw paints only text, and text from the previous
        // layout would otherwise remain.
        g2.clearRect(0, 0, getSize().width, getSize().height);

        return g2;
    }

    private Dimension prefSize;

    @Override
    public Dimension getPreferredSize() {
        // The size is cached from the first call. After that, only draw replaces it.
        if (prefSize == null) {
            prefSize = new Dimension(getWidth(), getHeight());
        }
        return prefSize;
    }

    /**
     * Lays out every scrollback entry line by line with a measurer and draws
     * it, then updates the preferred height to the drawn height.
     */
    public void draw(Graphics g) {
        long ms = System.currentTimeMillis();
        Graphics2D g2d = (Graphics2D) g;

        FontRenderContext frc = g2d.getFontRenderContext();
        // Lines wrap at the component width. Right-to-left lines are aligned to the same width.
        float breakWidth = (float) getSize().width;
        float drawPosY = 0;
        System.out.println("******************* REPAINTING *****************");
        for (int i = 0; i < scrollback.size(); i++) {
            ParsedResult result = scrollback.get(i);
            AttributedString as = result.getAttributedString();
            if (result.getStrippedText().length() < 1) {
                System.out.println("******************* SKIPPING ParsedResult with 0 length text ***********************");
                continue;
            }

            /**
             * Iterate over the lines of the styled text.
             */
            AttributedCharacterIterator paragraph = as.getIterator();
            int paragraphStart = paragraph.getBeginIndex();
            int paragraphEnd = paragraph.getEndIndex();
            // Each entry gets its own measurer because it wraps its own attributed text and starts
            // on a new line.
            lineMeasurer = new LineBreakMeasurer(paragraph, frc);
            lineMeasurer.setPosition(paragraphStart);

            while (lineMeasurer.getPosition() < paragraphEnd) {

                TextLayout layout = lineMeasurer.nextLayout(breakWidth);

                float drawPosX;
                if (layout.isLeftToRight()) {
                    drawPosX = 0;
                } else {
                    // With width 400 and advance 150, the line starts at x = 250.
                    drawPosX = breakWidth - layout.getAdvance();
                }

                // Move y-coordinate by the ascent of the layout.
                drawPosY += layout.getAscent();
                layout.draw(g2d, drawPosX, drawPosY);

                // Move y-coordinate in preparation for next layout.
                drawPosY += layout.getDescent() + layout.getLeading();
            }
        }
        needRedraw = false;
        // The preferred height becomes the total drawn height at the current width, so an
        // enclosing scroll pane can size to the text.
        prefSize = new Dimension(getWidth(), (int) drawPosY);
        System.out.println("repaint: " + (System.currentTimeMillis() - ms));
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        // A new size also lays the text out again, wrapped to the new width.
        if (needRedraw || (offImg != null && (offImg.getWidth() != getWidth() || offImg.getHeight() != getHeight()))) {
            Graphics2D g2 = createOffImg(g);
            draw(g2);
            g2.dispose();
        }
        // offImg stays null until the first redraw.
        if ((offImg != null) && isShowing()) {
            g.drawImage(offImg, 0, 0, this);
        }
    }

}
