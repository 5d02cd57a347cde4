/*
 * Shows user messages from a stored Context: a long toast with a custom layout, white text on a
 * yellow card, and two dismissable dialogs. The two dialog methods run the same steps and differ
 * only in the layout they inflate, dialog_info or notifikasi. Each of those layouts must contain
 * title, content and bt_close views. DetailReward's claim task uses the info dialog when the claim
 * succeeds and the notification dialog otherwise.
 */
package calrilor.com.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import calrilor.com.app.R;

/**
 * Aplikasi pesan:
 * 1. Toast
 * 2. Dialog
 */
public class MessageHelper {
    /**
     * Used to inflate layouts, read colours and build the toast and dialogs; DetailReward passes
     * its activity here, which gives the dialogs a window to attach to.
     */
    private Context context;

    public MessageHelper(Context context) {
        this.context = context;
    }

    public void showToast(String message) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflated with no parent because the view becomes the toast's own view rather than part
        // of a hierarchy.
        View layout = inflater.inflate(R.layout.toast_custom, null);

        TextView text = layout.findViewById(R.id.text);
        text.setTextColor(Color.WHITE);
        text.setText(message);

        CardView lyt_card = layout.findViewById(R.id.lyt_card);
        lyt_card.setCardBackgroundColor(this.context.getResources().getColor(R.color.yellow_800));

        Toast toast = new Toast(this.context);
        toast.setDuration(Toast.LENGTH_LONG);
        // setView replaces the default text toast with the inflated custom layout.
        toast.setView(layout);
        toast.show();
    }

    public void showInfoDialog(String title, String description) {

        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the window's current attributes so that applying them later changes only the
        // width and height.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView judul = dialog.findViewById(R.id.title);
        judul.setText(title);

        TextView desk = dialog.findViewById(R.id.content);
        desk.setText(description);

        AppCompatButton bt_close = dialog.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // The wrap-content size is applied after show(), to the window as it is displayed.
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Runs the same steps as showInfoDialog with the notifikasi layout, so any change to one
     * dialog's view ids must be made in both layouts.
     */
    public void showNotificationDialog(String title, String description) {

        final Dialog dialog2 = new Dialog(this.context);
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setContentView(R.layout.notifikasi);
        dialog2.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog2.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView judul = dialog2.findViewById(R.id.title);
        judul.setText(title);

        TextView desk = dialog2.findViewById(R.id.content);
        desk.setText(description);

        AppCompatButton bt_close = dialog2.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });

        dialog2.show();
        dialog2.getWindow().setAttributes(lp);

    }
}
