/**
 * The app's tests draw and measure for real, as the "more" panels and the screenshots need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package tw.com.ralvavel.its.android.event;

import org.robolectric.annotation.GraphicsMode;
