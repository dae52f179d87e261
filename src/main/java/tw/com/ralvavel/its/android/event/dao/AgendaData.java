/*
 * Turns JSON responses into agenda objects and joins them into per-agenda stroke records.
 * setHeader copies the code, length and message fields, and setAgendas builds the agenda list.
 * setAgendaDetails then reads, for each agenda already parsed, an array keyed by that agenda's
 * iid, and setAgendaStrokes joins each agenda with its detail list. Call them in the order
 * setAgendas, setAgendaDetails, setAgendaStrokes, because each step reads what the previous one
 * filled. The getters return the fields themselves, so callers share the same collections.
 */
package tw.com.ralvavel.its.android.event.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.ralvavel.its.android.event.domain.Agenda;
import tw.com.ralvavel.its.android.event.domain.AgendaDetail;
import tw.com.ralvavel.its.android.event.domain.AgendaStroke;
import tw.com.ralvavel.its.android.event.domain.Header;

public class AgendaData {
	
	private Context context;
	private Header header;
	private ArrayList<Agenda> agendas;
	/**
	 * Maps an agenda iid to its detail list, holding only agendas that were in the agenda list
	 * when setAgendaDetails ran.
	 */
	private HashMap<Integer,ArrayList<AgendaDetail>> agendaDetails;
	private ArrayList<AgendaStroke> agendaStrokes;
	
	public AgendaData(Context contexts) {
		
		context = contexts;
		header = new Header();
		agendaStrokes = new ArrayList<AgendaStroke>();
		agendas = new ArrayList<Agenda>();
		agendaDetails = new HashMap<Integer, ArrayList<AgendaDetail>>();
		
	}
		
    public void setHeader(JSONObject jsonResponse){
		
		try {
			// A new header replaces the old one before parsing, so a failure part way leaves a
			// header with only the fields set before it.
			header = new Header();
			
			header.setCode(jsonResponse.getInt("code"));
			header.setLength(jsonResponse.getInt("length"));
			header.setMessage(jsonResponse.getString("message"));
			
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
	
	public void setAgendas(JSONArray jsonArray){
		
		try {
			// The list is replaced before parsing and the loop stops at the first bad element. For
			// example, if the second of three entries lacks "content", only the first is kept.
			agendas = new ArrayList<Agenda>();
			
			
			for(int i = 0; i < jsonArray.length(); i++){
				
				Agenda agenda = new Agenda();
				JSONObject agendaObj = jsonArray.getJSONObject(i);
				
				agenda.setIid(agendaObj.getInt("iid"));
				agenda.setEvent(agendaObj.getInt("event"));
				agenda.setType(agendaObj.getInt("type"));
				agenda.setName(agendaObj.getString("name"));
				agenda.setContent(agendaObj.getString("content"));
				agendas.add(agenda);
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
	
	public void setAgendaDetails(JSONObject jsonObject){
		try {
			// The map is rebuilt, and one try wraps every agenda. With agenda iids 5, 7 and 9 and
			// no "7" key in the object, only 5 ends up mapped.
			agendaDetails = new HashMap<Integer, ArrayList<AgendaDetail>>();
			
			for(Agenda agenda : agendas){
				int agendaId = agenda.getIid();
				ArrayList<AgendaDetail> agendaDetailList = new ArrayList<AgendaDetail>();
				
				// Keys are agenda iids in decimal string form, so iid 12 reads the array stored
				// under "12".
				JSONArray array = jsonObject.getJSONArray(String.valueOf(agendaId));
				for(int i = 0; i < array.length(); i++){
					AgendaDetail agendaDetail = new AgendaDetail();
					JSONObject agendaDetailObj = array.getJSONObject(i);
					
					agendaDetail.setIid(agendaDetailObj.getInt("iid"));
					agendaDetail.setAgenda(agendaDetailObj.getInt("agenda"));
					agendaDetail.setEvent(agendaDetailObj.getInt("event"));
					agendaDetail.setType(agendaDetailObj.getInt("type"));
					agendaDetail.setName(agendaDetailObj.getString("name"));
					agendaDetail.setContent(agendaDetailObj.getString("content"));
					agendaDetail.setDate(agendaDetailObj.getString("date"));
					agendaDetail.setStime(agendaDetailObj.getString("stime"));
					agendaDetail.setEtime(agendaDetailObj.getString("etime"));
					agendaDetail.setLocation(agendaDetailObj.getString("location"));
					agendaDetail.setAddress(agendaDetailObj.getString("address"));
					agendaDetail.setLatitude(agendaDetailObj.getDouble("latitude"));
					agendaDetail.setLongitude(agendaDetailObj.getDouble("longitude"));
					agendaDetailList.add(agendaDetail);
				}
				
				// The put happens only after the whole inner array parses, so an agenda whose
				// details fail part way gets no entry at all.
				agendaDetails.put(agendaId, agendaDetailList);
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
	
	/**
	 * Uses no JSON and only reads the current agenda list and detail map, so it must run after
	 * both setters.
	 */
	public void setAgendaStrokes(){
		agendaStrokes = new ArrayList<AgendaStroke>();
		
		for (Agenda agenda : agendas) {
			AgendaStroke agendaStroke = new AgendaStroke();
			
			agendaStroke.setIid(agenda.getIid());
			agendaStroke.setEvent(agenda.getEvent());
			agendaStroke.setType(agenda.getType());
			agendaStroke.setName(agenda.getName());
			agendaStroke.setContent(agenda.getContent());
			// HashMap.get returns null for an absent key, so an agenda with no detail entry gets
			// null details.
			agendaStroke.setAgendaDetails(agendaDetails.get(agenda.getIid()));
			
			agendaStrokes.add(agendaStroke);
		}
	}
	
	public Header getHeader(){
		return header;
	}
	
	public ArrayList<Agenda> getAgendas(){
		return agendas;
	}
	
	public HashMap<Integer,ArrayList<AgendaDetail>> getAgendaDetails(){
		return agendaDetails;
	}
	
	public ArrayList<AgendaStroke> getAgendaStrokes(){
		return agendaStrokes;
	}


}
