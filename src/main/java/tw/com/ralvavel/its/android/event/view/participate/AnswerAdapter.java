/*
 * Shows the preset answers of one question as list rows, each with the answer text and a check
 * image. The check is visible only on the row whose answer text equals the kept option.
 */
package tw.com.ralvavel.its.android.event.view.participate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.domain.Default_answers;

public class AnswerAdapter extends BaseAdapter{

	Context context;
	Default_answers[] arrayParticipate;
	/**
	 * Answer text to mark as chosen. It is compared with equals against each row's answer, so two
	 * answers with the same text would both be marked.
	 */
	private String keepOption;
	
	public AnswerAdapter(Context context) {
		this.context = context;
	}
	
	public AnswerAdapter(Context context, Default_answers[] arrayParticipate,String keepOption) {
		this.context = context;
		this.arrayParticipate = arrayParticipate;
		this.keepOption = keepOption;
	}
	
	public void setText(Default_answers[] arrayParticipate, String keepOption){
		
	}
		
	@Override
	public int getCount() {
		return arrayParticipate.length;
	}

	@Override
	public Object getItem(int position) {
		return arrayParticipate[position];
	}

	@Override
	public long getItemId(int position) {
		// The array index doubles as the row id, so ids line up with positions in
		// arrayParticipate.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the ListView passes one. Both the text and the check
		// visibility are set on every call, so a reused row never keeps another row's mark.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_answer, null);
		}
		TextView textView = null;
		ImageView imgView = null;
		Default_answers  data = arrayParticipate[position];
		textView = (TextView)convertView.findViewById(R.id.item_tv);
		textView.setText(data.getAnswer());
		imgView = (ImageView)convertView.findViewById(R.id.img_check);
		// Mark the answer that is currently selected
		if(keepOption.equals(data.getAnswer()))
			imgView.setVisibility(View.VISIBLE);
		else
			imgView.setVisibility(View.INVISIBLE);

		return convertView;
	}
	
	
	
}
