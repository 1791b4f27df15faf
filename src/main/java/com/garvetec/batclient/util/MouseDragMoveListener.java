/*
 * Lets the user drag an owner by pressing and dragging on a component. The constructor registers
 * the listener on that component, and mousePressed keeps the press event. Each drag then moves the
 * owner so the pressed point stays under the cursor, unless the owner reports that it is locked.
 */
package com.garvetec.batclient.util;

import com.garvetec.batclient.desktop.MouseDragMoveOwner;

import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

public class MouseDragMoveListener implements MouseListener,MouseMotionListener,ComponentListener
{
	MouseDragMoveOwner owner;
	JComponent component;

	public MouseDragMoveListener(MouseDragMoveOwner owner, JComponent component)
	{
		this.owner = owner;
		this.component = component;

		component.addMouseListener(this);
		component.addComponentListener(this);
		component.addMouseMotionListener(this);
	}

	@Override
	public void mouseClicked(MouseEvent arg0) {
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The stored press point is in the component's coordinates; mouseDragged reads it, so a
		// drag must follow a press.
		_originEvent = e;
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
	}

	MouseEvent _originEvent;
	Point _location;

	@Override
	public void mouseDragged(MouseEvent e)
	{
		if (owner.isLocked())
			return;

		_location = owner.getLocation();
		int wasX = _location.x - _originEvent.getX();
		int wasY = _location.y - _originEvent.getY();

		// The new location is the old location plus the cursor's offset from the press point. For
		// example, an owner at (100,50), pressed at (10,5) and dragged to (30,8), moves to
		// (120,53).
		int x = wasX + e.getX();
		int y = wasY + e.getY();
		owner.setLocation(x,y);
	}

	@Override
	public void componentHidden(ComponentEvent arg0) {
	}

	@Override
	public void componentMoved(ComponentEvent arg0)
	{
		_location = owner.getLocation();
	}

	@Override
	public void componentResized(ComponentEvent arg0) {
	}

	@Override
	public void componentShown(ComponentEvent arg0) {
	}

	@Override
	public void mouseMoved(MouseEvent arg0) {
	}
}
