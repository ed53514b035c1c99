/*
 * Holds app-wide mutable state in static fields. This covers the shared DBHelper, the storage
 * folder paths, the master and filtered note lists with their filter choices, the positions of the
 * current, previous and next note, and the sort flags. initInstance must run before the lists or
 * sortOrders are used, since until then they are null.
 */
package in.co.belrato.bll;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Global {
    public static final String TAG = "MyRNote";

    public static String CurrentNoteId = "";
    public static String PrevNoteId = "";
    public static String NextNoteId = "";
    public static int CurrentNoteIndex = 0;
    public static int PrevNoteIndex = 0;
    public static int NextNoteIndex = 0;

    public static String PICTURE_FOLDER;
    public static String PUBLIC_DOC_FOLDER;
    public static String HOME_FOLDER;
    public static List<ResearchNote> ResearchNotes;
    public static List<String> CategoryTags;
    public static List<String> Authors;
    public static List<Integer> Years;
    public static List<ResearchNote> MasterResearchNotes;
    public static List<Integer> SelectedTags;
    public static List<Integer> SelectedAuthors;
    public static List<Integer> SelectedYears;
    public static DBHelper dh;
    public static Map<Integer, Integer> sortOrders;
    private static Global instance;
    public String customVar;

    /**
     * Initializes the singleton instance
     */
    public static void initInstance() {
        // Only the first call creates the lists and sort flags; later calls leave their existing
        // contents alone.
        if (instance == null) {
            // Create the instance
            Log.i(Global.TAG, "Global initInstance");

            instance = new Global();
            ResearchNotes = new ArrayList<>();
            CategoryTags = new ArrayList<>();
            Authors = new ArrayList<>();
            Years = new ArrayList<>();
            MasterResearchNotes = new ArrayList<>();
            SelectedTags = new ArrayList<>();
            SelectedAuthors = new ArrayList<>();
            SelectedYears = new ArrayList<>();
            sortOrders = new HashMap<>();

            // DBHelper.listCatalogs reads a positive value as descending and any other value as
            // ascending.
            sortOrders.put(Constants.SORT_CRITERIA_AUTHOR, -1);  //asc
            sortOrders.put(Constants.SORT_CRITERIA_YEAR, +1);  //desc


        }
    }

    /**
     * Empty constructor
     */
    private Global() {
    }

    /**
     * Gets the singleton instance of Global
     */
    public static Global getInstance() {
        // Returns null until initInstance has run.
        return instance;
    }

    /**
     * A custom method
     */
    public void customSingletonMethod() {
    }
}
