/*
 * Builds the server URLs the app calls and sends blocking HTTP GET and POST requests with
 * HttpURLConnection. Each URL getter joins WEB with the PATH or PATH2 prefix (or no prefix) and a
 * resource path, and doGet, doPost and doPost_pushServer then fetch a URL and return the body as a
 * string. On a non-200 status or an exception, doGet returns null but both POST methods return "",
 * so callers must check the two cases differently. WEB is public and non-final, so reassigning it
 * changes every URL built afterwards.
 */
package tw.com.ralvavel.its.android.event.http.client;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {
   public static  String WEB = "https://app-server.example";

      public static  String IP_vote = "ballot-server.example";
    /**
     * The QR code service; the caller appends "?size=WxH&data=…".
     */
    public static String QR_SERVICE = "https://api.qrserver.com/v1/create-qr-code/";
    private static final int PORT= 8080;

    /**
     * Used only as the connect timeout in doGet; the POST methods set their own 10000 ms.
     */
    private static final int TIMEOUT_IN_MILLIS = 5000;
    private static final String PATH = "/event/phone";
    private static final String PATH2 = "/event/phone2";
    private static final String PATH_device = "/device";
    private static final String PATH_oneVerification = "/device/background/enable";//一對多背景驗證
    private static final String PATH_device_register = "/device/register";
    private static final String PATH_policy = "/event/policy"; //條款
    private static final String PATH_event = "/event/list"; //event
    private static final String PATH_eventUnlock = "/event/unlock"; //解密進來關聯的活動
    private static final String PATH_info = "/info/list"; //info
    private static final String PATH_agenda = "/agenda/list"; //agenda
    private static final String PATH_doc = "/doc/list"; //doc
    private static final String PATH_member_change = "/member/change"; //會員轉換
    private static final String PATH_member_search = "/event/util/member/search"; //MemberId查我的會員是否可以EventId報名
    private static final String PATH_member_update = "/event/util/member/update"; //更新會員同意欄位
    /**
     * Ends in "type=", so callers must append the type value to the URL that getPATH_search_parm
     * returns.
     */
    private static final String PATH_search_parm = "/event/util/search/parm?id=event&type="; //event 參數
    /**
     * Same form as PATH_search_parm but with id=push; the type value is appended by the caller.
     */
    private static final String PATH_PushServer = "/event/util/search/parm?id=push&type="; //FCM server 參數
    private static final String PATH_download = "/event/download"; //下載檔案
    private static final String PATH_attendee = "/attendee/list"; //與會者 attendee
    private static final String PATH_signup = "/signup"; //與會者報到
    private static final String PATH_SignupCancel = "/event/signup/cancel"; //與會者報到後取消
    private static final String PATH_question_add = "/question/add"; //提問
    private static final String PATH_vote = "/vote"; //投票
    private static final String PATH_signup_question = "/signup/question"; //取得號碼
    private static final String PATH_vote_answer = "/vote/answer"; //投票結果
    private static final String PATH_push = "/event/push/phone"; //推播


    public static String getPATH_event() {
        return String.format("%s%s%s", WEB, PATH2, PATH_event);
    }
    //解密進來關聯的活動
    public static String getPATH_eventUnlock() {
        return String.format("%s%s%s", WEB, PATH, PATH_eventUnlock);
    }
    /**
     * A device id "abc" gives WEB + "/event/phone2/device/abc".
     */
    public static String getPATH_device(String aDeviceId) {
        return String.format("%s%s%s/%s", WEB, PATH2, PATH_device, aDeviceId);
    }
    //一對多背景驗證
    public static String getPath_oneVerification() {
        return String.format("%s%s%s", WEB, PATH2, PATH_oneVerification);
    }
    public static String getPATH_device_register() {
        return String.format("%s%s%s", WEB, PATH2, PATH_device_register);
    }

    public static String getPATH_member_change() {
        return String.format("%s%s%s", WEB, PATH2, PATH_member_change);
    }
    /**
     * No PATH or PATH2 prefix here, unlike the endpoints above: the result is WEB +
     * "/event/util/member/search".
     */
    public static String getPATH_member_search() {
        return String.format("%s%s", WEB, PATH_member_search);
    }
    public static String getPATH_member_update() {
        return String.format("%s%s", WEB, PATH_member_update);
    }

    public static String getPATH_agenda() {
        return String.format("%s%s%s", WEB, PATH, PATH_agenda);
    }
    public static String getPATH_attendee() {
        return String.format("%s%s%s", WEB, PATH, PATH_attendee);
    }
    public static String getPATH_doc() {
        return String.format("%s%s%s", WEB, PATH, PATH_doc);
    }

    public static String getPATH_info() {
        return String.format("%s%s%s", WEB, PATH, PATH_info);
    }

    public static String getPATH_signup() {
        return String.format("%s%s%s", WEB, PATH, PATH_signup);
    }

    public static String getPATH_question_add() {
        return String.format("%s%s%s", WEB, PATH, PATH_question_add);
    }

    /**
     * Also without a prefix: token "t1" gives WEB + "/event/push/phone/t1".
     */
    public static String getPATH_push(String aToken) {
        return String.format("%s%s/%s", WEB, PATH_push,aToken);
    }

    public static String getPATH_vote(String aID) {
        return String.format("%s%s%s/%s", WEB, PATH, PATH_vote, aID);
    }
    public static String getPATH_vote_answer() {
        return String.format("%s%s%s", WEB, PATH, PATH_vote_answer);
    }

    /**
     * Signup id "7" and id "3" give WEB + "/event/phone/signup/question/7/3".
     */
    public static String getPATH_signup_question(String aSignupID, String aID) {
        return String.format("%s%s%s/%s/%s", WEB, PATH, PATH_signup_question, aSignupID, aID);
    }

    /**
     * aImg and the "%s" are inside an argument, not the format string, so the result keeps a
     * literal "%s" for the caller to fill with a second String.format. For example, "12" gives WEB
     * + "/event/download/image/12/%s/png". A '%' inside aImg would also be read by that second
     * format.
     */
    public static String getEventImgUrl(String aImg) {
        return String.format("%s%s%s", WEB, PATH_download, "/image/" + aImg + "/%s/png");
    }
    /**
     * Returns a template that the caller must format with a number for %d, then a string for %s.
     */
    public static String getEventDocUrl() {
        return String.format("%s%s%s", WEB, PATH_download, "/doc/doc/%d/%s");
    }

    public static String getPolicyUrl() {
        return String.format("%s%s", WEB, PATH_policy);
    }

    public static String getPATH_search_parm() {
        return String.format("%s%s", WEB, PATH_search_parm);
    }

    public static String getPATH_PushServer() {
        return String.format("%s%s", WEB, PATH_PushServer);
    }
    //報名後取消
    public static String getPATH_SignupCancel() {
        return String.format("%s%s", WEB, PATH_SignupCancel);
    }


    /**
     * Returns the body decoded as UTF-8 only for status 200. On any other status or an exception,
     * msg stays null and null is returned.
     */
    public static String doGet(String aPath) {
        Log.e("api",aPath+"");
        URL url = null;
        String msg = null;
        try {
            url = new URL(aPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT_IN_MILLIS);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                byte[] data = read(conn.getInputStream());
                msg = new String(data, "UTF-8");
            } else {
                Log.e("HttpClient", "code is not " + HttpURLConnection.HTTP_OK);
                Log.e("HttpClient", "response " + msg);
            }
        }catch (Exception ex){
            ex.getStackTrace();
            Log.e("HttpClient", "error  " +ex.getMessage());
        }
        return msg;
    }
    /**
     * Copies the stream in 1024-byte chunks until read returns -1, holding the whole body in
     * memory, then closes the stream.
     */
    public static byte[] read(InputStream aInputStream) throws Exception {
        byte[] b = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b = new byte[1024];
        int len = 0;
        while ((len = aInputStream.read(b)) != -1) {
            baos.write(b, 0, len);
        }
        b = baos.toByteArray();
        aInputStream.close();
        return b;
    }

    /**
     * Sends aData as a JSON body and returns the response text for status 200, or "" otherwise.
     * getBytes() uses the platform default charset, which is UTF-8 on Android.
     */
    public static String doPost(String aPath, String aData) {
        try {
            URL url = new URL(aPath);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection
                    .setRequestProperty("accept", "*/*");

            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection
                    .setRequestProperty("user-agent",
                            "Mozilla/4.0(compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            // Opening the output stream connects, so every header must be set before this line.
            urlConnection.getOutputStream().write(aData.getBytes());
            // Only 200 counts as success: a 201 or 204 also returns "".
            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
               return dealResponseResult(urlConnection.getInputStream());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
                         return ""; }

    /**
     * Unlike doGet, this decodes with the default charset. An IOException part-way through is only
     * printed, and the bytes read so far are returned.
     */
    private static String dealResponseResult(InputStream inputStream) {
        String resultData = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }

    /**
     * Runs the same steps as doPost with the same return rules: the body for status 200, ""
     * otherwise.
     */
    public static String doPost_pushServer(String aPath, String aData) {

        try {
            URL url = new URL(aPath);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection
                    .setRequestProperty("accept", "*/*");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection
                    .setRequestProperty("user-agent",
                            "Mozilla/4.0(compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            urlConnection.getOutputStream().write(aData.getBytes());
            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                return dealResponseResult(urlConnection.getInputStream());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ""; }
}
