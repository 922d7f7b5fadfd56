/*
 * Shows one lead per ViewPager page; each page is a scroll view holding a WebView and a progress
 * bar, and instantiateItem starts a FetchLeadMessageTask for that lead. When the lead arrives, the
 * callback stores it back into the leads array and fills two HTML templates from the app's assets
 * with the lead's messages. It loads the result into the WebView, or shows an error text instead.
 * Tasks are kept in a synchronized list so cleanup() can cancel those still running, and a
 * WebViewClient turns mailto: and tel: links into the compose screen or the phone dialer.
 */
package com.pelratec.boatwizard.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.activities.LeadManagerComposeActivity;
import com.pelratec.boatwizard.activities.LeadManagerGroup;
import com.pelratec.boatwizard.domain.Contact;
import com.pelratec.boatwizard.domain.Lead;
import com.pelratec.boatwizard.domain.LeadMessage;
import com.pelratec.boatwizard.tasks.FetchLeadMessageTask;
import com.pelratec.boatwizard.utils.IOUtils;
import com.pelratec.boatwizard.utils.IntentUtils;
import com.pelratec.boatwizard.widgets.IgnoreXScrollView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LeadPagerAdapter extends PagerAdapter {

    /**
     * When not -1, LEAD_FROM shows the lead's account name; when -1 it shows the last message's
     * contact name instead.
     */
    private int folder = 1;
    private Activity activity;
    private Lead[] leads;
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
    /**
     * Grows by one task for each page created and is emptied only by cleanup().
     */
    private List<FetchLeadMessageTask> tasks = Collections.synchronizedList(new ArrayList<FetchLeadMessageTask>());

    public LeadPagerAdapter(Activity activity, int folder, Lead[] leads) {
        this.leads = leads;
        this.activity = activity;
        this.folder = folder;
    }

    @Override
    public int getCount() {
        // A null array gives an empty pager.
        return this.leads != null ? this.leads.length : 0;
    }

    @Override
    public Object instantiateItem(View collection, final int position) {
        Lead lead = this.leads[position];
        IgnoreXScrollView scrollview = (IgnoreXScrollView) this.activity.getLayoutInflater().inflate(R.layout.lead_webview, null);
        final WebView webview = (WebView) scrollview.findViewById(R.id.webview);
        final ProgressBar progressBar = (ProgressBar) scrollview.findViewById(R.id.progressBar);
        // A null entry shows the error text on its page and starts no fetch.
        if (lead == null) {
            webview.loadDataWithBaseURL(null, this.activity.getString(R.string.lead_loader_thread_error_msg), "text/plain", "utf-8", null);
        } else {
            // The WebView stays hidden behind the progress bar until the callback swaps the two.
            progressBar.setVisibility(View.VISIBLE);
            webview.setVisibility(View.GONE);
            final int leadIndex = position;
            FetchLeadMessageTask task = new FetchLeadMessageTask(activity, new FetchLeadMessageTask.LeadLoadedCallback() {
                @Override
                public void leadLoadedCallback(Lead lead) {
                    if (webview != null) {
                        progressBar.setVisibility(View.GONE);
                        webview.setVisibility(View.VISIBLE);
                        if (lead == null) {
                            showErrorMsg(R.string.lead_loader_thread_error_msg);
                        } else {
                            // Writing the loaded lead back means this slot holds the full lead the
                            // next time the page is created.
                            leads[leadIndex] = lead;
                            try {
                                ByteArrayOutputStream oas = new ByteArrayOutputStream();
                                // Both templates are read from the assets on every callback; the
                                // message template is then copied and filled once per message.
                                IOUtils.copyStream(activity.getAssets().open("leadTemplate.html", Context.MODE_WORLD_READABLE|Context.MODE_WORLD_WRITEABLE), oas);
                                String leadTemplate = oas.toString();
                                oas = new ByteArrayOutputStream();
                                IOUtils.copyStream(activity.getAssets().open("leadMessageTemplate.html", Context.MODE_WORLD_READABLE|Context.MODE_WORLD_WRITEABLE), oas);
                                String leadMessageTemplate = oas.toString();
                                StringBuilder sb = new StringBuilder();
                                for (LeadMessage msg : lead.messages) {
                                    String leadMsgTemplateCopy = leadMessageTemplate;
                                    // Subject and body are HTML-encoded before "\n" becomes
                                    // "<br/>", so the inserted break tags survive while any markup
                                    // in the message shows as text; DATE_VALUE and DATE_CAPTION
                                    // both get the same formatted date.
                                    sb.append(leadMsgTemplateCopy.replace("SUBJECT", TextUtils.htmlEncode(msg.subject))
                                        .replace("DATE_VALUE", dateFormatter.format(msg.receivedDate))
                                        .replace("DATE_CAPTION", dateFormatter.format(msg.receivedDate))
                                        .replace("MESSAGE_BODY", TextUtils.htmlEncode(msg.textBody)
                                        .replace("\n", "<br/>")));
                                }
                                // LEAD_TO always uses the last message's contact name, and the
                                // message blocks built above replace LEAD_MESSAGE_BODY.
                                webview.loadDataWithBaseURL(null,  leadTemplate.replace("LEAD_TO", TextUtils.htmlEncode(Contact.getContactName(lead.lastMessage.contact).toString()))
                                        .replace("LEAD_FROM", TextUtils.htmlEncode(folder != -1 ? lead.accountName : Contact.getContactName(lead.lastMessage.contact).toString()))
                                        .replace("LEAD_MESSAGE_BODY", sb.toString()), "text/html", "utf-8", null);
                            } catch (IOException ioexception) {
                                ioexception.printStackTrace();
                                showErrorMsg(R.string.lead_loader_thread_error_msg);
                            } catch (NullPointerException npe) {
                                npe.printStackTrace();
                                showErrorMsg(R.string.lead_loader_thread_error_msg);
                            }
                        }
                    }
                }

                private void showErrorMsg(int resIntMsg) {
                    webview.loadDataWithBaseURL(null, activity.getString(resIntMsg), "text/plain", "utf-8", null);
                }

            }, 0, 20, lead.identifier);
            // Keeping the task lets cleanup() cancel it; destroyItem alone does not.
            tasks.add(task);
            task.execute();
            webview.getSettings().setBuiltInZoomControls(true);
            webview.getSettings().setDomStorageEnabled(true);
            webview.setWebViewClient(new WebViewClient()
            {


                // Returning true stops navigation, so every link is ignored by the WebView.
                // mailto: and tel: first open their own screens.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url != null) {
                        if (url.toLowerCase(Locale.getDefault()).startsWith("mailto:")) {
                            // The whole URL is lower-cased before "mailto:" is removed, so the
                            // address reaches the compose screen in lower case with percent
                            // escapes such as %20 decoded; if UTF-8 decoding is unsupported, the
                            // raw text is used.
                            String addr = url.toLowerCase(Locale.getDefault()).replace("mailto:", "");
                            Intent intent = IntentUtils.clearTopIntent(activity, LeadManagerComposeActivity.class);
                            try {
                                intent.putExtra("com.pelratec.boatwizard.activities.TO", URLDecoder.decode(addr, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                intent.putExtra("com.pelratec.boatwizard.activities.TO", addr);
                            }
                            LeadManagerGroup.group.showView("LeadManagerComposeActivity", intent);
                            return true;
                        } else if (url.toLowerCase(Locale.getDefault()).startsWith("tel:")) {
                            // Opens the dialer through the LeadManagerGroup activity with the
                            // NEW_TASK and MULTIPLE_TASK flags; ACTION_DIAL pre-fills the number
                            // without placing the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(url));
                            LeadManagerGroup.group.startActivity(intent);
                            return true;
                        }
                    }
                    return true;
                }
            });
        }
        ((ViewPager) collection).addView(scrollview, 0);
        return scrollview;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void cleanup() {
        if (tasks != null && !tasks.isEmpty()) {
            for (FetchLeadMessageTask task : tasks) {
                // Running tasks are cancelled with interruption allowed; finished ones are simply
                // dropped when the list is cleared.
                if (task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(true);
                }
            }
            tasks.clear();
        }
    }

    @Override
    public void destroyItem(View collection, int position, Object object) {
        ((ViewPager) collection).removeView((View) object);
    }

    @Override
    public void finishUpdate(View collection) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means no pager state is saved, so restoreState has nothing to restore.
        return null;
    }

    @Override
    public void startUpdate(View collection) {
    }

}
