package text2barcode.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import text2barcode.model.T2bTemplate;

class TemplatePanelTest {

    @TempDir
    File tmp;

    @Test
    void aDroppedZipHasItsTextPrintedByTheCardsTemplate() throws Exception {
        new MainFrame().dispose();
        T2bTemplate template = new T2bTemplate();
        template.name = "Drop";
        template.printeropt = 2;
        template.printerpath = tmp.getPath();
        TemplatePanel card = new TemplatePanel();
        card.setModel(template);
        File zip = new File(tmp, "labels.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("label.txt"));
            out.write("dropped".getBytes(StandardCharsets.UTF_8));
        }

        card.setFile(zip);

        assertEquals("dropped", new String(Files.readAllBytes(new File(tmp, "label.prn").toPath()), StandardCharsets.UTF_8));
    }
}
