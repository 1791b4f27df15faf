package com.garvetec.batclient.desktop;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Settings menu of the buff frame; shows itself. clicked is the slot right-clicked, or null when
 * the click was not on a slot.
 */
public class BatBuffPopup extends FramePopup<BatBuffFrame> {

	public BatBuffPopup(final BatBuffIcon clicked, final BatBuffFrame frame, JComponent invoker, int x, int y) {
		super(frame);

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

		showMenu(invoker, x, y);
	}

	@Override
	void close() {
		super.close();
		// Like the menu bar toggle, a closed frame stays closed on updates.
		frame.setShowOnUpdate(false);
	}
}
