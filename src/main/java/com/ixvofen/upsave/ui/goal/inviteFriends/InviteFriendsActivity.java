/*
 * Lets a user invite others to a goal. A yes/no dialog decides whether invitees may edit; then
 * this screen asks GoalService to create an invite for the goal id, wraps the returned code in a
 * Firebase short dynamic link, and shows that link in a text field. The copy and share buttons
 * both read the shareUrl field. That field stays null until the short link has been built, so taps
 * before then do nothing.
 */
package com.ixvofen.upsave.ui.goal.inviteFriends;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.Invite;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.services.GoalService;
import com.ixvofen.upsave.ui.dialogs.YesNoDialog;

public class InviteFriendsActivity extends AppCompatActivity {

    Toolbar toolbar;
    GoalService goalService;
    EditText linkText;
    ImageView copyBtn;
    MaterialButton shareLinkBtn;
    Context context;
    /**
     * goalId and editable are filled from the launching intent's "id" and "editable" extras in
     * onCreate; editable stays false when that extra is absent.
     */
    long goalId;
    Invite invite;
    boolean editable = false;
    /**
     * Yes opens the screen with editable true and No opens it with editable false. Dismissing the
     * dialog opens nothing, since onCancel is empty.
     */
    public static void invite(Context context, long goalId)
    {
        YesNoDialog.show(context, context.getString(R.string.invite_friends_to_join),context.getString(R.string.allow_edit_access),context.getString(R.string.yes),context.getString(R.string.no), R.drawable.ic_share_big, new YesNoDialog.Callback() {
            @Override
            public void onYes(Object o) {
                InviteFriendsActivity.openActivity(context,goalId,true);
            }

            @Override
            public void onNo(Object o) {
                InviteFriendsActivity.openActivity(context,goalId,false);
            }

            @Override
            public void onCancel(Object o) {

            }
        });
    }
    /**
     * The extra keys "id" and "editable" must match the ones onCreate reads. Renaming one side
     * alone makes onCreate finish at once or fall back to read-only.
     */
    public static void openActivity(Context context, long goalId,boolean editable) {
        Intent intent = new Intent(context, InviteFriendsActivity.class);
        intent.putExtra("id", goalId);
        intent.putExtra("editable",editable);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        this.context = this;
        this.goalService = new GoalService(this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        linkText = findViewById(R.id.link);
        copyBtn = findViewById(R.id.linkBtn);
        shareLinkBtn = findViewById(R.id.shareBtn);

        shareLinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // shareUrl is set only in the short-link success callback, so a tap before the
                // link exists is ignored rather than sharing a null text.
                if (shareUrl == null) {
                    return;
                }
                shareUrl( shareUrl);
            }
        });

        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareUrl == null) {
                    return;
                }
                setClipboard(context, shareUrl);
            }
        });
        // Without an id there is no goal to invite to, so the screen closes before any invite is
        // requested. The return keeps the rest of onCreate from running after finish().
        if(getIntent().hasExtra("id"))
        {
            goalId = getIntent().getLongExtra("id",0);
        }
        else
        {
            finish();
            return;
        }
        if(getIntent().hasExtra("editable"))
        {
            editable = getIntent().getBooleanExtra("editable",false);
        }
        // Each onCreate requests a new invite, and its shareUrl is then used as the code inside
        // the link. On failure the error is shown, and the link field and both buttons stay inert.
        goalService.createInvite(goalId,editable, new OnEventListener<Invite>() {
            @Override
            public void onSuccess(Invite data) {
                invite = data;
                generateShareLink(invite.shareUrl);
            }

            @Override
            public void onFailure(String message) {
                Utils.reportAPIFailure(context, message);
            }
        });


    }

    /**
     * Holds the short dynamic link, not the raw invite code. It is null until generateShareLink
     * succeeds, and both button handlers test for that.
     */
    String shareUrl = null;

    /**
     * Builds a deep link carrying shareCode as the goalcode query parameter. It then asks Firebase
     * Dynamic Links for a short form under the app's link domain, with Android parameters naming
     * this package and minimum version 1. On success it stores the short link in shareUrl and
     * shows it in linkText.
     */
    public void generateShareLink(String shareCode)
    {

        // The code is appended to the query string as is; for example, a code of ab12 makes the
        // link end in goalcode=ab12.
        Uri shareUri = Uri.parse("https://share.savings-app.example?goalcode=" + shareCode);

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(shareUri)
                .setDomainUriPrefix("https://links.savings-app.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.ixvofen.upsave")
                                .setMinimumVersion(1)
                                .build())
                .buildShortDynamicLink()
                .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                    @Override
                    public void onSuccess(ShortDynamicLink shortDynamicLink) {
                        // Short link created
                        Uri shortLink = shortDynamicLink.getShortLink();
                        shareUrl = shortLink.toString();
                        linkText.setText(shareUrl);
                    }
                })
              ;
    }

    /**
     * Opens the system chooser with a plain-text ACTION_SEND whose subject is a string resource
     * and whose body is the url, so the user picks the app to send it with. Returns early while
     * context, set in onCreate, is null.
     */
    public void shareUrl(String url) {

        if (context == null) return;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.code_share_text));

        sendIntent.putExtra(Intent.EXTRA_TEXT, url);

        startActivity(Intent.createChooser(sendIntent, getString(R.string.code_share_intent_title)));
    }

    /**
     * Puts text on the system clipboard as a plain-text clip labelled "Copied Text", replacing the
     * previous clip, then confirms with a long toast.
     */
    private void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context,R.string.copied_to_clipboard,Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
