/*
 * Base class for screens placed in the activity's container view. On resume, the root view takes
 * focus so that a released back key calls the subclass's closeScreen, and showFragment swaps
 * another fragment into that container.
 */
package calrilor.com.app.history;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import calrilor.com.app.MainActivity;
import calrilor.com.app.R;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        // The view must be focusable in touch mode and hold focus, or it never receives key events
        // and the back listener below does nothing.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // The back key closes this screen instead of popping the fragment
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                // Only the key release is handled, so one back press calls closeScreen once rather
                // than on both down and up; every other key returns false and gets default
                // handling.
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
    public void onStop() {
        System.gc();
        super.onStop();
    }

    public void showFragment(Context context, Fragment fragment)
    {
        // The context must be a MainActivity, or this cast throws ClassCastException.
        FragmentTransaction transaction = ((MainActivity)context).getSupportFragmentManager().beginTransaction();;

        transaction.replace(R.id.containerView, fragment);
        transaction.commit();
    }
}
