/*
 * Persists a keyed collection of Storable objects in one named preference store. Parcel serializes
 * each item under its own getKey() value, and the ordered list of keys is serialized under the
 * entry "keys". The constructor reloads that key list, and lookups go through it. Every change
 * rewrites the list and commits. The public methods hold the key list's lock while touching keys
 * and entries.
 */
package com.tencent.viruskiller.cache;

import com.tencent.storage.SharedPrefStore;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectCache<T extends Storable> {

	private final KeyList keyList;
	private Class<T> itemClass;
	private SharedPrefStore preferences;

	public ObjectCache(String name, Class<T> itemClass) {
		preferences = new SharedPrefStore(name);
		this.itemClass = itemClass;

		keyList = new KeyList();

		KeyList storedKeyList;
		// When nothing is stored, fromString receives null and returns null, leaving keyList
		// empty.
		String serialized = preferences.getString("keys", null);
		storedKeyList = Parcel.fromString(KeyList.class, serialized);

		if (storedKeyList != null) {
			for (String key : storedKeyList.getKeys()) {
				keyList.addKey(key);
			}
		}

	}

	/**
	 * KeyList.addKey always returns true, so add always writes the item's entry and saves. The key
	 * list keeps one entry per key, so a second add with the same key does not duplicate it.
	 */
	public boolean add(T item) {
		synchronized (keyList) {
			boolean success = keyList.addKey(item.getKey());
			if (success) {
				preferences.putString(item.getKey(),
						Parcel.serialize(item), false);
				save();
			}
			return success;
		}
	}
	
	/**
	 * Commits once after the whole batch instead of once per item.
	 */
	public void addAll(List<T> items){
		synchronized (keyList) {
			for(T item:items){
				boolean success = keyList.addKey(item.getKey());
				if (success) {
					preferences.putString(item.getKey(),
							Parcel.serialize(item), false);
				}
			}
		}
		save();
	}

	public boolean remove(String key) {
		synchronized (keyList) {
			boolean success = keyList.removeKey(key);
			if (success) {
				preferences.putString(key, null, false);
				save();
			}
			return success;
		}
	}

	public boolean clear() {
		synchronized (keyList) {
			// Copies the keys first, because getKeys returns the live list that clearKeys empties.
			List<String> keys = new ArrayList<String>(keyList.getKeys());
			keyList.clearKeys();
			for(String key:keys){
				preferences.putString(key, null, false);
			}
			save();
			return true;
		}
	}

	/**
	 * Returns null when the key is not listed or has no stored entry.
	 */
	public T get(String key) {
		synchronized (keyList) {
			T item = null;
			if (keyList.contains(key)) {
				String serialized = preferences
						.getString(key, null);
				if (serialized != null) {
					item = Parcel.fromString(itemClass, serialized);
				}
			}
			return item;
		}
	}

	/**
	 * Results follow key-list order, and keys whose entry is missing are skipped.
	 */
	public ArrayList<T> getAll(){
		ArrayList<T> items = new ArrayList<T>();
		synchronized(keyList){
			List<String> keys = keyList.getKeys();
			for(String key: keys){
				String serialized = preferences.getString(key, null);
				if(serialized != null)
					items.add(Parcel.fromString(itemClass, serialized));
			}
		}
		return items;
	}
	
	/**
	 * Every mutating method ends here, writing the key list and then calling commit.
	 */
	private void save() {
		preferences.putString("keys", Parcel.serialize(keyList), false);
		preferences.commit();
	}
	
	final static class KeyList implements Storable {

		private List<String> keys;
		/**
		 * Static, so one lock is shared by every KeyList instance across all caches.
		 */
		private static byte[] lock = new byte[0];

		public KeyList() {
			keys = new ArrayList<String>();
		}

		/**
		 * An equal key is overwritten in place, which keeps the original order and never adds a
		 * duplicate.
		 */
		public boolean addKey(String key) {
			synchronized (lock) {
				int keyIndex = keys.indexOf(key);
				if (keyIndex != -1)
					keys.set(keyIndex, key);
				else
					keys.add(key);
				return true;
			}
		}

		public boolean removeKey(String key) {
			synchronized (lock) {
				return keys.remove(key);
			}
		}

		public boolean clearKeys() {
			synchronized (lock) {
				keys.clear();
				return true;
			}
		}

		public boolean contains(String key) {
			synchronized (lock) {
				return keys.contains(key);
			}
		}

		/**
		 * Returns the live list, not a copy.
		 */
		public List<String> getKeys() {
			return keys;
		}

		@Override
		public String getKey() {
			return null;
		}

		@Override
		public void readFrom(Parcel in) {
			synchronized (lock) {
				List<String> storedKeys = in.readStringList();
				if (storedKeys == null) {
					keys = new ArrayList<String>();
				} else {
					keys = new ArrayList<String>(storedKeys);
				}
			}
		}

		@Override
		public void writeTo(Parcel out) {
			synchronized (lock) {
				out.writeStringList(keys);
			}
		}
	}
}
