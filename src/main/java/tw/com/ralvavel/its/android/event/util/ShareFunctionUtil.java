package tw.com.ralvavel.its.android.event.util;

import android.content.Context;

/**
 * Checks for the old message center app, whose pushes this app now receives itself.
 */
public class ShareFunctionUtil {
    /**
     * The old message center; it announced its pushes with "tw.com.cloudoffice.PushFromMessageCenter".
     */
    public static final String MESSAGE_CENTER_PACKAGE = "tw.com.cloudoffice";

    public static boolean isApplicationAvilible(Context context) {
        return ShareUtils.isAppInstalled(context, MESSAGE_CENTER_PACKAGE);
    }
}
