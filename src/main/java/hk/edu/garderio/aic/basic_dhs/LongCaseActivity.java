/*
 * Lists the user's long cases in a vertical RecyclerView and opens each one in a viewer chosen by
 * its file type. onCreate loads the records for AppConfig.userFolder once through LongCaseDAO. An
 * empty result inflates the ViewStub placeholder and hides the list; otherwise setUpRecyclerView
 * attaches LongCaseAdapter to the same list. A row click builds a path under the storage root,
 * starts the matching viewer activity and then writes a UserLog row.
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

import hk.edu.garderio.aic.basic_dhs.Database.LongCaseDAO;
import hk.edu.garderio.aic.basic_dhs.Database.UserLogDAO;
import hk.edu.garderio.aic.basic_dhs.Object.LongCase;
import hk.edu.garderio.aic.basic_dhs.Object.UserData;
import hk.edu.garderio.aic.basic_dhs.Object.UserLog;
import hk.edu.garderio.aic.basic_dhs.View.TextImageView;

import java.io.File;
import java.util.List;

public class LongCaseActivity extends BaseActivity {

    /**
     * Loaded once in onCreate; the adapter holds this same list reference rather than a copy.
     */
    List<LongCase> longCases;
    RecyclerView recyclerView;
    ViewStub viewStub;
    LongCaseAdapter adapter;

    /**
     * Called only when longCases is non-empty, so on the empty path adapter stays null.
     */
    private void setUpRecyclerView(){
        // Tells RecyclerView that adapter changes won't alter its own size, so it can skip
        // resizing itself when items change.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        adapter = new LongCaseAdapter(longCases);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);

        if (getSupportActionBar()!=null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recyclerView);
        viewStub = findViewById(R.id.viewStub);

        // getAll must return a list rather than null, since size() is called on it straight away.
        longCases = new LongCaseDAO(this, AppConfig.userFolder).getAll();
        Log.i("List Length", "" + longCases.size());

        // The placeholder TextImageView exists only after the stub is inflated, so the
        // findViewById for it must come after inflate().
        if (longCases.size() <=0){
            // inflate
            viewStub.inflate();
            TextImageView tivEmpty = findViewById(R.id.textImageView);
            tivEmpty.setText(getString(R.string.text_long_case_no_record));
            recyclerView.setVisibility(View.GONE);
        }else{
            // do setup recycler view
            setUpRecyclerView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen and consumes the event; any other item goes to
        // BaseActivity.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }


        return true;
    }

    /**
     * One plain row per long case; tapping a row opens the file and logs the view.
     */
    public class LongCaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<LongCase> cases;
        /**
         * Cached row count, read by getItemCount without rechecking the list, so it must be
         * refreshed through updateItemCount whenever cases is replaced; a null list gives 0 rows.
         */
        private int itemCount;

        LongCaseAdapter(List<LongCase> cases){
            this.cases = cases;
            updateItemCount();
        }

        void updateItemCount(){
            if (cases == null){
                itemCount = 0;
                return;
            }
            itemCount = cases.size();
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // There is only one row type, so onCreateViewHolder ignores viewType.
            return 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            LongCaseViewHolder holder = (LongCaseViewHolder) viewHolder;
            LongCase lc = cases.get(position);

            holder.nameView.setText(lc.getName());

            // The listener captures lc, so every bind replaces it and a recycled row always opens
            // its current item.
            holder.container.setOnClickListener((View v) ->{
                // Example: a case path of a.pdf resolves to storage root + userFolder + separator
                // + "long_case/a.pdf".
                String baseStorageRoot = AppConfig.getStorageRoot() + AppConfig.userFolder + File.separator;

                // Type 1 opens a web view and type 6 a video player, while types 3 and 4 both go
                // to PdfViewerActivity; any other type opens nothing but is still logged below.
                if(lc.getFileType() == 1){
                    Intent intent = new Intent(LongCaseActivity.this.getApplicationContext(), WebViewActivity.class);
                    intent.putExtra("title", lc.getName());
                    intent.putExtra("path", baseStorageRoot + "long_case/" + lc.getPath());
                    LongCaseActivity.this.startActivity(intent);
                }else if (lc.getFileType() == 6){
                    Intent intent = new Intent(LongCaseActivity.this.getApplicationContext(), VideoPlayerActivity.class);
                    intent.putExtra("filePath", baseStorageRoot + "long_case/" + lc.getPath());
                    LongCaseActivity.this.startActivity(intent);
                }else if (lc.getFileType() == 3){
                    // powerpoint files are shown through their converted pdf
                    String targetFileName = lc.getPath().contains(".pptx")?lc.getPath().replace(".pptx", "_powerpoint.pdf"):lc.getPath().replace(".ppt", "_powerpoint.pdf");
                    // The ".pptx" check must come first because ".ppt" is also a prefix of
                    // ".pptx": a.pptx becomes a_powerpoint.pdf, whereas replacing ".ppt" alone
                    // would give a_powerpoint.pdfx; b.ppt becomes b_powerpoint.pdf.
                    Intent intent = new Intent(LongCaseActivity.this.getApplicationContext(), PdfViewerActivity.class);
                    intent.putExtra("title", lc.getName());
                    intent.putExtra("path", baseStorageRoot + "long_case/" + targetFileName);
                    LongCaseActivity.this.startActivity(intent);
                }else if (lc.getFileType() == 4){
                    // Type 4 paths are used as they are, with no renaming.
                    String targetFileName = lc.getPath();
                    Intent intent = new Intent(LongCaseActivity.this.getApplicationContext(), PdfViewerActivity.class);
                    intent.putExtra("title", lc.getName());
                    intent.putExtra("path", baseStorageRoot + "long_case/" + targetFileName);
                    LongCaseActivity.this.startActivity(intent);
                }
                // insert user log
                UserLogDAO userLogDAO = new UserLogDAO(getApplicationContext());
                // The log row records the user, the case's lcid, category 3 and the current
                // language and time, with uploaded set to 0; MainActivity later reads
                // getNotYetUploadList and passes any rows it returns to PerformUploadUserLog.
                UserLog userLog = new UserLog();
                userLog.setUsername(UserData.getUserData().getUsername());
                userLog.setTargetid(lc.getLcid());
                userLog.setCategory((byte) 3);
                userLog.setLanguage(AppConfig.languageId);
                userLog.setLogDatetime(AppUtils.currentTimestamp());
                userLog.setUploaded((byte) 0);

                // Runs on the UI thread right after the viewer is started, once per click,
                // whatever the file type.
                userLogDAO.insert(userLog);
            });

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view to itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_common_recycler_view, viewGroup, false);

            return new LongCaseViewHolder(v);
        }

        /**
         * Caches the row's click target and its name label so onBindViewHolder doesn't have to
         * look them up on every bind.
         */
        public class LongCaseViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private LinearLayout container;

            LongCaseViewHolder(View v){
                super(v);
                container = v.findViewById(R.id.linearLayout);
                nameView = v.findViewById(R.id.tvName);
            }
        }
    }

}
