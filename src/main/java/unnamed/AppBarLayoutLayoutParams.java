/*
 * Layout parameters of an AppBarLayout child: its app:layout_scrollFlags (1 scroll,
 * 2 exitUntilCollapsed, 4 enterAlways).
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import io.github.dalvario.phonemicguard.R;

public class AppBarLayoutLayoutParams extends LinearLayout.LayoutParams {
    public int scrollFlags;

    public AppBarLayoutLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppBarLayout_Layout);
        scrollFlags = a.getInt(R.styleable.AppBarLayout_Layout_layout_scrollFlags, 0);
        a.recycle();
    }
}
