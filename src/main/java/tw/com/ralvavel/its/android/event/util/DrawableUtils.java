/*
 * Holds fixed resource-id tables for callers to index into: nine color ids, nine rounded-corner
 * background drawables, and four platform holo colors.
 */
package tw.com.ralvavel.its.android.event.util;

import tw.com.ralvavel.its.android.event.R;

public class DrawableUtils {

    public final static Integer[] color_kpmg = {
            R.color.color_kpmg_purple1,
            R.color.color_kpmg_purple2,
            R.color.color_kpmg_purple3,
            R.color.color_kpmg_green1,
            R.color.color_kpmg_green2,
            R.color.color_kpmg_yellow,
            R.color.color_kpmg_orange,
            R.color.color_kpmg_red,
            R.color.color_kpmg_pink};

    /**
     * Also nine entries, like color_kpmg, so any index from 0 to 8 is valid in both arrays.
     */
    public final static Integer[] bg_color_kpmg = {
            R.drawable.bg_corners_color1,
            R.drawable.bg_corners_color2,
            R.drawable.bg_corners_color3,
            R.drawable.bg_corners_color4,
            R.drawable.bg_corners_color5,
            R.drawable.bg_corners_color6,
            R.drawable.bg_corners_color7,
            R.drawable.bg_corners_color8,
            R.drawable.bg_corners_color9
    };

    /**
     * Kept as int[] rather than Integer[] like the arrays above, so it can be passed directly
     * where a primitive int array is required.
     */
    public final static int[] color_PullDownRefresh = {
            android.R.color.holo_red_light,
            android.R.color.holo_blue_light,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light
    };
}
