/*
 * Parses a JSON response header and an array of attendee records into objects kept on the
 * instance. setHeader and setAttendees are independent of each other. Each replaces its field
 * before parsing, and the getters return those same fields.
 */
package tw.com.ralvavel.its.android.event.dao;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.ralvavel.its.android.event.domain.Attendee;
import tw.com.ralvavel.its.android.event.domain.Header;

public class AttendeeData {
	private Context context;
	private Header header;
	private  ArrayList<Attendee> attendees;
	
	public AttendeeData(Context contexts){
		context    = contexts;
		header 	   = new Header();
		attendees = new ArrayList<Attendee>();
		
	}
	public void setHeader(JSONObject jsonResponse){
		try {
			// The old header is dropped before reading, so a response without "length" leaves a
			// new header with only code set.
			header = new Header();
			
			header.setCode(jsonResponse.getInt("code"));
			header.setLength(jsonResponse.getInt("length"));
			header.setMessage(jsonResponse.getString("message"));
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
	public void setAttendees(JSONArray jsonArray){
		try {
			// Parsing stops at the first entry that has a missing key or a wrong type. If the
			// third of five entries lacks "bio", the list holds only the first two.
			attendees = new ArrayList<Attendee>();
			
			for(int i = 0; i < jsonArray.length(); i++){
				Attendee attendee = new Attendee();
				
				JSONObject eventObj = jsonArray.getJSONObject(i);
				
				attendee.setMember(eventObj.getString("member"));
				attendee.setType(eventObj.getInt("type"));
				attendee.setName(eventObj.getString("name"));
				attendee.setTitle(eventObj.getString("title"));
				attendee.setDept(eventObj.getString("dept"));
				attendee.setFirm(eventObj.getString("firm"));
				attendee.setTel(eventObj.getString("tel"));
				attendee.setPhone(eventObj.getString("phone"));
				attendee.setEmail(eventObj.getString("email"));
				attendee.setBio(eventObj.getString("bio"));
				
				attendees.add(attendee);
			}
		} catch (Exception e) {
			e.getStackTrace();
		}		
	}
	public Header getHeader() {
		return header;
	}
	public ArrayList<Attendee> getAttendees() {
		return attendees;
	}
	
}
