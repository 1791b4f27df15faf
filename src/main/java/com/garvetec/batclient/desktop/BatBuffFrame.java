/*
 * Shows timed buff effects as a grid of BatBuffIcon slots in an internal frame on the client
 * desktop. Callers feed it through updateEffect: a new name goes into the effects map and the
 * first empty slot, a later update refreshes its timer, and a timer of 0 drops it and lets another
 * effect fill the freed slot. The effects map, the filters list and the iconPanel's children are
 * the shared state that every display method reads. setGrid rebuilds the slots and refills them
 * from the map. Listeners handle drag feedback, the right-click popup, size limits and snapping to
 * the desktop edges.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.FrameSticker;
import com.garvetec.batclient.util.MouseDragMoveListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class BatBuffFrame extends FrameSticker implements MouseDragMoveOwner, TaskbarMinimizable, AlwaysOnTopAble, UIRefresher {
	/**
	 * locked and minimizedState are only stored and returned by the interface methods;
	 * showOnUpdate makes a hidden frame reappear on the next updateEffect.
	 */
	boolean locked = false, minimizedState = false, showLabel = true, showOnUpdate = true;
	public boolean showTimer = true;
	/**
	 * Filter names; addFilter keeps the list free of duplicates.
	 */
	ArrayList<String> filters;
	ClientFrame frame;
	Dimension SIZE = new Dimension(500, 200);
	GridLayout layout;
	/**
	 * Holds every live effect by name, shown or not and filtered or not; effectLabel counts this
	 * map, not the visible slots.
	 */
	HashMap<String, BatBuffEffect> effects;
	/**
	 * Width holds the row count and height the column count, matching the GridLayout(rows, cols)
	 * call below.
	 */
	Dimension gridSize = new Dimension(2, 10);
	/**
	 * maxW and maxH come from setGrid and are the sizes the resize listener snaps back to.
	 */
	int gridRows, gridCols, maxH, maxW, maxShow = 20;
	JPanel iconPanel;
	JPanel bottomPanel;
	JPanel contentPane;
	private final BatInternalFrameUI batInternalFrameUI;
	public boolean showIcon = true;
	JLabel effectLabel;
	Color borderColor = Color.decode("#6f899c");

	public BatBuffFrame(ClientFrame frame) {
		super("BatBuffFrame", false, false, false, false, true);

		filters = new ArrayList<String>();

		this.frame = frame;
		effects = new HashMap<String, BatBuffEffect>();

		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setOpaque(false);
		setFrameIcon(null);
		getRootPane().setOpaque(false);
		// The UI instance is kept so refreshUI can apply the same one again.
		batInternalFrameUI = new BatInternalFrameUI(this);
		setUI(batInternalFrameUI);
		setSize(SIZE);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		iconPanel = new JPanel();
		iconPanel.setOpaque(false);
		layout = new GridLayout(gridSize.width, gridSize.height);
		layout.setHgap(1);
		layout.setVgap(1);
		iconPanel.setLayout(layout);

		contentPane = new JPanel(new BorderLayout());
		contentPane.setOpaque(false);
		contentPane.add(iconPanel, BorderLayout.CENTER);

		bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.setPreferredSize(new Dimension(100, 20));
		bottomPanel.setOpaque(false);

		effectLabel = new JLabel("0 effects");
		effectLabel.setForeground(Color.WHITE);
		bottomPanel.add(effectLabel, BorderLayout.WEST);
		effectLabel.setBorder(new EmptyBorder(0, 2, 0, 2));

		JPanel fill = new JPanel();
		fill.setOpaque(false);
		bottomPanel.add(fill, BorderLayout.CENTER);

		contentPane.add(bottomPanel, BorderLayout.SOUTH);

		setContentPane(contentPane);

		// Listeners on both panels let the frame be dragged from the empty area as well as from
		// the icons.
		new MouseDragMoveListener(this, contentPane);
		new MouseDragMoveListener(this, iconPanel);

		contentPane.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// The line border shows only while the left button is held, as feedback during a
				// drag.
				if (SwingUtilities.isLeftMouseButton(e)) {
					showBorder(true);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					showBorder(false);
				}
				if (SwingUtilities.isRightMouseButton(e)) {
					// The popup opens at the click point, in content-pane coordinates.
					new BatBuffPopup(null, BatBuffFrame.this, BatBuffFrame.this, e.getX(), e.getY());
				}
				// Runs after every release, whichever button, so keyboard focus goes back to the
				// command line.
				Main.requestFocusOnLastUsedCommandLine();
			}
		});

		addComponentListener(new ComponentListener() {
			@Override
			public void componentHidden(ComponentEvent arg0) { }

			@Override
			public void componentMoved(ComponentEvent arg0) {
				BatBuffFrame iframe = BatBuffFrame.this;
				JDesktopPane desktop = frame.desktop;

				if (Main.frame == null)
					return;

				if (!Main.frame.isVisible())
					return;

				// magnets
				if (iframe.getWidth() > desktop.getWidth()) {
					iframe.setSize(desktop.getWidth() - 20, iframe.getHeight());
				}
				if (iframe.getHeight() > desktop.getHeight()) {
					iframe.setSize(iframe.getWidth(), desktop.getHeight() - 20);
				}

				// An edge that ends up strictly inside DOCK_PIXELS of a desktop side snaps to it:
				// left and top go to 1, right and bottom go flush. A frame already at 0 or past a
				// side is left alone because the comparisons are strict.
				if (Main.frame.isDockToDesktopEdges()) {
					if (iframe.getX() > 0 && iframe.getX() < Main.DOCK_PIXELS)
						iframe.setLocation(1, iframe.getY());
					if (iframe.getX() + iframe.getWidth() > desktop.getWidth() - Main.DOCK_PIXELS && iframe.getX() + iframe.getWidth() < desktop.getWidth()) {
						iframe.setLocation(desktop.getWidth() - iframe.getWidth(), iframe.getY());
					}
					if (iframe.getY() > 0 && iframe.getY() < Main.DOCK_PIXELS)
						iframe.setLocation(iframe.getX(), 1);
					if (iframe.getY() + iframe.getHeight() > desktop.getHeight() - Main.DOCK_PIXELS && iframe.getY() + iframe.getHeight() < desktop.getHeight()) {
						iframe.setLocation(iframe.getX(), desktop.getHeight() - iframe.getHeight());
					}
				}
			}

			@Override
			public void componentResized(ComponentEvent e) {
				Component c = e.getComponent();

				// A frame wider than 2.5 times maxW snaps back to maxW, e.g. with maxW 200 a width
				// of 501 becomes 200 while 500 is kept. The 2.5 factor matches the iconPanel
				// maximum size set in setGrid.
				if (c.getWidth() > maxW * 2.5f) {
					c.setSize(maxW, c.getHeight());
				}

				if (c.getHeight() > maxH * 2.5f) {
					c.setSize(c.getWidth(), maxH);
				}
			}

			@Override
			public void componentShown(ComponentEvent arg0) {
			}
		});

		// Builds the initial 20 empty slots in 2 rows of 10 before the frame joins the desktop.
		setGrid(2, 10, 20, true);

		frame.desktop.add(this);

		setVisible(true);
	}

	public ArrayList<String> getFilters() {
		return filters;
	}

	/**
	 * Filtering only affects later placement; a slot already showing the effect keeps it until the
	 * effect ends or the grid is rebuilt.
	 */
	public void addFilter(String filter) {
		if (isFiltered(filter))
			return;

		filters.add(filter);
	}

	public void removeFilter(String filter) {
		filters.remove(filter);
	}

	public boolean isFiltered(String name) {
		return filters.contains(name);
	}

	/**
	 * Discards all current icons and creates maxShow empty ones, then refills them from the
	 * effects map, so live effects survive a change of layout.
	 */
	public void setGrid(int rows, int cols, int maxShow, boolean showIcon) {
		gridSize = new Dimension(rows, cols);
		this.showIcon = showIcon;

		// Height is rows times the icon height plus 2 pixels per row.
		maxH = rows * BatBuffIcon.SIZE.height;
		maxH += rows * 2;

		gridRows = rows;
		gridCols = cols;

		Dimension size;

		// bottomPanel is taken out first so it can go back above the icons for a single column and
		// below them otherwise.
		contentPane.remove(bottomPanel);
		// A single column uses the wider extended icons; elsewhere a single column also turns
		// tooltips off.
		if (cols == 1) {
			maxW = BatBuffIcon.EXTENDED_SIZE.width;
			maxW += cols * 2;
			this.maxShow = maxShow;
			size = BatBuffIcon.EXTENDED_SIZE;
			contentPane.add(bottomPanel, BorderLayout.NORTH);
		} else {
			maxW = cols * BatBuffIcon.SIZE.width;
			maxW += cols * 2;
			this.maxShow = maxShow;
			size = BatBuffIcon.SIZE;
			contentPane.add(bottomPanel, BorderLayout.SOUTH);
		}
		iconPanel.setPreferredSize(new Dimension(maxW, maxH));
		iconPanel.setMaximumSize(new Dimension((int) (maxW * 2.5f), (int) (maxH * 2.5f)));

		// The extra 20 pixels make room for the 20-pixel bottomPanel; it is added after the
		// iconPanel sizes are set, so only the frame size includes it.
		maxH += 20;

		iconPanel.removeAll();
		layout.setColumns(cols);
		layout.setRows(rows);
		
		// The slot count is maxShow, independent of rows times columns.
		for (int i = 0; i < maxShow; i++) {
			BatBuffIcon icon = new BatBuffIcon(this, size, showIcon);
			iconPanel.add(icon);
		}
		setSize(maxW, maxH);
		
		populateEffectDisplay();

		System.out.println("Setting grid: " + rows + " " + cols + " " + maxShow);
		System.out.println("maxW: " + maxW + " maxH:" + maxH);
	}

	public void updateEffect(String name, int timer) {
		if (!isVisible() && showOnUpdate) {
			setVisible(true);
		}

		BatBuffEffect effect = effects.get(name);

		// A new, unfiltered effect takes the first empty slot; if none is free it lives only in
		// the map until populateEffectDisplay finds a freed slot.
		if (effect == null) {
			effect = new BatBuffEffect(name, timer);
			effects.put(name, effect);

			if (!isFiltered(effect.name)) {
				for (int i = 0; i < iconPanel.getComponentCount(); i++) {
					BatBuffIcon icon = (BatBuffIcon) iconPanel.getComponent(i);

					if (icon.getEffect() == null) {
						boolean showTooltip = true;
						if (gridCols == 1)
							showTooltip = false;
						icon.setEffect(effect, showTooltip);
						break;
					}
				}
			}
		} else {
			effect.setTimer(timer);
			// Only an already-known name is removed by a timer of 0; it leaves both map and slot,
			// and the refill lets a waiting effect take its place.
			if (timer == 0) {
				effects.remove(name);
				removeEffectFromDisplay(effect.name);
				populateEffectDisplay();
			} else {
				updateTooltip(effect.name);
			}
		}

		// The count includes filtered effects and those without a free slot.
		effectLabel.setText("" + effects.size() + " effects");
	}

	/**
	 * Refreshes the tooltip of every slot showing this name, with tooltips off in a single-column
	 * grid.
	 */
	public void updateTooltip(String name) {
		for (int i = 0; i < iconPanel.getComponentCount(); i++) {
			BatBuffIcon icon = (BatBuffIcon) iconPanel.getComponent(i);
			if (icon.effect != null && icon.effect.getName().equals(name)) {
				boolean show = true;
				if (gridCols == 1)
					show = false;
				icon.updateTooltip(show);
			}
		}
	}

	/**
	 * Empties both the map and every slot, so nothing can be refilled afterwards.
	 */
	public void clearEffects() {
		effects.clear();
		for (int i = 0; i < iconPanel.getComponentCount(); i++) {
			BatBuffIcon icon = (BatBuffIcon) iconPanel.getComponent(i);
			boolean showTooltip = true;
			if (gridCols == 1)
				showTooltip = false;
			icon.setEffect(null, showTooltip);
		}

		effectLabel.setText("0 effects");
	}

	public void showBorder(boolean b) {
		if (b) {
			setBorder(new LineBorder(borderColor, 1));
		} else {
			setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		}
	}

	@Override
	public String getMinimizedTitle() {
		return "BatBuffFrame";
	}

	@Override
	public void setMinimizedState(boolean b) {
		minimizedState = b;
	}

	@Override
	public boolean isMinimizedState() {
		return minimizedState;
	}

	@Override
	public boolean isLocked() {
		return locked;
	}

	@Override
	public void setLocked(boolean lock) {
		this.locked = lock;
	}

	@Override
	public boolean isOnTop() {
		return getLayer() == JLayeredPane.PALETTE_LAYER;
	}

	@Override
	public void setOnTop(boolean value) {
		if (value) {
			setLayer(JLayeredPane.PALETTE_LAYER);
		} else {
			setLayer(JLayeredPane.DEFAULT_LAYER);
		}
	}

	/**
	 * Clears every slot showing the name but leaves the map untouched.
	 */
	public void removeEffectFromDisplay(String name) {
		for (int i = 0; i < iconPanel.getComponentCount(); i++) {
			BatBuffIcon icon = (BatBuffIcon) iconPanel.getComponent(i);
			if (icon.getEffect() != null && icon.getEffect().name.equals(name)) {
				icon.setEffect(null, false);
			}
		}
	}
	
	public boolean effectIsDisplayed(String name) {
		for (int i = 0; i < iconPanel.getComponentCount(); i++) {
			BatBuffIcon icon = (BatBuffIcon) iconPanel.getComponent(i);
			if (icon.getEffect() != null && icon.getEffect().name.equals(name)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Clears the slots but keeps the map, so populateEffectDisplay can fill them again.
	 */
	public void emptyDisplay() {
		for (int i = 0 ; i < iconPanel.getComponentCount() ; i++) {
			BatBuffIcon icon = (BatBuffIcon) iconPanel.getComponent(i);
			icon.setEffect(null, false);
		}
	}
	
	/**
	 * Each empty slot takes the first effect in map order that is neither filtered nor already
	 * shown; HashMap order is unspecified, so which waiting effect wins is not fixed. The
	 * effectIsDisplayed check keeps one effect from appearing in two slots.
	 */
	public void populateEffectDisplay() {
		for (int i = 0 ; i < iconPanel.getComponentCount() ; i++) {
			BatBuffIcon icon = (BatBuffIcon) iconPanel.getComponent(i);
			if ( icon.getEffect() == null ) {
				for ( Map.Entry<String, BatBuffEffect> entry : effects.entrySet() ) {
					BatBuffEffect effect = entry.getValue();
					if (isFiltered(effect.getName()) || effectIsDisplayed(effect.getName())) {
						continue;
					}
					
					boolean showTooltip = true;
					if ( gridCols == 1 )
						showTooltip = false;
					icon.setEffect(effect, showTooltip);
					break;
				}
			}
		}
	}
	
	public boolean isShowLabel() {
		return showLabel;
	}

	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
		effectLabel.setVisible(showLabel);
	}

	public int getGridRows() {
		return gridRows;
	}

	/**
	 * Only stores the value; the slots are rebuilt just by setGrid.
	 */
	public void setGridRows(int gridRows) {
		this.gridRows = gridRows;
	}

	public int getGridCols() {
		return gridCols;
	}

	public void setGridCols(int gridCols) {
		this.gridCols = gridCols;
	}

	public int getMaxShow() {
		return maxShow;
	}

	public void setMaxShow(int maxShow) {
		this.maxShow = maxShow;
	}

	public boolean isShowOnUpdate() {
		return showOnUpdate;
	}

	public void setShowOnUpdate(boolean showOnUpdate) {
		this.showOnUpdate = showOnUpdate;
	}

	/**
	 * Applies the stored UI again and clears the drag border.
	 */
	@Override
	public void refreshUI() {
		showBorder(false);
		setUI(batInternalFrameUI);
	}
}
