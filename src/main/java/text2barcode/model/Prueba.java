/*
 * Keeps the trial-period record: its start, end and last-use days, all taken from today(). get
 * loads the record or, when none exists, creates and stores one, and puedeProbar checks it against
 * today.
 */
package text2barcode.model;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import juno.text.Formats;

import org.apache.commons.lang3.SystemUtils;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

import text2barcode.lib.Jsons;
import text2barcode.lib.Sys;
import text2barcode.lib.Utils;

@JsonTypeName("ft")
public class Prueba extends Jsons.Model {
    public static final Jsons.Dao<Prueba> dao = new Jsons.Dao<>(Prueba.class);
    public static final int DIAS_PRUEBA = 7;
    @JsonProperty("date_a") public long fecha_inicio;
    @JsonProperty("date_b") public long fecha_fin;
    @JsonProperty("date_c") public long fecha_uso;

    @Override
    public String toString() {
        return "Prueba{" +
                "fecha_inicio=" + Formats.datetime(fecha_inicio) +
                ", fecha_fin=" + Formats.datetime(fecha_fin) +
                ", fecha_uso=" + Formats.datetime(fecha_uso) +
                '}';
    }

    public static Prueba get() throws Exception {
        Calendar today = today();
        Prueba opt = dao.first();
        // Falls back to the copy kept under the opt key in root preferences; a record found there
        // is returned without being written back to the dao.
        if(opt == null) {
            Jsons.Pref pref = Jsons.Pref.root();
            opt = (Prueba) pref.getJsonValue("opt", Prueba.class);
            if(opt == null) {
                opt = new Prueba();
                opt.fecha_inicio = today.getTimeInMillis();
                opt.fecha_uso = today.getTimeInMillis();
                // today is advanced in place after the start is read, so the end falls DIAS_PRUEBA
                // days later; a start on day D gives an end on day D+7.
                today.add(Calendar.DAY_OF_MONTH, DIAS_PRUEBA);
                opt.fecha_fin = today.getTimeInMillis();
                dao.save(opt);
                pref.putJsonValue("opt", opt);
                pref.commit();
                if(SystemUtils.IS_OS_UNIX) Sys.hidden(dao.file(), true);
            }
        }
        return opt;
    }

    public static Calendar today() {
        Calendar cal = Calendar.getInstance();
        Utils.removeTime(cal);
        return cal;
    }

    public boolean puedeProbar() throws Exception {
        Calendar today = today();
        long todayMillis = today.getTimeInMillis();
        long diffTime = fecha_fin - fecha_inicio;
        // Rejects a record whose end is more than DIAS_PRUEBA days after its start, and one whose
        // last use is later than today, as when the clock is set back.
        if(TimeUnit.DAYS.convert(diffTime, TimeUnit.MILLISECONDS) > DIAS_PRUEBA) return false;
        if(fecha_uso > todayMillis) return false;
        // With an end on day D+7, day D+7 still passes and day D+8 fails.
        if(todayMillis > fecha_fin) return false;
        // Saves only when the day changes, so repeated checks on one day write once.
        if(fecha_uso != todayMillis) {
            fecha_uso = todayMillis;
            dao.save(this);
        }
        return true;
    }
}
