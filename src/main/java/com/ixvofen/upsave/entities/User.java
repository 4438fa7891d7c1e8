/*
 * Holds a user's profile as read from server JSON and builds a round avatar bitmap for display.
 * getAvatarBitmap loads either a bundled avatar image or photoUrl through Glide and draws it over
 * a circle in the user's color with a border ring. It caches the result in avatarBitmap and hands
 * it to the listener. isMe compares this id with the signed-in user cached by UserService, and the
 * UI age helpers convert between the nullable age and text.
 */
package com.ixvofen.upsave.entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.listeners.OnDoneTagListener;
import com.ixvofen.upsave.network.Decoder;
import com.ixvofen.upsave.services.UserService;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public Long id;
    public String name;
    public String email;
    public String password;
    /**
     * Filled only by getAvatarBitmap's load callbacks; once it is set, later calls reuse it
     * without reloading.
     */
    Bitmap avatarBitmap; //cached used bitmap
    public String photoUrl;
    public String fbId;
    public String referralCode;
    public String fbToken;
    public String googleToken;
    public Integer age;
    public Date dateCreated;
    public Date dateUpdated;
    public boolean verifiedEmail;
    public int credits;
    public int color;
    public boolean acceptedNewsletter;
    public Integer avatarId;
    public boolean hasSetPassword;
    public boolean isPremium;
    public String preferredCurrency;

    /**
     * Returns false when either id is null; otherwise it compares the boxed values with equals, so
     * two equal ids in separate Long objects still match.
     */
    public boolean isMe(Context context) {
        Long userId = UserService.loadUserCache(context).id;
        if (userId == null) {
            return false;
        } else if (id == null) {
            return false;
        } else {
            return userId.equals(id);
        }
    }

    /**
     * Returns null until a getAvatarBitmap load has finished.
     */
    public Bitmap getAvatarBitmapCached() {
        if (avatarBitmap != null) {
            return avatarBitmap;
        }
        return null;
    }

    /**
     * A null context returns without calling the listener. With a cached bitmap the listener runs
     * at once; otherwise it runs later from Glide's callback, and only on success, since no
     * failure callback is overridden. The tag is passed back unchanged so a caller can match
     * replies to requests.
     */
    public void getAvatarBitmap(final Context context, final OnDoneTagListener<Bitmap> listener, final int tag) {
        if (context == null) {
            return;
        }
        if (avatarBitmap != null) {
            listener.onSuccess(avatarBitmap, tag);
            return;
        }
        // The image is 40dp across, with a 3dp ring margin on each side.
        final int size = (int) Utils.DPtoPX(40, context);
        final int border = (int) Utils.DPtoPX(3, context);

        RequestOptions requestOptions = RequestOptions.circleCropTransform();

        if (this.isBuiltInAvatar()) {
            // Loading through the application context keeps the request from being tied to a
            // single screen's lifecycle.
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .apply(requestOptions)
                    .override(size, size)
                    .load(getAvatarRes())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            Paint fillPaint = new Paint();
                            fillPaint.setAntiAlias(true);
                            // The color is read at draw time, so a color change made before the
                            // load finishes is used.
                            fillPaint.setColor(getColor(context));
                            fillPaint.setStyle(Paint.Style.FILL);

                            Paint borderPaint = new Paint();
                            borderPaint.setAntiAlias(true);
                            borderPaint.setColor(ContextCompat.getColor(context, R.color.colorSecondary));
                            borderPaint.setStyle(Paint.Style.STROKE);
                            borderPaint.setStrokeWidth(border);

                            // The bitmap adds a border margin on every side; if size is 80px and
                            // border 6px, it is 92px square with the circle centered at 46.
                            avatarBitmap = Bitmap.createBitmap(size + border + border, size + border + border, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(avatarBitmap);
                            // The fill circle goes under the cropped image so any transparent
                            // pixels show the user's color.
                            canvas.drawCircle(size / 2f + border, size / 2f + border, size / 2f, fillPaint);
                            canvas.drawBitmap(resource, border, border, null);
                            // The stroke is centered on the image edge, so half its width falls
                            // into the margin.
                            canvas.drawCircle(size / 2f + border, size / 2f + border, size / 2f, borderPaint);
                            listener.onSuccess(avatarBitmap, tag);

                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } else {
            // Same steps as above, but the source is the photoUrl address.
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .apply(requestOptions)
                    .override(size, size)
                    .load(photoUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                            Paint fillPaint = new Paint();
                            fillPaint.setAntiAlias(true);
                            fillPaint.setColor(getColor(context));
                            fillPaint.setStyle(Paint.Style.FILL);

                            Paint borderPaint = new Paint();
                            borderPaint.setAntiAlias(true);
                            borderPaint.setColor(ContextCompat.getColor(context, R.color.colorSecondary));
                            borderPaint.setStyle(Paint.Style.STROKE);
                            borderPaint.setStrokeWidth(border);

                            // This repeats the drawing steps of the built-in avatar branch. Keep
                            // both branches in step.
                            avatarBitmap = Bitmap.createBitmap(size + border + border, size + border + border, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(avatarBitmap);
                            canvas.drawCircle(size / 2f + border, size / 2f + border, size / 2f, fillPaint);
                            canvas.drawBitmap(resource, border, border, null);
                            canvas.drawCircle(size / 2f + border, size / 2f + border, size / 2f, borderPaint);
                            listener.onSuccess(avatarBitmap, tag);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }

    }

    /**
     * color is an index into a palette resolved by Utils, not a color value.
     */
    public int getColor(Context context) {
        return Utils.getColorAtIndex(context, color);
    }

    public int getAvatarRes() {
        // A null avatarId falls back to index 0.
        if (avatarId == null) {
            return Utils.getAvatarImgRes(0);
        } else {
            return Utils.getAvatarImgRes(avatarId);
        }
    }

    /**
     * A null age becomes an empty string, the same text setAgeUI treats as clearing it.
     */
    public String getAgeUI() {
        if (age == null) {
            return "";
        }
        return age + "";
    }
    /**
     * An empty string clears age; text that does not parse leaves the previous age unchanged.
     */
    public void setAgeUI(String ageString) {
        if (ageString.length()==0) {
            age=null;
            return;
        }
        try {
            age = Integer.parseInt(ageString);
        } catch (Exception ignored) {
        }
    }

    /**
     * A null or empty photoUrl selects the bundled avatar image.
     */
    public boolean isBuiltInAvatar() {
        return (photoUrl == null || photoUrl.length() == 0);
    }

    public boolean hasSetName() {
        return (name != null && name.length() > 0);
    }

    /**
     * Returns "Unnamed" for a null or empty name.
     */
    public String getName() {
        if (!hasSetName()) {
            return "Unnamed";
        }
        return name;
    }


    public void fromJSON(JSONObject obj) {
        // user_id, when present and not null, overrides id; the tokens, password, referral code
        // and fbId are never read here.
        try {
            this.id = Decoder.getLong(obj, "id");
            if(obj.has("user_id")&&!obj.isNull("user_id")){
                this.id = Decoder.getLong(obj, "user_id");
            }
            this.name = Decoder.getString(obj, "name");
            this.email = Decoder.getString(obj, "email");
            this.age = Decoder.getInteger(obj, "age");
            this.acceptedNewsletter = Decoder.getBoolean(obj, "newsletter");
            this.photoUrl = Decoder.getString(obj, "photo_url");
            this.hasSetPassword = Decoder.getBoolean(obj, "has_set_password");
            this.credits =  Decoder.getInt(obj, "credits");
            this.dateCreated =  Decoder.getDate(obj, "created_at");
            this.dateUpdated =  Decoder.getDate(obj, "updated_at");
            this.isPremium = Decoder.getBoolean(obj, "is_premium");
            this.preferredCurrency =  Decoder.getString(obj, "preferred_currency");
            this.avatarId = Decoder.getInt(obj, "avatar_id");
            this.color =  Decoder.getInt(obj, "color");

        } catch (JSONException e) {
            // A JSONException stops at the failing key, leaving later fields unchanged.
            e.printStackTrace();
        }
    }
}
