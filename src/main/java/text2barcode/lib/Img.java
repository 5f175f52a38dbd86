/*
 * Names the program's image files; icon() loads each one through Lang.getIcon, and image() casts
 * that Icon to ImageIcon to take its Image.
 */
package text2barcode.lib;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Imágenes del programa, cargadas a través de Lang.getIcon
 */
public enum Img {
    ICON_64("icon_64.png"),
    LOGO_192("logo_192.png");

    public final String name;

    Img(String name) {
        this.name = name;
    }

    public Icon icon() {
        return Lang.getIcon(name);
    }

    public Image image() {
        return ((ImageIcon) icon()).getImage();
    }
}
