/*
 * Supplies the Cast framework's configuration. It sets the receiver application, reconnection and
 * the media options. The media options name ExpandedControlsActivity as the expanded controller
 * and use a picker that takes the first image from the media metadata.
 */
package com.evtatra.castme.cast;

import android.content.Context;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.common.images.WebImage;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setImagePicker(new MetadataImagePicker())
                .setNotificationOptions(null)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        return new CastOptions.Builder()
                .setReceiverApplicationId("YOUR_CAST_RECEIVER_APP_ID")
                .setCastMediaOptions(mediaOptions)
                .setEnableReconnectionService(true)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returns null, so no session providers are added beyond the Cast one.
        return null;
    }

    /**
     * A simple custom picker that selects the first image from a media's metadata.
     */
    private static class MetadataImagePicker extends ImagePicker {

        @Override
        public WebImage onPickImage(MediaMetadata mediaMetadata, int type) {
            // Null or image-less metadata yields null, so no image is shown.
            if ((mediaMetadata == null) || !mediaMetadata.hasImages()) {
                return null;
            }
            List<WebImage> images = mediaMetadata.getImages();
            // Always the first image, whatever image type the framework asks for.
            return images.get(0);
        }
    }

}
