/*
 * Place search built on the AMap POI search. Each query runs in the city of the last location
 * EmUtil reported. With no keyword the query is bounded to a circle around that point; with a
 * keyword it searches the city by name. Start-up, each text edit and pull-to-refresh all funnel
 * into search(). Each asynchronous answer comes back to onPoiSearched, which calls complete() on
 * the list and replaces the adapter's places.
 */
package com.evterel.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.evterel.component.R;
import com.evterel.component.adapter.PlaceAdapter;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.widget.SwipeRecyclerView;

/**
 * Picks a place. Extra "hint": the search box hint. With an empty box it lists the places near
 * the last location; typing searches the places of the last location's city by name. Tapping a
 * place returns it as the Parcelable extra "poiItem" with RESULT_OK; cancel returns nothing.
 */
public class PlaceActivity extends RxBaseActivity implements PoiSearch.OnPoiSearchListener {

    /**
     * Metres around the last location listed while nothing is typed.
     */
    private static final int NEARBY_RADIUS = 3000;

    private EditText editText;
    private SwipeRecyclerView recyclerView;
    private PlaceAdapter adapter;

    /**
     * Read once in initViews, and every later search uses this snapshot, so moving after the
     * screen opens does not change the area searched.
     */
    private EmLoc lastLoc;
    /**
     * Starts empty so the first search is the nearby one, and it holds the trimmed box text after
     * each edit.
     */
    private String keyword = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_place;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        editText = findViewById(R.id.edit_search);
        recyclerView = findViewById(R.id.recyclerView);
        TextView cityName = findViewById(R.id.city_name);

        String hint = getIntent().getStringExtra("hint");
        if (StringUtils.isNotBlank(hint)) {
            editText.setHint(hint);
        }
        lastLoc = EmUtil.getLastLoc();
        // lastLoc is dereferenced without a check, so a last location must exist when the screen
        // opens.
        cityName.setText(lastLoc.city);

        adapter = new PlaceAdapter(this);
        adapter.setItemClickListener(poiItem -> {
            Intent intent = new Intent();
            intent.putExtra("poiItem", poiItem);
            setResult(RESULT_OK, intent);
            finish();
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Pulling down reruns the current search. Load-more does nothing, and no page beyond the
        // first is ever requested.
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                search();
            }

            @Override
            public void onLoadMore() {
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString().trim();
                // Each edit starts a new asynchronous search with the updated keyword.
                search();
            }
        });
        search();
    }

    private void search() {
        // The empty category leaves the place type open, and the city limits results to the last
        // location's city.
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", lastLoc.city);
        PoiSearch poiSearch = new PoiSearch(this, query);
        // The bound applies only to an empty keyword. With nothing typed, the list shows places
        // within 3000 m of the last fix; with any text, the search covers the whole city by name.
        if (keyword.isEmpty()) {
            poiSearch.setBound(new PoiSearch.SearchBound(
                    new LatLonPoint(lastLoc.latitude, lastLoc.longitude), NEARBY_RADIUS));
        }
        poiSearch.setOnPoiSearchListener(this);
        // A new PoiSearch is built for every call, and its answer arrives later in onPoiSearched.
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // complete() runs before the checks, so the list is told the load ended even when the
        // search failed.
        recyclerView.complete();
        // On an error code or a null result, the places already shown stay on screen.
        if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null) {
            return;
        }
        adapter.setPoiList(result.getPois());
    }

    /**
     * No single-item lookup is ever started here, so this callback is left empty.
     */
    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {
    }

    /**
     * The layout's cancel text (android:onClick).
     */
    public void cancel(View view) {
        finish();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
