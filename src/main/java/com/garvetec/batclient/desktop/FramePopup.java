package com.garvetec.batclient.desktop;

import com.garvetec.batclient.Main;
import com.garvetec.batclient.util.FrameSticker;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

/**
 * The right-click menu of the monitor and buff frames: Close, Always on top, Locked and Stick; the
 * frame adds its own items, then showMenu ends it with Minimize and shows it on the invoker.
 */
class FramePopup<T extends FrameSticker & AlwaysOnTopAble & MouseDragMoveOwner & TaskbarMinimizable> extends JPopupMenu {
	final T frame;

	FramePopup(final T frame) {
		this.frame = frame;
		setUI(new BatPopupMenuUI());
		BatMenuItem closeItem = new BatMenuItem("Close");
		closeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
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
	}

	void close() {
		frame.setVisible(false);
	}

	void showMenu(Component invoker, int x, int y) {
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
