package fi.talnemex.mediateam.rotuaari.server.logging;

import electric.xml.Element;

import fi.talnemex.mediateam.rotuaari.datamodel.QueryDefinition;

/**
 * QueryEvent is logged when a user or a performance reasoner 
 * issues a query.
 */
public class QueryEvent extends AbstractLogEvent {
    private QueryDefinition query = null;
	private String callerUserID = "";
	private String source = "";


    /**
     * 
     * @param caller the caller user id
     */
    public QueryEvent(QueryDefinition query,String caller,String source) {
        // query is not checked here, but getBody() dereferences it.
        this.query = query;
		callerUserID = caller;
		this.source = source;
    }

	public String getSourceId(){ return (source); }

	public String getCaller(){ return callerUserID; }

    public String getVersion() {
        // Unlike the other events, this returns the body's field names separated by newlines, not
        // a class name and version.
        return "UserCallerID \n QueryID \n QueryType \n QueryText";
    }

    public Element getBody() {
        Element body = new Element("body");
        body.addElement("UserCallerID").setText(callerUserID);
        body.addElement("QueryID").setText(query.getQueryID());
        body.addElement("QueryType").setText(query.getType());
        // in case of SQL
        body.addElement("QueryText").setText(query.getSQLSelect()+" "+query.getSQLFrom()+" "+query.getSQLWhere());
	    return body;
    }
}
