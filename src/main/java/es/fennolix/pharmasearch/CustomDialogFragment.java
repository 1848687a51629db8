/*
 * Shows a dialog built from custom_dialog_layout, with no title bar, the fullscreen window flag
 * and a transparent window background. It holds an optional title, a message and one button. The
 * fragment is retained across configuration changes. Its button is wired to DialogButtonListener,
 * which runs the optional DialogCallback and then dismisses the dialog.
 */
package es.fennolix.pharmasearch;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class CustomDialogFragment extends DialogFragment {

    /**
     * All three stay null when the no-argument constructor is used; a null or empty title hides
     * the title view.
     */
    private String title,message,buttonText;

    DialogCallback callback;

    /**
     * onConfirm runs on the button click, before the dialog is dismissed.
     */
    interface DialogCallback{
        void onConfirm();
    }
    public void setCallback(DialogCallback callback){
        this.callback=callback;
    }

    public CustomDialogFragment(String title, String message, String buttonText){
        this.title=title;
        this.message=message;
        this.buttonText=buttonText;
    }

    public CustomDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, 0);
        // Retention is set only on first creation, so on rotation this instance and its fields are
        // kept instead of being recreated with the empty constructor.
        if (savedInstanceState == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The title feature must be requested before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.custom_dialog_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView dialogTitle=(TextView) dialog.findViewById(R.id.dialogTitle);
        if(title!= null && !title.isEmpty()) {
            dialogTitle.setText(title);
        }
        else {
            dialogTitle.setVisibility(View.GONE);
        }
        TextView dialogMessage=(TextView) dialog.findViewById(R.id.dialogMessage);
        dialogMessage.setText(message);
        Button dialogButton=(Button) dialog.findViewById(R.id.dialogButton);
        dialogButton.setText(buttonText);
        dialogButton.setOnClickListener(new DialogButtonListener(this));

        // Back presses and outside touches do not close the dialog, so only the button does.
        setCancelable(false);
        dialog.show();
        return dialog;
    }
}
