/*
 * Turns the market_place string resource into a Market value that callers compare to choose a
 * billing path.
 */
package com.peldador.android.utils;

import android.content.Context;
import android.util.Log;

import com.peldador.songify.R;

public class MarketUtils {

    private static final String TAG = MarketUtils.class.getName();

    public enum Market {
        GOOGLE,
        AMAZON
    };
    
    /** Reads the configured market place from resources. */
    public static Market getApplicationMarket(Context context) {
        String marketPlace = context.getApplicationContext().getString(
                R.string.market_place);
        // Uppercased first, so "amazon" gives AMAZON; text naming neither constant makes valueOf
        // throw.
        Market result = Market.valueOf(marketPlace.toUpperCase());
        Log.i(TAG, "Application configured for market : " + result);
        return result;
    }
}
