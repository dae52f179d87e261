/*
 * Fills a list of attendee items from the shared EventShareUtils.attendees list and shows one
 * shared detail overlay for the tapped attendee. The constructor reads that list and the bitmap
 * map held statically by DownloadAllDataActivity, then calls initView at once, so both must be
 * populated beforehand. Each item and the overlay look up the avatar in the same map. Tapping an
 * item rewrites the overlay's text, avatar and email action, and the close button hides the
 * overlay again.
 */
package tw.com.ralvavel.its.android.event.view.download_alldata;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.domain.Attendee;
import tw.com.ralvavel.its.android.event.myself.ExtendsElement.RoundImageView;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.IntentUtils;

public class AttendeeFun {
    Context context;
    LinearLayout layout_attendee;
    RelativeLayout detail_attendee;
    LinearLayout attendee_content;
    private ArrayList<Attendee> attendees = new ArrayList<Attendee>();
    private HashMap<Integer, Bitmap> attendeeBitmaps = new HashMap<Integer, Bitmap>();
    String path = "/attendee/list";
    public AttendeeFun(Context context, LinearLayout layout_attendee, RelativeLayout detail_attendee) {
        attendees = EventShareUtils.attendees;
        attendeeBitmaps = DownloadAllDataActivity.attendeeBitmaps;
        this.context = context;
        this.layout_attendee = layout_attendee;
        this.detail_attendee = detail_attendee;
        attendee_content = layout_attendee.findViewById(R.id.attendee_content);

        // A listener, even an empty one, makes the overlay clickable, so taps on it do not reach
        // the list items underneath.
        detail_attendee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        initView();
    }

    private void initView() {
        // An empty list hides the whole section rather than showing an empty row.
        if(attendees.size() == 0) {
            layout_attendee.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < attendees.size(); i++) {
            LinearLayout item = (LinearLayout) LinearLayout.inflate(context, R.layout.item_attendee, null);
            LinearLayout.LayoutParams itemLP = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            itemLP.setMargins(16,16,16,16);
            attendee_content.addView(item, itemLP);

            final Attendee attendee = attendees.get(i);
            TextView tv_name = item.findViewById(R.id.tv_name);
            tv_name.setText(attendee.getName());
            RoundImageView img_round = item.findViewById(R.id.img_round);
            // Bitmaps are looked up by the numeric member id they were stored under. An attendee
            // with no entry gets null from the map.
            img_round.setImageBitmap(attendeeBitmaps.get(Integer.valueOf(attendee.getMember())));

            // The attendee is final, so the listener bound here keeps the one from this iteration.
            setDetail(item, attendee);
        }
    }

    /**
     * The overlay views are shared by all attendees, so each tap overwrites them and re-binds the
     * email button to the tapped attendee.
     */
    private void setDetail(LinearLayout item, final Attendee attendee) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detail_attendee.setVisibility(View.VISIBLE);
                TextView tv_name = detail_attendee.findViewById(R.id.tv_name);
                tv_name.setText(attendee.getName());
                TextView tv_nickname = detail_attendee.findViewById(R.id.tv_nickname);
                tv_nickname.setText(attendee.getTitle());
                TextView tv_content = detail_attendee.findViewById(R.id.tv_content);
                tv_content.setText(attendee.getBio());
                RoundImageView img_round = detail_attendee.findViewById(R.id.img_round);
                img_round.setImageBitmap(attendeeBitmaps.get(Integer.valueOf(attendee.getMember())));
                ImageView btn_email = detail_attendee.findViewById(R.id.btn_email);
                btn_email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Subject and body are left empty; only the address comes from the
                        // attendee.
                        Intent intent = IntentUtils.getIntentEmail(attendee.getEmail(), "", "");
                        context.startActivity(intent);
                    }
                });

                // An empty title hides the nickname line and an empty email hides the email
                // button. The VISIBLE branches are needed because an earlier tap on another
                // attendee may have hidden these views.
                if (attendee.getTitle().equals("")) {
                    tv_nickname.setVisibility(View.GONE);
                } else {
                    tv_nickname.setVisibility(View.VISIBLE);
                }
                if (attendee.getEmail().equals("")) {
                    btn_email.setVisibility(View.GONE);
                } else {
                    btn_email.setVisibility(View.VISIBLE);
                }
            }
        });

        // This listener is set again for each item; every copy only hides the overlay.
        ImageView btn_close = detail_attendee.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detail_attendee.setVisibility(View.GONE);
            }
        });
    }
}
