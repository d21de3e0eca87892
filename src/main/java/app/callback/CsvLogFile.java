/*
 * Subclasses override onResult, and the OkHttp callbacks turn a network failure into true and a
 * response into whether its status fell outside 200 to 299.
 */
package app.callback;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The upload's callback, which ends in listener.onResult(notDelivered): true when the batch did not
 * reach the server and is to be sent later, false when it is done with.
 */
public class CsvLogFile implements Callback {
    public final CsvLogFile listener;
    /**
     * size is only used in the log lines, to say how many events the batch held.
     */
    public final int size;

    public CsvLogFile(CsvLogFile listener, Context context, int size) {
        this.listener = listener;
        this.size = size;
    }

    public void onResult(boolean notDelivered) {
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.w("CsvLogFile", size + " events not sent: " + e);
        listener.onResult(true);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The body is never read, so it is closed at once; code and isSuccessful still work after
        // that.
        response.close();
        Log.d("CsvLogFile", size + " events sent: " + response.code());
        listener.onResult(!response.isSuccessful());
    }
}
