package com.norlavio.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the e-mail addresses in the device's address book.
 */
public class AddressBookContactsHelper {
    private Context context;

    public AddressBookContactsHelper(Context context) {
        this.context = context;
    }

    /**
     * One map per e-mail address, with the contact's display name under "name" and the address
     * under "email". A contact with two addresses gives two maps.
     */
    public List<HashMap<String, String>> getEmailList() {
        List<HashMap<String, String>> emailList = new ArrayList<HashMap<String, String>>();
        String[] projection = {
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.ADDRESS
        };

        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, null, null, null);

        if (cursor != null) {
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
            int emailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
            while (cursor.moveToNext()) {
                String email = cursor.getString(emailIndex);
                if (email != null) {
                    HashMap<String, String> contact = new HashMap<String, String>();
                    contact.put("name", cursor.getString(nameIndex));
                    contact.put("email", email);
                    emailList.add(contact);
                }
            }
            cursor.close();
        }

        return emailList;
    }
}
