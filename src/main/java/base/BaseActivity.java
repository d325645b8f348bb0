package base;

import androidx.appcompat.app.AppCompatActivity;

/** Common base of the app's full-screen detail activities. */
public abstract class BaseActivity extends AppCompatActivity {
}
