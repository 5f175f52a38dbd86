package text2barcode.view;

// SKELETON: to be written
public class AcercaDeDialog extends javax.swing.JDialog {
    public static void mostrarAcercaDe() { }
}
