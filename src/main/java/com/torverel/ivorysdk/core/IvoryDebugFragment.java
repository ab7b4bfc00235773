/*
 * Hosts a debug view drawn by native code. The fragment inflates a layout with a GLSurfaceView,
 * runs an OpenGL ES 2 context on it, and forwards surface lifecycle, each frame and touch input to
 * native methods. Only one instance may own a view at a time, tracked by the static instance
 * field, and the surface view's GL thread is paused and resumed along with the fragment.
 * SetGLSurfaceViewRect lets callers place the view using fractions of the display size.
 */
package com.torverel.ivorysdk.core;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class IvoryDebugFragment extends Fragment {
    private GLSurfaceView _glSurfaceView = null;

    /**
     * Set by the first fragment that creates its view and cleared in that fragment's
     * onDestroyView; while it is set, other instances refuse to create a view.
     */
    public static IvoryDebugFragment instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A second fragment gets a null view, so it shows nothing and never sets up GL.
        if (instance != null) {
            PlatformHelper.Instance.LogErrorNative("Trying to create a second IvoryDebugFragment!");
            return null;
        }

        instance = this;

        View vv = null;

        PlatformHelper platformHelper = PlatformHelper.Instance;
        int reqEglVersion = platformHelper.GetReqGlEsVersion();
        // Without GL ES 2 support no view is inflated and null is returned. _glSurfaceView then
        // stays null, so the pause, resume and resize methods do nothing.
        if (reqEglVersion >= 131072) { // 0x20000 OpenGL ES 2
            platformHelper.LogWarningNative("This device support OpenGL ES " + Integer.toHexString(reqEglVersion));

            vv = inflater.inflate(R.layout.ivorydebugfragment, container, false);

            _glSurfaceView = vv.findViewById(R.id.glSurfaceViewID);
            // The client version has to be set before setRenderer, which starts the GL rendering
            // thread.
            _glSurfaceView.setEGLContextClientVersion(2);
            _glSurfaceView.setRenderer(new RendererWrapper());

            vv.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The position is sent for every event, including moves; only down and up also
                    // change the pressed flag. Returning true consumes the event so the view keeps
                    // receiving the rest of the gesture.
                    nativeOnTouch(event.getX(), event.getY());

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        nativeOnTouchDown(true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        nativeOnTouchDown(false);
                    }
                    return true;
                }
            });
        } else {
            platformHelper.LogErrorNative("This device does not support OpenGL ES 2.");
        }

        return vv;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PlatformHelper.Instance.LogNative("IvoryDebugFragment.onDestroyView() has been called.");
        // Only the owning fragment tears down native state and frees the slot for a new fragment.
        if (instance == this) {
            nativeOnDestroy();
            instance = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (_glSurfaceView != null) {
            // GLSurfaceView needs its host's pause and resume passed on so it can stop and restart
            // its render thread.
            _glSurfaceView.onPause();
            nativeOnDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (_glSurfaceView != null) {
            _glSurfaceView.onResume();
        }
    }

    private native void nativeOnDestroy();
    private native void nativeOnTouch(float x, float y);
    private native void nativeOnTouchDown(boolean down);

    /**
     * GLSurfaceView calls these methods on its GL thread, so the native methods run there with the
     * context current.
     */
    public class RendererWrapper implements GLSurfaceView.Renderer {
        public RendererWrapper() {

        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            nativeOnSurfaceCreated();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            nativeOnSurfaceChanged(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            nativeOnDrawFrame();
        }

        public native void nativeOnSurfaceCreated();
        public native void nativeOnSurfaceChanged(int width, int height);
        public native void nativeOnDrawFrame();
    }

    /**
     * The arguments are fractions of the display size in pixels. Example: on a 1080 by 1920
     * display, originX 0.25 and width 0.5 give leftMargin 270 and width 540. The params are
     * applied to the surface view's parent, which must be a FrameLayout, and getActivity() needs
     * the fragment to be attached.
     */
    public void SetGLSurfaceViewRect(float originX, float originY, float width, float height) {
        if (_glSurfaceView != null) {
            FrameLayout parent = (FrameLayout) _glSurfaceView.getParent();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int deviceWidth = displayMetrics.widthPixels;
            int deviceHeight = displayMetrics.heightPixels;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (width * deviceWidth), (int) (height * deviceHeight));
            layoutParams.leftMargin = (int) (originX * deviceWidth);
            layoutParams.topMargin = (int) (originY * deviceHeight);
            parent.setLayoutParams(layoutParams);
        }
    }
}
