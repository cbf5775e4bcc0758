/*
 * Wraps a single background job. The constructor builds the AsyncTask at once, and start submits
 * it to the shared thread-pool executor. onPostExecute then routes the boolean outcome to the
 * listener's onSuccess or onFailure. An AsyncTask runs only once, so each instance supports one
 * start call.
 */
package app.notes.task;

import android.os.AsyncTask;

import app.util.ClearUtils;
import app.util.LogUtils;

/**
 * Runs ClearUtils.clearFileByDB off the main thread and reports its result on the main thread.
 */
public class NotesOpenTask {
    private BooleanCallback listener;  // 结果通知回调
    private OpenCheckTask task; // 异步查询任务



    public NotesOpenTask(BooleanCallback listener) {
        this.listener = listener;
        task = new OpenCheckTask();
    }

    /**
     * A second start reuses the same task object, so executeOnExecutor throws
     * IllegalStateException; create a new NotesOpenTask to run the job again.
     */
    public void start(){
        LogUtils.d("NotesOpenTask", "startQuery");
        if (task != null)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class OpenCheckTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            return ClearUtils.clearFileByDB();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, and the listener is dereferenced without a check, so it
            // must be non-null.
            if (result){
                listener.onSuccess(result);
            } else {
                listener.onFailure(result);
            }
            super.onPostExecute(result);
        }

    }
}
