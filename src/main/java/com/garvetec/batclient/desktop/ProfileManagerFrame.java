/*
 * Builds a Swing window for listing, creating, editing, duplicating, deleting, saving and
 * activating scripting profiles, all read and written through the ProfileManager singleton. The
 * left side is a JList rebuilt by update() from ProfileManager.getProfiles(), and the right side
 * is a form bound to the single profile field. Every edit to the form sets the needSave flag, and
 * checkSave() must run before any action that replaces the form (list selection, list click, New,
 * Duplicate) so unsaved edits can be written first. save() validates the name, pushes the form
 * into profile, hands it to the manager, then reloads the form, which clears needSave again.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.scripting.Profile;
import com.garvetec.batclient.scripting.ProfileManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ProfileManagerFrame.java - A frame to manage profiles and set which one is default.
 */
public class ProfileManagerFrame extends BatStandardFrame {

    /**
     * The model holds ProfileListObject wrappers rather than Profile objects, and update() empties
     * and refills it, so list indexes do not persist across updates.
     */
    JList list;
    DefaultListModel listModel;

    Image HEADER_LEFT;
    Image HEADER_CENTER;
    Image HEADER_RIGHT;
    Image SEARCHPANEL_BG;
    Image CREATE_BUTTON;
    Image SAVE_BUTTON;
    Image SAVE_BUTTON_DISABLED;
    Image USE_BUTTON;
    Image USE_BUTTON_DISABLED;
    Image CHECKBOX_ON;
    Image CHECKBOX_OFF;
    Image SEARCHFIELD_BG;
    Image RADIO_ON;
    Image RADIO_OFF;
    Image INPUTFIELD_BG;
    Image CONTENT_TOP;
    Image CONTENT_BOTTOM;
    Image CONTENT_SEPARATOR;
    Image SAMPLE_FIELD_BG;

    Color CENTER_COLOR = Color.decode("#141C25");
    Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);

    ClientFrame frame;

    JTextField nameField;
    TextArea descriptionField;
    ProfileCheckBox defaultBox;

    /**
     * The profile the form edits; it can be a blank Profile built by newProfile(false) that the
     * manager does not hold yet, or a copy made by Duplicate that only reaches the manager on the
     * next save().
     */
    Profile profile;

    JButton saveButton;
    JButton useButton;

    /**
     * Set by the document listeners and the default checkbox, and cleared only by loadProfile and
     * newProfile; save() relies on loadProfile to clear it, which is how checkSave tells a
     * completed save from a refused one.
     */
    boolean needSave = false;
    private JScrollPane scrollPane;

    /**
     * Kept as fields so refreshUI can install the same instances again on the list and description
     * scroll bars after the base refresh.
     */
    private BatScrollbarVerticalUI batScrollbarVerticalUI = new BatScrollbarVerticalUI(null);
    private BatScrollbarVerticalUI batScrollbarVerticalUIcenter = new BatScrollbarVerticalUI(null);
    private BatScrollbarHorizontalUI batScrollbarHorizontalUI = new BatScrollbarHorizontalUI();
    private JScrollPane centerScrollPane;

    public ProfileManagerFrame(ClientFrame frame) {
        super("Profiles Manager", "Profiles Manager", new Dimension(770, 400), frame, true, false);
        // Images must be loaded before the panels are built, because createLeftBottomPanel wraps
        // SAVE_BUTTON and USE_BUTTON in icons and the paint overrides read the header and content
        // images.
        loadImages();

        this.frame = frame;

        JPanel content = new JPanel();
        content.setOpaque(false);
        content.setBackground(CENTER_COLOR);

        // The minimum and maximum sizes share the width 770, so only the height has a range, from
        // 400 to 600.
        setResizable(true);
        setMaximumSize(new Dimension(770, 600));
        setMinimumSize(new Dimension(770, 400));

        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.setOpaque(false);
        // BorderLayout gives the WEST component its preferred width, so the list column stays 260
        // wide and the form takes the rest, about 510 at the default width.
        leftPanel.setPreferredSize(new Dimension(260, 400));

        JPanel leftBottomPanel = createLeftBottomPanel();
        JPanel leftHeaderPanel = createLeftHeaderPanel();
        // createListPanel assigns the scrollPane field rather than returning a panel, so it has to
        // run before scrollPane is added on the next lines.
        createListPanel();
        leftPanel.add(leftHeaderPanel, BorderLayout.NORTH);
        leftPanel.add(scrollPane, BorderLayout.CENTER);
        leftPanel.add(leftBottomPanel, BorderLayout.SOUTH);

        JPanel centerPanel = createCenterPanel();

        content.setLayout(new BorderLayout());
        content.add(leftPanel, BorderLayout.WEST);
        content.add(centerPanel, BorderLayout.CENTER);
        setContentPane(content);
        setSize(new Dimension(770, 400));

        setAlphaValue(180);
        // Runs only after createCenterPanel, because loadProfile writes into nameField,
        // descriptionField and defaultBox, which that method creates; the form starts on a blank
        // profile that is not in the manager.
        newProfile(false);
        update();
    }

    @Override
    public void performPostCloseAction() {
        // Use is enabled only by a mouse click on a list entry, so after closing or minimising the
        // user has to click an entry again before Use works.
        useButton.setEnabled(false);
        super.performPostCloseAction();
    }

    @Override
    public void setMinimizedState(boolean minimized) {
        useButton.setEnabled(false);
        super.setMinimizedState(minimized);
    }

    private void loadImages() {
        // Each image is fetched only while its field is still null, so calling this again would
        // not reload what is already set.
        if (HEADER_LEFT == null) {
            HEADER_LEFT = Main.imageHandler.getImage("GUI/triggermanager/trigm_headerleft.png", frame);
        }

        if (HEADER_CENTER == null) {
            HEADER_CENTER = Main.imageHandler.getImage("GUI/triggermanager/trigm_headercenter.png", frame);
        }

        if (HEADER_RIGHT == null) {
            HEADER_RIGHT = Main.imageHandler.getImage("GUI/triggermanager/trigm_headerright.png", frame);
        }

        if (SEARCHPANEL_BG == null) {
            SEARCHPANEL_BG = Main.imageHandler.getImage("GUI/triggermanager/trigm_searchbgright.png", frame);
        }

        if (CREATE_BUTTON == null) {
            CREATE_BUTTON = Main.imageHandler.getImage("GUI/triggermanager/trigm_button_new_trigger.png", frame);
        }

        if (CHECKBOX_ON == null) {
            CHECKBOX_ON = Main.imageHandler.getImage("GUI/triggermanager/trigm_checkbox_active.png", frame);
        }

        if (CHECKBOX_OFF == null) {
            CHECKBOX_OFF = Main.imageHandler.getImage("GUI/triggermanager/trigm_checkbox_inactive.png", frame);
        }

        if (SEARCHFIELD_BG == null) {
            SEARCHFIELD_BG = Main.imageHandler.getImage("GUI/triggermanager/trigm_searchfield.png", frame);
        }

        if (RADIO_ON == null) {
            RADIO_ON = Main.imageHandler.getImage("GUI/triggermanager/trigm_radio_active.png", frame);
        }

        if (RADIO_OFF == null) {
            RADIO_OFF = Main.imageHandler.getImage("GUI/triggermanager/trigm_radio_inactive.png", frame);
        }

        if (INPUTFIELD_BG == null) {
            INPUTFIELD_BG = Main.imageHandler.getImage("GUI/triggermanager/trigm_inputfield_narrow.png", frame);
        }

        if (CONTENT_TOP == null) {
            CONTENT_TOP = Main.imageHandler.getImage("GUI/triggermanager/trigm_contenttop.png", frame);
        }

        if (CONTENT_BOTTOM == null) {
            CONTENT_BOTTOM = Main.imageHandler.getImage("GUI/triggermanager/trigm_contentbottom.png", frame);
        }

        if (CONTENT_SEPARATOR == null) {
            CONTENT_SEPARATOR = Main.imageHandler.getImage("GUI/triggermanager/trigm_contentseparator.png", frame);
        }

        if (SAMPLE_FIELD_BG == null) {
            SAMPLE_FIELD_BG = Main.imageHandler.getImage("GUI/triggermanager/trigm_liteingame_bg.png", frame);
        }

        if (SAVE_BUTTON == null) {
            SAVE_BUTTON = Main.imageHandler.getImage("GUI/triggermanager/trigm_button_save.png", frame);
        }

        if (USE_BUTTON == null) {
            USE_BUTTON = Main.imageHandler.getImage("GUI/profilemanager/profm_button_use.png", frame);
        }

        if (USE_BUTTON_DISABLED == null) {
            USE_BUTTON_DISABLED = Main.imageHandler.getImage("GUI/profilemanager/profm_button_use_disabled.png", frame);
        }

    }

    /**
     * It will flag the profile as "with elements to do be saved" so the UI knows that if we
     * select another profile a dialog will ask us to save.
     * Do not use to store modification as it will be reset after an explicit save
     */
    public void setNeedSave(boolean needed) {
        needSave = needed;
    }

    public boolean needSave() {
        return needSave;
    }

    /**
     * The form uses absolute positions inside a null-layout panel, drawn over the content images,
     * and is wrapped in a BorderLayout container that adds the right and bottom margins.
     */
    private JPanel createCenterPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);

        JPanel centerHeaderPanel = createCenterHeaderPanel();

        JPanel content = new JPanel() {
            @Override
            public void paintComponent(Graphics g) {
                // Fills only the band between the top and bottom images and then stretches those
                // images across the full width; with a 300 px high panel and 10 px images, the
                // fill covers y 10 to 290.
                g.setColor(CENTER_COLOR);
                g.fillRect(0, CONTENT_TOP.getHeight(ProfileManagerFrame.this), getWidth(), getHeight() - CONTENT_TOP.getHeight(ProfileManagerFrame.this) - CONTENT_BOTTOM.getHeight(ProfileManagerFrame.this));
                g.drawImage(CONTENT_TOP, 0, 0, getWidth(), CONTENT_TOP.getHeight(ProfileManagerFrame.this), ProfileManagerFrame.this);
                g.drawImage(CONTENT_BOTTOM, 0, getHeight() - CONTENT_BOTTOM.getHeight(ProfileManagerFrame.this), getWidth(), CONTENT_BOTTOM.getHeight(ProfileManagerFrame.this), ProfileManagerFrame.this);
                super.paintComponent(g);
            }
        };
        content.setOpaque(false);
        content.setBackground(CENTER_COLOR);
        // With a null layout every child needs explicit setBounds, so moving or widening a field
        // means changing the offsets of its neighbours by hand.
        content.setLayout(null);

        Color labelColor = Color.decode("#506A7B");

        // Every row is placed from this origin: labels at x 20 and inputs at x 95 (START_X + 75),
        // with rows at y 20, 55 and 155.
        int START_X = 20;
        int START_Y = 20;
        JLabel activeLabel = new JLabel("Profile name");
        fixStandardFont(activeLabel);
        activeLabel.setForeground(labelColor);
        activeLabel.setBounds(START_X, START_Y, 70, 20);
        content.add(activeLabel);

        nameField = new TextField();
        // Any insert or removal, including the setText calls made by loadProfile and by Duplicate,
        // marks the form as needing a save.
        nameField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                setNeedSave(true);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                setNeedSave(true);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                setNeedSave(true);
            }
        });
        nameField.setBounds(START_X + 75, START_Y, 170, 22);
        content.add(nameField);

        JLabel uniqueLabel = new JLabel("MUST BE UNIQUE AMONG ALL PROFILES");
        uniqueLabel.setForeground(Color.decode("#35444D"));
        // Placed just right of the name field: 20 + 75 + 170 + 5 gives x 270.
        uniqueLabel.setBounds(START_X + 75 + 170 + 5, START_Y, 200, 20);
        content.add(uniqueLabel);

        JLabel bodyLabel = new JLabel("Description");
        fixStandardFont(bodyLabel);
        bodyLabel.setForeground(labelColor);
        bodyLabel.setBounds(START_X, START_Y + 35, 70, 20);
        content.add(bodyLabel);

        descriptionField = new TextArea();
        // The text area scrolls inside an 400 by 80 viewport with custom scroll bar UIs; the
        // vertical bar is always shown and the horizontal one only when a line is wider than the
        // area.
        centerScrollPane = new JScrollPane(descriptionField);
        centerScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        centerScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        centerScrollPane.setOpaque(false);
        centerScrollPane.getViewport().setOpaque(false);
        JScrollBar scrollBar;
        scrollBar = centerScrollPane.getVerticalScrollBar();
        scrollBar.setUI(batScrollbarVerticalUIcenter);
        scrollBar.setOpaque(false);
        scrollBar = centerScrollPane.getHorizontalScrollBar();
        scrollBar.setUI(batScrollbarHorizontalUI);
        scrollBar.setOpaque(false);
        centerScrollPane.setBorder(null);

        centerScrollPane.setBounds(START_X + 75, START_Y + 35, 400, 80);
        content.add(centerScrollPane);

        descriptionField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                setNeedSave(true);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                setNeedSave(true);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                setNeedSave(true);
            }
        });

        JLabel useLabel = new JLabel("Default");
        fixStandardFont(useLabel);
        useLabel.setForeground(labelColor);
        useLabel.setBounds(START_X, START_Y + 135, 70, 15);
        content.add(useLabel);

        // A checkbox click fires this ActionEvent, but setSelected from code does not, so
        // loadProfile can set the box without marking the form dirty.
        defaultBox = new ProfileCheckBox();
        defaultBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setNeedSave(true);
            }
        });
        defaultBox.setBounds(START_X + 75, START_Y + 135, 15, 15);

        JLabel useBoxLabel = new JLabel("Profile is default");
        // The text next to the box is a plain JLabel, so clicking it toggles the box by hand and
        // must set needSave itself, because setSelected fires no ActionEvent.
        useBoxLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                defaultBox.setSelected(!defaultBox.isSelected());
                setNeedSave(true);
            }
        });
        fixStandardFont(useBoxLabel);
        useBoxLabel.setForeground(Color.LIGHT_GRAY);
        useBoxLabel.setBounds(START_X + 75 + 23, START_Y + 135, 100, 15);

        content.add(defaultBox);
        content.add(useLabel);
        content.add(useBoxLabel);

        JLabel duplicateLabel = new JLabel("Duplicate profile");
        fixStandardFont(duplicateLabel);
        duplicateLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // After the prompt, profile is switched to a copy of the source and the name gets
                // a suffix; the setText fires the name listener, so needSave becomes true and the
                // copy is added only when the user saves. The suffix matters because save() skips
                // only the same instance, so the source now counts as another profile: "Main"
                // becomes "Main DUPLICATE", which passes the case-insensitive name check.
                checkSave();
                System.out.println("Duplicating profile");
                Profile copy = new Profile(profile);
                nameField.setText(nameField.getText() + " DUPLICATE");
                profile = copy;
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setCursor(Main.defCursor);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                setCursor(Main.handCursor);
            }
        });
        duplicateLabel.setForeground(labelColor);
        duplicateLabel.setBounds(START_X + 300, 280, 100, 30);

        JLabel deleteLabel = new JLabel("Delete profile");
        deleteLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                delete();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setCursor(Main.defCursor);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                setCursor(Main.handCursor);
            }
        });
        deleteLabel.setForeground(labelColor);
        deleteLabel.setBounds(START_X + 405, 280, 100, 30);
        fixStandardFont(deleteLabel);
        // This runs in the constructor before newProfile assigns profile, so the expression is
        // evaluated with profile still null and the label starts disabled.
        deleteLabel.setEnabled(profile != null && profile.isDefault());
        content.add(duplicateLabel);
        content.add(deleteLabel);

        JLabel sep = new JLabel("|");
        sep.setForeground(labelColor);
        sep.setBounds(START_X + 390, 280, 5, 30);
        content.add(sep);

        JPanel contentContainer = new JPanel(new BorderLayout());
        contentContainer.setOpaque(false);
        // The 6 px right and bottom margins keep the drawn content images off the window edge.
        contentContainer.setBorder(new EmptyBorder(0, 0, 6, 6));
        contentContainer.add(content, BorderLayout.CENTER);

        panel.add(centerHeaderPanel, BorderLayout.NORTH);
        panel.add(contentContainer, BorderLayout.CENTER);
        return panel;
    }

    private void fixStandardFont(JComponent component) {
    }

    /**
     * Points the form at the given profile and copies its fields into the inputs; the setText
     * calls fire the document listeners, so needSave must be cleared last.
     */
    private void loadProfile(Profile profile) {
        this.profile = profile;
        nameField.setText(profile.getName());
        descriptionField.setText(profile.getDescription());
        defaultBox.setSelected(profile.isDefault());
        setNeedSave(false);
    }

    private void delete() {
        // Removes the profile currently in the form, then replaces the form with a blank unsaved
        // profile and rebuilds the list; there is no confirmation step here.
        ProfileManager.getInstance().removeProfile(profile);
        newProfile(false);
        update();
    }

    private void newProfile(boolean isNew) {
        // With isNew false the blank profile stays outside the manager until saved; with isNew
        // true it is named from its id, for example "new profile 7" for id 7, and is stored at
        // once so the rebuilt list shows it.
        profile = new Profile("");
        if (isNew) {
            profile.setName("new profile " + profile.getId());
            ProfileManager.getInstance().addAndSaveProfile(profile);
        }
        loadProfile(profile);
        setNeedSave(false);
        update();
    }

    private void save() {
        // On either rejection the method returns before loadProfile, so needSave stays true and
        // checkSave reports the save as refused.
        if (nameField.getText().length() < 1) {
            JOptionPane.showMessageDialog(this, "A profile must have a name defined.");
            return;
        }
        Vector<Profile> profiles = ProfileManager.getInstance().getProfiles();
        for (Profile other : profiles) {
            // Profiles are compared by identity, so saving an unchanged name on the same profile
            // passes, while another profile named "main" blocks the name "Main" because the check
            // ignores case.
            if (other == profile) {//distinct instance
                continue;
            }
            if (other.getName().equalsIgnoreCase(nameField.getText())) {
                JOptionPane.showMessageDialog(this, "There is already a profile with this name.");
                return;
            }
        }
        profile.setName(nameField.getText());
        profile.setDescription(descriptionField.getText());
        // Ticking the box makes this profile the default by id; unticking only matters when this
        // profile is the manager's current one, in which case the manager falls back to its
        // default.
        if (defaultBox.isSelected()) {
            ProfileManager.getInstance().setDefaultProfile(profile.getId());
        } else {
            if (ProfileManager.getInstance().currentProfile == profile) {
                ProfileManager.getInstance().setDefaultAsCurrent();
            }
        }
        // The form is reloaded after storing so needSave returns to false, and the list is rebuilt
        // and repainted so the new name, default tick and active colour show.
        ProfileManager.getInstance().addAndSaveProfile(profile);
        loadProfile(profile);
        update();
        list.repaint();
    }

    /**
     * Builds the 32 px title bar over the form, with the title text on the left and glue filling
     * the rest.
     */
    private JPanel createCenterHeaderPanel() {
        JPanel panel = new JPanel() {
            @Override
            public void paintComponent(Graphics g) {
                // The left and right caps are drawn at natural size and the centre image is
                // stretched between them; with a 500 px panel and 20 px caps the centre spans x 20
                // to 480.
                g.drawImage(HEADER_CENTER, HEADER_LEFT.getWidth(this), 0, getWidth() - HEADER_LEFT.getWidth(this) - HEADER_RIGHT.getWidth(this), HEADER_CENTER.getHeight(this), null, this);
                g.drawImage(HEADER_LEFT, 0, 0, null, this);
                g.drawImage(HEADER_RIGHT, getWidth() - HEADER_RIGHT.getWidth(this), 0, null, this);
            }
        };
        panel.setOpaque(false);
        panel.setPreferredSize(new Dimension(100, 32));
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        JLabel label = new JLabel("Edit selected profile");
        label.setForeground(Color.decode("#A0BAD9"));
        label.setBorder(new EmptyBorder(0, 0, 4, 0));
        fixStandardFont(label);

        panel.add(label);
        panel.add(Box.createHorizontalGlue());

        panel.setBorder(new EmptyBorder(0, 15, 0, 0));

        return panel;
    }

    /**
     * The rebuild is queued on the event thread, so right after update() returns the model still
     * holds the old entries; callers that load the form do so directly, not through the list.
     */
    public void update() {

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // Emptying the model also clears the selection, which makes the selection listener
                // see a null value and skip loading.
                listModel.removeAllElements();
                Vector<Profile> profiles = ProfileManager.getInstance().getProfiles();
                for (Profile profile : profiles) {
                    ProfileListObject entry = new ProfileListObject(profile);
                    listModel.addElement(entry);
                }
            }

        });

    }

    /**
     * showConfirmDialog returns 0 only for Yes. No, Cancel and closing the dialog (-1) all skip
     * the save, and the caller carries on. Returns false only when Yes was answered and save()
     * refused the name, so the caller keeps the form and its edits.
     */
    private boolean checkSave() {
        if (needSave()) {
            int answer = JOptionPane.showConfirmDialog(this, "The current selected profile needs saving. Save?");
            if (answer == JOptionPane.YES_OPTION) {
                save();
                return !needSave();
            }
        }
        return true;
    }

    /**
     * Creates the left list panel that shows existing profiles
     */
    private void createListPanel() {
        listModel = new DefaultListModel();
        list = new JList(listModel);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setOpaque(false);
        list.setCellRenderer(new ProfileListRenderer());

        list.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Events sent while the selection is still being dragged are ignored, so the save
                // prompt appears at most once per change.
                if (e.getValueIsAdjusting() == false) {
                    ProfileListObject entry = (ProfileListObject) list.getSelectedValue();
                    if (entry != null) {
                        // The prompt comes before loadProfile because loading overwrites the form,
                        // so unsaved edits must be written into the previous profile first. When
                        // save() refuses the name the form keeps the edits and the selection is
                        // cleared, so the click that follows loads nothing either.
                        if (checkSave()) {
                            loadProfile(entry.profile);
                        } else {
                            list.clearSelection();
                        }
                    }
                }
            }
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                ProfileListObject entry = (ProfileListObject) list.getSelectedValue();
                // A click on the entry already selected reloads it, so unsaved edits are offered
                // for saving first, as on a switch.
                if (entry != null && checkSave()) {
                    loadProfile(entry.profile);
                    useButton.setEnabled(true);
                }
            }
        });

        // The list scrolls vertically only; long names are cut by the cell width rather than
        // adding a horizontal bar.
        scrollPane = new JScrollPane(list);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setOpaque(false);
        //bizarre way to do this, not in the JScrollPane class!?
        scrollPane.getViewport().setOpaque(false);
        JScrollBar scrollBar;
        scrollBar = scrollPane.getVerticalScrollBar();
        scrollBar.setUI(batScrollbarVerticalUI);
        scrollBar.setOpaque(false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(2, 4, 4, 6));

    }

    private JPanel createLeftHeaderPanel() {
        // Same three-piece header as the form's, except every piece is stretched to the panel's
        // height as well as the centre to its width.
        JPanel panel = new JPanel() {
            @Override
            public void paintComponent(Graphics g) {
                g.drawImage(HEADER_CENTER, HEADER_LEFT.getWidth(this), 0, getWidth() - HEADER_LEFT.getWidth(this) - HEADER_RIGHT.getWidth(this), getHeight(), null, this);
                g.drawImage(HEADER_LEFT, 0, 0, HEADER_LEFT.getWidth(this), getHeight(), null, this);
                g.drawImage(HEADER_RIGHT, getWidth() - HEADER_RIGHT.getWidth(this), 0, HEADER_RIGHT.getWidth(this), getHeight(), null, this);
            }
        };
        panel.setOpaque(false);
        panel.setPreferredSize(new Dimension(100, 32));
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        JLabel label = new JLabel("Profile name");
        label.setForeground(Color.decode("#A0BAD9"));
        fixStandardFont(label);

        JButton addButton = new JButton("New");
        addButton.setForeground(Color.WHITE);
        addButton.setBorderPainted(false);
        addButton.setContentAreaFilled(false);
        addButton.setFocusPainted(true);
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Prompt first, as newProfile replaces the form; a refused save keeps the form. Use
                // is then disabled because the form shows the new profile rather than a clicked
                // list entry.
                if (checkSave()) {
                    newProfile(true);
                    useButton.setEnabled(false);
                }
            }
        });
        addButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                super.mouseEntered(e);
                setCursor(Main.handCursor);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                super.mouseExited(e);
                setCursor(Main.defCursor);
            }
        });
        JPanel invis = new JPanel();
        invis.setOpaque(false);
        label.setBorder(new EmptyBorder(0, 15, 4, 0));
        panel.add(label);
        panel.add(Box.createHorizontalGlue());
        panel.add(invis);
        panel.add(addButton);

        return panel;

    }

    /**
     * A text field that draws its own background: with opaque false the Swing UI does not fill the
     * box, so the stretched INPUTFIELD_BG shows behind the text that super then paints.
     */
    private class TextField extends JTextField {

        public TextField() {
            setOpaque(false);
            setBackground(Color.BLACK);
            setForeground(Color.LIGHT_GRAY);
            setCaretColor(Color.WHITE);
            setBorder(new EmptyBorder(3, 6, 3, 5));
        }

        @Override
        public void paintComponent(Graphics g) {
            // Fills with a fully transparent colour, so nothing changes on screen before the
            // background image is drawn.
            g.setColor(TRANSPARENT_COLOR);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(INPUTFIELD_BG, 0, 0, getWidth(), getHeight(), ProfileManagerFrame.this);
            super.paintComponent(g);
        }
    }

    /**
     * Unlike TextField it stays opaque and fills with its own dark colour, which shows through the
     * non-opaque scroll pane viewport.
     */
    private class TextArea extends JTextArea {

        public TextArea() {
            setBackground(Color.decode("#293846"));
            setForeground(Color.LIGHT_GRAY);
            setCaretColor(Color.WHITE);
            setBorder(new EmptyBorder(3, 6, 3, 5));

        }
    }

    private JPanel createLeftBottomPanel() {

        // Bottom bar of the list column; GridLayout(0, 2) puts Save and Use side by side in equal
        // cells, so the setSize calls on the buttons are overridden by the layout.
        JPanel panel = new JPanel() {
            @Override
            public void paintComponent(Graphics g) {
                g.drawImage(SEARCHPANEL_BG, 0, 0, getWidth(), getHeight(), null, this);
            }
        };
        panel.setPreferredSize(new Dimension(262, 57));
        panel.setOpaque(false);
        panel.setBorder(new EmptyBorder(10, 10, 0, 10));
        panel.setLayout(new GridLayout(0, 2));

        saveButton = new JButton(new ImageIcon(SAVE_BUTTON));
        saveButton.setBorderPainted(false);
        saveButton.setContentAreaFilled(false);
        saveButton.setFocusPainted(false);
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });

        saveButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                super.mouseEntered(e);
                setCursor(Main.handCursor);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                super.mouseExited(e);
                setCursor(Main.defCursor);
            }
        });
        saveButton.setEnabled(true);
        saveButton.setSize(121, 33);

        // The setEnabled override swaps the icon, but paintComponent draws the matching image
        // itself at offset (10, 7) and never calls super, so that draw is what appears on screen.
        useButton = new JButton(new ImageIcon(USE_BUTTON)) {
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                if (enabled) {
                    useButton.setIcon(new ImageIcon(USE_BUTTON));
                } else {
                    useButton.setIcon(new ImageIcon(USE_BUTTON_DISABLED));
                }
            }

            @Override
            public void paintComponent(Graphics g) {
                // Reads the enabled state on each paint, so setEnabled(false) from a close,
                // minimise or New shows the disabled image at once.
                if (useButton.isEnabled()) {
                    g.drawImage(USE_BUTTON, 10, 7, null, this);
                } else {
                    g.drawImage(USE_BUTTON_DISABLED, 10, 7, null, this);
                }
            }
        };

        useButton.setBorderPainted(false);
        useButton.setContentAreaFilled(false);
        useButton.setFocusPainted(false);
        useButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Activates whichever profile the form holds, then repaints the list so the
                // renderer shows the newly active name in the active colour.
                ProfileManager.getInstance().useProfile(profile);
                list.repaint();
            }
        });

        useButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                super.mouseEntered(e);
                setCursor(Main.handCursor);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                super.mouseExited(e);
                setCursor(Main.defCursor);
            }
        });
        useButton.setSize(121, 33);
        // Use starts disabled and is enabled only by clicking a list entry, which ensures the form
        // shows a profile taken from the list.
        useButton.setEnabled(false);

        saveButton.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        useButton.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        panel.add(saveButton);
        panel.add(useButton);

        return panel;

    }

    /**
     * A fixed 15 by 14 checkbox whose look comes only from the two checkbox images; the form and
     * the list renderer both use it.
     */
    private class ProfileCheckBox extends JCheckBox {

        public ProfileCheckBox() {
            setSize(new Dimension(15, 14));
            setPreferredSize(new Dimension(15, 14));
            setOpaque(false);
        }

        @Override
        public void paintComponent(Graphics g) {
            // super is not called, so the standard check glyph and text are never drawn, only the
            // chosen image stretched to the box.
            g.drawImage(isSelected() ? CHECKBOX_ON : CHECKBOX_OFF, 0, 0, getWidth(), getHeight(), ProfileManagerFrame.this);
        }
    }

    /**
     * This renderer shows a list item as the default checkbox, the id and the name,
     * on a colored background when selected
     */
    private class ProfileListRenderer implements ListCellRenderer {

        /**
         * One set of components is reused for every cell, so each field is set again on every call
         * rather than kept from the last cell.
         */
        JLabel nameLabel;
        JLabel idLabel;
        ProfileCheckBox checkBox;
        JPanel panel;
        Color selectBg = Color.decode("#1C2F42");
        Color idColor = Color.decode("#667281");
        Color normalName = Color.decode("#C0C0C0");
        Color activeName = Color.decode("#2B8EFF");
        Color transp;
        Font font = new Font("Tahoma", Font.PLAIN, 11);

        public ProfileListRenderer() {
            panel = new JPanel(new BorderLayout());
            panel.setOpaque(false);
            panel.setBorder(new EmptyBorder(0, 3, 0, 3));

            // Same hue as selectBg at alpha 180, so selected rows are tinted while the window
            // background still shows through.
            transp = new Color(selectBg.getRed(), selectBg.getGreen(), selectBg.getBlue(), 180);

            idLabel = new JLabel();
            idLabel.setForeground(idColor);
            idLabel.setOpaque(false);
            idLabel.setHorizontalAlignment(SwingConstants.CENTER);
            idLabel.setBorder(new EmptyBorder(0, 0, 0, 2));

            nameLabel = new JLabel();
            nameLabel.setForeground(normalName);
            nameLabel.setBackground(transp);
            nameLabel.setOpaque(false);
            nameLabel.setBorder(new EmptyBorder(0, 2, 0, 0));

            checkBox = new ProfileCheckBox();

            JPanel leftPanel = new JPanel();
            leftPanel.setOpaque(false);
            leftPanel.add(checkBox);
            leftPanel.add(idLabel);

            panel.add(leftPanel, BorderLayout.WEST);
            panel.add(nameLabel, BorderLayout.CENTER);

        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

            // The checkbox mirrors isDefault while the name colour mirrors isActive, so a row can
            // show the default tick and the active colour on different profiles.
            ProfileListObject entry = (ProfileListObject) value;
            String name = entry.profile.getName();
            String id = String.valueOf(entry.profile.getId());
            nameLabel.setText(name);
            idLabel.setText(id);
            checkBox.setSelected(entry.profile.isDefault());
            Color nameColor = entry.profile.isActive() ? activeName : normalName;
            nameLabel.setForeground(nameColor);
            // The shared panel is set to transparent again for unselected rows; without this, rows
            // painted after a selected one would keep its tint.
            if (isSelected) {
                panel.setBackground(transp);
                panel.setOpaque(true);
            } else {
                panel.setOpaque(false);
            }
            return panel;
        }
    }

    /**
     * A wrapper class for profiles to be stored inside the JList
     */
    private static class ProfileListObject {

        /**
         * Wrapper stored in the list model; toString gives the entry a readable text form, the
         * profile name.
         */
        Profile profile;

        public ProfileListObject(Profile profile) {
            this.profile = profile;
        }

        @Override
        public String toString() {
            return profile.getName();
        }
    }

    @Override
    public void refreshUI() {
        // Installs the custom scroll bar UIs again after the base refresh, reusing the instances
        // held in the fields so the list and description bars keep their look.
        super.refreshUI();
        scrollPane.getVerticalScrollBar().setUI(batScrollbarVerticalUI);
        centerScrollPane.getVerticalScrollBar().setUI(batScrollbarVerticalUIcenter);
        centerScrollPane.getHorizontalScrollBar().setUI(batScrollbarHorizontalUI);
    }

}
