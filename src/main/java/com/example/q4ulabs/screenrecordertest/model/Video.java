/*
 * Holds one entry of a video list. It is either a file row with its name, File, size text, size in
 * bytes, and creation date and time strings, or a section header that carries only the header flag
 * and a date. A selection flag can be toggled after construction, and a Parcel constructor
 * restores most fields.
 */
package com.example.q4ulabs.screenrecordertest.model;

import android.os.Parcel;

import java.io.File;
import java.util.Date;

public class Video  {
    private String FileName;
    private File file;
    private String fileSize;
    private Long fileLongSize;
    private Date lastModified;

    /**
     * Reads fields in a fixed order: name, header flag, selection flag, date, time, size text,
     * then the byte size. Whatever writes the parcel must use the same order. The File and
     * lastModified are not restored.
     */
    protected Video(Parcel in) {
        FileName = in.readString();
        isSection = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        date = in.readString();
        time = in.readString();
        fileSize = in.readString();
        // A zero byte marks a null byte size; otherwise a long follows.
        if (in.readByte() == 0) {
            fileLongSize = null;
        } else {
            fileLongSize = in.readLong();
        }
    }
    private  boolean isSection=false;
    private boolean isSelected=false;
    private String date;
    private String time;
    /**
     * Builds a file row; isSection and isSelected keep their false defaults.
     */
    public Video(String fileName,File originalFile,Date lastModified,String creationDate,String fileSize,Long fileLongSize, String time){
        this.FileName=fileName;
        this.file=originalFile;
        this.lastModified=lastModified;
        this.date=creationDate;
        this.fileSize=fileSize;
        this.fileLongSize=fileLongSize;
        this.time=time;

    }


    // Section header item.

    public Video(boolean isSection, Date lastModified) {
        this.isSection = isSection;
        this.lastModified = lastModified;

    }

    public String getFileName() {
        return FileName;
    }

    public File getFile() {
        return file;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public String getCreationdate() {
        return date;
    }
    public String getFileSize(){
        return fileSize;
    }
    public Long getFileLongSize(){
        return fileLongSize;
    }

    public boolean isSection() {
        return isSection;
    }


    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getTime(){
        return time;
    }

}
