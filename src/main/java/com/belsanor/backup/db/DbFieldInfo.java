package com.belsanor.backup.db;

import com.belsanor.backup.types.ColumnType;

/**
 * Описание колонки таблицы (из набора полей запроса - query)
 *
 */
public final class DbFieldInfo
{
	private String name = null;
	/**
	 * -1 until set. Otherwise it is the column position in the query cursor.
	 */
	private int index = -1;
	private ColumnType type = null;


	/**
	 * typeName must exactly match a ColumnType constant name, or valueOf throws
	 * IllegalArgumentException.
	 */
	public DbFieldInfo(final String name, final int index, final String typeName)
	{
		this(name, index, ColumnType.valueOf(typeName));
	}


	public DbFieldInfo(final String name, final int index, final ColumnType type)
	{
		this.name = name;
		this.index = index;
		this.type = type;
	}


	/**
	 * Имя колонки
	 */
	public String getName()
	{
		return this.name;
	}


	/**
	 * Порядковый номер колонки в запросе
	 */
	public int getIndex()
	{
		return this.index;
	}


	public ColumnType getType()
	{
		return this.type;
	}


	@Override
	public String toString()
	{
		return "DbFieldInfo [name=" + this.name + ", index=" + this.index + ", type=" + this.type + "]";
	}

}
