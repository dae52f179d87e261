/*
 * Gives each screen shared helpers for the toolbar, the side menu and storage permission. Each
 * helper looks its views up by id, so it can run only after a layout holding tv_toolbar_title,
 * btn_back, btn_menu or drawer_layout is set; otherwise the lookup yields null and the call fails.
 */
package tw.com.ralvavel.its.android.event;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Base of every screen: the toolbar of lay_content, the side menu of lay_content_main and the
 * storage permission.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * The storage request is sent with this code, and the result callback receives 100 with it.
     */
    private static final int REQUEST_CODE_PERMISSION_STORAGE = 100;

    /**
     * Shows the screen's title; with isBack the back button shows and closes the screen.
     */
    protected void initToolbar(boolean isBack) {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(getTitle());
        // The click listener is attached even when the button is hidden; GONE keeps it from being
        // tapped, so finish runs only when isBack was true.
        View btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(isBack ? View.VISIBLE : View.GONE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The toolbar's menu button opens the side menu.
     */
    protected void initToolbar_Drawer() {
        // The drawer is looked up on each tap rather than kept, so drawer_layout only has to exist
        // when the button is pressed.
        findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * Closes the drawer on the start edge, the same side initToolbar_Drawer opens.
     */
    protected void closeSideMenu() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
    }

    protected boolean hasWritePermissions() {
        // Only WRITE_EXTERNAL_STORAGE is checked, while requestAppPermissions asks for both write
        // and read.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    protected void requestAppPermissions() {
        // Returns at once. The user's answer arrives later in the activity's permission result
        // callback with code 100, so hasWritePermissions is only worth rechecking there, not right
        // after this call.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_STORAGE);
    }
}
