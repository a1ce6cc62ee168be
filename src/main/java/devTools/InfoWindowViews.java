package devTools;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.paptap.pt318311.R;

/**
 * The contents of a map marker's pop-up, shared by the Amazon and Google adapters.
 */
class InfoWindowViews {

    static View build(LayoutInflater inflater, Bitmap icon, String title, String snippet) {
        View view = inflater.inflate(R.layout.devtools_info_window, null);
        ImageView image = (ImageView) view.findViewById(R.id.devtools_info_icon);
        if (icon != null) {
            image.setImageBitmap(icon);
        } else {
            image.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.devtools_info_title)).setText(title);
        ((TextView) view.findViewById(R.id.devtools_info_snippet)).setText(snippet);
        return view;
    }
}
