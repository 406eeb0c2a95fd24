/*
 * Opens the contact search screen. onCreate puts a ContactSearchFragment into the activity's
 * content area and binds a presenter to it, using the same ContactRepository.getInstance call that
 * the contact list page uses. activityStart is the entry point and takes only a context.
 */
package com.lorbero.weblib.contact.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorbero.weblib.data.contact.source.ContactRepository;
import com.lorbero.weblib.data.contact.source.local.ContactDatabaseRepository;
import com.lorbero.weblib.data.contact.source.remote.ContactRemoteRepository;

/**
 * Hosts a ContactSearchFragment; the search runs over the contact list's memory cache.
 */
public class ContactSearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContactSearchFragment fragment = new ContactSearchFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        // The presenter is made after commit. Commit is asynchronous, so at this point the
        // fragment's view has not been created yet.
        new ContactSearchPresenter(fragment, ContactRepository.getInstance(ContactRemoteRepository.getInstance(),
                ContactDatabaseRepository.getInstance()));
    }

    public static void activityStart(Context context) {
        context.startActivity(new Intent(context, ContactSearchActivity.class));
    }
}
