/*
 * Serializes values to and from flat text in which each value is followed by '@'. A Parcel is
 * built empty for writing, or from text for reading. When reading, a Tokenizer walks the tokens in
 * order, so the reads must mirror the write sequence. Strings carry a 1/0 presence flag before
 * their text, and lists carry a count before their strings. The static helpers create a Storable
 * and let it read from or write to a Parcel.
 */
package com.tencent.viruskiller.cache;

import java.util.Arrays;
import java.util.List;

public final class Parcel {

	private StringBuilder buffer;
	private boolean reading = false;

	private Tokenizer tokenizer;

	public Parcel() {
		buffer = new StringBuilder();
		setReading(false);
	}

	public Parcel(String data) {
		buffer = new StringBuilder(data);
		setReading(true);
	}

	/**
	 * Switching to reading builds the Tokenizer over a snapshot of the buffer. Read methods need
	 * this mode, because the tokenizer is null otherwise.
	 */
	public void setReading(boolean reading) {
		if (reading != this.reading) {
			this.reading = reading;
			if (this.reading) {
				tokenizer = new Tokenizer(buffer.toString(), '@');
			} else {
				tokenizer = null;
			}
		}
	}

	private final void appendSeparator() {
		buffer.append('@');
	}

	public void writeInt(int v) {
		buffer.append(v);
		appendSeparator();
	}

	/**
	 * For example, "a@b" becomes "1@a||b@". Null and "" both become "0@" and read back as null.
	 */
	public void writeString(String v) {
		boolean shouldWrite = (v != null && v.length() != 0);
		writeInt(shouldWrite ? 1 : 0);

		if (shouldWrite) {
			v = v.replace("@", "||");

			buffer.append(v);
			appendSeparator();
		}
	}

	/**
	 * For example, ["x","y"] is written as "2@1@x@1@y@".
	 */
	public void writeStringList(List<String> list) {
		int count = (list != null && list.size() > 0) ? list.size() : 0;
		writeInt(count);

		if (count != 0) {
			for (int i = 0; i < count; i++) {
				writeString(list.get(i));
			}
		}
	}

	public void writeBoolean(boolean v) {
		buffer.append(v);
		appendSeparator();
	}

	/**
	 * A missing or empty token gives 0, and non-numeric text makes parseInt throw
	 * NumberFormatException.
	 */
	public int readInt() {
		String intText = tokenizer.nextToken();
		return (intText != null && intText.length() > 0) ? Integer
				.parseInt(intText) : 0;
	}

	public String readString() {
		String str = null;
		boolean shouldRead = readInt() == 0 ? false : true;
		if (shouldRead) {
			str = tokenizer.nextToken();
			str = (str == null ? str : str.replace("||", "@"));
		}
		return str;
	}

	/**
	 * A size of 0 returns null, not an empty array.
	 */
	public String[] readStringArray() {
		String[] array = null;
		int size = readInt();
		if (size != 0) {
			array = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = readString();
			}
		}
		return array;
	}

	public List<String> readStringList() {
		String[] array = readStringArray();
		return (array == null ? null : Arrays.asList(array));
	}

	public boolean readBoolean() {
		return Boolean.parseBoolean(tokenizer.nextToken());
	}

	public String getData() {
		return buffer.toString();
	}

	/**
	 * Needs a no-arg constructor reachable by newInstance. If reflection fails, the stack trace is
	 * printed and null is returned.
	 */
	public static <T extends Storable> T fromString(Class<T> c, String source) {
		T t = null;
		if (source == null || source.equals("0"))
			return t;
		Parcel p = new Parcel(source);
		try {
			t = c.newInstance();
			t.readFrom(p);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return t;
	}

	public static <T extends Storable> String serialize(T t) {
		Parcel p = new Parcel();
		if (t == null)
			p.writeInt(0);
		else
			t.writeTo(p);
		return p.getData();
	}

	private final class Tokenizer {
		private int mLength;
		private int position;

		private char separator;
		private String text;
		private char[] chars;

		private Tokenizer(String src, char separator) {
			text = src;
			chars = text.toCharArray();
			this.separator = separator;
			this.mLength = text.length();
		}

		/**
		 * Tracing "12@ab": the first call returns "12", the second returns "ab" even with no
		 * trailing separator, and the third returns null.
		 */
		public String nextToken() {
			String token = null;
			if (position < mLength) {
				int i = position;
				position++;

				while (position <= mLength && chars[position - 1] != separator) {
					position++;
				}

				// position now points just past the separator
				if (i < position) {
					token = text.substring(i, position - 1);
				}
			}
			return token;
		}
	}
}
