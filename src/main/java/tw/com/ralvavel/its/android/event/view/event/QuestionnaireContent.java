/*
 * Loads the questionnaire for the event opened in EventContent, builds one row per question,
 * collects the answers and posts them. onCreate sets up the views and starts JsonAsynctask, which
 * fetches the questions, adds a rating row or a text row for each one, and records an
 * ElementQuestion under the question's id. The rating and text listeners keep each
 * ElementQuestion's answer current, keyed by that id. A send click runs sendFraction, which builds
 * the QuestionRequest and asks for confirmation when some answers are missing. sendAnswer then
 * requires the consent checkbox before SendQuestionAsynctask posts the request; its result dialog
 * always closes the screen. A privacy link also downloads a PDF with the consent text.
 */
package tw.com.ralvavel.its.android.event.view.event;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.ralvavel.its.android.event.BaseActivity;
import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.domain.Event;
import tw.com.ralvavel.its.android.event.domain.Header;
import tw.com.ralvavel.its.android.event.domain.Question;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.http.request.Answer;
import tw.com.ralvavel.its.android.event.http.request.QuestionRequest;
import tw.com.ralvavel.its.android.event.myself.DownloadAsynctask.DownloadAsynctask_File;
import tw.com.ralvavel.its.android.event.myself.DownloadAsynctask.HttpDownloadSdCard;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.ShareUtils;

public class QuestionnaireContent extends BaseActivity {

    private Event event;
    /**
     * Recomputed from true on each send; it only chooses between sending at once and asking first.
     */
    private boolean isCompleted = true;
    private TextView tv_empty;
    private ProgressBar progressBar;
    private LinearLayout linearLayout;
    private Button btn_send;
    private CheckBox checkBox;

    /**
     * The fetched list, in server order; sendFraction walks it to build the answers array in that
     * same order.
     */
    private ArrayList<Question> mQuestions = new ArrayList<>();

    /**
     * Built by sendFraction and read by sendAnswer, so sendFraction must run before any send.
     */
    QuestionRequest questionRequest;
    /**
     * Keyed by String.valueOf(iid). Two questions that share an iid share one entry, and the later
     * one overwrites it.
     */
    private HashMap<String, ElementQuestion> mElementQuestions = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_content);
        initToolbar(true);

        event = EventContent.event;
        initView();
        // The fetch starts after initView, because onPostExecute adds rows to linearLayout and
        // toggles progressBar and tv_empty.
        new JsonAsynctask().execute(HttpClient.getPATH_vote(String.valueOf(event.getIid())));
    }

    private void initView() {

        RelativeLayout relativeLayout = (RelativeLayout) RelativeLayout.inflate(QuestionnaireContent.this, R.layout.v2_lay_content_questionnaire, null);
        RelativeLayout lay_content = (RelativeLayout) findViewById(R.id.lay_content);
        lay_content.addView(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_empty.setText(R.string.label_noData);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        btn_send = (Button) findViewById(R.id.btn_send);
        checkBox = (CheckBox) findViewById(R.id.checkBox);

        // 隱私權政策
        TextView tv_policy = (TextView) findViewById(R.id.tv_policy);
        tv_policy.setText(Html.fromHtml("<u>" + QuestionnaireContent.this.getString(R.string.label_privacy_statement) + "</u>"));
        tv_policy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The file is named after the consent label text and saved under the SD card album
                // path set up by checkSDPath.
                String URL_ConsentPdf = HttpClient.getPolicyUrl();
                new HttpDownloadSdCard(QuestionnaireContent.this);
                HttpDownloadSdCard.checkSDPath();

                String str = QuestionnaireContent.this.getString(R.string.label_consent);
                String outPath = HttpDownloadSdCard.ALBUM_PATH + "/" + str;
                File file = new File(outPath);
                // Any earlier copy at the same path is deleted before the download task is started
                // with that path.
                if(file.exists()){
                    file.delete();
                }

                DownloadAsynctask_File downloadAsynctask_file=new DownloadAsynctask_File(QuestionnaireContent.this, URL_ConsentPdf, outPath, str, "pdf");
                downloadAsynctask_file.execute();
            }
        });
    }

    private class JsonAsynctask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            return HttpClient.doGet(params[0]);
        }

        @Override
        protected void onPostExecute(String results) {

            progressBar.setVisibility(View.GONE);
            // A null or empty response changes nothing: no rows are added and the send button gets
            // no click listener.
            if (!TextUtils.isEmpty(results)) {

                mQuestions = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(results);
                    JSONArray jsonArray=jsonObject.getJSONArray("questions");
                    String strJson=jsonArray.toString();

                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<Question>>(){}.getType();
                    // Gson needs the TypeToken to keep the element type of the generic list; the
                    // "questions" array becomes a list of Question.
                    mQuestions = gson.fromJson(strJson, listType);

                    // 問卷資料
                    for(int i=0; i<mQuestions.size(); i++){

                        final Question question = mQuestions.get(i);

                        // Both a rating row and a text row are inflated for every question, but
                        // only the one matching the style is added to the screen; the
                        // ElementQuestion still holds both widgets.
                        LinearLayout layout_score = (LinearLayout) LinearLayout.inflate(QuestionnaireContent.this, R.layout.item_score, null);
                        TextView tv_title = (TextView) layout_score.findViewById(R.id.tv_title);
                        RatingBar mRatingBar = (RatingBar) layout_score.findViewById(R.id.mRatingBar);
                        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                            @Override
                            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                // The float rating is cast to int, which cuts off the fraction.
                                // For example 3.5 stars is stored as "3", and 0.5 stars is stored
                                // as "0", which sendFraction treats as unanswered.
                                setQuestionFraction(question.getIid(), (int) rating);
                            }
                        });

                        LinearLayout layout_question = (LinearLayout) LinearLayout.inflate(QuestionnaireContent.this, R.layout.item_question, null);
                        TextView tv_question = (TextView) layout_question.findViewById(R.id.tv_question);
                        final EditText editText = (EditText) layout_question.findViewById(R.id.editText);
                        editText.setBackgroundResource(R.drawable.bg_corners_white);
                        editText.setHint(QuestionnaireContent.this.getString(R.string.label_input_here));
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                                // Every edit replaces the stored answer with the whole current
                                // text, so clearing the field stores "" again.
                                setQuestionText(question.getIid(), s.toString());
                            }
                        });

                        // Style 1 gets the star row; every other style gets the free-text row.
                        if(question.getStyle() == 1) {
                            linearLayout.addView(layout_score);
                            tv_title.setText(question.getQuestion());
                        } else {
                            linearLayout.addView(layout_question);
                            tv_question.setText(question.getQuestion());
                        }

                        ElementQuestion elementQuestion = new ElementQuestion(question.getStyle(), editText, mRatingBar);
                        if(elementQuestion.style == 1) {
                            // These defaults stand for unanswered: "0" for a rating and "" for
                            // text. sendFraction checks for the same values.
                            elementQuestion.setAnswer("0");
                        } else {
                            elementQuestion.setAnswer("");
                        }
                        // The entry must be in the map before the user can touch the row, because
                        // the listeners above look it up by the same key.
                        mElementQuestions.put(String.valueOf(question.getIid()), elementQuestion);
                    }

                    // The send button is wired only when at least one question was built; no click
                    // listener is set here for an empty list.
                    if(mQuestions.size() == 0) {
                        tv_empty.setVisibility(View.VISIBLE);
                    } else {
                        tv_empty.setVisibility(View.INVISIBLE);
                        btn_send.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sendFraction();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any parse or view error stops the loop; rows already added stay on screen,
                    // and the send button gets no listener.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ties a question's style and both of its widgets to its current answer string, which the
     * listeners update and sendFraction reads.
     */
    private class ElementQuestion {

        int style;
        EditText editText;
        RatingBar ratingBar;
        String answer;

        public ElementQuestion(int style, EditText editText, RatingBar ratingBar) {
            this.style = style;
            this.editText = editText;
            this.ratingBar = ratingBar;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }

    /**
     * The id must already be a key in mElementQuestions; the listeners call this only after the
     * question's entry has been put.
     */
    private void setQuestionFraction(long id, int fraction) {

        ElementQuestion elementQuestion = mElementQuestions.get(String.valueOf(id));
        elementQuestion.setAnswer(String.valueOf(fraction));
    }

    private void setQuestionText(long id, String text) {

        ElementQuestion elementQuestion = mElementQuestions.get(String.valueOf(id));
        elementQuestion.setAnswer(text);
    }

    // 送出題庫資料
    private void sendFraction() {

        // Builds an Answer for each question from its stored answer, in list order, and flags the
        // form incomplete if any answer still holds its unanswered default. For example, with one
        // rating left at "0" and one text answered, isCompleted becomes false and the confirmation
        // dialog is shown.
        isCompleted = true;
        Answer[] answers = new Answer[mQuestions.size()];
        for(int i=0; i<mQuestions.size(); i++){

            Question question = mQuestions.get(i);
            ElementQuestion elementQuestion = mElementQuestions.get(String.valueOf(question.getIid()));

            Answer answerItem = new Answer();
            answerItem.setQuestion(question.getIid());
            answerItem.setAnswer(elementQuestion.answer);
            answers[i] = answerItem;

            // Only styles 1 and 2 are checked, so an answer of any other style never marks the
            // form incomplete.
            if (elementQuestion.style == 1 && elementQuestion.answer.equals("0")) {

                isCompleted = false;
            } else if (elementQuestion.style == 2 && elementQuestion.answer.equals("")) {

                isCompleted = false;
            }
        }
        // The request is built before the branch, so both the direct path and the dialog's Send
        // button post the same answers, unanswered defaults included.
        questionRequest = new QuestionRequest();
        questionRequest.setDevice(EventShareUtils.device);
        questionRequest.setEvent(event.getIid());
        questionRequest.setAnswers(answers);

        if(isCompleted) {
            sendAnswer();
        } else {
            // Send posts the answers anyway, through the same consent check; Cancel only closes
            // the dialog and keeps all entries.
            new AlertDialog.Builder(QuestionnaireContent.this)
                    .setTitle(QuestionnaireContent.this.getString(R.string.label_questionnaire_survey))
                    .setMessage(QuestionnaireContent.this.getString(R.string.label_questionnaire_nodata_send))
                    .setPositiveButton(QuestionnaireContent.this.getString(R.string.label_send), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            sendAnswer();
                        }
                    })
                    .setNegativeButton(QuestionnaireContent.this.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    private void sendAnswer()
    {
        // The consent checkbox is checked on every send, after the completeness prompt, so a
        // complete form is still blocked until it is ticked.
        if (!checkBox.isChecked())
        {
            ShareUtils.addAlertDialog(QuestionnaireContent.this, QuestionnaireContent.this.getString(R.string.label_prompt), QuestionnaireContent.this.getString(R.string.label_must_agree_personal), QuestionnaireContent.this.getString(android.R.string.ok));
        }
        else
        {
            // A fresh task is made on each send, since an AsyncTask runs only once; the body is
            // the Gson JSON of questionRequest.
            SendQuestionAsynctask sendQuestionAsynctask = new SendQuestionAsynctask(HttpClient.getPATH_vote_answer());
            sendQuestionAsynctask.execute(new Gson().toJson(questionRequest).toString());
        }
    }

    private class SendQuestionAsynctask extends AsyncTask<String, Void, String> {

        String url;
        ProgressDialog progressDialog;

        public SendQuestionAsynctask(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            // The last argument lets back cancel the dialog; the post keeps running in the
            // background.
            progressDialog = ProgressDialog.show(QuestionnaireContent.this, "", QuestionnaireContent.this.getString(R.string.label_wait), false, true);
        }

        @Override
        protected String doInBackground(String... params) {

            return HttpClient.doPost(url, params[0]);
        }

        @Override
        protected void onPostExecute(String results) {

            progressDialog.dismiss();
            // The member left while waiting: a closed screen shows no dialog.
            if (isFinishing())
                return;

            String str = "";
            if (!TextUtils.isEmpty(results)) {
                try {
                    JSONObject jsonObject = new JSONObject(results);
                    Gson gson = new Gson();
                    Header header = gson.fromJson(jsonObject.getJSONObject("header").toString(), Header.class);
                    // Code 0 shows the local success text; any other code shows the server's
                    // message.
                    int code = header.getCode();

                    if (code == 0) {
                        str = QuestionnaireContent.this.getString(R.string.label_send_success);
                    } else {
                        str = header.getMessage();
                    }
                } catch (Exception e) {
                    // Bad JSON or a missing header object is reported with the same failure text
                    // as an empty response.
                    str = QuestionnaireContent.this.getString(R.string.label_send_fail);
                }
            } else {
                str = QuestionnaireContent.this.getString(R.string.label_send_fail);
            }
            new AlertDialog.Builder(QuestionnaireContent.this)
                    .setTitle(QuestionnaireContent.this.getString(R.string.label_questionnaire_survey))
                    .setMessage(str)
                    .setPositiveButton(QuestionnaireContent.this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Unlike the question screen, OK closes the screen whatever the
                            // outcome, so the entered answers are dropped even after a failure.
                            finish();
                        }
                    })
                    .show();
        }
    }
}
