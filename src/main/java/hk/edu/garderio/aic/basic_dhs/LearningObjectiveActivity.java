/*
 * Lists the learning objectives read from LearningObjectiveDAO in a vertical RecyclerView through
 * SingleRecyclerViewAdapter, and handles the up button.
 */
package hk.edu.garderio.aic.basic_dhs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewStub;

import hk.edu.garderio.aic.basic_dhs.Database.LearningObjectiveDAO;
import hk.edu.garderio.aic.basic_dhs.Object.SingleRecyclerItem;
import hk.edu.garderio.aic.basic_dhs.View.SingleRecyclerViewAdapter;

import java.util.List;

public class LearningObjectiveActivity extends BaseActivity {
    RecyclerView recyclerView;
    ViewStub emptyStub;
    List<SingleRecyclerItem> items;
    SingleRecyclerViewAdapter adapter;

    private void setupRecyclerView() {
        // Tells the RecyclerView that its size does not change with the adapter contents.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // onCreate reads the list before calling this, so the adapter receives the filled items.
        adapter = new SingleRecyclerViewAdapter(this, items, (byte) 0, "");
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        recyclerView = findViewById(R.id.recyclerView);
        emptyStub = findViewById(R.id.viewStub);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Read once when the screen is created; the adapter holds this same list.
        items = new LearningObjectiveDAO().getList();
        setupRecyclerView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up calls onBackPressed, and the item still goes on to the superclass.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
