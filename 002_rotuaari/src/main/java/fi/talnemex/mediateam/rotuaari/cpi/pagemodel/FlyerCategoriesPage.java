/*
 * Builds, in the constructor, a heading and an HTML form with one checkbox per category for the
 * locale, pre-checked from the flyer's first CategoryCondition. The key-to-label table from
 * ResourceManagerHandler is passed through StringArraySorter, and the rows come out in the order
 * its getData returns. The category keyed else also gets a text field filled from the flyer's
 * categoriesElse attribute. isReview picks the posted action, confirmation or weather, and the
 * submit label. If the table is null, content is only a fixed error paragraph and no form is
 * built.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.cpi.ResourceManagerHandler;
import fi.talnemex.mediateam.rotuaari.datamodel.CategoryCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;
import fi.talnemex.mediateam.rotuaari.util.StringArraySorter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Used in Flyer editing workflow: provides content for category page
*/
public class FlyerCategoriesPage extends AbstractPage {

    public FlyerCategoriesPage(
    Flyer flyer, Locale lang,
    boolean isReview ) {

        this.lang = lang;

        String fName = (String) flyer.getAttribute(
        "/entity/name" );

        // A missing else text becomes the empty string, so escapeAttribute never receives null
        // here.
        String elseText = (String) flyer.getAttribute(
        "/entity/categoriesElse" );
        if( elseText == null ) {
            elseText = "";
        }

        Vector conditions = (Vector) flyer.getAttribute(
        "/entity/conditions" );
        // A null list is replaced by an empty one so the search loop needs no null check. No
        // CategoryCondition then means no box is pre-checked.
        if( conditions == null ) {
            conditions = new Vector();
        }
        Iterator it = conditions.iterator();
        CategoryCondition cond = null;
        while( it.hasNext() ) {
            Object o = it.next();
            if( o instanceof CategoryCondition ) {
                cond = (CategoryCondition) o;
                break;
            }
        }

        // selCat holds the keys to pre-check. It is the condition's own vector, and only contains
        // is called on it here.
        Vector selCat;
        if( cond == null ) {
            selCat = new Vector();
        } else {
            selCat = cond.categories;
        }
        
        // The name is escaped only when present, because escapeAttribute calls replace on its
        // argument.
        heading = new StringBuffer()
        .append( ResourceBundle
        .getBundle( "fi/talnemex/mediateam/rotuaari/cpi/CPI", lang )
        .getString( "Flyer" ) )
        .append( " \"" )
        .append( fName == null ? null : escapeAttribute( fName ) )
        .append( "\" - " )
        .append( ResourceBundle
        .getBundle( "fi/talnemex/mediateam/rotuaari/cpi/CPI", lang )
        .getString( "CategoryRelatedAttributes" ) )
        .toString(); 

        StringBuffer sb = new StringBuffer();
                    
        sb.append( new StringBuffer()
        .append( "<form action=\"" )
        .append( flyerServletPath )
        .append( "\" method=\"POST\">" )
        .toString() );

        if( isReview ) {
            sb.append( "<input type=\"hidden\" name=\"action\" value=\"confirmation\">" );
        } else {
            sb.append( "<input type=\"hidden\" name=\"action\" value=\"weather\">" );
        }

        sb.append( "<p>" );

        sb.append( ResourceBundle
        .getBundle( "fi/talnemex/mediateam/rotuaari/cpi/CPI", lang )
        .getString( "CategoryInstructions" ) );

        sb.append( "</p>" );
        sb.append( "<br>" );
        sb.append( "<input type=\"hidden\" name=\"phase\" value=\"categories\">" );

        // insert categories:
        Hashtable categories = ResourceManagerHandler
        .instance().getCategories( 
        lang.getLanguage(),
        lang.getCountry() );

        if( categories != null ) {

            // Every key and value in the table must be a String, or the casts throw
            // ClassCastException.
            StringArraySorter sas = new StringArraySorter();
            Object key, value;
            Enumeration keys = categories.keys();
            while( keys.hasMoreElements() ) {
                key = keys.nextElement();
                value = categories.get( key );
                sas.addData(
                (String) key,
                (String) value
                );
            }
            
            // Each row is used with the key at index 0, as the checkbox name and for the selCat
            // lookup, and the label at index 1 as the visible text.
            String[][] data = sas.getData();
            for( int i = 0 ; i < data.length ; i++ ) {
                sb.append( "<p>" );
                sb.append( new StringBuffer()
                .append( "<input " )
                .append( "type=\"checkbox\" " )
                .append( "name=\"" )
                .append( data[ i ][ 0 ] )
                .append( "\"" )
                .toString() );

                // A box is checked when its key is in selCat. For example, a selCat of [sports]
                // checks only the box named sports.
                if( selCat.contains( data[ i ][ 0 ] ) ) {
                    sb.append( " checked" );
                }

                sb.append( ">" );
                sb.append( data[ i ][ 1 ] );
                
                // Only the row keyed else gets the extra text input. Its value is escaped because
                // it sits inside a double-quoted attribute.
                if( "else".equals( data[ i ][ 0 ] ) ) {
                    sb.append( new StringBuffer()
                    .append( "<input " )
                    .append( "name=\"elseText\" " )
                    .append( "type=\"text\" " )
                    .append( "value=\"" )
                    .append( escapeAttribute( elseText ) )
                    .append( "\">" )
                    .toString() );
                }
                
                sb.append( "</p>" );
            }

            // close "categories" information:
            sb.append( "<input type=\"hidden\" name=\"pageID\" value=\"category\">" );

            sb.append( new StringBuffer()
            .append( "<p>" )
            .append( ResourceBundle
            .getBundle( "fi/talnemex/mediateam/rotuaari/cpi/CPI", lang )
            .getString( "UseThisAttributeToTriggerFlyer" ) )
            .append( ":&nbsp;" )
            .toString() );

            sb.append( "<input type=\"checkbox\" "
            + "name=\"useCategories\" value=\"yes\"" );
            // useCategories is ticked whenever a CategoryCondition exists, even if its category
            // list is empty.
            if( cond == null ) {
            } else {
                sb.append( " checked" );
            }
            sb.append( ">" );

            sb.append( ResourceBundle
            .getBundle( "fi/talnemex/mediateam/rotuaari/cpi/CPI", lang )
            .getString( "Yes" ) );
            sb.append( "</p>" );

            if( isReview ) {
                sb.append( new StringBuffer()
                .append( "<input type=\"submit\" value=\"" )
                .append( ResourceBundle
                .getBundle( "fi/talnemex/mediateam/rotuaari/cpi/CPI", lang )
                .getString( "Save" ) )
                .append( "\">" )
                .toString() );
            } else {
                sb.append( new StringBuffer()
                .append( "<input type=\"submit\" value=\"" )
                .append( ResourceBundle
                .getBundle( "fi/talnemex/mediateam/rotuaari/cpi/CPI", lang )
                .getString( "Continue" ) )
                .append( "\">" )
                .toString() );
            }
            sb.append( "</form>" );

            content = sb.toString();
        } else { // (categories == null)
            // Here heading is still set, but content has no form, so nothing can be posted from
            // this page.
            content = "<p class=\"err\">Kategorioiden lataaminen tietokannasta ep\u00e4onnistui</p>";
        }
    }

    // escapes text for use inside a double-quoted HTML attribute
    private static String escapeAttribute( String s ) {
        return s
        .replace( "&", "&amp;" )
        .replace( "\"", "&quot;" )
        .replace( "<", "&lt;" )
        .replace( ">", "&gt;" );
    }
}
