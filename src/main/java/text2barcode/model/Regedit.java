/*
 * Holds the activation record as one instance, read from a JSON file in the app data folder when
 * the class loads; a missing or unreadable file yields an all-default record. The MAC and
 * interface addresses are kept only in encrypted form through Cifrar. vigente checks the stored
 * date range against today and records the day of use.
 */
package text2barcode.model;

import java.io.File;
import java.util.Calendar;

import org.codehaus.jackson.annotate.JsonProperty;

import text2barcode.lib.Archivo;
import text2barcode.lib.Cifrar;
import text2barcode.lib.Jsons;
import text2barcode.lib.SwingUtil;
import text2barcode.lib.Utils;

public final class Regedit {
    private static final File FILE = Archivo.file(Archivo.appDataPath, "data", "regedit_obj.json");
    /**
     * Declared after FILE, so FILE is already set when read runs during static initialization.
     */
    private static final Regedit INSTANCE = read();

    @JsonProperty("date_a") public long fecha_inicio = 0;
    @JsonProperty("date_b") public long fecha_fin = 0;
    @JsonProperty("date_c") public long fecha_uso = 0;

    @JsonProperty public String versionAct;
    @JsonProperty public String codAct = "";
    @JsonProperty public String emailCli = "";
    @JsonProperty public long llave = 0;

    @JsonProperty private String addr = null;
    @JsonProperty private String iface = null;
    @JsonProperty public int activaciones = -1;

    private Regedit() {
    }

    public static Regedit get() {
        return INSTANCE;
    }

    private static Regedit read() {
        Jsons serial = Jsons.get();
        try {
            Regedit regedit = serial.readValue(FILE, Regedit.class);
            return regedit == null ? new Regedit() : regedit;
        } catch (Exception e) {
            return new Regedit();
        }
    }

    public void guardarOrFail() throws Exception {
        Jsons serial = Jsons.get();
        serial.writeValue(FILE, this);
    }

    public void guardar() {
        try {
            guardarOrFail();
        } catch (Exception e) {
            // The failure is shown in a dialog rather than thrown; call guardarOrFail to handle it
            // in code.
            SwingUtil.mostrar_error(null, e);
        }
    }

    public String macAddr(String defaultVal) {
        if(addr == null) return defaultVal;
        String macAddr = Cifrar.descifrar(addr, defaultVal);
        // Removes the marker prefix that setMacAddr adds before encrypting.
        return macAddr == null ? null : macAddr.replace("@_#", "");
    }

    public String macAddr() {
        return macAddr(null);
    }

    public void setMacAddr(String macAddr) {
        macAddr = Utils.limpiarMac(macAddr);
        macAddr = "@_#" + macAddr;
        addr = Cifrar.cifrar(macAddr, null);
    }

    public String ifaceAddr(String defaultVal) {
        return Cifrar.descifrar(iface, defaultVal);
    }

    public String ifaceAddr() {
        return ifaceAddr(null);
    }

    public void setIfaceAddr(String val) {
        iface = Cifrar.cifrar(val, null);
    }

    public static Calendar today() {
        Calendar cal = Calendar.getInstance();
        Utils.removeTime(cal);
        return cal;
    }

    public boolean vigente() {
        Calendar today = today();
        long todayMillis = today.getTimeInMillis();
        if (fecha_uso > todayMillis) return false;
        // With the default fecha_fin of 0, every current date is later, so an unset record is
        // never vigente.
        if (todayMillis > fecha_fin) return false;
        // Writes only when the day of use changes.
        if (fecha_uso != todayMillis) {
            fecha_uso = todayMillis;
            guardar();
        }
        return true;
    }
}
