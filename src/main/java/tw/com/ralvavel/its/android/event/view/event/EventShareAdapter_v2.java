/*
 * Binds a list of Event objects to item_event rows for an AdapterView but does not load images
 * itself. getView fills texts and badges and puts a new ImageView showing the default drawable in
 * each row, tagged with that position's URL from imgUrls, so code holding the view can tell which
 * image belongs there. imgUrls is built per position from the "event" URL template and each iid,
 * and updateEventData rebuilds it with the list. A row click opens DownloadAllDataActivity with
 * the Event as the "event" extra.
 */
package tw.com.ralvavel.its.android.event.view.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.domain.Event;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.http.request.Device;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.ShareUtils;
import tw.com.ralvavel.its.android.event.util.SharedFeatures;
import tw.com.ralvavel.its.android.event.view.download_alldata.DownloadAllDataActivity;

public class EventShareAdapter_v2 extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    private ArrayList<Event> events;

    EventShareFunction eventShareFunction;
    Device device;
    HashMap<Long,Bitmap> eventBitmaps;

    /**
     * One URL per event in list order, read by position in getView, so it must be rebuilt whenever
     * the list changes.
     */
    private String[] imgUrls;
    public EventShareAdapter_v2(Context context, ArrayList<Event> events) {
        this.context = context;
        this.events = events;

        this.eventBitmaps = new HashMap<>();
        eventShareFunction = new EventShareFunction(context);
        device = EventShareUtils.device;

        imgUrls = new String[events.size()];
        for (int count = 0; count < events.size(); count++) {
            imgUrls[count] = String.format(HttpClient.getEventImgUrl("event"), events.get(count).getIid());
        }
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    private int height_img_report = 0;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_event, null);
        }
        final Event event = events.get(position);

        TextView tv_Category = (TextView) convertView.findViewById(R.id.tv_category);
        TextView tv_Title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tv_Date = (TextView) convertView.findViewById(R.id.tv_date);

        tv_Category.setText(event.getCategory());
        tv_Title.setText(event.getName());
        tv_Date.setText(SharedFeatures.check_Date(event.getSdate(), event.getEdate()));

        ImageView img_type = (ImageView) convertView.findViewById(R.id.img_type);
        // Type 2 takes the unlock icon even when isNew is 1; otherwise isNew 1 gives the new icon
        // and any other value hides the badge.
        if (event.getType() == 2) {
            img_type.setImageResource(R.drawable.ic_type_unlock);
            img_type.setVisibility(View.VISIBLE);
        } else {
            if (event.getIsNew() == 1) {
                img_type.setImageResource(R.drawable.ic_type_new);
                img_type.setVisibility(View.VISIBLE);
            } else {
                img_type.setVisibility(View.GONE);
            }
        }


        ImageView img_DefaultReport = (ImageView) convertView.findViewById(R.id.img_default_report);
        // Both branches set visibility, because a recycled row may still carry the marker from its
        // last event.
        if (event.getSignup() == 1) {
            img_DefaultReport.setVisibility(View.VISIBLE);
        } else {
            img_DefaultReport.setVisibility(View.GONE);
        }

        RelativeLayout img_content = (RelativeLayout)convertView.findViewById(R.id.img_content);
        // A recycled convertView still holds the image of its last row
        img_content.removeAllViews();

        // Each call makes a new ImageView, so the tag set below sits on a view that no other row
        // holds.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        img_content.addView(imageView, RelativeLayout.LayoutParams.MATCH_PARENT, ShareUtils.imgHeight);

        imageView.setImageResource(R.drawable.default_kpmg);
        // The tag carries this row's URL so an image can later be matched to this view; the
        // default drawable stays until something replaces it.
        imageView.setTag(imgUrls[position]);

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Passes the whole Event under the "event" key for the opened activity.
        Event event = events.get(position);
        Intent intent = new Intent(context, DownloadAllDataActivity.class);
        intent.putExtra("event", event);
        context.startActivity(intent);
    }

    /**
     * The new list and its URLs are swapped in together so positions still line up, then every row
     * is redrawn.
     */
    public void updateEventData(ArrayList<Event> events){
        this.events = events;

        imgUrls = new String[events.size()];
        for (int count = 0; count < events.size(); count++) {
            imgUrls[count] = String.format(HttpClient.getEventImgUrl("event"), events.get(count).getIid());
        }

        EventShareAdapter_v2.this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
