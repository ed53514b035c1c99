/*
 * Static helpers behind the notes. Each note is one JSON file (Gson of ResearchNote) named
 * <noteId>.rnote in Global.HOME_FOLDER, its photos are bare file names under
 * Global.PICTURE_FOLDER, and the CATALOGUE table mirrors the files for listing. Beside storage
 * this holds the sample data, the HTML form of a note used for Google Drive, and the tag, author
 * and year filters: Global.CategoryTags, Authors and Years list the distinct values of
 * Global.MasterResearchNotes, and SelectedTags, SelectedAuthors and SelectedYears run parallel to
 * them with 1 for shown and 0 for hidden.
 */
package in.co.belrato.bll;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Utils {
    private static final String NOTE_EXTENSION = ".rnote";
    /**
     * One field of a note in the HTML that convertToHTML writes, e.g.
     * <span class="heading">Text</span>; a list field repeats its span once per item.
     */
    private static final Pattern HTML_FIELD = Pattern.compile("<span class=\"(\\w+)\">(.*?)</span>");

    private static File noteFile(String noteId) {
        return new File(Global.HOME_FOLDER, noteId + NOTE_EXTENSION);
    }

    /**
     * The text of the note's file, or "" when it can't be read.
     */
    public static String ReadFile(Context context, String noteId) {
        try {
            InputStream in = new FileInputStream(noteFile(noteId));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(Global.TAG, "ReadFile Error " + e.getMessage());
            return "";
        }
    }

    public static boolean saveToFile(ResearchNote note, Context context) {
        try {
            new File(Global.HOME_FOLDER).mkdirs();
            OutputStream out = new FileOutputStream(noteFile(note.getNoteId()));
            out.write(new Gson().toJson(note).getBytes("UTF-8"));
            out.close();
            return true;
        } catch (IOException e) {
            Log.e(Global.TAG, "saveToFile Error " + e.getMessage());
            return false;
        }
    }

    /**
     * Inserts the note's catalogue row, or updates it when the NOTE_ID is there already; true when
     * the row is there afterwards.
     */
    public static boolean updateCatalogue(ResearchNote note) {
        NDate date = note.getNoteDate();
        Ref ref = note.getReference();
        // Folios and tags are kept as comma-joined text, which ResearchNote.fromCursor splits again.
        String folios = TextUtils.join(",", note.getFolios());
        String tags = TextUtils.join(",", note.getTags());
        if (isCatalogued(note.getNoteId())) {
            Global.dh.updateCatalog(note.getNoteId(), text(note.getHeading()), date.getDate(), date.getMonth(), date.getYear(), folios,
                    text(ref.getTitleOfWork()), text(ref.getAuthorName()), text(ref.getVolumeName()), text(ref.getVolumeNo()),
                    text(ref.getPageNo()), ref.getYearOfPublication(), text(ref.getPublisher()), tags);
        } else {
            Global.dh.insertCatalog(note.getNoteId(), text(note.getHeading()), date.getDate(), date.getMonth(), date.getYear(), folios,
                    text(ref.getTitleOfWork()), text(ref.getAuthorName()), text(ref.getVolumeName()), text(ref.getVolumeNo()),
                    text(ref.getPageNo()), ref.getYearOfPublication(), text(ref.getPublisher()), tags);
        }
        return isCatalogued(note.getNoteId());
    }

    private static boolean isCatalogued(String noteId) {
        Cursor cursor = Global.dh.getCatalog(noteId);
        boolean found = cursor != null && cursor.getCount() > 0;
        if (cursor != null)
            cursor.close();
        return found;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public static String joinString(List<String> items) {
        return items == null ? "" : TextUtils.join(", ", items);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "device" : id;
    }

    /**
     * The picture scaled and cropped to width x height, or null when it can't be decoded.
     */
    public static Bitmap getThumb(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }

    /**
     * Copies the stream to the file at path, making its folders; the stream is left open.
     */
    public static File createFileFromInputStream(InputStream inputStream, String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        copy(inputStream, out);
        out.close();
        return file;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1)
            out.write(buffer, 0, count);
    }

    public static List<String> listArchive(File file) throws IOException {
        List<String> names = new ArrayList<String>();
        ZipFile zip = new ZipFile(file);
        for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); )
            names.add(entries.nextElement().getName());
        zip.close();
        return names;
    }

    /**
     * Unpacks the bundled sample notes and their photos into HOME_FOLDER, then catalogues them.
     */
    public static void extractSampleData(Context context) {
        try {
            ZipInputStream zip = new ZipInputStream(context.getAssets().open("sample_data.zip"));
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (!entry.isDirectory())
                    createFileFromInputStream(zip, Global.HOME_FOLDER + "/" + entry.getName());
            }
            zip.close();
        } catch (IOException e) {
            Log.e(Global.TAG, "extractSampleData Error " + e.getMessage());
        }
        syncFilesAndDB(context);
    }

    /**
     * Rebuilds the catalogue from the note files in HOME_FOLDER, so that it lists exactly them.
     */
    public static void syncFilesAndDB(Context context) {
        Global.dh.deleteDatabase();
        File[] files = new File(Global.HOME_FOLDER).listFiles();
        if (files == null)
            return;
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(NOTE_EXTENSION)) {
                String noteId = name.substring(0, name.length() - NOTE_EXTENSION.length());
                ResearchNote note = new ResearchNote();
                note.setNoteId(noteId);
                note.readFromFile(context);
                // the file's name is what the note is read by, whatever id its JSON holds
                note.setNoteId(noteId);
                updateCatalogue(note);
            }
        }
    }

    /**
     * The whole note, read from its saved file, as an HTML page; "" when it has no file.
     */
    public static String convertToHTML(Context context, ResearchNote note) {
        if (!noteFile(note.getNoteId()).exists()) {
            Log.e(Global.TAG, "convertToHTML no file for " + note.getNoteId());
            return "";
        }
        note.readFromFile(context);
        NDate date = note.getNoteDate();
        Ref ref = note.getReference();
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"/><title>")
                .append(escape(note.getHeading())).append("</title></head><body>\n")
                .append("<h2>").append(span("heading", note.getHeading())).append("</h2>\n")
                .append("<p>Date: ").append(span("date", "" + date.getDate())).append("/")
                .append(span("month", "" + date.getMonth())).append("/")
                .append(span("year", "" + date.getYear())).append("</p>\n")
                .append("<p>").append(span("content", note.getContent())).append("</p>\n")
                .append("<p>Reference: ").append(span("titleOfWork", ref.getTitleOfWork())).append(", ")
                .append(span("authorName", ref.getAuthorName())).append(", ")
                .append(span("volumeNo", ref.getVolumeNo())).append(", ")
                .append(span("volumeName", ref.getVolumeName())).append(", ")
                .append(span("pageNo", ref.getPageNo())).append(", ")
                .append(span("yearOfPublication", "" + ref.getYearOfPublication())).append(", ")
                .append(span("publisher", ref.getPublisher())).append("</p>\n")
                .append("<p>Folios:");
        for (String folio : note.getFolios())
            html.append(" ").append(span("folio", folio));
        html.append("</p>\n<p>Tags:");
        for (String tag : note.getTags())
            html.append(" ").append(span("tag", tag));
        return html.append("</p>\n</body></html>\n").toString();
    }

    private static String span(String field, String value) {
        return "<span class=\"" + field + "\">" + escape(value) + "</span>";
    }

    private static String escape(String value) {
        return TextUtils.htmlEncode(text(value)).replace("\n", "<br/>");
    }

    /**
     * Reads back a note that convertToHTML wrote, given with or without its line breaks.
     */
    public static ResearchNote convertHTMLToNote(Context context, String noteId, String html) {
        Map<String, List<String>> fields = new HashMap<String, List<String>>();
        Matcher matcher = HTML_FIELD.matcher(html);
        while (matcher.find()) {
            if (!fields.containsKey(matcher.group(1)))
                fields.put(matcher.group(1), new ArrayList<String>());
            fields.get(matcher.group(1)).add(matcher.group(2).replace("<br/>", "\n").replace("&lt;", "<")
                    .replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&"));
        }
        ResearchNote note = new ResearchNote(context);
        note.setNoteId(noteId);
        note.setHeading(field(fields, "heading"));
        note.getNoteDate().setDate(number(fields, "date"));
        note.getNoteDate().setMonth(number(fields, "month"));
        note.getNoteDate().setYear(number(fields, "year"));
        note.setContent(field(fields, "content"));
        Ref ref = note.getReference();
        ref.setTitleOfWork(field(fields, "titleOfWork"));
        ref.setAuthorName(field(fields, "authorName"));
        ref.setVolumeNo(field(fields, "volumeNo"));
        ref.setVolumeName(field(fields, "volumeName"));
        ref.setPageNo(field(fields, "pageNo"));
        ref.setYearOfPublication(number(fields, "yearOfPublication"));
        ref.setPublisher(field(fields, "publisher"));
        if (fields.containsKey("folio"))
            note.setFolios(fields.get("folio"));
        if (fields.containsKey("tag"))
            note.setTags(fields.get("tag"));
        return note;
    }

    private static String field(Map<String, List<String>> fields, String name) {
        return fields.containsKey(name) ? fields.get(name).get(0) : "";
    }

    private static int number(Map<String, List<String>> fields, String name) {
        try {
            return Integer.parseInt(field(fields, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Global.ResearchNotes becomes the master notes that pass all three selections; a selection
     * with no 0 in it hides nothing.
     */
    public static void filterList() {
        boolean allTags = !Global.SelectedTags.contains(0);
        boolean allAuthors = !Global.SelectedAuthors.contains(0);
        boolean allYears = !Global.SelectedYears.contains(0);
        List<ResearchNote> shown = new ArrayList<ResearchNote>();
        for (ResearchNote note : Global.MasterResearchNotes) {
            boolean tagShown = allTags;
            for (String tag : note.getTags())
                tagShown |= isSelected(Global.CategoryTags, Global.SelectedTags, tag);
            if (tagShown
                    && (allAuthors || isSelected(Global.Authors, Global.SelectedAuthors, note.getReference().getAuthorName()))
                    && (allYears || isSelected(Global.Years, Global.SelectedYears, note.getNoteDate().getYear())))
                shown.add(note);
        }
        Global.ResearchNotes = shown;
    }

    private static boolean isSelected(List<?> values, List<Integer> selected, Object value) {
        int index = values.indexOf(value);
        return index >= 0 && selected.get(index) == 1;
    }

    /**
     * Reloads the master notes from the catalogue, lists their tags, authors and years with every
     * one shown, and shows all notes.
     */
    public static void filterClear() {
        Global.MasterResearchNotes = ResearchNote.getList();
        Global.CategoryTags.clear();
        Global.Authors.clear();
        Global.Years.clear();
        for (ResearchNote note : Global.MasterResearchNotes) {
            for (String tag : note.getTags())
                addIfNew(Global.CategoryTags, tag);
            addIfNew(Global.Authors, note.getReference().getAuthorName());
            addIfNew(Global.Years, note.getNoteDate().getYear());
        }
        selectAll(Global.SelectedTags, Global.CategoryTags.size());
        selectAll(Global.SelectedAuthors, Global.Authors.size());
        selectAll(Global.SelectedYears, Global.Years.size());
        Global.ResearchNotes = new ArrayList<ResearchNote>(Global.MasterResearchNotes);
    }

    private static <T> boolean addIfNew(List<T> values, T value) {
        if (values.contains(value))
            return false;
        values.add(value);
        return true;
    }

    private static void selectAll(List<Integer> selected, int size) {
        selected.clear();
        for (int i = 0; i < size; i++)
            selected.add(1);
    }

    public static void filterClearTags() {
        selectAll(Global.SelectedTags, Global.CategoryTags.size());
        filterList();
    }

    public static void filterClearAuthor() {
        selectAll(Global.SelectedAuthors, Global.Authors.size());
        filterList();
    }

    public static void filterClearYear() {
        selectAll(Global.SelectedYears, Global.Years.size());
        filterList();
    }

    /**
     * A year that isn't listed yet joins the year filter, shown.
     */
    public static void checkYearFilterList(int year, int previousYear) {
        Log.d(Global.TAG, "checkYearFilterList " + year + " was " + previousYear);
        if (addIfNew(Global.Years, year))
            Global.SelectedYears.add(1);
    }

    /**
     * An author who isn't listed yet joins the author filter, shown.
     */
    public static void checkAuthorFilterList(String author, String previousAuthor) {
        Log.d(Global.TAG, "checkAuthorFilterList " + author + " was " + previousAuthor);
        if (addIfNew(Global.Authors, author))
            Global.SelectedAuthors.add(1);
    }
}
