package calrilor.com.app.history;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import calrilor.com.app.R;

/**
 * A slide showing one remote image; tapping it opens the member page in the browser.
 */

public class SlideFragment extends Fragment {

    /* URL of the image shown by this slide */
    private String imageUrl;

    /**
     * Create a new instance of the SlideFragment.
     *
     * @return {@link SlideFragment}
     */
    public static SlideFragment newInstance(int titleText, String linkUrl) {
        // create a new instance of this fragment
        SlideFragment f = new SlideFragment();

        // create a bundle to pass our data
        Bundle bundle = new Bundle();
        // These keys must match the ones read back in onCreate().
        bundle.putInt("someInt", titleText);
        bundle.putString("someString", linkUrl);

        // add the bundle (arguments) to this SlideFragment
        f.setArguments(bundle);

        return f;
    }

    /**
     * Inflates the slide, loads its image from the URL and opens the member page on click.
     *
     * @return the view this fragment contains
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_slide, container, false);

        // imageUrl holds whatever onCreate() stored; it stays null until onCreate() has run.
        ImageView iv = v.findViewById(R.id.slide_image);

        // Bind image from a remote image URL.
        Glide.with(getContext())
                .load(imageUrl)
                .into(iv);

        // Bind onClick behaviour
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Open link in the browser with action intent.
                String url = "https://acme.example/member";
                // The target is fixed: every slide opens the same page, whatever linkUrl was
                // passed to newInstance.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the argument values by key :
        getArguments().getInt("someInt", 0);
        // "someString" carries the linkUrl from newInstance, which is used as the image source,
        // not as the click target. getString yields null when the key is absent.
        imageUrl = getArguments().getString("someString");
    }
}
