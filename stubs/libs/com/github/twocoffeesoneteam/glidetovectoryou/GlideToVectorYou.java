// Stand-in for GlideToVectorYou (com.github.corouteam:GlideToVectorYou), which cannot be had here:
// Glide fetches the file, androidsvg (com.caverock:androidsvg-aar) parses it, and the ImageView
// gets a PictureDrawable made from it.
package com.github.twocoffeesoneteam.glidetovectoryou;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GlideToVectorYou {
    private Context context;

    public static GlideToVectorYou init() {
        return new GlideToVectorYou();
    }

    public GlideToVectorYou with(Context context) {
        this.context = context;
        return this;
    }

    public void load(Uri uri, ImageView imageView) {
        Glide.with(context).download(uri).into(new CustomViewTarget<ImageView, File>(imageView) {
            @Override
            public void onResourceReady(File file, Transition<? super File> transition) {
                try (InputStream in = new FileInputStream(file)) {
                    view.setImageDrawable(new PictureDrawable(SVG.getFromInputStream(in).renderToPicture()));
                } catch (IOException | SVGParseException e) {
                    Log.w("GlideToVectorYou", "not an SVG: " + uri, e);
                }
            }

            // A failed download leaves the view unchanged and tells no one, while the library can
            // show an error placeholder and call a listener, set through setPlaceHolder and
            // withListener, which this stub lacks.
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(Drawable placeholder) {
            }
        });
    }
}
