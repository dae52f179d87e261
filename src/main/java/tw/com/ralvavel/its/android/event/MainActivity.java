package tw.com.ralvavel.its.android.event;

import android.content.Intent;
import android.os.Bundle;

import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.view.event.EventListActivity;

/**
 * The launcher, also opened by a push notification: it opens the event list and closes.
 */
public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // each start checks the device and loads the list, also for a member whose e-mail is kept
        EventShareUtils.getUserEmail = true;
        startActivity(new Intent(this, EventListActivity.class));
        finish();
    }
}
