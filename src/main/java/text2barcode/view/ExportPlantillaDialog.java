package text2barcode.view;

import java.awt.Component;
import java.awt.Frame;

// SKELETON: to be written
public class ExportPlantillaDialog extends javax.swing.JDialog {
    public ExportPlantillaDialog(Frame parent, boolean modal) { super(parent, modal); }
    public void showDialog(Component component) { }
}
