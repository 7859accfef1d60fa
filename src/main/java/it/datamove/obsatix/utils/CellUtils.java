package it.datamove.obsatix.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class CellUtils {

    /**
     * Background of a list cell: color at the given alpha (0-255) normally, and while pressed the
     * same colour darkened to 70% and fully opaque, so a touch shows.
     */
    public static Drawable makeSelector(Context context, int color, int alpha) {
        int normal = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        int pressed = Color.rgb(Color.red(color) * 7 / 10, Color.green(color) * 7 / 10, Color.blue(color) * 7 / 10);

        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        selector.addState(new int[]{}, new ColorDrawable(normal));
        return selector;
    }
}
