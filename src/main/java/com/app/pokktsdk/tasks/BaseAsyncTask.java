/*
 * Wraps an Android AsyncTask so that subclasses supply only the background work, and results reach
 * a TaskCallback. Each of execute, submitSerial and submitParallel posts a runnable to the main
 * looper. That runnable builds a fresh AsyncTask whose hooks forward to this class and starts it,
 * because AsyncTask has to be started from the main thread. When the background work ends,
 * onPostExecute runs on the main thread and routes the TaskResult to success or failure by its
 * type.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;

public abstract class BaseAsyncTask<T> {

    /**
     * Stays null until a posted submission runs on the main thread, and each submission replaces
     * it, so isStarted and isCancelled only describe the latest task.
     */
    private AsyncTask<T, Integer, TaskResult> asyncTask = null;
    protected Context context;
    protected TellalinConfig tellalinConfig;
    protected TaskCallback taskCallback;

    public BaseAsyncTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback){
        this.context = context;
        this.tellalinConfig = tellalinConfig;
        this.taskCallback = taskCallback;
    }

    /**
     * A new instance is built for every submission because an AsyncTask can run only once.
     */
    private AsyncTask<T, Integer, TaskResult> createTask() {
        return new AsyncTask<T, Integer, TaskResult>(){
            @SafeVarargs
            @Override
            protected final TaskResult doInBackground(T... params) {
                return BaseAsyncTask.this.doInBackground(params);
            }

            @Override
            protected void onPreExecute() {
                BaseAsyncTask.this.onPreExecute();
            }

            @Override
            protected void onPostExecute(TaskResult result) {
                BaseAsyncTask.this.onPostExecute(result);
            }

        };
    }

    protected abstract TaskResult doInBackground(T... params);

    @SafeVarargs
    public final void execute(final T ... params) {
        // The task starts only when the main thread handles this post, not when execute returns.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncTask = createTask();
                // Plain execute uses the platform's default executor, unlike the two submit
                // methods, which choose one explicitly.
                asyncTask.execute(params);
            }
        });
    }

    protected  void onPreExecute(){
        // defaults to no-op
    }

    protected final void onPostExecute(TaskResult result) {
        // A null callback or a null result drops the result silently, and a result type other than
        // these two cases is ignored.
        if(null != taskCallback && null != result){
            switch(result.getTaskResultType()){
                case TASK_RESULT_SUCCESS:
                    this.taskCallback.success(context, tellalinConfig, result.getResults());
                    break;
                case TASK_RESULT_FAILURE:
                    this.taskCallback.failure(context, tellalinConfig, result.getResults());
                    break;
            }
        }
    }

    protected boolean isStarted(){
        // Stays true once a task has been created, even after that task has finished.
        return this.asyncTask != null;
    }

    protected boolean isCancelled(){
        return (this.asyncTask != null && this.asyncTask.isCancelled());
    }

    @SafeVarargs
    public final void submitSerial(final T ... params){
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncTask = createTask();
                // The serial executor runs tasks one at a time, in submission order, across the
                // process.
                asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
            }
        });
    }

    @SafeVarargs
    public final void submitParallel(final T ... params){
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncTask = createTask();
                // The thread pool lets this task run at the same time as other tasks.
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }
        });
    }

}
