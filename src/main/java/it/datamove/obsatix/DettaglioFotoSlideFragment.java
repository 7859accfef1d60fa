/*
 * Fragment that shows a single photo, given as a URI string, scaled by Glide to fit inside its
 * ImageView. create stores the string in the arguments so it survives when the fragment is
 * re-created.
 */
package it.datamove.obsatix;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

public class DettaglioFotoSlideFragment extends Fragment {

    private static final String ARG_PHOTO = "photo";

    private String photo;

    /**
     * Use this factory rather than the constructor; onCreate reads the photo back from the
     * arguments and expects it to be there.
     */
    public static DettaglioFotoSlideFragment create(String photo) {
        DettaglioFotoSlideFragment fragment = new DettaglioFotoSlideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PHOTO, photo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        photo = getArguments().getString(ARG_PHOTO);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_dettaglio_foto_slide, container, false);

        ImageView imageView = rootView.findViewById(R.id.imageView);
        // Glide loads the image asynchronously and fits the whole image inside the view without
        // cropping.
        Glide.with(getContext()).load(Uri.parse(photo)).centerInside().into(imageView);

        return rootView;
    }

}
