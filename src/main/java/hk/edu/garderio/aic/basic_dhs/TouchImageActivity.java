/*
 * Shows one image in a zoomable TouchImageView, with an optional description overlay that tapping
 * the image toggles. onCreate reads the "img" and "description" extras. An empty description
 * disables the overlay entirely; any other description is stripped of HTML tags. hideView and
 * showView animate the overlay out and in, and showView fades back to the alpha the layout gave
 * it.
 */
package hk.edu.garderio.aic.basic_dhs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_dhs.View.TouchImageView;

public class TouchImageActivity extends BaseActivity {

    Context context;
    TouchImageView imageView;
    ScrollView descriptionLayer;
    TextView descriptionView;
    /**
     * Captured from the layout in onCreate, so showView fades the overlay back to its designed
     * translucency rather than to fully opaque.
     */
    float alpha = 1.0f;
    /**
     * Set to false when the description is empty; toggleDescription then ignores taps.
     */
    boolean descriptionEnabled  = true;

    /**
     * Slides the view down by a quarter of its height while fading it out over 150 ms; a height of
     * 400 px moves it 100 px. GONE is set only in the end callback so the fade stays visible.
     */
    private void hideView(final View v) {
        v.animate()
                .translationY(v.getHeight() / 4)
                .alpha(0.0f)
                .setDuration(150)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setVisibility(View.GONE);

                    }
                });
    }

    /**
     * Visibility must be set before animating because a GONE view would not be drawn during the
     * fade-in.
     */
    private void showView(final View v) {
        v.setVisibility(View.VISIBLE);
        v.animate()
                .translationY(0f)
                .alpha(alpha)
                .setDuration(150)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
    }

    private void toggleDescription(final View v)
    {
        if (!descriptionEnabled)
            return;
        // The current visibility decides the direction, so each tap flips between the hidden and
        // shown states.
        if (descriptionLayer.getVisibility() == View.VISIBLE)
            hideView(descriptionLayer);
        else
            showView(descriptionLayer);
    }

    public void goBack(View view) { onBackPressed(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_image_view);

        context = this;

        setTitle("");

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageView = findViewById(R.id.touchImage);
        descriptionLayer = findViewById(R.id.description_layer);
        descriptionView = findViewById(R.id.description);

        alpha = descriptionLayer.getAlpha();

        final String imgPath = getIntent().getStringExtra("img");
        String description = getIntent().getStringExtra("description");

        System.out.println("imgPath: "+imgPath);

        if (description.isEmpty())
        {
            descriptionEnabled = false;
            descriptionLayer.setVisibility(View.GONE);
        }
        else {
            // Html.fromHtml followed by toString drops the markup and keeps only the text.
            description = Html.fromHtml(description).toString();
            System.out.println("description: " + description);
        }

        // A failure while loading the image is caught and printed. The description text is set
        // inside the same try, so it is skipped if the image call throws.
        try{
            imageView.setImageURI(Uri.parse(imgPath));
            descriptionView.setText(description);
        }
        catch (Exception e)
        {
            System.out.println("Error to open "+imgPath);
            System.out.println(e.toString());
        }

        imageView.setOnClickListener(v -> toggleDescription(v));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow acts like the back key; the call still falls through to the superclass.
        if(id == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

}
