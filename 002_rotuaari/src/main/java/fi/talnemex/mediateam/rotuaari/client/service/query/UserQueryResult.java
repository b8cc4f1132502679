/*
 * Builds a one-cell table row from a user's /entity/id and /entity/name attributes; a missing name
 * is shown as the text "null".
 */
package fi.talnemex.mediateam.rotuaari.client.service.query;

import fi.talnemex.mediateam.rotuaari.datamodel.User;

public class UserQueryResult extends QueryResult
{


	public UserQueryResult(User user, UserQuery currentQuery)
	{
		ID = (String)user.getAttribute("/entity/id");
		name = (String)user.getAttribute("/entity/name");
		if (name == null) name = "null";
		rowText = new String[1];
		rowText[0] = name;
	}


}
