// Stand-in for the photo filter library (not served): its ready-made set of filters.
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;

import java.util.ArrayList;
import java.util.List;

public final class FilterPack {
    private FilterPack() {
    }

    /**
     * Returns six filters of its own; the library's pack is larger, with other names and settings.
     */
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();

        Filter bright = new Filter("Bright");
        bright.addSubFilter(new BrightnessSubFilter(40));
        filters.add(bright);

        Filter punch = new Filter("Punch");
        punch.addSubFilter(new ContrastSubFilter(1.5f));
        filters.add(punch);

        Filter mono = new Filter("Mono");
        mono.addSubFilter(new SaturationSubFilter(0f));
        filters.add(mono);

        Filter vivid = new Filter("Vivid");
        vivid.addSubFilter(new SaturationSubFilter(1.6f));
        filters.add(vivid);

        Filter warm = new Filter("Warm");
        warm.addSubFilter(new ColorOverlaySubFilter(60, 0.6f, 0.3f, -0.3f));
        filters.add(warm);

        Filter retro = new Filter("Retro");
        retro.addSubFilter(new SaturationSubFilter(0.5f));
        retro.addSubFilter(new ContrastSubFilter(1.2f));
        retro.addSubFilter(new ColorOverlaySubFilter(40, 0.5f, 0.35f, 0.1f));
        retro.addSubFilter(new BrightnessSubFilter(-10));
        filters.add(retro);

        return filters;
    }
}
