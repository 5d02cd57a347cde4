package calrilor.com.app.history;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import c.j.a.d_2;
import c.j.a.o;

import calrilor.com.app.MainActivity;
import calrilor.com.app.R;

/**
 * Base for history screens that take over the back key; each subclass decides what closing the
 * screen means.
 */
public abstract class BaseFragment extends d_2 {

    @Override
    public void P() {
        super.P();
        // The view must be focusable in touch mode and hold focus, or its key listener never
        // receives key events.
        A().setFocusableInTouchMode(true);
        A().requestFocus();
        // The back key closes this screen instead of popping the fragment
        A().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                // Acting only on release runs closeScreen once per press; the back key's
                // ACTION_DOWN still returns false.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (i == KeyEvent.KEYCODE_BACK) {
                        closeScreen();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    protected abstract void closeScreen();

    @Override
    public void R() {
        System.gc();
        super.R();
    }

    public void showFragment(Context context, d_2 fragment)
    {
        // The context must be a MainActivity, or this cast throws ClassCastException.
        o transaction = ((MainActivity)context).e().a();;

        transaction.a(R.id.containerView, fragment);
        transaction.a();
    }
}
