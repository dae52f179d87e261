/*
 * Fetches a server setting list in the background and turns on the shared quick-verification flag
 * when the first entry says so. The flag is only ever set to true here, never cleared.
 */
package tw.com.ralvavel.its.android.event.view.event;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.ralvavel.its.android.event.http.client.HttpClient;
import tw.com.ralvavel.its.android.event.util.EventShareUtils;

public class SearchParmAsynctask extends AsyncTask<String, Void, String> {

    /**
     * The URL is fixed when the task is built; the arguments passed to execute are ignored.
     */
    String url = HttpClient.getPATH_search_parm();
    Context context;

    public SearchParmAsynctask(Context context) {

        this.context = context;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {

        return HttpClient.doGet(url);
    }

    @Override
    protected void onPostExecute(String results) {

        if (!TextUtils.isEmpty(results)) {

            try {
                JSONArray jsonArray=new JSONArray(results);
                JSONObject jsonObject=(JSONObject)jsonArray.get(0);

                // Only the first array element is read, and only the exact string "true" sets the
                // flag. An empty array or a missing key throws, is caught, and leaves the flag as
                // it was.
                if(jsonObject.getString("sys_value").equals("true")){

                    EventShareUtils.isQuickVerification = true;
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }
}
