/*
 * Stand-in for the maker's pdflabelcut library (not served by any registry): writes the cut pages
 * as one PDF into the cutting template's folder, with Apache PDFBox.
 */
package pdflabelcut.lib.pdf;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

import pdflabelcut.model.PdfTemplate;
import text2barcode.lib.Archivo;

public class PdfFileDoc {

    private final PdfTemplate template;
    /** Set by the caller; this stand-in has no trial version to mark. */
    public boolean validVersionPrueba = true;

    public PdfFileDoc(PdfTemplate template) {
        this.template = template;
    }

    public boolean cutPagesAndSave(List<PDPage> pages) throws IOException {
        if (pages.isEmpty()) return false;
        File dir = Archivo.path(template.path);
        File dest = Archivo.newFileIfExists(dir.toString(), Archivo.basename(template.pdfFile) + "_cut", "pdf");
        try (PDDocument doc = new PDDocument()) {
            for (PDPage page : pages) {
                doc.importPage(page);
            }
            doc.save(dest);
        }
        return dest.exists();
    }
}
