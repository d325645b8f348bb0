/*
 * Supplies a fixed item layout resource and a default item margin resource by overriding the two
 * getters of its parent.
 */
package app.navigation;

import android.content.Context;

public final class BottomNavigationItemStyle extends h3.d_2 {
    @Override
    public int getItemDefaultMarginResId() {
        return 2131165290;
    }

    @Override
    public int getItemLayoutResId() {
        return 2131492898;
    }

    public BottomNavigationItemStyle(Context context) {
        super(context);
    }
}
