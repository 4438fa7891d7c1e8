/*
 * Loads the user into an editable form: first from UserService's cache, then from the server, with
 * showUser replacing the shared user field each time. Avatar taps, colour taps and a picked photo
 * each change user or photo and then call showPicture, which redraws the preview from those two
 * fields alone. Save copies the text fields, currency and checkbox into user and passes it, with
 * the optional photo bitmap, to UserService.editUser. The screen closes only when the server
 * reports success.
 */
package com.ixvofen.upsave.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.User;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.services.UserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * Edits the user's name, age, avatar or photo, colour, preferred currency and newsletter choice.
 * A successful save returns RESULT_OK.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * The activity itself, kept for the anonymous listeners and the Glide calls that need a
     * Context.
     */
    Context context;
    UserService userService;
    /**
     * Replaced as a whole by showUser; the click handlers and save write into whichever copy was
     * loaded last.
     */
    User user;
    /**
     * A newly picked photo, 200x200; null keeps the current picture.
     */
    Bitmap photo;
    /**
     * Currency codes from Currency.getAvailableCurrencies, sorted so the spinner lists them
     * alphabetically.
     */
    List<String> currencies = new ArrayList<>();

    Toolbar toolbar;
    ImageView profileImg;
    TextInputLayout nameLayout, ageLayout;
    RecyclerView avatarList, colorList;
    AvatarAdapter avatarAdapter;
    ColorAdapter colorAdapter;
    Spinner currencySpinner;
    CheckBox newsletterCheckbox;
    MaterialButton photoBtn, saveBtn;
    TextView message;

    public static void openActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ProfileActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        context = this;
        userService = new UserService(this);

        //Portrait view
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //set actionbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.profile);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        profileImg = findViewById(R.id.profile_img);
        nameLayout = findViewById(R.id.name);
        ageLayout = findViewById(R.id.age);
        newsletterCheckbox = findViewById(R.id.newsletter);
        message = findViewById(R.id.message);

        avatarList = findViewById(R.id.avatar_list);
        // A horizontal list; a tap's position is both the highlighted row and the stored value.
        avatarList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        avatarAdapter = new AvatarAdapter(this);
        avatarList.setAdapter(avatarAdapter);
        avatarAdapter.setClickListener(new AvatarAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                avatarAdapter.setSelected(position);
                // The position in the avatar list is stored directly as the avatar id, so the
                // adapter's order defines the ids: tapping the third item stores 2.
                user.avatarId = position;
                // the preview shows the avatar; photoUrl is not sent, the server drops the photo
                user.photoUrl = null;
                // A picked photo is dropped too, because showPicture draws photo ahead of any
                // avatar.
                photo = null;
                showPicture();
            }
        });

        colorList = findViewById(R.id.color_list);
        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new ColorAdapter(this, Utils.getAllColors(this));
        colorList.setAdapter(colorAdapter);
        colorAdapter.setClickListener(new ColorAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                colorAdapter.setSelected(position);
                // The colour is stored as its index in Utils.getAllColors, the same index
                // getColorAtIndex turns back into a colour in showPicture.
                user.color = position;
                // Only the background changes; the photo or avatar on it stays as it was.
                showPicture();
            }
        });

        // Every code the JVM knows is listed, not just the ones in common use.
        for (Currency currency : Currency.getAvailableCurrencies())
            currencies.add(currency.getCurrencyCode());
        Collections.sort(currencies);
        currencySpinner = findViewById(R.id.currency);
        currencySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, currencies));
        // The preferred currency is matched by its code string, and its place in the sorted list
        // gives the position.
        currencySpinner.setSelection(currencies.indexOf(UserService.getPreferredCurrency(this)));

        photoBtn = findViewById(R.id.photo_btn);
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ImageOnly limits the system picker to images; the chosen item arrives in the
                // pickMedia callback below.
                pickMedia.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build());
            }
        });

        saveBtn = findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // The cached user shows at once; the server's copy replaces it, as only that one carries
        // the newsletter choice.
        showUser(UserService.loadUserCache(this));
        userService.getUser(new UserService.UserListener() {
            @Override
            public void onDone(User loaded) {
                // Each load overwrites user and redraws every field, including the picture.
                showUser(loaded);
            }

            @Override
            public void onError(String error) {
                // On error the cached copy stays on screen and can still be edited and saved.
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    void showUser(User loaded) {
        // The form is then filled from this object, which is also the one save edits and sends.
        user = loaded;
        nameLayout.getEditText().setText(user.name);
        ageLayout.getEditText().setText(user.getAgeUI());
        newsletterCheckbox.setChecked(user.acceptedNewsletter);
        // The highlight follows user.color, the same index the colour list stores on a tap.
        colorAdapter.setSelected(user.color);
        if (user.isBuiltInAvatar())
            avatarAdapter.setSelected(user.avatarId);
        else
            // the photo stays unless an avatar is tapped: the server drops the photo for a sent avatar
            user.avatarId = null;
        showPicture();
    }

    /**
     * Registered as a field initializer, because registerForActivityResult must be called before
     * the activity reaches STARTED. The picture is cut to 200x200 as on the goal screens.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                // A cancelled picker returns null, leaving the current picture and photo as they
                // were.
                if (uri == null)
                    return;
                // Decoding is asynchronous: photo is set only when the bitmap is ready, so a save
                // before that sends no new photo.
                Glide.with(context)
                        .asBitmap()
                        .apply(new RequestOptions().centerCrop().override(200, 200))
                        .load(uri)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // The avatar highlight is cleared so the list no longer marks an
                                // avatar; the preview switches to the bitmap because showPicture
                                // checks photo first.
                                photo = resource;
                                avatarAdapter.deselect();
                                showPicture();
                            }
                        });
            });

    /**
     * Shows the new photo, else the built-in avatar or the uploaded photo, on the chosen colour.
     */
    void showPicture() {
        // The colour fills the view behind the circle-cropped image, so it shows in the
        // transparent corners around the circle.
        profileImg.setBackgroundColor(Utils.getColorAtIndex(context, user.color));
        // The same circle crop is used for all three picture sources.
        RequestOptions options = RequestOptions.circleCropTransform();
        // The order gives the precedence: a newly picked bitmap, then a built-in avatar, then the
        // photo at photoUrl.
        if (photo != null)
            Glide.with(context).load(photo).apply(options).into(profileImg);
        else if (user.isBuiltInAvatar())
            Glide.with(context).load(user.getAvatarRes()).apply(options).into(profileImg);
        else
            Glide.with(context).load(user.photoUrl).apply(options).into(profileImg);
    }

    public void save() {
        // The form fields reach user only here, so until save the in-memory user holds only the
        // picture and colour choices.
        user.name = nameLayout.getEditText().getText().toString();
        user.setAgeUI(ageLayout.getEditText().getText().toString());
        // The spinner's items are the code strings themselves, so the selected item is cast
        // straight to String.
        user.preferredCurrency = (String) currencySpinner.getSelectedItem();
        user.acceptedNewsletter = newsletterCheckbox.isChecked();
        message.setText(R.string.please_wait);
        message.setVisibility(View.VISIBLE);
        // The button stays disabled until a callback arrives, so one tap sends one edit.
        saveBtn.setEnabled(false);

        // A null photo means no new picture is passed along with the user.
        userService.editUser(user, photo, new OnEventListener() {
            @Override
            public void onSuccess(Object object) {
                // The opener gets RESULT_OK only after the server has accepted the edit.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String e) {
                // On failure the message view keeps the error and the button is enabled again, so
                // the same edits can be saved once more.
                Toast.makeText(context, e, Toast.LENGTH_LONG).show();
                message.setText(e);
                saveBtn.setEnabled(true);
            }
        });
    }
}
