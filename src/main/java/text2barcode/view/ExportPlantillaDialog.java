/*
 * Lists every saved template with a check box; Export writes the checked ones as a JSON array into
 * a .json file chosen in a save chooser.
 */
package text2barcode.view;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import text2barcode.lib.Jsons;
import text2barcode.lib.Log;
import text2barcode.lib.SwingUtil;
import text2barcode.lib.Utils;
import text2barcode.model.T2bTemplate;

public class ExportPlantillaDialog extends ImportPlantillaDialog {

    public ExportPlantillaDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Export settings");
        btnImport.setText("Export");
    }

    @Override
    boolean choose() {
        return load(() -> T2bTemplate.dao.all());
    }

    @Override
    boolean aceptar() throws Exception {
        JFileChooser chooser = SwingUtil.newChooser(null);
        chooser.setFileFilter(new FileNameExtensionFilter("JSON", "json"));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        export(Utils.getSelectedFileWithExtension(chooser));
        return true;
    }

    void export(File file) throws Exception {
        Log.d("ExportPlantillaDialog.export('%s')", file);
        Jsons.get().writeValue(file, model.getObjectsSelected());
    }
}
