/*
 * Runs the Ftp client against an in-memory FakeFtpServer, which each test starts fresh and stops
 * afterwards. The server has one account, "user", whose home is /home and which holds an empty
 * labels folder. ftp() builds a client for that account with the password to try. One test uploads
 * and then downloads the whole tree; the other expects a wrong password to be refused.
 */
package text2barcode.lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

class FtpTest {

    @TempDir
    File tmp;
    FakeFtpServer server = new FakeFtpServer();

    @BeforeEach
    void startServer() {
        // Port 0 lets the server take any free port; ftp() reads the real one back after start.
        server.setServerControlPort(0);
        server.addUserAccount(new UserAccount("user", "secret", "/home"));
        UnixFakeFileSystem fs = new UnixFakeFileSystem();
        fs.add(new DirectoryEntry("/home/labels"));
        server.setFileSystem(fs);
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    private Ftp ftp(String password) {
        Ftp ftp = new Ftp();
        ftp.ip = "127.0.0.1";
        ftp.puerto = server.getServerControlPort();
        ftp.usuario = "user";
        ftp.password = password;
        return ftp;
    }

    @Test
    void uploadsAndDownloadsAll() throws Exception {
        // The bytes include 0xFF, a NUL and both lone and paired line ends. An ASCII-mode transfer
        // would alter the line ends, so an exact match shows the transfer kept them.
        byte[] data = { 'a', '\n', 'b', (byte) 0xFF, 0, '\r', '\n' };
        File local = new File(tmp, "label.prn");
        Files.write(local.toPath(), data);
        File down = new File(tmp, "down");
        try (Ftp ftp = ftp("secret")) {
            ftp.connect();
            // The relative path resolves against the home folder, so the upload lands in
            // /home/labels.
            assertTrue(ftp.client.changeWorkingDirectory("labels"));
            assertTrue(ftp.up(local));
            // Downloading /home is expected to rebuild its subfolders under down, giving
            // down/labels/label.prn.
            ftp.downAll("/home", down);
        }
        assertArrayEquals(data, Files.readAllBytes(new File(down, "labels/label.prn").toPath()));
    }

    @Test
    void wrongPasswordIsRefused() {
        // Try-with-resources still closes the client after connect has thrown, and the test needs
        // no throws clause for that close.
        try (Ftp ftp = ftp("wrong")) {
            assertThrows(IOException.class, ftp::connect);
        }
    }
}
