package app.trust;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the title, body and footer views built by the adapter, so binding only sets their text.
 */
public final class PageViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleText;
    public final TextView bodyText;
    public final TextView footerText;

    public PageViewHolder(LinearLayout linearLayout, TextView textView, TextView textView2, TextView textView3) {
        super(linearLayout);
        this.titleText = textView;
        this.bodyText = textView2;
        this.footerText = textView3;
    }
}
