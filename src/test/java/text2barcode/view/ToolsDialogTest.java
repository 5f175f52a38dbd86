package text2barcode.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;

class ToolsDialogTest {

    private static <T> T field(Object dialog, String name) throws Exception {
        Field field = ToolsDialog.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(dialog);
    }

    @Test
    void sendsTheTextToTheIpWithItsScriptReplaced() throws Exception {
        ToolsDialog dialog = new ToolsDialog(null);
        try (ServerSocket printer = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"))) {
            printer.setSoTimeout(10000);
            ToolsDialogTest.<JTextComponent>field(dialog, "txtData").setText("^XA^FDtool^FS^XZ\nxCut:\n");
            ToolsDialogTest.<AbstractButton>field(dialog, "rbtnIp").setSelected(true);
            ToolsDialogTest.<JTextComponent>field(dialog, "txtIp").setText("127.0.0.1");
            ToolsDialogTest.<AbstractButton>field(dialog, "btnSendToPrinter").doClick();

            try (Socket job = printer.accept()) {
                assertEquals("^XA^FDtool^FS^XZ\r\n\u001Bd\u0002\u001DV\u0000\r\n",
                        new String(IOUtils.toByteArray(job.getInputStream()), StandardCharsets.ISO_8859_1));
            }
        } finally {
            dialog.dispose();
        }
    }
}
