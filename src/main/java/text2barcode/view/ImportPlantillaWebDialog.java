/*
 * The file import, with the JSON read from an address the user types.
 */
package text2barcode.view;

import java.awt.Frame;
import java.net.URL;

import javax.swing.JOptionPane;

import text2barcode.lib.Jsons;
import text2barcode.lib.Utils;
import text2barcode.model.T2bTemplate;

/**
 * Keeps the inherited list, check boxes and import, but choose() reads the templates from an
 * address the user types instead of from a file chooser.
 */
public class ImportPlantillaWebDialog extends ImportPlantillaDialog {

    public ImportPlantillaWebDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Import settings from the web");
    }

    @Override
    boolean choose() {
        // showInputDialog gives null on Cancel, so choose() answers false and showDialog returns
        // false without showing the list.
        String address = JOptionPane.showInputDialog(getParent(), "Address of the settings (JSON):");
        return address != null && open(address);
    }

    boolean open(String address) {
        // The typed address goes through Utils.urlOf before the URL is built, and the body is read
        // as a T2bTemplate array and turned into a list; load shows any failure and answers false.
        return load(() -> Jsons.asList(Jsons.get().mapper.readValue(new URL(Utils.urlOf(address)), T2bTemplate[].class)));
    }
}
