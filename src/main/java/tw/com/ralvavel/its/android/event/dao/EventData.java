/*
 * Builds the event list from a JSON response and adds organizer, payment and signup values taken
 * from separate JSON objects keyed by event iid. setEvents must run first, because the other three
 * setters walk the events already parsed. setJoin_events filters on the signup value, so it has to
 * follow setSignup. setEvents also records firstEventId, and setHeader reacts to one specific code
 * by calling a ShareUtils download helper.
 */
package tw.com.ralvavel.its.android.event.dao;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.ralvavel.its.android.event.domain.Event;
import tw.com.ralvavel.its.android.event.domain.Header;
import tw.com.ralvavel.its.android.event.util.ShareUtils;

public class EventData {
	private Context context;
	private Header header;
	private ArrayList<Event> events;
	private ArrayList<Event> join_events;
	/**
	 * Stays 0 until an event whose type isn't 2 is parsed. setEvents doesn't reset it, so the
	 * first such iid seen is kept across calls.
	 */
	private int firstEventId;

	public EventData(Context contexts){
		firstEventId = 0;
		context    = contexts;
		header 	   = new Header();
		events     = new ArrayList<Event>();
		join_events = new ArrayList<Event>();
	}
	
	public void setHeader(JSONObject jsonResponse){
		try {
			header = new Header();
			
			header.setCode(jsonResponse.getInt("code"));
			header.setLength(jsonResponse.getInt("length"));
			header.setMessage(jsonResponse.getString("message"));
			
			// A code of -200 passes the stored context to ShareUtils.download_KPlus_APP.
			if(header.getCode() == -200){
				ShareUtils.download_KPlus_APP(context);
				return ;
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
	public void setEvents(JSONArray jsonArray){
		try {
			events = new ArrayList<Event>();
			for(int i = 0; i < jsonArray.length(); i++){
				
				Event event = new Event();
				JSONObject eventObj = jsonArray.getJSONObject(i);
				
				event.setIid(eventObj.getInt("iid"));
				event.setType(eventObj.getInt("type"));
				event.setCategory(eventObj.getString("category"));
				event.setName(eventObj.getString("name"));
				event.setContent(eventObj.getString("content"));
				event.setNotes(eventObj.getString("notes"));
				event.setSdate(eventObj.getString("sdate"));
				event.setEdate(eventObj.getString("edate"));
				event.setSignupSdate(eventObj.getString("signupSdate"));
				event.setSignupEdate(eventObj.getString("signupEdate"));
				event.setLocation(eventObj.getString("location"));
				event.setAddress(eventObj.getString("address"));
				event.setLatitude(eventObj.getDouble("latitude"));
				event.setLongitude(eventObj.getDouble("longitude"));
				event.setTel(eventObj.getString("tel"));
				event.setWeb(eventObj.getString("web"));
				event.setEmail(eventObj.getString("email"));
				event.setHours(eventObj.getDouble("hours"));
				event.setNumbers(eventObj.getInt("numbers"));
				event.setContact(eventObj.getString("contact"));
				event.setInvitation(eventObj.getString("invitation"));
				event.setKpmgClass(eventObj.getInt("kpmgClass"));
				
				// Every parsed event starts with isNew set to 0.
				event.setIsNew(0);
				// Given types 2, 1, 3 with iids 10, 11, 12, this sets firstEventId to 11. If the
				// chosen iid is itself 0, the check stays open for later events.
				if(event.getType() != 2 && firstEventId == 0)
					firstEventId = event.getIid();
					
				
				events.add(event);
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
	
	public void setOrganizer(JSONObject organizerjsonObj){
		try {
			for(int i = 0; i < events.size(); i++){	
				int iid = events.get(i).getIid();
				// The value under the event's iid is stored as its text form. A missing key makes
				// get throw, which leaves later events without an organizer.
				events.get(i).setOrganizer(organizerjsonObj.get(String.valueOf(iid)).toString());
			}
		} catch (Exception e) {
			e.getStackTrace();
		}		
	}
	
	public void setPayment(JSONObject paymentjsonObj){
		try {
			for(int i = 0; i < events.size(); i++){
				int iid = events.get(i).getIid();
				events.get(i).setPayment(paymentjsonObj.get(String.valueOf(iid)).toString());
			}
		} catch (Exception e) {
			e.getStackTrace();
		}		
	}
	public void setSignup(JSONObject signupjsonObj){
		try {
			for(int i = 0; i < events.size(); i++){	
				int iid = events.get(i).getIid();
				// The value is converted through its string form, so 1 and "1" both give 1. A
				// non-numeric value throws and stops the loop for the remaining events.
				events.get(i).setSignup(Integer.valueOf(signupjsonObj.get(String.valueOf(iid)).toString()));
			}
		} catch (Exception e) {
			e.getStackTrace();
		}		
	}
	
	public void setJoin_events(){
		join_events = new ArrayList<Event>();
		
		for(int i = 0; i < events.size(); i++){
			Event e = events.get(i);
			// Only a signup of exactly 1 qualifies. The same Event objects are shared with the
			// events list, so a change made through either list shows in both.
			if(e.getSignup() == 1){
				join_events.add(e);
			}
		}
	}
	
	
	public Header getHeader() {
		return header;
	}
	public ArrayList<Event> getEvents() {
		return events;
	}
	public ArrayList<Event> getJoin_events() {
		return join_events;
	}
	public int getFirstEventId() {
		return firstEventId;
	}
	
	
}
