package com.pelratec.boatwizard.tasks;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.domain.Boat;
import com.pelratec.boatwizard.services.MwsUrls;
import com.pelratec.boatwizard.services.MwsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This background task allow you to issue a call to the sendlistings service to email a message to one or more recipients.
 */
public class SendListingsTask extends AsyncTask<SendListingsTask.Message, Void, String> {

    /**
     * A simple-to-fill-in object for passing the parameters for the email message.
     */
    public static class Message {
        public String to;
        public String cc;
        public String subject;
        public String body;
        /**
         * -1 means no lead, and in that case no leadId parameter is sent.
         */
        public long leadId = -1;
        public List<Boat> boats;
        /**
         * Identifiers are joined with commas and no trailing comma, e.g. "12,34,56". A null or
         * empty list gives "".
         */
        public String getProductIds() {
            StringBuilder productIds = new StringBuilder();
            if (boats != null) {
                for (Boat boat : boats) {
                    if (productIds.length() > 0) productIds.append(',');
                    productIds.append(boat.identifier);
                }
            }
            return productIds.toString();
        }
    }

    /**
     * Allow access to the progress dialog so we can dismiss from another class if necessary.
     */
    public ProgressDialog progressDialog;

    /**
     * The context we are operating in.
     */
    private Context context;

    /**
     * And the group of activities we are operating in.  This may be null if there is no associated activity group.
     */
    private ActivityGroup activityGroup;

    /**
     * Constructor.
     */
    public SendListingsTask(Context context, ActivityGroup activityGroup) {
        this.context = context;
        this.activityGroup = activityGroup;
    }

    /**
     * Display a progress dialog.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is indeterminate and attached to the activity group, or to the context when
        // there is no group.
        progressDialog = ProgressDialog.show(activityGroup != null ? activityGroup : context, "", context.getString(R.string.msg_sending), true);
    }

    /**
     * Perform the actual email sending.  It returns the info back to the post execute method so we can update the UI.
     */
    @Override
    protected String doInBackground(Message... messages) {

        // Only the first message is sent, and any further arguments are ignored.
        Message message = messages[0];

        // build the params
        Map<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("email", message.to);
        httpParams.put("cc", message.cc);
        httpParams.put("subject", message.subject);
        httpParams.put("messageBody", message.body);
        httpParams.put("productIds", message.getProductIds());
        if (message.leadId != -1) {
            httpParams.put("leadId", "" + message.leadId);
        }

        // call the URL
        String url = MwsUrls.leadSendUrl();
        // Sent as POST, unlike the other task requests, which use getText's default form.
        return MwsUtils.getText(context, url, httpParams, MwsUtils.Method.POST);

    }


    /**
     * Take the result from the doInBackground method and (assuming no cancelation has occurred) show a toast telling
     * the user whether their email message was sent.
     */
    @Override
    protected void onPostExecute(String result) {

        // Remove the progress dialog
        try {
            // Dismiss errors, such as a window that is already gone, are ignored so that the toast
            // still shows.
            progressDialog.dismiss();
        }
        catch (RuntimeException e) {
            // Ignore
        }

        // If we haven't been cancelled
        if (!isCancelled()) {

            // Look at the result and display a message to the user indicating we were either successful or not
            if ("Message is sent".equals(result)) {
                Toast.makeText(context, context.getString(R.string.msg_message_sent), Toast.LENGTH_SHORT).show();
                // The activity group is optional. When present, a successful send navigates back
                // from the compose screen.
                if (activityGroup != null) {
                    activityGroup.onBackPressed();
                }
            } else {
                // The failure toast stays up longer than the success toast.
                Toast.makeText(context, context.getString(R.string.msg_message_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

}
