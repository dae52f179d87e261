/*
 * Read-only shape of the sign-up cancel answer: a header with the returnCode and returnMag
 * strings, offered through getters only. An absent header leaves getHeader() null.
 */
package tw.com.ralvavel.its.android.event.view.event;

/**
 * Answer of the sign-up cancel request: {"header":{"returnCode":"0","returnMag":"…"}}.
 */
public class ResponseCancelSignup {

    private Header header;

    public Header getHeader() {
        return header;
    }

    public static class Header {
        private String returnCode;
        private String returnMag;

        public String getReturnCode() {
            return returnCode;
        }

        public String getReturnMag() {
            return returnMag;
        }
    }
}
