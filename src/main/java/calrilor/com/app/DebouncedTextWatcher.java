/*
 * Delays reaction to text edits. Each afterTextChanged cancels any pending background task and
 * starts a new one that sleeps for delayMillis. The new task then passes the Editable to the
 * subclass's onDebouncedTextChanged on the main thread. In a burst of quick edits only the last
 * one is delivered, because cancelled tasks never reach onPostExecute.
 */
package calrilor.com.app;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;

public abstract class DebouncedTextWatcher implements TextWatcher {

    private DebounceTask debounceTask;

    private long delayMillis;

    public DebouncedTextWatcher(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The lock keeps the cancel of the old task and the start of its replacement together as
        // one step on the shared field.
        synchronized (this) {

            if (this.debounceTask != null) {
                this.debounceTask.cancel(true);
            }

            this.debounceTask = new DebounceTask();
            this.debounceTask.execute(s);
        }
    }

    public abstract void onDebouncedTextChanged(Editable s);

    private class DebounceTask extends AsyncTask<Editable, Void, Editable> {

        @Override
        protected Editable doInBackground(Editable... s) {
            try {
                // A newer edit calls cancel(true), which interrupts this sleep; the cancelled task
                // then goes to onCancelled instead of onPostExecute, so its text is dropped.
                Thread.sleep(DebouncedTextWatcher.this.delayMillis);

            } catch (InterruptedException e) {
                // cancelled by a newer edit
            }

            return s[0];
        }

        @Override
        protected void onPostExecute(Editable s) {
            super.onPostExecute(s);

            DebouncedTextWatcher.this.onDebouncedTextChanged(s);
        }

    }

}
