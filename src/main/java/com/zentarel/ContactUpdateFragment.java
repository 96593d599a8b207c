/*
 * Compares the device's contacts with search results and offers updated data for them. A button
 * tap checks contact permissions and loads contacts in an AsyncTask. A background thread then
 * searches the first phone number of each contact, one at a time, waiting on a lock for each
 * callback while a progress dialog shows. When all searches end, buildResultRows turns each
 * matched pair into four ContactRow entries and opens the result activity; with no matches a
 * snackbar appears instead. Data moves between these steps only through the static lists.
 */
package com.zentarel;

import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridebex.arayan.cia.engelle.R;
import com.bridebex.caller.id.SuperFragment;
import com.bridebex.caller.id.update_contact.ContactUpdateResultActivity;

import java.util.ArrayList;

public class ContactUpdateFragment extends SuperFragment {

static private String logTag = "CONTACT_UPDATE";


  /**
   * contacts is filled by LoadContactsTask. selectedContacts and matchedContacts grow in step
   * during matchContacts, so index i of one pairs with index i of the other. resultRows is rebuilt
   * from that pair of lists.
   */
  public static ArrayList<ContactItem> contacts = new ArrayList<>();
  public static ArrayList<ContactItem> matchedContacts = new ArrayList<>();
  public static ArrayList<ContactItem> selectedContacts = new ArrayList<>();

// 4 rows per matched contact :  Name
//                               Existing data, not selected
//                               New data, not selected
//                               Combined data, preselected
  public static ArrayList<ContactRow> resultRows = new ArrayList<>();

  /**
   * True while a matching run is active. Dismissing the progress dialog clears it, which makes the
   * worker skip the remaining contacts and stops onComplete from building rows.
   */
  public static boolean updating = false;
	private LinearLayout wrapperLayout;
	private final Object lock = new Object();
	// Set under lock by a search callback, so a notify sent before the wait is not lost.
	private boolean searchFinished = false;

	/**
	 * Counts finished searches. It is written by the search callbacks and passed to onProgress as
	 * the progress-bar value.
	 */
	private int completedCount = 0;

	// shows the "no contacts" snackbar on the main thread
	private Handler handler = new Handler() {
		// The handler is created with the no-argument constructor, so it runs on the looper of the
		// thread that constructs the fragment. That lets buildResultRows post the snackbar from
		// the worker thread.
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// 22 is the status that buildResultRows sends when it produced no rows; every other
			// status is ignored.
			if (message.getData().getInt("status") == 22) {
				SnackbarUtils.show(wrapperLayout, getString(R.string.ax_contact_none), -1);
			}
		}
	};

	/**
	 * Requests both contact permissions with request code 2, and the answer arrives in
	 * onRequestPermissionsResult. Nothing is requested while the fragment has no activity.
	 */
	public void requestContactPermissions()
	{
		String[] cameraPermission = {
				Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_CONTACTS


		};

		if (getActivity() != null) {
			requestPermissions(cameraPermission, 2);
		}
	}
  /**
   * True only when both the write and read contact permissions are granted. Returns false while
   * the fragment has no context.
   */
  public boolean hasContactPermissions(){
		if (getContext() != null) {

			return (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);

		}
		return false;
	}
  @Override
  public boolean canGoBack() {
    return true;
    }

  @Override
  public int fragmentLayoutResource() {
    return R.layout.fragment_contact_update;
    }

  @Override
  public String getTitle() {
    return getString(R.string.cia_menu_update);
    }

  public static ContactUpdateFragment newInstance() {
    return new ContactUpdateFragment();
    }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    }

  @Override
  public View getView(View view) {

      wrapperLayout = view.findViewById(R.id.contactUpdateWrapper);

    View buttonLayout = view.findViewById(R.id.contactUpdateButtonLayout);
    ImageView image = buttonLayout.findViewById(R.id.buttonLayoutImage);
    TextView title = buttonLayout.findViewById(R.id.buttonLayoutTitle);
    image.setBackgroundResource(com.calldorado.android.R.color.colorPrimary);
    image.setImageResource(R.drawable.ic_update_contacts_sync);
    title.setText(R.string.ax_do_update);
    buttonLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

	    // Without permissions, a tap only requests them, and the user has to tap again after
	    // granting.
	    if (hasContactPermissions()) {

		    // Each run starts with fresh lists; matchedContacts is replaced inside the worker
		    // thread.
		    contacts = new ArrayList<>();
		    selectedContacts = new ArrayList<>();
		    new LoadContactsTask(new LoadCallback() {
			    @Override
			    public void onLoaded(int count) {
				    // loadContacts returns null when it finds nothing, so both null and empty lead
				    // to the no-contacts snackbar.
				    if (contacts != null && contacts.size() != 0) {

					    ProgressBar progressBar = null;
					    Dialog dialog = null;

					    if (getMainActivity() != null) {
						    getMainActivity().getDialogHandler().showContactUpdateDialog(getString(R.string.ax_contact_analyzing), getString(R.string.ax_please), new DismissListener() {
							    @Override
							    public void onDismiss() {
								    updating = false;
							    }
						    });
					    }


					    // If the dialog handler is missing, updating stays false. The worker then
					    // searches nothing, and onComplete builds no rows.
					    if (getMainActivity() != null && getMainActivity().getDialogHandler() != null) {
						    dialog = getMainActivity().getDialogHandler().getContactUpdateDialog();
						    progressBar = getMainActivity().getDialogHandler().getContactUpdateProgressBar();
						    progressBar.setProgress(0);
						    // The maximum is the number of loaded contacts, and each finished
						    // search advances progress by one.
						    progressBar.setMax(contacts.size());
						    updating = true;
					    } else {
						    updating = false;
					    }


					    // Effectively final copies so that the anonymous callback can capture
					    // them.
					    Dialog finalDialog = dialog;
					    ProgressBar finalProgressBar = progressBar;
					    matchContacts(new ProgressCallback() {
						    @Override
						    public void onComplete() {
							    // A dismissed dialog has already cleared updating, so a cancelled
							    // run shows no results.
							    if (updating) {
								    dismissDialogSafely(finalDialog);
								    buildResultRows();
							    }
						    }

						    @Override
						    public void onProgress(int progress) {
							    finalProgressBar.setProgress(progress);
						    }
					    });
				    } else {
					    SnackbarUtils.show(wrapperLayout, getString(R.string.ax_contact_none), -1);
				    }
			    }
		    });

	    }else{
		    requestContactPermissions();
	    }
      }
    });

    return view;

      }




	@Override
	public boolean showSearchIconForFragment()
	{
		return true;
	}

  // Searches the first number of each contact, one request at a time.
  // A failed search adds null, so matchedContacts stays aligned with selectedContacts.
  private void matchContacts(final
                             ProgressCallback callback)
  {

    // iterate over all contacts on a background thread
    Thread contactProcesor = new Thread(new Runnable() {
      @Override
      public void run() {
        // The counter and the match list are reset for each run. selectedContacts is cleared in
        // the click handler instead.
        completedCount = 0;
        matchedContacts = new ArrayList<>();
          for (final ContactItem contact : contacts) {
          // Contacts without phones, and every contact after updating turns false, are skipped
          // without being added to either list, which keeps the lists aligned.
          if (updating && !contact.getPhones().isEmpty()) {
            selectedContacts.add(contact);
	          // Only the first phone number is searched.
	          SearchRequest actualSearchRequest = new SearchRequest(contact.getPhones().get(0).getNumber(),2);
            // The flag is reset before the task starts. A callback that fires before the wait
            // still sets it to true, and the wait loop sees that.
            synchronized (lock) {
              searchFinished = false;
            }
            new SearchTask(getActivity(), new ActionListener() {
              @Override
              public void onResultSelected(ApiResponse apiResponse) {
                completedCount++;
                SearchResponse searchResponse = (SearchResponse) apiResponse;
                // The first item of the search result counts as the match. An empty result records
                // null, so the index still pairs with selectedContacts.
                ContactItem dbContact = searchResponse.getSearchResult().getItems().isEmpty() ? null : searchResponse.getSearchResult().getItems().get(0);
                matchedContacts.add(dbContact);
                synchronized (lock) {
                  searchFinished = true;
                  lock.notify();
                }
                callback.onProgress(completedCount);
              }

              @Override
              public void onOfferSelected(ResultCode resultCode) {
                // A failed search still counts as finished for the progress bar.
                completedCount++;
                matchedContacts.add(null);
                callback.onProgress(completedCount);
                synchronized (lock) {
                  searchFinished = true;
                  lock.notify();
                }
              }

              @Override
              public void onDismiss() {

              }
            }, actualSearchRequest
            );
            try {
              synchronized (lock) {
                // The flag, not the notify alone, decides when the next contact may be searched.
                // This also covers spurious wakeups.
                while (!searchFinished) {
                  lock.wait();
                }
              }
            } catch (InterruptedException e) {
              e.printStackTrace();
            }

          }
        }
            // Runs on the worker thread after the loop, also when the run was cancelled; the
            // callback itself checks updating.
            callback.onComplete();

      }
    });

    contactProcesor.start();

  }




  // build a list of rowItems for a listview.
  // Each matched contact results in 4 rows.
  public void buildResultRows() {
    // Replaced on each build, so rows from an earlier run are discarded.
    resultRows = new ArrayList<>();
    if (selectedContacts != null && matchedContacts != null) {
      int i = 0;
      int counter = 0;
      // The loop runs over the size of matchedContacts and reads selectedContacts at the same i.
      // It relies on both lists having equal length.
      while (i < matchedContacts.size()) {
        // if there is no match, the matched contact of a selected contact is null.
        ContactItem currentSelected = selectedContacts.get(i);
        ContactItem currentMatch = matchedContacts.get(i);
        // Contacts without a match produce no rows and do not advance counter, so the k-th match
        // gets ids 4k to 4k+3. For example, counter 2 gives ids 8, 9, 10 and 11.
        if (currentMatch != null) {

          // first row = Name
          resultRows.add(new ContactRow((long) (counter * 4), currentSelected.getName()));


          // Second row, existing data, not selected
          ContactDisplay selectedEntree = new ContactDisplay(currentSelected);
          resultRows.add(new ContactRow(
                  1 + ((long) (counter * 4)),
                  getString(R.string.ax_existing),
                  selectedEntree.getDisplayName(),
                  selectedEntree.getPhoneNumber(),
                  selectedEntree.getFullName(),
                  selectedEntree.getDetail(),
                  false,
                  0 /*existing data*/
          ));

          // third row, new data
          ContactDisplay newEntree = new ContactDisplay(currentMatch);
          resultRows.add(new ContactRow(
                  2 + ((long) (counter * 4)),
                  getString(R.string.ax_backup_restore_new),
                  newEntree.getDisplayName(),
                  newEntree.getPhoneNumber(),
                  newEntree.getFullName(),
                  newEntree.getDetail(),
                  false,
                  1 /*New data */
          ));

          // fourth row, existing name with new data, selected
          resultRows.add(new ContactRow(
                  3 + ((long) (counter * 4)),
                  getString(R.string.ax_existing_new),
                  currentSelected.getName(),
                  newEntree.getPhoneNumber(),
                  newEntree.getFullName(),
                  newEntree.getDetail(),
                  true,
                  2 /*Combined data */
          ));

          counter++;

        }

        i++;
      }
    }


    // The snackbar goes through handler because this method can run on the worker thread, via
    // onComplete.
    if(resultRows.size() == 0){
      Message message = new Message();
      Bundle bundle = new Bundle();
      bundle.putInt("status", 22);
      message.setData(bundle);
      handler.sendMessage(message);
    }
    else
    {
      // Request code 1 is not checked in onActivityResult, which looks only at the result code and
      // the update_result extra.
      Intent intent = new Intent(getActivity(), ContactUpdateResultActivity.class);
      startActivityForResult(intent, 1);
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // data is read without a null check, so an OK result must carry an Intent. A non-null
    // update_result extra shows the success snackbar.
    if (resultCode == Activity.RESULT_OK) {
      String result = data.getStringExtra("update_result");
      if (result != null) {
        SnackbarUtils.showStyled(wrapperLayout, getString(R.string.update_dialog_completed), R.drawable.ic_snackbar_success);
      }
    }
  }



  /**
   * Loads contacts off the main thread behind an indeterminate, non-cancelable progress dialog,
   * then calls onLoaded on the main thread. The constructor calls execute, so creating the task
   * starts it.
   */
  class LoadContactsTask extends AsyncTask<Void, Void, Void> {

    private ProgressDialog progressDialog;
    private LoadCallback callback;

    public LoadContactsTask(LoadCallback callback) {
      this.callback = callback;
      execute();
    }

    @Override
    protected void onPreExecute() {
      progressDialog = new ProgressDialog(getActivity());
      progressDialog.setMessage(getString(R.string.ax_please));
      progressDialog.setCancelable(false);
      progressDialog.setIndeterminate(true);
      progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
      // Can set contacts to null when no contacts were found.
      contacts = ContactLoader.loadContacts(getActivity());
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      if (progressDialog != null && progressDialog.isShowing()) {
        dismissDialogSafely(progressDialog);
        // onLoaded runs only if the progress dialog was still showing. The count passed is 0, so
        // callers read the static contacts list instead.
        callback.onLoaded(0);
      }
    }
  }

	/**
	 * Dismisses only a dialog that is showing and whose base context, if it is an activity, is
	 * neither finishing nor destroyed. isDestroyed is checked only from API 17. A base context
	 * that is not an activity is dismissed directly.
	 */
	public void dismissDialogSafely(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
			if (context instanceof Activity) {
				//Check if dialog's activity is still running.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
						dismissDialog(dialog);
					}
				} else {
					if (!((Activity) context).isFinishing()) {
						dismissDialog(dialog);
					}
				}
			} else {
				// Not attached to an activity, dismiss directly.
				dismissDialog(dialog);
			}
		}
	}

	/**
	 * Any exception from dismiss is swallowed.
	 */
	public void dismissDialog(Dialog dialog) {
		try {
			dialog.dismiss();
		} catch (Exception ignored) {
		}
	}

  @Override
  public void onPause() {
    // Only writes a debug log; a running match thread keeps going while the fragment is paused.
    if (updating) {
      Logger.logDebug(logTag, "*********** pause update contact ******* ");
		}
	super.onPause();
  }

  @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The rationale is checked only for READ_CONTACTS and only from API 23.
		boolean showRationaleContacts = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			showRationaleContacts = shouldShowRequestPermissionRationale
					(Manifest.permission.READ_CONTACTS);
		}

		Log.d(logTag, "onRequestPermissionsResult: showRationaleContacts" + showRationaleContacts);
		Log.d(logTag, "onRequestPermissionsResult: contactPermission" + hasContactPermissions());

		// A toast appears if the user can still be asked again or if both permissions are now
		// granted. Otherwise the denial is treated as permanent and a settings dialog is shown.
		if (showRationaleContacts || hasContactPermissions())
		{
			Toast.makeText(getContext(), R.string.permission_required, Toast.LENGTH_SHORT).show();
		}
		else
		{
			Log.d(logTag, "onRequestPermissionsResult: denied don't show");
			showPermissionDeniedDialog();
		}
	}

	private void showPermissionDeniedDialog()
	{
		// Confirming opens this app's details screen in system settings in a new task, then closes
		// the dialog.
		getMainActivity().getDialogHandler().showPermissionDialog(getString(R.string.permission_required_update_data),
				new ConfigListener()
				{
					@Override
					public void onConfigChanged()
					{
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts
								("package", getContext().getPackageName(), null));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						getMainActivity().getDialogHandler().dismissDialog();
					}
				});
	}

}
