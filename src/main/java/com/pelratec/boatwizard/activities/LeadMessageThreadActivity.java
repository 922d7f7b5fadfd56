/*
 * Shows a swipeable thread of lead messages from one folder, one lead per page. The header reads
 * as "n of total", and the toolbar buttons depend on the folder id. The user can reply, compose,
 * or move the visible lead to another folder. State comes from the launching intent's extras, then
 * from a saved bundle if there is one, and is written back into the intent on pause. Selecting a
 * page whose last message has no read date starts a mark-read task. That task and the move task,
 * on finishing, edit the lead array in the intent of LeadManagerGroup's history entry at index 1.
 * On destroy the pager adapter is cleaned up and both tasks are cancelled.
 */
package com.pelratec.boatwizard.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.adapters.LeadPagerAdapter;
import com.pelratec.boatwizard.domain.Contact;
import com.pelratec.boatwizard.domain.HistoryItem;
import com.pelratec.boatwizard.domain.Lead;
import com.pelratec.boatwizard.tasks.MarkLeadMessageReadTask;
import com.pelratec.boatwizard.tasks.MoveLeadMessageTask;
import com.pelratec.boatwizard.utils.IntentUtils;
import com.pelratec.boatwizard.utils.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class LeadMessageThreadActivity extends Activity {
	/**
	 * Prefix shared by every extra key below, so the keys are unique to this activity.
	 */
	private static final String EXTRA = "com.pelratec.boatwizard.activities.LeadMessageThreadActivity.";
	public static final String EXTRA_LEADS = EXTRA + "LEADS";
	public static final String EXTRA_LEAD = EXTRA + "LEAD";
	public static final String EXTRA_FOLDER = EXTRA + "FOLDER_ID";
	public static final String EXTRA_MESSAGE_COUNT = EXTRA + "MSG_COUNT";
	public static final String EXTRA_MESSAGE_NUMBER = EXTRA + "MSG_NUM";
	private ViewPager pager;
	private MarkLeadMessageReadTask markAsReadTask;
	private MoveLeadMessageTask moveLeadTask;
	/**
	 * Folder id of the thread, 1 unless an extra or saved value replaces it. It picks both the
	 * toolbar layout and the move targets.
	 */
	private int folder = 1;
	/**
	 * Total shown in the header. It is read from extras or saved state and is never computed from
	 * leads.
	 */
	private int numMessages = 0;
	/**
	 * Zero-based index of the visible page into leads; the header shows it plus one.
	 */
	private int messageNumber = 0;
	/** The page whose lead is being moved. */
	private int movingNumber = 0;
	private Lead lead = null;
	/**
	 * Pager contents, one lead per page. It stays null when no extra or saved array holds any
	 * Lead.
	 */
	private Lead[] leads;
	/**
	 * One listener shared by every move button. It reads folder at click time to choose the target
	 * folder.
	 */
	MoveLeadClickListener buttonListener = new MoveLeadClickListener();

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.activity_lead_message);
		// Intent extras are applied first; a saved bundle, checked below, overrides them.
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				folder = extras.getInt(EXTRA_FOLDER, folder);
				numMessages = extras.getInt(EXTRA_MESSAGE_COUNT, numMessages);
				messageNumber = extras.getInt(EXTRA_MESSAGE_NUMBER, messageNumber);
				lead = extras.getParcelable(EXTRA_LEAD);
				// Only elements that really are Lead instances are kept. If none are, leads is
				// left as it was rather than set to an empty array.
				if (extras.containsKey(EXTRA_LEADS)) {
					Parcelable[] parcelables = extras.getParcelableArray(EXTRA_LEADS);
					ArrayList<Lead> list = new ArrayList<Lead>();
					if (parcelables != null) {
						for (Parcelable p : parcelables) {
							if (p instanceof Lead) {
								list.add((Lead) p);
							}
						}
						if (!list.isEmpty()) {
							leads = list.toArray(new Lead[0]);
						}
					}
				}
			}
		}
		// State saved from an earlier instance wins over the intent extras read above.
		if (savedState != null) {
			Parcelable p = savedState.getParcelable("lead");
			if (p != null) {
				lead = (Lead) p;
				// The restored lead is copied back into the intent so later reads of the intent
				// see the same lead.
				getIntent().putExtra(EXTRA_LEAD, lead);
			}
			if (savedState.containsKey("lead")) {
				lead = savedState.getParcelable("lead");
			}
			if (savedState.containsKey("folder")) {
				folder = savedState.getInt("folder");
			}
			if (savedState.containsKey("numMessages")) {
				numMessages = savedState.getInt("numMessages");
			}
			if (savedState.containsKey("messageNumber")) {
				messageNumber = savedState.getInt("messageNumber");
			}
			if (savedState.containsKey("leads")) {
				Parcelable[] parcelables = savedState.getParcelableArray("leads");
				ArrayList<Lead> list = new ArrayList<Lead>();
				if (parcelables != null) {
					for (Parcelable pp : parcelables) {
						if (pp instanceof Lead) {
							list.add((Lead) pp);
						}
					}
					if (!list.isEmpty()) {
						leads = list.toArray(new Lead[0]);
					}
				}
			}
		}
		pager = (ViewPager) findViewById(R.id.message_thread);
		// The adapter takes folder and leads as they stand here, so both sources must already be
		// applied.
		pager.setAdapter(new LeadPagerAdapter(LeadManagerGroup.group, folder, leads));
		ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the page index and lead in step with the visible page so the header, reply
				// and move act on it.
				messageNumber = position;
				lead = leads[messageNumber];
				setHeader();
				// Only a message with a null read date starts the mark-read task. Already-read
				// messages skip it.
				if (lead.lastMessage.readDate == null) {
					markAsReadTask = new MarkLeadMessageReadTask(LeadManagerGroup.group,
							new MarkLeadMessageReadTask.LeadMarkedReadCallback() {

								@Override
								public void done() {
									// In the history entry at index 1, the lead at this page's
									// index gets the current time as its read date. The array is
									// then stored back into that entry's intent.
									if (LeadManagerGroup.group.history.size() > 1) {
										HistoryItem h = LeadManagerGroup.group.history.get(1);
										Parcelable[] p = h.intent.getParcelableArrayExtra("com.pelratec.boatwizard.activities.EXTRA_LEADS");
										if (p != null) {
											// The page whose message was marked read.
											int i = position;
											// Guards against a shorter array; for example, page 5
											// against a 3-element array changes nothing.
											if (p.length > i) {
												((Lead) p[i]).lastMessage.readDate = new Date();
											}
											h.intent.putExtra("com.pelratec.boatwizard.activities.EXTRA_LEADS", p);
										}
									}
								}
							}, lead.lastMessage.identifier);
					markAsReadTask.execute();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int offset) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		};
		pager.setOnPageChangeListener(pageListener);
		// Opening on the pager's current page changes no page, so that page is selected here.
		if (pager.getCurrentItem() == messageNumber) {
			pageListener.onPageSelected(messageNumber);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Toolbar and header are rebuilt on every resume, and the pager is moved to messageNumber,
		// which saved state may have changed.
		setup_toolbar_buttons();
		setHeader();
		pager.setCurrentItem(messageNumber);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later onPause calls write into this new intent. onCreate does not run again, so its
		// extras are not re-read.
		this.setIntent(intent);
	}

	@Override
	public void onBackPressed() {
		// With no group the default back handling applies; otherwise the group shows its previous
		// view.
		if (LeadManagerGroup.group == null) {
			super.onBackPressed();
		} else {
			LeadManagerGroup.group.showPreviousView();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelRunningTasks();
		buttonListener = null;
	}

	/**
	 * Cleans up the adapter, then cancels both tasks. The fields are nulled so repeat calls do
	 * nothing.
	 */
	private void cancelRunningTasks() {
		if (pager != null && pager.getAdapter() != null) {
			((LeadPagerAdapter) pager.getAdapter()).cleanup();
		}
		if (markAsReadTask != null) {
			if (!markAsReadTask.isCancelled()) {
				markAsReadTask.cancel(true);
			}
			markAsReadTask = null;
		}
		stopMovingLead();
	}

	/**
	 * Also called before each new move, so at most one move task is held at a time.
	 */
	private void stopMovingLead() {
		if (moveLeadTask != null && !moveLeadTask.isCancelled()) {
			moveLeadTask.cancel(true);
		}
		moveLeadTask = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Records the current lead and page in the intent so it can reopen the same page; a
		// RuntimeException here is ignored.
		try {
			getIntent().putExtra(EXTRA_LEAD, lead);
			getIntent().putExtra(EXTRA_MESSAGE_NUMBER, messageNumber);
		} catch (RuntimeException e) {}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match those read in onCreate and onRestoreInstanceState.
		outState.putParcelable("lead", lead);
		outState.putInt("folder", folder);
		outState.putInt("numMessages", numMessages);
		outState.putInt("messageNumber", messageNumber);
		outState.putParcelableArray("leads", leads);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate and overrides its values. Unlike there, a missing int key reads as
		// 0.
		lead = savedInstanceState.getParcelable("lead");
		folder = savedInstanceState.getInt("folder");
		numMessages = savedInstanceState.getInt("numMessages");
		messageNumber = savedInstanceState.getInt("messageNumber");
		if (savedInstanceState.containsKey("leads")) {
			Parcelable[] parcelables = savedInstanceState.getParcelableArray("leads");
			ArrayList<Lead> list = new ArrayList<Lead>();
			if (parcelables != null) {
				for (Parcelable pp : parcelables) {
					if (pp instanceof Lead) {
						list.add((Lead) pp);
					}
				}
				if (!list.isEmpty()) {
					leads = list.toArray(new Lead[0]);
				}
			}
		}
	}

	// Folder ids: -1 sent, 1 inbox, 2 archive, 3 trash, 4 junk
	private void setup_toolbar_buttons() {
		// Sent (-1) shows only compose and hides the other three buttons. Folder 4 and any other
		// id match no case, so the buttons keep their layout state. In folders 1 to 3 only the
		// first two buttons get the move listener here.
		switch (folder) {
			case -1:
				create_button(R.id.button_one, R.drawable.selector_compose);
				for (Integer i : new Integer[] {R.id.button_two, R.id.button_three, R.id.button_four}) {
					create_button(i, 0);
				}
				break;
			case 1:
				create_button(R.id.button_one, R.drawable.selector_delete)
						.setOnClickListener(buttonListener);
				create_button(R.id.button_two, R.drawable.selector_archive)
						.setOnClickListener(buttonListener);
				create_button(R.id.button_three, R.drawable.selector_reply);
				create_button(R.id.button_four, R.drawable.selector_compose);
				break;
			case 2:
				create_button(R.id.button_one, R.drawable.selector_delete)
						.setOnClickListener(buttonListener);
				create_button(R.id.button_two, R.drawable.selector_move_inbox)
						.setOnClickListener(buttonListener);
				create_button(R.id.button_three, R.drawable.selector_reply);
				create_button(R.id.button_four, R.drawable.selector_compose);
				break;
			case 3:
				create_button(R.id.button_one, R.drawable.selector_move_inbox)
						.setOnClickListener(buttonListener);
				create_button(R.id.button_two, R.drawable.selector_archive)
						.setOnClickListener(buttonListener);
				create_button(R.id.button_three, R.drawable.selector_reply);
				create_button(R.id.button_four, R.drawable.selector_compose);
				break;
		}
	}

	/**
	 * A drawable id of 0 makes the button invisible but keeps its space. The button is returned so
	 * callers can attach a listener.
	 */
	private ImageButton create_button(int btn_id, int drawable_id) {
		ImageButton button = (ImageButton) findViewById(btn_id);
		if (drawable_id == 0) {
			button.setVisibility(View.INVISIBLE);
		} else {
			Drawable d = getResources().getDrawable(drawable_id);
			button.setScaleType(ImageView.ScaleType.CENTER);
			button.setImageDrawable(d);
		}
		return button;
	}

	private void setHeader() {
		// With page index 0 of 5 messages, the title is formatted from 1 and 5.
		String title = getString(R.string.title_lead_thread, messageNumber + 1, numMessages);
		((TextView) findViewById(R.id.header)).setText(title);
	}

	/**
	 * Only button_three builds a reply with recipient, prefixed subject, lead id and quoted body
	 * from the last message. Any other view opens an empty compose screen.
	 */
	public void compose_action(View view) {
		Intent intent = IntentUtils.clearTopIntent(this, LeadManagerComposeActivity.class);
		if (view.getId() == R.id.button_three) {
			intent.putExtra("com.pelratec.boatwizard.activities.TO", Contact.getContactAddress(lead.lastMessage.contact));
			intent.putExtra("com.pelratec.boatwizard.activities.SUBJECT", getString(R.string.lead_reply_prefix)
					+ lead.lastMessage.subject);
			intent.putExtra("com.pelratec.boatwizard.activities.LEAD_ID", lead.lastMessage.leadId);
			if (!TextUtils.isEmpty(lead.lastMessage.textBody)) {
				// The text body is preferred, and the HTML body is used only when the text body is
				// empty. Each line is prefixed with ">>"; for example "Hi\nThanks" becomes
				// "\n\n>>Hi\n>>Thanks".
				String msg = lead.lastMessage.textBody.replace("\n", "\n>>");
				intent.putExtra("com.pelratec.boatwizard.activities.MESSAGE", "\n\n>>" + msg);
			} else if (!TextUtils.isEmpty(lead.lastMessage.htmlBody)) {
				String msg = lead.lastMessage.htmlBody.replace("\n", "\n>>");
				intent.putExtra("com.pelratec.boatwizard.activities.MESSAGE", "\n\n>>" + msg);
			}
		}
		LeadManagerGroup.group.showView("LeadManagerComposeActivity", intent);
	}

	/**
	 * Unmatched ids fall back to the inbox title; for example, 7 gives the inbox title.
	 */
	private String folderIdToName(int folderId) {
		String s = getString(R.string.title_inbox);
		switch (folderId) {
			case 2:
				s = getString(R.string.title_archive);
				break;
			case 1:
				s = getString(R.string.title_inbox);
				break;
			case 4:
				s = getString(R.string.title_junk);
				break;
			case -1:
				s = getString(R.string.title_sent);
				break;
			case 3:
				s = getString(R.string.title_trash);
				break;
		}
		return s;
	}

	class MoveLeadClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// In inbox (1), button one moves to trash (3) and button two to archive (2). In
			// archive (2), button one moves to trash and button two to inbox. In trash (3), button
			// one moves to inbox and button two to archive. These match the icons set in
			// setup_toolbar_buttons.
			switch (folder) {
				case 2:
					switch (v.getId()) {
						case R.id.button_one:
							doMoveLeadMessage(3);
							break;
						case R.id.button_two:
							doMoveLeadMessage(1);
							break;
					}
					break;
				case 1:
					switch (v.getId()) {
						case R.id.button_one:
							doMoveLeadMessage(3);
							break;
						case R.id.button_two:
							doMoveLeadMessage(2);
							break;
					}
					break;
				case 3:
					switch (v.getId()) {
						case R.id.button_one:
							doMoveLeadMessage(1);
							break;
						case R.id.button_two:
							doMoveLeadMessage(2);
							break;
					}
					break;
			}
		}

	}

	private void doMoveLeadMessage(int toFolder) {
		stopMovingLead();
		// The page is saved at the start of the move so the callback uses it even if the user
		// swipes before the task ends.
		movingNumber = messageNumber;
		moveLeadTask = new MoveLeadMessageTask(LeadManagerGroup.group,
				moveLeadCallback, toFolder, lead.identifier);
		moveLeadTask.execute();
	}

	public MoveLeadMessageTask.LeadMovedCallback moveLeadCallback = new MoveLeadMessageTask.LeadMovedCallback() {
		@Override
		public void leadMovedSuccess(int toFolder) {
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.format_msg_lead_move_success, folderIdToName(toFolder)),
					Toast.LENGTH_SHORT).show();
			// The lead at movingNumber is dropped from the index-1 history entry's array, but only
			// if its identifier matches this activity's lead at that index. For example, moving
			// page 2 of 5 leaves 4. The array is stored back whenever it is longer than
			// movingNumber, even if nothing was removed. The pager's own leads array is not
			// changed here.
			if (LeadManagerGroup.group.history.size() > 1) {
				HistoryItem h = LeadManagerGroup.group.history.get(1);
				Parcelable[] p = h.intent.getParcelableArrayExtra("com.pelratec.boatwizard.activities.EXTRA_LEADS");
				if (p != null) {
					int i = movingNumber;
					ArrayList<Lead> list = new ArrayList<Lead>(Arrays.asList((Lead[]) p));
					if (list.size() > i) {
						if (list.get(i).identifier == leads[i].identifier) {
							list.remove(i);
						}
						h.intent.putExtra("com.pelratec.boatwizard.activities.EXTRA_LEADS", list.toArray(new Lead[0]));
					}
				}
			}
		}

		@Override
		public void leadMovedFailed(int toFolder) {
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.format_msg_lead_move_failed, folderIdToName(toFolder)),
					Toast.LENGTH_SHORT).show();
		}
	};
};
