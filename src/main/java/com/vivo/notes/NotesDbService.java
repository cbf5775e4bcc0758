/*
 * Bound service whose binder hands callers the asset file describing new note database columns as
 * one string. Each call to getNewColumns reads the asset again through readNewColumnsJson.
 */
package com.vivo.notes;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import app.util.LogUtils;

public class NotesDbService extends Service {
    private static final String TAG = "NotesDbService";

    private final INotesDbManager.Stub binder = new INotesDbManager.Stub() {

        @Override
        public String getNewColumns() throws android.os.RemoteException {
            return readNewColumnsJson();
        }
    };

    /**
     * Each line is trimmed and joined with no separator, so the result is the file on one line; it
     * is null if opening or reading throws.
     */
    private String readNewColumnsJson() {
        BufferedReader bufferedReader = null;
        AssetManager assetManager = getAssets();
        StringBuilder stringBuilder = new StringBuilder();
        String result = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(
                    assetManager.open("json/new_notes_db_columns.json")));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line.trim());
            }
            result = stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public IBinder onBind(Intent arg0) {
        LogUtils.debug(TAG, "onBind");
        return binder;
    }

}
