/*
 * Round trip of templates through export and import. Two templates are saved, exported to
 * settings.json and deleted. They are imported back from the file, then deleted again and imported
 * a second time over HTTP. Another test expects a file that is not JSON to raise an "Error" box
 * and import nothing. Before each test the template store is pointed at a fresh temporary folder,
 * so every test starts with none saved.
 */
package text2barcode.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.JDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import text2barcode.lib.Jsons;
import text2barcode.model.T2bTemplate;

class ExportImportPlantillaTest {

    @TempDir
    File dir;

    @BeforeEach
    void setUp() throws Exception {
        T2bTemplate.dao.path(dir).all();
    }

    @Test
    void exportedTemplatesComeBackWhenImported() throws Exception {
        T2bTemplate one = new T2bTemplate();
        one.name = "One";
        one.path = dir.getPath();
        T2bTemplate two = new T2bTemplate();
        two.name = "Two";
        T2bTemplate.dao.save(one);
        T2bTemplate.dao.save(two);

        File file = new File(dir, "settings.json");
        ExportPlantillaDialog export = new ExportPlantillaDialog(null, true);
        // choose must return true, meaning there is something to export, before export writes the
        // file.
        assertTrue(export.choose());
        export.export(file);
        // The exported file must contain the template exactly as Jsons serialises it, so export
        // and Jsons have to stay in step.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains(Jsons.get().toString(one)));
        T2bTemplate.dao.delete(one);
        T2bTemplate.dao.delete(two);

        ImportPlantillaDialog dialog = new ImportPlantillaDialog(null, true);
        assertTrue(dialog.open(file));
        dialog.importSelected();

        List<T2bTemplate> all = T2bTemplate.dao.all();
        assertEquals("One,Two", all.stream().map(t -> t.name).sorted().collect(Collectors.joining(",")));
        // The imported template keeps its uuid, since it is found by the old one, and its folder
        // path.
        assertEquals(dir.getPath(), T2bTemplate.dao.find(one.uuid).path);

        // and again from the web
        T2bTemplate.dao.deleteAll();
        // Port 0 gives any free port. The handler sends the whole exported file with its length as
        // the response size, for any path asked for.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        });
        server.start();
        try {
            ImportPlantillaWebDialog web = new ImportPlantillaWebDialog(null, true);
            // The address has no scheme, so open is expected to accept a bare host:port/path.
            assertTrue(web.open("127.0.0.1:" + server.getAddress().getPort() + "/settings.json"));
            web.importSelected();
        } finally {
            server.stop(0);
        }
        // Two templates again, so the web import reads the same file the same way.
        assertEquals(2, T2bTemplate.dao.all().size());
    }

    @Test
    void unreadableFileShowsAnErrorAndImportsNothing() throws Exception {
        File file = new File(dir, "bad.json");
        Files.write(file.toPath(), "not json".getBytes("UTF-8"));
        // The closer starts before open so that any error box raised during open or importSelected
        // is noted and closed.
        AtomicBoolean errorShown = closeErrorBoxes();

        ImportPlantillaDialog dialog = new ImportPlantillaDialog(null, true);
        // open returns false for unreadable content, and importSelected afterwards must add
        // nothing.
        assertFalse(dialog.open(file));
        dialog.importSelected();

        assertTrue(errorShown.get());
        assertTrue(T2bTemplate.dao.all().isEmpty());
    }

    /**
     * A daemon thread checks every 50 ms for a showing JDialog titled "Error", sets the flag and
     * disposes it. Being a daemon, it never keeps the JVM alive; it ends only if interrupted.
     */
    private static AtomicBoolean closeErrorBoxes() {
        AtomicBoolean shown = new AtomicBoolean();
        Thread closer = new Thread(() -> {
            while (true) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && "Error".equals(((JDialog) w).getTitle())) {
                        shown.set(true);
                        w.dispose();
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        closer.setDaemon(true);
        closer.start();
        return shown;
    }
}
