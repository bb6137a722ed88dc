/*
 * Aggregates descriptive strings, short-valued settings, arrays of pairs and codes, PNG
 * descriptors and a two-dimensional grid of BiometricSample objects, and converts the whole tree
 * to and from JSON with Gson. parseJson builds the nested BiometricSample,
 * DisplayPNGCharacteristicsDescriptor and ShortPair objects from matching JSON keys, and toJson5
 * writes them back through their own fields. toString flattens the same data into one line of
 * text.
 */
package com.priretec.onepass.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.io.ValidationHelper;
import com.priretec.onepass.oms.auth.AuthChange;

import java.util.Arrays;

public class DeviceProfile {

	private String label;

	private String title;

	/**
	 * Primitive fields such as this one default to 0 or false and are always written by toJson5,
	 * whereas null strings and arrays are left out.
	 */
	private short flags;

	private ShortPair[] entries;

	private String tag;

	private short level;

	private short weight;

	private short[] codes;

	/**
	 * Gson maps this to a JSON array of arrays; rows may differ in length, since each inner array
	 * is parsed on its own.
	 */
	private BiometricSample[][] sampleGrid;

	private short rank;

	private short mode;

	private int count;

	private boolean enabled;

	private short slot;

	private String note;

	/**
	 * Each element is parsed through DisplayPNGCharacteristicsDescriptor's own fields, including
	 * its nested plte palette array.
	 */
	private DisplayPNGCharacteristicsDescriptor[] pngInfos;

	private String[] aliases;

	private String summary;

	public int getCount() {
		return count;
	}

	public String getTitle() {
		return title;
	}

	public short getLevel() {
		return level;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setSlot(short slot) {
		this.slot = slot;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setPngInfos(DisplayPNGCharacteristicsDescriptor[] pngInfos) {
		this.pngInfos = pngInfos;
	}

	public void setEntries(ShortPair[] entries) {
		this.entries = entries;
	}

	public void setAliases(String[] aliases) {
		this.aliases = aliases;
	}

	public void setCodes(short[] codes) {
		this.codes = codes;
	}

	public void setSampleGrid(BiometricSample[][] sampleGrid) {
		this.sampleGrid = sampleGrid;
	}

	/**
	 * The boolean accessor is named getEnabled; Gson reads and writes the enabled field directly,
	 * so accessor names have no effect on the JSON.
	 */
	public boolean getEnabled() {
		return enabled;
	}


	/**
	 * Malformed JSON, including a malformed nested element, is rethrown as a plain Exception with
	 * a decoded message.
	 */
	public static DeviceProfile parseJson(String jsonText) throws Exception {

		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		try {
			return gson.fromJson(jsonText, DeviceProfile.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(ValidationHelper.unscramble(""));
		}
	}

	public DisplayPNGCharacteristicsDescriptor[] getPngInfos() {
		return pngInfos;
	}

	public ShortPair[] getEntries() {
		return entries;
	}

	public String[] getAliases() {
		return aliases;
	}

	public short[] getCodes() {
		return codes;
	}

	public BiometricSample[][] getSampleGrid() {
		return sampleGrid;
	}

	public String getLabel() {
		return label;
	}

	public short getWeight() {
		return weight;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setMode(short mode) {
		this.mode = mode;
	}

	/**
	 * Get JSON String for this java object.
	 * (only valid fields will appear in the string.)
	 *
	 * @return JSON String.
	 */

    public String toJson5() {

		// Unlike the toJson methods of the other classes, HTML escaping is disabled here, so
		// characters such as <, >, & and = inside strings are written literally instead of as
		// unicode escapes.
		Gson gson = new GsonBuilder().disableHtmlEscaping()
				.setPrettyPrinting()
				.create();

	    return gson.toJson(this);
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setWeight(short weight) {
		this.weight = weight;
	}

	public short getMode() {
		return mode;
	}

	public String getSummary() {
		return summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRank(short rank) {
		this.rank = rank;
	}

	public short getFlags() {
		return flags;
	}

	public String getNote() {
		return note;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setFlags(short flags) {
		this.flags = flags;
	}

	public short getSlot() {
		return slot;
	}

	public String getTag() {
		return tag;
	}

	public void setLevel(short level) {
		this.level = level;
	}

	public short getRank() {
		return rank;
	}

	@Override
	public String toString() {
		// Arrays go through Arrays.toString so their element text appears instead of the array
		// reference; fields follow their declaration order from label to summary.
		return new StringBuilder(AuthChange.unscramble(""))
				.append(label)
				.append(ValidationHelper.unscramble(""))
				.append(title)
				.append(AuthChange.unscramble(""))
				.append(flags)
				.append(ValidationHelper.unscramble(""))
				.append(Arrays.toString(entries))
				.append(AuthChange.unscramble(""))
				.append(tag)
				.append(ValidationHelper.unscramble(""))
				.append(level)

				.append(AuthChange.unscramble(""))
				.append(weight)

				.append(ValidationHelper.unscramble(""))
				.append(Arrays.toString(codes))

				.append(AuthChange.unscramble(""))
				.append(Arrays.toString(sampleGrid))

				.append(ValidationHelper.unscramble(""))
				.append(rank)

				.append(AuthChange.unscramble(""))
				.append(mode)

				.append(ValidationHelper.unscramble(""))
				.append(count)

				.append(AuthChange.unscramble(""))
				.append(enabled)

				.append(ValidationHelper.unscramble(""))
				.append(slot)

				.append(AuthChange.unscramble(""))
				.append(note)
				.append(ValidationHelper.unscramble(""))
				.append(Arrays.toString(pngInfos))
				.append(AuthChange.unscramble(""))
				.append(Arrays.toString(aliases))

				.append(ValidationHelper.unscramble(""))
				.append(summary)
				.append(AuthChange.unscramble(""))
				.toString();
	}
}
