/*
 * Holds a research note, filled either from a catalog database row or from the note's JSON file.
 * getList turns each row of Global.dh.listCatalogs into a note through fromCursor, and
 * readFromFile then replaces every field with the saved JSON. Both constructors give empty values
 * and non-null lists, so the add methods work on a new note.
 */
package in.co.belrato.bll;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class ResearchNote {
    /**
     * Also the file name the note's JSON is read from.
     */
    protected String noteId;
    protected String heading;
    protected NDate noteDate;
    protected List<String> folios;
    protected Ref reference;
    protected List<String> photos;
    protected String content;
    protected List<String> tags;

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public NDate getNoteDate() {
        return noteDate;
    }

    public void setNoteDate(NDate noteDate) {
        this.noteDate = noteDate;
    }

    public List<String> getFolios() {
        return folios;
    }

    public void setFolios(List<String> folios) {
        this.folios = folios;
    }

    public Ref getReference() {
        return reference;
    }

    public void setReference(Ref reference) {
        this.reference = reference;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * Appends to the current list, which the constructors create but setFolios or fromJSON can
     * replace.
     */
    public void addFolio(String folio)
    {
        folios.add(folio);
    }

    public void addTag(String tag){
        tags.add(tag);
    }

    public void addPhoto(String photoFileName)
    {
        photos.add(photoFileName);
    }

    /**
     * Parses into a separate note and copies every field over, so a failed parse leaves this note
     * unchanged. Gson builds that note with the no-argument constructor, so fields absent from the
     * JSON take its empty defaults and a new time-based noteId.
     */
    private void fromJSON(String jsonData) {
        Gson gson = new GsonBuilder().create();
        try
        {
            ResearchNote r = gson.fromJson(jsonData, ResearchNote.class);
            this.noteId=r.noteId;
            this.heading=r.heading;
            this.noteDate = r.noteDate;
            this.folios=r.folios;
            this.reference=r.reference;
            this.photos=r.photos;
            this.content=r.content;
            this.tags=r.tags;
        }catch(Exception e) {
            e.printStackTrace();
            Log.e(Global.TAG, "fromJSON Error "+e.getMessage());
        }
    }

    /**
     * The context is unused; the fields match the no-argument constructor.
     */
    public ResearchNote(Context c) {
        // The id is the current time in milliseconds as text, e.g. 1234 becomes "1234".
        long time = System.currentTimeMillis();
        this.noteId = time+"";
        this.heading = "";
        this.noteDate = new NDate();
        this.folios = new ArrayList<String>();
        this.reference = new Ref();
        this.photos = new ArrayList<String>();
        this.content = "";
        this.tags = new ArrayList<String>();
    }

    public ResearchNote() {
        long time = System.currentTimeMillis();
        this.noteId = time+"";
        this.heading = "";
        this.noteDate = new NDate();
        this.folios = new ArrayList<String>();
        this.reference = new Ref();
        this.photos = new ArrayList<String>();
        this.content = "";
        this.tags = new ArrayList<String>();
    }

    public void readFromFile(Context context) {

        fromJSON(Utils.ReadFile(context, this.noteId));

    }

    /**
     * On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and an
     * empty list is returned.
     */
    public static List<ResearchNote> getList()
    {
        List<ResearchNote> lst = new ArrayList<ResearchNote>();
        Cursor cursor = Global.dh.listCatalogs();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ResearchNote researchNote = fromCursor(cursor);
            Log.v(Global.TAG,"getList "
                    +"\nYear:"+researchNote.getNoteDate().getYear()
                    +" Author:"+researchNote.getReference().getAuthorName()
                    +" Heading:"+researchNote.getHeading());
            lst.add(researchNote);
            cursor.moveToNext();
        }
        cursor.close();
        return lst;

    }

    /**
     * Reads columns by position: 0 id, 1 heading, 2 to 4 passed to setDate, setMonth and setYear,
     * 5 folios, 6 to 12 the reference fields, 13 tags. The query must keep this order.
     */
    private static ResearchNote fromCursor(Cursor cursor)
    {
        ResearchNote r = new ResearchNote();
        r.setNoteId(cursor.getString(0));
        r.setHeading(cursor.getString(1));
        NDate date = new NDate();
        date.setDate(cursor.getInt(2));
        date.setMonth(cursor.getInt(3));
        date.setYear(cursor.getInt(4));
        r.setNoteDate(date);
        String folios = cursor.getString(5);
        // Folios are kept untrimmed, and an empty column still adds one empty folio because
        // splitting "" yields [""].
        for(String folio:folios.split(","))
        {
            r.addFolio(folio);
        }
        Ref ref = new Ref();
        ref.setTitleOfWork(cursor.getString(6));
        ref.setAuthorName(cursor.getString(7));
        ref.setVolumeNo(cursor.getString(8));
        ref.setVolumeName(cursor.getString(9));
        ref.setPageNo(cursor.getString(10));
        ref.setYearOfPublication(cursor.getInt(11));
        ref.setPublisher(cursor.getString(12));
        r.setReference(ref);
        String tags = cursor.getString(13);
        // Empty pieces are dropped and the rest trimmed, e.g. "a, b,,c" gives a, b and c; a piece
        // of only spaces passes the check and becomes an empty tag.
        for(String tag:tags.split(","))
        {
            if(!tag.equals(""))
                r.addTag(tag.trim());
        }
        return r;
    }
}
