package com.belvalin.saas.util;

/**
 * Fixed number of ids; once full, each save overwrites the oldest.
 */
public class CursorArray {
	private final String[] items;
	private int cursor;

	public CursorArray(int size) {
		this.items = new String[size];
	}

	public synchronized void save(String item) {
		items[cursor] = item;
		cursor = (cursor + 1) % items.length;
	}

	public synchronized boolean contains(String item) {
		for (String saved : items) {
			if (item.equals(saved)) {
				return true;
			}
		}
		return false;
	}
}
