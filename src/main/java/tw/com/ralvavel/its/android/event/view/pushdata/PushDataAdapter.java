/*
 * Feeds a list view from a list of PushData records, one row per record, showing each record's
 * date and content in the item_pushdata layout. The constructor keeps the list reference it is
 * given, so the row count and contents follow that list. Row ids are plain positions, so position
 * 3 has id 3 whatever the record.
 */
package tw.com.ralvavel.its.android.event.view.pushdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.domain.PushData;

public class PushDataAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	Context context;
	ArrayList<PushData> pushDatas;

	public PushDataAdapter(Context context, ArrayList<PushData> pushDatas) {
		this.context = context;
		this.pushDatas = pushDatas;
	}

	@Override
	public int getCount() {
		return pushDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return pushDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row passed back by the list is reused and only a null one is inflated, but
		// its two text views are looked up again on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pushdata, null);
		}
		PushData mPushData = pushDatas.get(position);
		
		TextView tv_date=(TextView)convertView.findViewById(R.id.tv_date);
		TextView tv_title=(TextView)convertView.findViewById(R.id.tv_title);

		tv_date.setText(mPushData.getDate());
		tv_title.setText(mPushData.getContent());
		
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
