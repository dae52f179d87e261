/*
 * Reads a JSON response header and an array of document records into objects stored on the
 * instance. Both setters replace their field before parsing, and the getters hand back those
 * fields directly.
 */
package tw.com.ralvavel.its.android.event.dao;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.ralvavel.its.android.event.domain.Document;
import tw.com.ralvavel.its.android.event.domain.Header;

public class DocumentData {
	private Context context;
	private Header header;
	private ArrayList<Document> documents;
	
	public DocumentData(Context contexts){
		context    = contexts;
		header = new Header();
		documents = new ArrayList<Document>();
		
	}
	public void setHeader(JSONObject jsonResponse){
		try {
			// A new header is created first, so a failed read still replaces the previous one with
			// a partly filled header.
			header = new Header();
			
			header.setCode(jsonResponse.getInt("code"));
			header.setLength(jsonResponse.getInt("length"));
			header.setMessage(jsonResponse.getString("message"));
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
	public void setDocuments(JSONArray jsonArray){
		try {
			// The list is replaced and then filled in array order. An entry with a missing key or
			// non-numeric id ends the loop, keeping only the entries before it.
			documents = new ArrayList<Document>();
			
			for(int i = 0; i < jsonArray.length(); i++){
				
				Document document = new Document();
				JSONObject eventObj = jsonArray.getJSONObject(i);
				
				
				document.setIid(eventObj.getInt("iid"));
				document.setEvent(eventObj.getInt("event"));
				document.setAgenda(eventObj.getInt("agenda"));
				document.setDetail(eventObj.getInt("detail"));
				document.setType(eventObj.getInt("type"));
				document.setName(eventObj.getString("name"));
				document.setContent(eventObj.getString("content"));
				document.setExtension(eventObj.getString("extension"));
				// Both dates are kept as the raw strings from the JSON.
				document.setCreateDate(eventObj.getString("createDate"));
				document.setUpdateDate(eventObj.getString("updateDate"));
				
				documents.add(document);
			}
		} catch (Exception e) {
			e.getStackTrace();
		}		
	}
	public Header getHeader() {
		return header;
	}
	public ArrayList<Document> getDocuments() {
		return documents;
	}
	




}
