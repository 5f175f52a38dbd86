/*
 * Drives TemplateDialog through its fields, then checks what save puts into the template store,
 * which is pointed at a fresh temporary folder before each test. The form's values must land on
 * the saved template, and fields the form leaves alone must keep a new T2bTemplate's defaults.
 * Editing the saved object must change it in place, without adding a second template. A blank name
 * must be refused with one error.
 */
package text2barcode.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pdflabelcut.model.PdfTemplate;

import text2barcode.model.T2bTemplate;

class TemplateDialogTest {

    @TempDir
    File dir;

    @BeforeEach
    void pointDaosAtTempDir() throws Exception {
        T2bTemplate.dao.path(dir).all();
        // The PDF template store is pointed at the same temporary folder.
        PdfTemplate.dao.path(dir);
    }

    @Test
    void savesTheFormIntoTheDaoAndEditsTheSameObject() throws Exception {
        TemplateDialog dialog = new TemplateDialog(null);
        dialog.cbName.setSelectedItem("Shipping");
        dialog.txtPath.setText(dir.getPath());
        dialog.txtExt.setText("zpl");
        // Choosing the IP option is expected to store printeropt 1 with the typed address.
        dialog.rbIp.setSelected(true);
        dialog.txtIp.setText("127.0.0.1");
        assertTrue(dialog.save());
        dialog.dispose();

        List<T2bTemplate> all = T2bTemplate.dao.all();
        assertEquals(1, all.size());
        T2bTemplate saved = all.get(0);
        assertEquals("Shipping", saved.name);
        assertEquals(dir.getPath(), saved.path);
        assertEquals("zpl", saved.lookFileExt);
        assertEquals(1, saved.printeropt);
        assertEquals("127.0.0.1", saved.printerip);
        // Comparing with a fresh T2bTemplate keeps the check right if those defaults change.
        assertEquals(new T2bTemplate().dpi, saved.dpi);
        assertEquals(new T2bTemplate().postProccesingFieAction, saved.postProccesingFieAction);

        TemplateDialog editor = new TemplateDialog(null);
        // After edit, save must write into the very object passed in: saved itself shows the new
        // extension, with the same uuid and still one template.
        editor.edit(saved);
        editor.txtExt.setText("prn");
        assertTrue(editor.save());
        editor.dispose();
        assertEquals("prn", saved.lookFileExt);
        assertEquals(1, T2bTemplate.dao.all().size());
        assertEquals("prn", T2bTemplate.dao.all().get(0).lookFileExt);
        assertEquals(saved.uuid, T2bTemplate.dao.all().get(0).uuid);
    }

    @Test
    void refusesAnEmptyName() throws Exception {
        TemplateDialog dialog = new TemplateDialog(null);
        // A name of only spaces counts as empty, so the name is trimmed before it is checked.
        dialog.cbName.setSelectedItem("  ");
        assertFalse(dialog.save());
        assertEquals(1, dialog.errorProvider.size());
        assertTrue(T2bTemplate.dao.all().isEmpty());
        dialog.dispose();
    }
}
