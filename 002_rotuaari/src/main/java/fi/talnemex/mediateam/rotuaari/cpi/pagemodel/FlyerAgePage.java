/*
 * Builds, once in the constructor, the heading and the HTML form for a flyer's age condition, and
 * stores them in the inherited heading and content fields. It looks for the first AgeCondition in
 * the flyer's conditions. That condition decides which radio is pre-checked (the Custom radio with
 * its from and till ages, or the predefined group ResourceContainer maps it to) and whether the
 * trigger checkbox is ticked. All visible text comes from the CPI resource bundle for the given
 * locale. isReview picks the posted next action and the submit label.
 */
package fi.talnemex.mediateam.rotuaari.cpi.pagemodel;

import fi.talnemex.mediateam.rotuaari.cpi.ResourceContainer;
import fi.talnemex.mediateam.rotuaari.datamodel.AgeCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.Flyer;

import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Used in Flyer editing workflow: provides content for age page
*/
public class FlyerAgePage extends AbstractPage {

    public FlyerAgePage(
    Flyer flyer, Locale lang,
    boolean isReview ) {

        this.lang = lang;

        String name = (String) flyer.getAttribute(
        "/entity/name" );

        // Only the first AgeCondition counts, and later ones are ignored. A null list or no match
        // leaves ageCond null, so nothing below is pre-checked or pre-filled.
        AgeCondition ageCond = null;
        Vector conditions = (Vector) flyer.getAttribute(
        "/entity/conditions" );
        if( conditions != null ) {
            Object o;
            Iterator it = conditions.iterator();
            while( it.hasNext() ) {
                o = it.next();
                if( o instanceof AgeCondition ) {
                    ageCond = (AgeCondition) o;
                    break;
                }
            }
        }
        
        // escapeHtml is called only on a non-null name, because it calls replace on its argument.
        // For example, Tom & "Jerry" is shown as Tom &amp; &quot;Jerry&quot;.
        heading = new StringBuffer()
        .append( ResourceBundle
        .getBundle( "fi/talnemex/mediateam/rotuaari/cpi/CPI", lang )
        .getString( "Flyer" ) )
        .append( " \"" )
        .append( name == null ? null : escapeHtml( name ) )
        .append( "\" - " )
        .append( ResourceBundle
        .getBundle( "fi/talnemex/mediateam/rotuaari/cpi/CPI", lang )
        .getString( "AgeBasedAttributes" ) )
        .toString();

        StringBuffer sb = new StringBuffer();

        sb.append( new StringBuffer()
        .append( "<form method=\"POST\" action=" )
        .append( flyerServletPath )
        .append( ">" )
        .toString() );

        // Hidden fields go with the POST. pageID is always age, and action is confirmation when
        // isReview is set, otherwise mood.
        sb.append( "<input type=\"hidden\" name=\"pageID\" value=\"age\">" );

        if( isReview ) {
            sb.append( "<input type=\"hidden\" name=\"action\" value=\"confirmation\">" );
        } else {
            sb.append( "<input type=\"hidden\" name=\"action\" value=\"mood\">" );
        }

        // Custom-option is checked?
        boolean customSelected = false;
        // Custom counts as selected only when ResourceContainer maps the condition to the group
        // named Custom. When ageCond is null it stays false.
        if( ageCond != null ) {
            if( "Custom".equals( ResourceContainer.getGroupFor( ageCond ) ) ) {
                customSelected = true; 
            }
        }

        sb.append( new StringBuffer()
        .append( "<p>" )
        .append( ResourceBundle
        .getBundle( "fi/talnemex/mediateam/rotuaari/cpi/CPI", lang )
        .getString( "AgeInstructions" ) )
        .append( "</p>" )
        .toString() );

        // print custom-option:
        sb.append( "<p>" )
        .append( "<input type=\"radio\" name=\"ageGroup\" value=\"Custom\"" );
        if( customSelected ) {
            sb.append( " checked" );
        }
        sb.append( ">" );
        sb.append( ResourceBundle
        .getBundle( "fi/talnemex/mediateam/rotuaari/cpi/CPI", lang )
        .getString( "Custom" ) );
        sb.append( "&nbsp;&nbsp;&nbsp;" );
        sb.append( "<input type=\"text\" "
        + "name=\"customAgeStart\" size=\"3\" maxlength=\"3\" value=\"" );
        // fromAge and tillAge are read only when customSelected is true, which implies ageCond is
        // non-null. Otherwise both text fields are empty.
        if( customSelected ) {
            sb.append( ageCond.fromAge );
        }
        sb.append( "\">&nbsp;-&nbsp;" );
        sb.append( "<input type=\"text\" "
        + "name=\"customAgeEnd\" size=\"3\" maxlength=\"3\" value=\"" );
        if( customSelected ) {
            sb.append( ageCond.tillAge );
        }
        sb.append( "\">" );
        sb.append( "</p>" );
        
        // print predefined age groups:
        Vector groups = ResourceContainer.getAgeGroups();
        // Every element of the groups vector must be a String, or toArray with a String array
        // throws ArrayStoreException.
        String[] keys = (String[]) groups.toArray( new String[0] );
        for( int i = 0 ; i < keys.length ; i++ ) {
        
            sb.append( new StringBuffer()
            .append( "<p>" )
            .append( "<input type=\"radio\" name=\"ageGroup\" value=\"" )
            .append( keys[ i ] )
            .append( "\"" )
            .toString() );
        
            // A predefined radio is checked when the condition's group equals this key. A null
            // group, or a null ageCond, leaves every predefined radio unchecked.
            if( ageCond == null ) {
            } else {
                if( ResourceContainer.getGroupFor( ageCond ) != null ) {
                    if( ResourceContainer.getGroupFor( ageCond ).equals( keys[ i ] ) ) {
                        sb.append( " checked" );
                    }
                }
            }
        
            sb.append( new StringBuffer()
            .append( ">" )
            .append( ResourceContainer.getAgeGroup( keys[ i ], lang ) )
            .toString() );
        
            // The range is printed only when the key maps to an AgeCondition. For example, fromAge
            // 18 and tillAge 25 print (18 - 25) after the label.
            AgeCondition age = ResourceContainer.getAgeFor( keys[ i ] );
            if( age != null ) {  
                sb.append( new StringBuffer()
                .append( " (" )
                .append( age.fromAge )
                .append( " - " )
                .append( age.tillAge )
                .append( ")" )
                .toString() );
            }
        
            sb.append( "</p>" );
        }

        sb.append( new StringBuffer()
        .append( "<p>" )
        .append( ResourceBundle
        .getBundle( "fi/talnemex/mediateam/rotuaari/cpi/CPI", lang )
        .getString( "UseThisAttributeToTriggerFlyer" ) )
        .append( ":&nbsp;" )
        .toString() );

        sb.append( "<input type=\"checkbox\" "
        + "name=\"useAge\" value=\"yes\"" );

        // The trigger checkbox is ticked whenever an AgeCondition exists, whichever group it
        // belongs to.
        if( ageCond == null ) {
        } else {
            sb.append( " checked" );
        }

        sb.append( ">" );
        sb.append( ResourceBundle
        .getBundle( "fi/talnemex/mediateam/rotuaari/cpi/CPI", lang )
        .getString( "Yes" ) );
        sb.append( "</p>" );

        // Reviewing shows Save, otherwise Continue. This matches the action chosen above.
        if( isReview ) {
            sb.append( new StringBuffer()
            .append( " <input type=\"submit\" value=\"" )
            .append( ResourceBundle
            .getBundle( "fi/talnemex/mediateam/rotuaari/cpi/CPI", lang )
            .getString( "Save" ) )
            .append( "\">" )
            .toString() );
        } else {
            sb.append( new StringBuffer()
            .append( " <input type=\"submit\" value=\"" )
            .append( ResourceBundle
            .getBundle( "fi/talnemex/mediateam/rotuaari/cpi/CPI", lang )
            .getString( "Continue" ) )
            .append( "\">" )
            .toString() );
        }
        
        sb.append( "</form>" );

        // content is assigned only after the closing form tag, so it always holds the whole form.
        content = sb.toString();
    }

    // escapes text for use in HTML content
    private static String escapeHtml( String s ) {
        // The & is replaced first so the entities added later are not escaped again. For example,
        // "<" becomes "&lt;" and not "&amp;lt;".
        return s
        .replace( "&", "&amp;" )
        .replace( "\"", "&quot;" )
        .replace( "<", "&lt;" )
        .replace( ">", "&gt;" );
    }

}
