/*
 * Starts a LicenseServer on a free port and points the text2barcode.server property at it. It then
 * expects AcercaDeDialog.activar to throw for a code the server refuses. It also expects the
 * Regedit activation code, client e-mail and key to be exactly what they were before.
 */
package text2barcode.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import licenseserver.LicenseServer;

import text2barcode.model.Regedit;

class AcercaDeDialogTest {

    @Test
    void aRefusedActivationLeavesRegeditUnchanged() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        HttpServer server = LicenseServer.start(port);
        System.setProperty("text2barcode.server", "http://127.0.0.1:" + port + "/");
        // The three values are copied before the call so they can be compared after it.
        Regedit regedit = Regedit.get();
        String codAct = regedit.codAct;
        String emailCli = regedit.emailCli;
        long llave = regedit.llave;
        try {
            assertThrows(Exception.class,
                    () -> AcercaDeDialog.activar("ABCD-1234", "user@example.com", true));
        } finally {
            // The server and the property are cleared in finally, so other tests do not reach this
            // local server.
            server.stop(0);
            System.clearProperty("text2barcode.server");
        }
        assertEquals(codAct, regedit.codAct);
        assertEquals(emailCli, regedit.emailCli);
        assertEquals(llave, regedit.llave);
    }
}
