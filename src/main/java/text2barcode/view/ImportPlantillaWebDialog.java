package text2barcode.view;

import java.awt.Frame;

// SKELETON: to be written
public class ImportPlantillaWebDialog extends ImportPlantillaDialog {
    public ImportPlantillaWebDialog(Frame parent, boolean modal) { super(parent, modal); }
}
