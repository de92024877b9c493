/*
 * Shows an indeterminate progress dialog whose text comes from the "waiting_type" argument: 1 or
 * missing means share preparation, 2 means saving.
 */
package com.mitadex.color.feature.share;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mitadex.color.R;

public class WaitingDialogFragment extends androidx.fragment.app.DialogFragment {

  public static final String TAG = "e";

  private MaterialDialog progressDialog;

  private int waitingType = 1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      waitingType = getArguments().getInt("waiting_type", 1);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
        .progress(true, 0);

    // Any other type leaves the dialog without content text.
    if (waitingType == 1) {
      builder.content(R.string.share_preparing);
    } else if (waitingType == 2) {
      builder.content(R.string.saving);
    }

    progressDialog = builder.build();
    // Only outside touches are blocked here.
    progressDialog.setCanceledOnTouchOutside(false);
    return progressDialog;
  }

  public MaterialDialog getProgressDialog() {
    return progressDialog;
  }

  /**
   * Only valid after onCreateDialog has run; before that progressDialog is null.
   */
  public void setMessage(String msg) {
    progressDialog.setContent(msg);
  }
}
