/*
 * Fetches a force-logout check from the server off the main thread and reports its isAuth flag to
 * a Listener. doInBackground resets the shared RestfulApi, takes a new instance and enqueues the
 * call. Retrofit later runs the anonymous Callback, which sends a successful response to onSuccess
 * and sends an HTTP error, exception or network failure to onFailure. A null listener is skipped
 * silently.
 */
package com.caldaza.api;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.caldaza.model.ForceLogoutResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetCheckForceLogoutTask extends AsyncTask<Void, Void, Void> {

    private Activity mActivity;
    private static final String TAG = GetCheckForceLogoutTask.class.getSimpleName();
    private Listener callback;

    public interface Listener {
        void onSuccess(Boolean isAuth);
        void onFailure(Throwable throwable);
    }

    public GetCheckForceLogoutTask(Activity activity, Listener listener) {
        this.mActivity = activity;
        this.callback = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        RestfulApi.removeInstance();
        RestfulApi api = RestfulApi.getInstance();

        // The request runs asynchronously; results are delivered through the listener.
        Call<ForceLogoutResponse> call = api.getCheckForceLogout();

        call.enqueue(new Callback<ForceLogoutResponse>() {
            @Override
            public void onResponse(Call<ForceLogoutResponse> call, Response<ForceLogoutResponse> response) {
                try {
                    Log.i("TAG", "responseGetCheckForceLogoutTask :" + response.body());
                    if (response.isSuccessful()) {
                        // A null body or data here throws NullPointerException, which the catch
                        // below reports through onFailure.
                        boolean isAuth = response.body().getData().isIsAuth();
                        Log.i(TAG, "isAuth : " + isAuth);
                        if (callback != null) {
                            callback.onSuccess(isAuth);
                        }
                    } else {
                        if (callback != null) {
                            // A non-2xx status gives a bare Exception, so listeners cannot see the
                            // status code.
                            callback.onFailure(new Exception());
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ForceLogoutResponse> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        });

        // Returns as soon as the call is queued, and the listener fires later from Retrofit's
        // callback.
        return null;
    }
}
