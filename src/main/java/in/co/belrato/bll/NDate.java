/*
 * The date of a note as whole-number day, month and year; 0 in any part means it was not given.
 * Gson keeps it in the note's file as {"date":..,"month":..,"year":..}.
 */
package in.co.belrato.bll;

import java.util.ArrayList;
import java.util.List;

public class NDate {
    protected int date;
    protected int month;
    protected int year;

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * The given parts as day/month/year, e.g. 5/3/2015, 3/2015 or 2015; empty when none is given.
     */
    public String toString() {
        List<String> parts = new ArrayList<String>();
        for (int part : new int[]{date, month, year}) {
            if (part != 0)
                parts.add("" + part);
        }
        return android.text.TextUtils.join("/", parts);
    }
}
