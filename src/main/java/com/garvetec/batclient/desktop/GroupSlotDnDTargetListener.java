package com.garvetec.batclient.desktop;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

/**
 * Accepts a dragged player name (a string) and hands it to the party slot or frame it was dropped
 * on as a GroupSlotDnDObject.
 */
public class GroupSlotDnDTargetListener implements DropTargetListener {

	GroupSlotDnDAble target;

	public GroupSlotDnDTargetListener(GroupSlotDnDAble target) {
		this.target = target;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		checkDrag(dtde);
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		checkDrag(dtde);
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		checkDrag(dtde);
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		if (!dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			dtde.rejectDrop();
			return;
		}
		dtde.acceptDrop(DnDConstants.ACTION_MOVE);
		boolean result = false;
		try {
			String name = (String) dtde.getTransferable().getTransferData(DataFlavor.stringFlavor);
			result = target.dropDnDObject(new GroupSlotDnDObject(name), dtde);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dtde.dropComplete(result);
	}

	private void checkDrag(DropTargetDragEvent dtde) {
		if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);
		} else {
			dtde.rejectDrag();
		}
	}
}
