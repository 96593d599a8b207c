/*
 * Shows the contact updates prepared by ContactUpdateFragment and applies the chosen ones when the
 * action-bar button is tapped. onCreate borrows the fragment's static lists, the button's click
 * starts an UpdateTask, and the task shows a progress dialog, runs updateContacts on a background
 * thread, then sets RESULT_OK and finishes through the ProgressCallback. The static isUpdating
 * flag links the dialog to the loop: dismissing the dialog clears it, so contacts not yet reached
 * are skipped.
 */
package com.bridebex.caller.id.update_contact;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentarel.ContactSyncer;
import com.zentarel.ContactUpdateAdapter;
import com.zentarel.ContactUpdateFragment;
import com.zentarel.ContactRow;
import com.zentarel.DismissListener;
import com.zentarel.ProgressCallback;
import com.zentarel.Logger;
import com.zentarel.ContactItem;
import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.views.dialogs.DialogHandler;

import java.util.ArrayList;
import java.util.List;

public class ContactUpdateResultActivity extends AppCompatActivity {
    private static final String TAG = ContactUpdateResultActivity.class.getSimpleName();
    private List<ContactItem> contacts = null;
    private ArrayList<ContactRow> updateItems = new ArrayList<ContactRow>();
    private ArrayList<ContactItem> selectedContacts = new ArrayList<ContactItem>();
    /**
     * Volatile because the UI thread writes it while the background loop in updateContacts reads
     * it for each contact.
     */
    public static volatile boolean isUpdating = false;
    private ContactUpdateAdapter adapter;
    private RecyclerView recyclerView;
    private DialogHandler dialogHandler;

    /**
     * Never reset, so a second run in the same activity adds to the first run's total.
     */
    private int updatedCount = 0; //just to keep track of updated contacts
    private ContactUpdateResultActivity.UpdateTask updateTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_update_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The lists are taken by reference, not copied, and must be filled before this activity
        // starts; contacts and selectedContacts are parallel by position, and updateItems holds
        // four rows per contact.
        contacts = ContactUpdateFragment.selectedContacts;
        updateItems = ContactUpdateFragment.resultRows;
        selectedContacts = ContactUpdateFragment.matchedContacts;

        dialogHandler = new DialogHandler(this);
        recyclerView = (RecyclerView) findViewById(R.id.contactUpdateRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactUpdateAdapter(this.getApplicationContext(), updateItems, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_top_right, menu);

        MenuItem menuItem = menu.findItem(R.id.menuTopRight);
        menuItem.setActionView(R.layout.top_bar_right_header);

        TextView tv = (TextView) menuItem.getActionView();
        tv.setText(R.string.ax_do_update);
        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUpdating = true;
                // The UpdateTask constructor calls execute itself, so creating it here starts the
                // update; onComplete runs from onPostExecute.
                updateTask = new UpdateTask(new ProgressCallback() {
                    @Override
                    public void onProgress(int value) {

                    }

                    @Override
                    public void onComplete() {
                        Intent result = new Intent();
                        result.putExtra("update_result", "update_result");
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The Up button closes the screen without setting a result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateContacts() {
        ContactSyncer contactSyncer = new ContactSyncer();
        int index = 0;
        for (ContactItem sContact : selectedContacts) {

            if (sContact != null && isUpdating) {
                ContactRow cRow = null;
                int listStartIdx;
                // Each contact owns four rows; rows 1..3 are the selectable update options.
                for (listStartIdx = 1; listStartIdx < 4; listStartIdx++) {
                    if (updateItems.size() > 0) {
                        cRow = null;
                        try {
                            // For the contact at position index the candidate rows are index*4+1
                            // to index*4+3; for index 1 that is rows 5, 6 and 7. A missing row
                            // leaves cRow null, and if no row is selected cRow ends as the row at
                            // offset 3.
                            cRow = updateItems.get(index * 4 + listStartIdx);
                        } catch (IndexOutOfBoundsException ioobe) {

                        }
                        if (cRow != null) {
                            if (cRow.isSelected())
                                break;
                        }
                    }
                }
                // index advances only for contacts that pass the check above, so it counts
                // processed contacts.
                index++;

                int updateType = 0;
                if (cRow != null)
                    updateType = cRow.getOrder();
                // An order of 0, or no row at all, skips the contact; order 2 passes false as the
                // last argument to updateContact and any other order passes true.
                if (updateType != 0) {
                    // indexOf finds the first entry equal to sContact, and the contact at that
                    // same position in contacts is used.
                    ContactItem scontact = contacts.get(selectedContacts.indexOf(sContact));
                    Logger.logDebug("TESTTEST", "Updatetype = " + updateType);
                    if (contactSyncer.updateContact(this.getApplicationContext(), scontact, sContact, (updateType != 2))) {
                        updatedCount++;
                    }
                }
            }
        }
    }

    class UpdateTask extends AsyncTask<Void, Integer, Void> {

        private ProgressBar progressBar;
        private ProgressCallback listener;

        public UpdateTask(ProgressCallback listener) {
            this.listener = listener;
            super.execute((Void[]) null);
        }

        @Override
        protected void onPreExecute() {
            dialogHandler.showContactUpdateDialog(getString(R.string.update_dialog_header),
                    getString(R.string.ax_contact_updating), new DismissListener() {
                        @Override
                        public void onDismiss() {
                            // After cancel, AsyncTask calls onCancelled instead of onPostExecute,
                            // so onComplete never runs and the activity stays open without a
                            // result.
                            UpdateTask.this.cancel(true);
                            isUpdating = false;
                        }
                    });
            progressBar = dialogHandler.getContactUpdateProgressBar();
            progressBar.setProgress(0);
            // The bar counts contacts, from 0 up to the size of selectedContacts.
            progressBar.setMax(selectedContacts.size());
        }

        @Override
        protected Void doInBackground(Void... v) {
            updateContacts();
            // Progress is published once, after the whole loop: with five contacts and three
            // updates the bar jumps from 0 to 3, then onPostExecute fills it to 5.
            publishProgress(updatedCount);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            Logger.logDebug(TAG, "ContactUpdate progress value: " + progress[0]);
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            progressBar.setProgress(selectedContacts.size());
            listener.onComplete();
        }
    }

}
