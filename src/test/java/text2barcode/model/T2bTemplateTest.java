package text2barcode.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pdflabelcut.model.PdfTemplate;
import text2barcode.lib.Archivo;
import text2barcode.lib.printer.ZplUtils;

class T2bTemplateTest {

    @TempDir
    File tmp;

    /** Prints through T2bTemplate.print to a printer by IP (a listener on 127.0.0.1:9100). */
    private List<String> printToListener(T2bTemplate template, File file, int jobs) throws Exception {
        template.printeropt = 1;
        template.printerip = "127.0.0.1";
        try (ServerSocket server = new ServerSocket(9100, 5, InetAddress.getByName("127.0.0.1"))) {
            CompletableFuture<List<String>> received = CompletableFuture.supplyAsync(() -> {
                List<String> result = new ArrayList<>();
                try {
                    for (int i = 0; i < jobs; i++) {
                        try (Socket client = server.accept()) {
                            result.add(new String(IOUtils.toByteArray(client.getInputStream()), StandardCharsets.ISO_8859_1));
                        }
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return result;
            });
            template.print(file, Archivo.ext(file));
            return received.get(10, TimeUnit.SECONDS);
        }
    }

    private File write(String name, String content) throws Exception {
        File file = new File(tmp, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    void textGoesOutWithItsRulesApplied() throws Exception {
        T2bTemplate template = new T2bTemplate();
        template.replacements.add(new T2bReplacement("NAME", "World"));
        template.isLabelMode = true;
        template.w = 50;
        template.h = 30;
        File file = write("label.txt", "printername:127.0.0.1\nx1D:50,2,4006381333931\n^XA^PW800^FDHello NAME^FS^XZ\nxCut:\n");

        List<String> jobs = printToListener(template, file, 2);

        // the printername: line sends a copy to that printer too, and leaves the job
        assertEquals(jobs.get(0), jobs.get(1));
        String job = jobs.get(0);
        assertFalse(job.contains("printername:"));
        // label mode: the template's size block first, the file's own ^PW taken out
        assertTrue(job.startsWith("SIZE 50.0 mm, 30.0 mm\nGAP 3.0 mm, 0 mm\n^XA\n^PW399\n^LL239\n^MNY\n"), job);
        assertTrue(job.contains("^XA^FDHello World^FS^XZ\r\n"), job);
        // x1D: becomes ESC/POS CODE128, its length byte 13 (\r) kept as it is
        assertTrue(job.contains("\u001B@\u001Dh2\u001Dw\u0002\u001DH\u0000\u001Df\u0000\u001DkI\r4006381333931\r\n"), job);
        // xCut: becomes ESC/POS: feed 2 lines, cut
        assertTrue(job.contains("\u001Bd\u0002\u001DV\u0000\r\n"), job);
    }

    @Test
    void imageGoesOutAsGraphicLabel() throws Exception {
        BufferedImage image = new BufferedImage(16, 2, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 16, 2);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, 8, 2);
        g.dispose();
        File file = new File(tmp, "logo.png");
        ImageIO.write(image, "png", file);

        String job = printToListener(new T2bTemplate(), file, 1).get(0);

        assertEquals("^XA^FO0,0^GFA,4,4,2,FF00FF00^FS^XZ", job);
    }

    @Test
    void resizeScalesTheGraphicOnce() throws Exception {
        File file = write("big.txt", "RESIZE 2\n^XA^FO10,20^GFA,2,2,1,F0\nF0^FS^XZ");

        String job = printToListener(new T2bTemplate(), file, 1).get(0);

        assertEquals("\r\n^XA^FO20.0,40.0^GFA,8,8,2,FF00FF00FF00FF00^FS^XZ", job);
    }

    @Test
    void resizeKeepsFontNamesAndLineCounts() throws Exception {
        File file = write("font.txt", "RESIZE 2\n^XA^CF0,30^FB400,3,0,C,0^FDhi^FS^XZ");

        String job = printToListener(new T2bTemplate(), file, 1).get(0);

        assertEquals("\r\n^XA^CF0,60.0^FB800.0,3,0.0,C,0.0^FDhi^FS^XZ", job);
        // the last field keeps its last character when there are fewer fields than the limit
        assertArrayEquals(new String[] { "A", "20", null }, ZplUtils.paramsOf("A,20", 3));
    }

    @Test
    void bytesAboveAsciiMatchTheRulesWithNoEncoding() throws Exception {
        T2bTemplate template = new T2bTemplate();
        template.encoding = "";
        template.replacements.add(new T2bReplacement("\u00e9", "e"));
        File file = new File(tmp, "cafe.txt");
        Files.write(file.toPath(), new byte[] { 'c', 'a', 'f', (byte) 0xE9 });

        assertEquals("cafe", printToListener(template, file, 1).get(0));
    }

    @Test
    void pdfIsCutByTheCuttingTemplateInItsName() throws Exception {
        PdfTemplate.dao.path(tmp).all();
        PdfTemplate cutting = new PdfTemplate();
        cutting.name = "Shipping";
        cutting.x = 10;
        cutting.y = 20;
        cutting.w = 100;
        cutting.h = 150;
        cutting.path = new File(tmp, "cut").toString();
        PdfTemplate.dao.save(cutting);
        File pdf = new File(tmp, "in.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(PDRectangle.A4));
            doc.addPage(new PDPage(PDRectangle.A4));
            doc.save(pdf);
        }
        T2bTemplate template = new T2bTemplate();
        template.name = "Labels : " + cutting.uuid;

        assertTrue(template.cutPdf(pdf));

        File[] cut = new File(tmp, "cut").listFiles();
        assertEquals(1, cut.length);
        try (PDDocument doc = Loader.loadPDF(cut[0])) {
            assertEquals(2, doc.getNumberOfPages());
            PDRectangle box = doc.getPage(0).getCropBox();
            float mm = 72f / 25.4f;
            assertArrayEquals(new float[] { 10 * mm, PDRectangle.A4.getHeight() - 170 * mm, 100 * mm, 150 * mm },
                    new float[] { box.getLowerLeftX(), box.getLowerLeftY(), box.getWidth(), box.getHeight() }, 0.01f);
        }
    }
}
