/*
 * Accepts move, copy or link drops. A file list is handed to dropFiles, which calls dropFile once
 * per file; plain text goes to dropString. Both hooks do nothing here and are meant to be
 * overridden. Any exception reports the drop as failed.
 */
package text2barcode.swing;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

public class ArrastreYSuelte extends DropTargetAdapter{
    public void drop(DropTargetDropEvent evento) {
	try {
	    if (evento.getDropAction() == DnDConstants.ACTION_MOVE
		|| evento.getDropAction() == DnDConstants.ACTION_COPY
		|| evento.getDropAction() == DnDConstants.ACTION_LINK) {
		evento.acceptDrop(evento.getDropAction());
		Transferable transferable = evento.getTransferable();
		if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
		    dropFiles((List) transferable.getTransferData(DataFlavor.javaFileListFlavor));
		} else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
		    dropString((String) transferable.getTransferData(DataFlavor.stringFlavor));
		}
		// Reported as complete even when the data was neither a file list nor a string.
		evento.dropComplete(true);
	    }
	} catch (Exception e) {
	    evento.dropComplete(false);
	}
    }
    public void dropFiles(List<File> list){
	for(File file:list) dropFile(file);
    }
    public void dropFile(File file){}
    public void dropString(String text){}
}
