/*
 * Feeds the server's sample answers and hand-built JSON straight into EventData, AgendaData and
 * InfoData and checks where their parsing stops on a bad or missing value. It also checks the
 * signup window and date display helpers, attendees sharing a member id on the event screen, an
 * address the geocoder cannot place, and the local table of signup answers. listAnswer turns the
 * server's event list into an org.json copy, so each test can cut fields from it without touching
 * the server's data.
 */
package tw.com.ralvavel.its.android.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import tw.com.ralvavel.its.android.event.dao.AgendaData;
import tw.com.ralvavel.its.android.event.dao.EventData;
import tw.com.ralvavel.its.android.event.dao.InfoData;
import tw.com.ralvavel.its.android.event.db._InformationSql;
import tw.com.ralvavel.its.android.event.domain.InfoDetail;
import tw.com.ralvavel.its.android.event.util.SharedFeatures;
import tw.com.ralvavel.its.android.event.view.download_alldata.DownloadAllDataActivity;
import tw.com.ralvavel.its.android.event.view.event.EventContent;
import tw.com.ralvavel.its.android.event.view.event.EventShareFunction;

/** The rules the screens rest on: parsing the server's answers, the date rules and the answers kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Rule
    public AppRule app = new AppRule();
    /**
     * The Robolectric application serves as the context for the data classes and the database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private JSONObject listAnswer() throws Exception {
        // Printing the server's answer and parsing it again gives separate org.json objects, so
        // edits below stay local.
        return new JSONObject(app.server.eventList("", "").toString());
    }

    @Test
    public void eventListStopsAtTheFirstIncompleteEventOrMissingValue() throws Exception {
        JSONObject answer = listAnswer();
        JSONArray events = answer.getJSONArray("events");
        // The third event loses its "web" field.
        events.getJSONObject(2).remove("web");
        EventData data = new EventData(context);
        data.setEvents(events);
        // Parsing stops at the incomplete third event instead of skipping it, so only the first
        // two are kept.
        assertEquals(2, data.getEvents().size());
        // The first event's id in the sample is 5.
        assertEquals(5, data.getFirstEventId());

        JSONObject organizers = answer.getJSONObject("organizers");
        organizers.remove("4");
        data.setOrganizer(organizers);
        assertEquals("Events Office", data.getEvents().get(0).getOrganizer());
        // With organizer "4" removed, the second event gets null as its organizer while the first
        // keeps its name.
        assertNull(data.getEvents().get(1).getOrganizer());
    }

    @Test
    public void signedUpEventsAreThoseWithSignupOneAsNumberOrText() throws Exception {
        JSONObject answer = listAnswer();
        EventData data = new EventData(context);
        data.setEvents(answer.getJSONArray("events"));
        // 5 has the number 1 and 4 the text "1", both count; 3 has 0 and does not; 2 has 1 and
        // counts. That gives events 5, 4 and 2, in list order.
        data.setSignup(new JSONObject("{\"5\":1,\"4\":\"1\",\"3\":0,\"2\":1}"));
        data.setJoin_events();
        assertEquals(3, data.getJoin_events().size());
        assertEquals(4, data.getJoin_events().get(1).getIid());

        // a value that is no number ends the loop: later events stay not signed up
        EventData stopped = new EventData(context);
        stopped.setEvents(answer.getJSONArray("events"));
        stopped.setSignup(new JSONObject("{\"5\":1,\"4\":\"yes\",\"3\":1,\"2\":1}"));
        stopped.setJoin_events();
        // "yes" for event 4 ends the loop, so only event 5 counts even though 3 and 2 have 1.
        assertEquals(1, stopped.getJoin_events().size());
        assertEquals(5, stopped.getJoin_events().get(0).getIid());
    }

    @Test
    public void signupWindowIsBeforeDuringOrAfter() {
        EventShareFunction function = new EventShareFunction(context);
        // checkDate takes now, the start and the end, and returns 0 before the start, 1 from start
        // to end with both ends included, and 2 after; 08:59 against a 09:00 start gives 0.
        assertEquals(0, function.checkDate("2027/03/01 08:59", "2027/03/01 09:00", "2027/03/10 18:00"));
        assertEquals(1, function.checkDate("2027/03/01 09:00", "2027/03/01 09:00", "2027/03/10 18:00"));
        assertEquals(1, function.checkDate("2027/03/10 18:00", "2027/03/01 09:00", "2027/03/10 18:00"));
        assertEquals(2, function.checkDate("2027/03/10 18:01", "2027/03/01 09:00", "2027/03/10 18:00"));
        // A later year also counts as after.
        assertEquals(2, function.checkDate("2028/01/01 00:00", "2027/12/31 09:00", "2027/12/31 18:00"));
    }

    @Test
    public void datesOfOneDayShowTheDayOnce() {
        // On one day the date shows once and the end shows only its time; on two days both full
        // dates are shown.
        assertEquals("2027/03/01 09:00 - 17:00", SharedFeatures.check_Date("2027/03/01 09:00", "2027/03/01 17:00"));
        assertEquals("2027/03/01 09:00 - 2027/03/02 17:00", SharedFeatures.check_Date("2027/03/01 09:00", "2027/03/02 17:00"));
    }

    @Test
    public void agendaDetailsAreKeyedByAgendaAndAMissingKeyStops() throws Exception {
        AgendaData data = new AgendaData(context);
        // The third agenda lacks "content", so only the first two are kept.
        data.setAgendas(new JSONArray("[{\"iid\":21,\"event\":2,\"type\":1,\"name\":\"Day 1\",\"content\":\"\"},"
                + "{\"iid\":22,\"event\":2,\"type\":1,\"name\":\"Day 2\",\"content\":\"\"},{\"iid\":23,\"event\":2,\"type\":1,\"name\":\"Day 3\"}]"));
        assertEquals(2, data.getAgendas().size());
        String detail = "{\"iid\":%d,\"agenda\":21,\"event\":2,\"type\":1,\"name\":\"Keynote\",\"content\":\"\",\"date\":\"2027/03/01\","
                + "\"stime\":\"09:00\",\"etime\":\"10:00\",\"location\":\"\",\"address\":\"\",\"latitude\":0,\"longitude\":0}";
        // Details are grouped under the agenda id given as the key, here "21" with cards 211 and
        // 212.
        data.setAgendaDetails(new JSONObject("{\"21\":[" + String.format(detail, 211) + "," + String.format(detail, 212) + "]}"));
        assertEquals(2, data.getAgendaDetails().get(21).size());
        assertEquals(212, data.getAgendaDetails().get(21).get(1).getIid());
        // Agenda 22 had no details in the answer and gets no entry.
        assertFalse(data.getAgendaDetails().containsKey(22));
    }

    @Test
    public void infoCardsComeFromTheFourSectionsAndABadCardLosesOnlyTheRestOfItsSection() throws Exception {
        String card = "{\"iid\":%d,\"event\":2,\"agenda\":0,\"detail\":0,\"type\":\"%s\",\"name\":\"\",\"content\":\"\","
                + "\"location\":\"\",\"address\":\"\",\"latitude\":0,\"longitude\":0}";
        // Transport's second card has only an iid, so 41 is kept but 42 and 43 are lost; Dining
        // gives 44, Sightseeing gives 45, and card 46 under "Other" does not appear in the result.
        JSONObject infos = new JSONObject()
                .put("Transport", new JSONArray().put(new JSONObject(String.format(card, 41, "Transport")))
                        .put(new JSONObject("{\"iid\":42}")).put(new JSONObject(String.format(card, 43, "Transport"))))
                .put("Dining", new JSONArray().put(new JSONObject(String.format(card, 44, "Dining"))))
                .put("Other", new JSONArray().put(new JSONObject(String.format(card, 46, "Other"))))
                .put("Sightseeing", new JSONArray().put(new JSONObject(String.format(card, 45, "Sightseeing"))));
        InfoData data = new InfoData(context);
        data.setInfoDetails(infos);
        ArrayList<InfoDetail> cards = data.getInfoDetails();
        assertEquals(3, cards.size());
        assertEquals(41, cards.get(0).getIid());
        assertEquals("Dining", cards.get(1).getType());
        assertEquals(45, cards.get(2).getIid());
    }

    @Test
    public void attendeesSharingAMemberIdAreAllCountedAndShown() {
        // three attendees share one member id
        for (String guest : new String[]{"Amy Chen (guest)", "Amy Chen (second guest)"}) {
            // The first attendee of the second event is copied with its member id, renamed and
            // appended twice, so three attendees share one member id.
            JsonObject duplicate = app.server.events.get(1).getAsJsonArray("attendees").get(0).getAsJsonObject().deepCopy();
            duplicate.addProperty("name", guest);
            app.server.events.get(1).getAsJsonArray("attendees").add(duplicate);
        }
        EventContent seminar = app.openEvent(app.launch(), "Tax Reform Seminar");
        ViewGroup attendees = seminar.findViewById(R.id.attendee_content);
        // All five attendees get a row, the three of the sample and the two copies.
        assertEquals(5, attendees.getChildCount());
        // There is one bitmap per attendee; 1012 and 10122 are keys the code must hold for the
        // shared member id.
        assertEquals(5, DownloadAllDataActivity.attendeeBitmaps.size());
        assertTrue(DownloadAllDataActivity.attendeeBitmaps.containsKey(1012));
        assertTrue(DownloadAllDataActivity.attendeeBitmaps.containsKey(10122));
    }

    @Test
    public void anAddressTheGeocoderDoesNotKnowIsNotLocated() {
        // The first detail's address is one the geocoder cannot find.
        app.server.events.get(1).getAsJsonArray("details").get(0).getAsJsonObject().addProperty("address", "Somewhere unknown");
        EventContent seminar = app.openEvent(app.launch(), "Tax Reform Seminar");
        ((ViewGroup) seminar.findViewById(R.id.platform_content)).getChildAt(0).performClick();
        // Tapping the place in the panel at index 3 tries to locate the address.
        AppRule.panel(seminar, 3).findViewById(R.id.tv_place).performClick();
        assertEquals(seminar.getString(R.string.label_error_find_address), ShadowToast.getTextOfLatestToast());
        // A failed lookup shows a toast and starts no map screen.
        assertNull(shadowOf(seminar).getNextStartedActivity());
    }

    @Test
    public void signupAnswersAreUpdatedOrAppendedByQuestion() {
        _InformationSql db = new _InformationSql(context);
        db.open();
        // update returns false while no answer exists for that event and question.
        assertFalse(db.update(2, "1", "Company", "Chen & Co."));
        assertEquals(2, db.append(2, "1", "Company", "Chen & Co."));
        // A second append for the same question returns -1; an existing answer must be changed
        // through update.
        assertEquals(-1, db.append(2, "1", "Company", "Other"));
        assertTrue(db.update(2, "1", "Company", "Lee Law"));
        Cursor cursor = db.get(2);
        // Column 3 of the row holds the answer, now the updated text.
        assertEquals("Lee Law", cursor.getString(3));
        // An event with no answers gives an empty cursor, not null.
        assertEquals(0, db.get(3).getCount());
        db.close();
    }
}
