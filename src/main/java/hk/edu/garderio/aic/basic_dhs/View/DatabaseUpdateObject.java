/*
 * Bundles the widgets of one update row (an update button, a progress bar and three text views)
 * with a DatabaseInfo and an int language value, so a single object carries everything needed to
 * refresh that row. It only stores and returns references through getters and setters, with no
 * logic, checks or defaults of its own.
 */
package hk.edu.garderio.aic.basic_dhs.View;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_dhs.Object.DatabaseInfo;

public class DatabaseUpdateObject {
    private Button btnUpdate;
    private DatabaseInfo databaseInfo;
    /**
     * Stored as given, with no range check; it stays 0 until setLanguage is called.
     */
    private int language;
    private ProgressBar progressBar;
    private TextView summary1;
    private TextView summary2;
    private TextView title;

    public Button getBtnUpdate() {
        return btnUpdate;
    }

    public void setBtnUpdate(Button btnUpdate) {
        this.btnUpdate = btnUpdate;
    }

    public DatabaseInfo getDatabaseInfo() {
        return databaseInfo;
    }

    public void setDatabaseInfo(DatabaseInfo databaseInfo) {
        this.databaseInfo = databaseInfo;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public TextView getSummary1() {
        return summary1;
    }

    public void setSummary1(TextView summary1) {
        this.summary1 = summary1;
    }

    public TextView getSummary2() {
        return summary2;
    }

    public void setSummary2(TextView summary2) {
        this.summary2 = summary2;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }
}
