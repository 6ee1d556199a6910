package com.torromex.vksociallibrary.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.torromex.vksociallibrary.R;

/**
 * List screen whose requests can fail for want of a connection: it then asks the user to retry,
 * and reload() loads its list again.
 */
public abstract class FragmentWithDialogInternet extends Fragment {

    private AlertDialog dialogInternet;

    public abstract void reload();

    /**
     * Shows one dialog at a time, however many requests of the list failed.
     */
    public void processProblemInternet() {
        if (!isAdded() || (dialogInternet != null && dialogInternet.isShowing())) {
            return;
        }

        dialogInternet = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.problem_internet)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reload();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialogInternet.show();
    }
}
