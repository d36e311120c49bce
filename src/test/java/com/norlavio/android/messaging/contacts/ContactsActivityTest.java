/*
 * Checks that the contacts screen merges accepted contacts with address-book matches and that
 * tapping a match opens a conversation with the matched account. Three accounts are registered,
 * and only the user and the peer are made contacts. A Robolectric cursor then acts as the device
 * address book. After the contacts screen is opened through the app driver, the test polls the
 * list until it settles on two rows. It then checks the rows' names and suggestion flags, and
 * finally that the conversation opened by a tap carries the right jid and header name.
 */
package com.norlavio.android.messaging.contacts;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavio.android.Accounts;
import com.norlavio.android.AppDriver;
import com.norlavio.android.R;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.messaging.Peers;
import com.norlavio.android.messaging.conversation.MessagingConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    @Test
    public void contactsListMutualContactsAndAddressBookMatchesAndStartAConversation() throws Exception {
        // Only the user and the peer are befriended below, so the friend account can reach the
        // list only through the address-book match.
        Accounts me = Accounts.register("cont").completeProfile("Mia");
        Accounts peer = Accounts.register("peer").completeProfile("Pablo");
        Accounts friend = Accounts.register("frnd").completeProfile("Frida");
        Accounts.befriend(me, peer);
        // The device's address book holds Frida, Pablo (already a contact) and someone not on the app.
        RoboCursor addressBook = new RoboCursor();
        addressBook.setColumnNames(Arrays.asList(Email.DISPLAY_NAME, Email.ADDRESS));
        addressBook.setResults(new Object[][]{{"Frida K", friend.email}, {"Pablo R", peer.email},
                {"Nobody", Accounts.freshEmail("none")}});
        // Robolectric's content resolver returns this cursor for any query on the email content
        // URI, so the app reads these three rows as the address book.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Email.CONTENT_URI, addressBook);

        AppDriver app = Peers.login(me);
        ContactsActivity contacts = Peers.openContacts(app, (MainActivity) app.current(), 1);
        final ListView list = (ListView) contacts.findViewById(R.id.contactsList);
        // The list is filled asynchronously, so it is polled for up to 20000 ms. A count of
        // exactly 2 also shows that the address that matches no account is left out.
        app.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        }, 20000);
        // Passing null as the convert view makes the adapter build fresh rows. Row 0 must be the
        // suggested friend and row 1 the existing contact.
        View frida = list.getAdapter().getView(0, null, list), pablo = list.getAdapter().getView(1, null, list);
        assertEquals("Frida", ((TextView) frida.findViewById(R.id.profileName)).getText().toString());
        // The suggestion flag is visible only for the address-book match that is not yet a
        // contact; the existing contact's row has it GONE.
        assertEquals(View.VISIBLE, frida.findViewById(R.id.suggestedFlag).getVisibility());
        assertEquals("Pablo", ((TextView) pablo.findViewById(R.id.profileName)).getText().toString());
        assertEquals(View.GONE, pablo.findViewById(R.id.suggestedFlag).getVisibility());

        // The click on row 0 must start the conversation screen, which the driver waits up to 5000
        // ms for.
        list.performItemClick(frida, 0, 0);
        MessagingConversationActivity conversation = app.until(MessagingConversationActivity.class, 5000);
        assertEquals(Accounts.jid(friend), conversation.getIntent().getStringExtra("jid"));
        assertEquals("Frida", ((TextView) conversation.getActionBar().getCustomView().findViewById(R.id.profileName)).getText().toString());
    }
}
