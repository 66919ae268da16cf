/*
 * Keeps a cache of database rows for each category, loaded from DatabaseInfoDAO once for each
 * entry in AppConfig.languageIds and keyed by that int. initDatabaseInfo(Context) must run before
 * either lookup, because until then the static table is null and reads throw. An empty store is
 * seeded from the category labels, and a store with exactly nine rows gets a tenth row. Every
 * static method is synchronized on the class, so a reload and a lookup never overlap.
 */
package hk.edu.garderio.aic.basic_dhs.Object;

import android.content.Context;

import hk.edu.garderio.aic.basic_dhs.Database.DatabaseInfoDAO;
import hk.edu.garderio.aic.basic_dhs.AppConfig;
import hk.edu.garderio.aic.basic_dhs.AppUtils;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DatabaseInfo {

    private int id;
    private String name;
    private String currentVersion;
    private String latestVersion;
    private String fileSize;

    /**
     * The values are the DAO's own list objects, handed out as they are by getDatabaseInfoList.
     */
    private static Hashtable<Integer, List<DatabaseInfo>> databaseInfoHashTable;

    /**
     * Copies the cached list into a new array of the same size. A category that was never loaded
     * makes get return null, so size() throws.
     */
    public static synchronized DatabaseInfo[] getDatabaseInfoArray(int category) {
        System.out.println("getDatabaseInfoArray: " + category);
        List<DatabaseInfo> databaseInfoList = databaseInfoHashTable.get(category);
        DatabaseInfo[] databaseInfoArray = new DatabaseInfo[databaseInfoList.size()];
        for (int i = 0; i < databaseInfoList.size(); i++) {
            databaseInfoArray[i] = databaseInfoList.get(i);
        }
        return databaseInfoArray;
    }

    /**
     * Returns the live cached list, or null for an unknown category. Callers who change it change
     * what later lookups see, and nothing is written to the DAO.
     */
    public static synchronized List<DatabaseInfo> getDatabaseInfoList(int category) {
        return databaseInfoHashTable.get(category);
    }

    public static synchronized void initDatabaseInfo(Context context) {
        // Replaces the whole table, so only categories listed in AppConfig.languageIds remain
        // after a re-init.
        databaseInfoHashTable = new Hashtable<>();
        int[] databaseTypes = AppConfig.languageIds;
        for (int databaseType : databaseTypes) {
            initDatabaseInfo(context, databaseType);
        }
    }

    private static synchronized void initDatabaseInfo(Context context, int databaseType) {
        DatabaseInfoDAO databaseInfoDAO = new DatabaseInfoDAO(context, AppUtils.languageCode(databaseType));
        List<DatabaseInfo> databaseInfoList = databaseInfoDAO.getAllDatabaseInfo();
        // Seeding example: a label map with three entries inserts rows with ids 1, 2 and 3 in the
        // map's iteration order. Each row is named by its key's toString and has empty version and
        // size strings.
        if (databaseInfoList.size() <= 0) {
            System.out.println("databaseInfoList is empty");
            int index = 1;
            for (Map.Entry entry : AppConfig.getCategoryLabels(context).entrySet()) {
                DatabaseInfo databaseInfo = new DatabaseInfo();
                databaseInfo.setId(index++);
                databaseInfo.setName(entry.getKey().toString());
                databaseInfo.setCurrentVersion("");
                databaseInfo.setLatestVersion("");
                databaseInfo.setFileSize("");
                databaseInfoDAO.insertDatabaseInfo(databaseInfo);
                databaseInfoList.add(databaseInfo);
            }
        } else if (databaseInfoList.size() == 9) {
            DatabaseInfo databaseInfo = new DatabaseInfo();
            databaseInfo.setId(10);
            databaseInfo.setName("course_admin");
            databaseInfo.setCurrentVersion("");
            databaseInfo.setLatestVersion("");
            databaseInfo.setFileSize("");
            databaseInfoDAO.insertDatabaseInfo(databaseInfo);
            databaseInfoList.add(databaseInfo);
        }
        System.out.println("put " + AppUtils.languageCode(databaseType) + " to hash table");
        databaseInfoHashTable.put(databaseType, databaseInfoList);
    }

    public static synchronized void updateDatabaseInfo(Context context, DatabaseInfo databaseInfo) {
        // Unlike the per-category load, this DAO is built without a language code, so that
        // constructor decides which store is updated; the cache is not reloaded.
        DatabaseInfoDAO databaseInfoDAO = new DatabaseInfoDAO(context);
        databaseInfoDAO.updateDatabaseInfo(databaseInfo);
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getFileSize() {
        return fileSize;
    }

    public int getId() {
        return id;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getName() {
        return name;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public void setName(String name) {
        this.name = name;
    }
}
