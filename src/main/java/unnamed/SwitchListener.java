/* Runs the shared save action whenever a settings switch changes; index tells the switches apart. */
package unnamed;

import android.widget.CompoundButton;

import kotlin.jvm.functions.Function0;

public final class SwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final Function0<Object> action;
    public final int index;

    public SwitchListener(Function0<Object> action, int index) {
        this.action = action;
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        action.invoke();
    }
}
