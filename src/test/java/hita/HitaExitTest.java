/*
 * Starts Hita headless, waits for its main menu, sends the exit command and passes once the
 * bridge's current MIDlet is no longer Hita.
 */
package hita;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HitaExitTest {

    @Test
    public void exitEndsTheMidlet() {
        Hita hita = HitaTest.start();
        HitaTest.waitFor("the main menu", () -> hita.getDisplay().getCurrent() == hita.getMenuUtama());
        hita.commandAction(hita.getExitCommand(), hita.getMenuUtama());
        HitaTest.waitFor("Hita to end", () -> MIDletBridge.getCurrentMIDlet() != hita);
    }
}
