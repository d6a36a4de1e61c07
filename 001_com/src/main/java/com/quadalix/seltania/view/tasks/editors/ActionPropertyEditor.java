/*
 * Shows and runs a task's action (call, email, SMS, web address, web search or map visit) as a
 * task property editor. In create mode it shows either a no-action label or a one-line summary
 * made of a localized label and the action's title. In edit mode it shows the action's label,
 * title, icon and background, and rebuilds its layout when the action type changes. In edit mode
 * with an action set, a click on anything but the clear button launches the action through an
 * Android Intent, first resolving contact content URIs to a phone number or email address. Other
 * clicks only notify the listener.
 */
package com.quadalix.seltania.view.tasks.editors;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.ActionType;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.ContactUtils;
import com.quadalix.seltania.util.StringUtils;

public class ActionPropertyEditor extends AbstractPropertyEditor implements View.OnClickListener {

    private View action;

    private TextView noActionLabel;
    private TextView actionLabel;

    private TextView titleView;
    private TextView logoLabel;
    private ImageView iconView;
    private ImageView clearButton;

    /**
     * The action type the edit-mode layout was built for; refreshView compares it with the task's
     * current type to decide whether to rebuild, because NONE and the other types use different
     * layouts.
     */
    private ActionType lastActionType = ActionType.NONE;

    public ActionPropertyEditor(Context context) {
        super(context);
    }

    @Override
    public void refreshView() {
        if (getPropertyMode() == TaskPropertyEditorMode.CREATE) {
            // CREATE MODE.
            try {
                // A null task takes the else branch, where buildActionSummary returns an empty
                // string; any exception thrown here is swallowed.
                if (getTask() != null && getTask().getActionType() == ActionType.NONE) {
                    noActionLabel.setVisibility(VISIBLE);
                    actionLabel.setVisibility(GONE);
                } else {
                    noActionLabel.setVisibility(GONE);
                    actionLabel.setVisibility(VISIBLE);

                    String summary = buildActionSummary();

                    actionLabel.setText(summary);
                }
            } catch (Exception e) {
            }
        } else {
            // When the type has changed since the last build, for example from NONE to CALL, the
            // old children are removed and setupEditMode inflates the other layout and rebinds
            // every widget field.
            if (getTask() != null && lastActionType != getTask().getActionType()) {
                removeAllViews();
                setupEditMode();
            }

            // With a null task, getActionType throws and the catch shows the no-action text, the
            // same as for NONE.
            try {
                if (getTask().getActionType() == ActionType.NONE) {
                    logoLabel.setText(2131493192);
                    titleView.setText("");
                } else {
                    logoLabel.setText(getActionLogo());
                    titleView.setText(getActionTitle());
                    // CALL and SMS share an icon and background; any type not listed falls to the
                    // default pair.
                    switch (getTask().getActionType()) {
                        case ENTERED_CALL:
                        case CALL:
                            iconView.setBackgroundResource(2130837983);
                            action.setBackgroundResource(2130837669);
                            break;
                        case ENTERED_MAIL:
                        case EMAIL:
                            iconView.setBackgroundResource(2130837985);
                            action.setBackgroundResource(2130837671);
                            break;
                        case ENTERED_SMS:
                        case SMS:
                            iconView.setBackgroundResource(2130837983);
                            action.setBackgroundResource(2130837669);
                            break;
                        case ENTERED_WWW:
                        case WWW:
                            iconView.setBackgroundResource(2130837981);
                            action.setBackgroundResource(2130837671);
                            break;
                        case ENTERED_VISIT:
                        case VISIT:
                            iconView.setBackgroundResource(2130837993);
                            action.setBackgroundResource(2130837678);
                            break;
                        case GOOGLE:
                            iconView.setBackgroundResource(2130837989);
                            action.setBackgroundResource(2130837675);
                            break;
                        default:
                            iconView.setBackgroundResource(2130837983);
                            action.setBackgroundResource(2130837670);
                            break;
                    }
                }
            } catch (Exception e) {
                logoLabel.setText(2131493192);
                titleView.setText("");
            }
        }

    }



    private String getActionTitle() {
        // Prefers the action title and falls back to the action value when the title is null or
        // empty. Because of the leading "", a null value becomes the text "null". A null task
        // gives an empty string.
        return (!(getTask() == null)) ? "" + ((!(getTask().getActionTitle() == null) && !(TextUtils.isEmpty(getTask().getActionTitle()))) ? getTask().getActionTitle() : getTask().getActionValue()) : "";
    }

    private String getActionLogo() {
        if (getTask() == null || getTask().getActionType() == null)
            return "";
        // Each ENTERED_ type shares the string of its plain counterpart; other types show the enum
        // constant's name.
        switch (getTask().getActionType()) {
            case ENTERED_CALL:
            case CALL:
                return getContext().getString(2131493115);
            case ENTERED_MAIL:
            case EMAIL:
                return getContext().getString(2131493186);
            case ENTERED_SMS:
            case SMS:
                return getContext().getString(2131493185);
            case ENTERED_WWW:
            case WWW:
                return getContext().getString(2131493187);
            case ENTERED_VISIT:
            case VISIT:
                return getContext().getString(2131493188);
            case GOOGLE:
                return getContext().getString(2131493189);
            default: {
                return getTask().getActionType() == null ? "" : getTask().getActionType().name();
            }
        }
    }



    @Override
    protected void setupEditMode() {
        // Recorded before inflating so that refreshView's type comparison matches the layout built
        // below.
        if (getTask() == null)
            lastActionType = ActionType.NONE;
        else
            lastActionType = getTask().getActionType();

        // A missing task or type, or NONE, picks the no-action layout, and any other type picks
        // the action layout. Both layouts must contain the clear button and action ids, because
        // listeners are set on them unconditionally.
        inflateLayout((getTask() == null || getTask().getActionType() == null || (getTask().getActionType() == ActionType.NONE)) ? 2130903111 : 2130903112);
        titleView = (TextView) findViewById(R.id.lbl_title);
        logoLabel = (TextView) findViewById(R.id.lbl_action_logo);
        iconView = (ImageView) findViewById(R.id.icon_action);
        clearButton = (ImageView) findViewById(R.id.btn_clear_action);
        action = findViewById(R.id.action);

        clearButton.setOnClickListener(this);
        action.setOnClickListener(this);
        // The whole editor is also clickable, so a tap outside the action area reaches onClick
        // too, and there it launches the action rather than clearing.
        this.setOnClickListener(this);
    }

    @Override
    protected void setupCreateMode() {
        inflateLayout(2130903110);
        noActionLabel = (TextView) findViewById(R.id.lbl_no_action);
        actionLabel = (TextView) findViewById(R.id.lbl_actions);
        action = findViewById(R.id.action);

        action.setOnClickListener(this);
        this.setOnClickListener(this);
    }

    /**
     * Formats "label: title". For example, a CALL action titled Home gives the call label, a colon
     * and Home. Types without their own label use the enum constant name as the label.
     */
    private String buildActionSummary() {
        String summary = "";
        if (getTask() == null || getTask().getActionType() == null)
            summary = "";
        else {
            switch (getTask().getActionType()) {
                case ENTERED_CALL:
                case CALL: {
                    summary = String.format("%s: %s", getContext().getString(2131493115), getActionTitle());
                    break;
                }
                case ENTERED_MAIL:
                case EMAIL:
                    summary = String.format("%s: %s", getContext().getString(2131493186), getActionTitle());
                    break;
                case ENTERED_SMS:
                case SMS:
                    summary = String.format("%s: %s", getContext().getString(2131493185), getActionTitle());
                    break;
                case ENTERED_WWW:
                case WWW:
                    summary = String.format("%s: %s", getContext().getString(2131493187), getActionTitle());
                    break;
                case GOOGLE:
                    summary = String.format("%s: %s", getContext().getString(2131493189), getActionTitle());
                    break;
                case ENTERED_VISIT:
                case VISIT:
                    summary = String.format("%s: %s", getContext().getString(2131493188), getActionTitle());
                    break;
                default:
                    summary = String.format("%s: %s", getTask().getActionType().name(), getActionTitle());
                    break;
            }
        }
        return summary;
    }

    private float getLatFromAction() {
        return 0.0F;
    }

    private float getLonFromAction() {
        return 0.0F;
    }

    private String getEmailFromAction() {
        String result = null;

        // Only values containing "content:" are looked up as contact URIs; any other value is
        // returned as stored. An exception during the lookup is shown to the user as a message and
        // also leaves the result null.
        if (getTask() != null && getTask().getActionValue().contains("content:")) {
            Cursor emailCursor = null;
            Cursor cursor = null;
            try {
                Uri uri = Uri.parse(getTask().getActionValue());
                cursor = getContext().getContentResolver().query(uri, null,null,null,null);

                // A contact URI gives the contact id; a picked email row gives that row's id. An
                // empty contact lookup leaves result null.
                if (cursor.moveToFirst()) {
                    cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                    // The id is bound as the single ? argument, and only the first matching email
                    // row is read. A contact with several addresses therefore yields whichever
                    // address the provider lists first.
                    emailCursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            null,
                            (uri.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString()) ? ContactsContract.CommonDataKinds.Email.CONTACT_ID : ContactsContract.CommonDataKinds.Email._ID) + " = ?",
                            new String[]{id}, null);

                    if (emailCursor.moveToFirst()) {
                        return emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    }
                    return null;
                }
            } catch (Throwable t) {
                t.printStackTrace();
                AppTools.showMessage(getContext(), t.getMessage());
            } finally {
                try {
                    cursor.close();
                } catch (Throwable e) {}
                try {
                    emailCursor.close();
                } catch (Throwable e) {}
            }
            if (cursor != null) cursor.close();
        } else
            result = getTask().getActionValue();

        return result;
    }

    private String getPhoneFromAction() {
        String result = null;
        // Does the same lookup as getEmailFromAction but over phone rows. With no matching row, or
        // on an error, the result is null, and launchAction then falls back to opening the stored
        // value.
        if (getTask() != null && getTask().getActionValue().contains("content:")) {
            Cursor phoneCursor = null;
            Cursor cursor = null;
            try {
                Uri uri = Uri.parse(getTask().getActionValue());
                cursor = getContext().getContentResolver().query(uri, null,null,null,null);

                if (cursor.moveToFirst()) {
                    cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                    // Matches phone rows by contact id for a contacts URI and by the phone row's
                    // own id otherwise; only the first number found is used.
                    phoneCursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            (uri.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString()) ? ContactsContract.CommonDataKinds.Phone.CONTACT_ID : ContactsContract.CommonDataKinds.Phone._ID) + " = ?",
                            new String[]{id}, null);

                    if (phoneCursor.moveToFirst()) {
                        return phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    return null;
                }

            } catch (Throwable t) {
                t.printStackTrace();
                AppTools.showMessage(getContext(), t.getMessage());
            } finally {
                try {
                    cursor.close();
                } catch (Throwable e) {
                }
                try {
                    phoneCursor.close();
                } catch (Throwable e) {
                }
            }
            if (cursor != null) cursor.close();
        } else
            result = getTask().getActionValue();

        return result;
    }


    private void launchAction() {
        // Nothing is launched without a task or with an empty action value.
        if (getTask() == null || TextUtils.isEmpty(getTask().getActionValue()))
            return;

        String phone;

        // Exceptions from starting activities, for example when no installed app handles the
        // Intent, are swallowed, so a click never fails.
        try {
            switch (getTask().getActionType()) {
                case ENTERED_CALL:
                case CALL: {
                    // ACTION_CALL places the call directly rather than opening the dialer. When no
                    // number is resolved, the stored value goes to ContactUtils.openUri instead.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    phone = getPhoneFromAction();

                    if (!TextUtils.isEmpty(phone)) {
                        intent.setData(Uri.parse(String.format("tel:%s", phone)));
                        getContext().startActivity(intent);
                    } else
                        ContactUtils.openUri(getContext(), getTask().getActionValue());
                    break;
                }
                case ENTERED_MAIL:
                case EMAIL:
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The recipient comes from the contact lookup or the raw value, and the task's
                    // toString text becomes the body. The chooser lets the user pick a sending
                    // app.
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getEmailFromAction()});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, getTask().toString());
                    getContext().startActivity(Intent.createChooser(intent, getContext().getString(2131493186)));
                    break;
                case ENTERED_SMS:
                case SMS:
                    phone = getPhoneFromAction();
                    // Uri.fromParts builds an sms: URI with the number encoded; ACTION_VIEW opens
                    // a messaging app without sending anything.
                    if (!TextUtils.isEmpty(phone))
                         getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms",phone, null)));
                    else
                        ContactUtils.openUri(getContext(), getTask().getActionValue());
                    break;
                case ENTERED_WWW:
                case WWW: {
                    String url = "" + getTask().getActionValue();
                    if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("ftp://") && !url.startsWith("ftps://")) {
                        url = "http://" + url;
                    }
                    Intent launchBrowser = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url));
                    getContext().startActivity(launchBrowser);
                    break;
                }
                case GOOGLE:
                    // The value is URL-encoded as the q parameter, so spaces and ampersands stay
                    // part of the search text.
                    Intent searchBrowser = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://" + StringUtils.getGoogleDomain() + "/search?q=" + Uri.encode(getTask().getActionValue())));
                    getContext().startActivity(searchBrowser);
                    break;
                case ENTERED_VISIT:
                case VISIT:
                    String uri;
                    // A value that already contains geo: is used as is. Otherwise it becomes a geo
                    // query, so "Main St 5" gives geo:?q=Main%20St%205.
                    if (getTask().getActionValue() != null && getTask().getActionValue().contains("geo:")) {
                        uri = getTask().getActionValue();
                    } else
                        uri = String.format("geo:?q=%s",  Uri.encode(getTask().getActionValue()));

                    Intent launchMap = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    getContext().startActivity(launchMap);
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Create mode, a missing task and a NONE or null type all only notify the listener. In
        // edit mode with an action set, the clear button also notifies, and any other click
        // launches the action.
        if (getPropertyMode() == TaskPropertyEditorMode.CREATE || getTask() == null || getTask().getActionType() == ActionType.NONE || getTask().getActionType() == null)
            notifyReady();
        else {
            if (clearButton == v) {
                notifyReady();
            } else
                launchAction();
        }
    }
}
