/*
 * Opens the shops map, waits for its markers, and matches each marker to a shop in the server
 * state by exact latitude and longitude to check which shop ids are shown. Clicking the cafe
 * marker must open its shop screen. The test then clicks that marker again while shopinfo is held
 * and leaves the map. Once that reply is answered, no shop screen may be shown.
 */
package com.dornelix.sdk.app.ui.fragments;

import com.dornelix.mepay.AppTestSupport;
import com.dornelix.mepay.ui.fragment.ShopFragment;
import com.dornelix.sdk.api.ApiTestSupport;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.app.appmodel.AppController;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ShopsMapFragmentTest extends AppTestSupport {

    @Test
    public void showsAMarkerPerFoundShopAndAMarkerOpensItsShop() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        host.start(AppController.getIntent(545259527));
        // One-element array so the lambda can store the map when getMapAsync delivers it.
        final GoogleMap[] map = {null};
        ((SupportMapFragment) host.fragment(ShopsMapFragment.class).getChildFragmentManager()
                .findFragmentById(com.dornelix.sdk.app.R.id.hk_map)).getMapAsync(ready -> map[0] = ready);
        // Waits both for the map and for at least one marker on it.
        host.runUntil(() -> map[0] != null && !map[0].getMarkers().isEmpty());

        List<String> shops = new ArrayList<>();
        Marker cafe = null;
        JSONArray records = server.state().getJSONArray("shops");
        for (Marker marker : map[0].getMarkers()) {
            for (int i = 0; i < records.length(); i++) {
                JSONObject shop = records.getJSONObject(i);
                // Coordinates are compared exactly, and every shop at a marker's position adds its
                // id, so two shops at one spot would both be listed.
                if (shop.getDouble("latitude") == marker.getPosition().latitude
                        && shop.getDouble("longitude") == marker.getPosition().longitude) {
                    shops.add(shop.getString("id"));
                    cafe = "shop-cafe".equals(shop.getString("id")) ? marker : cafe;
                }
            }
        }
        // Sorted so the check does not depend on the order of the markers.
        Collections.sort(shops);
        assertEquals("[shop-cafe, shop-carwash, shop-parking, shop-vending-1, shop-vending-2]", shops.toString());
        map[0].click(cafe);
        host.runUntil(() -> host.fragment(ShopFragment.class) != null);
        assertEquals("shop-cafe", ((Identity) host.fragment(ShopFragment.class).getArguments()
                .get(BaseShopFragment.ARG_SHOP)).getId());
        host.back();

        // a marker tapped, and the map left before its shop is loaded
        ApiTestSupport.Held info = ApiTestSupport.hold("shopinfo");
        try {
            map[0].click(cafe);
            host.runUntil(() -> info.sent);
            host.back();
        } finally {
            info.release();
        }
        // Waits until the held request is answered, then takes one more step so a late opening of
        // the shop screen would already have happened.
        host.runUntil(() -> info.answered);
        host.step();
        // No shop screen may open for a marker whose map was already left.
        assertEquals(null, host.fragment(ShopFragment.class));
    }
}
