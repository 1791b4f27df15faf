/*
 * Sets Swing's default fonts through UIManager and pushes them to the open windows. The
 * constructor fills a static map of base fonts, one per UIManager font key, and installs them.
 * updateFonts later installs sizes offset from that map. Both paths end in reloadUI, which
 * repaints the frames held by Main on the Swing event thread.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.Config;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.util.HashMap;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class BatUiManager {

    /**
     * Base fonts keyed by UIManager property names. The map is static, so every instance shares
     * it, and a second construction overwrites each entry again. updateFonts always offsets from
     * these stored sizes, never from the fonts currently in UIManager.
     */
    private static final HashMap<String, Font> DEFAULT_FONTS = new HashMap<>();

    public static final String TAHOMA_FONT_FAMILY = "Tahoma";
    public static final String CONSOLAS_FONT_FAMILY = "Consolas";
    public static final String COURIER_NEW_FONT_FAMILY = "Courier New";


    /**
     * Constructing the object has side effects: it writes UIManager defaults and schedules a UI
     * reload. Main's frames should therefore exist before the deferred reload runs.
     */
    public BatUiManager() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The screen size decides only the size for the text-output components (TextPane,
        // EditorPane, TextArea). All other keys keep FontSizes.DEFAULT.
        boolean bigScreen = Config.isBigScreen(screenSize);
        int cmdWindowFontSize = FontSizes.DEFAULT.getSize();
        if (bigScreen) {
            cmdWindowFontSize = FontSizes.BIG_SCREEN.getSize();
        }

        // Most keys get plain Tahoma at the default size. The exceptions are TextPane and
        // EditorPane, which use Consolas, and TextArea, which uses Courier New. Those three use
        // cmdWindowFontSize.
        DEFAULT_FONTS.put("Label.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("TextField.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("Menu.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("MenuBar.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("MenuItem.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("Viewport.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("Panel.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("TextPane.font", new FontUIResource(CONSOLAS_FONT_FAMILY, Font.PLAIN, cmdWindowFontSize));
        DEFAULT_FONTS.put("TableHeader.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("RadioButtonMenuItem.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("PasswordField.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("ToolTip.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("PopupMenu.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("Table.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("TitledBorder.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("TabbedPane.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("TextArea.font", new FontUIResource(COURIER_NEW_FONT_FAMILY, Font.PLAIN, cmdWindowFontSize));
        DEFAULT_FONTS.put("ProgressBar.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("CheckBox.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("ToolBar.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("List.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("OptionPane.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("ToggleButton.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("DesktopIcon.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("ColorChooser.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("Tree.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("RadioButton.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("EditorPane.font", new FontUIResource(CONSOLAS_FONT_FAMILY, Font.PLAIN, cmdWindowFontSize));
        DEFAULT_FONTS.put("Button.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("ScrollPane.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));
        DEFAULT_FONTS.put("ComboBox.font", new FontUIResource(TAHOMA_FONT_FAMILY, Font.PLAIN, FontSizes.DEFAULT.getSize()));

        // This runs after every put, so UIManager receives the complete set of fonts in one pass.
        initDefaultFonts();
    }

    private void initDefaultFonts() {
        DEFAULT_FONTS.forEach((key, value) -> {
            UIManager.put(key, value);
        });
        reloadUI();
    }

    /**
     * override is an offset in points added to each base size, not a running total. For example, a
     * base of 12 with override 2 gives 14, and calling again with 2 still gives 14. A negative
     * value shrinks the fonts, and 0 restores the base sizes. The family is read with getFontName
     * and keeps the base style.
     */
    public void updateFonts(int override) {
        DEFAULT_FONTS.forEach((s, font) -> {
            FontUIResource overrideFont = new FontUIResource(font.getFontName(), font.getStyle(), font.getSize() + override);
            UIManager.put(s, overrideFont);
        });
        reloadUI();
    }

    private void reloadUI() {
        // updateComponentTreeUI and the refreshUI calls touch Swing components, so they are queued
        // onto the event dispatch thread. This holds even when the caller is on another thread.
        SwingUtilities.invokeLater(() -> {
            // Re-applies the UIManager defaults, now holding the new fonts, to every component
            // under the main frame.
            SwingUtilities.updateComponentTreeUI(Main.frame);
            Main.loginFrame.refreshUI();
            Main.actionButtons1.refreshUI();
            Main.actionButtons2.refreshUI();
            Main.frame.refreshUI();
            // The quit dialog is the only optional window here, so it alone is null-checked before
            // it is refreshed.
            if (Main.quitDialog != null) {
                Main.quitDialog.refreshUI();
            }
        });
    }
}
