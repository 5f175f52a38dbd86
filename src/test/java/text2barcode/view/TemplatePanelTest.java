/*
 * Drops a zip on a TemplatePanel card through setFile and expects the text inside to be written to
 * tmp/label.prn by the card's template, set to print to that folder. It runs once with the text at
 * the root of the zip and once inside a folder.
 */
package text2barcode.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.io.TempDir;

import text2barcode.model.T2bTemplate;

class TemplatePanelTest {

    @TempDir
    File tmp;

    /** The text may sit in a folder of the zip that has no entry of its own. */
    @ParameterizedTest
    @ValueSource(strings = { "label.txt", "orders/label.txt" })
    void aDroppedZipHasItsTextPrintedByTheCardsTemplate(String entry) throws Exception {
        // A MainFrame is built and disposed before the card is made, so one has existed before the
        // card is used.
        new MainFrame().dispose();
        T2bTemplate template = new T2bTemplate();
        template.name = "Drop";
        template.printeropt = 2;
        template.printerpath = tmp.getPath();
        TemplatePanel card = new TemplatePanel();
        card.setModel(template);
        File zip = new File(tmp, "labels.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // For "orders/label.txt" no entry is written for the folder itself, so the reader must
            // cope with a file whose parent folder has no entry.
            out.putNextEntry(new ZipEntry(entry));
            out.write("dropped".getBytes(StandardCharsets.UTF_8));
        }

        card.setFile(zip);

        // The file is read straight after setFile returns, with no waiting, so the print must be
        // complete by then.
        assertEquals("dropped", new String(Files.readAllBytes(new File(tmp, "label.prn").toPath()), StandardCharsets.UTF_8));
    }
}
