/*
 * Refreshes the feedback conversation screen: it shows a loading header, then in the background
 * looks up a conversation keyed by user and app id and passes its messages on for storage.
 * Afterwards it restores the header and asks the hosting KonotorFeedbackActivity to reload its
 * data. Instances come from Builder, which copies context, view and id into the task.
 * doInBackground returns 1 when messages were handed on, 0 when the first check fails or a lookup
 * returns null, and -1 on any exception; onPostExecute refreshes the screen whatever the result.
 */
package com.tordemex.konotor.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordemex.konotor.KonotorFeedbackActivity;
import com.tordemex.konotor.access.K;
import com.tordemex.konotor.model.Conversation;
import com.tordemex.konotor.model.Message;

import java.util.List;

public class UpdateFeedbackScreenTask extends AsyncTask<String, Integer, Integer> {
    private static String TAG = UpdateFeedbackScreenTask.class.getName();
    
    private Context context;
    private View view;
    private long id;

    public static final class Builder {
        private Context context;
        private View view;
        private long id;
        
        private Builder setId(final long id) {
            this.id = id;
            return this;
        }

        public final Builder setContext(final Context context) {
            this.context = context;
            return this;
        }

        public final Builder setView(final View view) {
            this.view = view;
            return this;
        }

        /**
         * build() copies the current field values, so a setter called afterwards does not change a
         * task already built.
         */
        public final UpdateFeedbackScreenTask build() {
            UpdateFeedbackScreenTask updateScreen = new UpdateFeedbackScreenTask();
            updateScreen.id = id;
            updateScreen.context = context;
            updateScreen.view = view;
            return updateScreen;
        }
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Failures here go to the shared handler instead of aborting the task before it starts.
        try {
            // Setting views
            if (null != view) {
                TextView headerTextView = (TextView) view.findViewById(K.id.conv_heading);
                headerTextView.setText("Loading...");
            }
        } catch (Exception e) {
            com.tordemex.konotor.c.a.a(e);
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Stays 0 when the first check fails or when the conversation or its message list is null.
        int result = 0;
        try {
            //first check if we have internet
            if(com.tordemex.konotor.c.d.E(context)){

            String userId = com.tordemex.konotor.c.d.w(context);
            String appId = com.tordemex.konotor.c.d.a(context);

            // The key has the form userId_appId_feedback, for example "u1_app9_feedback" for user
            // u1 and app app9.
            String reply = userId+"_"+appId+"_feedback";

            //Get Conv ID BUNDLE
            Conversation conv = com.tordemex.konotor.client.a_2.a(userId, appId,reply,-1L);

            if(null == conv) return result;

            //Get messages of conversation
            List<Message> messageList = conv.getMessages();

            if(null == messageList) return result;

            new com.tordemex.konotor.d.d(context).a(messageList);

            result = 1;


            } // if network is present

            //If any of the task fails, we sow white flag
        } catch (Exception e) {
            com.tordemex.konotor.c.a.a(e);
            result = -1;
        }
        return result;
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        try {
            super.onPostExecute(result);

            View textMsgButton = view.findViewById(K.id.m_message_reply_voice_bt);
            View picImgButton = view.findViewById(K.id.konotor_m_message_reply_pic);
            View textViewReplyBtn = view.findViewById(K.id.m_message_reply_text_bt);
            // Focus is read before the reload so that the list takes focus back only when the text
            // reply button did not hold it.
            boolean isListFocus = !textViewReplyBtn.hasFocus();

            if (null != view) {
                TextView headerTextView = (TextView) view.findViewById(K.id.conv_heading);
                String headerString = com.tordemex.konotor.c.d.n(context);
                // A missing header string blanks the heading rather than leaving the "Loading..."
                // set in onPreExecute.
                if (null != headerString) {
                    headerTextView.setText(headerString);
                }
                else {
                	headerTextView.setText("");
                }
                ((KonotorFeedbackActivity) view.getContext()).reloadData();
                if (isListFocus) ((ListView) view.findViewById(K.id.conversation_haed_list)).requestFocus();
            }
        } catch (Exception e) {
            com.tordemex.konotor.c.a.a(e);
        }
    }
    
}
