package text2barcode.lib;

import juno.util.Convert;
import juno.util.Util;

import text2barcode.config.Conf;
import text2barcode.model.Prueba;
import text2barcode.model.Regedit;

public class KeyGen {

    private static final KeyGen INSTANCIA = new KeyGen();
    private final Cifrar cifrar;
    private long llave;

    private KeyGen() {
        cifrar = new Cifrar();
    }

    public static KeyGen get() {
        return INSTANCIA;
    }

    public void generarLlave(String macAddr) throws Exception {
        llave = key(macAddr);
    }

    private static int nversion(String version) {
        // se espera que las versiones comiencen con un número
        // seguidas de '.'
        if (Util.isEmpty(version)) {
            return -1;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : version.toCharArray()) {
            if (c == '.') {
                break;
            }
            sb.append(c);
        }
        return Convert.toInt(sb, -1);
    }

    public String errors() {
        Regedit regedit = Regedit.get();
        // véo si las dos versiones son compatibles
        int rversion = nversion(regedit.versionAct);
        int tversion = nversion(Conf.APP_VERSION);

        //////////////////////////////
        // versiones incompatibles
        //////////////////////////////
        if (rversion != tversion) {
            return "The '" + tversion + "' version is not compatible with the '" + rversion + "'";
        }
        
        //////////////////////////////
        // sí es misma versión entoces se debe de checar si ya ha 
        // expirado la versión (la licencia)
        //////////////////////////////
        if (!regedit.vigente()) {
            return "The software has expired";
        }

        //////////////////////////////
        // sí las versiones son compatibles
        // y la fecha de vigencia no ha expirado entonces
        // es necesario validar la llave
        //////////////////////////////
        if (!isKey(regedit.llave)) {
            return Lang.get("codigo_incorrecto");
        }

        return null;
    }

    public boolean llave_activa() {
        return errors() == null;
    }

    public boolean puedeProbar() throws Exception {
        if (llave_activa()) {
            return true;
        }
        Prueba prueba = Prueba.get();
        return prueba.puedeProbar();
    }

    public long key(String macAddr) throws Exception {
        macAddr = Utils.limpiarMac(macAddr);
        String cifrado = cifrar.cifraString(macAddr);
        long h = 0;
        for (int i = 0; i < cifrado.length(); i++) {
            h = h * 2 + (long) cifrado.charAt(i);
        }
        return h;
    }

    public boolean isKey(long claveProd) {
        return llave == claveProd && claveProd > 0;
    }

}
