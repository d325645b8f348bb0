/*
 * Measures and positions one row of menu item views. onMeasure computes a width for each child,
 * keeps it in itemWidths, and measures each visible child to exactly that width at the full
 * available height. onLayout then places the visible children side by side, starting from the
 * start edge, or from the right edge in right-to-left layouts. Gone children get zero width and
 * are skipped. The row's measured width is the sum of its children's widths.
 */
package app.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import h3.f_2;

import java.util.ArrayList;
import java.util.WeakHashMap;

import n.m_2;

import v0.S_2;

public final class BottomNavigationLayout extends f_2 {
    /**
     * Width for each child, indexed by child position and rebuilt on every onMeasure; gone
     * children hold 0.
     */
    public final ArrayList itemWidths;
    /**
     * The selected item gets its own width only when this is true and the label mode counts as
     * shifting.
     */
    public boolean itemHorizontalTranslationEnabled;
    /**
     * These four pixel limits are read once from dimension resources; maxActiveItemWidth caps item
     * widths in both measuring branches.
     */
    public final int maxItemWidth;
    public final int minItemWidth;
    public final int maxActiveItemWidth;
    public final int minActiveItemWidth;

    public BottomNavigationLayout(Context context) {
        super(context);
        ArrayList arrayList = new ArrayList();
        this.itemWidths = arrayList;
        // The row wraps its content in both directions and is centred in a FrameLayout parent (17
        // is Gravity.CENTER).
        android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = 17;
        setLayoutParams(layoutParams);
        Resources resources = getResources();
        this.maxItemWidth = resources.getDimensionPixelSize(2131165287);
        this.minItemWidth = resources.getDimensionPixelSize(2131165288);
        this.maxActiveItemWidth = resources.getDimensionPixelSize(2131165281);
        this.minActiveItemWidth = resources.getDimensionPixelSize(2131165282);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        int width = right - left;
        int height = bottom - top;
        // Running offset from the start edge, advanced by each visible child's measured width.
        int paddingStart = 0;
        for (int index = 0; index < childCount; index++) {
            View childAt = getChildAt(index);
            // 8 is View.GONE, so gone children take no space and do not advance the offset.
            if (childAt.getVisibility() != 8) {
                WeakHashMap weakHashMap = S_2.a;
                // Right-to-left layouts place items from the right edge.
                if (getLayoutDirection() == 1) {
                    // The offset counts from the right edge, e.g. width 300, offset 100 and child
                    // width 100 place the child at 100..200.
                    int paddingStart2 = width - paddingStart;
                    childAt.layout(paddingStart2 - childAt.getMeasuredWidth(), 0, paddingStart2, height);
                } else {
                    childAt.layout(paddingStart, 0, childAt.getMeasuredWidth() + paddingStart, height);
                }
                paddingStart = childAt.getMeasuredWidth() + paddingStart;
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        m_2 menu = getMenu();
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        // The item count comes from the menu's l() list, not from the visible children, and it
        // divides the width in both branches.
        int size2 = menu.l().size();
        int childCount = getChildCount();
        ArrayList arrayList = this.itemWidths;
        arrayList.clear();
        int size3 = View.MeasureSpec.getSize(heightMeasureSpec);
        // Every child is measured to exactly the parent's height (1073741824 is
        // MeasureSpec.EXACTLY).
        int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(size3, 1073741824);
        int labelVisibilityMode = getLabelVisibilityMode();
        // Mode -1 is automatic and shifts when there are more than three items; any other mode
        // shifts only when it is 0.
        boolean shifting = labelVisibilityMode == -1 ? size2 > 3 : labelVisibilityMode == 0;
        int maxActiveWidth = this.maxActiveItemWidth;
        if (!shifting || !this.itemHorizontalTranslationEnabled) {
            // All visible items share the width equally.
            int min = Math.min(size / (size2 != 0 ? size2 : 1), maxActiveWidth);
            int extra = size - (size2 * min);
            for (int index = 0; index < childCount; index++) {
                if (getChildAt(index).getVisibility() != 8) {
                    int width = min;
                    if (extra > 0) {
                        width++;
                        extra--;
                    }
                    arrayList.add(Integer.valueOf(width));
                } else {
                    arrayList.add(0);
                }
            }
        } else {
            // The selected item gets its own width, the others share the rest.
            View childAt = getChildAt(getSelectedItemPosition());
            int activeWidth = this.minActiveItemWidth;
            if (childAt.getVisibility() != 8) {
                childAt.measure(View.MeasureSpec.makeMeasureSpec(maxActiveWidth, Integer.MIN_VALUE), makeMeasureSpec);
                activeWidth = Math.max(activeWidth, childAt.getMeasuredWidth());
            }
            int activeVisible = childAt.getVisibility() != 8 ? 1 : 0;
            int otherCount = size2 - activeVisible;
            // The selected width is its capped desired width, or less if minItemWidth must still
            // fit for each other item. Example: size 1000, 4 items, minItem 150, desired 300 gives
            // min(550, 300) = 300.
            int min2 = Math.min(size - (this.minItemWidth * otherCount), Math.min(activeWidth, maxActiveWidth));
            int remaining = size - min2;
            // Continuing the example, 700 remains for 3 items, giving 233 each if maxItemWidth
            // allows, with 1 pixel of extra.
            int min3 = Math.min(remaining / (otherCount != 0 ? otherCount : 1), this.maxItemWidth);
            int extra = remaining - (otherCount * min3);
            for (int index = 0; index < childCount; index++) {
                int width = 0;
                if (getChildAt(index).getVisibility() != 8) {
                    // Leftover pixels go one at a time to visible children in index order, which
                    // may include the selected one.
                    width = index == getSelectedItemPosition() ? min2 : min3;
                    if (extra > 0) {
                        extra--;
                        width++;
                    }
                }
                arrayList.add(Integer.valueOf(width));
            }
        }
        int totalWidth = 0;
        for (int index = 0; index < childCount; index++) {
            View childAt2 = getChildAt(index);
            if (childAt2.getVisibility() != 8) {
                // Each visible child is measured exactly at its stored width, and its layout
                // params width is overwritten to match.
                childAt2.measure(View.MeasureSpec.makeMeasureSpec(((Integer) arrayList.get(index)).intValue(), 1073741824), makeMeasureSpec);
                childAt2.getLayoutParams().width = childAt2.getMeasuredWidth();
                totalWidth += childAt2.getMeasuredWidth();
            }
        }
        // The total can be less than the available width when the caps limit the items.
        setMeasuredDimension(totalWidth, size3);
    }

    public void setItemHorizontalTranslationEnabled(boolean enabled) {
        this.itemHorizontalTranslationEnabled = enabled;
    }
}
