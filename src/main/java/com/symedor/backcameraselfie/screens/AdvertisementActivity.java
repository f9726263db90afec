/*
 * Lists apps fetched from apps.json and opens a tapped app's url with ACTION_VIEW. The list starts
 * empty, ServerClient fills it later on the main thread through showApps, and the adapter backs
 * both the rows and the tap handler.
 */
package com.symedor.backcameraselfie.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.datawrapper.serverad.ServerClient;

import java.util.ArrayList;

/**
 * The app center: the apps listed by the app's server; a tap opens the app's store link.
 */
public class AdvertisementActivity extends BaseScreen {
    private ArrayAdapter<AppItem> adapter;

    /**
     * Gson fills these by field name from each element of the JSON array.
     */
    private static class AppItem {
        String name;
        String description;
        String url;
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.screen_advertisement;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView lvApps = findViewById(R.id.lvApps);
        // text1 is passed so the base adapter can find a TextView; getView then overwrites it,
        // because by default it would show toString.
        adapter = new ArrayAdapter<AppItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1,
                new ArrayList<>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base class inflates the two-line row or reuses convertView.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).name);
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).description);
                return view;
            }
        };
        lvApps.setAdapter(adapter);
        lvApps.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.getItem(position).url))));
        // The answer comes back on the main thread, so showApps may change the adapter directly.
        ServerClient.get(this, "apps.json", this::showApps);
    }

    /**
     * Without a server or with bad JSON the list stays empty.
     */
    private void showApps(String body) {
        if (body == null)
            return;
        try {
            AppItem[] apps = new Gson().fromJson(body, AppItem[].class);
            // Gson returns null for an empty body, and the list then stays empty.
            if (apps != null)
                adapter.addAll(apps);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }
}
