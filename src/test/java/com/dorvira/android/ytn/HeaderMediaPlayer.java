package com.dorvira.android.ytn;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.Map;

/** Keeps the HTTP headers a player's source is set with (robolectric.properties), as the device's player sends them. */
@Implements(MediaPlayer.class)
public class HeaderMediaPlayer extends ShadowMediaPlayer {
    public Map<String, String> headers;

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        this.headers = headers;
        super.setDataSource(context, uri, headers);
    }
}
