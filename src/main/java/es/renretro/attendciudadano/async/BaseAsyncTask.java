package es.renretro.attendciudadano.async;

import android.content.Context;
import android.os.AsyncTask;

import es.renretro.attendciudadano.AttendApplication;
import es.renretro.attendciudadano.manager.ManagerLocator;

/**
 * Runs the work off the main thread and hands its result to the callback on the main thread.
 */
public abstract class BaseAsyncTask<T> extends AsyncTask<Void, Void, T> {

    public interface BaseAsyncTaskCallback<T> {
        void onCompleted(T result);
    }

    protected Context mContext;
    private BaseAsyncTaskCallback<T> mCallback;

    public BaseAsyncTask(Context context, BaseAsyncTaskCallback<T> callback) {
        mContext = context.getApplicationContext();
        mCallback = callback;
    }

    protected ManagerLocator getManagerLocator() {
        return ((AttendApplication) mContext).getManagerLocator();
    }

    /**
     * The work, run off the main thread.
     */
    protected abstract T run();

    @Override
    protected T doInBackground(Void... params) {
        return run();
    }

    @Override
    protected void onPostExecute(T result) {
        if (mCallback != null) {
            mCallback.onCompleted(result);
        }
    }
}
