/*
 * Builds an ACTION_SEND intent for a video, bound to the com.whatsapp package and carrying a file
 * Uri of the given file as its stream, and starts it from the held context.
 */
package com.ralnerix.cheezfunvideos.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Sends a downloaded video to WhatsApp.
 */
public class SharingImage {
    private final Context context;

    public SharingImage(Context context) {
        this.context = context;
    }

    public void whatsappShare(File file) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        // With the package set, only WhatsApp can take the intent; if it is not installed,
        // startActivity throws ActivityNotFoundException.
        share.setPackage("com.whatsapp");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        context.startActivity(share);
    }
}
