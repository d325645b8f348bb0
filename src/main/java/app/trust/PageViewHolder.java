package app.trust;

import android.widget.LinearLayout;
import android.widget.TextView;

import e1.U_2;

/**
 * Keeps the title, body and footer views built by the adapter, so binding only sets their text.
 */
public final class PageViewHolder extends U_2 {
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
