/*
 * Builds a horizontally scrolling row of agenda session cards from the shared list in
 * EventShareUtils, and fills one shared detail overlay when a card is tapped. The constructor
 * stores the views, reads the current event from EventContent and calls initView at once, so the
 * shared agenda list and the event must already be loaded before an instance is created. initView
 * inflates one card per AgendaInfo, colours it from a cycling palette and wires it through
 * setDetail. It also scrolls to the first session whose time window contains the current time.
 * From the overlay, the date opens a calendar intent, the place opens a map route, and the vote
 * button either starts VoteScoreActivity or runs the participation check.
 */
package tw.com.ralvavel.its.android.event.view.download_alldata;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.domain.Agenda;
import tw.com.ralvavel.its.android.event.domain.AgendaDetail;
import tw.com.ralvavel.its.android.event.domain.AgendaInfo;
import tw.com.ralvavel.its.android.event.domain.Event;
import tw.com.ralvavel.its.android.event.util.DrawableUtils;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.IntentUtils;
import tw.com.ralvavel.its.android.event.util.ShareUtils;
import tw.com.ralvavel.its.android.event.view.event.EventContent;
import tw.com.ralvavel.its.android.event.view.vote.VoteScoreActivity;

public class AgendaFun {
    private Context context;

    private ArrayList<AgendaInfo> agendaInfos = new ArrayList<AgendaInfo>();
    private LinearLayout layout_vote;
    private LinearLayout layout_platform;
    private RelativeLayout detail_agenda;
    private LinearLayout platform_content;

    /**
     * Holds the position of the first card whose session is happening now. The value -1 means no
     * match has been found yet, and it also stops later matches from re-targeting the scroll.
     */
    int event_index = -1;
    private HorizontalScrollView hScrollView_platform;

    /**
     * Passed unchanged to EventShareUtils.check_Participate when a vote is attempted before
     * signing up.
     */
    int dateType;
    Event event;

    public  AgendaFun(Context context, LinearLayout layout_vote, LinearLayout layout_platform, RelativeLayout detail_agenda, int dateType) {
        agendaInfos = EventShareUtils.agendaInfos;
        this.context = context;
        this.layout_vote = layout_vote;
        this.layout_platform = layout_platform;
        this.detail_agenda = detail_agenda;
        this.dateType = dateType;
        platform_content = layout_platform.findViewById(R.id.platform_content);
        hScrollView_platform = layout_platform.findViewById(R.id.hScrollView_platform);

        // A listener, even an empty one, makes the overlay clickable, so taps on its background
        // are consumed instead of falling through to the cards underneath.
        detail_agenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        event = EventContent.event;
        initView();
    }

    private void initView() {
        // With no sessions this returns before the visibility changes, so the vote and platform
        // layouts keep whatever visibility they already had.
        if(agendaInfos.size() == 0) {
            return;
        }

        layout_vote.setVisibility(View.GONE);
        layout_platform.setVisibility(View.VISIBLE);
        for (int i = 0; i < agendaInfos.size() ; i++) {
            //add item
            LinearLayout item = (LinearLayout) LinearLayout.inflate(context, R.layout.item_agenda, null);
            // The modulo wraps the palette index, so with a five-colour palette the sixth card
            // reuses the first colour. The same wrapped index is passed to setDetail so the
            // overlay colour matches the card.
            item.setBackgroundResource(DrawableUtils.bg_color_kpmg[i % DrawableUtils.bg_color_kpmg.length]);
            // The width is 236 dp converted to pixels, while the margins set below are raw pixels.
            LinearLayout.LayoutParams itemLP = new LinearLayout.LayoutParams(
                    (int)ShareUtils.getRawSize(context,TypedValue.COMPLEX_UNIT_DIP,236), ViewGroup.LayoutParams.WRAP_CONTENT
            );
            itemLP.setMargins(16,16,16,16);
            platform_content.addView(item, itemLP);

            AgendaInfo agendaInfo = agendaInfos.get(i);
            Agenda agenda = agendaInfo.getAgenda();
            AgendaDetail agendaDetail = agendaInfo.getAgendaDetail();
            TextView tv_title = item.findViewById(R.id.tv_title);
            tv_title.setText(agendaDetail.getName());

            TextView tv_subtitle = item.findViewById(R.id.tv_subtitle);
            tv_subtitle.setText(agenda.getName());

            TextView tv_date = item.findViewById(R.id.tv_date);
            // Cards show only the start time; the overlay adds the end time.
            tv_date.setText(agendaDetail.getDate() + " " + agendaDetail.getStime());

            TextView tv_place = item.findViewById(R.id.tv_place);
            tv_place.setText(agendaDetail.getAddress());

            final int index = i % DrawableUtils.bg_color_kpmg.length;
            setDetail(item,agendaInfo ,index);

            if (event_index == -1 && getEventIndex(agendaDetail.getDate(), agendaDetail.getStime(), agendaDetail.getEtime())) {
                event_index = i;
                // Posting defers the scroll until the scroll view has been laid out. By the time
                // it runs, event_index holds the first matching card.
                hScrollView_platform.post(new Runnable() {
                    @Override
                    public void run() {
                        float density = context.getResources().getDisplayMetrics().density;
                        // Treats each card slot as 252 dp, centres it by subtracting half of the
                        // remaining screen width, then adds 24 px. At density 2, event_index 3 and
                        // ShareUtils.vWidth 1080 this gives 504*3 - (1080-504)/2 + 24 = 1512 - 288
                        // + 24 = 1248.
                        int scrollDate = Math.round(252 * density) * event_index - (ShareUtils.vWidth - Math.round(252 * density)) / 2 + 24;
                        hScrollView_platform.smoothScrollTo(scrollDate, 0);
                    }
                });
            }
        }
    }

    /**
     * The card's click listener captures this session and its wrapped colour index. All cards
     * share the same overlay views, so each tap overwrites their text and re-binds their listeners
     * to the tapped session.
     */
    private void setDetail(LinearLayout item, final AgendaInfo agendaInfo, final int index) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Agenda agenda = agendaInfo.getAgenda();
                final AgendaDetail agendaDetail = agendaInfo.getAgendaDetail();

                detail_agenda.setVisibility(View.VISIBLE);
                LinearLayout item_bg = detail_agenda.findViewById(R.id.item_bg);
                item_bg.setBackgroundResource(DrawableUtils.bg_color_kpmg[index]);

                // The overlay puts the agenda name in the title and the session name below it, the
                // reverse of the card.
                TextView tv_title = detail_agenda.findViewById(R.id.tv_title);
                tv_title.setText(agenda.getName());

                TextView tv_subtitle = detail_agenda.findViewById(R.id.tv_subtitle);
                tv_subtitle.setText(agendaDetail.getName());

                TextView tv_content = detail_agenda.findViewById(R.id.tv_content);
                tv_content.setText(agendaDetail.getContent());

                final TextView tv_date = detail_agenda.findViewById(R.id.tv_date);
                final TextView tv_place = detail_agenda.findViewById(R.id.tv_place);
                tv_date.setText(agendaDetail.getDate() + " " + agendaDetail.getStime() + " - " + agendaDetail.getEtime());
                tv_place.setText(agendaDetail.getAddress());
                tv_date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The session date is passed as both the start day and the end day, so the
                        // calendar entry spans stime to etime on a single day.
                        IntentUtils.setIntentCalendar(context
                                , agendaDetail.getDate()
                                , agendaDetail.getDate()
                                , agendaDetail.getStime()
                                , agendaDetail.getEtime()
                                , agendaDetail.getName()
                                , agendaDetail.getLocation()
                                , agendaDetail.getAddress());
                    }
                });
                tv_place.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        double[] location = ShareUtils.keywordToLocation(context, agendaDetail.getAddress());
                        // A zero in either coordinate is taken as a failed lookup, and the tap
                        // then only shows an error message.
                        if (location[0] == 0.0d || location[1] == 0.0d) {
                            ShareUtils.showMessage(context, context.getString(R.string.label_error_find_address));
                            return;
                        }

                        ShareUtils.openMapPlan(context, location[0], location[1]);
                    }
                });

                ImageView btn_vote = detail_agenda.findViewById(R.id.btn_vote);
                // Re-bound on every card tap so the vote acts on the session currently shown.
                btn_vote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setVoteBtnEvent(agendaDetail);
                    }
                });
            }
        });

        // This close listener is set again for every card; each copy only hides the overlay.
        ImageView btn_close = detail_agenda.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detail_agenda.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns true only when the current time lies within the session, with both bounds inclusive.
     * Date and time are joined with no separator, so a yyyy/MM/dd date and an HH:mm time parse
     * against the pattern yyyy/MM/ddHH:mm. Any parse failure or other exception yields false, so
     * that card is never chosen for the auto-scroll.
     */
    private boolean getEventIndex(String date, String start, String end) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/ddHH:mm");
            Date d1 = format.parse(date + start);
            Date d2 = format.parse(date + end);
            Date now = new Date(System.currentTimeMillis());
            if (now.getTime() >= d1.getTime() && now.getTime() <= d2.getTime()) {
                return true;
            }
            return false;
        } catch (Exception e){
            e.getStackTrace();
        }

        return false;
    }

    private void setVoteBtnEvent(AgendaDetail detail) {
        // Any signup value other than 1 routes to the participation check instead of voting.
        if(event.getSignup() != 1) {
            EventShareUtils.check_Participate(context, dateType);
        } else {
            Intent intent = new Intent(context, VoteScoreActivity.class);
            intent.putExtra("detail",detail);
            context.startActivity(intent);
        }
    }
}
