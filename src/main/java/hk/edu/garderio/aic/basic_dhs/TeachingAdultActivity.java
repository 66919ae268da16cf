/*
 * Lists the teaching-adult items that TeachingAdultDAO loads for the current user folder. onCreate
 * either inflates an empty-state stub or builds the adapter. A tap opens the item in a viewer
 * chosen by its numeric file type. Types 1, 6, 3 and 4 open WebViewActivity, VideoPlayerActivity
 * or PdfViewerActivity, with a path under storage root + user folder + "teaching_adult/". Every
 * tap, opened or not, also inserts a UserLog row through UserLogDAO.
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

import hk.edu.garderio.aic.basic_dhs.Database.TeachingAdultDAO;
import hk.edu.garderio.aic.basic_dhs.Database.UserLogDAO;
import hk.edu.garderio.aic.basic_dhs.Object.TeachingAdult;
import hk.edu.garderio.aic.basic_dhs.Object.UserData;
import hk.edu.garderio.aic.basic_dhs.Object.UserLog;
import hk.edu.garderio.aic.basic_dhs.View.TextImageView;

import java.io.File;
import java.util.List;

public class TeachingAdultActivity extends BaseActivity {

    /**
     * The same list object is handed to the adapter in setupRecyclerView, so both refer to one set
     * of items.
     */
    List<TeachingAdult> adults;
    TeachingAdultAdapter adapter;
    RecyclerView recyclerView;
    ViewStub emptyViewStub;

    public class TeachingAdultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<TeachingAdult> adults;

        /**
         * Cached from the list size at construction; later changes to the list are not seen until
         * updateItemCount runs again.
         */
        private int itemCount;

        TeachingAdultAdapter(List<TeachingAdult> adults) {
            this.adults = adults;
            updateItemCount();
        }

        void updateItemCount() {
            itemCount = adults == null ? 0 : adults.size();
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Only one view type exists, so onCreateViewHolder always inflates the same row and
            // onBindViewHolder can cast every holder to ItemViewHolder.
            return 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            final TeachingAdult teachingAdult = adults.get(position);
            viewHolder.nameView.setText(teachingAdult.getName());

            // The listener is set again on each bind because holders are recycled and must point
            // at the item now at this position.
            viewHolder.layout.setOnClickListener(v -> openItem(teachingAdult, v));

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_common_recycler_view, parent, false);
            return new ItemViewHolder(view);

        }

        private void openItem(TeachingAdult teachingAdult, View v) {
            // No separator is inserted between root and userFolder, so the stored root must end
            // with one. For example, root "R/" and folder "u1" give "R/u1/".
            String userFolderPath = AppConfig.getStorageRoot() + AppConfig.userFolder + File.separator;
            if (teachingAdult.getFileType() == 1) // HTML
            {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("title", teachingAdult.getName());
                intent.putExtra("path", userFolderPath + "teaching_adult/" + teachingAdult.getPath());
                startActivity(intent);
            } else if (teachingAdult.getFileType() == 6) // VIDEO
            {
                Intent intent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
                intent.putExtra("filePath", userFolderPath + "teaching_adult/" + teachingAdult.getPath());
                startActivity(intent);
            } else if (teachingAdult.getFileType() == 3) // PPT
            {
                // PowerPoint items open a converted PDF stored beside them: "talk.pptx" and
                // "talk.ppt" both become "talk_powerpoint.pdf". The .pptx test comes first because
                // replacing ".ppt" inside "talk.pptx" would give "talk_powerpoint.pdfx".
                String pdfName = teachingAdult.getPath().contains(".pptx") ? teachingAdult.getPath().replace(".pptx", "_powerpoint.pdf") : teachingAdult.getPath().replace(".ppt", "_powerpoint.pdf");
                Intent intent = new Intent(getApplicationContext(), PdfViewerActivity.class);
                intent.putExtra("title", teachingAdult.getName());
                intent.putExtra("path", userFolderPath + "teaching_adult/" + pdfName);
                startActivity(intent);
            } else if (teachingAdult.getFileType() == 4) // PDF
            {
                Intent intent = new Intent(getApplicationContext(), PdfViewerActivity.class);
                intent.putExtra("title", teachingAdult.getName());
                intent.putExtra("path", userFolderPath + "teaching_adult/" + teachingAdult.getPath());
                startActivity(intent);
            }

            // Reached for every tap, including file types that matched no branch above. The row is
            // stamped with the current user, item id, language id and timestamp, and uploaded is
            // set to 0.
            UserLogDAO userLogDAO = new UserLogDAO(getApplicationContext());
            UserLog userLog = new UserLog();
            userLog.setUsername(UserData.getUserData().getUsername());
            userLog.setTargetid(teachingAdult.getTaid());
            userLog.setCategory((byte) 7); // 7 = teaching_adult
            userLog.setLanguage(AppConfig.languageId);
            userLog.setLogDatetime(AppUtils.currentTimestamp());
            userLog.setUploaded((byte) 0);
            userLogDAO.insert(userLog);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private LinearLayout layout;

            ItemViewHolder(View itemView) {
                super(itemView);
                layout = itemView.findViewById(R.id.linearLayout);
                nameView = itemView.findViewById(R.id.tvName);
            }
        }

    }

    private void setupRecyclerView()
    {
        // Row height does not depend on content, so RecyclerView can skip remeasuring itself when
        // the adapter changes.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);

        adapter = new TeachingAdultAdapter(adults);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_recycler_view);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recyclerView);
        emptyViewStub = findViewById(R.id.viewStub);


        // Scoped to AppConfig.userFolder, so only that user's items are loaded.
        TeachingAdultDAO teachingAdultDAO = new TeachingAdultDAO(this, AppConfig.userFolder);

        adults = teachingAdultDAO.getAll();

        Log.i("List Length", "" + adults.size());

        // The stub has to be inflated before findViewById can find textImageView, because the view
        // exists only after inflation. ViewStub.inflate works once, and onCreate calls it once per
        // activity instance.
        if (adults.size() <= 0) {
            emptyViewStub.inflate();
            TextImageView textImageView = findViewById(R.id.textImageView);
            textImageView.setText(getString(R.string.text_teaching_adult_no_record));
            recyclerView.setVisibility(View.GONE);
        } else {

            setupRecyclerView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The action bar's up arrow closes this screen and returns to the previous one.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
