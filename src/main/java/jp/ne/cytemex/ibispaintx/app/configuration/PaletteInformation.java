/*
 * Holds one palette slot as a color int plus a flag for whether that slot has a color. It moves
 * that pair through two forms: a JSON object with keys "Color" and "isSet", and a binary form of
 * an int followed by a boolean. Each pair, toJson with fromJson and write with read, must agree on
 * keys and field order. equals and hashCode compare both fields.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * パレットのイメージ情報を保持する。
 */
public class PaletteInformation {
	/** 色。 */
	private int color = 0;
	/** 色が設定されているかどうか。 */
	private boolean isSet = false;

	/**
	 * パレットのイメージ情報をJSON形式に変換する。
	 * @return JSONオブジェクト。
	 * @throws JSONException JSONの作成に失敗した。
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("Color", this.color);
		jsonObj.put("isSet", this.isSet);
		return jsonObj;
	}

	/**
	 * JSON形式からパレットのイメージ情報に変換する。
	 * @param jsonObj JSONオブジェクト。
	 * @throws JSONException JSONの解析に失敗した。
	 */
	public void fromJson(JSONObject jsonObj) throws JSONException {
		if (jsonObj == null)
			throw new NullPointerException("Parameter jsonObject must not be a null.");

		this.color = jsonObj.getInt("Color");
		// When an "isEmpty" key is present, its boolean goes into isSet and "isSet" is not read.
		// Otherwise "isSet" is required, and getInt and getBoolean throw JSONException when a key
		// is missing.
		if (jsonObj.has("isEmpty")) {
			this.isSet = jsonObj.getBoolean("isEmpty");
		} else {
			this.isSet = jsonObj.getBoolean("isSet");
		}
	}

	/**
	 * パレットのイメージ情報をバイナリ形式に変換する。
	 * @param dos DataOutputStreamオブジェクト。
	 * @throws IOException バイナリ形式の作成に失敗した。
	 */
	public void write(DataOutputStream dos) throws IOException {
		// Writes 4 bytes of color and then 1 byte of flag. read consumes them in the same order,
		// so the two methods must change together.
		dos.writeInt(this.color);
		dos.writeBoolean(this.isSet);
	}

	/**
	 * パレットのイメージ情報をバイナリ形式に変換する。
	 * @param dis DataInputStreamオブジェクト。
	 * @throws IOException バイナリ形式の解析に失敗した。
	 */
	public void read(DataInputStream dis) throws IOException {
		this.color = dis.readInt();
		this.isSet = dis.readBoolean();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + color;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false, so equal objects
		// always hash alike.
		result = prime * result + (isSet ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof PaletteInformation))
			return false;
		PaletteInformation other = (PaletteInformation) obj;
		if (color != other.color)
			return false;
		if (isSet != other.isSet)
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("PaletteInformation [");
		sb.append("color=" + this.color);
		sb.append(", isSet=" + this.isSet);
		sb.append("]");
		return sb.toString();
	}
}
