package app.base;

import android.app.Activity;

/** The base of the app's full-screen tool screens. */
public class BaseActivity extends Activity {
}
