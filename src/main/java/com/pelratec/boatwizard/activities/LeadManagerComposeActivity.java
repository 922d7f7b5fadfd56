/*
 * Compose form for a message with to, cc, subject and body fields and an optional lead id. On
 * first creation the fields come from intent extras; on recreation they come from the bundle
 * written by onSaveInstanceState. sendMessage trims and validates the fields and only then starts
 * SendListingsTask. Back leaves at once when all fields are empty and otherwise asks for
 * confirmation, with goBack clearing the form before returning to the group's previous view.
 */
package com.pelratec.boatwizard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.tasks.SendListingsTask;
import com.pelratec.boatwizard.utils.ConnectivityUtils;
import com.pelratec.boatwizard.utils.TextUtils;

public class LeadManagerComposeActivity extends Activity {

	public static final String EXTRA_TO = "com.pelratec.boatwizard.activities.TO";
	public static final String EXTRA_CC = "com.pelratec.boatwizard.activities.CC";
	public static final String EXTRA_SUBJECT = "com.pelratec.boatwizard.activities.SUBJECT";
	public static final String EXTRA_MESSAGE = "com.pelratec.boatwizard.activities.MESSAGE";
	public static final String EXTRA_LEAD_ID = "com.pelratec.boatwizard.activities.LEAD_ID";
	
	private EditText editTo, editCc, editSub, editMsg;
	/**
	 * -1 means no lead is attached, and sendMessage then leaves message.leadId unset.
	 */
	private long leadId = -1L;
	
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_compose);
        
        editTo = (EditText) findViewById(R.id.compose_to);
        editCc = (EditText) findViewById(R.id.compose_cc);
        editSub = (EditText) findViewById(R.id.compose_subject);
        editMsg = (EditText) findViewById(R.id.compose_body);
        
        // Saved state wins over the intent, so text typed before a recreation is not replaced by
        // the original extras.
        if(icicle != null) {
        	editTo.setText(icicle.getString("to"));
        	editCc.setText(icicle.getString("cc"));
        	editSub.setText(icicle.getString("subject"));
        	editMsg.setText(icicle.getString("msg"));
        	leadId = icicle.getLong("leadId", -1L);
        } else {
	        Intent i = getIntent();
			
			if (i != null) {
				// Only extras that are present overwrite a field; missing ones leave it as the
				// layout set it.
				if (i.getStringExtra(EXTRA_TO) != null) {
					editTo.setText(i.getStringExtra(EXTRA_TO));
				}
				if (i.getStringExtra(EXTRA_CC) != null) {
					editCc.setText(i.getStringExtra(EXTRA_CC));
				}
				if (i.getStringExtra(EXTRA_SUBJECT) != null) {
					editSub.setText(i.getStringExtra(EXTRA_SUBJECT));
				}
				if (i.getStringExtra(EXTRA_MESSAGE) != null) {
					editMsg.setText(i.getStringExtra(EXTRA_MESSAGE));
				}
				leadId = i.getLongExtra(EXTRA_LEAD_ID, -1L);
			}
        }
	}
	
	@Override
	public void onBackPressed() {
		// With nothing typed in any of the four fields, back leaves without a prompt.
		if(TextUtils.isEmpty(editTo.getText()) &&
				TextUtils.isEmpty(editCc.getText()) &&
				TextUtils.isEmpty(editSub.getText()) &&
				TextUtils.isEmpty(editMsg.getText())) {
			goBack();
		} else {
			// The confirmation is built on the group's context and cannot be dismissed by tapping
			// outside; OK goes back and Cancel keeps the draft.
			final AlertDialog.Builder builder = new AlertDialog.Builder(LeadManagerGroup.group);
			builder.setMessage(getString(R.string.msg_confirm_cancel_send))
					.setCancelable(false)
					.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							goBack();
						}
					})
					.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
			builder.create().show();
		}
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("to", editTo.getText().toString());
		outState.putString("cc", editCc.getText().toString());
		outState.putString("subject", editSub.getText().toString());
		outState.putString("msg", editMsg.getText().toString());
		outState.putLong("leadId", leadId);
	}
	
	/**
	 * Without a group it falls back to the default back behaviour. Inside the group it empties the
	 * four fields first, so the form is blank if this activity is shown again.
	 */
	private void goBack() {
		if(LeadManagerGroup.group == null) {
			super.onBackPressed();
		} else {
			editTo.setText("");
			editCc.setText("");
			editSub.setText("");
			editMsg.setText("");
			LeadManagerGroup.group.showPreviousView();
		}
	}

	public void sendMessage(View view) {
		SendListingsTask.Message message = new SendListingsTask.Message();
		message.to = editTo.getText().toString().trim();
		message.cc = editCc.getText().toString().trim();
		message.subject = editSub.getText().toString().trim();
		message.body = editMsg.getText().toString().trim();
		
		// Attaches the lead id only when one was supplied.
		if(leadId != -1L) {
			message.leadId = leadId;
		}
		
		if("".equals(message.to)) {
			showErrorDialog(R.string.msg_no_recipients);
		} else if(!TextUtils.isValidEmailAddress(message.to) || 
				(!TextUtils.isEmpty(message.cc) && !TextUtils.isValidEmailAddress(message.cc))) {
			showErrorDialog(R.string.msg_no_valid_email);
		} else if("".equals(message.subject) || "".equals(message.body)) {
			showErrorDialog(R.string.msg_no_subject_or_body);
		} else {
			// Nothing is sent when ConnectivityUtils.checkDataEnabled returns false.
			if(ConnectivityUtils.checkDataEnabled(this, LeadManagerGroup.group)) {
				final SendListingsTask task = new SendListingsTask(this, LeadManagerGroup.group);
				task.execute(message);
			}
		}
	}
	
	/**
	 * Shows the given message string under an error title with an alert icon; OK only closes the
	 * dialog.
	 */
	private void showErrorDialog(int messageId) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(LeadManagerGroup.group);
		builder.setTitle(getString(R.string.msg_error))
				.setMessage(getString(messageId))
				.setPositiveButton(getString(android.R.string.ok), null)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.create().show();
	}
}
