/*
 * Reads contacts from the Android contacts provider and turns them into small value objects or
 * view intents. The resolve methods take a string that may be a content URI: anything without
 * "content:" comes back unchanged, while a content URI is queried for its contact id, and the
 * first matching Email, Phone or StructuredPostal row supplies the value. searchContacts runs a
 * case-insensitive substring match on display names, and showContactCardForName and shareContact
 * both act on its first result. The detail getters go through queryDetails and readDetails, which
 * build PhoneContactDetail lists and close the cursor they read.
 */
package com.quadalix.seltania.v2.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalvoto.android.commontools.share.RTShareTool;
import com.quadalix.seltania.R;

import java.util.ArrayList;
import java.util.List;

public class ContactUtils {

    public static final String SHOW_CONTACT_TAG = "{showcontact}";

    /**
     * Action codes read by shareContact. TYPE_PHONE and TYPE_SMS both load phone details and
     * differ only in the intent they start. TYPE_UNKNOWN matches no branch, so its details stay
     * null and it falls through to the contact card.
     */
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_SMS = 1;
    public static final int TYPE_ADDRESS = 2;
    public static final int TYPE_WEBSITE = 3;
    public static final int TYPE_EMAIL = 4;
    public static final int TYPE_UNKNOWN = 5;

    /**
     * Returns uriString as it is when it is null or has no "content:". Otherwise the contact row
     * at that URI gives its _ID, Email rows for that id are queried, and the DATA1 of the first
     * one is returned. Null comes back when either query has no rows, or when a Throwable is
     * caught, in which case an error dialog is shown on ctx first.
     */
    public static String resolveEmail(Context ctx, String uriString, String rTitle) {
        String address = uriString;

        if (address != null && address.contains("content:")) {
            Cursor cur = null;
            Cursor emails = null;

            try {
                Uri uri = Uri.parse(address);

                cur = ctx.getContentResolver().query(uri, null, null, null, null);

                if (cur.moveToFirst()) {
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

                    emails = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                                            null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                                            new String[]{id}, null);

                    if (emails.moveToFirst()) {
                        // The return value is read before the finally block runs, so both cursors
                        // are closed only after the string is taken.
                        return emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                    }

                    return null;
                }
                else
                    return null;
            } catch (final Throwable e) {
                e.printStackTrace();
                AppTools.showErrorDialog(ctx, e.getMessage());
            } finally {
                // Each close has its own try, so a cursor left null because its query was never
                // reached does not keep the other cursor from closing.
                try {
                    cur.close();
                } catch (Throwable ex) {
                }
                try {
                    emails.close();
                } catch (Throwable ex) {
                }
            }

            return null;
        } else return address;
    }

    /**
     * Follows the same flow as resolveEmail but returns the first Phone row's DATA1, the number as
     * stored. The query sets no sort order, so for a contact with two numbers the row the provider
     * lists first wins.
     */
    public static String resolvePhone(Context ctx, String uriString, String rTitle) {
        String address = uriString;

        if (address != null && address.contains("content:")) {
            Cursor cur = null;
            Cursor phones = null;

            try {
                Uri uri = Uri.parse(address);

                cur = ctx.getContentResolver().query(uri, null, null, null, null);

                if (cur.moveToFirst()) {
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

                    phones = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                                            new String[]{id}, null);

                    if (phones.moveToFirst()) {
                        return phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                    }

                    return null;
                }
                else return null;
            } catch (final Throwable e) {
                e.printStackTrace();
                AppTools.showErrorDialog(ctx, e.getMessage());
            } finally {
                try {
                    cur.close();
                } catch (Throwable ex) {
                }
                try {
                    phones.close();
                } catch (Throwable ex) {
                }
            }

            return null;
        } else return address;
    }

    /**
     * Opens the card of the first searchContacts match for name, and only logs when there is none.
     * An empty name removes the filter, so the first contact in the search order is shown.
     */
    public static void showContactCardForName(Context ctx, String name) {

        if (Log.FILE_LOGGING_ENABLED)
            Log.debug("DEBUG", "Display contact card for name: " + name);

        List<PhoneContact> contacts = ContactUtils.searchContacts(ctx, name);
        if (contacts != null && !contacts.isEmpty()) {
            if (Log.FILE_LOGGING_ENABLED)
                Log.debug("DEBUG", "Found " + contacts.size() + " matches");

            showContactCard(ctx, contacts.get(0));
        } else
            if (Log.FILE_LOGGING_ENABLED)
                Log.debug("DEBUG", "NO MATCHES FOUND");
    }

    /**
     * Wraps the escaped, lowercased name in % wildcards and compares it with LOWER(DISPLAY_NAME),
     * so "ann" matches "Joanne". A null or empty name drops the selection and returns every
     * contact. Rows are ordered most recently contacted first, then by name. Each row becomes a
     * PhoneContact whose uri is the Contacts URI with the id appended. The returned list is a new
     * ArrayList, empty when nothing matched.
     */
    public static List<PhoneContact> searchContacts(Context ctx, String name) {

        List<PhoneContact> results = new ArrayList<>();

        Cursor contacts = ctx.getContentResolver()
                             .query(ContactsContract.Contacts.CONTENT_URI,
                                    new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.LAST_TIME_CONTACTED, ContactsContract.Contacts._ID}, TextUtils.isEmpty(
                                            name) ? null : "LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") LIKE '%" + StringUtils.escapeSql(
                                            name).toLowerCase() + "%'",
                                    null, ContactsContract.Contacts.LAST_TIME_CONTACTED + " DESC, " + ContactsContract.Contacts.DISPLAY_NAME + " ASC");

        if (contacts != null && contacts.moveToFirst()) {
            do {
                int nameCol = contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                int idCol = contacts.getColumnIndex(ContactsContract.Contacts._ID);

                // A missing column skips the row. Inside a do-while, continue still evaluates
                // moveToNext, so the loop keeps advancing.
                if (nameCol == -1 || idCol == -1)
                    continue;

                String displayName = contacts.getString(nameCol);
                String id = contacts.getString(idCol);

                PhoneContact contact = new PhoneContact(id, displayName, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                                                                              id)
                                                                            .toString());

                results.add(contact);

            } while (contacts.moveToNext());
        }

        if (contacts != null)
            contacts.close();

        return results;
    }

    /**
     * Follows the resolveEmail pattern for StructuredPostal rows and returns the first address's
     * DATA1, the formatted address.
     */
    public static String resolvePostalAddress(Context ctx, String uriString) {
        String address = uriString;

        if (address != null && address.contains("content:")) {
            Cursor cur = null;
            Cursor addresses = null;
            try {
                Uri uri = Uri.parse(address);

                cur = ctx.getContentResolver().query(uri, null, null, null, null);

                if (cur.moveToFirst()) {
                    String uriString2 = cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA1) == -1 ? null : cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA1));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

                    addresses = ctx.getContentResolver()
                                          .query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?", new String[]{id}, null);

                    if (addresses.moveToFirst()) {
                        return addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA1));
                    }

                    return null;
                }
                else return null;
            } catch (final Throwable e) {
                e.printStackTrace();
                AppTools.showErrorDialog(ctx, e.getMessage());
            } finally {
                try {
                    cur.close();
                } catch (Throwable ex) {
                }
                try {
                    addresses.close();
                } catch (Throwable ex) {
                }
            }

            return null;
        } else return address;
    }

    /**
     * Builds the Contacts URI for the id and hands it to loadContact, so the result is null when
     * there is no row or no display name.
     */
    public static PhoneContact getContactById(Context ctx, String contactId) {
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        return loadContact(ctx, uri);
    }

    /**
     * Queries the Data rows of this contact whose MIME type is Photo and decodes the PHOTO blob of
     * the first row. When there is no row, or decoding throws or yields null, the R.drawable.empty
     * resource is decoded instead.
     */
    public static Bitmap getContactPhoto(Context ctx, String contactId) {
        ContentResolver content = ctx.getContentResolver();
        Cursor cursor = content.query(ContactsContract.Data.CONTENT_URI, null,
                                      ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                                      new String[]{contactId,
                                                   ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null);

        Bitmap photo = null;
        if (cursor.moveToFirst()) {
            byte[] data = cursor.getBlob(
                    cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
            try {
                photo = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (Exception e) {
            }
        }

        cursor.close();

        if (photo == null) {
            // Fall back to the blank avatar from resources
            photo = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.empty);
        }
        return photo;
    }

    /**
     * Phone NUMBER and TYPE are the DATA1 and DATA2 columns, so this returns the same list as
     * getPhoneDetails.
     */
    public static List<PhoneContactDetail> getPhoneDetailsById(Context ctx, PhoneContact contact) {
        return queryDetails(ctx, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, contact.getId());
    }

    /**
     * Email DATA1 holds the address and DATA2 its type code, which becomes
     * PhoneContactDetail.type.
     */
    public static List<PhoneContactDetail> getEmails(Context ctx, PhoneContact contact) {
        return queryDetails(ctx, ContactsContract.CommonDataKinds.Email.CONTENT_URI, ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DATA1, ContactsContract.CommonDataKinds.Email.DATA2, contact.getId());
    }

    public static List<PhoneContactDetail> getPhoneDetails(Context ctx, PhoneContact contact) {
        return queryDetails(ctx, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DATA1, ContactsContract.CommonDataKinds.Phone.DATA2, contact.getId());
    }

    /**
     * Views the Contacts URI built from the contact's id and does not use the stored uri field.
     * openContactById does the same from a raw id.
     */
    public static void showContactCard(Context ctx, PhoneContact contact) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact.getId()));
        ctx.startActivity(intent);
    }

    public static void openContactById(Context context, String contactId) {
        Intent contactIntent = new Intent(Intent.ACTION_VIEW);
        contactIntent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId));
        context.startActivity(contactIntent);
    }

    /**
     * Queries the generic Data table, filtered by contact id and the Website MIME type, with both
     * values written directly into the selection string. readDetails then takes DATA1 as the URL
     * and DATA2 as its type.
     */
    public static List<PhoneContactDetail> getWebsites(Context ctx, PhoneContact contact) {
        Cursor websiteCursor = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                                              new String[]{ContactsContract.CommonDataKinds.Website.CONTACT_ID, ContactsContract.CommonDataKinds.Website.DATA1, ContactsContract.CommonDataKinds.Website.DATA2},
                                                              ContactsContract.Data.CONTACT_ID + " = " + contact.getId() + " AND "
                                                                      + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE + "'",
                                                              null, null);

        return readDetails(websiteCursor, ContactsContract.CommonDataKinds.Website.DATA1, ContactsContract.CommonDataKinds.Website.DATA2);
    }

    /**
     * Views whatever URI the string parses to, not only contact URIs. The system picks the
     * activity that handles it.
     */
    public static void showContactUri(Context ctx, String uriString) {
        if (Log.FILE_LOGGING_ENABLED)
            Log.debug("DEBUG", "Display contact card: " + uriString);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriString));
        ctx.startActivity(intent);
    }

    /**
     * DATA1 here is the formatted postal address and DATA2 its type code.
     */
    public static List<PhoneContactDetail> getAddresses(Context ctx, PhoneContact contact) {
        return queryDetails(ctx, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID,
                            ContactsContract.CommonDataKinds.StructuredPostal.DATA1,
                            ContactsContract.CommonDataKinds.StructuredPostal.DATA2, contact.getId());
    }

    /**
     * Sorts by DISPLAY_NAME and takes the first row, so a URI that matches several rows yields the
     * first by name. The PhoneContact keeps the given URI as its uri. Null is returned when there
     * are no rows or the name is null, and the cursor is closed on every return path.
     */
    public static PhoneContact loadContact(Context ctx, Uri contact) {

        Cursor cur = ctx.getContentResolver().query(contact, null, null, null, ContactsContract.Data.DISPLAY_NAME);
        if (cur.moveToFirst()) {
            String name = cur.getString(cur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            String id = cur.getString(cur.getColumnIndex(ContactsContract.Data._ID));

            if (name == null) {
                cur.close();
                return null;
            }

            PhoneContact result = new PhoneContact(id, name, contact.toString());
            cur.close();
            return result;
        }

        else {
            cur.close();
            return null;
        }
    }

    /**
     * Projects only the id, data and type columns and selects rows whose idColumn equals
     * contactId, with the id written into the selection text. Reading and closing are left to
     * readDetails.
     */
    private static List<PhoneContactDetail> queryDetails(Context ctx, Uri contentUri, String idColumn, String dataColumn, String typeColumn, String contactId) {
        Cursor detailsCursor = ctx.getContentResolver()
                                  .query(contentUri, new String[]{idColumn, dataColumn, typeColumn}, idColumn + " = "
                                                 + contactId, null, null);

        return readDetails(detailsCursor, dataColumn, typeColumn);
    }

    /**
     * Starts with moveToNext, which on a new cursor moves to the first row, so every row is read.
     * Empty or null values are skipped, and a null typeColumn gives type 0. The cursor is closed
     * here, so callers must not use it afterwards.
     */
    private static List<PhoneContactDetail> readDetails(Cursor phonesCursor, String dataColumn, String typeColumn) {
        List<PhoneContactDetail> numbers = new ArrayList<>();
        while (phonesCursor.moveToNext()) {
            String phone = phonesCursor.getString(phonesCursor.getColumnIndex(dataColumn));
            if (!TextUtils.isEmpty(phone))
                numbers.add(new PhoneContactDetail(phone, typeColumn == null ? 0 : phonesCursor.getInt(phonesCursor.getColumnIndex(typeColumn))));
        }
        phonesCursor.close();
        return numbers;
    }

    /**
     * Takes the first searchContacts match for s and gathers the details that fit type. With
     * exactly one detail it starts the call, SMS, email, address or web intent from RTShareTool;
     * with zero or several it opens the contact card instead. It returns true whenever a contact
     * was found, even if starting the intent failed, and false when nothing matched. For example,
     * TYPE_EMAIL with one stored address starts the email intent for that address with two empty
     * string arguments.
     */
    public static boolean shareContact(Context context, String s, int type) {
        List<PhoneContact> contacts = ContactUtils.searchContacts(context, s);
        if (contacts != null && contacts.size() > 0) {
            if (Log.FILE_LOGGING_ENABLED)
                Log.debug("DEBUG", "Found " + contacts.size() + " matches");

            PhoneContact contact = contacts.get(0);
            List<PhoneContactDetail> details = null;

            if (type == TYPE_PHONE)
                details = ContactUtils.getPhoneDetails(context, contact);
            else if (type == TYPE_SMS)
                details = ContactUtils.getPhoneDetails(context, contact);
            else if (type == TYPE_EMAIL)
                details = ContactUtils.getEmails(context, contact);
            else if (type == TYPE_ADDRESS)
                details = ContactUtils.getAddresses(context, contact);
            else if (type == TYPE_WEBSITE)
                details = ContactUtils.getWebsites(context, contact);

            // Act directly only on a single detail; otherwise let the user pick from the contact card
            if (details != null && details.size() == 1) {
                PhoneContactDetail detail = details.get(0);
                try {
                    if (type == TYPE_PHONE)
                        context.startActivity(RTShareTool.createCallIntent(detail.getNumber()));
                    else if (type == TYPE_SMS)
                        context.startActivity(RTShareTool.createSmsIntent(detail.getNumber()));
                    else if (type == TYPE_EMAIL)
                        context.startActivity(RTShareTool.createEmailIntent(detail.getNumber(), "", ""));
                    else if (type == TYPE_ADDRESS)
                        context.startActivity(RTShareTool.createAddressIntent(detail.getNumber()));
                    else if (type == TYPE_WEBSITE) {
                        String uri = detail.getNumber();
                        if (uri.toLowerCase().startsWith("www."))
                            uri = "http://" + uri;
                        context.startActivity(RTShareTool.createWebIntent(uri));
                    }

                } catch (Exception e) {
                    // Any exception from building or starting the intent, such as no app handling
                    // it, is shown as a long toast instead of propagating.
                    Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG)
                         .show();
                }

            }
            else
                ContactUtils.showContactCard(context, contact);

            return true;

        }
        else {
            if (Log.FILE_LOGGING_ENABLED)
                Log.debug("DEBUG", "NO MATCHES FOUND");
            return false;
        }
    }

    /**
     * Mutable holder for a contact's id, display name and URI string. The detail and card methods
     * use only the id.
     */
    public static class PhoneContact {
        private String id;
        private String name;
        private String uri;

        public PhoneContact(String id, String name, String uri) {
            this.id = id;
            this.name = name;
            this.uri = uri;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUri() {
            return uri;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }
    }

    /**
     * Holds one detail value with its provider type code. The field named number also carries
     * email addresses, postal addresses and URLs.
     */
    public static class PhoneContactDetail {
        private String number;
        private int type;

        public PhoneContactDetail(String number, int type) {
            // Concatenating with "" turns a null argument into the text "null". readDetails never
            // passes null or empty values.
            this.number = "" + number;
            this.type = type;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
