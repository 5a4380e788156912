// Replacement for the android-wheel sample activities (kankan.wheel.widget.activity), outside code that cannot be had: own plain code written from the app's calls.
package kankan.wheel.widget.activity;

import android.app.Activity;

/**
 * Base of the app's sign-in screen; its subclasses use only what Activity has.
 */
public class BaseActivity extends Activity {
}
