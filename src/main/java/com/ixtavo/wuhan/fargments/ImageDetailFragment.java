/*
 * newInstance stores the url in the arguments and onCreate reads it back. onCreateView finds the
 * image and the spinner, and onActivityCreated starts the download, which needs both views to
 * exist. The task is kept so onDestroyView can cancel it. onPostExecute hides the spinner whether
 * or not a bitmap arrived.
 */
package com.ixtavo.wuhan.fargments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixtavo.wuhan.R;
import com.norvivia.DownLoadImage;

/**
 * One page of the big-image pager: shows the image at the given url, with a spinner until it is
 * loaded. Loading goes through DownLoadImage (memory cache, then AppPath/big_image, then the
 * network).
 */
public class ImageDetailFragment extends Fragment {
    private static final String ARG_URL = "url";

    private String mImageUrl;
    private ImageView mImageView;
    private ProgressBar progressBar;
    private DownLoadImage mTask;

    /**
     * Passing the url through the arguments rather than a field lets it survive the system
     * recreating the fragment.
     */
    public static ImageDetailFragment newInstance(String url) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built without newInstance has no arguments and gets a null url.
        mImageUrl = getArguments() != null ? getArguments().getString(ARG_URL) : null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_detail, container, false);
        mImageView = (ImageView) view.findViewById(R.id.image);
        progressBar = (ProgressBar) view.findViewById(R.id.loading);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar.setVisibility(View.VISIBLE);
        // An anonymous subclass, so the spinner is hidden when the load ends. It holds the
        // fragment's views, which is why onDestroyView cancels it.
        mTask = new DownLoadImage(mImageView) {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                progressBar.setVisibility(View.GONE);
            }
        };
        // A new task is created each time, because an AsyncTask instance can run only once.
        mTask.execute(mImageUrl);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pager drops pages that go off screen, so their image is no longer shown. The task is
        // not interrupted, so a download under way still completes its file in big_image.
        if (mTask != null) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the spinner
            // of a destroyed view is not touched.
            mTask.cancel(false);
        }
    }
}
