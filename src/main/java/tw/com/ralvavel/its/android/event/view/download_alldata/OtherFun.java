/*
 * Builds the info-item section of an event screen from EventShareUtils.infoDetails and the
 * otherBitmaps map filled by DownloadAllDataActivity. The constructor wires a shared detail panel
 * and adds one image view to it. initView then adds one coloured card per item, or hides the whole
 * section when there are none. Clicking a card fills the detail panel with that item's text,
 * colour and image. Tapping the address geocodes it and opens a map, and the close button hides
 * the panel. Item types are matched against the first four document_title_list entries to pick
 * colour and icon.
 */
package tw.com.ralvavel.its.android.event.view.download_alldata;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.domain.InfoDetail;
import tw.com.ralvavel.its.android.event.util.DrawableUtils;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.ShareUtils;

public class OtherFun {

    Context context;
    /**
     * Set to the shared list itself in the constructor, so changes made elsewhere to that list
     * show up here.
     */
    ArrayList<InfoDetail> infoDetails = new ArrayList<>();
    RelativeLayout detail_other;
    LinearLayout other_content;
    LinearLayout layout_other;

    /**
     * Title list from resources; its first four entries are the type names compared with
     * InfoDetail.getType().
     */
    String[] arrayDocument;
    /**
     * One image view shared by every card; each click replaces its picture.
     */
    ImageView img_other;

    /**
     * Holds the map object that DownloadAllDataActivity.otherBitmaps referred to at construction;
     * if that field is reassigned later, this one keeps the old map.
     */
    HashMap<Integer, Bitmap> otherBitmaps = new HashMap<>();

    /**
     * Icons in the same order as the first four document_title_list entries.
     */
    Integer[] img_Other = {
            R.drawable.bg_other_img_1,
            R.drawable.bg_other_img_2,
            R.drawable.bg_other_img_3,
            R.drawable.bg_other_img_4
    };

    public OtherFun(Context context, LinearLayout lay_other, RelativeLayout detail_other) {
        // Read at construction, so the download screen must have filled these before this object
        // is built.
        infoDetails = EventShareUtils.infoDetails;

        otherBitmaps = DownloadAllDataActivity.otherBitmaps;

        this.context = context;
        this.layout_other = lay_other;
        this.detail_other = detail_other;

        // 攔截點擊，避免傳到下層畫面
        this.detail_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        other_content = (LinearLayout) lay_other.findViewById(R.id.other_content);
        arrayDocument = context.getResources().getStringArray(R.array.document_title_list);

        img_other = new ImageView(context);
        img_other.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout rl_img = (RelativeLayout) detail_other.findViewById(R.id.img_content);
        // Added once, at ShareUtils.imgWidth by imgHeight, and reused for every item.
        rl_img.addView(img_other, ShareUtils.imgWidth, ShareUtils.imgHeight);

        initView();
    }

    private void initView() {
        // 表示資料裡沒有打開頁面的要求 把本身給隱藏
        if (infoDetails.size() == 0) {
            layout_other.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < infoDetails.size(); i++) {
                RelativeLayout lay_other = (RelativeLayout)
                        RelativeLayout.inflate(context, R.layout.item_other, null);

                // Card width is 228 dp converted to pixels; the 16 margins are passed as raw
                // pixels.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)
                        ShareUtils.getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, 228), LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(16, 16, 16, 16);
                other_content.addView(lay_other, layoutParams);

                final InfoDetail infoDetail = infoDetails.get(i);

                TextView tv_title = (TextView) lay_other.findViewById(R.id.tv_title);
                tv_title.setText(infoDetail.getName());

                TextView tv_place = (TextView) lay_other.findViewById(R.id.tv_place);
                tv_place.setText(infoDetail.getAddress());

                ImageView img_type = (ImageView) lay_other.findViewById(R.id.img_type);
                // A type matching none of the four names leaves bg_color at 0, which
                // setBackgroundResource treats as no background, and leaves the icon unset.
                int bg_color = 0;
                final String type = infoDetail.getType();
                // The four type names map to palette entries 2, 8, 4 and 5 and to icons 1 to 4;
                // the click handler repeats the same colour mapping.
                if (type.equals(arrayDocument[0])) {
                    bg_color = DrawableUtils.bg_color_kpmg[2];
                    img_type.setImageResource(img_Other[0]);
                } else if (type.equals(arrayDocument[1])) {
                    bg_color = DrawableUtils.bg_color_kpmg[8];
                    img_type.setImageResource(img_Other[1]);
                } else if (type.equals(arrayDocument[2])) {
                    bg_color = DrawableUtils.bg_color_kpmg[4];
                    img_type.setImageResource(img_Other[2]);
                } else if (type.equals(arrayDocument[3])) {
                    bg_color = DrawableUtils.bg_color_kpmg[5];
                    img_type.setImageResource(img_Other[3]);
                }
                lay_other.setBackgroundResource(bg_color);

                // Each call also re-registers the close listener on the shared panel; all of these
                // listeners do the same thing.
                setDetail(lay_other, infoDetail, type);
            }
        }
    }

    /**
     * Captures this item and its type in the card's click listener; nothing is shown until the
     * card is clicked.
     */
    private void setDetail(RelativeLayout lay_other, final InfoDetail infoDetail, final String type) {
        lay_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is shared, so every field below is overwritten on each click.
                detail_other.setVisibility(View.VISIBLE);

                LinearLayout item_bg = (LinearLayout) detail_other.findViewById(R.id.item_bg);
                // An unmatched type sets nothing here, so the panel keeps the previous item's
                // background.
                if (type.equals(arrayDocument[0])) {
                    item_bg.setBackgroundResource(DrawableUtils.bg_color_kpmg[2]);
                } else if (type.equals(arrayDocument[1])) {
                    item_bg.setBackgroundResource(DrawableUtils.bg_color_kpmg[8]);
                } else if (type.equals(arrayDocument[2])) {
                    item_bg.setBackgroundResource(DrawableUtils.bg_color_kpmg[4]);
                } else if (type.equals(arrayDocument[3])) {
                    item_bg.setBackgroundResource(DrawableUtils.bg_color_kpmg[5]);
                }

                TextView tv_title = (TextView) detail_other.findViewById(R.id.tv_title);
                tv_title.setText(infoDetail.getName());

                TextView tv_content = (TextView) detail_other.findViewById(R.id.tv_content);
                tv_content.setText(infoDetail.getContent());

                TextView tv_place = (TextView) detail_other.findViewById(R.id.tv_place);
                tv_place.setText(infoDetail.getAddress());
                tv_place.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Geocodes the address text; a result with either coordinate exactly 0 is
                        // treated as not found, so (25.03, 0.0) shows the error message.
                        double[] gpsLocation = ShareUtils.keywordToLocation(context, infoDetail.getAddress());
                        if (gpsLocation[0] != 0 && gpsLocation[1] != 0) {
                            ShareUtils.openMapPlan(context, gpsLocation[0], gpsLocation[1]);
                        } else {
                            ShareUtils.showMessage(context, context.getString(R.string.label_error_find_address));
                        }
                    }
                });

                // A missing bitmap falls back to the default drawable resource.
                if (otherBitmaps.get(infoDetail.getIid()) != null) {
                    img_other.setImageBitmap(otherBitmaps.get(infoDetail.getIid()));
                } else {
                    img_other.setImageResource(R.drawable.default_kpmg);
                }
            }
        });

        ImageView btn_close = (ImageView) detail_other.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detail_other.setVisibility(View.GONE);
            }
        });
    }
}
