package hk.edu.garderio.aic.basic_dhs.View;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A tile: the icon given in the layout as drawableTop, above the word given as text.
 */
public class TextImageView extends AppCompatTextView {

    public TextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
