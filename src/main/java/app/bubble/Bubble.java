/*
 * Shows a popup card for one event or task inside a RelativeLayout. show2 picks above or below
 * from the tapped span and inflates the card. It fills the title, due date, subtasks and action
 * details, wires the buttons, then adds the card invisibly so BubbleLayoutListener can place it
 * after layout. dismiss removes the views and notifies the callback, and showDialog asks for
 * delete confirmation. container, bubbleView and touchLayer are read by the listeners and reset to
 * null on dismiss.
 */
package app.bubble;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.agenda.ContactAction;
import app.agenda.DoneMarker;
import app.calendar.ui.ClickActionListener;
import app.completion.DialogClickListener;
import app.completion.EditTouchListener;
import app.completion.Interpolation;
import app.jobs.ActionGroup;
import app.solver.FieldTypes;
import app.ui.click.ClickDispatcher;
import calendar.AccountInfo;
import calendar.CalendarEvent;
import calendar.CalendarEvent2;
import calendar.TaskItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class Bubble {
    private static final String TAG = "h";
    /**
     * True when the card is placed above the tapped span, and false below it.
     */
    public boolean above;
    /**
     * Vertical anchor in container pixels: the span's top y1 when above, its bottom y2 when below.
     */
    public int arrowOffset;
    public final Context context;
    public final CalendarEvent2 conversation;
    public RelativeLayout container;
    public final BubbleCallback listener;
    public View bubbleView;
    public LinearLayout touchLayer;
    /**
     * When set, show2 also adds a full-size touch layer under the card.
     */
    public boolean touchable;

    public Bubble(Context view, CalendarEvent2 conversation2, BubbleCallback listener2) {
        Log.i(TAG, "Bubble event " + conversation2.getId());
        this.context = view;
        this.conversation = conversation2;
        this.listener = listener2;
    }

    /**
     * Detaches the touch layer and the card if present and forgets the container. The callback is
     * notified on every call, even when nothing was shown.
     */
    public final void dismiss() {
        if (this.container != null) {
            if (this.touchLayer != null) {
                this.container.removeView(this.touchLayer);
                this.touchLayer = null;
            }
            if (this.bubbleView != null) {
                this.container.removeView(this.bubbleView);
                this.bubbleView = null;
            }
            this.container = null;
        }
        this.listener.onDismissRequested();
    }

    /**
     * i is a string resource for the dialog message; 0 or a negative value shows only the title.
     */
    public final void showDialog(int i) {
        Context context2 = this.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context2);
        String title = this.conversation.title;
        if (title != null) {
            // Long titles are shortened, for example a 40-character title becomes its first 30
            // characters plus "...", which is 33 characters.
            if (title.length() > 32) {
                title = this.conversation.title.substring(0, 30) + "...";
            }
            builder.setTitle(context2.getString(2131886420, title));
        } else {
            // A null title still fills the format argument, with an empty string.
            builder.setTitle(context2.getString(2131886420, ""));
        }
        if (i > 0) {
            builder.setMessage(i);
        }
        builder.setPositiveButton(R.string.delete, new DialogClickListener(2, this));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    public final void show2(RelativeLayout container2, float y1, float y2, boolean interactive) {
        this.container = container2;
        // Example: y1=500, y2=600, height 1000 gives middle 550 > 400, so above=true and
        // arrowOffset=500. y1=100, y2=200 gives middle 150, so the card goes below with
        // arrowOffset=200.
        float middle = (y1 + y2) / 2.0f;
        boolean z = middle > container2.getHeight() * 0.4f;
        this.above = z;
        this.arrowOffset = (int) (z ? y1 : y2);
        this.touchable = interactive;
        Context context2 = this.context;
        // Without a context only the placement fields are set, so nothing is inflated and
        // onConversationAdded is not called.
        if (context2 != null) {
            View view = LayoutInflater.from(context2).inflate(R.layout.bubble, this.container, false);
            this.bubbleView = view;
            // The panel background depends on the side; BubbleLayoutListener may swap it again
            // after clamping.
            if (this.above) {
                view.setBackgroundResource(R.drawable.js5_panel);
            } else {
                view.setBackgroundResource(R.drawable.js5_panel3);
            }
            CalendarEvent2 conversation2 = this.conversation;
            ContactAction action = conversation2.getStyle();
            // Tasks have no action description, while events take it from their recurrence.
            ActionGroup description = conversation2.isTask() ? null : conversation2.recurrence().description;
            TextView titleText = (TextView) this.bubbleView.findViewById(R.id.textView1);
            String title = conversation2.title;
            if (TextUtils.isEmpty(title)) {
                title = context2.getResources().getString(R.string.bubble_no_title);
            }
            titleText.setText(title);
            if (conversation2.isTask()) {
                TaskItem task = conversation2.asTask();
                // A due line appears only for tasks with a positive due time, formatted as a
                // long-style date and coloured by getDueColor.
                if (task.dateDue > 0) {
                    String dueDate = context2.getString(R.string.bubble_due_date, DateFormat.getDateInstance(1).format(new Date(task.dateDue)));
                    TextView dueView = (TextView) this.bubbleView.findViewById(R.id.dueDate);
                    dueView.setText(dueDate);
                    dueView.setTextColor(task.getDueColor(true));
                    dueView.setVisibility(View.VISIBLE);
                }
            }
            TextView detailsView = (TextView) this.bubbleView.findViewById(R.id.details);
            // The details start from the location, with null treated as empty, and are later
            // rendered as HTML.
            String description2 = conversation2.location;
            if (description2 == null) {
                description2 = "";
            }
            if (conversation2.isTask()) {
                // Named subtasks become bullet lines, open ones first and then done ones with
                // strike-through. Empty names are skipped.
                ArrayList<DoneMarker> markers = conversation2.asTask().subtasks.items;
                StringBuffer buffer = new StringBuffer();
                StringBuffer done = new StringBuffer();
                Iterator<DoneMarker> it = markers.iterator();
                while (it.hasNext()) {
                    DoneMarker marker = it.next();
                    String name = marker.name;
                    if (!TextUtils.isEmpty(name)) {
                        if (marker.done) {
                            done.append("<br>&#8226; <s>" + name + "</s>");
                        } else {
                            buffer.append("<br/>&#8226; " + name);
                        }
                    }
                }
                // The steps heading is added only when at least one named subtask exists. For
                // example, "Office" with open "Buy" and done "Call" becomes Office, the heading,
                // "• Buy", then "• Call" struck through.
                if (!(buffer.length() == 0 && done.length() == 0)) {
                    String description3 = description2 + "<br/><b>" + context2.getString(R.string.steps) + "</b>";
                    if (buffer.length() > 0) {
                        description3 = description3 + buffer.toString();
                    }
                    if (done.length() > 0) {
                        description3 = description3 + done.toString();
                    }
                    description2 = description3;
                }
            }
            // The details view is hidden only when there is no text and the action type is 1;
            // every other type always gets a details block.
            if (TextUtils.isEmpty(description2) && action.type == 1) {
                detailsView.setText("");
                detailsView.setVisibility(View.GONE);
            } else {
                StringBuilder sb = new StringBuilder();
                // Optional trigger description, shown under a bold heading before the action
                // value.
                String triggerZime = description != null ? (String) description.text : null;
                if (triggerZime != null) {
                    sb.append("<br><br><b>");
                    sb.append(context2.getString(R.string.you_will));
                    sb.append(":</b><br>");
                    sb.append(triggerZime);
                }
                // Each handled case appends a blank line and then the action's value, or a
                // placeholder string when that value is empty. Unhandled ordinals add nothing
                // here.
                switch (FieldTypes.ordinal(action.type)) {
                    case 1:
                    case 4:
                        sb.append("<br><br>");
                        if (!TextUtils.isEmpty(action.phone)) {
                            sb.append(action.phone);
                            break;
                        } else {
                            sb.append(context2.getString(R.string.phonenumber));
                            break;
                        }
                    case 2:
                    case 5:
                        sb.append("<br><br>");
                        if (!TextUtils.isEmpty(action.url)) {
                            sb.append(action.url);
                            break;
                        } else {
                            sb.append(context2.getString(R.string.url_as_trigger));
                            break;
                        }
                    case 3:
                        sb.append("<br><br>");
                        if (!TextUtils.isEmpty(action.email)) {
                            sb.append(action.email);
                            break;
                        } else {
                            sb.append(context2.getString(R.string.email));
                            break;
                        }
                    case 6:
                        sb.append("<br><br>");
                        String chatText = conversation2.getSubtitle();
                        if (!TextUtils.isEmpty(chatText)) {
                            sb.append("⚑ ").append(chatText);
                            break;
                        } else {
                            sb.append(context2.getString(R.string.chat_text));
                            break;
                        }
                }
                String triggerAction = sb.toString();
                // Action text is joined to the details only when something was built above.
                if (!TextUtils.isEmpty(triggerAction)) {
                    description2 = Interpolation.join(description2, triggerAction);
                }
                // The combined markup is rendered with Html.fromHtml, and the raw string is used
                // if that returns null.
                Spanned html = Html.fromHtml(description2);
                if (html != null) {
                    detailsView.setText(html);
                } else {
                    detailsView.setText(description2);
                }
            }
            TextView zlView = (TextView) this.bubbleView.findViewById(R.id.zl_text);
            zlView.setVisibility(View.GONE);
            // The flagged secondary-location line starts hidden and shows only for non-task items
            // whose style type is not 7 and whose location2 is non-empty.
            if (!conversation2.isTask() && conversation2.getStyle().type != 7) {
                String zl = conversation2.recurrence().location2;
                if (zl != null && !zl.isEmpty()) {
                    zlView.setVisibility(View.VISIBLE);
                    zlView.setText("⚑ " + zl);
                }
            }
            AccountInfo account = conversation2.getAccount(context2);
            // Read-only means a known account with access level below 500; a null account is
            // treated as editable.
            boolean readOnly = account != null && account.accessLevel < 500;
            ImageButton editButton = (ImageButton) this.bubbleView.findViewById(R.id.editButton);
            ImageButton completeButton = (ImageButton) this.bubbleView.findViewById(R.id.doneButton);
            ImageButton deleteButton = (ImageButton) this.bubbleView.findViewById(R.id.deleteButton);
            // Read-only hides all three action buttons. Otherwise complete and delete show, and
            // edit shows only for tasks.
            if (readOnly) {
                editButton.setVisibility(View.GONE);
                completeButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            } else {
                completeButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                if (conversation2.isTask()) {
                    editButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.GONE);
                }
            }
            ImageButton triggerButton = (ImageButton) this.bubbleView.findViewById(R.id.triggerButton);
            // For type 1 the trigger button opens the event's location2 and is hidden without one.
            // Other types get a per-type icon and a shared dispatcher.
            if (action.type == 1) {
                CalendarEvent event = conversation2.recurrence();
                String eventUrl = event != null ? event.location2 : null;
                if (eventUrl != null) {
                    triggerButton.setVisibility(View.VISIBLE);
                    triggerButton.setImageResource(R.drawable.ic_action_web_site);
                    triggerButton.setOnClickListener(new ClickActionListener(this, 4, event));
                } else {
                    triggerButton.setVisibility(View.GONE);
                }
            } else {
                triggerButton.setVisibility(View.VISIBLE);
                triggerButton.setImageResource(Interpolation.iconFor(action.type));
                triggerButton.setOnClickListener(new ClickDispatcher(8, this));
            }
            // The layer fills the container and is added before the card, so the card is drawn
            // above it and touches outside the card reach the layer.
            if (this.touchable) {
                LinearLayout touch = new LinearLayout(context2);
                touch.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
                this.touchLayer = touch;
                this.container.addView(touch);
                touch.setOnTouchListener(new EditTouchListener(3, this));
            }
            // The integer codes select the branch in BubbleClickListener.onClick: 0, 1, or
            // anything else.
            deleteButton.setOnClickListener(new BubbleClickListener(this, 0));
            completeButton.setOnClickListener(new BubbleClickListener(this, 1));
            editButton.setOnClickListener(new BubbleClickListener(this, 2));
            // The card stays invisible until BubbleLayoutListener measures and positions it; that
            // listener acts only while the view is INVISIBLE.
            this.bubbleView.setVisibility(View.INVISIBLE);
            this.container.addView(this.bubbleView);
            ViewTreeObserver vto = this.bubbleView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new BubbleLayoutListener(this, vto, new Handler()));
            // The callback fires only after the card is attached to the container.
            this.listener.onConversationAdded(conversation2);
        }
    }
}
