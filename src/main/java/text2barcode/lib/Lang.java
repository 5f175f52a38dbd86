package text2barcode.lib;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Clase que contiene la lógica necerearia para la integración de la imternancionalización
 * se sigue el specs del patron Singleton.
 * 
 */
public final class Lang {
    
    // lenguage del usuario
    final String language;
    
    // empaquetado de con las keys de idiomas
    final String pack;
    
    // direcotrio de las imagenes por default
    final String pack_imgs;
    
    // direcotrio de las imagenes de acuerdo al lenguage
    final String pack_imgs_lang;
    
    // binario de las cadenas de acuerdo a las keys
    ResourceBundle bundle;

    private Lang(){
        language = System.getProperty("user.language");
        pack = "text2barcode/lang/"+"string";
        pack_imgs = "text2barcode/img/";
        pack_imgs_lang = pack_imgs+language+"/";
        if(Log.isDebug()){
            Log.d("Lang.init(language : '%s', pack_imgs : '%s', pack_imgs_lang : '%s')", language, pack_imgs, pack_imgs_lang);
        }
        reload();
    }
    
    /**
     * acutaliza los elementos necesarios para poder cambiar de idioma
     */
    public void reload(){
        bundle = ResourceBundle.getBundle(pack);
    }
    
    /**
     * @param key llave a checar en empaquetado
     * @return {@code true} sí encuentra una cadena para la llave
     */
    public boolean containsKey(String key){
        return bundle.containsKey(key);
    }
    
    /**
     * convierte la llave en una cadena de caracteres y la formatea
     * con los argumentos dados
     */
    public String trans(String key, Object... args){
        String str = trans(key);
        return MessageFormat.format(str, args);
    }
    
    /**
     * @param key llave a buscar para sacar la cadena/traduccion
     */
    public String trans(String key){
        return bundle.getString(key);
    }
    
    /**
     * busca el icono primero en el directorio del lenguage y luego en el
     * directorio por default
     */
    public Icon iconToPack(String name){
        URL src = ClassLoader.getSystemResource(pack_imgs_lang+name);
        if(src == null){
            src = ClassLoader.getSystemResource(pack_imgs+name);
        }
        if(src == null){
            return null;
        }
        return new ImageIcon(src);
    }
    
    private static final Lang INSTANCE = new Lang();
    
    public static Lang getLang(){
        return INSTANCE;
    }
    
    // metodo static
    public static String get(String key, Object... args){
        return getLang().trans(key, args);
    }

    public static String get(String key){
        return getLang().trans(key);
    }
    
    public static boolean has(String key){
        return getLang().containsKey(key);
    }
    
    public static Icon getIcon(String name){
        return getLang().iconToPack(name);
    }
    
}
