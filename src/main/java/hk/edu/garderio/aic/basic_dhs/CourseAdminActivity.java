/*
 * Lists the course admin entries of the current user folder and opens each one in a viewer chosen
 * by its file type. onCreate loads all entries from CourseAdminDAO once. An empty list inflates
 * the view stub with an empty-state message and hides the list. Otherwise a vertical RecyclerView
 * is bound to an adapter over that same list. A tap starts the matching viewer with the file's
 * path under the storage root, then writes a user log row for the entry.
 */
package hk.edu.garderio.aic.basic_dhs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_dhs.Database.CourseAdminDAO;
import hk.edu.garderio.aic.basic_dhs.Database.UserLogDAO;
import hk.edu.garderio.aic.basic_dhs.Object.CourseAdmin;
import hk.edu.garderio.aic.basic_dhs.Object.UserData;
import hk.edu.garderio.aic.basic_dhs.Object.UserLog;
import hk.edu.garderio.aic.basic_dhs.View.TextImageView;

import java.io.File;
import java.util.List;

public class CourseAdminActivity extends BaseActivity {
    RecyclerView recyclerView;
    CourseAdminAdapter adapter;
    ViewStub viewStub;
    /**
     * Filled once in onCreate and shared by reference with the adapter; it is not reloaded
     * afterwards.
     */
    List<CourseAdmin> courseAdmins;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = findViewById(R.id.recyclerView);
        viewStub = findViewById(R.id.viewStub);
        CourseAdminDAO courseAdminDAO = new CourseAdminDAO(this, AppConfig.userFolder);
        courseAdmins = courseAdminDAO.getAll();
        Log.i("List Length", "" + courseAdmins.size());
        if (courseAdmins.size() <= 0) {
            // The stub is inflated only here, so the textImageView lookup below finds a view only
            // after this call.
            viewStub.inflate();
            TextImageView textImageView = findViewById(R.id.textImageView);
            textImageView.setText(getString(R.string.text_course_admin_is_empty));
            recyclerView.setVisibility(View.GONE);
        } else {
            setupRecyclerView();
        }
    }

    private void setupRecyclerView() {
        // Tells the RecyclerView that its own size does not depend on the adapter's contents.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CourseAdminAdapter(courseAdmins);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public class CourseAdminAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<CourseAdmin> admins;
        /**
         * Cached count that only updateItemCount refreshes, so later changes to admins are not
         * seen until it is called again.
         */
        private int itemCount;

        CourseAdminAdapter(List<CourseAdmin> admins) {
            this.admins = admins;
            updateItemCount();
        }

        void updateItemCount() {
            // A null list gives a count of 0, so onBindViewHolder is never asked for a position.
            itemCount = admins == null ? 0 : admins.size();
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses one view type, so onCreateViewHolder ignores viewType and the cast in
            // onBindViewHolder always holds.
            return 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            CourseAdmin admin = admins.get(position);
            viewHolder.nameView.setText(admin.getName());
            // The lambda captures this row's admin, so rebinding a recycled view replaces the
            // listener with one for the new item.
            viewHolder.linearLayout.setOnClickListener(view -> onItemClick(admin, view));
        }

        private void onItemClick(CourseAdmin admin, View view) {
            // Paths are the storage root, then the user folder and a separator, then
            // "course_admin/" and the entry's relative path.
            String fileDirectory = AppConfig.getStorageRoot() + AppConfig.userFolder + File.separator;
            // Only the value 1 enables printing; any other value means not printable.
            boolean enablePrint = admin.getIsPrintable() == 1;

            // Type 1 opens in the web view, 6 in the video player, and 3 and 4 in the PDF viewer;
            // any other type starts nothing but is still logged below.
            if (admin.getFileType() == 1) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("title", admin.getName());
                intent.putExtra("path", fileDirectory + "course_admin/" + admin.getPath());
                intent.putExtra("printable", enablePrint);
                startActivity(intent);
            } else if (admin.getFileType() == 6) {
                Intent intent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
                intent.putExtra("filePath", fileDirectory + "course_admin/" + admin.getPath());
                startActivity(intent);
            } else if (admin.getFileType() == 3) {
                // PowerPoint files are shown from their converted PDF copy
                String path;
                // Checking ".pptx" first matters: "talk.pptx" becomes "talk_powerpoint.pdf",
                // whereas replacing ".ppt" in it would give "talk_powerpoint.pdfx"; "talk.ppt"
                // also becomes "talk_powerpoint.pdf".
                if (admin.getPath().contains(".pptx")) {
                    path = admin.getPath().replace(".pptx", "_powerpoint.pdf");
                } else {
                    path = admin.getPath().replace(".ppt", "_powerpoint.pdf");
                }
                Intent intent = new Intent(getApplicationContext(), PdfViewerActivity.class);
                intent.putExtra("title", admin.getName());
                intent.putExtra("path", fileDirectory + "course_admin/" + path);
                intent.putExtra("printable", enablePrint);
                startActivity(intent);
            } else if (admin.getFileType() == 4) {
                Intent intent = new Intent(getApplicationContext(), PdfViewerActivity.class);
                intent.putExtra("title", admin.getName());
                intent.putExtra("path", fileDirectory + "course_admin/" + admin.getPath());
                intent.putExtra("printable", enablePrint);
                startActivity(intent);
            }

            // A log row is inserted on every tap, whatever the file type and even when no viewer
            // was started.
            UserLogDAO userLogDAO = new UserLogDAO(getApplicationContext());
            UserLog userLog = new UserLog();
            userLog.setUsername(UserData.getUserData().getUsername());
            userLog.setTargetid(admin.getCaid());
            userLog.setCategory((byte) 10);
            userLog.setLanguage(AppConfig.languageId);
            userLog.setLogDatetime(AppUtils.currentTimestamp());
            userLog.setUploaded((byte) 0);
            Log.i("Test", userLog.getLogDatetime());
            userLogDAO.insert(userLog);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_recycler_view, parent, false);
            return new ItemViewHolder(view);
        }

        /**
         * Keeps the row's click target and title view so that binding avoids repeated findViewById
         * lookups.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout linearLayout;
            private TextView nameView;

            ItemViewHolder(View itemView) {
                super(itemView);
                linearLayout = itemView.findViewById(R.id.linearLayout);
                nameView = itemView.findViewById(R.id.tvName);
            }
        }
    }
}
