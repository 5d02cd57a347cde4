/*
 * Wraps one indeterminate progress AlertDialog built from layout_progress_dialog. It is created
 * once in the constructor and then shown and hidden as often as needed through show() and
 * dismiss(). It is non-cancelable and its window background is transparent, so only the layout's
 * own content is visible and Back does not close it.
 */
package calrilor.com.app.dialog2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import calrilor.com.app.R;

public class ProgressDialogHelper {
    
    private Context context;
    private LayoutInflater inflater;
    private AlertDialog.Builder builder;
    private AlertDialog dialog; 

    public ProgressDialogHelper(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        init();
    }

    private void init() {
        builder = new AlertDialog.Builder(context);
        View view = inflater.inflate(R.layout.layout_progress_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);

        ProgressBar progressBar = view.findViewById(R.id.dialog_progressBar);
        progressBar.setIndeterminate(true);

        dialog = builder.create();
        // The title feature is requested right after create() and before any show(), while the
        // window can still accept feature changes.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

}
