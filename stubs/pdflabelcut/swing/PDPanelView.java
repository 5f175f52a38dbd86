/*
 * Stand-in for the maker's pdflabelcut library (not served by any registry): the panel that holds
 * the cut pages.
 */
package pdflabelcut.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.apache.pdfbox.pdmodel.PDPage;

public class PDPanelView extends JPanel {

    private final List<PDPage> pages = new ArrayList<>();

    public List<PDPage> pages() {
        return pages;
    }
}
