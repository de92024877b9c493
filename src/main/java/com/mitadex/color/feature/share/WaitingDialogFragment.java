package com.mitadex.color.feature.share;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.f;
import com.mitadex.color.R;

/**
 * Progress dialog. The "waiting_type" argument picks the message: 1, the default, is share
 * preparing and 2 is saving. Any other value shows no message.
 */
public class WaitingDialogFragment extends androidx.fragment.app.DialogFragment {

  public static final String TAG = "e";

  private f progressDialog;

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
    f.a_2 builder = new f.a_2(getContext())
        .a(true, 0);

    if (waitingType == 1) {
      builder.a(R.string.share_preparing);
    } else if (waitingType == 2) {
      builder.a(R.string.saving);
    }

    progressDialog = builder.c();
    // A touch outside the dialog does not dismiss it.
    progressDialog.setCanceledOnTouchOutside(false);
    return progressDialog;
  }

  public f getProgressDialog() {
    return progressDialog;
  }

  /**
   * Valid only after onCreateDialog has built progressDialog.
   */
  public void setMessage(String msg) {
    progressDialog.a(msg);
  }
}
