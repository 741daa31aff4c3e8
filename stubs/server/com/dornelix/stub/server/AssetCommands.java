/*
 * Part of the stand-in for the platform's API server (see ApiServer): assets, their structures
 * and merchant roles.
 */
package com.dornelix.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * usergetasset, userassetlist, getmerchantroles, userassetstructurelist, sructurelist (sic).
 * <p>
 * Records belong to a merchant; a request sees those of its shop's merchant, or of every merchant
 * for the main shop. An asset with an "owner" is seen by that user only.
 */
final class AssetCommands {

    private AssetCommands() {
    }

    static void register(Map<String, ApiServer.Command> commands) {
        commands.put("usergetasset", AssetCommands::asset);
        commands.put("userassetlist", AssetCommands::assets);
        commands.put("getmerchantroles", AssetCommands::roles);
        commands.put("userassetstructurelist", AssetCommands::structures);
        commands.put("sructurelist", AssetCommands::structures);
    }

    /**
     * AssetJsonParser "asset": the asset "id".
     */
    static JSONObject asset(Call call) throws Failure, JSONException {
        String id = call.need("id");
        JSONObject asset = call.need("assets", id, "Asset");
        if (asset.has("owner") && (call.user() == null
                || !asset.optString("owner").equals(call.user().optString("id")))) {
            throw Failure.notFound("Asset", id);
        }
        return new JSONObject().put("asset", assetJson(asset));
    }

    /**
     * AssetListJsonParser "assets": the user's own assets and the merchant's, of the structure
     * "query_structure" when given, paged.
     */
    static JSONObject assets(Call call) throws Failure, JSONException {
        String structure = call.str("query_structure");
        List<JSONObject> assets = new ArrayList<JSONObject>();
        for (JSONObject asset : call.all("assets")) {
            boolean visible = asset.has("owner") ? call.user() != null
                    && asset.optString("owner").equals(call.user().optString("id")) : ofShopMerchant(call, asset);
            if (visible && (structure == null || structure.equals(asset.optString("structure")))) {
                assets.add(asset);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject asset : call.page(assets)) {
            list.put(assetJson(asset));
        }
        return new JSONObject().put("assets", list);
    }

    static JSONObject assetJson(JSONObject asset) throws JSONException {
        return Views.copy(asset, "id", "name", "structure", "properties");
    }

    /**
     * UserRoleDescriptionsListJsonParser "roles": the merchant's role descriptions, narrowed to
     * the ids "query_id" or the code "query_code" when given.
     */
    static JSONObject roles(Call call) throws Failure, JSONException {
        List<String> ids = call.strings("query_id");
        String code = call.str("query_code");
        JSONArray list = new JSONArray();
        for (JSONObject role : call.all("roles")) {
            if (ofShopMerchant(call, role) && (ids.isEmpty() || ids.contains(role.optString("id")))
                    && (code == null || code.equals(role.optString("code")))) {
                list.put(Views.copy(role, "id", "code", "name", "description"));
            }
        }
        return new JSONObject().put("roles", list);
    }

    /**
     * StructureListJsonParser "structures": the structures "query_id" (any merchant's), or all
     * of the merchant's without ids.
     */
    static JSONObject structures(Call call) throws Failure, JSONException {
        List<String> ids = call.strings("query_id");
        JSONArray list = new JSONArray();
        for (JSONObject structure : call.all("structures")) {
            if (ids.isEmpty() ? ofShopMerchant(call, structure) : ids.contains(structure.optString("id"))) {
                list.put(Views.copy(structure, "id", "name", "merchant", "properties"));
            }
        }
        return new JSONObject().put("structures", list);
    }

    private static boolean ofShopMerchant(Call call, JSONObject record) throws Failure {
        return call.isMainShop() || record.optString("merchant").equals(call.shop().optString("merchant"));
    }
}
