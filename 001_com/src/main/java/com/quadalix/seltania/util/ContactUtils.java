/*
 * Reads the device contacts provider through ContentResolver queries and wraps the rows in
 * PhoneContact and PhoneContactDetail holders. It also starts view intents for contacts.
 * searchContacts and getContactFromUri build PhoneContact objects from Contacts rows.
 * getPhoneNumbers reads phone data rows by lookup key through queryContactDetails and
 * readContactDetails. Each query method closes its cursor before it returns normally.
 */
package com.quadalix.seltania.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.quadalix.seltania.R;

import java.util.ArrayList;
import java.util.List;

public class ContactUtils {

    public static PhoneContact getContactFromUri(Context context, Uri contactUri) {
        PhoneContact contact = null;
        ContentResolver cr = context.getContentResolver();
        // Only the first row is read. The result is null when the query returns no row or when
        // that row has no display name.
        Cursor cursor = cr.query(contactUri, null, null, null,ContactsContract.Contacts.DISPLAY_NAME);
        if (cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String lookupKey = cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts.LOOKUP_KEY));

            if (name != null) {
                contact = new PhoneContact(lookupKey, name, contactUri.toString());
            }
        }
        cursor.close();
        return contact;
    }

    private static List queryContactDetails(Context ctx,  Uri uri, String idKey, String dataKey, String typeKey, String id) {
        ContentResolver cr=ctx.getContentResolver();
        // The id is bound as a selection argument rather than spliced into the SQL, so it needs no
        // quoting.
        Cursor cursor = cr.query(uri, null, idKey + " = ?", new String[] { id }, null);

        return readContactDetails(cursor, dataKey, typeKey);
    }

    private static List readContactDetails(Cursor cursor, String dataKey, String typeKey) {
        List results = new ArrayList();
        // moveToNext starts from the position before the first row, so this loop visits every row
        // without a moveToFirst call.
        while (cursor.moveToNext()) {
            String phone = cursor.getString(cursor.getColumnIndex(dataKey));
            if (!TextUtils.isEmpty(phone)) {
                // Rows with an empty data value are skipped. When no type column is given, the
                // type is recorded as 0.
                PhoneContactDetail detail = new PhoneContactDetail(phone, typeKey == null ? 0 : cursor.getInt(cursor.getColumnIndex(typeKey)));
                results.add(detail);
            }
        }
        cursor.close();

        return results;
    }

    public static void openContact(Context ctx, PhoneContact contact) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Opens the contact by lookup key through CONTENT_LOOKUP_URI, whereas openContactById
        // appends a contact id to CONTENT_URI.
        i.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, contact.getLookupKey()));
        ctx.startActivity(i);
    }

    public static void openContactById(Context ctx, String id) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id));
        ctx.startActivity(i);
    }

    public static void openUri(Context ctx, String uri) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(uri));
        ctx.startActivity(i);
    }

    /**
     * Matches phone rows on the lookup key column rather than the contact id, and returns one
     * PhoneContactDetail per non-empty NUMBER together with its TYPE.
     */
    public static List getPhoneNumbers(Context ctx, PhoneContact contact) {
        return queryContactDetails(ctx, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                contact.getLookupKey());
    }

    /**
     * The id here is matched against CONTACT_ID, so callers pass a contact id, not a lookup key.
     */
    public static Bitmap getContactPhoto(Context ctx, String id) {
        Bitmap bm = null;
         ContentResolver cr = ctx.getContentResolver();

        // Selects the data rows for this contact whose MIME type marks them as photo rows.
        String cond = ContactsContract.Data.CONTACT_ID + " = ? AND "
                + ContactsContract.Data.MIMETYPE + " = ?";

            String[] params = new String[] { id,
                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE };

            Cursor c =cr.query( ContactsContract.Data.CONTENT_URI, null, cond, params, null);

            if (c.moveToFirst()) {
                byte[] photoData = c.getBlob(c.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                 // A null blob, or bytes that fail to decode, are caught here and leave bm null,
                 // so the placeholder drawable below is used instead.
                 try {
                    bm = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
                } catch (Exception e) {
                    // do nothing
                }

            }
            c.close();

            if (bm == null) {
                bm = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_contact_picture_holo_dark);
            }
            return bm;
    }

    public static List searchContacts(Context ctx, String name) {
        List results = new ArrayList();

        ContentResolver cr = ctx.getContentResolver();
        String where = null;
        String[] whereArgs = null;
        if (!TextUtils.isEmpty(name)) {
            where = ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
            // The name is wrapped in wildcards for a substring match, so "ann" becomes "%ann%". An
            // empty or null name leaves out the selection and lists every contact, ordered by
            // display name.
            whereArgs = new String[] { "%" + name + "%" };
        }
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, where, whereArgs, ContactsContract.Contacts.DISPLAY_NAME);

        if (cur.moveToFirst()) {
            do {
                        // Contacts whose HAS_PHONE_NUMBER value is 0 are left out of the results.
                        if (Integer.parseInt(cur.getString(
                                cur.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                            String contactName = cur.getString(cur.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME));
                            String lookupKey = cur.getString(cur.getColumnIndex( ContactsContract.Contacts.LOOKUP_KEY));
                            // The stored uri is built from the lookup key, in the same form that
                            // getContactByLookupKey queries.
                            PhoneContact contact = new PhoneContact(lookupKey, contactName, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey).toString());
                            results.add(contact);
                    }
            } while (cur.moveToNext());
        }
        cur.close();

        return results;
    }

    public static PhoneContact getContactByLookupKey(Context context, String lookup) {
        // The returned contact follows getContactFromUri's rules, so a query with no row or no
        // display name yields null.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookup);
        return getContactFromUri(context, contactUri);
    }

    /**
     * Holds one contact's lookup key, display name and content uri string.
     */
    public static class PhoneContact {
        private String lookupKey;
        private String displayName;
        private String uri;

        public PhoneContact(String lookupKey, String displayName, String uri) {
            this.lookupKey = lookupKey;
            this.displayName = displayName;
            this.uri = uri;
        }

        public String getLookupKey() {
            return lookupKey;
        }

        public void setLookupKey(String lookupKey) {
            this.lookupKey = lookupKey;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }
    }

    /**
     * Holds one phone entry: the number text and the provider's type code, which is 0 when no type
     * column was read.
     */
    public static class PhoneContactDetail {

        private String number;
        private int type;

        public PhoneContactDetail(String number, int type) {
            this.number = "" + number;
            this.type = type;
        }

        public String getNumber() {
            return number;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public int getType() {
            return type;
        }
    }
}
