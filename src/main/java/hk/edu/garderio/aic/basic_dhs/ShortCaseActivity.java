/*
 * Lists every short case record stored for the current user and opens the one tapped in a viewer
 * chosen by its file type. onCreate reads the records once through ShortCaseDAO. If there are
 * none, it shows the empty-state message from the view stub; otherwise it hands the list to
 * ShortCaseAdapter. Each bound row's click runs openItem, which builds a path under the short_case
 * subfolder and starts the web, video or PDF viewer. It then writes a UserLog row with category 2
 * for the item.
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

import hk.edu.garderio.aic.basic_dhs.Database.ShortCaseDAO;
import hk.edu.garderio.aic.basic_dhs.Database.UserLogDAO;
import hk.edu.garderio.aic.basic_dhs.Object.ShortCase;
import hk.edu.garderio.aic.basic_dhs.Object.UserData;
import hk.edu.garderio.aic.basic_dhs.Object.UserLog;
import hk.edu.garderio.aic.basic_dhs.View.TextImageView;

import java.io.File;
import java.util.List;

public class ShortCaseActivity extends BaseActivity {

	RecyclerView recyclerView;
	ViewStub viewStub;

	/**
	 * Filled once in onCreate and shared by reference with the adapter, which reads it by position
	 * when binding rows.
	 */
	List<ShortCase> shortCases;
	ShortCaseAdapter adapter;

	private void setupRecyclerView() {
		// Declares that the list's own size does not depend on adapter content, so RecyclerView
		// need not re-measure itself when items change.
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new ShortCaseAdapter(shortCases);
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recycler_view);
		// The support action bar can be absent, depending on the theme, so the Up arrow is enabled
		// only when one exists.
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		recyclerView = findViewById(R.id.recyclerView);

		viewStub = findViewById(R.id.viewStub);

		// Records come from the current user's folder, and openItem builds file paths from the
		// same AppConfig.userFolder value.
		ShortCaseDAO shortCaseDAO = new ShortCaseDAO(this, AppConfig.userFolder);
		shortCases = shortCaseDAO.getAll();

		Log.i("List Length", shortCases.size() + "");

		// An empty result shows the no-record message in place of the list, and the adapter is
		// then never created.
		if (shortCases.size() <= 0) {

			// Inflating replaces the stub with its layout, so the text view is looked up only
			// after this call.
			viewStub.inflate();
			TextImageView textImageView = findViewById(R.id.textImageView);
			textImageView.setText(getString(R.string.text_short_case_no_record));
			// GONE rather than INVISIBLE, so the hidden list takes no space away from the message.
			recyclerView.setVisibility(View.GONE);

		} else {

			setupRecyclerView();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// The Up arrow closes this screen and returns true to consume the event; other items fall
		// through to BaseActivity.
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public class ShortCaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		List<ShortCase> items;
		/**
		 * Cached list size that only updateItemCount refreshes, so after items change that method
		 * must run before the adapter is notified, or rows will be missing or out of range.
		 */
		private int itemCount;

		// Provide a suitable constructor (depends on the kind of dataset)
		ShortCaseAdapter(List<ShortCase> items) {
			this.items = items;
			updateItemCount();
		}

		public class ShortCaseViewHolder extends RecyclerView.ViewHolder {

			private LinearLayout container;
			private TextView nameView;

			ShortCaseViewHolder(View itemView) {
				super(itemView);

				container = itemView.findViewById(R.id.linearLayout);
				nameView = itemView.findViewById(R.id.tvName);
			}
		}

		private void openItem(ShortCase shortCase, View v) {

			// Base path ending in a separator (storage root, then user folder, then '/'), to which
			// the content subfolder and the record's relative path are appended.
			String extractPath =
					AppConfig.getStorageRoot() + AppConfig.userFolder + File.separator;
			Intent intent;

			// Open file: 1 web page, 6 video, 3 PowerPoint (as converted PDF), 4 PDF
			if (shortCase.getFileType() == 1) {

				intent = new Intent(getApplicationContext(), WebViewActivity.class);
				intent.putExtra("title", shortCase.getName());
				intent.putExtra("path", extractPath + "short_case/"
						+ shortCase.getPath());
				startActivity(intent);

			} else if (shortCase.getFileType() == 6) {

				intent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
				// The video player reads its path from the key filePath, while the web and PDF
				// viewers use path.
				intent.putExtra("filePath",
						extractPath + "short_case/" + shortCase.getPath());
				startActivity(intent);

			} else if (shortCase.getFileType() == 3) {

				// .pptx is tested first because replacing .ppt in 'deck.pptx' would give
				// 'deck_powerpoint.pdfx'; this way both 'deck.pptx' and 'deck.ppt' become
				// 'deck_powerpoint.pdf'.
				String fileName = shortCase.getPath().contains(".pptx") ?
						shortCase.getPath().replace(".pptx", "_powerpoint.pdf") :
						shortCase.getPath().replace(".ppt", "_powerpoint.pdf");

				intent = new Intent(getApplicationContext(), PdfViewerActivity.class);
				intent.putExtra("title", shortCase.getName());
				intent.putExtra("path", extractPath + "short_case/" + fileName);
				startActivity(intent);

			} else if (shortCase.getFileType() == 4) {

				intent = new Intent(getApplicationContext(), PdfViewerActivity.class);
				intent.putExtra("title", shortCase.getName());
				intent.putExtra("path", extractPath + "short_case/"
						+ shortCase.getPath());
				startActivity(intent);

			}

			// Insert user log
			UserLogDAO userLogDAO = new UserLogDAO(getApplicationContext());
			// The log row is written on every click, even when the file type matches no branch and
			// nothing opens; category 2 marks a short case, and the uploaded flag starts at 0.
			UserLog userLog = new UserLog();
			userLog.setUsername(UserData.getUserData().getUsername());
			userLog.setTargetid(shortCase.getScid());
			userLog.setCategory((byte) 2);
			userLog.setLanguage(AppConfig.languageId);
			userLog.setLogDatetime(AppUtils.currentTimestamp());
			userLog.setUploaded((byte) 0);
			Log.i("Test", userLog.getLogDatetime());
			userLogDAO.insert(userLog);
		}

		void updateItemCount() {
			// A null list counts as zero rows, so getItemCount never touches the list itself.
			itemCount = (items == null ? 0 : items.size());
		}

		@Override
		public int getItemCount() {
			return itemCount;
		}

		@Override
		public int getItemViewType(int position) {

			// All rows share one layout, so onCreateViewHolder ignores the viewType it receives.
			return 1;
		}

		// Create new views (invoked by the layout manager)
		@Override
		@NonNull
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
				int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_common_recycler_view, parent, false);
			return new ShortCaseAdapter.ShortCaseViewHolder(v);
		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

			// The cast holds because onCreateViewHolder only ever returns ShortCaseViewHolder
			// instances.
			ShortCaseViewHolder myViewHolder = (ShortCaseViewHolder) holder;
			final ShortCase shortCase = items.get(position);
			myViewHolder.nameView.setText(shortCase.getName());
			// The listener is replaced on every bind, so a recycled row opens the item it now
			// shows rather than the one it first held.
			myViewHolder.container.setOnClickListener(v -> openItem(shortCase, v));
		}

	}
}
