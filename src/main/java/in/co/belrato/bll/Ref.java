/*
 * Holds the bibliographic source of a note as plain fields and renders them as a single joined
 * text.
 */
package in.co.belrato.bll;

import java.util.ArrayList;
import java.util.List;

public class Ref
{
    protected String titleOfWork;
    protected String authorName;
    /**
     * May be null or empty; toString treats both the same way.
     */
    protected String volumeNo,volumeName,pageNo,publisher;
    /**
     * 0 means no year, and toString leaves it out.
     */
    protected int yearOfPublication;

    /**
     * When called, resets every text field to empty and the year to 0.
     */
    public void Ref()
    {
        this.titleOfWork="";
        this.authorName="";
        this.volumeNo="";
        this.volumeName="";
        this.pageNo="";
        this.yearOfPublication=0;
        this.publisher="";
    }
    public String getTitleOfWork() {
        return titleOfWork;
    }

    public void setTitleOfWork(String titleOfWork) {
        this.titleOfWork = titleOfWork;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
    }

    public String getVolumeNo() {
        return volumeNo;
    }

    public void setVolumeNo(String volumeNo) {
        this.volumeNo = volumeNo;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public int getYearOfPublication() {
        return yearOfPublication;
    }

    public void setYearOfPublication(int yearOfPublication) {
        this.yearOfPublication = yearOfPublication;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    /**
     * Keeps only non-empty parts in a fixed order (title, author, volume number, volume name,
     * page, year, publisher) and joins them with Utils.joinString. For example, title "X" with
     * author "Y" and year 0 joins just ["X","Y"].
     */
    public String toString()
    {
        List<String> arr = new ArrayList<String>();
        if(titleOfWork!=null && !titleOfWork.equals(""))
            arr.add(titleOfWork);
        if(authorName!=null && !authorName.equals(""))
            arr.add(authorName);
        if(volumeNo!=null && !volumeNo.equals(""))
            arr.add(volumeNo);
        if(volumeName!=null && !volumeName.equals(""))
            arr.add(volumeName);
        if(pageNo!=null && !pageNo.equals(""))
            arr.add(pageNo);
        if (yearOfPublication!=0)
            arr.add(""+yearOfPublication);
        if(publisher!=null && !publisher.equals(""))
            arr.add(publisher);
        return Utils.joinString(arr);
    }
}
