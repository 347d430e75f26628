/*
 * Shows a live preview from camera 0 with a frame image laid over it, and takes framed photos.
 * onCreateView opens the camera, hands it to the preview view, loads the frame from the Camera
 * category into the overlay and wires the button. The JPEG callback decodes the shot and passes
 * it, with the frame URL and this fragment, to AsyncBitmapTask. onSaveComplete resumes the preview
 * afterwards, and onDestroyView releases the camera.
 */
package app.fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.Classes.CameraPreview;
import com.ixtadex.aicn.MainActivity;

import app.core.AsyncBitmapTask;
import app.core.BaseFragment;
import app.core.CameraHelper;
import app.data.AppDataStore;
import app.model.ScreenType;

/**
 * The camera with the park's photo frame over its preview; the button takes a picture and saves
 * it inside the frame.
 */
public class CameraFragment extends BaseFragment {
    private FragmentActivity activity;
    /**
     * Held from onCreateView until onDestroyView releases it and sets it to null. The click
     * handler and onSaveComplete check for null before they use it.
     */
    private Camera camera;
    /**
     * Kept in a field so the picture callback, which runs later, can pass the same frame to the
     * save.
     */
    private String frameUrl;

    public static final CameraFragment newInstance() {
        CameraFragment f = new CameraFragment();
        if (!MainActivity.fragmentClasses.contains(CameraFragment.class)) {
            MainActivity.fragmentStack.add(f);
            MainActivity.fragmentClasses.add(CameraFragment.class);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = super.getActivity();
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_camera, container, false);
        rootView.findViewById(R.id.header_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((MainActivity) getActivity()).navigateBack();
            }
        });

        // The camera is given to the preview only when it is reported available; otherwise the
        // preview stays empty.
        camera = CameraHelper.openCamera(0);
        if (CameraHelper.isCameraAvailable(camera)) {
            ((CameraPreview) rootView.findViewById(R.id.camera_preview)).setCamera(camera, 0);
        }

        // The Camera category's text holds the frame image.
        frameUrl = AppDataStore.getCategoryBackgroundImage(activity, ScreenType.Camera);
        if (frameUrl != null && !frameUrl.isEmpty()) {
            // The frame view is fitted using the two padding views and the full screen height in
            // pixels from the system display metrics.
            AsyncBitmapTask.loadAndFitImage(activity, frameUrl, rootView.findViewById(R.id.camera_top_padding),
                    rootView.findViewById(R.id.camera_bottom_padding), (ImageView) rootView.findViewById(R.id.camera_frame),
                    Resources.getSystem().getDisplayMetrics().heightPixels);
        }

        Button button = (Button) rootView.findViewById(R.id.camera_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera == null) return;
                // Only the JPEG callback is given; the shutter and raw callbacks are null.
                // android.hardware.Camera stops the preview after takePicture, which is why
                // onSaveComplete restarts it.
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera c) {
                        Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                        AsyncBitmapTask.saveWithOverlay(activity, frameUrl, photo, CameraFragment.this);
                    }
                });
            }
        });
        return rootView;
    }

    /** Saving is over, whether or not the picture was saved: the preview goes on. */
    public void onSaveComplete() {
        if (camera != null) camera.startPreview();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
