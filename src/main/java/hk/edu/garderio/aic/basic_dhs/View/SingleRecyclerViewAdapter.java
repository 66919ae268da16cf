/*
 * Shows a list of SingleRecyclerItem names, one per row of a single shared layout, and opens a
 * viewer activity when a row is tapped. The category byte from the constructor picks the route: 0
 * sends every item to the learning objective page, and any other value dispatches on the item's
 * file type. File paths are built from the storage root, the user folder, storeDirectory and the
 * item's own path. setList swaps the backing list, so the caller must notify the adapter
 * afterwards.
 */
package hk.edu.garderio.aic.basic_dhs.View;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_dhs.AppConfig;
import hk.edu.garderio.aic.basic_dhs.LearningObjectiveWebViewActivity;
import hk.edu.garderio.aic.basic_dhs.Object.SingleRecyclerItem;
import hk.edu.garderio.aic.basic_dhs.PdfViewerActivity;
import hk.edu.garderio.aic.basic_dhs.R;
import hk.edu.garderio.aic.basic_dhs.TouchImageActivity;
import hk.edu.garderio.aic.basic_dhs.VideoViewActivity;
import hk.edu.garderio.aic.basic_dhs.WebViewActivity;

import java.io.File;
import java.util.List;

public class SingleRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read on each click rather than at bind time, so it applies to every row alike.
     */
    private byte category;
    private List<SingleRecyclerItem> mList;
    private Context context;
    /**
     * Appended straight after basePath, which already ends in File.separator; no separator is
     * added between it and the item path.
     */
    private String storeDirectory;

    public SingleRecyclerViewAdapter(Context context, List<SingleRecyclerItem> mList, byte category, String storeDirectory) {
        this.context = context;
        this.mList = mList;
        this.category = category;
        this.storeDirectory = storeDirectory;
    }

    @Override
    public int getItemCount() {
        // mList must be non-null, since size() is called on it directly.
        return mList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever creates ViewHolderCommon.
        ViewHolderCommon viewHolder = (ViewHolderCommon) holder;
        SingleRecyclerItem singleRecyclerItem = mList.get(position);
        viewHolder.tvName.setText(singleRecyclerItem.getName());

        // A new listener is set on each bind and captures this position's item, so a recycled row
        // opens the item it currently shows.
        viewHolder.linearLayout.setOnClickListener(v -> {
            // category 0: learning objectives
            if (category == 0) {
                //go to web viewer
                Intent intent = new Intent(context, LearningObjectiveWebViewActivity.class);
                // Unlike the other branches, the path is passed on as stored, without the storage
                // prefix.
                intent.putExtra("name", singleRecyclerItem.getName());
                intent.putExtra("path", singleRecyclerItem.getPath());
                context.startActivity(intent);
            } else {
                //common handler
                String basePath = AppConfig.getStorageRoot() + AppConfig.userFolder + File.separator;

                // file types: 1 web page, 3 powerpoint (as pdf), 4 pdf, 6 video, 5 and 7 image
                if (singleRecyclerItem.getFileType() == 1) {
                    // An item whose file type matches none of these branches does nothing when
                    // tapped.
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", singleRecyclerItem.getName());
                    intent.putExtra("path", basePath + storeDirectory + singleRecyclerItem.getPath());
                    intent.putExtra("printable", singleRecyclerItem.isPrintable());
                    context.startActivity(intent);
                } else if (singleRecyclerItem.getFileType() == 3) {
                    Intent intent = new Intent(context, PdfViewerActivity.class);
                    String name;
                    // ".pptx" is tested first because ".ppt" is its prefix: "a.pptx" becomes
                    // "a_powerpoint.pdf", while replacing ".ppt" alone would give
                    // "a_powerpoint.pdfx".
                    if (singleRecyclerItem.getPath().contains(".pptx"))
                        name = singleRecyclerItem.getPath().replace(".pptx", "_powerpoint.pdf");
                    else
                        name = singleRecyclerItem.getPath().replace(".ppt", "_powerpoint.pdf");
                    intent.putExtra("title", singleRecyclerItem.getName());
                    intent.putExtra("path", basePath + storeDirectory + name);
                    intent.putExtra("printable", singleRecyclerItem.isPrintable());
                    context.startActivity(intent);
                } else if (singleRecyclerItem.getFileType() == 4) {
                    Intent intent = new Intent(context, PdfViewerActivity.class);
                    intent.putExtra("title", singleRecyclerItem.getName());
                    intent.putExtra("path", basePath + storeDirectory + singleRecyclerItem.getPath());
                    intent.putExtra("printable", singleRecyclerItem.isPrintable());
                    context.startActivity(intent);
                } else if (singleRecyclerItem.getFileType() == 6) {
                    Intent intent = new Intent(context, VideoViewActivity.class);
                    // The video viewer uses the keys "video" and "description" and gets no
                    // printable flag.
                    intent.putExtra("video",  basePath + storeDirectory + singleRecyclerItem.getPath());
                    intent.putExtra("description", singleRecyclerItem.getName());
                    context.startActivity(intent);
                } else if (singleRecyclerItem.getFileType() == 5 || singleRecyclerItem.getFileType() == 7) {
                    Intent intent = new Intent(context, TouchImageActivity.class);
                    intent.putExtra("title", singleRecyclerItem.getName());
                    intent.putExtra("img",  basePath + storeDirectory + singleRecyclerItem.getPath());
                    // Images are opened with an empty description.
                    intent.putExtra("description", "");
                    intent.putExtra("printable", singleRecyclerItem.isPrintable());
                    context.startActivity(intent);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        //common handler
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_common_recycler_view, parent, false);
        // The view is inflated with attachToRoot false because RecyclerView attaches rows itself.
        return new ViewHolderCommon(view);
    }

    public class ViewHolderCommon extends RecyclerView.ViewHolder {
        private TextView tvName;
        private LinearLayout linearLayout;

        ViewHolderCommon(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            tvName = itemView.findViewById(R.id.tvName);
        }

        /**
         * Returns quietly when the layout has no tvName view, whereas onBindViewHolder sets the
         * text without this check.
         */
        public void setText(String inString) {
            if (tvName == null)
                return;
            tvName.setText(inString);
        }
    }

    /**
     * Only the reference changes; the displayed rows stay stale until notifyDataSetChanged or a
     * similar call.
     */
    public void setList(List<SingleRecyclerItem> inList) {
        mList = inList;
    }
}
