/*
 * A Swing window for browsing, filtering, creating, editing, deleting and saving the triggers held
 * by TriggerManager. The left column lists triggers, filtered by a search field and three field
 * selectors. The centre is a hand-placed form with a live preview of the equivalent script call.
 * Selecting a row calls checkSave and then loadTrigger, which copies the Trigger into the form and
 * clears needSave. Each edit refreshes the preview and sets needSave. save validates the form,
 * writes it back into the shared `trigger`, registers it and rebuilds the list through update.
 * loadImages must run before any panel is built, and the panels before the first newTrigger and
 * update.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.scripting.Trigger;
import com.garvetec.batclient.scripting.TriggerManager;
import com.garvetec.batclient.util.BatTooltipManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Editor window for triggers. The current Trigger lives in `trigger`, and the dirty flag lives in
 * `needSave`, which also drives the save button's enabled state.
 */
public class TriggerManagerFrame extends BatStandardFrame
{
	/**
	 * Shows TriggerListObject rows from listModel. update empties and refills the model on every
	 * rebuild.
	 */
	JList list;
	DefaultListModel listModel;
	
	/**
	 * Skin images. They stay null until loadImages fills them, and the painting code and button
	 * icons read them directly, so they must be loaded before any panel is created.
	 */
	Image 	HEADER_LEFT, HEADER_CENTER, HEADER_RIGHT, 
			SEARCHPANEL_BG, CREATE_BUTTON, SAVE_BUTTON, SAVE_BUTTON_DISABLED, CANCEL_BUTTON,
			CHECKBOX_ON, CHECKBOX_OFF, SEARCHFIELD_BG, 
			RADIO_ON, RADIO_OFF, INPUTFIELD_BG, 
			CONTENT_TOP, CONTENT_BOTTOM, CONTENT_SEPARATOR,
			SAMPLE_FIELD_BG,
			DROPDOWN_BG,
			PRIO_ON, PRIO_OFF, COLOR_ON, COLOR_OFF;
	
	/**
	 * Fill colour painted behind the centre form, between its top and bottom images.
	 */
	Color CENTER_COLOR = Color.decode("#141C25");
	/**
	 * Fully transparent colour used to clear the text fields before their background image is
	 * drawn.
	 */
	Color TRANSPARENT_COLOR = new Color(0,0,0,0);
	
	ClientFrame frame;
	JTextField searchField;
	
	/**
	 * Search selectors. update reads them to decide which trigger field the search text is matched
	 * against.
	 */
	BatRadioButton bodyButton;
	BatRadioButton nameButton;
	BatRadioButton commandButton;
	
	/**
	 * Form fields. Any change to them, including setText from loadTrigger or updateRegexpState,
	 * refreshes the preview and marks the trigger unsaved.
	 */
	JTextField nameField;
	JTextField bodyField;
	JTextField actionField;
	
	/**
	 * Anchor options. updateRegexpState adds or removes the leading ^ and trailing $ in the body
	 * field to match these boxes.
	 */
	TriggerCheckBox matchFromBeginningBox;
	TriggerCheckBox matchFromEndBox;
	BatRadioButton simpleButton;
	BatRadioButton regexpButton;
	
	/**
	 * Active flag. For triggers loaded from a script file this is the only value save writes back.
	 */
	TriggerCheckBox useBox;
	
	/**
	 * Lite and gag choices. All four share one ButtonGroup, so at most one of them is selected at
	 * a time.
	 */
	BatRadioButton noLite;
	BatRadioButton fullLite;
	BatRadioButton partialLite;
	BatRadioButton gag;
	
	/**
	 * Shows the trigger's script file name, as set by loadTrigger.
	 */
	JLabel scriptNameLabel;
	
	/**
	 * Read-only preview of the triggerManager.newTrigger call that matches the form.
	 */
	TextArea exampleScript;
	
	/**
	 * Ten priority cells. A priority p is shown by lighting cells 0 to p, and getPriority reads it
	 * back from the first unlit cell.
	 */
	PrioLabel[] prioLabels;
	
	/**
	 * Ten highlight colour slots. A slot whose c is null counts as empty and is skipped on save.
	 */
	ColorBox[] colorBoxes;
	
	JLabel selectColorLabel;
	
	/**
	 * May be a fresh Trigger not yet registered with TriggerManager. save registers it through
	 * addTrigger.
	 */
	Trigger trigger; // Current selected trigger
	
	JButton saveButton;
	
	/**
	 * Kept in step with saveButton's enabled state by setNeedSave.
	 */
	boolean needSave = false; // Whether the current trigger has been saved, or has changed since the save
	private JScrollPane scrollPane;

	/**
	 * The scrollbar UI instances are kept in fields so refreshUI can reinstall the same objects.
	 */
	private BatScrollbarVerticalUI batScrollbarVerticalUI = new BatScrollbarVerticalUI(null);
	private BatScrollbarHorizontalUI batScrollbarHorizontalUI = new BatScrollbarHorizontalUI();

	private JScrollPane exampleScriptPane;

	private BatScrollbarVerticalUI scrollbarVerticalUIexample = new BatScrollbarVerticalUI(null);

	
	
	/**
	 * Builds the left column (header, list, search) and the centre form, then starts on a blank
	 * trigger and queues the first list fill.
	 */
	public TriggerManagerFrame(ClientFrame frame)
	{
		// Passes the window title and an initial size of 750x600 to BatStandardFrame.
		super("Trigger Manager", "TriggerManager", new Dimension(750,600), frame, true, false);

		
		// Images must exist before the panel builders run, because those builders create icons
		// from them and the painters read their sizes.
		loadImages();

		
		this.frame = frame;
		
		JPanel content = new JPanel();  // Main content panel
		content.setOpaque(false);
		content.setBackground(CENTER_COLOR);
		
		setResizable(true);
		// Resizable, but the width stays at 750 while the height can vary from 600 to 900.
		setMaximumSize(new Dimension(750,900));
		setMinimumSize(new Dimension(750,600));
		
		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.setOpaque(false);
		
		// Fixes the list column at 230 wide. BorderLayout gives the remaining width to the centre
		// form.
		leftPanel.setPreferredSize(new Dimension(230,600));
		
		// The search panel is built first because it creates searchField and the selector buttons
		// that update reads.
		JPanel searchPanel = createSearchPanel();
		JPanel leftHeaderPanel = createLeftHeaderPanel();
		JScrollPane listPanel = createListPanel();
		
		
		leftPanel.add(leftHeaderPanel, BorderLayout.NORTH);
		leftPanel.add(listPanel, BorderLayout.CENTER);
		leftPanel.add(searchPanel, BorderLayout.SOUTH);
		
		JPanel centerPanel = createCenterPanel();
		
		content.setLayout(new BorderLayout());
		content.add(leftPanel, BorderLayout.WEST);
		content.add(centerPanel, BorderLayout.CENTER);
		
		setContentPane(content);
		
		setSize(new Dimension(750, 600));
		
		setAlphaValue(180);
		
		// Needs createCenterPanel to have finished, since loadTrigger touches every form control
		// and saveButton.
		newTrigger(); // Creates an empty trigger as the starting one
		// The list fill runs later on the event thread, because update goes through invokeLater.
		update();
		
	}

	/**
	 * Loads each image only if its field is still null. It then spins until COLOR_OFF, the last
	 * image requested, reports a width of at least 1. Image.getWidth returns -1 while the size is
	 * unknown, so the loop blocks the calling thread until that one image has a size.
	 */
	private void loadImages()
	{
		if (HEADER_LEFT == null)
			HEADER_LEFT = Main.imageHandler.getImage("GUI/triggermanager/trigm_headerleft.png", frame);
		if (HEADER_CENTER == null)
			HEADER_CENTER = Main.imageHandler.getImage("GUI/triggermanager/trigm_headercenter.png", frame);
		if (HEADER_RIGHT == null)
			HEADER_RIGHT = Main.imageHandler.getImage("GUI/triggermanager/trigm_headerright.png", frame);

		if (SEARCHPANEL_BG == null)
			SEARCHPANEL_BG = Main.imageHandler.getImage("GUI/triggermanager/trigm_searchbgright.png", frame);

		if (CREATE_BUTTON == null)
			CREATE_BUTTON = Main.imageHandler.getImage("GUI/triggermanager/trigm_button_new_trigger.png", frame);

		if (CHECKBOX_ON == null)
			CHECKBOX_ON = Main.imageHandler.getImage("GUI/triggermanager/trigm_checkbox_active.png", frame);
		if (CHECKBOX_OFF == null)
			CHECKBOX_OFF = Main.imageHandler.getImage("GUI/triggermanager/trigm_checkbox_inactive.png", frame);

		if (SEARCHFIELD_BG == null)
			SEARCHFIELD_BG = Main.imageHandler.getImage("GUI/triggermanager/trigm_searchfield.png", frame);

		if (RADIO_ON == null)
			RADIO_ON = Main.imageHandler.getImage("GUI/triggermanager/trigm_radio_active.png", frame);
		if (RADIO_OFF == null)
			RADIO_OFF = Main.imageHandler.getImage("GUI/triggermanager/trigm_radio_inactive.png", frame);

		if (INPUTFIELD_BG == null)
			INPUTFIELD_BG = Main.imageHandler.getImage("GUI/triggermanager/trigm_inputfield_narrow.png", frame);

		if (CONTENT_TOP == null)
			CONTENT_TOP = Main.imageHandler.getImage("GUI/triggermanager/trigm_contenttop.png", frame);
		if (CONTENT_BOTTOM == null)
			CONTENT_BOTTOM = Main.imageHandler.getImage("GUI/triggermanager/trigm_contentbottom.png", frame);
		if (CONTENT_SEPARATOR == null)
			CONTENT_SEPARATOR = Main.imageHandler.getImage("GUI/triggermanager/trigm_contentseparator.png", frame);

		if (SAMPLE_FIELD_BG == null)
			SAMPLE_FIELD_BG = Main.imageHandler.getImage("GUI/triggermanager/trigm_liteingame_bg.png", frame);

		if (DROPDOWN_BG == null)
			DROPDOWN_BG = Main.imageHandler.getImage("GUI/triggermanager/trigm_dropdown.png", frame);

		if (PRIO_ON == null)
			PRIO_ON = Main.imageHandler.getImage("GUI/triggermanager/trigm_prioritybg_active.png", frame);
		if (PRIO_OFF == null)
			PRIO_OFF = Main.imageHandler.getImage("GUI/triggermanager/trigm_prioritybg_inactive.png", frame);

		if (SAVE_BUTTON == null)
			SAVE_BUTTON = Main.imageHandler.getImage("GUI/triggermanager/trigm_button_save.png", frame);
		if (SAVE_BUTTON_DISABLED == null)
			SAVE_BUTTON_DISABLED = Main.imageHandler.getImage("GUI/triggermanager/trigm_button_save_disabled.png", frame);
		if (CANCEL_BUTTON == null)
			CANCEL_BUTTON = Main.imageHandler.getImage("GUI/triggermanager/trigm_button_cancel.png", frame);

		if (COLOR_ON == null)
			COLOR_ON = Main.imageHandler.getImage("GUI/triggermanager/trigm_colormask_active.png", frame);
		if (COLOR_OFF == null)
			COLOR_OFF = Main.imageHandler.getImage("GUI/triggermanager/trigm_colormask_inactive.png", frame);
		
		
		// Wait until the last image has loaded before we continue
		while (COLOR_OFF.getWidth(this) < 1) 
		{
			
		}
	}
	
	/**
	 * The overridden saveButton.setEnabled also swaps the icon, so the button looks disabled
	 * whenever nothing needs saving. saveButton must already exist when this is called.
	 */
	public void setNeedSave(boolean needed)
	{
		this.needSave = needed;
		saveButton.setEnabled(needed);
		
	}
	
	/**
	 * Read by checkSave before any action that would replace the form's contents.
	 */
	public boolean needSave()
	{
		return needSave;
	}
	
	/**
	 * Builds the editing form on a panel with a null layout. Every control is placed by setBounds
	 * at offsets from START_X and START_Y, so adding a control means choosing its coordinates by
	 * hand. The method also wires each control's listener to updateRegexpState,
	 * updateExampleScript and setNeedSave.
	 */
	private JPanel createCenterPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		
		JPanel centerHeaderPanel = createCenterHeaderPanel();  // Contains button to create new trigger
		
		// Panel with actual content
		JPanel content = new JPanel()
		{
			@Override
			public void paintComponent(Graphics g)
			{
				g.setColor(CENTER_COLOR);
				// Fills only the band between the top and bottom images. For example, with a panel
				// 500 high and top and bottom images 10 high each, it fills y from 10 with a
				// height of 480.
				g.fillRect(0, CONTENT_TOP.getHeight(TriggerManagerFrame.this), getWidth(), getHeight()-CONTENT_TOP.getHeight(TriggerManagerFrame.this) - CONTENT_BOTTOM.getHeight(TriggerManagerFrame.this));
				g.drawImage(CONTENT_TOP, 0, 0, getWidth(), CONTENT_TOP.getHeight(TriggerManagerFrame.this), TriggerManagerFrame.this);
				g.drawImage(CONTENT_BOTTOM, 0, getHeight()-CONTENT_BOTTOM.getHeight(TriggerManagerFrame.this), getWidth(), CONTENT_BOTTOM.getHeight(TriggerManagerFrame.this), TriggerManagerFrame.this);
				// The panel is not opaque, so super paints no background over the images drawn
				// above.
				super.paintComponent(g);
			}
		};
		content.setOpaque(false);
		content.setBackground(CENTER_COLOR);
		
		// With no layout manager, size changes to the window do not move these controls.
		content.setLayout(null);
		
		Color labelColor = Color.decode("#506A7B");
		
		
		final int START_X = 20;
		final int START_Y = 20;
		JLabel nameLabel = new JLabel("Trigger name");
		fixStandardFont(nameLabel);
		nameLabel.setForeground(labelColor);
		nameLabel.setBounds(START_X, START_Y, 70, 20);		
		
		content.add(nameLabel);
		
		nameField = new TextField();
		// The same three callbacks handle every kind of edit. Because loadTrigger's setText also
		// lands here, loadTrigger ends by clearing needSave.
		nameField.getDocument().addDocumentListener(new DocumentListener()
		{
			
			@Override
			public void changedUpdate(DocumentEvent e)
			{
				updateExampleScript();
				setNeedSave(true);
			}
			
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				updateExampleScript();
				setNeedSave(true);
			}
			
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				updateExampleScript();
				setNeedSave(true);
			}
		});
		
		// The field starts at x 95 (20+75) and is 170 wide, so the hint label after it starts at
		// 95+170+5 = 270.
		nameField.setBounds(START_X+75, START_Y, 170, 22);
		
		
		content.add(nameField);
		
		JLabel uniqueLabel = new JLabel("MUST BE UNIQUE AMONG ALL TRIGGERS");
		uniqueLabel.setForeground(Color.decode("#35444D"));
		uniqueLabel.setBounds(START_X+75+170+5, START_Y, 200, 20);
		content.add(uniqueLabel);
		
		JLabel bodyLabel = new JLabel("Trigger body");
		fixStandardFont(bodyLabel);
		bodyLabel.setForeground(labelColor);
		bodyLabel.setBounds(START_X, START_Y+35, 70, 20);
		content.add(bodyLabel);
		
		bodyField = new TextField();
		// updateRegexpState rewrites this field with setText, which comes back through these
		// listeners and marks the trigger unsaved.
		bodyField.getDocument().addDocumentListener(new DocumentListener()
		{
			
			@Override
			public void changedUpdate(DocumentEvent e)
			{
				updateExampleScript();
				setNeedSave(true);
			}
			
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				updateExampleScript();
				setNeedSave(true);
			}
			
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				updateExampleScript();
				setNeedSave(true);
			}
		});
		bodyField.setBounds(START_X+75, START_Y+35, 400, 22);
		content.add(bodyField);
		
		JLabel actionLabel = new JLabel("Trigger action");
		fixStandardFont(actionLabel);
		actionLabel.setForeground(labelColor);
		actionLabel.setBounds(START_X, START_Y+70, 70, 20);
		content.add(actionLabel);
		
		actionField = new TextField();
		actionField.getDocument().addDocumentListener(new DocumentListener()
		{
			
			@Override
			public void changedUpdate(DocumentEvent e)
			{
				updateExampleScript();
				setNeedSave(true);
			}
			
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				updateExampleScript();
				setNeedSave(true);
			}
			
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				updateExampleScript();
				setNeedSave(true);
			}
		});
		actionField.setBounds(START_X+75, START_Y+70, 400, 22);
		content.add(actionField);
		
		matchFromBeginningBox = new TriggerCheckBox();
		// Toggling the anchor rewrites the body text immediately, rather than waiting for save.
		matchFromBeginningBox.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateRegexpState();
				setNeedSave(true);
				
			}
		});
		
		matchFromBeginningBox.setBounds(START_X+75, START_Y+105, 15, 15);
		content.add(matchFromBeginningBox);
		
		JLabel matchFromBeginningLabel = new JLabel("Match from the beginning");
		// Calling setSelected on the box fires no ActionEvent. The label's handler therefore
		// repeats the box's own updateRegexpState and setNeedSave calls.
		matchFromBeginningLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				matchFromBeginningBox.setSelected(!matchFromBeginningBox.isSelected());
				updateRegexpState();
				setNeedSave(true);
			}
			
		});
		
		fixStandardFont(matchFromBeginningLabel);
		matchFromBeginningLabel.setBounds(START_X+75+23, START_Y+105, 130, 16);
		matchFromBeginningLabel.setForeground(Color.LIGHT_GRAY);
		content.add(matchFromBeginningLabel);
		
		matchFromEndBox = new TriggerCheckBox();
		matchFromEndBox.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateRegexpState();
				setNeedSave(true);
				
			}
			
		});
		matchFromEndBox.setBounds(START_X+75, START_Y+105+25, 15, 15);
		content.add(matchFromEndBox);
		
		JLabel matchFromEndLabel = new JLabel("Match from the end");
		matchFromEndLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				matchFromEndBox.setSelected(!matchFromEndBox.isSelected());
				updateRegexpState();
				setNeedSave(true);
			}
			
			
		});
		fixStandardFont(matchFromEndLabel);
		matchFromEndLabel.setBounds(START_X+75+23, START_Y+105+25, 130, 16);
		matchFromEndLabel.setForeground(Color.LIGHT_GRAY);
		content.add(matchFromEndLabel);
		
		
		// HTML tooltip text shared by the Simple button and its label.
		final String simpleTooltip = "<html><body style='padding:3px;'><font color='#8A929C'>Simple type is a regexp that matches every character</font></body></html>";
		
		simpleButton = new BatRadioButton();
		simpleButton.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateRegexpState();
				setNeedSave(true);
			}
		});
		// Hovering switches to the hand cursor and shows the tooltip through BatTooltipManager.
		// Leaving restores both.
		simpleButton.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseEntered(MouseEvent e)
			{
				setCursor(Main.handCursor);
				BatTooltipManager.getInstance().showTooltip(simpleButton, simpleTooltip, e);
			}
			@Override
			public void mouseExited(MouseEvent e)
			{
				setCursor(Main.defCursor);
				BatTooltipManager.getInstance().hideTooltip();
			}
		});
		
		simpleButton.setBounds(START_X+75+170, START_Y+105, 15, 15);
		content.add(simpleButton);
		
		JLabel simpleLabel = new JLabel("Simple");
		simpleLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				// simpleButton is in matchGroup, which ignores an attempt to deselect its selected
				// button. Clicking the label therefore can only select Simple, never clear it.
				simpleButton.setSelected(!simpleButton.isSelected());
				updateRegexpState();
				setNeedSave(true);
			}
			
			
			@Override
			public void mouseEntered(MouseEvent e)
			{
				setCursor(Main.handCursor);
				BatTooltipManager.getInstance().showTooltip(simpleLabel, simpleTooltip, e);
			}
			@Override
			public void mouseExited(MouseEvent e)
			{
				setCursor(Main.defCursor);
				BatTooltipManager.getInstance().hideTooltip();
			}
		});
		fixStandardFont(simpleLabel);
		simpleLabel.setBounds(START_X+75+23+170, START_Y+105, 130, 16);
		simpleLabel.setForeground(Color.LIGHT_GRAY);
		content.add(simpleLabel);
		
		regexpButton = new BatRadioButton();
		regexpButton.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateRegexpState();
				setNeedSave(true);
			}
		});
		regexpButton.setBounds(START_X+75+170, START_Y+105+25, 15, 15);
		content.add(regexpButton);
		
		JLabel regexpLabel = new JLabel("Regexp");
		regexpLabel.addMouseListener(new MouseAdapter()
		{
			// Like the Simple label: through matchGroup, this click can only select Regexp.
			public void mousePressed(MouseEvent e)
			{
				regexpButton.setSelected(!regexpButton.isSelected());
				updateRegexpState();
				setNeedSave(true);
			}
		});
		fixStandardFont(regexpLabel);
		regexpLabel.setBounds(START_X+75+23+170, START_Y+105+25, 130, 16);
		regexpLabel.setForeground(Color.LIGHT_GRAY);
		content.add(regexpLabel);
		
		
		JPanel separator1 = new Separator();
		// Separators are 475 wide and 2 high. The Separator class stretches its image to fit those
		// bounds.
		separator1.setBounds(START_X, START_Y+160, 475, 2);
		
		content.add(separator1);
		
		// Simple and Regexp are mutually exclusive. Simple is the starting choice, and setSelected
		// fires no action, so the body is not rewritten here.
		ButtonGroup matchGroup = new ButtonGroup();
		matchGroup.add(simpleButton);
		matchGroup.add(regexpButton);
		simpleButton.setSelected(true);
		
		JLabel litesLabel = new JLabel("Lites/gag");
		fixStandardFont(litesLabel);
		litesLabel.setForeground(labelColor);
		litesLabel.setBounds(START_X, START_Y+180, 70, 15);
		content.add(litesLabel);
		
		noLite = new BatRadioButton();
		// Every lite or gag choice updates the colour boxes' visibility, then reruns
		// updateRegexpState, which also refreshes the preview and its partial-lite warning.
		noLite.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateColorBoxes();
				updateRegexpState();
				setNeedSave(true);
				
			}
			
		});
		
		fullLite = new BatRadioButton();
		fullLite.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateColorBoxes();
				updateRegexpState();
				setNeedSave(true);
				
			}
			
		});
		
		partialLite = new BatRadioButton();
		partialLite.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateColorBoxes();
				updateRegexpState();
				setNeedSave(true);
				
			}
			
		});
		
		gag = new BatRadioButton();
		gag.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateColorBoxes();
				updateRegexpState();
				setNeedSave(true);
				
			}
			
		});
		
		// gag is in the same group as the lite choices, so choosing Gag clears any lite choice and
		// the reverse.
		ButtonGroup liteGroup = new ButtonGroup();
		liteGroup.add(noLite);
		liteGroup.add(fullLite);
		liteGroup.add(partialLite);
		liteGroup.add(gag);
		
		noLite.setSelected(true);
		
		// Each label's toggle goes through liteGroup, so a click can only select its button, never
		// deselect it.
		JLabel noLiteLabel = new JLabel("No lite");
		noLiteLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				noLite.setSelected(!noLite.isSelected());
				updateColorBoxes();
				updateRegexpState();
				setNeedSave(true);
			}
		});
		JLabel fullLiteLabel = new JLabel("Full lite");
		fullLiteLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				fullLite.setSelected(!fullLite.isSelected());
				updateColorBoxes();
				updateRegexpState();
				setNeedSave(true);
			}
		});
		
		JLabel partialLiteLabel = new JLabel("Partial lite");
		partialLiteLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				partialLite.setSelected(!partialLite.isSelected());
				updateColorBoxes();
				updateRegexpState();
				setNeedSave(true);
			}
		});
		
		JLabel gagLabel = new JLabel("Gag");
		gagLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				gag.setSelected(!gag.isSelected());
				updateColorBoxes();
				updateRegexpState();
				setNeedSave(true);
			}
		});
		
		fixStandardFont(noLiteLabel);
		fixStandardFont(fullLiteLabel);
		fixStandardFont(partialLiteLabel);
		fixStandardFont(gagLabel);
		noLiteLabel.setForeground(Color.LIGHT_GRAY);
		fullLiteLabel.setForeground(Color.LIGHT_GRAY);
		partialLiteLabel.setForeground(Color.LIGHT_GRAY);
		gagLabel.setForeground(Color.LIGHT_GRAY);
		
		// The row is chained left to right. noLite sits at x 95, its label at 113 (95+15+3) and 60
		// wide, fullLite at 175, and its label at 193. Partial lite follows at 255 and 273, and
		// Gag at 335 and 353, all on y 200.
		noLite.setBounds(START_X+75, START_Y+180, 15, 15);
		noLiteLabel.setBounds(noLite.getX()+noLite.getWidth()+3, noLite.getY(), 60, 15);
		
		fullLite.setBounds(noLiteLabel.getX()+noLiteLabel.getWidth()+2, noLite.getY(), 15, 15);
		fullLiteLabel.setBounds(fullLite.getX()+fullLite.getWidth()+3, noLite.getY(), 60, 15);

		partialLite.setBounds(fullLiteLabel.getX()+fullLiteLabel.getWidth()+2, noLite.getY(), 15, 15);
		partialLiteLabel.setBounds(partialLite.getX()+partialLite.getWidth()+3, noLite.getY(), 60, 15);

		gag.setBounds(partialLiteLabel.getX()+partialLiteLabel.getWidth()+2, noLite.getY(), 15, 15);
		gagLabel.setBounds(gag.getX()+gag.getWidth()+3, noLite.getY(), 60, 15);
		
		content.add(noLite);
		content.add(noLiteLabel);
		content.add(fullLite);
		content.add(fullLiteLabel);
		content.add(partialLite);
		content.add(partialLiteLabel);
		content.add(gag);
		content.add(gagLabel);
				
		
		
		// Ten slots, 23 apart from x 95, in the row 25 below the lite buttons (y 225). They start
		// empty.
		colorBoxes = new ColorBox[10];
		
		for (int i=0;i<10;i++)
		{
			colorBoxes[i] = new ColorBox(null);
			colorBoxes[i].setBounds(START_X+75+23*i, gagLabel.getY()+25, 22, 23);	
			content.add(colorBoxes[i]);
			
		}
			
		selectColorLabel = new JLabel("Click boxes to select colors");
		fixStandardFont(selectColorLabel);
		selectColorLabel.setForeground(Color.decode("#35444D"));
		// Placed just right of the last box, which sits at 95+23*9 = 302, giving x 329.
		selectColorLabel.setBounds(colorBoxes[colorBoxes.length-1].getX()+27, colorBoxes[colorBoxes.length-1].getY(), 200, 23);
		content.add(selectColorLabel);
		
		
		JPanel separator2 = new Separator();
		separator2.setBounds(START_X, START_Y+240, 475, 2);
		
		content.add(separator2);
		
		JLabel scriptLabel = new JLabel("Script");
		fixStandardFont(scriptLabel);
		scriptLabel.setForeground(labelColor);
		scriptLabel.setBounds(START_X, START_Y+250, 70, 15);
		content.add(scriptLabel);
		
		// This placeholder text is replaced by loadTrigger with the trigger's script file name.
		scriptNameLabel = new JLabel("undefined");
		scriptNameLabel.setForeground(Color.decode("#35444D"));
		scriptNameLabel.setBounds(START_X+75, START_Y+250, 200, 15);
		content.add(scriptNameLabel);
		
		JLabel exampleLabel = new JLabel("Example code");
		fixStandardFont(exampleLabel);
		exampleLabel.setForeground(labelColor);
		exampleLabel.setBounds(START_X, START_Y+270, 70, 15);
		content.add(exampleLabel);
		
		JLabel copyLabel = new JLabel("(copy)");
		// Copies the whole preview, not just a selection, to the system clipboard.
		copyLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				String selected = exampleScript.getText();
				StringSelection selection = new StringSelection(selected);
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);			
			}
			
			@Override
			public void mouseEntered(MouseEvent e)
			{
				setCursor(Main.handCursor);
			}
			
			@Override
			public void mouseExited(MouseEvent e)
			{
				setCursor(Main.defCursor);
			}
		});
		fixStandardFont(copyLabel);
		copyLabel.setForeground(Color.decode("#A0BAD9"));
		copyLabel.setBounds(START_X, START_Y+270+15, 35, 15);
		content.add(copyLabel);
		
		// The preview is read-only. The TextArea subclass also copies any selection of two or more
		// characters when the mouse is released.
		exampleScript = new TextArea();
		exampleScript.setEditable(false);
		exampleScriptPane = new JScrollPane(exampleScript);
		
		// The vertical bar is always shown, so the preview's width does not change as the text
		// grows.
		exampleScriptPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		exampleScriptPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		exampleScriptPane.setOpaque(false);
		exampleScriptPane.getViewport().setOpaque(false);
		
		JScrollBar scrollBar = exampleScriptPane.getVerticalScrollBar();
		scrollBar.setUI(scrollbarVerticalUIexample);
		scrollBar.setOpaque(false);
		
		scrollBar = exampleScriptPane.getHorizontalScrollBar();
		scrollBar.setUI(batScrollbarHorizontalUI);
		scrollBar.setOpaque(false);
		
		
		exampleScriptPane.setBorder(null);
		exampleScriptPane.setBounds(START_X+75, START_Y+270, 400, 80);
		
		content.add(exampleScriptPane);
		
		Separator separator3 = new Separator();
		separator3.setBounds(START_X, START_Y+355, 475, 2);
		content.add(separator3);
	
		JLabel prioLabel = new JLabel("Priority");
		fixStandardFont(prioLabel);
		prioLabel.setForeground(labelColor);
		prioLabel.setBounds(START_X, START_Y+365, 70, 22);
		content.add(prioLabel);
		
		// Cell i shows the number i and sits at x 95+24*i, so cell 9 is at 311.
		prioLabels = new PrioLabel[10];
		for (int i=0;i<10;i++)
		{
			prioLabels[i] = new PrioLabel(i);
			prioLabels[i].setBounds(START_X+75+24*i, START_Y+365, 21, 22);
			content.add(prioLabels[i]);
		}
		
		Separator separator4 = new Separator();
		separator4.setBounds(START_X, START_Y+395, 475, 2);
		content.add(separator4);
		
		JLabel useLabel = new JLabel("Use trigger");
		fixStandardFont(useLabel);
		useLabel.setForeground(labelColor);
		useLabel.setBounds(START_X, START_Y+405, 70, 15);
		content.add(useLabel);
		
		useBox = new TriggerCheckBox();
		// The active flag does not appear in the preview, so only the dirty state changes.
		useBox.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setNeedSave(true);
			}
		});
		useBox.setBounds(START_X+75, START_Y+405, 15, 15);
		
		
		JLabel useBoxLabel = new JLabel("Use this trigger");
		useBoxLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				useBox.setSelected(!useBox.isSelected());
				setNeedSave(true);
			}
			
		});
		fixStandardFont(useBoxLabel);
		useBoxLabel.setForeground(Color.LIGHT_GRAY);
		useBoxLabel.setBounds(START_X+75+23, START_Y+405, 100, 15);
		
		content.add(useBox);
		content.add(useLabel);
		content.add(useBoxLabel);
			
		// Anonymous subclass. setEnabled swaps the icon, and paintComponent draws the enabled or
		// disabled image at the origin instead of the default button look.
		saveButton = new JButton(new ImageIcon(SAVE_BUTTON))
		{
			@Override
			public void setEnabled(boolean enabled)
			{
				super.setEnabled(enabled);
				if (enabled)
				{
					saveButton.setIcon(new ImageIcon(SAVE_BUTTON));
				}
				else
				{
					saveButton.setIcon(new ImageIcon(SAVE_BUTTON_DISABLED));
				}
			}
			
			@Override
			public void paintComponent(Graphics g)
			{
				if (saveButton.isEnabled())
					g.drawImage(SAVE_BUTTON, 0, 0, null, this);
				else
					g.drawImage(SAVE_BUTTON_DISABLED, 0, 0, null, this);
			}
		};
		
		// Turns off the default border, fill and focus ring, so only the image is painted.
		saveButton.setBorderPainted(false);
		saveButton.setContentAreaFilled(false);
		saveButton.setFocusPainted(false);
		
		saveButton.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
		saveButton.setBounds(START_X, START_Y+460, 121, 33);
		content.add(saveButton);
		
		final JButton cancelButton = new JButton(new ImageIcon(CANCEL_BUTTON));
		cancelButton.setBorderPainted(false);
		cancelButton.setContentAreaFilled(false);
		cancelButton.setFocusPainted(false);
		
		// Offers to save pending edits, then loads a blank Trigger, which clears needSave, and
		// hides the window.
		cancelButton.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				checkSave();
				Trigger t = new Trigger();
				loadTrigger(t);
				setVisible(false);
				
			}
		});
		
		cancelButton.setBounds(START_X+125, START_Y+460, 121, 33);
		content.add(cancelButton);
		
		JLabel duplicateLabel = new JLabel("Duplicate trigger");
		fixStandardFont(duplicateLabel);
		// Keeps the current form values, appends " DUPLICATE" to the name and points `trigger` at
		// a fresh Trigger. The name edit marks the form unsaved, so a later save writes the copied
		// values into the new object and registers it alongside the original.
		duplicateLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				checkSave();
				System.out.println("Duplicating trigger");
				Trigger t = new Trigger();
				nameField.setText(nameField.getText() + " DUPLICATE");
				trigger = t;
			}
			
			@Override
			public void mouseExited(MouseEvent e)
			{
				setCursor(Main.defCursor);
			}
			
			@Override
			public void mouseEntered(MouseEvent e)
			{
				setCursor(Main.handCursor);
			}
		});
		duplicateLabel.setForeground(labelColor);
		duplicateLabel.setBounds(START_X+300, START_Y+460-3, 100, 30);
		
		JLabel deleteLabel = new JLabel("Delete trigger");
		// delete refuses triggers from script files. Otherwise it drops the current trigger and
		// resets the form.
		deleteLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				delete();
			}
			
			@Override
			public void mouseExited(MouseEvent e)
			{
				setCursor(Main.defCursor);
			}
			
			@Override
			public void mouseEntered(MouseEvent e)
			{
				setCursor(Main.handCursor);
			}
		});
		deleteLabel.setForeground(labelColor);
		deleteLabel.setBounds(START_X+405, START_Y+460-3, 100, 30);
		fixStandardFont(deleteLabel);
		
		content.add(duplicateLabel);
		content.add(deleteLabel);
		
		// Plain text divider between the Duplicate and Delete links.
		JLabel sep = new JLabel("|");
		sep.setForeground(labelColor);
		sep.setBounds(START_X+390, START_Y+460-3, 5, 30);
		content.add(sep);
		

		// Leaves a 6 pixel margin on the right and bottom of the form.
		JPanel contentContainer = new JPanel(new BorderLayout());
		contentContainer.setOpaque(false);
		contentContainer.setBorder(new EmptyBorder(0,0,6,6));
		contentContainer.add(content, BorderLayout.CENTER);

		
		panel.add(centerHeaderPanel, BorderLayout.NORTH);
		panel.add(contentContainer, BorderLayout.CENTER);
		
		return panel;
	}
	
	/**
	 * Draws CONTENT_SEPARATOR stretched to the panel's bounds and paints nothing else.
	 */
	private class Separator extends JPanel
	{
		public Separator()
		{
			setOpaque(false);
		}
		@Override
		public void paintComponent(Graphics g)
		{
			g.drawImage(CONTENT_SEPARATOR, 0, 0, getWidth(), getHeight(), TriggerManagerFrame.this);
		}
	}
	
	private void fixStandardFont(JComponent component)
	{
	}
	
	/**
	 * Normalises the body, then rebuilds it from the options. It strips at most one suffix
	 * ("[.]$", then "[.]", then "$", longest first so "[.]$" is not only half removed) and one
	 * leading ^. It then appends "[.]" for Simple, prepends ^ and appends $ as the boxes say. For
	 * example, "^foo[.]$" with Regexp, beginning ticked and end unticked becomes "foo" and then
	 * "^foo".
	 */
	private void updateRegexpState()
	{
		String body = bodyField.getText();
		if (body.endsWith("[.]$"))
			body = body.substring(0, body.length()-4);
		else if (body.endsWith("[.]"))
			body = body.substring(0, body.length()-3);
		else if (body.endsWith("$"))
			body = body.substring(0, body.length()-1);

		if (body.startsWith("^"))
			body = body.substring(1);
		
		// "[.]" goes on before the $ so the $ stays last. loadTrigger relies on this order to
		// detect Simple.
		if (simpleButton.isSelected())
			body = body + "[.]";
		
		if (matchFromBeginningBox.isSelected())
			body = "^" + body;
		
		if (matchFromEndBox.isSelected())
			body = body + "$";

		// Fires the body field's document listeners, which refresh the preview and mark the
		// trigger unsaved.
		bodyField.setText(body);
		updateExampleScript();
	}
	
	
	/** The text as the inside of a script string literal: backslashes and quotes escaped. */
	private static String quoted(String text)
	{
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Builds the preview text. The arguments are priority, quoted name, body and action, then the
	 * gag, full lite and partial lite flags, then a colours argument and Font.PLAIN. For example,
	 * priority 3, name hp, body ^hp and action heal with no lite end in "\tnull, Font.PLAIN);".
	 */
	private void updateExampleScript()
	{
		// Partial lite with Simple shows only a notice, and the previous script text is replaced.
		if (partialLite.isSelected() && !regexpButton.isSelected())
		{
			exampleScript.setText("Partial lite only works with Regexp setting!");
			return;
		}
		String script = "triggerManager.newTrigger(\n"
			+ "\t" + getPriority() + ",\n"
			+ "\t\"" + quoted(nameField.getText()) + "\",\n"
			+ "\t\"" + quoted(bodyField.getText()) + "\",\n"
			+ "\t\"" + quoted(actionField.getText()) + "\",\n"
			+ "\t" + gag.isSelected() + ",\n"
			+ "\t" + (fullLite.isSelected()) + ",\n"
			+ "\t" + (partialLite.isSelected()) + ",\n"
		;

		// Without a lite, the colours argument is the literal null.
		if (!fullLite.isSelected() && !partialLite.isSelected())
		{
			script += "\tnull, Font.PLAIN);";
		}
		else
		{
			// Check colors
			ArrayList<Color> colors = getSelectedColors();

			// A lite with no colours chosen gives an empty array rather than null.
			if (colors.size() < 1)
			{
				script += "\tnew Color[0], Font.PLAIN);";
			}
			else
			{
				// Colours appear comma-separated in box order. For example, red and blue give "new
				// Color[]{new Color(255,0,0),new Color(0,0,255)}, Font.PLAIN);". Alpha is not
				// written.
				script += "\tnew Color[]{";
				int i=0;
				for (Color c : colors)
				{
					if (i>0)
						script += ",";
					script += "new Color(";

					script += c.getRed() + ",";
					script += c.getGreen() + ",";
					script += c.getBlue() + ")";

					i++;
				}
				script += "}, Font.PLAIN);";
			}
		}
		
		exampleScript.setText(script);
		// Puts the caret at the start so the preview shows its first line.
		exampleScript.setCaretPosition(0);
	}
	
	/**
	 * Copies the Trigger into every control and makes it the current one. The setText and setPrio
	 * calls along the way mark the trigger unsaved and refresh the preview from half-filled
	 * fields, so the method ends with a full preview rebuild and setNeedSave(false).
	 */
	private void loadTrigger(Trigger trigger)
	{
		
		this.trigger = trigger;
		
		nameField.setText(trigger.getName());
		bodyField.setText(trigger.getRegexp());
		actionField.setText(trigger.getCommand());

		// Lights cells 0 to the trigger's priority.
		setPrio(trigger.getPriority());
		
		// Within liteGroup, a true setSelected clears the others and a false one on the selected
		// button is ignored, so the last true call wins. gag is set last, so a suppressing trigger
		// shows Gag even when a lite flag is also set.
		fullLite.setSelected(trigger.isHiliteAll());
		partialLite.setSelected(trigger.isHiliteMatch());

		noLite.setSelected(!trigger.isHiliteAll() && !trigger.isHiliteMatch());
		gag.setSelected(trigger.isSupress());
		
		scriptNameLabel.setText(trigger.getScriptFileName());

		useBox.setSelected(trigger.isActive());
		
		// Uses the lite buttons just set to show or hide the colour slots.
		updateColorBoxes();

		// Script-file triggers get read-only text and match controls. useBox stays enabled, and
		// the colour slots and priority cells check isFromScriptFile themselves.
		boolean enabled = !this.trigger.isFromScriptFile();

		fullLite.setEnabled(enabled);
		partialLite.setEnabled(enabled);
		gag.setEnabled(enabled);
		nameField.setEnabled(enabled);
		bodyField.setEnabled(enabled);
		actionField.setEnabled(enabled);
		noLite.setEnabled(enabled);
		regexpButton.setEnabled(enabled);
		simpleButton.setEnabled(enabled);
		matchFromBeginningBox.setEnabled(enabled);
		matchFromEndBox.setEnabled(enabled);

		
		// The anchor boxes are derived from the body text. setSelected fires no action, so the
		// body is not rewritten here.
		if (bodyField.getText().startsWith("^"))
			matchFromBeginningBox.setSelected(true);
		else
			matchFromBeginningBox.setSelected(false);
		
		if (bodyField.getText().endsWith("$"))
			matchFromEndBox.setSelected(true);
		else
			matchFromEndBox.setSelected(false);
			
		// A "[.]" suffix, with or without a trailing $, means Simple. For example, "hp[.]$"
		// selects Simple and "hp$" selects Regexp.
		if (bodyField.getText().endsWith("[.]$") || bodyField.getText().endsWith("[.]"))
		{
			simpleButton.setSelected(true);
			// The false call is ignored by matchGroup. The true call on the other button does the
			// switch.
			regexpButton.setSelected(false);
		}
		else 
		{
			simpleButton.setSelected(false);
			regexpButton.setSelected(true);
		}
			
		// All slots are cleared first, so slots beyond the trigger's colour count end up empty.
		for (int i=0;i<colorBoxes.length;i++)
		{
			colorBoxes[i].c = null;
		}

		Color[] colors = trigger.getHiliteColors();
		if (colors != null)
		{
			// Copies at most ten colours and skips null entries. Each copy is rebuilt from RGB
			// only, so alpha is not carried over.
			for (int i=0;i<colorBoxes.length && i < colors.length;i++)
			{
				if (colors[i] != null)
					colorBoxes[i].c = new Color(colors[i].getRed(), colors[i].getGreen(), colors[i].getBlue());
			}
		}
		
		updateExampleScript();
		setNeedSave(false);
	}
	
	/**
	 * Script-file triggers are refused with a message. Otherwise the trigger is removed from
	 * TriggerManager, the form is reset to a blank trigger and a list rebuild is queued.
	 */
	private void delete()
	{
		if (trigger.isFromScriptFile())
		{
			JOptionPane.showMessageDialog(this, "Triggers loaded from scripts cannot be deleted here.");
			return;
		}
		TriggerManager.getInstance().removeTrigger(trigger);
		
		newTrigger();
		update();
		
		return;
	}
	
	/**
	 * A fresh Trigger with an empty name. loadTrigger already clears needSave, and the extra call
	 * here repeats that.
	 */
	private void newTrigger()
	{
		Trigger t = new Trigger();
		t.setName("");
		loadTrigger(t);
		setNeedSave(false);
	}
	
	/**
	 * Used to save the edited trigger
	 */
	private void save()
	{
		if (nameField.getText().length() < 1)
		{
			JOptionPane.showMessageDialog(this, "A trigger must have a name defined.");
			return;
		}
		
		if (trigger.isFromScriptFile())
		{
			// Update only the activated state
			trigger.setActive(useBox.isSelected());
			
		}
		else
		{
			// See if the regexp is valid
			try
			{
				// Compiled only to validate the body. The Pattern is discarded, and a syntax
				// error's message is shown to the user.
				Pattern.compile(bodyField.getText());
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(this, "Invalid regexp for trigger body:\n" + e.getMessage());
				return;
			}
			
			
			// See if the name is taken
			Vector<Trigger> triggers = TriggerManager.getInstance().getTriggers();
			for (Trigger t : triggers)
			{
				// Identity comparison, so re-saving an existing trigger does not clash with its
				// own name.
				if (t == trigger)
					continue;
				
				// Names are compared without case, so "Heal" and "heal" clash.
				if (t.getName().equalsIgnoreCase(nameField.getText()))
				{
					JOptionPane.showMessageDialog(this, "There is already a trigger with this name.");
					return;
				}
			}
			
			trigger.setName(nameField.getText());
			trigger.setActive(useBox.isSelected());
			trigger.setCommand(actionField.getText());
			trigger.setRegexp(bodyField.getText());
	
			ArrayList<Color> colors = new ArrayList<Color>();
			// Empty slots are skipped. For example, colours in slots 0 and 3 give an array of
			// length 2, in slot order.
			for (int i=0;i<colorBoxes.length;i++)
			{
				if (colorBoxes[i].c != null)
				{
					colors.add(colorBoxes[i].c);
				}
			}
			trigger.setHiliteColors(colors.toArray(new Color[colors.size()]));
			trigger.setHiliteAll(fullLite.isSelected());
			trigger.setHiliteMatch(partialLite.isSelected());
	
			trigger.setSupress(gag.isSelected());
			
			trigger.setPriority(getPriority());
			
			// Called for new and already registered triggers alike. The result depends on how
			// TriggerManager.addTrigger handles repeats.
			TriggerManager.getInstance().addTrigger(trigger);		
			// Reloading re-derives the anchor and Simple states from the saved body and clears
			// needSave.
			loadTrigger(trigger);
			update();
		}
		
		// Repainting refreshes the rows, for example the active checkbox after a script trigger's
		// flag changes.
		list.repaint();	

		
	}
	
	/**
	 * Returns the index before the first unlit cell. For example, cells 0 to 4 lit returns 4, cell
	 * 0 unlit returns -1, and all ten lit returns 9. This matches setPrio, which lights cells 0 to
	 * p.
	 */
	private int getPriority()
	{
		for (int i=0;i<prioLabels.length;i++)
		{
			if (!prioLabels[i].on)
				return i-1;
		}
		return 9;
	}
	
	/**
	 * One clickable colour slot. c holds the chosen colour, or null when the slot is empty.
	 */
	private class ColorBox extends JLabel
	{
		Color c;
		boolean on;

		public ColorBox(Color c)
		{
			super("");

			this.c = c;
			on = false;
			
			addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent e)
				{
					// Ignored for script-file triggers. JColorChooser.showDialog returns null when
					// cancelled, so cancelling empties the slot.
					if (!trigger.isFromScriptFile())
					{
						Color color = JColorChooser.showDialog(Main.frame, "Choose color", ColorBox.this.c);
						ColorBox.this.c = color;
						ColorBox.this.repaint();
						updateExampleScript();
						setNeedSave(true);
					}
				}
			});
			
			setPreferredSize(new Dimension(22, 23));
			setMaximumSize(new Dimension(22,23));
			setMinimumSize(new Dimension(22,23));
		}
		@Override
		public void paintComponent(Graphics g)
		{
			Image bg;
			if (on)
				bg = COLOR_ON;
			else
				bg = COLOR_OFF;
			
			// An empty slot is filled grey. The mask image is then drawn over the fill at 22x23.
			if (this.c == null)
				g.setColor(Color.GRAY);
			else
				g.setColor(c);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			
			g.drawImage(bg, 0, 0, 22, 23, null, TriggerManagerFrame.this);
			super.paintComponent(g);
		}
	}
	
	/**
	 * One priority cell. Its text is its index, and on decides which background image is drawn.
	 */
	private class PrioLabel extends JLabel
	{
		boolean on;
		int prio;
		
		public PrioLabel(int prio)
		{
			super("" + prio);
			
			this.prio = prio;
			
			setOpaque(false);
			on = false;
			setForeground(Color.WHITE);
			this.setHorizontalTextPosition(SwingConstants.CENTER);
			this.setHorizontalAlignment(SwingConstants.CENTER);
			
			addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent e)
				{
					// Clicking cell i sets priority i, lighting cells 0 to i. Script-file triggers
					// ignore the click.
					if (!trigger.isFromScriptFile())
						setPrio(PrioLabel.this.prio);
				}
			});
			
		}
		
		/**
		 * Only stores the flag and does not repaint. setPrio writes on directly and repaints each
		 * cell itself.
		 */
		public void setOn(boolean isOn)
		{
			this.on = isOn;
		}
		@Override
		public void paintComponent(Graphics g)
		{
			Image bg;
			if (on)
				bg = PRIO_ON;
			else
				bg = PRIO_OFF;
			
			// The background is drawn first, so super paints the number on top.
			g.drawImage(bg, 0, 0, 21, 22, null, TriggerManagerFrame.this);


			
			super.paintComponent(g);
		}
	}
	/**
	 * Lights cells with an index no greater than prio. For example, 3 lights cells 0 to 3, 9 or
	 * more lights all ten, and a negative value lights none. This marks the trigger unsaved, and
	 * loadTrigger undoes that afterwards.
	 */
	private void setPrio(int prio)
	{
		for (int i=0;i<prioLabels.length;i++)
		{
			if (i <= prio)
			{
				prioLabels[i].on = true;
			}
			else
			{
				prioLabels[i].on = false;
			}
			prioLabels[i].repaint();
		}
		
		updateExampleScript();
		setNeedSave(true);
	}

	/**
	 * Header above the form: a title, glue, and the new-trigger button pushed to the right.
	 */
	private JPanel createCenterHeaderPanel()
	{
		JPanel panel = new JPanel()
		{
			@Override
			public void paintComponent(Graphics g)
			{
				// Three-part header. The middle image is stretched between the left and right
				// caps, and the caps are drawn at natural size over it.
				g.drawImage(HEADER_CENTER, HEADER_LEFT.getWidth(this), 0, getWidth()-HEADER_LEFT.getWidth(this) - HEADER_RIGHT.getWidth(this), HEADER_CENTER.getHeight(this), null, this);
				g.drawImage(HEADER_LEFT, 0, 0, null, this);
				g.drawImage(HEADER_RIGHT, getWidth()-HEADER_RIGHT.getWidth(this), 0, null, this);
			}
		};
		
		panel.setOpaque(false);
		panel.setPreferredSize(new Dimension(100,32));
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		JLabel label = new JLabel("Edit selected trigger");
		label.setForeground(Color.decode("#A0BAD9"));
		label.setBorder(new EmptyBorder(0, 0, 4, 0));
		fixStandardFont(label);
		
		panel.add(label);
		
		panel.add(Box.createHorizontalGlue());
		
		JButton addButton = new JButton(new ImageIcon(CREATE_BUTTON));
		addButton.setBorderPainted(false);
		addButton.setContentAreaFilled(false);
		addButton.setFocusPainted(false);
		
		// Offers to save pending edits, then loads a blank trigger. The list selection is left
		// unchanged.
		addButton.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				checkSave();
				newTrigger();
			}
		});
		panel.setBorder(new EmptyBorder(0,15,0,0));
		
		panel.add(addButton);
		
		return panel;
	}
	
	/**
	 * Rebuilds the list on the event thread. With search text, the Name selector keeps triggers
	 * whose name starts with it, and Body or Command keep those containing it, all case-sensitive.
	 * Empty search text lists every trigger. Each call queues its own rebuild.
	 */
	public void update()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// Emptying the model clears the selection, and the listener ignores the resulting
				// null selection.
				listModel.removeAllElements();
				Vector<Trigger> triggers = TriggerManager.getInstance().getTriggers();
				for (Trigger trigger : triggers)
				{
					if (searchField.getText().length() > 0)
					{
						// Filter by the field chosen with the search radio buttons
						if (nameButton.isSelected() && trigger.getName().startsWith(searchField.getText()))
						{
							TriggerListObject tlo = new TriggerListObject(trigger);
							listModel.addElement(tlo);
						}
						else if (commandButton.isSelected() && trigger.getCommand().contains(searchField.getText()))
						{
							TriggerListObject tlo = new TriggerListObject(trigger);
							listModel.addElement(tlo);
						}
						else if (bodyButton.isSelected() && trigger.getRegexp().contains(searchField.getText()))
						{
							TriggerListObject tlo = new TriggerListObject(trigger);
							listModel.addElement(tlo);
						}
					}
					else 
					{
						TriggerListObject tlo = new TriggerListObject(trigger);
						listModel.addElement(tlo);
					}
	
				}
				
				updateColorBoxes();
			}
		});
		
		
	}
	
	/**
	 * Only Yes saves. No, Cancel and a save that fails validation all leave the choice to the
	 * caller, which always goes on to replace the form.
	 */
	private void checkSave()
	{
		if (this.needSave())
		{
			int answer = JOptionPane.showConfirmDialog(this, "The current selected trigger needs saving. Save?");
			if (answer == JOptionPane.YES_OPTION)
			{
				save();
			}
		}
	}
	
	/**
	 * Builds the single-selection list with its renderer and listeners, wrapped in a scroll pane
	 * with the custom vertical bar and no horizontal bar.
	 */
	private JScrollPane createListPanel()
	{
		listModel = new DefaultListModel<TriggerListObject>();
		
		list = new JList<TriggerListObject>(listModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setOpaque(false);
		
		list.setCellRenderer(new TriggerListRenderer());
		list.addListSelectionListener(new ListSelectionListener()
		{
			
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// Skips intermediate events while the selection is still being dragged.
				if (e.getValueIsAdjusting())
					return;
				
				// Null when the selection was cleared, for example by update emptying the model.
				TriggerListObject tlo = (TriggerListObject) list.getSelectedValue();
				if (tlo != null)
				{
					// Unsaved edits to the previous trigger are offered for saving before the new
					// one replaces them.
					checkSave();
					loadTrigger(tlo.trigger);
				}
			}
		});
		
		list.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Reloads on every click, including a click on the already selected row, which
				// fires no selection event. Unlike the selection path, this does not call
				// checkSave first.
				TriggerListObject tlo = (TriggerListObject) list.getSelectedValue();
				if (tlo != null)
				{
					loadTrigger(tlo.trigger);
				}				
			}
		});
		
		scrollPane = new JScrollPane(list);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		
		JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
		scrollBar.setUI(batScrollbarVerticalUI);
		scrollBar.setOpaque(false);

		
		scrollPane.setBorder(BorderFactory.createEmptyBorder(2,4,4,6));
		
		
		return scrollPane;		
	}
	
	/**
	 * Header above the list. The same three images as the centre header are used, but all are
	 * stretched to the panel's height, and an empty panel fills the right side.
	 */
	private JPanel createLeftHeaderPanel()
	{
		JPanel panel = new JPanel()
		{
			@Override
			public void paintComponent(Graphics g)
			{
				g.drawImage(HEADER_CENTER, HEADER_LEFT.getWidth(this), 0, getWidth()-HEADER_LEFT.getWidth(this) - HEADER_RIGHT.getWidth(this), getHeight(), null, this);
				g.drawImage(HEADER_LEFT, 0, 0, HEADER_LEFT.getWidth(this), getHeight(), null, this);
				g.drawImage(HEADER_RIGHT, getWidth()-HEADER_RIGHT.getWidth(this), 0, HEADER_RIGHT.getWidth(this), getHeight(), null, this);
			}
		};
		
		panel.setOpaque(false);
		panel.setPreferredSize(new Dimension(100,32));
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		JLabel label = new JLabel("Trigger name");
		label.setForeground(Color.decode("#A0BAD9"));
		fixStandardFont(label);

		JPanel invis = new JPanel();
		invis.setOpaque(false);
		label.setBorder(new EmptyBorder(0, 15, 4, 0));
		panel.add(label);
		
		panel.add(Box.createHorizontalGlue());
		panel.add(invis);

		return panel;
	}
	
	/**
	 * Slots and their hint show only for full or partial lite. Hidden slots keep their colours,
	 * and save still writes them.
	 */
	private void updateColorBoxes()
	{
		boolean on = false;
		if (partialLite.isSelected() || fullLite.isSelected())
			on = true;
		
		for (int i=0;i<colorBoxes.length;i++)
		{
			colorBoxes[i].setVisible(on);
		}
		selectColorLabel.setVisible(on);

		for (int i=0;i<colorBoxes.length;i++)
		{
			colorBoxes[i].repaint();
		}

		
	}
	
	/**
	 * Non-empty slot colours in slot order, collected the same way save collects them. Used to
	 * build the preview.
	 */
	public ArrayList<Color> getSelectedColors()
	{
		ArrayList<Color> colors = new ArrayList<Color>();
		for (int i=0;i<colorBoxes.length;i++)
		{
			if (colorBoxes[i].c != null)
			{
				colors.add(colorBoxes[i].c);
			}
		}
		
		return colors;
	}

	
	/**
	 * Preview area with its own colours and padding. On mouse release it copies the selection to
	 * the clipboard.
	 */
	private class TextArea extends JTextArea
	{
		public TextArea()
		{
			super();
			setBackground(Color.decode("#293846"));
			setForeground(Color.LIGHT_GRAY);
			setCaretColor(Color.WHITE);
			setBorder(new EmptyBorder(3,6,3,5));
			addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseReleased(MouseEvent e)
				{
					String selected = getSelectedText();
					// No selection gives null. A single character is skipped, so a plain click
					// does not overwrite the clipboard.
					if (selected == null || selected.length() <= 1)
						return;
					
					StringSelection selection = new StringSelection(selected);
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
				}
			});
		}
	}
	
	/**
	 * Form input that paints a transparent fill, then INPUTFIELD_BG stretched to its size, and
	 * then its text through super.
	 */
	private class TextField extends JTextField
	{
		public TextField()
		{
			super();
			
			setOpaque(false);
			setBackground(Color.BLACK);
			setForeground(Color.LIGHT_GRAY);
			setCaretColor(Color.WHITE);
			setBorder(new EmptyBorder(3,6,3,5));
		}
		
		@Override
		public void paintComponent(Graphics g)
		{
			g.setColor(TRANSPARENT_COLOR);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			
			g.drawImage(INPUTFIELD_BG, 0, 0, this.getWidth(), this.getHeight(), TriggerManagerFrame.this);
			
			super.paintComponent(g);

		}
	}
	
	/**
	 * Search text field on top and the three field selectors below. Typing or changing a selector
	 * triggers update. Name is the starting selector.
	 */
	private JPanel createSearchPanel()
	{
		
		JPanel panel = new JPanel()
		{
			@Override
			public void paintComponent(Graphics g)
			{
				g.drawImage(SEARCHPANEL_BG, 0, 0, getWidth(), getHeight(), null, this);
			}
		};
		
		panel.setPreferredSize(new Dimension(100,57));
		panel.setOpaque(false);
		
		
		searchField = new JTextField(30)
		{
			@Override
			public void paintComponent(Graphics g)
			{		
				g.setColor(TRANSPARENT_COLOR);
				g.fillRect(0, 0, searchField.getWidth(), searchField.getHeight());
				
				// The background image is drawn at natural size, not stretched to the field.
				g.drawImage(SEARCHFIELD_BG, 0, 0, searchField);
				super.paintComponent(g);
			}
		};
		searchField.getDocument().addDocumentListener(new DocumentListener()
		{
			
			@Override
			public void changedUpdate(DocumentEvent e)
			{
				update();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				update();
			}
			
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				update();
			}
		});
		searchField.setOpaque(false);
		searchField.setBackground(Color.BLACK);
		searchField.setForeground(Color.LIGHT_GRAY);
		searchField.setCaretColor(Color.WHITE);
		searchField.setBorder(new EmptyBorder(3,10,3,5));
		// The field's size is fixed at 159x23 in every dimension, so BoxLayout does not stretch
		// it.
		searchField.setPreferredSize(new Dimension(159,23));
		searchField.setMinimumSize(new Dimension(159,23));
		searchField.setMaximumSize(new Dimension(159,23));
		
		JLabel searchLabel = new JLabel("Search");
		fixStandardFont(searchLabel);
		searchLabel.setForeground(Color.decode("#A0BAD9"));

		searchLabel.setPreferredSize(new Dimension(60, 22));
		searchLabel.setBorder(new EmptyBorder(0, 10, 0, 0));
		JPanel topPanel = new JPanel();
		topPanel.setBorder(new EmptyBorder(6,0,0,0));
		
		topPanel.setOpaque(false);
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		topPanel.add(searchLabel);
		topPanel.add(searchField);
		

		nameButton = new BatRadioButton();
		nameButton.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				update();
				
			}
		});
		JLabel nameLabel = new JLabel("Name");
		fixStandardFont(nameLabel);
		nameLabel.setForeground(Color.decode("#A0BAD9"));
		nameLabel.setBorder(new EmptyBorder(0,0,0,3));
		
		bodyButton = new BatRadioButton();
		bodyButton.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				update();
				
			}
		});
		JLabel bodyLabel = new JLabel("Body");

		fixStandardFont(bodyLabel);
		bodyLabel.setForeground(Color.decode("#A0BAD9"));
		bodyLabel.setBorder(new EmptyBorder(0,0,0,3));
		
		commandButton = new BatRadioButton();
		commandButton.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				update();
				
			}
		});
		JLabel commandLabel = new JLabel("Command");
		fixStandardFont(commandLabel);
		commandLabel.setForeground(Color.decode("#A0BAD9"));
		commandLabel.setBorder(new EmptyBorder(0,0,0,3));

		
		ButtonGroup searchGroup = new ButtonGroup();
		searchGroup.add(nameButton);
		searchGroup.add(bodyButton);
		searchGroup.add(commandButton);
		
		nameButton.setSelected(true);
		

	
		JPanel bottomPanel = new JPanel();
		bottomPanel.setOpaque(false);

		bottomPanel.add(nameButton);
		bottomPanel.add(nameLabel);
		bottomPanel.add(bodyButton);
		bottomPanel.add(bodyLabel);
		bottomPanel.add(commandButton);
		bottomPanel.add(commandLabel);

		panel.setLayout(new BorderLayout());
		panel.add(topPanel, BorderLayout.NORTH);
		panel.add(bottomPanel, BorderLayout.SOUTH);
		
		return panel;
	}
	
	/**
	 * Checkbox that draws only the on or off image stretched to its bounds, with no text or
	 * default look.
	 */
	private class TriggerCheckBox extends JCheckBox
	{
		public TriggerCheckBox()
		{
			super();
			setSize(new Dimension(15,14));
			setPreferredSize(new Dimension(15,14));
			setOpaque(false);
			
		}
		
		@Override
		public void paintComponent(Graphics g)
		{
			g.drawImage(this.isSelected() ? CHECKBOX_ON : CHECKBOX_OFF, 0, 0, getWidth(), getHeight(), TriggerManagerFrame.this);
		}
	}
	
	/**
	 * Radio button drawn the same way as TriggerCheckBox, using the radio images.
	 */
	private class BatRadioButton extends JRadioButton
	{
		public BatRadioButton()
		{
			super();
			setSize(new Dimension(15,15));
			setPreferredSize(new Dimension(15,15));
			setOpaque(false);
		}
		
		@Override
		public void paintComponent(Graphics g)
		{
			g.drawImage(this.isSelected() ? RADIO_ON : RADIO_OFF, 0, 0, getWidth(), getHeight(), TriggerManagerFrame.this);
		}
	}
	
	/**
	 * One panel and its labels are reused for every row, and each call overwrites their state. Any
	 * property set for one row must therefore be set again on every path.
	 */
	private class TriggerListRenderer implements ListCellRenderer
	{
		JLabel nameLabel;
		JLabel prioLabel;
		TriggerCheckBox checkBox;
		JPanel panel;
		
		Color fg = Color.decode("#537997");
		Color actionFg = Color.decode("#e3e6e8");
		Color panelBg = Color.decode("#0d1319");
		Color selectBg = Color.decode("#1C2F42");
		Color prioColor = Color.decode("#667281");
		Color nameColor = Color.decode("#C0C0C0");
		Color transp;
		
		Border selectedBorder = BorderFactory.createLineBorder(Color.GRAY, 1);
		Border emptyBorder = BorderFactory.createEmptyBorder();
		
		Font font = new Font("Tahoma", Font.PLAIN, 11);
		
		
		public TriggerListRenderer()
		{
			panel = new JPanel(new BorderLayout());
			panel.setOpaque(false);
			panel.setBorder(new EmptyBorder(0, 3, 0, 3));
			
			// The selection colour at alpha 180, so the window behind shows through the selected
			// row.
			transp = new Color(selectBg.getRed(), selectBg.getGreen(), selectBg.getBlue(), 180);
			
			prioLabel = new JLabel("0");
			prioLabel.setForeground(prioColor);
			prioLabel.setOpaque(false);
			prioLabel.setHorizontalAlignment(SwingConstants.CENTER);
			prioLabel.setBorder(new EmptyBorder(0, 0, 0, 2));

			nameLabel = new JLabel();
			nameLabel.setForeground(nameColor);
			nameLabel.setBackground(transp);
			nameLabel.setOpaque(false);
			nameLabel.setBorder(new EmptyBorder(0, 2, 0, 0));

			
			
			checkBox = new TriggerCheckBox();
			
			JPanel leftPanel = new JPanel();
			leftPanel.setOpaque(false);
			
			leftPanel.add(checkBox);
			leftPanel.add(prioLabel);
			
			panel.add(leftPanel, BorderLayout.WEST);
			panel.add(nameLabel, BorderLayout.CENTER);
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			TriggerListObject entry = (TriggerListObject) value;
			prioLabel.setText("" + entry.trigger.getPriority());
			String name = entry.trigger.getName();
			// A trailing * marks triggers from a script file.
			if (entry.trigger.isFromScriptFile())
				name += "*";
			nameLabel.setText(name);
			checkBox.setSelected(entry.trigger.isActive());

			// Inactive triggers draw their name in the dimmer priority colour.
			if (!entry.trigger.isActive())
				nameLabel.setForeground(prioColor);
			else
				nameLabel.setForeground(nameColor);
			
			// Only the selected row is opaque. Unselected rows paint no background.
			if (isSelected)
			{
				panel.setBackground(transp);
				panel.setOpaque(true);
			}
			else
			{
				panel.setOpaque(false);

			}
			
			
			return panel;
		}
		
		
	}
	
	/**
	 * List entry that wraps a Trigger. toString returns the trigger's name.
	 */
	private class TriggerListObject
	{
		Trigger trigger;
		
		public TriggerListObject(Trigger trigger)
		{
			this.trigger = trigger;
		}
		
		@Override
		public String toString()
		{
			return trigger.getName();
		}
	}


	/**
	 * Reinstalls the three custom scrollbar UIs after the superclass refresh, using the instances
	 * kept in fields.
	 */
	@Override
	public void refreshUI() 
	{
		super.refreshUI();
		
		scrollPane.getVerticalScrollBar().setUI(batScrollbarVerticalUI);
		exampleScriptPane.getHorizontalScrollBar().setUI(batScrollbarHorizontalUI);
		exampleScriptPane.getVerticalScrollBar().setUI(scrollbarVerticalUIexample);
	}


	
	
}
