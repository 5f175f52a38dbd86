package text2barcode.view;

import java.awt.Component;
import java.awt.Frame;

import text2barcode.model.T2bTemplate;

// SKELETON: to be written
public class TemplateDialog extends javax.swing.JDialog {
    public TemplateDialog(Frame parent) { super(parent, true); }
    public void edit(T2bTemplate model) { }
    public int showDialog(Component component) { return -1; }
}
