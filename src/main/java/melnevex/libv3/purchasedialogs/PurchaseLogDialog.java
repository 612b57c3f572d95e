/*
 * Lists every purchase log stored in the local database and lets the user resend, delete or clear
 * them. setupList builds an adapter over the logs field, loads it from OrmUserPurchaseLogDbManager
 * and wires the buttons. Each row's submit button posts that log to the purchase API, and its
 * delete button removes the log from the database. The sync button posts every unsynced log when
 * the session is registered. A successful response marks the log as logged to the server and saves
 * it.
 */
package melnevex.libv3.purchasedialogs;
import melnevex.libv3.R;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.libv3.database.OrmUserPurchaseLogDbManager;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;

public class PurchaseLogDialog extends DialogFragment {

    private View rootView;

    private ListView logList;
    private Button clearButton;
    private Button syncButton;
    private ArrayAdapter<UserPurchaseLogInfo> adapter;

    /**
     * Requests run only between onStart and onStop, when this manager is started.
     */
    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * The adapter's backing list. It is only cleared, refilled and trimmed in place, so the
     * adapter keeps pointing at the same object.
     */
    private ArrayList<UserPurchaseLogInfo> logs = new ArrayList<UserPurchaseLogInfo>();

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManager.stop();
        super.onStop();
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so setupList and the first database load run once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_purchase_log, container, false);
            bindViews();
            setupList();
            return rootView;
        } else {
            return rootView;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Show cache of PurchaseLog");
        return dialog;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // setStyle takes effect only before the dialog is created, so it is applied here as the
        // dialog is shown.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        super.show(manager, tag);
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, String tag) {
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        return super.show(transaction, tag);
    }

    private void bindViews() {
        logList = (ListView) rootView.findViewById(R.id.purchase_log_list);
        clearButton = (Button) rootView.findViewById(R.id.clear_button);
        syncButton = (Button) rootView.findViewById(R.id.sync_button);
    }

    private void setupList() {
        // ArrayAdapter writes each log's toString into log_text, and getView then overwrites that
        // text with the detailed fields.
        adapter = new ArrayAdapter<UserPurchaseLogInfo>(getActivity(), R.layout.item_purchase_log, R.id.log_text, logs) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // super.getView may hand back a reused row, so the labels and both click listeners
                // are set again on every call.
                View view = super.getView(position, convertView, parent);
                Button submitButton = (Button) view.findViewById(R.id.submit_button);
                Button deleteButton = (Button) view.findViewById(R.id.delete_button);
                TextView logTextView = (TextView) view.findViewById(R.id.log_text);
                TextView syncedLabel = (TextView) view.findViewById(R.id.sync_status_text);

                String contentTypeText = "";

                // The type label comes from the first matching isBook, isMagazine or isAudio check
                // and stays empty when none match.
                if (logs.get(position).isBook()) {
                    contentTypeText = "Book";
                } else if (logs.get(position).isMagazine()) {
                    contentTypeText = "Magazine";
                } else if (logs.get(position).isAudio()) {
                    contentTypeText = "AudioBook";
                }
                logTextView.setText("Username : " + logs.get(position).getUserName() +
                        "\nUserID : " + logs.get(position).getMelnevexNumbericId() +
                        "\nAction : " + logs.get(position).getActionCode() +
                        "\ncontentType : " + logs.get(position).getContentType() + " ( " + contentTypeText + " ) " +
                        "\ncontentCode : " + logs.get(position).getContentCode() +
                        "\nproductId : " + logs.get(position).getProductId() +
                        "\nreceipt : " + logs.get(position).getReceipt() +
                        "\nresultCode : " + logs.get(position).getResultCode() +
                        "\nmessage : " + logs.get(position).getMessage() +
                        "\nserviceResult : " + logs.get(position).getServiceResult() +
                        "\norderIndex: " + logs.get(position).getOrderIndex() +
                        "\ntimeStamp : " + logs.get(position).getTimeStamp() +
                        "\nisLoggedToServer : " + logs.get(position).isLoggedToServer() +
                        "\n"

                );
                // Green Submitted or red UnSubmitted, taken from isLoggedToServer.
                if (logs.get(position).isLoggedToServer()) {
                    syncedLabel.setText("Submitted");
                    syncedLabel.setTextColor(getResources().getColor(android.R.color.holo_green_light));
                } else {
                    syncedLabel.setText("UnSubmitted");
                    syncedLabel.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                }
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // position is captured when the row is bound, and the log is looked up
                        // again when the button is clicked.
                        final UserPurchaseLogInfo model = getItem(position);
                        // Posts this single log together with the storage folder name and the
                        // signed-in user's id.
                        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<StatusResponse> req = AlacarteClientService.INSTANCE.getPurchaseApi().requestUserPurchaseLog(model, StorageManager.folderName,UserManager.getInstance().getSession().getAccount().getToken().getUserId());

                        spiceManager.execute(req, new RequestCallback<StatusResponse>() {
                            @Override
                            public void onRequestSuccess(StatusResponse response) {
                                handleResponse(response);
                            }

                            public void handleResponse(StatusResponse statusResponse) {
                                // Only a response that succeeds at both the status and the data
                                // level marks and saves the log. Failures leave it unsubmitted,
                                // and onRequestFail does nothing.
                                if (statusResponse != null && statusResponse.isSuccess() && statusResponse.getData().isSuccess()) {
                                    model.setIsLoggedToServer(true);
                                    model.createOrUpdateToDatabase();
                                    notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onRequestFail(ServiceError error) {

                            }
                        });
                    }
                });
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final UserPurchaseLogInfo model = getItem(position);
                        // The row is removed from the list only when the database delete reports
                        // affected rows, so the list stays in step with the store.
                        int result = model.deleteFromDatabase();
                        if (result > 0) {
                            logs.remove(model);

                        }
                        notifyDataSetChanged();
                    }
                });

                return view;
            }
        };

        logList.setAdapter(adapter);
        // Logs are loaded after the adapter is attached, and the notify at the end of this method
        // shows them.
        reloadLogs();
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is emptied only when the database reports deleted rows.
                int result = OrmUserPurchaseLogDbManager.INSTANCE.deleteAllLogInfo();
                if (result > 0) {
                    logs.clear();
                }
                adapter.notifyDataSetChanged();
            }
        });

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncUnsynced();
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * Refills the same list object the adapter wraps instead of assigning a new one, so a
     * following notify shows the new contents.
     */
    private void reloadLogs() {
        logs.clear();
        logs.addAll(OrmUserPurchaseLogDbManager.INSTANCE.getAllPurchaseLogInfo());
    }


    /**
     * Does nothing when the session is not registered. Each unsynced log is sent as its own
     * request. Each success saves that log and reloads the whole list from the database, so rows
     * change one by one as responses arrive.
     */
    private void syncUnsynced() {

        Session<ApiClient> session = UserManager.getInstance().getSession();
        if(!session.isRegistered()){
            return;
        }
        List<UserPurchaseLogInfo> list = new ArrayList<UserPurchaseLogInfo>();
        // The database result is copied into a new list before the requests are sent.
        list.addAll(OrmUserPurchaseLogDbManager.INSTANCE.getAllUnSyncLogInfo());

        if (list.size() > 0) {

            for (final UserPurchaseLogInfo data : list) {
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<StatusResponse> req = AlacarteClientService.INSTANCE.getPurchaseApi().requestUserPurchaseLog(data, StorageManager.folderName,session.getAccount().getToken().getUserId());
                spiceManager.execute(req, new RequestCallback<StatusResponse>() {
                    @Override
                    public void onRequestSuccess(StatusResponse response) {
                        handleResponse(response);
                    }

                    public void handleResponse(StatusResponse statusResponse) {
                        if (statusResponse != null && statusResponse.isSuccess() && statusResponse.getData().isSuccess()) {
                            data.setIsLoggedToServer(true);
                            data.createOrUpdateToDatabase();
                            reloadLogs();
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onRequestFail(ServiceError error) {

                    }
                });
            }

        }
    }
}
