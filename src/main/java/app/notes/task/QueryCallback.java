package app.notes.task;

import android.database.Cursor;

/**
 * Exactly one method runs per query, on the main thread.
 */
public interface QueryCallback {
    /**
     * 成功回调
     *
     * @param cursor 查询结果
     */
    void onResult(Cursor cursor);

    /**
     * 为空回调
     */
    void onEmpty();

    /**
     * 失败回调
     *
     * @param errorCode 错误码
     */
    void onError(int errorCode);

}
