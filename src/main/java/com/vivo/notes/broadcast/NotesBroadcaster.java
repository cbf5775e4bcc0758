/*
 * Carries one alarm's name, time, flag and id, which can be filled from a Bundle or moved across a
 * Parcel. writeToParcel and CREATOR must keep the same field order: name, time, flag, id. Defaults
 * depend on the path: a new object has time -1 and flag 0, readFromBundle uses "", -1, 16 and -1
 * for missing keys, and writeToParcel turns a flag of 0 into 16 before writing, so a parcel round
 * trip never yields a flag of 0.
 */
package com.vivo.notes.broadcast;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class NotesBroadcaster implements Parcelable {
    public static final Creator<NotesBroadcaster> CREATOR = new Creator<NotesBroadcaster>() {
        @Override
        public NotesBroadcaster createFromParcel(Parcel parcel) {
            NotesBroadcaster broadcaster = new NotesBroadcaster();
            // Same order as writeToParcel
            broadcaster.setAlarmName(parcel.readString());
            broadcaster.setAlarmTime(parcel.readLong());
            broadcaster.setAlarmFlag(parcel.readLong());
            broadcaster.setAlarmId(parcel.readInt());
            return broadcaster;
        }

        @Override
        public NotesBroadcaster[] newArray(int size) {
            return new NotesBroadcaster[size];
        }
    };
    private int alarmId;
    private String alarmName;
    /**
     * -1 marks a time that was never set.
     */
    private long alarmTime = -1;
    private long alarmFlag = 0;

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmFlag(long flag) {
        alarmFlag = flag;
    }

    public void setAlarmId(int id) {
        alarmId = id;
    }

    public void setAlarmName(String name) {
        alarmName = name;
    }

    public void setAlarmTime(long time) {
        alarmTime = time;
    }

    /**
     * A null bundle leaves every field as it was; a bundle missing a key sets that field to its
     * default rather than keeping the old value.
     */
    public void readFromBundle(Bundle bundle) {
        if (bundle != null) {
            alarmName = bundle.getString("alarm_name", "");
            alarmTime = bundle.getLong("alarm_time", -1);
            alarmFlag = bundle.getLong("alarm_flag", 16);
            alarmId = bundle.getInt("alarm_id", -1);
        }
    }

    @Override
    public String toString() {
        return "[alarmTime = " + alarmTime
                                 + "], [alarmID = " + alarmId
                                 + "], [alarmName = " + alarmName
                                 + "], [alarmFlag = " + alarmFlag + "], ";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // An unset flag is written as the default 16
        if (alarmFlag == 0) {
            // This also changes the object's own field, so after writing, the in-memory flag reads
            // 16 as well.
            alarmFlag = 16;
        }
        dest.writeString(alarmName);
        dest.writeLong(alarmTime);
        dest.writeLong(alarmFlag);
        dest.writeInt(alarmId);
    }
}
