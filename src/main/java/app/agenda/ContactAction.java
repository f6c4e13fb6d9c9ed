/*
 * Describes what tapping a contact-linked event does and carries that description to and from
 * JSON. launchAction reads an event's action and, by the category of its type, starts a dial,
 * mail, SMS, web or map intent. fromJsonString and fromJsonObject parse the stored form, and
 * toJson or toString write it back without default values. applyValue fills the field that matches
 * the current type from a chosen contact value.
 */
package app.agenda;

import app.completion.Interpolation;
import app.jobs.ActionGroup;
import app.solver.FieldTypes;
import calendar.CalendarEvent2;
import calendar.CalendarInfo2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContactAction {

    /**
     * JSON text of a fresh action: it holds only the type name for type 1, since app is 0 and
     * every text field is null.
     */
    public static final String DEFAULT_JSON = new ContactAction().toString();
    public int app;
    public String name;
    public String phone;
    public String email;
    public String address;
    public String url;
    public int type;

    public ContactAction() {
        type = 1;
    }


    public static void launchAction(Context context, CalendarEvent2 event) {
        ContactAction action = event.getStyle();
        ActionGroup link;
        // Tasks have no recurrence description, so only events can supply a fallback URL.
        if (event.isTask()){
            link = null;
        }else{
            link = event.recurrence().description;
            }

        switch (FieldTypes.categoryOf(action.type)) {
            case 1:
                String _number = action.phone;
                // A null number becomes empty, giving tel: with nothing after it, so the dialer
                // opens blank.
                if (_number == null) {

                    _number = "";
                }
                context.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:".concat(_number))));
                return;

            case 2:
                String _url = action.url;
                // Falls back to the detail of the event's description group; if both are empty, no
                // activity starts.
                if (TextUtils.isEmpty(_url)) {
                    _url = (link != null) ? (String) link.detail : null;
                }
                if (!TextUtils.isEmpty(_url)) {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(_url)));
                }
                break;

            case 3:
                String _mail = action.email;
                if (_mail == null) {
                    _mail = "";
                }
                context.startActivity(new Intent("android.intent.action.SENDTO", Uri.parse("mailto:".concat(_mail))));
                return;
            case 4:
                String _fax= action.phone;
                if (_fax == null) {
                    _fax = "";
                }
                // Category 4 reuses the phone field as the SMS recipient.
                context.startActivity(new Intent("android.intent.action.SENDTO", Uri.parse("smsto:".concat(_fax))));
                return;

            case 5:
                String _url2 = action.url;
                if (_url2 == null) {
                    _url2 = "";
                }
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(_url2)));
                return;

            case 6:
                ContactAction.openMap(context, event);
                break;

        }
    }

    /**
     * Uses the event subtitle as a free-text map query; for subtitle Main St 5 the URI is
     * geo:0,0?q=Main%20St%205, which asks the map app to search rather than go to coordinates.
     */
    public static void openMap(Context context, CalendarEvent2 event) {
        String address = event.getSubtitle();
        if (address == null) {
            address = "";
        }
        String q = Uri.encode(address);
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("geo:0,0?q=" + q)));
    }


    /**
     * Field-by-field copy; the strings are shared, which does no harm because String is immutable.
     */
    public static ContactAction copy(ContactAction action) {
        ContactAction copy = new ContactAction();
        copy.type = action.type;
        copy.app = action.app;
        copy.name = action.name;
        copy.phone = action.phone;
        copy.email = action.email;
        copy.address = action.address;
        copy.url = action.url;
        return copy;
    }

    /**
     * Null or malformed input yields the default action (type 1, no app) instead of throwing; bad
     * input is only logged.
     */
    public static ContactAction fromJsonString(String json) {
        if (json == null) {
            return new ContactAction();
        }

        try {
            return fromJsonObject(new JSONObject(json));
        } catch (JSONException e) {
            Log.w("k", "Bad Json: " + json);
        }
        return new ContactAction();
    }

    public static ContactAction fromJsonObject(JSONObject json) {
        ContactAction action = new ContactAction();
        // optString returns an empty string when the key is missing, which matches no type name,
        // so type stays 1.
        String type = json.optString("type");

        // Get the default type value
        action.type = 1;
        for (int typeId : FieldTypes.values(7)) {

            if (Interpolation.typeName(typeId).equals(type)) {
                action.type = typeId;
                break;
            }
        }

        // Get the default type app
        String _app = json.optString("app");
        // A name that matches no app id leaves app at 0; the reset after each miss never overrides
        // a match, because a match breaks out first.
        for (int appId : FieldTypes.values(3)) {
            if (Interpolation.appName(appId).equals(_app)) {
                action.app = appId;
                break;
            }

            action.app = 0;
        }
        // Missing keys come back as empty strings, not null, so a parsed action never has null
        // text fields.
        action.name = json.optString("name");
        action.phone = json.optString("phone");
        action.email = json.optString("email");
        action.address = json.optString("address");
        action.url = json.optString("url");
        return action;
    }

    /**
     * Writes app only when it is nonzero and each text field only when it is non-empty, so parsing
     * the result restores missing fields as empty strings.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", Interpolation.typeName(type));
            if (app != 0) {
                json.put("app", Interpolation.appName(app));
            }
            if (!TextUtils.isEmpty(name)) {
                json.putOpt("name", name);
            }
            if (!TextUtils.isEmpty(phone)) {
                json.putOpt("phone", phone);
            }
            if (!TextUtils.isEmpty(email)) {
                json.putOpt("email", email);
            }
            if (!TextUtils.isEmpty(address)) {
                json.putOpt("address", address);
            }
            if (!TextUtils.isEmpty(url)) {
                json.putOpt("url", url);
            }
            return json;
        } catch (JSONException e) {
            Log.w("k", "Cannot create Json properly");
            return json;
        }
    }

    public String toString() {
        return toJson().toString();
    }



    /**
     * Always takes the contact's name; a non-empty value goes to phone for categories 1 and 4, to
     * email for 3 and to address for 6, and is dropped for 2, 5 and any other category.
     */
    public void applyValue(CalendarInfo2 contactInfo, String value) {
        name = contactInfo.name;
        if (!TextUtils.isEmpty(value)) {
            switch (FieldTypes.categoryOf(type)) {
                case 1:
                case 4:
                    phone = value;
                    return;
                case 2:
                case 5:
                default:
                    return;
                case 3:
                    email = value;
                    return;
                case 6:
                    address = value;
                    return;
            }
        }
    }
}
