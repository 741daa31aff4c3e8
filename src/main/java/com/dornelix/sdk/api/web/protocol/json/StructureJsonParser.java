/*
 * Parses a data-structure definition into an HkStructure whose properties are built by
 * parseProperty according to their declared type. parseStructure is public and is reused by
 * StructureListJsonParser for each list entry. parseProperty calls itself for the element type of
 * array properties, so nested arrays are read to any depth.
 */
package com.dornelix.sdk.api.web.protocol.json;

import com.dornelix.sdk.api.model.entity.HkStructure;
import com.dornelix.sdk.api.web.message.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads "structure": {structure, see {@link #parseStructure}}; null without it.
 */
public class StructureJsonParser extends BaseJsonResponseParser<HkStructure> {

    @Override
    protected HkStructure parseJson(Message<?> requestMessage, JSONObject json) {
        JSONObject structure = json.optJSONObject("structure");
        // Without a structure object the result is null rather than an empty HkStructure.
        return structure != null ? parseStructure(structure) : null;
    }

    /**
     * Reads a structure: "id", "name", "merchant", "properties": [{"name", "title", "type",
     * "required", and by type: "min", "max" (int); "values": [{"name", "value"}] (enum);
     * "subtype": {property} (array)}].
     */
    public static HkStructure parseStructure(JSONObject json) {
        HkStructure res = new HkStructure();
        res.setId(optString(json, "id"));
        res.setName(optString(json, "name"));
        res.setMerchant(optString(json, "merchant"));
        // The list is created up front, so a missing or empty properties array still gives an
        // empty list, never null.
        ArrayList<HkStructure.Property> properties = new ArrayList<>();
        JSONArray array = json.optJSONArray("properties");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    properties.add(parseProperty(item));
                }
            }
        }
        res.setProperties(properties);
        return res;
    }

    private static HkStructure.Property parseProperty(JSONObject json) {
        String type = optString(json, "type");
        HkStructure.Property property;
        // The constant is the receiver of equals, so a null type does not throw; it ends in the
        // plain Property branch, as any unknown type does.
        if (HkStructure.Property.Type.INT.equals(type)) {
            HkStructure.NumericProperty numeric = new HkStructure.NumericProperty();
            // Missing bounds become 0, so a property without min and max gets the range 0 to 0.
            numeric.setMin(json.optDouble("min", 0));
            numeric.setMax(json.optDouble("max", 0));
            property = numeric;
        } else if (HkStructure.Property.Type.ENUM.equals(type)) {
            HkStructure.EnumProperty enumProperty = new HkStructure.EnumProperty();
            ArrayList<HkStructure.EnumProperty.Value> values = new ArrayList<>();
            JSONArray array = json.optJSONArray("values");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Non-object value entries are skipped, and an enum with no values array gets
                    // an empty list.
                    if (item != null) {
                        HkStructure.EnumProperty.Value value = new HkStructure.EnumProperty.Value();
                        value.setName(optString(item, "name"));
                        value.setValue(optString(item, "value"));
                        values.add(value);
                    }
                }
            }
            enumProperty.setValues(values);
            property = enumProperty;
        } else if (HkStructure.Property.Type.ARRAY.equals(type)) {
            HkStructure.ArrayProperty arrayProperty = new HkStructure.ArrayProperty();
            JSONObject subtype = json.optJSONObject("subtype");
            if (subtype != null) {
                // The subtype is parsed by this same method, so an array of arrays recurses once
                // per level. Without a subtype object the subtype stays unset.
                arrayProperty.setSubtype(parseProperty(subtype));
            }
            property = arrayProperty;
        } else {
            property = new HkStructure.Property();
        }
        // The common fields are set after the branch, so every subclass gets type, name, title and
        // required. required defaults to false.
        property.setType(type);
        property.setName(optString(json, "name"));
        property.setTitle(optString(json, "title"));
        property.setRequired(json.optBoolean("required", false));
        return property;
    }
}
