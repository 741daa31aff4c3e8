package com.dornelix.mepay;

import android.net.Uri;

import com.dornelix.sdk.app.utils.uri.BaseUriHandler;

import java.util.List;

/**
 * Turns MePay's links into shop callbacks: ".../qr/&lt;qrId&gt;" (the links of the QR codes) to
 * onQrHandle, ".../shop/&lt;shopId&gt;" to onShopHandle and
 * ".../shop/&lt;shopId&gt;/product/&lt;productId&gt;" to onShopProductHandle. Any other link goes to
 * unknownUri, whose answer is returned.
 */
public abstract class ShopUriHandler extends BaseUriHandler {

    public static final String PATH_SHOP = "shop";
    public static final String PATH_PRODUCT = "product";

    public abstract void onQrHandle(Uri uri, String qrId);

    public abstract void onShopHandle(Uri uri, String shopId);

    public abstract void onShopProductHandle(Uri uri, String shopId, String productId);

    public abstract boolean unknownUri(Uri uri);

    @Override
    public boolean handle(Uri uri) {
        if (super.handle(uri)) {
            return true;
        }
        List<String> segments = uri.getPathSegments();
        int count = segments.size();
        if (count >= 2 && PATH_SHOP.equals(segments.get(count - 2))) {
            onShopHandle(uri, segments.get(count - 1));
            return true;
        }
        if (count >= 4 && PATH_SHOP.equals(segments.get(count - 4)) && PATH_PRODUCT.equals(segments.get(count - 2))) {
            onShopProductHandle(uri, segments.get(count - 3), segments.get(count - 1));
            return true;
        }
        return unknownUri(uri);
    }

    @Override
    protected boolean handleQrId(String id, Uri uri) {
        onQrHandle(uri, id);
        return true;
    }
}
