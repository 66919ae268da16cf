/*
 * Sends a list of UserLog records to the server as one form POST and, on a "yes" reply, marks them
 * uploaded. The list is serialised with Gson and wrapped as {"logs": [...]} inside the form field
 * logs. Marking happens only when a UserLogDAO was given; each record then gets uploaded set to 1
 * and is saved. Every exception is printed and dropped, and no result goes back to the caller.
 */
package hk.edu.garderio.aic.basic_dhs.SupportClass;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;

import hk.edu.garderio.aic.basic_dhs.Database.UserLogDAO;
import hk.edu.garderio.aic.basic_dhs.Object.UserLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class PerformUploadUserLog extends MyRunnable {

    /**
     * Never cleared, so a second run would append its reply to the first and the "yes" test would
     * fail.
     */
    private StringBuffer responseData = new StringBuffer();
    private List<UserLog> userLogList;
    private UserLogDAO userLogDAO;

    /**
     * Without a DAO the logs are sent but never marked as uploaded.
     */
    public PerformUploadUserLog(List<UserLog> userLogList) {
        this.userLogList = userLogList;
        this.userLogDAO = null;
    }

    public PerformUploadUserLog(List<UserLog> userLogList, UserLogDAO userLogDAO) {
        this.userLogList = userLogList;
        this.userLogDAO = userLogDAO;
    }

    @Override
    public void run() {
        try {
            String userlogInJSON = new Gson().toJson(userLogList);
            // For two logs the body is logs={"logs":[{...},{...}]}; the JSON is not URL-encoded.
            String postData = String.format("logs=%s", "{\"logs\":" + userlogInJSON + "}");
            Log.i("Gson", postData);
            byte[] postDataBytes = postData.getBytes(Charset.forName("UTF-8"));
            // Content-Length uses the UTF-8 byte count, not the character count, so non-ASCII text
            // is sized correctly.
            int postDataLength = postDataBytes.length;

            URL url = new URL("https://app-server.example/~appuser/basic-lr/uploadUserLog.php");
            HttpsURLConnection httpURLConnection = (HttpsURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(10000);
            if (android.os.Build.VERSION.SDK_INT <= 20) {
                httpURLConnection.setSSLSocketFactory(new TLSSocketFactory());
            }

            // Must be set before getOutputStream, which otherwise fails for this connection.
            httpURLConnection.setDoOutput(true);
            try (DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream())) {
                wr.write(postDataBytes);
                wr.flush();
            }

            int responseCode = httpURLConnection.getResponseCode();

            if (handleResponseCode(responseCode)) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()))) {
                    String line;

                    while ((line = br.readLine()) != null) {
                        Log.i("Data Read", line);
                        responseData.append(line);
                    }
                }
                // Lines are joined without newlines, so a reply of "yes" followed by a line break
                // still matches; any other body leaves the logs unmarked.
                if (responseData.toString().equalsIgnoreCase("yes") && userLogDAO != null) {
                    for (UserLog userLog : userLogList) {
                        userLog.setUploaded((byte) 1);
                        userLogDAO.update(userLog);
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
