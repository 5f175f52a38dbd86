/*
 * Checks Prueba.puedeProbar against dates set relative to the start of today. A trial that started
 * two days ago, ends in five days and was last used yesterday passes, and the check moves its
 * last-use date to today. Three cases fail: a last use in the future, an end already past, and a
 * span longer than the trial period.
 */
package text2barcode.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PruebaTest {

    @TempDir
    File tmp;

    @Test
    void trialRunsItsSevenDaysOnlyForward() throws Exception {
        Prueba.dao.path(tmp).all();
        long day = TimeUnit.DAYS.toMillis(1);
        long today = Prueba.today().getTimeInMillis();
        Prueba trial = new Prueba();
        // The span here is 2 + 5 = 7 days, which is the most that is accepted.
        trial.fecha_inicio = today - 2 * day;
        trial.fecha_fin = today + 5 * day;
        trial.fecha_uso = today - day;
        assertTrue(trial.puedeProbar());
        assertEquals(today, trial.fecha_uso);

        trial.fecha_uso = today + day; // the clock was put back
        assertFalse(trial.puedeProbar());

        trial.fecha_uso = today;
        trial.fecha_fin = today - day; // over
        assertFalse(trial.puedeProbar());

        // The end is 28 days ahead, yet the 30-day span alone makes the check fail.
        trial.fecha_fin = trial.fecha_inicio + 30 * day; // longer than the trial
        assertFalse(trial.puedeProbar());
    }
}
