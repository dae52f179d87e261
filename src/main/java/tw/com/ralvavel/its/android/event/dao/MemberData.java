package tw.com.ralvavel.its.android.event.dao;

import tw.com.ralvavel.its.android.event.domain.Member;

/**
 * The member search answer: the member's profile fields.
 */
public class MemberData {
    private Member[] info;

    public Member[] getInfo() {
        return info;
    }
}
