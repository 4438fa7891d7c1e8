/*
 * Builds the "more" menu screen. onCreateView inflates the layout and wires each card and the
 * profile views to open the profile, settings, premium, feedback or login screens, then calls
 * refreshUser to fill in the header. refreshUser asks UserService for the cached user and hands it
 * to refreshUser(User). That method loads the avatar with the shared Glide RequestManager, tints
 * the backdrop and sets the name. userService and glideProfileImg are set in onCreateView and must
 * exist before either refresh method runs. onActivityResult reuses the same path to reload the
 * header whenever a result reaches this fragment.
 */
package com.ixvofen.upsave.ui.mainMenu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.User;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.Settings.SettingsActivity;
import com.ixvofen.upsave.ui.account.LoginActivity;
import com.ixvofen.upsave.ui.account.ProfileActivity;
import com.ixvofen.upsave.ui.premium.PremiumActivity;
import com.ixvofen.upsave.ui.premium.PremiumDetails;

public class MoreFragment extends Fragment {
    TextView username;

    ImageView profileImg;
    ImageView profileImgBack;


    /**
     * Rebuilt on each refreshUser(User) call, and its signature ties Glide's cache entry to the
     * user's dateUpdated.
     */
    RequestOptions requestOptions;
    RequestManager glideProfileImg;

    UserService userService;

    CardView feedbackBtn, settingsButton, signoutBtn, premiumCard, profileBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_more, container, false);

        // The view is already inflated, but when the fragment has no activity this returns null,
        // so no view is shown and none of the fields below are set.
        if (getActivity() == null) {
            return null;
        }
        // Both are needed by refreshUser, which runs at the end of this method and again from
        // onActivityResult.
        userService = new UserService(getContext());
        glideProfileImg = Glide.with(getContext());

        feedbackBtn = v.findViewById(R.id.feedback_btn);
        settingsButton = v.findViewById(R.id.settings_btn);
        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFeedback();
            }
        });
        profileBtn = v.findViewById(R.id.profile_btn);
        profileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileActivity.openActivity(getActivity(), 874);
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsActivity.openActivity(getContext());
            }
        });
        premiumCard = v.findViewById(R.id.go_premium_card);
        premiumCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PremiumActivity.openActivity(getContext(), PremiumDetails.PREMIUM_MORE_MENU_BUTTON);
            }
        });
        signoutBtn = v.findViewById(R.id.signout_btn);
        signoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out and opens the login screen, then finishes the hosting activity so it is
                // removed rather than kept beneath the login screen.
                userService.logout();
                LoginActivity.openActivity(getContext());
                getActivity().finish();
            }
        });

        // Premium status is read only here, when the view is created, so the card's visibility is
        // not updated again while this view exists.
        if(UserService.isPremium(getContext())){
            premiumCard.setVisibility(View.GONE);
        }else{
            premiumCard.setVisibility(View.VISIBLE);
        }

        username = v.findViewById(R.id.username);
        profileImg = v.findViewById(R.id.profile_img);
        profileImgBack = v.findViewById(R.id.profile_img_back);

        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileActivity.openActivity(getActivity(), 874);

            }
        });
        profileImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ProfileActivity.openActivity(getActivity(), 874);
            }
        });

        // Fills in the name and avatar from the cached user, which needs every view reference
        // above to be assigned already.
        refreshUser();

        return v;
    }

    public void refreshUser() {
        // An error leaves the header showing whatever it showed before, since onError does
        // nothing.
        userService.getCachedUser(new UserService.UserListener() {
            @Override
            public void onError(String err) {

            }

            @Override
            public void onDone(User user) {
                refreshUser(user);
            }
        });
    }

    public void refreshUser(User user) {
        RequestOptions fallback_options = new RequestOptions().centerCrop().override(200, 200).fallback(R.drawable.ic_10_female)
                .placeholder(R.drawable.ic_10_female);
        // The signature's time comes from user.dateUpdated, so when dateUpdated changes Glide gets
        // a new cache key and loads the image again instead of reusing the old one.
        // circleCropTransform crops the image to a circle.
        requestOptions = RequestOptions.circleCropTransform().signature(new MediaStoreSignature("",user.dateUpdated.getTime(), 0));

        // Built-in avatars load from a drawable resource through getAvatarRes, and other users
        // load from photoUrl.
        if (user.isBuiltInAvatar()) {
            glideProfileImg.load(user.getAvatarRes()).apply(requestOptions).into(profileImg);
        } else {
            glideProfileImg.load(user.photoUrl).apply(requestOptions).into(profileImg);
        }
        // user.color is the key used to look up an entry in Utils.getAllColors. SRC_IN replaces
        // the backdrop image's colours with that one while keeping its shape.
        profileImgBack.setColorFilter(Utils.getAllColors(getContext()).get(user.color), PorterDuff.Mode.SRC_IN);
        username.setText(user.getName());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /*Open any web page in the web browser*/
    public void openWebPage(String url) {
        if (getActivity() == null) {
            return;
        }
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // resolveActivity returns null when no installed app can handle the URL, and then nothing
        // is started instead of startActivity throwing ActivityNotFoundException.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void openFeedback() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String[] recipients = {getResources().getString(R.string.feedback_email)};
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject));
        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.setType("message/rfc822");
        try {
            // If starting the chooser throws ActivityNotFoundException, the catch shows a short
            // toast instead of letting the fragment crash.
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.feedback_send_email)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(), getResources().getString(R.string.feedback_no_email), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result delivered to this fragment reloads the header, so changes made in another
        // screen show up here.
        refreshUser();
    }


}
