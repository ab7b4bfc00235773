/*
 * Supplies ColdFusion tag names as keywords, in one case-sensitive alternation between word
 * boundaries. Names are found wherever they stand, with or without angle brackets, and the pattern
 * has no notion of context, so a tag name inside a string or comment matches too.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.rules;

import java.util.regex.Pattern;

public class ColdFusionPatterns extends GenericPatterns {

  @Override
  public Pattern keywordPattern() {
    // A boundary lies between "<" or "/" and "c", so both "<cfif" and "</cfif" match. For
    // "<cfelseif", "cfelse" matches first but \b fails before "i", so the engine backtracks and
    // "cfelseif" matches. "cfNTauthenticate" matches only with that exact capitalization, not
    // "cfntauthenticate".
    return Pattern.compile("\\b(" +
        "cfabort|cfajaximport|cfajaxproxy|cfapplet|cfapplication|cfargument" +
        "|cfassociate|cfbreak|cfcache|cfcalendar|cfcase|cfcatch|cfchart|cfchartdata|cfchartseries" +
        "|cfcol|cfcollection|cfcomponent|cfcontent|cfcookie|cfdbinfo|cfdefaultcase|cfdirectory|cfdiv" +
        "|cfdocument|cfdocumentitem|cfdocumentsection|cfdump|cfelse|cfelseif|cferror" +
        "|cfexchangecalendar|cfexchangeconnection|cfexchangecontact|cfexchangefilter|cfexchangemail|cfexchangetask|cfexecute|cfexit" +
        "|cffeed|cffile|cfflush|cfform|cfformgroup|cfformitem|cfftp|cffunction" +
        "|cfgrid|cfgridcolumn|cfgridrow|cfgridupdate" +
        "|cfheader|cfhtmlhead|cfhttp|cfhttpparam" +
        "|cfif|cfimage|cfimport|cfinclude|cfindex|cfinput|cfinsert|cfinterface|cfinvoke|cfinvokeargument" +
        "|cflayout|cflayoutarea|cfldap|cflocation|cflock|cflog|cflogin|cfloginuser|cflogout|cfloop" +
        "|cfmail|cfmailparam|cfmailpart|cfmenu|cfmenuitem|cfmodule" +
        "|cfNTauthenticate" +
        "|cfobject|cfobjectcache|cfoutput" +
        "|cfparam|cfpdf|cfpdfform|cfpdfformparam|cfpdfparam|cfpdfsubform" +
        "|cfpod|cfpop|cfpresentation|cfpresentationslide|cfpresenter" +
        "|cfprint|cfprocessingdirective|cfprocparam|cfprocresult|cfproperty" +
        "|cfquery|cfqueryparam" +
        "|cfregistry|cfreport|cfreportparam|cfrethrow|cfreturn" +
        "|cfsavecontent|cfschedule|cfscript|cfsearch|cfselect|cfset|cfsetting|cfsilent|cfslider|cfsprydataset|cfstoredproc|cfswitch" +
        "|cftable|cftextarea|cfthread|cfthrow|cftimer|cftooltip|cftrace|cftransaction|cftree|cftreeitem|cftry" +
        "|cfupdate" +
        "|cfwddx|cfwindow" +
        "|cfxml" +
        "|cfzip|cfzipparam" +
        ")\\b");
  }
}
