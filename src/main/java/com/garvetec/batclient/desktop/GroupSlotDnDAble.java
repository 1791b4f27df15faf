/*
 * Implemented by components that accept dropped group-slot objects and name their drag source.
 */
package com.garvetec.batclient.desktop;

import java.awt.dnd.DropTargetDropEvent;

public interface GroupSlotDnDAble
{
	
	boolean dropDnDObject(GroupSlotDnDObject gpo, DropTargetDropEvent dtde);
	String		getDragSourceName();
	
}
