/*
 * Drives one running Hita from end to end through the same commands and displayables a user would
 * trigger. startHita starts Hita once for the whole class, and every test shares that instance,
 * its display and its record stores, so tests reset what they depend on themselves (for example
 * clearFavorites) instead of relying on a fresh start. Screen changes are checked by polling with
 * waitFor, which fails after five seconds. Expected titles and texts are read from classpath
 * resources (each category's daftar.txt and its entry files), so the tests follow that content
 * rather than hard-coding it.
 */
package hita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Hita in MicroEmulator's headless host and drives it through its own commands, the way
 * key presses do.
 */
public class HitaTest {

    /**
     * Expected main-menu entries in display order; open() matches these strings exactly, so
     * renaming a menu entry in the app means changing it here too.
     */
    static final String[] MENU = {"Doa sehari-hari", "Kidung", "Favorit", "KMHDI", "Konfigurasi", "Pengantar"};

    /**
     * Set once in startHita and shared by every test, so screens and favorites left by one test
     * are seen by the next.
     */
    private static Hita hita;
    /**
     * Captured before the main menu appears so the splash test can check which screen came first.
     */
    private static Displayable firstShown;
    /**
     * Time from the first screen being seen to the main menu being seen, so it is only as precise
     * as waitFor's 20 ms polling step.
     */
    private static long splashMillis;

    /**
     * Passes --usesystemclassloader with the MIDlet class name; the cast assumes the bridge
     * already reports this Hita as the current MIDlet when Headless.main returns.
     */
    static Hita start() {
        Headless.main(new String[]{"--usesystemclassloader", "hita.Hita"});
        return (Hita) MIDletBridge.getCurrentMIDlet();
    }

    @BeforeClass
    public static void startHita() {
        hita = start();
        waitFor("a first screen", () -> current() != null);
        firstShown = current();
        // Taken only after a first screen is seen, so startup time before anything was shown is
        // not counted in splashMillis.
        long shownAt = System.currentTimeMillis();
        waitFor("the main menu", () -> current() == hita.getMenuUtama());
        splashMillis = System.currentTimeMillis() - shownAt;
    }

    /**
     * Polls every 20 ms for up to 5000 ms. A condition that is already true returns without
     * sleeping. On timeout, fail() throws an AssertionError naming what was awaited. An interrupt
     * is rethrown as an AssertionError so the test fails instead of looping on.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Reads the display on every call, so lambdas passed to waitFor see each new screen.
     */
    static Displayable current() {
        return hita.getDisplay().getCurrent();
    }

    /**
     * Copies the resource byte by byte and decodes it with the platform default charset; for a
     * path that does not exist getResourceAsStream returns null and in.read() throws
     * NullPointerException.
     */
    static String resource(String path) throws Exception {
        try (InputStream in = HitaTest.class.getResourceAsStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                out.write(b);
            }
            return new String(out.toByteArray());
        }
    }

    /** The entries of a category's daftar.txt, each as {file, title}. */
    static String[][] entries(String category) throws Exception {
        // Splits on LF or CRLF so either line ending gives the same entries; String.split drops
        // trailing empty strings, so "a|A\nb|B\n" gives two lines, not three.
        String[] lines = resource("/" + category + "/daftar.txt").split("\r?\n");
        String[][] entries = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            // The bar is escaped because split takes a regex; a line without a bar gives a
            // one-element array, and callers reading entry[1] would then throw.
            entries[i] = lines[i].split("\\|");
        }
        return entries;
    }

    /**
     * Selects the item whose text equals menuEntry and then sends SELECT_COMMAND as a key press
     * would; if nothing matches, the earlier selection stays and that entry opens instead.
     */
    static void open(String menuEntry) {
        List menu = hita.getMenuUtama();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getString(i).equals(menuEntry)) {
                menu.setSelectedIndex(i, true);
            }
        }
        hita.commandAction(List.SELECT_COMMAND, menu);
    }

    /** Waits until the view form shows the given entry of a category. */
    static void assertShows(String category, String[] entry) throws Exception {
        // The wait requires both the view form and this exact text, so a form still showing an
        // earlier entry does not satisfy it.
        String text = resource("/" + category + "/" + entry[0] + ".txt");
        waitFor(entry[1], () -> current() == hita.getFrmView() && text.equals(hita.getStringItem().getText()));
        // The title is expected to be the category upper-cased, e.g. "doa" gives "DOA", and the
        // label is the entry's title.
        assertEquals(category.toUpperCase(), hita.getFrmView().getTitle());
        assertEquals(entry[1], hita.getStringItem().getLabel());
    }

    /** Opens a category's list from the main menu and selects its entry at index. */
    static void read(String menuEntry, List list, String category, int index) throws Exception {
        // Read before opening so the wait can require the list to hold as many items as daftar.txt
        // has lines, meaning the list has finished filling.
        String[][] entries = entries(category);
        open(menuEntry);
        waitFor(menuEntry, () -> current() == list && list.size() == entries.length);
        // index must lie in 0..entries.length-1, or setSelectedIndex throws.
        list.setSelectedIndex(index, true);
        hita.commandAction(List.SELECT_COMMAND, list);
        assertShows(category, entries[index]);
    }

    /**
     * Opens doaFavorit, creating it if absent, and decodes each record with the default charset;
     * with no comparator, MIDP does not define the enumeration order.
     */
    static ArrayList<String> storedFavorites() throws Exception {
        ArrayList<String> records = new ArrayList<>();
        RecordStore store = RecordStore.openRecordStore("doaFavorit", true);
        RecordEnumeration e = store.enumerateRecords(null, null, false);
        while (e.hasNextElement()) {
            records.add(new String(e.nextRecord()));
        }
        // Closing here keeps the opens and closes on the shared store balanced across calls.
        store.closeRecordStore();
        return records;
    }

    /**
     * Sends mark, waits for the alert it shows, then puts the view form back as dismissing the
     * alert would, so a following mark or navigation starts from the form.
     */
    static void mark() {
        hita.commandAction(hita.getMarkCommand(), hita.getFrmView());
        waitFor("the Favorit alert", () -> current() instanceof Alert);
        // the user dismisses the alert
        hita.getDisplay().setCurrent(hita.getFrmView());
        waitFor("the view form", () -> current() == hita.getFrmView());
    }

    /**
     * Tests call this first because favorites persist in the shared store from one test to the
     * next.
     */
    static void clearFavorites() {
        hita.commandAction(hita.getClearCommand(), hita.getLsFavorit());
    }

    @Test
    public void startShowsTheSplashThenTheMainMenu() {
        assertSame(hita.getIntro(), firstShown);
        assertEquals("Om Swastyastu", firstShown.getTitle());
        // Only a lower bound of 1500 ms is checked; the upper limit is waitFor's 5 s timeout.
        assertTrue("splash shown for " + splashMillis + " ms", splashMillis >= 1500);
        List menu = hita.getMenuUtama();
        assertEquals("Hita", menu.getTitle());
        assertEquals(MENU.length, menu.size());
        for (int i = 0; i < MENU.length; i++) {
            assertEquals(MENU[i], menu.getString(i));
        }
    }

    @Test
    public void readingShowsTheCategoryTitleAndTextOfAnEntryOfEachList() throws Exception {
        // Index 1 requires each of these daftar.txt files to have at least two entries.
        read("Doa sehari-hari", hita.getLsDoa(), "doa", 1);
        read("Kidung", hita.getLsKidung(), "kidung", 1);
        read("KMHDI", hita.getLsKMHDI(), "kmhdi", 1);
    }

    @Test
    public void viewFormWrapsAtTheListEndsAndReturnsToListAndMenu() throws Exception {
        String[][] doa = entries("doa");
        int last = doa.length - 1;
        read("Doa sehari-hari", hita.getLsDoa(), "doa", last);
        // From the last entry, next wraps to index 0, and previous from index 0 wraps back to the
        // last.
        hita.commandAction(hita.getNextCommand(), hita.getFrmView());
        assertShows("doa", doa[0]);
        hita.commandAction(hita.getPreviousCommand(), hita.getFrmView());
        assertShows("doa", doa[last]);
        hita.commandAction(hita.getViewListCommand(), hita.getFrmView());
        waitFor("the doa list", () -> current() == hita.getLsDoa());
        // Selecting without changing the selection shows the last entry again, so the list still
        // holds the selection made in read.
        hita.commandAction(List.SELECT_COMMAND, hita.getLsDoa());
        assertShows("doa", doa[last]);
        hita.commandAction(hita.getExitCommand(), hita.getFrmView());
        waitFor("the main menu", () -> current() == hita.getMenuUtama());
    }

    @Test
    public void markAddsTheShownEntryToFavoritOnceEvenWhenMarkedTwice() throws Exception {
        clearFavorites();
        read("Kidung", hita.getLsKidung(), "kidung", 1);
        mark();
        // A second mark on the same entry must not add a duplicate, in either the list or the
        // store.
        mark();
        String title = entries("kidung")[1][1];
        assertEquals(1, hita.getLsFavorit().size());
        assertEquals(title, hita.getLsFavorit().getString(0));
        ArrayList<String> stored = storedFavorites();
        assertEquals(1, stored.size());
        // The stored layout is id|title|category|path, so the title appears between bars and is
        // followed by the category.
        assertTrue(stored.get(0), stored.get(0).contains("|" + title + "|kidung|"));
    }

    @Test
    public void favoritOpensRemovesClearsAndLoadsFromTheStore() throws Exception {
        clearFavorites();
        String[] entry = entries("doa")[1];
        RecordStore store = RecordStore.openRecordStore("doaFavorit", true);
        // Builds a record in the same id|title|category|path layout and writes it straight to the
        // store, so loadFavorites is tested without going through mark.
        byte[] record = ("1|" + entry[1] + "|doa|/doa/" + entry[0] + ".txt").getBytes();
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
        hita.loadFavorites();

        List favorit = hita.getLsFavorit();
        open("Favorit");
        waitFor("the Favorit list", () -> current() == favorit);
        assertEquals(1, favorit.size());
        assertEquals(entry[1], favorit.getString(0));
        hita.commandAction(List.SELECT_COMMAND, favorit);
        assertShows("doa", entry);

        hita.commandAction(hita.getRemoveCommand(), favorit);
        assertEquals(0, favorit.size());
        // Removing must delete the record from the store as well as the item from the list.
        assertEquals(0, storedFavorites().size());

        read("KMHDI", hita.getLsKMHDI(), "kmhdi", 0);
        mark();
        hita.commandAction(hita.getNextCommand(), hita.getFrmView());
        assertShows("kmhdi", entries("kmhdi")[1]);
        mark();
        assertEquals(2, favorit.size());
        assertEquals(2, storedFavorites().size());
        // the first title is part of the second one's record, which must stay
        favorit.setSelectedIndex(0, true);
        hita.commandAction(hita.getRemoveCommand(), favorit);
        assertEquals(1, favorit.size());
        assertEquals(1, storedFavorites().size());
        // The remaining record must be the second KMHDI entry's, with leading field 1 and the
        // title from the second line of kmhdi/daftar.txt.
        assertTrue(storedFavorites().get(0).startsWith("1|Tujuan KMHDI|"));
        clearFavorites();
        assertEquals(0, favorit.size());
        assertEquals(0, storedFavorites().size());
    }

    @Test
    public void pengantarShowsTheIntroduction() throws Exception {
        // The introduction text comes from /hita/pengantar.txt, and its label is a fixed word
        // rather than an entry title.
        String text = resource("/hita/pengantar.txt");
        open("Pengantar");
        waitFor("the introduction", () -> current() == hita.getFrmView() && text.equals(hita.getStringItem().getText()));
        assertEquals("Pengantar", hita.getStringItem().getLabel());
    }

    @Test
    public void konfigurasiSaveAndBackReturnToTheMainMenu() {
        open("Konfigurasi");
        waitFor("Konfigurasi", () -> current() == hita.getFrmKonfigurasi());
        // Save and Back are each checked from a freshly opened form, since each one leaves it.
        hita.commandAction(hita.getSaveCommand(), hita.getFrmKonfigurasi());
        waitFor("the main menu after Save", () -> current() == hita.getMenuUtama());
        open("Konfigurasi");
        waitFor("Konfigurasi", () -> current() == hita.getFrmKonfigurasi());
        hita.commandAction(hita.getBackCommand(), hita.getFrmKonfigurasi());
        waitFor("the main menu after Back", () -> current() == hita.getMenuUtama());
    }

    @Test
    public void parseRecordGivesOneFieldMoreThanBarsAndKeepsEmptyFields() {
        // Three bars give four fields, and the empty field between two bars is kept as ""; input
        // without bars gives one field, and null gives null.
        Vector fields = hita.parseRecord("0||doa|/doa/pagi.txt");
        assertEquals(4, fields.size());
        assertEquals("0", fields.elementAt(0));
        assertEquals("", fields.elementAt(1));
        assertEquals("/doa/pagi.txt", fields.elementAt(3));
        assertEquals(1, hita.parseRecord("pagi").size());
        assertEquals(null, hita.parseRecord(null));
    }

    @Test
    public void getRecordIdMatchesASubstringAndAnswersMinusOneOnAnEmptyStore() {
        // Uses its own store, ruleStore, so doaFavorit is untouched; the finally block closes and
        // deletes it so a rerun starts empty.
        hita.openTable("ruleStore");
        try {
            assertEquals(-1, hita.getRecordId("pagi".getBytes()));
            hita.addRecord("0|Doa pagi hari|doa|/doa/pagi.txt".getBytes());
            hita.addRecord("1|Doa sebelum makan|doa|/doa/makan.txt".getBytes());
            // getRecordId matches a byte substring anywhere in a record, so "sebelum makan" finds
            // the second record; a substring found nowhere gives -1, as an empty store does.
            int id = hita.getRecordId("sebelum makan".getBytes());
            assertEquals("1|Doa sebelum makan|doa|/doa/makan.txt", new String(hita.getRecord(id)));
            assertEquals(-1, hita.getRecordId("kidung".getBytes()));
        } finally {
            hita.closeTable();
            hita.dropTable("ruleStore");
        }
    }

    @Test
    public void removeAndMarkDoNothingWhenNothingIsSelected() throws Exception {
        clearFavorites();
        // Remove on an empty Favorit list must leave it empty without throwing.
        hita.commandAction(hita.getRemoveCommand(), hita.getLsFavorit());
        assertEquals(0, hita.getLsFavorit().size());

        List kmhdi = hita.getLsKMHDI();
        read("KMHDI", kmhdi, "kmhdi", 0);
        // Keeps the item texts so finally can restore the list, which later tests still use.
        String[] shown = new String[kmhdi.size()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = kmhdi.getString(i);
        }
        // With the list emptied, nothing is selected, so mark has no entry to add.
        kmhdi.deleteAll();
        try {
            hita.commandAction(hita.getMarkCommand(), hita.getFrmView());
            assertEquals(0, hita.getLsFavorit().size());
            assertEquals(0, storedFavorites().size());
        } finally {
            for (int i = 0; i < shown.length; i++) {
                // Items come back with the KMHDI image in their old order; the earlier selection
                // is not restored.
                kmhdi.append(shown[i], hita.getImageKMHDI());
            }
        }
    }
}
