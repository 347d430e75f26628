/*
 * Shows a camera's live frames in this SurfaceView and, when the camera's current focus mode is
 * auto or macro, starts one autofocus pass, logging each outcome through ApiClient. setCamera
 * stores the camera and goes through initHolder. On the first call, initHolder registers this view
 * as the surface callback so the preview starts from surfaceCreated. On later calls, it restarts
 * the preview at once on the stored holder.
 */
package com.ixtadex.aicn.Classes;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import api.ApiClient;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {
  private Camera camera;
  private SurfaceHolder holder;
  /**
   * Defaults to the back-facing camera until setCamera supplies an id.
   */
  private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
  private boolean focused = false;
  /**
   * Constructor
   */
  public CameraPreview(Context context, AttributeSet attr) {
    super(context, attr);
  }
  /**
   * Initializes the SurfaceHolder (creates one if needed)
   */
  private void initHolder() {
    // The surface may not exist yet on the first call, so starting the preview is left to
    // surfaceCreated.
    if (holder == null) {
      holder = this.getHolder();
      holder.addCallback(this);
      holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    } else {
      startPreview(holder);
    }
  }
  /**
   * Set the camera to be used for previewing.
   */
  public void setCamera(Camera c, int cameraId) {
    // The camera has to be set before surfaceCreated fires, because startPreview dereferences it
    // and any exception there is only logged.
    this.camera = c;
    this.cameraId = cameraId;
    initHolder();
  }
  /**
   * Starts the preview and, if possible sets autofocus on
   */
  private void startPreview(SurfaceHolder holder) {
    try {
      String message;
      camera.setPreviewDisplay(holder);
      // Rotates the preview by a fixed 90 degrees, whatever cameraId holds.
      camera.setDisplayOrientation(90);
      camera.startPreview();
      // test to see if autofocus is available
      if(camera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) ||
      camera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
        camera.autoFocus(this);
        message = "Autofocus supported ("+camera.getParameters().getFocusMode()+"), started";
      } else message = "Autofocus not supported: "+camera.getParameters().getFocusMode();
      ApiClient.log(message);
    } catch (Exception e) {
      ApiClient.log("Error setting Camera preview holder "+e.toString());
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    this.startPreview(holder);
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    // The only place focused is written; it holds the result of the most recent autofocus pass.
    this.focused = success;
    ApiClient.log("AutoFocus = "+this.focused);
  }
}
