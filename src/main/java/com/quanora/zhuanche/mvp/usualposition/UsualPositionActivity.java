/*
 * Lets the user pick a place: it searches AMap points of interest in a city, lists them in a
 * swipe-to-refresh list, and returns the tapped PoiItem to the caller as the activity result.
 * initData wires the views, and every trigger (typing, refresh, load more, a city picked in
 * CityActivity) calls searchNearBy with the shared keyWord, city and page fields. The search runs
 * asynchronously, and its callback fills the shared list and then tells the adapter to redraw.
 */
package com.quanora.zhuanche.mvp.usualposition;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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
import com.evterel.component.activity.CityActivity;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.widget.SwipeRecyclerView;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.adapter.UsualAdapter;
import com.quanora.zhuanche.entity.UsualPositionBean;

import java.util.ArrayList;
import java.util.List;

public class UsualPositionActivity extends RxBaseActivity implements UsualPositionContract.View {

  /**
   * Request code for CityActivity; onActivityResult acts only on results that carry it.
   */
  public static final int CITY_CODE = 0x11;

  private EditText editText;
  private SwipeRecyclerView recyclerView;
  private TextView cityName;

  private UsualAdapter adapter;
  /**
   * Backing list shared with the adapter: search callbacks clear it or append to it and then
   * notify the adapter, so it must stay the same instance.
   */
  private List<UsualPositionBean> list;

  /**
   * City used for every query; it starts as the last known location's city, is replaced by a city
   * picked in CityActivity, and stays null when no location is known.
   */
  private String city;
  private String keyWord;

  /**
   * Page number for the next search: set to 0 on refresh and incremented by load more.
   */
  private int page;

  private boolean needHeader;

  private UsualPositionContract.Presenter presenter;

  @Override
  public boolean isEnableSwipe() {
    return false;
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_place;
  }

  @Override
  public void initViews(Bundle savedInstanceState) {
    presenter = new UsualPositionPresenter(this, this);
    initData();
  }

  private void initData() {
    editText = findViewById(com.evterel.component.R.id.edit_search);
    recyclerView = findViewById(com.evterel.component.R.id.recyclerView);
    cityName = findViewById(com.evterel.component.R.id.city_name);

    needHeader = getIntent().getBooleanExtra("needHeader", false);
    String hint = getIntent().getStringExtra("hint");
    list = new ArrayList<>();


    // A blank or missing hint leaves the layout's own hint in place.
    if (StringUtils.isNotBlank(hint))
      editText.setHint(hint);
    EmLoc lastLoc = EmUtil.getLastLoc();
    if (lastLoc != null) {
      cityName.setText(lastLoc.city);
      city = lastLoc.city;
    }
    cityName.setOnClickListener(view -> {
      Intent intent = new Intent(UsualPositionActivity.this, CityActivity.class);
      startActivityForResult(intent, CITY_CODE);
    });

    GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int i) {
        if (list.get(i).getItemType() == 0) {
          return 1;
        } else {
          return 2;
        }
      }
    });
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    adapter = new UsualAdapter(this, list);
    // Tapping a place returns it under the "poiItem" extra with RESULT_OK and closes the screen.
    adapter.setItemClickListener(poiItem -> {
      Intent intent = new Intent();
      intent.putExtra("poiItem", poiItem);
      setResult(RESULT_OK, intent);
      finish();
    });
    recyclerView.setAdapter(adapter);
    recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
      @Override
      public void onRefresh() {
        // Page 0 makes the callback replace the list instead of appending to it.
        page = 0;
        searchNearBy(keyWord, city);
      }

      @Override
      public void onLoadMore() {
        // Asks for the next page with the same keyword and city, and its results are appended; for
        // example, after one refresh and two load-mores, page is 2 and the list holds three pages.
        page++;
        searchNearBy(keyWord, city);
      }
    });
    editText.addTextChangedListener(new TextWatcher() {
      private int page;

      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Each edit searches again, using the whole current text as the keyword.
        keyWord = editable.toString();
        page = 0;
        searchNearBy(keyWord, city);
      }
    });
    // The opening search has no keyword, so it lists places near the last location when that
    // location's city is the current city.
    searchNearBy("", city);
  }

  /**
   * Finishes without setting a result, so the caller receives RESULT_CANCELED.
   */
  public void cancel(View view) {
    finish();
  }

  /**
   * With no keyword, the places near the last location (when the city is its city); otherwise the
   * city's places matching the keyword. Page 0 replaces the list, later pages add to it.
   */
  private void searchNearBy(String keyword, String city) {
    // Captured now because the search is asynchronous: a later refresh or load-more can change
    // page before this result arrives, and the choice between clearing and appending must follow
    // the page that was asked for.
    final int searchPage = page;
    PoiSearch.Query query = new PoiSearch.Query(keyword, "", city);
    query.setPageNum(searchPage);
    PoiSearch poiSearch = new PoiSearch(this, query);
    EmLoc lastLoc = EmUtil.getLastLoc();
    if (StringUtils.isBlank(keyword) && lastLoc != null && StringUtils.isNotBlank(city) && city.equals(lastLoc.city)) {
      // Limits the no-keyword search to a 3000 m radius around the last location.
      poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lastLoc.latitude, lastLoc.longitude), 3000));
    }
    poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
      @Override
      public void onPoiSearched(PoiResult result, int rCode) {
        // Stops the refresh or load indicator first, so it ends even when the search fails.
        recyclerView.complete();
        if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null) {
          // A failed or empty result leaves the list as it was.
          return;
        }
        if (searchPage == 0) {
          list.clear();
        }
        for (PoiItem poiItem : result.getPois()) {
          list.add(new UsualPositionBean(poiItem));
        }
        adapter.notifyDataSetChanged();
      }

      @Override
      public void onPoiItemSearched(PoiItem poiItem, int rCode) {
      }
    });
    poiSearch.searchPOIAsyn();
  }

  /**
   * The city picked in CityActivity (extra "city") becomes the search's city.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == CITY_CODE && resultCode == RESULT_OK && data != null) {
      city = data.getStringExtra("city");
      cityName.setText(city);
      // Page 0 so that the new city's results replace the old city's list.
      page = 0;
      searchNearBy(keyWord, city);
    }
  }

}
