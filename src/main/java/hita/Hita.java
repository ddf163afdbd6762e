/*
 * A mobile app that lists prayers (doa), songs (kidung) and KMHDI texts read from bundled resource
 * files, shows a selected text in one shared viewer form, and keeps favorites in a record store.
 * startApp runs initialize, which starts four threads: three fill each category list from its
 * daftar.txt and one rebuilds the favorites list from stored records. Meanwhile the splash screen
 * is shown, and commandAction then routes every command by the displayable it came from. setView
 * chooses the current category in currList, currView, currUrl and currVector, and lihat, the next
 * and previous commands, and markView read that state. Favorites live in three structures that
 * markView, removeMark and clearFavorites change together: lsFavorit entries, vFavElmId and
 * vFavElmKat, plus one record per entry shaped "index|name|category|path". All record store work
 * goes through the single recordStore handle, which each caller opens with openTable and closes
 * with closeTable around one operation.
 */
package hita;

import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

import org.netbeans.microedition.lcdui.SplashScreen;

/**
 * @brief MIDlet/main class
 */
public class Hita extends MIDlet implements CommandListener {

    /**
     * Set by pauseApp so that a later startApp only resumes and does not run initialize again,
     * which would append every list entry a second time.
     */
    private boolean midletPaused = false;
    private List currList = null;           // daftar utama yang sedang aktif
    private String currView = "";           // kategori yang sedang dilihat
    /**
     * Holds the category folder right after setView, and after lihat the full path of the shown
     * text; the loader thread in lihat and the record built in markView both read the full path.
     */
    private String currUrl = "";
    /**
     * File ids of the current category, where element i belongs to entry i of currList, because
     * each loader appends to its vector and its list in the same step.
     */
    private Vector currVector = null;
    /**
     * Resource folder prefixes; the loaders read each category's daftar.txt from these folders.
     */
    private String urlDoa = "/doa/";
    private String urlKidung = "/kidung/";
    private String urlKMHDI = "/kmhdi/";
    private String urlGambar = "/gambar/";
    private String urlSound = "/sound/";

    /**
     * File ids taken from the part before '|' on each line of the doa daftar.txt, kept in the same
     * order as the entries of lsDoa.
     */
    private Vector vDoa = new Vector();

    /**
     * File ids for lsKidung, filled by loadKidung in entry order.
     */
    private Vector vKidung = new Vector();

    /**
     * File ids for lsKMHDI, filled by loadKMHDI in entry order.
     */
    private Vector vKMHDI = new Vector();

    /**
     * For each favorite, this holds the entry's index in its category list as a String (parsed
     * back with Integer.parseInt), and vFavElmKat holds its category, both indexed like lsFavorit
     * entries.
     */
    private Vector vFavElmId = new Vector();
    private Vector vFavElmKat = new Vector();

    private Command exitCommand;
    private Command backCommand;
    private Command viewListCommand;
    private Command markCommand;
    private Command clearCommand;
    private Command removeCommand;
    private Command nextCommand;
    private Command saveCommand;
    private Command previousCommand;

    /**
     * One viewer shared by all categories and the introduction text: the string item's label
     * carries the entry name and its text carries the file content.
     */
    private Form frmView;
    private StringItem stringItem;

    private SplashScreen intro;

    /**
     * Main menu; menuUtamaAction picks the target by the entry's text, so these labels and the
     * strings compared there must match.
     */
    private List menuUtama;

    private List lsDoa;

    private List lsKidung;

    private List lsKMHDI;

    private List lsFavorit;

    private Form frmKonfigurasi;
    private StringItem stringItemKonfigurasi;

    /**
     * Reused for the favorite confirmation; with an Alert.FOREVER timeout it stays on screen until
     * the user dismisses it.
     */
    private Alert alert;

    /**
     * Each image is loaded on first use by its getter; when loading fails the field stays null, so
     * the next call tries again and the list entry shows no icon.
     */
    private Image image;
    private Image image4;
    private Image imageFavorit;
    private Image imagePengantar;
    private Image image7;
    private Image imageKidung;
    private Image imageDoa;
    private Image imageKMHDI;
    private Image imageKonfigurasi;
    private Image image6;

    /**
     * The four loaders run at the same time and fill separate lists, so a category list can still
     * be growing when the user first opens it.
     */
    private void initialize() {
        new Thread() {

            public void run() {
                loadDoa();
            }
        }.start();
        new Thread() {

            public void run() {
                loadKidung();
            }
        }.start();
        new Thread() {

            public void run() {
                loadKMHDI();
            }
        }.start();
        new Thread() {

            public void run() {
                loadFavorites();
            }
        }.start();
    }

    /**
     * Shows the splash screen.
     */
    public void startMIDlet() {
        // When the splash ends, either by its 2000 ms timeout or by the user, it sends
        // SplashScreen.DISMISS_COMMAND, and commandAction answers that by opening the main menu.
        switchDisplayable(null, getIntro());

    }

    /** Called when a MIDlet is (re)started.
     *  The call is made through the MIDlet.startApp() method when the MIDlet has already been initialized.
     */
    public void resumeMIDlet() {
    }

    /** Switches the current displayable object.
     *
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = this.getDisplay();

        // With an alert, the alert is shown first and nextDisplayable takes over once the alert is
        // dismissed.
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * Called by a system to indicated that a command has been invoked on a particular displayable.
     */
    public void commandAction(Command command, Displayable displayable) {
        // Displayables and commands are compared by identity, so every branch depends on the
        // single instances kept by the lazy getters.
        if (displayable == frmKonfigurasi) {
            if (command == backCommand) {
                switchDisplayable(null, getMenuUtama());
            } else if (command == saveCommand) {
                switchDisplayable(null, getMenuUtama());
            }
        } else if (displayable == frmView) {
            if (command == exitCommand) {
                switchDisplayable(null, getMenuUtama());
            } else if (command == markCommand) {
                markView();
            } else if (command == nextCommand) {
                nextListItem();
            } else if (command == previousCommand) {
                previousListItem();
            } else if (command == viewListCommand) {
                // Returns to the list whose selection is the entry being viewed, since lihat and
                // the next and previous commands keep that selection in step with the viewer.
                switchDisplayable(null, currList);
            }
        } else if (displayable == intro) {
            // Only the splash's own dismiss command leaves the intro; any other command on it does
            // nothing.
            if (command == SplashScreen.DISMISS_COMMAND) {
                switchDisplayable(null, getMenuUtama());
            }
        } else if (displayable == lsDoa) {
            // An implicit list reports a choice as List.SELECT_COMMAND after moving its selection
            // to the chosen entry, which the action methods then read.
            if (command == List.SELECT_COMMAND) {
                lsDoaAction();
            } else if (command == backCommand) {
                switchDisplayable(null, getMenuUtama());
            }
        } else if (displayable == lsFavorit) {
            if (command == List.SELECT_COMMAND) {
                lsFavoritAction();
            } else if (command == backCommand) {
                switchDisplayable(null, getMenuUtama());
            } else if (command == clearCommand) {
                clearFavorites();
            } else if (command == removeCommand) {
                removeMark();
            }
        } else if (displayable == lsKMHDI) {
            if (command == List.SELECT_COMMAND) {
                lsKMHDIAction();
            } else if (command == backCommand) {
                switchDisplayable(null, getMenuUtama());
            }
        } else if (displayable == lsKidung) {
            if (command == List.SELECT_COMMAND) {
                lsKidungAction();
            } else if (command == backCommand) {
                switchDisplayable(null, getMenuUtama());
            }
        } else if (displayable == menuUtama) {
            if (command == List.SELECT_COMMAND) {
                menuUtamaAction();
            } else if (command == exitCommand) {
                exitMIDlet();
            }
        }
    }

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of frmView component.
     * @return the initialized component instance
     */
    public Form getFrmView() {
        if (frmView == null) {
            // Built once, with every viewer command attached; commandAction tells them apart only
            // by identity.
            frmView = new Form("View", new Item[]{getStringItem()});
            frmView.addCommand(getExitCommand());
            frmView.addCommand(getViewListCommand());
            frmView.addCommand(getNextCommand());
            frmView.addCommand(getPreviousCommand());
            frmView.addCommand(getMarkCommand());
            frmView.setCommandListener(this);
        }
        return frmView;
    }

    /**
     * Returns an initiliazed instance of stringItem component.
     * @return the initialized component instance
     */
    public StringItem getStringItem() {
        if (stringItem == null) {
            // The placeholder label and text are replaced by lihat or viewPengantar before the
            // form is first shown.
            stringItem = new StringItem("Hello", "Hello, World!", Item.PLAIN);
        }
        return stringItem;
    }

    /**
     * Returns an initiliazed instance of intro component.
     * @return the initialized component instance
     */
    public SplashScreen getIntro() {
        if (intro == null) {
            intro = new SplashScreen(getDisplay());
            intro.setTitle("Om Swastyastu");
            intro.setCommandListener(this);
            intro.setImage(getImage());
            intro.setText("Satyam eva jayate...");
            // Splash timeout in milliseconds.
            intro.setTimeout(2000);
        }
        return intro;
    }

    /**
     * Returns an initiliazed instance of menuUtama component.
     * @return the initialized component instance
     */
    public List getMenuUtama() {
        if (menuUtama == null) {
            menuUtama = new List("Hita", List.IMPLICIT);
            menuUtama.append("Doa sehari-hari", getImageDoa());
            menuUtama.append("Kidung", getImageKidung());
            menuUtama.append("Favorit", getImageFavorit());
            menuUtama.append("KMHDI", getImageKMHDI());
            menuUtama.append("Konfigurasi", getImageKonfigurasi());
            menuUtama.append("Pengantar", getImagePengantar());
            menuUtama.addCommand(getExitCommand());
            menuUtama.setCommandListener(this);
            // Six flags, one per appended entry; adding a menu entry needs another flag here.
            menuUtama.setSelectedFlags(new boolean[]{false, false, false, false, false, false});
        }
        return menuUtama;
    }

    public void menuUtamaAction() {
        // The choice is matched by display text, so a renamed entry in getMenuUtama needs the same
        // change in these comparisons.
        String menu_selected = getMenuUtama().getString(getMenuUtama().getSelectedIndex());
        if (menu_selected != null) {
            if (menu_selected.equals("Doa sehari-hari")) {
                switchDisplayable(null, getLsDoa());
            } else if (menu_selected.equals("Kidung")) {
                switchDisplayable(null, getLsKidung());
            } else if (menu_selected.equals("Favorit")) {
                switchDisplayable(null, getLsFavorit());
            } else if (menu_selected.equals("KMHDI")) {
                switchDisplayable(null, getLsKMHDI());
            } else if (menu_selected.equals("Konfigurasi")) {
                switchDisplayable(null, getFrmKonfigurasi());
            } else if (menu_selected.equals("Pengantar")) {
                viewPengantar();
            }
        }
    }

    /**
     * Returns an initiliazed instance of lsDoa component.
     * @return the initialized component instance
     */
    public List getLsDoa() {
        if (lsDoa == null) {
            // Stays empty until loadDoa appends the entries from the background thread started in
            // initialize.
            lsDoa = new List("list", List.IMPLICIT);
            lsDoa.addCommand(getBackCommand());
            lsDoa.setCommandListener(this);
        }
        return lsDoa;
    }

    /**
     * setView first points the shared state at this list, so that lihat reads the index the
     * implicit select has just set.
     */
    public void lsDoaAction() {
        // set the current list
        // loading will be done in the lihat() function
        setView("doa");
        lihat();
    }

    /**
     * Returns an initiliazed instance of lsKidung component.
     * @return the initialized component instance
     */
    public List getLsKidung() {
        if (lsKidung == null) {
            lsKidung = new List("list", List.IMPLICIT);
            lsKidung.addCommand(getBackCommand());
            lsKidung.setCommandListener(this);
        }
        return lsKidung;
    }

    public void lsKidungAction() {
        setView("kidung");
        // set the current list
        // loading will be done in the lihat() function
        lihat();
    }

    /**
     * Shows the entry selected in currList: the resource path is built from the category and the
     * file id at the same index in currVector, the title and label are set, the viewer shows at
     * once with "Loading..." as its text, and a thread then reads the file. For example, with
     * currView "doa", selected index 2 and vDoa element 2 equal to "x", the path is "/doa/x.txt".
     */
    public void lihat() {
        System.out.println("loading " + currView + "...");
        // Clears the previous entry's text so it isn't shown under the new label while the file
        // loads.
        loading();

        // doa doa terpilih
        // When nothing is selected this index is -1, and getString then throws, so callers must
        // see that a list entry is selected first.
        int element_index = currList.getSelectedIndex();
        String element_name = currList.getString(element_index);

        // This needs currVector to line up with currList, and it replaces the folder prefix set by
        // setView with the full file path.
        currUrl = "/" + currView + "/" + currVector.elementAt(element_index) + ".txt";

        // set label pada viewer
        getFrmView().setTitle(currView.toUpperCase());
        getStringItem().setLabel(element_name);
        // A final local is needed for the anonymous thread to use the value, and it keeps the path
        // this call asked for, to compare with currUrl once reading ends.
        final String fileUrl = currUrl;
        new Thread() {

            public void run() {
                String doa = getFileContent(fileUrl);
                // A later lihat call has changed currUrl, and its own thread shows that text.
                if (fileUrl.equals(currUrl)) {
                    // Sets the text from the loader thread after the form may already be on
                    // screen.
                    getStringItem().setText(doa);
                }
            }
        }.start();

        // tampilkan view utama
        switchDisplayable(null, getFrmView());
    }

    /**
     * Returns an initiliazed instance of backCommand component.
     * @return the initialized component instance
     */
    public Command getBackCommand() {
        if (backCommand == null) {
            backCommand = new Command("Back", Command.BACK, 0);
        }
        return backCommand;
    }

    /**
     * Returns an initiliazed instance of viewListCommand component.
     * @return the initialized component instance
     */
    public Command getViewListCommand() {
        if (viewListCommand == null) {
            viewListCommand = new Command("View list", Command.OK, 0);
        }
        return viewListCommand;
    }

    /**
     * Returns an initiliazed instance of lsKMHDI component.
     * @return the initialized component instance
     */
    public List getLsKMHDI() {
        if (lsKMHDI == null) {
            lsKMHDI = new List("list", List.IMPLICIT);
            lsKMHDI.addCommand(getBackCommand());
            lsKMHDI.setCommandListener(this);
        }
        return lsKMHDI;
    }

    public void lsKMHDIAction() {
        setView("kmhdi");
        lihat();
    }

    /**
     * Returns an initiliazed instance of lsFavorit component.
     * @return the initialized component instance
     */
    public List getLsFavorit() {
        if (lsFavorit == null) {
            lsFavorit = new List("Daftar favorit", List.IMPLICIT);
            lsFavorit.addCommand(getBackCommand());
            lsFavorit.addCommand(getRemoveCommand());
            lsFavorit.addCommand(getClearCommand());
            lsFavorit.setCommandListener(this);
        }
        return lsFavorit;
    }

    public void lsFavoritAction() {
        // lihat doa tersebut
        int element_index = getLsFavorit().getSelectedIndex();
        setView((String) vFavElmKat.elementAt(element_index));
        element_index = Integer.parseInt((String) vFavElmId.elementAt(element_index));
        currList.setSelectedIndex(element_index, true);

        lihat();
    }

    /**
     * Returns an initiliazed instance of markCommand component.
     * @return the initialized component instance
     */
    public Command getMarkCommand() {
        if (markCommand == null) {
            markCommand = new Command("Mark", Command.OK, 0);
        }
        return markCommand;
    }

    /**
     * Returns an initiliazed instance of removeCommand component.
     * @return the initialized component instance
     */
    public Command getRemoveCommand() {
        if (removeCommand == null) {
            removeCommand = new Command("Remove", Command.OK, 0);
        }
        return removeCommand;
    }

    /**
     * Returns an initiliazed instance of clearCommand component.
     * @return the initialized component instance
     */
    public Command getClearCommand() {
        if (clearCommand == null) {
            clearCommand = new Command("Clear", Command.OK, 0);
        }
        return clearCommand;
    }

    /**
     * Returns an initiliazed instance of saveCommand component.
     * @return the initialized component instance
     */
    public Command getSaveCommand() {
        if (saveCommand == null) {
            saveCommand = new Command("Save", Command.OK, 0);
        }
        return saveCommand;
    }

    /**
     * Returns an initiliazed instance of frmKonfigurasi component.
     * @return the initialized component instance
     */
    public Form getFrmKonfigurasi() {
        if (frmKonfigurasi == null) {
            frmKonfigurasi = new Form("Konfigurasi", new Item[]{getStringItemKonfigurasi()});
            frmKonfigurasi.addCommand(getSaveCommand());
            frmKonfigurasi.addCommand(getBackCommand());
            frmKonfigurasi.setCommandListener(this);
        }
        return frmKonfigurasi;
    }

    /**
     * Returns an initiliazed instance of alert component.
     * @return the initialized component instance
     */
    public Alert getAlert() {
        if (alert == null) {
            alert = new Alert("alert");
            alert.setTimeout(Alert.FOREVER);
        }
        return alert;
    }

    /**
     * Returns an initiliazed instance of nextCommand component.
     * @return the initialized component instance
     */
    public Command getNextCommand() {
        if (nextCommand == null) {
            nextCommand = new Command("Next", Command.OK, 0);
        }
        return nextCommand;
    }

    /**
     * Returns an initiliazed instance of previousCommand component.
     * @return the initialized component instance
     */
    public Command getPreviousCommand() {
        if (previousCommand == null) {
            previousCommand = new Command("Previous", Command.OK, 0);
        }
        return previousCommand;
    }

    /**
     * Like the other image getters below, this caches the image after the first successful load
     * and returns null while loading fails.
     */
    public Image getImage() {
        if (image == null) {
            try {
                image = Image.createImage("/hita/splash.png");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    /**
     * Moves the selection one step forward with wraparound and shows that entry.
     */
    public void nextListItem() {
        int element_index = currList.getSelectedIndex();
        // Wraps past the end: with 5 entries, index 4 becomes (4 + 1) % 5 = 0.
        element_index = (element_index + 1) % currList.size();
        currList.setSelectedIndex(element_index, true);

        lihat();
    }

    /**
     * Moves the selection one step back with wraparound and shows that entry.
     */
    public void previousListItem() {
        int element_index = currList.getSelectedIndex();
        // From index 0 the decrement gives -1, which becomes size - 1; with 5 entries that is 4.
        // From index 3 it simply gives 2.
        element_index = (--element_index >= 0) ? element_index : (currList.size() + element_index);
        element_index %= currList.size();
        currList.setSelectedIndex(element_index, true);

        lihat();
    }

    /**
     * Loads the introduction text into the shared viewer without changing the current category
     * state; the viewer title stays whatever was last set.
     */
    public void viewPengantar() {
        try {
            // The label "Pengantar" is what markView checks to refuse marking this text as a
            // favorite.
            getStringItem().setLabel("Pengantar");
            loading();
            // The file is read on its own thread, and the viewer below is shown while it is still
            // "Loading...".
            new Thread() {

                public void run() {
                    String sb = getFileContent("/hita/pengantar.txt");

                    getStringItem().setText(sb);
                }
            }.start();
        } catch (Exception e) {
            System.out.println("viewPengantar.error: " + e);
        }

        switchDisplayable(null, getFrmView());
    }

    public Image getImageKidung() {
        if (imageKidung == null) {
            try {
                imageKidung = Image.createImage("/images/2.png");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return imageKidung;
    }

    public Image getImageDoa() {
        if (imageDoa == null) {
            try {
                imageDoa = Image.createImage("/images/1.png");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return imageDoa;
    }

    public Image getImagePengantar() {
        if (imagePengantar == null) {
            try {
                imagePengantar = Image.createImage("/images/8.png");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return imagePengantar;
    }

    public Image getImage7() {
        if (image7 == null) {
            try {
                image7 = Image.createImage("/images/7.png");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return image7;
    }

    public Image getImage4() {
        if (image4 == null) {
            try {
                image4 = Image.createImage("/images/4.png");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return image4;
    }

    public Image getImageFavorit() {
        if (imageFavorit == null) {
            try {
                imageFavorit = Image.createImage("/images/3.png");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return imageFavorit;
    }

    public Image getImage6() {
        if (image6 == null) {
            try {
                image6 = Image.createImage("/images/6.png");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return image6;
    }

    public Image getImageKonfigurasi() {
        if (imageKonfigurasi == null) {
            try {
                imageKonfigurasi = Image.createImage("/images/5.png");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return imageKonfigurasi;
    }

    public Image getImageKMHDI() {
        if (imageKMHDI == null) {
            try {
                imageKMHDI = Image.createImage("/hita/icon.png");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return imageKMHDI;
    }

    /**
     * Adds the entry selected in currList to the favorites, unless there is no selection or the
     * viewer shows the introduction. It writes a record, a favorites list entry and both favorite
     * vectors, then confirms with an alert over the current screen.
     */
    public void markView() {
        if (currList.getSelectedIndex() == -1 || getStringItem().getLabel().equals("Pengantar")) {
            return;
        }

        // mengambil data terpilih
        int element_index = currList.getSelectedIndex();
        String element_name = currList.getString(element_index);

        // Record layout read back by parseRecord in loadFavorites: index, name, category and path.
        // For example, "2|Name|doa|/doa/x.txt".
        String data = element_index + "|" + element_name + "|" + currView + "|" + currUrl;
        System.out.println("data: " + data);
        openTable(tableDoaFavorit);
        boolean tambah = true;


        // Any record containing this exact text counts as a duplicate, so marking the same entry
        // twice adds nothing.
        int id = getRecordId(data.getBytes());
        if (id != -1) {
            tambah = false;
        }
        // The vectors are appended in the same step as the list entry below, which keeps favorite
        // index i pointing at lsFavorit entry i.
        if (tambah) {
            vFavElmId.addElement("" + element_index);
            vFavElmKat.addElement(currView);
            addRecord(data.getBytes());

            if (currView.equals("doa")) {
                getLsFavorit().append(element_name, getImageDoa());
            } else if (currView.equals("kidung")) {
                getLsFavorit().append(element_name, getImageKidung());
            } else if (currView.equals("kmhdi")) {
                getLsFavorit().append(element_name, getImageKMHDI());
            }
        }
        closeTable();

        // The confirmation is shown whether the entry was newly added or already present.
        getAlert().setTitle("Favorit");
        getAlert().setString("Item " + element_name + " telah berhasil ditambahkan pada daftar favorit.");
        // Read before switching, so the viewer comes back once the alert is dismissed.
        Displayable currDisp = getDisplay().getCurrent();
        switchDisplayable(alert, currDisp);
    }

    /**
     * Returns an initialized instance of stringItemKonfigurasi component.
     * @return the initialized component instance
     */
    public StringItem getStringItemKonfigurasi() {
        if (stringItemKonfigurasi == null) {
            stringItemKonfigurasi = new StringItem("Nothing to configure.", null);
        }
        return stringItemKonfigurasi;
    }

    /**
     * Removes the selected item from the favorites list and its records.
     */
    public void removeMark() {
        if (getLsFavorit().getSelectedIndex() == -1) {
            return;
        }
        int element_index = getLsFavorit().getSelectedIndex();
        // The record search below matches "index|name|category|", the start of this favorite's
        // record, so the records of other favorites whose text contains the name are kept.
        String data = vFavElmId.elementAt(element_index) + "|" + getLsFavorit().getString(element_index) + "|" + vFavElmKat.elementAt(element_index) + "|";
        System.out.println("data: " + data);
        openTable(tableDoaFavorit);
        // Deletes every record that contains the prefix, not just the first match, because
        // deleteRecord(byte[]) repeats its search until nothing matches.
        deleteRecord(data.getBytes());
        closeTable();

        // The list entry and both vector elements are removed at the same index so they keep
        // pointing at each other.
        getLsFavorit().delete(element_index);
        vFavElmId.removeElementAt(element_index);
        vFavElmKat.removeElementAt(element_index);
    }

    /**
     * Deletes the favorites record store and empties the favorites list.
     */
    public void clearFavorites() {
        // Removes the whole store; the next openTable, which opens with create set to true, starts
        // a new empty one.
        dropTable(tableDoaFavorit);
        getLsFavorit().deleteAll();
        vFavElmId.removeAllElements();
        vFavElmKat.removeAllElements();
    }

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // Clears the display before the MIDlet reports itself destroyed; destroyApp releases
        // nothing here.
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Performs an action assigned to the Mobile Device - MIDlet Started point.
     */
    public void startApp() {
        // Only the first start loads data and shows the splash; after a pause, resumeMIDlet does
        // nothing, so the screen shown before the pause stays.
        if (midletPaused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        midletPaused = false;
    }

    /**
     * Performs an action assigned to the Mobile Device - MIDlet Paused point.
     */
    public void pauseApp() {
        midletPaused = true;
    }

    /**
     * Performs an action assigned to the Mobile Device - MIDlet Destroyed point.
     * @param unconditional if true, then the MIDlet has to be unconditionally destroyed and all in-use resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * Single shared handle for every record store helper below, null whenever no store is open.
     * Each helper catches Exception, so a call made while it is null only prints an error.
     */
    RecordStore recordStore = null;
    /**
     * Name of the record store that holds favorites.
     */
    String tableDoaFavorit = "doaFavorit";

    /**
     * Ensures recordStore is open on the named store, creating it when missing. A handle already
     * open on another store is closed first, and one already open on this store is kept.
     */
    public void openTable(String RMSkategori) {
        if (recordStore != null) {
            try {
                String storeName = recordStore.getName();
                if (!storeName.equals(RMSkategori)) {
                    closeTable();
                }
            } catch (Exception e) {
                System.out.println("openTable.checkRecordStoreName.error: " + e);
            }
        }
        // When opening fails, the handle stays null and the message is printed, so the later
        // helpers fail inside their own catch blocks.
        if (recordStore == null) {
            try {
                recordStore = RecordStore.openRecordStore(RMSkategori, true);
            } catch (Exception e) {
                System.out.println("openTable.error: " + e);
            }
        }
    }

    public void addRecord(byte[] data) {
        try {
            recordStore.addRecord(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("addRecord.error: " + e);
        }
    }

    public byte[] getRecord(int id) {
        try {
            return recordStore.getRecord(id);
        } catch (Exception e) {
            System.out.println("getRecord.error: " + e);
        }
        return null;
    }

    /**
     * Returns the record id of the first record whose text contains data as a substring, or -1
     * when none does or an error occurs. For example, data "0|A|doa|" finds a record
     * "0|A|doa|/doa/a.txt".
     */
    public int getRecordId(byte[] data) {
        try {
            // tidak ada record, tidak perlu dicari
            int num = recordStore.getNumRecords();
            // An empty store returns -1 without building enumerations.
            if (num <= 0) {
                return -1;
            }
            // Decoded with the default encoding, the same one getBytes used when the records were
            // written, so stored and searched text compare alike.
            final String data1 = new String(data);
            RecordEnumeration lsRecord = null;
            RecordEnumeration lsRecordId = null;

            // The filter keeps only records that contain the searched text, so the enumerations
            // below visit only candidates.
            RecordFilter recordFilter = new RecordFilter() {

                String tmpData = "";

                public boolean matches(byte[] candidate) {
                    tmpData = new String(candidate);
                    if (tmpData.indexOf(data1) >= 0) {
                        return true;
                    }
                    return false;
                }
            };

            try {
                // A second enumeration with the same filter is used for ids: as long as both yield
                // records in the same order, its first id belongs to the first record read from
                // lsRecord.
                lsRecord = recordStore.enumerateRecords(recordFilter, null, false);
                lsRecordId = recordStore.enumerateRecords(recordFilter, null, false);
            } catch (Exception e) {
                System.out.println("getRecordId.enumeration.error: " + e);
                lsRecord = recordStore.enumerateRecords(null, null, false);
                lsRecordId = recordStore.enumerateRecords(null, null, false);
            }
            // lakukan perbandingan dengan data yang disediakan. 
            String tmpData = "";
            boolean masihAdaData = true;
            // Stops at the first record that contains the text; the loop ends with -1 when the
            // enumeration runs out.
            while (masihAdaData) {
                if (lsRecord.hasNextElement()) {
                    tmpData = new String(lsRecord.nextRecord());
                } else {
                    break;
                }

                // The same containment test as the filter, so with the filtered enumeration the
                // first record already matches.
                if (tmpData.indexOf(data1) >= 0) {
                    // jika data cocok, ambil id-nya.
                    int id = lsRecordId.nextRecordId();
                    lsRecord.destroy();
                    lsRecordId.destroy();
                    return id;
                }

            }
            // Both enumerations are destroyed on each normal return path to release them.
            lsRecord.destroy();
            lsRecordId.destroy();
            return -1;

        } catch (Exception e) {
            System.out.println("getRecordId.error: " + e);
            return -1;
        }
    }

    public void deleteRecord(int id) {
        try {
            recordStore.deleteRecord(id);
        } catch (Exception e) {
            System.out.println("deleteRecord.error: " + e);
        }
    }

    /**
     * Deletes every record containing data by asking getRecordId again after each delete, until it
     * returns -1.
     */
    public void deleteRecord(byte[] data) {
        boolean masihAdaData = true;
        int id = 0;
        while (masihAdaData) {
            id = getRecordId(data);
            System.out.println("id: " + id);
            if (id == -1) {
                masihAdaData = false;
            } else {
                deleteRecord(id);
            }
        }
    }

    public void editRecord(int id, byte[] data) {
        try {
            recordStore.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
            System.out.println("editRecord.error: " + e);
        }
    }

    /**
     * With keepUpdated set to true, the enumeration follows changes made to the store while it is
     * in use.
     */
    public RecordEnumeration listRecord() {
        try {
            // tanpa filter dan urutan, keepUpdated = true
            return recordStore.enumerateRecords(null, null, true);
        } catch (Exception e) {
            System.out.println("listRecord.error: " + e);
        }
        return null;
    }

    /**
     * Closing with no open store does nothing.
     */
    public void closeTable() {
        if (recordStore == null) {
            return;
        }
        try {
            recordStore.closeRecordStore();
            // The handle is cleared only after a successful close, so a failed close leaves it
            // set.
            recordStore = null;
        } catch (Exception e) {
            System.out.println("closeTable.error: " + e);
        }
    }

    /**
     * Deletes the named store; a failure only prints the exception.
     */
    public void dropTable(String RMSkategori) {
        try {
            RecordStore.deleteRecordStore(RMSkategori);
        } catch (Exception e) {
            System.out.println("dropTable.error: " + e);
        }
    }

    /**
     * Splits a record on '|' into its fields in order, so "2|Name|doa|/doa/x.txt" gives "2",
     * "Name", "doa" and "/doa/x.txt". Text without '|' gives one field, and null input returns
     * null.
     */
    public Vector parseRecord(String data) {
        Vector v = new Vector();

        if (data != null) {
            String baris = data;
            while (true) {
                // Each pass removes one field and the separator after it, and the text left after
                // the last '|' becomes the final field.
                if (baris.indexOf("|") >= 0) {
                    String field = baris.substring(0, baris.indexOf("|"));
                    v.addElement(field);
                    baris = baris.substring(baris.indexOf("|") + 1);
                } else {
                    v.addElement(baris);
                    break;
                }
            }
            return v;
        }

        return null;
    }

    /**
     * Points the shared view state at one category's list, folder prefix and id vector. An unknown
     * category uses the doa list and vector but keeps the given text in currView.
     */
    public void setView(String kategori) {
        if (kategori.equals("doa")) {
            currList = getLsDoa();
            currView = kategori;
            currUrl = urlDoa;
            currVector = vDoa;
        } else if (kategori.equals("kidung")) {
            currList = getLsKidung();
            currView = kategori;
            currUrl = urlKidung;
            currVector = vKidung;
        } else if (kategori.equals("kmhdi")) {
            currList = getLsKMHDI();
            currView = kategori;
            currUrl = urlKMHDI;
            currVector = vKMHDI;
        } else {
            // Falls back to the doa structures while keeping the given category text in currView.
            currList = getLsDoa();
            currView = kategori;
            currUrl = urlDoa;
            currVector = vDoa;
        }
    }

    /**
     * Fills lsDoa and vDoa from /doa/daftar.txt, where each line is "fileId|menu text". A line
     * "x|Morning" adds "x" to vDoa and the entry "Morning" with the doa icon to lsDoa, then
     * selects the first entry.
     */
    public void loadDoa() {
        System.out.println("loading pilihan doa.....");

        // add menu2 doa ke dalam daftar doa
        try {
            getLsDoa().setTitle("Pilihan doa");
            String s = "";
            String file = "";
            String menu = "";
            int b;
            // Characters come from a reader with the default encoding, one at a time.
            InputStreamReader isrdoa = new InputStreamReader(this.getClass().getResourceAsStream(urlDoa + "daftar.txt"));

            // The first character goes into s before the loop, and the loop reads the rest one
            // character at a time; code 10 or 13 ends a line, and -1 ends the file.
            b = isrdoa.read();
            s += (char) b;
            while (b != -1) {
                b = isrdoa.read();
                // A line is taken only when it ends and holds more than 5 characters, and line
                // breaks are never added to s, so blank lines and CR LF pairs are skipped. Each
                // kept line must hold a '|'; one without it makes indexOf return -1, substring
                // throws, and the catch ends loading for the rest of the file.
                if ((b == 10 || b == 13 || b == -1) && s.length() > 5) {
                    file = s.substring(0, s.indexOf("|"));
                    menu = s.substring(s.indexOf("|") + 1);

                    vDoa.addElement(file);
                    getLsDoa().append(menu, getImageDoa());

                    s = "";
                } else if (b != 10 && b != 13) {
                    s += (char) b;
                }
            }
            isrdoa.close();
            // On an empty list this throws, and the catch then skips the default current view set
            // below.
            getLsDoa().setSelectedIndex(0, true);
            // This sets the current view to the doa list as its default, unless a setView call has
            // already chosen one while the loaders were running.
            if (currList == null) {
                currList = getLsDoa();
                currView = "doa";
                currUrl = urlDoa;
                currVector = vDoa;
            }
        } catch (Exception e) {
            System.out.println("constructor.pilihanDoa.load.error : " + e);
        }
    }

    /**
     * Same line format and parsing as loadDoa, for the kidung resources; it selects the first
     * entry but leaves the current view unchanged.
     */
    public void loadKidung() {
        System.out.println("loading kidung.....");

        // add menu2 kidung ke dalam daftar kidung
        try {
            getLsKidung().setTitle("Pilihan kidung");
            String s = "";
            String file = "";
            String menu = "";
            int b;
            InputStreamReader isrKidung = new InputStreamReader(this.getClass().getResourceAsStream(urlKidung + "daftar.txt"));

            b = isrKidung.read();
            s += (char) b;
            while (b != -1) {
                b = isrKidung.read();
                if ((b == 10 || b == 13 || b == -1) && s.length() > 5) {
                    file = s.substring(0, s.indexOf("|"));
                    menu = s.substring(s.indexOf("|") + 1);

                    vKidung.addElement(file);
                    getLsKidung().append(menu, getImageKidung());

                    s = "";
                } else if (b != 10 && b != 13) {
                    s += (char) b;
                }
            }
            isrKidung.close();
            getLsKidung().setSelectedIndex(0, true);
            // no focus yet
        } catch (Exception e) {
            System.out.println("constructor.load.kidung.error : " + e);
        }
    }

    /**
     * Same line format and parsing as loadDoa, for the KMHDI resources; it also leaves the current
     * view unchanged.
     */
    public void loadKMHDI() {
        System.out.println("loading kmhdi.....");

        // add menu2 kmhdi ke dalam daftar kmhdi
        try {
            getLsKMHDI().setTitle("KMHDI");
            String s = "";
            String file = "";
            String menu = "";
            int b;
            InputStreamReader isr = new InputStreamReader(this.getClass().getResourceAsStream(urlKMHDI + "daftar.txt"));

            b = isr.read();
            s += (char) b;
            while (b != -1) {
                b = isr.read();
                if ((b == 10 || b == 13 || b == -1) && s.length() > 5) {
                    file = s.substring(0, s.indexOf("|"));
                    menu = s.substring(s.indexOf("|") + 1);

                    vKMHDI.addElement(file);
                    getLsKMHDI().append(menu, getImageKMHDI());

                    s = "";
                } else if (b != 10 && b != 13) {
                    s += (char) b;
                }
            }
            isr.close();
            getLsKMHDI().setSelectedIndex(0, true);
            // no focus yet
        } catch (Exception e) {
            System.out.println("constructor.load.kmhdi.error : " + e);
        }
    }

    /**
     * Rebuilds the favorites list and both favorite vectors from every stored record at startup,
     * choosing each entry's icon from its category field, and closes the store when done.
     */
    public void loadFavorites() {
        openTable(tableDoaFavorit);
        try {
            // listRecord returns null when enumeration fails, and the NullPointerException that
            // follows ends in the catch below.
            RecordEnumeration lsRecord = listRecord();
            Vector record = null;
            while (lsRecord.hasNextElement()) {
                String data = new String(lsRecord.nextRecord());

                record = parseRecord(data);
                // Fields 0 and 2 are the index and category written by markView, and field 1 is
                // the entry name shown in the list.
                vFavElmId.addElement(record.elementAt(0));
                vFavElmKat.addElement(record.elementAt(2));
                String kat = (String) record.elementAt(2);
                if (kat.equals("doa")) {
                    getLsFavorit().append((String) record.elementAt(1), getImageDoa());
                } else if (kat.equals("kidung")) {
                    getLsFavorit().append((String) record.elementAt(1), getImageKidung());
                } else if (kat.equals("kmhdi")) {
                    getLsFavorit().append((String) record.elementAt(1), getImageKMHDI());
                }
            }
        } catch (Exception e) {
            System.out.println("loadFavorites.error: " + e);
        }
        closeTable();
    }

    /**
     * Reads a whole resource into a String one character at a time, using the default encoding,
     * and returns "" when a read fails.
     */
    public String getFileContent(String fileUrl) {
        int b;
        String sb = "";

        // The reader is created outside the try, so an exception from creating it reaches the
        // calling thread and is not turned into "".
        InputStreamReader isr = new InputStreamReader(this.getClass().getResourceAsStream(fileUrl));
        try {
            while ((b = isr.read()) != -1) {
                sb += (char) b;
            }
            isr.close();
        } catch (Exception e) {
            System.out.println("tampilkanDoa.error : " + e);
            // Anything already read is discarded, so the viewer shows an empty text.
            sb = "";
        }
        return sb;
    }

    /**
     * Placeholder shown while a reader thread fetches the text.
     */
    private void loading() {
        getStringItem().setText("Loading...");
    }
}
