/*
 * Shows a confirmation dialog that collects input before an account is deleted, but does not
 * delete anything itself. When the cached user arrives, the dialog asks for the password if one
 * has been set, and otherwise asks the user to type the word "delete". The delete button passes
 * both inputs and the tag to Callback.delete, then dismisses. The cancel button, the back key and
 * a touch outside the dialog each report onCancel instead. destroy releases the dialog, after
 * which show does nothing.
 */
package com.ixvofen.upsave.ui.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.User;
import com.ixvofen.upsave.services.UserService;

public class DeleteAccountDialog {

    Context context;
    Dialog dialog;
    /**
     * May be null; every call through it checks for null first.
     */
    Callback callback;
    //views
    TextView titleView;
    TextView subtitleView;
    TextInputLayout deleteInput;
    TextInputLayout passwordInput;
    MaterialButton cancelBtn;
    MaterialButton deleteBtn;
    //options
    Object tagObj;

    /**
     * Uses a null tag, so the callbacks receive null.
     */
    public static void show(Context context, Callback callback) {
        new DeleteAccountDialog(context, callback, null).show();
    }

    /*Callback*/
    public interface Callback {
        void onCancel(Object tag);

        void delete(Object tag, String result, String password);
    }


    /*Construct*/
    public DeleteAccountDialog(Context c, Callback callback, Object tag) {
        // The callback and tag are stored before the null-context check, but with a null context
        // no dialog is built. show then returns at once and dismiss does nothing.
        this.callback = callback;
        this.tagObj = tag;

        if (c == null) return;
        context = c;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // This fires only when the dialog is cancelled by the back key or a touch outside it. The
        // cancel button calls onCancel itself, and a plain dismiss does not call it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (callback != null)
                    callback.onCancel(tagObj);
            }
        });

        dialog.setContentView(R.layout.dialog_delete_account);

        //find views
        subtitleView = dialog.findViewById(R.id.subtitle);
        deleteInput = dialog.findViewById(R.id.deleteInput);
        passwordInput = dialog.findViewById(R.id.password);

        // The input views are switched only when the cached user arrives. On error, the visibility
        // from the layout stays.
        new UserService(context).getCachedUser(new UserService.UserListener() {
            @Override
            public void onDone(User user) {
                if (user.hasSetPassword) {
                    subtitleView.setText(R.string.delete_account_description_pass);
                    deleteInput.setVisibility(View.GONE);
                    passwordInput.setVisibility(View.VISIBLE);
                } else {
                    subtitleView.setText(R.string.delete_account_description);
                    deleteInput.setVisibility(View.VISIBLE);
                    passwordInput.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String error) {

            }
        });

        //setup buttons
        cancelBtn = dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.onCancel(tagObj);
                dismiss();
            }
        });
        deleteBtn = dialog.findViewById(R.id.deleteBtn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed word is checked only while its field is visible, and case is ignored,
                // so "DELETE" passes. The password is not checked here; it is handed to the
                // callback. Both texts are always passed, including the hidden one.
                if (deleteInput.getVisibility() == View.VISIBLE && !deleteInput.getEditText().getText().toString().equalsIgnoreCase("delete")) {
                    deleteInput.setError(c.getString(R.string.type_delete));
                } else {
                    if (callback != null)
                        callback.delete(tagObj, deleteInput.getEditText().getText().toString(), passwordInput.getEditText().getText().toString());

                    dismiss();
                }

            }
        });


    }

    public void show() {
        try {

            // A dialog built with a null context, or released by destroy, is never shown, and a
            // dialog already on screen is not shown twice.
            if (context == null) return;
            if (dialog.isShowing()) return;
            dialog.show();

            DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
            int width = displaymetrics.widthPixels;
            int height = displaymetrics.heightPixels;

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            // The window is sized after show(), at 90% of the screen width. Example: 1080 px gives
            // 972 px. Any exception during showing or sizing is swallowed.
            lp.width = (int) (width * 0.90f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
        } catch (Exception ignored) {
        }
    }

    public void dismiss() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears both references, so a later show returns early and a later dismiss does nothing.
     */
    public void destroy() {
        try {
            if (dialog != null) dialog.dismiss();
            context = null;
            dialog = null;
        } catch (Exception ignored) {
        }
    }
}
