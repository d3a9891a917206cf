package de.mn77.base.data.struct.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringJoiner;

/**
 * Stand-in for the maker's base library: rows of a fixed number of columns. Rows are kept as the
 * arrays that were added.
 */
public class ArrayTable<T> {

	private final int					width;
	private final ArrayList<Object[]>	rows	= new ArrayList<>();


	public ArrayTable( final int width ) {
		this.width = width;
	}

	public void add( final Object[] row ) {
		this.rows.add( row );
	}

	@SuppressWarnings( "unchecked" )
	public T get( final int column, final int row ) {
		return (T)this.rows.get( row )[column];
	}

	public Object[] getRow( final int row ) {
		return this.rows.get( row );
	}

	public void set( final int column, final int row, final T value ) {
		this.rows.get( row )[column] = value;
	}

	public int size() {
		return this.rows.size();
	}

	@Override
	public String toString() {
		final StringJoiner sj = new StringJoiner( "\n" );
		for( final Object[] row : this.rows )
			sj.add( Arrays.toString( row ) );
		return sj.toString();
	}

	public int width() {
		return this.width;
	}
}
