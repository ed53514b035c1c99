/*
 * Checks how the tag, author and year selections in Global narrow Global.ResearchNotes. Each value
 * list (CategoryTags, Authors, Years) has a parallel flag list (SelectedTags, SelectedAuthors,
 * SelectedYears), where a 1 keeps notes with that value. Tests set the flags with pick, call
 * Utils.filterList or one of the clear methods, and then read back the headings that remain. The
 * assertions show that values within one list combine with OR and the three lists combine with
 * AND. All of this state is static, so each test depends on setUp rebuilding it.
 */
package in.co.belrato.bll;

import static org.junit.Assert.assertEquals;

import in.co.belrato.rnotes.TestNotes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Starts from TestNotes.threeNotes: Alpha 2015 Ann [history, archive], Beta 2012 Bob [trade], Gamma 0 Ann [archive]. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the same three notes whatever the
        // previous test left selected. The value lists are then tags [history, archive, trade],
        // authors [Ann, Bob] and years [2015, 2012, 0].
        TestNotes.threeNotes();
    }

    /**
     * Headings come in list order, so the assertions check both which notes passed and their
     * order.
     */
    private static List<String> shown() {
        List<String> headings = new ArrayList<String>();
        for (ResearchNote note : Global.ResearchNotes)
            headings.add(note.getHeading());
        return headings;
    }

    /** Sets selected to 1 for the chosen values and 0 for the others. */
    private static void pick(List<?> values, List<Integer> selected, Object... chosen) {
        // Flag i belongs to values.get(i), and selected must be at least as long as values.
        // Matching uses equals, so an int year such as 0 matches the boxed Integer 0. Example:
        // tags [history, archive, trade] with "history" chosen give flags [1, 0, 0].
        for (int i = 0; i < values.size(); i++)
            selected.set(i, Arrays.asList(chosen).contains(values.get(i)) ? 1 : 0);
    }

    @Test
    public void selectionsCombine() {
        pick(Global.CategoryTags, Global.SelectedTags, "history");
        Utils.filterList();
        assertEquals(Arrays.asList("Alpha"), shown());
        // Ticking archive and trade together brings back all three notes, since Alpha and Gamma
        // carry archive and Beta carries trade.
        pick(Global.CategoryTags, Global.SelectedTags, "archive", "trade");
        Utils.filterList();
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), shown());
        // The author choice narrows on top of the tag choice, so Bob's Beta drops out.
        pick(Global.Authors, Global.SelectedAuthors, "Ann");
        Utils.filterList();
        assertEquals(Arrays.asList("Alpha", "Gamma"), shown());
        // Beta has 2012 but was already dropped by author, so only Gamma with year 0 is left.
        pick(Global.Years, Global.SelectedYears, 0, 2012);
        Utils.filterList();
        assertEquals(Arrays.asList("Gamma"), shown());
        // Beta is the only trade note and Bob is still unticked, so nothing remains.
        pick(Global.CategoryTags, Global.SelectedTags, "trade");
        Utils.filterList();
        assertEquals(Collections.emptyList(), shown());
    }

    @Test
    public void filterClearRebuildsFromTheCatalogue() {
        pick(Global.Authors, Global.SelectedAuthors, "Bob");
        Utils.filterList();
        // Delta is saved after filtering, so filterClear must read the saved notes again to see
        // it. Delta's values come first in each list, and every flag returns to 1, undoing the Bob
        // pick.
        TestNotes.save("n4", "Delta", 2020, "Cy", "new");
        Utils.filterClear();
        assertEquals(Arrays.asList("new", "history", "archive", "trade"), Global.CategoryTags);
        assertEquals(Arrays.asList("Cy", "Ann", "Bob"), Global.Authors);
        assertEquals(Arrays.asList(2020, 2015, 2012, 0), Global.Years);
        assertEquals(Arrays.asList(1, 1, 1, 1), Global.SelectedTags);
        assertEquals(Arrays.asList(1, 1, 1), Global.SelectedAuthors);
        assertEquals(Arrays.asList(1, 1, 1, 1), Global.SelectedYears);
        assertEquals(Arrays.asList("Delta", "Alpha", "Beta", "Gamma"), shown());
    }

    @Test
    public void eachClearResetsOnlyItsOwnList() {
        pick(Global.CategoryTags, Global.SelectedTags, "trade");
        pick(Global.Authors, Global.SelectedAuthors, "Ann");
        pick(Global.Years, Global.SelectedYears, 0);
        // With trade, Ann and 0 picked, clearing tags leaves Ann and 0, which only Gamma meets.
        Utils.filterClearTags();
        assertEquals(Arrays.asList(1, 1, 1), Global.SelectedTags);
        assertEquals(Arrays.asList("Gamma"), shown());
        // This pick is made without filterList; filterClearYear below refilters, so history takes
        // effect then.
        pick(Global.CategoryTags, Global.SelectedTags, "history");
        Utils.filterClearYear();
        assertEquals(Arrays.asList(1, 1, 1), Global.SelectedYears);
        assertEquals(Arrays.asList(1, 0), Global.SelectedAuthors);
        assertEquals(Arrays.asList("Alpha"), shown());
        // Years are now 2012 only and tags history only; no note has both, so the list empties
        // once authors are cleared.
        pick(Global.Years, Global.SelectedYears, 2012);
        Utils.filterClearAuthor();
        assertEquals(Arrays.asList(1, 1), Global.SelectedAuthors);
        // Tag indexes 1 and 2 are archive and trade, and year index 0 is 2015, so the other lists
        // keep their picks.
        assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(Global.SelectedTags.get(1), Global.SelectedTags.get(2), Global.SelectedYears.get(0)));
        assertEquals(Collections.emptyList(), shown());
    }

    @Test
    public void newYearOrAuthorJoinsTheFilterOnce() {
        // Repeating the call adds 1999 only once, at the end with flag 1. The pair (2012, 0) adds
        // nothing because 2012 is already listed.
        Utils.checkYearFilterList(1999, 2015);
        Utils.checkYearFilterList(1999, 2015);
        Utils.checkYearFilterList(2012, 0);
        assertEquals(Arrays.asList(2015, 2012, 0, 1999), Global.Years);
        assertEquals(Arrays.asList(1, 1, 1, 1), Global.SelectedYears);
        // Authors behave the same way: Cy is appended once, and (Bob, "") adds nothing.
        Utils.checkAuthorFilterList("Cy", "Ann");
        Utils.checkAuthorFilterList("Cy", "Ann");
        Utils.checkAuthorFilterList("Bob", "");
        assertEquals(Arrays.asList("Ann", "Bob", "Cy"), Global.Authors);
        assertEquals(Arrays.asList(1, 1, 1), Global.SelectedAuthors);
    }

    @Test
    public void taskFiltersNarrowTheList() {
        Task.doCategoryFilter("archive");
        assertEquals(Arrays.asList("Alpha", "Gamma"), shown());
        // Each Task filter narrows the current list, so the previous filter is cleared before the
        // next one runs.
        Utils.filterClearTags();
        // "bOB" still finds Bob's note, so the author match ignores case.
        Task.doAuthorFilter("bOB");
        assertEquals(Arrays.asList("Beta"), shown());
        Utils.filterClearAuthor();
        Task.doYearFilter(0);
        assertEquals(Arrays.asList("Gamma"), shown());
    }
}
