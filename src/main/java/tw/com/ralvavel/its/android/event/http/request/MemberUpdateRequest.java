/*
 * Pairs the member with the array of changed fields. The array is stored as given, not copied, so
 * changing it after setInfomation also changes what this object holds.
 */
package tw.com.ralvavel.its.android.event.http.request;

/**
 * Request body of a profile update.
 */
public class MemberUpdateRequest {
    private String member;
    private MemberRequest[] infomation;

    public void setMember(String member) {
        this.member = member;
    }

    public void setInfomation(MemberRequest[] infomation) {
        this.infomation = infomation;
    }
}
