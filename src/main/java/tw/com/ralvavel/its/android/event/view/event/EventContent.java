/*
 * Shows one event's details screen: it reads an Event from the launching Intent, fills the header
 * image and text fields, and wires tap and long-press actions for the calendar, map, phone, web,
 * email, share and permission flows. onCreate must run first, because it sets the shared static
 * event, works out dateType from the signup window and only then calls initView and setShareBtn,
 * which both read those values. The main view and five hidden overlay layouts share one container
 * and are toggled visible or gone. The sign-up button and the QR code, questionnaire and vote tabs
 * change look and behaviour based on event.getSignup() and dateType. setBtn_Participate and
 * CancelSignupAsynctask change that state afterwards.
 */
package tw.com.ralvavel.its.android.event.view.event;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

import tw.com.ralvavel.its.android.event.BaseActivity;
import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.domain.Event;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.IntentUtils;
import tw.com.ralvavel.its.android.event.util.ShareUtils;
import tw.com.ralvavel.its.android.event.util.SharedFeatures;
import tw.com.ralvavel.its.android.event.view.download_alldata.AgendaFun;
import tw.com.ralvavel.its.android.event.view.download_alldata.AttendeeFun;
import tw.com.ralvavel.its.android.event.view.download_alldata.DocumentFun;
import tw.com.ralvavel.its.android.event.view.download_alldata.OtherFun;
import tw.com.ralvavel.its.android.event.view.participate.ParticipateActivity;
import tw.com.ralvavel.its.android.event.view.qrcode.QRcodeContent;

public class EventContent extends BaseActivity {
    /**
     * Set to this activity in onCreate and used by the listeners and the async task to start
     * activities, build dialogs and call the helpers.
     */
    private Context context;

    /**
     * Static and public: onCreate replaces it from the Intent extra "event", and
     * setBtn_Participate changes its signup flag. Every listener reads it at tap time, so they see
     * the latest value rather than the value at setup.
     */
    public static Event event;

    /**
     * Created in onCreate with this activity and used for the signup-window check and for copying
     * text on long press.
     */
    EventShareFunction eventShareFunction;

    /**
     * Full-screen overlay holding the share targets; added on top of the main view in initView and
     * shown by the toolbar share icon.
     */
    private RelativeLayout lay_share;
    /**
     * Overlay that shows the full description or notes after setDetail_more wires a truncated
     * section to it.
     */
    private RelativeLayout detail_more;
    private RelativeLayout detail_agenda;
    private RelativeLayout detail_attendee;
    private RelativeLayout detail_other;

    ShareDialog shareDialog;
    /**
     * Button labels from R.array.array_apply, picked by index 0 to 5 in initView and
     * setBtn_Participate, so the array needs at least six entries.
     */
    private String[] arrayApply;
    /**
     * Store link appended to the messaging and email share text and used as the only content of
     * the Facebook link share.
     */
    private String url_KPlus = "https://play.google.com/store/apps/details?id=tw.com.ralvavel.its.android.event&hl=zh-TW";
    /**
     * Result of eventShareFunction.checkDate, -1 until onCreate sets it. initView maps 0, 1 and 2
     * to different button labels, and only 1 with free places enables sign-up; any other value
     * leaves the default label.
     */
    private int dateType = -1;

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set outside this class. onResume also runs right after onCreate, so the
        // views that setBtn_Participate looks up already exist.
        if (EventShareUtils.isParticipate)
            setBtn_Participate();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
/**************************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: event and context must be set before checkDate, initView and
        // setShareBtn, since all of them dereference event.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_content);
        initToolbar(true);

        // The launcher must put a Serializable Event under the key "event"; every later step calls
        // methods on it.
        event = (Event) getIntent().getSerializableExtra("event");
        context = EventContent.this;
        eventShareFunction = new EventShareFunction(this);

        arrayApply = getResources().getStringArray(R.array.array_apply);
        // The SDK is initialised before the ShareDialog is built, because the dialog is created
        // from it on the next line.
        FacebookSdk.sdkInitialize(this);
        shareDialog = new ShareDialog(this);

        /** 取日期 **/
        String nowDate = ShareUtils.getNowDate();
        // Compares today's date with the signup start and end dates; the result drives the button
        // label, the AgendaFun setup and check_Participate.
        dateType = eventShareFunction.checkDate(nowDate, event.getSignupSdate(), event.getSignupEdate());

        initView();
        setShareBtn();
    }

    /**
     * Hides a detail row whose value is empty, "null" in any letter case, or "0.0". Example:
     * getHours() of 0.0 becomes "0.0" through String.valueOf and hides the hours row. It only ever
     * hides a row and never makes one visible again.
     */
    private void setVisibility(String str, LinearLayout layout) {
        String str2 = str.toLowerCase();
        if(str2.equals("") || str2.equals("null") || str2.equals("0.0")) {
            layout.setVisibility(View.GONE);
        }
    }

/**************************************************************************************************/
    private void initView() {
        /** tab **/
        LinearLayout view_event = (LinearLayout) LinearLayout.inflate(this, R.layout.v2_lay_content_event, null);
        // The overlays are added after view_event with full-size params, so they draw on top of it
        // and cover it when set to VISIBLE.
        lay_share = (RelativeLayout) RelativeLayout.inflate(this, R.layout.v2_lay_share, null);
        detail_more = (RelativeLayout) RelativeLayout.inflate(this, R.layout.detail_more, null);
        detail_agenda = (RelativeLayout) RelativeLayout.inflate(this, R.layout.detail_agenda, null);
        detail_attendee = (RelativeLayout) RelativeLayout.inflate(this, R.layout.detail_attendee, null);
        detail_other = (RelativeLayout) RelativeLayout.inflate(this, R.layout.detail_other, null);

        RelativeLayout lay_content = (RelativeLayout) findViewById(R.id.lay_content);
        lay_content.addView(view_event, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lay_content.addView(lay_share, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lay_content.addView(detail_more, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lay_content.addView(detail_agenda, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lay_content.addView(detail_attendee, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lay_content.addView(detail_other, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Every overlay starts hidden, so only the event details show until a share, more, agenda,
        // attendee or other action reveals one.
        lay_share.setVisibility(View.GONE);
        detail_more.setVisibility(View.GONE);
        detail_agenda.setVisibility(View.GONE);
        detail_attendee.setVisibility(View.GONE);
        detail_other.setVisibility(View.GONE);

        /** event_img **/
        ImageView img_event = new ImageView(this);
        img_event.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout img_content = (RelativeLayout) findViewById(R.id.img_content);
        // The image is sized from ShareUtils.imgWidth and imgHeight instead of a layout file, and
        // FIT_XY stretches the picture to that exact box.
        img_content.addView(img_event, ShareUtils.imgWidth, ShareUtils.imgHeight);
        // Disk and memory caching are both off, so the image is fetched again on each visit; the
        // default drawable shows while loading and on failure.
        Glide.with(this).load(EventShareUtils.eventImgUrl).error(R.drawable.default_kpmg).placeholder(R.drawable.default_kpmg).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(img_event);

        /** event_content **/
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(event.getName());

        TextView tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date.setText(SharedFeatures.check_Date(event.getSdate(), event.getEdate()));

        TextView tv_place = (TextView) findViewById(R.id.tv_place);
        tv_place.setText(event.getAddress() + "\n" + event.getLocation());

        TextView tv_tel = (TextView) findViewById(R.id.tv_tel);
        tv_tel.setText(event.getTel());

        TextView tv_web = (TextView) findViewById(R.id.tv_web);
        tv_web.setText(event.getWeb());

        TextView tv_email = (TextView) findViewById(R.id.tv_email);
        tv_email.setText(event.getEmail());

        TextView tv_content_local = (TextView) findViewById(R.id.tv_contact);
        tv_content_local.setText(event.getContact());

        TextView tv_time = (TextView) findViewById(R.id.tv_time);
        // Hours are shown with the suffix already in the code, so a value of 2.5 reads "2.5小時".
        tv_time.setText(event.getHours()+"小時");

        TextView tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_pay.setText(event.getPayment());

        TextView tv_organizer = (TextView) findViewById(R.id.tv_organizer);
        tv_organizer.setText(event.getOrganizer());

        TextView tv_invite = (TextView) findViewById(R.id.tv_invite);
        tv_invite.setText(event.getInvitation());

        /** event_button **/
        LinearLayout btn_date = (LinearLayout) findViewById(R.id.btn_date);
        LinearLayout btn_place = (LinearLayout) findViewById(R.id.btn_place);
        LinearLayout btn_tel = (LinearLayout) findViewById(R.id.btn_tel);
        LinearLayout btn_web = (LinearLayout) findViewById(R.id.btn_web);
        LinearLayout btn_email = (LinearLayout) findViewById(R.id.btn_email);
        // Rows are hidden here before listeners are attached; a hidden row keeps its listener but
        // cannot be tapped.
        setVisibility(event.getTel(), btn_tel);
        setVisibility(event.getWeb(), btn_web);
        setVisibility(event.getEmail(), btn_email);
        setVisibility(event.getContact(), (LinearLayout) findViewById(R.id.btn_contact));
        setVisibility(String.valueOf(event.getHours()), (LinearLayout) findViewById(R.id.btn_time));
        setVisibility(event.getPayment(), (LinearLayout) findViewById(R.id.btn_pay));
        setVisibility(event.getInvitation(), (LinearLayout) findViewById(R.id.btn_invite));

        btn_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Splits each timestamp on spaces and takes the part before the first space as the
                // date and the next part as the time, so both values need a space between date and
                // time.
                String[] tempDate1 = event.getSdate().split(" ");
                String date1 = tempDate1[0];
                String time1 = tempDate1[1];
                String[] tempDate2 = event.getEdate().split(" ");
                String date2 = tempDate2[0];
                String time2 = tempDate2[1];

                IntentUtils.setIntentCalendar(context, date1, date2, time1, time2, event.getName(), event.getLocation(), event.getAddress());
            }
        });

        btn_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Geocoding the address is done only after location permission has been granted;
                // otherwise a permission request starts and the tap does nothing more.
                if (AndPermission.hasPermission(EventContent.this, permission_location)) {
                    double[] ar_geo = ShareUtils.keywordToLocation(context, event.getAddress());

                    // A zero latitude or longitude is treated as a failed lookup. In that case a
                    // non-empty address opens the map marked by its text, and an empty address
                    // shows an error message.
                    if(ar_geo[0] == 0 || ar_geo[1] == 0) {
                        if(!event.getAddress().equals(""))
                            ShareUtils.openMapMarkAddress(context, ar_geo[0], ar_geo[1], event.getAddress());
                        else
                            ShareUtils.showMessage(context, getString(R.string.label_error_find_address));
                    } else {
                        // Both coordinates are non-zero, so the map opens at the resolved point.
                        ShareUtils.openMapPlan(context,ar_geo[0], ar_geo[1]);
                    }
                } else {
                    // Request code 402 lets permissionListener.onFailed choose the location
                    // message if the user denied permanently.
                    requsetPermission(REQUEST_CODE_PERMISSION_LOCATION, permission_location, R.string.permission_location_request);
                }
            }
        });

        btn_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = event.getTel();
                // An empty number does nothing; a non-empty one still needs call permission before
                // dialing.
                if (tel.length() > 0) {
                    if (AndPermission.hasPermission(EventContent.this, permission_callphone)) {
                        ShareUtils.callPhone(context, tel);
                    } else {
                        requsetPermission(REQUEST_CODE_PERMISSION_CALL_PHONE, permission_callphone, R.string.permission_phone_request);
                    }
                }
            }
        });

        btn_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String web = event.getWeb();
                if(web.length() > 0)
                    ShareUtils.openWeb(context, web);
            }
        });

        btn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a compose screen addressed to the event email, with empty subject and
                // body.
                Intent intent = IntentUtils.getIntentEmail(event.getEmail(), "", "");
                context.startActivity(intent);
            }
        });

        /** event_button_long_click **/
        btn_place.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                eventShareFunction.copyText(event.getAddress() + "\n" + event.getLocation());
                // Returning true consumes the long press, so the row's click action does not also
                // fire.
                return true;
            }
        });

        btn_tel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                eventShareFunction.copyText(event.getTel());
                return true;
            }
        });

        btn_web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                eventShareFunction.copyText(event.getWeb());
                return true;
            }
        });

        btn_email.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                eventShareFunction.copyText(event.getEmail());
                return true;
            }
        });

        /** event_detail_more **/
        final TextView tv_content = (TextView) findViewById(R.id.tv_content);
        // The "more" labels stay hidden unless the layout listeners below find text longer than
        // four lines.
        final TextView tv_content_more = (TextView) findViewById(R.id.tv_content_more);
        final TextView tv_notes = (TextView) findViewById(R.id.tv_notes);
        final TextView tv_notes_more = (TextView) findViewById(R.id.tv_notes_more);
        final LinearLayout view_content = (LinearLayout) findViewById(R.id.view_content);
        final LinearLayout view_notes = (LinearLayout) findViewById(R.id.view_notes);

        tv_content.setText(event.getContent());
        tv_notes.setText(event.getNotes());

        // Line counts are only valid once the view has been laid out, so truncation waits for the
        // first global layout pass.
        tv_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Removed first so the setText below, which triggers another layout, does not run
                // this again.
                tv_content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int maxLine = 4;
                int lineCount = tv_content.getLineCount();
                if (lineCount > maxLine) {
                    // getLineEnd(3) is the character index just after the fourth line. Cutting
                    // three characters earlier leaves room for "..." on that line, so a fourth
                    // line ending at 120 keeps 117 characters plus the dots.
                    int lineEndIndex = tv_content.getLayout().getLineEnd(maxLine - 1);
                    String text = tv_content.getText().subSequence(0, lineEndIndex - 3) + "...";
                    tv_content.setText(text);

                    tv_content_more.setVisibility(View.VISIBLE);
                    // Only truncated sections get an overlay link; text of four lines or fewer
                    // stays complete, and its view has no click action.
                    setDetail_more(view_content, getString(R.string.label_description), event.getContent());
                }
            }
        });

        tv_notes.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                tv_notes.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int maxLine = 4;
                int lineCount = tv_notes.getLineCount();
                if (lineCount > maxLine) {
                    // Same four-line truncation as the description, applied to the notes with
                    // their own label.
                    int lineEndIndex = tv_notes.getLayout().getLineEnd(maxLine - 1);
                    String text = tv_notes.getText().subSequence(0, lineEndIndex - 3) + "...";
                    tv_notes.setText(text);

                    tv_notes_more.setVisibility(View.VISIBLE);
                    setDetail_more(view_notes, getString(R.string.label_notes), event.getNotes());
                }
            }
        });


        /** event_tab **/
        final ImageView btn_question = (ImageView) findViewById(R.id.btn_question);
        final ImageView btn_qrcode = (ImageView) findViewById(R.id.btn_qrcode);
        final ImageView btn_questionnaire = (ImageView) findViewById(R.id.btn_questionnaire);
        final ImageView btn_vote = (ImageView) findViewById(R.id.btn_vote);
        final TextView tv_question = (TextView) findViewById(R.id.tv_question);
        final TextView tv_qrcode = (TextView) findViewById(R.id.tv_qrcode);
        final TextView tv_questionnaire = (TextView) findViewById(R.id.tv_questionnaire);
        final TextView tv_vote = (TextView) findViewById(R.id.tv_vote);

        // The question tab is always shown as active; the others depend on sign-up below.
        tv_question.setTextColor(getResources().getColor(R.color.color_kpmg_blue3));
        btn_question.setImageResource(R.drawable.btn_question_v2);
        btn_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null Intent from the check is opened in place of the question screen; null
                // means the check passed.
                Intent intent = EventShareUtils.check_VerificationEmail(context);
                if (intent == null) intent = new Intent(context, QuestionContent.class);
                context.startActivity(intent);
            }
        });


        btn_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when offline. When online, users who are not signed up get
                // check_Participate, and signed-up users get the QR code screen.
                if (ShareUtils.isOnline(context)) {
                    if (event.getSignup() != 1) {
                        EventShareUtils.check_Participate(context, dateType);
                    } else {
                        Intent intent = new Intent(context, QRcodeContent.class);
                        context.startActivity(intent);
                    }
                }
            }
        });

        btn_questionnaire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the QR code tab, this one does not check connectivity before choosing a
                // path.
                if (event.getSignup() != 1) {
                    EventShareUtils.check_Participate(context, dateType);
                } else {
                    Intent intent = new Intent(context, QuestionnaireContent.class);
                    context.startActivity(intent);
                }
            }
        });

        // Gray icons and labels mark tabs that need sign-up; setBtn_Participate later switches
        // them to the active style.
        if (event.getSignup() != 1) {
            tv_qrcode.setTextColor(getResources().getColor(R.color.color_kpmg_gray2));
            tv_questionnaire.setTextColor(getResources().getColor(R.color.color_kpmg_gray2));
            tv_vote.setTextColor(getResources().getColor(R.color.color_kpmg_gray2));

            btn_qrcode.setImageResource(R.drawable.btn_qrcode_gray_v2);
            btn_questionnaire.setImageResource(R.drawable.btn_questionnaire_gray_v2);
            btn_vote.setImageResource(R.drawable.btn_vote_gray_v2);
        } else {
            tv_qrcode.setTextColor(getResources().getColor(R.color.color_kpmg_blue3));
            tv_questionnaire.setTextColor(getResources().getColor(R.color.color_kpmg_blue3));
            tv_vote.setTextColor(getResources().getColor(R.color.color_kpmg_blue3));

            btn_qrcode.setImageResource(R.drawable.btn_qrcode_v2);
            btn_questionnaire.setImageResource(R.drawable.btn_questionnaire_v2);
            btn_vote.setImageResource(R.drawable.btn_vote_v2);
        }
        /** event_detail **/
        LinearLayout layout_vote = (LinearLayout) findViewById(R.id.layout_vote);
        LinearLayout layout_platform = (LinearLayout) findViewById(R.id.layout_platform);
        LinearLayout layout_attendee = (LinearLayout) findViewById(R.id.layout_attendee);
        LinearLayout layout_document = (LinearLayout) findViewById(R.id.layout_document);
        LinearLayout layout_other = (LinearLayout) findViewById(R.id.layout_other);
        // These helpers are created only for their effect on the passed layouts and overlays; no
        // reference to them is kept.
        new AgendaFun(context, layout_vote, layout_platform, detail_agenda, dateType);
        new AttendeeFun(context, layout_attendee, detail_attendee);
        new DocumentFun(context, layout_document, this);
        new OtherFun(context, layout_other, detail_other);


        /** event_button_date **/
        Button btn_participate = (Button) findViewById(R.id.btn_participate);
        // The background resource on the next line replaces this color, so the button starts with
        // the gray rounded background.
        btn_participate.setBackgroundColor(context.getResources().getColor(R.color.color_kpmg_blue3_transparent));
        btn_participate.setBackgroundResource(R.drawable.bg_corners_gray2);

        TextView tv_signupDate = (TextView) findViewById(R.id.tv_signupDate);
        // Shows the due-date label followed by the raw signup end date, in gray unless sign-up is
        // open.
        tv_signupDate.setText(String.format("%s %s", getString(R.string.label_due_date), event.getSignupEdate()));
        tv_signupDate.setTextColor(context.getResources().getColor(R.color.color_kpmg_gray2));

        // Branch order decides the label. Signed-up users get index 5 (cancel, if cancelSignup
        // allows) or index 1. Others get 3 for dateType 0, 2 for dateType 2, and for dateType 1
        // either 4 when no places remain or 0 as the only enabled sign-up button.
        if (event.getSignup() == 1) {
            if (EventShareUtils.cancelSignup) {
                btn_participate.setBackgroundResource(R.drawable.bg_corners_red);
                btn_participate.setText(arrayApply[5]);
                btn_participate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds the cancel request from the event id and the stored user email
                        // and sends it as JSON to the background task.
                        RequestCancelSignup requestCancelSignup = new RequestCancelSignup();
                        requestCancelSignup.setEventID(event.getIid());
                        requestCancelSignup.setMember(EventShareUtils.userEmail);
                        new CancelSignupAsynctask().execute(new Gson().toJson(requestCancelSignup).toString());
                    }
                });
            } else {
                btn_participate.setText(arrayApply[1]);
            }
        } else if (dateType == 0) {
            btn_participate.setText(arrayApply[3]);
        } else if (dateType == 2) {
            btn_participate.setText(arrayApply[2]);
        } else if (dateType == 1) {
            // A count of zero or less is treated as full, so the button stays gray with no click
            // action.
            if (event.getNumbers() <= 0) {
                btn_participate.setText(arrayApply[4]);
            } else {
                tv_signupDate.setTextColor(context.getResources().getColor(R.color.color_kpmg_blue3));
                btn_participate.setText(arrayApply[0]);
                btn_participate.setBackgroundResource(R.drawable.bg_corners_blue3);
                btn_participate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After setBtn_Participate sets signup to 1, this listener stays attached
                        // but does nothing.
                        if (event.getSignup() != 1) {
                            Intent intent = EventShareUtils.check_VerificationEmail(context);
                            if (intent == null) intent = new Intent(context, ParticipateActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**************************************************************************************************/
    /** more **/
    private void setDetail_more(LinearLayout view_more, final String label_title, final String str_content) {
        // Consumes taps on the overlay so they do not reach the views underneath.
        detail_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Each call captures its own title and text, so description and notes share one overlay
        // but fill it with their own content when tapped.
        view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detail_more.setVisibility(View.VISIBLE);
                TextView tv_title = (TextView) detail_more.findViewById(R.id.tv_title);
                tv_title.setText(label_title);
                TextView tv_content = (TextView) detail_more.findViewById(R.id.tv_content);
                tv_content.setText(str_content);
            }
        });

        // Called for both sections, so the close listener is simply set again; hiding the overlay
        // is the same either way.
        ImageView btn_close = (ImageView) detail_more.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detail_more.setVisibility(View.GONE);

            }
        });
    }
/*===================================================================================================== Share================================================================*/
    private void setShareBtn() {
        // Consumes taps on the share overlay so views behind it do not react while it is open.
        lay_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // The toolbar's right icon, set up by initToolbar in the base activity, is reused as the
        // share button.
        ImageView btn_title_right = (ImageView) findViewById(R.id.btn_title_right);
        btn_title_right.setImageResource(R.drawable.ic_action_share_v2);
        btn_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay_share.setVisibility(View.VISIBLE);
            }
        });


        RelativeLayout btn_close = (RelativeLayout) lay_share.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay_share.setVisibility(View.GONE);
            }
        });


        ImageView btn_line = (ImageView) lay_share.findViewById(R.id.btn_share_line);
        ImageView btn_email = (ImageView) lay_share.findViewById(R.id.btn_share_email);
        ImageView btn_fb = (ImageView) lay_share.findViewById(R.id.btn_share_fb);

        String str = event.getContent();
        // Descriptions over 200 characters are cut to the first 200 plus six dots; shorter ones
        // are shared whole.
        if(str.length() > 200) {
            str = str.substring(0, 200) + "......";
        }

        // Address and location, and contact and phone, are joined with no separator, unlike the
        // on-screen place field, which puts a newline between them.
        final String shareStr = String.format("%s\n%s%s\n%s%s\n%s%s\n%s%s\n%s",
                event.getName(),
                getString(R.string.label_time), SharedFeatures.check_Date(event.getSdate(), event.getEdate()),
                getString(R.string.label_location), event.getAddress() + event.getLocation(),
                getString(R.string.label_contact), event.getContact() + event.getTel(),
                getString(R.string.label_overview), str,
                getString(R.string.label_quick_registration)
        );

        btn_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://play.google.com/store/apps/details?id=jp.naver.line.android&hl=zh-TW";
                String packageName = "jp.naver.line.android";
                // If the messaging app is installed, the share text goes straight to it with the
                // store link; if not, its store page opens so the user can install it.
                if (ShareUtils.isAppInstalled(context, packageName)) {
                    Intent i = IntentUtils.getIntentShareMessage(String.format("%s\n%s%s", shareStr, getString(R.string.label_line_share_msg), url_KPlus), packageName);
                    startActivity(i);

                } else {
                    ShareUtils.downloadAPP(context, url);
                }
            }
        });

        btn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Html.fromHtml returns a Spanned, and %s puts its plain text into the body after
                // the share text and message.
                Intent intent = IntentUtils.getIntentEmail("", "K-Plus", String.format("%s\n%s\n%s",shareStr,
                        getString(R.string.label_email_share_msg), Html.fromHtml(url_KPlus)));
                startActivity(intent);
            }
        });

        btn_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Facebook share carries only the store link; none of the event text built
                // above is sent.
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(url_KPlus))
                        .build();
                shareDialog.show(shareLinkContent);
            }
        });

    }

/*===================================================================================================== Permission ================================================== */
    public final int  REQUEST_CODE_SETTING = 400,
            REQUEST_CODE_PERMISSION_CALL_PHONE=401,
            REQUEST_CODE_PERMISSION_LOCATION=402;
    /**
     * These request codes only tell the permission results apart in onFailed; REQUEST_CODE_SETTING
     * tags the settings dialog.
     */
    public String permission_callphone = "android.permission.CALL_PHONE";
    public String permission_location = "android.permission.ACCESS_COARSE_LOCATION";

    /**
     * Starts the runtime request. If the library reports that a rationale is needed, a dialog
     * shows the passed message, and its positive button lets the request continue.
     */
    private void requsetPermission(int requestCode,String permission,final int rString) {
        AndPermission.with(this).requestCode(requestCode).permission(permission).callback(permissionListener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // A negative button with a null listener just closes the dialog and drops
                        // the request.
                        AndPermission.rationaleDialog(EventContent.this, rationale)
                                .setTitle(R.string.label_prompt)
                                .setMessage(rString)
                                .setPositiveButton(R.string.permission_ok)
                                .setNegativeButton(R.string.permission_cancel, null)
                                .show();
                    }
                })
                .start();
    }
    /**
     * A granted permission triggers nothing, so the user taps the map or phone row again to use
     * it.
     */
    private PermissionListener permissionListener=new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // Only permanent denials get the settings dialog; a plain denial is ignored, and the
            // next tap asks again.
            if (AndPermission.hasAlwaysDeniedPermission(EventContent.this,deniedPermissions)) {
                if (requestCode==REQUEST_CODE_PERMISSION_CALL_PHONE) {
                    requsetPermissionWithAlwaysDenied(R.string.permission_phone_request);
                }else if (requestCode==REQUEST_CODE_PERMISSION_LOCATION) {
                    requsetPermissionWithAlwaysDenied(R.string.permission_location_request);
                }
            }

        }
    };
    private void requsetPermissionWithAlwaysDenied(int rString){
        // Opens a dialog leading to the app's system settings page, tagged with
        // REQUEST_CODE_SETTING.
        AndPermission.defaultSettingDialog(EventContent.this, REQUEST_CODE_SETTING)
                .setTitle(R.string.label_prompt)
                .setMessage(rString)
                .setPositiveButton(R.string.permission_ok)
                .setNegativeButton(R.string.permission_cancel, null)
                .show();
    }


    /**
     * Puts the screen into the signed-up state without reloading it.
     */
    private void setBtn_Participate() {
        // Changing the shared event makes the QR code, questionnaire and participate listeners,
        // which read getSignup at tap time, take their signed-up paths.
        event.setSignup(1);
        Button btn_participate = (Button) findViewById(R.id.btn_participate);
        // The background resource on the next line replaces this color.
        btn_participate.setBackgroundColor(Color.parseColor("#900091da"));
        btn_participate.setBackgroundResource(R.drawable.bg_corners_gray2);
        btn_participate.setText(arrayApply[1]);
        TextView tv_date = (TextView) findViewById(R.id.tv_signupDate);
        // The due date is hidden once signed up, unlike the signed-up branch in initView, which
        // keeps it visible.
        tv_date.setVisibility(View.GONE);

        TextView tv_qrcode = (TextView) findViewById(R.id.tv_qrcode);
        TextView tv_questionnaire = (TextView) findViewById(R.id.tv_questionnaire);
        TextView tv_vote = (TextView) findViewById(R.id.tv_vote);
        tv_qrcode.setTextColor(getResources().getColor(R.color.color_kpmg_blue3));
        tv_questionnaire.setTextColor(getResources().getColor(R.color.color_kpmg_blue3));
        tv_vote.setTextColor(getResources().getColor(R.color.color_kpmg_blue3));

        ImageView btn_qrcode = (ImageView) findViewById(R.id.btn_qrcode);
        ImageView btn_questionnaire = (ImageView) findViewById(R.id.btn_questionnaire);
        ImageView btn_vote = (ImageView) findViewById(R.id.btn_vote);
        btn_qrcode.setImageResource(R.drawable.btn_qrcode_v2);
        btn_questionnaire.setImageResource(R.drawable.btn_questionnaire_v2);
        btn_vote.setImageResource(R.drawable.btn_vote_v2);
    }

    /** 取消報名 **/
    private class CancelSignupAsynctask extends AsyncTask<String, Void, String> {
        /**
         * The endpoint is read when the task is created, and the task captures the outer
         * activity's context.
         */
        String url = HttpClient.getPATH_SignupCancel();
        private AlertDialog dialog;

        /**
         * The dialog is built in the constructor, so the task has to be created on the UI thread,
         * which the button click does.
         */
        public CancelSignupAsynctask() {
            View progressView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(progressView);
            dialog = builder.create();
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog blocks the screen until onPostExecute dismisses it.
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("傳入_取消報名", "" + params[0]);
            // Runs off the main thread; params[0] is the JSON request, and the raw response string
            // goes to onPostExecute.
            return HttpClient.doPost(url, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("取消報名", "" + result);
            // The dialog is dismissed before parsing, so the loading view goes away whatever the
            // response holds.
            dialog.dismiss();

            // The response JSON maps onto ResponseCancelSignup, and only its header's message and
            // return code are used.
            ResponseCancelSignup responseCancelSignup = new Gson().fromJson(result, ResponseCancelSignup.class);
            final ResponseCancelSignup.Header header = responseCancelSignup.getHeader();
            new AlertDialog.Builder(context)
                    .setMessage(header.getReturnMag())
                    .setPositiveButton(getString(R.string.lable_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only return code "0" counts as success: it sets the shared update
                            // flag and closes the screen. Any other code leaves the screen open
                            // after the message.
                            if (header.getReturnCode().equals("0")) {
                                EventShareUtils.isCancelSignup_UpdateView = true;
                                finish();
                            }
                        }
                    })
                    .show();
        }
    }
}
