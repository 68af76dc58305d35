/*
 * Wraps a dictionary describing a kind of workout result and reads typed values out of it by fixed
 * keys. The map is handed in through initWithHashMap and every instance getter reads from it, so
 * that call must come first. Input definitions are a list of maps, and static helpers read single
 * fields from one such map. The select-label, boolean and icon-name methods look only at the first
 * definition, while getUnitNameForMeasurementSystem picks between the stored suffix and a weight
 * unit.
 */
package com.calsavan.sugarwod.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResultType implements Serializable {

    private HashMap<String, Object> mDictionary;

    /**
     * Keeps the given map itself rather than a copy, so later changes to that map show through
     * every getter.
     */
    public void initWithHashMap(HashMap<String, Object> dictionary) {
        mDictionary = dictionary;
    }

    public Integer getValue() {
        return (Integer)mDictionary.get("value");
    }

    public String getName() {
        return (String)mDictionary.get("name");
    }

    /**
     * Each element is one input definition map, read with the static helpers below; the result is
     * null when the key is absent.
     */
    public ArrayList<HashMap<String, Object>> getInputDefinitions() {
        return (ArrayList<HashMap<String, Object>>) mDictionary.get("inputs");
    }

    public static String getTypeForInputDefinition(HashMap<String, Object> inputDefinition) {
        return (String)inputDefinition.get("type");
    }

    public static String getKeyForInputDefinition(HashMap<String, Object> inputDefinition) {
        return (String)inputDefinition.get("key");
    }

    public static String getLabelForInputDefinition(HashMap<String, Object> inputDefinition) {
        return (String)inputDefinition.get("label");
    }

    public static ArrayList<String> getLabelsForInputDefinition(HashMap<String, Object> inputDefinition) {
        return (ArrayList<String>)inputDefinition.get("labels");
    }

    /**
     * Labels come from the first input definition only; with no definitions an empty list is
     * returned instead of null.
     */
    public ArrayList<String> getInputSelectLabels() {
        ArrayList<HashMap<String, Object>> inputDefinitions = getInputDefinitions();
        if (inputDefinitions == null || inputDefinitions.size() == 0) {
            return new ArrayList<String>();
        }
        return getLabelsForInputDefinition(inputDefinitions.get(0));
    }

    /**
     * True only for a non-null, non-empty separator string.
     */
    public boolean hasInputSeparator() {
        return getInputSeparator() != null && getInputSeparator().length() > 0;
    }

    public String getInputSeparator() {
        return (String)mDictionary.get("inputSeparator");
    }

    public String getResultSuffix() {
        return (String)mDictionary.get("resultSuffix");
    }

    // When we need to talk about the name of the unit that may vary between different measurement system, this
    // method accepts the measurement system and always returns the right name.
    public String getUnitNameForMeasurementSystem(Constants.MeasurementSystem measurementSystem) {
        // Only the LOAD result type has a unit that depends on the measurement system; every other
        // type falls back to the stored suffix, which may be null.
        if (getValue() != WorkoutResult.WorkoutResultType.LOAD.toInteger()) {
            return getResultSuffix();
        }

        // IMPERIAL gives lbs; any other system gives kgs.
        return measurementSystem == Constants.MeasurementSystem.IMPERIAL ?
                "lbs" : "kgs";
    }

    /**
     * This and the boolean getters below unbox the stored value into a primitive, so the
     * dictionary must hold a Boolean under each key read.
     */
    public boolean getIsScored() {
        return (Boolean)mDictionary.get("isScored");
    }

    public boolean getHasScoreboard() {
        return (Boolean)mDictionary.get("hasScoreboard");
    }

    public boolean getAllowsScalingOptions() {
        return (Boolean)mDictionary.get("allowsScalingOptions");
    }

    public boolean getIsLegacyType() {
        return (Boolean)mDictionary.get("isLegacyType");
    }

    public boolean getIsAvailableOnMobile() {
        return (Boolean)mDictionary.get("isAvailableOnMobile");
    }

    public boolean getIsImageSelect() {
        return (Boolean)mDictionary.get("isImageSelect");
    }

    /**
     * True when the first input definition has type "boolean"; that definition must carry a type,
     * since equals is called on the value read.
     */
    public boolean isImageSelectBoolean() {
        ArrayList<HashMap<String, Object>> inputDefinitions = getInputDefinitions();
        if (inputDefinitions == null || inputDefinitions.size() == 0) {
            return false;
        }
        return getTypeForInputDefinition(inputDefinitions.get(0)).equals("boolean");
    }

    /**
     * Prefixes each select label with "faw-": labels check and times give faw-check and faw-times.
     * For a boolean input only the first name is returned, so at least one label must exist in
     * that case.
     */
    public List<String> getFontAwesomeNames() {

        List<String> fontAwesomeNames = new ArrayList<>();
        List<String> allFontAwesomeNames = fontAwesomeNames;

        for (String labelIcon : getInputSelectLabels()) {
            fontAwesomeNames.add("faw-" + labelIcon);
        }

        if (isImageSelectBoolean())
            return fontAwesomeNames.subList(0, 1);

        return allFontAwesomeNames;
    }
}
