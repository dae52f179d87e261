/*
 * Builds and sends the signup form for the current event. On create it reads the user email,
 * device and event from shared static fields, adds the form layout, downloads the event's
 * questions and opens the local answer store. JsonAsynctask sorts the questions and adds one input
 * row per question, prefilling each from the store. It records each row as an Information and only
 * then wires the send button. Sending requires the consent checkbox, a valid email and every
 * answer filled in. It saves the answers locally, then posts them as JSON.
 * SendParticipateAsynctask shows the server's message and closes the screen.
 */
package tw.com.ralvavel.its.android.event.view.participate;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

import tw.com.ralvavel.its.android.event.BaseActivity;
import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.db._InformationSql;
import tw.com.ralvavel.its.android.event.domain.Default_answers;
import tw.com.ralvavel.its.android.event.domain.Event;
import tw.com.ralvavel.its.android.event.domain.Header;
import tw.com.ralvavel.its.android.event.domain.Participate;
import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.http.request.Answer;
import tw.com.ralvavel.its.android.event.http.request.Device;
import tw.com.ralvavel.its.android.event.http.request.ParticipateRequest;
import tw.com.ralvavel.its.android.event.myself.DownloadAsynctask.DownloadAsynctask_File;
import tw.com.ralvavel.its.android.event.myself.DownloadAsynctask.HttpDownloadSdCard;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;
import tw.com.ralvavel.its.android.event.util.ShareUtils;
import tw.com.ralvavel.its.android.event.view.event.EventContent;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressWarnings("deprecation")
@SuppressLint("ClickableViewAccessibility")
public class ParticipateActivity extends BaseActivity {

	/**
	 * Opened in onCreate after initView has started the download. This still works because
	 * onPostExecute runs on the main thread only after onCreate has returned, and the touch
	 * handlers and send button that use db exist only from then on.
	 */
	private _InformationSql db;
	private Context context;
	private Cursor cursor;
	private Device device;
	private Event event;
	private String userEmail = "";
	private Button btn_send;
	private ProgressBar progressBar;
	private LinearLayout lay_item;
	/**
	 * Questions as parsed from the response, sorted by question order before the rows are built.
	 */
	private ArrayList<Participate> mParticipate;
	private CheckBox checkBox;
	/**
	 * Position in mInformations of the question with id 1, the email row. It stays -1 when no such
	 * question exists, so the email format check is skipped.
	 */
	private int indexEmail = -1;
	
	/**
	 * One entry per displayed question, in sorted order. The send handler walks it to build the
	 * answers array in that same order.
	 */
	ArrayList<Information> mInformations = new ArrayList<Information>();

	@Override
	protected void onStart() {
		
		super.onStart();
		ShareUtils.isOnline(ParticipateActivity.this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the store opened in onCreate.
		db.close();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.lay_content);
		
		initToolbar(true);
		
		userEmail = EventShareUtils.userEmail;
		device = EventShareUtils.device;
		// initView calls event.getIid() right away, so EventContent.event must be set before this
		// screen starts.
		event = EventContent.event;
		context = this;
		
		initView();
		db = new _InformationSql(this);
        db.open();
        
	}

	private void initView() {
		
		RelativeLayout layout_participate = (RelativeLayout) RelativeLayout.inflate(this, R.layout.lay_participate, null);
		RelativeLayout lay_content = (RelativeLayout) findViewById(R.id.lay_content);
		lay_content.addView(layout_participate,  RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		lay_item = (LinearLayout) findViewById(R.id.lay_item);
		btn_send = (Button) findViewById(R.id.btn_send);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		
		TextView tv_policy = (TextView) findViewById(R.id.tv_policy);
		// The label is wrapped in u tags and parsed as HTML so it shows underlined like a link.
		tv_policy.setText(Html.fromHtml("<u>" + getString(R.string.label_privacy_statement) + "</u>"));
		tv_policy.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				String url = HttpClient.getPolicyUrl();
				// The instance is not kept; only the constructor call with the context, the static
				// checkSDPath and ALBUM_PATH are used.
				new HttpDownloadSdCard(context);
				HttpDownloadSdCard.checkSDPath();
				
				   /** 存放檔案的路徑 **/
				String downloadTitle = getString(R.string.label_consent);
				String path = HttpDownloadSdCard.ALBUM_PATH+"/"+downloadTitle;
				File file = new File(path);
				// An earlier copy at the same path is removed so the download writes a fresh file.
				if(file.exists())
					file.delete();
				
				new DownloadAsynctask_File(context, url, path, downloadTitle, "pdf").execute();
			}
			
		});
		
		// The question list URL is built from the event iid and the device uuid.
		new JsonAsynctask().execute(HttpClient.getPATH_signup_question(String.valueOf(event.getIid()), EventShareUtils.device.getUuid()));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Home closes the screen, and the item is still passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Shows a picker for one choice question. Picking a row writes that answer into editText and
	 * saves it under the question id.
	 */
	private void showAlertDialog(final int id, final int style, final String name, final Default_answers[] arrayParticipate, final EditText editText, final String keepOption){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout layout = (LinearLayout) LinearLayout.inflate(this, R.layout.alertdialog_participate_list, null);
		builder.setView(layout);
		// show() returns the dialog, which the item click handler needs so it can dismiss it.
		final AlertDialog alertDialog = builder.show();
		
		AnswerAdapter adapter = new AnswerAdapter(context,arrayParticipate,keepOption);
		
		TextView tv = (TextView) layout.findViewById(R.id.tv_title);
		tv.setText(name);
		
		ListView listView = (ListView) layout.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which,
					long ltemId) {
				alertDialog.dismiss();
				
				// The index "which" is used on the same array the adapter shows, since the adapter
				// keeps the rows in array order.
				editText.setText(arrayParticipate[which].getAnswer());
				
				// 編輯資料庫
				if(!db.update(id, String.valueOf(style), name,  editText.getText().toString())){
					db.append(id, String.valueOf(style), name,  editText.getText().toString());
				}
			}
		});
		
	}

	private void setSendBtnEvent(){
		btn_send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Consent is checked before any answer is read or saved.
				if(!checkBox.isChecked()){
					ShareUtils.addAlertDialog(context, getString(R.string.label_prompt), 
							getString(R.string.label_must_agree_personal), getString(android.R.string.ok));
					return;
				}
				
				// The array is sized to mInformations so that answers[index] matches question
				// index.
				Answer[] answers = new Answer[mInformations.size()];
				
				for(int index=0; index<mInformations.size(); index++){
					
					Answer answer = new Answer();
					
					Information information = mInformations.get(index);
					
					EditText editText = information.editText;

					answer.setQuestion(information.id);
					answer.setAnswer(editText.getText().toString());
					answers[index] = answer;
					
					// The email row is checked for format before the generic empty check.
					if(indexEmail == index){
						if(!ShareUtils.isEmail(editText.getText().toString())){
							ShareUtils.addAlertDialog(context, getString(R.string.label_error), 
									getString(R.string.label_email_error_format), getString(android.R.string.ok));
							return;
						}
					}
					
					// Validation returns partway through the loop. Rows before the failing one
					// have already been saved locally, later rows have not, and nothing is sent.
					if(editText.getText().toString().length() == 0){
						ShareUtils.addAlertDialog(context, getString(R.string.label_prompt), 
								information.name + " " + getString(R.string.label_not_completed), 
								getString(android.R.string.ok));
						return;
					}
					
					// 編輯資料庫
					if(!db.update(information.id, String.valueOf(information.style), information.name, editText.getText().toString())){
						
						db.append(information.id, String.valueOf(information.style), information.name, editText.getText().toString());
					}
				}
					
				ParticipateRequest participateRequest = new ParticipateRequest();
				// The user email is attached to the shared device as the member before it goes
				// into the request.
				device.setMember(userEmail);
				participateRequest.setDevice(device);
				participateRequest.setEvent(event.getIid());
				participateRequest.setAnswers(answers);
				Gson gson = new Gson();
				// The body is the JSON of the request, sent to the signup path on a background
				// thread.
				new SendParticipateAsynctask(HttpClient.getPATH_signup()).execute(gson.toJson(participateRequest).toString());
			}
		});
	}
	
	private class JsonAsynctask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... urls) {
			
			// Runs off the main thread; the returned body reaches onPostExecute.
			return HttpClient.doGet(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			
			Log.e("result", ""+result);
			progressBar.setVisibility(View.GONE);
			
			// An empty or null body leaves the form without rows and the send button without a
			// handler.
			if(!TextUtils.isEmpty(result)){
				
				mParticipate = new ArrayList<Participate>();
				try {
					JSONObject object = new JSONObject(result);
					
					Gson gson = new Gson();
					// A TypeToken carries the generic list type through to Gson.
					Type listType = new TypeToken<ArrayList<Participate>>() {}.getType();
					mParticipate = gson.fromJson(object.getJSONArray("questions").toString(), listType);

					// Sorts ascending by question order. For orders 3 and 1 the compare gives 3 -
					// 1 = 2, so order 1 comes first.
					Collections.sort(mParticipate, new Comparator<Participate>(){

						@Override
						public int compare(Participate lhs, Participate rhs) {
							return lhs.getQuesstion_order() - rhs.getQuesstion_order();
						}
						
					});
					
					for(int index=0;index < mParticipate.size();index++){
						
						final Participate participate = mParticipate.get(index);
						
						LinearLayout layout = (LinearLayout) LinearLayout.inflate(context, R.layout.item_question, null);
						lay_item.addView(layout);
						TextView tv_question = (TextView) layout.findViewById(R.id.tv_question);
						tv_question.setText(participate.getQuestion_name());
						final EditText editText = (EditText) layout.findViewById(R.id.editText);
						editText.setBackgroundResource(R.drawable.bg_corners_white);
						
						// Style 1 is a typed single-line answer; any other style is picked from a
						// list.
						if(participate.getQuestion_style() == 1){
							editText.setHint(getString(R.string.label_input) + participate.getQuestion_name());
							editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
							editText.setSingleLine(true);
						}else{
							
							// Answers are picked from a list dialog instead of typed
							editText.setInputType(InputType.TYPE_NULL);
							editText.setCursorVisible(false);
							editText.setOnTouchListener(new OnTouchListener(){
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									
									// Column 3 of the stored row, the same column used to prefill,
									// gives the current choice so the dialog can mark it.
									Cursor cursor = db.get(participate.getQuestion_id());
									
									String keepOption = "";
									if(cursor.getCount() != 0)
										keepOption = cursor.getString(3);
									cursor.close();
									
									// The dialog opens only on ACTION_UP, so one tap opens one
									// dialog. Returning false still lets the EditText handle the
									// touch itself.
									if(event.getAction() == MotionEvent.ACTION_UP)
										showAlertDialog(participate.getQuestion_id(), participate.getQuestion_style(), 
												participate.getQuestion_name(), 
											participate.getDefault_answers(), editText, keepOption);
									return false;
								}
								
							});
						}

                        // Question id 1 is filled with the user email and disabled instead of
                        // being read from the store.
                        if(participate.getQuestion_id() == 1){
                            editText.setEnabled(false);
                            editText.setText(userEmail);
                        }else{
                            Cursor cursor = db.get(participate.getQuestion_id());
                            if(cursor.getCount() != 0)
                                editText.setText(cursor.getString(3));
                            cursor.close();
                        }

						// Ties the question's id, style and name to its EditText so the send
						// handler reads the live text.
						Information information = new Information(participate.getQuestion_id(), participate.getQuestion_style(), participate.getQuestion_name(), editText);
						mInformations.add(information);
						
						if(participate.getQuestion_id() == 1){
							indexEmail = index;
                            // The locked email row is shown in gray.
                            editText.setTextColor(getResources().getColorStateList(R.color.color_kpmg_gray3));
                        }
					}

					// The handler is set only after every row is built. An exception earlier in
					// this block leaves the send button unwired.
					setSendBtnEvent();

				} catch (Exception e) {
					// Any parse or layout failure is only printed, and the form stays as far as it
					// got.
					e.printStackTrace();
				}
				
			}
		}

	}
	
	private class SendParticipateAsynctask extends AsyncTask<String, Void, String> {

		/**
		 * Stays -1 unless a header is parsed from the reply.
		 */
		int code = -1;
		boolean isSigunp = false;
		String url;
		public SendParticipateAsynctask(String url) {
			this.url = url;
		}
		
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... urls) {
			// Posts the JSON passed to execute to the URL given to the constructor.
			return HttpClient.doPost(url, urls[0]);
		}

		
		@Override
		protected void onPostExecute(String result) {

			progressBar.setVisibility(View.GONE);
			String message = "";
			
			if(!TextUtils.isEmpty(result)){
				try {
					JSONObject object = new JSONObject(result);

					Header header = new Gson().fromJson(object.getJSONObject("header").toString(), Header.class);
					code = header.getCode();
					// Code 0 marks the user as signed up in the shared flag; the server message is
					// shown either way.
					if(code == 0)
						EventShareUtils.isParticipate = true;
					message = header.getMessage();
					
				} catch (Exception e) {
					// A body that fails to parse gives the generic send-failure message.
					message = getString(R.string.label_send_fail);
				}
				
			}else
				message = getString(R.string.label_send_fail);
			// The member left while waiting: a closed screen shows no dialog.
			if (isFinishing())
				return;
			
			// Pressing OK closes the screen whether or not the signup succeeded.
			new AlertDialog.Builder(context)
				.setTitle(getString(R.string.label_prompt))
				.setMessage(message)
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
					
				})
				.show();
		}
		
	}

	/**
	 * Pairs a question's id, style and name with the EditText that holds its answer.
	 */
	public class Information{
		
		int id;
		int style;
		String name;
		EditText editText;
		
		public Information(int id, int style, String name, EditText editText) {
			this.id = id;
			this.style = style;
			this.name = name;
			this.editText = editText;
		}
		
		
	}
	
}
