/*
 * Acts as one content provider that hands each call to a child provider held in a static registry
 * keyed by name. Each request URI goes through the subclass's remapUri, and the authority of the
 * mapped URI selects the child. Only insert results go back out through unmapUri. onCreate clears
 * the registry and then lets ProviderInitializer fill it, presumably through addProvider. When
 * there is no mapping, no authority or no child, calls return null or 0 instead of throwing.
 */
package com.tencent.qqpimsecureglobal.server.base;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import tcs.ProviderInitializer;

public abstract class BasePiContentProvider extends ContentProvider {
	/**
	 * Static, so all instances share one registry; onCreate clears it before init.
	 */
	protected static final HashMap<String, ContentProvider> providers = new HashMap<String, ContentProvider>();

	/**
	 * Stores a child only under a name not yet used, so a repeated name keeps the first provider.
	 * The child's onCreate runs first, and an exception from it is swallowed, so the child is
	 * still stored.
	 */
	public void addProvider(String name, ContentProvider cp) {
		if (!providers.containsKey(name)) {
			try {
				cp.onCreate();
			} catch (final Exception e) {
				String Tag = "add provider, err: " + e.getMessage();
			}
			providers.put(name, cp);
		}
	}

	public void removeProvider(String name) {
		providers.remove(name);
	}

	/**
	 * Subclasses turn the outer URI into one whose authority names a registered child; returning
	 * null makes the call return null or 0.
	 */
	protected abstract Uri remapUri(Uri sourceUri);

	/**
	 * Reverse of remapUri, applied only to the non-null URI returned by a child's insert.
	 */
	protected abstract Uri unmapUri(Uri resultUri);

	@Override
	public boolean onCreate() {
		// Cleared before init, so providers added during init are kept.
		providers.clear();
		ProviderInitializer.init(this);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Uri mappedUri = remapUri(uri);
		Cursor cursor = null;
		if (mappedUri != null) {
			final String authority = mappedUri.getAuthority();
			if (authority != null) {
				ContentProvider cp = providers.get(authority);
				if (cp != null) {
					cursor = cp.query(mappedUri, projection, selection,
							selectionArgs, sortOrder);
				}
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		Uri mappedUri = remapUri(uri);
		if (mappedUri != null) {
			final String authority = mappedUri.getAuthority();
			if (authority != null) {
				ContentProvider cp = providers.get(authority);
				if (cp != null) {
					return cp.getType(mappedUri);
				}
			}
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri mappedUri = remapUri(uri);
		if (mappedUri != null) {
			final String authority = mappedUri.getAuthority();
			if (authority != null) {
				ContentProvider cp = providers.get(authority);
				if (cp != null) {
					Uri result = cp.insert(mappedUri, values);
					if (result != null) {
						return this.unmapUri(result);
					}
				}
			}
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Uri mappedUri = remapUri(uri);
		if (mappedUri != null) {
			final String authority = mappedUri.getAuthority();
			if (authority != null) {
				ContentProvider cp = providers.get(authority);
				if (cp != null) {
					return cp
							.delete(mappedUri, selection, selectionArgs);
				}
			}
		}
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Uri mappedUri = remapUri(uri);
		if (mappedUri != null) {
			final String authority = mappedUri.getAuthority();
			if (authority != null) {
				ContentProvider cp = providers.get(authority);
				if (cp != null) {
					return cp.update(mappedUri, values, selection,
							selectionArgs);
				}
			}
		}
		return 0;
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		ContentProviderResult[] result = null;
		// Batches skip remapUri and are routed by their first operation instead. The path of its
		// URI, minus the leading slash, is the registry key: a path "/contacts" selects the child
		// named "contacts". Only the remaining operations are applied.
		if (operations.size() > 0) {
			final String dispuri = operations.get(0).getUri().getPath()
					.substring(1);
			if (providers != null) {
				// The first operation is removed from the caller's list before the lookup, so it
				// is dropped even when no child matches and the result stays null.
				operations.remove(0);
				ContentProvider cp = providers.get(dispuri);
				if (cp != null) {
					result = cp.applyBatch(operations);
				}
			}
		}
		return result;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
		Uri mappedUri = remapUri(uri);
		if (mappedUri != null) {
			final String authority = mappedUri.getAuthority();
			if (authority != null) {
				try {
					ContentProvider cp = providers.get(authority);
					if (cp != null) {
						return cp.openAssetFile(mappedUri, mode);
					}
				} catch (final FileNotFoundException e) {
					String Tag = "open asset file, err: " + e.getMessage();
				}
			}
		}
		return null;
	}

	public static int defaultId = -1;
}
