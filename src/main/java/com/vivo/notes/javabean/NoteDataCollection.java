/*
 * Mutable holder of public fields for one note row; it has no behaviour.
 */
package com.vivo.notes.javabean;

public class NoteDataCollection {
    public long id;
    public int sd_num;
    public int handle;
    public int distribute;
    public long t_sd;
    public int t_type;
    public int remind;
    public int skin_type;
    public int format;
}
