/*
 * Stand-in for belka.us.androidtoggleswitch.widgets.ToggleSwitch (belka androidtoggleswitch
 * 1.2.2, not served here): labels from the textToggleLeft/Center/Right attributes.
 */
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class ToggleSwitch extends BaseToggleSwitch {

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
