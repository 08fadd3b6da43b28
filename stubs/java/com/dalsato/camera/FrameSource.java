/*
 * Stand-in for the device camera, which this machine does not have: a plain frame source. It
 * captures nothing by itself; a frame handed to deliver() (greyscale or NV21 preview bytes: the
 * first width x height bytes are the luminance plane) reaches the listener that opened it, as a
 * camera preview frame would.
 */
package com.dalsato.camera;

public class FrameSource {

    public interface FrameListener {
        void onFrame(byte[] data, int width, int height);
    }

    private static FrameListener listener;

    public static void open(FrameListener frameListener) {
        listener = frameListener;
    }

    public static void close(FrameListener frameListener) {
        if (listener == frameListener) {
            listener = null;
        }
    }

    /** Hands one frame to the open listener; false when no scanner is open. */
    public static boolean deliver(byte[] data, int width, int height) {
        if (listener == null) {
            return false;
        }
        listener.onFrame(data, width, height);
        return true;
    }
}
