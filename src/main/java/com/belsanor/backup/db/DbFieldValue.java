/*
 * Holds one cell's value and a length figure used for size and progress totals. It also keeps a
 * map of string extras that column types can attach to the value.
 */
package com.belsanor.backup.db;

import java.util.HashMap;

/**
 * Текущее значение ячейки таблицы
 *
 */
public final class DbFieldValue
{
	/**
	 * Значение ячейки
	 */
	private Object value = null;
	/**
	 * Длина значения
	 */
	private long length = 0;
	/**
	 * Дополнительный набор параметров
	 */
	private HashMap extras = null;


	public DbFieldValue(final Object value, final long length)
	{
		this.value = value;
		this.length = length;
		// extras is created in the only constructor, so putExtra and getExtra always have a map to
		// use. A key that was never put gives null.
		this.extras = new HashMap();
	}


	public Object getValue()
	{
		return this.value;
	}


	public long getLength()
	{
		return this.length;
	}


	public void setLength(final long length)
	{
		this.length = length;
	}


	public void putExtra(final String name, final String value)
	{
		this.extras.put(name, value);
	}


	public String getExtra(final String name)
	{
		return (String)this.extras.get(name);
	}


	@Override
	public String toString()
	{
		return "DbFieldValue [value=" + this.value + ", length=" + this.length + ", extras=" + this.extras + "]";
	}

}
