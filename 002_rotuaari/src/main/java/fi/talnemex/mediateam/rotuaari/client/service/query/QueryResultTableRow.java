/*
 * Pairs the strings shown in a table row with their QueryResult, so a row leads back to its
 * result.
 */
package fi.talnemex.mediateam.rotuaari.client.service.query;

import tstuder.java.lib.component.table.SimpleSortableTableRow;

public class QueryResultTableRow extends SimpleSortableTableRow
{
	private QueryResult queryResult;

	public QueryResultTableRow(QueryResult qr, String[] values)
	{
		super(values);
		queryResult = qr;
	}

	public QueryResult getQueryResult()
	{
		return queryResult;
	}
}
