/*
 * Shows the manual as a searchable two-level list, with each header row followed by rows for its
 * sub headers, all flattened into one RecyclerView. onCreate loads the header groups once from
 * ManualHeaderDAO. The search box then swaps the adapter's headers for a filtered copy, while
 * manualHeaders keeps the full set. ManualAdapter maps each flat position back to a header or sub
 * header by walking the groups in order, and tapping a sub header opens DWebViewActivity and
 * writes a UserLog row.
 */
package hk.edu.garderio.aic.basic_dhs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_dhs.Database.ManualHeaderDAO;
import hk.edu.garderio.aic.basic_dhs.Database.UserLogDAO;
import hk.edu.garderio.aic.basic_dhs.Object.ManualHeader;
import hk.edu.garderio.aic.basic_dhs.Object.ManualHeaderWithSubheader;
import hk.edu.garderio.aic.basic_dhs.Object.ManualSubHeader;
import hk.edu.garderio.aic.basic_dhs.Object.UserData;
import hk.edu.garderio.aic.basic_dhs.Object.UserLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ManualActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    /**
     * Holds the full, unfiltered groups. Search results are built as new lists, so this one is
     * never changed.
     */
    List<ManualHeaderWithSubheader> manualHeaders;
    RecyclerView recyclerView;
    ViewStub viewStub;
    ManualAdapter adapter;

    /**
     * Called only with a non-empty list.
     */
    private void setUpRecyclerView(){
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        adapter = new ManualAdapter(manualHeaders);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);

        if (getSupportActionBar()!=null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recyclerView);
        viewStub = findViewById(R.id.viewStub);

        manualHeaders = new ManualHeaderDAO(this, AppConfig.userFolder).getManualHeaderWithSubheader();

        // With no groups the placeholder is shown and adapter stays null, which is why the menu
        // and search code below check the same size.
        if (manualHeaders.size() <= 0){
            // inflate
            viewStub.inflate();
            recyclerView.setVisibility(View.GONE);
        }else{
            // do setup recycler view
            setUpRecyclerView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No search action is added when there is nothing to search; returning true still lets the
        // menu be shown.
        if (manualHeaders.size() <= 0)
            return true;
        getMenuInflater().inflate(R.menu.menu_search_recycler_view, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens as the text changes, so returning false leaves submit to the
        // SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Same guard as onCreateOptionsMenu: with no data the adapter was never created.
        if (manualHeaders.size() <= 0)
            return false;

        // Matching ignores case because both the query and each name are lowercased.
        String input = newText.toLowerCase();

        Log.i("input", input);

        // Only sub header names are matched. A header is kept, with just its matching sub headers,
        // when at least one of them matches. Example: query "burn" against A {Burns, Fever} and B
        // {Cough} leaves only A with {Burns}.
        if (newText.length() > 0 && !input.isEmpty()) {
            List<ManualHeaderWithSubheader> tmpManualHeaders = new ArrayList<>();

            for (int i = 0; i < manualHeaders.size(); i++) {
                boolean containSelected = false;
                List<ManualSubHeader> tmpManualSubHeaders = new ArrayList<>();

                ManualHeaderWithSubheader manualHeaderWithSubheader = manualHeaders.get(i);
                List<ManualSubHeader> manualSubHeaders = manualHeaderWithSubheader.getManualSubHeaderList();

                Log.i("Loop", "subHeader");
                for (ManualSubHeader msh : manualSubHeaders) {
                    Log.i("Loop", "subHeader: " + msh.getName());
                    if (msh.getName().toLowerCase().contains(input)) {
                        tmpManualSubHeaders.add(msh);
                        containSelected = true;
                    }
                }

                if (containSelected) {
                    // A new group is built so that the original group's sub header list stays
                    // whole for later searches.
                    ManualHeaderWithSubheader temp = new ManualHeaderWithSubheader();
                    temp.setManualHeader(manualHeaderWithSubheader.getManualHeader());
                    temp.setManualSubHeaderList(tmpManualSubHeaders);
                    tmpManualHeaders.add(temp);
                }
            }

            // headers is swapped directly, so updateItemCount must run before
            // notifyDataSetChanged, or getItemCount would report the old total.
            adapter.headers = tmpManualHeaders;
            adapter.updateItemCount();
        }else{
            // An empty query restores the full list.
            adapter.headers = manualHeaders;
            adapter.updateItemCount();
        }

        adapter.notifyDataSetChanged();

        return false;
    }

    /**
     * Flattens the groups into rows, with each header followed directly by its sub headers. For
     * groups of 2 and 3 sub headers the positions are: 0 header, 1–2 subs, 3 header, 4–6 subs, 7
     * rows in total.
     */
    public class ManualAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<ManualHeaderWithSubheader> headers;
        private int itemCount;

        ManualAdapter(List<ManualHeaderWithSubheader> headers) {
            this.headers = headers;
            itemCount = headers.size();
            updateItemCount();
        }

        /**
         * A null headers list gives 0 rows; a group whose sub header list is null counts only its
         * header row.
         */
        void updateItemCount(){
            if (headers == null){
                itemCount = 0;
                return;
            }

            // num headers + num subheaders
            itemCount = headers.size();
            for(int i = 0; i < headers.size(); i++){
                if (headers.get(i).getManualSubHeaderList() != null){
                    itemCount = itemCount + headers.get(i).getManualSubHeaderList().size();
                }
            }
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        /**
         * countHeader + countSubHeader is the position of header i. With groups of 2 and 3:
         * positions 0 and 3 return 1. Position 2 misses 0, then passes 2 <= 0+2 and returns 2.
         * Position 5 reaches i=1, misses the header at 1+2 = 3, then the subs raise the sum to 6
         * and 5 <= 6 returns 2.
         */
        @Override
        public int getItemViewType(int position) {
            // 1 for a header row, 2 for a sub header row
            int countHeader = 0;
            int countSubHeader = 0;
            for (int i=0; i < headers.size(); i++){
                if (position == countHeader + countSubHeader)
                    return 1;
                // skip the sub headers of the current header
                if (headers.get(i).getManualSubHeaderList() != null)
                    countSubHeader = countSubHeader + headers.get(i).getManualSubHeaderList().size();
                if (position <= (countHeader + countSubHeader))
                    return 2;
                countHeader++;
            }

            // Reached only for positions beyond the last row.
            return 2;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The kind of row to bind follows from the holder class that onCreateViewHolder
            // created for the view type above.
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // find which manual header is at this position
                int countHeader = 0;
                ManualHeader mh = null;

                // countHeader is the flat position of header i, and each step jumps over the
                // header and its subs: 0, then 0+1+2 = 3 for groups of 2 and 3.
                for (int i = 0; i < headers.size(); i++){
                    if (countHeader == position){
                        mh = headers.get(i).getManualHeader();
                        break;
                    }
                    // plus 1 for current header
                    countHeader = countHeader + 1 + headers.get(i).getManualSubHeaderList().size();
                }

                if (mh != null) {
                    headerViewHolder.setHeaderText(mh.getName());
                }

            }else{
                SubHeaderViewHolder subHeaderViewHolder = (SubHeaderViewHolder) holder;

                // find which sub header is at this position, skipping each header and its sub headers
                int countSubHeader = 0;
                ManualSubHeader msh = null;

                // countSubHeader is the position of header i. A position up to that plus the
                // group's size falls in group i, and the index subtracts the header row. With
                // groups of 2 and 3: position 2 gives 2-0-1 = 1 in group 0. Position 4 fails 4 <=
                // 2, the count moves to 3, then 4 <= 6 gives 4-3-1 = 0 in group 1.
                for (int i = 0; i < headers.size(); i++){
                    if (position <= (countSubHeader + headers.get(i).getManualSubHeaderList().size())){
                        int index = position - countSubHeader - 1;
                        msh = headers.get(i).getManualSubHeaderList().get(index);
                        break;
                    }
                    // plus 1 for current header
                    countSubHeader = countSubHeader + 1 + headers.get(i).getManualSubHeaderList().size();
                }

                if (msh != null) {
                    subHeaderViewHolder.setName(msh.getName());
                    // msh is reassigned inside the loop, so the lambda needs this effectively
                    // final copy.
                    ManualSubHeader finalMsh = msh;
                    // The listener is set again on each bind, so a recycled row opens its current
                    // sub header.
                    subHeaderViewHolder.container.setOnClickListener((View v) -> openManualSubHeader(finalMsh, v));
                }
            }
        }

        /**
         * The file path is storage root + userFolder + separator + "manual" + separator + the sub
         * header's path. The whole ManualSubHeader travels as an intent extra, so it must be
         * Serializable or Parcelable.
         */
        private void openManualSubHeader(ManualSubHeader msh, View v) {
            String baseStorageRoot = AppConfig.getStorageRoot() + AppConfig.userFolder + File.separator + "manual" + File.separator;

            Intent intent = new Intent(getApplication(), DWebViewActivity.class);

            intent.putExtra("subHeader", msh);
            intent.putExtra("filepath", baseStorageRoot + msh.getPath());
            startActivity(intent);

            // insert user log
            UserLogDAO userLogDAO = new UserLogDAO(getApplicationContext());
            UserLog userLog = new UserLog();
            userLog.setUsername(UserData.getUserData().getUsername());
            userLog.setTargetid(msh.getMshid());
            // This screen logs category 1, where the long case list uses 3; the target is the sub
            // header's mshid.
            userLog.setCategory((byte) 1);
            userLog.setLanguage(AppConfig.languageId);
            userLog.setLogDatetime(AppUtils.currentTimestamp());
            userLog.setUploaded((byte) 0);

            userLogDAO.insert(userLog);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // View type 1 gets the header layout, and every other type gets the sub header layout.
            if (viewType == 1){
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_manual_header, viewGroup, false);
                return new HeaderViewHolder(v);
            }else{
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_manual, viewGroup, false);
                return new SubHeaderViewHolder(v);
            }
        }

        public class SubHeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private LinearLayout container;

            SubHeaderViewHolder(View v){
                super(v);
                container =v.findViewById(R.id.linearLayout);
                nameText = v.findViewById(R.id.tvManualName);
            }

            /**
             * Skips quietly when the inflated layout has no tvManualName view.
             */
            public void setName(String name){
                if (nameText == null)
                    return;
                nameText.setText(name);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView headerText;

            HeaderViewHolder(View v){
                super(v);
                headerText = v.findViewById(R.id.tvHeader);
            }

            public void setHeaderText(String name){
                // Same guard for a layout with no tvHeader view.
                if (headerText == null)
                    return;
                headerText.setText(name);
            }
        }

    }
}
