package app.selftest.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

/**
 * Base for the user-confirmed tests: shows the test's title, its content (built in {@link
 * #createContent}), a result line and a Fail/Skip/Pass button row. Subclasses fill in the three
 * hooks.
 */
public abstract class VerdictActivity extends AppCompatActivity {

  /** The test's UI, placed in {@link #onCreate} below the title. */
  public abstract View createContent();

  /** One-line instruction shown under the test before any result. */
  public abstract String getInstruction();

  /** Which test this is — the subclass's enum constant (carries its title and result key). */
  public abstract HardwareTest getTestType();

  public TextView resultView;
  public boolean isChinese;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only the first locale's language is compared, so every zh region counts as Chinese while a
    // Chinese secondary locale does not. It must be set before the pickLocalized calls below.
    isChinese = "zh".equals(getResources().getConfiguration().getLocales().get(0).getLanguage());

    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setBackgroundColor(Color.BLACK);

    TextView titleView = new TextView(this);
    titleView.setText(getTestType().labelRes);
    titleView.setTextColor(0xFFECEFF4);
    titleView.setTextSize(16);
    titleView.setTypeface(Typeface.DEFAULT_BOLD);
    titleView.setPadding(dp(20), dp(16), dp(20), dp(8));
    root.addView(titleView);

    // Subclass content fills the middle.
    FrameLayout content = new FrameLayout(this);
    // Height 0 with weight 1 lets the content take whatever height the title, result line and
    // buttons leave.
    content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    // createContent runs before resultView exists, so setResultText calls made from it are
    // dropped.
    content.addView(createContent());
    root.addView(content);

    resultView = new TextView(this);
    resultView.setText(getInstruction());
    resultView.setTextColor(0xFFB7C0CC);
    resultView.setTextSize(13);
    resultView.setGravity(Gravity.CENTER);
    resultView.setPadding(dp(20), dp(12), dp(20), dp(12));
    root.addView(resultView);

    LinearLayout buttons = new LinearLayout(this);
    buttons.setOrientation(LinearLayout.HORIZONTAL);
    buttons.setPadding(dp(16), dp(4), dp(16), dp(20));
    // The index given to FinishActivityTask follows button order: 0 Fail, 1 Skip, 2 Pass.
    buttons.addView(createButton(pickLocalized("Fail", "未通过"), 0xFFF44336, new FinishActivityTask(this, 0)));
    buttons.addView(createButton(pickLocalized("Skip", "跳过"), 0xFF6B7480, new FinishActivityTask(this, 1)));
    buttons.addView(createButton(pickLocalized("Pass", "通过"), 0xFF4CAF50, new FinishActivityTask(this, 2)));
    root.addView(buttons);

    // Edge-to-edge: pad the title below the status bar and the button row above the nav bar.
    int topPadding = dp(16);
    int bottomPadding = dp(20);
    InsetsPaddingListener insetsListener =
        new InsetsPaddingListener(this, titleView, topPadding, buttons, bottomPadding);
    ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);
    ViewCompat.requestApplyInsets(root);

    setContentView(root);
  }

  public final TextView createButton(String text, int color, Runnable onClick) {
    TextView button = new TextView(this);
    button.setText(text);
    button.setTextColor(Color.WHITE);
    button.setTextSize(15);
    button.setTypeface(Typeface.DEFAULT_BOLD);
    button.setGravity(Gravity.CENTER);
    button.setPadding(0, dp(14), 0, dp(14));
    GradientDrawable background = new GradientDrawable();
    background.setCornerRadius(dp(12));
    background.setColor(color);
    button.setBackground(background);
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    params.setMargins(dp(6), 0, dp(6), 0);
    button.setLayoutParams(params);
    button.setOnClickListener(new RunnableClickListener(0, onClick));
    return button;
  }

  public final int dp(int dp) {
    // The cast truncates: 20 dp at density 2.625 is 52.5 px, giving 52.
    return (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
  }

  /** Updates the line above the buttons (used by subclasses for live test status). */
  public final void setResultText(String text) {
    if (resultView != null) resultView.setText(text);
  }

  /** Picks English for non-Chinese users, otherwise the Chinese string. */
  public final String pickLocalized(String en, String zh) {
    return isChinese ? zh : en;
  }
}
