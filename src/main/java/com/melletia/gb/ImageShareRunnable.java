package com.melletia.gb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares one image file with ACTION_SEND through a chooser. The file goes as a content URI of the
 * app's FileProvider, readable by the receiving app. The chooser is started for
 * SHARE_IMAGE_REQUEST_CODE, so its result ends the share in ShareImageHelper.onShareEnd.
 */
class ImageShareRunnable implements Runnable
{
    private AppActivity _app;
    private Context _context;
    private String _imagePath;
    private String _mimeType;

    public ImageShareRunnable(AppActivity app, Context context, String imagePath, String mimeType) {
        _app = app;
        _context = context;
        _imagePath = imagePath;
        _mimeType = mimeType;
    }

    public void run() {
        Uri imageUri = FileProvider.getUriForFile(_context, "com.melletia.gb.fileprovider", new File(_imagePath));

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(_mimeType);
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        _app.startActivityForResult(Intent.createChooser(share, null), ShareImageHelper.SHARE_IMAGE_REQUEST_CODE);
    }
}
