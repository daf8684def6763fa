/*
 * Stand-in for the support-desk SDK's entry point (com.helpshift.support.ab, obfuscated name), with
 * only the members that com.zf.helpshift.ZHelpshift calls. No network: the FAQ and the
 * conversation open a plain local screen, SupportActivity; opening a conversation starts a new one,
 * reported to the delegate; the count of unread messages is 0.
 */
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class ab {
    static a_2 delegate;
    static String userId;
    static String language;

    private ab() {
    }

    /** The delegate that the SDK reports its events to. */
    public interface a_2 {
        void newConversationStarted(String newConversationId);

        void sessionBegan();

        void sessionEnded();

        void userRepliedToConversation(String newMessage);

        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

        void displayAttachmentFile(File downloadedFile);

        void didReceiveNotification(int count);
    }

    /**
     * When the contact-us option is offered in the FAQ: always, never, after viewing the FAQs, after
     * marking an answer unhelpful.
     */
    public static final class b_2 {
        public static final Integer a = 0;
        public static final Integer b = 1;
        public static final Integer c = 2;
        public static final Integer d = 3;

        private b_2() {
        }
    }

    public static void a(a_2 newDelegate) {
        delegate = newDelegate;
    }

    public static void b(String newUserId) {
        userId = newUserId;
    }

    public static void d(String newLanguage) {
        language = newLanguage;
    }

    /** Shows the FAQ with its options. */
    public static void b(Activity activity, Map<String, Object> config) {
        activity.startActivity(new Intent(activity, SupportActivity.class)
                .putExtra(SupportActivity.CONFIG, new HashMap<>(config)));
    }

    /** Shows a new conversation. */
    public static void a(Activity activity) {
        activity.startActivity(new Intent(activity, SupportActivity.class)
                .putExtra(SupportActivity.CONVERSATION, true));
    }

    /** Answers the count of unread messages on the first handler, as a Bundle with "value". */
    public static void a(Handler success, Handler failure) {
        Bundle data = new Bundle();
        data.putInt("value", 0);
        success.obtainMessage(0, data).sendToTarget();
    }
}
