/*
 * Connects an activity and its GL surface to a support SDK reached through the ab class. Settings
 * for an FAQ screen are gathered into a config map, and the user id and language are passed on.
 * The activity and view fields are set once in the constructor and shared by every method. SDK
 * calls for language and notification count run on the UI thread, while results bound for native
 * code are queued onto the GL thread.
 */
package com.zf.helpshift;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.helpshift.support.ab;
import com.zf.utils.DebugLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ZHelpshift implements ab.a_2 {
    public ZHelpshift(Activity activity, GLSurfaceView view) {
        this.activity = activity;
        this.view = view;
        // The fields are assigned before this object is handed to ab.a, so any callback made from
        // there already sees them.
        ab.a(this);
    }


    public void setUserId(String userId) {
        ab.b(userId);
    }

    public void showFAQ(boolean enable_contact_us, boolean full_privacy,
                        Map<String,String> meta,
                        String[] tags,
                        int contactUsOrigin,
                        boolean gotoConversationAfterContactUs,
                        boolean showSearchOnNewConversation,
                        boolean showConverationResolutionQuestion) {

        DebugLog.debug(TAG, "ShowFaq: "+enable_contact_us+", "+full_privacy+", "+meta);

        Integer contactUsFlag;
        // For example, contactUsOrigin 1 gives ab.b_2.b, while an out-of-range value such as 7
        // falls to ab.b_2.c, the same as 2.
        switch(contactUsOrigin) {
            case 0: contactUsFlag = ab.b_2.a; break;
            case 1: contactUsFlag = ab.b_2.b; break;
            case 2: contactUsFlag = ab.b_2.c; break;
            case 3: contactUsFlag = ab.b_2.d; break;
            default: contactUsFlag = ab.b_2.c; break;
        }

        Map<String, Object> config = new HashMap<String, Object>();

        {   // custom metadata together with the tags
            // The copy leaves the caller's map unchanged when the tags are added; a null meta
            // makes putAll throw NullPointerException.
            HashMap<String, Object> metadata = new HashMap<>();
            metadata.putAll(meta);
            metadata.put("hs-tags", tags);
            config.put("hs-custom-metadata", metadata);
        }

        config.put("gotoConversationAfterContactUs",gotoConversationAfterContactUs);
        config.put("showSearchOnNewConversation",showSearchOnNewConversation);
        config.put("showConversationResolutionQuestion",showConverationResolutionQuestion);
        // When enable_contact_us is false the value is always ab.b_2.b (never), so contactUsOrigin
        // only matters when it is true.
        config.put("enableContactUs", enable_contact_us ? contactUsFlag : ab.b_2.b);
        // The value is the inverse of full_privacy, so full privacy turns the email requirement
        // off.
        config.put("requireEmail",!full_privacy);
        // support private mode in helpshift
        config.put("enableFullPrivacy", full_privacy);


        ab.b(activity,config);
    }

    public void showConversation() {
        DebugLog.debug(TAG, "showConversation");
        ab.a(activity);
    }

    public void newConversationStarted(String newConversationId) {
        // The native callback runs on the GL thread rather than on the thread that reported the
        // new conversation.
        view.queueEvent(new Runnable() {
            public void run() {
                nativeOnNewConversation();
            }
        });
    }

    /**
     * These callbacks ignore their events.
     */
    public void sessionBegan() { }

    public void sessionEnded() { }

    public void userRepliedToConversation(String newMessage) { }

    public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) { }

    public void displayAttachmentFile(File downloadedFile) { }

    public void didReceiveNotification(int count){ }

    public void getNotificationCountFromRemote() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The Handler is created inside runOnUiThread, so it binds to the main looper.
                ab.a(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        // msg.obj must be a Bundle; getInt yields 0 when "value" is absent, and
                        // count is final so the queued Runnable can capture it.
                        final int count = ( (Bundle) msg.obj).getInt("value");
                        view.queueEvent(new Runnable() {
                            public void run() {
                                nativeReceivedNotificationCount(count);
                            }
                        });
                    }
                },new Handler());
            }
        });
    }

    public void setLanguage(final String language) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ab.d(language);
            }
        });
    }


    public static boolean isSupported() {
        // JELLY_BEAN is API level 16, so older devices report false.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    }



    /**
     * Calling these before their native library is loaded throws UnsatisfiedLinkError.
     */
    private native void nativeOnNewConversation();
    private native void nativeReceivedNotificationCount(int count);

    private static final String TAG = "ZHelpshift";

    protected Activity activity;
    protected GLSurfaceView view;

}
