/*
 * Lets the user pick a city from a string-array resource by typing part of its name. initViews
 * loads the full array once. Every text change then rebuilds the list through show(), and a first
 * call with an empty keyword fills it with every city. A tap returns the adapter's entry at that
 * row, which is the filtered name actually shown.
 */
package com.evterel.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.evterel.component.R;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a city from the cities served (R.array.city_names), filtered by the typed text. Returns
 * the city's name, as the location service names it (e.g. "成都市"), in the extra "city" with
 * RESULT_OK.
 */
public class CityActivity extends RxBaseActivity {

    private String[] cities;
    private ArrayAdapter<String> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_city;
    }

    @Override
    public void initToolBar() {
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setLeftBack(v -> finish());
        toolbar.setTitle("选择城市");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        cities = getResources().getStringArray(R.array.city_names);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView listView = findViewById(R.id.city_list);
        listView.setAdapter(adapter);
        // position indexes the filtered adapter contents, not the cities array, so adapter.getItem
        // gives the row the user tapped.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.putExtra("city", adapter.getItem(position));
            setResult(RESULT_OK, intent);
            finish();
        });
        EditText search = findViewById(R.id.city_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Surrounding spaces are dropped, so text made only of spaces shows every city.
                show(s.toString().trim());
            }
        });
        // An empty keyword matches every city, because String.contains("") is always true, so the
        // list starts full.
        show("");
    }

    /**
     * Keeps the cities containing keyword as a case-sensitive substring; for example, with cities
     * [AB, BC, CD], keyword "B" keeps [AB, BC]. Clearing before addAll makes each call replace the
     * list rather than append to it.
     */
    private void show(String keyword) {
        List<String> shown = new ArrayList<>();
        for (String city : cities) {
            if (city.contains(keyword)) {
                shown.add(city);
            }
        }
        adapter.clear();
        adapter.addAll(shown);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
