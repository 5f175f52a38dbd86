/*
 * Asks for a JSON file of templates (as written by ExportPlantillaDialog), lists them with check
 * boxes, and saves the checked ones (a template with the same uuid is replaced). showDialog
 * returns true when something was saved. Subclasses change where the templates come from, by
 * overriding choose(), and what the button does with the checked ones, by overriding aceptar().
 */
package text2barcode.view;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import net.miginfocom.swing.MigLayout;

import text2barcode.lib.Archivo;
import text2barcode.lib.Jsons;
import text2barcode.lib.Log;
import text2barcode.lib.SwingUtil;
import text2barcode.model.T2bTemplate;
import text2barcode.swing.ListModelCheck;

public class ImportPlantillaDialog extends javax.swing.JDialog {

    final ListModelCheck<T2bTemplate> model = new ListModelCheck<>();
    private boolean imported;

    public ImportPlantillaDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        model.setup(list);
    }

    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        list = new javax.swing.JList<>();
        chckAll = new javax.swing.JCheckBox();
        btnImport = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Import settings");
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

        btnImport.setText("Import");
        btnImport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImportActionPerformed(evt);
            }
        });
        getContentPane().add(btnImport);

        setSize(420, 420);
    }

    private void chckAllActionPerformed(java.awt.event.ActionEvent evt) {
        model.checkAll(chckAll.isSelected());
    }

    private void btnImportActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            if (aceptar()) {
                dispose();
            }
        } catch (Exception e) {
            SwingUtil.mostrar_error(this, e);
        }
    }

    /**
     * The button's work on the checked templates; true when the dialog is done.
     */
    boolean aceptar() throws Exception {
        importSelected();
        return true;
    }

    javax.swing.JButton btnImport;
    private javax.swing.JCheckBox chckAll;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JList<T2bTemplate> list;

    public boolean showDialog(Component component) {
        if (!choose()) {
            return false;
        }
        setLocationRelativeTo(component);
        setVisible(true);
        return imported;
    }

    /**
     * Asks for the source and lists its templates; false when cancelled or unreadable.
     */
    boolean choose() {
        File file = SwingUtil.chooserFile(this, null);
        return file != null && open(file);
    }

    boolean open(File file) {
        Log.d("ImportPlantillaDialog.open('%s')", file);
        return load(() -> Jsons.get().readList(file, T2bTemplate.class));
    }

    /**
     * Lists and checks the templates the source gives; a failure is shown and nothing is listed.
     */
    boolean load(Callable<List<T2bTemplate>> source) {
        try {
            SwingUtil.fill(source.call(), model);
            model.checkAll(true);
            return true;
        } catch (Exception e) {
            SwingUtil.mostrar_error(getParent(), e);
            return false;
        }
    }

    void importSelected() throws Exception {
        for (T2bTemplate template : model.getObjectsSelected()) {
            // a watched folder written on another machine is moved under this user's home
            if (template.path != null) {
                template.path = Archivo.refactorUserPath(template.path, false).getPath();
            }
            T2bTemplate.dao.save(template);
            imported = true;
        }
    }
}
