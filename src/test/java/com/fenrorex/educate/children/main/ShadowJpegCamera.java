/*
 * Stands in for Robolectric's camera shadow for the Camera class: takePicture calls the shutter
 * callback and then the JPEG callback on the calling thread, skipping the raw callback, with a
 * freshly encoded 320x240 JPEG.
 */
package com.fenrorex.educate.children.main;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Robolectric's camera hands the JPEG callback an empty picture; this one hands it a small JPEG
 * (a green 320x240 picture), as a device's camera would.
 */
@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {

    /**
     * Robolectric injects the Camera being shadowed; it is passed back to the JPEG callback as its
     * camera argument.
     */
    @RealObject
    private Camera camera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Each callback may be null, as Camera.takePicture allows, and null ones are skipped.
        if (shutter != null) shutter.onShutter();
        if (jpeg != null) jpeg.onPictureTaken(picture(), camera);
    }

    /**
     * Encodes a new byte array on every call; package-private, so tests in this package can call
     * it directly.
     */
    static byte[] picture() {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) for (int x = 0; x < 320; x++) image.setRGB(x, y, 0x28A028);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Writing to an in-memory stream is not expected to throw; any IOException is rethrown
            // unchecked because takePicture declares no checked exceptions.
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
