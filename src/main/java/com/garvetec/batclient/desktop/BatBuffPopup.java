package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * Settings menu of the buff frame; shows itself. clicked is the slot right-clicked, or null when
 * the click was not on a slot.
 */
public class BatBuffPopup extends JPopupMenu {

	public BatBuffPopup(final BatBuffIcon clicked, final BatBuffFrame frame, JComponent invoker, int x, int y) {
		setUI(new BatPopupMenuUI());

		BatMenuItem closeItem = new BatMenuItem("Close");
		closeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Like the menu bar toggle, a closed frame stays closed on updates.
				frame.setVisible(false);
				frame.setShowOnUpdate(false);
			}
		});
		add(closeItem);

		BatRadioMenuItem topItem = new BatRadioMenuItem("Always on top");
		topItem.setSelected(frame.isOnTop());
		topItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.setOnTop(!frame.isOnTop());
			}
		});
		add(topItem);

		BatRadioMenuItem lockItem = new BatRadioMenuItem("Locked");
		lockItem.setSelected(frame.isLocked());
		lockItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.setLocked(!frame.isLocked());
			}
		});
		add(lockItem);

		BatMenu stickyMenu = new BatMenu("Stick");
		BatRadioMenuItem stickRight = new BatRadioMenuItem("Stick Right");
		stickRight.setSelected(frame.isStickiedRight());
		stickRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.stickRight(!frame.isStickiedRight());
			}
		});
		stickyMenu.add(stickRight);
		BatRadioMenuItem stickBottom = new BatRadioMenuItem("Stick Bottom");
		stickBottom.setSelected(frame.isStickiedBottom());
		stickBottom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.stickBottom(!frame.isStickiedBottom());
			}
		});
		stickyMenu.add(stickBottom);
		add(stickyMenu);

		BatRadioMenuItem labelItem = new BatRadioMenuItem("Show label");
		labelItem.setSelected(frame.isShowLabel());
		labelItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.setShowLabel(!frame.isShowLabel());
			}
		});
		add(labelItem);

		BatRadioMenuItem updateItem = new BatRadioMenuItem("Show on update");
		updateItem.setSelected(frame.isShowOnUpdate());
		updateItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.setShowOnUpdate(!frame.isShowOnUpdate());
			}
		});
		add(updateItem);

		BatRadioMenuItem timerItem = new BatRadioMenuItem("Show timer");
		timerItem.setSelected(frame.showTimer);
		timerItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.showTimer = !frame.showTimer;
				frame.repaint();
			}
		});
		add(timerItem);

		BatRadioMenuItem iconItem = new BatRadioMenuItem("Show icons");
		iconItem.setSelected(frame.showIcon);
		iconItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.setGrid(frame.getGridRows(), frame.getGridCols(), frame.getMaxShow(), !frame.showIcon);
			}
		});
		add(iconItem);

		BatMenu gridMenu = new BatMenu("Grid");
		JLabel gridLabel = new JLabel("Type rows, columns and max shown, e.g. 2 10 20");
		gridLabel.setForeground(BatMenuBar.menuTextColor);
		gridMenu.add(gridLabel);
		BatTextMenuItem gridItem = new BatTextMenuItem(gridMenu) {
			public void enterKey(JTextField field) {
				try {
					// Bad input is ignored and leaves the menu open.
					String[] split = field.getText().trim().split("\\s+");
					int rows = Integer.parseInt(split[0]);
					int cols = Integer.parseInt(split[1]);
					int maxShow = Integer.parseInt(split[2]);
					frame.setGrid(rows, cols, maxShow, frame.showIcon);
					BatBuffPopup.this.setVisible(false);
				} catch (Exception e) {
				}
			}
		};
		gridItem.field.setText(frame.getGridRows() + " " + frame.getGridCols() + " " + frame.getMaxShow());
		gridMenu.add(gridItem);
		add(gridMenu);

		if (clicked != null && clicked.getEffect() != null) {
			final String name = clicked.getEffect().getName();
			BatMenuItem hideItem = new BatMenuItem("Hide " + name);
			hideItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					frame.addFilter(name);
					frame.removeEffectFromDisplay(name);
					frame.populateEffectDisplay();
				}
			});
			add(hideItem);
		}

		if (frame.getFilters().size() > 0) {
			BatMenu filterMenu = new BatMenu("Hidden effects");
			for (final String name : frame.getFilters()) {
				BatMenuItem showItem = new BatMenuItem(name);
				showItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						frame.removeFilter(name);
						frame.populateEffectDisplay();
					}
				});
				filterMenu.add(showItem);
			}
			add(filterMenu);
		}

		BatMenuItem minItem = new BatMenuItem("Minimize");
		minItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.setVisible(false);
				frame.setMinimizedState(true);
				Main.frame.menuBar.setMinimizedFrame(frame);
			}
		});
		add(minItem);

		setBorder(BorderFactory.createLineBorder(BatMenuBar.menuBorderColor, 1));
		setSelected(null);
		show(invoker, x, y);
	}
}
