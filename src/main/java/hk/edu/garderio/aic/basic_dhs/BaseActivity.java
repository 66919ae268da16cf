/*
 * Base for the app's activities. Before the activity is built, attachBaseContext keeps the raw
 * context and, on API 24 and above, wraps it in the locale chosen by the app's language index.
 * onCreate then sets the title from the activity's manifest label.
 */
package hk.edu.garderio.aic.basic_dhs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import hk.edu.garderio.aic.basic_dhs.SupportClass.ContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * The context exactly as passed in, before any locale wrapping.
     */
    Context baseContext;

    public void applyActivityLabel() {
        try {
            int labelRes = this.getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).labelRes;
            // labelRes is 0 when the manifest entry has no label resource, so the existing title
            // is kept.
            if (labelRes != 0) {
                setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Title", "Name not found");
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        baseContext = base;
        // Apply the selected app language on API 24 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            base = ContextWrapper.wrap(base, AppUtils.localeForIndex(AppConfig.getLangIndex()));
        }
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyActivityLabel();
    }
}
