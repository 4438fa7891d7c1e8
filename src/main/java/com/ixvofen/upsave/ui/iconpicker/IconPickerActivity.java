/*
 * Lets the user choose an icon and a color, and returns both to the activity that started it for a
 * result. A six-column grid driven by IconAdapter lists icons from IconRepository and is refreshed
 * with the search text on every edit. A horizontal ColorAdapter list sets the color index, which
 * both tints the grid and is returned. Picking a premium icon without premium opens
 * PremiumActivity; any other pick finishes with RESULT_OK, carrying the icon URL and the color
 * index. The starting color index comes from the launching intent.
 */
package com.ixvofen.upsave.ui.iconpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.Icon;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.repositories.IconRepository;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.account.ColorAdapter;
import com.ixvofen.upsave.ui.premium.PremiumActivity;
import com.ixvofen.upsave.ui.premium.PremiumDetails;

import java.util.List;

public class IconPickerActivity extends AppCompatActivity {
    /**
     * Result extra holding the picked icon's imgUrl; it is absent when the "no icon" cell was
     * picked.
     */
    public static final String ARG_ICON_URL = "arg_icon_url";
    /**
     * Serves both as the launch extra for the starting color index and as the result extra for the
     * chosen one.
     */
    public static final String ARG_COLOR_POS = "arg_color_pos";

    Toolbar toolbar;
    Context context;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    public IconAdapter adapter;
    IconRepository iconRepository;
    ConstraintLayout empty;
    EditText search;
    RecyclerView colorRecyclerview;
    ColorAdapter colorAdapter;
    LinearLayoutManager colorLayoutManager;
    /**
     * Current color index; it stays 0 unless the launch extra or a color click sets it.
     */
    int colorPos;


    /**
     * Callers receive the choice in onActivityResult under the same requestCode.
     */
    public static void openActivity(Activity activity, int requestCode, int colorPos){
        Intent i = new Intent(activity, IconPickerActivity.class);
        i.putExtra(ARG_COLOR_POS, colorPos);
        activity.startActivityForResult(i,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_picker);
        context = this;
        iconRepository = new IconRepository(getApplication());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        search = findViewById(R.id.search);


        // Assign the toolbar
        toolbar = findViewById(R.id.toolbar);
        // Set the title. It has to be set before using as support action bar. Leave empty string if you want it blank.
        toolbar.setTitle(getString(R.string.pick_an_icon));
        // Tell the activity to use the toolbar as its action bar
        setSupportActionBar(toolbar);
        // Show the toolbar/action bar icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mRecyclerView = findViewById(R.id.list);
        empty = findViewById(R.id.empty);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(this, 6);
        mRecyclerView.setLayoutManager(mLayoutManager);
        adapter = new IconAdapter(this, new IconAdapter.ClickListener() {
            @Override
            public void onItemClick(Icon icon, int position, View v) {
                // A premium icon picked by a user without premium opens PremiumActivity and
                // returns without setting a result, so the picker stays open.
                if (icon != null && icon.isPremium && !UserService.isPremium(context)) {
                //Open premium
                    PremiumActivity.openActivity(context, PremiumDetails.PREMIUM_FEATURE_PREMIUM_ICONS);
                    return;
                }
                Intent i = new Intent();
                // icon is null only for the first "no icon" cell, so the URL extra is left out and
                // only the color index is returned.
                if(icon!=null){
                    i.putExtra(ARG_ICON_URL, icon.imgUrl);
                }
                i.putExtra(ARG_COLOR_POS, colorPos);
                setResult(RESULT_OK, i);
                finish();
            }
        });
        mRecyclerView.setAdapter(adapter);

        //Color picker
        colorRecyclerview = findViewById(R.id.colorList);
        colorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorRecyclerview.setLayoutManager(colorLayoutManager);
        colorAdapter = new ColorAdapter(this, Utils.getAllColors(this), R.layout.item_color_icon);
        colorRecyclerview.setAdapter(colorAdapter);
        colorAdapter.setClickListener(new ColorAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Selection, grid tint and the returned index are updated together, so the result
                // matches what is shown.
                colorAdapter.setSelected(position);
                adapter.setColor(position);
                colorPos = position;
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each keystroke reruns the search with the full current text.
                refresh(s.toString());
            }
        });

        // An empty query loads the initial list before any typing.
        refresh("");

        // The launch color index is applied after both adapters exist, since setSelected and
        // setColor act on them.
        if(getIntent().hasExtra(ARG_COLOR_POS)){
            colorPos = getIntent().getIntExtra(ARG_COLOR_POS,0);
            colorAdapter.setSelected(colorPos);
            adapter.setColor(colorPos);
        }

    }




    /**
     * Asks the repository for icons matching search. A null result leaves the current grid
     * unchanged; otherwise the adapter gets the new list and redraws.
     */
    public void refresh(String search) {
        iconRepository.getIconsSearch(search, new OnDoneListener<List<Icon>>() {
            @Override
            public void onSuccess(List<Icon> items) {
                if (items != null) adapter.setIcons(items);
            }
        });
    }

}
