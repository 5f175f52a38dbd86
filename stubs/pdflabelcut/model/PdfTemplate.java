/*
 * Stand-in for the maker's pdflabelcut library (not served by any registry): a cutting template,
 * the label's area on each page (in mm from the page's top-left corner) and the folder the cut
 * file goes to, kept in PdfTemplate.json beside the program's other data. The work is done with
 * Apache PDFBox.
 */
package pdflabelcut.model;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

import pdflabelcut.swing.PDPanelView;
import text2barcode.lib.Jsons;

public class PdfTemplate extends Jsons.Model {

    public static final Jsons.Dao<PdfTemplate> dao = new Jsons.Dao<>(PdfTemplate.class);

    private static final float POINTS_PER_MM = 72f / 25.4f;

    @JsonProperty public String name;
    @JsonProperty public float x, y, w, h; // mm
    @JsonProperty public String path;

    @JsonIgnore public File pdfFile;
    @JsonIgnore private PDDocument document;

    public void leerPdf(File file) throws IOException {
        pdfFile = file;
        document = Loader.loadPDF(file);
    }

    /** Crops each page of the PDF read to the label's area and puts it into the view. */
    public void crearPaguinas(PDPanelView view) {
        for (PDPage page : document.getPages()) {
            PDRectangle media = page.getMediaBox();
            PDRectangle label = new PDRectangle(media.getLowerLeftX() + x * POINTS_PER_MM,
                    media.getUpperRightY() - (y + h) * POINTS_PER_MM, w * POINTS_PER_MM, h * POINTS_PER_MM);
            page.setMediaBox(label);
            page.setCropBox(label);
            view.pages().add(page);
        }
    }

    public void cerrarPdf() throws IOException {
        if (document != null) {
            document.close();
            document = null;
        }
    }

    @Override
    public String toString() {
        return name + " : " + uuid;
    }
}
