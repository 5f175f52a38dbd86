/*
 * Lists every saved template with a check box; Export writes the checked ones as a JSON array into
 * a .json file chosen in a save chooser.
 */
package text2barcode.view;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import text2barcode.lib.Jsons;
import text2barcode.lib.Log;
import text2barcode.lib.SwingUtil;
import text2barcode.lib.Utils;
import text2barcode.model.T2bTemplate;
import text2barcode.swing.ListModelCheck;

public class ExportPlantillaDialog extends javax.swing.JDialog {

    final ListModelCheck<T2bTemplate> model = new ListModelCheck<>();

    public ExportPlantillaDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        model.setup(list);
        try {
            SwingUtil.fill(T2bTemplate.dao.all(), model);
        } catch (Exception e) {
            SwingUtil.mostrar_error(parent, e);
        }
        model.checkAll(true);
    }

    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        list = new javax.swing.JList<>();
        chckAll = new javax.swing.JCheckBox();
        btnExport = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Export settings");
        getContentPane().setLayout(new MigLayout("wrap 2", "[grow][]", "[grow][]"));

        jScrollPane1.setViewportView(list);
        getContentPane().add(jScrollPane1, "span 2, grow");

        chckAll.setSelected(true);
        chckAll.setText("All");
        chckAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chckAllActionPerformed(evt);
            }
        });
        getContentPane().add(chckAll);

        btnExport.setText("Export");
        btnExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnExportActionPerformed(evt);
            }
        });
        getContentPane().add(btnExport);

        setSize(420, 420);
    }

    private void chckAllActionPerformed(java.awt.event.ActionEvent evt) {
        model.checkAll(chckAll.isSelected());
    }

    private void btnExportActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser chooser = SwingUtil.newChooser(null);
        chooser.setFileFilter(new FileNameExtensionFilter("JSON", "json"));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            export(Utils.getSelectedFileWithExtension(chooser));
            dispose();
        } catch (Exception e) {
            SwingUtil.mostrar_error(this, e);
        }
    }

    void export(File file) throws Exception {
        Log.d("ExportPlantillaDialog.export('%s')", file);
        Jsons.get().writeValue(file, model.getObjectsSelected());
    }

    private javax.swing.JButton btnExport;
    private javax.swing.JCheckBox chckAll;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JList<T2bTemplate> list;

    public void showDialog(Component component) {
        setLocationRelativeTo(component);
        setVisible(true);
    }
}
