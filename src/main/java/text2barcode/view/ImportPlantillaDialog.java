package text2barcode.view;

import java.awt.Component;
import java.awt.Frame;

// SKELETON: to be written
public class ImportPlantillaDialog extends javax.swing.JDialog {
    public ImportPlantillaDialog(Frame parent, boolean modal) { super(parent, modal); }
    public boolean showDialog(Component component) { return false; }
}
