/*
 * Lists the lectures that LectureDAO reads for the current user folder, or inflates an empty-state
 * view when there are none. Tapping a lecture picks a viewer from the file name in its path,
 * builds the full path under the storage root and user folder, and starts that viewer. It then
 * records a UserLog entry for the lecture. LectureAdapter and LectureViewHolder are inner classes,
 * so they can start activities and use the outer context directly.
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

import hk.edu.garderio.aic.basic_dhs.Database.LectureDAO;
import hk.edu.garderio.aic.basic_dhs.Database.UserLogDAO;
import hk.edu.garderio.aic.basic_dhs.Object.Lecture;
import hk.edu.garderio.aic.basic_dhs.Object.UserData;
import hk.edu.garderio.aic.basic_dhs.Object.UserLog;
import hk.edu.garderio.aic.basic_dhs.View.TextImageView;

import java.io.File;
import java.util.List;

public class LectureActivity extends BaseActivity {
    RecyclerView recyclerView;
    ViewStub emptyViewStub;
    List<Lecture> lectures;
    LectureAdapter adapter;

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new LectureAdapter(lectures);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.recyclerView);
        emptyViewStub = findViewById(R.id.viewStub);

        // Lectures come from AppConfig.userFolder, the same folder openLecture uses to build file
        // paths.
        LectureDAO lectureDAO = new LectureDAO(this, AppConfig.userFolder);
        lectures = lectureDAO.getAllLecture();

        // An empty list inflates the stub and hides the RecyclerView; in that case the adapter is
        // never created.
        if (lectures.size() <= 0) {
            emptyViewStub.inflate();
            TextImageView textImageView = findViewById(R.id.textImageView);
            textImageView.setText(getString(R.string.text_lecture_is_empty));
            recyclerView.setVisibility(View.GONE);
        } else {
            setupRecyclerView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity and consumes the item, so the superclass does not see it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class LectureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<Lecture> lectures;
        /**
         * Fixed at construction. If the list changes later, updateItemCount must run before the
         * RecyclerView is notified, or getItemCount reports the old size.
         */
        private int itemCount;

        LectureAdapter(List<Lecture> lectures) {
            this.lectures = lectures;
            updateItemCount();
        }

        void updateItemCount() {
            // A null list counts as empty instead of failing.
            itemCount = (lectures == null ? 0 : lectures.size());
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lecture, parent, false);
            return new LectureViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            LectureViewHolder lectureViewHolder = (LectureViewHolder) holder;
            // The lecture is captured on each bind, so a recycled row's click listener is replaced
            // with one for its new lecture.
            final Lecture lecture = lectures.get(position);
            lectureViewHolder.setName(lecture.getName());
            lectureViewHolder.itemLayout.setOnClickListener((view) -> openLecture(lecture, view));
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same view type and layout.
            return 1;
        }

        private void openLecture(Lecture lecture, View view) {
            Log.i("Lecture", lecture.getName());
            Log.i("Lecture Path", lecture.getPath());
            // Files live under the storage root, then the user folder, then "lecture/", e.g. root
            // + user + "/lecture/" + "w1.pdf".
            String filePath = AppConfig.getStorageRoot() + AppConfig.userFolder + File.separator;
            Intent intent;
            // The first match wins: a path containing ".pdf" opens the PDF viewer even if it also
            // contains ".mp4" or ".html". A path containing none of the three is treated as
            // slides.
            if (lecture.getPath().contains(".pdf")) {
                intent = new Intent(getApplicationContext(), PdfViewerActivity.class);
                intent.putExtra("title", lecture.getName());
                intent.putExtra("path", filePath + "lecture/" + lecture.getPath());
                startActivity(intent);
            } else if (lecture.getPath().contains(".mp4")) {
                intent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
                intent.putExtra("filePath", filePath + "lecture/" + lecture.getPath());
                startActivity(intent);
            } else if (lecture.getPath().contains(".html")) {
                intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("title", lecture.getName());
                intent.putExtra("path", filePath + "lecture/" + lecture.getPath());
                startActivity(intent);
            } else {
                // Slides are stored as an exported HTML folder named after the file
                String fileName = lecture.getPath().contains("pptx") ? lecture.getPath().replaceAll(".pptx", "") : lecture.getPath().replaceAll(".ppt", "");
                fileName += "/index.html";

                intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("title", lecture.getName());
                intent.putExtra("path", filePath + "lecture/" + fileName);
                startActivity(intent);
            }

            // Written on every tap, after the viewer is started. The entry records the current
            // user, the lecture id, the language and the time, with fixed category and uploaded
            // values.
            UserLogDAO userLogDAO = new UserLogDAO(getApplicationContext());
            UserLog userLog = new UserLog();
            userLog.setUsername(UserData.getUserData().getUsername());
            userLog.setTargetid(lecture.getLid());
            userLog.setCategory((byte) 8);
            userLog.setLanguage(AppConfig.languageId);
            userLog.setLogDatetime(AppUtils.currentTimestamp());
            userLog.setUploaded((byte) 0);
            userLogDAO.insert(userLog);
        }

        public class LectureViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout itemLayout;
            private TextView nameView;

            LectureViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.linearLayout);
                nameView = itemView.findViewById(R.id.tvLectureName);
            }

            public void setName(String name) {
                // A layout without tvLectureName leaves the row unlabelled instead of throwing.
                if (nameView == null)
                    return;
                nameView.setText(name);
            }
        }
    }
}
