package com.ixvofen.upsave.ui.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.Invite;
import com.ixvofen.upsave.helpers.NoInternetSnackbar;
import com.ixvofen.upsave.helpers.billing.BillingClientLifecycle;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.repositories.GoalRepository;
import com.ixvofen.upsave.services.GoalService;
import com.ixvofen.upsave.ui.budget.BudgetFragment;
import com.ixvofen.upsave.ui.dialogs.InfoDialog;
import com.ixvofen.upsave.ui.dialogs.YesNoDialog;
import com.ixvofen.upsave.ui.mainGoals.GoalsFragment;
import com.ixvofen.upsave.ui.mainMenu.MoreFragment;
import com.ixvofen.upsave.ui.stats.StatsFragment;

import java.util.List;

/**
 * Hosts the four bottom-navigation tabs in frame_container. It also ties the billing client to
 * this activity's lifecycle and offers to join a goal when opened from an invite link.
 */
public class MainActivity extends AppCompatActivity {
   Context context;

   BottomNavigationView navigation;
   GoalService goalService;
   BillingClientLifecycle billingClientLifecycle;

   public static void openActivity(Context context) {
      context.startActivity(new Intent(context, MainActivity.class));
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main);
      context = this;
      goalService = new GoalService(getApplication());
      //Init billing client
      billingClientLifecycle = BillingClientLifecycle.getInstance(getApplication());
      // As a lifecycle observer, the billing client receives this activity's lifecycle events.
      getLifecycle().addObserver(billingClientLifecycle);

      //Setup navigation bottom bar
      navigation = findViewById(R.id.bottom_navigation);
      navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

      //Load the goals fragment, then select the budget tab
      loadFragment(new GoalsFragment());
      // Selecting the budget item goes through the navigation listener, which loads
      // BudgetFragment. Because its class differs from GoalsFragment, it is not skipped.
      navigation.setSelectedItemId(R.id.action_budget);

      //Check if we've opened this activity from a deep link (invite to join a goal link)
      checkForDeepLinksOpens();
   }

   /**
    * Shows the no-internet snackbar anchored to the navigation bar, and only while
    * Utils.isContextValid accepts the context.
    */
   public void checkInternet() {
      if (Utils.isContextValid(context))
         NoInternetSnackbar.checkInternet(context, navigation);
   }

   /**
    * Each selection builds a new fragment. loadFragment drops it when a fragment of the same class
    * is already attached.
    */
   private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
           = new BottomNavigationView.OnNavigationItemSelectedListener() {

      @Override
      public boolean onNavigationItemSelected(@NonNull MenuItem item) {
         switch (item.getItemId()) {
            case R.id.action_goals:
               loadFragment(new GoalsFragment());
               return true;
            case R.id.action_budget:
               loadFragment(new BudgetFragment());
               return true;
            case R.id.action_statistics:
               loadFragment(new StatsFragment());
               return true;
            case R.id.action_profile:
               loadFragment(new MoreFragment());
               return true;
         }
         // Returning false for an unknown item id leaves that item unselected.
         return false;
      }
   };

   /*
    * We may open the main activity from an invite that the user has clicked for joining a goal
    * So, we check if we've opened from such a link and show the user a dialog asking him if he wants to join a goal
    * */
   private void checkForDeepLinksOpens() {
      // Reads any dynamic link carried by the launch intent. Listeners registered with this
      // activity are removed when it stops, so callbacks do not arrive after that.
      FirebaseDynamicLinks.getInstance()
              .getDynamicLink(getIntent())
              .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                 @Override
                 public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                    Log.v("deeplink", "found");
                    // Get deep link from result (may be null if no link is found)
                    Uri deepLink = null;
                    // Success is also reported when no link exists, with null data. In that case
                    // deepLink stays null.
                    if (pendingDynamicLinkData != null) {
                       deepLink = pendingDynamicLinkData.getLink();
                    }
                    // getBooleanQueryParameter is false when goalcode is missing, and also when
                    // its value is "false" or "0". Only other values reach joinGoal.
                    Log.v("deeplink", "deepLink" + deepLink);

                    // Handle the deep link
                    if (deepLink != null && deepLink.getBooleanQueryParameter("goalcode", false)) {
                       //get the invitation code
                       String code = deepLink.getQueryParameter("goalcode");

                       Log.v("deeplink", "goalcode" + code);
                       //Join group using the invite code
                       joinGoal(code);

                    }
                 }
              })
              .addOnFailureListener(this, new OnFailureListener() {
                 @Override
                 public void onFailure(@NonNull Exception e) {
                    // A failed lookup is only logged, and the user sees nothing.
                    Log.w("fail", "getDynamicLink:onFailure", e);
                 }
              });

   }

   /**
    * Runs in two steps: first fetch the invite to show the creator and goal name, then join only
    * if the user answers Yes. Both failure callbacks are empty, so an invalid code ends with no
    * dialog.
    */
   private void joinGoal(final String code) {
      //return invite details (creator, goal names) for a given invite ID
      goalService.getInviteDetails(code, new OnEventListener<Invite>() {
         @Override
         public void onSuccess(Invite invite) {
            // After getting the invite details, display a dialog for the user asking whether he wants to join the goal
            YesNoDialog.show(context
                    , getString(R.string.you_are_invited_to_join_goal_title, invite.creatorUserName, invite.goalName)
                    , getString(R.string.you_are_invited_to_join_goal_subtitle)
                    , getString(R.string.yes)
                    , getString(R.string.no)
                    , R.drawable.ic_share_big, new YesNoDialog.Callback() {
                       @Override
                       public void onYes(Object data) {
                          //Join group by invitation and then show alert
                          goalService.joinGroupByInvite(code, new OnEventListener<Boolean>() {
                             @Override
                             public void onSuccess(Boolean object) {
                                InfoDialog.show(context, getString(R.string.joined_successfully), getString(R.string.joined_successfully_subtitle));
                                // Goal data is invalidated only after a successful join, so goal
                                // data from before the join is not reused.
                                GoalRepository.invalidateGoals(context);
                             }

                             @Override
                             public void onFailure(String message) {

                             }

                          });
                       }

                       @Override
                       public void onCancel(Object data) {
                       }

                       @Override
                       public void onNo(Object data) {
                       }
                    });
         }

         @Override
         public void onFailure(String message) {

         }

      });
   }

   //update the current displayed fragment
   private void loadFragment(Fragment fragment) {
      // No fragment is swapped in while the activity is finishing.
      if (isFinishing()) {
         return;
      }
      //prevent the fragment reloading when we click the same menu item twice
      List<Fragment> l = getSupportFragmentManager().getFragments();
      // The match is by class, so tapping the current tab again keeps the existing instance and
      // its state.
      if (l != null) {
         for (Fragment f : l) {
            if (f != null && f.getClass().equals(fragment.getClass())) {
               return;
            }
         }
      }
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      // replace removes whatever is in frame_container, so only one tab fragment is shown at a
      // time.
      transaction.replace(R.id.frame_container, fragment);
      transaction.commit();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      //Forward the result to the fragments that handle it
      List<Fragment> fragments = getSupportFragmentManager().getFragments();

      // Results are forwarded only to MoreFragment and GoalsFragment. The budget and statistics
      // fragments do not receive them here.
      for (Fragment fragment : fragments) {
         if (fragment instanceof MoreFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
         }
         if (fragment instanceof GoalsFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
         }
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();

   }

   @Override
   protected void onResume() {
      super.onResume();
   }
}
