/*
 * Binds a list of Event objects to item_event rows in a RecyclerView, with a ViewHolder that looks
 * up each row's child views once. onBindViewHolder fills texts and badges, then has Glide load the
 * image for that position from imgUrls into a fresh ImageView, with disk and memory caching both
 * turned off. getItemCount also shows or hides the img_empty view, so the empty indicator follows
 * each count query. Row clicks go to an OnItemClickLitener set through setOnItemClickLitener, and
 * updateEventData swaps in a new list with its rebuilt URLs.
 */
package tw.com.ralvavel.its.android.event.view.event;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.domain.Event;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.http.request.Device;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.ShareUtils;
import tw.com.ralvavel.its.android.event.util.SharedFeatures;

public class EventRecyclerAdapter extends
        RecyclerView.Adapter<EventRecyclerAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Event> events;

    EventShareFunction eventShareFunction;
    Device device;

    private String[] imgUrls;
    private Bitmap bitmap_default_kpmg;

    /**
     * View outside the list that getItemCount shows when there are no events and hides otherwise.
     */
    private ImageView img_empty;

    public EventRecyclerAdapter(Context context, ArrayList<Event> events, ImageView img_empty) {
        this.context = context;
        this.events = events;
        this.img_empty = img_empty;

        eventShareFunction = new EventShareFunction(context);
        device = EventShareUtils.device;

        imgUrls = new String[events.size()];
        for (int count = 0; count < events.size(); count++) {
            imgUrls[count] = String.format(HttpClient.getEventImgUrl("event"), events.get(count).getIid());
        }

        bitmap_default_kpmg = ShareUtils.getBitmap(context, R.drawable.default_kpmg);

    }


    /**
     * Callback for row clicks; the position passed is the holder's layout position at the moment
     * of the click.
     */
    public static interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    /**
     * Set this before rows are bound: onBindViewHolder attaches a click listener only when one is
     * present, so rows bound earlier stay unclickable until they are bound again.
     */
    public void setOnItemClickLitener(OnItemClickLitener OnItemClickLitener) {
        this.mOnItemClickLitener = OnItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params while leaving the attaching to the RecyclerView.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_event, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        final Event event = events.get(position);
        TextView tv_Category = viewHolder.tv_category;
        TextView tv_Title = viewHolder.tv_title;
        TextView tv_Date = viewHolder.tv_date;
        tv_Category.setText(event.getCategory());
        tv_Title.setText(event.getName());
        tv_Date.setText(SharedFeatures.check_Date(event.getSdate(), event.getEdate()));
        ImageView img_type = viewHolder.img_type;
        // Same badge rule as EventAdapter: type 2 shows the unlock icon whatever isNew holds.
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
        ImageView img_DefaultReport = viewHolder.img_default_report;
        if (event.getSignup() == 1) {
            img_DefaultReport.setVisibility(View.VISIBLE);
        } else {
            img_DefaultReport.setVisibility(View.GONE);
        }
        RelativeLayout img_content = viewHolder.img_content;
        // A reused holder still holds the image of its last bind
        img_content.removeAllViews();
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        img_content.addView(imageView, RelativeLayout.LayoutParams.MATCH_PARENT, ShareUtils.imgHeight);
        // The default drawable shows until Glide delivers the image.
        imageView.setImageResource(R.drawable.default_kpmg);

        // With both caches off, every bind downloads the image again; the placeholder covers the
        // view during that fetch and crossFade blends the result in.
        Glide
                .with(context)
                .load(imgUrls[position])
                .placeholder(R.drawable.default_kpmg)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);

        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time instead of using the bound position, since items can move
                    // after binding without a rebind.
                    int position = viewHolder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Visibility changes as a side effect of each count query, so after updateEventData
        // empties the list, the next query shows img_empty.
        if (events.size() == 0) {
            img_empty.setVisibility(View.VISIBLE);
        } else {
            img_empty.setVisibility(View.GONE);
        }

        return events.size();
    }

    /**
     * Child views are found once per inflated row, so each bind reads fields instead of searching
     * the layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_category;
        TextView tv_title;
        TextView tv_date;

        ImageView img_type;
        ImageView img_default_report;
        RelativeLayout img_content;

        public ViewHolder(View view) {
            super(view);
            tv_category = (TextView) view.findViewById(R.id.tv_category);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_date = (TextView) view.findViewById(R.id.tv_date);

            img_type = (ImageView) view.findViewById(R.id.img_type);
            img_default_report = (ImageView) view.findViewById(R.id.img_default_report);
            img_content = (RelativeLayout) view.findViewById(R.id.img_content);
        }
    }

    /**
     * imgUrls is rebuilt together with the list so positions still match, then every row is
     * redrawn.
     */
    public void updateEventData(ArrayList<Event> events) {

        this.events = events;

        imgUrls = new String[events.size()];
        for (int count = 0; count < events.size(); count++) {
            imgUrls[count] = String.format(HttpClient.getEventImgUrl("event"), events.get(count).getIid());
        }

        notifyDataSetChanged();
    }

}
