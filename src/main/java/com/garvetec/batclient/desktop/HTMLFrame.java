package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.html.HTMLDocument;

/**
 * HTMLFrame displays, within the Bat client, the page at a web address or a bundled resource.
 *
 * @see Main
 */

public class HTMLFrame extends BatStandardFrame {
	private final JScrollPane scrollPane;
	private final BatScrollbarVerticalUI batScrollbarVerticalUI;
	private final JEditorPane editorPane;

	Map<String, List<String>> requestHeaderProperties;
	private final String link;

    /**
     * The constructor is used to create a new HTMLFrame, which opens a JEditorPane on the frame at the address given
     * by the <code>link</code> parameter.
     *
     * @param frame the ClientFrame on which the HTMLFrame is to be opened
     * @param link the web address or classpath resource to load in the HTMLFrame
     * @param title the title of the frame
     * @param contentType the content type of the editor pane, or null for the default
     */

    public HTMLFrame(ClientFrame frame, String link, String title, String contentType) {
        // Opens at 400x300 here, but the constructor resizes the frame to 600x500 further down.
        super(title,title,new Dimension(400,300),frame,true,true);
        this.link = link;
        editorPane = new JEditorPane();
        editorPane.setText("Loading...");
                editorPane.setBounds(443, 72, 272, 378);
                editorPane.setOpaque(false);
                editorPane.setEditable(false);
                editorPane.setBorder(null);
                editorPane.setForeground(new Color(128,128,128));
                scrollPane = new JScrollPane(editorPane);
                scrollPane.setBounds(440, 68, 272, 360);
                scrollPane.setOpaque(false);
                scrollPane.getViewport().setOpaque(false);
                scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
                batScrollbarVerticalUI=new BatScrollbarVerticalUI(null);
                scrollBar.setUI(batScrollbarVerticalUI);
                scrollBar.setOpaque(false);

                scrollPane.setBorder(BorderFactory.createEmptyBorder(4,2,4,2));

        // The content type has to be set before setContent, which reads it to decide between
        // setPage and the font-size rewrite.
        if (contentType != null) {
            editorPane.setContentType(contentType);
        }
        setContent();
        setContentPane(scrollPane);
        setSize(600,500);
        // Centres the frame on the client frame, using the 600x500 size just set. For a 1000x800
        // client frame the location is (200,150).
        setLocation(frame.getWidth()/2-getWidth()/2,frame.getHeight()/2-getHeight()/2);
        setAlphaValue(230);
        setVisible(true);

    }

    private void setContent(){
        try {
            // Any link starting with "http" (https too) is fetched over the network. Anything else
            // is looked up as a classpath resource name.
            if (link.startsWith("http")) {
                URL pageURL = new URL(link);
                editorPane.setDocument(new HTMLDocument());
                URLConnection connection = pageURL.openConnection();
                // Request properties must be read before getInputStream connects. URLConnection
                // throws IllegalStateException for this call once connected.
                requestHeaderProperties = connection.getRequestProperties();
                for (Object key : requestHeaderProperties.keySet()) {
                    System.out.println(key);
                }
                // No charset is given, so the page bytes are decoded with the platform default
                // charset.
                try(InputStream inputStream = connection.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader reader = new BufferedReader(inputStreamReader)) {
                    String text = getFontSizeChangedContent(reader);

                    // displays the HTML content (with the modified font sizes) as the content of the text pane
                    editorPane.setText(text);
                }
            }
            else {
                URL url = this.getClass().getClassLoader().getResource(link);
                if (url != null) {
                    String contentType = editorPane.getContentType();
                    // RTF and plain text load through setPage and so skip the font-size rewrite.
                    if ("text/rtf".equals(contentType) || "text/plain".equals(contentType)) {
                        editorPane.setPage(url);
                    }
                    else {
                        URI uri = url.toURI();
                        Map<String, String> env = new HashMap<>();
                        env.put("create", "true");
                        // For a jar: URI this opens the zip file system that Paths.get needs in
                        // order to resolve the resource. If it cannot be opened, for example
                        // because one already exists, the resource is read directly.
                        try (FileSystem fs = FileSystems.newFileSystem(uri, env)) {
                            editorPaneSetText(uri);
                        } catch (Exception e) {
                            // read the resource directly if no file system could be opened for it
                            editorPaneSetText(uri);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A load failure shows the exception text in the pane in place of the page.
            e.printStackTrace();
            editorPane.setText(e.toString());
        }

        // Every load, including the reload from refreshUI, scrolls back to the top.
        scrollPane.getVerticalScrollBar().setValue(0);
        editorPane.setCaretPosition(0);

    }

    private void editorPaneSetText(URI uri) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(uri))) {
            String text = getFontSizeChangedContent(reader);

            // displays the HTML content (with the modified font sizes) as the content of the text pane
            editorPane.setText(text);
        }
    }

    private String getFontSizeChangedContent(BufferedReader reader) {
        // Lines are joined with a line break, so words wrapped across source lines stay apart.
        return reader.lines()
                .map(replaceFontSize())
                .collect(Collectors.joining("\n"));
    }

    private Function<String, String> replaceFontSize() {
        return s -> {
            // Raises the number on a font-size line by the global font size setting
            if (s.contains("font-size:")){
                // Only the whole number right after each "font-size:" is raised. "font-size: 12.5px"
                // plus a setting of 2 gives "font-size: 14.5px"; other numbers on the line, and a
                // size with no digits, stay as they are.
                int fontSize = Main.frame.globalFontControlFrame.getFontSize();
                return Pattern.compile("(font-size:\\s*)(\\d+)").matcher(s)
                        .replaceAll(m -> m.group(1) + (Integer.parseInt(m.group(2)) + fontSize));
            }
            return s;
        };
    }

    /**
     * The paintComponent method is used internally to update the display of the GUI
     *
     * @param  g	A Graphics object to use to update the image.
     */
    @Override
    public void paintComponent(Graphics g) {
        if (alpha) {
            g.setColor(bg);
            g.fillRect(2,23,getWidth()-4,getHeight()-23);
        }
        else
            super.paintComponent(g);
    }

    /**
     * The refreshUI method updates the GUI to match any changes in the client state.
     */
    @Override
    public void refreshUI() {
        super.refreshUI();
        // Re-reads the link so that a changed global font size takes effect.
        setContent();
        scrollPane.getVerticalScrollBar().setUI(batScrollbarVerticalUI);
    }

}
