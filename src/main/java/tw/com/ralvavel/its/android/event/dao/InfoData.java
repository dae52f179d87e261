/*
 * Collects information entries from a JSON object whose arrays are named by the
 * document_title_list string-array resource, which the constructor loads. setInfoDetails reads the
 * arrays under the first four of those names and appends every parsed entry to one flat list.
 * setHeader fills the header from the code, length and message fields.
 */
package tw.com.ralvavel.its.android.event.dao;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.ralvavel.its.android.event.R;
import tw.com.ralvavel.its.android.event.domain.Header;
import tw.com.ralvavel.its.android.event.domain.InfoDetail;

public class InfoData {
	private Context context;
	private Header header;
	private ArrayList<InfoDetail> infoDetails;
	/**
	 * Read by setInfoDetails as JSON keys, one for each of the four positions.
	 */
	String arrayDocument[];
	
	public InfoData(Context contexts){
		context    	 = contexts;
		header 	   	 = new Header();
		infoDetails  = new ArrayList<InfoDetail>();
		// Resources are read right away, so the context must be usable at construction.
		arrayDocument= context.getResources().getStringArray(R.array.document_title_list);
		
	}
	public void setHeader(JSONObject jsonResponse){
		try {
			header = new Header();
			
			header.setCode(jsonResponse.getInt("code"));
			header.setLength(jsonResponse.getInt("length"));
			header.setMessage(jsonResponse.getString("message"));
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
	public void setInfoDetails(JSONObject jsonObject){
		
		// A fixed four names are read. If the resource has fewer, the index error is caught by the
		// inner handler for that position only.
		int arrayLenth = 4;
		
		try {
			// The list isn't recreated here, so each call appends to the entries from earlier
			// calls.
			for(int i = 0; i < arrayLenth; i++){
				
			// The inner try keeps each named array separate. If the second name is missing,
			// entries from the first, third and fourth are still collected. A failure inside an
			// array keeps the entries added before it.
			try {
					JSONArray jsonArray = jsonObject.getJSONArray(arrayDocument[i]);
					for(int j = 0; j < jsonArray.length(); j++){
					
						InfoDetail infoDetail = new InfoDetail();
						JSONObject infoObj = jsonArray.getJSONObject(j);
					
						infoDetail.setIid(infoObj.getInt("iid"));
						infoDetail.setEvent(infoObj.getInt("event"));
						infoDetail.setAgenda(infoObj.getInt("agenda"));
						infoDetail.setDetail(infoObj.getInt("detail"));
						// Unlike the other records, type is read here as a string.
						infoDetail.setType(infoObj.getString("type"));
						infoDetail.setName(infoObj.getString("name"));
						infoDetail.setContent(infoObj.getString("content"));
						infoDetail.setLocation(infoObj.getString("location"));
						infoDetail.setAddress(infoObj.getString("address"));
						infoDetail.setLatitude(infoObj.getDouble("latitude"));
						infoDetail.setLongitude(infoObj.getDouble("longitude"));
									
						infoDetails.add(infoDetail);
					}
			} catch (Exception e) {
				e.getStackTrace();
			}
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
	public Header getHeader() {
		return header;
	}
	public ArrayList<InfoDetail> getInfoDetails() {
		return infoDetails;
	}
	
}
