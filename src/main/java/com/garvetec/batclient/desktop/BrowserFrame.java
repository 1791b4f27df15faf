/*
 * A BatStandardFrame that wraps an embedded native web browser, with its toolbars hidden. Closing
 * hides the frame, and the hide handler asks the client frame to remove it. Navigation and the
 * enabling of controls are posted to the Swing event thread as one-shot Runnables. Frames are
 * equal and hash alike by name alone.
 */
package com.garvetec.batclient.desktop;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.NativeSwing;
import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Objects;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class BrowserFrame extends BatStandardFrame implements ComponentListener {
        JWebBrowser browser;
        Image navtopBg, navtopButtons;
        Color bg = new Color(0,0,0,140);
        private String name = "default";
        
        public BrowserFrame(ClientFrame frame, String name, int width, int height){
            super(name, name, new Dimension(width, height), frame, true, true);
            this.name = name;
            super.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            this.closable = true;
            // Replaces the field's initial alpha of 140 with 180.
            bg = new Color(Color.BLACK.getRed(), Color.BLACK.getGreen(), Color.BLACK.getBlue(), 180);
            if(navtopBg==null) navtopBg = Main.imageHandler.getImage("GUI/map/navtop_bg.png", this);
            if(navtopButtons==null) navtopButtons = Main.imageHandler.getImage("GUI/map/navtop_buttons.png", this);
            // The native library must be initialized and its interface opened before any
            // JWebBrowser is created.
            NativeSwing.initialize();
            NativeInterface.open();
            // Asks the library to destroy the native browser when this component is finalized.
            this.browser = new JWebBrowser(new NSOption[] {JWebBrowser.destroyOnFinalization()});
            // Hides the browser's own menu, button, location and status bars.
            browser.setBarsVisible(false);
            this.getContentPane().add(browser);
            this.setSize(new Dimension(width, height));            
            this.addComponentListener(this);
        }

        /**
         * Returns at once; navigation happens later on the event thread.
         */
        public void toUrl(String url){
            UrlOpener opener = new UrlOpener(url, browser);
            SwingUtilities.invokeLater(opener);
        }

        public void componentHidden(ComponentEvent event) {                
            // Because closing only hides the frame, this runs on close as well as on any other
            // hide.
            frame.removeBrowser(this);                
        }

        public void componentMoved(ComponentEvent event) {}
        public void componentShown(ComponentEvent event) {}
        public void componentResized(ComponentEvent event) {}
        
        private class UrlOpener implements Runnable{
            String url;
            JWebBrowser browser;
            /**
             * Makes run act only once per instance, even if it is posted more than once.
             */
            boolean done = false;
            public UrlOpener(String url, JWebBrowser browser){
                this.url = url;
                this.browser = browser;
            }

            public void run(){
                if(!done) browser.navigate(url);
                done = true;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BrowserFrame that = (BrowserFrame) o;
            return name.equals(that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name);
        }

        @Override
        public String getName() {
            return name;
        }

    /**
     * The native component is enabled or disabled later, on the event thread.
     */
    public void setBrowserControlsEnabled(boolean enabled){
        ControlEnabler enabler = new ControlEnabler(enabled, browser);
        SwingUtilities.invokeLater(enabler);
    }

    private class ControlEnabler implements Runnable{
        boolean enabled;
        JWebBrowser browser;
        boolean done = false;
        public ControlEnabler(boolean enabled, JWebBrowser browser){
            this.enabled = enabled;
            this.browser = browser;
        }

        public void run(){
            if(!done) browser.getNativeComponent().setEnabled(this.enabled);
            done = true;
        }
    }
}
