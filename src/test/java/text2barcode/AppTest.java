/*
 * End-to-end checks of the service and of the folder watcher. The first test saves a seven-day
 * trial and a template into a temporary folder, and only then calls App.main with --autorun and
 * --visible false. It waits for the MainFrame to appear and expects the service to stay stopped.
 * It then starts the service on the event thread and expects two jobs: a .txt file dropped into
 * the watched folder is written to the output folder, and bytes sent to the template's LAN port
 * are written there as a second file. The second test runs a bare WatchFiles and adds a template
 * while it is in the middle of a pass.
 */
package text2barcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import text2barcode.lib.SwingUtil;
import text2barcode.lib.thread.WatchFiles;
import text2barcode.model.Prueba;
import text2barcode.model.T2bTemplate;
import text2barcode.view.MainFrame;

class AppTest {

    @TempDir
    File tmp;

    /**
     * Polls up to 100 times, 100 ms apart (about ten seconds). It returns the first value that is
     * neither null nor Boolean.FALSE. After the last try it returns one more reading whatever it
     * is, so an assertion on a result that never came fails on that value, e.g. false.
     */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            T v = value.get();
            // Testing against Boolean.FALSE lets the same helper wait for objects too: a MainFrame
            // counts as ready as soon as it is non-null.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(100);
        }
        return value.get();
    }

    /**
     * Output files are decoded as UTF-8, the same charset the inputs are written in, so the text
     * compares exactly.
     */
    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    void startedServiceWatchesTheFolderAndTheLanPort() throws Exception {
        // Both stores are pointed at the temporary folder before anything is saved, so App.main
        // later reads this template and this trial.
        T2bTemplate.dao.path(tmp).all();
        // a trial begun today, of its own, whatever other tests or earlier runs left
        Prueba.dao.path(tmp).all();
        Prueba trial = new Prueba();
        // The trial starts at the start of today and was last used today; its end lies DIAS_PRUEBA
        // days later, matching the span PruebaTest shows is accepted.
        trial.fecha_inicio = trial.fecha_uso = Prueba.today().getTimeInMillis();
        trial.fecha_fin = trial.fecha_inicio + TimeUnit.DAYS.toMillis(Prueba.DIAS_PRUEBA);
        Prueba.dao.save(trial);
        File in = new File(tmp, "in");
        File out = new File(tmp, "out");
        in.mkdirs();
        out.mkdirs();
        T2bTemplate template = new T2bTemplate();
        template.name = "Watch";
        template.path = in.getPath();
        // Option 2 with printerpath writes each job as a file in the out folder; the assertions
        // below expect it to be named label.prn.
        template.printeropt = 2;
        template.printerpath = out.getPath();
        template.isLanShare = true;
        // Binding port 0 gets a free port from the system; the socket is closed right away so the
        // app can bind that port itself.
        try (ServerSocket free = new ServerSocket(0)) {
            template.listenPort = free.getLocalPort();
        }
        T2bTemplate.dao.save(template);

        App.main(new String[] { "--autorun", "true", "--visible", "false" });
        MainFrame frame = waitFor(() -> SwingUtil.<MainFrame>getInstance(MainFrame.class));
        // An empty task sent with invokeAndWait returns only after every event queued before it
        // has run, so the autorun decision has been made before isRun is read.
        EventQueue.invokeAndWait(() -> { });
        // no licence is active, so --autorun leaves the service stopped
        assertFalse(frame.isRun());

        EventQueue.invokeAndWait(frame::start);
        try {
            // a.txt is expected to be picked up, renamed to a.dat and printed, while b.csv must be
            // left untouched in the folder.
            Files.write(new File(in, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
            Files.write(new File(in, "b.csv").toPath(), "not mine".getBytes(StandardCharsets.UTF_8));
            assertTrue(waitFor(() -> new File(in, "a.dat").exists()));
            assertEquals("hello", read(new File(out, "label.prn")));
            assertTrue(new File(in, "b.csv").exists());

            // label.prn already holds the first job, so the LAN job is expected as "label 2.prn".
            File lanJob = new File(out, "label 2.prn");
            // Connecting is retried, with false for a refused connection, until the listener is
            // up.
            waitFor(() -> {
                try (Socket client = new Socket("127.0.0.1", template.listenPort); OutputStream os = client.getOutputStream()) {
                    os.write("from the lan".getBytes(StandardCharsets.UTF_8));
                    return true;
                } catch (Exception e) {
                    return false;
                }
            });
            // The file can exist before its bytes are written, so the wait is for a non-empty
            // file.
            assertTrue(waitFor(() -> lanJob.exists() && lanJob.length() > 0));
            assertEquals("from the lan", read(lanJob));
        } finally {
            // Stopping in finally closes the watcher and frees the LAN port even when an assertion
            // fails.
            EventQueue.invokeAndWait(frame::stop);
        }
    }

    @Test
    void watcherGoesOnWhenATemplateIsAddedDuringAPass() throws Exception {
        File out = new File(tmp, "out");
        out.mkdirs();
        T2bTemplate[] templates = new T2bTemplate[2];
        for (int i = 0; i < 2; i++) {
            File in = new File(tmp, "in" + i);
            in.mkdirs();
            Files.write(new File(in, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
            templates[i] = new T2bTemplate();
            templates[i].path = in.getPath();
            templates[i].printeropt = 2;
            templates[i].printerpath = out.getPath();
        }
        // as when the main window reloads its cards while the watcher is printing
        WatchFiles watch = new WatchFiles() {
            @Override
            public void message(String message) {
                // The size check adds the second template only once, during the first message of
                // the first pass. The test passes only if the watcher carries on after its list
                // grew mid-pass and prints in1/a.txt, renaming it to a.dat.
                if (paths().size() == 1) addPath(templates[1]);
            }
        };
        watch.addPath(templates[0]);
        watch.start();
        try {
            assertTrue(waitFor(() -> new File(tmp, "in1/a.dat").exists()));
        } finally {
            watch.stop();
        }
    }
}
