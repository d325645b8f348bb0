package app.trust;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the glyph, title and body views built by the adapter, so binding only sets their text.
 */
public final class PageViewHolder extends RecyclerView.ViewHolder {
    public final TextView glyphText;
    public final TextView titleText;
    public final TextView bodyText;

    public PageViewHolder(LinearLayout page, TextView glyphText, TextView titleText, TextView bodyText) {
        super(page);
        this.glyphText = glyphText;
        this.titleText = titleText;
        this.bodyText = bodyText;
    }
}
