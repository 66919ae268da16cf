/*
 * Base for the upload and check runnables: logs an HTTP response code and treats only 200 or 201
 * as success.
 */
package hk.edu.garderio.aic.basic_dhs.SupportClass;

import android.util.Log;

public abstract class MyRunnable implements Runnable {
    protected boolean handleResponseCode(int responseCode) {
        String responseMessage = Integer.toString(responseCode);
        Log.i("Response Code", responseMessage);
        return (responseCode == 200 || responseCode == 201);
    }
}
