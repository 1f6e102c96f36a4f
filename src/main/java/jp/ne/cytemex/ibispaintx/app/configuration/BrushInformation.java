/*
 * Holds one brush's drawing parameters (eighteen values: four ints and fourteen floats) and
 * converts them to and from two formats: a JSONObject with fixed key names via toJson and
 * loadJson, and a fixed-order binary record via write and read. The two formats are independent;
 * each reader only accepts what its matching writer produces, and each overwrites every field of
 * this instance in place rather than building a new object. equals and hashCode cover the same
 * eighteen fields, floats by bit pattern, so two instances compare equal exactly when every stored
 * value matches.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ブラシの情報を扱うクラス
 */
public class BrushInformation {
    /**
     * All fields start at zero, so a fresh instance writes eighteen zero values; loadJson and read
     * replace every one of them.
     */
    private int algorithm = 0;
    private int brushType = 0;
    private int brushPatternIndex = 0;
    private float thickness = 0;
    private float maxThickness = 0;
    private float thicknessOfStart = 0;
    private float thicknessOfEnd = 0;
    private float alphaOfStart = 0;
    private float alphaOfEnd = 0;
    private float initialAngle = 0;
    private float spacing = 0;
    private float patternAlpha = 0;
    /**
     * Stored as an int in both formats, between patternAlpha and thicknessToPressure; binary code
     * must use readInt at that position or every later value shifts.
     */
    private int flag = 0;
    private float thicknessToPressure = 0;
    private float opacityToPressure = 0;
    /**
     * The three jitter values are the only optional keys in loadJson; absent keys leave them at 0
     * rather than failing.
     */
    private float jitterRotation = 0;
    private float jitterOpacity = 0;
    private float jitterThickness = 0;

    //<editor-fold desc="外部利用メソッド群">
    public JSONObject toJson() throws JSONException {
        // Floats are widened to double by put, and org.json rejects NaN or infinite doubles with a
        // JSONException, so a brush holding such a value cannot be exported. Key names must match
        // loadJson exactly, e.g. the algorithm field goes under BrushAlgorithm.
        JSONObject json = new JSONObject();
        json.put("BrushAlgorithm", this.algorithm);
        json.put("BrushType", this.brushType);
        json.put("BrushPatternIndex", this.brushPatternIndex);
        json.put("Thickness", this.thickness);
        json.put("MaxThickness", this.maxThickness);
        json.put("ThicknessOfStart", this.thicknessOfStart);
        json.put("ThicknessOfEnd", this.thicknessOfEnd);
        json.put("AlphaOfStart", this.alphaOfStart);
        json.put("AlphaOfEnd", this.alphaOfEnd);
        json.put("InitialAngle", this.initialAngle);
        json.put("Spacing", this.spacing);
        json.put("PatternAlpha", this.patternAlpha);
        json.put("Flag", this.flag);
        json.put("ThicknessToPressure", this.thicknessToPressure);
        json.put("OpacityToPressure", this.opacityToPressure);
        json.put("JitterRotation", this.jitterRotation);
        json.put("JitterOpacity", this.jitterOpacity);
        json.put("JitterThickness", this.jitterThickness);
        return json;
    }

    /**
     * Overwrites this instance from JSON in the toJson layout. getInt and getDouble throw
     * JSONException when any of the fifteen required keys is missing or cannot be coerced to a
     * number, leaving fields assigned before that key already changed. Each double is cast back to
     * float; values that came from toJson round-trip exactly because widening float to double
     * loses nothing.
     */
    public void loadJson(JSONObject jsonObject) throws JSONException {
        // Null fails fast with a named message instead of surfacing at the first getInt.
        if (jsonObject == null) {
            throw new NullPointerException("Parameter jsonObject must not be a null.");
        }
        this.algorithm = jsonObject.getInt("BrushAlgorithm");
        this.brushType = jsonObject.getInt("BrushType");
        this.brushPatternIndex = jsonObject.getInt("BrushPatternIndex");
        this.thickness = (float) jsonObject.getDouble("Thickness");
        this.maxThickness = (float) jsonObject.getDouble("MaxThickness");
        this.thicknessOfStart = (float) jsonObject.getDouble("ThicknessOfStart");
        this.thicknessOfEnd = (float) jsonObject.getDouble("ThicknessOfEnd");
        this.alphaOfStart = (float) jsonObject.getDouble("AlphaOfStart");
        this.alphaOfEnd = (float) jsonObject.getDouble("AlphaOfEnd");
        this.initialAngle = (float) jsonObject.getDouble("InitialAngle");
        this.spacing = (float) jsonObject.getDouble("Spacing");
        this.patternAlpha = (float) jsonObject.getDouble("PatternAlpha");
        this.flag = jsonObject.getInt("Flag");
        this.thicknessToPressure = (float) jsonObject.getDouble("ThicknessToPressure");
        this.opacityToPressure = (float) jsonObject.getDouble("OpacityToPressure");
        // has() guards make the jitter keys optional; JSON carrying only the fifteen required keys
        // loads with all three jitter values at 0.0F.
        this.jitterRotation = jsonObject.has("JitterRotation")
                ? (float) jsonObject.getDouble("JitterRotation") : 0.0F;
        this.jitterOpacity = jsonObject.has("JitterOpacity")
                ? (float) jsonObject.getDouble("JitterOpacity") : 0.0F;
        this.jitterThickness = jsonObject.has("JitterThickness")
                ? (float) jsonObject.getDouble("JitterThickness") : 0.0F;
    }

    /**
     * Writes a 72-byte big-endian record: 4 ints and 14 floats of 4 bytes each, in the order
     * below. There is no length or version prefix, so read must consume the same sequence, and any
     * reordering or added field here changes the layout read expects.
     */
    public void write(DataOutputStream stream) throws IOException {
        stream.writeInt(this.algorithm);
        stream.writeInt(this.brushType);
        stream.writeInt(this.brushPatternIndex);
        stream.writeFloat(this.thickness);
        stream.writeFloat(this.maxThickness);
        stream.writeFloat(this.thicknessOfStart);
        stream.writeFloat(this.thicknessOfEnd);
        stream.writeFloat(this.alphaOfStart);
        stream.writeFloat(this.alphaOfEnd);
        stream.writeFloat(this.initialAngle);
        stream.writeFloat(this.spacing);
        stream.writeFloat(this.patternAlpha);
        stream.writeInt(this.flag);
        stream.writeFloat(this.thicknessToPressure);
        stream.writeFloat(this.opacityToPressure);
        stream.writeFloat(this.jitterRotation);
        stream.writeFloat(this.jitterOpacity);
        stream.writeFloat(this.jitterThickness);
    }

    /**
     * Reads exactly the 72 bytes write produces, in the same order. Unlike loadJson nothing is
     * optional: a stream that ends before jitterThickness throws EOFException after the earlier
     * fields have already been overwritten.
     */
    public void read(DataInputStream stream) throws IOException {
        this.algorithm = stream.readInt();
        this.brushType = stream.readInt();
        this.brushPatternIndex = stream.readInt();
        this.thickness = stream.readFloat();
        this.maxThickness = stream.readFloat();
        this.thicknessOfStart = stream.readFloat();
        this.thicknessOfEnd = stream.readFloat();
        this.alphaOfStart = stream.readFloat();
        this.alphaOfEnd = stream.readFloat();
        this.initialAngle = stream.readFloat();
        this.spacing = stream.readFloat();
        this.patternAlpha = stream.readFloat();
        this.flag = stream.readInt();
        this.thicknessToPressure = stream.readFloat();
        this.opacityToPressure = stream.readFloat();
        this.jitterRotation = stream.readFloat();
        this.jitterOpacity = stream.readFloat();
        this.jitterThickness = stream.readFloat();
    }
    //</editor-fold>

    @Override
    public int hashCode() {
        // A 31-multiplier fold over all eighteen fields, floats through floatToIntBits so it
        // agrees with equals. With alphaOfEnd = 1.0f (bits 0x3F800000 = 1065353216), the first
        // step gives 31*1 + 1065353216 = 1065353247; later steps overflow int silently, which only
        // wraps the hash value.
        final int prime = 31;
        int result = 1;
        result = prime * result + Float.floatToIntBits(this.alphaOfEnd);
        result = prime * result + Float.floatToIntBits(this.alphaOfStart);
        result = prime * result + this.algorithm;
        result = prime * result + this.brushPatternIndex;
        result = prime * result + this.brushType;
        result = prime * result + this.flag;
        result = prime * result + Float.floatToIntBits(this.initialAngle);
        result = prime * result + Float.floatToIntBits(this.maxThickness);
        result = prime * result + Float.floatToIntBits(this.patternAlpha);
        result = prime * result + Float.floatToIntBits(this.spacing);
        result = prime * result + Float.floatToIntBits(this.thickness);
        result = prime * result + Float.floatToIntBits(this.thicknessOfEnd);
        result = prime * result + Float.floatToIntBits(this.thicknessOfStart);
        result = prime * result + Float.floatToIntBits(this.thicknessToPressure);
        result = prime * result + Float.floatToIntBits(this.opacityToPressure);
        result = prime * result + Float.floatToIntBits(this.jitterRotation);
        result = prime * result + Float.floatToIntBits(this.jitterOpacity);
        result = prime * result + Float.floatToIntBits(this.jitterThickness);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof BrushInformation)) {
            return false;
        }
        BrushInformation other = (BrushInformation) obj;
        // Floats compare by bit pattern rather than ==, so NaN equals NaN and 0.0f differs from
        // -0.0f, matching hashCode. The order of the checks only affects how early a mismatch
        // returns.
        if (Float.floatToIntBits(this.alphaOfEnd) != Float.floatToIntBits(other.alphaOfEnd)) {
            return false;
        }
        if (Float.floatToIntBits(this.alphaOfStart) != Float.floatToIntBits(other.alphaOfStart)) {
            return false;
        }
        if (this.algorithm != other.algorithm) {
            return false;
        }
        if (this.brushPatternIndex != other.brushPatternIndex) {
            return false;
        }
        if (this.brushType != other.brushType) {
            return false;
        }
        if (this.flag != other.flag) {
            return false;
        }
        if (Float.floatToIntBits(this.initialAngle) != Float.floatToIntBits(other.initialAngle)) {
            return false;
        }
        if (Float.floatToIntBits(this.maxThickness) != Float.floatToIntBits(other.maxThickness)) {
            return false;
        }
        if (Float.floatToIntBits(this.patternAlpha) != Float.floatToIntBits(other.patternAlpha)) {
            return false;
        }
        if (Float.floatToIntBits(this.spacing) != Float.floatToIntBits(other.spacing)) {
            return false;
        }
        if (Float.floatToIntBits(this.thickness) != Float.floatToIntBits(other.thickness)) {
            return false;
        }
        if (Float.floatToIntBits(this.thicknessOfEnd) != Float.floatToIntBits(other.thicknessOfEnd)) {
            return false;
        }
        if (Float.floatToIntBits(this.thicknessOfStart) != Float.floatToIntBits(other.thicknessOfStart)) {
            return false;
        }
        if (Float.floatToIntBits(this.thicknessToPressure) != Float.floatToIntBits(other.thicknessToPressure)) {
            return false;
        }
        if (Float.floatToIntBits(this.opacityToPressure) != Float.floatToIntBits(other.opacityToPressure)) {
            return false;
        }
        if (Float.floatToIntBits(this.jitterRotation) != Float.floatToIntBits(other.jitterRotation)) {
            return false;
        }
        if (Float.floatToIntBits(this.jitterOpacity) != Float.floatToIntBits(other.jitterOpacity)) {
            return false;
        }
        if (Float.floatToIntBits(this.jitterThickness) != Float.floatToIntBits(other.jitterThickness)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Lists all eighteen fields; the algorithm field appears as brushAlgorithm, matching its
        // JSON key rather than its field name.
        return "BrushInformation [brushAlgorithm=" + this.algorithm +
                ", brushType=" + this.brushType + ", brushPatternIndex=" + this.brushPatternIndex +
                ", thickness=" + this.thickness + ", maxThickness=" + this.maxThickness +
                ", thicknessOfStart=" + this.thicknessOfStart + ", thicknessOfEnd=" + this.thicknessOfEnd +
                ", alphaOfStart=" + this.alphaOfStart + ", alphaOfEnd=" + this.alphaOfEnd +
                ", initialAngle=" + this.initialAngle + ", spacing=" + this.spacing +
                ", patternAlpha=" + this.patternAlpha + ", flag=" + this.flag +
                ", thicknessToPressure=" + this.thicknessToPressure + ", opacityToPressure=" + this.opacityToPressure +
                ", jitterRotation=" + this.jitterRotation + ", jitterOpacity=" + this.jitterOpacity +
                ", jitterThickness=" + this.jitterThickness + "]";
    }
}
