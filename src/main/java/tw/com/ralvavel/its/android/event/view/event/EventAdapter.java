/*
 * Binds a list of Event objects to item_event rows for an AdapterView and opens
 * DownloadAllDataActivity when a row is clicked. The constructor and updateEventData build
 * imgUrls, one URL per position, by formatting the "event" URL template with each event's iid.
 * getView fills each row's texts and badges, then shows a cached bitmap or the default one while
 * Glide fetches the image. Each finished fetch is stored in eventBitmaps by iid and triggers
 * notifyDataSetChanged, so the row is redrawn from the cache.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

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

public class EventAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    private ArrayList<Event> events;

    EventShareFunction eventShareFunction;
    Device device;
    /**
     * Fetched bitmaps keyed by event iid rather than position, so an image stays with its event
     * when rows are recycled or the list is replaced.
     */
    HashMap<Integer,Bitmap> eventBitmaps;

    /**
     * Image URLs in the same order as events; getView reads this array by position, so its length
     * must match the list.
     */
    private String[] imgUrls;
    /**
     * Placeholder bitmap, decoded once here instead of on every getView.
     */
    private Bitmap bitmap_default_kpmg;
    public EventAdapter(Context context, ArrayList<Event> events) {
        this.context = context;
        this.events = events;

        this.eventBitmaps = new HashMap<>();
        eventShareFunction = new EventShareFunction(context);
        device = EventShareUtils.device;

        imgUrls = new String[events.size()];
        for (int count = 0; count < events.size(); count++) {
            imgUrls[count] = String.format(HttpClient.getEventImgUrl("event"), events.get(count).getIid());
        }

        bitmap_default_kpmg = ShareUtils.getBitmap(context, R.drawable.default_kpmg);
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
        // Only one badge shows, and type 2 wins: type 2 with isNew 1 shows the unlock icon, type 1
        // with isNew 1 shows the new icon, and type 1 with isNew 0 hides the badge.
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
        // Both branches set visibility, because a recycled row may still show the marker from its
        // last event.
        if (event.getSignup() == 1) {
            img_DefaultReport.setVisibility(View.VISIBLE);
        } else {
            img_DefaultReport.setVisibility(View.GONE);
        }

        RelativeLayout img_content = (RelativeLayout)convertView.findViewById(R.id.img_content);
        // A recycled convertView still holds the image of its last row
        img_content.removeAllViews();

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        img_content.addView(imageView, RelativeLayout.LayoutParams.MATCH_PARENT, ShareUtils.imgHeight);

        // Use the cached bitmap if present, otherwise show the default and load it asynchronously
        if(eventBitmaps.get(event.getIid()) != null) {
            imageView.setImageBitmap(eventBitmaps.get(event.getIid()));
        }else {
            imageView.setImageBitmap(bitmap_default_kpmg);
            if(img_content.getChildCount() != 0) {
                // The URL is loaded as a Bitmap into a plain target rather than into the view, so
                // the result goes to the cache and not to an ImageView that may by then belong to
                // another row.
                Glide.with(context).load(imgUrls[position].trim()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Stored under the iid captured by this getView call, so the image is tied
                        // to its event even if the row now shows a different one.
                        eventBitmaps.put(event.getIid(), resource);
                        // getView runs again and finds this bitmap in the cache.
                        update();
                    }
                });
            }
        }

        return convertView;
    }

    private void update(){
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The whole Event travels as the "event" extra, which compiles only because Event is a
        // type that putExtra accepts.
        Event event = events.get(position);
        Intent intent = new Intent(context, DownloadAllDataActivity.class);
        intent.putExtra("event", event);
        context.startActivity(intent);
    }

    /**
     * eventBitmaps is not cleared, so images already fetched for the same iids appear at once in
     * the new list.
     */
    public void updateEventData(ArrayList<Event> events){
        this.events = events;

        imgUrls = new String[events.size()];
        for (int count = 0; count < events.size(); count++) {
            imgUrls[count] = String.format(HttpClient.getEventImgUrl("event"), events.get(count).getIid());
        }

        EventAdapter.this.notifyDataSetChanged();
    }

    /**
     * The id is just the position, so it does not follow an event when the list order changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
