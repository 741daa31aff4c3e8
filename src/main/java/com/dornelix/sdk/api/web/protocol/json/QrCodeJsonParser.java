/*
 * Reads the reply's "qr" object into an HkQrCode: plain string fields first, then the embedded
 * object, whose parser is chosen by the object type already stored, then the applications list.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.HkQrCode;
import com.dornelix.sdk.api.model.entity.ShopInfo;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "qr": {"id", "merchant" (merchant id), "object_type" (asset|shop), "object" (an asset, see
 * {@link AssetJsonParser#parseAsset}, or a shop, see {@link ShopInfoJsonParser#parseShop}),
 * "url_base", "url_params", "applications": [{}]}; null without it.
 */
public class QrCodeJsonParser extends BaseJsonResponseParser<HkQrCode> {

    @Override
    protected HkQrCode parseJson(Message<?> requestMessage, JSONObject json) {
        JSONObject qrJson = json.optJSONObject("qr");
        if (qrJson == null) {
            return null;
        }
        HkQrCode res = new HkQrCode();
        res.setId(optString(qrJson, "id"));
        res.setMerchantId(optString(qrJson, "merchant"));
        res.setObjectType(optString(qrJson, "object_type"));
        res.setUrlBase(optString(qrJson, "url_base"));
        res.setUrlParams(optString(qrJson, "url_params"));

        JSONObject object = qrJson.optJSONObject("object");
        if (object != null) {
            // The object is parsed only for the asset and shop types; any other or missing type
            // leaves it unset even when "object" is present.
            if (HkQrCode.Type.ASSET.equals(res.getObjectType())) {
                res.setObject(AssetJsonParser.parseAsset(object));
            } else if (HkQrCode.Type.SHOP.equals(res.getObjectType())) {
                ShopInfo shopInfo = new ShopInfo();
                shopInfo.setShop(ShopInfoJsonParser.parseShop(object));
                // The ShopInfo's merchant is taken from the merchant the parsed shop holds.
                shopInfo.setMerchant(shopInfo.getShop().getMerchant());
                res.setObject(shopInfo);
            }
        }

        JSONArray applications = qrJson.optJSONArray("applications");
        if (applications != null) {
            // One Application is added per array element, whatever the element holds, so the list
            // size equals the array length.
            ArrayList<HkQrCode.Application> list = new ArrayList<>(applications.length());
            for (int i = 0; i < applications.length(); i++) {
                list.add(new HkQrCode.Application());
            }
            res.setApplications(list);
        }
        return res;
    }
}
